/*
 * Exports one instance over RMI and binds it as "bioindex" in the registry on the local host's
 * default port. Remote calls arrive as a method name with argument and type strings and go to a
 * Base64GenericMethodInvoker wrapping the LocalIndex singleton. launch also writes the gene count,
 * pathway count and source names into three text files in the working directory.
 */
package selbero.index.remote;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import selbero.index.LocalIndex;
import selbero.model.DataSource;
import selbero.remote.Base64GenericMethodInvoker;

public class RemoteRMIIndexLauncher implements IRemoteIndex{
	static final String SERVICE_NAME = "bioindex";
	static final LocalIndex index = LocalIndex.getInstance();
	/**
	 * Static, so every exported instance delegates to the same invoker and index.
	 */
	private static Base64GenericMethodInvoker invoker = new  Base64GenericMethodInvoker(index);
	
	public static void launch() {
		System.out.println("> Launching remote RMI index instance ...");
		
		IRemoteIndex remote_index = new RemoteRMIIndexLauncher();
		
		try {
			// Port 0 lets RMI pick any free port for the stub.
			IRemoteIndex stub =
				(IRemoteIndex) UnicastRemoteObject.exportObject(remote_index, 0);
			
			Registry registry = LocateRegistry.getRegistry();
			// rebind replaces an earlier binding under the same name instead of failing.
			registry.rebind(SERVICE_NAME, stub);
			
			int num_genes = index.getGenes().size();
			int num_pathways = index.getPathways().size();
			Vector<DataSource> sources = index.getDataSources();
			
			PrintWriter out;
			try {
				out = new PrintWriter(new FileWriter("genes.txt"));
				out.print(num_genes);
				out.close();
				out = new PrintWriter(new FileWriter("paths.txt"));
				out.print(num_pathways);
				out.close();
				out = new PrintWriter(new FileWriter("sources.txt"));
				// Sources A and B give "A|B|", with a trailing separator.
				String cadena="";
				for (DataSource s: sources){
					cadena+=s.getName()+"|";
				}
				out.print(cadena);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			System.out.println("> Remote RMI index instance bound !");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public String invoke(String methodName, String[] args, String[] argTypes)
			throws RemoteException {
		return invoker.invoke(methodName, args, argTypes);
	}
}
