/*
 * Serves LocalIndex contents as plain text over JAX-RS: pathway lists, pathways per gene id, genes
 * per pathway, per-source counts, totals and the last modification time. Each response is built
 * line by line in a StringBuffer with tab-separated fields, and gene names are made readable
 * through LocalDictionary. The root GET returns an HTML help page read from a class resource.
 */
package selbero.index.remote;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.ProduceMime;
import javax.ws.rs.QueryParam;

import selbero.Utilities;
import selbero.dictionary.LocalDictionary;
import selbero.index.LocalIndex;
import selbero.model.DataSource;
import selbero.model.Gene;
import selbero.model.Pathway;

@Path("/")
@ProduceMime("text/plain")
public class RestProvider {
 
	LocalIndex index = LocalIndex.getInstance();
	LocalDictionary dictionary = LocalDictionary.getInstance();

	private final String SEP = "\t";

	/**
	 * Unannotated helper used by /pathways when no genes parameter is given; one "name
	 * [id=sourceID]" line per pathway across all sources.
	 */
	public String getPathways() {
		StringBuffer buf = new StringBuffer();
		for (DataSource source : index.getDataSources())
			for (Pathway p : index.getPathwaysFromDataSource(source))
				buf.append(p.getName() + " [id=" + p.getSourceID() + "]\n");
		return buf.toString();
	}
	
	@GET
	@Path("/pathways")
	public String getPathways(@QueryParam("genes") String genes){
		if (genes==null)
			return getPathways();

		Logger log = Logger.getLogger(RestProvider.class.toString());
		
		log.info("param is: "+genes);
		
		// Ids are split on commas without trimming, unlike the pathway ids in getGenes.
		String[] genes_list = genes.split(",");
		HashMap<String, Set<Gene>> result = index.getGenesFromIds(new Vector<String>(Arrays.asList(genes_list)));
		StringBuffer buf = new StringBuffer();
		// One line per id in the result map, in HashMap order rather than request order: the id,
		// then a tab-separated entry for each pathway of each matched gene; an id with a null set
		// gets a line with just the id.
		for (String id : result.keySet()){
			buf.append(id);
			Set<Gene> indexed_genes = result.get(id);
			if (indexed_genes!=null)
				for (Gene gene : indexed_genes){
					for (Pathway p : index.getIndexedPathsForGene(gene)){
						buf.append("\t");
						buf.append(p.getName() + " [id=" + p.getSourceID() + "]");
					}
				}
			buf.append("\n");
		}
		return buf.toString(); 
	}

	@GET
	@Path("/pathways/{source}")
	public String getPathwaysInSource(@PathParam("source") String sourcename) {
		StringBuffer buf = new StringBuffer();
		for (DataSource source : index.getDataSources()) {
			// Source names match case-insensitively and the search stops at the first match; an
			// unknown source gives an empty response.
			if (source.getName().equalsIgnoreCase(sourcename)) {
				for (Pathway p : index.getPathwaysFromDataSource(source)) {
					buf.append(p.getName() + " [id=" + p.getSourceID() + "]");
					buf.append("\n");
				}
				break;
			}
		}
		return buf.toString();
	}

	/**
	 * Asks the dictionary for a synonym in the Utilities.SOURCE_ID source using the gene's name
	 * and all its synonyms, falling back to the gene name when none is found.
	 */
	private String getFriendlyName(Gene g){
		Vector<String> todo = new Vector<String>();
		todo.add(g.getName());
		todo.addAll(g.getSynonyms());
		String friendly = dictionary.getSynonymforIdsInSource(Utilities.SOURCE_ID, todo);
		if (friendly==null)
			friendly = g.getName();
		return friendly;
	}
	
	@GET
	@Path("/genes")
	public String getGenes(@QueryParam("pathways") String paths){
		StringBuffer buf = new StringBuffer();
		if (paths==null)
			return buf.toString();
		// Each trimmed id is compared with every pathway by source ID, or by name with spaces
		// removed, both case-insensitively, so "Cell Cycle" matches "cellcycle"; a pathway
		// matching two requested ids is written twice. A missing parameter returns an empty
		// string.
		for(String pathid : paths.split(",")){
			pathid = pathid.trim();
			for (Pathway p : index.getPathways()){
				if (p.getSourceID().equalsIgnoreCase(pathid) || p.getName().replaceAll(" ","").equalsIgnoreCase(pathid.replaceAll(" ", ""))){
					buf.append(p.getName()+" ["+p.getSourceID()+"]");
					for (Gene g : index.getIndexedGenesForPathway(p)){
						buf.append("\t");
						buf.append(this.getFriendlyName(g));
					}
					buf.append("\n");
				}
			}
		}
		return buf.toString();
	}
	
	@GET
	@Path("/sources")
	public String getSources() {
		StringBuffer buf = new StringBuffer();
		for (DataSource source : index.getDataSources()) {
			// Each line is the lower-cased source name, a tab and "N pathways".
			buf.append(source.getName().toLowerCase());
			buf.append("\t" + index.getPathwaysFromDataSource(source).size() +" pathways");
			buf.append("\n");
		}
		return buf.toString();

	}

	@GET
	@Path("/totalgenes")
	public String getTotalGenes() {
		return "" + index.getGenes().size();
	}

	@GET
	@Path("/totalpaths")
	public String getTotalPaths() {
		return "" + index.getPathways().size();
	}

	@GET
	@Path("/lastmodified")
	public String getLastModified() {
		// The index timestamp is read as epoch milliseconds and formatted with Date.toString.
		return "" + new Date(LocalIndex.getIndexLastModified());
	}

	
	@GET
	@ProduceMime("text/html")
	public String showHelp() throws IOException {
		final String HOST = "http://www.bioindex-server.example/server";
		
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(this.getClass().getResourceAsStream("REST.html")));
		String line = null;
		
		StringBuffer out = new StringBuffer();
		while ((line = reader.readLine()) != null){
			out.append(line+"\n");
		}
		reader.close();
		
		// Every %%HOST%% placeholder in the page is replaced by HOST.
		return out.toString().replaceAll("%%HOST%%", HOST);
	}
	
}
