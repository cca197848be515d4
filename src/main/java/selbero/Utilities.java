package selbero;

import java.util.HashSet;
import java.util.Vector;

import selbero.dictionary.DictionaryFacade;
import selbero.gui.SelbeRoUIController;
import selbero.model.Gene;

public class Utilities {

	
	//calculate if two strings are similar
	public static boolean namesAreSimilar(String text1, String text2){
		boolean toret = false;
		// Empty strings never match, not even two empty ones. Null input throws.
		if(!(text1.length()==0 || text2.length()==0)) {
			if(text1.equalsIgnoreCase(text2)) toret = true;
		}
		return toret;
	}
	
	
	public static String SOURCE_ID = "GENE-SYMBOL";
	
	/**
	 * Keeps the gene name when it equals a query term, ignoring case. Otherwise asks the
	 * dictionary for a synonym in SOURCE_ID over the name and its synonyms, and falls back to the
	 * name on null.
	 */
	public static String getGeneFriendlyName(Gene gene){
		Vector<String> todo = new Vector<String>();
		
		todo.add(gene.getName());
		todo.addAll(gene.getSynonyms());
		boolean isOneOfSelected = false;
		String toret = gene.getName();
		if(SelbeRoUIController.getCurrentQuery()!= null) { 
			for (String g: SelbeRoUIController.getCurrentQuery()) {
				if(g.equalsIgnoreCase(gene.getName())) {
					System.err.println("Gene "+gene.getName()+" is one of selected");
					isOneOfSelected = true;
				}
			}
		}
		if(!isOneOfSelected){
			String corto = DictionaryFacade.getSynonymforIdsInSource(SOURCE_ID, todo);
			System.err.println("-------------->Getted synonym in "+SOURCE_ID+" namespace for "+todo+": "+corto);
			if(corto!= null) {
				toret = corto;
			}	
		}
		return toret;
	}
	
	
	//calculate if a string is substring of another
	public static boolean areSubstrings(String text1, String text2){
		boolean toret = false;
		if(!(text1.length()==0 || text2.length()==0)) {
			if(text1.equalsIgnoreCase(text2)) toret = true;
			// Containment is case-sensitive, unlike the equality check, so "ab" and "XABY" give
			// false.
			if(text1.contains(text2)) toret = true; else if(text2.contains(text1)) toret = true; 
		}
		return toret;
	}
	
	/**
	 * Returns the gene name and synonyms, plus the synonyms found in the dictionary
	 * @param gene
	 */
	public static Vector<String> getAllAvailableGeneSynonyms(Gene gene){
		HashSet<String> toretset = new HashSet<String>();
		Vector<String> toret = new Vector<String>();
		toret.add(gene.getName());
		toret.addAll(gene.getSynonyms());
		for (String name: toret) toretset.add(name.toUpperCase());
		//toretset has the whole loaded synonyms from indices, upper-cased [as set, without duplicated entries]
		
		HashSet<String> from_dictionary = new HashSet<String>();
		//from_dictionary will have the whole synonyms [as set, without duplicated entries] not present in toretset
		
		for (String name: toret) {
			// Names equal to "---" are never looked up in the dictionary.
			if(name.equals("---")){
				System.err.println("Ignoring gene with name: ---");
			}else{
				Vector<String> synonyms = DictionaryFacade.getContentSynonyms(name);
				for (String synonym : synonyms) {
					// A synonym is added only if its upper-case form is in neither set. Added
					// strings keep their original case.
					if(!from_dictionary.contains(synonym.toUpperCase()) && !toretset.contains(synonym.toUpperCase())){
						from_dictionary.add(synonym);	
					}
				}
			}
		}
		
		// Order: name, indexed synonyms, then dictionary synonyms in hash order.
		toret.addAll(from_dictionary);
		
		return toret;
	}
	
	/**
	 * Adds each element once per equal element in subconjunto, so [a,a] and [a,b] give [a,a].
	 */
	public static Vector solapamientos(Vector conjunto, Vector subconjunto){
		Vector toret = new Vector();
		for (Object con: conjunto) {
			for (Object sub: subconjunto) {
				if(con.equals(sub)) {
					toret.add(con);
				}
			}
		}  
		return toret;
	}

}
