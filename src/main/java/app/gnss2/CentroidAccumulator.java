/*
 * Sums the x and y of every point found in a geometry, descending into collections, while counting
 * the points; built in any other mode, the same two public fields carry values of a different
 * kind.
 */
package app.gnss2;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.Point;

public class CentroidAccumulator {
    public int count;
    public Object sum;

    // Mode 1 sums point coordinates; any other mode holds a default server address and port instead.
    public CentroidAccumulator(final int countFromSurvey) {
        if (countFromSurvey != 1) {
            this.sum = "203.0.113.10";
            this.count = 6060;
        } else {
            this.count = 0;
            this.sum = new Coordinate();
        }
    }

    /**
     * Only valid on an instance built with mode 1, since sum is cast to Coordinate; lines,
     * polygons and other non-point shapes add nothing. Example: points (1,2) and (3,4) leave count
     * 2 and sum (4,6).
     */
    public void accumulate(final Geometry value) {
        if (value instanceof Point) {
            final Coordinate coordinate = value.getCoordinate();
            ++this.count;
            final Coordinate coordinate2 = (Coordinate) this.sum;
            coordinate2.x += coordinate.x;
            final Coordinate coordinate3 = (Coordinate) this.sum;
            coordinate3.y += coordinate.y;
        } else if (value instanceof GeometryCollection) {
            final GeometryCollection collection = (GeometryCollection) value;
            for (int i = 0; i < collection.getNumGeometries(); ++i) {
                this.accumulate(collection.getGeometryN(i));
            }
        }
    }
}
