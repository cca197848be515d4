/*
 * Builds a small local index and dictionary in temporary files, serves both through the RMI
 * launchers on a registry at a free port, and queries them from the same JVM through proxies made
 * over the looked-up stubs. The static file-name fields must be set before the facades create
 * their local instances, and the registry must exist before either launcher runs. The last checks
 * read three text files from the working directory and delete them.
 */
package selbero.remote;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import selbero.dictionary.Definition;
import selbero.dictionary.DictionaryFacade;
import selbero.dictionary.IDictionary;
import selbero.dictionary.LocalDictionary;
import selbero.dictionary.Property;
import selbero.dictionary.Record;
import selbero.dictionary.Source;
import selbero.dictionary.remote.RemoteRMIDictionaryLauncher;
import selbero.index.IBioIndex;
import selbero.index.LocalIndex;
import selbero.index.SelbeRoIndexFacade;
import selbero.index.remote.RemoteRMIIndexLauncher;
import selbero.model.DataSource;
import selbero.model.Gene;
import selbero.model.Pathway;

public class RemoteRMILaunchersTest {

	@Test
	public void bothLaunchersAnswerARemoteClient() throws Exception {
		File indexFile = File.createTempFile("bioindex", ".tmp");
		File dictionaryFile = File.createTempFile("dictionary", ".tmp");
		// createTempFile only reserves a unique name; deleting it leaves no file at that path, and
		// deleteOnExit removes whatever is written there later when the JVM exits.
		indexFile.delete();
		dictionaryFile.delete();
		indexFile.deleteOnExit();
		dictionaryFile.deleteOnExit();
		// These static paths are read when the local instances are created at the facade calls
		// below, so they must be assigned first.
		LocalIndex.INDEX_FILE_NAME = indexFile.getPath();
		LocalDictionary.DICTIONARY_FILE_NAME = dictionaryFile.getPath();

		SelbeRoIndexFacade.setLocalIndexInstance();
		DataSource kegg = new DataSource("KEGG", "", "");
		Gene pcna = new Gene("ENSG00000132646", new Vector<String>(Arrays.asList("PCNA")));
		Gene cdk2 = new Gene("ENSG00000123374", new Vector<String>(Arrays.asList("CDK2")));
		SelbeRoIndexFacade.index(new Pathway("Cell cycle"), new Vector<Gene>(Arrays.asList(pcna, cdk2)), kegg);
		// CDK2 is indexed under both pathways while PCNA is under one only, which is why the CDK2
		// lookup further down expects two pathways.
		SelbeRoIndexFacade.index(new Pathway("p53 pathway"), new Vector<Gene>(Arrays.asList(cdk2)), new DataSource("NCI", "", ""));

		DictionaryFacade.setLocalDictionaryInstance();
		// a query before the record is added: the record is still found afterwards
		assertEquals(0, DictionaryFacade.getDefinitionsForContent("PCNA").size());
		Source ensembl = DictionaryFacade.addSource("ENSEMBL", "Ensembl");
		Property id = ensembl.addProperty("ID", "Ensembl Gene ID");
		Property symbol = ensembl.addProperty("SYMBOL", "Gene Symbol");
		Record record = DictionaryFacade.addRecord();
		record.addDefinition(new Definition<String>(id, "ENSG00000132646"));
		record.addDefinition(new Definition<String>(symbol, "PCNA"));
		DictionaryFacade.commit();

		// the launchers bind in the registry on the default port: send that port to a free one
		final int port = freePort();
		// RMISocketFactory.setSocketFactory can be called only once per JVM. With it, a connection
		// to Registry.REGISTRY_PORT (1099) goes to the free port, so the launchers bind in the
		// registry created next; any other port, such as an exported object's, is used unchanged.
		RMISocketFactory.setSocketFactory(new RMISocketFactory() {
			public Socket createSocket(String host, int p) throws IOException {
				return new Socket(host, p == Registry.REGISTRY_PORT ? port : p);
			}
			public ServerSocket createServerSocket(int p) throws IOException {
				return new ServerSocket(p);
			}
		});
		LocateRegistry.createRegistry(port);
		RemoteRMIIndexLauncher.launch();
		RemoteRMIDictionaryLauncher.launch();

		Registry registry = LocateRegistry.getRegistry("localhost", port);
		// The registry holds Invokable stubs under "bioindex" and "dictionary"; ProxyFactory turns
		// each into the typed interface so calls read as plain method calls.
		IBioIndex index = (IBioIndex) ProxyFactory.createProxy(IBioIndex.class, (Invokable) registry.lookup("bioindex"));
		IDictionary dictionary = (IDictionary) ProxyFactory.createProxy(IDictionary.class, (Invokable) registry.lookup("dictionary"));

		assertEquals("[ENSG00000132646 || PCNA, ENSG00000123374 || CDK2]", index.getGenes().toString());
		assertEquals("[Cell cycle, p53 pathway]", index.getPathways().toString());
		assertEquals("[KEGG, NCI]", index.getDataSources().toString());
		// The query gene carries only the symbol and no ids, yet it is expected to match CDK2's
		// indexed entry and return both of its pathways.
		assertEquals("[Cell cycle, p53 pathway]", index.getIndexedPathsForGene(new Gene("CDK2", new Vector<String>())).toString());
		// The lowercase query is expected to match the stored "PCNA" and return both values of
		// that record.
		assertEquals("[ENSG00000132646, PCNA]", dictionary.getContentSynonyms("pcna").toString());

		assertEquals("2", read("genes.txt"));
		assertEquals("2", read("paths.txt"));
		assertEquals("KEGG|NCI|", read("sources.txt"));
	}

	/**
	 * Port 0 makes the OS pick a free port, which is read back and released; another process could
	 * take it before the registry binds it.
	 */
	private static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/**
	 * The file is deleted after it is read, and the bytes are decoded with the platform default
	 * charset.
	 */
	private static String read(String name) throws IOException {
		File file = new File(name);
		String content = new String(Files.readAllBytes(file.toPath()));
		file.delete();
		return content;
	}
}
