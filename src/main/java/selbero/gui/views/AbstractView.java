/*
 * Base view holding a label, an icon and a content component, which initializeViewComponent
 * creates when missing and wraps in a new BorderLayout panel; subclasses supply refresh and may
 * supply a snapshot.
 */
package selbero.gui.views;

import java.awt.BorderLayout;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import selbero.QueryResult;
import selbero.gui.SelbeRoSelection;

public abstract class AbstractView implements IView
{
    protected Icon icon = null;
    protected String label = null;
    /**
     * Set by a subclass or created on the first initializeViewComponent call, then reused by later
     * calls.
     */
    protected JComponent component = null;
    
    public AbstractView()
    {}
    
    public AbstractView(String label, Icon icon)
    {
        this.label = label;
        this.icon = icon;
    }

    public Icon getIcon()
    {
        return icon;
    }
    
    public String getLabelName()
    {
        return this.label;
    }
    
    public JComponent initializeViewComponent(QueryResult query, SelbeRoSelection selection)
    {
        LogViewer.getInstance().log("AbstractView.initializeViewComponent()");
        // A component a subclass has already set is kept; only a missing one is replaced by an
        // empty BorderLayout panel.
        if(this.component == null)
        {
            this.component = new JPanel();
            this.component.setLayout(new BorderLayout());
        }
        
        // A new wrapper is made on each call, and adding the shared component to it detaches it
        // from any earlier wrapper, since a Swing component has one parent.
        JPanel toret = new JPanel();
        toret.setLayout(new BorderLayout());
        toret.add(this.component, BorderLayout.CENTER);
        return toret;
    }
    
    public abstract JComponent refresh();
    
    // Override if your view is able of returning a snapshot
    public Image getSnapshot()
    {
        // Null signals that this view offers no snapshot.
        return null;
    }
    
    
}
