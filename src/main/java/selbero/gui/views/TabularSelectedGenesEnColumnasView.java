/*
 * Lays out the current user selection with one gene per column. Row 0 holds the gene names, and
 * each lower row holds the next indexed pathway name for that gene. refresh captures the selection
 * from SelbeRoUIController, builds the table and registers it as the current user component. It
 * returns the table wrapped in a scroll pane.
 */
package selbero.gui.views;

import java.awt.Image;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import selbero.gui.SelbeRoSelection;
import selbero.gui.SelbeRoUIController;
import selbero.index.SelbeRoIndexFacade;
import selbero.model.Gene;
import selbero.model.Pathway;

public class TabularSelectedGenesEnColumnasView extends AbstractTabularView {

	@Override
	public JComponent refresh() {
		JTable table = new JTable();
		final SelbeRoSelection select = SelbeRoUIController.getCurrentUserSelection();

		table.setModel(new AbstractTableModel() {

			private final SelbeRoSelection selection = select;
			
			public int getColumnCount() {

				// With no selection, the table is a single empty cell.
				if (selection == null) return 1;

				Vector<Gene> genes = selection.getGenes();
				return genes.size();
			}

			public int getRowCount() {
				
				if (selection == null) return 1;

				int max = 0;
				for (Gene gene : selection.getGenes()) {
					int num_paths = SelbeRoIndexFacade
							.getIndexedPathsForGene(gene).size();
					if (num_paths > max)
						max = num_paths;
				}
				// Height is the longest pathway list plus the header row. Genes with 2 and 5
				// pathways give 6 rows.
				return max + 1;
			}

			public Object getValueAt(int rowIndex, int columnIndex) {
				
				if (selection == null) return "";
				
				if (rowIndex == 0)
					return selection.getGenes().get(columnIndex).getName();

				Vector<Pathway> paths = SelbeRoIndexFacade
						.getIndexedPathsForGene(selection.getGenes().get(
								columnIndex));

				// Example: a gene with 2 pathways shows them in rows 1 and 2. At row 3, 2 < 3, so
				// the cell is empty.
				if (paths.size() < (rowIndex - 1) + 1)
					return "";

				return paths.get(rowIndex - 1).getName();
			}

		});

		table.setOpaque(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		JScrollPane sp = new JScrollPane(table);

		// The table itself is registered, not the scroll pane that is returned.
		SelbeRoUIController.setCurrentUserComponent(table);
		return sp;
	}

	@Override
	public Image getSnapshot() {
		return null;
	}

}
