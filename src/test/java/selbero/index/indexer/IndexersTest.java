/*
 * Runs the BioPAX, KEGG and NCI indexers against files served by a local HTTP server acting as the
 * http and ftp proxy, over a dictionary built from the sample mart into a temporary directory. The
 * setup fixes the dictionary and index file names, configures the local facades and creates the
 * dictionary once; every test then reads and extends the same static dictionary and index, so
 * records and pathways one test adds stay there for the others. The helpers look up an indexed
 * pathway by source and name, compare its genes, and read a record's contents by property.
 */
package selbero.index.indexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import selbero.BuildDictionaryAndIndexTest;
import selbero.FacadeController;
import selbero.dictionary.Definition;
import selbero.dictionary.DictionaryFacade;
import selbero.dictionary.LocalDictionary;
import selbero.dictionary.Property;
import selbero.dictionary.Record;
import selbero.dictionary.ensembl.CreateDictionaryFromEnsembl;
import selbero.index.LocalIndex;
import selbero.index.SelbeRoIndexFacade;
import selbero.index.indexer.nci.NCIIndexer;
import selbero.model.DataSource;
import selbero.model.Gene;
import selbero.model.Pathway;
import selbero.parser.biopax.BiopaxLevel2Parser;
import standin.RemoteSites;

/**
 * The BioPAX, KEGG and NCI indexers over a dictionary made from the sample mart, and the rules they rest on.
 */
public class IndexersTest {

	/**
	 * The server and the directory shared by all tests; the server is stopped in stopSites.
	 */
	private static HttpServer sites;
	private static File dir;

	@BeforeClass
	public static void dictionaryFromTheMart() throws Exception {
		// Port 0 picks a free port, which is read back from getAddress for the proxy settings.
		sites = RemoteSites.start(0, new File("stubs/sites"));
		dir = Files.createTempDirectory("indexers").toFile();
		for (String scheme : new String[] { "http", "ftp" }) {
			// Both schemes go through the local server, so downloads read from stubs/sites.
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(sites.getAddress().getPort()));
		}
		// The file names are set before configureLocal, so the dictionary and the index live in
		// the temporary directory.
		LocalDictionary.DICTIONARY_FILE_NAME = new File(dir, "dictionary").getPath();
		LocalIndex.INDEX_FILE_NAME = new File(dir, "bioindex_51").getPath();
		FacadeController.configureLocal();
		CreateDictionaryFromEnsembl.create(true);
	}

	@AfterClass
	public static void stopSites() {
		sites.stop(0);
	}

	private static Pathway pathway(String source, String name) {
		// Looks up the indexed pathway equal to a new one of that name; when none matches,
		// assertGenes fails on the result.
		return SelbeRoIndexFacade.getIndexedPathIfExists(SelbeRoIndexFacade.getDataSourceByName(source), new Pathway(name));
	}

	/** The pathway holds exactly the indexed genes known under these names. */
	private static void assertGenes(Pathway pathway, String... names) {
		// The pathway must hold exactly as many genes as names given, and every gene found under
		// each name must be among them; a name that matches nothing adds nothing to the second
		// check.
		Vector<Gene> genes = SelbeRoIndexFacade.getIndexedGenesForPathway(pathway);
		assertEquals(names.length, genes.size());
		for (Set<Gene> found : SelbeRoIndexFacade.getGenesFromIds(new Vector<String>(Arrays.asList(names))).values())
			assertTrue(genes.containsAll(found));
	}

	private static Vector<String> contents(Record record, String property) {
		// Collects, in record order, the contents of each definition whose property has this name.
		Vector<String> toret = new Vector<String>();
		for (Definition definition : record.getDefinitions())
			if (definition.getProperty().getName().equals(property))
				toret.add((String) definition.getContent());
		return toret;
	}

	@Test
	public void martRowsOfOneEnsemblIdMergeIntoOneRecordWithoutDuplicates() {
		Vector<Record> cdkn2a = DictionaryFacade.getRecordForContent("ENSG00000147889");
		// Several mart rows for this Ensembl id give one record, and a probe set repeated across
		// the rows is kept once.
		assertEquals(1, cdkn2a.size());
		assertEquals(Arrays.asList("P42771", "Q8N726"), contents(cdkn2a.get(0), "SwissProt"));
		assertEquals(Arrays.asList("207039_AT"), contents(cdkn2a.get(0), "ProbeSet ID"));
		assertEquals(Arrays.asList("CDKN2A"), contents(cdkn2a.get(0), "Gene Symbol"));
		Record smurf2 = DictionaryFacade.getRecordForContent("SMURF2").get(0);
		assertEquals(Arrays.asList("205596_S_AT", "227489_AT"), contents(smurf2, "ProbeSet ID"));
		// SMURF2's two probe sets are both kept, for six definitions in all.
		assertEquals(6, smurf2.getDefinitions().size());
		// an empty field adds nothing
		assertEquals(4, DictionaryFacade.getRecordForContent("SMAD7").get(0).getDefinitions().size());
	}

	@Test
	public void createGeneMakesOneGenePerRecordOfTheIdOrNone() {
		// Entrez id 7465 matches one record, which gives one gene named by its Ensembl id, with
		// the record's other contents and the id itself as synonyms.
		Set<Gene> one = Indexer.createGene("ENTREZ-GENE", "7465");
		assertEquals(1, one.size());
		Gene wee1 = one.iterator().next();
		assertEquals("ENSG00000166483", wee1.getName());
		assertEquals(new HashSet<String>(Arrays.asList("WEE1", "P30291", "212533_AT", "7465")), new HashSet<String>(wee1.getSynonyms()));

		Property ensembl = DictionaryFacade.getSourceByID("ENSEMBL").getPropertyByID("Ensembl");
		Property entrez = DictionaryFacade.getSourceByID("ENTREZ-GENE").getPropertyByID("Entrez Gene");
		// Two new records share Entrez id 999999, so createGene returns one gene for each of them;
		// these records stay in the dictionary for later tests.
		for (String id : new String[] { "ENSG00000000001", "ENSG00000000002" }) {
			Record record = DictionaryFacade.addRecord();
			record.addDefinition(new Definition<String>(ensembl, id));
			record.addDefinition(new Definition<String>(entrez, "999999"));
		}
		Set<String> names = new HashSet<String>();
		for (Gene gene : Indexer.createGene("ENTREZ-GENE", "999999"))
			names.add(gene.getName());
		assertEquals(new HashSet<String>(Arrays.asList("ENSG00000000001", "ENSG00000000002")), names);

		// An id with no record gives null, not an empty set.
		assertNull(Indexer.createGene("ENTREZ-GENE", "8451"));
	}

	@Test
	public void parserReadsPathwaysWithTheirProteinsAndSynonyms() throws Exception {
		// The parser returns each pathway mapped to the genes it holds.
		Hashtable<Pathway, Vector<Gene>> read = new BiopaxLevel2Parser().parse(new FileInputStream("biopax_data/Reactome_Homo_sapiens.owl"));
		HashMap<String, Set<String>> genes = new HashMap<String, Set<String>>();
		for (Pathway pathway : read.keySet()) {
			Set<String> names = new HashSet<String>();
			for (Gene gene : read.get(pathway))
				names.add(gene.getName());
			// Keyed by source id and name, for example "REACT_1625 G2/M Checkpoints".
			genes.put(pathway.getSourceID() + " " + pathway.getName(), names);
			// CHEK1's synonyms join the names found in the BioPAX file with the dictionary's ids
			// for it.
			if (pathway.getName().startsWith("G2/M"))
				for (Gene gene : read.get(pathway))
					if (gene.getName().equals("CHEK1"))
						assertEquals(new HashSet<String>(Arrays.asList("CHEK1", "Serine/threonine-protein kinase Chk1",
								"ENSG00000149554", "O14757", "205394_AT", "1111")), new HashSet<String>(gene.getSynonyms()));
		}
		assertEquals(new HashSet<String>(Arrays.asList("WEE1", "CHEK1", "CCNA2", "CDK2")), genes.get("REACT_1625 G2/M Checkpoints"));
		assertEquals(new HashSet<String>(Arrays.asList("PCNA", "RFC4", "MCM3")), genes.get("REACT_1362 Activation of the pre-replicative complex"));
		// The file holds exactly these two pathways.
		assertEquals(2, genes.size());
	}

	@Test
	public void biopaxIndexersIndexTheirPathwaysWithTheParsedGenes() {
		// Each indexer adds its pathways to the shared index, and the checks below look them up by
		// data source name.
		new BiopaxLevel2FileIndexer().run();
		new NCIBiopaxIndexer().run();
		new ReactomeURLBiopaxFileIndexer().run();
		assertGenes(pathway("REACTOME", "G2/M Checkpoints"), "WEE1", "CHEK1", "CCNA2", "CDK2");
		assertGenes(pathway("NCI", "FOXM1 transcription factor network"), "TFDP1", "CCNA2", "CDK2");
		Pathway downregulation = pathway("REACTOME", "Downregulation of TGF-beta receptor signaling");
		assertGenes(downregulation, "SMAD7", "SMURF2", "UBE2D2");
		assertEquals("REACT_6945", downregulation.getSourceID());
		assertEquals("hdac_classi_pathway", pathway("NCI", "Signaling events mediated by HDAC Class I").getSourceID());
	}

	/**
	 * Reactome's URLs: the first is not found; the second serves two pathways sharing a complex
	 * and a participant (inside a new complex), the first with a bioSource without TAXON-XREF, the
	 * second without ORGANISM.
	 */
	@Test
	public void reactomeIndexerGoesOnAfterAFailingUrlAndSharedProteinsStayInEachPathway() throws Exception {
		// A second site tree for the Reactome host: the URL list names two pathways, and only the
		// second has a file, so fetching the first fails.
		File site = new File(dir, "sites2/www.reactome.org");
		new File(site, "biopax").mkdirs();
		new File(site, "download/current").mkdirs();
		Files.write(new File(site, "download/current/biopax_urls.txt").toPath(),
				"http://www.reactome.org/biopax/ID=REACT_0\nhttp://www.reactome.org/biopax/ID=REACT_2\n".getBytes());
		// Pathway a has r1, PCNA into complex c, which holds RFC4, so its genes are PCNA and RFC4.
		// Pathway b has r2, from c2 (holding PCNA) and c into MCM3, so its genes are PCNA, RFC4
		// and MCM3. Pathway a's bioSource has no TAXON-XREF, and pathway b has no ORGANISM.
		String[] lines = { "<bp:bioSource rdf:ID='human'><bp:NAME>Homo sapiens</bp:NAME></bp:bioSource>",
				"<bp:protein rdf:ID='pcna'><bp:NAME>PCNA</bp:NAME></bp:protein>",
				"<bp:protein rdf:ID='rfc4'><bp:NAME>RFC4</bp:NAME></bp:protein>",
				"<bp:protein rdf:ID='mcm3'><bp:NAME>MCM3</bp:NAME></bp:protein>",
				"<bp:physicalEntityParticipant rdf:ID='e1'><bp:PHYSICAL-ENTITY rdf:resource='#pcna'/></bp:physicalEntityParticipant>",
				"<bp:physicalEntityParticipant rdf:ID='e2'><bp:PHYSICAL-ENTITY rdf:resource='#rfc4'/></bp:physicalEntityParticipant>",
				"<bp:complex rdf:ID='c'><bp:NAME>PCNA:RFC</bp:NAME><bp:COMPONENTS rdf:resource='#e2'/></bp:complex>",
				"<bp:physicalEntityParticipant rdf:ID='e3'><bp:PHYSICAL-ENTITY rdf:resource='#c'/></bp:physicalEntityParticipant>",
				"<bp:complex rdf:ID='c2'><bp:NAME>PCNA</bp:NAME><bp:COMPONENTS rdf:resource='#e1'/></bp:complex>",
				"<bp:physicalEntityParticipant rdf:ID='e4'><bp:PHYSICAL-ENTITY rdf:resource='#c2'/></bp:physicalEntityParticipant>",
				"<bp:physicalEntityParticipant rdf:ID='e5'><bp:PHYSICAL-ENTITY rdf:resource='#c'/></bp:physicalEntityParticipant>",
				"<bp:physicalEntityParticipant rdf:ID='e6'><bp:PHYSICAL-ENTITY rdf:resource='#mcm3'/></bp:physicalEntityParticipant>",
				"<bp:biochemicalReaction rdf:ID='r1'><bp:LEFT rdf:resource='#e1'/><bp:RIGHT rdf:resource='#e3'/></bp:biochemicalReaction>",
				"<bp:biochemicalReaction rdf:ID='r2'><bp:LEFT rdf:resource='#e4'/><bp:LEFT rdf:resource='#e5'/><bp:RIGHT rdf:resource='#e6'/></bp:biochemicalReaction>",
				"<bp:pathway rdf:ID='a'><bp:NAME>Loading of PCNA</bp:NAME><bp:ORGANISM rdf:resource='#human'/><bp:PATHWAY-COMPONENTS rdf:resource='#r1'/></bp:pathway>",
				"<bp:pathway rdf:ID='b'><bp:NAME>MCM3 joins PCNA</bp:NAME><bp:PATHWAY-COMPONENTS rdf:resource='#r2'/></bp:pathway>" };
		// The lines are wrapped in an RDF root that declares the BioPAX level 2 namespace.
		Files.write(new File(site, "biopax/ID=REACT_2").toPath(), ("<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#' "
				+ "xmlns:bp='http://www.biopax.org/release/biopax-level2.owl#'>" + String.join("", lines) + "</rdf:RDF>").getBytes());
		HttpServer sites2 = RemoteSites.start(0, new File(dir, "sites2"));
		// Only the http proxy port is switched to the second server; the finally block restores it
		// so later tests reach the first site again.
		System.setProperty("http.proxyPort", String.valueOf(sites2.getAddress().getPort()));
		try {
			new ReactomeURLBiopaxFileIndexer().run();
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(sites.getAddress().getPort()));
			sites2.stop(0);
		}
		// The first URL's failure did not stop the indexer, and the complex both pathways share
		// gives its RFC4 to each of them.
		assertGenes(pathway("REACTOME", "Loading of PCNA"), "PCNA", "RFC4");
		assertGenes(pathway("REACTOME", "MCM3 joins PCNA"), "PCNA", "RFC4", "MCM3");
		assertEquals("REACT_2", pathway("REACTOME", "MCM3 joins PCNA").getSourceID());
	}

	@Test
	public void keggMain2IndexesItsPathwayAndNciMainPrintsTheGenesOfTheFirst() throws Exception {
		// Runs the KEGG entry point with null arguments.
		KeggFromAPIIndexer.main2(null);
		assertGenes(pathway("KEGG", "dummy"), "SMURF2", "UBE2D2");

		// Runs NCIIndexer's main through a helper from another test class and returns what it
		// printed.
		String printed = BuildDictionaryAndIndexTest.run(NCIIndexer.class, dir, sites.getAddress().getPort(), 0);
		// The printed genes are Ensembl ids, each followed by " || ".
		assertTrue(printed.contains("[ENSG00000123374 || "));
		assertTrue(printed.contains(", ENSG00000132646 || "));
	}

	@Test
	public void aGeneFoundUnderOneOfItsAliasesIsLinkedNotAddedAgain() {
		DataSource source = new DataSource("ALIASES", "", "");
		// The gene is known under both its name and the alias ALIAS-X1.
		Gene gene = new Gene("GENE-X1", new Vector<String>(Arrays.asList("ALIAS-X1")));
		Pathway first = new Pathway("First of the aliases");
		Pathway second = new Pathway("Second of the aliases");
		SelbeRoIndexFacade.index(first, new Vector<Gene>(Arrays.asList(gene)), source);
		int genes = SelbeRoIndexFacade.getGenes().size();
		// A new gene named by the alias in lower case is matched to the existing gene: nothing is
		// added, and the existing gene is linked to the second pathway.
		SelbeRoIndexFacade.index(second, new Vector<Gene>(Arrays.asList(new Gene("alias-x1", new Vector<String>()))), source);
		assertEquals(genes, SelbeRoIndexFacade.getGenes().size());
		assertEquals(Arrays.asList(gene), SelbeRoIndexFacade.getIndexedGenesForPathway(second));
		assertEquals(Arrays.asList(first, second), SelbeRoIndexFacade.getIndexedPathsForGene(gene));
	}
}
