/*
 * Contract for reading a pathway stream into pathways mapped to their genes.
 */
package selbero.parser.biopax;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import selbero.model.Gene;
import selbero.model.Pathway;

public interface IPathwayParser {

	public Hashtable<Pathway, Vector<Gene>> parse(InputStream in);

}
