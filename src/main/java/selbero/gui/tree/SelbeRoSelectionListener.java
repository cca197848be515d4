/*
 * Turns selections in the two Swing trees into the application's current user selection. On every
 * tree selection change it collects the distinct Gene and Pathway objects held by the selected
 * nodes and wraps them in a SelbeRoSelection. It hands that to SelbeRoUIController, then asks
 * SelbeRoTreeManager to clear the other tree so only one tree's choice is active.
 * SelbeRoTreeManager registers one instance as both mouse and selection listener on both trees,
 * and mouse releases are checked for double clicks on a node.
 */
package selbero.gui.tree;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import selbero.gui.SelbeRoPanel;
import selbero.gui.SelbeRoSelection;
import selbero.gui.SelbeRoUIController;
import selbero.model.Gene;
import selbero.model.GeneBiopax;
import selbero.model.Pathway;

public class SelbeRoSelectionListener implements MouseListener, TreeSelectionListener
{

    private SelbeRoPanel container;

    public SelbeRoSelectionListener(SelbeRoPanel panel)
    {
        container = panel;
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    /**
     * Double clicks are detected on release; getClickCount there reports the position of this
     * click in the current click sequence.
     */
    public void mouseReleased(MouseEvent e)
    {
        doMouseAction(e);
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    private void doMouseAction(MouseEvent e)
    {
        // A third quick click reports 3, so only the second click of a sequence passes this test.
        if (e.getClickCount() == 2)
        { //Double click!
            System.out.println("SelbeRoSelectionListener.doMouseAction() - Doble click");
            Component comp = e.getComponent();
            if (comp instanceof JTree)
            {
                JTree tree = ((JTree) comp);
                // getPathForLocation returns null when the point lies on no row, such as the empty
                // area below the last node, hence the check.
                TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
                if (selPath != null)
                {
                    // The cast assumes every node in both trees is a SelbeRoTreeNode.
                    SelbeRoTreeNode node = (SelbeRoTreeNode) selPath.getLastPathComponent();
                    if (node.getUserObject() instanceof GeneBiopax)
                    {
                        GeneBiopax userObject = (GeneBiopax) node.getUserObject();
                    }
                }
            }
        }
    }

    private void treeSelectionChanged(JTree tree)
    {
        // The whole current selection is rebuilt, not just the paths named in the event, so the
        // published selection always mirrors everything selected in this tree.
        TreePath[] paths = tree.getSelectionPaths();
        // Null means nothing is selected, and then nothing is published and the other tree is left
        // alone; this also ends the chain started when the other tree's selection is cleared,
        // because that tree then reports null here.
        if (paths != null)
        {
            Vector<Pathway> selected_paths = new Vector<Pathway>();
            Vector<Gene> selected_genes = new Vector<Gene>();
            for (int i = 0; i < paths.length; i++)
            {
                TreePath selPath = paths[i];
                SelbeRoTreeNode node = (SelbeRoTreeNode) selPath.getLastPathComponent();
                // Nodes holding neither a Gene nor a Pathway, such as the String root labels, add
                // nothing.
                if (node.getUserObject() instanceof Gene)
                {
                    Gene gene = (Gene) node.getUserObject();
                    // contains uses equals, so one gene reached through two selected nodes, for
                    // example under two pathways, is listed once.
                    if (!selected_genes.contains(gene))
                    {
                        selected_genes.add(gene);
                    }
                }
                else
                {
                    if (node.getUserObject() instanceof Pathway)
                    {
                        Pathway path = (Pathway) node.getUserObject();
                        if (!selected_paths.contains(path))
                        {
                            selected_paths.add(path);
                        }
                    }
                }
            }
            SelbeRoSelection selection = new SelbeRoSelection(selected_genes, selected_paths);
            // The new selection is published before the other tree is cleared, and clearing it
            // fires this listener again for that tree with an empty selection.
            SelbeRoUIController.setCurrentUserSelection(selection);

            //Clear the selection in the other tree
            SelbeRoTreeManager.chafallada(tree);
        }
    }

    public void valueChanged(TreeSelectionEvent e)
    {
        // The source is cast to JTree, as it is for every tree SelbeRoTreeManager registers this
        // listener on.
        this.treeSelectionChanged((JTree) e.getSource());
    }
}
