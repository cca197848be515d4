/*
 * Builds the Swing component for graph views: subclasses compute a SelbeRoGenericGraph and pass it
 * to refresh(grafo), which renders it with PrefuseGraphRenderer or reuses a component cached for
 * an equal user selection. The chosen component is wrapped in a panel with controls below it: a
 * play/pause button that stops or restarts layout optimization, and a Reset button plus a slider
 * that limits the display by distance from focused nodes. When the displayed component changes,
 * the previous renderer is hidden, and a cached one is unhidden when it is reused. getSnapshot
 * paints the current renderer into an image and scales it to under 200 pixels per side.
 */
package selbero.gui.views;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import selbero.gui.SelbeRoSelection;
import selbero.gui.SelbeRoUIController;
import selbero.model.SelbeRoGenericGraph;

import prefuse.Visualization;
import prefuse.data.Tuple;
import prefuse.data.event.TupleSetListener;
import prefuse.data.tuple.TupleSet;
import prefuse.util.ui.JValueSlider;

// Abstract view implementation for graph views; rendered graphs are cached per user selection.
public abstract class GraphView extends AbstractView {
    /**
     * Maps each user selection to the component rendered for it; it is filled only when cacheable
     * is true and the selection is non-null, and no entry is removed in this class.
     */
    protected HashMap<SelbeRoSelection,JComponent> cached_components;
    /**
     * When false, refresh renders a new component on every call and neither reads nor writes the
     * cache.
     */
    protected boolean cacheable;
    /**
     * Layout-activity state shared by every play/pause button this view builds; a new button takes
     * its icon and label from it, and each click flips it.
     */
    protected boolean playing;
 
    public GraphView(){
        super("Graph",
                new ImageIcon(GenesInPathwaysView.class.getResource("/images/red22.png")));
        cached_components=new HashMap<SelbeRoSelection,JComponent>();
        cacheable=true;
        playing=true;
    }

    @Override
    public abstract JComponent refresh();

    /**
     * Builds the neighbour-distance slider, ranging from 0 to 10 and starting at 10, wired to the
     * renderer's filter, and ties its enabled state to the renderer's focus group.
     */
    private JValueSlider slider(final PrefuseGraphRenderer graphRenderer) {
         final JValueSlider slider = new JValueSlider("",0,10,10) {
             // JValueSlider keeps its own slider and text field enabled; pass the state on to them
             public void setEnabled(boolean enabled) {
                 super.setEnabled(enabled);
                 for (Component c : getComponents())
                     c.setEnabled(enabled);
             }
         };
         // Each move turns the renderer's distance filter on, sets the distance to the slider's
         // integer value and reruns the "draw" action so the display follows; moving to 2, for
         // example, sets distance 2.
         slider.addChangeListener(new ChangeListener() {
             public void stateChanged(ChangeEvent e) {
                 graphRenderer.filter.setEnabled(true);
                 graphRenderer.filter.setDistance(slider.getValue().intValue());
                 graphRenderer.getVisualization().run("draw");
             }
         });
         
		slider.setOpaque(true);
		slider.setBackground(Color.white);
		slider.setPreferredSize(new Dimension(300,30));
		
	    JPanel controles =new JPanel();
	    controles.setLayout(new java.awt.BorderLayout());

		// Enables the slider only while at least one node is in the focus group, and disables it
		// again when the group becomes empty. A cached renderer gets new controls on each refresh,
		// so the listener of its previous slider is removed first.
		TupleSet focus = graphRenderer.getVisualization().getFocusGroup(Visualization.FOCUS_ITEMS);
		focus.removeTupleSetListener((TupleSetListener) graphRenderer.getClientProperty(TupleSetListener.class));
		TupleSetListener listener = new TupleSetListener() {
         		public void tupleSetChanged(TupleSet tset, Tuple[] added, Tuple[] removed) {
         			slider.setEnabled(tset.getTupleCount() != 0);
         		}
         };
		// Stored on the renderer so the next call with this same renderer can remove this listener
		// before adding its own.
		graphRenderer.putClientProperty(TupleSetListener.class, listener);
		focus.addTupleSetListener(listener);
		
		// Starts disabled whatever the focus group holds now; the listener turns it on at the next
		// change that leaves at least one node focused.
		slider.setEnabled(false);
		return slider;
	}
	
    /**
     * Builds the button whose action flips playing and stops or starts the renderer's layout
     * optimization, swapping the icon and label to show the step a click will take next.
     */
    private JButton playStop(final PrefuseGraphRenderer graphRenderer) {
		JButton boton_play = new JButton();
		Action action = new AbstractAction() {
            public void actionPerformed(ActionEvent event) {
            	System.out.println("Layout: "+graphRenderer.layout);
            	if (playing){
            		playing=false;
            		LogViewer.getInstance().log("GraphView.AbstractAction.actionPerformed(): stopping layout activity ...");
            		graphRenderer.stopOptimization();
            		putValue(SMALL_ICON,new ImageIcon(getClass().getResource("/images/play.png")));
            		putValue(NAME,"Continue");
            	}
            	else{
            		playing=true;
            		LogViewer.getInstance().log("GraphView.AbstractAction.actionPerformed(): starting layout activity ...");
            		graphRenderer.startOptimization();
            		putValue(SMALL_ICON,new ImageIcon(getClass().getResource("/images/pause.png")));
            		putValue(NAME,"Pause");
            	}
            }
		};
		// The starting look follows the current playing flag, so a button rebuilt on refresh after
		// a pause shows Continue.
		if (playing){
			action.putValue(Action.SMALL_ICON,new ImageIcon(getClass().getResource("/images/pause.png")));
			action.putValue(Action.NAME, "Pause");
		}
		else{
			action.putValue(Action.SMALL_ICON,new ImageIcon(getClass().getResource("/images/play.png")));
			action.putValue(Action.NAME, "Continue");
		}
		boton_play.setAction(action);
		return boton_play;
	}

    
	/**
	 * Lays out the control strip, with layout activity on the west and the Reset button and
	 * distance slider on the east.
	 */
	private JPanel getControles(final PrefuseGraphRenderer graphRenderer) {
		JPanel toret=new JPanel();
		toret.setLayout(new java.awt.BorderLayout());
        Box layoutActivityBox = new Box(BoxLayout.Y_AXIS);
		layoutActivityBox.add(playStop(graphRenderer));
		layoutActivityBox.setBorder(BorderFactory.createTitledBorder("Layout activity"));

        Box neighbourDistanceBox = new Box(BoxLayout.X_AXIS);
        JButton seeAll=new JButton("Reset");
        seeAll.addMouseListener(new MouseAdapter(){
        	@Override
        	public void mouseClicked(MouseEvent e) {
        		// Makes the graph group's items visible again and empties the focus group; through
        		// the slider's focus listener, emptying the group also disables the slider.
        		graphRenderer.getVisualization().setVisible(PrefuseGraphRenderer.GRAPH, null, true);
        		graphRenderer.getVisualization().getFocusGroup(Visualization.FOCUS_ITEMS).clear();
        	}
        });
		neighbourDistanceBox.add(seeAll);
		neighbourDistanceBox.add(slider(graphRenderer));
		neighbourDistanceBox.setBorder(BorderFactory.createTitledBorder("Neighbour distance (select nodes to use)"));

		toret.add(layoutActivityBox,BorderLayout.WEST);
		toret.add(neighbourDistanceBox,BorderLayout.EAST);
	    return toret;
	}

    /**
     * With a null selection this shows an empty panel with no controls. Otherwise it renders
     * grafo, or reuses the component cached for an equal selection. Cache lookups depend on
     * SelbeRoSelection's equals and hashCode.
     */
    protected JComponent refresh(SelbeRoGenericGraph grafo) {
        LogViewer.getInstance().log("GraphView.refresh()");
        PrefuseGraphRenderer renderer=new PrefuseGraphRenderer();
        SelbeRoSelection selection = SelbeRoUIController.getCurrentUserSelection();
        // Kept so that, if a different component is chosen below, the previous renderer can be
        // hidden.
        JComponent old=component;
        if (selection !=null){
            if (cacheable) {
            	// Retrieve the graph display component if it has already been created or create it otherwise
                if (cached_components.get(selection)==null){
                    // Renders once per distinct selection and stores the result; a later equal
                    // selection takes the else branch, which casts the cached component to
                    // PrefuseGraphRenderer, so render must return one.
                    component=renderer.render(grafo);
                    cached_components.put(selection, component);
                }
                else {
                    // Paint the renderer if its already been created for the same user selection ...
                    component=cached_components.get(selection);
                    ((PrefuseGraphRenderer)component).unhide();
                }
            }	
            else{
                component=renderer.render(grafo);
            }
        }
        else {
            component=new JPanel();
        }
        
        // Hides the previous renderer only when it is being replaced; showing the same cached
        // component again leaves it running.
        if (old != component){
        	if (old instanceof PrefuseGraphRenderer){
        		System.err.println("stopping old component");
        		((PrefuseGraphRenderer) old).hide();
        	}
        }
        
        JPanel toret=new JPanel();
        toret.setLayout(new BorderLayout());
        toret.add(component,BorderLayout.CENTER);
        // Only renderer components get controls, and the plain JPanel for a null selection gets
        // none; controls are built anew on every refresh, even for a cached renderer.
        if (component instanceof PrefuseGraphRenderer){
            System.err.println("adding new graph component");

        	JPanel controles = getControles((PrefuseGraphRenderer) component);
        	toret.add(controles,BorderLayout.SOUTH);
        }
        // Register the displayed component with the controller ...
        SelbeRoUIController.setCurrentUserComponent(component);
        return toret;
    }
    
    @Override
	public Image getSnapshot() {
		try{
				LogViewer.getInstance().log("GraphView.getSnapshot()");
				Dimension graph_size = null;
				BufferedImage graph_pane_image;
	
		    	// The snapshot uses the component's current on-screen size; a zero width or height
		    	// makes the BufferedImage constructor throw, and the outer catch then returns
		    	// null.
		    	graph_size = component.getSize();
			
				Image scaled = null;
				
				if (component instanceof PrefuseGraphRenderer){
			    	graph_pane_image = new BufferedImage(graph_size.width,graph_size.height,BufferedImage.TYPE_INT_RGB); 
					try{
		        		((PrefuseGraphRenderer) component).getVisualization().getBounds("graph.nodes");
						Graphics2D g2=graph_pane_image.createGraphics();
						((PrefuseGraphRenderer) component).paint(g2);
						// Subimage bounding box ...
						BufferedImage graph_area_image = graph_pane_image.getSubimage(0, 0, graph_pane_image.getWidth(), graph_pane_image.getHeight());
						// The new width is width/(width/200 + 0.2), which stays under 200; for a
						// 400x300 pane, scala_x is 2.0 and scala_y is 1.5, giving 400/2.2 = 181 by
						// 300/1.7 = 176.
						double scala_x=graph_area_image.getWidth()/200d;
						double scala_y=graph_area_image.getHeight()/200d;
						double reduction=-0.2d;
						scaled = graph_area_image.getScaledInstance((int)((double)graph_area_image.getWidth()/(scala_x-reduction)), (int)((double)graph_area_image.getHeight()/(scala_y-reduction)), Image.SCALE_SMOOTH);
					}catch (Exception e) {
						// On a painting or scaling failure the trace is printed and scaled stays
						// null, so null is returned.
						e.printStackTrace();						
					}
				}
				else{
					// Any other component, such as the empty panel, yields no snapshot, because
					// scaled stays null.
					System.out.println(component.getClass());
				}
			
			return scaled;
		}catch (Exception e) {
			return null;
		}
	}

}
