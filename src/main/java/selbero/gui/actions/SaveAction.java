/*
 * Saves the component that the controller marks as current. A Prefuse graph renderer becomes a PNG
 * snapshot. The selected-paths table becomes CSV or GSEA GMX after a choice dialog, and any other
 * JTable becomes CSV. One JFileChooser is created lazily and reused for every save, and other
 * component types are ignored.
 */
package selbero.gui.actions;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import selbero.gui.GUIUtilities;
import selbero.gui.SelbeRoUIController;
import selbero.gui.views.PrefuseGraphRenderer;
import selbero.gui.views.TabularSelectedPathsEnColumnasView;

public class SaveAction extends AbstractAction {
	
	private JComponent current_component;
	private JFileChooser fc = null;
	
	
	


	/**
	 * Returns null when the dialog is cancelled. The dialog is parented to current_component, so
	 * actionPerformed must set that field first.
	 */
	private File getSelectedFile(String default_name, String description) {
		if (fc == null) {
			fc = new JFileChooser();
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		}
	    fc.setSelectedFile(new File(default_name));
	    int returnVal = fc.showDialog(current_component, description);
	    if (returnVal == JFileChooser.APPROVE_OPTION) {
	    	return fc.getSelectedFile();
	    }
	    return null;
	}



	
	public void actionPerformed(ActionEvent event) {
		
		current_component = SelbeRoUIController.getCurrentUserComponent();
		System.out.println("current_component " + (current_component == null ? null : current_component.getClass()));
		if (current_component == null)
				return;
		else if(current_component instanceof PrefuseGraphRenderer) {
			System.out.println(current_component.getClass());
			Dimension size = current_component.getSize();
			BufferedImage myImage = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB); 

			Graphics2D g2 = myImage.createGraphics();
			// Paints the component into the off-screen image at its current size instead of
			// capturing the screen.
			current_component.paint(g2);
			
			try {

				
				File file = getSelectedFile("graph-snapshot.png", "Save as png image");
				// On cancel, file is null and ImageIO.write throws. The catch below only prints
				// the exception, so nothing is saved.
				ImageIO.write(myImage,"png",file);

			} catch (Exception e) {
				System.out.println(e);
			}
			
			
		} else if (current_component instanceof TabularSelectedPathsEnColumnasView.InternalTable) { 
			JTable table = (JTable) current_component;
			Object gmx_choice = "GSEA GMX file";
			Object csv_choice = "CSV file";
			Object[] possibleValues = { csv_choice, gmx_choice };
			Object selectedValue = JOptionPane.showInputDialog(null,
			             "Choose one", "Save table as...",
			             JOptionPane.INFORMATION_MESSAGE, null,
			             possibleValues, possibleValues[0]);
			
			// A null value means the choice dialog was dismissed, and nothing is saved.
			if (selectedValue != null) {
				if (selectedValue.equals(csv_choice)) 
					saveTable(table,"csv");
				 else if (selectedValue.equals(gmx_choice)) 
					saveTable(table,"gmx");
				
			}
		} else if (current_component instanceof JTable) { 
			JTable table = (JTable) current_component;
			saveTable(table,"csv");
		}	
}


	private void saveTable(JTable table, String extension) {
		
		
		TableModel model = table.getModel();
		// CSV here uses a semicolon; GMX uses a tab. For example, a row with cells a and b is
		// written as "a;b" or as "a", tab, "b".
		String separator = ";";
		if (extension.equalsIgnoreCase("gmx"))
			separator = "\t";
		try {
			File f = getSelectedFile("table." + extension, "Save table to " + extension + " file");
			
			if (f != null) {
			  PrintWriter out=new PrintWriter(f);
			  // closed even when a row fails, so the rows written so far reach the file
			  try {
			  for (int i =0; i<model.getRowCount();i++){
				  
				//in GMX files the second row holds the pathway URLs
				if (i == 1 && extension.equalsIgnoreCase("gmx")) {
					for (int j =0; j<model.getColumnCount();j++){
						if (j != 0)
							out.print(separator);
						// The URL row comes right after row 0, and column j takes pathway j of the
						// current selection, so the selection needs at least as many pathways as
						// the table has columns.
						out.print(GUIUtilities.computeURLForPathway(SelbeRoUIController.getCurrentUserSelection().getPathways().get(j)));
						
					  }
					out.println();
				}
				for  (int j =0; j<model.getColumnCount();j++ ){
					if (j != 0)
						  out.print(separator);
					 
				  	// Each cell is printed through print(Object), so a null cell appears as the
				  	// text "null".
				  	out.print(model.getValueAt(i, j));
				  }
				  out.println();
				  
			  }
			  } finally {
				  out.close();
			  }
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	
}
