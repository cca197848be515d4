package selbero.dictionary;

import java.io.Serializable;
import java.util.Vector;

/**
 * This is the low level of abstraction
 * A dictionary is basically formed by the following components:
 * - Sources: they represent have different naming for the records
 * - Records: equivalences sets
 * - Definitions: represents the equivalency itself
 * 
 * A Definition is like this:
 * Source [name, id]
 * Property [name] (value type: text, numeric, enumeration...)
 * Value [] (an instance of the valuetype)
 */

public class CopyOfDictionary implements Serializable {
	
	//attributes
	protected Vector<Source> sources = new Vector<Source>();
	/**
	 * Same fields as Dictionary but a distinct class, so serialized data of one does not read back
	 * as the other.
	 */
	protected Vector<Record> records = new Vector<Record>();
}
