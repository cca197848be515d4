package selbero.gui;

import java.util.Vector;

import selbero.model.Gene;
import selbero.model.Pathway;

/**
 * This class is responsible of storing a user selection. Usually this list has
 * info about the selected pathways and/or genes.
 */
public class SelbeRoSelection {

	/**
	 * The list of selected genes
	 */
	private Vector<Gene> genes;

	/**
	 * The list of selected pathways
	 */
	private Vector<Pathway> paths;

	/**
	 * This is the constructor
	 * 
	 * @param g
	 *            The genes list
	 * @param p
	 *            The pathways list
	 */
	public SelbeRoSelection(Vector<Gene> g, Vector<Pathway> p) {
		// The given vectors are stored as they are, so later changes to them show through this
		// selection.
		genes = g;
		paths = p;
	}

	/**
	 * Return the list of genes
	 * 
	 * @return the list of genes
	 */
	public Vector<Gene> getGenes() {
		return genes;
	}

	/**
	 * Return the list of the pathways
	 * 
	 * @return the list of the pathways
	 */
	public Vector<Pathway> getPathways() {
		return paths;
	}

	/**
	 * Returns the string representation
	 * 
	 * @return the string representation
	 */
	public String toString() {
		// Genes appear on the first line and pathways on the second.
		return genes.toString() + "\n" + paths.toString();
	}

	/**
	 * Compares two SelbeRoSelection
	 * 
	 * @return true if they hold the same genes and the same pathways, in any order, false
	 *         otherwise
	 */
	public boolean equals(Object o) {
		if (o instanceof SelbeRoSelection) {
			// Equal hash sums only make equality possible; the genes and pathways must match too.
			SelbeRoSelection s = (SelbeRoSelection) o;
			if (this.hashCode() == s.hashCode() && genes.size() == s.genes.size() && genes.containsAll(s.genes)
					&& paths.size() == s.paths.size() && paths.containsAll(s.paths))
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * Return the hash code for this
	 */
	public int hashCode() {
		// The sum ignores order and list membership. For example, genes with hashes 3 and 5 plus a
		// pathway with hash 2 give 10. An empty selection gives 0.
		int toret = 0;
		for (Gene gene : genes) {
			toret += gene.hashCode();
		}
		for (Pathway path : paths) {
			toret += path.hashCode();
		}
		return toret;
	}

}
