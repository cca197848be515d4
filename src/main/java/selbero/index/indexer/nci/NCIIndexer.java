/*
 * Indexes pathways and their genes from one source. getPathways runs a robot script whose
 * tab-separated lines give an id, a short name and a display name per pathway, and fills
 * shortName2inestableId as it builds each Pathway. getGenes relies on that map, so getPathways
 * must run first on the same instance; it downloads a gzipped CSV named after the mapped id and
 * resolves the second column of each row to genes. run joins the two under the NCI data source,
 * creating it if absent, and logs and skips any pathway whose file cannot be read.
 */
package selbero.index.indexer.nci;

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

import selbero.FacadeController;
import selbero.index.SelbeRoIndexFacade;
import selbero.index.indexer.Indexer;
import selbero.model.DataSource;
import selbero.model.Gene;
import selbero.model.Pathway;

public class NCIIndexer {

	/**
	 * Keyed by the short name stored as each pathway's source ID, valued by the column-0 id that
	 * names its gene file; only holds pathways seen by getPathways.
	 */
	HashMap<String,String> shortName2inestableId = new HashMap<String,String>();

	private Collection<Pathway> getPathways() {
		Collection<Pathway> toret = new LinkedList<Pathway>();
		
		String[] path_lines = Util.runRobot(
				"/selbero/index/indexer/nci/getpathways.xml");

		for (String path_line : path_lines) {
			// Each line needs at least three tab-separated columns; for "a\tb\tc" the Pathway is
			// named "c", gets source ID "b", and the map gets b to a.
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
	 * The QueryRobot only gives Pathway Descriptor, so we need the url trick to
	 * collect them.
	 * 
	 * ftp://ftp1.nci.nih.gov/pub/PID/molList/
	 * 
	 * Warning: If the port is blocked this wont work.
	 * 
	 * @return the genes listed in the pathway's mol.csv file
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public Vector<Gene> getGenes(Pathway path) throws MalformedURLException,
			IOException {
		Vector<Gene> toret = null;
		
		// The file name is the mapped id plus ".mol.csv.gz", so id "x" gives "x.mol.csv.gz".
		URLConnection connection = new URL(
				"ftp://ftp1.nci.nih.gov/pub/PID/molList/"
						+ shortName2inestableId.get(path.getSourceID()) + ".mol.csv.gz").openConnection();
		// Try-with-resources closes the reader and stream on both success and failure; read errors
		// reach run as IOException.
		try (InputStream in = connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						new GZIPInputStream(in)))) {
				String line = "";
				toret = new Vector<Gene>();
				// skip header
				reader.readLine();
				while ((line = reader.readLine()) != null) {
					// A limit of 3 splits on the first two commas only, so later commas stay
					// inside the third element; only cols[1] is used.
					String[] cols = line.split(",", 3);
					String gene_name = cols[1];

					// One name can yield several genes, all of which are added; a null result
					// means the name was not resolved, and that row is logged and skipped.
					Set<Gene> genes = Indexer.createGene("ENTREZ-GENE", gene_name);

					if (genes != null) {
						// add all isoform genes of the original file
						for (Gene gene : genes) {
							toret.add(gene);
						}
					} else {
						System.err.println("cant create gene for name: " + gene_name);
					}
				}
		}
		// A file holding only its header gives an empty vector.
		return toret;
	}

	public void run() throws Exception {
		try {

			DataSource source = SelbeRoIndexFacade.getDataSourceByName("NCI");
			if (source == null)
				source = new DataSource("NCI", "", "");

			Collection<Pathway> paths = getPathways();

			System.out.println("paths: "+paths.size());
			
			for (Pathway path : paths){
				try {
					// getGenes runs before index is called, so a download failure skips this
					// pathway without indexing it.
					SelbeRoIndexFacade.index(path, getGenes(path), source);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (Exception ex) {

			throw ex;
		}
	}

	// ======================================= 
	// TESTS
	// ======================================= 	

	public static void main(String[] args) throws MalformedURLException, IOException {
		FacadeController.configureLocal();
		NCIIndexer indexer = new NCIIndexer();
		
		// Throws NoSuchElementException if the robot returns no pathways.
		System.out.println(indexer.getGenes(indexer.getPathways().iterator().next()));
	}
}
