/*
 * Shows each selected pathway as a row: its name in column 0 and its indexed genes in the later
 * columns. Each gene is displayed by its synonym in the dictionary source "GENE-SYMBOL" when one
 * is found. Both table dimensions come from the selection passed in. A null selection gives a 20
 * by 20 grid of empty cells.
 */
package selbero.gui.views;

import java.awt.Image;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import selbero.QueryResult;
import selbero.dictionary.DictionaryFacade;
import selbero.gui.SelbeRoSelection;
import selbero.index.SelbeRoIndexFacade;
import selbero.model.Gene;
import selbero.model.Pathway;

public class TabularSelectedPathsEnFilasView implements IView {

	public JComponent initializeViewComponent(QueryResult query,
			final SelbeRoSelection selection) {

		JTable table = new JTable();

		table.setModel(new AbstractTableModel() {

			public int getColumnCount() {

				if (selection == null)
					return 20;

				int max = 0;
				Vector<Pathway> paths = selection.getPathways();

				for (Pathway path : paths) {
					Vector<Gene> genes = SelbeRoIndexFacade
							.getIndexedGenesForPathway(path);
					if (genes.size() > max)
						max = genes.size();
				}
				// Width is the longest gene list plus the name column. Pathways with 2 and 6 genes
				// give 7 columns.
				return max + 1;
			}

			public int getRowCount() {

				if (selection == null)
					return 20;

				return selection.getPathways().size();
			}

			public Object getValueAt(int rowIndex, int columnIndex) {

				if (selection == null)
					return "";

				if (columnIndex == 0)
					return selection.getPathways().get(rowIndex).getName();

				Vector<Gene> genes = SelbeRoIndexFacade
						.getIndexedGenesForPathway(selection.getPathways().get(
								rowIndex));

				// Column c > 0 shows gene c-1. With 2 genes, column 3 gives 2 < 3 and an empty
				// cell.
				if (genes.size() < (columnIndex - 1) + 1)
					return "";

				Gene gene = genes.get(columnIndex - 1);
				Vector<String> ids = new Vector<String> ();
				ids.add(gene.getName());
				ids.addAll(gene.getSynonyms());
				// The lookup gets the gene name followed by its synonyms. A null result falls back
				// to the gene name. The lookup, and the print to standard output, happen each time
				// Swing asks for this cell.
				String hugo = DictionaryFacade.getSynonymforIdsInSource("GENE-SYMBOL", ids);
				System.out.println("HUGO: " + hugo);
				if (hugo != null)
					return hugo;
				return gene.getName();
			}

		});

		table.setOpaque(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		return new JScrollPane(table);
	}

	public String getLabelName() {
		return "Tabular view";
	}

	public Icon getIcon() {
		// The icon is loaded from the classpath resource next to this class's loader.
		return new ImageIcon(this.getClass().getResource("/images/tabla22.png"));
	}

	public JComponent refresh() {
		return new JLabel("To do");
	}

	public Image getSnapshot() {
		return null;
	}

}
