package com.bratania.setting.coordsystem;

import android.content.res.AssetManager;
import android.content.res.Resources;

import app.activity.AppHelper;
import app.activity.ParseStringList;
import text.StringFormat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Class for read the table of ellipsoids
 */
public class EllipsoidTable
{
   /** Ellipsoid */
   public static final class Ellipsoid
   {
      /** name */
      public String name = "";
      
      /** semi-major axis in m */
      public double semiMajorAxis = 0.0;
      
      /** flattening */
      public double flattening = 0.0;
   }

   public EllipsoidTable()
   {
   }
   
   /**
    * load data from the .csv file
    */
   public boolean loadEllipsoids()
   {
      // Clearing first keeps a reload from duplicating entries.
      this.ellipsoids.clear();
      String fileName = StringFormat.format("ellipsoid.csv");
      try
      {
         Resources resources = AppHelper.getAppContext().getResources();
         AssetManager am = resources.getAssets();
         InputStream is = am.open(fileName);
         InputStreamReader isr = new InputStreamReader(is);
         BufferedReader in = new BufferedReader(isr);
         String sLine;
         int lineCount = 0;
         ParseStringList lparser = new ParseStringList();
         while ((sLine = in.readLine()) != null)
         {
            lineCount++;
            // The first line is a header.
            if (lineCount == 1)
               continue;
            lparser.split2(sLine, ',');
            Ellipsoid ellip = new Ellipsoid();
            ellip.name =           lparser.getParseString(0, false).asString();
            ellip.semiMajorAxis =  lparser.getDistance(1, 0.0);
            ellip.flattening =     lparser.getDistance(2, 0.0);
            // skip element with SemiMajorAxis less than 6,370 km
            if (ellip.semiMajorAxis < 6370e3)
               continue;
            // Rows whose axis fails to parse default to 0.0 and are dropped too. Indexes therefore
            // count kept rows, not file lines.
            this.ellipsoids.add(ellip);
         }
         lparser.reset();
         in.close();
         isr.close();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      // Returns true even after an IOException, when the list may be empty or partial.
      return true;
   }
   
   public int getCount()
   {
      return ellipsoids.size();
   }
   
   /**
    * return a pointer to the Ellipsoid object, 
    * or NULL if we provide an invalid index
    * @param i index inside the Ellipsoids array
    */
   public Ellipsoid getEllipsoid(int i)
   {
      // Negative and too-large indexes both give null.
      if (i >= 0 && i < ellipsoids.size())
         return ellipsoids.get(i);
      return null;
   }
   
   private final ArrayList <Ellipsoid> ellipsoids = new ArrayList<Ellipsoid>();
}
