/*
 * Callback contract for reporting a task's total, progress, description, start and result.
 */
package selbero.gui;

public interface ProcessHandler {
	
	public void setTotal(int total);
	
	public void setCurrent(int current);
	
	public void setTask(String description);
	
	public void started();
	
	public void finished(Object result);

}
