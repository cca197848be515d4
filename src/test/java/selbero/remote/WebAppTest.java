/*
 * Tests the webapp end to end. A child JVM writes the index and dictionary with the facades, then
 * this JVM points its file names at them and starts Jetty on an ephemeral port. Tests call the
 * REST and CARGO servlets over HTTP, and call the remote facades, the plug-in search and the
 * applet through the invoker servlet. The http.proxy properties route those clients to Jetty.
 * ObjectCoder's encoding of null, objects and unaccepted classes is checked directly. All tests
 * share the static folder, server and base URL that start() sets once for the class.
 */
package selbero.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Date;
import java.util.Scanner;
import java.util.Set;
import java.util.Vector;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import selbero.FacadeController;
import selbero.aibench.SelbeRoSearch;
import selbero.dictionary.Definition;
import selbero.dictionary.DictionaryFacade;
import selbero.dictionary.LocalDictionary;
import selbero.dictionary.Property;
import selbero.dictionary.Record;
import selbero.gui.SelbeRoUIController;
import selbero.gui.applet.SelbeRoApplet;
import selbero.index.LocalIndex;
import selbero.index.SelbeRoIndexFacade;
import selbero.model.DataSource;
import selbero.model.Gene;
import selbero.model.Pathway;

/**
 * The webapp from its web.xml in Jetty, over an index and a dictionary that another JVM wrote with
 * the facades, so that the servlets load them from their files as the server does.
 */
public class WebAppTest {

	/**
	 * Temporary folder holding the written index and dictionary; emptied and removed by stop().
	 */
	private static File dir;
	private static Server server;
	private static String base;

	/** Writes the index and the dictionary into the folder args[0]. */
	public static void main(String[] args) {
		// These names must match the ones start() assigns after the child exits, or the servlets
		// would look for other files.
		LocalIndex.INDEX_FILE_NAME = args[0] + "/bioindex_51";
		LocalDictionary.DICTIONARY_FILE_NAME = args[0] + "/dictionary";
		FacadeController.configureLocal();
		Gene pcna = new Gene("ENSG00000132646", ids("5111", "PCNA"));
		// CDK2 has no ids and no dictionary record, so the /genes answer shows its indexed name
		// ENSG00000123374 instead of a symbol.
		Gene cdk2 = new Gene("ENSG00000123374", ids());
		SelbeRoIndexFacade.index(pathway("Cell cycle", "hsa04110"), new Vector<Gene>(Arrays.asList(pcna, cdk2)), new DataSource("KEGG", "", ""));
		SelbeRoIndexFacade.index(pathway("DNA Replication", "REACT_383"), new Vector<Gene>(Arrays.asList(pcna)), new DataSource("REACTOME", "", ""));
		Property ensembl = DictionaryFacade.addSource("ENSEMBL", "Ensembl").addProperty("Ensembl", "Ensembl");
		// The GENE-SYMBOL source is what getSynonymforIdsInSource("GENE-SYMBOL", ...) resolves
		// against in the remote test.
		Property symbol = DictionaryFacade.addSource("GENE-SYMBOL", "Gene Symbol").addProperty("Gene Symbol", "Gene Symbol");
		Record record = DictionaryFacade.addRecord();
		record.addDefinition(new Definition<String>(ensembl, "ENSG00000132646"));
		record.addDefinition(new Definition<String>(symbol, "PCNA"));
		DictionaryFacade.commit();
	}

	/**
	 * The source id set here is what the REST answers print after the name, as in "Cell cycle
	 * [id=hsa04110]".
	 */
	private static Pathway pathway(String name, String id) {
		Pathway path = new Pathway(name);
		path.setSourceID(id);
		return path;
	}

	private static Vector<String> ids(String... ids) {
		return new Vector<String>(Arrays.asList(ids));
	}

	@BeforeClass
	public static void start() throws Exception {
		// The child runs this class's main with the same java binary and class path and shares
		// this console; a nonzero exit fails the whole class before the server starts.
		dir = Files.createTempDirectory("webapp").toFile();
		Process writer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), WebAppTest.class.getName(), dir.getPath()).inheritIO().start();
		assertEquals(0, writer.waitFor());
		LocalIndex.INDEX_FILE_NAME = dir + "/bioindex_51";
		LocalDictionary.DICTIONARY_FILE_NAME = dir + "/dictionary";

		// Port 0 binds an ephemeral port on the loopback only; the real port is read back from the
		// first connector once the server has started.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		server.setHandler(new WebAppContext("src/main/webapp", "/server"));
		server.start();
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		base = "http://127.0.0.1:" + port + "/server";
		// the clients reach the fixed InvokerServlet.SERVLET_URL through this Jetty as their proxy
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		// listFiles goes one level only, which is enough because main writes plain files directly
		// into the folder.
		for (File file : dir.listFiles())
			file.delete();
		dir.delete();
	}

	/**
	 * The "\A" delimiter makes next() return the whole body as one token; an empty body would make
	 * next() throw NoSuchElementException.
	 */
	private static String get(String path) throws Exception {
		InputStream in = new URL(base + path).openStream();
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return body;
	}

	@Test
	public void restListsPathwaysAndGenes() throws Exception {
		assertEquals("Cell cycle [id=hsa04110]\nDNA Replication [id=REACT_383]\n", get("/pathways"));
		// "pcna" matches the stored PCNA, and the unknown XYZ still gets a line, with no pathways
		// after it.
		String forGenes = get("/pathways?genes=pcna,XYZ");
		assertTrue(forGenes, forGenes.contains("PCNA\tCell cycle [id=hsa04110]\tDNA Replication [id=REACT_383]\n"));
		assertTrue(forGenes, forGenes.contains("XYZ\n"));
		// The source in the path is lowercase, yet only the REACTOME pathway is expected.
		assertEquals("DNA Replication [id=REACT_383]\n", get("/pathways/reactome"));
		// the symbol from the dictionary where it has one, else the indexed name
		assertEquals("Cell cycle [hsa04110]\tPCNA\tENSG00000123374\n", get("/genes?pathways=hsa04110"));
	}

	@Test
	public void restCountsAndHelp() throws Exception {
		// Each source is listed in lowercase with its pathway count: KEGG and REACTOME each index
		// one pathway.
		assertEquals("kegg\t1 pathways\nreactome\t1 pathways\n", get("/sources"));
		assertEquals("2", get("/totalgenes"));
		assertEquals("2", get("/totalpaths"));
		// The answer is expected to be Date.toString of the index file's modification time.
		assertEquals("" + new Date(new File(dir, "bioindex_51").lastModified()), get("/lastmodified"));
		String help = get("/");
		assertTrue(help, help.contains("http://www.bioindex-server.example/server/pathways"));
		assertFalse(help.contains("%%HOST%%"));
	}

	@Test
	public void cargoListsThePathwaysOfAGene() throws Exception {
		String page = get("/cargo?ensemblId=ENSG00000132646");
		assertTrue(page, page.contains("<img src='./images/kegg22.png'>"));
		// The KEGG id hsa04110 appears in the link as map04110.
		assertTrue(page, page.contains("<a href='http://www.genome.ad.jp/kegg/pathway/map/map04110.html' target='_blank'>Cell cycle</a>"));
		assertTrue(page, page.contains("<img src='./images/reactome22.png'>"));
		assertTrue(page, page.contains("ST_ID=REACT_383' target='_blank'>DNA Replication</a>"));
		assertTrue(get("/cargo?ensemblId=ENSG00000000000").contains("gene not found!"));
		assertTrue(get("/cargo").contains("Welcome to SelbeRo's CARGO Widget"));
	}

	@Test
	public void remoteFacadesAnswerThroughTheInvokerServlet() throws Exception {
		// The host name is never resolved directly: the proxy properties send these requests to
		// the local Jetty.
		FacadeController.configureForRemoteConnection("www.invoker-host.example");
		// no parameter, one, and two in their order; a null answer comes back as null
		assertEquals(2, SelbeRoIndexFacade.getGenes().size());
		// The result map is keyed by the gene symbol, so "pcna" is found under "PCNA".
		Set<Gene> pcna = SelbeRoIndexFacade.getGenesFromIds(ids("pcna")).get("PCNA");
		assertEquals("[Cell cycle, DNA Replication]", "" + SelbeRoIndexFacade.getIndexedPathsForGene(pcna.iterator().next()));
		assertEquals(ids("ENSG00000132646", "PCNA"), DictionaryFacade.getContentSynonyms("pcna"));
		// Of the ids "5111" and "PCNA", only PCNA has a GENE-SYMBOL value, and that value is
		// returned.
		assertEquals("PCNA", DictionaryFacade.getSynonymforIdsInSource("GENE-SYMBOL", ids("5111", "PCNA")));
		// PCNA is a symbol, not an ENSEMBL id, so no synonym is found and null comes back.
		assertNull(DictionaryFacade.getSynonymforIdsInSource("ENSEMBL", ids("PCNA")));
		// a failing call on the server reaches the caller as an exception
		try {
			// The server-side failure arrives as a RemoteException; the facade method does not
			// declare it, so the dynamic proxy wraps it in UndeclaredThrowableException.
			SelbeRoIndexFacade.getIndexedGenesForPathway(new Pathway("not indexed"));
			fail();
		} catch (UndeclaredThrowableException e) {
			assertTrue(e.getCause() instanceof RemoteException);
		}
	}

	@Test
	public void invokerServletCallsOnlyMethodsOfTheRemoteInterfaces() {
		try {
			// The servlet is expected to refuse this method with HTTP 500, and the requester
			// reports it as a RemoteException whose cause carries the status.
			new ServletRequester("pathjamindex").invoke("getIndexLastModified", new String[0], new String[0]);
			fail();
		} catch (RemoteException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("500"));
		}
	}

	@Test
	public void objectCoderDecodesOnlyTheClassesOfTheRemoteCalls() {
		try {
			// File is serializable, but it is not among the classes decoding accepts, so decoding
			// fails with InvalidClassException wrapped in a RuntimeException.
			ObjectCoder.decodeObject(ObjectCoder.encodeObject(new File("genes.txt")));
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof InvalidClassException);
		}
	}

	@Test
	public void objectCoderKeepsNullAndObjects() {
		assertEquals("[[<null>]]", ObjectCoder.encodeObject(null));
		Gene gene = new Gene("ENSG00000132646", ids("PCNA"));
		// A null element in the array survives the round trip as null next to the decoded gene.
		Object[] back = ObjectCoder.decodeObjects(ObjectCoder.encodeObjects(new Object[] {gene, null}));
		assertEquals(gene, back[0]);
		assertEquals(gene.toString(), back[0].toString());
		assertNull(back[1]);
		try {
			// A plain Object cannot be encoded, and the failure is a RuntimeException.
			ObjectCoder.encodeObject(new Object());
			fail();
		} catch (RuntimeException e) {
		}
	}

	@Test
	public void pluginOperationSearchesThroughTheBackEnd() {
		SelbeRoSearch operation = new SelbeRoSearch();
		operation.setQuery("pcna");
		// The result is keyed by symbol, and the gene inside is named by its Ensembl id.
		Set<Gene> found = operation.search().getResult().get("PCNA");
		assertEquals("ENSG00000132646", found.iterator().next().getName());
	}

	@Test
	public void appletQueriesEachIdOfItsListInOrder() throws Exception {
		SelbeRoApplet applet = new SelbeRoApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			// Every parameter name gets the invoker host, so the applet's HOST lookup gets it too.
			public String getParameter(String name) { return "www.invoker-host.example"; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		applet.init();
		applet.start();
		// The CRLF-separated list with a trailing newline yields three ids in order.
		applet.searchGenes("pcna\r\nXYZ\r\ncdk2\r\n");
		// The search finishes on another thread, so the result is polled every 100 ms for about 10
		// seconds at most.
		for (int i = 0; i < 100 && SelbeRoUIController.getCurrent_query_result() == null; i++)
			Thread.sleep(100);
		assertArrayEquals(new String[] {"pcna", "XYZ", "cdk2"}, SelbeRoUIController.getCurrentQuery());
		assertEquals(3, SelbeRoUIController.getCurrent_query_result().getResult().size());
		// Size 3 with a null under XYZ means the unknown id keeps its key but has no genes.
		assertNull(SelbeRoUIController.getCurrent_query_result().getResult().get("XYZ"));
	}
}
