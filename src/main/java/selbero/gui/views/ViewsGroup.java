/*
 * Shows one of several views at a time under a shared toolbar with one toggle button per view and
 * a save button. Building the panel gives each view an Action that makes it current; switching
 * registers the group with SelbeRoUIController and calls refresh, which asks the current view for
 * a new component and swaps it into the inner container. showSubView goes through the toolbar's
 * button so the toggle state follows the switch, and getSnapshot delegates to the current view.
 */
package selbero.gui.views;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import selbero.QueryResult;
import selbero.gui.SelbeRoSelection;
import selbero.gui.SelbeRoUIController;
import selbero.gui.actions.SaveAction;

/**
 * Clase que agrupa a una serie de vistas bajo una toolbar compartida (JToolBar).
 * Es decir, permite definir una serie de vistas para el mismo contexto de información
 */
public class ViewsGroup extends AbstractView {

	/**
	 * Must hold at least one view, since the first is selected whenever the panel is initialized.
	 */
	private Vector<IView> views;
	private JPanel component_view_container = null;
	private HashMap<IView, Action> view_action_table = new HashMap<IView, Action>();
	private HashMap<IView, JButton> view_button = new HashMap<IView, JButton>();
	
	/**
	 * Set by setCurrentGroupView; refresh and getSnapshot need it, and the constructor sets it to
	 * the first view.
	 */
	private IView current_view_in_group = null;
	private ViewsToolBar toolbar;
	
	public ViewsGroup(String name, Vector<IView> views){
		super(name, null);
		this.views = views;
		initializeViewComponent(null, null);
	}

	/**
	 * Inicializa el componente view
	 */
	@Override
	public JComponent initializeViewComponent(QueryResult query, SelbeRoSelection selection) {
		
		System.out.println("ViewsGroup.initializeViewComponent()");
		
		// The panel and toolbar are built only once; later calls only reselect the first view,
		// which refreshes nothing if it is already current.
		if(component==null){
			component = new JPanel();
			component.setLayout(new BorderLayout());
			component_view_container = new JPanel();
			component_view_container.setLayout(new BorderLayout());
			
			Vector<Action> actions = new Vector<Action>();
			
			// view is final so each anonymous action keeps the view of its own iteration.
			for(final IView view : views){
				
				view.initializeViewComponent(null, null);
				Action action = new AbstractAction() {
					public void actionPerformed(ActionEvent arg0) {
						setCurrentGroupView(view);
					}
				};
				action.putValue(Action.NAME, view.getLabelName());
				if(view.getIcon()!=null)
					action.putValue(Action.SMALL_ICON, view.getIcon());
				
				actions.add(action);
				view_action_table.put(view, action);
			}
			
			JButton save_button = new JButton();
			SaveAction save_image_action = new SaveAction();
			save_image_action.putValue(Action.NAME, "Save");
			save_image_action.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/images/save22.png")));
			save_button.setAction(save_image_action);
			
			toolbar = new ViewsToolBar("Toolbar", actions);
			
			toolbar.addSeparator();
			toolbar.add(save_button);
			
			component.add(toolbar, BorderLayout.PAGE_START);
			component.add(component_view_container, BorderLayout.CENTER);
		}
		
		setCurrentGroupView(views.get(0));
		
		return component;
	}


	/**
	 * Refresca el contenido de panel de vistas ya inicializado
	 */
	@Override
	public JComponent refresh() {
		
		LogViewer.getInstance().log("ViewsGroup.refresh(). Current View " + current_view_in_group);
		
		JComponent new_component = current_view_in_group.refresh();
		// The container holds only the current view's component; validate lays it out again after
		// the swap.
		component_view_container.removeAll();
		System.err.println("-->component_view_container: " + new_component.getClass().getSimpleName());
		component_view_container.add(new_component, BorderLayout.CENTER);
		new_component.repaint();
		component_view_container.validate();
		
		return component;
	}
		
	public void showSubView(IView view){
		// The view must belong to this group: an unknown view has no action, and the toolbar then
		// finds no button for it.
		toolbar.doAction(view_action_table.get(view));
	}
	
	private void setCurrentGroupView(IView view) {
		LogViewer.getInstance().log("ViewsGroup.setCurrentGroupView(): " + view);
		// Selecting the view already shown does nothing, so clicking its button again does not
		// rebuild it.
		if(!view.equals(current_view_in_group)){
			current_view_in_group = view;
			SelbeRoUIController.setCurrentView(this);
			refresh();
		}
	}

	@Override
	public Image getSnapshot() {
		LogViewer.getInstance().log("ViewsGroup.getSnapshot()");
		
		return current_view_in_group.getSnapshot();
	}
	

}
