package selbero;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import selbero.dictionary.DictionaryFacade;
import selbero.index.SelbeRoIndexFacade;

/**
 * This class controls how the queries from the interface should be answered 
 * (locally or remotely)
 */

public class FacadeController {

	/**
	 * Defines the way the index facade (and the dictionary) should answer queries (remote) 
	 * @param host
	 */
	public static void configureForRemoteConnection(String host) throws RemoteException, NotBoundException{

		// Both facades point at the same host. The index is set first, so if that throws, the
		// dictionary instance is left as it was.
		SelbeRoIndexFacade.setRemoteIndexInstance(host);
		DictionaryFacade.setRemoteDictionaryInstance(host);
		
	}
	
	/**
	 * Defines the way the index facade (and the dictionary) should answer queries (local) 
	 */
	public static void configureLocal(){
		// Must run before any facade query.
		SelbeRoIndexFacade.setLocalIndexInstance();
		DictionaryFacade.setLocalDictionaryInstance();
	}
	
}
