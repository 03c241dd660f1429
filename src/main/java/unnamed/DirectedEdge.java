/*
 * Directed use of an edge geometry, with links to neighbouring edges and rings, a label and a
 * depth for each side.
 */
package unnamed;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.TopologyException;

import app.libraries.CanbusIcons;

public class DirectedEdge extends Edge
{

public boolean visited = false;

public boolean forward;

public TopologyLabel edgeRingSym;

public boolean inResult = false;


public TopologyLabel edgeRing;

public DirectedEdge next;

public DirectedEdge prev;


// The depth of each side (position) of this edge; -999 marks an unassigned depth.

public int[] depths = { 0, -999, -999 };

public DirectedEdge nextInRing;

/**
 * Direction runs from the first to the second coordinate when forward, otherwise from the last to
 * the second-to-last: for A,B,C that is A→B or C→B. Only reverse edges reset the new label.
 */
public DirectedEdge(EdgeGeometry geom, boolean forward) {
	super(geom);
	this.forward = forward;
	if (forward) {
		Coordinate[] coordinates = geom.coordinates;
		setDirection(coordinates[0], coordinates[1]);
		
	}
	else {
		Coordinate[] coordinates = geom.coordinates;
		int n = coordinates.length - 1;
		setDirection(coordinates[n], coordinates[n-1]);
		
	}
	this.label=new DualTrack(geometry.dimension);
	if(!forward){
		label.reset();
	}
	
}

@Override
public EdgeGeometry getGeometry(){
	return geometry;
}

/**
 * A side may be set again only to the value it already holds; any other value throws
 * TopologyException.
 */
public void setDepth(int position, int depthVal) {
	if(depths[position]!= -999 && depths[position]!=depthVal) {
		throw new TopologyException("assigned depths do not match", location);
	}
	depths[position]=depthVal;
}

/**
 * The other side gets depthValue plus depthDelta, negated for a reverse edge and negated again for
 * position 1: depthDelta 1, reverse edge, position 1 and depth 3 give 3 + (−1)(−1) = 4.
 */
public void assignDepths(int position, int depthValue){
	int currentPolicy = this.geometry.depthDelta;
	if (!forward){
		currentPolicy *= -1;
	}
	int sideIncrement = 1;
	if (position==1) {
		sideIncrement *= -1;
	}
	int otherSide = CanbusIcons.flipState(position);
	setDepth(position, depthValue);
	setDepth(otherSide,  depthValue + currentPolicy * sideIncrement);
	
}

/**
 * True only if tracks 0 and 1 are both resolved and have zeros at indexes 1 and 2.
 */
public boolean isUnlabelled() {
	boolean unresolved=true;
	for(int candidate = 0; candidate<2; candidate++){
		if(!label.isResolved(candidate) || label.valueAt(candidate,1)!=0 || label.valueAt(candidate, 2)!=0){
			unresolved=false;
		}
	}
	return(unresolved);
}

public boolean isLabelledBoth(){
	boolean two_track = label.isSingle(0) || label.isSingle(1);
	boolean pointAssigned = label.isResolved(0) ? label.allMatch(0,2) : true ;
	boolean polyAssigned = label.isResolved(1) ? label.allMatch(1,2) : true;
	boolean result = two_track && pointAssigned && polyAssigned;
	return(result);
}
}
