/*
 * Provides a singleton view that holds a read-only text area in a scroll pane, and a log method
 * other views use to print time-stamped messages. log writes only to standard output; nothing here
 * writes to the text area.
 */
package selbero.gui.views;

import java.awt.Image;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import selbero.QueryResult;
import selbero.gui.SelbeRoSelection;

public class LogViewer implements IView{

	private static LogViewer instance= null;
	private static JScrollPane jscrollpane =null;
	private static JTextArea textarea=null;
	// Singleton
	private LogViewer(){}
	
	public static LogViewer getInstance(){
		if (instance==null){
			instance=new LogViewer();
			jscrollpane =new JScrollPane();
			textarea=new JTextArea();
			textarea.setEditable(false);
			textarea.setEnabled(true);
			jscrollpane.setViewportView(textarea);
			jscrollpane.setAutoscrolls(true);
		}
		return instance;
	}

	@Override
	public String getLabelName() {
        return "SelbeRo log viewer";
	}

	@Override
	public JComponent initializeViewComponent(QueryResult query,
			SelbeRoSelection selbero_selection) {
        return jscrollpane;
	}

    /**
     * Prefixes the message with the current time as day-month-year and a 12-hour clock with an
     * AM/PM marker, then prints it; Locale normalizes its arguments to language es and country ES,
     * and each call builds a new formatter.
     */
    public void log(String message){
    	Locale loc = new Locale("ES","es" );
        SimpleDateFormat sdf = new SimpleDateFormat("[dd-MM-yyyy hh:mm:ssa]: ", loc);
        Timestamp starting_timestamp = new Timestamp(System.currentTimeMillis());
        Date starting_date=new Date(starting_timestamp.getTime());
        System.out.println(sdf.format(starting_date)+message);
    }

	@Override
	public Icon getIcon() {
		return null;
	}

    public JComponent refresh(){
        return jscrollpane;
    }

	@Override
	public Image getSnapshot() {
		return null;
	}
}
