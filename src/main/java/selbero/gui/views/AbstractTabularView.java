/*
 * Base for spreadsheet views, giving each subclass the label "Spreadsheet" and a table icon.
 */
package selbero.gui.views;

import javax.swing.ImageIcon;

public abstract class AbstractTabularView
    extends AbstractView
{
    public AbstractTabularView()
    {
        super("Spreadsheet",new ImageIcon(AbstractTabularView.class.getResource("/images/tabla22.png")));
    }

}
