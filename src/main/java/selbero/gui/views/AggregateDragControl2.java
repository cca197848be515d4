/*
 * Moves prefuse visual items with the left mouse button and shows a hand cursor while the pointer
 * is over an item. A press records the item, its fixed flag and the absolute start point. Each
 * drag shifts the item by the distance since the previous event and then moves that reference
 * point, so the steps add up. A release sets the fixed flag again only if a drag took place.
 */
package selbero.gui.views;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Set;

import javax.swing.SwingUtilities;

import prefuse.Display;
import prefuse.controls.ControlAdapter;
import prefuse.visual.VisualItem;

/**
 * Drags items with the left mouse button. An item is held fixed while it is dragged; afterwards it
 * is released unless it was fixed before or belongs to the set of items that always stay fixed.
 */
public class AggregateDragControl2 extends ControlAdapter {

	/**
	 * Items whose fixed flag is set again after each drag. The caller's set is stored as it is,
	 * not copied.
	 */
	private Set<VisualItem> allwaysFixed;
	private VisualItem activeItem;
	private Point2D down = new Point2D.Double();
	private boolean dragged;
	private boolean wasFixed;

	public AggregateDragControl2(Set<VisualItem> allwaysFixed) {
		this.allwaysFixed = allwaysFixed;
	}

	@Override
	public void itemEntered(VisualItem item, MouseEvent e) {
		((Display) e.getSource()).setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void itemExited(VisualItem item, MouseEvent e) {
		((Display) e.getSource()).setCursor(Cursor.getDefaultCursor());
	}

	@Override
	public void itemPressed(VisualItem item, MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e))
			return;
		activeItem = item;
		wasFixed = item.isFixed();
		dragged = false;
		((Display) e.getSource()).getAbsoluteCoordinate(e.getPoint(), down);
	}

	@Override
	public void itemDragged(VisualItem item, MouseEvent e) {
		// Drags that began on another item or with another button are skipped, because only a left
		// press sets activeItem.
		if (!SwingUtilities.isLeftMouseButton(e) || activeItem != item)
			return;
		dragged = true;
		item.setFixed(true);
		Point2D p = ((Display) e.getSource()).getAbsoluteCoordinate(e.getPoint(), null);
		double dx = p.getX() - down.getX();
		double dy = p.getY() - down.getY();
		// Start, current and end positions are all set to the new point, so they agree after each
		// step.
		item.setStartX(item.getX());
		item.setStartY(item.getY());
		item.setX(item.getX() + dx);
		item.setY(item.getY() + dy);
		item.setEndX(item.getX());
		item.setEndY(item.getY());
		// Moving the reference point makes the next dx the step since this event. A drag from x=10
		// to 13 and then to 15 moves the item by 3 and then by 2.
		down.setLocation(p);
		item.getVisualization().repaint();
	}

	@Override
	public void itemReleased(VisualItem item, MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e) || activeItem != item)
			return;
		// A press and release with no drag leaves the fixed flag as it was.
		if (dragged)
			item.setFixed(wasFixed || allwaysFixed.contains(item));
		activeItem = null;
	}
}
