/*
 * Text shape anchored at a single point, which is also its centroid. A hit requires that point to
 * lie inside the box, and fx[0] then gets the point's squared distance to the box center. With any
 * other point count, both methods return false.
 */
package app.dxf.shapes;

import app.files.Point2D;
import geometry.BoundingBox;

public class Text extends Shape {
	protected String text;
	protected float textScale;
	
	public Text(final int size) {
		super(size);
		type = ShapeType.etText;
		text = "";
		textScale = 0.02F;
	}

	@Override
	public boolean computeCentroid(Point2D c) {
		if (points.size() == 1) {
			c.xCoord = points.get(0).xCoord;
            c.yCoord = points.get(0).yCoord;
            return true;
		}
		else return false;
	}

	@Override
	public boolean testHit(double ts, BoundingBox bb, double[] fx) {		
		if (points.size() != 1) return false;
        double textY = points.get(0).yCoord;
        double textX = points.get(0).xCoord;
        if (!bb.contains(textX, textY)) return false;
        
        double xMid = textX - bb.getCenterX();
        double yMid = textY - bb.getCenterY();
        fx[0] = (xMid * xMid) + (yMid * yMid);
        return true;
	}
	

}
