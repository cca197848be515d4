/*
 * Prefuse control adapter whose highlightNode marks a visual item as highlighted; it overrides no
 * event callbacks.
 */
package selbero.gui;

import prefuse.controls.ControlAdapter;
import prefuse.visual.VisualItem;

public class GeneHighlighterControl extends ControlAdapter	{

	public GeneHighlighterControl()	{
	}
	
	public void highlightNode(VisualItem item)	{	
		item.setHighlighted(true);	
	}
	
	
}
