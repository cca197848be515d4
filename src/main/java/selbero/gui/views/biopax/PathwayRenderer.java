/*
 * Turns BioPAX elements, held as DynaBeans keyed by BIOPAX_ELEMENT, RDF_ID, NAME and relation
 * lists, into nodes and edges of a prefuse Graph, each node with a label and an image path.
 * renderPathway walks an element tree recursively, choosing a branch by tag and keeping caches
 * keyed by RDF_ID so an entity, reaction or step met again reuses its first node. The navigable
 * mode adds only pathway and reaction nodes and remembers each pathway's bean for later expansion.
 * Caches live in the renderer, so one renderer serves one graph across its calls.
 */
package selbero.gui.views.biopax;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

import prefuse.Visualization;
import prefuse.data.Graph;
import prefuse.data.Node;
import prefuse.visual.AggregateItem;
import prefuse.visual.AggregateTable;
import prefuse.visual.VisualGraph;
import prefuse.visual.VisualItem;

public class PathwayRenderer {

    private PathwayRenderer instance = null;
    private VisualGraph visual_graph;
    /**
     * Gains an image column in the constructor; every branch that sets an image path relies on it
     * existing.
     */
    private Graph model_graph;
    private AggregateTable aggregated_table;
    /**
     * Nodes of small molecules, proteins, DNA, RNA, complexes and physical entities by RDF_ID, so
     * an entity used by several reactions is drawn once.
     */
    private Hashtable<String, Node> rdf_id_to_nodes = new Hashtable<String, Node>();
    /**
     * Reaction, conversion and interaction nodes by their RDF_ID, plus each control's RDF_ID
     * mapped to the node of what it controls.
     */
    private Hashtable<String, Node> biochemicalReactions = new Hashtable<String, Node>();
    /**
     * Each pathwayStep's RDF_ID mapped to the node of its last interaction, which may be null.
     */
    private HashMap<String, Node> steps = new HashMap<String, Node>();
    /**
     * Protein beans only, mapped to their nodes; getVisualItem searches it by RDF_ID.
     */
    private Hashtable<DynaBean, Node> bean_to_node = new Hashtable<DynaBean, Node>();
    /**
     * Pathway nodes from the navigable mode mapped back to their beans, for expanding a node
     * later.
     */
    private Hashtable<Node, DynaBean> tipos = new Hashtable<Node, DynaBean>();

    private PathwayRenderer(Graph g, VisualGraph visual_graph, AggregateTable at) {
        this.visual_graph = visual_graph;
        model_graph = g;
        this.model_graph.addColumn("image", String.class);
        aggregated_table = at;
    }

    public static PathwayRenderer createRenderer(Graph g, VisualGraph visual_graph, AggregateTable at) {
        return new PathwayRenderer(g, visual_graph, at);
    }

    /**
     * Navigable mode draws just the element's own node; otherwise the whole tree under it is drawn
     * with no aggregate item.
     */
    public Node render(DynaBean biopax_element, boolean navigable) {

        if (navigable) {
            return renderNavigableNode(biopax_element);
        } else {
            return renderPathway(biopax_element, null);
        }
    }

    /**
     * The node must come from renderNavigableNode for a pathway, since only those are recorded in
     * tipos; a placeholder child is added and linked first, then the stored bean is expanded.
     */
    public void expandNavigableNode(Node node) {

        System.out.println("a desplegar ...");

        Node child = node.getGraph().addNode();
        child.setString(VisualItem.LABEL, "nuevo nodo");
        node.getGraph().addEdge(node, child);

        DynaBean bean = tipos.get(node);

        expandNavigableNode(bean);

    }

    /**
     * Nothing is cached here, so expanding the same element twice adds a second copy of its nodes.
     */
    public void expandNavigableNode(DynaBean biopax_element) {

        String localTagName = (String) biopax_element.get("BIOPAX_ELEMENT");

        if (localTagName.equalsIgnoreCase("pathway")) {

            List<DynaBean> components = (List<DynaBean>) biopax_element.get("PATHWAY-COMPONENTS");

            if (components != null) {
                Iterator<DynaBean> it = components.iterator();
                while (it.hasNext()) {

                    DynaBean bean = it.next();

                    expandNavigableNode(bean);

                }
            }
        }

        // For a step, each interaction gets a node and the last one becomes the source of edges to
        // the step's next elements.
        if (localTagName.equalsIgnoreCase("pathwayStep")) {
            List<DynaBean> interactions = (List<DynaBean>) biopax_element.get("STEP-INTERACTIONS");

            Node other = null;
            if (interactions != null) {
                Iterator<DynaBean> it = interactions.iterator();
                while (it.hasNext()) {

                    DynaBean bean = it.next();

                    System.out.println(bean.get("BIOPAX_ELEMENT"));

                    other = renderNavigableNode(bean);

                }
            }

            List<DynaBean> nexts = (List<DynaBean>) biopax_element.get("NEXT-STEP");

            if (nexts != null) {

                Iterator<DynaBean> nextIt = nexts.iterator();
                while (nextIt.hasNext()) {

                    DynaBean nextBean = nextIt.next();

                    Node next = renderNavigableNode(nextBean);

                    // renderNavigableNode returns a node only for a pathway or a
                    // biochemicalReaction, so an edge appears only when both ends are one of
                    // those.
                    if (other != null && next != null) {
                        model_graph.addEdge(other, next);
                    }

                }
            }
        }
    }

    /**
     * Only a pathway or a biochemicalReaction yields a node, labelled with its NAME; any other tag
     * gives null. The reaction returns early, so only pathway nodes are kept in tipos.
     */
    public Node renderNavigableNode(DynaBean biopax_element) {

        Node node = null;

        String localTagName = (String) biopax_element.get("BIOPAX_ELEMENT");

        if (localTagName.equalsIgnoreCase("pathway")) {
            node = model_graph.addNode();
            node.setString(VisualItem.LABEL, (String) biopax_element.get("NAME"));
        }

        if (localTagName.equalsIgnoreCase("biochemicalReaction")) {
            System.out.println("entro");
            node = model_graph.addNode();
            node.setString(VisualItem.LABEL, (String) biopax_element.get("NAME"));
            return node;
        }

        System.out.println("ES NULL " + biopax_element.get("BIOPAX_ELEMENT"));

        if (node != null) {
            tipos.put(node, biopax_element);
        }

        return node;
    }

    /**
     * Returns the node that stands for the element, or null for a tag no branch handles; tags
     * compare case-insensitively. Pathways, steps, controls and participants return a node of an
     * element under them rather than one of their own.
     */
    public Node renderPathway(DynaBean biopax_element, AggregateItem aggregated_item) {

        Node node = null;
        String localTagName = (String) biopax_element.get("BIOPAX_ELEMENT");
        String rdf_id = (String) biopax_element.get("RDF_ID");

        System.out.println(">> renderPathway(): " + localTagName + " - " + rdf_id);

        if (localTagName.equalsIgnoreCase("pathwayStep")) {

            // A step already seen returns its recorded node, which is null when it had no
            // interactions, without rendering anything again.
            if (!steps.containsKey(rdf_id)) {

                List<DynaBean> interactions = (List<DynaBean>) biopax_element.get("STEP-INTERACTIONS");

                Node other = null;
                if (interactions != null) {
                    Iterator<DynaBean> it = interactions.iterator();
                    while (it.hasNext()) {

                        DynaBean bean = it.next();

                        System.out.println(bean.get("BIOPAX_ELEMENT"));

                        other = renderPathway(bean, aggregated_item);

                    }
                }


                // A step is represented by the node of its last interaction. It is recorded
                // before its next steps are rendered, so a chain of next steps that comes back to
                // it ends here.
                node = other;
                steps.put(rdf_id, node);
                // Next steps are drawn for their own nodes and cache entries; no edge joins this
                // step to them here.
                List<DynaBean> nexts = (List<DynaBean>) biopax_element.get("NEXT-STEP");

                if (nexts != null) {

                    Iterator<DynaBean> nextIt = nexts.iterator();
                    while (nextIt.hasNext()) {

                        DynaBean nextBean = nextIt.next();

                        System.out.println("\n\nNext Step DE --> " + nextBean.get("RDF_ID"));

                        renderPathway(nextBean, aggregated_item);

                    }
                }
            } else {
                node = steps.get(rdf_id);
            }
        } else if (localTagName.equalsIgnoreCase("modulation") && biopax_element.get("CONTROLLED") == null) {
            // A modulation with no controlled element becomes a plain MODULATION node; any other
            // goes to the control branch below.
            node = model_graph.addNode();
            node.setString(VisualItem.LABEL, "MODULATION");
        } else if (localTagName.equalsIgnoreCase("pathway")) {

            // A pathway is represented by the node of its last component, or null when it has
            // none; e.g. components A then B leave B's node.
            List<DynaBean> components = (List<DynaBean>) biopax_element.get("PATHWAY-COMPONENTS");

            Node other = null;
            if (components != null) {
                Iterator<DynaBean> it = components.iterator();
                while (it.hasNext()) {

                    DynaBean bean = it.next();

                    System.out.println("COMPONENT: " + bean.get("BIOPAX_ELEMENT"));

                    other = renderPathway(bean, aggregated_item);

                }
            }
            node = other;
        } else if (localTagName.equalsIgnoreCase("biochemicalReaction")
                || localTagName.equalsIgnoreCase("conversion")
                || localTagName.equalsIgnoreCase("interaction")) {

            // A reaction met again returns its cached node without redrawing its participants; the
            // node is cached only after its left and right participants are drawn.
            if (biochemicalReactions.containsKey(rdf_id)) {
                node = biochemicalReactions.get(rdf_id);
            } else {

                System.out.println("entro");

                node = model_graph.addNode();
                if (localTagName.equalsIgnoreCase("conversion")) {
                    node.setString("image", "/images/conversion32.png");
                } else if (localTagName.equalsIgnoreCase("interaction")) {
                    node.setString("image", "/images/interaction32.png");
                } else {
                    node.setString("image", "/images/reaction48.png");
                }

                // The label falls back from NAME to CONTROL-TYPE to RDF_ID: an element with
                // neither NAME nor CONTROL-TYPE is labelled by its RDF_ID.
                String name = (String) biopax_element.get("NAME");
                if (name == null) {
                    name = (String) biopax_element.get("CONTROL-TYPE");
                }

                if (name == null) {
                    name = rdf_id;
                }

                node.setString(VisualItem.LABEL, renderLabel(name));

                List<DynaBean> lefts = (List<DynaBean>) biopax_element.get("LEFT");

                if (lefts != null) {
                    Iterator<DynaBean> it_lefts = lefts.iterator();
                    while (it_lefts.hasNext()) {

                        DynaBean bean = it_lefts.next();

                        Node other = renderPathway(bean, aggregated_item);

                        // Left participants point into the reaction and right participants out of
                        // it, so edges follow the conversion from inputs to outputs.
                        model_graph.addEdge(other, node);
                    }
                }

                List<DynaBean> rights = (List<DynaBean>) biopax_element.get("RIGHT");

                if (rights != null) {
                    Iterator<DynaBean> it_rights = rights.iterator();
                    while (it_rights.hasNext()) {

                        DynaBean bean = it_rights.next();

                        Node other = renderPathway(bean, aggregated_item);

                        model_graph.addEdge(node, other);
                    }
                } else {
                    System.err.println(biopax_element.get("NAME"));
                }

                biochemicalReactions.put(rdf_id, node);

            }
            return node;


        } else if (localTagName.equalsIgnoreCase("smallMolecule")) {

            // A small molecule is drawn once per RDF_ID; later references return the same node.
            if (rdf_id_to_nodes.containsKey((String) biopax_element.get("RDF_ID"))) {
                node = rdf_id_to_nodes.get((String) biopax_element.get("RDF_ID"));
            } else {
                node = model_graph.addNode();


                node.setString(VisualItem.LABEL, (String) biopax_element.get("NAME"));

                System.out.println(" ------------> " + biopax_element.get("NAME"));

                rdf_id_to_nodes.put((String) biopax_element.get("RDF_ID"), node);

                node.setString(VisualItem.LABEL, (String) biopax_element.get("NAME"));
                node.setString("image", "/images/smallMolecule32.png");
            }
        } else if (localTagName.equalsIgnoreCase("protein")
                || localTagName.equalsIgnoreCase("dna")
                || localTagName.equalsIgnoreCase("rna")) {

            if (rdf_id_to_nodes.containsKey((String) biopax_element.get("RDF_ID"))) {
                node = rdf_id_to_nodes.get((String) biopax_element.get("RDF_ID"));
            } else {
                node = model_graph.addNode();
                rdf_id_to_nodes.put((String) biopax_element.get("RDF_ID"), node);
                node.setString(VisualItem.LABEL, (String) biopax_element.get("NAME"));
                // DNA and RNA get their own icons; anything else reaching this branch is a
                // protein, and only proteins are recorded for getVisualItem.
                if (localTagName.equalsIgnoreCase("dna")) {
                    node.setString("image", "/images/dna32.png");
                } else if (localTagName.equalsIgnoreCase("rna")) {
                    node.setString("image", "/images/rna32.png");
                } else {
                    System.out.println("  > > > Meto " + biopax_element.get("RDF_ID"));

                    bean_to_node.put(biopax_element, node);

                    node.setString("image", "/images/gen48.png");
                }
            }
        } else if (localTagName.equalsIgnoreCase("complex")) {
            if (rdf_id_to_nodes.containsKey((String) biopax_element.get("RDF_ID"))) {
                node = rdf_id_to_nodes.get((String) biopax_element.get("RDF_ID"));
                // its component edges were added on the first visit
                return node;
            } else {
                node = model_graph.addNode();
                rdf_id_to_nodes.put((String) biopax_element.get("RDF_ID"), node);
                node.setString(VisualItem.LABEL, (String) biopax_element.get("NAME"));
                node.setString("image", "/images/compound48.png");
            }

            // Runs on the first visit only, adding one set of component-to-complex edges.
            List<DynaBean> components = (List<DynaBean>) biopax_element.get("COMPONENTS");

            Node other = null;


            if (components != null) {
                Iterator<DynaBean> it_components = components.iterator();

                while (it_components.hasNext()) {

                    DynaBean bean = it_components.next();

                    // Each component is drawn, or reused from the cache, and linked with an edge
                    // pointing into the complex.
                    other = renderPathway(bean, aggregated_item);

                    model_graph.addEdge(other, node);
                }

                return node;

            }

        } else if (localTagName.equalsIgnoreCase("physicalEntity")) {
            // A generic physical entity is cached by RDF_ID like the other entities.
            if (rdf_id_to_nodes.containsKey((String) biopax_element.get("RDF_ID"))) {
                node = rdf_id_to_nodes.get((String) biopax_element.get("RDF_ID"));
            } else {
                node = model_graph.addNode();
                node.setString(VisualItem.LABEL, (String) biopax_element.get("NAME"));
                rdf_id_to_nodes.put((String) biopax_element.get("RDF_ID"), node);
                node.setString("image", "/images/physicalEntity32.png");
            }
        } else if (localTagName.equalsIgnoreCase("sequenceParticipant")) {
            // A sequence participant has no node of its own; it resolves to the physical entity it
            // wraps, as a physicalEntityParticipant does below.
            node = renderPathway((DynaBean) biopax_element.get("PHYSICAL-ENTITY"), aggregated_item);
        } else if (localTagName.equalsIgnoreCase("catalysis")
                || localTagName.equalsIgnoreCase("modulation")
                || localTagName.equalsIgnoreCase("control")) {

            Node controlled = null;

            // CONTROLLER and CONTROLLED are read without null checks, so a control reaching this
            // branch must have both.
            System.out.println("Controller -" + ((DynaBean) biopax_element.get("CONTROLLER")).get("BIOPAX_ELEMENT"));
            System.out.println("Controlled -" + ((DynaBean) biopax_element.get("CONTROLLED")).get("BIOPAX_ELEMENT"));
            System.out.println("Busco " + ((DynaBean) biopax_element.get("CONTROLLED")).get("RDF_ID"));

            // A controlled reaction drawn earlier is reused; otherwise drawing it here also caches
            // it if it is a reaction.
            if (biochemicalReactions.containsKey(((DynaBean) biopax_element.get("CONTROLLED")).get("RDF_ID"))) {
                controlled = biochemicalReactions.get(((DynaBean) biopax_element.get("CONTROLLED")).get("RDF_ID"));
                System.out.println("ya estaba la reaccion");
            } else {
                controlled = renderPathway((DynaBean) biopax_element.get("CONTROLLED"), aggregated_item);
            }
            // The control stands for the node of the element it controls, kept under the control's
            // own RDF_ID (as a reaction is under its own), so that a modulation of this control
            // finds it above. An element that renders to no node is not kept.
            if (controlled != null) {
                biochemicalReactions.put(rdf_id, controlled);
            }

            // The controller is drawn after the controlled element and linked by an edge from
            // controller to controlled, e.g. a catalysing protein pointing at its reaction.
            Node controller = renderPathway((DynaBean) biopax_element.get("CONTROLLER"), aggregated_item);


            if (controller != null & controlled != null) {
                model_graph.addEdge(controller, controlled);
            }

            // A control has no node of its own and returns the node of what it controls.
            node = controlled;
        } else if (localTagName.equalsIgnoreCase("physicalEntityParticipant")) {

            return renderPathway((DynaBean) biopax_element.get("PHYSICAL-ENTITY"), aggregated_item);
        }
        return node;

    }

    /**
     * Finds a protein's visual item by comparing RDF_IDs against every recorded protein bean in a
     * linear scan; the first match wins.
     */
    public VisualItem getVisualItem(DynaBean bean) {

        Node node = null;

        System.out.println(" ++++++++++++  Quiero: " + bean.get("RDF_ID"));

        for (Iterator<DynaBean> it = bean_to_node.keySet().iterator(); it.hasNext();) {
            DynaBean dyna = it.next();

            if (dyna.get("RDF_ID").equals(bean.get("RDF_ID"))) {
                node = bean_to_node.get(dyna);
                break;
            }
        }

        Visualization visualization = visual_graph.getVisualization();

        System.out.println(node + visualization.toString());

        // The group name assumes the graph was added to the visualization under the name graph,
        // whose node table prefuse calls graph.nodes.
        return visualization.getVisualItem("graph.nodes", node);
    }

    /**
     * Returns the name unchanged, so reaction labels show their chosen name as is.
     */
    private String renderLabel(String name) {

        return name;

    }
}
