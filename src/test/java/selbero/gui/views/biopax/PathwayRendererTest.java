/*
 * Builds a small BioPAX pathway in memory from LazyDynaBeans carrying the parser's property names,
 * renders it with PathwayRenderer into a directed prefuse Graph, and checks the nodes, their image
 * paths and the edges. The bean and participant helpers make entities and the participants that
 * wrap them, pathway() links them through two steps, and graph() gives the graph the renderer
 * fills. One test renders everything with a Visualization, one adds a cycle of steps and a control
 * of an empty pathway, and one renders the pathway as a single navigable node and then expands it.
 */
package selbero.gui.views.biopax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.LazyDynaBean;
import org.junit.Test;

import prefuse.Visualization;
import prefuse.data.Edge;
import prefuse.data.Graph;
import prefuse.data.Node;
import prefuse.visual.VisualItem;

/**
 * A pathway of two steps, built as BiopaxLevel2Parser builds it: CDK2 and CCNA2 form Cyclin A:CDK2,
 * then that complex and ATP give ADP in a reaction catalysed by WEE1.
 */
public class PathwayRendererTest {

	/**
	 * A single CDK2 bean, used by pathway() and by the control in the cycle test, so the same
	 * object appears in more than one place.
	 */
	private final DynaBean cdk2 = bean("protein", "CDK2");

	/**
	 * Properties come as name, value pairs; RDF_ID is the name with spaces turned into
	 * underscores, so "Cyclin A:CDK2" gets "Cyclin_A:CDK2", and an odd number of properties throws
	 * at properties[i + 1].
	 */
	private static DynaBean bean(String element, String name, Object... properties) {
		DynaBean bean = new LazyDynaBean();
		bean.set("BIOPAX_ELEMENT", element);
		bean.set("RDF_ID", name.replace(' ', '_'));
		bean.set("NAME", name);
		for (int i = 0; i < properties.length; i += 2) {
			bean.set((String) properties[i], properties[i + 1]);
		}
		return bean;
	}

	/**
	 * Reactions and controls point at participants, not at entities, so each entity is wrapped
	 * through PHYSICAL-ENTITY.
	 */
	private static DynaBean participant(DynaBean entity) {
		return bean("physicalEntityParticipant", "part " + entity.get("NAME"), "PHYSICAL-ENTITY", entity);
	}

	private DynaBean pathway() {
		// The complex is the product of the assembly and an input of the phosphorylation, so it
		// must become one node with edges on both sides.
		DynaBean complex = bean("complex", "Cyclin A:CDK2");
		DynaBean assembly = bean("biochemicalReaction", "Cyclin A:CDK2 assembly", "LEFT",
				Arrays.asList(participant(cdk2), participant(bean("protein", "CCNA2"))), "RIGHT",
				Arrays.asList(participant(complex)));
		DynaBean phosphorylation = bean("biochemicalReaction", "CDK2 phosphorylation", "LEFT",
				Arrays.asList(participant(complex), participant(bean("smallMolecule", "ATP"))), "RIGHT",
				Arrays.asList(participant(bean("smallMolecule", "ADP"))));
		DynaBean catalysis = bean("catalysis", "WEE1 catalysis", "CONTROLLER", participant(bean("protein", "WEE1")),
				"CONTROLLED", phosphorylation);
		// Step 2 is reached both as step 1's NEXT-STEP and as a pathway component, so rendering it
		// twice must not duplicate its nodes.
		DynaBean second = bean("pathwayStep", "step 2", "STEP-INTERACTIONS", Arrays.asList(phosphorylation, catalysis));
		DynaBean first = bean("pathwayStep", "step 1", "STEP-INTERACTIONS", Arrays.asList(assembly), "NEXT-STEP",
				Arrays.asList(second));
		return bean("pathway", "G2/M", "PATHWAY-COMPONENTS", Arrays.asList(first, second));
	}

	private static Graph graph() {
		// Directed, so each edge keeps its source and target; the labels the tests read are stored
		// in the LABEL column added here.
		Graph graph = new Graph(true);
		graph.addColumn(VisualItem.LABEL, String.class);
		return graph;
	}

	private static Set<String> labels(Graph graph) {
		Set<String> labels = new HashSet<String>();
		for (Iterator<?> it = graph.nodes(); it.hasNext();) {
			labels.add(((Node) it.next()).getString(VisualItem.LABEL));
		}
		return labels;
	}

	@Test
	public void rendersTheWholePathwayWithImagesAndEdges() {
		Graph graph = graph();
		Visualization visualization = new Visualization();
		// The renderer gets the graph and the visual graph the Visualization made from it; the
		// third argument is null.
		PathwayRenderer renderer = PathwayRenderer.createRenderer(graph, visualization.addGraph("graph", graph), null);

		renderer.render(pathway(), false);

		Map<String, String> images = new HashMap<String, String>();
		for (Iterator<?> it = graph.nodes(); it.hasNext();) {
			Node node = (Node) it.next();
			images.put(node.getString(VisualItem.LABEL), node.getString("image"));
		}
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("CDK2", "/images/gen48.png");
		expected.put("CCNA2", "/images/gen48.png");
		expected.put("WEE1", "/images/gen48.png");
		expected.put("Cyclin A:CDK2", "/images/compound48.png");
		expected.put("ATP", "/images/smallMolecule32.png");
		expected.put("ADP", "/images/smallMolecule32.png");
		expected.put("Cyclin A:CDK2 assembly", "/images/reaction48.png");
		expected.put("CDK2 phosphorylation", "/images/reaction48.png");
		assertEquals(expected, images);
		// Six entities and two reactions make eight nodes; steps, the catalysis, participants and
		// the pathway add none.
		assertEquals(8, graph.getNodeCount());

		Set<String> edges = new HashSet<String>();
		for (Iterator<?> it = graph.edges(); it.hasNext();) {
			Edge edge = (Edge) it.next();
			edges.add(edge.getSourceNode().getString(VisualItem.LABEL) + " -> "
					+ edge.getTargetNode().getString(VisualItem.LABEL));
		}
		// Seven edges: inputs into reactions, reactions into products, and the catalysis's
		// controller into the reaction it controls.
		assertEquals(new HashSet<String>(Arrays.asList("CDK2 -> Cyclin A:CDK2 assembly",
				"CCNA2 -> Cyclin A:CDK2 assembly", "Cyclin A:CDK2 assembly -> Cyclin A:CDK2",
				"Cyclin A:CDK2 -> CDK2 phosphorylation", "ATP -> CDK2 phosphorylation",
				"CDK2 phosphorylation -> ADP", "WEE1 -> CDK2 phosphorylation")), edges);

		// A new bean that is not the same object, with the same element and name, still finds
		// CDK2's visual item.
		assertEquals("CDK2", renderer.getVisualItem(bean("protein", "CDK2")).getString(VisualItem.LABEL));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void rendersACycleOfStepsOnceAndAControlOfAnEmptyPathway() {
		DynaBean pathway = pathway();
		List<DynaBean> steps = (List<DynaBean>) pathway.get("PATHWAY-COMPONENTS");
		// the second step leads back to the first
		steps.get(1).set("NEXT-STEP", Arrays.asList(steps.get(0)));
		// The control's CONTROLLER reuses the CDK2 bean and its CONTROLLED is a pathway with no
		// components.
		DynaBean control = bean("control", "CDK2 control", "CONTROLLER", participant(cdk2), "CONTROLLED",
				bean("pathway", "no components"));
		Graph graph = graph();

		// No visualization is passed here, only the graph.
		PathwayRenderer.createRenderer(graph, null, null)
				.render(bean("pathway", "whole", "PATHWAY-COMPONENTS", Arrays.asList(pathway, control)), false);

		// The same 8 nodes and 7 edges as in the full render: the cycle is followed once, and the
		// control of an empty pathway adds neither a node nor an edge.
		assertEquals(8, graph.getNodeCount());
		assertEquals(7, graph.getEdgeCount());
	}

	@Test
	public void expandsANavigablePathwayWithANextStepAndACatalysis() {
		Graph graph = graph();
		PathwayRenderer renderer = PathwayRenderer.createRenderer(graph, null, null);

		// Rendered as navigable, the pathway gives one node labelled with its name instead of its
		// contents.
		Node node = renderer.render(pathway(), true);
		assertEquals("G2/M", node.getString(VisualItem.LABEL));

		// Expanding the node adds the reactions reached through the steps.
		renderer.expandNavigableNode(node);

		assertTrue(labels(graph).containsAll(Arrays.asList("Cyclin A:CDK2 assembly", "CDK2 phosphorylation")));
	}
}
