package selbero.gui.views;

import java.awt.Image;

import javax.swing.Icon;
import javax.swing.JComponent;

import selbero.QueryResult;
import selbero.gui.SelbeRoSelection;

/**
 * A view shown in the GUI. refresh() may hand back the same component every time, as the singleton
 * views do.
 */
public interface IView {

	// To be displayed in the GUI as the name of the view ...
	public String getLabelName();
	
	// Generates the component for this view
	public JComponent initializeViewComponent(QueryResult query,
			SelbeRoSelection selbero_ge_selection);
	
	// Retrieve the icon to be displayed on the GUI for this view
	public Icon getIcon();
	
	// Rebuilds the component for the current selection ...
	public JComponent refresh();

	// Returns this component as an image
    public Image getSnapshot();
	
}
