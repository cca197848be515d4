/*
 * Indexes pathways under the REACTOME data source, creating the source if absent. getPathways runs
 * a robot script returning one "id\tname" line per pathway; getGenes runs another with the
 * pathway's source ID and treats each returned line as a gene name. Unlike the FTP-based indexers,
 * getGenes needs no earlier call and keeps no state.
 */
package selbero.index.indexer.reactome;

import es.uvigo.ei.sing.stringeditor.Util;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;

import selbero.FacadeController;
import selbero.index.SelbeRoIndexFacade;
import selbero.index.indexer.Indexer;
import selbero.model.DataSource;
import selbero.model.Gene;
import selbero.model.Pathway;

public class ReactomeMartIndexer {


	private Collection<Pathway> getPathways() {
		Collection<Pathway> toret = new LinkedList<Pathway>();
		String[] path_lines = Util.runRobot(
				"/selbero/index/indexer/reactome/getpathways.xml");

		for (String path_line : path_lines) {
			String[] id_name = path_line.split("\\t");

			// Column 1 is the display name and column 0 the source ID; a line without a tab throws
			// ArrayIndexOutOfBoundsException.
			Pathway path = new Pathway(id_name[1]);
			path.setSourceID(id_name[0]);
			toret.add(path);
		}

		return toret;
	}

	public Vector<Gene> getGenes(Pathway path) {
		Vector<Gene> toret = new Vector<Gene>();

		String[] genes_lines = Util.runRobot(
				"/selbero/index/indexer/reactome/getgenes.xml", path
						.getSourceID());

		// Unresolved names are logged and skipped, so the vector can be empty but is never null.
		for (String gene_name : genes_lines) {
			
			Set<Gene> genes = Indexer.createGene("ENTREZ-GENE", gene_name);

			if(genes != null){
				for (Gene gene : genes){
					toret.add(gene);
				}
			}
			else{
				System.err.println("cant create gene for name: " + gene_name);
			}
			
		}

		return toret;
	}

	public void run() throws Exception {
		try {
			DataSource source = SelbeRoIndexFacade.getDataSourceByName("REACTOME");
			if (source==null)
				source = new DataSource("REACTOME", "", "");
			
			Collection<Pathway> paths = getPathways();
			
			for (Pathway path : paths) {
				// Any exception ends the loop and is rethrown, so later pathways are not indexed.
				SelbeRoIndexFacade.index(path, getGenes(path), source);
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

		
	// ======================================= 
	// TESTS
	// ======================================= 
	public static void main(String[] args) {
		
		FacadeController.configureLocal();
		// Prints how many pathways the index already holds for this source, to compare with the
		// fetched count below.
		System.out.println(SelbeRoIndexFacade.getPathwaysFromDataSource(SelbeRoIndexFacade.getDataSourceByName("REACTOME")).size());
			
		ReactomeMartIndexer mart = new ReactomeMartIndexer();
		System.out.println(mart.getPathways().size());
	}
	
}
