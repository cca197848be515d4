package selbero.index.indexer;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import selbero.index.SelbeRoIndexFacade;
import selbero.model.DataSource;
import selbero.model.Gene;
import selbero.model.Pathway;
import selbero.parser.biopax.BiopaxLevel2Parser;

/**
 * Genera index data based on the OWL biopax file
 */
public abstract class AbstractBiopaxIndexer {

	/**
	 * Parses the inputstream and indexes it. The input stream points to a BioPAX file
	 * @param in the input stream
	 * @param source the source of this inputstream
	 */
	public void parseAndIndexBiopaxInputStream(DataSource source, InputStream in) {

		System.out.println("> AbstractBiopaxIndexer.parseAndIndexBiopaxInputStream()");
		
		BiopaxLevel2Parser parserBiopaxLevel2 = new BiopaxLevel2Parser();
		// The parser returns each pathway of the stream mapped to its genes. Every key is indexed
		// once, through indexPathway.
		Hashtable<Pathway,Vector<Gene>> paths_in_stream = parserBiopaxLevel2.parse(in);
		
		System.out.println("Paths in stream: "+paths_in_stream.size());
		
		Set<Pathway> paths = paths_in_stream.keySet();
		Iterator<Pathway> i = paths.iterator();
		while (i.hasNext()) {
			Pathway path = i.next();

			// Subclasses override indexPathway to adjust each pathway before it is stored. The
			// Reactome indexer uses this to set the source id.
			indexPathway(path, source, paths_in_stream);
				
		}
		
	}

	/**
	 * Cheks if the index has already been indexed for that source. If the index
	 * has not been indexed yet for the source, the index is made for 
	 * the total genes associated within the indexes
	 * @param path the Path to index
	 * @param source the source of the index
	 * @param paths_in_stream mapping of the indexed and the genes in the indexed
	 */
	protected void indexPathway(Pathway path, DataSource source, Hashtable<Pathway, Vector<Gene>> paths_in_stream) {
		//check if this index was already indexed for this source
		Pathway indexed_pathway =  SelbeRoIndexFacade.getIndexedPathIfExists(source, path);
		
		// A pathway already indexed for this source is skipped, so running the same stream again
		// adds no duplicate entries.
		if (indexed_pathway==null) {
			Vector<Gene> genes = paths_in_stream.get(path);
			SelbeRoIndexFacade.index(path, genes, source);
		}
		else {
			System.out.println("> AbstractBiopaxIndexer.parseAndIndexBiopaxInputStream(): Pathway "+path.getName()+" ya indexado en ["+source.getName()+"]");
		}
	}

	/**
	 * Does nothing here. Subclasses override it to pick the data source and the input stream.
	 */
	public void run() {
		
	}
	
}
