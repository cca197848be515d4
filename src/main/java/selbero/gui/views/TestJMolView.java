/*
 * Implements IView with no content: a null component, label, icon and snapshot, and only a fixed
 * text label from refresh.
 */
package selbero.gui.views;

import java.awt.Image;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import selbero.QueryResult;
import selbero.gui.SelbeRoSelection;

public class TestJMolView implements IView {

	@Override
	public JComponent initializeViewComponent(QueryResult query,
			SelbeRoSelection selection) {
		return null;

	}

	@Override
	public String getLabelName() {
		return null;
	}

	@Override
	public Icon getIcon() {
		return null;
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
