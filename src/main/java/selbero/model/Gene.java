package selbero.model;

import java.io.Serializable;
import java.util.Vector;

/**
 *
 * Defines a Gene with a unique id and heterogeneous names.
 *
 */
public class Gene implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/** 
	 * Gene name provided within pathway database
	 */
	protected String name = "<none>";
	
	/**
	 * Random unique identifier
	 */
	protected double uniqueId = Math.random();
	
	/**
	 * Gene synonyms
	 */
	protected Vector<String> synonyms = new Vector<String>();
	
	/**
	 * Constructor. 
	 */
	public Gene(){}
	
	/**
	 * Constructor
	 * @param name The gene name
	 * @param alias The alias for the Gene
	 */
	public Gene(String name, Vector<String> alias){
		// Upper-cases and trims the name, so "abc " is stored as "ABC"; a null name throws
		// NullPointerException. The alias Vector itself is kept, so later changes by the caller
		// show here.
		this.name = name.toUpperCase().trim();
		this.synonyms = alias;
	}
	
	/**
	 * Returns the unique Gene identifier
	 * @return The random double representing unique id
	 */
	public double getUniqueGeneId(){
		return uniqueId;
	}
	
	/**
	 * Returns the Gene common name
	 * @return The string representing the gene name
	 */
	public String getName(){
		return name;
	}
	
	/**
	 * Change the gene name
	 * @param name The potential new name for a gene
	 */
	public void changeName(String name){
		this.name =name.toUpperCase().trim();
	}
	
	/**
	 * Returns any known Gene alias, name synonyms
	 * @return The vector of alias/synonyms
	 */
	public Vector<String> getSynonyms(){
		return synonyms;
	}
	
	@Override
	public String toString(){
		String toret = name;
		// Builds "ABC || X || Y" for name ABC with synonyms X and Y.
		for(String synonym:synonyms){
			toret +=  " || "+synonym;
		}
		return toret;
	}
	
	@Override
	public boolean equals(Object o){
		if(o instanceof Gene){
			Gene other = (Gene) o;
			// Equality depends only on the id; two Genes with the same name and synonyms are not
			// equal.
			if(uniqueId == other.getUniqueGeneId()){
				return true;
			}
			return false;
		}
		return false;
	}
	
}
