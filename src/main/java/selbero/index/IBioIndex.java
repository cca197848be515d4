/*
 * Declares the operations shared by the index implementations: writes through index, clearAll and
 * commit, and queries linking genes, pathways and data sources to one another.
 */
package selbero.index;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import selbero.model.DataSource;
import selbero.model.Gene;
import selbero.model.Pathway;

/**
 * Contract implemented by LocalIndex and CachedIndex, and by the proxy SelbeRoIndexFacade builds
 * over a remote requester.
 */
public interface IBioIndex {

	/**
	 * In LocalIndex, adds the source if it is new and, unless the source already holds a pathway
	 * of that name, adds the pathway with its genes, then saves.
	 */
	public void index(Pathway path, Vector<Gene> genes, DataSource source);
	public HashMap<String, Set<Gene>> getGenesFromIds(Vector<String> ids);
	public void clearAll();
	public void commit();
	
	public DataSource getDataSourceByName(String name);
	
	public Vector<DataSource> getDataSources();
	
	public Vector<Gene> getGenes();
	
	public Vector<Pathway> getPathways();
	
	public DataSource getDataSourceForPath(Pathway path);
	
	public Vector<Pathway> getPathwaysFromDataSource(DataSource source);
	
	public Pathway getIndexedPathIfExists(DataSource source, Pathway path_vo);
	
	public Vector<Pathway> getIndexedPathsForGene(Gene gene);
	
	public Vector<Gene> getIndexedGenesForPathway(Pathway pathway);


	
	
}
