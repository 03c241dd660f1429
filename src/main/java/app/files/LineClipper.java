package app.files;

import com.bratania.cube.config.BoundingBox;

public class LineClipper {

	// Cohen–Sutherland clipping algorithm clips a line from
	// P0 = (x0, y0) to P1 = (x1, y1) against a rectangle with 
	// diagonal from (xmin, ymin) to (xmax, ymax).
	// compute the bit code
	static int computeOutcode(double x, double y,Segment rect)
	{
		// Bits are 1 above, 2 below, 4 right, 8 left. A point on an edge counts as inside.
		int code = 0;

		if (y > rect.bounds.maxY)           // above the clip window
			code |= 0x1;
		else
		if (y < rect.bounds.minY )          // below the clip window
			code |= 0x2;
		if (x > rect.bounds.maxX)           // to the right of clip window
			code |= 0x4;
		else
		if (x < rect.bounds.minX)           // to the left of clip window
			code |= 0x8;
		return code;
	}

	// Cohen–Sutherland clipping algorithm clips a line from
	// P0 = (x0, y0) to P1 = (x1, y1) against a rectangle with 
	// diagonal from (xmin, ymin) to (xmax, ymax).
	public static boolean clipSegment( Segment rect)
	{
		// compute outcodes for P0, P1, and whatever point lies outside the clip rectangle
		int outcode0=computeOutcode(rect.x1, rect.y1,rect);
		int outcode1=computeOutcode(rect.x2, rect.y2,rect);
		 boolean accept = false;

		while (true) {
			if (0==(outcode0 | outcode1)) { //   bitwise or is 0. Trivially accept and exit cohen-sutherland algorithm
				accept = true;
				break;
			} else if (0!=(outcode0 & outcode1)) { //   bitwise and is not 0. Trivially reject and exit cohen-sutherland algorithm
				break;
			} else {
 				double x = rect.x1;
				double y = rect.y1;
				// Clips P0 if it lies outside, otherwise P1.
				int outcodeOut = (outcode0!=0) ? outcode0: outcode1;
 				if ((outcodeOut & 0x1)!=0) {           // point is above the clip rectangle
					// The other endpoint lacks this bit, or the AND test would have rejected, so
					// the divisor is nonzero.
					x = rect.x1 + (rect.x2 - rect.x1) * (rect.bounds.maxY - rect.y1) / (rect.y2 - rect.y1);
					y = rect.bounds.maxY;
				} else if ((outcodeOut & 0x2)!=0) { // point is below the clip rectangle
					x = rect.x1 + (rect.x2 - rect.x1) * (rect.bounds.minY - rect.y1) / (rect.y2 - rect.y1);
					y = rect.bounds.minY;
				} else if( (outcodeOut & 0x4)!=0) {  // point is to the right of clip rectangle
					y = rect.y1 + (rect.y2 - rect.y1) * (rect.bounds.maxX - rect.x1) / (rect.x2 - rect.x1);
					x = rect.bounds.maxX;
				} else  { // point is to the left of clip rectangle
					y = rect.y1 + (rect.y2 - rect.y1) * (rect.bounds.minX - rect.x1) / (rect.x2 - rect.x1);
					x = rect.bounds.minX;
				}

				// Now we move outside point to intersection point to clip and get ready for next pass.
				if (outcodeOut == outcode0) {
					rect.x1 = x;
					rect.y1 = y;
					outcode0 = computeOutcode(rect.x1, rect.y1,rect);
				} else {
					rect.x2 = x;
					rect.y2 = y;
					outcode1 = computeOutcode(rect.x2, rect.y2,rect);
				}
			}
		}
		// Endpoints are rewritten in place. On a false result they may already be partly moved.
		return accept;
	}
	public static class Segment{
		public double x1,y1,x2,y2;
		public BoundingBox bounds;
	}
}
