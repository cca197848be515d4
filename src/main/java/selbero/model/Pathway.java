package selbero.model;

import java.io.Serializable;

/**
 * This class models a generic Pathway.
 *
 */
public class Pathway implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * The underlying rdf:ID associated with the Pathway in the XML source
	 */
	private String sourceID="";
	
	
	/** 
	 * The common name of the pathway
	 */
	protected String name;
	
	/**
	 * Random unique identifier
	 */
	protected double uniqueId = Math.random();

	
	/**
	 * Returns the underlying source ID
	 * @return The String representing the RDF;ID 
	 */
	public String getSourceID(){
		return sourceID;
	}	
	
	/**
	 * Define the source rdf:id of the pathway
	 * @param rdfID The rdf id of the pathway
	 */
	public void setSourceID(String rdfID){
		sourceID = rdfID;
	}
	
	/**
	 * Constructor
	 * @param n The name of the pathway
	 */
	public Pathway(String n){
		name = n;
	}
	
	/**
	 * Returns the name of the pathway
	 * @return The String representation of the pathway name
	 */
	public String getName(){
		// "Apoptosis - Homo sapiens (human)" becomes "Apoptosis". A null name throws
		// NullPointerException here and in equals and toString.
		return name.replace(" - Homo sapiens (human)", "");
	}
	
	/**
	 * Returns the unique pathway identifier
	 * @return The random double representation of the pathway unique identifier
	 */
	public double getUniquePathwayId(){
		return uniqueId;
	}
	
	/**
	 * Store a new name (synonym) for the Pathway
	 * @param name The new common name representation
	 */
	public void setName(String name){
		this.name = name;
	}
	
	@Override
	public boolean equals(Object o){
		if(o instanceof Pathway){
			Pathway other = (Pathway) o;
			if(uniqueId == other.getUniquePathwayId()){
				return true;
			}
			// Distinct ids still compare equal when the suffix-stripped names match.
			return other.getName().equals(this.getName());
		}
		return false;
	}
	
	@Override
	public String toString(){
		return this.getName();
	}
}
