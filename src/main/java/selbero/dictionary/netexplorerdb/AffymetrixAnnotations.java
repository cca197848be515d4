/*
 * Holds static tables that describe annotation files: a list of microarray IDs, a metadata map,
 * and the column names with their zero-based field positions. These tables are filled once, in the
 * static initializer, when the class is loaded. AffxFinder reads MICROARRAYS_FIELD_POS to find
 * which quoted field of a line holds a given column, both for the searched attribute and for the
 * result columns.
 */
package selbero.dictionary.netexplorerdb;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class AffymetrixAnnotations
{
	/**
	 * A fixed subdirectory of the user's home directory, built from the user.home system property.
	 */
	private static final String LOCAL_FILES_DIR = System.getProperty("user.home")+"/affymetrix_data";
	private static final Collection<String> MICROARRAYS_IDS = new Vector<String>();
	private static final Map<String,MicroarrayMetadata> MICROARRAYS_METADATA = new HashMap<String,MicroarrayMetadata>();
	/**
	 * MICROARRAYS_FIELD_NAMES keeps the names in insertion order, which is ascending position
	 * order, while MICROARRAYS_FIELD_POS is a HashMap with no order; both are filled together, so
	 * each name appears in both.
	 */
	public static final Collection<String> MICROARRAYS_FIELD_NAMES = new Vector<String>();
	public static final Map<String, Integer> MICROARRAYS_FIELD_POS = new HashMap<String, Integer>();

	/**
	 * Positions are not contiguous: Annotation Date is field 3 and Representative Public ID is
	 * field 8, so unlisted fields such as 2 and 4-7 cannot be searched or returned by name.
	 */
	static
	{
		MICROARRAYS_IDS.add("hugenefl");
		MICROARRAYS_IDS.add("hcg110");
		MICROARRAYS_IDS.add("focus");
		MICROARRAYS_IDS.add("hg-u133-plus");
		MICROARRAYS_IDS.add("hgu133a");
		MICROARRAYS_IDS.add("hgu133b");
		MICROARRAYS_IDS.add("hgu133-20");
		MICROARRAYS_IDS.add("hgu95Av2");
		MICROARRAYS_IDS.add("hgu95B");
		MICROARRAYS_IDS.add("hgu95C");
		MICROARRAYS_IDS.add("hgu95D");
		MICROARRAYS_IDS.add("hgu95E");
		MICROARRAYS_IDS.add("x3p");
		MICROARRAYS_FIELD_NAMES.add("Probe Set ID");
		// AffxFinder treats a search on position 0 specially, dropping each value after its first
		// matching line.
		MICROARRAYS_FIELD_POS.put("Probe Set ID",0);
		MICROARRAYS_FIELD_NAMES.add("GeneChip Array");
		MICROARRAYS_FIELD_POS.put("GeneChip Array",1);
		MICROARRAYS_FIELD_NAMES.add("Annotation Date");
		MICROARRAYS_FIELD_POS.put("Annotation Date",3);
		MICROARRAYS_FIELD_NAMES.add("Representative Public ID");
		MICROARRAYS_FIELD_POS.put("Representative Public ID",8);
		MICROARRAYS_FIELD_NAMES.add("UniGene ID");
		MICROARRAYS_FIELD_POS.put("UniGene ID",10);
		MICROARRAYS_FIELD_NAMES.add("Gene Title");
		MICROARRAYS_FIELD_POS.put("Gene Title",13);
		MICROARRAYS_FIELD_NAMES.add("Gene Symbol");
		MICROARRAYS_FIELD_POS.put("Gene Symbol",14);
		MICROARRAYS_FIELD_NAMES.add("Chromosomal Location");
		MICROARRAYS_FIELD_POS.put("Chromosomal Location",15);
		MICROARRAYS_FIELD_NAMES.add("Ensembl");
		MICROARRAYS_FIELD_POS.put("Ensembl",17);
		MICROARRAYS_FIELD_NAMES.add("Entrez Gene");
		MICROARRAYS_FIELD_POS.put("Entrez Gene",18);
		MICROARRAYS_FIELD_NAMES.add("SwissProt");
		MICROARRAYS_FIELD_POS.put("SwissProt",19);
		MICROARRAYS_FIELD_NAMES.add("EC");
		MICROARRAYS_FIELD_POS.put("EC",20);
		MICROARRAYS_FIELD_NAMES.add("OMIM");
		MICROARRAYS_FIELD_POS.put("OMIM",21);
		MICROARRAYS_FIELD_NAMES.add("RefSeq Protein ID");
		MICROARRAYS_FIELD_POS.put("RefSeq Protein ID",22);
		MICROARRAYS_FIELD_NAMES.add("RefSeq Transcript ID");
		MICROARRAYS_FIELD_POS.put("RefSeq Transcript ID",23);
		MICROARRAYS_FIELD_NAMES.add("GO Biological Process");
		// The four columns at positions 30 to 33 are followed by a gap up to position 39.
		MICROARRAYS_FIELD_POS.put("GO Biological Process",30);
		MICROARRAYS_FIELD_NAMES.add("GO Cellular Component");
		MICROARRAYS_FIELD_POS.put("GO Cellular Component",31);
		MICROARRAYS_FIELD_NAMES.add("GO Molecular Function");
		MICROARRAYS_FIELD_POS.put("GO Molecular Function",32);
		MICROARRAYS_FIELD_NAMES.add("Pathway");
		MICROARRAYS_FIELD_POS.put("Pathway",33);
		MICROARRAYS_FIELD_NAMES.add("Annotation Description");
		MICROARRAYS_FIELD_POS.put("Annotation Description",39);
		MICROARRAYS_FIELD_NAMES.add("Annotation Transcript Cluster");
		MICROARRAYS_FIELD_POS.put("Annotation Transcript Cluster",40);
		MICROARRAYS_FIELD_NAMES.add("Transcript Assignments");
		MICROARRAYS_FIELD_POS.put("Transcript Assignments",41);
		MICROARRAYS_FIELD_NAMES.add("Annotation Notes");
		MICROARRAYS_FIELD_POS.put("Annotation Notes",42);
	}
}
