package selbero.dictionary.netexplorerdb;

/**
 * Exception donde devolver mensajes sobre el error al intentar obtener una sesión
 * válida contra affymetrix.
 * 
 */
public class AffymetrixLoginException extends Exception
{
	/**
	 * Thrown by AffymetrixSessionFactory when the login response has no usable redirect or session
	 * cookie.
	 */
	public AffymetrixLoginException()
	{
		super();
	}
	
	public AffymetrixLoginException(String message)
	{
		super(message);
	}
}
