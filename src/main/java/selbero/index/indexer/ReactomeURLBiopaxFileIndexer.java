package selbero.index.indexer;

import es.uvigo.ei.sing.stringeditor.OutputHandler;
import es.uvigo.ei.sing.stringeditor.Transformer;
import es.uvigo.ei.sing.stringeditor.XMLInputOutput;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import selbero.index.SelbeRoIndexFacade;
import selbero.model.DataSource;
import selbero.model.Gene;
import selbero.model.Pathway;

/**
 * Generates index information pointing to the online BioPAX files of the Reactome Pathway
 */
public class ReactomeURLBiopaxFileIndexer extends AbstractBiopaxIndexer {


	/**
	 * Indexes the availables BioPAX files of the Reactome site using the "reactomerobot.xml" search agent
	 */
	@Override
	public void run() {

		DataSource reactome = SelbeRoIndexFacade.getDataSourceByName("REACTOME");
		if (reactome == null)
			reactome = new DataSource("REACTOME","","");
		
		try {
			
			// URLs are only collected in the handler. They are opened after the robot has
			// finished.
			final ArrayList<URL> urls = new ArrayList<URL>();
			
			try {
				Transformer robot = XMLInputOutput.loadTransformer(new File("reactomerobot.xml"));
				robot.setOutputHandler(new OutputHandler() {
	
					private String content_biopax = "";
					
					public void allFinished() {
	
					}
	
					public void outputFinished() {
						System.out.println("uno finalizado: "+content_biopax);
						try {
							// Each finished output should be one complete URL. Malformed ones are
							// printed and skipped.
							urls.add(new URL(content_biopax));
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						// Cleared so that the next URL is not appended to this one.
						content_biopax = "";
						
					}
	
					public void pushOutput(String output) {
						content_biopax += output;
					}
					
				});
				
				robot.closeOneInput();
				robot.closeAllInputs();
				
				for (URL url: urls) {
					/*  URL has format for example:
					 * http://www.reactome.org/cgi-bin/biopax.cgi?ID=REACT_78281
					 */
					currentID = url.toString().substring(url.toString().indexOf("ID=")+3);
					// An IOException from one URL is printed, and the remaining URLs are still
					// indexed.
					InputStream in = null;
					try {
						in = url.openStream();
						parseAndIndexBiopaxInputStream(reactome, in);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (in != null)
							in.close();
					}
				}
					
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
	}

	/**
	 * Shared between run and indexPathway, so one instance must not index two streams at the same
	 * time.
	 */
	private String currentID = null;
	
	/**
	 * The REACTOME ID is included to customize the index for this pathway
	 *
	 * @param path the Reactome pathway
	 * @param source the Source of the pathway (REACTOME)
	 * @param paths_in_stream the mapping of the indexed pathays and their genes
	 */
	@Override
	protected void indexPathway(Pathway path, DataSource source,
			Hashtable<Pathway, Vector<Gene>> paths_in_stream) {
		
		// Every pathway parsed from the same URL gets the same source id.
		path.setSourceID(currentID);
		
		System.err.println("Reactome setting id: "+currentID);
		
		super.indexPathway(path, source, paths_in_stream);
	}
	
}
