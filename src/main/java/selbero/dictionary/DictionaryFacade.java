/*
 * Static gateway that forwards every dictionary query to one IDictionary instance, chosen by
 * setLocalDictionaryInstance or setRemoteDictionaryInstance. It also memoises two lookups, content
 * synonyms and a source's synonym for a list of ids, in maps kept for the life of the class. One
 * of the two setters must run before any other call; until then the instance is null and every
 * forwarding method throws NullPointerException. Switching instances does not empty the caches, so
 * they keep results from whichever instance answered earlier.
 */
package selbero.dictionary;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Vector;

import selbero.gui.views.LogViewer;
import selbero.remote.Invokable;
import selbero.remote.ProxyFactory;
import selbero.remote.ServletRequester;

public class DictionaryFacade {
	
	//Singleton instance of the local or remote interface
	private static IDictionary dictionary_instance = null;
	
	//do/not cache the query calls
	private static boolean CACHEABLE = true;
	
	/**Static method that sets the dictionary instance (with a proxy for remote access)**/
	public static void setRemoteDictionaryInstance(String REMOTE_HOST) throws RemoteException, NotBoundException{
		System.out.println("Current security manager: "+System.getSecurityManager());
		// The proxy returned by ProxyFactory is cast to IDictionary and becomes the instance that
		// all later facade calls use, so callers see the same interface as in local mode.
		Invokable remoteDictionary = getRemoteInstance(REMOTE_HOST);
		//set as current dictionary facade instance
		dictionary_instance = (IDictionary) ProxyFactory.createProxy(IDictionary.class, remoteDictionary);
	}
	
	private static Invokable getRemoteInstance(String host) throws RemoteException, NotBoundException{
		return new ServletRequester("pathjamdictionary");
	}
	
	private static void log(String message){
		LogViewer.getInstance().log(message);
	}
	
	public static void setLocalDictionaryInstance(){
		dictionary_instance = LocalDictionary.getInstance();
	}
	
	public static Vector<Record> getAllRecords(){
		return dictionary_instance.getAllRecords();
	}
	
	public static Vector<Source> getAllSources(){
		return dictionary_instance.getAllSources();
	}
	
	public static Source getSourceByID(String id){
		return dictionary_instance.getSourceByID(id);
	}
	
	public static Vector<Definition> getAllDefinitions(){
		return dictionary_instance.getAllDefinitions();
	}
	
	public static Source addSource(String id, String source_name){
		return dictionary_instance.addSource(id, source_name);
	}
	
	public static Record addRecord(){
		return dictionary_instance.addRecord();
	}
	
	public static void commit(){
		dictionary_instance.commit();
	}
	
	public static void clean(){
		dictionary_instance.clean();
	}

	public static Vector<Definition> getDefinitionsForContent(Object content){
		return dictionary_instance.getDefinitionsForContent(content);
	}
	
	public static Vector<Record> getRecordForContent(Object content){
		return dictionary_instance.getRecordForContent(content);
	}

	/**
	 * Keyed by the content object itself, so lookups rely on its equals and hashCode. Presence is
	 * tested with containsKey, so a stored null result also counts as a hit.
	 */
	private static HashMap<Object, Vector<String>> contentSynonymsCache = new HashMap<Object, Vector<String>>();
	public static Vector<String> getContentSynonyms(Object content){
		Vector<String> toret = null;
		if(CACHEABLE) {
			if(contentSynonymsCache.containsKey(content)) {
				System.out.println("Cache hit");
				// A hit returns the same Vector stored earlier, so a caller that changes it
				// changes later results for that content.
				return contentSynonymsCache.get(content);
			}else{
				toret = dictionary_instance.getContentSynonyms(content);
				contentSynonymsCache.put(content, toret);
			}
		} else {
			toret = dictionary_instance.getContentSynonyms(content);
		}
		
		return toret;
	}
	
	public static Vector<Record> getRecordForContentInSource(Source source, Object content){
		return dictionary_instance.getRecordForContentInSource(source, content);
	}
	
	public static boolean contentAlreadyExistsInSource(Source source, Object content){
		return dictionary_instance.contentAlreadyExistsInSource(source, content);
	}
	
	public static String getContentInSource(Source source, Object content){
		return dictionary_instance.getContentInSource(source, content);
	}
	
	
	public static boolean contentAlreadyExists(Object content){
		return dictionary_instance.contentAlreadyExists(content);
	}
	
	public static Vector<Definition> getEquivalenciesForContent(Object content){
		return dictionary_instance.getEquivalenciesForContent(content);
	}
	
	public static Vector<Definition> getEquivalenciesForContents(Vector contents){
		return dictionary_instance.getEquivalenciesForContents(contents);
	}

	/**
	 * Two-level cache from source name to a map from the exact ids Vector to its synonym. Vector
	 * equality is element by element and order-sensitive, so ["A","B"] and ["B","A"] are separate
	 * entries. An ids vector must not be changed after the call, or its entry can no longer be
	 * found.
	 */
	private static HashMap<String, HashMap<Vector<String>, String>> synonymsInSourceCache = new HashMap<String, HashMap<Vector<String>,String>>();
	public static String getSynonymforIdsInSource(String source, Vector<String> ids){
		String toret = "";
		if(CACHEABLE){
			//check if the cache contains the source
			HashMap<Vector<String>, String> sourceCache = null;
			// The per-source map is created and registered on the first query for that source.
			if(synonymsInSourceCache.containsKey(source)) sourceCache = synonymsInSourceCache.get(source);
			else {
				sourceCache = new HashMap<Vector<String>, String>();
				synonymsInSourceCache.put(source, sourceCache);
			}
			//now we have the hashmap for that source 
			if(sourceCache.containsKey(ids)){
				//hit!
				System.err.println("hit");
				return sourceCache.get(ids);
			}else{//miss.
				// Example: the first call for ("GENE-SYMBOL", ["TP53","P53"]) misses, asks the
				// instance and stores its answer, null included. The next call with an equal
				// vector returns that stored value without reaching the instance.
				toret = dictionary_instance.getSynonymforIdsInSource(source,ids);
				sourceCache.put(ids, toret);
			}
		}else{
			toret = dictionary_instance.getSynonymforIdsInSource(source,ids);		
		}
		return toret;
	}
	
}
