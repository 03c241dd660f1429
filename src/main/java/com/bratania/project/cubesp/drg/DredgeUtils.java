/*
 * Helpers for dredge records. Point names are read as fields joined by "_", where the first and
 * optional second fields are times in yyyyMMddHHmmss form. Another helper builds the dredge symbol
 * from the DXF path, angle and reference point in the settings.
 */
package com.bratania.project.cubesp.drg;

import android.text.format.DateFormat;

import com.bratania.PointSymbols.PointSymbol;
import com.bratania.PointSymbols.SymbolListManager;
import com.bratania.project.data.SurveyPoint;

import app.files.Point2D;
import app.survey2.ServiceSettings;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DredgeUtils 
{
	public static final int DEFAULT_FLAG = 0;
	
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
	
	/**
	 * Fills the caller's start and end in place and returns true when the first name field parses;
	 * end is set to -1 when the name has no second field.
	 */
	public static boolean parseRecordTimes(SurveyPoint point, Date start, Date end)
	{
		if (point.getPointName() == null)
			return false;
		
		String[] values = point.getPointName().split("_");

		if (values.length >= 1)
		{
			try
			{
				start.setTime(DATE_FORMAT.parse(values[0]).getTime());
				
				if (values.length >= 2)
					end.setTime(DATE_FORMAT.parse(values[1]).getTime());
				else
					end.setTime(-1);
				
				return true;
			}
			catch (ParseException ex)
			{
				ex.printStackTrace();
			}
		}
		
		// A null name or an unparsable time gives false; start may already have been set if only
		// the second field failed.
		return false;
	}
	
	/**
	 * A missing DXF file falls back to symbol 0 from the symbol list manager, and the scale, angle
	 * and reference point are then applied to that symbol.
	 */
	public static PointSymbol createDredgeSymbol()
	{
	    PointSymbol symbol;

        ServiceSettings settings = ServiceSettings.getInstance();
        
        String customDxf = settings.getString("dredgepathdxf", "");
        File temp = new File(customDxf);
        if (temp.exists())
        {
            symbol = new PointSymbol( 2, 0, temp);
        }
        else
        {
            symbol = SymbolListManager.getInstance().getSymbol(0);
        }
        
        symbol.setScale(1.0);
        symbol.setAngle(settings.getDouble("dredgeangle", 0));
        
        symbol.setPoint(new Point2D(settings.getDouble("dredgexrefpoint", 0),
                settings.getDouble("dredgeyrefpoint", 0)));
        
        return symbol;
	}

    /**
     * Keeps the first field only if it parses as a time and replaces the rest with the current
     * time, so "A_B_C" becomes "A_" plus the current time; otherwise the name is left unchanged
     * and false is returned.
     */
    public static boolean appendTimestamp(SurveyPoint point)
    {
        // check for validity
        String[] values = point.getPointName().split("_");
        if (values.length >= 1)
        {
            try
            {
                DATE_FORMAT.parse(values[0]);
                point.setPointName(String.format("%s_%s",
                        values[0],
                        DateFormat.format("yyyyMMddHHmmss", new Date()).toString()));
                return true;
            } catch (ParseException ex)
            {
                ex.printStackTrace();
            }
        }
        return false;
    }
}
