/*
 * Serves an HTML page listing the pathways of one gene named by the ensemblId request parameter.
 * The gene is looked up in the LocalIndex singleton, and each matching Gene gets a table with one
 * row per indexed pathway: an icon chosen by the pathway's data source and a link built by
 * computeURLForPathway. Without the parameter a welcome line is written; an unknown id or a gene
 * without pathways gets a short message instead.
 */
package selbero.remote;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import selbero.index.LocalIndex;
import selbero.model.DataSource;
import selbero.model.Gene;
import selbero.model.Pathway;

public class CARGOServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		response.setContentType("text/html");
		// A missing parameter gives null and selects the welcome branch.
		String ensembl = request.getParameter("ensemblId");
		
		
		
		response.getWriter().println("<html><title>SelbeRo CARGO Widget</title><body>");
		
		
		if(ensembl != null)
		{
			LocalIndex index = LocalIndex.getInstance();
			
			Vector<String> ids = new Vector<String>();
			ids.add(ensembl);
			
			
			HashMap<String, Set<Gene>> genesmap = index.getGenesFromIds(ids);
			// The requested id is upper-cased for the lookup, so it is found only if the returned
			// map is keyed in upper case.
			Set<Gene> indexed_genes = genesmap.get(ensembl.toUpperCase());
			
			if(indexed_genes != null)
			{
				
				// One id can map to several Gene objects; each gets its own table or message.
				for (Gene g : indexed_genes) 
				{
					
					Vector<Pathway> paths = index.getIndexedPathsForGene(g);
					
					if(paths != null && paths.size() > 0)
					{
						
						response.getWriter().println("<table width='100%' border='0'>");
						for (Pathway path : paths) {
							response.getWriter().println("<tr>");
							// Icon file is the source's toString lower-cased plus "22.png", e.g. a
							// source printing as ABC gives ./images/abc22.png.
							response.getWriter().println("<td><img src='./images/"+index.getDataSourceForPath(path).toString().toLowerCase()+"22.png'>");
							response.getWriter().println("<td width='100%'>"+"<a href='"+computeURLForPathway(path, index).toString()+"' target='_blank'>"+path.getName()+"</a></td>");
							response.getWriter().println("</tr>");
						}
						response.getWriter().println("</table>");
					}
					else
						response.getWriter().println("no patways found for gene");
					
				}
			}
			else
				response.getWriter().println("gene not found!");
			
		}
		else
			response.getWriter().println("Welcome to SelbeRo's CARGO Widget");
		
		
		response.getWriter().println("</body></html>");

	}

	
	/**
	 * Picks a URL template by data source name, compared case-insensitively, and inserts the
	 * pathway's source id. An unknown source name, or an id without the expected prefix, is
	 * reported on standard error and gives null.
	 */
	private String computeURLForPathway(Pathway p, LocalIndex index)
	{
		DataSource source = index.getDataSourceForPath(p);
		
		
		if(source.getName().equalsIgnoreCase("KEGG"))
		{
			
			
			String id = p.getSourceID(); //hsa00982
			
			// The text after the first "hsa" becomes the map number, e.g. "hsa00982" gives
			// "00982", so the link ends in map00982.html.
			int start = id.indexOf("hsa");
			
			if(start != -1)
			{
				return "http://www.genome.ad.jp/kegg/pathway/map/map"+id.substring(start+3)+".html";
			}
			else
			{
				System.err.println("Cant extract the url fi KEGG id: "+id);
				return null;
				
			}
		}
		else if(source.getName().equalsIgnoreCase("NCI"))
		{
			
			// For this and the remaining sources the id is inserted unchanged.
			String id = p.getSourceID();
			return "http://pid.nci.nih.gov/search/pathway_landing.shtml?pathway_id="+id+"&source=NCI-Nature%20curated&what=graphic&gif=on&ppage=1";
		}
		else if(source.getName().equalsIgnoreCase("REACTOME"))
		{
			return "http://www.reactome.org/cgi-bin/eventbrowser_st_id?ST_ID="+p.getSourceID();
		}
		else if(source.getName().equalsIgnoreCase("BIOCARTA"))
		{
			return "http://pid.nci.nih.gov/search/pathway_landing.shtml?pathway_id="+p.getSourceID()+"&source=BioCarta%20Imported&what=graphic&gif=on&ppage=1";
		}
		else
		{
			
			System.err.println("Unknown datasource string: "+source.getName());
			return null;
		}
		
		
		
	}
	
	
}
