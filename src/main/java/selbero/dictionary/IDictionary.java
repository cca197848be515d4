/*
 * Operations a dictionary backend offers: reading sources, records and definitions, adding sources
 * and records, commit and clean, and looking up records, synonyms and equivalences by content.
 * DictionaryFacade holds one implementation, LocalDictionary or a remote proxy, and forwards each
 * static call to it.
 */
package selbero.dictionary;

import java.util.Vector;

public interface IDictionary {
	public Vector<Record> getAllRecords();
	
	public Vector<Source> getAllSources();
	
	public Source getSourceByID(String id);
	
	public Vector<Definition> getAllDefinitions();
	
	public Source addSource(String id, String source_name);
	
	public Record addRecord();
	
	public void commit();
	
	public void clean();

	public Vector<Definition> getDefinitionsForContent(Object content);
	
	public Vector<Record> getRecordForContent(Object content);
	

	public Vector<String> getContentSynonyms(Object content);
	
	public Vector<Record> getRecordForContentInSource(Source source, Object content);
	
	public boolean contentAlreadyExistsInSource(Source source, Object content);
	
	public String getContentInSource(Source source, Object content);
	
	public boolean contentAlreadyExists(Object content);
	
	public Vector<Definition> getEquivalenciesForContent(Object content);
	
	public Vector<Definition> getEquivalenciesForContents(Vector contents);

	/**
	 * The facade caches this answer per source and per exact ids vector.
	 */
	public String getSynonymforIdsInSource(String source, Vector<String> ids);
	
}
