/*
 * Static helpers for the GUI. Two builders turn a selection into a graph by querying
 * SelbeRoIndexFacade: pathways linked to their genes, or genes linked to their pathways. Other
 * helpers map data-source names to icon paths and pathway source IDs to web page addresses, and
 * show a component in a plain frame. Both builders start from an empty graph and return it still
 * empty when the selection or its list is null.
 */
package selbero.gui;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;

import selbero.index.SelbeRoIndexFacade;
import selbero.model.DataSource;
import selbero.model.Gene;
import selbero.model.SelbeRoGenericGraph;
import selbero.model.Pathway;

public class GUIUtilities {

	/** 
	 * Convenience method for getting a graph of pathways to genes given
	 * the given metadata selection 
	 */
	public static SelbeRoGenericGraph getGraphForPathwaysSelection(SelbeRoSelection selection) {
	
		SelbeRoGenericGraph graph = new SelbeRoGenericGraph();
		if (selection != null)  {
			Vector<Pathway> selected_paths = 
				selection.getPathways();
			if (selected_paths != null)  {
				for (Pathway path: selected_paths)  {
					
					// The object returned by addNode is what addEdge takes as an endpoint, so it
					// is kept for each gene edge.
					Object source = graph.addNode(path);
					// The loop below needs a non-null vector; null entries inside it are skipped.
					Vector<Gene> genes = SelbeRoIndexFacade.getIndexedGenesForPathway(path);
					
					for (Gene gene: genes)  {
						if (gene != null)  {
							Object target = graph.addNode(gene);
							graph.addEdge(source, target);
						}
					}
				}

			}
		}
		return graph;
	}
	
	/** 
	 * Convenience method for getting a graph of gene to pathways given
	 * the given metadata selection 
	 */
	public static SelbeRoGenericGraph getGraphForGenesSelection(SelbeRoSelection selection) {
	
		SelbeRoGenericGraph graph = new SelbeRoGenericGraph();
		if (selection != null)  {
			Vector<Gene> genes = 
				selection.getGenes();
			if (genes != null)  {
				
				for (Gene gene: genes)  {
					Object source = graph.addNode(gene);
					Vector<String> gene_ids = new Vector<String>();
					gene_ids.add(gene.getName());
					gene_ids.addAll(gene.getSynonyms());
					// As with genes above, the returned vector must be non-null, while null paths
					// inside it are skipped.
					Vector<Pathway> paths = SelbeRoIndexFacade.getIndexedPathsForGene(gene);
					
					for (Pathway path: paths)  {
						if (path != null)  {
							Object target = graph.addNode(path);
							graph.addEdge(source, target);
						}
					}
				}
			}
		}
		return graph;
	}
	
	public static String getDataSourceImageLocation(DataSource source) {
		String imgURL = null;
		String source_name = source.getName();
		// Names are compared ignoring case, so "Kegg" maps to kegg22.png. The source and its name
		// must be non-null.
		if (source_name.equalsIgnoreCase("UNKNOWN")) {
			imgURL = "/images/unknown22.png"; 
		} else if (source_name.equalsIgnoreCase("REACTOME")) {
			imgURL = "/images/reactome22.png"; 
		} else if (source_name.equalsIgnoreCase("NCI")) {
			imgURL = "/images/nci22.png"; 
		} else if (source_name.equalsIgnoreCase("INOH")) {
			imgURL = "/images/inoh22.png"; 
		} else if (source_name.equalsIgnoreCase("KEGG")) {
			imgURL = "/images/kegg22.png"; 
		} else if (source_name.equalsIgnoreCase("BIOCARTA")) {
			imgURL = "/images/biocarta22.png"; 			
		} 
		// Both "UNKNOWN" and any unlisted name end with the unknown icon, so this method never
		// returns null.
		if (imgURL != null) {
			return imgURL;
		}
		return "/images/unknown22.png";
	}
	
	
	public static void showInFrame(JComponent component)	{
		JFrame frame = new JFrame("Test frame");
		frame.add(component);
		frame.pack();
		frame.setVisible(true);
	}
	
	public static String computeURLForPathway(Pathway p)	{
		
		DataSource source = SelbeRoIndexFacade.getDataSourceForPath(p); 
		// For KEGG, the digits after "hsa" select the map page. For example, "path:hsa04110" has
		// "hsa" at index 5, so substring(8) gives "04110" and the address ends in map04110.html.
		if (source.getName().equalsIgnoreCase("KEGG") )	{
			String id = p.getSourceID();
			int start = id.indexOf("hsa");
			if (start != -1)	{
				return "http://www.genome.ad.jp/kegg/pathway/map/map" + id.substring(start+3) + ".html";
			}
			else	{
				System.err.println("Cant extract the url fi KEGG id: " + id);
				// Callers must handle null, which is returned here and for any unlisted source.
				return null;
			}
		}
		else if (source.getName().equalsIgnoreCase("NCI"))	{
			String id = p.getSourceID();
			// NCI and BioCarta pathways use the same landing page, differing only in the source
			// parameter.
			return "http://pid.nci.nih.gov/search/pathway_landing.shtml?pathway_id=" + id + "&source=NCI-Nature%20curated&what=graphic&gif=on&ppage=1";
		}
		else if (source.getName().equalsIgnoreCase("BIOCARTA"))	{
			return "http://pid.nci.nih.gov/search/pathway_landing.shtml?pathway_id=" + p.getSourceID() + "&source=BioCarta%20Imported&what=graphic&gif=on&ppage=1";
		}
		else if (source.getName().equalsIgnoreCase("REACTOME"))	{
			return "http://www.reactome.org/cgi-bin/eventbrowser_st_id?ST_ID=" + p.getSourceID();
		}
		else	{
			return null;
		}
	}
	
	
	
}
