/*
 * AIBench operation that takes one gene id through its input port. On search it points the facades
 * at a remote host and runs that id as a one-element query, returning the genes found.
 */
package selbero.aibench;

import es.uvigo.ei.aibench.core.operation.annotation.Direction;
import es.uvigo.ei.aibench.core.operation.annotation.Operation;
import es.uvigo.ei.aibench.core.operation.annotation.Port;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import selbero.FacadeController;
import selbero.QueryResult;
import selbero.QueryRunner;

@Operation(description=".............")
public class SelbeRoSearch
{
	/**
	 * Starts empty, so a search with no input set runs the query for "".
	 */
	private String query = "";
	public SelbeRoSearch() { }
	@Port(direction=Direction.INPUT, name="gene id")
	public void setQuery(String geneId) {query = geneId;}
	@Port(direction=Direction.OUTPUT)
	public QueryResult search() {
		// A connection error reaches the host, and no query runs on the facades set before.
		try {
			FacadeController.configureForRemoteConnection("selbero-server.example");
		} catch (RemoteException | NotBoundException e) {
			throw new RuntimeException(e);
		}
		return QueryRunner.run(new String[]{query});
	}
}
