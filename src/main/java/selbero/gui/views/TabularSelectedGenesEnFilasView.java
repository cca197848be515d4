/*
 * Transposed gene table: each selected gene is a row, with its name in column 0 and its indexed
 * pathways in the later columns. The model captures the selection passed in. A null selection
 * yields one empty cell.
 */
package selbero.gui.views;

import java.awt.Image;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import selbero.QueryResult;
import selbero.gui.SelbeRoSelection;
import selbero.index.SelbeRoIndexFacade;
import selbero.model.Gene;
import selbero.model.Pathway;

public class TabularSelectedGenesEnFilasView extends AbstractTabularView {

	@Override
	public JComponent initializeViewComponent(QueryResult query,
			final SelbeRoSelection selection) {

		JTable table = new JTable();

		table.setModel(new AbstractTableModel() {

			public int getColumnCount() {
				
				if (selection == null) return 1;

				int max = 0;
				Vector<Gene> genes = selection.getGenes();
				for (Gene gen : genes) {
					Vector<Pathway> paths = SelbeRoIndexFacade
							.getIndexedPathsForGene(gen);
					if (paths.size() > max)
						max = paths.size();
				}
				// Width is the longest pathway list plus the name column. Pathway counts 1 and 4
				// give 5 columns.
				return max + 1;
			}

			public int getRowCount() {
				if (selection == null) return 1;
				return selection.getGenes().size();
			}

			public Object getValueAt(int rowIndex, int columnIndex) {

				if (selection == null) return "";
				
				if (columnIndex == 0)
					return selection.getGenes().get(rowIndex).getName();

				Vector<Pathway> paths = SelbeRoIndexFacade
						.getIndexedPathsForGene(selection.getGenes().get(
								rowIndex));

				// Column c > 0 shows pathway c-1 until c passes the list length. With 2 pathways,
				// column 3 is empty.
				if (paths.size() < (columnIndex - 1) + 1)
					return "";

				// The Pathway object itself is the cell value, so JTable shows its toString.
				return paths.get(columnIndex - 1);
			}

		});

		table.setOpaque(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		return new JScrollPane(table);
	}

	@Override
	public JComponent refresh() {
		return new JLabel("To do");
	}

	@Override
	public Image getSnapshot() {
		return null;
	}

}
