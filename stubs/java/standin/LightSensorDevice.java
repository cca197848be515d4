// Stand-in for the light-sensor device behind its SOAP service (http://rcx.example/rcx-ws/rcx),
// which cannot be had here. It is a plain HTTP server on a loopback port, reached through the
// JVM's http.proxyHost/http.proxyPort: it answers the RPC/encoded call readLSpercent(int input)
// with the light level, in percent, that the device reads on that input (1-based), the levels
// being given when the device starts; any other call, or an input it lacks, gets a SOAP fault.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class LightSensorDevice {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** Starts the device on the loopback port (0: any free port) with the levels of its inputs. */
	public static HttpServer start(int port, final int... levels) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/rcx-ws/rcx", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String reply;
				int status = 200;
				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					dbf.setNamespaceAware(true);
					Element body = (Element) dbf.newDocumentBuilder().parse(exchange.getRequestBody())
							.getElementsByTagNameNS(ENV, "Body").item(0);
					Element call = firstElement(body);
					if (!"readLSpercent".equals(call.getLocalName()))
						throw new IllegalArgumentException("no operation " + call.getLocalName());
					Element arg = firstElement(call);
					// SOAP encoding may send the value apart, as a multiRef that the argument's href names
					for (Node n = body.getFirstChild(); n != null && arg.hasAttribute("href"); n = n.getNextSibling())
						if (n instanceof Element && arg.getAttribute("href").equals("#" + ((Element) n).getAttribute("id")))
							arg = (Element) n;
					int input = Integer.parseInt(arg.getTextContent().trim());
					if (input < 1 || input > levels.length)
						throw new IllegalArgumentException("no sensor input " + input);
					reply = "<ns1:readLSpercentResponse soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""
							+ " xmlns:ns1=\"" + call.getNamespaceURI() + "\"><readLSpercentReturn xsi:type=\"xsd:int\">"
							+ levels[input - 1] + "</readLSpercentReturn></ns1:readLSpercentResponse>";
				} catch (Exception e) {
					status = 500;
					reply = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + e
							+ "</faultstring></soapenv:Fault>";
				}
				System.out.println("[light sensor] " + exchange.getRequestURI() + " " + status);
				byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + ENV
						+ "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
						+ "<soapenv:Body>" + reply + "</soapenv:Body></soapenv:Envelope>").getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				exchange.sendResponseHeaders(status, out.length);
				OutputStream stream = exchange.getResponseBody();
				stream.write(out);
				stream.close();
			}
		});
		server.start();
		return server;
	}

	private static Element firstElement(Node parent) {
		Node node = parent.getFirstChild();
		while (!(node instanceof Element))
			node = node.getNextSibling();
		return (Element) node;
	}

	/** Arguments: the port (default 8831), then the light level in percent of each input (default 57). */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8831;
		int[] levels = new int[Math.max(1, args.length - 1)];
		levels[0] = 57;
		for (int i = 1; i < args.length; i++)
			levels[i - 1] = Integer.parseInt(args[i]);
		HttpServer server = start(port, levels);
		System.out.println("Light-sensor device stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}
}
