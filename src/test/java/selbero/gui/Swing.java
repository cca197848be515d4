package selbero.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Test helpers: find components, run on the event thread, and answer the dialogs a save opens the
 * way a user would (pick the choice and press OK, name the file and approve).
 */
public class Swing {

	public static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type));
		}
		return found;
	}

	public static void onEDT(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Starts the save action on the event thread and answers its dialogs: the option pane, if one
	 * comes, with choice, then the file chooser with file. Returns when the save has run.
	 */
	public static void save(final Runnable action, final Object choice, final File file) throws Exception {
		SwingUtilities.invokeLater(action);
		long end = System.currentTimeMillis() + 20000;
		boolean chosen = false;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(200);
			for (Window w : Window.getWindows()) {
				if (!w.isShowing())
					continue;
				final List<JOptionPane> panes = find(w, JOptionPane.class);
				final List<JFileChooser> choosers = find(w, JFileChooser.class);
				if (!chosen && !panes.isEmpty() && choice != null) {
					onEDT(new Runnable() {
						public void run() {
							find(panes.get(0), JComboBox.class).get(0).setSelectedItem(choice);
							for (JButton b : find(panes.get(0), JButton.class))
								if (UIManager.getString("OptionPane.okButtonText").equals(b.getText()))
									b.doClick();
						}
					});
					chosen = true;
				} else if (!choosers.isEmpty()) {
					onEDT(new Runnable() {
						public void run() {
							choosers.get(0).setSelectedFile(file);
							choosers.get(0).approveSelection();
						}
					});
					onEDT(new Runnable() {
						public void run() {
						}
					});
					return;
				}
			}
		}
		throw new AssertionError("no file chooser came up");
	}
}
