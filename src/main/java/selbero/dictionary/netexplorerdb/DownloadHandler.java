package selbero.dictionary.netexplorerdb;

/**
 * Objetos que desean ser notificados de eventos de descarga deben implementar esta
 * interface.
 * 
 */
public interface DownloadHandler 
{
	/**
	 * Esto se llama cuando se comienza la descarga.
	 * 
	 * @param totalBytes
	 */
	public void downloadStart(int totalBytes);
	
	public void downloadDownloaded(int actualBytes, int bytesSinceLastReport);
	
	public void downloadStopped();
	
	/**
	 * Handlers receive only a message text, not the exception that caused the error.
	 */
	public void downloadError(String errorMessage);
	
	public void downloadFinish();
}
