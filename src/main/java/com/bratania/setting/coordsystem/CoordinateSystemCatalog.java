package com.bratania.setting.coordsystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import app.activity.ExtendedTaskCallbacks;
import app.geodesy.CoordSystem;
import app.pelvebex.CoordSystemSettings;
import app.pelvebex.PelveBexDatabase;
import app.pelvebex.StdPelveBexStore;
import app.pelvebex.UserPelveBexStore;
import com.bratania.base.LongOpDialog;
import unnamed.AntennaCodes;

/**
 * Holds the country names and coordinate system entries read from the standard and user reference
 * system stores.
 */
public class CoordinateSystemCatalog
{
   
   /** list of names */
   private final ArrayList<String> names = new ArrayList<String>();
   
   /** list of coordinate systems */
   private ArrayList<CoordSystemSettings> items = new ArrayList<CoordSystemSettings>();

   protected CoordinateSystemCatalog()
   {
   }
   
   /**
    * load all the Coordinate System items
    */
   protected void loadItems(int antType, ExtendedTaskCallbacks cb)
   {
      // A classification other than 0, 1 or 2 leaves both lists untouched. A non-null cb must be a
      // LongOpDialog.ProgressCallback, because it is cast to one.
      switch (AntennaCodes.classify(antType))
      {
         case 0:
         case 1:
         {
            // type 1 reads the standard entries, the others the user entries
            boolean standardEntry = antType == 1;
            // The store is chosen by antType itself, not by its classification, so only antType 1
            // reads the standard store.
            PelveBexDatabase ref = standardEntry ? StdPelveBexStore.getInstance() : UserPelveBexStore.getInstance();
            ref.saveCountries(names, false);
            if (cb != null)
               ((LongOpDialog.ProgressCallback)cb).reportProgress(50);
            ref.saveRefSystems(items, false);
            if (cb != null)
               ((LongOpDialog.ProgressCallback)cb).reportProgress(100);
            break;
         }
         
         case 2:
         {
            // Pass 0 reads the standard store with false as the second argument, and pass 1 reads
            // the user store with true. Progress goes 25, 50, 50, 90, then 100.
            for (int i = 0; i < 2; i++)
            {
               PelveBexDatabase ref = i == 0 ? StdPelveBexStore.getInstance() : UserPelveBexStore.getInstance();
               // save countries
               ref.saveCountries(names, i > 0);
               if (cb != null)
                  ((LongOpDialog.ProgressCallback)cb).reportProgress(i == 0 ? 25 : 50);
               // save Ref.Systems
               ref.saveRefSystems(items, i > 0);
               if (cb != null)
                  ((LongOpDialog.ProgressCallback)cb).reportProgress(i == 0 ? 50 : 90);
            }
            
            // remove duplicates
            HashSet<CoordSystemSettings> set = new HashSet<CoordSystemSettings>(items);
            // Duplicates are judged by CoordSystemSettings equality and hashing. The HashSet loses
            // the order, hence the sort below. Names are not deduplicated.
            items = new ArrayList<CoordSystemSettings>(set);
            set.clear();
            
            // sort items
            Collections.sort(items, CoordSystem.nameComparator());
            
            if (cb != null)
               ((LongOpDialog.ProgressCallback)cb).reportProgress(100);
            break;
         }
      }
   }

   /**
    * Get the list of names
    * @return list of strings
    */
   public ArrayList<String> getNames()
   {
      // Returns the live list, so changes made by the caller alter the catalog.
      return this.names;
   }
   
   /**
    * Search string in text fields of the items
    * @param s search string
    * @return a list of items that contain the specified string
    */
   public ArrayList<CoordSystemSettings> searchItems(String s)
   {
      // The match ignores case on code, name and source, and an empty string matches every item.
      // None of the three fields may be null.
      s = s.toUpperCase();
      ArrayList<CoordSystemSettings> res = new ArrayList<CoordSystemSettings>();
      for (CoordSystemSettings item : items)
      {
         if (item.code.toUpperCase().contains(s) ||
             item.name.toUpperCase().contains(s) ||
             item.source.toUpperCase().contains(s))
            res.add(item);
      }
      return res;
   }

   /**
    * Filter CoordinateSystem items
    * @return list of items
    */
   public ArrayList<CoordSystemSettings> filterItems(String name, String code, boolean matches)
   {
      ArrayList<CoordSystemSettings> res = new ArrayList<CoordSystemSettings>();
      for (CoordSystemSettings item : items)
      {
         // With matches true the name must be equal ignoring case; otherwise it must contain name,
         // case-sensitively. A passing item is kept if its code contains code ignoring case, or if
         // its source contains code ignoring case.
         if (matches ? (item.name.equalsIgnoreCase(name)) : (item.name.contains(name)))
         {
            boolean res1 = true;
            res1 = res1 && (item.code.toUpperCase().contains(code.toUpperCase()));
            res1 = res1 || (item.source.toLowerCase().contains(code.toLowerCase()));
            if (res1)
            {
               res.add(item);
            }
         }
      }
      return res;
   }
}
