/*
 * Shows another table model's rows in the order held in viewToModel and passes every cell read and
 * write through that mapping. sort() rebuilds the mapping when the sorter is built, on each change
 * event from the wrapped model, and whenever the column or direction is set. Each rebuild after
 * construction is followed by a full data-changed event.
 */
package selbero.gui.views;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Table model that shows the rows of another model ordered by one column. A click on a column
 * header cycles that column through ascending, descending and unsorted.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

	private static final long serialVersionUID = 1L;

	public static final int ASCENDING = 1;
	public static final int DESCENDING = -1;
	public static final int NOT_SORTED = 0;

	private TableModel model;
	/**
	 * -1 means no column is chosen, and sort() then keeps model order.
	 */
	private int sortingColumn = -1;
	private int status = NOT_SORTED;
	/** view row -> model row */
	private Integer[] viewToModel = new Integer[0];

	public TableSorter(TableModel model, final JTableHeader header) {
		this.model = model;
		model.addTableModelListener(this);
		sort();
		header.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int column = header.columnAtPoint(e.getPoint());
				if (column < 0)
					return;
				// Converts the clicked view column to its model column, because columns may have
				// been moved in the header.
				column = header.getColumnModel().getColumn(column).getModelIndex();
				// A new column starts ascending. Clicks on the same column go ascending,
				// descending, unsorted and then ascending again.
				int next = column != sortingColumn ? ASCENDING
						: status == ASCENDING ? DESCENDING
						: status == DESCENDING ? NOT_SORTED : ASCENDING;
				setSortingStatus(column, next);
			}
		});
	}

	/**
	 * @param column the model column to sort by
	 * @param status 1 ascending, -1 descending, 0 unsorted
	 */
	public void setSortingStatus(int column, int status) {
		this.sortingColumn = column;
		this.status = status;
		sort();
		fireTableDataChanged();
	}

	private void sort() {
		// The identity mapping comes first, so an unsorted status, no column or an empty model all
		// give model order.
		viewToModel = new Integer[model.getRowCount()];
		for (int i = 0; i < viewToModel.length; i++)
			viewToModel[i] = i;
		if (status == NOT_SORTED || sortingColumn < 0)
			return;
		Arrays.sort(viewToModel, new Comparator<Integer>() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public int compare(Integer row1, Integer row2) {
				Object o1 = model.getValueAt(row1, sortingColumn);
				Object o2 = model.getValueAt(row2, sortingColumn);
				int result;
				// In ascending order a null sorts before any value, and two nulls are equal.
				// Comparable is used only when o2 is an instance of o1's class. Otherwise the
				// toString texts are compared, so Integer 10 against Long 9 compares "10" with "9"
				// and puts 10 first.
				if (o1 == null || o2 == null)
					result = o1 == o2 ? 0 : o1 == null ? -1 : 1;
				else if (o1 instanceof Comparable && o1.getClass().isInstance(o2))
					result = ((Comparable) o1).compareTo(o2);
				else
					result = o1.toString().compareTo(o2.toString());
				// Multiplying by status, which is 1 or -1, reverses the order for descending.
				return status * result;
			}
		});
	}

	public void tableChanged(TableModelEvent e) {
		sort();
		fireTableDataChanged();
	}

	public int getRowCount() {
		return viewToModel.length;
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// row is a view row and is mapped to its model row before the call is passed on.
		return model.isCellEditable(viewToModel[row], column);
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(viewToModel[row], column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, viewToModel[row], column);
	}
}
