/*
 * Builds a dictionary with one record per GENES row and one definition per source, and serializes
 * it to a temporary file that LocalDictionary is pointed at. It then points LocalIndex at a fresh
 * path and switches the facades to local. Each PATHWAYS row is indexed under the data source of
 * the same name, with genes made from its Entrez ids.
 */
package selbero.dictionary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import selbero.FacadeController;
import selbero.index.LocalIndex;
import selbero.index.SelbeRoIndexFacade;
import selbero.index.indexer.Indexer;
import selbero.model.DataSource;
import selbero.model.Gene;
import selbero.model.Pathway;

/**
 * Test data: a dictionary file (Ensembl, symbol and Entrez names of six genes) and an index of five
 * pathways built from it, both in temporary files, with the facades set to local. The dictionary is
 * written before it is loaded, as the indexing program leaves it for the desktop program.
 */
public class SmallIndex {

	/**
	 * The columns follow the properties array in build: Ensembl id, symbol, Entrez id.
	 */
	private static final String[][] GENES = { { "ENSG00000123374", "CDK2", "1017" },
			{ "ENSG00000141510", "TP53", "7157" }, { "ENSG00000132646", "PCNA", "5111" },
			{ "ENSG00000105173", "CCNE1", "898" }, { "ENSG00000139687", "RB1", "5925" },
			{ "ENSG00000163918", "RFC4", "5984" } };

	/** source, name, source id, Entrez ids of its genes */
	private static final String[][] PATHWAYS = {
			{ "KEGG", "Cell cycle - Homo sapiens (human)", "path:hsa04110", "1017,7157,898,5925" },
			{ "KEGG", "DNA replication - Homo sapiens (human)", "path:hsa03030", "5111,5984" },
			{ "NCI", "p53 pathway", "p53downstreampathway", "7157,5925,898" },
			{ "REACTOME", "G1/S transition", "REACT_1783", "1017,898,5925,5111,5984" },
			{ "BIOCARTA", "Replication factor C", "rfcpathway", "5984" } };

	public static void build() throws Exception {
		Dictionary dictionary = new Dictionary();
		Source ensembl = new Source(dictionary, "ENSEMBL", "Ensembl");
		Source symbol = new Source(dictionary, "GENE-SYMBOL", "Gene Symbol");
		Source entrez = new Source(dictionary, "ENTREZ-GENE", "Entrez Gene");
		dictionary.sources.add(ensembl);
		dictionary.sources.add(symbol);
		dictionary.sources.add(entrez);
		// Entry i of this array gets column i of each GENES row.
		Property[] properties = { ensembl.addProperty("Ensembl", "Ensembl"),
				symbol.addProperty("Gene Symbol", "Gene Symbol"),
				entrez.addProperty("Entrez Gene", "Entrez Gene") };
		for (String[] gene : GENES) {
			Record record = new Record(dictionary);
			for (int i = 0; i < 3; i++)
				record.addDefinition(new Definition<String>(properties[i], gene[i]));
			dictionary.records.add(record);
		}
		File file = temporary("dictionary");
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		out.writeObject(dictionary);
		out.close();
		// Both file names are set before configureLocal is called below.
		LocalDictionary.DICTIONARY_FILE_NAME = file.getPath();

		File index = temporary("bioindex");
		// Only the unique path is kept: the file is removed so the index starts from no file.
		index.delete();
		LocalIndex.INDEX_FILE_NAME = index.getPath();
		FacadeController.configureLocal();
		// A pathway whose source name matches none of these four is not indexed.
		DataSource[] sources = { new DataSource("KEGG", "", ""), new DataSource("NCI", "", ""),
				new DataSource("REACTOME", "", ""), new DataSource("BIOCARTA", "", "") };
		for (String[] row : PATHWAYS) {
			Pathway path = new Pathway(row[1]);
			path.setSourceID(row[2]);
			Vector<Gene> genes = new Vector<Gene>();
			for (String id : row[3].split(","))
				genes.addAll(Indexer.createGene("ENTREZ-GENE", id));
			for (DataSource source : sources)
				if (source.getName().equals(row[0]))
					SelbeRoIndexFacade.index(path, genes, source);
		}
	}

	private static File temporary(String name) throws Exception {
		File file = File.createTempFile(name, ".tmp");
		// The temporary file is removed when the JVM exits.
		file.deleteOnExit();
		return file;
	}
}
