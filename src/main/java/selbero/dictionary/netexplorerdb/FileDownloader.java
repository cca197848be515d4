/*
 * Streams the body of an already opened HTTP connection into a destination file, or first into a
 * temporary zip whose first entry is then unpacked into it. Progress, finish, stop and error go to
 * an optional DownloadHandler, and stop() may be called from another thread to end the copy loop
 * early. A download counts as complete only when the byte count matches Content-Length or the
 * server sent none, and the temporary zip is deleted in every outcome.
 */
package selbero.dictionary.netexplorerdb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.zip.ZipInputStream;

public class FileDownloader {
	
	
	
	private HttpURLConnection con;
	private File destFile;
	/**
	 * Volatile so a stop() from another thread is seen by the copy loop in download.
	 */
	private volatile boolean stop = false;
	private boolean zipped = false;
	private DownloadHandler handler = null;
	private String unzippedName;
	
	
	
	
	public FileDownloader(HttpURLConnection con, File destFile,boolean zipped) {
		super();
		this.con = con;
		this.destFile = destFile;
		this.zipped = zipped;
		this.unzippedName = unzippedName;
	}
	
	
	
	
	
	public void download() throws FileNotFoundException, IOException{
		download(null);
	}
	
	
	
	/**
	 * Copies only the first archive entry into fileDecompressed, then gives it the archive file's
	 * modification time; errors are printed and rethrown.
	 */
	private void unzipFile(File compressed, File fileDecompressed) throws IOException {
		try {  
		     ZipInputStream zipIn = new ZipInputStream(new FileInputStream(compressed));  
		     zipIn.getNextEntry(); 
		     FileOutputStream out = new FileOutputStream(fileDecompressed);  
		     byte[] bytes = new byte[1048576]; // 1 MB 
		     int read;  
		     while ((read = zipIn.read(bytes)) != -1){  
		           out.write(bytes, 0, read);  
		     }  
		     out.close();  
		     zipIn.close();
		     fileDecompressed.setLastModified(compressed.lastModified());
		} catch (FileNotFoundException e) {  
		     e.printStackTrace();  
		     throw e;
		} catch (IOException e) {  
		     e.printStackTrace();  
		     throw e;
		}  
	}

	
	
	
	
	public void download(DownloadHandler handler) throws IOException,
			FileNotFoundException {
		System.out.println("[File Downloader]: Starting: " + con.getURL()
				+ " saving to: " + this.destFile.getAbsolutePath());
		
		File zipFile = null;
		try {
			FileOutputStream out = null;
			if (!zipped) {
				out = new FileOutputStream(destFile);
			} else {
				// The archive goes to a temp file so destFile only ever receives unpacked data.
				zipFile = File.createTempFile("geneCBRNetExplorer_tempDownload",".zip");
				out = new FileOutputStream(zipFile);
			}

			InputStream in = con.getInputStream();

			int length = con.getContentLength();

			System.out.println("[File Downloader]: Content-Length: "
					+ con.getContentLength());
			System.out.println("[File Downloader]: Content-Type: "
					+ con.getContentType());
			System.out.println("[File Downloader]: Last-Modified: "
					+ new Date(con.getLastModified()));

			if (handler != null) {
				handler.downloadStart(length);
			}

			byte[] bytes = new byte[1048576]; // 1 MB
			int read;
			long lastTime = System.currentTimeMillis();
			int total = 0;
			int lastTotal = 0;
			while ((read = in.read(bytes)) != -1) {
				// Checked after a read, so the chunk just read is dropped and total stays below a
				// known length, which sends the end to downloadStopped.
				if (stop) {
					System.out.println("[File Downloader]: Stopping");
					break;
				}
				out.write(bytes, 0, read);
				total += read;
				// Progress goes out about once a second with the running total and the bytes since
				// the last report, e.g. totals of 3 MB then 5 MB give a delta of 2 MB.
				if (System.currentTimeMillis() - lastTime > 1000) {
					if (handler != null) {
						System.out.println("[File Downloader]: Downloaded: "
								+ total);
						handler.downloadDownloaded(total, total - lastTotal);
						lastTime = System.currentTimeMillis();
						lastTotal = total;
					}
				}
			}

			out.flush();
			out.close();

			// Zipped downloads get destFile's time from unzipFile instead.
			if (!zipped) {
				if (!destFile.setLastModified(con.getLastModified())) {
					System.out.println("Couldn't set last modified");
				}
			}

			in.close();

			// A length of -1 means the server sent no Content-Length.
			if (total == length || (length == -1 && !stop)) {
				if (handler != null) {
					System.out.println("[File Downloader]: Finish, downloaded: " + total);
					handler.downloadDownloaded(total, total - lastTotal);
				}

				if (zipped) {
					System.out.println("[File Downloader]: unzipping: ");
					unzipFile(zipFile, destFile);
				}

				if (handler != null) {
					handler.downloadFinish();
				}

			} else {
				if (stop) {
					if (handler != null) {
						handler.downloadStopped();
					}

				} else {
					// Thrown inside the try, so the catch below still reports it to downloadError
					// before it propagates.
					throw new IOException(
							"The downloaded length does not match the content-length");
				}

			}

		} catch (IOException e) {
			if (handler != null) {
				handler.downloadError(e.getMessage());
			}
			throw e;
		} finally {
			// Runs on finish, stop and error alike.
			if (zipFile != null && zipFile.exists()) {
				zipFile.delete();
			}
		}

	}

	public void stop() {
		stop = true;
	}

	public boolean getStop() {
		return stop;
	}
}
