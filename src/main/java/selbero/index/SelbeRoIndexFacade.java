/*
 * Static entry point to the one IBioIndex in use, either the LocalIndex singleton or a proxy built
 * over a servlet requester. One of the two setters must run first, because every other method
 * dereferences the chosen instance. Four lookups are memoized in static maps keyed by their
 * argument, and index and clearAll empty those maps after the write.
 */
package selbero.index;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import selbero.gui.views.LogViewer;
import selbero.model.DataSource;
import selbero.model.Gene;
import selbero.model.Pathway;
import selbero.remote.Invokable;
import selbero.remote.ProxyFactory;
import selbero.remote.ServletRequester;

public class SelbeRoIndexFacade {
	
	/**
	 * Null until a setter runs; switching instances later does not clear the caches.
	 */
	private static IBioIndex index_instance=null;
	
	/**
	 * Compile-time switch; while it is true, the lookups below answer from their maps.
	 */
	private static final boolean CACHEABLE=true;
	
	/**
	 * Result caches keyed by Gene, Pathway and DataSource, so they depend on those classes' equals
	 * and hashCode. index and clearAll empty them, so later lookups see the changes.
	 */
	private static HashMap<Gene, Vector<Pathway>> indexed_paths_for_gene_cache=new HashMap<Gene, Vector<Pathway>>();
	private static HashMap<Pathway, DataSource> datasource_for_path_cache=new HashMap<Pathway, DataSource>();
	private static HashMap<Pathway, Vector<Gene>> indexed_genes_for_pathway=new HashMap<Pathway, Vector<Gene>>();	
	private static HashMap<DataSource, Vector<Pathway>> pathways_from_datasource = new HashMap<DataSource, Vector<Pathway>>();
	
	public static void setLocalIndexInstance()
	{
		index_instance=LocalIndex.getInstance();
	}

	public static void setRemoteIndexInstance(String REMOTE_HOST) throws RemoteException, NotBoundException
	{
		System.out.println("Current security manager: "+System.getSecurityManager());
		Invokable remote = getRemoteInstance(REMOTE_HOST);
		// The returned object is cast to IBioIndex, so the proxy must implement that interface or
		// this cast fails.
		index_instance = (IBioIndex) ProxyFactory.createProxy(IBioIndex.class, remote);
	
	}
	
	private static Invokable getRemoteInstance(String host) throws RemoteException, NotBoundException
	{
		return new ServletRequester("pathjamindex");
	}
	
	private static void log(String message)
	{
		LogViewer.getInstance().log(message);
	}	
	
	
	
	public static HashMap<String, Set<Gene>> getGenesFromIds(Vector<String> ids)
	{
		return index_instance.getGenesFromIds(ids);		
	}
	
	
	public static void index(Pathway path, Vector<Gene> genes, DataSource source)
	{		
		index_instance.index(path, genes, source);
		// Cleared after every write, since any cached lookup may now be out of date.
		clearCache();
	}	
		
	public static Vector<Pathway> getIndexedPathsForGene(Gene indexed_gene)
	{
		// Testing with containsKey rather than for null lets cached null results be served too;
		// the same Vector is returned each time, so a caller changing it changes later answers.
		if (CACHEABLE && indexed_paths_for_gene_cache.containsKey(indexed_gene))
			return indexed_paths_for_gene_cache.get(indexed_gene);
		
		Vector<Pathway> paths = index_instance.getIndexedPathsForGene(indexed_gene);
		
		if (CACHEABLE) indexed_paths_for_gene_cache.put(indexed_gene, paths);
			
		return paths;
	}
	
	public static Vector<Gene> getIndexedGenesForPathway(Pathway indexed_path)
	{
		if (CACHEABLE && indexed_genes_for_pathway.containsKey(indexed_path))
			return indexed_genes_for_pathway.get(indexed_path);
		
		Vector<Gene> genes = index_instance.getIndexedGenesForPathway(indexed_path);
		
		if (CACHEABLE) indexed_genes_for_pathway.put(indexed_path, genes);
		
		return genes;

	
	}
	
	public static Pathway getIndexedPathIfExists(DataSource source, Pathway pathway)
	{
		// Not cached: each call reaches the index instance.
		return index_instance.getIndexedPathIfExists(source, pathway);		
	}
	
	
	public static DataSource getDataSourceForPath(Pathway path)
	{		
		// A path whose source was unknown caches null and keeps returning it until the next index
		// or clearAll.
		if (CACHEABLE && datasource_for_path_cache.containsKey(path))
			return datasource_for_path_cache.get(path);
		
		DataSource datasource=index_instance.getDataSourceForPath(path);
		
		if (CACHEABLE) datasource_for_path_cache.put(path, datasource);
		
		return datasource;
	}
	
	
	public static void clearAll()
	{
		index_instance.clearAll();
		clearCache();
	}
	
	public static Vector<Gene> getGenes()
	{
		// Uncached; with LocalIndex this is the stored vector itself.
		return index_instance.getGenes();
	}
	
	public static Vector<Pathway> getPathwaysFromDataSource(DataSource source)
	{
		if (CACHEABLE && pathways_from_datasource.containsKey(source))
			return pathways_from_datasource.get(source);

		Vector<Pathway> pathways = index_instance.getPathwaysFromDataSource(source); 			
		pathways_from_datasource.put(source, pathways);
		
		return pathways;
	}
	
	public static Vector<DataSource> getDataSources()
	{
		return index_instance.getDataSources();
	}
	
	public static Vector<Pathway> getPathways()
	{
		return index_instance.getPathways();
	}

	public static void commit() 
	{
		index_instance.commit();
	}
	
	public static DataSource getDataSourceByName(String name)
	{
		return index_instance.getDataSourceByName(name);
	}
	
	/**
	 * Empties all four maps together, so no lookup keeps a result from before the change.
	 */
	private static void clearCache()
	{
		indexed_paths_for_gene_cache.clear();
		datasource_for_path_cache.clear();
		indexed_genes_for_pathway.clear();
		pathways_from_datasource.clear();
	}
	


}
