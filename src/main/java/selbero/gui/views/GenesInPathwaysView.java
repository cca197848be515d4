/*
 * Logs the call, builds a graph for the user's current selection through
 * GUIUtilities.getGraphForPathwaysSelection, and hands that graph to the inherited refresh(graph),
 * returning whatever component that produces.
 */
package selbero.gui.views;

import javax.swing.JComponent;

import selbero.gui.GUIUtilities;
import selbero.gui.SelbeRoSelection;
import selbero.gui.SelbeRoUIController;
import selbero.model.SelbeRoGenericGraph;

public class GenesInPathwaysView  extends GraphView {
    
    public JComponent refresh() {
        LogViewer.getInstance().log("GenesInPathwaysView.refresh()");
        SelbeRoSelection selection = SelbeRoUIController.getCurrentUserSelection();

        SelbeRoGenericGraph grafo = GUIUtilities.getGraphForPathwaysSelection(selection);
        return refresh(grafo);
    }
    
}
