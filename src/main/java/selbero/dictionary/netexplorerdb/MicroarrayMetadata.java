/*
 * Read-only description of one microarray annotation file; DATE_FORMAT both parses and writes the
 * saved date.
 */
package selbero.dictionary.netexplorerdb;

import java.text.DateFormat;
import java.util.Date;

public interface MicroarrayMetadata {
	public static final DateFormat DATE_FORMAT = DateFormat
	.getDateInstance(DateFormat.SHORT);
	
	public String getID();
	public String getID_NETAFFX();
	public String getName();
	public String getAnnotationFileURL();
	public Date getDate();
	public int probeSetsCount();
}
