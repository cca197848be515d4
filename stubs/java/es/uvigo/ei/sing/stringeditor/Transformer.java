// Stand-in for the string-editor robot library's Transformer (the library is not served by any
// registry). A robot is an XML file such as
//   <robot>
//     <fetch url="http://host/path?id={0}" output="line"/>
//   </robot>
// Each fetch names an http:// or ftp:// URL, where {0}, {1}... are replaced by the robot's
// arguments (URL-encoded); output="line" makes each non-empty line of the answer one output,
// output="document" makes the whole answer one output. The URLs are fetched with java.net.URL.
package es.uvigo.ei.sing.stringeditor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Transformer {

	private final Document robot;
	private final String[] args;
	private OutputHandler handler;

	Transformer(InputStream robotXml, String... args) {
		try {
			this.robot = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(robotXml);
			robotXml.close();
		} catch (Exception e) {
			throw new RuntimeException("Cannot read robot", e);
		}
		this.args = args;
	}

	public void setOutputHandler(OutputHandler handler) {
		this.handler = handler;
	}

	/** Robots read from files take no input, so closing one input starts nothing. */
	public void closeOneInput() {
	}

	/**
	 * Closing the inputs runs the robot: every fetch in order, its outputs handed to the handler.
	 * A URL that cannot be read throws a RuntimeException.
	 */
	public void closeAllInputs() {
		NodeList fetches = robot.getElementsByTagName("fetch");
		for (int i = 0; i < fetches.getLength(); i++) {
			Element fetch = (Element) fetches.item(i);
			String url = fetch.getAttribute("url");
			String text;
			try {
				url = withArguments(url);
				text = read(new URL(url));
			} catch (IOException e) {
				throw new RuntimeException("Robot cannot read " + url, e);
			}
			if ("document".equals(fetch.getAttribute("output"))) {
				handler.pushOutput(text);
				handler.outputFinished();
			} else {
				for (String line : text.split("\r?\n")) {
					if (line.trim().length() == 0)
						continue;
					handler.pushOutput(line);
					handler.outputFinished();
				}
			}
		}
		handler.allFinished();
	}

	private String withArguments(String url) throws UnsupportedEncodingException {
		for (int i = 0; i < args.length; i++)
			url = url.replace("{" + i + "}", URLEncoder.encode(args[i], "UTF-8"));
		return url;
	}

	private static String read(URL url) throws IOException {
		InputStream in = url.openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1)
			out.write(buffer, 0, read);
		in.close();
		return out.toString("UTF-8");
	}
}
