package unnamed;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.PrecisionModel;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Nodes a collection of {@link NodedSegmentString}s using snap points
 * at the scale of a precision model.
 *
 * @see Noder
 */
public class SegmentNoder  implements Noder {
	
	public PrecisionContext pointStore;
	public SegmentNoderBuilder segmentBuilder;
	public final double scale;
	
	public Collection segments;
	public SegmentIndex index;
	
	/**
	 * Creates a new noder
	 * 
	 * @param pm
	 *            the precision model to use
	 */
	public SegmentNoder(PrecisionModel pm) {
		pointStore = new PrecisionContext();
		pointStore.precisionModel=pm;
		// The precision model's scale sets the grid that every SnapPoint uses.
		scale = pm.getScale();
	}
	
	@Override
	public void computeNodes(Collection segStrings) {
		
		this.segments = segStrings;
		segmentBuilder=new SegmentNoderBuilder();
		
		// The index is built from the builder's envelope and tolerance before build has run.
		index=new SegmentIndex(segmentBuilder.envelope,segmentBuilder.tolerance);
		NodeCollector nodeCollector = new NodeCollector(pointStore);
		segmentBuilder.nodeCollector=nodeCollector;
		//node the input segment strings
		segmentBuilder.build(segStrings);
		
		Collection allSegmentNodes = nodeCollector.getCoordinates();

		// getCoordinates must return a List, or this cast throws.
		for (Coordinate coord : (List<Coordinate>) allSegmentNodes) {
			SnapPoint  snapPoint=new SnapPoint(coord, scale, pointStore);
			// Collected nodes are indexed first with no owner and index -1, so vertices added
			// afterwards can be tested against them.
			index.add(snapPoint, null, -1);
		}
		for (Iterator iter = segStrings.iterator(); iter.hasNext(); ) {	
			NodedSegmentString noded=(NodedSegmentString)iter.next();
			Coordinate[] arr=noded.coordinates;
			// The last vertex is skipped because i is the index of a segment's start point.
			for(int i = 0 ; i<arr.length-1;i++){
				SnapPoint  snapPoint=new SnapPoint(arr[i], scale, pointStore);
				// only add a node where the index accepted the snap point
				if(index.add(snapPoint, noded, i)){
				noded.addNode(arr[i],i);
				}
			}
		}
	}

	@Override
	public Collection getNodedSubstrings() {
		// Uses the segments stored by the last computeNodes call; they are null before the first
		// call.
		return NodedSegmentString.getNodedSubstrings(segments);
	}
	

}
