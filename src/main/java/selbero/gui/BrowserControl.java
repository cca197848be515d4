package selbero.gui;

import java.applet.AppletContext;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class BrowserControl {
	public static final int APPLET_CONTEXT = 0;
	public static final int DESKTOP_CONTEXT = 1;
	private static int CURRENT_CONTEXT = -1;
	private static AppletContext currentAppletContext;

	public static void setCurrentContext(int context, AppletContext appletContext) {
		CURRENT_CONTEXT = context;
		currentAppletContext = appletContext;
		System.out.println(CURRENT_CONTEXT);
	}

	public static void displayURL(String url) {
		System.out.println(""+CURRENT_CONTEXT + " " +url);
		switch (CURRENT_CONTEXT) {
			case APPLET_CONTEXT:
				try {
					System.out.println("showing url in applet");
					URL documentUrl = new URL(url);
					currentAppletContext.showDocument(documentUrl, "_blank");
				} catch (MalformedURLException e) {
					System.out.println(e.getMessage());
				}
				break;
			case DESKTOP_CONTEXT:
				boolean windows = isWindowsPlatform();
				String cmd = null;
				try {
					if (windows) {
						// cmd = 'rundll32 url.dll,FileProtocolHandler http://...'
						cmd = WIN_PATH + " " + WIN_FLAG + " " + url;
						Runtime.getRuntime().exec(new String[] { WIN_PATH, WIN_FLAG, url });
						}
					else {
						// Under Unix, Netscape has to be running for the "-remote" command to work. So, we try sending the
						// command and check for an error. If Netscape is not running, we start it up with the URL.
						cmd = UNIX_PATH + " " + UNIX_FLAG + "(" + url + ")";
						String[] flag = UNIX_FLAG.split(" ");
						Process p = Runtime.getRuntime().exec(new String[] { UNIX_PATH, flag[0], flag[1] + "(" + url + ")" });
						try	{
							// wait for exit code -- if it's 0, command worked, 
							// otherwise we need to start the browser up.
							int exitCode = p.waitFor();
							if (exitCode != 0) {
								// Command failed, start up the browser
								// cmd = 'netscape http://...'
								cmd = UNIX_PATH + " " + url;
								p = Runtime.getRuntime().exec(new String[] { UNIX_PATH, url });
								}
							} catch(InterruptedException x) {
									System.err.println("Error bringing up browser, cmd='" + cmd + "'");
									System.err.println("Caught: " + x);
									p = Runtime.getRuntime().exec(new String[] { "/Applications/Safari.app/Contents/MacOS/Safari", url });
								}
						}
					} catch(IOException x) {
						// couldn't exec browser
						if (UNIX_PATH.equals("netscape"))	{
							UNIX_PATH = "firefox";
							displayURL(url);
							return;
						}	
						System.err.println("Could not invoke browser, command=" + cmd);
						System.err.println("Caught: " + x);
						}
				break;
			default:
		}
	}

	/**
	 * Try to determine whether this application is running under Windows
	 * or some other platform by examing the "os.name" property.
	 *
	 * @return true if this application is running under a Windows OS
	 */
	public static boolean isWindowsPlatform()	{
		String os = System.getProperty("os.name");
		if ( os != null && os.startsWith(WIN_ID))
		return true;
		else
		return false;
	}

	/**
	 * Simple example.
	 *
	 */
	public static void main(String[] args) {
		BrowserControl.setCurrentContext(DESKTOP_CONTEXT, null);
		BrowserControl.displayURL("http://www.javaworld.com");
	}

	/**
	* Used to identify the windows platform.
	*/
	private static final String WIN_ID = "Windows";
	/**
	 * The default system browser under windows.
	 */
	private static final String WIN_PATH = "rundll32";
	/**
	 * The flag to display a url.
	 */
	private static final String WIN_FLAG = "url.dll,FileProtocolHandler";
	/**
	 * The default browser under unix.
	 */
	private static String UNIX_PATH = "netscape";
	/**
	 * The flag to display a url.
	 */
	private static final String UNIX_FLAG = "-remote openURL";






}
