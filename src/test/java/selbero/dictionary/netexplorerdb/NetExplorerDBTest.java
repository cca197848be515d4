/*
 * Tests the annotation folder on a fresh copy made before each test. It covers loading probe sets
 * into the dictionary, searching with AffxFinder, and updating microarrays from HTTP. The update
 * test points the JVM's HTTP proxy at three local servers in turn: the stub sites, a socket server
 * that announces more bytes than it sends, and a server whose zip is cut in half. A
 * DownloadHandler and an observer record events as strings in one list, so the order of callbacks
 * and notifications is compared as a whole.
 */
package selbero.dictionary.netexplorerdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import selbero.dictionary.Definition;
import selbero.dictionary.DictionaryFacade;
import selbero.dictionary.LocalDictionary;
import selbero.dictionary.Record;
import selbero.dictionary.Source;
import selbero.index.LocalIndex;
import standin.RemoteSites;

/**
 * NetExplorerDB finds its folder as the class-path resource /affymetrics. The tests put a fresh
 * copy of the shipped folder into the test classes, which come first on the class path, so the
 * build output keeps the shipped files.
 */
public class NetExplorerDBTest {

	/**
	 * The source of each copy. Tests change only the copy.
	 */
	private static final File SHIPPED = new File("src/main/resources/affymetrics");
	private static File folder;

	@Before
	public void copyShippedFolder() throws Exception {
		// The directory of the test classes, found from the code source URL. The copy goes under
		// it as affymetrics.
		folder = new File(new File(NetExplorerDBTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "affymetrics");
		// Removes what an earlier test left behind. Files.copy without a replace option would
		// throw on files that already exist.
		deleteFolder();
		folder.mkdir();
		for (File file : SHIPPED.listFiles()) {
			Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
		}
	}

	@AfterClass
	public static void deleteFolder() {
		// A missing folder is left alone. Direct entries are deleted first because File.delete
		// removes only an empty folder.
		if (folder.isDirectory()) {
			for (File file : folder.listFiles()) {
				file.delete();
			}
			folder.delete();
		}
	}

	@Test
	public void loadsTheProbeSetsIntoTheDictionaryAndFindsThemOnASecondRun() throws Exception {
		// Fresh paths with no file, so the first run starts with neither dictionary nor index.
		LocalDictionary.DICTIONARY_FILE_NAME = tempFile("dictionary");
		LocalIndex.INDEX_FILE_NAME = tempFile("bioindex");
		Main_TestNetExplorerDB.main(new String[0]);

		for (String id : Arrays.asList("GENE-SYMBOL", "ENSEMBL", "ENTREZ-GENE", "SWISSPROT")) {
			assertNotNull(id, DictionaryFacade.getSourceByID(id));
		}
		Source probeSets = DictionaryFacade.getSourceByID("hg-u133-plus");
		assertEquals(6, DictionaryFacade.getAllRecords().size());
		// One record holds every value of probe set 1007_s_at. The field "DDR1 /// MIR4640" seen
		// in the finder test becomes two definitions, DDR1 and MIR4640.
		assertEquals(Arrays.asList("1007_s_at", "DDR1", "MIR4640", "ENSG00000204580", "ENSG00000215522", "780", "100616237", "Q08345"),
				contents(DictionaryFacade.getRecordForContentInSource(probeSets, "1007_s_at").get(0)));
		assertTrue(new File(LocalDictionary.DICTIONARY_FILE_NAME).length() > 0);

		// the annotation file gains a probe set: the second run adds its record and finds the others
		String newRow = Files.readAllLines(new File(folder, "hg-u133-plus.csv").toPath()).get(2).replace("\"1053_at\"", "\"1552256_a_at\"");
		append(newRow + "\n");
		Main_TestNetExplorerDB.main(new String[0]);
		// Six old records plus one new. 1053_at still has a single record, so the rerun did not
		// duplicate it.
		assertEquals(7, DictionaryFacade.getAllRecords().size());
		assertEquals(1, DictionaryFacade.getRecordForContentInSource(probeSets, "1053_at").size());
		assertEquals(Arrays.asList("1552256_a_at", "RFC2", "ENSG00000049541", "5982", "P35250"),
				contents(DictionaryFacade.getRecordForContentInSource(probeSets, "1552256_a_at").get(0)));
	}

	@Test
	public void findsExactAndPartialMatchesWithTheColumnsInFileOrder() throws Exception {
		Vector<String> columns = new Vector<String>(Arrays.asList("Gene Symbol", "Probe Set ID"));
		// Values are separated by commas here. Rows follow file order, 1007_s_at first, and
		// columns also come back in file order, probe set first, though Gene Symbol was listed
		// first.
		assertEquals(Arrays.asList("[1007_s_at, DDR1 /// MIR4640]", "[201746_at, TP53]"),
				rows(new AffxFinder("Probe Set ID", "201746_at, 1007_s_at", "hg-u133-plus", columns).doSearch().get("hg-u133-plus")));

		// exact compares the whole field, partial looks for the value inside it
		assertEquals(Arrays.asList("[201746_at, TP53]"),
				rows(new AffxFinder("Gene Symbol", "DDR1\nTP53", "hg-u133-plus", columns, true).doSearch().get("hg-u133-plus")));
		// With partial matching, "DDR1" lies inside "DDR1 /// MIR4640" and matches. The exact
		// search above found only TP53.
		assertEquals(Arrays.asList("[1007_s_at, DDR1 /// MIR4640]", "[201746_at, TP53]"),
				rows(new AffxFinder("Gene Symbol", "DDR1\nTP53", "hg-u133-plus", columns, false).doSearch().get("hg-u133-plus")));

		// a probe set id is unique in a file: once found, a value is not looked for again
		assertEquals(Arrays.asList("[1007_s_at, DDR1 /// MIR4640]"),
				rows(new AffxFinder("Probe Set ID", "_s_at", "hg-u133-plus", columns, false).doSearch().get("hg-u133-plus")));

		// the scan stops once every probe set id was found: a line it cannot read is never reached
		append("\n");
		// Rows again come in file order, 1053_at before 117_at, although 117_at was asked for
		// first.
		assertEquals(Arrays.asList("[1053_at, RFC2]", "[117_at, HSPA6]"),
				rows(new AffxFinder("Probe Set ID", "117_at, 1053_at", "hg-u133-plus", columns).doSearch().get("hg-u133-plus")));
	}

	@Test
	public void updatesTheOutdatedAndTheMissingMicroarrayFromTheServer() throws Exception {
		// Stub sites on a free port. The zip path below is the HG-U133A annotation file they
		// serve.
		HttpServer sites = RemoteSites.start(0, new File("stubs/sites"));
		String zip = "metadata.example/netexplorer/annotations/HG-U133A.na27.annot.csv.zip";
		byte[] zipped = Files.readAllBytes(new File("stubs/sites", zip).toPath());
		ServerSocket wrongLength = wrongContentLength(zipped);
		File brokenSites = Files.createTempDirectory("sites").toFile();
		new File(brokenSites, zip).getParentFile().mkdirs();
		// Half of the zip is served with a length that matches it, so the download completes and
		// unzipping fails.
		Files.write(new File(brokenSites, zip).toPath(), Arrays.copyOf(zipped, zipped.length / 2));
		HttpServer broken = RemoteSites.start(0, brokenSites);
		try {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "" + sites.getAddress().getPort());
			NetExplorerDB db = NetExplorerDB.getLocalDB();
			final List<String> events = new ArrayList<String>();
			// Observer notifications go into the same list as "changed", which shows where they
			// fall among the download events.
			db.addObserver((o, arg) -> events.add("changed"));
			Vector<UpdateNeed> needs = db.checkForUpdates();
			assertEquals(2, needs.size());
			assertEquals(UpdateNeed.OUTDATED, needs.get(0).getType());
			assertEquals("hg-u133-plus", needs.get(0).getLocalMicroarray().getID());
			assertEquals(UpdateNeed.NOT_IN_LOCAL_BD, needs.get(1).getType());
			assertEquals("hgu133a", needs.get(1).getRemoteMicroarray().getID());

			// the file server announces more bytes than it sends
			System.setProperty("http.proxyPort", "" + wrongLength.getLocalPort());
			try {
				// Expected events: "start", then the error, with no "downloaded".
				db.doUpdate(needs.get(1), recorder(events));
				fail();
			} catch (IOException e) {
				assertEquals(Arrays.asList("start", "error The downloaded length does not match the content-length"), events);
			}
			// A failed download leaves no csv file and still one microarray.
			assertFalse(new File(folder, "hgu133a.csv").exists());
			assertEquals(1, db.getMicroarrays().size());

			// the file server sends the whole of a zip that is cut short: unzipping it fails
			System.setProperty("http.proxyPort", "" + broken.getAddress().getPort());
			events.clear();
			try {
				db.doUpdate(needs.get(1), recorder(events));
				fail();
			} catch (IOException e) {
				// This time the download completes, so "downloaded" comes before the unzip error.
				assertEquals(Arrays.asList("start", "downloaded", "error Unexpected end of ZLIB input stream"), events);
			}
			assertEquals(1, db.getMicroarrays().size());

			System.setProperty("http.proxyPort", "" + sites.getAddress().getPort());
			events.clear();
			// Each successful update sends its observer notification after "finish".
			db.doUpdate(needs.get(0), recorder(events));
			db.doUpdate(needs.get(1), recorder(events));
			assertEquals(Arrays.asList("start", "downloaded", "finish", "changed", "start", "downloaded", "finish", "changed"), events);
			assertTrue(read("hgu133a.csv").contains("\"201746_at\",\"Human Genome U133A Array\""));
			assertEquals(8, read("hg-u133-plus.csv").split("\n").length);
			assertTrue(read("metadata.ndb").contains("hgu133a.url=http://metadata.example/netexplorer/annotations/HG-U133A.na27.annot.csv.zip"));
			assertTrue(read("metadata.ndb").contains("hg-u133-plus.probesets=7"));
			// After both updates nothing is left to update.
			assertEquals(0, db.checkForUpdates().size());

			// every microarray is searched for every value, though probe set ids are shared
			HashMap<String, Vector<String[]>> found = new AffxFinder("Probe Set ID", "201746_at", null,
					new Vector<String>(Arrays.asList("GeneChip Array"))).doSearch();
			// With a null microarray, both hg-u133-plus and hgu133a are searched, and each gets
			// its own entry keyed by id.
			assertEquals(Arrays.asList("[Human Genome U133 Plus 2.0 Array]"), rows(found.get("hg-u133-plus")));
			assertEquals(Arrays.asList("[Human Genome U133A Array]"), rows(found.get("hgu133a")));
		} finally {
			// The servers are stopped in finally, so a failed assertion does not leave their ports
			// bound.
			sites.stop(0);
			broken.stop(0);
			wrongLength.close();
		}
	}

	/** Answers each request with the body and a Content-Length 100 bytes larger, then closes. */
	private static ServerSocket wrongContentLength(final byte[] body) throws IOException {
		// Port 0 for a free port, a backlog of 5, and bound to loopback only.
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			// Closing the server makes accept throw. The exception is caught, and the loop test
			// then ends the thread.
			while (!server.isClosed()) {
				try (Socket socket = server.accept()) {
					// reads the request up to the blank line that ends its headers
					InputStream in = socket.getInputStream();
					// seen counts how much of CR LF CR LF has matched. A CR that breaks the match
					// restarts at 1, since it can begin a new one. For example, \r\n\r\r\n\r\n
					// goes 1, 2, 3, 1, 2, 3, 4.
					for (int seen = 0, c; seen < 4 && (c = in.read()) != -1; ) {
						seen = c == "\r\n\r\n".charAt(seen) ? seen + 1 : c == '\r' ? 1 : 0;
					}
					OutputStream out = socket.getOutputStream();
					// The announced length is 100 bytes more than the body. The socket closes
					// after the body, so the client gets fewer bytes than announced.
					out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + (body.length + 100) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
					out.write(body);
				} catch (IOException e) {
				}
			}
		});
		// A daemon thread, so the accept loop cannot keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	/**
	 * Each callback adds a tag, and errors add their message too, so tests compare the exact
	 * sequence.
	 */
	private static DownloadHandler recorder(final List<String> events) {
		return new DownloadHandler() {
			public void downloadStart(int totalBytes) { events.add("start"); }
			public void downloadDownloaded(int actualBytes, int actualLineCount) { events.add("downloaded"); }
			public void downloadStopped() { events.add("stopped"); }
			public void downloadError(String errorMessage) { events.add("error " + errorMessage); }
			public void downloadFinish() { events.add("finish"); }
		};
	}

	/**
	 * Turns each row into Arrays.toString text, such as [201746_at, TP53], so lists can be
	 * compared.
	 */
	private static List<String> rows(Vector<String[]> rows) {
		List<String> toret = new ArrayList<String>();
		for (String[] row : rows) {
			toret.add(Arrays.toString(row));
		}
		return toret;
	}

	/**
	 * Definition contents in record order.
	 */
	private static List<Object> contents(Record record) {
		List<Object> toret = new ArrayList<Object>();
		for (Definition definition : record.getDefinitions()) {
			toret.add(definition.getContent());
		}
		return toret;
	}

	/**
	 * Appends to the copy of hg-u133-plus.csv in the test classes folder, not to the shipped file.
	 */
	private static void append(String text) throws IOException {
		Files.write(new File(folder, "hg-u133-plus.csv").toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
	}

	private static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(folder, name).toPath()), StandardCharsets.UTF_8);
	}

	private static String tempFile(String prefix) throws IOException {
		File file = File.createTempFile(prefix, ".tmp");
		// Only the unique path is kept: the file is removed at once so the code under test starts
		// with no file. deleteOnExit still removes anything later written at that path.
		file.delete();
		file.deleteOnExit();
		return file.getPath();
	}
}
