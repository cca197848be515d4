/*
 * Runs the whole build with HTTP and FTP routed through proxy settings to a local server of
 * stubs/sites, then reruns parts of it. The first build must back up the old dictionary and index,
 * and write new ones with 13 records and four sources. A second Indexer process must find
 * everything indexed and leave the index file untouched. With the server stopped, it must report
 * all four sources failed and exit with 1. The test then serves a mart file of its own to update
 * Ensembl, and cuts the dictionary short to check that a viewer leaves it alone.
 */
package selbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import selbero.dictionary.DictionaryFacade;
import selbero.dictionary.DictionaryViewer;
import selbero.dictionary.Source;
import selbero.dictionary.ensembl.CreateDictionaryFromEnsembl;
import selbero.index.PlainTextIndexViewer;
import selbero.index.SelbeRoIndexFacade;
import selbero.index.indexer.Indexer;
import selbero.model.DataSource;
import standin.RemoteSites;

/**
 * The dictionary and the index built from the remote-sites stand-in, indexing
 * again, indexing with the sites gone, and the two viewers.
 */
public class BuildDictionaryAndIndexTest {

	/**
	 * Captures what the job prints on System.out and restores the original stream even if the job
	 * throws. Autoflush makes every print reach the buffer.
	 */
	static String printed(Runnable job) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			job.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	/** Runs the program in a JVM of its own in the folder, through the sites' port, and returns its output. */
	public static String run(Class<?> program, File dir, Object port, int exit) throws Exception {
		// The child JVM uses the same java binary and class path, with proxy properties that send
		// its HTTP and FTP to the given local port. Standard error is merged, so the returned text
		// holds both streams.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + port,
				"-Dftp.proxyHost=127.0.0.1", "-Dftp.proxyPort=" + port, program.getName())
				.directory(dir).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Output is read to its end before waitFor, so a full pipe cannot block the child.
		for (int read; (read = process.getInputStream().read(buffer)) != -1;)
			out.write(buffer, 0, read);
		assertEquals(exit, process.waitFor());
		return out.toString();
	}

	@Test
	public void buildsFromTheSitesSkipsWhatIsIndexedAndFailsEverySourceWithoutThem() throws Exception {
		// Port 0 lets the system pick a free port, which is read back on the next line.
		HttpServer sites = RemoteSites.start(0, new File("stubs/sites"));
		String port = String.valueOf(sites.getAddress().getPort());
		// Proxies are also set in this JVM, for the main methods called in-process.
		for (String scheme : new String[] { "http", "ftp" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", port);
		}
		File dir = Files.createTempDirectory("build").toFile();
		File dictionary = new File(dir, "dictionary");
		File index = new File(dir, "bioindex_51");
		// The old files get known contents so their backups can be recognised by text.
		Files.write(dictionary.toPath(), "old dictionary".getBytes());
		Files.write(index.toPath(), "old index".getBytes());

		String out = printed(() -> BuildDictionaryAndIndex.main(new String[] { dictionary.getPath(), index.getPath() }));
		assertTrue(out.contains("There were 0 errors"));
		for (String name : new String[] { "dictionary", "bioindex_51" }) {
			File[] backups = dir.listFiles((d, fileName) -> fileName.startsWith(name + "bak_"));
			assertEquals(1, backups.length);
			// The bioindex_51 backup must hold "old index", hence the replace on the expected
			// text.
			assertEquals("old " + name.replace("bioindex_51", "index"), new String(Files.readAllBytes(backups[0].toPath())));
		}
		assertTrue(dictionary.length() > 0);
		assertEquals(13, DictionaryFacade.getAllRecords().size());
		List<String> sources = new ArrayList<String>();
		for (DataSource source : SelbeRoIndexFacade.getDataSources())
			sources.add(source.getName() + " " + SelbeRoIndexFacade.getPathwaysFromDataSource(source).size());
		// The list checks both the order of the sources and the number of pathways in each.
		assertEquals(Arrays.asList("KEGG 4", "REACTOME 3", "NCI 3", "BIOCARTA 3"), sources);

		String viewed = printed(() -> {
			PlainTextIndexViewer.main(null);
			DictionaryViewer.main(null);
		});
		// (?s) lets .* span lines. The pattern needs the two Ensembl ids directly below that KEGG
		// pathway, after exactly one line in between.
		assertTrue(viewed.matches("(?s).*in \\[KEGG\\] Ubiquitin mediated proteolysis\n[^\n]*\n  \\|-- ENSG00000108854\n  \\|-- ENSG00000131508\n.*"));
		assertTrue(viewed.contains("in [BIOCARTA] TGF beta signaling pathway"));
		assertTrue(viewed.contains("[Gene Symbol] - {V}{SMURF2}"));

		// Indexer started on its own: every pathway is found indexed already
		long written = index.lastModified();
		// The short and the long message for an indexed pathway are both expected.
		out = run(Indexer.class, dir, port, 0);
		assertTrue(out.contains("Path Cell cycle ya indexado"));
		assertTrue(out.contains("Pathway 'TGF beta signaling pathway' (source: BIOCARTA) already indexed!"));
		assertTrue(out.contains("There were 0 errors"));
		// An unchanged modification time shows the index file was not rewritten.
		assertEquals(written, index.lastModified());

		// without the sites every source fails, and the exception comes once all four were tried
		sites.stop(0);
		// The stopped server leaves nothing at the port, so every download fails and the process
		// must exit with 1.
		out = run(Indexer.class, dir, port, 1);
		for (String source : new String[] { "KEGG", "REACTOME", "NCI", "BIOCARTA" })
			assertTrue(out.contains(source + " FAIL"));
		assertTrue(out.indexOf("BIOCARTA FAIL") < out.indexOf("java.lang.Exception: There were 4 errors indexing"));
		assertEquals(written, index.lastModified());

		// a repeated mart row adds no probe set or symbol again when it has lowercase letters
		Source ensembl = DictionaryFacade.getSourceByID("ENSEMBL");
		assertEquals(6, DictionaryFacade.getRecordForContentInSource(ensembl, "ENSG00000147889").get(0).getDefinitions().size());
		File mart = new File(dir, "sites/www.ensembl.org/biomart/martservice");
		mart.getParentFile().mkdirs();
		// The two rows are the same except for the probe set column.
		String row = "ENSG00000147894\tC9orf72\tQ96LT7\t%s\t203228\n";
		Files.write(mart.toPath(), (String.format(row, "1554067_at") + String.format(row, "1559634_at")).getBytes());
		// This server serves the temporary sites folder, where the mart file was written under the
		// host and service path.
		sites = RemoteSites.start(0, new File(dir, "sites"));
		// Only the HTTP port is switched to the new server.
		System.setProperty("http.proxyPort", String.valueOf(sites.getAddress().getPort()));
		CreateDictionaryFromEnsembl.create(true);
		sites.stop(0);
		// The gene gets as many definitions as the one checked above, although two rows named it.
		assertEquals(6, DictionaryFacade.getRecordForContentInSource(ensembl, "ENSG00000147894").get(0).getDefinitions().size());

		// a dictionary file that cannot be read, here cut short, is left as it is
		byte[] cut = Arrays.copyOf(Files.readAllBytes(dictionary.toPath()), (int) dictionary.length() / 2);
		Files.write(dictionary.toPath(), cut);
		// The viewer runs in its own JVM and must still exit with 0.
		run(DictionaryViewer.class, dir, port, 0);
		// The same length shows the viewer neither rewrote nor deleted the file.
		assertEquals(cut.length, dictionary.length());
	}
}
