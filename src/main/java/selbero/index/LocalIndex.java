/*
 * Keeps a gene, pathway and data source index in memory and persists it by Java serialization to
 * one file, whose name can come from a JNDI entry. A single lazily created instance loads the
 * shared Index when it is constructed. index adds a source, a pathway and its genes, reusing genes
 * already known by name or synonym, then saves the whole index. The queries only read the Index
 * tables and resolve stored ids back to objects.
 */
package selbero.index;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import selbero.Utilities;
import selbero.model.DataSource;
import selbero.model.Gene;
import selbero.model.Pathway;

public class LocalIndex implements IBioIndex {

	/**
	 * Path of the serialized index file, relative to the working directory unless absolute; the
	 * static block replaces it with the JNDI value when one is found.
	 */
	public static String INDEX_FILE_NAME = "bioindex_51";
	
	private static final long serialVersionUID = 1L;

	/**
	 * Shared index state that every method reads and writes; it stays null until loadIndex runs in
	 * the constructor.
	 */
	private static Index index=null;
	// TODO hacer singleton privado
	static
	{
		try
		{
			InitialContext ic = new InitialContext();
			// A failing lookup, such as when no naming context is configured, is swallowed and
			// keeps the default name.
			String path = (String) ic.lookup("java:comp/env/selbero.indexPath");
			if (path!=null)
				INDEX_FILE_NAME=path;						
		}
		catch (NamingException e)
		{
		}
	}
	private static LocalIndex _instance=null;

	
	
	
	private LocalIndex()
	{
		loadIndex();
		System.out.println(">number of genes: "+LocalIndex.index.vector_genes.size());
		System.out.println(">number of pathways: "+LocalIndex.index.pathways.size());
	}	
	
	
	/**
	 * Creates the instance, and so loads the index file, on the first call only; later calls
	 * return the same object.
	 */
	public static LocalIndex getInstance()
	{
		if (_instance==null)
			_instance=new LocalIndex();
		return _instance;
	}
	
	
	/**
	 * Also gives the pathway an empty gene-id list, which addGeneToPathway appends to without
	 * checking that it exists.
	 */
	private void addPathway(Pathway pathway)
	{	
		LocalIndex.index.path_ids.put(pathway.getUniquePathwayId(), pathway);
		LocalIndex.index.pathways.add(pathway);
		LocalIndex.index.genes_in_pathway.put(pathway.getUniquePathwayId(), new Vector<Double>());
	}


	/**
	 * Starts the source with an empty pathway-id list, so lookups by source find a list even
	 * before any pathway is added.
	 */
	private void addSource(DataSource source)
	{
		LocalIndex.index.source_ids.put(source.getId(), source);
		LocalIndex.index.paths_from_datasource.put(source.getId(), new Vector<Double>());
		LocalIndex.index.sources.add(source);
	}

	/**
	 * A source never indexed has no id list and gives an empty result.
	 */
	public Vector<Pathway> getPathwaysFromDataSource(DataSource source)
	{
		Vector<Double> paths_ids = LocalIndex.index.paths_from_datasource.get(source.getId());
		Vector<Pathway> toret = new Vector<Pathway>();
		if (paths_ids!=null)
			for (Double id: paths_ids)
				toret.add(LocalIndex.index.path_ids.get(id));
		return toret;
	}
		
	
	/**
	 * Example: when a source already holds "Glycolysis", indexing " glycolysis" for that source
	 * only prints a message, because names are compared trimmed and ignoring case; its genes are
	 * then not linked either.
	 */
	public void index(Pathway path, Vector<Gene> genes, DataSource source)
	{
		// If source doesn't exists, create it
		if (!LocalIndex.index.source_ids.containsKey(source.getId()))
		{
			addSource(source);
			System.out.println(" INDEXO LA FUENTE "+source.getId());
		}
		// If this pathway is not indexed
		if (!pathwayAlreadyIndexed(source, path))
		{
			System.out.println("> Pathway "+path.getName()+" (source: "+source.getName()+") not indexed yet");
			// The pathway must be registered, with its gene list, before any gene is linked to it.
			addPathway(path);
			addPathwayToDataSource(path, source);
			// for each gene
			for (Gene gene : genes)
			{
				// If gene is not indexed
				Gene indexed_gene = getIndexedGeneIfExists(gene);
				if (indexed_gene==null)
					indexed_gene=addGene(gene);
				else
					System.out.println("> Gene '"+indexed_gene.getName()+"'already indexed! Gene will be attached to this pathway only!");
				addGeneToPathway(indexed_gene, path);
			}
			// Saves the whole index after each newly added pathway; a skipped pathway triggers no
			// save.
			this.commit();
		}
		else
		{
			System.out.println("> Pathway '"+path.getName()+"' (source: "+source.getName()+") already indexed!");
		}
	}	
		
	
	/**
	 * The name is looked up upper-cased, as the aliases are stored. When several genes share the
	 * alias, any one of them is returned after the trace is printed.
	 */
	private Gene getIndexedGeneIfExists(Gene gene)
	{
		System.out.println("> SelbeRoIndexManager.getGeneIfAlreadyExists('"+gene.toString()+"')");
		Gene indexed_gene=null;
		Set<Gene> indexed_gene_set=this.getGeneFromId(gene.getName().toUpperCase());	
		if (indexed_gene_set!=null)
		{
			if (indexed_gene_set.size()>1)
			{
				// The duplicate is only reported with a stack trace; nothing is thrown.
				Exception e=new RuntimeException("found than one indexed gene!!!!!");
				e.printStackTrace();
			}
			indexed_gene=indexed_gene_set.iterator().next();
		}
		return indexed_gene;
	}
	
	public Vector<Pathway> getIndexedPathsForGene(Gene gene)
	{
		Vector<Pathway> toret = new Vector<Pathway>();
		
		Gene indexed_gene=getIndexedGeneIfExists(gene);
		if (indexed_gene!=null)
		{
			// Keyed by the id of the stored gene found by name, not by the id of the gene passed
			// in; every gene stored by addGene has a list here.
			Vector<Double> paths_ids = LocalIndex.index.pathways_for_gene.get(indexed_gene.getUniqueGeneId());
			for(Double id: paths_ids)
				toret.add(LocalIndex.index.path_ids.get(id));
			return toret;
		}
		else return toret;
	}
	
	public Vector<Gene> getIndexedGenesForPathway(Pathway pathway)
	{	
		System.out.println("> LocalBioIndex.getIndexedGenesForPath("+pathway.getUniquePathwayId()+")");
		Vector<Gene> toret=new Vector<Gene>();
		// Ids resolve through gene_ids in linking order; an id with no stored gene adds a null
		// entry.
		Vector<Double> genes_ids = LocalIndex.index.genes_in_pathway.get(pathway.getUniquePathwayId());
		for(Double gene_id: genes_ids)
		{
			Gene gene = LocalIndex.index.gene_ids.get(gene_id);
			// TODO resolve if gene is null
			toret.add(gene);
		}
		return toret;
	}
	
	private Set<Gene> getGeneFromId(String id)
	{
		return LocalIndex.index.genes.get(id);
	}
	
	/**
	 * Keys are the upper-cased ids, so ids that differ only in case share one entry, and unknown
	 * ids map to null. Example: ["tp53", "TP53"] yields the single key "TP53".
	 */
	public HashMap<String, Set<Gene>> getGenesFromIds(Vector<String> ids)
	{
		HashMap<String, Set<Gene>> toret = new HashMap<String, Set<Gene>>();
		
		for (String id: ids)
		{
			Set<Gene> indexed_genes = LocalIndex.index.genes.get(id.toUpperCase());				
			toret.put(id.toUpperCase(), indexed_genes);
		}
		return toret;
	}
	
	public DataSource getDataSourceForPath(Pathway path)
	{
		// An unknown path has no source id and gives null.
		Double source_id=LocalIndex.index.datasource_for_path.get(path.getUniquePathwayId());
		return source_id==null ? null : LocalIndex.index.source_ids.get(source_id);
	}
	
	public Vector<Gene> getGenes()
	{
		// Returns the index's own vector, as getDataSources and getPathways also do, so changes
		// made by a caller alter the stored index.
		return LocalIndex.index.vector_genes;
	}
	
	public Vector<DataSource> getDataSources()
	{
		return LocalIndex.index.sources;
	}
	
	public Vector<Pathway> getPathways()
	{
		return LocalIndex.index.pathways;
	}
	
	/**
	 * Returns the first source, in the order added, for which Utilities.areSubstrings accepts its
	 * trimmed, upper-cased name and the given one; null when none does.
	 */
	public DataSource getDataSourceByName(String name)
	{
		for (DataSource source: LocalIndex.index.sources)
			if (Utilities.areSubstrings(source.getName().toUpperCase().trim(), name.toUpperCase().trim()))
				return source;
		return null;
	}
	
	/**
	 * Unlike pathwayAlreadyIndexed, names are compared ignoring case but untrimmed, and the stored
	 * Pathway object is returned rather than path_vo.
	 */
	public Pathway getIndexedPathIfExists(DataSource source, Pathway path_vo)
	{
		Pathway toret=null;
		
		Vector<Double> paths_ids=LocalIndex.index.paths_from_datasource.get(source.getId());
		if (paths_ids!=null)
		{
			for (Double path_id: paths_ids)
			{
				Pathway pathway=LocalIndex.index.path_ids.get(path_id);
				if (pathway.getName().equalsIgnoreCase(path_vo.getName()))
				{	
					toret=LocalIndex.index.path_ids.get(path_id);
					break;
				}
							
			}
		}
			
		return toret; 	
	}
	
	/**
	 * True when the source already holds a pathway whose trimmed name equals this one ignoring
	 * case; a source without a list holds none.
	 */
	private boolean pathwayAlreadyIndexed(DataSource source, Pathway path)
	{		
		Vector<Double> paths_ids=LocalIndex.index.paths_from_datasource.get(source.getId());
		if (paths_ids!=null)
		{
			for (Double id: paths_ids)
			{
				Pathway path_vo = LocalIndex.index.path_ids.get(id);
				if (path_vo.getName().trim().equalsIgnoreCase(path.getName().trim()))
					return true;
			}
		}
		return false;
	}
	
	
	
	private void addPathwayToDataSource(Pathway path, DataSource source)
	{
		Double path_id=path.getUniquePathwayId();
		Double source_id=source.getId();
		
		LocalIndex.index.datasource_for_path.put(path_id, source_id);
		
		// A source added by addSource already has a list; otherwise one is created here holding
		// this id.
		if (LocalIndex.index.paths_from_datasource.containsKey(source_id))
			LocalIndex.index.paths_from_datasource.get(source_id).add(path_id);
		else
		{
			Vector<Double> paths = new Vector<Double>();
			paths.add(path_id);
			LocalIndex.index.paths_from_datasource.put(source_id, paths);
		}		
	}
	
	/**
	 * Every alias, upper-cased, is mapped to the gene. Example: name "TP53" with synonyms ["p53",
	 * "tp53"] gives the keys "P53" and "TP53"; "TP53" is reached twice but holds the gene once,
	 * since the value is a set.
	 */
	private Gene addGene(Gene gene)
	{
		System.out.println(">LocalIndex.addGene");
		Gene indexed_gene=getIndexedGeneIfExists(gene);
		if (indexed_gene==null)
		{
			System.out.print(">LocalIndex.getting all available synonyms...");
			Vector<String> vsynonyms = gene.getSynonyms();
			HashSet<String> synonyms = new HashSet<String>();
			synonyms.addAll(vsynonyms);
			synonyms.add(gene.getName());
			System.out.println("OK: "+synonyms.size()+" synonyms");
			for (String alias: synonyms)
			{
				Set<Gene> genes = LocalIndex.index.genes.get(alias.toUpperCase());
				if (genes==null)
					genes=new HashSet<Gene>();
				genes.add(gene);
				LocalIndex.index.genes.put(alias.toUpperCase(), genes);
			}
			LocalIndex.index.vector_genes.add(gene);
			LocalIndex.index.gene_ids.put(gene.getUniqueGeneId(), gene);
			LocalIndex.index.pathways_for_gene.put(gene.getUniqueGeneId(), new Vector<Double>());
			return gene;
		}
		else
		{
			System.out.println("> Gene already indexed !");	
			return indexed_gene;
		}		
	}
	
	private void addGeneToPathway(Gene gene, Pathway path)
	{
		Double gene_id=gene.getUniqueGeneId();
		Double path_id=path.getUniquePathwayId();
		System.out.println("> LocalBioIndex.addGeneToPathway("+gene_id+","+path_id+")");
		System.out.println("> LocalBioIndex.addGeneToPathway("+gene.getName()+","+path.getName()+")");
		// The contains checks keep both link lists free of duplicates when the same gene is linked
		// twice.
		if (!LocalIndex.index.genes_in_pathway.get(path_id).contains(gene_id))
			LocalIndex.index.genes_in_pathway.get(path_id).add(gene_id);	
				
		Vector<Double> paths_ids=LocalIndex.index.pathways_for_gene.get(gene_id);
		
		// When the gene has no pathway list, only the pathway-to-gene link is made.
		if (paths_ids!=null)
		{
			if (!paths_ids.contains(path_id))
				LocalIndex.index.pathways_for_gene.get(gene_id).add(path_id);
		}
		else
			System.out.println();
	}
	
	/**
	 * Returns 0 when the file does not exist, otherwise its modification time in milliseconds
	 * since the epoch.
	 */
	public static long getIndexLastModified()
	{
		File indexFile = new File(INDEX_FILE_NAME);
		if (!indexFile.exists())
			return 0;
		return indexFile.lastModified();
	}
	
	/**
	 * A missing file creates and saves an empty index. Any other I/O failure, such as a corrupt or
	 * incompatible file, also replaces the index with an empty one and overwrites the file, once
	 * it is closed. A class that cannot be resolved stops the load.
	 */
	private static void loadIndex()
	{
		System.out.println("> LocalBioIndex.loadIndex()");
		ObjectInputStream in;		 
		try (InputStream fileIn = new FileInputStream(INDEX_FILE_NAME))
		{
			if (fileIn!=null)
			{				
				in = new ObjectInputStream(fileIn);
		        // Replaces the shared index with the whole object read from the file.
		        LocalIndex.index = (Index) in.readObject();
		        in.close();
		        fileIn.close();
			}
			else
			{
				System.out.println("es nulo");
				URL url = ClassLoader.getSystemResource(INDEX_FILE_NAME);
				System.out.println("PATH: resolved name = "+url);
				createNewIndex();
			}
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();		
			// Rethrown unchecked, so it escapes the constructor and getInstance.
			throw new IllegalStateException("Cannot load the index "+INDEX_FILE_NAME, e);
		}
		catch (FileNotFoundException e)
		{
			System.out.println("No index found, creating new one");
			createNewIndex();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			createNewIndex();
		}
	        
	}
	
	/**
	 * Writing at once means the file exists after the first load, even before anything is indexed.
	 */
	private static void createNewIndex()
	{
		System.out.println("> LocalBioIndex.createIndex()");
		LocalIndex.index=new Index();
		saveIndex();
	}
	
	/**
	 * Failures are only printed; the in-memory index stays as it is and callers get no signal.
	 * The file is closed either way.
	 */
	private static void saveIndex()
	{
		System.out.println("> LocalBioIndex.saveIndex()");
		try (FileOutputStream fileOut = new FileOutputStream(INDEX_FILE_NAME))
		{
	        ObjectOutputStream out = new ObjectOutputStream(fileOut);
	        out.writeObject(LocalIndex.index);
	        out.close();
	        fileOut.close();
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e)
        {
            e.printStackTrace();
        }	  	    
	}

	/**
	 * Each commit rewrites the whole index, not only the changes since the last one.
	 */
	public void commit()
	{
		LocalIndex.saveIndex();
	}
	
	/**
	 * Clears the genes, the pathways and their links. Sources are kept, holding no pathways, then
	 * the result is saved.
	 */
	public void clearAll() {
		LocalIndex.index.genes.clear();
		LocalIndex.index.pathways.clear();
		LocalIndex.index.genes_in_pathway.clear();
		LocalIndex.index.pathways_for_gene.clear();
		LocalIndex.index.vector_genes.clear();
		LocalIndex.index.gene_ids.clear();
		LocalIndex.index.path_ids.clear();
		LocalIndex.index.datasource_for_path.clear();
		// Emptied in place rather than removed, so each source keeps the list addSource gave it.
		for (Vector<Double> paths_ids: LocalIndex.index.paths_from_datasource.values())
			paths_ids.clear();
		this.commit();
	}

}
