/*
 * Ranks the genes of the index by how many indexed paths contain each one and shows them as a
 * three-column table of position, friendly name and path count. Each refresh builds a new table
 * whose anonymous model computes the ranking once, in its instance initializer: it counts the
 * paths of every gene from SelbeRoIndexFacade, sorts the counts in descending order and keeps the
 * first TOP entries. A custom header renderer supplies the column titles.
 */
package selbero.gui.views;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import selbero.Utilities;
import selbero.index.SelbeRoIndexFacade;
import selbero.model.Gene;

public class TopXGenes extends AbstractView {

    /**
     * Upper bound on the rows shown; it also sizes the list that holds them, so with 150 genes in
     * the index all 150 appear.
     */
    private int TOP = 200; //las 200 genes mas frecuentes

    public TopXGenes() {
            super("Top genes", null);
    }

    public JComponent refresh() {

            LogViewer.getInstance().log("CrossTableView.refresh()");

            JTable table = new JTable();

            table.setAutoCreateColumnsFromModel(true);

            // Titles are chosen by column index and overwrite the text the default renderer took
            // from the model; a column past the third keeps that text.
            table.getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer() {

                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {

                    // The default renderer is itself a JLabel and returns itself, so this cast
                    // holds and returning this below hands back the same label.
                    JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

                    switch (col) {
                            case 0:
                                    label.setText("Position");
                                    break;
                            case 1:
                                    label.setText("Gene name");
                                    break;
                            case 2:
                                    label.setText("Num. of paths containing this gene");
                                    break;
                            default:
                                    break;
                    }

                    return this;

                }
            });

            // The header titles follow the view column index, so if columns could be dragged the
            // titles would stay put while the data moved.
            table.getTableHeader().setReorderingAllowed(false);

            table.setModel(new AbstractTableModel() {

                    private ArrayList<RankedObject<Gene>> rankedgenes;

                    {
                            
                            rankedgenes = new ArrayList<RankedObject<Gene>>(TOP);

                            ArrayList<RankedObject<Gene>> rankedList = new ArrayList<RankedObject<Gene>>(SelbeRoIndexFacade.getGenes().size());

                            for(Gene gene:SelbeRoIndexFacade.getGenes()){
                                System.out.println("adding gene " + gene);
                                RankedObject<Gene> ro = new RankedObject<Gene>();
                                ro.object = gene;
                                // The rank is the number of indexed paths for the gene, e.g. a
                                // gene found in 3 paths gets rank 3.
                                ro.rank = SelbeRoIndexFacade.getIndexedPathsForGene(gene).size();
                                rankedList.add(ro);
                            }

                            // orden descendente por numero de paths
                            Collections.sort(rankedList);

                            for(int i=0;i<TOP && i<rankedList.size(); i++)
                                    rankedgenes.add(rankedList.get(i));
                    }
                    
                    class RankedObject<T> implements Comparable{

                            T object; //el objeto
                            Integer rank; //su ranking (frec)
                            
                            public int compareTo(Object arg0) {
                                    // Negating the Integer order sorts larger counts first:
                                    // comparing rank 3 with rank 7 gives -1, negated to 1, so the
                                    // 7 goes ahead; Collections.sort is stable, so equal counts
                                    // keep the order getGenes returned.
                                    return -1 * this.rank.compareTo(((RankedObject<T>)arg0).rank);
                            }

                            public boolean equals(Object o) {
                                    return this.rank.equals(((RankedObject<T>)o).rank);
                            }
                        
                    }

            public int getColumnCount() {
                    return 3;
            }

            public int getRowCount() {
                    return rankedgenes.size();
            }

            public Object getValueAt(int fila, int columna) {

                    // Column 0 gives the zero-based row index, so the most frequent gene shows
                    // position 0; any column past the third gives a dash.
                    if(columna==0)
                            return fila;
                    if(columna==1)
                            return Utilities.getGeneFriendlyName(rankedgenes.get(fila).object);
                    if(columna==2)
                            return rankedgenes.get(fila).rank;

                    return "-";
            }

        });

        
        JPanel toret = new JPanel();

        toret.setLayout(new BorderLayout());

        table.setRowHeight(25);
        table.setRowMargin(5);


        // With auto resize off the columns keep their own widths and the scroll pane scrolls
        // sideways when they are wider than the view.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setColumnSelectionAllowed(true);
        table.setRowSelectionAllowed(true);

        JTableHeader header = table.getTableHeader();

        toret.add(header, BorderLayout.NORTH);

        JScrollPane sp = new JScrollPane(table);

        toret.add(sp, BorderLayout.CENTER);

        return toret;
    }


}
