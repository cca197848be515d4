/*
 * Rebuilds the dictionary and index files from scratch: existing files are renamed to timestamped
 * backups, the facades are switched to local mode, the dictionary is created from Ensembl and then
 * the indexer runs. If either step throws, the backups are renamed back to the original names. The
 * total run time is printed at the end.
 */
package selbero;

import java.io.File;

import selbero.dictionary.LocalDictionary;
import selbero.dictionary.ensembl.CreateDictionaryFromEnsembl;
import selbero.index.LocalIndex;
import selbero.index.indexer.Indexer;

public class BuildDictionaryAndIndex {

	public static void main(String[] args) {
		// Optional arguments replace the static file names before anything reads them: the first
		// sets the dictionary file and the second sets the index file.
		if(args.length > 0){
			LocalDictionary.DICTIONARY_FILE_NAME = args[0];
		}
		if(args.length > 1){
			LocalIndex.INDEX_FILE_NAME = args[1];
		}
		//backup current boot index and dictionary files
		File backDictionary = new File(LocalDictionary.DICTIONARY_FILE_NAME+"bak_"+System.currentTimeMillis());
		// Backup names append "bak_" and the current milliseconds to the file name, so each run
		// gets fresh backup names.
		File backIndex = new File(LocalIndex.INDEX_FILE_NAME+"bak_"+System.currentTimeMillis());
		System.out.println("[REBUILD INDEXES] removing files");
		//create a backup of the current dictionary file
		if(new File(LocalDictionary.DICTIONARY_FILE_NAME).exists()){
			System.out.println("[REBUILD INDEXES] Creating backup copy of "+LocalDictionary.DICTIONARY_FILE_NAME+" to: "+backDictionary.getName());
			new File(LocalDictionary.DICTIONARY_FILE_NAME).renameTo(backDictionary);
		}
		//create a backup of the current index file
		if(new File(LocalIndex.INDEX_FILE_NAME).exists()){
			System.out.println("[REBUILD INDEXES] Creating backup copy of "+LocalIndex.INDEX_FILE_NAME+" to: "+backIndex.getName());
			new File(LocalIndex.INDEX_FILE_NAME).renameTo(backIndex);
		}
		long start = System.currentTimeMillis();
		//configure the backend to act locally (as server)
		FacadeController.configureLocal();
		
		try {
			//create dictionary
			CreateDictionaryFromEnsembl.create(true);
			//create index
			Indexer.main(new String[]{});
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("[REBUILD INDEXES] replacing backup files due to exception");
			backDictionary.renameTo(new File(LocalDictionary.DICTIONARY_FILE_NAME));
			backIndex.renameTo(new File(LocalIndex.INDEX_FILE_NAME));
		}
		long time = System.currentTimeMillis()-start;
		// Example: 125000 ms gives 125000/1000/60 = 2 minutes and 125000/1000%60 = 5 seconds,
		// printed as "took: 2 m:5s".
		System.out.println("[REBUILD INDEXES] took: "+(time/1000/60)+" m:"+(time/1000%60)+"s");
	}
}
