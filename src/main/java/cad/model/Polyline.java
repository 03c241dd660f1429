/*
 * Models a polyline entity whose stored vertices are read in one of five modes: an open chain (0),
 * a closed chain (1), or a square (2), rectangle (3) or box (4) built from two or three vertices.
 * For modes 2 to 4 the missing corners are computed on demand, as Point3D values in
 * getPolygonVertices and as virtual CadVertex objects at z 0 in getOutlineVertices and
 * expandBounds. Hit testing (measure), snapping (expandBounds feeding addSnapPoints, and the
 * circle and arc intersections) and the cached measures getScale and getLength all start from
 * those corner sets. Most vertex walks lock entityList.vertices, and setFillMode keeps the
 * inherited closed flag in step with the mode before calling invalidate.
 */
package cad.model;

import app.files.GeoMath;
import app.files.Interval;
import app.files.Line;
import app.files.Plane;
import app.files.Point2D;
import app.files.Point3D;
import app.files.Segment;
import app.graphics.ArcTracker;
import app.graphics.RadialSegment;
import app.graphics.ThreePointCircle;
import com.bratania.CAD.ElementList;
import com.bratania.CAD.ModeList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import numeric.MathUtil;
import text.StringFormat;

/**
 * Adds the mode field to Entity; every mode-dependent method switches on it, and the three that
 * have a default branch throw for a value outside 0 to 4.
 */
public class Polyline extends Entity
{
	// shape mode; 0 is open, 1 is closed, 2 to 4 are built from two or three vertices
	private int mode;
	
	/**
	 * A new polyline starts in mode 0, an open chain; this constructor does not set the closed
	 * flag itself.
	 */
	public Polyline( CadDocument doc )
	{
		super( doc );
		mode = 0;
	}
	
	// computeVertexCount
	// Return the vertex count limit for the current mode.
	@Override
	public int computeVertexCount()
	{
		// 99999 stands in for "no limit" for modes 0, 1 and any other value; mode 2 allows two
		// vertices and modes 3 and 4 allow three.
		int n = 99999;
		
		switch( mode ) {
		case 2:
			n = 2;
			break;
		case 3:
		case 4:
			n = 3;
			break;
		}
		
		return( n );
	}
	
	// getSegmentCount
	// Vertex count bound for the current mode, checked together with computeVertexCount.
	@Override
	public int getSegmentCount()
	{
		// For modes 2 to 4 this gives the same value as computeVertexCount, so getPolygonVertices
		// builds those shapes only when the vertex count is exactly 2 or 3; modes 0 and 1 give 2
		// and 3.
		int n = 2;
		
		switch( mode ) {
		case 0:
			n = 2;
			break;
		case 1:
			n = 3;
			break;
		case 2:
			n = 2;
			break;
		case 3:
		case 4:
			n = 3;
			break;
		}
		
		return( n );
	}
	
	// measure
	// Distance from the query point to the nearest outline segment near the query point.
	@Override
	public double measure( CadDocument.NearestQuery query )
	{
		double ret, r0;
		Line g;
		int i, n;
		boolean closedShape;
		CadVertex first, second1, second2;
		Point2D p1, p2;
		double x1, x2, y1, y2;
		// ret starts just above the search radius, so a segment only counts when its distance is
		// below d + 0.001, and that value comes back when nothing qualifies; r is the margin of
		// the box test, e.g. searchRadius 5 gives ret 5.001 and margin 2.5.
		final double d = query.searchRadius;
		final double r = d * 0.5;
		
		ret = d + 0.001;
		
		// The vertex list stays locked for the whole walk, so the vertices cannot change between
		// reading a segment's two ends.
		synchronized( entityList.vertices ) {
			g = new Line();
			
			switch( mode ) {
			case 2:
			case 3:
			case 4:
				// test the edges of the constructed polygon
				Point3D[] list = getPolygonVertices( true );
				if( list != null && list.length >= 2 ) {
					p1 = list[0];
					for( i = 0; i < list.length; i++ ) {
						// The modulo wraps the last index to 0, so the final pass tests the edge
						// from list[3] back to list[0].
						p2 = list[( i + 1 ) % list.length];
						// An edge for which setFromPoints returns false is skipped, but p1 still
						// moves on at the end of the pass.
						if( g.setFromPoints( p1, p2 ) == true ) {
							// lowerBound and upperBound are used as the query point's x and y. The
							// box test below keeps a hit only if the point lies within the
							// segment's extent widened by r: for the segment (0,0) to (10,0) and r
							// 2.5, x 12 passes and x 13 fails.
							r0 = g.distanceToCoords( query.lowerBound, query.upperBound );
							if( Double.isNaN( ret ) == true || r0 < ret ) {
								x1 = Math.min( p1.xCoord, p2.xCoord );
								x2 = Math.max( p1.xCoord, p2.xCoord );
								if( query.lowerBound > x1 - r && query.lowerBound < x2 + r ) {
									y1 = Math.min( p1.yCoord, p2.yCoord );
									y2 = Math.max( p1.yCoord, p2.yCoord );
									if( query.upperBound > y1 - r && query.upperBound < y2 + r ) {
										ret = r0;
									}
								}
							}
						}
						p1 = p2;
					}
				}
				break;
			default:
				// test each line segment between the vertices
				n = getVertexCount();
				// The closed flag is read once so that the closing segment below uses the same
				// value for the whole walk.
				closedShape = closed;
				if( n > 1 ) {
					ListIterator<CadVertex> it = entityList.listIterator( true );
					if( it.hasNext() == true ) {
						first = it.next();
						second1 = first;
						while( it.hasNext() == true ) {
							second2 = it.next();
							if( g.setFromPoints( second1.getPosition(), second2.getPosition() ) == true ) {
								r0 = g.distanceToCoords( query.lowerBound, query.upperBound );
								if( Double.isNaN( ret ) == true || r0 < ret ) {
									x1 = Math.min( second1.getPosition().xCoord, second2.getPosition().xCoord );
									x2 = Math.max( second1.getPosition().xCoord, second2.getPosition().xCoord );
									if( query.lowerBound > x1 - r && query.lowerBound < x2 + r ) {
										y1 = Math.min( second1.getPosition().yCoord, second2.getPosition().yCoord );
										y2 = Math.max( second1.getPosition().yCoord, second2.getPosition().yCoord );
										if( query.upperBound > y1 - r && query.upperBound < y2 + r ) {
											ret = r0;
										}
									}
								}
							}
							// second1 ends as the last vertex, which the closing segment then
							// joins to first.
							second1 = second2;
						}
						// closing segment
						if( n > 2 && closedShape == true && g.setFromPoints( first.getPosition(), second1.getPosition() ) == true ) {
							r0 = g.distanceToCoords( query.lowerBound, query.upperBound );
							if( Double.isNaN( ret ) == true || r0 < ret ) {
								x1 = Math.min( first.getPosition().xCoord, second1.getPosition().xCoord );
								x2 = Math.max( first.getPosition().xCoord, second1.getPosition().xCoord );
								if( query.lowerBound > x1 - r && query.lowerBound < x2 + r ) {
									y1 = Math.min( first.getPosition().yCoord, second1.getPosition().yCoord );
									y2 = Math.max( first.getPosition().yCoord, second1.getPosition().yCoord );
									if( query.upperBound > y1 - r && query.upperBound < y2 + r ) {
										ret = r0;
									}
								}
							}
						}
					}
				}
				break;
			}
		} // synchronized( entityList.vertices )
		
		return( ret );
	}
	
	// setFillMode
	// Switch the shape mode; modes 1 to 4 are closed.
	@Override
	public boolean setFillMode( int fillMode )
	{
		// Setting the current mode again does nothing, so invalidate runs only on a real change.
		// Any value other than 1 to 4 leaves the shape open and is stored as given; expandBounds,
		// getOutlineVertices and isSelectable then throw RuntimeException for it.
		if( mode != fillMode ) {
			mode = fillMode;
			if( fillMode == 1 || fillMode == 2 || fillMode == 3 || fillMode == 4 ) {
				setClosed( true );
			}
			else {
				setClosed( false );
			}
			invalidate();
		}
		return( true );
	}
	
	// onVertexChanged
	// Keep the vertex counters in step with vertex edits.
	@Override
	protected void onVertexChanged( CadVertex vertex, VertexEditKind type )
	{
		// The ordinal picks the counter: 1 and 2 raise and lower count, 3 and 4 raise and lower
		// loadCount, and ordinal 0 or a higher one changes nothing. Reordering the constants of
		// VertexEditKind would change this mapping.
		switch( type.ordinal() ) {
		case 1:
			entityList.count++;
			break;
		case 2:
			entityList.count--;
			break;
		case 3:
			entityList.loadCount++;
			break;
		case 4:
			entityList.loadCount--;
			break;
		}
	}
	
	// expandBounds
	// Add the snap points of all outline segments for the current mode.
	@Override
	public CadDataExchange expandBounds( CadDataExchange snap )
	{
		SnapType eMovePoint = SnapType.eMoveVertex;
		SnapType eCenter = SnapType.eCircleCenter;
		
		CadVertex first, previous, vertex, second2, second3, second4;
		CadVertex corner1, corner2, corner3, corner4;
		EntityCursor it;
		Point2D v2, v3, v4;
		double a, b, c, na, nb, pa, pb, off, off2, x, y, u, w, u1, w1;
		double x1, y1, x2, y2, x3, y3, x4, y4;
		boolean valid;
        
        switch( mode ) {
		// The first vertex is passed with a null previous vertex, so it gets only point snaps;
		// each later vertex also gets the snaps of the segment from its predecessor.
		case 0:
			previous = null;
			it = new EntityCursor( this, true );
			while( it.hasNext() == true ) {
				vertex = it.next();
				addSnapPoints( snap, vertex, previous );
				previous = vertex;
			}
			break;
		// Mode 1 remembers the first vertex so that the closing segment from the last vertex back
		// to it can be added after the walk.
		case 1:
			first = null;
			previous = null;
			it = new EntityCursor( this, true );
			while( it.hasNext() == true ) {
				vertex = it.next();
				addSnapPoints( snap, vertex, previous );
				if( previous == null ) first = vertex;
				previous = vertex;
			}
			// With no vertices first stays null and nothing is closed; with one vertex the first
			// vertex is paired with itself.
			if( first != null ) {
				// close shape
				addSnapPoints( snap, first, previous );
			}
			break;
		case 2:
        	// square with the two vertices as opposite corners
        	if( getVertexCount() == 2 ) {
        		it = new EntityCursor( this, true );
        		second2 = it.next();
        		second3 = it.next();
        		v2 = second2.position;
    			v3 = second3.position;
        		// The other two corners come from turning the diagonal about its midpoint by a
        		// right angle. For v2 (0,0) and v3 (2,2) this gives (x1, y1) = (0,2) and (x2, y2)
        		// = (2,0).
        		x1 = (v2.xCoord + v3.xCoord + v2.yCoord - v3.yCoord) * 0.5;
    			y1 = (v3.yCoord + v2.yCoord + v3.xCoord - v2.xCoord) * 0.5;
    			x2 = (v2.xCoord + v3.xCoord + v3.yCoord - v2.yCoord) * 0.5;
    			y2 = (v3.yCoord + v2.yCoord + v2.xCoord - v3.xCoord) * 0.5;
        		// The derived corners are virtual vertices at z 0, so addSnapPoints offers no
        		// vertex, move or delete snap for them.
        		second4 = CadVertex.createVirtual( this, new Point3D( x1, y1, 0.0 ) );
        		corner1 = CadVertex.createVirtual( this, new Point3D( x2, y2, 0.0 ) );
        		// Each call adds the segment from its second vertex to its first, so the four
        		// calls walk corner1, second2, second4, second3 and back to corner1; with the
        		// example above that is (2,0), (0,0), (0,2), (2,2).
        		addSnapPoints( snap, second2, corner1 );
        		addSnapPoints( snap, second4, second2 );	
        		addSnapPoints( snap, second3, second4 );
        		addSnapPoints( snap, corner1, second3 );
        		// The square's centre is the midpoint of the diagonal between the two stored
        		// vertices.
        		if( eCenter.matches( snap.mode ) == true ) {
        			addCircleCenter( snap, second2, second3 );
        		}
    		}
        	break;
        case 3:
        	// rectangle on the line of the first two vertices, reaching to the third vertex
        	if( getVertexCount() == 3 ) {
        		it = new EntityCursor( this, true );
        		second2 = it.next();
        		second3 = it.next();
        		second4 = it.next();
        		v2 = second2.position;
    			v3 = second3.position;
    			v4 = second4.position;
	    		// (a, b) is perpendicular to the direction from the first vertex to the second; c
	    		// is the divisor that turns it into (na, nb), and a zero c leaves only the
	    		// move-vertex snap of the third vertex.
	    		a = v2.yCoord - v3.yCoord;
				b = v3.xCoord - v2.xCoord;
				c = MathUtil.lengthFromParts( b, b, a * a );
				if( c != 0.0 ) {
					na = a / c;
					nb = b / c;
					// off puts the first vertex on the line na*x + nb*y + off = 0; it is replaced
					// below by the parallel through the third vertex.
					off = -( v2.yCoord * nb + v2.xCoord * na );
					valid = true;
				}
				else {
					valid = false;
					na = 0.0;
					nb = 0.0;
					off = 0.0;
				}
				if( valid == true ) {
					x2 = 0.0;
					// parallel line through the third vertex
					if( na != 0.0 || nb != 0.0 ) {
						off = -( v4.yCoord * nb + v4.xCoord * na );
					}
					// project the second vertex onto it
					try {
						x = v3.xCoord;
						y = v3.yCoord;
						// These terms give the foot of the perpendicular from (x, y) on the line
						// na*x + nb*y + off = 0 when na² + nb² = 1. With the normal (0,1) and off
						// -3, the line y = 3, the point (4,0) maps to (4,3).
						x1 = nb * nb * x - na * nb * y - na * off;
						y1 = na * na * y - na * nb * x - nb * off;
					} catch( Exception ex ) {
						ex.printStackTrace();
						x1 = 0.0;
						y1 = 0.0;
					}
					// project the first vertex onto it
					try {
						x = v2.xCoord;
						y = v2.yCoord;
						x2 = nb * nb * x - na * nb * y - na * off;
						y2 = na * na * y - na * nb * x - nb * off;
					} catch( Exception ex ) {
						ex.printStackTrace();
						y2 = 0.0;
					}
					// corner1 lies above the second vertex and corner2 above the first, both on
					// the parallel through the third vertex.
					corner1 = CadVertex.createVirtual( this, new Point3D( x1, y1, 0.0 ) );
					corner2 = CadVertex.createVirtual( this, new Point3D( x2, y2, 0.0 ) );
					// The edges run corner2, second2, second3, corner1 and back to corner2; for
					// (0,0), (4,0) and a third vertex (1,3) that is (0,3), (0,0), (4,0), (4,3).
					addSnapPoints( snap, second2, corner2 );
					addSnapPoints( snap, second3, second2 );
					addSnapPoints( snap, corner1, second3 );
					addSnapPoints( snap, corner2, corner1 );
					// The centre is the midpoint of the diagonal from the first vertex to corner1.
					if( eCenter.matches( snap.mode ) == true ) {
						addCircleCenter( snap, second2, corner1 );
					}
				}
				// The third vertex only sets the rectangle's height and is not a corner, so it
				// gets only a move handle, offered even when c is zero.
				if( document != null && eMovePoint.matches( snap.mode ) == true ) {
					snap.testNearPoint( this, new PointSource( second4 ), eMovePoint );
				}
    		}
        	break;
        case 4:
        	// box from the line of the first two vertices and the third vertex
        	if( getVertexCount() == 3 ) {
        		it = new EntityCursor( this, true );
        		second2 = it.next();
        		second3 = it.next();
        		second4 = it.next();
        		v2 = second2.position;
    			v3 = second3.position;
    			v4 = new Point2D( second4.position.xCoord, second4.position.yCoord );
	    		a = v2.yCoord - v3.yCoord;
				b = v3.xCoord - v2.xCoord;
				c = MathUtil.lengthFromParts( b, b, a * a );
				if( c != 0.0 ) {
					na = a / c;
					nb = b / c;
					valid = true;
				}
				else {
					nb = 0.0;
					valid = false;
					na = 0.0;
				}
				if( valid == true ) {
					// perpendicular through the first vertex
					pa = -nb;
					pb = na;
					off = -( v2.yCoord * pb + v2.xCoord * pa );
					// move the third vertex onto the perpendicular
					try {
						x = v4.xCoord;
						y = v4.yCoord;
						// v4 is a copy of second4.position, so these two assignments move only the
						// local copy onto the perpendicular. The stored third vertex stays as it
						// is.
						v4.xCoord = pb * pb * x - pa * pb * y - pa * off;
						v4.yCoord = cogo.MathUtil.subtractProduct( pa, pb, x, pa * pa * y ) - pb * off;
					} catch( Exception ex ) {
						ex.printStackTrace();
					}
					// half rotate around the first vertex:
					u = GeoMath.rotateX( v3.xCoord, v3.yCoord, v2.xCoord, v2.yCoord, Math.cos( Math.PI ), Math.sin( Math.PI ) );
					w = GeoMath.rotateY( v3.xCoord, v3.yCoord, v2.xCoord, v2.yCoord, Math.cos( Math.PI ), Math.sin( Math.PI ) );
					u1 = GeoMath.rotateX( v4.xCoord, v4.yCoord, v2.xCoord, v2.yCoord, Math.cos( Math.PI ), Math.sin( Math.PI ) );
					w1 = GeoMath.rotateY( v4.xCoord, v4.yCoord, v2.xCoord, v2.yCoord, Math.cos( Math.PI ), Math.sin( Math.PI ) );
					// off2 describes the perpendicular through the second vertex, and off is then
					// moved to the parallel through the turned second vertex, so the box is
					// bounded by these two lines.
					if( pa == 0.0 && pb == 0.0 ) {
						off2 = off;
					}
					else {
						off2 = -( v3.yCoord * pb + v3.xCoord * pa );
					}
					if( pa != 0.0 || pb != 0.0 ) {
						off = -( pb * w + pa * u );
					}
					try {
						x = v4.xCoord;
						y = v4.yCoord;
						// corner1 is the projected third vertex moved onto the line through the
						// second vertex, corner2 the turned one on that line, corner3 the turned
						// one on the line through the turned second vertex, and corner4 the
						// projected third vertex on that line. With the unit normal (0,1) and
						// vertices (0,0), (4,0), (1,3) this gives (4,3), (4,-3), (-4,-3), (-4,3),
						// an 8 by 6 box.
						x1 = pb * pb * x - pa * pb * y - pa * off2;
						y1 = pa * pa * y - pa * pb * x - pb * off2;
					} catch( Exception ex ) {
						ex.printStackTrace();
						x1 = 0.0;
						y1 = 0.0;
					}
					x2 = pb * pb * u1 - pa * pb * w1 - pa * off2;
					y2 = pa * pa * w1 - pa * pb * u1 - off2 * pb;
					x3 = pb * pb * u1 - pa * pb * w1 - pa * off;
					y3 = pa * pa * w1 - pa * pb * u1 - pb * off;
					try {
						x = v4.xCoord;
						y = v4.yCoord;
						x4 = pb * pb * x - pa * pb * y - pa * off;
						y4 = pa * pa * y - pa * pb * x - pb * off;
					} catch( Exception ex ) {
						ex.printStackTrace();
						x4 = 0.0;
						y4 = 0.0;
					}
					corner1 = CadVertex.createVirtual( this, new Point3D( x1, y1, 0.0 ) );
					corner2 = CadVertex.createVirtual( this, new Point3D( x2, y2, 0.0 ) );
					corner3 = CadVertex.createVirtual( this, new Point3D( x3, y3, 0.0 ) );
					corner4 = CadVertex.createVirtual( this, new Point3D( x4, y4, 0.0 ) );
					// Each call adds one edge, closing the loop corner4, corner1, corner2,
					// corner3, corner4.
					addSnapPoints( snap, corner1, corner4 );
					addSnapPoints( snap, corner2, corner1 );
					addSnapPoints( snap, corner3, corner2 );
					addSnapPoints( snap, corner4, corner3 );
					// Both pairs of sides are symmetric about the first vertex, so that vertex
					// itself is offered as the centre.
					if( eCenter.matches( snap.mode ) == true ) {
						snap.testNearPoint( this, new PointSource( second2 ), eCenter );
					}
				}
				// All three stored vertices are offered as move handles, since none of them needs
				// to be a corner of the box.
				if( document != null && eMovePoint.matches( snap.mode ) == true ) {
					snap.testNearPoint( this, new PointSource( second2 ), eMovePoint );
					snap.testNearPoint( this, new PointSource( second3 ), eMovePoint );
					snap.testNearPoint( this, new PointSource( second4 ), eMovePoint );
				}
        	}
        	break;
        default:
			throw new RuntimeException( "Polyline Type unknown!" );
		}
    
        return( snap );
	}
	
	// getDefaultName
	// Default display name built from the entity id.
	@Override
	public String getDefaultName()
	{
		// Locale.ENGLISH keeps the digits in ASCII form whatever the default locale is; entityId
		// 42 gives "PL42".
		return( StringFormat.formatWithLocale( Locale.ENGLISH, "PL%d", entityId ) );
	}
	
	// rebuildSpatialIndex
	// Rebuild the path from the outline vertices.
	@Override
	protected void rebuildSpatialIndex()
	{
		// The index is cleared first and then grown by the x and y of each outline point, so modes
		// 2 to 4 cover their derived corners, and an empty outline leaves the index reset.
		index.reset();
		Iterator<CadVertex> it = getOutlineVertices().iterator();
		while( it.hasNext() == true ) {
			Point3D point = it.next().positionOrCopy( false );
			index.extend( point.xCoord, point.yCoord );
		}
		index.updateEnabled();
	}
	
	// getLength
	// Returns the enclosed area of the outline, cached.
	@Override
	public double getLength()
	{
		int i;
        double len;
        
        // A NaN cache value means the area has not been computed; any other value is returned at
        // once without taking the lock.
        len = cachedMeasureB;
        if( Double.isNaN( len ) == true ) {
        	len = 0.0;
	        synchronized( entityList.vertices ) {
	        	switch( mode ) {
        		case 2:
        		case 3:
	        	case 4:
	        		// The shoelace formula, adding (xi - xi+1) * (yi + yi+1) around the corners:
	        		// the square (0,0), (2,0), (2,2), (0,2) gives 0 + 0 + 8 + 0 = 8, and half the
	        		// absolute value is the area 4.
	        		Point3D[] list = getPolygonVertices( true );
	        		// A null list or fewer than three corners leaves the area at 0, which is
	        		// cached like any other result.
	        		if( list != null && list.length > 2 ) {
	        			double value = 0.0;
	        			Point3D current = list[0];
	        			for( i = 0; i < list.length; i++ ) {
	        				Point3D next = list[( i + 1 ) % list.length];
	        				value = value + (current.xCoord - next.xCoord) * (current.yCoord + next.yCoord);
	        			    current = next;
	        			}
	        			len = Math.abs( value ) * 0.5;
	        		}
	        		break;
	        	default:
	        		// computePolygonArea returns 0 unless the shape is closed and has more than
	        		// two vertices.
	        		len = computePolygonArea();
	        		break;
	        	}
	        	// The result is stored while the lock is held, so the cache and the vertices it
	        	// was computed from match.
	        	cachedMeasureB = len;
	        } // synchronized( entityList.vertices )
        } // isNaN( len ) == true
        
        return( len );
	}
	
	// getPolygonVertices
	// Return copies of the outline points, or null if the shape cannot be built.
	public Point3D[] getPolygonVertices( boolean shape )
	{
		Point3D[] list = null;
		Point3D P, Q, S, T, p1, p2, p3, p4;
		Point2D rotated;
	    double a, b, c, h, u, v, na, nb, off;
	    double x1, y1, x2, y2;
		int i, n;
		boolean closedShape;
		Plane plane;
		Line g, l, m;
        EntityCursor it;
        
		synchronized( entityList.vertices ) {
			// For modes 2 to 4, n is compared with the mode limits below; for modes 0 and 1 it
			// sizes the result array.
			n = getVertexCount();
			it = new EntityCursor( this, true );
			
			switch( mode ) {
			case 0:
			case 1:
				closedShape = closed;
				// Only a closed chain requested with shape set to true gets one extra slot, which
				// receives a copy of the first point so that the ring ends where it starts.
				if( closedShape == true && shape == true ) {
					n++;
				}
				list = new Point3D[n];
				i = 0;
				while( it.hasNext() == true ) {
					list[i++] = it.next().position.copy();
				}
				if( closedShape == true && shape == true ) {
					list[n - 1] = list[0].copy();
				}
				break;
			default:
				// Modes 2 to 4 build a shape only with exactly 2 or 3 vertices; any other count
				// leaves list null.
				if( n == getSegmentCount() && n == computeVertexCount() ) {
					switch( mode ) {
					case 2:
						// square with the two vertices as opposite corners
						list = new Point3D[4];
						P = it.next().positionOrCopy( false );
		        		Q = it.next().positionOrCopy( false );
		        		S = new Point3D();
		                T = new Point3D();
		                // Both derived corners take the mean height of the two stored vertices.
		                h = ( P.zCoord + Q.zCoord ) * 0.5;
		        		// S and T are the diagonal turned about its midpoint; P (0,0) and Q (2,2)
		        		// give S (2,0) and T (0,2), and the list order P, T, Q, S runs around the
		        		// square.
		        		S.setCoords3D( (P.xCoord + Q.xCoord + Q.yCoord - P.yCoord) * 0.5, (Q.yCoord + P.yCoord + P.xCoord - Q.xCoord) * 0.5, h );
		        		T.setCoords3D( (P.xCoord + Q.xCoord + P.yCoord - Q.yCoord) * 0.5, (Q.yCoord + P.yCoord + Q.xCoord - P.xCoord) * 0.5, h );
		        		list[0] = P;
		        		list[1] = T;
		        		list[2] = Q;
		        		list[3] = S;
		        		break;
					case 3:
						// rectangle on the line of the first two vertices, reaching to the third vertex
						P = it.next().positionOrCopy( false );
		        		Q = it.next().positionOrCopy( false );
		        		S = it.next().positionOrCopy( false );
						a = P.yCoord - Q.yCoord;
						b = Q.xCoord - P.xCoord;
						c = MathUtil.lengthFromParts( b, b, a * a );
						if( c != 0.0 ) {
							na = a / c;
							nb = b / c;
							off = -( P.yCoord * nb + P.xCoord * na );
							list = new Point3D[4];
							// The plane through the three vertices supplies the heights of the two
							// derived corners; when it is not valid a horizontal plane at the
							// first vertex's height is used instead.
							plane = new Plane( P, Q, S );
							if( plane.isValid() == false ) {
								plane.setHorizontalAt( P.zCoord );
							}
							// parallel line through the third vertex
							if( na != 0.0 || nb != 0.0 ) {
								off = -( S.yCoord * nb + S.xCoord * na );
							}
							try {
								x1 = nb * nb * P.xCoord - na * nb * P.yCoord - na * off;
								y1 = cogo.MathUtil.subtractProduct( na, nb, P.xCoord, P.yCoord * (na * na) ) - nb * off;
							} catch( Exception e ) {
								e.printStackTrace();
								x1 = 0.0;
								y1 = 0.0;
							}
							try {
								x2 = nb * nb * Q.xCoord - na * nb * Q.yCoord - na * off;
								y2 = cogo.MathUtil.subtractProduct( na, nb, Q.xCoord, na * na * Q.yCoord ) - nb * off;
							} catch( Exception e ) {
								e.printStackTrace();
								x2 = 0.0;
								y2 = 0.0;
							}
							list[0] = P;
							list[1] = Q;
							// The corner order P, Q, the projection of Q, the projection of P runs
							// around the rectangle; a zero c leaves list null.
							list[2] = new Point3D( x2, y2, plane.solveZ( x2, y2 ) );
							list[3] = new Point3D( x1, y1, plane.solveZ( x1, y1 ) );
						}
						break;
					case 4:
						// box from the line of the first two vertices and the third vertex
						P = it.next().positionOrCopy( false );
		        		Q = it.next().positionOrCopy( false );
		        		S = it.next().positionOrCopy( false );
		        		g = new Line();
		        		// When setFromPoints rejects the first two vertices, no corners are built
		        		// and null is returned.
		        		if( g.setFromPoints( P, Q ) == true ) {
							list = new Point3D[4];
							plane = new Plane( P, Q, S );
							if( plane.isValid() == false ) {
								plane.setHorizontalAt( P.zCoord );
							}
							// construct perpendicular line:
							l = new Line( g );
							// l is the perpendicular to the first edge through P; projectPoint
							// writes into S, so every later step uses the third vertex already
							// moved onto l.
							l.perpendicularThrough( P );
							// project S:
							l.projectPoint( S, S );
							// half rotate around P:
							u = GeoMath.rotateX( Q.xCoord, Q.yCoord, P.xCoord, P.yCoord, Math.cos( Math.PI ), Math.sin( Math.PI ) );
							v = GeoMath.rotateY( Q.xCoord, Q.yCoord, P.xCoord, P.yCoord, Math.cos( Math.PI ), Math.sin( Math.PI ) );
							rotated = new Point2D();
							rotated.xCoord = GeoMath.rotateX( S.xCoord, S.yCoord, P.xCoord, P.yCoord, Math.cos( Math.PI ), Math.sin( Math.PI ) );
							rotated.yCoord = GeoMath.rotateY( S.xCoord, S.yCoord, P.xCoord, P.yCoord, Math.cos( Math.PI ), Math.sin( Math.PI ) );
							// copy of the perpendicular through Q:
							m = new Line( l );
							m.setThroughPoint( Q );
							a = l.coefA;
							b = l.coefB;
							off = l.offset;
							// perpendicular through the rotated Q:
							if( a != 0.0 || b != 0.0 ) {
								off = -( b * v + u * a );
							}
							p1 = new Point3D();
							p2 = new Point3D();
							p3 = new Point3D();
							p4 = new Point3D();
							// p1 and p2 are the projected third vertex and its half-turned copy
							// placed on m; p3 and p4 are the same two points on the line through
							// the turned Q.
							m.projectPoint( S, p1 );
							m.projectPoint( rotated, p2 );
							try {
								p3.xCoord = b * b * rotated.xCoord - a * b * rotated.yCoord - a * off;
								p3.yCoord = cogo.MathUtil.subtractProduct( a, b, rotated.xCoord, rotated.yCoord * (a * a) ) - b * off;
							} catch( Exception e ) {
								e.printStackTrace();
							}
							try {
								p4.xCoord = b * b * S.xCoord - a * b * S.yCoord - a * off;
								p4.yCoord = cogo.MathUtil.subtractProduct( a, b, S.xCoord, a * a * S.yCoord ) - b * off;
							} catch( Exception e ) {
								e.printStackTrace();
							}
		                	// 3D from plane equation
							p1.zCoord = plane.solveZ( p1.xCoord, p1.yCoord );
							p2.zCoord = plane.solveZ( p2.xCoord, p2.yCoord );
							p3.zCoord = plane.solveZ( p3.xCoord, p3.yCoord );
							p4.zCoord = plane.solveZ( p4.xCoord, p4.yCoord );
							list[0] = p1;
							list[1] = p2;
							list[2] = p3;
							list[3] = p4;
		        		}
		        		break;
					}
				}
				break;
			}
		}
		
		return( list );
	}
	
	// getRuns
	// Split the vertex list into runs starting at segment breaks.
	public List<VertexRun> getRuns()
	{
		CadVertex vertex;
		ListIterator<CadVertex> it;
		List<VertexRun> list;
		VertexRun run;
		int i, n;
		
		// count is read before the lock and is used only as the initial capacity of the list.
		n = entityList.count;
		
		list = new ArrayList<VertexRun>( n );
		
		synchronized( entityList.vertices ) {	
			getVertexCount();
			it = entityList.listIterator( true );
			if( it.hasNext() == true ) {
				run = null;
				i = 0;
				while( it.hasNext() == true ) {
					vertex = it.next();
					// A run starts at the first vertex and at every vertex whose flag bit 1 is
					// set. Flags 0, 0, 1, 0, 0 give the runs (start 0, count 2) and (start 2,
					// count 3).
					if( i == 0 || ( vertex.getFlags() & 1 ) != 0 ) {
						if( run != null ) {
							list.add( run );
						}
						run = new VertexRun();
						run.start = i;
						run.count = 0;
					}
					run.count++;
					i++;
				}
				// The last run is added after the loop because no later break vertex closes it; an
				// empty vertex list gives an empty list.
				if( run != null ) {
					// add last:
					list.add( run );
				}
			}
		} // synchronized( entityList.vertices )
		
		return( list );
	}
	
	// hasVertices
	// Test if the vertex list count is non-zero
	public boolean hasVertices()
	{
		// This reads the counter that onVertexChanged keeps, not the vertex list.
		return( entityList.count > 0 );
	}
	
	// computePolygonArea
	// Return the enclosed area of a closed vertex list.
	protected double computePolygonArea()
	{
		int n;
        CadVertex first, second, next;
        double value;
        
        synchronized( entityList.vertices ) {
	        n = getVertexCount();
	        boolean closedShape = closed;
	        value = 0.0;
	        // An open chain, or one with fewer than three vertices, has area 0.
	        if( n > 2 && closedShape == true ) {
	        	ListIterator<CadVertex> it = entityList.listIterator( true );
	        	if( it.hasNext() == true ) {
		        	second = first = it.next();
		        	while( it.hasNext() == true ) {
		        		next = it.next();
		        		// The shoelace formula over consecutive stored vertices; the line after
		        		// the loop adds the term from the last vertex back to the first.
		        		value = value + (second.position.xCoord - next.position.xCoord) * (second.position.yCoord + next.position.yCoord);
		        		second = next;
		        	}
		        	value = value + (second.position.xCoord - first.position.xCoord) * (second.position.yCoord + first.position.yCoord);
	        	}
	        	value = Math.abs( value ) * 0.5;
	        }
        }
	
        return( value );
	}
	
	// computeLength
	// Return total length of polyline.
	protected double computeLength()
	{
		double len, diffx, diffy;
		int n;
        CadVertex first, second, next;
        
        synchronized( entityList.vertices ) {
	        n = getVertexCount();
	        len = 0.0;
	        // Fewer than two vertices give length 0.
	        if( n > 1 ) {
	        	boolean b = closed;
	        	ListIterator<CadVertex> it = entityList.listIterator( true );
	        	if( it.hasNext() == true ) {
	        		second = first = it.next();
	        		while( it.hasNext() == true ) {
	        			next = it.next();
	        			diffx = next.position.xCoord - second.position.xCoord;
	        			diffy = next.position.yCoord - second.position.yCoord;
	        			// Each step adds the length of the segment from the previous vertex to the
	        			// next.
	        			len = len + MathUtil.lengthFromParts( diffy, diffy, diffx * diffx );
	        			second = next;
	        		}
	        		// When the closed flag is set, the segment from the last vertex back to the
	        		// first is added as well.
	        		if( b == true ) {
	        			diffx = second.position.xCoord - first.position.xCoord;
	        			diffy = second.position.yCoord - first.position.yCoord;
	        			len = len + MathUtil.lengthFromParts( diffy, diffy, diffx * diffx );
	        		}
	        	}
	        }
        }
        
		return( len );
	}
	
	// getMode
	// Return the shape mode.
	@Override
	public int getMode()
	{
		return( mode );
	}
	
	// snapIntersections
	// Intersect an Arc with this Polyline by providing the Arc.
	public CadDataExchange snapIntersections( ArcShape arc, CadDataExchange snap )
	{
		ModeList list;
		Segment segment;
		SnapType type;
		ArcTracker ti;
		Interval next;
		Iterator<Segment> it;
		Iterator<Interval> ti2;
		
		// For each segment the arc is turned into a tracker, its full circle is intersected with
		// the line of the segment, and only the points the tracker accepts are kept.
		list = getSegmentList();
		it = list.iterator();

		while( it.hasNext() == true ) {
			segment = it.next();
			type = SnapType.eIntersProjected;
			type.matches( snap.mode );
			// The tracker is built again for each segment; when it is null that segment gives no
			// points.
			ti = arc.createPath();
			if( ti != null ) {
				ti2 = intersectSegmentCircle( segment, ti.center, ti.radius ).iterator();
				while( ti2.hasNext() == true ) {
					next = ti2.next();
					// keep only points on the arc
					if( ti.contains( next, 0.001 ) == true ) {
						// A flagged point lies on the segment's line but outside the segment, so
						// it is offered as a projected intersection, and any other point as a true
						// intersection.
						type = next.hasAnyFlag() == true ? SnapType.eIntersProjected : SnapType.eIntersection;
						if( type.matches( snap.mode ) == true && snap.testNearPoint( this, new PointSource( next ), type ) != null ) {
							// Value slots 1 and 2 record the two entities that meet; for a
							// projected point slot 1 then takes the stored vertex nearest to the
							// segment end closer to the point, if one lies within 0.001.
							next.setValue( 1, this );
							next.setValue( 2, arc );
							if( type == SnapType.eIntersProjected ) {
								CadVertex first = findNearestVertex( segment.getStart().distanceSquaredTo( next ) < segment.getEnd().distanceSquaredTo( next ) ? segment.getStart() : segment.getEnd(), 0.001 );
								if( first != null ) {
									next.setValue( 1, first );
								}
							}
						}
					}
				}
			}
		}
		
		return( snap );
	}
	
	// snapIntersectionsWith
	// Intersect a Circle with this Polyline.
	public CadDataExchange snapIntersectionsWith( CircleTool circle, CadDataExchange snap )
	{
		ModeList list;
		Segment segment;
		SnapType type;
		ThreePointCircle circ;
		Interval next;
		Iterator<Segment> it;
		Iterator<Interval> ti2;
		
		list = getSegmentList();
		it = list.iterator();

		while( it.hasNext() == true ) {
			segment = it.next();
			type = SnapType.eIntersProjected;
			type.matches( snap.mode );
			circ = circle.buildCircle();
			if( circ != null ) {
				// Unlike the arc case, every intersection with the full circle is kept, whether or
				// not the circle tool is drawn as a complete circle.
				ti2 = intersectSegmentCircle( segment, circ.center, circ.radius ).iterator();
				while( ti2.hasNext() == true ) {
					next = ti2.next();
					type = next.hasAnyFlag() == true ? SnapType.eIntersProjected : SnapType.eIntersection;
					if( type.matches( snap.mode ) == true && snap.testNearPoint( this, new PointSource( next ), type ) != null ) {
						next.setValue( 1, this );
						next.setValue( 2, circle );
						if( type == SnapType.eIntersProjected ) {
							CadVertex first = findNearestVertex( segment.getStart().distanceSquaredTo( next ) < segment.getEnd().distanceSquaredTo( next ) ? segment.getStart() : segment.getEnd(), 0.001 );
							if( first != null ) {
								next.setValue( 1, first );
							}
						}
					}
				}
			}
		}
		
		return( snap );
	}
	
	// intersectSegmentCircle
	// Intersections of the line through the segment with a circle; points off the segment are flagged.
	protected ArrayList<Interval> intersectSegmentCircle( Segment segment, Point2D center, double radius )
	{
		ArrayList<Interval> slope;
		
		slope = new ArrayList<Interval>();
		
		double x1, y1, x2, y2, dx, dy, dr2, dr, D, x, y;
		Point2D pi;
		Interval ti;
		
		// The endpoints are shifted so the circle centre is the origin; the results are shifted
		// back before they are stored.
		x1 = segment.getStart().xCoord - center.xCoord;
		y1 = segment.getStart().yCoord - center.yCoord;
		x2 = segment.getEnd().xCoord - center.xCoord;
		y2 = segment.getEnd().yCoord - center.yCoord;
		
        // create difference vector of the two end points:
        dx = x2 - x1;
        dy = y2 - y1;
        // dr2 is the squared segment length and D the cross product of the two shifted endpoints;
        // the sign of radius² * dr2 - D² decides whether there are 0, 1 or 2 points.
        dr2 = dy * dy + dx * dx;
        dr = Math.sqrt( dr2 );
        D = x1 * y2 - x2 * y1;
        double Dradsq = radius * radius * dr * dr - D * D;
        // Only an exact zero counts as tangent. Equal endpoints make dr2 and D both zero, so
        // neither branch runs and the list stays empty.
        if( Dradsq == 0 && dr2 > 0.0 ) {
        	// tangent, one solution
        	x = center.xCoord + ( D * dy / dr2 );
        	y = ( -D * dx / dr2 ) + center.yCoord;
        	pi = new Point2D( x, y );
        	ti = new Interval( pi, 0.0, 0.0 );
        	// flag if point is not on segment:
        	ti.setFlag( 1, segment.containsPoint( ti.toPoint3D() ) == false );
        	slope.add( ti );            	
        }
        if( Dradsq > 0 ) {
        	// solve two solutions:
        	Dradsq = Math.sqrt( Dradsq );
        	// dy of zero counts as positive for the sign. The segment (-5,0) to (5,0) and a radius
        	// of 3 at the origin give dx 10, D 0 and a root of 30, so the points (3,0) and (-3,0),
        	// both on the segment and so not flagged.
        	x = ( ( dy < 0.0 ? -1.0 : 1.0 ) * dx * Dradsq + D * dy ) / dr2;
        	y = ( Math.abs( dy ) * Dradsq + -D * dx ) / dr2;
        	x += center.xCoord;
        	y += center.yCoord;
        	pi = new Point2D( x, y );
        	ti = new Interval( pi, 0.0, 0.0 );
        	// flag if point is not on segment:
        	ti.setFlag( 1, segment.containsPoint( ti.toPoint3D() ) == false );
        	slope.add( ti );
        	x = ( D * dy - ( dy < 0.0 ? -1.0 : 1.0 ) * dx * Dradsq ) / dr2;
        	y = ( -D * dx - Math.abs( dy ) * Dradsq ) / dr2;
        	x += center.xCoord;
        	y += center.yCoord;
        	pi = new Point2D( x, y );
        	ti = new Interval( pi, 0.0, 0.0 );
        	// flag if point is not on segment:
        	ti.setFlag( 2, segment.containsPoint( ti.toPoint3D() ) == false );
        	slope.add( ti );
        }

        return( slope );
	}
	
	// getVertexList
	// Collect all vertices into an ElementList.
	protected ElementList getVertexList()
	{
		CadVertex vertex;
		ElementList list;
		EntityCursor it;
		
		// The list holds the stored vertices in cursor order, without repeating the first vertex
		// for closed shapes.
		list = new ElementList();
		
		it = new EntityCursor( this, true );
		while( it.hasNext() == true ) {
			vertex = it.next();
			list.add( vertex );
		}
		
		return( list );
	}
	
	// getSegmentList
	// Return the outline as segments, each owned by its start vertex.
	public ModeList getSegmentList()
	{
		ModeList ret;
		CadVertex first, second;
		Segment segment;
		
		ret = new ModeList( 0, null );
		
		second = null;
		// Closed outlines repeat their first vertex at the end, so pairing consecutive entries
		// yields the closing segment too; fewer than two outline vertices give an empty list.
		Iterator<CadVertex> it = getOutlineVertices().iterator();
		while( it.hasNext() == true ) {
			first = it.next();
			if( second != null ) {
				segment = new Segment( second.position, first.position );
				segment.setOwner( second );
				ret.add( segment );
			}
			second = first;
		}
		
		return( ret );
	}
	
	// getScale
	// Returns the outline length, cached.
	@Override
	public double getScale()
	{
		Point3D next;
		double value;
		int i;
		
		// A NaN cache value means the length has not been computed; any other value is returned
		// without taking the lock.
		value = cachedMeasureA;
		
		if( Double.isNaN( value ) == true ) {
			value = 0.0;
	        synchronized( entityList.vertices ) {
	        	switch( mode ) {
	        	case 2:
	        	case 3:
	        	case 4:
	        		Point3D[] list = getPolygonVertices( true );
	        		if( list != null && list.length > 2 ) {
	        			Point3D current = list[0];
	        			// i runs up to list.length, so the last step wraps to list[0] and the
	        			// perimeter is closed; a square of side 2 gives 8.
	        			for( i = 1; i < list.length + 1; i++ ) {
	        				next = list[i % list.length];
	        				value += current.distanceTo2D( next );
	        				current = next;
	        			}
	        		}
	        		break;
	        	default:
	        		// computeLength adds the closing segment only when the closed flag is set.
	        		value = computeLength();
	        		break;
	        	} // switch( mode )
	        	cachedMeasureA = value;
	        } // synchronized( entityList.vertices )
		} // isNaN( value ) == true
		
		return( value );
	}
	
	// getOutlineVertices
	// Return the outline vertices for the current mode; closed shapes repeat the first vertex at the end.
	public ElementList getOutlineVertices()
	{
		ElementList list;
		CadVertex second2, second3, second4;
		EntityCursor it;
        double x, y, x1, y1, x2, y2, x3, y3, x4, y4;
        double a, b, c, na, nb, pa, pb, off, off2, u, w, u1, w1;
        Point2D v1, v4, v6;
        boolean valid;

		switch( mode ) {
		case 0:
			list = getVertexList();
			break;
		case 1:
			list = getVertexList();
			// A single vertex is not repeated, so the closing pair appears only when there are at
			// least two vertices.
			if( list.size() > 1 ) {
				list.add( list.isEmpty() ? null : list.get( 0 ) );
			}
			break;
		case 2:
        	// square with the two vertices as opposite corners
        	list = new ElementList();
        	// With a vertex count other than 2 the list is returned empty, not null.
        	if( getVertexCount() == 2 ) {
        		it = new EntityCursor( this, true );
        		second2 = it.next();
        		second3 = it.next();
        		v1 = second2.getPosition();
    			v4 = second3.getPosition();
        		x1 = (v1.xCoord + v4.xCoord + v1.yCoord - v4.yCoord) * 0.5;
    			y1 = (v4.yCoord + v1.yCoord + v4.xCoord - v1.xCoord) * 0.5;
    			x2 = (v1.xCoord + v4.xCoord + v4.yCoord - v1.yCoord) * 0.5;
    			y2 = (v4.yCoord + v1.yCoord + v1.xCoord - v4.xCoord) * 0.5;
    			// The order is the first vertex, a derived corner, the second vertex, the other
    			// derived corner and the first vertex again; (0,0) and (2,2) give (0,0), (0,2),
    			// (2,2), (2,0), (0,0).
    			list.add( second2 );
        		list.add( CadVertex.createVirtual( this, new Point3D( x1, y1, 0.0 ) ) );
        		list.add( second3 );
        		list.add( CadVertex.createVirtual( this, new Point3D( x2, y2, 0.0 ) ) );
    			list.add( second2 );
    		}
        	break;
        case 3:
        	// rectangle on the line of the first two vertices, reaching to the third vertex
        	list = new ElementList();
        	if( getVertexCount() == 3 ) {
        		it = new EntityCursor( this, true );
        		second2 = it.next();
        		second3 = it.next();
        		second4 = it.next();
        		v1 = second2.getPosition();
    			v4 = second3.getPosition();
    			v6 = second4.getPosition();
	    		a = v1.yCoord - v4.yCoord;
				b = v4.xCoord - v1.xCoord;
				c = MathUtil.lengthFromParts( b, b, a * a );
				// A zero c gives an empty outline, and a vertex count other than 3 does too.
				if( c != 0.0 ) {
					na = a / c;
					nb = b / c;
					off = -( v1.yCoord * nb + v1.xCoord * na );
					valid = true;
				}
				else {
					na = 0.0;
					nb = 0.0;
					off = 0.0;
					valid = false;
				}
				if( valid == true ) {
					// parallel line through the third vertex
					if( na != 0.0 || nb != 0.0 ) {
						off = -( v6.yCoord * nb + v6.xCoord * na );
					}
					try {
						x = v4.xCoord;
						y = v4.yCoord;
						x1 = nb * nb * x - na * nb * y - na * off;
						y1 = na * na * y - na * nb * x - nb * off;
					} catch( Exception ex ) {
						ex.printStackTrace();
						x1 = 0.0;
						y1 = 0.0;
					}
					try {
						x = v1.xCoord;
						y = v1.yCoord;
						x2 = nb * nb * x - na * nb * y - na * off;
						y2 = na * na * y - na * nb * x - nb * off;
					} catch( Exception ex ) {
						ex.printStackTrace();
						x2 = 0.0;
						y2 = 0.0;
					}
					// The two stored vertices come first, then the projections of the second and
					// the first vertex onto the parallel through the third, and the first vertex
					// again to close the outline.
					list.add( second2 );
					list.add( second3 );
					list.add( CadVertex.createVirtual( this, new Point3D( x1, y1, 0.0 ) ) );
					list.add( CadVertex.createVirtual( this, new Point3D( x2, y2, 0.0 ) ) );
					list.add( second2 );
				}
    		}
        	break;
        case 4:
        	// box from the line of the first two vertices and the third vertex
        	list = new ElementList();
        	if( getVertexCount() == 3 ) {
        		it = new EntityCursor( this, true );
        		second2 = it.next();
        		second3 = it.next();
        		second4 = it.next();
        		v1 = second2.getPosition();
    			v4 = second3.getPosition();
    			v6 = second4.getPosition();
	    		a = v1.yCoord - v4.yCoord;
				b = v4.xCoord - v1.xCoord;
				c = MathUtil.lengthFromParts( b, b, a * a );
				nb = 0.0;
				valid = true;
				if( c != 0.0 ) {
					na = a / c;
					nb = b / c;
				}
				else {
					valid = false;
					na = 0.0;
				}
				if( valid == true ) {
					// perpendicular through the first vertex
					pa = -nb;
					pb = na;
					off = -( v1.yCoord * pb + v1.xCoord * pa );
					// move the third vertex onto the perpendicular
					try {
						x = v6.xCoord;
						y = v6.yCoord;
						v6.xCoord = pb * pb * x - pa * pb * y - pa * off;
						v6.yCoord = cogo.MathUtil.subtractProduct( pa, pb, x, pa * pa * y ) - pb * off;
					} catch( Exception ex ) {
						ex.printStackTrace();
					}
					// half rotate around the first vertex:
					u = GeoMath.rotateX( v4.xCoord, v4.yCoord, v1.xCoord, v1.yCoord, Math.cos( Math.PI ), Math.sin( Math.PI ) );
					w = GeoMath.rotateY( v4.xCoord, v4.yCoord, v1.xCoord, v1.yCoord, Math.cos( Math.PI ), Math.sin( Math.PI ) );
					u1 = GeoMath.rotateX( v6.xCoord, v6.yCoord, v1.xCoord, v1.yCoord, Math.cos( Math.PI ), Math.sin( Math.PI ) );
					w1 = GeoMath.rotateY( v6.xCoord, v6.yCoord, v1.xCoord, v1.yCoord, Math.cos( Math.PI ), Math.sin( Math.PI ) );
					if( pa == 0.0 && pb == 0.0 ) {
						off2 = off;
					}
					else {
						off2 = -( v4.yCoord * pb + v4.xCoord * pa );
					}
					if( pa != 0.0 || pb != 0.0 ) {
						off = -( pb * w + u * pa );
					}
					try {
						x = v6.xCoord;
						y = v6.yCoord;
						x1 = pb * pb * x - pa * pb * y - pa * off2;
						y1 = pa * pa * y - pa * pb * x - pb * off2;
					} catch( Exception ex ) {
						ex.printStackTrace();
						x1 = 0.0;
						y1 = 0.0;
					}
					x2 = pb * pb * u1 - pa * pb * w1 - pa * off2;
					y2 = pa * pa * w1 - pa * pb * u1 - off2 * pb;
					x3 = pb * pb * u1 - pa * pb * w1 - pa * off;
					y3 = pa * pa * w1 - pa * pb * u1 - pb * off;
					try {
						x = v6.xCoord;
						y = v6.yCoord;
						x4 = pb * pb * x - pa * pb * y - pa * off;
						y4 = pa * pa * y - pa * pb * x - pb * off;
					} catch( Exception ex ) {
						ex.printStackTrace();
						x4 = 0.0;
						y4 = 0.0;
					}
					// None of the stored vertices is on the box outline, so all four corners are
					// virtual and the first one is added again to close the loop.
					list.add( CadVertex.createVirtual( this, new Point3D( x1, y1, 0.0 ) ) );
					list.add( CadVertex.createVirtual( this, new Point3D( x2, y2, 0.0 ) ) );
					list.add( CadVertex.createVirtual( this, new Point3D( x3, y3, 0.0 ) ) );
					list.add( CadVertex.createVirtual( this, new Point3D( x4, y4, 0.0 ) ) );
					list.add( list.get( 0 ) );
				}
        	}
        	break;
        default:
			throw new RuntimeException( "Polyline Mode unknown!" );
		}
		
		return( list );
	}

	// isSelectable
	// False for open polylines and for the entity held by the document's undo state.
	public boolean isSelectable()
	{
		OpenEntityStore.OpenState refEntity;
		
		// An open chain is never selectable this way, and an unknown mode throws.
		switch( mode ) {
		case 0:
			return( false );
		case 1:
		case 2:
		case 3:
		case 4:
			break;
		default:
			throw new RuntimeException( "Polyline Mode unknown!" );
		}
		
		// Without a document, or without an undo state, a closed shape is selectable; otherwise it
		// is not when the undo state refers to this entity.
		if( document != null ) {
			refEntity = document.getUndoState();
			if( refEntity != null ) {
				return( refEntity.entity.get() != this );
			}
		}
	
		return( true );
	}
	
	// addCircleCenter
	// Add the midpoint of two vertices as circle center snap point.
	protected void addCircleCenter( CadDataExchange snap, CadVertex vertex1, CadVertex vertex2 )
	{
		Point2D P1, P2;
		double x, y;
		CadVertex center;
		
		P1 = vertex1.position;
		P2 = vertex2.position;
		
		// The midpoint is taken in x and y only, and the virtual centre lies at z 0; (0,0) and
		// (4,2) give (2,1).
		x = (P2.xCoord - P1.xCoord) / 2.0 + P1.xCoord;
		y = (P2.yCoord - P1.yCoord) / 2.0 + P1.yCoord;
		center = CadVertex.createVirtual( this, new Point3D( x, y, 0.0 ) );
		snap.testNearPoint( this, new PointSource( center ), SnapType.eCircleCenter );
	}
	
	// addSnapPoints
	// Add the snap points of the segment from vertex2 to vertex1 for all enabled snap types.
	protected void addSnapPoints( CadDataExchange snap, CadVertex vertex1, CadVertex vertex2 )
	{
		RadialSegment seg1, seg2;
		Point3D P1, P2, v2, v3;
		PointItem item;
		SnapType type;
		
		seg1 = null;
		P1 = vertex1.positionOrCopy( false );
		// A null vertex2, as for the first vertex of a chain, leaves P2 null, which disables every
		// segment snap below and leaves only the point snaps.
		if( vertex2 != null ) {
			P2 = vertex2.positionOrCopy( false );
		}
		else {
			P2 = null;
		}
		
		// A last point exactly at the origin is treated as absent, so no nearest or projection
		// snap relates to it.
		if( snap.lastPoint != null && ( snap.lastPoint.xCoord != 0.0 || snap.lastPoint.yCoord != 0.0 ) && P2 != null ) {
			// relate last point to the segment
			seg1 = new RadialSegment( snap.lastPoint, P2, P1 );
		}
		
		// vertex:
		type = SnapType.eVertex;
		// Virtual corners are not offered as vertices, but they are still offered as end points
		// below.
		if( type.matches( snap.mode ) == true && vertex1.isVirtual() == false ) {
			snap.testNearPoint( this, new PointSource( vertex1 ), type );
		}
		
		// end point:
		type = SnapType.eEndPoint;
		if( type.matches( snap.mode ) == true ) {
			snap.testNearPoint( this, new PointSource( vertex1 ), type );
		}
		
		// add middle point
		type = SnapType.eMidPoint;
		if( type.matches( snap.mode ) == true && P2 != null ) {
			v3 = new Point3D();
			// The midpoint also averages z, unlike addCircleCenter; (0,0,0) and (4,2,2) give
			// (2,1,1).
			v3.xCoord = (P2.xCoord - P1.xCoord) / 2.0 + P1.xCoord;
			v3.yCoord = (P2.yCoord - P1.yCoord) / 2.0 + P1.yCoord;
			v3.zCoord = (P2.zCoord - P1.zCoord) / 2.0 + P1.zCoord;
			snap.testNearPoint( this, new PointSource( v3 ), type );
		}
		
		// nearest point:
		type = SnapType.eNearest;
		// The centre of seg1 is used as the nearest point only when isOnArc reports it on the
		// segment.
		if( type.matches( snap.mode ) == true && seg1 != null && seg1.isOnArc() == true ) {
			v3 = seg1.getCenter();
			snap.testNearPoint( this, new PointSource( v3 ), type );
		}
		
		// perpendicular from the reference point:
		type = SnapType.ePerpendicular;
		if( type.matches( snap.mode ) == true ) {
			// The reference must differ from P1 in x-y; when it coincides, no perpendicular snap
			// is tried.
			if( snap.reference != null && P2 != null && snap.reference.asPoint().distanceTo2D( P1 ) > 0.0 ) {
				seg2 = new RadialSegment( snap.reference.asPoint(), P2, P1 );
				if( seg2.isOnArc() == true ) {
					v2 = seg2.getCenter();
					if( seg2.isOnArc() == true ) {
						snap.testNearPoint( this, new PointSource( v2 ), type );
					}
				}				
			}
		}
		
		// add projection point:
		type = SnapType.eProjection;
		if( type.matches( snap.mode ) == true && seg1 != null && seg1.isOnArc() == false ) {
			// isBehind picks which segment end the projection comes from, and that end's position
			// is stored as cachedData alongside the projected point.
			v3 = seg1.isBehind() ? vertex2.position : vertex1.position;
			v2 = seg1.getCenter();
			double weight = seg1.getSinSquared();
			PointItem nd = snap.addNewPoint( false, type, weight, new PointSource( v2 ) );
			if( nd != null ) {
				nd.target = this;
				nd.cachedData = new PointSource( v3 );
				// The new point is inserted only when its weight is below nearRadius, and it
				// becomes the nearest point when there is none yet or its weight beats the current
				// one.
				if( weight < snap.nearRadius ) {
					snap.insertPoint( true, nd );
					if( snap.nearestPoint == null || weight < snap.nearestPoint.weight ) {
						snap.nearestPoint = nd;
					}
				}
			}
		}
		
		// edit snap types, only with a document:
		if( document != null ) {
			type = SnapType.eNearLine;
			if( type.matches( snap.mode ) == true ) {
				if( seg1 != null && seg1.isOnArc() == true ) {
					v2 = seg1.getCenter();
					item = snap.testNearPoint( this, new PointSource( v2 ), type );
				}
				else {
					item = snap.testNearPoint( this, new PointSource( vertex1 ), type );
				}
				if( item != null ) {
					// userData records the segment's two vertices, from vertex2 to vertex1;
					// vertex2 may be null for the first vertex of a chain.
					item.userData = new ElementList( vertex2, vertex1 );
				}
			}
			// move vertex:
			type = SnapType.eMoveVertex;
			if( type.matches( snap.mode ) == true && vertex1.isVirtual() == false ) {
				snap.testNearPoint( this, new PointSource( vertex1 ), type );
			}
			// delete vertex:
			type = SnapType.eDeleteVertex;
			if( type.matches( snap.mode ) == true && vertex1.isVirtual() == false ) {
				// Deleting is offered only for chains with more than two vertices, so a chain can
				// never be reduced below two vertices by this snap.
				if( ( mode == 0 || mode == 1 ) && getVertexCount() > 2 ) {
					snap.testNearPoint( this, new PointSource( vertex1 ), type );
				}
			}
		}
	}
	
	// getType
	// Entity type index.
	@Override
	public int getType()
	{
		// The type index is fixed at 2 for every polyline, whatever its mode.
		return( 2 );
	}
	
	//
	// Helper Class
	//

	public static final class VertexRun
	{
		/**
		 * start is the index of the run's first vertex in list order and count the number of
		 * vertices up to the next break, as getRuns fills them.
		 */
		public int start, count;
	}
	
}
