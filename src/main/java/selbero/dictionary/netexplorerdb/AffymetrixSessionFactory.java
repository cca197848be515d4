package selbero.dictionary.netexplorerdb;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.StringTokenizer;

/**
 * Obtiene "mensajeros" affymetrix para un successfull login correspondiente
 * a una cuenta registrada en el affymetrix.
 * 
 */
public class AffymetrixSessionFactory 
{
  private static final String AFFYMETRIX_LOGINURL = "https://www.affymetrix.com/site/processLogin.jsp";
  
  //cuenta registrada en el affymetrix para la que obtener un mensajero.
  private static final String DEFAULT_LOGIN = "account@mail.example";
  private static final String DEFAULT_PASSWORD = "PASSWORD_PLACEHOLDER";
  
  /**
   * Devuelve un mensajero listo para descargar contenidos con la sesión del login correspondiente a la
   * cuenta por defecto (ver variables arriba,).
   * 
   * @return
   * @throws IOException
   * @throws AffymetrixLoginException
   */
  public static AffymetrixSession getAffymetrixSession () throws IOException, AffymetrixLoginException
  {
    return AffymetrixSessionFactory.getAffymetrixSession(DEFAULT_LOGIN,DEFAULT_PASSWORD);
  }
  
  /**
   * Devuelve un mensajero listo para descargar contenidos utilizando la sesión de login (para un
   * affymetrix) proporcionada
   * 
   * @param login correspondiente a una cuenta registrada con acceso al servicio web
   * @param password correspondiente a la cuenta
   * @return
   * @throws IOException 
   * @throws AffymetrixLoginException 
   */
  public static AffymetrixSession getAffymetrixSession(String login, String password) throws IOException, AffymetrixLoginException
  {
    // The form body must be written before any header is read, because reading the headers sends
    // the request. Success is detected from a Location header containing "index.affx", so the
    // redirect is not followed. Any other outcome throws AffymetrixLoginException, with a message
    // saying which step failed.
    URL url=new URL(AFFYMETRIX_LOGINURL);
    URLConnection urlConn = url.openConnection();
    ((HttpURLConnection) urlConn).setInstanceFollowRedirects(false);
    urlConn.setDoInput(true);
    urlConn.setDoOutput(true);
    urlConn.setUseCaches(false);
    urlConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
    DataOutputStream printout=new DataOutputStream(urlConn.getOutputStream());
    String content="logon="+URLEncoder.encode(login,"UTF-8")+"&password="+URLEncoder.encode(password,"UTF-8");
    System.out.println("logon="+login+"&password=****");
    printout.writeBytes(content);
    printout.flush();
    printout.close();
    System.out.println(urlConn.getHeaderFields());
    String sessionid = null;
    if (urlConn.getHeaderField("Location")!=null)
    {    
      String location = urlConn.getHeaderFields().get("Location").toString();
      if (location.indexOf("index.affx")!=-1)
      {
          if (urlConn.getHeaderField("Set-Cookie")!=null)
          {
            String cookies = urlConn.getHeaderFields().get("Set-Cookie").toString();
            if (cookies.indexOf("JSESSIONID")!=-1)
            {
              // The cookie list prints like "[JSESSIONID=abc; Path=/]". Skipping the name plus "="
              // and cutting at ";" gives "abc".
              sessionid=new StringTokenizer(cookies.substring(cookies.indexOf("JSESSIONID")+"JSESSIONID".length()+1),";").nextToken();
              return new AffymetrixSessionImpl(sessionid);
            }
            else
              throw new AffymetrixLoginException("Could not get a session id");
          }
          else
            throw new AffymetrixLoginException("Could not get response's cookies");
      }
      else
        throw new AffymetrixLoginException("Login or password incorrect");
    }
    else
      throw new AffymetrixLoginException("Not redirected");
  }
  
  private static class AffymetrixSessionImpl implements AffymetrixSession
  {
    String jsessionid;
    
    AffymetrixSessionImpl(String jsessionid)
    {
      this.jsessionid=jsessionid;
    }
    
    public HttpURLConnection getResource(URL url) throws IOException
    {
      // Only adds the session cookie. The caller sets the method and opens the stream.
      HttpURLConnection connection = (HttpURLConnection)url.openConnection();
      connection.setRequestProperty("Cookie","JSESSIONID="+this.jsessionid);
      return connection;
    }
  }
}
