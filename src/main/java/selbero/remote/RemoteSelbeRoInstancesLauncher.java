package selbero.remote;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import selbero.FacadeController;
import selbero.dictionary.remote.RemoteRMIDictionaryLauncher;
import selbero.index.remote.RemoteRMIIndexLauncher;

public class RemoteSelbeRoInstancesLauncher {

	
	private final static int RMI_PORT = Registry.REGISTRY_PORT;
	
	
	
	
	 private static void initRMIRegistry()
	    {
	    	System.out.println("> Starting RMI registry ...");
	        
	        // Create and install a security manager
	        if (System.getSecurityManager() == null) {
	            System.setSecurityManager(new SecurityManager());
	        }
	        try {
	            LocateRegistry.createRegistry(RMI_PORT);
	            System.out.println("> RMI registry started !");
	            
	        } catch (RemoteException e) {
	        	e.printStackTrace();
	        }
	    }
	 
	public static void main(String[] args) {

		//init the RMI registry
		initRMIRegistry();
		
		//init the SelbeRo instance getter
		FacadeController.configureLocal();
		
		
		//each SelbeRo facade must wrap an RMI instance
		RemoteRMIIndexLauncher.launch();
		RemoteRMIDictionaryLauncher.launch();
		
		
	}
	
	
}
