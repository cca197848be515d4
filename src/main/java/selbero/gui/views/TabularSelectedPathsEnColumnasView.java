/*
 * Lists the current selection's pathways one per column, each headed by its name and data source.
 * Below each header are the friendly names of that pathway's indexed genes. refresh reads the
 * selection from SelbeRoUIController and registers the inner table as the current user component.
 */
package selbero.gui.views;

import java.awt.Image;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import selbero.Utilities;
import selbero.gui.SelbeRoSelection;
import selbero.gui.SelbeRoUIController;
import selbero.index.SelbeRoIndexFacade;
import selbero.model.Gene;
import selbero.model.Pathway;

public class TabularSelectedPathsEnColumnasView extends AbstractTabularView {

	public class InternalTable extends JTable {

	}

	@Override
	public JComponent refresh() {
		InternalTable table = new InternalTable();
		final SelbeRoSelection selection = SelbeRoUIController
				.getCurrentUserSelection();

		table.setModel(new AbstractTableModel() {

			public int getColumnCount() {

				if (selection == null)
					return 1;

				return selection.getPathways().size();
			}

			public int getRowCount() {

				if (selection == null)
					return 1;

				int max = 0;
				Vector<Pathway> paths = selection.getPathways();

				for (Pathway path : paths) {
					Vector<Gene> genes = SelbeRoIndexFacade
							.getIndexedGenesForPathway(path);
					if (genes.size() > max)
						max = genes.size();
				}
				// Height is the longest gene list plus the header row. Pathways with 4 and 9 genes
				// give 10 rows.
				return max + 1;
			}

			public Object getValueAt(int rowIndex, int columnIndex) {

				if (selection == null)
					return "";

				// Header joins the pathway name and its data source's toString with an underscore.
				if (rowIndex == 0)
					return selection.getPathways().get(columnIndex).getName()
							+ "_"
							+ SelbeRoIndexFacade.getDataSourceForPath(selection
									.getPathways().get(columnIndex)).toString();

				Vector<Gene> genes = SelbeRoIndexFacade
						.getIndexedGenesForPathway(selection.getPathways().get(
								columnIndex));
				// Row r > 0 shows gene r-1. With 3 genes, row 4 gives 3 < 4 and an empty cell.
				if (genes.size() < rowIndex - 1 + 1)
					return "";

				Gene gene = genes.get(rowIndex - 1);
				return Utilities.getGeneFriendlyName(gene);

			}

		});

		table.setOpaque(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		JScrollPane sp = new JScrollPane(table);

		SelbeRoUIController.setCurrentUserComponent(table);
		return sp;

	}

	@Override
	public Image getSnapshot() {
		return null;
	}

}
