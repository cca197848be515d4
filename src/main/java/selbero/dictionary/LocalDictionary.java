/*
 * Keeps one process-wide dictionary of records, sources and definitions in memory, and loads it
 * from and saves it to a file with Java serialization. The file path defaults to "dictionary" and
 * is replaced by the naming entry java:comp/env/selbero.dictionaryPath when a naming context
 * provides it. getInstance creates the single object, and its constructor loads the file. Lookups
 * then read the shared Dictionary's records and sources. addRecord and clean drop the cached
 * definition list and content index, so the next lookup rebuilds them. Changes reach disk only
 * through commit or clean.
 */
package selbero.dictionary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class LocalDictionary implements IDictionary {
    
    public static String DICTIONARY_FILE_NAME = "dictionary";
    /**
     * Set by loadDictionary or createNewDictionary; the instance methods read its records and
     * sources fields directly.
     */
    private static Dictionary dictionary_data_instance = null;
    // indice de definiciones por contenido
    private static HashMap<String, Definition> definitionByExactContent = new HashMap<String, Definition>();
    
    static {
        // Runs once when the class loads. If there is no naming context or the name is unbound,
        // the NamingException is swallowed and the default name stays.
        try {
            InitialContext ic = new InitialContext();
            String path = (String) ic.lookup("java:comp/env/selbero.dictionaryPath");
            if(path!=null)
                DICTIONARY_FILE_NAME = path;
        } catch (NamingException ex) {
        }
    }
    
    /**
     * Creating the instance reads the file. A missing file gets a new empty dictionary; a file that
     * cannot be read is left as it is and an empty dictionary is used in memory.
     */
    private LocalDictionary() {
        loadDictionary();
        System.out.println("> records: " + getAllRecords().size());
    }
    
    private static LocalDictionary _instance;
    
    /**
     * The instance is created on the first call, and the file is read at that point rather than
     * when the class loads.
     */
    public static LocalDictionary getInstance() {
        if (_instance == null) {
            _instance = new LocalDictionary();
        }
        return _instance;
    }
    
    @Override
    public Vector<Record> getAllRecords() {
        // Returns the live vector rather than a copy, so adding to it directly skips the cache
        // reset that addRecord performs.
        return dictionary_data_instance.records;
    }
    
    @Override
    public Vector<Source> getAllSources() {
        return dictionary_data_instance.sources;
    }
    
    @Override
    public Source getSourceByID(String id) {
        // Linear scan with a case-insensitive ID match, so "ABC" finds a source stored as "abc".
        // It returns the first match, or null when there is none or when id is null.
        for (Source source : dictionary_data_instance.sources) {
            if (source.getID().equalsIgnoreCase(id)) {
                return source;
            }
        }
        return null;
    }
    
    /**
     * Index keyed by upper-cased content, built from getAllDefinitions and reused until addRecord or
     * clean. For example, "casa" and "Casa" both go under "CASA". Every definition needs non-null
     * content.
     */
    private HashMap<String, Collection<Definition>> getDefsByContent() {
        if (defs_by_content == null) {
            defs_by_content = new HashMap<String, Collection<Definition>>();
            for (Definition def : getAllDefinitions()) {
                // Keys are built with toString and then toUpperCase in the default locale, so
                // content need not be a String.
                Collection<Definition> defs_list = defs_by_content.get(def.getContent().toString().toUpperCase());
                if (defs_list == null) {
                    defs_list = new LinkedList<Definition>();
                    defs_by_content.put(def.getContent().toString().toUpperCase(), defs_list);
                }
                // Definitions that share a key keep the order they have in getAllDefinitions.
                defs_list.add(def);
            }
        }
        return defs_by_content;
    }
    /**
     * Cached flattening of all records' definitions; null marks it stale and forces a rebuild.
     */
    private Vector<Definition> allDefs = null;
    /**
     * Cached index filled by getDefsByContent and always reset together with allDefs.
     */
    private HashMap<String, Collection<Definition>> defs_by_content = null;
    
    @Override
    public Vector<Definition> getAllDefinitions() {
        // Built from the records present at that moment, then reused until addRecord or clean.
        if (allDefs == null) {
            allDefs = new Vector<Definition>();
            for (Record record : dictionary_data_instance.records) {
                // addAll copies the references present now, so a definition added later to an
                // existing record is not seen until the cache is reset.
                allDefs.addAll(record.getDefinitions());
            }
        }
        return allDefs;
    }
    
    @Override
    public Source addSource(String id, String source_name) {
        // Sources are equal by case-insensitive ID, so contains and indexOf find an existing one
        // even if its name differs. For example, addSource("a","X") followed by addSource("A","Y")
        // returns the first source, still named X, and "Y" is discarded.
        Source source = new Source(dictionary_data_instance, id, source_name);
        if (!dictionary_data_instance.sources.contains(source)) {
            dictionary_data_instance.sources.add(source);
        } else {
            source= dictionary_data_instance.sources.get(dictionary_data_instance.sources.indexOf(source));
            System.out.println("Source ya existe");
        }
        return source;
    }
    
    @Override
    public Record addRecord() {
        Record record = new Record(dictionary_data_instance);
        dictionary_data_instance.records.add(record);
        // Clearing both caches makes the next lookup rebuild from the records, including this new,
        // still empty one.
        allDefs = null;
        defs_by_content = null;
        return record;
    }
    
    @Override
    public void commit() {
        // Overwrites the whole file with the current data. Write errors are only printed, so the
        // caller gets no signal that the write failed.
        saveDictionary();
    }
    
    @Override
    public void clean() {
        // Empties records, sources, both caches and the exact-content index, then saves at once,
        // so the file also ends up holding an empty dictionary.
        dictionary_data_instance.records.clear();
        dictionary_data_instance.sources.clear();
        allDefs = null;
        defs_by_content = null;
        definitionByExactContent.clear();
        saveDictionary();
    }
    
    @Override
    public Vector<Definition> getDefinitionsForContent(Object content) {
        Vector<Definition> toret = new Vector<Definition>();
        // The match is case-insensitive through the upper-cased key, and a null content throws on
        // toString.
        Collection<Definition> definitions = getDefsByContent().get(content.toString().toUpperCase());
        if (definitions != null) {
            // A new vector is returned, so the caller can change it without touching the index; no
            // match gives an empty vector.
            toret.addAll(definitions);
        }
        return toret;
    }
    
    @Override
    public Vector<Record> getRecordForContent(Object content) {
        // Scans every definition instead of using the index. The content and each non-null
        // definition content must be Strings for the casts. A record is added once per matching
        // definition, so it can appear more than once.
        Vector<Definition> definitions = getAllDefinitions();
        Vector<Record> toret = new Vector<Record>();
        for (Definition definition : definitions) {
            if (definition.getContent() != null) {
                if (((String) definition.getContent()).equalsIgnoreCase((String) content)) {
                    toret.add(definition.getRecord());
                }
            }
        }
        return toret;
    }
    
    @Override
    public Vector<String> getContentSynonyms(Object content) {
        Vector<String> toret = new Vector<String>();
        // Content is trimmed before the case-insensitive lookup, so " casa " matches "CASA". For
        // each match, every definition of its record is added upper-cased, the match itself
        // included. Two matches in one record add that record's contents twice.
        Vector<Definition> definitions = getDefinitionsForContent(content.toString().trim());
        for (Definition definition : definitions) {
            Record record = definition.getRecord();
            Vector<Definition> defs = record.getDefinitions();
            for (Definition def : defs) {
                toret.add(((String) def.getContent()).toUpperCase());
            }
        }
        return toret;
    }
    
    @Override
    public Vector<Record> getRecordForContentInSource(Source source, Object content) {
        // Searches only the definitions held by the given source's properties, comparing
        // case-insensitively through toString.
        Vector<Definition> definitions = source.getAllDefinitions();
        Vector<Record> toret = new Vector<Record>();
        if (definitions != null) {
            for (Definition definition : definitions) {
                if (definition.getContent() != null) {
                    if (definition.getContent().toString().equalsIgnoreCase(content.toString())) {
                        toret.add(definition.getRecord());
                    }
                }
            }
        }
        return toret;
    }
    
    @Override
    public boolean contentAlreadyExistsInSource(Source source, Object content) {
        // Uses exact equals, so case matters here, unlike the lookups above. Every definition in
        // the source needs non-null content.
        Vector<Definition> definitions = source.getAllDefinitions();
        for (Definition definition : definitions) {
            if (definition.getContent().equals(content)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public String getContentInSource(Source source, Object content) {
        // Exact equals match. Returns the stored content, which equals the argument, or null when
        // there is no match.
        Vector<Definition> definitions = source.getAllDefinitions();
        for (Definition definition : definitions) {
            if (definition.getContent().equals(content)) {
                return (String)definition.getContent();
            }
        }
        return null;
    }
    
    @Override
    public boolean contentAlreadyExists(Object content) {
        // Exact, case-sensitive match over the definitions of all records, skipping any with null
        // content.
        Vector<Definition> definitions = getAllDefinitions();
        for (Definition definition : definitions) {
            if (definition.getContent() != null) {
                if (definition.getContent().equals(content)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    @Override
    public Vector<Definition> getEquivalenciesForContent(Object content) {
        Vector<Definition> toret = new Vector<Definition>();
        // Walks sources and their properties rather than records, and matches with exact,
        // case-sensitive equals.
        for (Source source : dictionary_data_instance.sources) {
            Vector<Definition> definitions = source.getAllDefinitions();
            for (Definition definition : definitions) {
                if (((String) definition.getContent()).equals(content)) {
                    toret.add(definition);
                }
            }
        }
        return toret;

    }
    
    @Override
    @SuppressWarnings("unchecked")
    public Vector<Definition> getEquivalenciesForContents(Vector contents) {
        Vector<Definition> toret = new Vector<Definition>();
        for (Source source : dictionary_data_instance.sources) {
            Vector<Definition> definitions = source.getAllDefinitions();
            for (Definition definition : definitions) {
                String definitionContent = (String) definition.getContent();
                // Each definition is tested against every entry, so a definition equal to two
                // entries is added twice. Output order follows sources, then their definitions.
                for (Object content : contents) {
                    if (definitionContent.equals(content)) {
                        toret.add(definition);
                    }
                }
            }
        }
        return toret;
    }
    
    private static void createNewDictionary() {
        System.out.println("> Dictionary.createNewDictionary()");
        dictionary_data_instance = new Dictionary();
        // Saving right away means the file exists at the next start.
        saveDictionary();
    }
    
    @SuppressWarnings("deprecation")
	private static void loadDictionary() {
        
        System.out.println("> Dictionary.loadDictionary()");
        try {
           
           // A file that is missing or cannot be opened throws FileNotFoundException, which is
           // handled below by creating and saving a new dictionary.
           InputStream fileIn = new FileInputStream(new File(DICTIONARY_FILE_NAME));
           
           System.out.println(new File(DICTIONARY_FILE_NAME).getCanonicalPath());

           if(fileIn!=null) {
               ObjectInputStream in = new ObjectInputStream(fileIn);
               // The file must hold a single serialized Dictionary; any other class or a corrupt
               // stream lands in the catches below.
               dictionary_data_instance = (Dictionary) in.readObject();
               // Fills definitionByExactContent, keyed by exact content. A later definition with the same
               // content overwrites an earlier one. Only this load fills it.
               for (Record record : dictionary_data_instance.records) {
                   for (Definition definition : record.getDefinitions()) {
                       String cadena =  (String)definition.getContent();
                       if(cadena != null && definition !=null  )
                    	   definitionByExactContent.put(cadena, definition);                	   
                   }
               }
               in.close();
               fileIn.close();
           } else {
               System.out.println("No dictionary found. Creating new dictionary");
               createNewDictionary();
           }
        } catch (ClassNotFoundException c) {
           c.printStackTrace();
           // A class that cannot be found at read time leaves an empty dictionary in memory, and
           // the file is not written.
           dictionary_data_instance = new Dictionary();
        } catch (FileNotFoundException fnf) {
           System.out.println("No dictionary found. Creating new dictionary");
           createNewDictionary();
        } catch (Exception c) {
            // The file is kept, so a failed read loses none of its records.
            c.printStackTrace();
            dictionary_data_instance = new Dictionary();
        }
        
    }
    
    private static void saveDictionary() {
        System.out.println("> Dictionary.saveDictionary()");
        try {
           
           System.out.println(new File(DICTIONARY_FILE_NAME).getCanonicalPath());
           
           // Opening the stream replaces the file's previous contents before the new object is
           // written.
           FileOutputStream fileOut = new FileOutputStream(DICTIONARY_FILE_NAME);
           ObjectOutputStream out = new ObjectOutputStream(fileOut);
           out.writeObject(dictionary_data_instance);
           out.close();
           fileOut.close();
        } catch (FileNotFoundException fnf) {
           fnf.printStackTrace();
        } catch (IOException i) {
           i.printStackTrace();
        }
    }
    
    @Override
    //se le envia un identificador de origen y los identificadores de los id que buscan su significado
    public String getSynonymforIdsInSource(String source_id, Vector<String> ids) {

         // If source_id matches no source, source is null and Source.equals(null) is false, so no
         // id can match.
         Source source = getSourceByID(source_id);
         Definition def;
          
         // Ids are tried in order against the exact-content index filled at load time. The first
         // definition whose property's source equals the requested one wins, so definitions added
         // after the load are never returned here.
         for (String id : ids) {
                 def=definitionByExactContent.get(id);
                 if(def!= null ){
                		 if(def.getProperty().getSource().equals(source)){
                			 return (String) def.getContent();
                    	
                		 }
                	 
                 }
         }

	return null;
}
    
}
