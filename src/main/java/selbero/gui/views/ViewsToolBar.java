/*
 * Fixed toolbar of toggle buttons, one per action, grouped so one is selected; doAction clicks an
 * action's button, firing it and moving the selection.
 */
package selbero.gui.views;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class ViewsToolBar extends JToolBar {

	private HashMap<Action, JToggleButton> pairs = new HashMap<Action, JToggleButton>();
		
	public ViewsToolBar(String text, Vector<Action> actions) {
		super(text);
		setFloatable(false);
		ButtonGroup group = new ButtonGroup();
		for(Action action : actions){
			JToggleButton button = new JToggleButton();
			button.setAction(action);
			// ButtonGroup keeps the first selected button added and deselects later ones, so the
			// first action starts selected.
			button.setSelected(true);
			group.add(button);
			add(button);
			pairs.put(action, button);
		}
	}
	
	public void doAction(Action a){
		 pairs.get(a).doClick();
	}

}
