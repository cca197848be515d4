/*
 * Indexes one local BioPAX file under the REACTOME data source, reusing the facade's stored source
 * or building a new one, then passing the opened file stream to the inherited parse-and-index
 * routine.
 */
package selbero.index.indexer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import selbero.index.SelbeRoIndexFacade;
import selbero.model.DataSource;

/**
 * Reads a given file in BioPAX format and indexes it
 */
public class BiopaxLevel2FileIndexer extends AbstractBiopaxIndexer {
	
	/**
	 * Indexes the BioPAX file contained in "./biopax_data/Reactome_Homo_sapiens.owl"
	 */
	public void run() {
		
		DataSource _reactome = null;
		DataSource _nci = null;

		// A new DataSource is built only when the facade returns null for the name.
		_reactome = SelbeRoIndexFacade.getDataSourceByName("REACTOME");
		if (_reactome == null)
			_reactome = new DataSource("REACTOME", "", "");
		_nci = SelbeRoIndexFacade.getDataSourceByName("NCI");
		if (_nci == null)
			_nci = new DataSource("NCI", "", "");
		
		// The try-with-resources closes the stream once indexing returns or throws.
		try (FileInputStream in = new FileInputStream(new File("./biopax_data/Reactome_Homo_sapiens.owl"))) {
			parseAndIndexBiopaxInputStream(_reactome, in);
			
		} catch (FileNotFoundException e) {
			// A missing file is only printed, so run returns normally without indexing anything.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	

}
