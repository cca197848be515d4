/*
 * Desktop entry point. It asks for a comma-separated gene list, then configures the facade
 * remotely when given exactly the arguments REMOTE and a host, or locally otherwise. It then shows
 * the UI in an 800x600 frame and starts the query for the entered ids.
 */
package selbero.gui.desktop;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import selbero.FacadeController;
import selbero.gui.BrowserControl;
import selbero.gui.SelbeRoUIController;

public class SelbeRoDesktopLauncher {
	
	private static JFrame current_frame = null;
	
	public static void main(String[] args) {
		String default_ids="IL1RA,GPI,ENSG00000067225,SMURF2,Q49AR5";
		String tracey = "RFC4,HOXB7,HCLS1,CCNA2,GARS,POLS,AIM2,TFAM,TFDP1,BUB3,POLR2G,HDAC8,RINZF,MLL3,PCNA,CBFB,CDK2,TOB2,JUNB,TNFRSF8,BTF3,DEK,MCM3,RRM1,KRAS2,TCEB1,MKI67,FGFR3,SRI,PRKRIR,HMG2,RAD54B,BTG1,CHEK1,FRAP1,RFC3,PS,RAD5C,SIRT1,PTPN1,PAXIP1L,POLA,HDAC1,UBE2D2,FBXO5,TMPO,CDK7,RBM12,PPP1R8,CARD12,WEE1,PRIM1,MFAP1,PRKDC,E2F5,TCEA1,PLAGL2,MED6";
		String keggspider =  "ME1,MDH1,FH,ASL,ASS1,CTH,CDO1,CBS,SHMT1";
		default_ids = tracey;
		// Input is split on commas. Cancelling the dialog returns null, and the program ends before
		// any setup happens.
		String input = (String)JOptionPane.showInputDialog(current_frame, "Enter a gene list colon-separated", "Gene list input field", JOptionPane.PLAIN_MESSAGE,null,null,default_ids);
		if (input == null)
			return;
		// Ids are not trimmed, so the input "A, B" yields "A" and " B".
		String [] ids = input.split(",");;
		
		//Determines whether to use the local instance of Core facade or connect to a remote facade
		if (args.length == 2) {
			//arguments: REMOTE host
			
			if (args[0].equalsIgnoreCase("REMOTE")) {
				try{
					FacadeController.configureForRemoteConnection(args[1]);
				} catch(RemoteException e){
					e.printStackTrace();
					return;
				} catch(NotBoundException e) {
					e.printStackTrace();
					return;
				}
			
			} else FacadeController.configureLocal();
		}else FacadeController.configureLocal();
		
		BrowserControl.setCurrentContext(BrowserControl.DESKTOP_CONTEXT,null);
		// The frame is built only while current_frame is still null.
		if(current_frame == null) {
		current_frame = new JFrame("SelbeRo Tool");
		current_frame.setLocation(0, 0);
		
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	    ge.getMaximumWindowBounds();
	
		current_frame.setContentPane(SelbeRoUIController.initializeSelbeRoUI(current_frame));
		
		current_frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		current_frame.setSize(new Dimension(800, 600));
		current_frame.setVisible(true);
		
		
		
	
		}
		// Runs after initializeSelbeRoUI, because setCurrentQuery uses the panel on the event
		// thread.
		SelbeRoUIController.setCurrentQuery(ids);	
	}

}
