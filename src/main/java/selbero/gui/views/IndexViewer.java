/*
 * Shows the indexed data sources as a tree whose lower levels load on demand: data sources, then
 * pathways, then genes, then gene synonyms. getInstance builds the single instance together with
 * its static scroll pane and tree. A mouse listener fills in a selected node's children from
 * SelbeRoIndexFacade or Utilities the first time that node is pressed. A custom cell renderer
 * labels nodes by name and adds icons for sources and genes. Both view methods hand back the same
 * scroll pane, and no snapshot is produced.
 */
package selbero.gui.views;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import selbero.QueryResult;
import selbero.Utilities;
import selbero.gui.GUIUtilities;
import selbero.gui.SelbeRoSelection;
import selbero.index.SelbeRoIndexFacade;
import selbero.model.DataSource;
import selbero.model.Gene;
import selbero.model.Pathway;

public class IndexViewer implements IView {

	/**
	 * Created only inside getInstance, together with jscrollpane and jtree; since the constructor
	 * is private, any IndexViewer instance implies both components exist.
	 */
	private static IndexViewer instance=null;
	private static JScrollPane jscrollpane=null;
	private static JTree jtree=null;
	
	// Singleton
	private IndexViewer() {}
	
    // Nodes whose children have already been loaded.
    private static HashMap<DefaultMutableTreeNode,Boolean> clicked_nodes = new HashMap<DefaultMutableTreeNode,Boolean>(); 
	
    public static IndexViewer getInstance() {
		if (instance==null){
			instance=new IndexViewer();
			jscrollpane=new JScrollPane();
            Vector<DataSource> datasources = SelbeRoIndexFacade.getDataSources();
            // The root label carries the number of data sources, so three sources give "[3]
            // Indexed sources"; each source becomes a direct child whose own children are not
            // loaded yet.
            DefaultTreeModel model=new DefaultTreeModel(new DefaultMutableTreeNode("["+datasources.size()+"] Indexed sources"));
            DefaultMutableTreeNode root=(DefaultMutableTreeNode)model.getRoot();
            for (DataSource source:datasources){
                DefaultMutableTreeNode node_source=new DefaultMutableTreeNode(source);
                model.insertNodeInto(node_source, root, root.getChildCount());
            }
            jscrollpane.validate();
            // The tree is built only after the model already holds every source.
            jtree = new JTree(model);
            // Expansion listener ...
            jtree.addMouseListener(new MouseListener(){
                public void mouseClicked(MouseEvent event) {}
                public void mouseEntered(MouseEvent event) {}
                public void mouseExited(MouseEvent event) {}

                @Override
                public void mousePressed(MouseEvent e) {
                    Component comp = e.getComponent();
                    if (comp instanceof JTree) {
                        JTree tree = (JTree)comp;
                        // Acts on every selected path, not only the pressed row, so one press on a
                        // multi-selection loads all of its unloaded nodes.
                        TreePath[] paths = tree.getSelectionPaths();
                        if (paths!=null){
                            for (int i=0;i<paths.length;i++){
                                TreePath selPath = paths[i];
                                DefaultMutableTreeNode node = (DefaultMutableTreeNode)selPath.getLastPathComponent();
                                Object user_object=node.getUserObject();
                                // DefaultMutableTreeNode does not override equals or hashCode, so
                                // this check is per node object, and each node is loaded at most
                                // once.
                                if (!clicked_nodes.containsKey(node)){
                                    // Structure is composed by: Source -> Pathways -> Genes -> Synonyms
                                    if ( user_object instanceof DataSource){
                                        // The user object is swapped for a loading message while
                                        // the index is queried and is restored afterwards, so the
                                        // renderer shows the real object again.
                                        node.setUserObject("Loading pathways ...");
                                        Vector<Pathway> pathways=SelbeRoIndexFacade.getPathwaysFromDataSource((DataSource) user_object);
                                        for (Pathway pathway:pathways){
                                            DefaultMutableTreeNode node_path=new DefaultMutableTreeNode(pathway);
                                            // insertNodeInto fires model events, so the tree shows
                                            // the new children without a reload; appending at
                                            // getChildCount keeps the order the facade returned.
                                            model.insertNodeInto(node_path, node, node.getChildCount());
                                        }
                                        node.setUserObject(user_object);
                                    }
                                    else if (user_object instanceof Pathway){
                                        node.setUserObject("Loading genes ...");
                                        Vector<Gene> genes = SelbeRoIndexFacade.getIndexedGenesForPathway((Pathway)user_object);
                                        for (Gene gene:genes){
                                            DefaultMutableTreeNode node_gene=new DefaultMutableTreeNode(gene);
                                            model.insertNodeInto(node_gene, node, node.getChildCount()); 
                                        }
                                        node.setUserObject(user_object);
                                    }
                                    else if (user_object instanceof Gene){
                                        node.setUserObject("Loading available gene synonyms ...");
                                        Vector<String> synonyms = Utilities.getAllAvailableGeneSynonyms((Gene) user_object);
                                        for (String synonym:synonyms){
                                            DefaultMutableTreeNode node_synonym=new DefaultMutableTreeNode(synonym);
                                            model.insertNodeInto(node_synonym, node, node.getChildCount()); 
                                        }
                                        node.setUserObject(user_object);
                                    }
                                    // Marked even when the user object matches none of the three
                                    // types, such as a synonym string, so such a node is never
                                    // examined again.
                                    clicked_nodes.put(node, true);
                                }
                            }
                        }
                    }
                }

                @Override
                public void mouseReleased(MouseEvent e) {}
            });
            // Renderer ...
            jtree.setCellRenderer(new DefaultTreeCellRenderer() {
                @Override
                public Component getTreeCellRendererComponent(JTree tree, Object value,
                        boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                    JLabel c = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
                    Object user_object=node.getUserObject();
                    if (user_object instanceof DataSource){
                        DataSource source=(DataSource)user_object;
                        c.setText(source.getName());
                        c.setIcon(new ImageIcon(getClass().getResource(GUIUtilities.getDataSourceImageLocation(source))));
                    }
                    else if (user_object instanceof Pathway){
                        c.setText(((Pathway)user_object).getName());
                    }
                    else if (user_object instanceof Gene){
                        c.setText(((Gene)user_object).getName());
                        c.setIcon(new ImageIcon(getClass().getResource("/images/gen22.png")));
                    }
                    return c;
                }
            });
            jscrollpane.setViewportView(jtree);
            jscrollpane.setAutoscrolls(true);
		}
		return instance;
	}
    
    public String getLabelName(){
    	return "IndexViewer";
    }

	@Override
	public JComponent initializeViewComponent(QueryResult query,
			SelbeRoSelection selbero_ge_selection) {
        // Returns the shared scroll pane whatever the query and selection are.
        return jscrollpane;
	}

	@Override
	public Icon getIcon() {
        return new ImageIcon(getClass().getResource("/images/index22.png"));
	}

	public Class getTargetClass() {
		return Object.class;
	}

	@Override
	public JComponent refresh() {
		// Returns the same pane as initializeViewComponent, so the tree keeps whatever it has
		// loaded across refreshes.
		return jscrollpane;
	}

	@Override
	public Image getSnapshot() {
		return null;
	}

}
