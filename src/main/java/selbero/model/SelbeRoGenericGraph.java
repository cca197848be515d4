package selbero.model;

import java.util.Hashtable;
import java.util.Vector;

/**
 *	The SelbeRo generic graph model.
 */
public class SelbeRoGenericGraph {
	
	/**
	 * The grap Nodes (Objects)
	 */
	private Vector nodes = new Vector();
	/**
	 * The graph edge hashtable mapping Object to Vectors
	 */
	private Hashtable<Object, Vector<Object>> edges = new Hashtable<Object, Vector<Object>>(); 
	
	/**
	 * Adds a node, or returns the already stored equal node
	 * @param o The Object/Node
	 * @return The Node of the Object
	 */
	public Object addNode(Object o){
		if(o!= null){
			// Uses equals, so the earlier stored equal instance is returned. Callers should use it
			// for addEdge.
			if(nodes.contains(o)){
				return nodes.get(nodes.indexOf(o));
			}
			nodes.add(o);
		}
		return o;
	}
	
	/**
	 *	adds a connection between two objects
	 *	@param source The initial node in which the edge connects
	 * @param target The node the edge leads to
	 */
	public void addEdge(Object source, Object target){
		if(source != null && target != null){
			// An edge whose ends were not both added first is silently dropped. Repeated edges are
			// kept as duplicates.
			if(nodes.contains(source) && nodes.contains(target)){
				if(edges.containsKey(source)){
					edges.get(source).add(target);
				}else{
					Vector targets = new Vector();
					targets.add(target);
					edges.put(source, targets);
				}
			}
		}
	}
	
	/**
	 *	Returns the connections of a source node
	 *	@param source The source node
	 * @return The vector of nodes connection to source node
	 */
	public Vector getSourceNodeEdges(Object source){
		if(edges.containsKey(source)){
			// Returns the stored list, so changes to it change the graph. The empty list below is
			// not stored.
			return edges.get(source);
		}
		return new Vector();
	}
	
	/**
	 *	Returns a vector of all graph nodes
	 * @return The vector of nodes
	 */
	public Vector getNodes(){
		return nodes;
	}
}
