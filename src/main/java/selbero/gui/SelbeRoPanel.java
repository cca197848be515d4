package selbero.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultTreeModel;

import selbero.QueryResult;
import selbero.gui.tree.SelbeRoSelectionListener;
import selbero.gui.tree.SelbeRoTreeManager;
import selbero.gui.tree.SelbeRoTreeNode;
import selbero.gui.views.CrossTableView;
import selbero.gui.views.GenesInPathwaysView;
import selbero.gui.views.IView;
import selbero.gui.views.LogViewer;
import selbero.gui.views.PathwaysForGenesView;
import selbero.gui.views.TabularSelectedGenesEnColumnasView;
import selbero.gui.views.TabularSelectedPathsEnColumnasView;
import selbero.gui.views.ViewsGroup;
import selbero.index.SelbeRoIndexFacade;
import selbero.model.Gene;
import selbero.model.Pathway;

/**
 * The main panel that represents the SelbeRo user interface. This panel is
 * divided into two parts. The left part in turn is divided into two splits: the
 * top which includes the trees of genes and their associated pathways and the
 * bottom part which includes the graphic called `bird view` which gives a
 * global idea of the visualized graph with the hierarchy. The right part of the
 * interface includes the visualization of associations between pathways and
 * genes on demand.
 */
public class SelbeRoPanel extends JPanel {

	/**
	 * The main split with the trees on the left and the views on the right
	 */
	private JSplitPane jSplitPane1 = null;
	/**
	 * A tree view of the selected genes
	 */
	private JTree genesTree = null;
	/**
	 * A tree view of the selected pathways
	 */
	private JTree pathsTree = null;
	/**
	 * The split that shows the two trees
	 */
	private JSplitPane splitPaneTrees = null;
	/**
	 * A scroll pane for showing the genes tree
	 */
	private JScrollPane jScrollPaneGenes;
	/**
	 * A scroll pane for showing the pathways tree
	 */
	private JScrollPane jScrollPanePaths = null;
	/**
	 * This is not being used
	 */
	private JToolBar jJToolBarBar = null;
	/**
	 * A reference to the last query result
	 */
	private QueryResult result = null;
	/**
	 * A list of pathways of current session
	 */
	private Vector<Pathway> paths = new Vector<Pathway>();
	/**
	 * This is the tabbed pane where different views are held
	 */
	private JTabbedPane tabbedViews = null;
	/**
	 * The panel for the toolbar
	 */
	private JPanel jPanelToolBar = null;
	/**
	 * The panel for the status bar
	 */
	private JPanel statusBar = null;

	/**
	 * The view manager for the genes and pathways
	 */
	private SelbeRoTreeManager treeManager = new SelbeRoTreeManager(this,
			new SelbeRoSelectionListener(this));
	/**
	 * The registered views for each type of selected element (genes,
	 * pathways). The current view is controlled by SelbeRoUIController.
	 * 
	 * @see SelbeRoUIController
	 */
	private HashMap<Class<?>, Vector<IView>> registeredViews = new HashMap<Class<?>, Vector<IView>>();
	/**
	 * The element types whose views have been registered, in tab order
	 */
	private List<Class<?>> viewTypes = new ArrayList<Class<?>>();

	/**
	 * A single unique instance for this class
	 */
	private static SelbeRoPanel instance = null;

	/**
	 * The view listing the pathways for the selected genes
	 * 
	 * @see PathwaysForGenesView
	 */
	private PathwaysForGenesView paths_for_genes_view;
	/**
	 * The view listing the genes in the selected pathways
	 * 
	 * @see GenesInPathwaysView
	 */
	private GenesInPathwaysView genes_in_pathways_view;

	/**
	 * The group of views that show the pathways to which a selected gene
	 * belongs
	 */
	private ViewsGroup pathwaysForGenesGroup;
	/**
	 * The group of views that show the genes included in a pathway
	 */
	private ViewsGroup genesInPathwayGroup;

	/**
	 * A constant for identifying the searching status
	 */
	public static final int SEARCHING = 0;

	/**
	 * A constant for identifying the connection error status
	 */
	public static final int CONNECTION_ERROR = 1;

	/**
	 * Return the group of views that show the paths that are associated to a
	 * set of genes
	 * 
	 * @return the group of views that show the paths that are associated to a
	 *         set of genes
	 */
	public ViewsGroup getPathwaysForGenesGroup() {
		return pathwaysForGenesGroup;
	}

	/**
	 * Return the view that show the list of pathways associated to a set of
	 * genes
	 * 
	 * @return the view that show the list of pathways associated to a set of
	 *         genes
	 * @see PathwaysForGenesView
	 */
	public PathwaysForGenesView getPathForGenesView() {
		return paths_for_genes_view;
	}

	/**
	 * This is the constructor
	 */
	private SelbeRoPanel() {

		// Creates the pathways for gene group of views
		Vector<IView> paths_for_genes_views = new Vector<IView>();
		// Tab order follows insertion order in this vector and in viewTypes, so Gene must be
		// registered before Pathway: getJTabbedPane gives the genes group index 0 and the pathways
		// group index 1.
		paths_for_genes_views.add(new CrossTableView());
		paths_for_genes_view = new PathwaysForGenesView();
		paths_for_genes_views.add(paths_for_genes_view);
		paths_for_genes_views.add(new TabularSelectedGenesEnColumnasView());
		Vector<IView> gene_tabs = new Vector<IView>();
		pathwaysForGenesGroup = new ViewsGroup("Pathways for selected genes",
				paths_for_genes_views);
		gene_tabs.add(pathwaysForGenesGroup);
		// Each element type maps to a list of top-level tabs; here each list holds a single
		// ViewsGroup, which in turn holds the sub-views.
		registeredViews.put(Gene.class, gene_tabs);
		viewTypes.add(Gene.class);

		// Creates the genes for pathway group of views
		Vector<IView> genes_for_paths_views = new Vector<IView>();
		genes_in_pathways_view = new GenesInPathwaysView();
		genes_for_paths_views.add(genes_in_pathways_view);
		genes_for_paths_views.add(new TabularSelectedPathsEnColumnasView());
		Vector<IView> pathway_tabs = new Vector<IView>();
		genesInPathwayGroup = new ViewsGroup("Genes for selected pathways",
				genes_for_paths_views);
		pathway_tabs.add(genesInPathwayGroup);
		registeredViews.put(Pathway.class, pathway_tabs);
		viewTypes.add(Pathway.class);
		// initialize() must run after both groups are registered, because building the split pane
		// builds the tabbed pane from registeredViews and viewTypes.
		initialize();
		// Tab indexes exist only once initialize() has filled views_positions. Both tabs start
		// disabled until refreshUI sees a non-empty selection.
		getJTabbedPane().setEnabledAt(views_positions.get(genesInPathwayGroup),
				false);

		getJTabbedPane().setEnabledAt(views_positions.get(pathwaysForGenesGroup),
				false);
	}

	/**
	 * Return an instance of this
	 * 
	 * @return an instance of this
	 */
	public static SelbeRoPanel getInstance() {
		// Created lazily on the first call; later calls return the same panel.
		if (instance == null)
			instance = new SelbeRoPanel();
		return instance;
	}

	/**
	 * <p>
	 * Shows the result of a query. While the genes and pathways trees are
	 * built on a background thread, a panel with a progress bar and a message
	 * is shown in place of each tree. When both trees are finished, all genes
	 * are selected, the views are shown and the bird view is started.
	 * </p>
	 * 
	 * @param queryResult
	 *            The result of the query
	 */
	public void showSearchResult(QueryResult queryResult) {
		// The bird view is stopped while new trees are built and started again only in the
		// pathways tree's _finished callback.
		this.getBirdView().stop();
		this.result = queryResult;

		// The progress bars and labels are final so the background thread and the handlers on the
		// event thread can update them.
		final JProgressBar progressGenes = new JProgressBar();
		final JLabel labelGenes = new JLabel("Loading genes...");
		progressGenes.setForeground(new Color(39, 85, 171));

		progressGenes.setBorder(null);
		progressGenes.setBorderPainted(false);
		progressGenes.setPreferredSize(new Dimension(80, 25));

		final JProgressBar progressPaths = new JProgressBar();
		final JLabel labelPaths = new JLabel("Loading pathways...");
		progressPaths.setForeground(new Color(211, 40, 117));
		progressPaths.setBorderPainted(false);
		progressPaths.setPreferredSize(new Dimension(80, 25));

		progressGenes.setValue(-1);
		progressGenes.setStringPainted(true);
		progressPaths.setValue(-1);
		progressPaths.setStringPainted(true);

		(new Thread() {

			// Tree building runs off the event thread. Swing components are only touched inside
			// invokeLater or invokeAndWait, or through SwingProcessHandler, which forwards every
			// callback to the event thread.
			public void run() {

				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						JPanel panelGenes = new JPanel();
						Box box = Box.createVerticalBox();
						box.add(labelGenes);
						box.add(progressGenes);
						panelGenes.add(box);
						panelGenes.setPreferredSize(new Dimension(95, 80));
						jScrollPaneGenes.setViewportView(panelGenes);
					}
				});

				// The genes tree must be built first, because it fills the paths field that
				// constructPathsTree walks.
				constructGenesTree(new SwingProcessHandler() {

					@Override
					public void _finished(Object result) {
						// The result array holds the model at index 0 and the tree at index 1, as
						// passed by constructGenesTree. The model was detached while building and
						// is attached again here.
						genesTree = (JTree) ((Object[]) result)[1];
						DefaultTreeModel model = (DefaultTreeModel) ((Object[]) result)[0];
						genesTree.setModel(model);
						// The genes placeholder stays in the viewport even at 100%. The tree
						// replaces it only in the pathways _finished callback.
						labelGenes.setText("Loading genes...100%");
						progressGenes.setValue(progressGenes.getMaximum());
					}

					@Override
					public void _setCurrent(int current) {
						// For example, current 30 with a maximum of 120 shows "Loading
						// genes...25%".
						labelGenes.setText("Loading genes..."
								+ (int) ((((double) current) / progressGenes
										.getMaximum()) * 100) + "%");
						progressGenes.setValue(current);
					}

					@Override
					public void _setTask(String task) {
						progressGenes.setString(task);
					}

					@Override
					public void _setTotal(int total) {
						progressGenes.setMaximum(total);
					}

					@Override
					public void _started() {
						progressGenes.setValue(0);
					}
				});

				try {
					// invokeAndWait blocks until this runs. Because the event queue is FIFO, every
					// genes callback queued before it, including _finished, has already run, so
					// genesTree is set before pathways building starts.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							JPanel panelPaths = new JPanel();
							Box box2 = Box.createVerticalBox();
							box2.add(labelPaths);
							box2.add(progressPaths);
							panelPaths.add(box2);
							panelPaths.setPreferredSize(new Dimension(95, 80));
							jScrollPanePaths.setViewportView(panelPaths);
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				constructPathsTree(new SwingProcessHandler() {
					@Override
					public void _finished(Object result) {
						// Runs last. Both trees are swapped into their viewports here, all gene
						// rows are selected, the tabs are shown on the right, and the bird view
						// restarts.
						pathsTree = (JTree) ((Object[]) result)[1];
						DefaultTreeModel paths_model = (DefaultTreeModel) ((Object[]) result)[0];
						pathsTree.setModel(paths_model);
						jScrollPanePaths.setViewportView(pathsTree);
						labelPaths.setText("Loading pathways...100%");
						progressPaths.setValue(progressPaths.getMaximum());
						// Rows 0 to rowCount - 1 cover every visible row, so the whole genes tree
						// starts selected.
						genesTree.setSelectionInterval(0, genesTree
								.getRowCount() - 1);
						jScrollPaneGenes.setViewportView(genesTree);
						getJSplitPanePrincipal().setRightComponent(
								getJTabbedPane());
						System.out.println("Starting bird view");
						getBirdView().start();
					}

					@Override
					public void _setCurrent(int current) {
						progressPaths.setValue(current);
						labelPaths.setText("Loading pathways..."
								+ (int) ((((double) current) / progressPaths
										.getMaximum()) * 100) + "%");
					}

					@Override
					public void _setTask(String task) {
						progressPaths.setString(task);
					}

					@Override
					public void _setTotal(int total) {
						progressPaths.setMaximum(total);
					}

					@Override
					public void _started() {
						progressPaths.setValue(0);
					}
				});
			}
		}).start();

		System.out.println("___________________");
		validate();
	}

	/**
	 * <p>
	 * Changes the status of the JPanel according to the given value
	 * </p>
	 * <ul>
	 * <li>SEARCHING: An animated gif is shown to indicate this status</li>
	 * </ul>
	 * Other values are ignored.
	 * 
	 * @param status
	 *            The value for the status
	 */
	public void setStatus(int status) {
		// Only SEARCHING is handled; CONNECTION_ERROR and any other value leave the panel
		// unchanged.
		switch (status) {
		case SEARCHING:
			JPanel panelGenes = new JPanel();
			panelGenes.setLayout(new BorderLayout());
			// Each tree area gets its own panel and label, since one Swing component cannot sit in
			// two containers.
			panelGenes.add(new JLabel("", new ImageIcon(this.getClass().getResource(
					"/images/loading.gif")), SwingConstants.CENTER),
					BorderLayout.CENTER);
			JPanel panelPaths = new JPanel();
			panelPaths.setLayout(new BorderLayout());
			panelPaths.add(new JLabel("", new ImageIcon(this.getClass().getResource(
					"/images/loading.gif")), SwingConstants.CENTER),
					BorderLayout.CENTER);
			jScrollPaneGenes.setViewportView(panelGenes);
			jScrollPanePaths.setViewportView(panelPaths);
			// The tabbed views are hidden behind an empty panel until showSearchResult puts them
			// back.
			this.getJSplitPanePrincipal().setRightComponent(new JPanel());
			this.validate();
			break;
		}
	}

	/**
	 * Initialize the panel
	 */
	private void initialize() {
		this.setLayout(new BorderLayout());
		this.setLocation(0, 0);
		this.add(getJSplitPanePrincipal(), BorderLayout.CENTER);
		// Building the status bar here sets statusBar, which showMessage dereferences without a
		// check.
		this.add(getStatusBar(), BorderLayout.SOUTH);
		GraphicsEnvironment ge = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		// Preferred size is the screen area usable by windows, which excludes areas such as
		// taskbars.
		Rectangle panel_bounds = ge.getMaximumWindowBounds();
		this.setPreferredSize(new Dimension(panel_bounds.width - 0,
				panel_bounds.height - 0));
		this.setBorder(BorderFactory.createEmptyBorder());
	}

	private String statusLabel = "";

	/**
	 * This method initializes statusBar
	 * 
	 * @return the panel for the status bar
	 */
	private JPanel getStatusBar() {
		if (statusBar == null) {
			statusBar = new JPanel();
			statusBar.setLayout(new BorderLayout());
			// This initial text is what the first showMessage call returns.
			statusLabel = " Use CTRL or SHIFT for multiple selection";
			statusBar.add(new JLabel(statusLabel), BorderLayout.WEST);
		}
		return statusBar;
	}

	/**
	 * Shows a message in the status bar and returns the last message that was
	 * shown
	 * 
	 * @param message
	 *            The message to show
	 * 
	 * @return the last message that was shown
	 */
	public String showMessage(String message) {
		// Requires getStatusBar to have run; initialize does this during construction.
		statusBar.removeAll();
		// The previous text is returned so that a caller can restore it later.
		String toret = statusLabel;
		statusLabel = message;
		statusBar.add(new JLabel(statusLabel), BorderLayout.WEST);
		statusBar.validate();
		statusBar.updateUI();
		return toret;
	}

	/**
	 * The panel for the left side
	 */
	private JPanel leftSide = null;
	/**
	 * The panel for the bird view
	 */
	public static JPanel bird = null;
	/**
	 * The bird view panel
	 */
	private BirdView birdView = null;

	/**
	 * Return the bird view component
	 * 
	 * @return the bird view component
	 */
	public BirdView getBirdView() {
		if (birdView == null)
			birdView = new BirdView();
		return birdView;
	}

	/**
	 * This method initializes leftSide
	 * 
	 * @return javax.swing.JPanel
	 * @see BirdView
	 */
	private JPanel getLeftSide() {
		// Built once. The trees split fills the center and the bird view sits below it with its
		// header image.
		if (leftSide == null) {
			leftSide = new JPanel();
			leftSide.setLayout(new BorderLayout());
			leftSide.add(getJSplitPanelJTrees(), BorderLayout.CENTER);

			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			panel.add(getBirdView(), BorderLayout.CENTER);
			JLabel label = new JLabel(new ImageIcon(this.getClass()
					.getResource("/images/graph_label.jpg")));
			label.setBackground(Color.WHITE);
			label.setOpaque(true);
			label.setHorizontalAlignment(SwingConstants.RIGHT);
			panel.add(label, BorderLayout.NORTH);
			leftSide.add(panel, BorderLayout.SOUTH);
		}
		return leftSide;
	}

	/**
	 * Return the jsplit pane which contains the left and right components
	 * 
	 * @return the jsplit pane which contains the left and right components
	 */
	private JSplitPane getJSplitPanePrincipal() {
		if (jSplitPane1 == null) {
			jSplitPane1 = new JSplitPane();
			jSplitPane1.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			jSplitPane1.setLeftComponent(getLeftSide());
			// The right side starts empty. showSearchResult later replaces it with the tabbed
			// views.
			jSplitPane1.setRightComponent(new JPanel());
			jSplitPane1.setResizeWeight(0.0);
			jSplitPane1.setOneTouchExpandable(true);

			// Called for its side effect: it builds the tabs and sets the controller's current
			// view before any result is shown.
			getJTabbedPane();
			jSplitPane1.setDividerSize(8);
		}
		return jSplitPane1;
	}

	/**
	 * Return the split that contains the genes and pathways trees
	 * 
	 * @return the split that contains the genes and pathways trees
	 */
	private JSplitPane getJSplitPanelJTrees() {
		if (splitPaneTrees == null) {
			splitPaneTrees = new JSplitPane();
			splitPaneTrees.setDividerLocation(0.5);
			// A resize weight of 0.5 gives each tree half of any extra height.
			splitPaneTrees.setResizeWeight(0.5);
			splitPaneTrees.setDividerSize(1);
			splitPaneTrees.setOrientation(JSplitPane.VERTICAL_SPLIT);
			splitPaneTrees.setOneTouchExpandable(true);
			splitPaneTrees.setTopComponent(getJScrollPaneGenes());
			splitPaneTrees.setBottomComponent(getJScrollPanePaths());
		}
		return splitPaneTrees;
	}

	/**
	 * The list which stores the view that groups - tabbed pane index
	 */
	private HashMap<IView, Integer> views_positions = new HashMap<IView, Integer>();
	/**
	 * The list that stores the index of the tabbed pane - the view
	 */
	private HashMap<Integer, IView> index_content = new HashMap<Integer, IView>();

	private static HashMap<IView, JComponent> real_component = new HashMap<IView, JComponent>();

	/**
	 * Return the jtabbed pane which shows the different views.
	 * 
	 * @see IView
	 * @return the jtabbed pane
	 */
	private JTabbedPane getJTabbedPane() {
		System.out.println("SelbeRoPanel.getJTabbedPane()");
		if (tabbedViews == null) {

			tabbedViews = new JTabbedPane();
			tabbedViews.setTabPlacement(JTabbedPane.TOP);
			// i is the tab index. index_content and views_positions map tab index and view in both
			// directions.
			int i = 0;
			Iterator<Class<?>> it = viewTypes.iterator();
			while (it.hasNext()) {
				Vector<IView> typeViews = registeredViews.get(it.next());

				for (IView view : typeViews) {
					JComponent comp = view.initializeViewComponent(null, null);
					tabbedViews.addTab(view.getLabelName(), comp);
					index_content.put(i, view);
					real_component.put(view, comp);
					views_positions.put(view, i++);
				}
			}
			// The first gene view, the genes group, becomes the current view by default.
			SelbeRoUIController.setCurrentView(registeredViews.get(Gene.class)
					.get(0));

			// Keeps the controller's current view in step with the selected tab, and only sets it
			// when it differs. Added once, with the tabbed pane.
			tabbedViews.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent evt) {
					JTabbedPane pane = (JTabbedPane) evt.getSource();
					int sel = pane.getSelectedIndex();
					if (SelbeRoUIController.getCurrentView() != index_content
							.get(sel)) {
						SelbeRoUIController.setCurrentView(index_content.get(sel));
					}
				}
			});
		}

		return tabbedViews;
	}

	/**
	 * Show the pathways view for selected genes
	 */
	public void showPathwaysForGenesView() {
		pathwaysForGenesGroup.showSubView(paths_for_genes_view);
		setCurrentView(pathwaysForGenesGroup);
	}

	/**
	 * Changes the current view
	 * 
	 * @param view
	 *            The new view
	 */
	public void setCurrentView(IView view) {
		tabbedViews.setSelectedIndex(views_positions.get(view));
	}

	/**
	 * Refresh the ui based on the current user selection
	 * 
	 */
	public void refreshUI() {
		LogViewer.getInstance().log("SelbeRoPanel.refreshUI()");
		SelbeRoSelection current_selection = SelbeRoUIController
				.getCurrentUserSelection();
		IView current_view = SelbeRoUIController.getCurrentView();
		IView new_view = null;
		// With no selected genes the genes group tab is disabled, and the same applies to pathways
		// below.
		if (current_selection.getGenes().size() > 0) {
			Vector<IView> gene_views = registeredViews.get(Gene.class);

			getJTabbedPane().setEnabledAt(
					views_positions.get(pathwaysForGenesGroup), true);
			if (!gene_views.contains(current_view))
				new_view = gene_views.get(0);
		} else {
			getJTabbedPane().setEnabledAt(
					views_positions.get(pathwaysForGenesGroup), false);
		}
		// This check runs after the genes check, so when both genes and pathways are selected and
		// the current view fits neither, the pathways group wins.
		if (current_selection.getPathways().size() > 0) {
			Vector<IView> path_views = registeredViews.get(Pathway.class);
			getJTabbedPane().setEnabledAt(
					views_positions.get(genesInPathwayGroup), true);

			// Relies on a current view already being set, which getJTabbedPane does at
			// construction.
			current_view.refresh();
			if (!path_views.contains(current_view))
				new_view = path_views.get(0);
		} else {
			System.err.println("------>disabling "
					+ views_positions.get(genesInPathwayGroup));
			getJTabbedPane().setEnabledAt(
					views_positions.get(genesInPathwayGroup), false);
		}
		if (new_view != null) {
			current_view = new_view;
		}
		// The controller is updated before the final refresh so that the view refreshes against
		// the current selection.
		SelbeRoUIController.setCurrentView(current_view);
		current_view.refresh();
		validate();
		updateUI();
	}

	/**
	 * Return the genes tree
	 * 
	 * @return the genes tree
	 */
	private JTree getGenesTree() {
		if (genesTree == null) {
			genesTree = new JTree();
			genesTree.setModel(null);
		}
		return genesTree;
	}

	/**
	 * Constructs the genes tree from the query result, reporting the progress
	 * to the given handler
	 * 
	 * @param handler
	 *            The handler
	 */
	private void constructGenesTree(ProcessHandler handler) {
		// Runs on the background thread. The model is detached from the tree while nodes are
		// inserted and is attached again in the handler's _finished on the event thread.
		genesTree = treeManager.getYourGenesTree();
		DefaultTreeModel m = (DefaultTreeModel) genesTree.getModel();
		genesTree.setModel(null);
		// With no result the tree stays empty, and the handler only receives finished.
		if (result != null) {
			SelbeRoTreeNode hijo, paths_folder;

			SelbeRoTreeNode padre = (SelbeRoTreeNode) m.getRoot();

			// Keys are the query terms. A key mapped to null gets a single "no pathways found"
			// node under the root.
			Set<String> keys = result.getResult().keySet();
			// The paths field is rebuilt on every search. It collects each pathway once, in
			// first-seen order, for constructPathsTree.
			paths.clear();

			handler.started();
			handler.setTotal(keys.size());
			int current = 0;

			for (String key : keys) {

				// current is reported before the key is processed, so it runs from 0 to size - 1.
				// For 4 keys the last report is 3, and _finished sets the bar to its maximum.
				handler.setCurrent(current++);
				handler.setTask(key);
				Set<Gene> genes = result.getResult().get(key);

				if (genes != null) {
					for (Gene gen : genes) {

						// Each gene is renamed to the query key it was found under.
						gen.changeName(key);

						// show gene
						hijo = new SelbeRoTreeNode(gen);
						treeManager.insert_into_genes_tree(m, hijo, padre);
						// The pathways folder goes under this gene's node.
						padre = hijo;

						// show pathways assoc to each gene
						Vector<Pathway> paths = SelbeRoIndexFacade
								.getIndexedPathsForGene(gen);
						// The folder label shows the pathway count, for example "Pathways
						// containing this gene [3]".
						paths_folder = new SelbeRoTreeNode(
								"Pathways containing this gene [" + paths.size()
										+ "]");
						treeManager.insert_into_genes_tree(m, paths_folder,
								padre);
						for (Pathway path : paths) {
							if (!this.paths.contains(path)) {
								this.paths.add(path);
							}
							// show the pathway itself
							hijo = new SelbeRoTreeNode(path);
							treeManager
									.insert_into_genes_tree(m, hijo, paths_folder);
						}
						// The next gene of the same key goes under the root too.
						padre = (SelbeRoTreeNode) m.getRoot();
					}
				} else {
					hijo = new SelbeRoTreeNode("[" + key
							+ "]: no pathways found for this gene");
					treeManager.insert_into_genes_tree(m, hijo, padre);
				}
				// The next key starts again at the root.
				padre = (SelbeRoTreeNode) m.getRoot();
			}
		}

		handler.finished(new Object[] { m, genesTree });
	}

	/**
	 * Return the pathways tree
	 * 
	 * @return the pathways tree
	 */
	private JTree getPathsTree() {
		if (pathsTree == null) {
			pathsTree = new JTree();
			pathsTree.setModel(null);
		}
		return pathsTree;
	}

	/**
	 * Creates the pathways tree based on each selected pathway
	 * 
	 * @param handler
	 *            The handler
	 */
	private void constructPathsTree(ProcessHandler handler) {
		SelbeRoTreeNode hijo;
		// Like constructGenesTree this runs off the event thread on a detached model, and it reads
		// the paths gathered there.
		pathsTree = treeManager.getYourPathsTree();
		DefaultTreeModel m = (DefaultTreeModel) pathsTree.getModel();
		SelbeRoTreeNode padre = (SelbeRoTreeNode) pathsTree.getModel()
				.getRoot();
		pathsTree.setModel(null);

		handler.started();
		handler.setTotal(paths.size());
		int current = 0;
		for (Pathway path : paths) {
			handler.setCurrent(current++);
			handler.setTask(path.getName());
			hijo = new SelbeRoTreeNode(path);
			// Falls back to the root when the model reported no root before the loop.
			if (padre == null) {
				padre = (SelbeRoTreeNode) m.getRoot();
			}
			treeManager.insert_into_paths_tree(m, hijo, padre);
			Vector<Gene> genes = SelbeRoIndexFacade
					.getIndexedGenesForPathway(path);
			// The pathway's genes become its children.
			padre = hijo;

			for (Gene gen : genes) {

				hijo = new SelbeRoTreeNode(gen);

				treeManager.insert_into_paths_tree(m, hijo, padre);

			}
			// Each pathway is placed directly under the root.
			padre = (SelbeRoTreeNode) m.getRoot();
		}
		padre = (SelbeRoTreeNode) m.getRoot();

		handler.finished(new Object[] { m, pathsTree });
	}

	/**
	 * This method initializes jScrollPaneGenes
	 * 
	 * @return the panel with the genes tree
	 */
	private JPanel getJScrollPaneGenes() {
		// The field is assigned on every call. Only getJSplitPanelJTrees calls this, and only
		// once.
		jScrollPaneGenes = new JScrollPane();
		jScrollPaneGenes.setViewportView(getGenesTree());
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(jScrollPaneGenes, BorderLayout.CENTER);
		JLabel label = new JLabel(new ImageIcon(this.getClass().getResource(
				"/images/genes_label.jpg")));
		label.setOpaque(true);
		label.setBackground(Color.WHITE);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		panel.add(label, BorderLayout.NORTH);
		return panel;
	}

	/**
	 * This method initializes jScrollPanePaths
	 * 
	 * @return the panel for the pathways tree
	 */
	private JPanel getJScrollPanePaths() {
		// Same pattern as getJScrollPaneGenes, for the pathways tree.
		jScrollPanePaths = new JScrollPane();
		jScrollPanePaths.setViewportView(getPathsTree());
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(jScrollPanePaths, BorderLayout.CENTER);
		JLabel label = new JLabel(new ImageIcon(this.getClass().getResource(
				"/images/pathways_label.jpg")));
		label.setOpaque(true);
		label.setBackground(Color.WHITE);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		panel.add(label, BorderLayout.NORTH);
		return panel;
	}

	/**
	 * This method initializes JJToolBarBar
	 * 
	 * @return javax.swing.JToolBar
	 */
	private JToolBar getJJToolBarBar() {
		if (jJToolBarBar == null) {
			jJToolBarBar = new JToolBar();
			jJToolBarBar.setFloatable(false);
			jJToolBarBar.setPreferredSize(new Dimension(100, 40));
			jJToolBarBar.setOrientation(SwingConstants.VERTICAL);
			jJToolBarBar.add(getJPanelToolBar(), BorderLayout.PAGE_START);
		}
		return jJToolBarBar;
	}

	/**
	 * This method initializes the status toolbar
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelToolBar() {
		if (jPanelToolBar == null) {
			jPanelToolBar = new JPanel();
			JLabel label = new JLabel("Status ...");
			jPanelToolBar.add(label);
		}
		return jPanelToolBar;
	}

	/**
	 * Process handler that forwards every callback to the Swing event thread
	 */
	abstract class SwingProcessHandler implements ProcessHandler {

		/**
		 * Each callback is queued with invokeLater. The event queue is FIFO, so the _ methods run
		 * on the event thread in the order the worker called them.
		 */
		public final void finished(final Object result) {

			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					_finished(result);
				}
			});

		}

		public final void setCurrent(final int current) {

			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					_setCurrent(current);
				}
			});

		}

		public final void setTask(final String task) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					_setTask(task);
				}
			});

		}

		public final void setTotal(final int total) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					_setTotal(total);
				}
			});

		}

		public final void started() {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					_started();
				}

			});

		}

		/**
		 * Subclasses implement these and may touch Swing components directly, since they only run
		 * on the event thread.
		 */
		protected abstract void _finished(Object result);

		protected abstract void _setCurrent(int current);

		protected abstract void _setTask(String task);

		protected abstract void _setTotal(int total);

		protected abstract void _started();
	}

}
