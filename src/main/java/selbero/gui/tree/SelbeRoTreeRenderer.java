/*
 * Draws each tree row from Swing's default label, then rewrites text and icon for gene and pathway
 * nodes using counts looked up through SelbeRoIndexFacade; label nodes keep the default rendering.
 */
package selbero.gui.tree;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import selbero.Utilities;
import selbero.gui.GUIUtilities;
import selbero.index.SelbeRoIndexFacade;
import selbero.model.Gene;
import selbero.model.Pathway;

public class SelbeRoTreeRenderer extends DefaultTreeCellRenderer
{

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        // Calling super first keeps the default selection colours and focus border, which the
        // later steps leave untouched.
        JLabel label = (JLabel)super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        
        // The cast expects every rendered node to be a SelbeRoTreeNode.
        SelbeRoTreeNode node = (SelbeRoTreeNode)value;
        if(node.getUserObject() instanceof Gene)
        {
            Gene gen = (Gene)node.getUserObject();
            String name = Utilities.getGeneFriendlyName(gen);
            // A gene with friendly name X indexed in 3 pathways shows "Gene X [3 pathways]"; the
            // index is queried every time the row is painted.
            label.setText("Gene " + name + " [" + SelbeRoIndexFacade.getIndexedPathsForGene(gen).size() + " pathways]");
            label.setIcon(new ImageIcon(getClass().getResource("/images/gen22.png")));
        }
        else if(node.getUserObject() instanceof Pathway)
        {
            Pathway path = (Pathway)node.getUserObject();
            
            label.setText(path.getName() + " [" + SelbeRoIndexFacade.getIndexedGenesForPathway(path).size() + " genes]");
            // The pathway icon depends on the pathway's data source, and like the gene icon it is
            // loaded again from the classpath on every render.
            label.setIcon(new ImageIcon(getClass().getResource(GUIUtilities.getDataSourceImageLocation(SelbeRoIndexFacade.getDataSourceForPath(path)))));
        }
        return label;
    }
}
