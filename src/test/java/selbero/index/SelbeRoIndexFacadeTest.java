package selbero.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;

import selbero.model.DataSource;
import selbero.model.Gene;
import selbero.model.Pathway;

public class SelbeRoIndexFacadeTest {

	@Test
	public void indexesAPathwayAndAnswersFromTheFile() throws Exception {
		File file = File.createTempFile("bioindex", ".tmp");
		file.delete();
		file.deleteOnExit();
		LocalIndex.INDEX_FILE_NAME = file.getPath();
		SelbeRoIndexFacade.setLocalIndexInstance();

		DataSource kegg = new DataSource("KEGG", "", "");
		Pathway cycle = new Pathway("Cell cycle - Homo sapiens (human)");
		Gene pcna = new Gene("ENSG00000132646", new Vector<String>(Arrays.asList("PCNA", "5111")));
		Gene cdk2 = new Gene("ENSG00000123374", new Vector<String>(Arrays.asList("CDK2")));
		SelbeRoIndexFacade.index(cycle, new Vector<Gene>(Arrays.asList(pcna, cdk2)), kegg);
		assertTrue(file.length() > 0);

		Set<Gene> found = SelbeRoIndexFacade.getGenesFromIds(new Vector<String>(Arrays.asList("pcna", "XYZ"))).get("PCNA");
		assertEquals(1, found.size());
		assertTrue(found.contains(pcna));
		assertNull(SelbeRoIndexFacade.getGenesFromIds(new Vector<String>(Arrays.asList("XYZ"))).get("XYZ"));

		assertEquals(Arrays.asList(cycle), SelbeRoIndexFacade.getIndexedPathsForGene(pcna));
		assertEquals(Arrays.asList(pcna, cdk2), SelbeRoIndexFacade.getIndexedGenesForPathway(cycle));
		assertSame(kegg, SelbeRoIndexFacade.getDataSourceForPath(cycle));

		// the same name again, under the suffix-free form, is not indexed twice
		SelbeRoIndexFacade.index(new Pathway("Cell cycle"), new Vector<Gene>(Arrays.asList(cdk2)), kegg);
		assertEquals(1, SelbeRoIndexFacade.getPathways().size());
		assertEquals(1, SelbeRoIndexFacade.getPathwaysFromDataSource(kegg).size());
	}
}
