/*
 * Wraps a map from query key to the set of matching genes; the constructor stores the passed map
 * itself in place of the default empty one.
 */
package selbero;

import java.util.HashMap;
import java.util.Set;

import selbero.model.Gene;

public class QueryResult {
	private HashMap<String, Set<Gene>> result = new HashMap<String, Set<Gene>>();

	public QueryResult(HashMap<String, Set<Gene>> result) {
		super();
		this.result = result;
	}

	public HashMap<String, Set<Gene>> getResult() {
		return result;
	}
	
	
	
}
