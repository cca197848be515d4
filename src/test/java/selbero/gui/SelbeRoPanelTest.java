/*
 * Drives the desktop panel end to end: the one-time setup builds the small index, shows the frame
 * that SelbeRoUIController builds and submits a four-id query, and each test then reads the
 * resulting Swing state on the event thread. The labels, label and shownTable helpers walk the
 * JTree models and the controller's current component, and they read text through the same
 * renderers the panel paints with. All tests share the frame and the controller's static
 * selection. The test that submits a slower query ends by submitting the same four ids again, so
 * the state the others expect comes back.
 */
package selbero.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.io.File;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Test;

import selbero.QueryRunner;
import selbero.dictionary.SmallIndex;
import selbero.model.Gene;

/**
 * The desktop panel after a search, started the way the launcher starts it: the trees, the cross
 * table and a save of it.
 */
public class SelbeRoPanelTest {

	/**
	 * The one window all tests read from, created in search before any test runs.
	 */
	private static JFrame frame;

	@BeforeClass
	public static void search() throws Exception {
		// Builds the index that the query is answered from, before the UI that searches it is
		// created.
		SmallIndex.build();
		frame = new JFrame("SelbeRo Tool");
		frame.setContentPane(SelbeRoUIController.initializeSelbeRoUI(frame));
		frame.setSize(1000, 700);
		frame.setVisible(true);
		// Three of the ids are indexed genes and XYZ is not, so the genes tree is expected to show
		// XYZ as a gene with no pathways.
		SelbeRoUIController.setCurrentQuery("CDK2,TP53,PCNA,XYZ".split(","));
		// setCurrentQuery returns before the result is in, so this polls for up to 30 seconds; if
		// no selection comes, the tests fail on their own assertions rather than here.
		long end = System.currentTimeMillis() + 30000;
		while (SelbeRoUIController.getCurrentUserSelection() == null && System.currentTimeMillis() < end)
			Thread.sleep(100);
		// An empty task run through invokeAndWait returns only after every event already queued
		// has run, so the tree and table updates the query posted are done before any test reads
		// them.
		Swing.onEDT(new Runnable() {
			public void run() {
			}
		});
	}

	/** The rendered label of each child of node, mapped to the labels of its own children. */
	private static Map<String, List<String>> labels(JTree tree, DefaultMutableTreeNode node) {
		// Maps each child's rendered label to a flat list: for a gene, the label of its folder
		// node followed by that folder's children; for any other node with children, its own
		// children; and for a leaf, an empty list.
		Map<String, List<String>> toret = new HashMap<String, List<String>>();
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
			List<String> below = new ArrayList<String>();
			// A gene's children sit under one folder node, its first child, so CDK2 gives
			// ["Pathways containing this gene [2]", "Cell cycle [4 genes]", "G1/S transition [5
			// genes]"]; a pathway node is its own folder.
			DefaultMutableTreeNode folder = child.getChildCount() > 0 && !(child.getUserObject() instanceof Gene)
					? child : child.getChildCount() > 0 ? (DefaultMutableTreeNode) child.getChildAt(0) : null;
			// The folder's label is added only when it is a separate node, so a pathway's list in
			// the paths tree holds just its gene labels.
			if (folder != child && folder != null)
				below.add(label(tree, folder));
			for (int j = 0; folder != null && j < folder.getChildCount(); j++)
				below.add(label(tree, folder.getChildAt(j)));
			toret.put(label(tree, child), below);
		}
		return toret;
	}

	/**
	 * Asks the tree's renderer for the component it would paint (not selected, collapsed, a leaf,
	 * row 0, no focus) and reads its text, so the friendly names and counts the renderer adds are
	 * what the tests compare; a renderer that does not return a JLabel fails the cast.
	 */
	private static String label(JTree tree, Object node) {
		return ((JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, true, 0,
				false)).getText();
	}

	@Test
	public void showsBothTreesWithFriendlyNamesAndCounts() throws Exception {
		// Values are gathered into final holders on the event thread and asserted afterwards on
		// the test thread, so a failing assertion reaches JUnit instead of the event thread.
		final Map<String, Map<String, List<String>>> trees = new HashMap<String, Map<String, List<String>>>();
		final List<String> selected = new ArrayList<String>();
		final List<Boolean> tabs = new ArrayList<Boolean>();
		Swing.onEDT(new Runnable() {
			public void run() {
				// Each tree is keyed by the text of its root, "Genes involved" or "Paths
				// involved".
				for (JTree tree : Swing.find(frame.getContentPane(), JTree.class)) {
					DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
					trees.put(root.getUserObject().toString(), labels(tree, root));
				}
				for (Gene gene : SelbeRoUIController.getCurrentUserSelection().getGenes())
					selected.add(gene.getName());
				JTabbedPane pane = Swing.find(frame.getContentPane(), JTabbedPane.class).get(0);
				// True only when the pane is on screen, its first tab is enabled and its second
				// tab is disabled.
				tabs.add(pane.isShowing() && pane.isEnabledAt(0) && !pane.isEnabledAt(1));
			}
		});

		Map<String, List<String>> genes = trees.get("Genes involved");
		// The three genes that were found, plus the entry for XYZ.
		assertEquals(4, genes.size());
		assertEquals(Arrays.asList("Pathways containing this gene [2]", "Cell cycle [4 genes]", "G1/S transition [5 genes]"),
				genes.get("Gene CDK2 [2 pathways]"));
		assertEquals(Arrays.asList("Pathways containing this gene [2]", "Cell cycle [4 genes]", "p53 pathway [3 genes]"),
				genes.get("Gene TP53 [2 pathways]"));
		assertEquals(Arrays.asList("Pathways containing this gene [2]", "DNA replication [2 genes]", "G1/S transition [5 genes]"),
				genes.get("Gene PCNA [2 pathways]"));
		// The XYZ node has no children, so its list is empty.
		assertEquals(Arrays.asList(), genes.get("[XYZ]: no pathways found for this gene"));

		Map<String, List<String>> paths = trees.get("Paths involved");
		// The keys of a HashMap compare equal to a TreeSet because Set.equals looks only at the
		// elements.
		assertEquals(new TreeSet<String>(Arrays.asList("Cell cycle [4 genes]", "DNA replication [2 genes]",
				"p53 pathway [3 genes]", "G1/S transition [5 genes]")), paths.keySet());
		// genes outside the query show their symbol from the dictionary, not their Ensembl id
		assertEquals(Arrays.asList("Gene CDK2 [2 pathways]", "Gene TP53 [2 pathways]", "Gene CCNE1 [3 pathways]",
				"Gene RB1 [3 pathways]"), paths.get("Cell cycle [4 genes]"));
		assertEquals(Arrays.asList("Gene PCNA [2 pathways]", "Gene RFC4 [3 pathways]"),
				paths.get("DNA replication [2 genes]"));

		// XYZ matched no gene, so only the three genes that were found are selected.
		assertEquals(new TreeSet<String>(Arrays.asList("CDK2", "TP53", "PCNA")), new TreeSet<String>(selected));
		assertTrue("the genes tab shows, the pathways tab is disabled", tabs.get(0));
	}

	/** The cross table as shown: its header, then its rows. */
	private static List<List<Object>> shownTable() throws Exception {
		final List<List<Object>> rows = new ArrayList<List<Object>>();
		Swing.onEDT(new Runnable() {
			public void run() {
				JTable table = (JTable) SelbeRoUIController.getCurrentUserComponent();
				// Row -1 stands for the header, so list index 0 holds the column names and table
				// row i sits at list index i + 1.
				for (int i = -1; i < table.getRowCount(); i++) {
					List<Object> row = new ArrayList<Object>();
					for (int j = 0; j < table.getColumnCount(); j++)
						row.add(i < 0 ? table.getColumnName(j) : table.getValueAt(i, j));
					rows.add(row);
				}
			}
		});
		return rows;
	}

	@Test
	public void crossTableHasOneRowPerPathwayInQValueOrder() throws Exception {
		List<List<Object>> rows = shownTable();
		// source, name, overlap, q-value (Fisher's exact test of the 3 selected genes against 20067,
		// times the 5 indexed pathways, the one no selected gene reaches included), genes it holds
		Object[][] expected = { { "KEGG", "Cell cycle", "2 / 4", 4.4699265452774626e-07, "CDK2 TP53" },
				{ "REACTOME", "G1/S transition", "2 / 5", 7.449630034216221e-07, "CDK2 PCNA" },
				{ "KEGG", "DNA replication", "1 / 2", 0.001494917273818644, "PCNA" },
				{ "NCI", "p53 pathway", "1 / 3", 0.002242264158851215, "TP53" } };
		// One header and four pathway rows; the fifth indexed pathway holds none of the selected
		// genes and gets no row.
		assertEquals(expected.length + 1, rows.size());
		// Source, name and overlap come first, column 3 is not checked here, the q-value is in
		// column 4, and columns 5 to 7 hold one boolean per selected gene.
		assertEquals(8, rows.get(0).size());
		for (int i = 0; i < expected.length; i++) {
			List<Object> row = rows.get(i + 1);
			assertEquals(expected[i][0], row.get(0).toString());
			assertEquals(expected[i][1], row.get(1).toString());
			assertEquals(expected[i][2], row.get(2));
			// The tolerance is relative: for 4.47e-7 it allows a difference of about 4.5e-16.
			assertEquals((Double) expected[i][3], (Double) row.get(4), 1e-9 * (Double) expected[i][3]);
			TreeSet<Object> holds = new TreeSet<Object>();
			// A TRUE cell in gene column j adds that column's header name, which gives the set of
			// selected genes the pathway holds.
			for (int j = 5; j < 8; j++)
				if (row.get(j).equals(Boolean.TRUE))
					holds.add(rows.get(0).get(j));
			assertEquals(new TreeSet<Object>(Arrays.asList(((String) expected[i][4]).split(" "))), holds);
		}
	}

	@Test
	public void crossTableShowsTinyQValuesInShortScientificForm() throws Exception {
		final List<String> texts = new ArrayList<String>();
		Swing.onEDT(new Runnable() {
			public void run() {
				JTable table = (JTable) SelbeRoUIController.getCurrentUserComponent();
				// Paints three values in column 4 with the table's Double renderer: two tiny
				// q-values, expected in short scientific form, and zero.
				for (double q : new double[] { 1.2345678e-7, 1.0e-7, 0.0 })
					texts.add(((JLabel) table.getDefaultRenderer(Double.class).getTableCellRendererComponent(table, q,
							false, false, 0, 4)).getText());
			}
		});
		// The expected text for zero comes from the default-locale NumberFormat with five fraction
		// digits, so the check holds whatever decimal separator the locale uses.
		NumberFormat format = NumberFormat.getInstance();
		format.setMinimumFractionDigits(5);
		assertEquals(Arrays.asList("1.23E-7", "1.0E-7", format.format(0.0)), texts);
	}

	@Test
	public void birdViewUpdatesOnTheEventThread() throws Exception {
		final List<Boolean> onEDT = new ArrayList<Boolean>();
		// Records, for each component added to the bird view, whether the addition ran on the
		// event thread.
		SelbeRoUIController.getWindow().getBirdView().addContainerListener(new ContainerAdapter() {
			public void componentAdded(ContainerEvent e) {
				onEDT.add(SwingUtilities.isEventDispatchThread());
			}
		});
		// Nothing in this test triggers an addition; the sleep gives the panel's own updates time
		// to add components, and the check below needs at least one.
		Thread.sleep(4500);
		Swing.onEDT(new Runnable() {
			public void run() {
			}
		});
		// At least one addition was seen, and none of them came from outside the event thread.
		assertTrue(onEDT.size() > 0);
		assertTrue(onEDT.toString(), !onEDT.contains(false));
	}

	@Test
	public void aNewerQueryIsNotOverwrittenByAnOlderSlowerOne() throws Exception {
		// 300000 ids of the form "ID0", "ID1" and so on make a query slow enough to still be
		// running when the newer one finishes.
		String[] slow = new String[300000];
		for (int i = 0; i < slow.length; i++)
			slow[i] = "ID" + i;
		// Times a direct run of the slow query, so the wait below grows with how slow this machine
		// is.
		long took = System.currentTimeMillis();
		QueryRunner.run(slow);
		took = System.currentTimeMillis() - took;
		SelbeRoSelection before = SelbeRoUIController.getCurrentUserSelection();

		// The slow query is submitted first and the four-id query right after it, so the older
		// query is the one that finishes last.
		SelbeRoUIController.setCurrentQuery(slow);
		SelbeRoUIController.setCurrentQuery("CDK2,TP53,PCNA,XYZ".split(","));
		// Waits up to 30 seconds for any new selection to replace the one captured above; identity
		// is compared, not equality.
		for (int i = 0; i < 300 && SelbeRoUIController.getCurrentUserSelection() == before; i++)
			Thread.sleep(100);
		// For example, a measured time of 800 ms gives a wait of 3.7 s, long enough for the slow
		// query to finish and try to publish its result.
		Thread.sleep(4 * took + 500);
		Swing.onEDT(new Runnable() {
			public void run() {
			}
		});
		// the four ids of the newer query, not the slower one's
		assertEquals(4, SelbeRoUIController.getCurrent_query_result().getResult().size());
	}

	@Test
	public void saveWritesTheShownTableAsCsv() throws Exception {
		final List<List<Object>> rows = shownTable();
		// Deleting the new temp file leaves a free path, so the save writes a fresh file;
		// deleteOnExit removes it when the JVM exits.
		File file = File.createTempFile("table", ".csv");
		file.delete();
		file.deleteOnExit();
		JButton button = null;
		// The last visible button labelled "Save" wins.
		for (JButton b : Swing.find(frame.getContentPane(), JButton.class))
			if ("Save".equals(b.getText()) && b.isShowing())
				button = b;
		final JButton save = button;
		// With a null choice no option pane is answered; only the file chooser is given the file.
		Swing.save(new Runnable() {
			public void run() {
				save.doClick();
			}
		}, null, file);

		List<String> lines = Files.readAllLines(file.toPath());
		// The file has no header line, just one line per table row.
		assertEquals(rows.size() - 1, lines.size());
		for (int i = 1; i < rows.size(); i++) {
			StringBuilder line = new StringBuilder();
			for (Object cell : rows.get(i))
				line.append(line.length() == 0 ? "" : ";").append(cell);
			assertEquals(line.toString(), lines.get(i - 1));
		}
		// The first row, in q-value order, is the KEGG cell cycle, and its fourth cell is written
		// as 0.5.
		assertTrue(lines.get(0).startsWith("KEGG;Cell cycle;2 / 4;0.5;"));
	}
}
