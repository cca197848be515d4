/*
 * Keeps the set of microarray annotation files held locally, described by a metadata file beside
 * the downloaded CSVs, and brings it up to date from a server copy of that file. getLocalDB loads
 * the shared instance, checkForUpdates compares it with the server list, and doUpdate downloads
 * one annotation archive, unpacks it to <id>.csv, records the server metadata, rewrites the
 * metadata file and notifies observers. Downloads in progress are tracked so cancelUpdate or
 * cancelAllUpdates can stop them from another thread.
 */
package selbero.dictionary.netexplorerdb;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.StringTokenizer;
import java.util.Vector;

public class NetExplorerDB extends Observable {
	
	private static final String SERVER_METADATA_URL = "http://metadata.example/netexplorer/metadata.ndb";
	/**
	 * The classpath resource must exist or class initialization fails; %3d and %20 in the URL path
	 * are turned back into '=' and a space so File names the real directory.
	 */
	private static File LOCAL_FILES_DIR = new File(NetExplorerDB.class.getResource("/affymetrics").getFile().replace("%3d","=").replace("%20"," "));
	private static File METADATA_FILE = new File(LOCAL_FILES_DIR.getAbsolutePath() + File.separator + "metadata.ndb"); 
	private static NetExplorerDB localDB;
	
	/**
	 * Keyed by microarray ID; the view from getMicroarrays follows later puts from doUpdate.
	 */
	private HashMap<String, MicroarrayMetadata> metadata = new HashMap<String, MicroarrayMetadata>();
	
	/**
	 * Keyed by the UpdateNeed object; the anonymous needs from checkForUpdates use identity
	 * equality, so cancelUpdate must get the same instance passed to doUpdate.
	 */
	private HashMap<UpdateNeed, FileDownloader> updating = new HashMap<UpdateNeed, FileDownloader>();

	
	private NetExplorerDB() {		
	}
	
	public Map<String,MicroarrayMetadata> getMicroarrays(){
		return Collections.unmodifiableMap(metadata);
	}
	
	private void setMetadata(HashMap<String, MicroarrayMetadata> metadata) {
		this.metadata = metadata;
	}
	
	/**
	 * Loaded once; without a metadata file the DB is empty, so checkForUpdates reports every
	 * server entry as NOT_IN_LOCAL_BD.
	 */
	public static NetExplorerDB getLocalDB(){
		if(localDB==null){
			System.out.println(METADATA_FILE.toString());
			if(!METADATA_FILE.exists()){
				localDB = new NetExplorerDB();
			}else{
				localDB = getDBFromDescriptor(METADATA_FILE);
			}
		}
		return localDB;
	}
	
	private static NetExplorerDB getDBFromDescriptor(File metadataFile){
		try {
			FileReader reader = new FileReader(metadataFile);
			return parseMetadataString(readStream(reader).toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);			
		}
	}
	
	/**
	 * Reads to the end in 1024-char chunks; I/O failures come back as RuntimeException.
	 */
	private static StringBuffer readStream(Reader reader) {
		StringBuffer buffer = new StringBuffer();
		try {
			char[] chars = new char[1024];
			int readed = 0;
			while((readed=reader.read(chars))!=-1){
				buffer.append(chars, 0, readed);
			}
			return buffer;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			throw new RuntimeException(e1);			
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);			
		}
	}
	
	/**
	 * Connection failures propagate as IOException, while read errors, via readStream, and a
	 * malformed URL become RuntimeException.
	 */
	private static NetExplorerDB getDBFromServer() throws IOException {
		URL url;
		try {
			System.out.println("Getting server DB");
			url = new URL(SERVER_METADATA_URL);
			Reader stream = new InputStreamReader(url.openConnection().getInputStream());
			String readed = readStream(stream).toString();
			System.out.println("Server content: " + readed);
			return parseMetadataString(readed);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);			
		} 
		
		
	}
	
	// Each line has the form <microarrayID>.<property>=<value>
	private static NetExplorerDB parseMetadataString(String metadataString) {
		NetExplorerDB toret = new NetExplorerDB();
		HashMap<String, MicroarrayMetadata> metadataMap = new HashMap<String, MicroarrayMetadata>();
		BufferedReader reader = new BufferedReader(new StringReader(metadataString));
		
		try {
			String line;
			while((line = reader.readLine())!=null){
				
				if(line.equals("")){
					continue;
				}
				
				// Only the text up to the next '=' becomes the value and empty tokens are skipped,
				// so 'a.url=x=y' stores 'x'.
				StringTokenizer tk = new StringTokenizer(line,"=");
				
				if(tk.hasMoreTokens()){
					String left = tk.nextToken();
					if(tk.hasMoreTokens()){
						String right = tk.nextToken();
						
						// The ID is the text before the first '.', the property the text up to the
						// next one: 'hg-u133.date' gives ID 'hg-u133' and property 'date'. Lines
						// lacking either part are ignored.
						StringTokenizer leftTk = new StringTokenizer(left,".");
						if(leftTk.hasMoreTokens()){
							String microarrayID = leftTk.nextToken();
							if(leftTk.hasMoreTokens()){
								String property = leftTk.nextToken();
								
								// The map only holds MyMicroarrayMetadata, so the cast holds; a
								// new ID gets an entry even when its property is unknown.
								MyMicroarrayMetadata metadata = (MyMicroarrayMetadata) metadataMap.get(microarrayID);
								if(metadata==null){
									metadata = new MyMicroarrayMetadata();
									metadataMap.put(microarrayID, metadata);
								}
								
								if(property.equalsIgnoreCase("ID")){
									metadata.setID(right);
								}else if(property.equalsIgnoreCase("ID_NETAFFX")){
									metadata.setID_NETAFFX(right);
								}else if(property.equalsIgnoreCase("NAME")){
									metadata.setName(right);
								}else if(property.equalsIgnoreCase("URL")){
									metadata.setAnnotationFileURL(right);
								}else if(property.equalsIgnoreCase("PROBESETS")){
									// A non-numeric count throws NumberFormatException out of the
									// parser.
									metadata.setProbeSetsCount(Integer.parseInt(right));
								}else if(property.equalsIgnoreCase("DATE")){
									DateFormat format = MicroarrayMetadata.DATE_FORMAT;
									try {
										// An unparseable date is only printed, leaving the date
										// null.
										metadata.setDate(format.parse(right));
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}
							}
						}
						
					}
				}
				
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		toret.setMetadata(metadataMap);
		
		return toret;
	}

	/**
	 * Rewrites the whole file from the map; property names are written in lower case, which the
	 * parser matches case-insensitively.
	 */
	private void save() throws FileNotFoundException{
		
		try {
			PrintStream out = new PrintStream(new FileOutputStream(METADATA_FILE));
			for (String key : metadata.keySet()) {
				writeMicroarrayConfig(metadata.get(key), out);
			}
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}

	}
	
	private void writeMicroarrayConfig(MicroarrayMetadata _metadata,PrintStream out){
		out.println(_metadata.getID() +".id=" + _metadata.getID());
		out.println(_metadata.getID() +".name=" + _metadata.getName());
		out.println(_metadata.getID() +".id_netaffx=" + _metadata.getID_NETAFFX());
		out.println(_metadata.getID() +".url=" + _metadata.getAnnotationFileURL());
		out.println(_metadata.getID() +".probesets=" + _metadata.probeSetsCount());
		out.println(_metadata.getID() +".date=" + MicroarrayMetadata.DATE_FORMAT.format(_metadata.getDate()));
	}
	
	/**
	 * Fetches the server list on every call and returns needs in ID order; IDs present only
	 * locally are ignored.
	 */
	public Vector<UpdateNeed> checkForUpdates() throws IOException{
		
		Vector<UpdateNeed> toret = new Vector<UpdateNeed>();
		
		NetExplorerDB serverDB = getDBFromServer();
		
		Object[] keysSorted = serverDB.metadata.keySet().toArray();
		Arrays.sort(keysSorted);
		
		for (Object key_object : keysSorted) {
			String key = (String) key_object;
			final MicroarrayMetadata localVersion = this.metadata.get(key);
			final MicroarrayMetadata remoteVersion = serverDB.metadata.get(key);
			if(localVersion==null){
				toret.add(new UpdateNeed() {

					@Override
					public int getType() {
						return UpdateNeed.NOT_IN_LOCAL_BD;						
					}

					@Override
					public MicroarrayMetadata getLocalMicroarray() {
						return null;
					}

					@Override
					public MicroarrayMetadata getRemoteMicroarray() {
						return remoteVersion;
					}			
				});
			}else{
				// Outdated only when the local date is strictly earlier, e.g. a day before the
				// remote one; equal dates need nothing.
				if(localVersion.getDate().compareTo(remoteVersion.getDate())<0){
					toret.add(new UpdateNeed() {

						@Override
						public int getType() {
							return UpdateNeed.OUTDATED;
						}

						@Override
						public MicroarrayMetadata getLocalMicroarray() {
							return localVersion;
						}

						@Override
						public MicroarrayMetadata getRemoteMicroarray() {
							return remoteVersion;
						}			
					});
				}
			}
		}
		
		return toret;
	}

	/**
	 * Only has an effect while doUpdate for that same need is running, which must be on another
	 * thread since doUpdate blocks.
	 */
	public void cancelUpdate(UpdateNeed need){
		FileDownloader downloader = updating.get(need);
		if(downloader!=null){
			downloader.stop();
		}
	}

	public void cancelAllUpdates(){
		for (FileDownloader downloader : updating.values()) {
			downloader.stop();
		}
	}
	
	/**
	 * Blocks until the download ends. The downloader is registered first so a cancel from another
	 * thread can reach it; a stopped download leaves the metadata and the existing CSV untouched,
	 * because unpacking only happens on finish.
	 */
	public void doUpdate(UpdateNeed need,DownloadHandler handler) throws IOException{
		if(need.getType()==UpdateNeed.NOT_IN_LOCAL_BD || need.getType()==UpdateNeed.OUTDATED){
			File destFile = localCsvFile(need.getRemoteMicroarray().getID());
			FileDownloader downloader = new FileDownloader( (HttpURLConnection)  new
					URL(need.getRemoteMicroarray().getAnnotationFileURL()).openConnection(),destFile,true);			
			updating.put(need, downloader);
			downloader.download(handler);
			if(!downloader.getStop()){
				metadata.put(need.getRemoteMicroarray().getID(),need.getRemoteMicroarray());
				save();
				// Without setChanged, notifyObservers does nothing.
				setChanged();
				notifyObservers();
			}
			updating.remove(need);
		}else{
			// checkForUpdates only builds the two accepted types.
			throw new RuntimeException("not in server is impossible");
		}
	}
	
	
	public File getFile(MicroarrayMetadata data){
		try {
			return localCsvFile(data.getID());
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Maps an ID to <dir>/<id>.csv and rejects one whose canonical path leaves the directory, e.g.
	 * '../x' throws IOException.
	 */
	private static File localCsvFile(String id) throws IOException {
		File file = new File(LOCAL_FILES_DIR  + File.separator + id + ".csv" );
		String base = LOCAL_FILES_DIR.getCanonicalPath() + File.separator;
		if(!file.getCanonicalPath().startsWith(base)){
			throw new IOException("Invalid microarray ID: " + id);
		}
		return file;
	}
	
	
	/**
	 * Mutable holder filled field by field by the parser; toString gives the name.
	 */
	private static class MyMicroarrayMetadata implements MicroarrayMetadata {
		

		
		private String ID;

		private String ID_NETAFFX;

		private String name;

		private String annotationFileURL;
		
		private int probeSetsCount;

		private Date date;
		


		@Override
		public String getAnnotationFileURL() {
			return annotationFileURL;
		}

		public void setAnnotationFileURL(String annotationFileURL) {
			this.annotationFileURL = annotationFileURL;
		}

		@Override
		public String getID() {
			return ID;
		}

		public void setID(String id) {
			ID = id;
		}

		@Override
		public String getID_NETAFFX() {
			return ID_NETAFFX;
		}

		public void setID_NETAFFX(String id_netaffx) {
			ID_NETAFFX = id_netaffx;
		}

		@Override
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@Override
		public int probeSetsCount() {
			return probeSetsCount;
		}

		public void setProbeSetsCount(int probeSetsCount) {
			this.probeSetsCount = probeSetsCount;
		}

		@Override
		public Date getDate() {
			return date;
		}

		public void setDate(Date date) {
			this.date = date;
		}
		
		@Override
		public String toString() {
			
			return getName();
		}

	}

}
