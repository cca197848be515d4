/*
 * Graph view for the current gene selection: it asks GUIUtilities for the graph of the selected
 * genes and passes it to GraphView's refresh(grafo), which handles caching, display and controls.
 */
package selbero.gui.views;

import javax.swing.JComponent;

import selbero.gui.GUIUtilities;
import selbero.gui.SelbeRoSelection;
import selbero.gui.SelbeRoUIController;
import selbero.model.SelbeRoGenericGraph;

public class PathwaysForGenesView extends GraphView{

	@Override
	public JComponent refresh() {
        LogViewer.getInstance().log("PathwaysForGenesView.refresh()");
        SelbeRoSelection selection = SelbeRoUIController.getCurrentUserSelection();
        SelbeRoGenericGraph grafo=GUIUtilities.getGraphForGenesSelection(selection);
        return refresh(grafo);
	}
    
}
