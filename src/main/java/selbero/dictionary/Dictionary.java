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

public class Dictionary implements Serializable {
	
	//attributes
	protected Vector<Source> sources = new Vector<Source>();
	/**
	 * Sources and records are saved with the object through Java serialization, so their elements
	 * must be serializable too.
	 */
	protected Vector<Record> records = new Vector<Record>();
}
