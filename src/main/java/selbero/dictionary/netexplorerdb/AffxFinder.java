/*
 * Searches the annotation files of microarrays for rows whose value in one chosen column matches
 * any value in a list, and returns selected columns of those rows. The constructor splits the
 * comma- or newline-separated values and turns the requested result column names into sorted
 * column positions through AffymetrixAnnotations.MICROARRAYS_FIELD_POS. doSearch calls search once
 * per microarray: either the one given, or every microarray in the NetExplorerDB local database.
 * search reads that microarray's file, takes the quoted field at the attribute's position, and
 * passes each matching line to createResult to extract the requested columns.
 */
package selbero.dictionary.netexplorerdb;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatchEnumeration;
import gnu.regexp.RESyntax;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

public class AffxFinder 
{
  static Logger logger = Logger.getLogger(AffxFinder.class.getName());
  
	private String searchAttribute, microarrayID;
	private Vector<String> searchValues = new Vector<String>(), resultAttributes;
	/**
	 * When true, the trimmed field with its quotes removed must equal a value; when false, the
	 * value need only occur as a substring of the field.
	 */
	private boolean exact = true;
	/**
	 * Column positions of resultAttributes, kept in ascending order so createResult can walk the
	 * quoted fields of a line once, from left to right.
	 */
	private Vector<Integer> interestingPositions = new Vector<Integer>();
	
	public AffxFinder(String searchAttribute, String searchValues, String microarrayID, Vector<String> resultAttributes, boolean exact) {
		this.searchAttribute = searchAttribute;
		this.microarrayID = microarrayID;
		this.resultAttributes = resultAttributes;
		this.exact = exact;
		
		// E.g. "A, B\nC" gives the values A, B and C; StringTokenizer yields no empty tokens
		// between adjacent delimiters.
		StringTokenizer tk = new StringTokenizer(searchValues, ",\n");
		while (tk.hasMoreElements()) {
			this.searchValues.add(tk.nextToken().trim());
		}

		for (String field : resultAttributes) {
			interestingPositions.add(AffymetrixAnnotations.MICROARRAYS_FIELD_POS.get(field));
		}
		// Sorting means the result columns follow column order, not the order of resultAttributes;
		// e.g. SwissProt and Gene Symbol map to 19 and 14 and come out as 14, then 19.
		Object []positions = interestingPositions.toArray();
		Arrays.sort(positions);
		interestingPositions = new Vector<Integer>();
		for (Object o : positions) {
			interestingPositions.add((Integer) o);
		}
	}

	public AffxFinder(String searchAttribute, String searchValues, String microarrayID, Vector<String> resultAttributes) {
		this(searchAttribute,searchValues,microarrayID,resultAttributes, true);
	}

	private Collection<Integer> attributePos = AffymetrixAnnotations.MICROARRAYS_FIELD_POS.values();
	
	/**
	 * Returns one string per requested column, in ascending column order, each being a quoted
	 * field of the line with its surrounding quotes stripped; it returns null if the pattern
	 * cannot be built.
	 */
	private String[] createResult(String line) {
		try {
			
			String toret[] = new String[resultAttributes.size()];
			
			RESyntax syntax = new RESyntax(RESyntax.RE_SYNTAX_PERL5);
			syntax.set(RESyntax.RE_CHAR_CLASSES);
			syntax.set(RESyntax.RE_DOT_NEWLINE);
			RE re = new RE("\"(.*?)\"");
			REMatchEnumeration matches = re.getMatchEnumeration(line);
			int i = 0, j  =0;
			for (Integer pos : interestingPositions) {				
				// j counts the fields already consumed, so only the gap up to the next wanted
				// position is skipped; for positions 14 and 19 it skips fields 0-13, takes 14,
				// skips 15-18 and takes 19.
				for (;j<pos;j++) {
					matches.nextElement();
				}
				String s = matches.nextElement().toString();
				j++;
				// Drops the first and last characters, which are the quotes matched by the
				// pattern.
				toret[i++] = s.toString().substring(1, s.length()-1);
				
			}

			return toret;
		} catch (REException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Works on a copy of values, so every microarray that doSearch scans is searched for all of
	 * them.
	 */
	private Vector<String[]> search(String attribute, Vector<String> values, String microarrayId) throws FileNotFoundException {
		values = new Vector<String>(values);
		BufferedReader reader = null;
		String line;
		int i;
		String expr,element;
		Iterator iterator;
		REMatchEnumeration matches;
		RESyntax syntax;
		RE re;
		Vector<String[]> toret = new Vector<String[]>();
		try
		{
			// The file is the one the local database holds for the microarray metadata stored
			// under microarrayId; a missing file is printed and rethrown to the caller.
			reader=new BufferedReader(new InputStreamReader(new FileInputStream(NetExplorerDB.getLocalDB().getFile(NetExplorerDB.getLocalDB().getMicroarrays().get(microarrayId)))));
			// The first line is the file's header and is not searched.
			reader.readLine();
			i=AffymetrixAnnotations.MICROARRAYS_FIELD_POS.get(attribute).intValue();
			syntax = new RESyntax(RESyntax.RE_SYNTAX_PERL5);
			syntax.set(RESyntax.RE_CHAR_CLASSES);
			syntax.set(RESyntax.RE_DOT_NEWLINE);
			re = new RE("\"(.*?)\"");
			line="";
			System.out.println("Values: "+values);
			lines: while ((line=reader.readLine())!=null)
			{
				expr="";
				matches = re.getMatchEnumeration(line);
				// Skips the i quoted fields before the searched one; for Gene Symbol, at position
				// 14, the fifteenth quoted field is taken.
				for (int j=0;j<i;j++)
				{
					matches.nextMatch();
				}
				expr = matches.nextMatch().toString();
				// sólo se procesa el primer valor que coincide en cada línea
				for (iterator = values.iterator();iterator.hasNext();)
				{
					element = (String) iterator.next();
					if (exact && expr.replaceAll("\"", "").trim().equals(element.trim())) {
						toret.add(createResult(line));
						// For a search on position 0, a value is no longer sought after its first
						// matching line, and the scan of this file ends once every value has
						// matched; other attributes keep all values, so every matching line is
						// returned.
						if (AffymetrixAnnotations.MICROARRAYS_FIELD_POS.get(attribute).intValue()==0) //microarray id, equals "Probe Set ID"
						{
							values.remove(element);
						}
						if (values.size()==0) 
							break lines;
						// The inner loop is left straight after any removal, so the iterator is
						// not used again once values has changed.
						break;
					}
					else if (!exact && expr.indexOf(element)!=-1) {

						toret.add(createResult(line));
						if (AffymetrixAnnotations.MICROARRAYS_FIELD_POS.get(attribute).intValue()==0) //microarray id, equals "Probe Set ID"
						{
							values.remove(element);
						}
						if (values.size()==0) 
							break lines;
						break;
					}
						
				}			
			}
		}
		catch (FileNotFoundException fnfe)
		{
			fnfe.printStackTrace();
			throw fnfe;
		}
		catch (IOException ioe)
		{
			// Read and pattern errors are only printed, and the rows found so far are still
			// returned.
			ioe.printStackTrace();
		}
		catch (REException ree)
		{
			ree.printStackTrace();
		}
		finally
		{
			// Runs on every exit path, including the rethrown FileNotFoundException.
			if (reader!=null)
			{
				try
				{
					reader.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		
		return toret;
	}

	/**
	 * Adds up probeSetsCount over every microarray in the local database; e.g. two arrays with 100
	 * and 250 probe sets give 350.
	 */
	private int computeTotalLength() {
		
		int total = 0;
		for (MicroarrayMetadata data : NetExplorerDB.getLocalDB().getMicroarrays().values()) {
			total+=data.probeSetsCount();
		}
		return total;
	}
	
	public HashMap<String,Vector<String[]>> doSearch() throws FileNotFoundException
	{
		HashMap<String, Vector<String[]>> toret = new HashMap<String, Vector<String[]>>();
		
		// A null microarrayID means every microarray in the local database is searched, each under
		// its own key, with the same list of values.
		if (microarrayID==null)
		{
			for (String id : NetExplorerDB.getLocalDB().getMicroarrays().keySet()) {
				toret.put(id, search(searchAttribute,searchValues,id));
			}
		}
		else
		{
			
			toret.put(microarrayID, search(searchAttribute,searchValues,microarrayID));
		}
		//devuelve un mapa con una entrada por microarray, cuyos valores son las filas encontradas
		//con las columnas pedidas en resultAttributes.
		return toret;
	}

}
