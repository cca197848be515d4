// Stand-in for the remote web and FTP sites (Ensembl, KEGG, Reactome, NCI, the annotation
// metadata server...), which cannot be reached from here. It is an HTTP proxy on a loopback port:
// a request for http://HOST/PATH, or for ftp://HOST/PATH (the JVM hands ftp URLs to the http proxy
// set with ftp.proxyHost and ftp.proxyPort), is answered with the file HOST/PATH under a folder of
// sample data (stubs/sites by default); the query string is ignored; 404 where there is no file.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class RemoteSites {

	/** Starts the stand-in on the loopback port (0: any free port) over the sample folder. */
	public static HttpServer start(int port, final File sites) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				URI uri = exchange.getRequestURI();
				String host = uri.getHost() != null ? uri.getHost()
						: exchange.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
				File file = new File(new File(sites, host), uri.getPath());
				boolean found = file.isFile() && file.getCanonicalPath().startsWith(sites.getCanonicalPath());
				System.out.println("[remote sites] " + exchange.getRequestMethod() + " " + uri + (found ? "" : " 404"));
				if (!found) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	/** Arguments: the port (default 8888) and the sample folder (default stubs/sites). */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
		File sites = new File(args.length > 1 ? args[1] : "stubs/sites");
		HttpServer server = start(port, sites);
		System.out.println("Remote sites stand-in on 127.0.0.1:" + server.getAddress().getPort() + " over " + sites);
	}
}
