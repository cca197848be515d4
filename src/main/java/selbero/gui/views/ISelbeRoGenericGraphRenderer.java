package selbero.gui.views;

import javax.swing.JComponent;

import selbero.model.SelbeRoGenericGraph;

/**
 * Turns a SelbeRoGenericGraph into a Swing component for display.
 */
public interface ISelbeRoGenericGraphRenderer {

	// Create a visual representation of the generic graph ...
	public JComponent render(SelbeRoGenericGraph grafo);
}
