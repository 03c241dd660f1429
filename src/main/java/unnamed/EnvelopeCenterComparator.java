/*
 * Orders BoundedItem objects by the midpoint of their envelopes along one axis: x for axis 0 and y
 * for any other value.
 */
package unnamed;

import com.vividsolutions.jts.geom.Envelope;

import java.util.Comparator;

/**
 * Compares {@link BoundedItem}s based on the centre 
 * of the {@link Envelope} in the requested axis.
 */
public class EnvelopeCenterComparator 
implements Comparator {
	
	public final SplitHelper owner;
	public final int axis;
	
	
	public EnvelopeCenterComparator(SplitHelper splitHelper, int axis) {
		this.axis=axis;
		// owner is stored the same way for every axis, and compare never reads it.
		switch(axis){
		case 0:
			this.owner=splitHelper;
			break;
		default:
			this.owner=splitHelper;
		}
	}

	@Override
	public int compare(Object o1, Object o2) {
		int result;
		
		// Centres 2 (x 0..4) and 3 (x 1..5) give −1, and equal centres give 0. Arguments that are
		// not BoundedItem throw ClassCastException.
		switch(axis){
		case 0:
			Envelope envX1 = (Envelope) ((BoundedItem) o1).getEnvelope();
			double midx1= (envX1.getMaxX() + envX1.getMinX()) / 2.0;
			Envelope envX2 = (Envelope) ((BoundedItem) o2).getEnvelope();
			double midx2= (envX2.getMaxX() + envX2.getMinX()) / 2.0;
			if (midx1 > midx2)
				result=1;
			 else if (midx1 < midx2)
				result=-1;
			 else
					result = 0;
			
			break;
		default:
			Envelope envY1 = (Envelope) ((BoundedItem) o1).getEnvelope();
			double midy1= (envY1.getMaxY() + envY1.getMinY()) / 2.0;
			Envelope envY2 = (Envelope) ((BoundedItem) o2).getEnvelope();
			double midy2= (envY2.getMaxY() + envY2.getMinY()) / 2.0;
			if (midy1 > midy2)
				result= 1;
			 else if (midy1 < midy2)
				result=-1;
			 else
				result= 0;
		}
		return result;
	}

}
