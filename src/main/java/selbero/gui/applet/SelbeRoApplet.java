/*
 * Applet that receives newline-separated gene id lists through searchGenes and queues them. One
 * dispatcher thread takes the queued lists in order and passes each to
 * SelbeRoUIController.setCurrentQuery. init connects to the remote facade named by the HOST
 * parameter and installs the UI, or shows the connection error instead. start creates the
 * dispatcher if none is alive and wakes threads blocked in waitUntilInit.
 */
package selbero.gui.applet;

import java.awt.BorderLayout;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.LinkedList;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JPanel;

import selbero.FacadeController;
import selbero.gui.BrowserControl;
import selbero.gui.SelbeRoUIController;

public class SelbeRoApplet extends JApplet {
	public Object key = new Object();
	public boolean initiated = false;
	public void searchGenes(String lista_ids) {
		// For example, "A\r\nB" becomes "A\nB", and the split gives ["A", "B"].
		lista_ids = lista_ids.replaceAll("\\r", ""); //remove all carriage returns from lista_ids
		String[] ids = lista_ids.split("\\n");
		
		addQuery(ids);
	}
	private LinkedList<String[]> queries = new LinkedList<String[]>();

	void addQuery(String[] query) {
		synchronized(queries){
			queries.add(query);
			queries.notifyAll();
		}
	}
	String[] removeQuery() {
		synchronized(queries) {
			// The wait runs in a loop, so a wakeup with an empty queue, or an interrupt (only
			// printed), goes back to waiting.
			while(queries.size()==0) {
			try {
			queries.wait();
			} catch (InterruptedException e) {
			e.printStackTrace();
			}
			}
			String[] query = queries.get(0);
			queries.remove(0);
			return query;
		}
	}

	class Dispatcher extends Thread {
		public Dispatcher() {
			super(new ThreadGroup("migroup"), new MyRunnable());
		}

	}

	class MyRunnable implements Runnable {
		public void run() {
			// The loop never ends. setCurrentQuery returns at once because each query runs on its
			// own thread, so a slow query does not hold back later lists.
			while(true) {
				String[] query = removeQuery();
				SelbeRoUIController.setCurrentQuery(query);
			}
		}
		
	}

	Dispatcher dispatcher = null;
	boolean started = false;
	Object initKey = new Object();

	 public void waitUntilInit() {
		 synchronized(initKey) {
			 while(!started) {
				 System.out.println("waiting");
				 try {
					 initKey.wait();
				 } catch (InterruptedException e) {
					 e.printStackTrace();
				 }
			 }
			  
		 }
	 }

	public void init() {
		System.out.println("INIT");	
		// initiated is set only after a successful setup, so an init whose connection failed tries
		// again on the next call.
		if(initiated) {
			System.out.println("applet initiated yet");
			return;
		}
		JPanel panel = null;
		try{
		FacadeController.configureForRemoteConnection(this.getParameter("HOST"));
		} catch (RemoteException e){
			panel = new JPanel();
			panel.setLayout(new BorderLayout());
			panel.add(new JLabel(e.getMessage()), BorderLayout.CENTER);
			this.setContentPane(panel);
			return;
		} catch (NotBoundException e) {
			panel = new JPanel();
			panel.setLayout(new BorderLayout());
			panel.add(new JLabel(e.getMessage()), BorderLayout.CENTER);
			this.setContentPane(panel);
			return;
		}
		BrowserControl.setCurrentContext(BrowserControl.APPLET_CONTEXT, getAppletContext());
		panel = SelbeRoUIController.initializeSelbeRoUI(this);
		this.setContentPane(panel);
		initiated = true;
	}

	public void start() {
		 synchronized(initKey) {
		System.out.println("START");
		if(dispatcher==null || !dispatcher.isAlive()) {
		System.out.println("init dispatcher thread");
		dispatcher = new Dispatcher();
		dispatcher.start();
		}
		 started  = true;
		 initKey.notifyAll();
		 }
	}


	public void stop() {
		 synchronized(initKey) {
		System.out.println("STOP");
		// Does not stop the dispatcher thread; it only clears started, so later waitUntilInit
		// calls block until the next start.
		started = false;}
	}



	

}
