// Stand-in for the KEGG SOAP client's Definition (that client is not served by any registry):
// one entry of a KEGG list, its id and its text.
package keggapi;

public class Definition {

	private String entry_id;
	private String definition;

	public Definition(String entry_id, String definition) {
		this.entry_id = entry_id;
		this.definition = definition;
	}

	public String getEntry_id() {
		return entry_id;
	}

	public String getDefinition() {
		return definition;
	}
}
