package selbero.index.indexer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Set;
import java.util.Vector;

import javax.xml.rpc.ServiceException;

import keggapi.Definition;
import keggapi.KEGGLocator;
import keggapi.KEGGPortType;

import selbero.FacadeController;
import selbero.Utilities;
import selbero.index.SelbeRoIndexFacade;
import selbero.model.DataSource;
import selbero.model.Gene;
import selbero.model.Pathway;

/**
 * Generates index information about KEGG Pathways using their web service API 
 */
public class KeggFromAPIIndexer {


	/**
	 * Writes the friendly names of all indexed genes, shuffled, to a file (for debugging)
	 * @param args
	 * @throws FileNotFoundException
	 */
	public static void main(String[] args) throws FileNotFoundException {
		
		FacadeController.configureLocal();
		
		// Writes one friendly gene name per line, in shuffled order.
		PrintStream out =  new PrintStream(new FileOutputStream(new File("/home/jdoe/Desktop/salida.txt")));
		Vector<Gene> genes = SelbeRoIndexFacade.getGenes();
		Collections.shuffle(genes);
		for (Gene g : genes)
			out.println(Utilities.getGeneFriendlyName(g));
		out.close();

	}
	
	/**
	 * Executes the indexer for pathway hsa04120
	 * @param args
	 */
	public static void main2(String[] args) {

		FacadeController.configureLocal();
		
		KEGGLocator locator = new KEGGLocator();
		
		try {
			KEGGPortType serv = locator.getKEGGPort();
			
			DataSource source = null;
			source = SelbeRoIndexFacade.getDataSourceByName("KEGG");
			if (source == null)
				source = new DataSource("KEGG","","");
			
			Pathway path = new Pathway("dummy");
			Vector<Gene> genes = index_pathway(serv, "path:hsa04120");
			SelbeRoIndexFacade.index(path, genes, source);
			
			SelbeRoIndexFacade.commit();	
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Indexes all pathways
	 * The list of pathways are downloaded from KEGG API
	 * @throws RemoteException 
	 */
	public static void run() throws Exception {

		KEGGLocator locator = new KEGGLocator();
		
		try {
			KEGGPortType serv = locator.getKEGGPort();
			// "hsa" is the KEGG organism code for Homo sapiens, so only human pathways are listed.
			Definition[] paths_defs = serv.list_pathways("hsa");
			
			DataSource source = null;
			source = SelbeRoIndexFacade.getDataSourceByName("KEGG");
			if (source == null)
				source = new DataSource("KEGG","","");
			
			
			for (Definition def: paths_defs) {
				
				Pathway path = new Pathway(def.getDefinition());
				path.setSourceID( def.getEntry_id() );
				System.err.println("Kegg: setting id to: "+def.getEntry_id());
				
				Pathway indexed_pathway = SelbeRoIndexFacade.getIndexedPathIfExists(source, path);
				if (indexed_pathway==null) {
				
					Vector<Gene> genes = index_pathway(serv, def.getEntry_id());
					SelbeRoIndexFacade.index(path, genes, source);
					
					// Committing after each pathway keeps the work already done if a later remote
					// call fails. A rerun then skips those pathways through the check above.
					SelbeRoIndexFacade.commit();	
				}
				else
					System.out.println("Path "+indexed_pathway.getName()+" ya indexado");
			}
				

			
		}
		catch (ServiceException e) {
			e.printStackTrace();
			// Rethrown so that Indexer.main records KEGG as failed.
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
	}

	/**
	 * Generates the index data for a given KEGG Pathway
	 * @param serv the KEGG API service for indexation
	 * @param id the id of the KEGG pathway 
	 * @return the list of Genes indexed for this pathway
	 * @throws RemoteException
	 */
	private static Vector<Gene> index_pathway(KEGGPortType serv, String id) throws RemoteException {
		String[] genes_id;
		
		genes_id = serv.get_genes_by_pathway(id);
		Vector<Gene> toret = new Vector<Gene>();
		for (String kegg_gene_id: genes_id) {
			System.out.println(kegg_gene_id);
			// KEGG gene ids look like "hsa:7157". The part after the colon, "7157", is used as the
			// Entrez id. An id without a colon throws ArrayIndexOutOfBoundsException.
			String entrez_id = kegg_gene_id.split(":")[1];
			String gene_name =  entrez_id;
			// One Entrez id can yield several genes, and all of them are added. When it yields
			// null, the id is logged and skipped.
			Set<Gene> genes = Indexer.createGene("ENTREZ-GENE", gene_name);
			if (genes != null) {
				for (Gene gene: genes)
					toret.add(gene);
			}
			else {
				System.out.println("cant create gene for name: "+gene_name);
			}
		}
		return toret;		

	}

}
