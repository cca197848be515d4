/*
 * Exposes the dictionary returned by LocalDictionary.getInstance over Java RMI. Each remote invoke
 * call hands its method name, type names and string arguments to a Base64GenericMethodInvoker
 * built around that dictionary, and returns the invoker's string result. Both static fields belong
 * to the class, so every instance and every remote caller works on the same dictionary and
 * invoker. The launch method exports one instance and binds it in the registry under "dictionary".
 */
package selbero.dictionary.remote;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import selbero.dictionary.LocalDictionary;
import selbero.remote.Base64GenericMethodInvoker;

public class RemoteRMIDictionaryLauncher implements IRemoteDictionary {

	/** This is the instance used to perform and store the requests
	 * of the service 
	 */
	private static LocalDictionary dictionary = LocalDictionary.getInstance();
	private static Base64GenericMethodInvoker invoker = new Base64GenericMethodInvoker(dictionary);
	
	/** 
	 * (non-Javadoc)
	 * @see selbero.dictionary.remote.IRemoteDictionary#invoke(java.lang.String, java.lang.String[], java.lang.String[])
	 */
	public String invoke(String methodName, String[] typesNames, String[] sargs) {
		return invoker.invoke(methodName, typesNames, sargs);
	}
	
	public static void launch() {
		System.out.println("> Launching remote RMI dictionary instance ...");
		String SERVICE_NAME = "dictionary";
		
		
		IRemoteDictionary remote_dictionary = new RemoteRMIDictionaryLauncher();
		try {
			/** Bind the remote object's stub in the registry */
			IRemoteDictionary dictionary_stub = (IRemoteDictionary) UnicastRemoteObject.exportObject(remote_dictionary,0);
			// This only gets a reference to a registry on the local host's default port; it does
			// not create one, so a registry must already be running.
			Registry registry = LocateRegistry.getRegistry();
			// rebind replaces any existing binding, so launching again does not fail on a name
			// already in use.
			registry.rebind("dictionary",dictionary_stub);
			System.out.println("> Remote RMI dictionary instance bound !");
		} catch (RemoteException e) {
		 
			// A failure is only printed, and launch returns normally without the service being
			// bound.
			e.printStackTrace();
		}
		
		
	}
		
}
