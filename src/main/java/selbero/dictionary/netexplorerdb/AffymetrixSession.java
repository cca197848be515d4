package selbero.dictionary.netexplorerdb;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Interface que define el comportamiento de los "mensajeros" affymetrix.
 * Los métodos correspondientes serán utilizados incluyendo en la cabecera de registro (por defecto)
 * las variables necesarias para que los logins successfull funcionen.
 * 
 */
public interface AffymetrixSession 
{
	/**
	 * 
	 * @param url la url del recurso a recoger en el webservice de affymetrix
	 * @return una conexión al recurso de la URL
	 * @throws IOException
	 */
	public HttpURLConnection getResource (URL url) throws IOException;
}
