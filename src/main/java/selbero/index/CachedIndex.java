/*
 * Decorator over another IBioIndex that passes index and commit to the wrapped instance and
 * nothing else: every query returns null and clearAll does nothing, so reads made through it never
 * see what was indexed.
 */
package selbero.index;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import selbero.model.DataSource;
import selbero.model.Gene;
import selbero.model.Pathway;

public class CachedIndex implements IBioIndex {

	/**
	 * Wrapped index that receives index and commit; the public constructor sets it.
	 */
	private IBioIndex index=null;
	
	private CachedIndex()
	{}
	
	public CachedIndex(IBioIndex base_index)
	{
		this.index=base_index;
	}
		
	@Override
	public void clearAll() {
		
	}

	@Override
	public void commit() {
		// Persisting depends entirely on the wrapped index.
		index.commit();
	}

	@Override
	public DataSource getDataSourceByName(String name) {
		return null;
	}

	@Override
	public DataSource getDataSourceForPath(Pathway path) {
		return null;
	}

	@Override
	public Vector<DataSource> getDataSources() {
		return null;
	}

	@Override
	public Vector<Gene> getGenes() {
		return null;
	}

	@Override
	public HashMap<String, Set<Gene>> getGenesFromIds(Vector<String> ids) {
		return null;
	}

	@Override
	public Vector<Gene> getIndexedGenesForPathway(Pathway pathway) {
		return null;
	}

	@Override
	public Pathway getIndexedPathIfExists(DataSource source, Pathway pathway) {
		return null;
	}

	@Override
	public Vector<Pathway> getIndexedPathsForGene(Gene gene) {
		return null;
	}

	@Override
	public Vector<Pathway> getPathways() {
		return null;
	}

	@Override
	public Vector<Pathway> getPathwaysFromDataSource(DataSource source) {
		return null;
	}

	@Override
	public void index(Pathway path, Vector<Gene> genes, DataSource source) {
		// No copy is kept here; the wrapped index alone holds what is stored.
		index.index(path, genes, source);
	}

	

	
	

	
}
