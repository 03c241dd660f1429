/*
 * Keeps an ordered list of PointItem objects and wraps every change and most reads in the base
 * class's lock and unlock calls with a string tag. addIfNotNear skips points within a 2D range of
 * one already present, sortByWeight orders the items by ascending weight, and drawAll passes each
 * item to the draw panel. Exceptions inside locked sections are printed and swallowed, so a
 * failing call returns a default value.
 */
package cad.model;

import android.graphics.Canvas;

import app.files.Point3D;
import base.BaseExtraData;

import com.bratania.CAD.DrawPanelViewCAD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class PointList extends BaseExtraData implements Iterable<PointItem> {

    /**
     * Has no methods; drawAll requires the target to be a DrawPanelViewCAD.
     */
    public interface DrawTarget {

    }

    protected final ArrayList<PointItem> items = new ArrayList<PointItem>(32);

    public PointList() {
        super("MiniCADSensiblePointList");
    }

    public void clear() {
        try {
            lock("clear");
            items.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            unlock("clear");
        }
    }

    @Override
    public Iterator<PointItem> iterator() {
        // Not locked, so changing the list while iterating raises ArrayList's
        // ConcurrentModificationException.
        return items.iterator();
    }

    public void appendAll(PointList otherList) {
        try {
            // The other list is locked before this one and released after it, in reverse order.
            otherList.lock("addAll");
            lock("addAll");
            items.addAll(otherList.items);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            unlock("addAll");
            otherList.unlock("addAll");
        }
    }

    /**
     * Linear scan: the item is rejected when any existing point lies strictly closer than range by
     * distanceTo2D. With range 0.5, the points (0,0) and (0.3,0.4) are exactly 0.5 apart, so the
     * second point is still added; a range of 0 or less never rejects anything.
     */
    public boolean addIfNotNear(PointItem pointItem, double range) {
        boolean added = false;
        try {
            lock("addPointIfNotAlreadyInList");
            Point3D newPt = pointItem.getPoint();
            boolean found = false;
            for (PointItem item : items) {
                Point3D pt = item.getPoint();
                double separation = pt.distanceTo2D(newPt);
                if (separation < range) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                items.add(pointItem);
                added = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            unlock("addPointIfNotAlreadyInList");
        }
        return added;
    }

    public void drawAll(Canvas canvas, DrawTarget target) {
        try {
            lock("enumForDraw");
            for (PointItem item : items) {
                ((DrawPanelViewCAD)target).drawSnapMarker(item, canvas);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            unlock("enumForDraw");
        }
    }

    public PointItem getAt(int i) {
        PointItem item = null;
        try {
            lock("getAt");
            // An index outside the list is caught and printed, and null is returned.
            item = items.get(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            unlock("getAt");
        }
        return item;
    }

    public void removeFromEnd(int i) {
        try {
            lock("removeAtEnd");
            // Removes the last i items; for example, size 5 and i 2 clears indices 3 and 4. An i
            // above the size throws inside subList, the exception is caught and the list is left
            // unchanged; an i of 0 or less does nothing.
            if (i > 0) {
                items.subList(items.size() - i, items.size()).clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            unlock("removeAtEnd");
        }
    }

    protected void sortByWeight() {
        try {
            lock("sortList");
            Collections.sort(items, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    PointItem lhsPointItem = (PointItem)lhs;
                    PointItem rhsPointItem = (PointItem)rhs;
                    double diff = lhsPointItem.weight - rhsPointItem.weight;
                    // Takes the sign rather than casting the difference, so weights 0.3 and 0.1
                    // give 1 instead of truncating to 0. Collections.sort is stable, so items with
                    // equal weights keep their order.
                    return (int)Math.signum(diff);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            unlock("sortList");
        }
    }

    public int size() {
        return items.size();
    }

}
