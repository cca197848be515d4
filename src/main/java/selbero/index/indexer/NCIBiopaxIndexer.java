package selbero.index.indexer;

import es.uvigo.ei.sing.stringeditor.OutputHandler;
import es.uvigo.ei.sing.stringeditor.Transformer;
import es.uvigo.ei.sing.stringeditor.XMLInputOutput;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;

import selbero.index.SelbeRoIndexFacade;
import selbero.model.DataSource;

/**
 * Generates index information pointing to the online BioPAX files of the NCI Pathway Interaction Database 
 */
public class NCIBiopaxIndexer extends AbstractBiopaxIndexer {

	/**
	 * Indexes the availables BioPAX files of the NCI site using the "biopaxrobot.xml" search agent
	 */
	@Override
	public void run() {
		
		System.out.println("> NCIBiopaxIndexer.index()");
		
		DataSource _nci = SelbeRoIndexFacade.getDataSourceByName("NCI");
		if (_nci == null)
			_nci = new DataSource("NCI","","");
		// The anonymous handler below can only capture a final variable.
		final DataSource nci = _nci;
		
		try {
			Transformer robot = XMLInputOutput.loadTransformer(new File("biopaxrobot.xml"));
			robot.setOutputHandler(new OutputHandler() {

				private String content_biopax = "";
				
				public void allFinished() {

				}

				public void outputFinished() {
					System.out.println("uno finalizado");
					// Each finished output is treated as one whole BioPAX document. The buffer is
					// cleared afterwards so the next document starts empty. getBytes uses the
					// platform default charset.
					parseAndIndexBiopaxInputStream(nci, new ByteArrayInputStream(content_biopax.getBytes()));
					
					content_biopax = "";
					
				}

				public void pushOutput(String output) {
					System.out.println("maha: "+output);
					// One document may arrive in several pieces, which are joined here until
					// outputFinished.
					content_biopax += output;
				}
				
			});
			
			robot.closeAllInputs();
				
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
	}

}
