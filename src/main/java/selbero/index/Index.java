/*
 * Serializable state of the index: lookup tables by numeric id plus ordered lists, which
 * LocalIndex writes to a file and reads back as one object.
 */
package selbero.index;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import selbero.model.DataSource;
import selbero.model.Gene;
import selbero.model.Pathway;

public class Index implements Serializable{

	/**
	 * Upper-cased gene name or synonym mapped to every gene carrying it.
	 */
	protected Hashtable<String, Set<Gene>> genes=new Hashtable<String, Set<Gene>>();
	
	protected Vector<Gene> vector_genes=new Vector<Gene>();
	/**
	 * Unique gene id to gene; the id tables below refer to genes and pathways only by these ids.
	 */
	protected Hashtable<Double, Gene> gene_ids=new Hashtable<Double, Gene>();
	
	// gene id, path id
	protected Hashtable<Double, Vector<Double>> pathways_for_gene=new Hashtable<Double, Vector<Double>>();
	
	// path id, genes id
	protected Hashtable<Double, Vector<Double>> genes_in_pathway=new Hashtable<Double, Vector<Double>>();
	
	protected Vector<Pathway> pathways=new Vector<Pathway>();
	protected Hashtable<Double, Pathway> path_ids=new Hashtable<Double, Pathway>();
	
	// source id, path id
	protected Hashtable<Double, Vector<Double>> paths_from_datasource=new Hashtable<Double, Vector<Double>>();

	// path id, source id
	protected Hashtable<Double, Double> datasource_for_path=new Hashtable<Double, Double>();

	/**
	 * Sources in the order they were added; source_ids resolves source ids to them.
	 */
	protected Vector<DataSource> sources=new Vector<DataSource>();
	protected Hashtable<Double, DataSource> source_ids=new Hashtable<Double, DataSource>();

}
