/*
 * Reads a BioPAX Level 2 RDF/XML stream into a DOM tree and maps each pathway element to a Pathway
 * and the Genes of the proteins reachable from it. parse loads the document, resets the shared
 * static tables, and indexes every top-level element that has an rdf:ID so that references of the
 * form "#id" can be resolved. Each pathway is then turned recursively into LazyDynaBean objects.
 * These beans are memoized by rdf:ID, so an element shared by several pathways is built only once.
 * Protein beans met while walking one pathway are gathered in a per-pathway list, and each becomes
 * a Gene whose synonyms are widened through a dictionary lookup.
 */
package selbero.parser.biopax;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.beanutils.LazyDynaBean;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import selbero.dictionary.Definition;
import selbero.dictionary.DictionaryFacade;
import selbero.dictionary.Record;
import selbero.model.Gene;
import selbero.model.Pathway;

/**
 * All state is static, so every instance shares the same document and tables, and each parse call
 * replaces them.
 */
public class BiopaxLevel2Parser implements IPathwayParser {

	// static pointer for the org.w3c.dom.Document
	private static Document document;

	// static pointer to the nodes in the tree
	private static Hashtable<String, Node> biopaxElements;

	// static pointer to the holder of values of the current parsed nodes.
	private static Hashtable<String, DynaBean> parsedBiopaxNodes;

	// static pointer to the currently parsed genes
	private static Vector<DynaBean> tempGenes;

	// static pointer to the beans parsed before whose genes were added to tempGenes
	private static HashSet<DynaBean> walkedBeans;

	/**
	 * Parse pathways in the given InputStream and return a Hashtable where the
	 * keys are the read Pathways and the values are Vectors of Genes included
	 * in each Pathway.
	 */
	public Hashtable<Pathway, Vector<Gene>> parse(InputStream in) {

		// The tables must exist before parseBiopaxPathways runs, because it fills biopaxElements
		// and memoizes beans in parsedBiopaxNodes; recreating them per call means no bean from an
		// earlier stream is ever reused.
		try {
			document = loadXml(in);
			biopaxElements = new Hashtable<String, Node>();
			parsedBiopaxNodes = new Hashtable<String,DynaBean>();
			tempGenes = new Vector<DynaBean>();
			walkedBeans = new HashSet<DynaBean>();
			return parseBiopaxPathways();
		} catch (SAXException e) {
			// Any XML failure, including an IOException that loadXml wraps, ends with an empty
			// result rather than an exception reaching the caller.
			System.out.println("Pues no parsea el xml");
			return new Hashtable<Pathway, Vector<Gene>>();
		}

	}

	/**
	 * Load an XML stream into a class that represents a DOM tree
	 * 
	 * @param in
	 *            the stream to be loaded
	 * @return a org.w3c.dom.Document object that represents the DOM tree
	 */
	private static Document loadXml(InputStream in) throws SAXException {
		Document document = null;

		try {
			// an instance of builder to parse the specified xml file
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			// Namespace awareness is needed because the helpers below match children by
			// getLocalName, which is null for elements parsed without it.
			docBuilderFactory.setNamespaceAware(true);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			document = docBuilder.parse(in);
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// IO failures are rethrown as SAXException so that parse handles them through its
			// single catch.
			throw new SAXException(ioe);
		}

		return document;
	}

	/*
	 * It traverses the DOM Tree of the the Biopax Xml File looking for
	 * Biopax:pathway elements and returns a Hashtable of the parsed Pathways
	 * and their Genes.
	 */
	private static Hashtable<Pathway, Vector<Gene>> parseBiopaxPathways()
			throws SAXParseException {

		// Indexing must come first, because parseNode resolves every "#id" reference through
		// biopaxElements; only the root's direct children are indexed, so nested elements cannot
		// be found by ID.
		traverseBiopaxDocument(document);

		Hashtable<Pathway, Vector<Gene>> toret = new Hashtable<Pathway, Vector<Gene>>();
		// The lookup uses the qualified name, so it finds pathway elements only under the "bp"
		// prefix; nested and top-level matches are both returned, in document order.
		NodeList nodeList = document.getElementsByTagName("bp:pathway");
		int list_length = nodeList.getLength();
		for (int i = 0; i < list_length; i++) {
			Node childNode = nodeList.item(i);

			// A pathway already built as a component of an earlier pathway is skipped here and
			// gets no entry of its own in the result.
			if (!nodeAlreadyParsed(childNode)) {

				// The gene list and the walked set belong to one pathway, and clearing them here
				// keeps the genes of one pathway out of the next.
				tempGenes.removeAllElements();
				walkedBeans.clear();
				// parseNode fills tempGenes as a side effect: freshly built proteins are added in
				// the protein branch, and reused beans are walked by addGenesOf.
				DynaBean bean = parseNode(childNode);
				Pathway pathway = new Pathway(
						(String) bean.get("NAME"));
				pathway.setSourceID((String) bean
						.get("RDF_ID"));

				Vector<Gene> genes = new Vector<Gene>();
				// Each protein's synonym set starts with its own SYNONYMS values and grows with
				// the contents of dictionary definitions found for each synonym in the
				// "GENE-SYMBOL" source. Example: synonyms [A, B], where A has definitions X and
				// "---", give {A, B, X}. The order of the resulting Vector follows the HashSet,
				// not the document.
				for (DynaBean bean_gene : tempGenes) {
					Vector<String> synonyms = (Vector<String>) bean_gene
							.get("SYNONYMS");
					Vector<String> los_sinonimos = new Vector<String>();
					HashSet<String> norepetidos = new HashSet<String>();
					norepetidos.addAll(synonyms);
					for (String syn : synonyms) {
						Vector<Record> records = DictionaryFacade
								.getRecordForContentInSource(
										DictionaryFacade
												.getSourceByID("GENE-SYMBOL"),
										syn);
						for (Record record : records) {
							if (record != null) {
								Vector<Definition> definitions = record
										.getDefinitions();
								for (Definition definition : definitions) {
									String alias = (String) definition
											.getContent();
									// Null contents and the literal "---" are never added as
									// aliases.
									if (alias != null && !alias.equals("---"))
										norepetidos.add(alias);
								}

							}
						}
					}

					los_sinonimos.addAll(norepetidos);
					Gene gene = new Gene((String) bean_gene
							.get("NAME"), los_sinonimos);
					genes.add(gene);
				}

				toret.put(pathway, genes);
			}
		}

		return toret;
	}

	/**
	 * True when a bean for this node's rdf:ID was already built during the current parse, by any
	 * pathway.
	 */
	private static boolean nodeAlreadyParsed(Node node) {
		String rdf_id = getRDFAttributeValue(node,
				"ID");
		if (parsedBiopaxNodes.containsKey(rdf_id)) {
			return true;
		}
		return false;

	}

	/*
	 * Gets the attribute value in a RDF document.
	 */
	private static String getRDFAttributeValue(Node node, String att_name) {
		// Checks if node has attributes.
		if (node.hasAttributes()) {
			NamedNodeMap attributes = node.getAttributes();

			int num_of_attributes = attributes.getLength();
			for (int i = 0; i < num_of_attributes; i++) {

				Node attribute = attributes.item(i);

				String name = attribute.getNodeName();
				// The case-insensitive match is against "rdf:" plus the requested name, so "ID"
				// matches rdf:ID and "resource" matches rdf:resource; a different prefix for the
				// RDF namespace would not match.
				if (name.equalsIgnoreCase("rdf:"
						+ att_name)) {
					return attribute.getTextContent();
				}
			}
		}
		// Null means the node has no attributes or no matching one.
		return null;
	}

	/**
	 * Returns the rdf attribute of the first child whose qualified name equals "bp:" plus tagName,
	 * ignoring case. Later children with the same tag are ignored, and null means no such child or
	 * no such attribute. It is used for single-valued references such as DATA-SOURCE.
	 */
	private static String getChildNodeAttributeValue(Node node,
			String tagName, String att) {

		NodeList nodeList = node.getChildNodes();
		int list_length = nodeList.getLength();
		for (int i = 0; i < list_length; i++) {

			Node childNode = nodeList.item(i);
			String childName = childNode.getNodeName();
			if (childName.equalsIgnoreCase("bp:" + tagName)) {
				return getRDFAttributeValue(childNode, att);
			}
		}
		return null;

	}

	/**
	 * Collects the rdf attribute of every matching "bp:" child in document order. A child lacking
	 * the attribute adds a null entry, so the list size equals the number of matching children.
	 */
	private static Vector<String> getAllChildNodeAttributeValue(Node node, String localTagName, String att_name) {

		Vector<String> toret = new Vector<String>();
		NodeList nodeList = node.getChildNodes();
		int list_length = nodeList.getLength();
		for (int i = 0; i < list_length; i++) {

			Node childNode = nodeList.item(i);
			String childName = childNode.getNodeName();
			if (childName.equalsIgnoreCase("bp:" + localTagName)) {
				toret.add(getRDFAttributeValue(childNode,
						att_name));
			
			}
		}
		return toret;
	}

	/**
	 * Resolves an ID given without its leading "#" to an indexed top-level element, or returns
	 * null when that ID was not indexed.
	 */
	private static Node getBiopaxNodeByRdfId(String rdf_id) {
		if (biopaxElements.containsKey(rdf_id)) {
			return biopaxElements.get(rdf_id);
		}
		return null;
	}

	/**
	 * Unlike the attribute helpers, this matches on the namespace-free local name and is
	 * case-sensitive. It returns the full text content of the first match, or null.
	 */
	private static String getChildNodeStringValue(Node node,
			String localTagName) {

		if (node.getNodeType() != Node.TEXT_NODE) {

			NodeList nodeList = node.getChildNodes();
			int list_length = nodeList.getLength();
			for (int i = 0; i < list_length; i++) {

				Node childNode = nodeList.item(i);

				if (childNode.getNodeType() != Node.TEXT_NODE) {
					String localChildName = childNode.getLocalName();

					if (localChildName.equals(localTagName)) {
						return childNode.getTextContent();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Matches the same way as getChildNodeStringValue but gathers the text of every match. The
	 * result is an empty Vector, not null, when nothing matches.
	 */
	private static Vector<String> getAllChildNodeStringValue(Node node,
			String tagName) {

		Vector<String> toret = new Vector<String>();

		// Si no es un nodo de texto, busco el tagName
		if (node.getNodeType() != Node.TEXT_NODE) {
			NodeList nodeList = node.getChildNodes();

			int list_length = nodeList.getLength();
			for (int i = 0; i < list_length; i++) {

				Node childNode = nodeList.item(i);

				if (childNode.getNodeType() != Node.TEXT_NODE) {
					String childName = childNode.getLocalName();
					if (childName.equals(tagName)) {
						toret.add(childNode.getTextContent());
					}
				}
			}
		}

		return toret;
	}

	/**
	 * Scans only the root's direct children for the given rdf:ID and returns that element's local
	 * name, which is its BioPAX type.
	 */
	private static String getLocalTypeOf(Document document, String rdf_id) {

		NodeList nodeList = document.getDocumentElement().getChildNodes();
		int cont = nodeList.getLength();
		for (int i = 0; i < cont; i++) {

			Node node = nodeList.item(i);

			if (node.getNodeType() != Node.TEXT_NODE) {
				String rdf_id_value = getRDFAttributeValue(node,
						"ID");

				if (rdf_id_value != null && rdf_id_value.equals(rdf_id)) {
					return node.getLocalName();
				}

			}
		}

		return null;
	}

	/**
	 * Gathers the rdf:resource values of all children regardless of tag, skipping children that
	 * have none.
	 */
	private static Vector<String> getChildResourcesOnly(Node node) {
		Vector<String> toret = new Vector<String>();
		NodeList nodeList = node.getChildNodes();
		int list_length = nodeList.getLength();
		for (int i = 0; i < list_length; i++) {
			Node childNode = nodeList.item(i);

			String resource_value = getRDFAttributeValue(childNode,
					"resource");
			if (resource_value != null) {
				toret.add(resource_value);
			}
		}
		return toret;
	}

	/**
	 * Debug print of a node's rdf:ID and of its type as found by getLocalTypeOf.
	 */
	private static void printNode(Node node) {
		if (node != null) {
			String id = getRDFAttributeValue(node,
					"ID");
			System.out.println(" [ ");
			System.out.println("   ID=" + id);
			System.out.println("   BIOPAX XML TYPE="
					+ getLocalTypeOf(node.getOwnerDocument(), id));
			System.out.println(" ]");
		} else {
			System.out.println(" [Node is null]");
		}

	}

	/**
	 * Builds the rdf:ID-to-element index over the root's direct children. Text nodes are skipped,
	 * elements without rdf:ID are left out, and a repeated ID keeps the last element.
	 */
	private static void traverseBiopaxDocument(Document document)
			throws SAXParseException {
		Element element = document.getDocumentElement();
		NodeList nodeList = element.getChildNodes();

		int num_of_nodes = nodeList.getLength();

		for (int i = 0; i < num_of_nodes; i++) {
			Node node = nodeList.item(i);

			if (node.getNodeType() != Node.TEXT_NODE) {
				String rdf_id_value = getRDFAttributeValue(node,
						"ID");
				String localName = node.getLocalName();

				if (rdf_id_value != null) {
					biopaxElements.put(rdf_id_value, node);
				}

			}
		}
	}

	/**
	 * Returns the memoized bean for the node's rdf:ID, building it the first time the node is
	 * seen.
	 */
	private static DynaBean parseNode(Node node) {
		String rdf_id = getRDFAttributeValue(node,
				"ID");

		if (!parsedBiopaxNodes.containsKey(rdf_id)) {
			// The bean is registered before its properties are filled. A reference cycle that
			// leads back to this node therefore gets the same, partly filled bean instead of
			// recursing without end.
			DynaBean bean = new LazyDynaBean();
			bean.set("BIOPAX_ELEMENT", node.getLocalName());
			bean.set("RDF_ID", rdf_id);
			parsedBiopaxNodes.put(rdf_id, bean);

			// Dispatch starts at the element's own local name, for example "protein" or
			// "biochemicalReaction".
			parseNode(bean, node, node.getLocalName());

			return bean;
		} else {
			// A bean parsed before, maybe for another pathway, still brings its genes to this one.
			addGenesOf(parsedBiopaxNodes.get(rdf_id));
			return parsedBiopaxNodes.get(rdf_id);
		}
	}

	/**
	 * Walks a bean graph depth-first and adds every protein bean it reaches to tempGenes.
	 * walkedBeans stops the walk at beans already seen for this pathway, which also ends cycles.
	 */
	private static void addGenesOf(DynaBean bean) {
		if (!walkedBeans.add(bean))
			return;
		if ("protein".equals(bean.get("BIOPAX_ELEMENT")) && !tempGenes.contains(bean))
			tempGenes.add(bean);
		for (DynaProperty property : bean.getDynaClass().getDynaProperties()) {
			Object value = bean.get(property.getName());
			// Indexed properties are Lists and are walked element by element. Any other value is
			// treated as a one-element list, and non-bean values such as strings are ignored.
			for (Object o : value instanceof List ? (List) value : Collections.singletonList(value))
				if (o instanceof DynaBean)
					addGenesOf((DynaBean) o);
		}
	}

	/**
	 * Fills beanToret for one BioPAX class, then calls itself with the parent class name so each
	 * level adds its own properties. Example: "biochemicalReaction" leads to "conversion", then
	 * "physicalInteraction", "interaction" and "entity". The bean ends up with EC-NUMBER,
	 * LEFT/RIGHT, INTERACTION-TYPE, NAME, SYNONYMS and so on. A tag that matches no branch adds
	 * nothing.
	 */
	private static void parseNode(DynaBean beanToret, Node node,
			String localTagName) {

		String rdf_id = getRDFAttributeValue(node,
				"ID");
		// Entity is the top level of this chain: text fields are read from child text, and
		// references are resolved to beans.
		if (localTagName.equalsIgnoreCase("entity")) {
			// we get the name
			beanToret.set("NAME", getChildNodeStringValue(
					node, "NAME"));
			// we get the short-name
			beanToret.set("SHORT-NAME",
					getChildNodeStringValue(node,
							"SHORT-NAME"));
			// we get the synonyms
			beanToret.set("SYNONYMS",
					getAllChildNodeStringValue(node,
							"SYNONYMS"));
			// we get the availability
			beanToret.set("AVAILABILITY",
					getChildNodeStringValue(node,
							"AVAILABILITY"));
			// we get the comment
			beanToret.set("COMMENT",
					getChildNodeStringValue(node,
							"COMMENT"));
			// we get the taxon-xref, stored as XREF
			String xref_id_with_sharp = getChildNodeAttributeValue(node,
					"TAXON-XREF",
					"resource");
			if (xref_id_with_sharp != null) {
				// Resource values start with "#", which is cut off before lookup; "#xref1" becomes
				// "xref1".
				String xref_id = xref_id_with_sharp.substring(1,
						xref_id_with_sharp.length());
				beanToret.set("XREF",
						parseNode(getBiopaxNodeByRdfId(xref_id)));
			}
			// we get the data-source
			String datasource_id_with_sharp = getChildNodeAttributeValue(node,
					"DATA-SOURCE",
					"resource");
			if (datasource_id_with_sharp != null) {
				String datasource_id = datasource_id_with_sharp.substring(1,
						datasource_id_with_sharp.length());

				beanToret.set("DATA-SOURCE",
						parseNode(getBiopaxNodeByRdfId(datasource_id)));
			}

		} else if (localTagName
				.equalsIgnoreCase("control")) {

			// Control first takes the physicalInteraction fields and then adds its own.
			parseNode(beanToret, node,
					"physicalInteraction");

			// Seteo el CONTROL-TYPE
			beanToret.set("CONTROL-TYPE",
					getChildNodeStringValue(node,
							"CONTROL-TYPE"));

			// Seteo los controllers
			String controller_id = getChildNodeAttributeValue(node,
					"CONTROLLER",
					"resource");
			if (controller_id != null) {
				Node controller = getBiopaxNodeByRdfId(controller_id.substring(
						1, controller_id.length()));
				beanToret.set("CONTROLLER",
						parseNode(controller));
			}

			// Seteo el controlled
			String controlled_id = getChildNodeAttributeValue(node,
					"CONTROLLED",
					"resource");
			if (controlled_id != null) {
				Node controlled = getBiopaxNodeByRdfId(controlled_id.substring(1,
						controlled_id.length()));
				beanToret.set("CONTROLLED",
						parseNode(controlled));
			}

		} else if (localTagName
				.equalsIgnoreCase("physicalInteraction")) {

			parseNode(beanToret, node,
					"interaction");

			beanToret.set("INTERACTION-TYPE",
					getChildNodeStringValue(node,
							"INTERACTION-TYPE"));
		} else if (localTagName
				.equalsIgnoreCase("physicalEntity")) {
			parseNode(beanToret, node, "entity");
		} else if (localTagName
				.equalsIgnoreCase("interaction")) {
			parseNode(beanToret, node, "entity");
		} else if (localTagName
				.equalsIgnoreCase("conversion")) {

			parseNode(beanToret, node,
					"physicalInteraction");

			// Me fijo como vienen en el xml. Son mas de una posiblemente.
			List lefts = getAllChildNodeAttributeValue(node,
					"LEFT",
					"resource");

			// Each LEFT reference is stored at its position in an indexed property, which
			// LazyDynaBean keeps as a List, so order follows the document.
			for (int i = 0; i < lefts.size(); i++) {
				String left_id_with_sharp = (String) lefts.get(i);
				String left_id = left_id_with_sharp.substring(1,
						left_id_with_sharp.length());

				Node left_node = getBiopaxNodeByRdfId(left_id);
				beanToret.set("LEFT", i,
						parseNode(left_node));
			}

			// Me fijo como vienen en el xml. Son mas de una posiblemente.
			List rights = getAllChildNodeAttributeValue(node,
					"RIGHT",
					"resource");

			for (int i = 0; i < rights.size(); i++) {
				String right_id_with_sharp = (String) rights.get(i);
				String right_id = right_id_with_sharp.substring(1,
						right_id_with_sharp.length());

				Node right_node = getBiopaxNodeByRdfId(right_id);
				beanToret.set("RIGHT", i,
						parseNode(right_node));
			}

		} else if (localTagName
				.equalsIgnoreCase("pathway")) {
			parseNode(beanToret, node, "entity");

			String organism_id_with_sharp = getChildNodeAttributeValue(node,
					"ORGANISM",
					"resource");
			if (organism_id_with_sharp != null) {
				Node organism = getBiopaxNodeByRdfId(organism_id_with_sharp
						.substring(1, organism_id_with_sharp.length()));

				beanToret.set("ORGANISM",
						parseNode(organism));
			}
			// Me fijo como vienen en el xml. Son mas de una posiblemente.
			List pathwayComponents = getAllChildNodeAttributeValue(node,
					"PATHWAY-COMPONENTS",
					"resource");

			// Components can be steps, interactions or other pathways. Each one is built or reused
			// through parseNode, which is how proteins deep in the graph reach tempGenes.
			for (int i = 0; i < pathwayComponents.size(); i++) {
				String component_id_with_sharp = (String) pathwayComponents
						.get(i);
				String component_id = component_id_with_sharp.substring(1,
						component_id_with_sharp.length());
				Node childNode = getBiopaxNodeByRdfId(component_id);

				beanToret.set("PATHWAY-COMPONENTS", i,
						parseNode(childNode));
			}

		} else if (localTagName
				.equalsIgnoreCase("unificationXref")) {
			// This class has no parent level, so only DB and ID are read.
			beanToret.set("DB", getChildNodeStringValue(
					node, "DB"));
			beanToret.set("ID", getChildNodeStringValue(
					node, "ID"));
		} else if (localTagName
				.equalsIgnoreCase("dataSource")) {
			parseNode(beanToret, node,
					"utilityClass");

			beanToret.set("NAME",
					getChildNodeStringValue(node,
							"NAME"));

			// we get the xref
			String xref_id_with_sharp = getChildNodeAttributeValue(node,
					"XREF",
					"resource");
			if (xref_id_with_sharp != null) {
				String xref_id = xref_id_with_sharp.substring(1,
						xref_id_with_sharp.length());
				beanToret.set("XREF",
						parseNode(getBiopaxNodeByRdfId(xref_id)));
			}

		} else if (localTagName
				.equalsIgnoreCase("openControlledVocabulary")) {

			beanToret.set("TERM",
					getChildNodeStringValue(node,
							"TERM"));

			// we get the xref
			String xref_id_with_sharp = getChildNodeAttributeValue(node,
					"XREF",
					"resource");
			if (xref_id_with_sharp != null) {
				String xref_id = xref_id_with_sharp.substring(1,
						xref_id_with_sharp.length());
				beanToret.set("XREF",
						parseNode(getBiopaxNodeByRdfId(xref_id)));
			}

		} else if (localTagName
				.equalsIgnoreCase("bioSource")) {

			beanToret.set("NAME", getChildNodeStringValue(node, "NAME"));
			
			//we get the taxon-xref
			String taxon_xref_id_with_sharp = getChildNodeAttributeValue(node,
					"TAXON-XREF",
					"resource");
			if (taxon_xref_id_with_sharp != null) {
				String taxon_xref_id = taxon_xref_id_with_sharp.substring(1,
						taxon_xref_id_with_sharp.length());
				beanToret.set("TAXON-XREF", parseNode(getBiopaxNodeByRdfId(taxon_xref_id)));
			}

		} else if (localTagName
				.equalsIgnoreCase("pathwayStep")) {
			// A step links its interactions and its following steps by reference. If NEXT-STEP
			// leads back to a step already registered, parseNode returns that bean instead of
			// recursing again.
			List interactions = getAllChildNodeAttributeValue(node,
					"STEP-INTERACTIONS",
					"resource");
			for (int i = 0; i < interactions.size(); i++) {
				String interaction_id_with_sharp = (String) interactions.get(i);
				String interaction_id = interaction_id_with_sharp.substring(1,
						interaction_id_with_sharp.length());
				Node interaction_node = getBiopaxNodeByRdfId(interaction_id);
				DynaBean bean = parseNode(interaction_node);
				beanToret.set("STEP-INTERACTIONS",
						i, bean);
			}
			List nextSteps = getAllChildNodeAttributeValue(node,
					"NEXT-STEP",
					"resource");
			for (int i = 0; i < nextSteps.size(); i++) {
				String nextStep_id_with_sharp = (String) nextSteps.get(i);
				String nextStep_id = nextStep_id_with_sharp.substring(1,
						nextStep_id_with_sharp.length());
				Node nextStep_node = getBiopaxNodeByRdfId(nextStep_id);
				DynaBean bean = parseNode(nextStep_node);
				beanToret.set("NEXT-STEP", i, bean);
			}
		} else if (localTagName
				.equalsIgnoreCase("catalysis")) {
			parseNode(beanToret, node,
					"control");

			// Seteo la direction
			beanToret.set("DIRECTION",
					getChildNodeStringValue(node,
							"DIRECTION"));

			// Seteo el cofactor. Solo uno.
			String cofactor_id = getChildNodeAttributeValue(node,
					"COFACTOR",
					"resource");
			if (cofactor_id != null) {
				Node cofactor = getBiopaxNodeByRdfId(cofactor_id.substring(1,
						cofactor_id.length()));
				beanToret.set("COFACTOR",
						parseNode(cofactor));
			}

		} else if (localTagName
				.equalsIgnoreCase("modulation")) {
			parseNode(beanToret, node, "control");
		} else if (localTagName
				.equalsIgnoreCase("biochemicalReaction")) {
			parseNode(beanToret, node, "conversion");
			beanToret.set("EC-NUMBER",
					getChildNodeStringValue(node,
							"EC-NUMBER"));
		} else if (localTagName
				.equalsIgnoreCase("utilityClass")) {
			beanToret.set("COMMENT", getChildNodeStringValue(node, "COMMENT"));
		} else if (localTagName
				.equalsIgnoreCase("physicalEntityParticipant")) {
			parseNode(beanToret, node, "utilityClass");
			
			//we get the CELLULAR-LOCATION
			String cellular_location_id_with_sharp = getChildNodeAttributeValue(node,
					"CELLULAR-LOCATION",
					"resource");
			if(cellular_location_id_with_sharp!=null){
				String cellular_location_id = cellular_location_id_with_sharp.substring(1,
						cellular_location_id_with_sharp.length());
				Node cellular_location = getBiopaxNodeByRdfId(cellular_location_id);
				beanToret.set("CELLULAR-LOCATION", parseNode(cellular_location));
			}
			
			//we get the PHYSICAL-ENTITY
			String physical_entity_id_with_sharp = getChildNodeAttributeValue(node,
					"PHYSICAL-ENTITY",
					"resource");
			// A participant reaches its entity, possibly a protein, through this reference, so
			// proteins used in reactions are collected here.
			if(physical_entity_id_with_sharp!=null){
				String physical_entity_id = physical_entity_id_with_sharp.substring(1,
						physical_entity_id_with_sharp.length());
				Node physical_entity = getBiopaxNodeByRdfId(physical_entity_id);
				beanToret.set("PHYSICAL-ENTITY", parseNode(physical_entity));
			}
			
			//we get the STOICHIOMETRIC COEFFICIENT
			beanToret.set("STOICHIOMETRIC-COEFFICIENT", getChildNodeStringValue(node, "STOICHIOMETRIC-COEFFICIENT"));
		} else if (localTagName			
				.equalsIgnoreCase("smallMolecule")) {
			parseNode(beanToret, node, "physicalEntity");
			
			
		} else if (localTagName			
				.equalsIgnoreCase("protein")) {
			parseNode(beanToret, node, "physicalEntity");
			// Only a freshly built protein arrives here, since a memoized one never comes back to
			// this method; reused proteins reach tempGenes through addGenesOf instead.
			tempGenes.add(beanToret);
		} else if (localTagName			
				.equalsIgnoreCase("complex")) {
			parseNode(beanToret, node, "physicalEntity");
			
			List components = getAllChildNodeAttributeValue(node,
					"COMPONENTS",
					"resource");
			for (int i = 0; i < components.size(); i++) {
				String component_id_with_sharp = (String) components.get(i);
				String component_id = component_id_with_sharp.substring(1,
						component_id_with_sharp.length());
				Node component_node = getBiopaxNodeByRdfId(component_id);
				DynaBean bean;
				// A component already built elsewhere is reused, but its proteins must still count
				// for the current pathway, hence addGenesOf in the other branch.
				if (!parsedBiopaxNodes.containsKey(component_id)) {
					bean = parseNode(component_node);
					beanToret.set("COMPONENTS",
							i, bean);
					parsedBiopaxNodes.put(component_id, bean);
				}else{
					bean = parsedBiopaxNodes.get(component_id);
					addGenesOf(bean);
					beanToret.set("COMPONENTS",
							i, bean);
				}
			}
		} else if (localTagName			
				.equalsIgnoreCase("dna")) {
			parseNode(beanToret, node, "physicalEntity");
		} else if (localTagName			
				.equalsIgnoreCase("rna")) {
			parseNode(beanToret, node, "physicalEntity");
		} else if (localTagName			
				.equalsIgnoreCase("sequenceParticipant")) {
			parseNode(beanToret, node, "physicalEntityParticipant");
		}
	}

	/**
	 * Debug dump of a bean tree, indenting five more spaces per nesting level. Indexed properties
	 * are printed item by item, with a 1-based counter for nested beans.
	 */
	private static void printBean(String tabs, DynaBean bean) {
		String indent = "     ";

		DynaClass dynaClass = bean.getDynaClass();
		DynaProperty[] properties = dynaClass.getDynaProperties();
		for (int i = 0; i < properties.length; i++) {
			DynaProperty property = properties[i];
			String property_name = property.getName();
			Object property_value = bean.get(property_name);

			if (property.isIndexed()) {
				int cont = 1;
				List list = (List) property_value;
				Iterator it = list.iterator();
				while (it.hasNext()) {
					Object o = it.next();

					if (o instanceof DynaBean) {
						System.out.println(tabs + property_name + " " + cont++
								+ " [resource]:");
						printBean(tabs + indent, (DynaBean) o);
					} else {
						System.out.println(tabs + property_name + " -> "
								+ (String) o);
					}
				}
			} else if (property_value instanceof DynaBean) {
				System.out.println(tabs + property_name + " [resource]: ");
				printBean(tabs + indent, (DynaBean) property_value);
			} else {
				System.out.println(tabs + property_name + " -> "
						+ property_value);
			}
		}
		System.out.println();
	}

}
