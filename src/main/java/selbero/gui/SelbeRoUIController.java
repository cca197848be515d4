/*
 * Holds the application's current query, query result, user selection, view and components in
 * static fields and forwards changes to the panel from SelbeRoPanel.getInstance. setCurrentQuery
 * stores the query and shows a searching status on the event thread. It then runs QueryRunner on a
 * background thread inside a privileged block and hands the result back to the event thread. The
 * other setters log, store the value and ask the panel to refresh or show a message.
 */
package selbero.gui;

import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JComponent;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import selbero.QueryResult;
import selbero.QueryRunner;
import selbero.gui.views.IView;
import selbero.gui.views.LogViewer;
import selbero.model.Gene;
import selbero.model.Pathway;

/**
 * Static holder for the one UI's shared state. Most setters dereference window without a check, so
 * initializeSelbeRoUI must run before them.
 */
public class SelbeRoUIController {
	
	/**
	 * Volatile so that a read from another thread sees the latest result written on the event
	 * thread.
	 */
	static volatile QueryResult current_query_result = null;
	private static SelbeRoSelection current_selection = null;
	private static IView current_user_view = null;
	private static JComponent current_user_component = null;
	private static RootPaneContainer current_container = null; 
	static SelbeRoPanel window = null;
	private static Object current_object_selection = null;
	/**
	 * Volatile because it is written by whichever thread calls setCurrentQuery and read on the
	 * event thread to discard stale results.
	 */
	private static volatile String[] currentQuery;
	
	public static  QueryResult getCurrent_query_result() {
		return current_query_result;
	}
	




	public static void setCurrentUserComponent(JComponent component) {
		// The component must not be null, since getClass is called on it before it is stored.
		System.out.println("setting current user component to: " + component.getClass());
		current_user_component  = component;
	}


	public static JComponent getCurrentUserComponent() {
		return current_user_component;
	}


	public static SelbeRoPanel initializeSelbeRoUI(RootPaneContainer container) {
		LogViewer.getInstance().log("SelbeRoUIController.initializeSelbeRoUI()");
		current_container = container;
		// The cached panel is the one the caller installs as its content pane, and the setters
		// below reach it through this field.
		window = SelbeRoPanel.getInstance();
		
		return window;
	}

	public static String[] getCurrentQuery() {
		return currentQuery;
	}

	public static void setCurrentQuery(final String[] gene_ids) {
		currentQuery = gene_ids;
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				 window.setStatus(SelbeRoPanel.SEARCHING);
			}
		});
		// Each call starts a separate thread, so overlapping calls finish in any order. A result is
		// set and shown on the event thread, and only while its query is still the current one.
		Thread t = new Thread(){
			public void run(){
				//very important to not block the dispatcher thread!
				//Start running the SelbeRo query
				AccessController.doPrivileged( new PrivilegedAction() {
					public Object run() {
						// Blocks only this worker thread, which keeps the query off the event
						// thread.
						final QueryResult result = QueryRunner.run(gene_ids);
						SwingUtilities.invokeLater(new Runnable(){
							public void run(){
								// The check compares references, so an equal array from a later
								// call still counts as a different query and this result is
								// dropped.
								if (gene_ids != currentQuery)
									return;
								current_query_result = result;
								window.showSearchResult(current_query_result);
							}
						});
						return null;
					}
				});				
			}
		};
	
		t.start();
	}

	public static void setCurrentUserSelection(SelbeRoSelection selection) {
		System.out.println("========> enter: set current selection");
		LogViewer.getInstance().log("SelbeRoUIController.setCurrentUserSelection(): "+selection);
		current_selection = selection;
		// The selection is stored first, so both refreshes read the new value.
		window.getPathForGenesView().refresh();
		window.refreshUI();
		
	}

	public static SelbeRoSelection getCurrentUserSelection() {
		return current_selection;
	}

	public static IView getCurrentView() {
		return current_user_view;
	}

	public static void setCurrentView(IView view) {
		LogViewer.getInstance().log("SelbeRoUIController.setCurrentView(" +view.getLabelName()+")");
		current_user_view = view;
		
		// Only this setter tolerates a panel that is not yet initialized, but view itself must be
		// non-null for getLabelName above.
		if (window!= null)
			window.setCurrentView(view);
		
	}
	
	public static void showPathwaysForGenesView() {
		LogViewer.getInstance().log("SelbeRoUIController.showPathwaysForGenesView()");
		// Assigns the field directly rather than through setCurrentView, so window.setCurrentView
		// is not called and the panel's own method switches the display.
		current_user_view = window.getPathwaysForGenesGroup();
		
		window.showPathwaysForGenesView();
	}

	public static void setCurrentObjectSelection(Object o) {
		LogViewer.getInstance().log("SelbeRoUIController.setCurrentObjectSelection()");
		current_object_selection = o;
		
		// For any other object, including null, the message stays empty.
		String message = "";
		if (o instanceof Gene){
			message += "Selected gene: " + ((Gene)o).getName();
		}else if (o instanceof Pathway){
			message += "Selected pathway: "+((Pathway)o).getName();
		}
		
		window.showMessage(message);
		
		
	}
	
	public static SelbeRoPanel getWindow()
	{
		return window;
	}

}
