/*
 * Thumbnail panel that, once start is called, refreshes every two seconds with a snapshot of the
 * controller's current view. A CustomTimer runs on its own thread, sleeps, and posts an
 * UpdateAction to the Swing event thread, which replaces the panel's content with the snapshot or
 * a fallback. Each update also stores the shown view in the view field. The mouse listener reads
 * that field, so clicking while the panel shows the pathways-for-genes view, and that view is not
 * the current one, asks the controller to display it.
 */
package selbero.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import selbero.gui.views.IView;

/**
 * Panel which shows the thumbnail of the current view in the application
 *
 */
public class BirdView extends JPanel	{
	
	private IView view;
	/**
	 * Holds the running timer so that stop and start can end it. It is null until the first start.
	 */
	CustomTimer timer;
	class CustomTimer implements Runnable	{
		AbstractAction action = null;
		long millis;
		public CustomTimer(AbstractAction action, long millis) {
			super();
			this.action = action;
			this.millis = millis;
		}
		/**
		 * The loop checks stop only after each sleep, so finish takes effect within one period,
		 * and no update is posted once the flag is seen.
		 */
		public void run() {
			System.out.println("on bird view thread");
			while (true)	{
				try	{
					Thread.sleep(millis);
					if (stop)	{
						break;
					}
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							action.actionPerformed(null);
						}
					});
				}
				catch (Exception e)	{
					e.printStackTrace();
				}
			}
		}
		/**
		 * Volatile so that the timer thread sees the write made by finish from another thread.
		 */
		volatile boolean stop = false;
		public void finish()	{
			this.stop = true;
		}
	}
	
	public void stop()	{
		if (timer != null) timer.finish();
	}
	
	public void start() {
		// Ending the previous timer first keeps repeated start calls from leaving several threads
		// posting updates.
		if (timer != null) timer.finish();
		this.timer = new CustomTimer(new UpdateAction(), 2000);
		new Thread( new ThreadGroup("timergroup"), timer).start();
	}
	
	public BirdView()	{
		this.setPreferredSize(new Dimension(100,100));
		this.setBackground(Color.white);
		this.setLayout(new BorderLayout());
		this.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent event) {
				System.out.println("hacer algo");
				  // This holds only when the thumbnail shows the pathways-for-genes view as a
				  // fallback while a different view fills the main area.
				  if (SelbeRoUIController.getCurrentView() != view && 
		        view == SelbeRoUIController.getWindow().getPathForGenesView())   {
		      System.err.println("showing pathways for genes view");
		     	SelbeRoUIController.showPathwaysForGenesView();
		    }
			}
			public void mouseEntered(MouseEvent event) {
			  // This uses the same condition as a click, so the hand cursor and tooltip appear
			  // only when clicking would do something.
			  if (SelbeRoUIController.getCurrentView() != view && 
			      view == SelbeRoUIController.getWindow().getPathForGenesView())   {
            BirdView.this.setToolTipText("click to enlarge");
            BirdView.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			  }
        else  {
          BirdView.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          BirdView.this.setToolTipText(null);
        }
			}
			public void mouseExited(MouseEvent event) {
				BirdView.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			public void mousePressed(MouseEvent event) {
			}
			public void mouseReleased(MouseEvent event) {
			}
				
			});
	}
		
	class UpdateAction extends AbstractAction	{
		
		public void actionPerformed(ActionEvent e) {
			System.out.println("Threads: " + Thread.activeCount() + " available " + Runtime.getRuntime().freeMemory()/1000 + "/" + Runtime.getRuntime().maxMemory()/1000);
			// The view is reassigned on every tick, so the mouse listener always acts on the view
			// from the most recent update.
			view = SelbeRoUIController.getCurrentView();
			// If there is no current view, the panel keeps whatever it showed before.
			if (view != null)	{
				Image image = view.getSnapshot();
				// Clearing the panel before adding keeps exactly one label in the centre.
				BirdView.this.removeAll();
				if (image != null)	{	
					BirdView.this.add(new JLabel(new ImageIcon(image)), BorderLayout.CENTER);
				} else {
				  
				  // no snapshot for the current view: fall back to the pathways for genes view
				  view = SelbeRoUIController.getWindow().getPathForGenesView();
				  image = view.getSnapshot();
          BirdView.this.removeAll();
          if (image != null)  { 
            BirdView.this.add(new JLabel(new ImageIcon(image)), BorderLayout.CENTER);
          }
          else  {
            BirdView.this.add(new JLabel("<image not available>"), BorderLayout.CENTER);
          }
				}
				// After children are swapped, the panel must be laid out and repainted for the new
				// label to appear.
				BirdView.this.validate();
				BirdView.this.updateUI();
			}
		}
	}
}
