/*
 * Builds a dictionary of linked gene identifiers from a tab-separated export with five columns per
 * row: a gene ID, a gene symbol, a SwissProt accession, a probe-set ID and an Entrez Gene ID.
 * create can first fill a temporary file through downloadMart. It then registers one source and
 * one property per identifier type with DictionaryFacade and reads the file row by row. One Record
 * is kept per distinct first-column ID, so rows that repeat an ID add their extra identifiers to
 * the same record, and DictionaryFacade.commit is called once after the whole file is read.
 */
package selbero.dictionary.ensembl;

import es.uvigo.ei.sing.stringeditor.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;

import selbero.dictionary.Definition;
import selbero.dictionary.DictionaryFacade;
import selbero.dictionary.Property;
import selbero.dictionary.Record;
import selbero.dictionary.Source;

public class CreateDictionaryFromEnsembl {

	public static void create(boolean downloadMART) throws IOException
	{
		// The temporary file is removed when the JVM exits. create reads only this file, so when
		// downloadMART is false it reads the empty file created here.
		File martFile = File.createTempFile("mart_export", ".txt");
		martFile.deleteOnExit();
		if (downloadMART) {	
			downloadMart(martFile);
		}
		
		BufferedReader reader = new BufferedReader(new FileReader(martFile));
		String line = null;
		// Maps each first-column ID to the record made for it, so later rows with the same ID
		// merge into that record instead of creating a new one.
		HashMap<String, Record> ensembls = new HashMap<String, Record>();

		Source swissprot_source = DictionaryFacade.addSource("SWISSPROT", "SwissProt");
		Property swissprot_property = swissprot_source.addProperty("SwissProt", "SwissProt");
		
		Source ensembl_source = DictionaryFacade.addSource("ENSEMBL", "Ensembl");
		Property ensembl_property = ensembl_source.addProperty("Ensembl", "Ensembl");
		
		Source affy_source = DictionaryFacade.addSource("HGU133-PLUS-2", "ProbeSet ID");
		Property affy_property = affy_source.addProperty("ProbeSet ID", "ProbeSet ID");
		
		Source symbol_source = DictionaryFacade.addSource("GENE-SYMBOL", "Gene Symbol");
		Property symbol_property = symbol_source.addProperty("Gene Symbol", "Gene Symbol");
		
		Source entrez_source = DictionaryFacade.addSource("ENTREZ-GENE", "Entrez Gene");
		Property entrez_property = entrez_source.addProperty("Entrez Gene", "Entrez Gene");
				
		//first line is just a header
		reader.readLine();
		
		while ((line = reader.readLine()) != null) {

			// The limit of 5 keeps any further tabs inside the last field, and trailing empty
			// fields are kept; e.g. "G1\tABC\t\t\t" gives G1, ABC and three empty strings, and the
			// equals("") checks below skip those empty fields.
			String[] items = line.split("\\t", 5);
			String ensembl = items[0];
			String symbol = items[1];
			String swiss = items[2];
			String affy = items[3];
			String entrez = items[4];
			Record record = null;
			
			if (ensembls.containsKey(ensembl)) {
				System.out.println("Ensembl "+ensembl+" yet added");
				record = ensembls.get(ensembl);

				// A key is put here only when the record already holds a definition equal to this
				// row's value for that property, so a missing key means the value is new to the
				// record.
				HashMap<String, Boolean> propertyFound = new HashMap<String, Boolean>();
				for (Definition def : record.getDefinitions()) {

					if (def.getProperty().getName().equals("SwissProt") && def.getContent().toString().equals(swiss)) {
						propertyFound.put("SwissProt", true);
					}
					// Probe-set and symbol values are stored uppercased, so they are compared
					// ignoring case; SwissProt and Entrez values are stored as read and compared
					// exactly.
					if (def.getProperty().getName().equals("ProbeSet ID") && def.getContent().toString().equalsIgnoreCase(affy)) {
						propertyFound.put("ProbeSet ID", true);
					}
					if (def.getProperty().getName().equals("Entrez Gene") && def.getContent().toString().equals(entrez)) {
						propertyFound.put("Entrez Gene", true);
					}
					if (def.getProperty().getName().equals("Gene Symbol") && def.getContent().toString().equalsIgnoreCase(symbol)) {
						propertyFound.put("Gene Symbol", true);
					}

				}
				
				// A record can gain several definitions for one property; e.g. two rows for the
				// same ID with SwissProt P1 and P2 give it both, and only exact repeats and empty
				// fields are skipped.
				if (!propertyFound.containsKey("SwissProt") && !swiss.equals("")) {
					System.out.println("\tSetting property: "+swissprot_property.getName()+" to: "+swiss);
					record.addDefinition(new Definition<String>(swissprot_property, swiss));
					
				}
				if (!propertyFound.containsKey("ProbeSet ID") && !affy.equals("")) {
					System.out.println("\tSetting property: "+affy_property.getName()+" to: "+affy);
					record.addDefinition(new Definition<String>(affy_property, affy.toUpperCase()));
				}
				if (!propertyFound.containsKey("Entrez Gene") && !entrez.equals("")) {
					System.out.println("\tSetting property: "+entrez_property.getName()+" to: "+entrez);
					record.addDefinition(new Definition<String>(entrez_property, entrez));
				}
				if (!propertyFound.containsKey("Gene Symbol") && !symbol.equals("")) {
					System.out.println("\tSetting property: "+symbol_property.getName()+" to: "+symbol);
					record.addDefinition(new Definition<String>(symbol_property, symbol.toUpperCase()));
				}
				
			} else {
				
				System.out.println("Ensembl "+ensembl+" NOT added");
				// The first-column ID is the first definition of a new record, followed by each
				// non-empty field of the row, with probe-set and symbol uppercased to match the
				// comparisons made for repeated IDs.
				record = DictionaryFacade.addRecord();
				ensembls.put(ensembl, record);
				System.out.println("\tSetting property: "+ensembl_property.getName()+" to: "+ensembl);
				record.addDefinition(new Definition<String>(ensembl_property, ensembl));
				if (!swiss.equals("")) {
					System.out.println("\tSetting property: "+swissprot_property.getName()+" to: "+swiss);
					record.addDefinition(new Definition<String>(swissprot_property, swiss));
				}
				if (!affy.equals("")) {
					System.out.println("\tSetting property: "+affy_property.getName()+" to: "+affy);
					record.addDefinition(new Definition<String>(affy_property, affy.toUpperCase()));
				}
				if (!entrez.equals("")) {
					System.out.println("\tSetting property: "+entrez_property.getName()+" to: "+entrez);
					record.addDefinition(new Definition<String>(entrez_property, entrez));
				}
				if (!symbol.equals("")) {					
					System.out.println("\tSetting property: "+symbol_property.getName()+" to: "+symbol);
					record.addDefinition(new Definition<String>(symbol_property, symbol.toUpperCase()));
				}
				
					
			}
		}
		reader.close();

		// Called once, after every row has been turned into records and definitions.
		DictionaryFacade.commit();
	}
	
	/**
	 * Runs the robot described by the getgenes.xml resource through Util.runRobot, which returns
	 * one string per row, and writes those rows under a header line, since create skips the first
	 * line of the file.
	 */
	private static void downloadMart(File martFile) {

		System.out.print("Downloading genes from ENSEMBL...");
		String[] genes = Util.runRobot("/selbero/dictionary/ensembl/getgenes.xml");
		System.out.println("OK");
		System.out.println("pathlines: "+genes.length);

		PrintStream out;
		try {

			out = new PrintStream(new FileOutputStream(martFile));
			// When the robot returns no rows, the file is left empty, with no header.
			if (genes.length > 0) {
			
				//header
				out.println("Ensembl Gene ID\tHGNC symbol\tUniProt/SwissProt Accession\tAffy HG U133-PLUS-2\tEntrezGene ID");
					
				for (String gene : genes) {				
					out.println(gene);
				}
			}
			out.close();
		} catch (FileNotFoundException e) {
			// A file that cannot be opened is only reported here, and create then reads whatever
			// the file holds.
			e.printStackTrace();
		}
		
	}
}
