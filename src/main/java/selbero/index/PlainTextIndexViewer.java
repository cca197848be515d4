/*
 * Console listings of the index: each gene with its synonyms and pathways, each pathway with its
 * source and genes, and each data source with its id; main shows the pathways of the local index.
 */
package selbero.index;

import java.util.Vector;

import selbero.FacadeController;
import selbero.model.DataSource;
import selbero.model.Gene;
import selbero.model.Pathway;

/**
 * Prints the index through SelbeRoIndexFacade, so it shows whichever index instance was
 * configured.
 */
public class PlainTextIndexViewer 
{
	public static void showIndexedGenes()
	{
		System.out.println("> IndexViewer.showIndexedGenes()");
		
		Vector<Gene> genes = SelbeRoIndexFacade.getGenes();		
		System.out.println("> Indexed ["+genes.size()+"] genes");
		
		for (Gene gene: genes)
		{
			System.out.println("> Gene: "+gene.getName());
			System.out.println("  |-- Synonyms: "+gene.getSynonyms());
			// Goes through the facade's per-gene cache, so repeated listings reuse earlier
			// lookups.
			Vector<Pathway> pathsGene = SelbeRoIndexFacade.getIndexedPathsForGene(gene);
			for (Pathway pathGene: pathsGene)					
				System.out.println("  |-- "+pathGene.getName());
			System.out.println();
		}
	}
	
	public static void showIndexedPaths()
	{
		System.out.println("> IndexViewer.showIndexedPaths()");
		Vector<Pathway> paths = SelbeRoIndexFacade.getPathways();
		System.out.println("> Indexed ["+paths.size()+"] pathways");
		for (Pathway path: paths)
		{
			System.out.println("> Pathway: ["+path.getUniquePathwayId()+"] in ["+SelbeRoIndexFacade.getDataSourceForPath(path).getName()+"] "+path.getName());
			Vector<Gene> genesPath = SelbeRoIndexFacade.getIndexedGenesForPathway(path);
			for (Gene genePath: genesPath)
			{				
				// A null entry, left by an id without a stored gene, is printed as the word null.
				if (genePath!=null)
				{
					System.out.println("  |-- "+genePath.getName());
				}
				else
					System.out.println(genePath);
				
			}
		}
	}
	
	public static void showIndexedSources()
	{
		Vector<DataSource> sources = SelbeRoIndexFacade.getDataSources();
		for(DataSource source:sources)
		{
			System.out.println("> DataSource: ["+source.getId()+"] "+source.getName());
		}
	}
	
	public static void main(String args[])
	{
		// Must come before any listing, since every facade call dereferences the configured index
		// instance.
		FacadeController.configureLocal();
		
		PlainTextIndexViewer.showIndexedPaths();
	}
}
