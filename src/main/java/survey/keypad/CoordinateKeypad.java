/*
 * Sets up the multi-field keypad to edit a survey point: easting and northing for a planar point,
 * plus height for a spatial one, each with a starting value, limits and three decimals. The field
 * count must be set before any setup, because it rebuilds the per-field arrays and the setters
 * ignore indexes beyond it.
 */
package survey.keypad;

import android.app.Activity;
import android.content.Context;

import com.bratania.cube.v5.R;

import app.files.Point2D;
import app.files.Point3D;

public class CoordinateKeypad extends MultiFieldKeypad
{
	public CoordinateKeypad(Context context, PointCallback callback)
	{
		super(context, callback);
	}
	
	/**
	 * Titles are set only when an activity is available; otherwise they stay hidden, as
	 * setFieldCount left them.
	 */
	protected CoordinateKeypad setupPlanarFields(Point2D point)
	{
		/* Setup start: */
		
		Activity baseContext = this.getActivity();
		if(baseContext != null)
		{
			// Setup titles:
			this.setTitleText(0, baseContext.getString(R.string.textview_easting));
			this.setTitleText(1, baseContext.getString(R.string.textview_northing));
		}
		
		// Setup values:
		this.setValue(0, point.xCoord);
		this.setValue(1, point.yCoord);
		
		// Setup limits:
		this.setMinValue(0, -999999999D);
		this.setMinValue(1, -999999999D);
		this.setMaxValue(0, 999999999D);
		this.setMaxValue(1, 999999999D);
		
		// Setup decimals:
		this.setDecimals(0, 3);
		this.setDecimals(1, 3);
		
		// Setup units:
		this.setUnitText(0, null);
		this.setUnitText(1, null);

		return this;
	}
	
	public CoordinateKeypad selectPlanar(Point2D point)
	{
		// Must come first: it reallocates and zeroes every value and limit.
		this.setFieldCount(2);
		
		this.setupPlanarFields(point);
		
		return this;
	}
	
	public CoordinateKeypad selectSpatial(Point3D point)
	{
		this.setFieldCount(3);
		
		this.setupPlanarFields(point);
		
		/* Setup start: */
		
		Activity baseContext = this.getActivity();
		if(baseContext != null)
		{
			// Setup titles:
			this.setTitleText(2, baseContext.getString(R.string.string_height));
		}
		
		// Setup values:
		this.setValue(2, point.zCoord);
		
		// Setup limits:
		this.setMinValue(2, -999999);
		// Height gets a narrower range than the planar limits of plus or minus 999999999.
		this.setMaxValue(2, 999999);
		
		// Setup decimals:
		this.setDecimals(2, 3);
		
		// Setup units:
		this.setUnitText(2, null);

		return this;
	}
}
