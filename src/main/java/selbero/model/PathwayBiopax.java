package selbero.model;

import org.apache.commons.beanutils.DynaBean;

/**
 * This class extends the Pathway object and contains the BIOPAX object
 * signifying a pathway
 *
 */
public class PathwayBiopax extends Pathway{

	/**
	 * The BIOPAX object signifying a pathway
	 */
	private DynaBean instance = null;
	
	/**
	 * Constructor.
	 * @param bean The BIOPAX Object representing a pathway
	 */
	public PathwayBiopax(DynaBean bean) {
		// A non-String "NAME" value throws ClassCastException; a missing one leaves the name null.
		super((String) bean.get("NAME"));
		instance = bean;
	}

	
}
