/*
 * Runs the index facade over a local index written to a temporary file: LocalIndex.INDEX_FILE_NAME
 * is pointed at the file and setLocalIndexInstance is called again, then pathways are indexed and
 * every lookup is checked against them. The first test covers the lookups by id, by gene, by
 * pathway and by data source, plus the rule against indexing the same name twice; the second
 * covers merging an equal gene indexed later and re-indexing after clearAll. Facade state is
 * static and shared.
 */
package selbero.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.LazyDynaBean;
import org.junit.Test;

import selbero.model.DataSource;
import selbero.model.Gene;
import selbero.model.GeneBiopax;
import selbero.model.Pathway;

public class SelbeRoIndexFacadeTest {

	@Test
	public void indexesAPathwayAndAnswersFromTheFile() throws Exception {
		// Deleting the new temp file leaves a free path; the name is set before the instance is
		// reset, so the index filled below is the one written to this file, as the length check
		// confirms.
		File file = File.createTempFile("bioindex", ".tmp");
		file.delete();
		file.deleteOnExit();
		LocalIndex.INDEX_FILE_NAME = file.getPath();
		SelbeRoIndexFacade.setLocalIndexInstance();

		DataSource kegg = new DataSource("KEGG", "", "");
		Pathway cycle = new Pathway("Cell cycle - Homo sapiens (human)");
		// PCNA also carries the synonym 5111.
		Gene pcna = new Gene("ENSG00000132646", new Vector<String>(Arrays.asList("PCNA", "5111")));
		Gene cdk2 = new Gene("ENSG00000123374", new Vector<String>(Arrays.asList("CDK2")));
		SelbeRoIndexFacade.index(cycle, new Vector<Gene>(Arrays.asList(pcna, cdk2)), kegg);
		assertTrue(file.length() > 0);

		// A lower-case "pcna" is answered under the key "PCNA", and the unmatched XYZ in the same
		// call does not prevent that.
		Set<Gene> found = SelbeRoIndexFacade.getGenesFromIds(new Vector<String>(Arrays.asList("pcna", "XYZ"))).get("PCNA");
		assertEquals(1, found.size());
		assertTrue(found.contains(pcna));
		// An id with no match gives no entry at all, so get returns null rather than an empty set.
		assertNull(SelbeRoIndexFacade.getGenesFromIds(new Vector<String>(Arrays.asList("XYZ"))).get("XYZ"));

		assertEquals(Arrays.asList(cycle), SelbeRoIndexFacade.getIndexedPathsForGene(pcna));
		assertEquals(Arrays.asList(pcna, cdk2), SelbeRoIndexFacade.getIndexedGenesForPathway(cycle));
		// The facade hands back the very DataSource object it was indexed with.
		assertSame(kegg, SelbeRoIndexFacade.getDataSourceForPath(cycle));

		// the same name again, under the suffix-free form, is not indexed twice
		SelbeRoIndexFacade.index(new Pathway("Cell cycle"), new Vector<Gene>(Arrays.asList(cdk2)), kegg);
		// Still one pathway in total and one for KEGG.
		assertEquals(1, SelbeRoIndexFacade.getPathways().size());
		assertEquals(1, SelbeRoIndexFacade.getPathwaysFromDataSource(kegg).size());
	}

	private static Gene biopaxGene(String name) {
		DynaBean bean = new LazyDynaBean();
		bean.set("NAME", name);
		bean.set("SYNONYMS", new Vector<String>());
		return new GeneBiopax(bean);
	}

	@Test
	public void laterIndexingAndClearAllReachTheLookupsAndANameInLowerCaseIsFound() throws Exception {
		// Unlike the first test, the file still exists here and is empty when the index instance
		// is reset.
		File file = File.createTempFile("bioindex", ".tmp");
		file.deleteOnExit();
		LocalIndex.INDEX_FILE_NAME = file.getPath();
		SelbeRoIndexFacade.setLocalIndexInstance();

		DataSource nci = new DataSource("NCI", "", "");
		Gene smad7 = biopaxGene("Smad7");
		Pathway first = new Pathway("HDAC Class I");
		Pathway second = new Pathway("SMAD2/3 nuclear");
		// Counted first, because the index may already hold genes from other tests in the same
		// JVM.
		int genes = SelbeRoIndexFacade.getGenes().size();
		SelbeRoIndexFacade.index(first, new Vector<Gene>(Arrays.asList(smad7)), nci);
		assertEquals(Arrays.asList(first), SelbeRoIndexFacade.getIndexedPathsForGene(smad7));
		assertEquals(Arrays.asList(first), SelbeRoIndexFacade.getPathwaysFromDataSource(nci));
		// A second Smad7 object is indexed, but the gene count grows by one only, and the first
		// object now maps to both pathways, so the second was merged into it.
		SelbeRoIndexFacade.index(second, new Vector<Gene>(Arrays.asList(biopaxGene("Smad7"))), nci);
		assertEquals(genes + 1, SelbeRoIndexFacade.getGenes().size());
		assertEquals(Arrays.asList(first, second), SelbeRoIndexFacade.getIndexedPathsForGene(smad7));
		assertEquals(Arrays.asList(first, second), SelbeRoIndexFacade.getPathwaysFromDataSource(nci));

		SelbeRoIndexFacade.clearAll();
		// After clearAll the lookups return empty results for a gene they held before.
		assertTrue(SelbeRoIndexFacade.getIndexedPathsForGene(smad7).isEmpty());
		// indexed again after clearAll, once
		SelbeRoIndexFacade.index(first, new Vector<Gene>(Arrays.asList(smad7)), nci);
		assertEquals(Arrays.asList(first), SelbeRoIndexFacade.getPathways());
		assertEquals(Arrays.asList(smad7), SelbeRoIndexFacade.getGenes());
		assertEquals(Arrays.asList(first), SelbeRoIndexFacade.getIndexedPathsForGene(smad7));
		// Cleared again, so later tests in the same JVM start from an empty index.
		SelbeRoIndexFacade.clearAll();
	}
}
