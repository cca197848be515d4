/*
 * Builds and holds the pathways tree and the genes tree as static fields shared by every manager
 * instance, wiring both to one renderer and the given selection listener. The trees are created
 * only on the first construction; later constructions overwrite the stored listener but leave the
 * trees and the listeners already added to them unchanged. The getters reset a tree to an empty
 * model before returning it, and the insert helpers fill such a model node by node. chafallada
 * keeps the two trees' selections mutually exclusive.
 */
package selbero.gui.tree;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import selbero.gui.SelbeRoPanel;

public class SelbeRoTreeManager
{

    private static SelbeRoSelectionListener listener = null;
    /**
     * One renderer instance serves both trees.
     */
    private static SelbeRoTreeRenderer renderer = new SelbeRoTreeRenderer();
    private static JTree jTreeYourPaths = null;
    private static JTree jTreeYourGenes = null;

    //const
    public SelbeRoTreeManager(SelbeRoPanel treeContainer, SelbeRoSelectionListener selectionListener)
    {
        listener = selectionListener;

        //YOUR SELECTED PATHS
        if (jTreeYourPaths == null)
        {
            DefaultTreeModel treeModel = new DefaultTreeModel(new SelbeRoTreeNode("Paths involved"));
            jTreeYourPaths = new JTree(treeModel);


            // With the root hidden, setShowsRootHandles gives the top-level children expand
            // handles.
            jTreeYourPaths.setRootVisible(false);
            jTreeYourPaths.setEditable(false);
            // Discontiguous mode lets several scattered nodes be picked at once, so the listener
            // can receive many paths in one event.
            jTreeYourPaths.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
            jTreeYourPaths.setShowsRootHandles(true);

            jTreeYourPaths.addMouseListener(listener);
            jTreeYourPaths.addTreeSelectionListener(listener); //listener
            jTreeYourPaths.setCellRenderer(renderer);
        }
        //YOUR SELECTED GENES
        if (jTreeYourGenes == null)
        {
            // Create root node
            DefaultTreeModel treeModel = new DefaultTreeModel(new SelbeRoTreeNode("Your selected genes"));
            jTreeYourGenes = new JTree(treeModel);

            // Params
            jTreeYourGenes.setEditable(false);

            jTreeYourGenes.setRootVisible(false);

            jTreeYourGenes.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
            jTreeYourGenes.setShowsRootHandles(true);

            jTreeYourGenes.addMouseListener(listener);
            jTreeYourGenes.addTreeSelectionListener(listener); //listener

            jTreeYourGenes.setCellRenderer(renderer);
        }

    }

    public JTree getYourPathsTree()
    {
        // Each call discards the tree's previous contents and leaves only a hidden root, so
        // callers must refill the model afterwards.
        jTreeYourPaths.setModel(new DefaultTreeModel(new SelbeRoTreeNode("Paths involved")));
        return jTreeYourPaths;
    }

    public JTree getYourGenesTree()
    {
        jTreeYourGenes.setModel(new DefaultTreeModel(new SelbeRoTreeNode("Genes involved")));
        return jTreeYourGenes;
    }

    /*
     * Keeps the selection of the given tree and clears the selection of the other one
     */
    public static void chafallada(JTree conservar)
    {
        // JTree keeps Object equality, so this is an identity test; any tree other than the paths
        // tree clears the paths tree, and both static trees must already exist, so a manager must
        // have been constructed first.
        if (conservar.equals(jTreeYourPaths))
        {
            jTreeYourGenes.clearSelection();
        }
        else
        {
            jTreeYourPaths.clearSelection();
        }
    }

    // FUNCIONES UTILITARIAS PARA LLENAR EL MODEL
    public void insert_into_genes_tree(DefaultTreeModel modelGenes, SelbeRoTreeNode node, SelbeRoTreeNode parentNode)
    {
        // A null parent puts the node at the top level under the root; using the child count as
        // index appends it after existing children, and insertNodeInto notifies the tree so the
        // view updates.
        if (parentNode == null)
        {
            parentNode = ((SelbeRoTreeNode) modelGenes.getRoot());
        }
        modelGenes.insertNodeInto(node, parentNode, parentNode.getChildCount());
    }

    public void insert_into_paths_tree(DefaultTreeModel modelPaths, SelbeRoTreeNode node, SelbeRoTreeNode parentNode)
    {
        // Same rule as the genes helper: null means a top-level node, appended at the end.
        if (parentNode == null)
        {
            parentNode = ((SelbeRoTreeNode) modelPaths.getRoot());
        }
        modelPaths.insertNodeInto(node, parentNode, parentNode.getChildCount());
    }
}
