// Stand-in for the KEGG SOAP client's port interface (that client is not served by any registry).
package keggapi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface KEGGPortType extends Remote {

	/** The pathways of an organism, ids like "path:hsa04120". */
	Definition[] list_pathways(String organism) throws RemoteException;

	/** The genes of a pathway, ids like "hsa:7157". */
	String[] get_genes_by_pathway(String pathway_id) throws RemoteException;
}
