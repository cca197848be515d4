package selbero.index.indexer.biocarta;

import es.uvigo.ei.sing.stringeditor.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import selbero.index.SelbeRoIndexFacade;
import selbero.index.indexer.Indexer;
import selbero.model.DataSource;
import selbero.model.Gene;
import selbero.model.Pathway;

public class BiocartaIndexer {

	HashMap<String,String> shortName2inestableId = new HashMap<String,String>();

	
	private Collection<Pathway> getPathways() {
		Collection<Pathway> toret = new LinkedList<Pathway>();
		String[] path_lines = Util.runRobot(
				"/selbero/index/indexer/biocarta/getpathways.xml");

		for (String path_line : path_lines) {
			String[] id_name = path_line.split("\\t");

			Pathway path = new Pathway(id_name[2]);
			path.setSourceID(id_name[1]);
			
			// create a map between short names (used in mol.csv files)
			this.shortName2inestableId.put(id_name[1], id_name[0]);
			System.out.println(id_name[0]+"\t"+id_name[1]+"\t"+id_name[2]);
			toret.add(path);
		}

		return toret;
	}

	/**
	 * The QueryRobot only gives Pathway Descriptor, so we need the 
	 * url trick to collect them.
	 * 
	 * 
	 * ftp://ftp1.nci.nih.gov/pub/PID/molList/
	 * 
	 * Warning: If the port is blocked this wont work.
	 *
	 *   The file provided at the ftp only contain short names (xxx_y_pathway)
	 *   The short names are extracted in the first step of get pathways
	 * 
	 */
	public Vector<Gene> getGenes(Pathway path) {
		Vector<Gene> toret = null;
		try {
			
			// the file is looked up through the id mapped to the pathway's short name
			URLConnection connection = new URL("ftp://ftp1.nci.nih.gov/pub/PID/molList/"+shortName2inestableId.get(path.getSourceID())+".mol.csv.gz").openConnection();
			try (InputStream in = connection.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(in)))) {
				String line = "";
				toret = new Vector<Gene>();
				// skip header
				reader.readLine();
				while ((line = reader.readLine()) != null) {
					String[] cols = line.split(",", 3);
					String gene_name = cols[1];

					Set<Gene> genes = Indexer.createGene("ENTREZ-GENE", gene_name);

					if (genes != null){
						// add all isoform genes of the original file
						for (Gene gene : genes){
							toret.add(gene);
						}
					}
					else{
						System.err.println("cant create gene for name: " + gene_name);
					}
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// a file read in part gives no gene list either
			toret = null;
		}
		return toret;
	}

	
	public void run() throws Exception{
		try{
			
			DataSource source = SelbeRoIndexFacade.getDataSourceByName("BIOCARTA");
			if (source==null)
				source = new DataSource("BIOCARTA", "", "");

			Collection<Pathway> paths = getPathways();
			
			for (Pathway path : paths) {
				// a pathway whose genes could not be read is left out, to be indexed on a later run
				Vector<Gene> genes = getGenes(path);
				if (genes != null)
					SelbeRoIndexFacade.index(path, genes, source);
			}
		}
		catch(Exception ex){
			throw ex;
		}
		
	}
	
	
	// ======================================= 
	// TESTS
	// ======================================= 
	public static void main(String[] args) {
		BiocartaIndexer indexer = new BiocartaIndexer();
		indexer.getPathways();
	}


}
