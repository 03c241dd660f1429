package com.bratania.PointSymbols;

import android.os.Bundle;

import app.files.Point2D;

import java.io.Serializable;

/**
 * Point Symbol Graphic Data collects the three properties (scale, angle, point)
 * of a symbol placed on a measured point
 */
public class PointSymbolData implements Serializable 
{
	/**
	 * Final, so setFrom cannot turn relative data into absolute data or back.
	 */
	public final boolean absolute;//is true to indicate pointSymbol has absolute data
	public double scale;//Symbol scale factor (symbol over Point scaling)
	public double angle;//Symbol rotation angle
	public Point2D point;//Symbol graphic translation as point
	
	
	static public final String SYMBOL_ABSOLUTE_TAG = "SYMBOL_ABSOL";
	static public final String SYMBOL_SCALE_TAG = "SYMBOL_SCALE";
	static public final String SYMBOL_ANGLE_TAG = "SYMBOL_ANGLE";
	static public final String SYMBOL_POINT_TAG = "SYMBOL_POINT";
	
	
	
	public PointSymbolData(boolean isAbsoluteData)
	{
		this.absolute = isAbsoluteData;
		this.scale = 1.0;
		this.angle = 0.0;
		this.point = PointSymbolData.zeroPoint();
	}
	
	
	public static Point2D zeroPoint() {
		return new Point2D(0.0, 0.0);
	}
	
	
	
	public static PointSymbolData fromBundle(Bundle br, String tag, boolean absolute)
	{
		PointSymbolData retv = null;
	
		// Returns null when the tag is missing. If the tag is present but its bundle is null, the
		// defaults are returned.
		if (br.containsKey(tag)) {
			
			retv = new PointSymbolData(absolute);
			
			Bundle sb = br.getBundle(tag);
			if (sb != null) {
				
				boolean abstmp = sb.getBoolean(SYMBOL_ABSOLUTE_TAG, false);
				
				// The stored flag must match the requested one, so relative and absolute entries
				// cannot be swapped.
				if (abstmp != absolute) {
					throw new RuntimeException("attempting to load PointSymbolData with different Absolute/Relative data flag!");
				}
				
				retv.scale = sb.getDouble(SYMBOL_SCALE_TAG, 1.0);
				retv.angle = sb.getDouble(SYMBOL_ANGLE_TAG, 0.0);	
				String pStr = sb.getString(SYMBOL_POINT_TAG, zeroPoint().toString());
				Point2D tmpPnt = new Point2D();
				tmpPnt.parse(pStr);
				retv.point = tmpPnt;				
			}			
		}
		return retv;
	}
	
	
	
	
	public PointSymbolData copy(boolean absolute) 
	{
		PointSymbolData retv = new PointSymbolData(absolute);
		retv.scale = scale;
		retv.angle = angle;
		retv.point = point.copy();
		return retv;
	}
	
	
	
		
	
	
	/**
	 * adds other data to this absolute data: absolute data replaces it,
	 * relative data is accumulated; relative data is left unchanged
	 */
	public PointSymbolData addData(PointSymbolData second)
	{
		// Only absolute data accumulates. On relative data this call does nothing.
		if (absolute && (second != null)) {
			
			if (second.absolute) {//replaces data!
				// An absolute source replaces the values instead of combining with them.
				setFrom(second);
			}else {//accumulates relative data
				// Scale 2 and angle 30 combined with relative scale 0.5 and angle 15 give scale 1
				// and angle 45. Offsets add.
				scale *= second.scale;
				angle += second.angle;
				point.add(second.point);
			}
		}
		return this;
	}
	
	
	/**
	 * set values from another one (defaults if null)
	 * @param other
	 * @return
	 */
	public PointSymbolData setFrom(PointSymbolData other)
	{
		if (other != null) {
			if (this.absolute != other.absolute) {
				throw new RuntimeException("cant't change Absolute/Relative type data!");
			}			
			this.scale = other.scale;
			this.angle = other.angle;
			this.point.copyFrom(other.point);
		}else {
			this.scale = 1.0;
			this.angle = 0.0;
			this.point = PointSymbolData.zeroPoint();
		}
		return this;
	}
	
	
	
	

	public Bundle toBundle()
	{
		Bundle retv = new Bundle();		
		retv.putBoolean(SYMBOL_ABSOLUTE_TAG, absolute);
		retv.putDouble(SYMBOL_SCALE_TAG, scale);
		retv.putDouble(SYMBOL_ANGLE_TAG, angle);
		// The point is stored as text and parsed back in fromBundle.
		retv.putString(SYMBOL_POINT_TAG, point.toString());
		return retv;
	}	
}
