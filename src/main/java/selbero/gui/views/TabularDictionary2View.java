/*
 * Shows every dictionary record as a table row, with one column per property across all sources.
 * The model queries DictionaryFacade each time Swing asks for a count or a cell, so the table
 * follows the dictionary's current contents.
 */
package selbero.gui.views;

import java.awt.Image;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import selbero.QueryResult;
import selbero.dictionary.DictionaryFacade;
import selbero.dictionary.Property;
import selbero.dictionary.Record;
import selbero.dictionary.Source;
import selbero.gui.SelbeRoSelection;

public class TabularDictionary2View implements IView {

	public JComponent initializeViewComponent(QueryResult query,
			SelbeRoSelection selection) {

		JTable table = new JTable();

		table.setModel(new AbstractTableModel() {

			public int getColumnCount() {
				// Recomputed on each call by adding up the property lists of all sources. Sources
				// with 3 and 4 properties give 7 columns.
				Vector<Source> sources = DictionaryFacade.getAllSources();
				Vector<Property> all_properties = new Vector<Property>();
				for (Source source : sources) {
					Vector<Property> properties = source.getAllProperties();
					all_properties.addAll(properties);
				}
				return all_properties.size();
			}

			public int getRowCount() {
				return DictionaryFacade.getAllRecords().size();
			}

			public Object getValueAt(int rowIndex, int columnIndex) {

				Record record = DictionaryFacade.getAllRecords().get(rowIndex);
				// Cell (r, c) is the content of record r's c-th definition. Definitions are
				// therefore matched to columns purely by position.
				return record.getDefinitions().get(columnIndex).getContent();

			}

		});

		table.setOpaque(false);
		return new JScrollPane(table);
	}

	public String getLabelName() {
		return "Gene alias equivalencies";
	}

	public Icon getIcon() {
		return null;
	}

	public JComponent refresh() {
		return new JLabel("To do");
	}

	public Image getSnapshot() {
		return null;
	}

}
