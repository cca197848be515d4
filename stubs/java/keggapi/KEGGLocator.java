// Stand-in for the KEGG SOAP client's service locator (that client is not served by any
// registry). The SOAP service is gone; the port answers through KEGG's REST interface over http
// and gives its tab-separated answers the shapes of the old SOAP calls.
package keggapi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.rpc.ServiceException;

public class KEGGLocator {

	public static final String REST_URL = "http://rest.kegg.jp";

	public KEGGPortType getKEGGPort() throws ServiceException {
		return new KEGGPortType() {

			public Definition[] list_pathways(String organism) throws RemoteException {
				List<Definition> toret = new ArrayList<Definition>();
				for (String[] columns : get("/list/pathway/" + organism)) {
					String id = columns[0].startsWith("path:") ? columns[0] : "path:" + columns[0];
					toret.add(new Definition(id, columns[1]));
				}
				return toret.toArray(new Definition[toret.size()]);
			}

			public String[] get_genes_by_pathway(String pathway_id) throws RemoteException {
				String organism = pathway_id.replaceAll("^path:", "").replaceAll("[0-9]+$", "");
				List<String> toret = new ArrayList<String>();
				for (String[] columns : get("/link/" + organism + "/" + pathway_id))
					toret.add(columns[1]);
				return toret.toArray(new String[toret.size()]);
			}
		};
	}

	/** The tab-separated lines of a REST answer. */
	private static List<String[]> get(String path) throws RemoteException {
		List<String[]> lines = new ArrayList<String[]>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					new URL(REST_URL + path).openStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null)
				if (line.indexOf('\t') != -1)
					lines.add(line.split("\t"));
			in.close();
		} catch (IOException e) {
			throw new RemoteException("KEGG request failed: " + path, e);
		}
		return lines;
	}
}
