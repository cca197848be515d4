// Stand-in for the browser plug-in that hosted applets (gone from today's browsers). It does the
// host's part and no more: puts the applet in a window with an AppletStub whose parameter HOST comes
// from the command line and an AppletContext whose showDocument hands the URL to the web browser
// (the "firefox" found on PATH); calls init() and start(), then searchGenes() with the gene list
// read from a file, one id per line.
package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JFrame;

import selbero.gui.applet.SelbeRoApplet;

public class AppletHost {

	/** Arguments: the HOST parameter and the file holding the gene list. */
	public static void main(String[] args) throws IOException {
		final String host = args[0];
		String genes = new String(Files.readAllBytes(Paths.get(args[1])), "UTF-8");
		final SelbeRoApplet applet = new SelbeRoApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return null;
			}

			public URL getCodeBase() {
				return null;
			}

			public String getParameter(String name) {
				return "HOST".equals(name) ? host : null;
			}

			public AppletContext getAppletContext() {
				return CONTEXT;
			}

			public void appletResize(int width, int height) {
			}
		});
		JFrame frame = new JFrame("Applet host");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(applet);
		frame.setSize(800, 600);
		applet.init();
		applet.start();
		frame.setVisible(true);
		applet.searchGenes(genes);
	}

	private static final AppletContext CONTEXT = new AppletContext() {
		public void showDocument(URL url, String target) {
			showDocument(url);
		}

		public void showDocument(URL url) {
			try {
				new ProcessBuilder("firefox", url.toString()).inheritIO().start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void showStatus(String status) {
			System.out.println(status);
		}

		public AudioClip getAudioClip(URL url) {
			return null;
		}

		public Image getImage(URL url) {
			return null;
		}

		public Applet getApplet(String name) {
			return null;
		}

		public Enumeration<Applet> getApplets() {
			return Collections.enumeration(Collections.<Applet> emptyList());
		}

		public void setStream(String key, InputStream stream) {
		}

		public InputStream getStream(String key) {
			return null;
		}

		public Iterator<String> getStreamKeys() {
			return Collections.<String> emptyList().iterator();
		}
	};
}
