package selbero.gui.views;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import prefuse.action.layout.Layout;
import prefuse.visual.DecoratorItem;
import prefuse.visual.VisualItem;

/**
 * Layout that places every decorator of a group on the centre of the item it decorates, and shows
 * it only while that item is visible.
 */
public class LabelLayout2 extends Layout {

	public LabelLayout2(String group) {
		super(group);
	}

	@Override
	public void run(double frac) {
		Iterator<?> iter = m_vis.items(m_group);
		while (iter.hasNext()) {
			DecoratorItem decorator = (DecoratorItem) iter.next();
			VisualItem item = decorator.getDecoratedItem();
			Rectangle2D bounds = item.getBounds();
			setX(decorator, null, bounds.getCenterX());
			setY(decorator, null, bounds.getCenterY());
			decorator.setVisible(item.isVisible());
		}
	}
}
