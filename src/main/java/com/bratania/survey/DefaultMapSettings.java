/*
 * Starts from the inherited defaults, then sets one keyed flag to false and the keyed map mode to
 * off.
 */
package com.bratania.survey;

import app.activity.AppHelper;

import com.bratania.custom.maps.MapMode;

public class DefaultMapSettings extends DefaultSettings 
{

	public DefaultMapSettings()
	{
		super();
		
		final int amc = AppHelper.BRAND_COLOR;
		
		putValue("{CC9DEC1F-C6DF-4bbe-9A2D-50613C327497}", Boolean.FALSE);
		putValue("{EA4B7092-6A74-40d1-B24F-3EDFCC0696E9}", MapMode.mmOff);
	}
}
