/*
 * Fills the dictionary with links from microarray probe set IDs of one array type to other gene
 * identifiers, one identifier type per loadGeneIDs call. Each search row pairs a probe set ID with
 * a field of '///'-separated identifiers. Each probe set has one record, found again in later
 * calls, and every identifier is added to it as a definition; changes are committed once at the
 * end of each call.
 */
package selbero.dictionary.netexplorerdb;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Vector;

import selbero.FacadeController;
import selbero.dictionary.Definition;
import selbero.dictionary.DictionaryFacade;
import selbero.dictionary.Property;
import selbero.dictionary.Record;
import selbero.dictionary.Source;

public class Main_TestNetExplorerDB {

	private static void loadGeneIDs(String att_name,String source_id) {
		String searchAttribute = "GeneChip Array";
		String searchValues = "Human Genome U133 Plus 2.0 Array";
		String microarrayID = "hg-u133-plus";
		
		Vector<String> resultAttributes = new Vector<String>();
		resultAttributes.add("Probe Set ID");
		resultAttributes.add(att_name);
		AffxFinder finder = new AffxFinder(searchAttribute, searchValues,
				microarrayID, resultAttributes, false);

		try {
			HashMap<String, Vector<String[]>> rdo = finder.doSearch();
			for (String microarray : rdo.keySet()) {
				
				Source new_source = DictionaryFacade.addSource(source_id, att_name);
				Source probeset_source = DictionaryFacade.getSourceByID(microarray);
				Property probeset_property = null;
				// The probe set source is looked up by the microarray key and created only when
				// absent.
				if(probeset_source==null){
					probeset_source = DictionaryFacade.addSource(microarray,microarray);
				}
				probeset_property = probeset_source.addProperty(microarrayID, "Probe Set ID");
				Property new_property = new_source.addProperty(att_name, att_name);
				
				Vector<String[]> values = rdo.get(microarray);
				
				System.out.println("> " + values.size() +" genes found");
				double cont = 1;
				for (String[] row : values) {
					// cont starts at 1 and is a double, so with 200 rows the first prints 0 % and
					// the last 100 %.
					System.out.print("> "+((int)(cont++*100/values.size()))+" %");
					String probesetid = row[0];
					Vector<Record> records = DictionaryFacade.getRecordForContentInSource(probeset_source, probesetid);
					Record record = null;
					// A probe set already recorded, by this or an earlier call, is extended
					// instead of duplicated; only the first match is used.
					if(records.size()>0){
						System.out.println("Esta! " + probesetid);
						record = records.get(0);
					}else{
						System.out.println("No esta!");
						record = DictionaryFacade.addRecord();
						 record.addDefinition(new Definition<String>(probeset_property,probesetid));
					}
					String content = row[1];
					// E.g. 'TP53 /// TP53TG1' gives two definitions, TP53 and TP53TG1.
					String[] ids = content.trim().split("///");
					for (int j = 0; j < ids.length; j++) {
						Definition definition = new Definition<String>(new_property,ids[j].trim());
						record.addDefinition(definition);
					}
					

				}
				
			}
			
			DictionaryFacade.commit();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}	 

	 
	public static void main(String[] args) {
		// Runs before any dictionary access; each following call does its own search and commit.
		FacadeController.configureLocal();
		
		loadGeneIDs("Gene Symbol","GENE-SYMBOL");
		loadGeneIDs("Ensembl","ENSEMBL");
		loadGeneIDs("Entrez Gene","ENTREZ-GENE");
		loadGeneIDs("SwissProt","SWISSPROT");
	}

}
