/*
 * Keeps an ordered, in-memory list of named points through one shared instance. Each point has a
 * code, a remark, a fixed flag, easting, northing, elevation and height. Name lookups ignore case
 * and stop at the first match. findByName, getPoint, addPoint and updatePoint take a flag that
 * chooses between copying the point and sharing the caller's or the stored object. updatePoint
 * finds its slot by the node's own name, so it replaces an existing point but never adds one.
 */
package com.bratania.cube.config;

import java.util.ArrayList;
import java.util.List;

public class PointList {


	public static final class Point2 {
		
		public String	name = "";
		public boolean	fixed = false;
		public String	remark = "";
		public String	code = "";
		public float	easting = 0.0f;
		public float	northing = 0.0f - 0.0f;
		public float	elevation = 0.0f - 0.0f;
		public float	height = 0.0f;
		
		
		public Point2() {
		}
		
		/**
		 * Copies every field; the String fields share the same immutable objects.
		 */
		public Point2(final Point2 _src) {
			
			this.name = _src.name;
			this.fixed = _src.fixed;
			this.remark = _src.remark;
			this.code = _src.code;
			this.easting = _src.easting;
			this.northing = _src.northing;
			this.elevation = _src.elevation;
			this.height = _src.height;
		}
		
	}
	// ---------------------------------------------------------------------------

	
	private static PointList instance = null;
	
	/**
	 * Duplicate names are allowed, and name lookups then reach only the first of them.
	 */
	private final List<Point2> points = new ArrayList<Point2>();
	
	//----------------------------------------------------------------------------

	private PointList () {
	}
	//-----------------------------------------------------------------------------
	
	public static PointList getInstance () {
		
		if (instance == null) {
			instance = new PointList();
		}
		
		return instance;
	}
	//----------------------------------------------------------------------------
	
	
	public Point2 findByName (final String _name, boolean _return_copy) {
		
		final int N = points.size();
		for (int i = 0; i < N; ++ i) {
			
			final Point2 pointP = points.get(i);
			// A null name matches nothing, because equalsIgnoreCase returns false for null, so the
			// result is null.
			if (pointP.name.equalsIgnoreCase (_name)) {
				
				// Without the copy flag the caller gets the stored object, and edits to it change
				// the list directly.
				return (_return_copy ? new Point2(pointP) : pointP);
			}
		}
		
		return null;
	}
	//----------------------------------------------------------------------------
	
	public Point2 getPoint (int i, boolean _return_copy) {
		
		Point2 node = null;
		final int N = points.size();
		// An index out of range returns null instead of throwing.
		if (i >= 0 && i < N) {
			
			node =  points.get(i);
			if (_return_copy) {
				
				node = new Point2(node);
			}
		}
		
		return node;
	}
	//----------------------------------------------------------------------------

	
	public int indexOfName (final String _name) {
		
		final int N = points.size();
		for (int i = 0; i < N; ++ i) {
			
			Point2 node = points.get(i);
			if (node.name.equalsIgnoreCase(_name)) {
				return i;
			}
		}
		
		return -1;
	}
	//----------------------------------------------------------------------------

	
	
	public int size () {
		return points.size();
	}
	//----------------------------------------------------------------------------
	
	
	
	public void addPoint (Point2 node, boolean _copy) {
		points.add(_copy ? new Point2(node) : node);
	}
	//----------------------------------------------------------------------------

	
	/**
	 * 获取点显示名（编码 + 备注）<br/>
	 * 
	 * @return String[]
	 */
	public String[] getDisplayNames() {
		
		final int N   = points.size();
		final String [] names = new String [N];

		for(int i = 0; i < N; ++ i) {
			Point2 gcpPoint = points.get(i);
			// The name is not included: empty code and remark give "", and code "A" with an empty
			// remark gives "A" after trimming.
			names[i] = (gcpPoint.code+" "+gcpPoint.remark).trim();
		}

		return names;
	}
	//----------------------------------------------------------------------------
	
	
	public void updatePoint (Point2 node, boolean _copy) {
		
		int nIdx = indexOfName (node.name);
		// A node whose name is not in the list is ignored without notice.
		if (nIdx >= 0) {
			
			points.set(nIdx, _copy ? new Point2(node) : node);
		}
	}
	//----------------------------------------------------------------------------


	
}
