package selbero.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.Test;

import selbero.dictionary.SmallIndex;
import selbero.gui.actions.SaveAction;
import selbero.gui.views.PathwaysForGenesView;
import selbero.gui.views.TabularSelectedPathsEnColumnasView;
import selbero.index.SelbeRoIndexFacade;
import selbero.model.Gene;
import selbero.model.Pathway;

/**
 * Rules the views rest on: the graph cache finds a graph again by an equal selection, and a GMX
 * save puts the pathways' URLs in its second row.
 */
public class ViewRulesTest {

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
		return SelbeRoIndexFacade.getGenesFromIds(new Vector<String>(Arrays.asList(name))).get(name).iterator().next();
	}

	private static void select(final SelbeRoSelection selection) throws Exception {
		Swing.onEDT(new Runnable() {
			public void run() {
				SelbeRoUIController.setCurrentUserSelection(selection);
			}
		});
	}

	private static JComponent graphFor(final PathwaysForGenesView view, Gene... genes) throws Exception {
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
		SelbeRoSelection a = new SelbeRoSelection(new Vector<Gene>(Arrays.asList(cdk2, tp53)), new Vector<Pathway>());
		SelbeRoSelection b = new SelbeRoSelection(new Vector<Gene>(Arrays.asList(tp53, cdk2)), new Vector<Pathway>());
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		assertNotEquals(a, new SelbeRoSelection(new Vector<Gene>(Arrays.asList(cdk2)), new Vector<Pathway>()));
		assertNotEquals(a, new SelbeRoSelection(new Vector<Gene>(Arrays.asList(cdk2, tp53)),
				new Vector<Pathway>(Arrays.asList(cycle))));

		PathwaysForGenesView view = new PathwaysForGenesView();
		JComponent first = graphFor(view, cdk2, tp53);
		JComponent other = graphFor(view, cdk2);
		assertNotSame(first, other);
		assertSame(first, graphFor(view, tp53, cdk2));
	}

	@Test
	public void gmxSecondRowHoldsThePathwaysUrls() throws Exception {
		select(new SelbeRoSelection(new Vector<Gene>(), new Vector<Pathway>(Arrays.asList(cycle, p53))));
		Swing.onEDT(new Runnable() {
			public void run() {
				new TabularSelectedPathsEnColumnasView().refresh();
			}
		});
		File file = File.createTempFile("table", ".gmx");
		file.delete();
		file.deleteOnExit();
		Swing.save(new Runnable() {
			public void run() {
				new SaveAction().actionPerformed(null);
			}
		}, "GSEA GMX file", file);

		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals("Cell cycle_KEGG\tp53 pathway_NCI", lines.get(0));
		assertEquals("http://www.genome.ad.jp/kegg/pathway/map/map04110.html\t"
				+ "http://pid.nci.nih.gov/search/pathway_landing.shtml?pathway_id=p53downstreampathway"
				+ "&source=NCI-Nature%20curated&what=graphic&gif=on&ppage=1", lines.get(1));
		assertEquals("CDK2\tTP53", lines.get(2));
		assertEquals("RB1\t", lines.get(5));
		assertEquals(6, lines.size());
	}
}
