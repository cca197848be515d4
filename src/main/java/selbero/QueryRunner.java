package selbero;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import selbero.index.SelbeRoIndexFacade;
import selbero.model.Gene;

/**
 * This class uses the client side connector objects (in the package selbero.index) to 
 * retrieve data.
 * 
 */

public class QueryRunner {

	/** Returns the genes found for the given gene ids **/
	public static QueryResult run(String gene_ids[]){
		//translate the array to a vector
		HashMap<String, Set<Gene>> result = SelbeRoIndexFacade.getGenesFromIds(new Vector<String>(Arrays.asList(gene_ids)));
		// The facade takes a Vector, so the array is copied. A null array throws inside
		// Arrays.asList.
		return new QueryResult(result);		
	}
	
}
