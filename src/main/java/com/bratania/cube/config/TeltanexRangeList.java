/*
 * Keeps a shared, ordered list of PointRecord vertices that can be replaced from a comma-separated
 * text file, written to SurveyRange.dat in the project folder, and edited by index. draw converts
 * every vertex to screen coordinates in one worldToScreen call. It then outlines them in red as a
 * closed shape and writes each label at its vertex. The same list object serves all these methods,
 * so edits show up on the next draw.
 */
package com.bratania.cube.config;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import app.activity.CoordHolder;
import app.io.FileLog;
import com.bratania.base.UnitUtils;
import com.bratania.cube.ConvertPointFiles;
import com.bratania.survey.teltanex.TeltanexOverlay;
import com.bratania.survey.teltanex.TeltanexRenderer;
import geodesy3.LocalTransform;
import project.store.PointRecord;
import text.StringFormat;

/**
 * Process-wide list of teltanex range vertices. List order is drawing order: each vertex joins the
 * previous one, and the last joins the first.
 */
public class TeltanexRangeList implements TeltanexRenderer, TeltanexOverlay
{
	/**
	 * Holds the PointRecord objects as given. getRange returns the stored object itself, so
	 * changing its fields changes the list.
	 */
	private final ArrayList<PointRecord> ranges = new ArrayList<PointRecord>();
	private static TeltanexRangeList instance;

	/**
	 * Created on the first call. Later calls return the same object, along with whatever vertices
	 * it holds.
	 */
	public static TeltanexRangeList getInstance()
	{
		if(instance == null)
			instance = new TeltanexRangeList();
		return instance;
	}

    @Override
    public void draw(DrawContext drawContext)
    {
		// A scale of zero or below is derived from the canvas width and stored back into the
		// context. A 480-pixel-wide canvas gives 480/240 = 2, and later draws reuse that value.
		if(drawContext.textScale <= 0)
			drawContext.textScale = (float)(drawContext.canvas.getWidth()/(double)240);
		Paint paint = new Paint();
		paint.setColor(Color.rgb(255, 0, 0));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(drawContext.textScale);
    	
    	// Packs the coordinates as x,y pairs, with easting at the even index and northing at the
    	// odd index, in the order worldToScreen expects.
    	double[] ds = new double[ranges.size()*2];
    	for(int i = 0; i < ranges.size(); ++i)
    	{
    		PointRecord pointRecord = ranges.get(i);
    		ds[i*2] = pointRecord.easting;
    		ds[i*2+1] = pointRecord.northing;
    	}
    	
    	float[] fs = drawContext.transform.worldToScreen(ds, null);
    	
		for(int i = 0; (i < ranges.size()); ++i)
		{
            // The first vertex connects back to the last one, which closes the outline. A single
            // vertex draws a zero-length line to itself, and an empty list draws nothing.
            if (i == 0)
            {
                // close the polygon from the last point back to the first
                drawContext.canvas.drawLine(fs[ranges.size() * 2 - 2], fs[ranges.size() * 2 - 1], fs[i * 2], fs[i * 2 + 1], paint);
            }
            else
            {
                drawContext.canvas.drawLine(fs[i * 2 - 2], fs[i * 2 - 1], fs[i * 2], fs[i * 2 + 1], paint);
            }
            drawContext.canvas.drawText(ranges.get(i).label, fs[i * 2], fs[i * 2 + 1], paint);
		}
    }

	public boolean loadFromFile(String path)
	{
		// A blank path returns false and leaves the list untouched. The list is cleared before the
		// existence check, so a missing file returns false with an empty list.
		String name = path.trim();
		if (name.isEmpty()) return false;
		ranges.clear();
		if(!new File(name).exists())
			return false;

        try
        {
        	FileInputStream stream = new FileInputStream(name);
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream ms = new ByteArrayOutputStream();
            int nRead;

            try
            {
                while ((nRead = stream.read(buffer)) != -1)
                {
                    ms.write(buffer, 0, nRead);
                }
            }
            finally
            {
                stream.close();
            }
            ms.close();
            String Contents = new String(ms.toByteArray());
            // Only "\r\n" separates records. Text split on LF alone stays one line, and only its
            // first record's fields are read.
            String[] strs = Contents.split("\r\n");
            for(int i=0;i<strs.length;i++)
            {
                String[] param = strs[i].split(",");
                if (param == null)
                    continue;
                // Rows with fewer than four fields are skipped. Columns are label, northing,
                // easting, height and an optional code, in the order that saveToFile writes them.
                if (param.length >= 4)
                {
                    PointRecord pointRecord = new PointRecord();
                    pointRecord.label = param[0];
                    pointRecord.northing = UnitUtils.parseUnitInput(param[1]);
                    pointRecord.easting = UnitUtils.parseUnitInput(param[2]);
                    pointRecord.height = UnitUtils.parseUnitInput(param[3]);
                    if (param.length > 4)
                        pointRecord.code = param[4];
                    ranges.add(pointRecord);
                }
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Returns true even when reading throws an IOException. The list then holds whatever was
        // parsed before the error, or nothing.
        return true;
	}

	public void saveToFile(Context context)
	{
        String filePath = ConvertPointFiles.buildProjectPath(new StringBuilder(), "SurveyRange.dat");

        FileLog fileLog = new FileLog("UTF-8");
        
        // If open fails, nothing is written and no error is reported to the caller.
        if(fileLog.open(context, filePath, null))
        {
            try
            {
            	for(int i = 0; i < ranges.size(); i++)
                {
                    PointRecord point = this.getRange(i);
                    // Each row ends with a trailing comma, for example
                    // "P1,10.0000,20.0000,5.0000,TREE,". split drops the empty last field, so
                    // loadFromFile reads five fields and takes TREE as the code. A null code is
                    // written as "null".
                    fileLog.writeLine(StringFormat.formatWithLocale(Locale.ENGLISH, "%s,%.4f,%.4f,%.4f,%s,",
                            point.label,
                            UnitUtils.toDisplayLength(point.northing),
                            UnitUtils.toDisplayLength(point.easting),
                            UnitUtils.toDisplayLength(point.height),
                            point.code));
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            fileLog.close(context);
        }
	}

	public void addRange(PointRecord pointRecord)
	{
		ranges.add(pointRecord);
	}

    public void clear()
    {
        ranges.clear();
    }

    public void removeRange(int index)
    {
        // removeRange, getRange and setRange throw IndexOutOfBoundsException for an index outside
        // 0..size()-1.
        ranges.remove(index);
    }

	public PointRecord getRange(int index)
	{
		return ranges.get(index);
	}

	public int size()
	{
		return ranges.size();
	}
    
    public void setRange(int index, PointRecord pointRecord)
    {
    	ranges.set(index, pointRecord);
    }

    @Override
    public void drawOverlay(maps.delegate.StreetViewPanorama panorama, LocalTransform transform, Canvas canvas, CoordHolder hold, double hyp, float scale)
    {

    }
}
