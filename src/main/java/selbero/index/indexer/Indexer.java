package selbero.index.indexer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import selbero.FacadeController;
import selbero.dictionary.Definition;
import selbero.dictionary.DictionaryFacade;
import selbero.dictionary.Record;
import selbero.index.indexer.biocarta.BiocartaIndexer;
import selbero.index.indexer.nci.NCIIndexer;
import selbero.index.indexer.reactome.ReactomeMartIndexer;
import selbero.model.Gene;

/**
 * A class for batch generation of index data from online source
 */
public class Indexer {


	/**
	 * Executes all indexation services
	 * @param args 
	 * @throws Exception if any of the indexation services failed
	 */
	public static void main(String[] args) throws Exception {
		
		FacadeController.configureLocal();
		  
		System.out.println("Using a dictionary with: "+DictionaryFacade.getAllRecords().size()+" records (ensembl ids)");
		
		HashMap<String,Throwable> errors = new HashMap<String,Throwable>();
		
		try {		
			System.out.print("INDEXING KEGG....");
			// Each source is first recorded as attempted with no error. A failure replaces the
			// null with the exception, so the summary lists every source.
			errors.put("KEGG",null);
			KeggFromAPIIndexer.run();
			System.out.println("KEGG OK");
		}
		catch (Exception e) {
			System.err.println("KEGG FAIL");
			errors.put("KEGG",e);
			
		}

		try {
			System.out.print("INDEXING REACTOME....");
			errors.put("REACTOME",null);
			new ReactomeMartIndexer().run();
			System.out.println("REACTOME OK");
		}
		catch (Exception e) {
			System.err.println("REACTOME FAIL");
			errors.put("REACTOME",e);
		}

		try {
			System.out.print("INDEXING NCI....");
			errors.put("NCI",null);
			new NCIIndexer().run();
			System.out.println("NCI OK");
		}
		catch (Exception e) {
			System.err.println("NCI FAIL");
			errors.put("NCI",e);
			e.printStackTrace();
		}
		
		try {
			System.out.print("INDEXING BIOCARTA....");
			errors.put("BIOCARTA",null);
			new BiocartaIndexer().run();
			System.out.println("BIOCARTA OK");
		}
		catch (Exception e) {
			System.err.println("BIOCARTA FAIL");
			errors.put("BIOCARTA",e);
		}
		
		
		
		System.err.println("INDEXING FINISHED. SUMMARY");
		int errorCount = 0;
		// HashMap order is not insertion order, so the summary may list the sources in a different
		// order than they ran.
		for (String key: errors.keySet()) {
			if (errors.get(key) != null)
				errorCount++;
			System.out.println(key+": "+ ((errors.get(key)==null)?"OK":errors.get(key).getMessage()));
		}
		System.out.println("There were " + errorCount + " errors");
		// The exception is thrown only after every source has been tried, so one failure never
		// stops the others.
		if (errorCount > 0)
			throw new Exception("There were " + errorCount + " errors indexing");
		
		
	}


	
	/**
	 * Creates a gene with the given id in namespace and a name.
	 * The gene will be completed will all its known pointers to other namespaces
	 * @param namespace the namespace of the gene id
	 * @param name the identifier of this gene
	 * @pre name must be without spaces
	 * @return the genes created for the name, or null if no record matches it
	 */
	public static Set<Gene> createGene(String namespace, String name) {
		// Returns null rather than an empty set when no record matches, so callers must check for
		// null.
		HashSet<Gene> toret = new HashSet<Gene>();
		System.out.println("> createGene("+namespace+", "+name+")");
			
		Vector<Record> records = 
			DictionaryFacade.getRecordForContentInSource(
					DictionaryFacade.getSourceByID(namespace), name);
			
		if  (records.size() > 0)
		{
			if (records.size() > 1) {
				System.out.println("----more than one record for name: "+name);
				for (Record record: records) {
					System.out.println(record.toString());
				}
				System.out.println("----");
			}
		
			for (Record record: records) {
				Vector<String> los_sinonimos = new Vector<String>();
				// The set drops repeated aliases, so synonyms end up unique but in no fixed order.
				HashSet<String> norepetidos = new HashSet<String>();
				String ensembl = null;
				
				
				if (record != null) {
				
					// fill the names attribute with all of the names in use
					Vector<Definition> definitions =  record.getDefinitions();
					for (Definition definition : definitions) {
						String alias = (String) definition.getContent();
						// The first ENSEMBL definition becomes the gene id. Any further ENSEMBL
						// values are only kept as synonyms.
						if (definition.getProperty().getName().equalsIgnoreCase("ENSEMBL"))
							if (ensembl != null) {
								System.err.println("one alias ("+name+") with at least two ensembls ("+alias+", "+ensembl+")");
								norepetidos.add(alias);
							}
							else {
								ensembl = alias;
							}
						else {								
								// Null aliases and the "---" placeholder are not kept as synonyms.
								if (alias != null && !alias.equals("---"))
									norepetidos.add(alias);
						}
					}
				}
				
				los_sinonimos.addAll(norepetidos);
				
				// The id stays null when the record has no ENSEMBL definition.
				Gene gene = new Gene(ensembl, los_sinonimos);
				toret.add(gene);
			}
			return toret;
		}
		else
			return null;

	}
	

}
