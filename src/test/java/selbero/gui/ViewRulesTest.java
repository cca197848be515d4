/*
 * Checks the rules that the views rely on, against the small index and a UI initialized in a frame
 * that is never shown. The select and shownBy helpers set a selection on the event thread, refresh
 * a view and return the controller's current component, so the tests compare the component objects
 * the views publish. The cache test uses that identity to detect reuse; the twin-gene test runs a
 * real query and reads the genes tree; the GMX test saves through SaveAction and reads the written
 * file.
 */
package selbero.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Test;

import selbero.dictionary.SmallIndex;
import selbero.gui.actions.SaveAction;
import selbero.gui.views.CrossTableView;
import selbero.gui.views.IView;
import selbero.gui.views.PathwaysForGenesView;
import selbero.gui.views.TabularSelectedPathsEnColumnasView;
import selbero.index.SelbeRoIndexFacade;
import selbero.model.DataSource;
import selbero.model.Gene;
import selbero.model.Pathway;

/**
 * Rules the views rest on: the graph and cross table caches find their component again by an equal
 * selection, the genes found for one id each sit under the genes tree's root, and a GMX save puts
 * the pathways' URLs in its second row.
 */
public class ViewRulesTest {

	/**
	 * The fixtures are read from the index once, in panel; cycle and p53 are pathways 0 and 2 of
	 * getPathways, which the GMX test expects to be the KEGG "Cell cycle" and the NCI "p53
	 * pathway".
	 */
	private static Gene cdk2, tp53;
	private static Pathway cycle, p53;

	@BeforeClass
	public static void panel() throws Exception {
		SmallIndex.build();
		SelbeRoUIController.initializeSelbeRoUI(new JFrame());
		cdk2 = gene("CDK2");
		tp53 = gene("TP53");
		cycle = SelbeRoIndexFacade.getPathways().get(0);
		p53 = SelbeRoIndexFacade.getPathways().get(2);
	}

	private static Gene gene(String name) {
		// Takes the first gene from the set found for the name; a name with no match fails here.
		return SelbeRoIndexFacade.getGenesFromIds(new Vector<String>(Arrays.asList(name))).get(name).iterator().next();
	}

	/**
	 * Selections are changed on the event thread, like everything else that touches the views.
	 */
	private static void select(final SelbeRoSelection selection) throws Exception {
		Swing.onEDT(new Runnable() {
			public void run() {
				SelbeRoUIController.setCurrentUserSelection(selection);
			}
		});
	}

	/**
	 * The selection holds the given genes and no pathways; the component is read after the refresh
	 * has run, so it is the one that refresh published.
	 */
	private static JComponent shownBy(final IView view, Gene... genes) throws Exception {
		select(new SelbeRoSelection(new Vector<Gene>(Arrays.asList(genes)), new Vector<Pathway>()));
		Swing.onEDT(new Runnable() {
			public void run() {
				view.refresh();
			}
		});
		return SelbeRoUIController.getCurrentUserComponent();
	}

	@Test
	public void graphCacheFindsTheGraphOfAnEqualSelection() throws Exception {
		// The same two genes in the opposite order must give equal selections with equal hash
		// codes, as a cache key requires.
		SelbeRoSelection a = new SelbeRoSelection(new Vector<Gene>(Arrays.asList(cdk2, tp53)), new Vector<Pathway>());
		SelbeRoSelection b = new SelbeRoSelection(new Vector<Gene>(Arrays.asList(tp53, cdk2)), new Vector<Pathway>());
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		assertNotEquals(a, new SelbeRoSelection(new Vector<Gene>(Arrays.asList(cdk2)), new Vector<Pathway>()));
		assertNotEquals(a, new SelbeRoSelection(new Vector<Gene>(Arrays.asList(cdk2, tp53)),
				new Vector<Pathway>(Arrays.asList(cycle))));

		// genes whose hash codes sum to the same value, 1 + 4 and 2 + 3
		assertNotEquals(new SelbeRoSelection(new Vector<Gene>(Arrays.asList(hashed(1), hashed(4))), new Vector<Pathway>()),
				new SelbeRoSelection(new Vector<Gene>(Arrays.asList(hashed(2), hashed(3))), new Vector<Pathway>()));

		PathwaysForGenesView view = new PathwaysForGenesView();
		// Showing a different selection in between makes the view switch away, so getting the
		// first component back proves it came from the cache and was not simply left in place.
		JComponent first = shownBy(view, cdk2, tp53);
		JComponent other = shownBy(view, cdk2);
		assertNotSame(first, other);
		assertSame(first, shownBy(view, tp53, cdk2));

		// the cross table shown again is the one built for that selection
		CrossTableView crossTable = new CrossTableView();
		JComponent table = shownBy(crossTable, cdk2, tp53);
		// Switches away before asking for the reordered selection again.
		shownBy(crossTable, cdk2);
		assertSame(table, shownBy(crossTable, tp53, cdk2));
	}

	private static Gene hashed(final int hash) {
		// Only hashCode is overridden; the names G1 to G4 still differ.
		return new Gene("G" + hash, new Vector<String>()) {
			public int hashCode() {
				return hash;
			}
		};
	}

	@Test
	public void genesFoundForOneIdAreEachUnderTheRoot() throws Exception {
		// Two distinct Ensembl ids share the synonym TWIN and are indexed into one pathway, so the
		// single query id TWIN finds two genes.
		Gene a = new Gene("ENSG00000000001", new Vector<String>(Arrays.asList("TWIN")));
		Gene b = new Gene("ENSG00000000002", new Vector<String>(Arrays.asList("TWIN")));
		Pathway twins = new Pathway("Twins");
		twins.setSourceID("twins");
		SelbeRoIndexFacade.index(twins, new Vector<Gene>(Arrays.asList(a, b)), new DataSource("KEGG", "", ""));
		// Captured so the poll below can tell, by identity, when the query's selection replaces
		// it.
		SelbeRoSelection before = SelbeRoUIController.getCurrentUserSelection();
		SelbeRoUIController.setCurrentQuery(new String[] { "TWIN" });
		for (int i = 0; i < 300 && SelbeRoUIController.getCurrentUserSelection() == before; i++)
			Thread.sleep(100);

		final List<Object> genes = new ArrayList<Object>();
		Swing.onEDT(new Runnable() {
			public void run() {
				for (JTree tree : Swing.find(SelbeRoUIController.getWindow(), JTree.class)) {
					DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
					// Only the tree whose root is "Genes involved" contributes its direct
					// children.
					for (int i = 0; "Genes involved".equals(root.getUserObject()) && i < root.getChildCount(); i++)
						genes.add(((DefaultMutableTreeNode) root.getChildAt(i)).getUserObject());
				}
			}
		});
		// Set equality together with the size of 2 shows that each gene sits once under the root,
		// neither merged with the other nor repeated.
		assertEquals(new HashSet<Object>(Arrays.asList(a, b)), new HashSet<Object>(genes));
		assertEquals(2, genes.size());
	}

	@Test
	public void gmxSecondRowHoldsThePathwaysUrls() throws Exception {
		// A selection of pathways only, Cell cycle then p53, which the column view shows one
		// pathway per column.
		select(new SelbeRoSelection(new Vector<Gene>(), new Vector<Pathway>(Arrays.asList(cycle, p53))));
		Swing.onEDT(new Runnable() {
			public void run() {
				new TabularSelectedPathsEnColumnasView().refresh();
			}
		});
		File file = File.createTempFile("table", ".gmx");
		file.delete();
		file.deleteOnExit();
		// The option pane is answered with "GSEA GMX file" before the file chooser gets the path.
		Swing.save(new Runnable() {
			public void run() {
				new SaveAction().actionPerformed(null);
			}
		}, "GSEA GMX file", file);

		List<String> lines = Files.readAllLines(file.toPath());
		// Row 1 holds name_source per column, row 2 the URLs and the rows after that the genes.
		// Cell cycle's four genes fill rows 3 to 6 and p53's three fill rows 3 to 5, so row 6
		// reads "RB1" followed by an empty cell, and there are 6 lines in all.
		assertEquals("Cell cycle_KEGG\tp53 pathway_NCI", lines.get(0));
		assertEquals("http://www.genome.ad.jp/kegg/pathway/map/map04110.html\t"
				+ "http://pid.nci.nih.gov/search/pathway_landing.shtml?pathway_id=p53downstreampathway"
				+ "&source=NCI-Nature%20curated&what=graphic&gif=on&ppage=1", lines.get(1));
		assertEquals("CDK2\tTP53", lines.get(2));
		assertEquals("RB1\t", lines.get(5));
		assertEquals(6, lines.size());
	}
}
