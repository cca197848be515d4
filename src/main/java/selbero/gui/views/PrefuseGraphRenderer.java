/*
 * Builds a Prefuse force-directed view of pathway and gene objects. render turns each Pathway or
 * Gene into a row of model_graph, keyed in items, and links the rows by the graph's source edges.
 * It then restarts the "layout" action, which runs until cancelled. The constructor must run
 * first: it creates model_graph, registers its visual mirror under GRAPH, and builds that layout
 * from color actions, the force simulation and decorator actions. Nodes with many edges and
 * focused nodes are fixed in place. hide, unhide, startOptimization and stopOptimization switch
 * only the force layout on or off, not the rest of the layout list.
 */
package selbero.gui.views;

import java.awt.Font;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;

import selbero.Utilities;
import selbero.gui.GUIUtilities;
import selbero.index.SelbeRoIndexFacade;
import selbero.model.Gene;
import selbero.model.SelbeRoGenericGraph;
import selbero.model.Pathway;

import prefuse.Constants;
import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.ActionList;
import prefuse.action.RepaintAction;
import prefuse.action.assignment.ColorAction;
import prefuse.action.filter.GraphDistanceFilter;
import prefuse.action.layout.graph.ForceDirectedLayout;
import prefuse.activity.Activity;
import prefuse.controls.FocusControl;
import prefuse.controls.PanControl;
import prefuse.controls.ToolTipControl;
import prefuse.controls.WheelZoomControl;
import prefuse.controls.ZoomControl;
import prefuse.data.Graph;
import prefuse.data.Node;
import prefuse.data.Schema;
import prefuse.data.Tuple;
import prefuse.data.event.TupleSetListener;
import prefuse.data.tuple.TupleSet;
import prefuse.render.AbstractShapeRenderer;
import prefuse.render.DefaultRendererFactory;
import prefuse.render.EdgeRenderer;
import prefuse.render.LabelRenderer;
import prefuse.render.PolygonRenderer;
import prefuse.util.ColorLib;
import prefuse.util.FontLib;
import prefuse.util.PrefuseLib;
import prefuse.util.force.DragForce;
import prefuse.util.force.ForceSimulator;
import prefuse.util.force.NBodyForce;
import prefuse.util.force.RungeKuttaIntegrator;
import prefuse.util.force.SpringForce;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualGraph;
import prefuse.visual.VisualItem;
import prefuse.visual.expression.InGroupPredicate;

/**
 * Prefuse display that shows a SelbeRoGenericGraph as a force-directed graph. render returns this
 * same display, so every call adds to one shared visualization.
 */
public class PrefuseGraphRenderer extends Display implements
		ISelbeRoGenericGraphRenderer {

	public static final String GRAPH = "graph";
	public static final String NODES = "graph.nodes";
	public static final String EDGES = "graph.edges";
	public static final String AGGR = "aggregates";
	public static final String EDGE_DECORATORS = "edgeDeco";
	public static final String NODE_DECORATORS = "nodeDeco";
	public static final String AGGR_DECORATORS = "aggrDeco";

	/**
	 * Static defaults for decorator items: not interactive, ellipse shape.
	 * initializeGraphDecorators overwrites the text color and font before adding each decorator
	 * group. Because the schema is static, those overwritten values stay in place for any later
	 * instance.
	 */
	private static final Schema DECORATOR_SCHEMA = PrefuseLib
			.getVisualItemSchema();
	static {
		DECORATOR_SCHEMA.setDefault(VisualItem.INTERACTIVE, false);
		DECORATOR_SCHEMA.setDefault(VisualItem.TEXTCOLOR,
				ColorLib.gray(128));
		DECORATOR_SCHEMA.setDefault(VisualItem.FONT, FontLib.getFont(
                "Verdana", 12.0));
		DECORATOR_SCHEMA.setDefault(VisualItem.SHAPE, Constants.SHAPE_ELLIPSE);
		
	}
	private RepaintAction repaint = new RepaintAction();
	private ForceDirectedLayout fdl = null;
	protected ActionList layout = null;
    
    /**
     * Declared before filter, so its value 10 is already set when filter's initializer reads it.
     * Assigning hops later does not reach the filter, which received a copy of the int.
     */
    private int hops = 10;
	protected final GraphDistanceFilter filter = new GraphDistanceFilter(
			GRAPH, hops);

	private VisualGraph visual_graph;
	private Graph model_graph;
	/**
	 * Maps each rendered Pathway or Gene to its model node. Entries are only ever added, so edges
	 * created by a later render can reach nodes from earlier ones.
	 */
	private Hashtable<Object, Node> items = new Hashtable<Object, Node>();
	/**
	 * Nodes pinned for high degree. The focus listener in render skips them, and the same set is
	 * handed to AggregateDragControl2, so both decide what stays fixed from one shared collection.
	 */
	private HashSet<VisualItem> allwaysFixed = new HashSet<VisualItem> ();
	private boolean focusListened = false;

	@Override
	public JComponent render(SelbeRoGenericGraph graph) {
		Vector nodes = graph.getNodes();

		// First pass creates every node, so the edge pass below can look up both endpoints in
		// items.
		for (Object o : nodes) {
			if (o instanceof Pathway) {
				Pathway path = (Pathway) o;
				Node node = model_graph.addNode();
				node.set(VisualItem.LABEL, path.getName());
				// The image path comes from the data source the index reports for this pathway.
				// The node renderer draws this image, not the label text.
				node.set("image", GUIUtilities.getDataSourceImageLocation(
						SelbeRoIndexFacade.getDataSourceForPath(path)));
				node.set("object", o);
				items.put(o, node);
			} else if (o instanceof Gene) {
				Gene gene = (Gene) o;
				Node node = model_graph.addNode();
				Vector<String> todo = new Vector<String>();
				todo.add(gene.getName());
				todo.addAll(gene.getSynonyms());
				// Genes get a friendly-name label and one fixed icon, unlike pathways whose icon
				// depends on their data source.
				node.set(VisualItem.LABEL, Utilities.getGeneFriendlyName(gene));
				node.set("object", o);
				node.set("image", "/images/gen32.png");
				items.put(o, node);
			}
		}

		for (Object o : nodes) {
			Node source = items.get(o);
			// Targets of the edges leaving o. One edge is added per listed target, so a pair
			// listed from both ends gets two edges.
			Vector destinos = graph.getSourceNodeEdges(o);
			for (Object o2 : destinos) {
				Node target = items.get(o2);
				model_graph.addEdge(source, target);
			}
		}
		
		// heavily connected nodes stay pinned
		for (int i = 0; i < visual_graph.getNodeCount(); i++) {
			VisualItem item = (VisualItem) visual_graph.getNode(i);
			if (item instanceof NodeItem == false)
				continue;
			NodeItem nitem = (NodeItem) item;
			// A node with 31 edges passes this test and is pinned; one with exactly 30 is left to
			// the forces. The loop covers every node in the visualization, including nodes from
			// earlier renders.
			if (nitem.getDegree () > 30) {
				allwaysFixed.add(item);
				item.setFixed(true);
			}
		}
		
		// The focus listener is registered once, by the first call whose graph has a node.
		if (visual_graph.getNodeCount() > 0 && !focusListened) {
			focusListened = true;
			VisualItem firstItem = (VisualItem) visual_graph.getNode(0);
			TupleSet focusGroup = m_vis.getGroup(Visualization.FOCUS_ITEMS);
			// focused items are fixed, unfocused ones are released unless pinned
			focusGroup.addTupleSetListener(new TupleSetListener() {
				public void tupleSetChanged(TupleSet ts, Tuple[] add,
						Tuple[] rem) {
					for (int i = 0; i < rem.length; ++i) {
						if (allwaysFixed.contains(rem[i]))
							continue;
						((VisualItem) rem[i]).setFixed(false);
					}
					// Every node entering focus ends up fixed, which the fill rule in
					// initializeGraphDecorators paints red.
					for (int i = 0; i < add.length; ++i) {
						if(!allwaysFixed.contains(add[i]))
							((VisualItem) add[i]).setFixed(false);
						((VisualItem) add[i]).setFixed(true);
					}
				}
			});
		}

		// Cancelling first stops any layout run left over from an earlier call before a new one
		// starts.
		m_vis.cancel("layout");
		m_vis.run("layout");

		// Returns the display itself, so successive renders hand callers the same component.
		return this;
	}

	public PrefuseGraphRenderer() {
		super(new Visualization());

		// Undirected graph. Its columns must exist before render sets label, image and object on
		// the new nodes.
		model_graph = new Graph(false);
		model_graph.addColumn(VisualItem.LABEL, String.class);
		model_graph.addColumn("description", String.class);
		model_graph.addColumn("image", String.class);
		model_graph.addColumn("object", Object.class);
		// addGraph returns the visual mirror of model_graph. The node and edge groups the
		// decorators refer to exist only from this point.
		visual_graph = m_vis.addGraph(GRAPH, model_graph);

		// Order matters: decorators need the groups registered above, and the color list they
		// return is placed first in the layout list.
		ActionList colors = initializeGraphDecorators();
		initializeLayouts(colors);
		initializeGraphSymbolRenderes();

		pan(500, 300);
		setHighQuality(true);

		// A single click sets the focus item, and no action runs on the change. Clearing the
		// filter lets any item take focus. The listener registered in render turns focus into
		// fixing.
		FocusControl focus = new FocusControl(1, null);
		focus.setFilter(null);
		addControlListener(focus);
		addControlListener(new AggregateDragControl2 (allwaysFixed) );
		addControlListener(new ZoomControl());
		addControlListener(new PanControl());
		addControlListener(new WheelZoomControl());
		addControlListener(new ToolTipControl(VisualItem.LABEL));

		// initialize layout
		m_vis.putAction("layout", layout);

		// initialize renderng graph
		ActionList draw = new ActionList();
		draw.add(filter);
		m_vis.putAction("draw", filter);
		m_vis.setValue(NODES, null, VisualItem.SHAPE,
				new Integer(Constants.SHAPE_STAR));
	}

	private void initializeGraphSymbolRenderes() {
		PolygonRenderer polyR = new PolygonRenderer(Constants.POLY_TYPE_CURVE);
		polyR.setCurveSlack(0.15f);
		EdgeRenderer edgeRenderer = new EdgeRenderer();
		edgeRenderer.setArrowHeadSize(10, 10);
		edgeRenderer.setArrowType(Constants.EDGE_ARROW_FORWARD);
		edgeRenderer.setEdgeType(Constants.EDGE_TYPE_LINE);
		edgeRenderer.setDefaultLineWidth(1.0);
		edgeRenderer.setRenderType(AbstractShapeRenderer.RENDER_TYPE_DRAW_AND_FILL);

		DefaultRendererFactory drf = new DefaultRendererFactory();

		// render nodes
		LabelRenderer nodeRenderer = new LabelRenderer(VisualItem.LABEL,
				"image");
		// With the text field cleared, nodes draw only their image. The label reaches the user
		// through the node decorators and the tooltip.
		nodeRenderer.setTextField(null);
		nodeRenderer.setVerticalAlignment(1);
		nodeRenderer.setHorizontalPadding(0);
		nodeRenderer.setRenderType(AbstractShapeRenderer.RENDER_TYPE_DRAW_AND_FILL);
		nodeRenderer.setVerticalPadding(0);
		// -1 in both dimensions removes the size limit, so images draw unscaled.
		nodeRenderer.setMaxImageDimensions(-1, -1);
		drf.setDefaultRenderer(nodeRenderer);

		drf.setDefaultEdgeRenderer(edgeRenderer);

		// render labels
		LabelRenderer labelNodeRenderer = new LabelRenderer(VisualItem.LABEL);
		labelNodeRenderer.setHorizontalPadding(20);
		labelNodeRenderer.setHorizontalAlignment(Constants.LEFT);
		// Decorator items in both groups draw their label text, padded 20 pixels and left-aligned.
		// Other non-edge items fall back to the image renderer.
		drf.add(new InGroupPredicate(EDGE_DECORATORS), labelNodeRenderer);
		drf.add(new InGroupPredicate(NODE_DECORATORS), labelNodeRenderer);

		m_vis.setRendererFactory(drf);

	}

	private ActionList initializeGraphDecorators() {

		// decorate edges
		DECORATOR_SCHEMA.setDefault(VisualItem.TEXTCOLOR,
				ColorLib.gray(0));
		m_vis.addDecorators(EDGE_DECORATORS, EDGES, DECORATOR_SCHEMA);

		DECORATOR_SCHEMA.setDefault(VisualItem.TEXTCOLOR,
				ColorLib.rgba(0x01, 0x7f, 0x86, 0xff));
		DECORATOR_SCHEMA.setDefault(VisualItem.FONT, FontLib.getFont(
				"Verdana", Font.PLAIN, 12));
		// decorate nodes
		m_vis.addDecorators(NODE_DECORATORS, NODES, DECORATOR_SCHEMA);

		ColorAction nStroke = new ColorAction(NODES,
				VisualItem.STROKECOLOR);
		nStroke.setDefaultColor(ColorLib.rgba(0xff, 0xff, 0xff, 255));
		// Hovered nodes get a dark gray outline instead of the white default.
		nStroke.add("_hover", ColorLib.gray(50));

		ColorAction fill = new ColorAction(NODES, VisualItem.FILLCOLOR,
				ColorLib.rgb(255, 255, 255));
		// Fixed nodes fill red, highlighted nodes fill light orange, and the rest stay white.
		fill.add(VisualItem.FIXED, ColorLib.rgb(255, 0, 0));
		fill.add(VisualItem.HIGHLIGHT, ColorLib.rgb(255, 200, 125));

		ColorAction nEdges = new ColorAction(EDGES, VisualItem.STROKECOLOR);
		nEdges.setDefaultColor(ColorLib.gray(100));

		ColorAction fEdges = new ColorAction(EDGES, VisualItem.FILLCOLOR);
		fEdges.setDefaultColor(ColorLib.gray(100));

		// bundle the color actions
		ActionList colors = new ActionList();
		colors.add(nStroke);
		colors.add(fill);
		colors.add(nEdges);
		colors.add(fEdges);

		return colors;

	}

	private void initializeLayouts(ActionList colors) {
		// now create the main layout routine

		layout = new ActionList(Activity.INFINITY);
		layout.add(colors);

		addForces();

		layout.add(new LabelLayout2 (EDGE_DECORATORS));
		layout.add(new LabelLayout2 (NODE_DECORATORS));

		layout.add(repaint);
	}

	private void addForces() {
		// Drops a previous force layout so a repeated call does not stack two simulations in the
		// list.
		if (fdl != null) {
			layout.remove(fdl);
		}

		ForceSimulator fsim = new ForceSimulator(new RungeKuttaIntegrator());

		// The negative constant makes nodes repel one another. A minDistance of -1 lets that
		// repulsion act at any range, and theta 0.9 sets how coarsely far nodes are approximated.
		// Springs pull linked nodes toward 150 units apart with a weak 1E-4 coefficient, and drag
		// 0.01 damps the motion.
		float gravConstant = -5.f;
		float minDistance = -1;
		float theta = 0.9f;
		float drag = 0.01f;
		float springCoefficient = 1E-4f;
		float defaultLength = 150;
		fsim.addForce(new NBodyForce(gravConstant, minDistance, theta));
		fsim.addForce(new DragForce(drag));
		fsim.addForce(new SpringForce(springCoefficient, defaultLength));
		// true keeps nodes inside the display bounds.
		fdl = new ForceDirectedLayout(GRAPH, fsim, true);
		layout.add(fdl);
	}

	public void stopOptimization() {
		// Only the force layout stops; colors, decorator actions and repaint keep running in the
		// layout list.
		fdl.setEnabled(false);
	}
	
	private boolean wasOptimizing = false;

	@Override
	public void hide() {
		// Example: hide after stopOptimization records false, so unhide leaves the forces off. A
		// second hide in a row also records false, because the first hide already disabled the
		// layout.
		wasOptimizing = fdl.isEnabled();
		stopOptimization ();
	}
	
	public void unhide () {
		if (wasOptimizing)
			startOptimization ();
	}

	public void startOptimization() {
		fdl.setEnabled(true);
	}

	public static void reboot() {
	}

}
