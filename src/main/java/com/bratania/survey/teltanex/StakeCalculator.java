/*
 * Computes a stakeout result from a StakeContext in three steps: the east, north and height
 * differences from startPoint to referencePoint, then a guide line chosen by the stake type, then
 * the referencePoint's along-line and cross-line offsets and an azimuth. calculate is the only
 * entry point and writes into context.result, creating it on first use and resetting it on later
 * calls, so one result object is reused per context. The switch builds the line and sets
 * useLineTool and revertCross. The block after the switch reads those flags to choose how offsets
 * are measured and whether their signs flip.
 */
package com.bratania.survey.teltanex;

import app.activity.AppHelper;
import numeric.MathUtil;
import com.geo.roadlib.eStakeErrorType;
import com.bratania.base.UnitUtils;
import com.bratania.cube.CubeApplication;
import com.bratania.cube.config.SurveyDeviceType;
import app.files.GeoMath;
import app.files.GeodeticPoint;
import app.files.Line;
import app.files.Point2D;
import app.files.Point3D;
import app.gnss2.GnssTime;
import app.geo.sun.SunPosition;
import unnamed.AntennaCodes;

public class StakeCalculator
{    
	/**
	 * Inputs for one calculate call, plus the result slot it fills. curve, startPoint and
	 * referencePoint are dereferenced unconditionally, so they must be non-null. station is read
	 * only in the sun-azimuth branch, and startNode and endNode only by the branches that check
	 * them.
	 */
	public static final class StakeContext
	{	
		public SurveyDeviceType mode = SurveyDeviceType.Invalid;
		
		/**
		 * When true, lineOffset is taken as a parameter along the line rather than a signed
		 * distance, and the result is marked reversed.
		 */
		public boolean keepPrevious = false;
		
		public Point3D startPoint = null;
		
		public Point3D referencePoint = null;
		
		/**
		 * Only its latitude and longitude are read, as the observer position for the sun
		 * computation.
		 */
		public GeodeticPoint curve = null;
		
		/**
		 * Supplies the year, month, day, hour, minute and second for the sun computation.
		 */
		public GnssTime station = null;
		
		/**
		 * Mapped through AntennaCodes.ordinalOf to pick the switch branch; the raw value is also
		 * compared with 3 and 5 for revertCross and passed to the result as its index.
		 */
		public int stakeType = 0;
		
		public TeltanexManager.ReferencePoint startNode = null;
		
		public TeltanexManager.ReferencePoint endNode = null;
		
		/**
		 * Reused across calls: calculate resets it rather than replacing it.
		 */
		public TeltaNexResult result = null;
	}
	public static eStakeErrorType calculate(final StakeContext context)
    {
		eStakeErrorType errorType = eStakeErrorType.SUCCEED;
		int stakeType = context.stakeType;
		
		TeltaNexResult result = context.result;
		if (result == null)
		{
			result = new TeltaNexResult(context.mode, stakeType);
			context.result = result;
		}
		else
		{
			// Reset clears the line, points, offsets and reversed flag, so anything read back
			// later in this call comes only from this call's steps.
			result.reset(context.mode, stakeType);
		}
		double lat = 0.0;
		double lon = 0.0;
		boolean keepPrevious = context.keepPrevious;
		{
			// Read before the switch even when the chosen branch has no use for it, so a null
			// curve fails every call.
			GeodeticPoint gp = context.curve;
			lat = gp.latitude;
			lon = gp.longitude;
		}

		Point3D sp = context.startPoint;
		double sx = sp.xCoord;
		double sy = sp.yCoord;
		
		// Deltas point from startPoint to referencePoint: start (100, 200, 10) and reference (103,
		// 204, 9) give E 3, N 4, H -1.
		result.setDetalE(-1.0 * (sx - context.referencePoint.xCoord));
		result.setDetalN(-1.0 * (sy - context.referencePoint.yCoord));
		result.setDetalH(-1.0 * (context.startPoint.zCoord - context.referencePoint.zCoord));
		// Horizontal distance only; the example above gives sqrt(9 + 16) = 5.
		result.setDistance(Math.sqrt(Math.pow(result.getDetalE(), 2) +Math.pow( result.getDetalN(), 2)));
		// Provisional: it is overwritten below once the offsets are computed.
		result.setAzimuth(UnitUtils.bearingDegrees(0.0, 0.0, result.getDetalN(), result.getDetalE()));
		
		Line seg = null;
		
		// Set only by the case 6 branches that have at least one node; it selects the re-anchored
		// line path after the switch.
		boolean useLineTool = false;
		// When true, crossOffset and the distance-style lineOffset are negated at the end; the
		// keepPrevious parameter is not.
		boolean revertCross = false;
		switch (AntennaCodes.ordinalOf(stakeType))
		{            
            case 3:
            case 4:            
            {
            	// Inside this branch the raw stakeType, not its ordinal, decides the flag.
            	revertCross = stakeType == 5;
                
            	SunPosition.DateTime dt = new SunPosition.DateTime();
				dt.year = context.station.getYear();
				dt.month = context.station.getMonth();
				dt.day = context.station.getDay();
				dt.hour = context.station.getHour();
				dt.minute = context.station.getMinute();
				dt.second = context.station.getSecond();
				
				final SunPosition.Observer observer = new SunPosition.Observer();
				observer.latitude = lat;
				observer.longitude = lon;
				
				final SunPosition.AzEl azEl = new SunPosition.AzEl();
				
				// A false return ends the branch with no line, so the offset block after the
				// switch is skipped.
				if (!SunPosition.compute(dt, observer, azEl))
				{
					errorType = eStakeErrorType.ERROR_TYPE_LENGTH_INVALID;
				}
				else
				{
	                // azEl.azimuth is treated as degrees; the radian value is also kept in the
	                // result's stakeMileage field.
	                double azimuth = Math.toRadians(azEl.azimuth);
	                result.setStakeMileage(azimuth);
	                
	                int lineLength = 1000;	                	               
					int angleZeroEast = AppHelper.BRAND_COLOR;
					double c = CubeApplication.getInstance().getCompassManager().getAzimuthRadians();					
	                // Turns a bearing measured clockwise from north into a math angle measured
	                // counterclockwise from east: a bearing of π/2 gives 0.
	                double azimuthMath = Math.PI / 2 - azimuth;
	                double cosA = Math.cos(azimuthMath);
	                double sinA = Math.sin(azimuthMath);
					
	                Point2D sPoint = new Point2D(sx, sy);
					// The end point is the start shifted by GeoMath.rotateX and rotateY of a
					// 1000-unit length, using that angle's cosine and sine.
					Point2D ePoint = new Point2D(
							sPoint.xCoord + GeoMath.rotateX(lineLength, 0.0, 0.0, 0.0, cosA, sinA),
							sPoint.yCoord + GeoMath.rotateY(lineLength, 0.0, 0.0, 0.0, cosA, sinA));
					Line line = new Line();
					// A rejected point pair leaves seg null, which also skips the offset block.
					if (!line.setFromPoints(sPoint, ePoint))
					{
						errorType = eStakeErrorType.ERROR_TYPE_LENGTH_INVALID;
					}
					else
					{
						seg = line;	
						
						result.setStakePoint(sPoint);
						result.setStakeEndPoint(ePoint);
						result.setStakeLine(seg);	
					}
				}                
                break;
            }            
	            case 5:
	            case 7:
	            case 8:
				{
					// With a start node, the line runs from the station start to that node;
					// otherwise it runs 1000 units in +y from the start. setFromPoints is not
					// checked here, so seg is set either way.
					if (context.startNode != null)
					{
						Point2D s = new Point2D(sx, sy);
						Point2D e = new Point2D(context.startNode.point.xCoord, context.startNode.point.yCoord);
																		
						Line line = new Line();
						line.setFromPoints(s, e);
						seg = line;
						result.setStakePoint(s);
						result.setStakeEndPoint(e);
						result.setStakeLine(seg);	
					}
					else
					{
						int lineLength = 1000;
						Point2D s = new Point2D(sx, sy);
						Point2D e = new Point2D(sx, sy + lineLength);
						
						Line line = new Line();
						line.setFromPoints(s, e);
						seg = line;
						result.setStakePoint(s);
						result.setStakeEndPoint(e);
						result.setStakeLine(seg);						
					}
					break;
				}            
	            case 6:
	            {	            	
	            	// With both nodes, the line runs from the start node to the end node. With one
	            	// node, a 1000-unit +y line starts at or ends at that node.
	            	if (context.startNode != null && context.endNode != null)
	            	{
	        			Point2D s = new Point2D(context.startNode.point.xCoord, context.startNode.point.yCoord);
	        			Point2D e = new Point2D(context.endNode.point.xCoord, context.endNode.point.yCoord);
	        			Line line = new Line();
	        			line.setFromPoints(s, e);
	        			seg = line;
	                    result.setStakePoint(s);
	                    result.setStakeEndPoint(e);
	                    result.setStakeLine(seg);
	            	}
	            	else if (context.startNode != null)
	            	{
	        			Point2D s = new Point2D(context.startNode.point.xCoord, context.startNode.point.yCoord);
	        			Point2D e = new Point2D(s.xCoord, s.yCoord + 1000.0);
	        			Line line = new Line();
	        			line.setFromPoints(s, e);
	        			seg = line;
	                    result.setStakePoint(s);
	                    result.setStakeEndPoint(e);
	                    result.setStakeLine(seg);
	            	}
	            	else if (context.endNode != null)
	            	{
	        			Point2D e = new Point2D(context.endNode.point.xCoord, context.endNode.point.yCoord);
	        			Point2D s = new Point2D(e.xCoord, e.yCoord - 1000.0);
	        			Line line = new Line();
	        			line.setFromPoints(s, e);
	        			seg = line;
	                    result.setStakePoint(s);
	                    result.setStakeEndPoint(e);
	                    result.setStakeLine(seg);
	            	}
	            	else
	            	{
	                    // With no nodes, the line starts at the station start and this branch
	                    // breaks early, so useLineTool stays false and the plain-line path is
	                    // used.
	                    int lineLength = 1000;
	        			Point2D s = new Point2D(sx, sy);
	        			Point2D e = new Point2D(sx, sy + lineLength);
	        			Line line = new Line();
	        			line.setFromPoints(s, e);
	        			seg = line;
	                    result.setStakePoint(s);
	                    result.setStakeEndPoint(e);
	                    result.setStakeLine(seg);  
	                    break;
	            	}//else
	            	
	            	// Reached only when at least one node exists.
	            	errorType = eStakeErrorType.SUCCEED;
	            	useLineTool = true;
	            	break;
	            }            
	            default:
				{
					// In the default branch, a raw stakeType of 3 flips the offset signs.
					revertCross = stakeType == 3;
					
					Point2D s = new Point2D(sx, sy);
					Point2D e = null;
					
					int lineLength = 1000;			
					e = new Point2D(sx, sy + lineLength);
					
					Line line = new Line();
					if (!line.setFromPoints(s, e))
					{
						errorType = eStakeErrorType.ERROR_TYPE_LENGTH_INVALID;
					}
					else
					{
						seg = line;
						
						result.setStakePoint(s);
						result.setStakeEndPoint(e);
						result.setStakeLine(seg);					
					}
				}
				break;
		}
        // Offsets are computed only when the branch produced a line without error.
        if (errorType == eStakeErrorType.SUCCEED && seg != null)
        {
        	if (useLineTool)
        	{
        		final Point2D ptStart = new Point2D(sx, sy);
        		// A new Line built from seg is passed through the start point by setThroughPoint,
        		// and every offset in this path is measured against it.
        		Line lineExtend = new Line(seg);
        		lineExtend.setThroughPoint(ptStart);
        		
        		Point2D curPos = new Point2D(context.referencePoint.xCoord, context.referencePoint.yCoord);
        		Point2D projPos = new Point2D();
        		// If either projection fails, the call returns ERROR_TYPE_LENGTH_INVALID with the
        		// offsets left at reset's zero.
        		if (!lineExtend.projectPoint(curPos, projPos))
    			{
    				errorType = eStakeErrorType.ERROR_TYPE_LENGTH_INVALID;
    			}
        		else
        		{
        			Point2D curPosOnLine = new Point2D();
        			if (!lineExtend.projectPoint(ptStart, curPosOnLine))
        			{
        				errorType = eStakeErrorType.ERROR_TYPE_LENGTH_INVALID;
        			}
        			else
        			{
    	        		// reset cleared the result earlier in this call, so this is the stake
    	        		// point the switch just stored, which is never null here.
    	        		Point2D currentStakePoint = result.getStakePoint();
    	        		
                        if (keepPrevious && currentStakePoint != null)
                        {
                        	Point2D _currentStakePoint = new Point2D();
                        	lineExtend.projectPoint(currentStakePoint, _currentStakePoint);
                        	double[] t = new double[] {0.0};
                        	// lineOffset becomes the line parameter from the projected stake point
                        	// to the start's projection.
                        	lineExtend.parameterFromPoints(_currentStakePoint, curPosOnLine, t);
                        	
                        	result.setReversed(true);
                        	result.setLineOffset(t[0]);		
                        }
                        else
                        {
                            double dx = curPosOnLine.xCoord - projPos.xCoord;
                            double dy = curPosOnLine.yCoord - projPos.yCoord;
                            // The combineSquares value is built from the gap between the two
                            // projected points. Above 0.001 it is signed by the parameter from
                            // curPosOnLine to projPos, so a negative parameter makes it negative;
                            // at or below 0.001 it stays as computed.
                            double dispML = MathUtil.combineSquares(dy, dy, dx * dx);
                            if (dispML > 0.001)
                            {
                            	double[] t = new double[] {0.0};
                            	boolean _calculateSucceed = lineExtend.parameterFromPoints(curPosOnLine, projPos, t);
                            	if (_calculateSucceed)
                            	{
                            		if (t[0] >= 0.0)
                            		{
                                    	dispML *= 1.0;
                            		}
                            		else                         			
                            		{
                            			dispML *= -1.0;
                            		}
                            	}                            	
                            }
                            result.setReversed(false);
                            // revertCross then negates it, so 2.5 becomes -2.5.
                            dispML = dispML * (revertCross ? -1 : 1);                   
                            result.setLineOffset(dispML);
                        }//else
                        
                        double[] t = new double[] {0.0};
                        // sideOfPoint writes a distance into t and returns a side code; a code of
                        // 3 negates the distance, so crossOffset carries the side as its sign.
                        if (lineExtend.sideOfPoint(curPos, t) == 3)
                        {
                        	t[0] *= -1.0;
                        }
                        else
                        {
                            t[0] *= 1.0;
                        }
                        
                        double dispCross = t[0] * (revertCross ? -1 : 1);
                        result.setCrossOffset(dispCross);	
                        
                        // In this path the azimuth is the bearing from the start point to the
                        // reference point.
                        result.setAzimuth(GeoMath.bearingDegrees(ptStart, curPos));
        			}//else
        		}//else
        	}
        	else
        	{
        		Point2D curPos = new Point2D(context.referencePoint.xCoord, context.referencePoint.yCoord);
        		Point2D projPos = new Point2D();
        		if (!seg.projectPoint(curPos, projPos))
    			{
    				errorType = eStakeErrorType.ERROR_TYPE_LENGTH_INVALID;
    			}
        		else
        		{
            		Point2D s = new Point2D();
            		boolean _calculateSucceed;
            		try
            		{
	            		// These match the foot of the perpendicular from (sx, sy) to coefA·x +
	            		// coefB·y + offset = 0 when coefA² + coefB² = 1. For the line y = 0 (A 0,
	            		// B 1, offset 0), point (3, 4) gives u 3 and v 0.
	            		double u = seg.coefB*seg.coefB*sx - seg.coefA*seg.coefB*sy -
	            				  seg.coefA*seg.offset;
	            		double v = seg.coefA*seg.coefA*sy - seg.coefA*seg.coefB*sx -
	            				  seg.coefB*seg.offset;            		            		
	            		s.xCoord = u;
	            		s.yCoord = v;
	            		
	            		_calculateSucceed = true;
            		}
            		catch (Exception ex)
            		{
            			ex.printStackTrace();
            			_calculateSucceed = false;
            		}
            		
            		if (!_calculateSucceed)
            		{
        				errorType = eStakeErrorType.ERROR_TYPE_LENGTH_INVALID;
            		}
            		else
            		{
    					// As in the other path, this is the point stored by the switch during this
    					// call.
    					Point2D currentStakePoint = result.getStakePoint();
    					
    					if (keepPrevious && currentStakePoint != null)
    					{
    						// With both nodes, lineOffset is the parameter of referencePoint along
    						// the start-to-end node line, measured from the start node. Otherwise
    						// it is the parameter from the foot point s to the stake point's
    						// projection on seg.
    						if (context.startNode != null && context.endNode != null)
    						{
    							Line nodeLine = new Line();
    							nodeLine.setFromPoints(context.startNode.point, context.endNode.point);
    							double[] t = new double[] {0.0};
    							nodeLine.parameterFromPoints(context.startNode.point, context.referencePoint, t);
    							
    							result.setReversed(true);
    							result.setLineOffset(t[0]);
    						}
    						else
    						{
    							Point2D _currentStakePoint = new Point2D();
    							seg.projectPoint(currentStakePoint, _currentStakePoint);
    							double[] t = new double[] {0.0};
    							seg.parameterFromPoints(s, _currentStakePoint, t);
    							
    							result.setReversed(true);
    							result.setLineOffset(t[0]);	
    						}						
    					}
    					else
    					{
    						// Same signing rule as the line-tool path, but measured between the
    						// start's foot point s and the reference point's projection.
    						double dx = s.xCoord - projPos.xCoord;
    						double dy = s.yCoord - projPos.yCoord;
    						double dLineOffset = MathUtil.combineSquares(dy, dy, dx * dx);
    						if (dLineOffset > 0.001)
    						{
    							double[] t = new double[] {0.0};
    							boolean _calculateSucceed_ = seg.parameterFromPoints(s, projPos, t);
    							if (_calculateSucceed_)
    							{
    								/* 判断是否距离始端更近 */
    								if (t[0] >= 0.0)
    	                            {
    	                            	dLineOffset *= 1.0;
    	                            }
    	                            else                         			
    	                            {
    	                            	dLineOffset *= -1.0;
    	                            }
    							}
    						}
    						
    						result.setReversed(false);		
    						dLineOffset = dLineOffset * (revertCross ? -1 : 1);	
    						result.setLineOffset(dLineOffset);
    					}
    					
    					/* 计算与直线的正交距离 */
						double[] t = new double[] {0.0};
						// A side code of 3 negates the distance, and revertCross may flip it
						// again.
						if (seg.sideOfPoint(curPos, t) == 3)
						{
							t[0] *= -1.0;
						}
						else
						{
							t[0] *= 1.0;
						}						
						double dCrossOffset = t[0] * (revertCross ? -1 : 1);
                        result.setCrossOffset(dCrossOffset);                        
                        
                        /* 计算航偏角 */
                        double directionX = curPos.xCoord - sp.xCoord;
                        double directionY = curPos.yCoord - sp.yCoord;
                        
                        // A zero x difference bypasses atan2: negative y gives π and anything else
                        // gives 0, so a reference 5 units straight below the start reads 180
                        // degrees. Otherwise the atan2 angle goes through GeoMath.compassToMath.
                        double dispAngle = directionX == 0.0 ? (directionY < 0.0) ? Math.PI : 0.0 : GeoMath.compassToMath(Math.atan2(directionY, directionX));
                        result.setAzimuth(Math.toDegrees(dispAngle));
    					
    					errorType = eStakeErrorType.SUCCEED;
            		}//else
        		}//else
            }//else
        }//if
		
		// On failure, the result holds only what was set before the failing step.
		return errorType;
    }//calculate()
}
