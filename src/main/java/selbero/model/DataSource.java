package selbero.model;

import java.io.Serializable;

/**
 * A pathway database (KEGG, REACTOME, NCI, BIOCARTA...) whose pathways are indexed.
 */
public class DataSource implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The common name of the source
	 */
	protected String name;

	protected String description;

	protected String url;

	/**
	 * Random unique identifier, kept when serialized; it keys the index tables
	 */
	protected double uniqueId = Math.random();

	/**
	 * Constructor
	 * @param name The name of the source
	 * @param description A description of the source
	 * @param url The URL of the source
	 */
	public DataSource(String name, String description, String url) {
		this.name = name;
		this.description = description;
		this.url = url;
	}

	/**
	 * Returns the unique source identifier
	 * @return The random double representation of the source unique identifier
	 */
	public double getId() {
		return uniqueId;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
