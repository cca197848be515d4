/*
 * Shows, for the user's current gene selection, a sortable cross table. Each row is a pathway that
 * contains at least one selected gene, and the columns are a data-source icon, the pathway, the
 * overlap count, the share of the pathway's genes that were selected, a corrected Fisher q-value,
 * and one membership column per selected gene. refresh() first recomputes the per-gene pathway
 * counts, the pathway list and the coverage values, then either builds a table with its model and
 * renderers or returns the panel cached for that selection. The model computes q-values lazily
 * and, as it does so, fills the pathway colour map that the name and membership renderers read.
 * The fisher methods compute the two-by-two exact test from one shared table of log factorials.
 */
package selbero.gui.views;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import selbero.Utilities;
import selbero.gui.BrowserControl;
import selbero.gui.GUIUtilities;
import selbero.gui.SelbeRoSelection;
import selbero.gui.SelbeRoUIController;
import selbero.index.SelbeRoIndexFacade;
import selbero.model.Gene;
import selbero.model.Pathway;

public class CrossTableView extends AbstractView {
    
    private double max_percent = 0;
    private double min_percent = Double.MAX_VALUE;
    /**
     * Panels and their tables, keyed by selection, so that a selection already shown is returned
     * without rebuilding; refresh() fills both maps together and reads them together.
     */
    private HashMap<SelbeRoSelection,JComponent> cached_components = new HashMap<SelbeRoSelection,JComponent>();
    private HashMap<SelbeRoSelection,JTable> cached_tables = new HashMap<SelbeRoSelection,JTable>();

    /**
     * Population size for the contingency table built in the q-value column: genes that are
     * neither selected nor in the pathway are counted as this total minus the other three cells.
     */
    private int totalGenes;
    private JTable table;

    public CrossTableView() {
        super("Cross table", new ImageIcon(CrossTableView.class.getResource("/images/tabla22.png")));
        totalGenes = 20067;
    }
    
    /**
     * Wraps a Pathway as a map and set key. Equality defers to Pathway.equals and the hash uses
     * the pathway name, so equal Pathway objects count once in allPaths and find the same
     * coverage, q-value and colour entries.
     */
    class PathwayKey {
        public Pathway path;
        public PathwayKey ( Pathway p ) {
            path = p;
        }
        public boolean equals(Object o2 ) {
            return path.equals(((PathwayKey) o2).path );
        }
        public int hashCode() {
            return path.getName().hashCode();
        }
    }
    
    /**
     * Each refresh() rewrites these fields, and the anonymous model and renderers below read them
     * through this view, so a cached table shows whatever the latest refresh() left here; the
     * colour and coverage maps, by contrast, are locals captured when the table was built.
     */
    private Vector<Gene> sortedGenes = new Vector<Gene>();
    private int row_count = 0;
    private Pathway[] paths;
    private HashMap<PathwayKey,Double> qvalues = new HashMap<PathwayKey,Double>();

    /**
     * Height in pixels given to every header cell, so that gene names drawn rotated fit; it only
     * grows across calls.
     */
    int maxGeneNameSize = 0;

    /**
     * The stored value is the width plus 5, and later names are compared against that padded
     * value: widths 40 then 43 store 45 after the first and keep 45, since 43 is not above it. The
     * table field must be set first, because its font is measured.
     */
    private void computeMaxGeneLength(Vector<Gene> selection) {
        for ( Gene gene : selection ) {
            int size = SwingUtilities.computeStringWidth(table.getFontMetrics(table.getFont()),gene.getName());
            if ( size > maxGeneNameSize ) {
                maxGeneNameSize = size + 5; // a bit of padding
            }
        }
    }

    /**
     * Test selectors for fisher(): only FISHER_1TAILED stops after the one-sided sum, and any
     * other value, FISHER_2TAILED included, also adds the opposite tail.
     */
    public final static int FISHER_1TAILED = 2;
    public final static int FISHER_2TAILED = 4;


    @Override
    public JComponent refresh() {
        // A fresh map means q-values are recomputed lazily after every refresh, since the model
        // fills this map only when it finds no entry.
        qvalues = new HashMap<PathwayKey,Double>();
        LogViewer.getInstance().log("CrossTableView.refresh()");
        
        final HashMap<PathwayKey,Color> pathwayColors = new HashMap<PathwayKey,Color>();
        final HashMap<Gene,Color> geneColors = new HashMap<Gene,Color>();
        final HashMap<PathwayKey,Double> pathCoberture = new HashMap<PathwayKey,Double>();
        
        // el valor del solapamiento mas alto para esta seleccion
        double _max_coberture = 0;
        
        SelbeRoSelection selection = SelbeRoUIController.getCurrentUserSelection();
        int totalPathways = SelbeRoIndexFacade.getPathways().size();
        
        if ( selection != null ) {
            // The genes are cloned so that the descending sort below reorders this view's own
            // vector and not the one the selection returned.
            sortedGenes = (Vector<Gene>) selection.getGenes().clone();
            
            // contar las paths para cada gen y agregarlo a la coleccion de paths
            // se guardan en dos collections diferenciadas, una para cada cosa
            
            final HashMap<Gene,Integer> paths_count= new HashMap<Gene,Integer>();
            HashSet<PathwayKey> allPaths = new HashSet<PathwayKey>();
            // contar las paths con mas conexiones
            int maxPaths = 0;
            // One pass records how many indexed pathways each gene belongs to, keeps the largest
            // count for scaling the gene colours, and gathers the union of those pathways as the
            // table rows.
            for( Gene gene : sortedGenes ) {
                @SuppressWarnings("unchecked")
                Vector<Pathway> paths_of_gene = SelbeRoIndexFacade.getIndexedPathsForGene(gene);
                if ( paths_of_gene.size() > maxPaths ) {
                    maxPaths = paths_of_gene.size();
                }
                paths_count.put(gene,paths_of_gene.size());
                for ( Pathway p : paths_of_gene ) {
                    allPaths.add(new PathwayKey(p));
                }
            }

            // pregenerar los colores para los genes
            for( Gene gene : sortedGenes ) {
                // Green tint proportional to the gene's share of the largest count: a gene in 3
                // pathways when the maximum is 6 gives colorValue 127 and the colour
                // (128,255,128), while the gene with the most pathways gets pure green (0,255,0).
                int colorValue = (int) (255*((double)paths_count.get(gene)/maxPaths));
                geneColors.put(gene, new Color(255-colorValue,255,255-colorValue));
            }

            // Row order is the iteration order of the HashSet, and paths[i] is the pathway behind
            // model row i for every column.
            row_count = allPaths.size();
            paths = new Pathway[allPaths.size()];
            int i = 0;
            for( PathwayKey pk : allPaths ) {
                // cuantos genes tiene esta via
                @SuppressWarnings({"unchecked"})
                Vector<Gene> total_genes = SelbeRoIndexFacade.getIndexedGenesForPathway(pk.path);
                @SuppressWarnings({"unchecked"})
                Vector<Gene> path_genes = SelbeRoIndexFacade.getIndexedGenesForPathway(pk.path);
                Vector solapamientos = Utilities.solapamientos(sortedGenes, path_genes);
                // Coverage is the share of the pathway's indexed genes that are in the selection:
                // 3 overlapping genes in a 12-gene pathway give 0.25, shown as 25.00% in column 3.
                double value = (double) solapamientos.size() /  total_genes.size();
                if ( value > _max_coberture ) {
                    _max_coberture = value; 
                }
                pathCoberture.put(pk, value);
                paths[i++] = pk.path;
            }

            // Genes in more pathways come first, which sets the left-to-right order of the gene
            // columns; index col - 5 into sortedGenes maps a gene column back to its gene.
            Collections.sort(sortedGenes, new Comparator<Gene>() {
                    public int compare(Gene o1, Gene o2) {
                        return -1 * paths_count.get(o1).compareTo(paths_count.get(o2));
                    }
                });
        }
        
        final double max_coberture = _max_coberture;

        
        // With no selection an empty panel is returned and nothing is cached; a selection already
        // in the cache skips building and only restores its table.
        if ( selection == null ) {
            return new JPanel();
        } else if ( cached_components.get(selection) == null ) {
        
            table = new JTable();
            
            computeMaxGeneLength(sortedGenes);
            
            table.setAutoCreateColumnsFromModel(true);

            final SelbeRoSelection sel = selection;

            // Header cells of the five fixed columns are bold labels taken from the model's column
            // names, with the two numeric ones right-aligned. Each gene column instead gets a
            // label that paints its name rotated a quarter turn, with the gene's colour as
            // background and a tooltip giving its pathway count. The preferred height comes from
            // maxGeneNameSize, and width is left to the column model.
            table.getTableHeader().setDefaultRenderer( new DefaultTableCellRenderer() {
                    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
                        JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus,row,col);
                        label.setPreferredSize(new Dimension(0,maxGeneNameSize));
                        label.setVerticalAlignment(SwingConstants.BOTTOM);
                        label.setToolTipText(null);
                        Color c = new Color(255,255,255);
                        label.setHorizontalAlignment(SwingConstants.CENTER);
                        label.setFont(label.getFont().deriveFont(Font.BOLD));
                        String name = table.getModel().getColumnName(col);
                        switch( col ) {
                        case 0:
                            label.setText(name);
                            break;
                        case 1:
                            label.setText(name);
                            break;
                        case 2:
                            label.setText(name);
                            break;
                        case 3:
                            label.setHorizontalAlignment(SwingConstants.RIGHT);
                            label.setText(name);
                            break;
                        case 4:
                            label.setText(name);
                            label.setHorizontalAlignment(SwingConstants.RIGHT);
                            break;
                        default:
                            if ( sel != null ) {
                                label =  new JLabel() {
                                        public void paintComponent( Graphics g ) {
                                            Graphics2D g2d = (Graphics2D) g;
                                            g2d.setColor(getBackground());
                                            g2d.fillRect(0,0,getWidth(),getHeight());
                                            g2d.setColor(getForeground());
                                            // The small shift and the quarter-turn rotation make
                                            // the text run downwards from the top of the cell,
                                            // which is why the header height is taken from the
                                            // widest gene name.
                                            g2d.translate(2,0);
                                            g2d.rotate(Math.PI/2);
                                            if ( getText() != null ) {
                                                g2d.drawString(getText(),0,0);
                                            }
                                        }
                                    };
                                label.setText(name);
                                label.setOpaque(true);
                                // col - 5 turns the header column index into a position in
                                // sortedGenes. The colour chosen here survives the shared
                                // setBackground call below, while the fixed columns get white.
                                c = geneColors.get(sortedGenes.get(col - 5));
                                label.setToolTipText("This gene is involved in " + SelbeRoIndexFacade.getIndexedPathsForGene(sortedGenes.get(col - 5)).size() + " pathways");
                                label.setBackground(c);
                            }
                            break;
                        }
                        label.setBackground(c);
                        return label;
                    }
                });
            
            // Fixed column order keeps view and model column indices equal, which the renderers
            // and mouse handlers rely on when they test column numbers and read column 1 as the
            // pathway.
            table.getTableHeader().setReorderingAllowed(false);
            
            // Column layout: 0 data source, 1 pathway, 2 overlap text, 3 coverage, 4 q-value, and
            // from 5 onward one Boolean per gene in sortedGenes order.
            TableModel model = new AbstractTableModel(){
                    public String getColumnName(int col) {
                        switch (col) {
                        case 0:
                            return " ";
                        case 1:
                            return "Pathway name";
                        case 2:
                            return "<html><p align='center'><b>selected<br>genes</b></p></html>";
                        case 3:
                            return "<html><p align='right'><b>percentage<br>of genes</b></p></html>";
                        case 4:
                            return "q-value";
                        default:
                            return sortedGenes.get(col - 5).getName();
                        }
                    }

                    // The class of a column is taken from its value in row 0, which is how the
                    // Boolean, Pathway and Double renderers registered below reach the right
                    // columns.
                    public java.lang.Class getColumnClass(int columIndex) {
                        Object o = getValueAt(0,columIndex);
                        if ( o == null ) {
                            return Object.class;
                        } else {
                            return o.getClass();
                        }
                    }
                    
                    public int getColumnCount() {
                        if ( sel == null ) {
                            return 5;
                        } else {
                            return sortedGenes.size() + 5;
                        }
                    }
                    
                    public int getRowCount() {
                        if ( sel == null ) {
                            return 0;
                        } else {
                            return row_count;
                        }
                    }
                    
                    public Object getValueAt(int fila, int columna) {
                        if ( sel == null ) {
                            return null;
                        }
                        Vector<Gene> sel_genes = sortedGenes;
                        switch ( columna ) {
                        case 0:
                            return SelbeRoIndexFacade.getDataSourceForPath(paths[fila]);
                        case 1:
                            return paths[fila];
                        case 2:
                            {
                                Vector<Gene> path_genes = SelbeRoIndexFacade.getIndexedGenesForPathway(paths[fila]);
                                Vector solapamientos = Utilities.solapamientos(sel_genes, path_genes);
                                // Text such as "3 / 12": selected genes in the pathway over all of
                                // its indexed genes.
                                return  solapamientos.size() + " / " +  path_genes.size(); 
                            }
                        case 3:
                            {
                                double value = pathCoberture.get(new PathwayKey(paths[fila]));
                                return new Double(value);
                            }
                        case 4:
                            {
                                // A cached q-value is reused. The first request for a row builds
                                // the two-by-two table, runs the test, and stores both the value
                                // and the row colour.
                                Double qvalue = qvalues.get(new PathwayKey(paths[fila]));
                                if ( qvalue == null ) {
                                    Vector<Gene> path_genes = SelbeRoIndexFacade.getIndexedGenesForPathway(paths[fila]);
                                    int genes_in_list_in_pathway = Utilities.solapamientos(sel_genes, path_genes).size();        
                                    // The cells are: selected genes in the pathway, selected genes
                                    // outside it, pathway genes outside the selection, and the
                                    // rest of totalGenes, so the four always sum to totalGenes.
                                    int genes_in_list_not_in_pathway = sel.getGenes().size() - genes_in_list_in_pathway;
                                    int genes_not_in_list_in_pathway = path_genes.size() - genes_in_list_in_pathway;
                                    int genes_not_in_list_not_in_pathway = totalGenes - (genes_not_in_list_in_pathway + genes_in_list_not_in_pathway + genes_in_list_in_pathway);
                                    double pvalue = fisher(genes_in_list_not_in_pathway,genes_in_list_in_pathway,genes_not_in_list_not_in_pathway,genes_not_in_list_in_pathway,FISHER_2TAILED);
                                    // The p-value is multiplied by the number of indexed pathways
                                    // and capped at 1: with 500 pathways, a p-value of 0.0004
                                    // becomes 0.2 and one of 0.01 becomes 1.0.
                                    qvalue = pvalue * totalPathways;
                                    if ( qvalue > 1 ) {
                                        qvalue = 1.0;
                                    }
                                    // Lower q-values give a deeper red: q = 0.2 gives colorValue
                                    // 204 and the colour (255,51,51), while q = 1 gives white. The
                                    // pathway-name and membership renderers read this map, so they
                                    // depend on their row's q-value having been requested first.
                                    int colorValue = (int) (255 * (1-qvalue));
                                    pathwayColors.put(new PathwayKey(paths[fila]),new Color(255,255-colorValue,255-colorValue));
                                    qvalues.put(new PathwayKey(paths[fila]),qvalue);
                                }
                                return qvalue; 
                        }
                        default:
                            // TRUE when this column's gene is among the pathway's indexed genes.
                            if ( SelbeRoIndexFacade.getIndexedGenesForPathway(paths[fila]).contains(sortedGenes.get(columna - 5))) {
                                return Boolean.TRUE;
                            } else {
                                return Boolean.FALSE;
                            }
                        }
                        
                    }
                };
            
            // The sorter wraps the model and listens on the header, and ascending order on column
            // 4, the q-value, is requested at once. Renderers therefore get view rows and fetch
            // the pathway through table.getValueAt(row,1) rather than paths[row].
            final TableSorter sorter = new TableSorter(model,table.getTableHeader());
            table.setModel(sorter);
            sorter.setSortingStatus(4, TableSorter.ASCENDING);
            
            table.setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {
                    
                    // One label is reused for every membership cell, so each branch below sets the
                    // background and tooltip again.
                    JLabel label = new JLabel();
                    
                    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                        label.setHorizontalAlignment(SwingConstants.CENTER);
                        
                        if ( isSelected && value.equals(Boolean.FALSE) ) {
                            label.setBackground(table.getSelectionBackground());
                        }
                        if ( column >= 5 ) {
                            label.setOpaque(true);
                            Pathway p = (Pathway) table.getValueAt(row,1);
                            Color pColor = pathwayColors.get(new PathwayKey(p));
                            Color gColor = geneColors.get(sortedGenes.get(column-5));
                            if ( value.equals(Boolean.TRUE)) {
                                // Red comes from the pathway's q-value intensity and green from
                                // the gene's pathway-count intensity: q = 0.2 (red 204) with a
                                // gene in 3 of at most 6 pathways (green 127) gives (204,127,0),
                                // an orange.
                                label.setBackground(new Color(255-pColor.getGreen(),255-gColor.getRed(),0));
                                label.setToolTipText("<html>Color intensity depicts the number of concurrences for genes (green) and pathways (red).<br>Countables of cross-table colors are obtained by mixing rows and columns intensities.</html>");
                            } else {
                                label.setToolTipText(null);
                                if ( ! isSelected ) {
                                    label.setBackground(new Color(220,220,220));
                                }
                                
                            }
                        }
                        return label;
                    }
                });
            
            table.setDefaultRenderer(Pathway.class, new DefaultTableCellRenderer() {
                    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                        JLabel toret = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus,row,column);
                        if ( column == 1 ) {
                            toret.setOpaque(true);
                            Pathway p = (Pathway) table.getValueAt(row,1);
                            Color pColor = pathwayColors.get(new PathwayKey(p));
                            toret.setBackground(pColor);
                        }
                        return toret;
                    }
                });
            
            // With the pointer over the pathway-name column, the pathway's URL appears in the
            // window's message area and a hand cursor is shown. Leaving the column or the table
            // redisplays the kept message string and restores the cursor, and a click on that
            // column opens the URL in a browser.
            MouseInputAdapter adapter = new MouseInputAdapter() {
                    String lastMessage = null;
                    String oldTooltip = null;
                    public void mouseMoved(MouseEvent e) {
                        int row = table.rowAtPoint(e.getPoint());
                        int col = table.columnAtPoint(e.getPoint());
                        if ( col == 1 ) {
                            Pathway p  = (Pathway) table.getValueAt(row,col);
                            // Only the first non-null string returned while lastMessage is unset
                            // is kept, together with the table tooltip of that moment, so moving
                            // from row to row does not overwrite them.
                            String last = SelbeRoUIController.getWindow().showMessage("click to go to " + GUIUtilities.computeURLForPathway(p));
                            if ( lastMessage == null && last != null ) {
                                oldTooltip = table.getToolTipText();
                                lastMessage = last;
                            }
                            table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                            table.setToolTipText("click to more info...");
                        } else {
                            if ( lastMessage != null ) {
                                SelbeRoUIController.getWindow().showMessage(lastMessage);
                            }
                            table.setToolTipText(oldTooltip);
                            table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        }
                    }
                    
                    public void mouseEntered(MouseEvent e) {
                        int row = table.rowAtPoint(e.getPoint());
                        int col = table.columnAtPoint(e.getPoint());
                        if ( col == 1 ) {
                            Pathway p  = (Pathway) table.getValueAt(row,col);
                            // Entering the table directly on column 1 stores the returned string
                            // outright, replacing any kept earlier.
                            lastMessage = SelbeRoUIController.getWindow().showMessage("click to go to " + GUIUtilities.computeURLForPathway(p));
                            table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                            table.setToolTipText("click to more info...");
                        }
                    }
                    
                    public void mouseExited(MouseEvent e) {
                        if ( lastMessage != null ) {
                            SelbeRoUIController.getWindow().showMessage(lastMessage);
                        }
                        table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                    
                    public void mouseClicked(MouseEvent e) {
                        int row = table.rowAtPoint(e.getPoint());
                        int col = table.columnAtPoint(e.getPoint());
                        // only the pathway name column links to a pathway
                        if ( col == 1 ) {
                            BrowserControl.displayURL(GUIUtilities.computeURLForPathway((Pathway) table.getValueAt(row,col)));
                        }
                    }
                    
                };
            
            // Registered twice because mouseMoved comes through motion listeners, while clicks,
            // enter and exit come through ordinary mouse listeners.
            table.addMouseListener(adapter);
            table.addMouseMotionListener(adapter);
            
            table.setDefaultRenderer(Double.class, new DefaultTableCellRenderer() {
                    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                        JLabel toret = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus,row,column);
                        if ( column == 3 ) {
                            toret.setHorizontalAlignment(SwingConstants.RIGHT);
                            // Coverage is a fraction, shown as a percentage with at least two
                            // decimals: 0.25 becomes 25.00%.
                            NumberFormat f = NumberFormat.getPercentInstance();
                            f.setMinimumFractionDigits(2);
                            toret.setText(f.format(value));
                        } else if ( column == 4 ) {
                            NumberFormat f = NumberFormat.getInstance();
                            // At least five decimals, so 0.2 shows as 0.20000 in an English
                            // locale.
                            f.setMinimumFractionDigits(5);
                            toret.setText(f.format(value));
                            // Double.toString writes values below 1e-3, but not 0, in E notation. This
                            // keeps up to three leading characters plus the exponent, so 1.2345678E-7
                            // shows as 1.23E-7 and 1.0E-7 as 1.0E-7; 0 keeps the format above.
                            if ( Double.parseDouble(value.toString()) < 0.00001 && value.toString().indexOf('E') > 0 ) {
                                // very small values are shown in scientific notation
                                String text = (value + "");
                                text = text.substring(0,Math.min(4,text.indexOf('E'))) + text.substring(text.indexOf('E'));
                                toret.setText(text);
                            }
                        }
                        return toret;
                    }
                });

            table.setBackground(new Color(220,220,220));
            
            // The data-source name is lower-cased and looked up as an image resource named after
            // it with 22.png appended. When the image is found, the icon replaces the text, which
            // moves to the tooltip; otherwise the name stays as text.
            table.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer() {
                    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                        JLabel toret = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus,row,column);
                        toret.setHorizontalAlignment(SwingConstants.LEFT);
                        toret.setToolTipText(null);
                        if ( column == 0 ) {
                            String sourceName = table.getValueAt(row,column).toString().toLowerCase();
                            URL url = getClass().getResource("/images/" + sourceName + "22.png");
                            if ( url != null ) {
                                toret.setIcon(new ImageIcon(url));
                                toret.setToolTipText(toret.getText());
                                toret.setText("");
                            }
                        }
                        return toret;
                    }
                });
            
            
            table.getColumnModel().getColumn(2).setCellRenderer(new DefaultTableCellRenderer() {
                    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                        JLabel toret = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus,row,column);
                        toret.setHorizontalAlignment(SwingConstants.LEFT);
                        toret.setHorizontalAlignment(SwingConstants.CENTER);
                        return toret;
                    }
                });
            
            
            JPanel toret = new JPanel();
            toret.setLayout(new BorderLayout());
            
            table.setEditingColumn(4);
            
            table.setRowHeight(25);
            table.setRowMargin(0);
            table.setRowSelectionAllowed(true);
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            
            table.getColumnModel().getColumn(0).setPreferredWidth(30);
            // Column 1 is sized to the widest pathway name in the table's font, capped at 300
            // pixels, plus 10: names measuring 420 pixels give a width of 310.
            int maxSize = 0;
            for ( int i = 0; i < table.getRowCount(); i++ ) {
                int size = SwingUtilities.computeStringWidth(table.getFontMetrics(table.getFont()),table.getValueAt(i,1).toString());
                if ( size > maxSize ) {
                    maxSize = size;
                }
            }
            if ( maxSize > 300 ) {
                maxSize = 300;
            }
            table.getColumnModel().getColumn(1).setPreferredWidth( maxSize + 10 );
            
            table.getColumnModel().getColumn(2).setPreferredWidth(70);
            table.getColumnModel().getColumn(3).setPreferredWidth( 90 );
            table.getColumnModel().getColumn(4).setPreferredWidth( 80 );
            
            if ( selection != null ) {
                // Gene columns are narrow, since their names are drawn rotated in the header
                // rather than across the column.
                for ( int i = 0; i < table.getColumnCount() - 5; i++ ) {
                    table.getColumnModel().getColumn( 5 + i).setPreferredWidth(20);
                }
            }
            
            table.setShowGrid(false);
            JTableHeader header = table.getTableHeader();
            header.setBackground(Color.white);
            toret.add(header,"North");
            JScrollPane sp =  new JScrollPane(table);
            
            sp.getViewport().setBackground(Color.white);
            toret.add(sp,"Center");
            
            // Cached under the selection so that a later refresh() with an equal selection returns
            // this panel; the table also becomes the controller's current component.
            cached_components.put(selection,toret);
            cached_tables.put(selection,table);
            
            SelbeRoUIController.setCurrentUserComponent(table);
            
            return toret;
        } else {
            // The cached panel's own table becomes current again, for the controller and for the
            // mouse handlers, which read this field.
            table = cached_tables.get(selection);
            SelbeRoUIController.setCurrentUserComponent(table);
            return cached_components.get(selection);
        }
    }
    
    /**
     * Perform a Fisher Exact test
     *
     * @param  a is sample in sample category
     * @param  b is sample not in sample category
     * @param  c is not sample in sample category
     * @param  d is not sample not in sample category
     * @param  test is FISHER_1TAILED, FISHER_2TAILED...
     * @return double probability of this occurring
     */
    private static double fisher(int a, int b, int c, int d, int test) {
        // Builds log(k!) for every k from 0 to the grand total once, so each table probability
        // costs a few lookups instead of factorials, which would overflow a double from 171!
        // upwards.
        double p;           // probability result
        int m = a+b+c+d;    // total number observations
    
        /* Save all factorials up to total observations, starting with zero
         * x[0] = log(0!), x[1] = log(1!)...,x[m] = log(m!)
         */
        double logFactorial[] = new double[m+1];
        logFactorial[0] = 0;
        for( int i=1; i<=m; i++)
            logFactorial[i] = logFactorial[i-1] + Math.log(i);
    
        p = fisher(a,b,c,d,test,logFactorial);
        return p;
    }
    /**
     * Perform a Fisher Exact test, called by fisher(a,b,c,d,test), MUST call
     * fisher(a,b,c,d,test) to generate the factorial numbers
     *
     * @param  a is sample in sample category
     * @param  b is sample not in sample category
     * @param  c is not sample in sample category
     * @param  d is not sample not in sample category
     * @param  test is FISHER_1TAILED, FISHER_2TAILED...
     * @return double probability of this occurring
     */
    private static double fisher(int a, int b, int c, int d, int test, double[] logFactorial) {
        double p;           // probability result
    
        // switch a with b and c with d if a*d > b*c
        if( a*d > b*c) { a+=b; b=a-b; a-=b; c+=d; d=c-d; c-=d; }
        // These swaps leave both diagonal products unchanged, so a*d <= b*c still holds, now with
        // a <= d and b <= c. Moving a toward 0 below then walks toward the extreme table on that
        // side.
        if( a > d ){ a+=d; d=a-d; a-=d; }
        if( b > c ){ b+=c; c=b-c; b-=c; }
    
        int a_org=a;
    
        double p_1 = 0.0d;      /* probability of table with observed values */
        double p_sum = 0.0d;     /* will contain the sum of the p's */
    
        p = fisherSub(a,b,c,d,logFactorial);
        p_1 = p;
        // test +a for tables that are more significant
        while (a >= 0) {
            p_sum += p;
            if (a==0)       // test if at its limit
                break;      // break loop
            --a; ++b; ++c; --d;
            p = fisherSub(a,b,c,d,logFactorial);
        }
        if (test == FISHER_1TAILED ) // = 1 tail (double values)
            return p_sum;    // end of 1 tail
    
        // else 2 tails
        /*
         * for a-1, need a-1, b+1, c+1, d-1
         */
        a = b; b = 0; c -= a; d += a;
        // After the one-tailed loop a is 0, and the assignments above jump to the opposite extreme
        // with the same margins: b = 0 and a equal to the original a+b. This keeps c non-negative
        // because b <= c. From there, tables are added while their probability is below the
        // observed one and a has not returned to its observed value. For (1,1,1,1), one tail gives
        // 0.667 + 0.167, the opposite extreme (2,0,0,2) adds 0.167, and (1,1,1,1) stops the loop,
        // for a result of 1.0.
        for (p = fisherSub(a,b,c,d,logFactorial);p < p_1 && a!=a_org;p = fisherSub(a,b,c,d,logFactorial)) {
            p_sum += p;
            --a; ++b; ++c; --d;
        }
        return p_sum;   // two tail
    }
    /**
     * Probability of a single table, using precomputed factorials from log(0!) to log (n!)
     *
     * @param  a is sample in sample category
     * @param  b is sample not in sample category
     * @param  c is not sample in sample category
     * @param  d is not sample not in sample category
     * @param  log is the array of precomputed factorials
     * @return double probability of this occurring
     */
    private static double fisherSub(int a, int b, int c, int d, double[] log) {
        // Hypergeometric probability of one table with fixed margins, (a+b)!(c+d)!(a+c)!(b+d)! /
        // (n! a! b! c! d!), summed in logs and exponentiated once; for (1,1,1,1) it is 16/24 =
        // 0.667.
        double ans = log[a+b] + log[c+d] + log[a+c] + log[b+d]
                - log[a+b+c+d] - log[a] - log[b] - log[c] - log[d] ;
        ans = Math.exp(ans);
        return ans;
    }
    

}
