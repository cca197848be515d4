package selbero.model;

import java.util.Vector;

import org.apache.commons.beanutils.DynaBean;

/**
 * This Gene class maintains the BIOPAX object associated with the Gene
 *
 */
public class GeneBiopax extends Gene{

	/**
	 * BIOPAX Gene object
	 */
	private DynaBean bean = null;
	
	/**
	 * Constructor
	 * @param b The BIOPAX object
	 */
	public GeneBiopax(DynaBean b){
		bean = b;
		// The name is stored as read, not upper-cased or trimmed as the other constructors do.
		name = (String) b.get("NAME");
		synonyms = (Vector) bean.get("SYNONYMS");
	}
}
