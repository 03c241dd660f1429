/*
 * Keeps a named, described list of feature sets, each paired with the shape types it accepts, and
 * moves that list to and from one XML document. loadFromXml walks the document with a pull parser
 * and a path tracker. It builds one feature collection per FeatureSet element and one feature per
 * Feature element, and it only accepts repository and set data after the Info block passes its
 * magic and version checks. saveToXml writes the same element layout back, so a saved file can be
 * read again by loadFromXml. Each feature set put in the list through addEntry, replaceEntry or
 * the copying constructor gets this repository as its change listener.
 */
package com.bratania.cubedata.gis.datastruct;

import android.util.Xml;

import app.files.FileUtils;
import app.files.IncrementingName;

import appcore.AppContext;

import app.util2.PathTracker;

import util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import unnamed.AntennaCodes;

import xml.XmlWriter;

/**
 * Holds named feature sets, each with the geometry types it accepts, and reads and writes them as
 * one XML file rooted at Bratania.
 */
public class FeatureSetRepository implements GISDataFeatureCollection.ChangeListener
{
   /**
    * Pairs one feature collection with the shape types it may hold; the repository keeps these in
    * list order and looks them up by index or by the set's name.
    */
   public static class FeatureSetEntry
   {
      public GISDataFeatureCollection featureSet;
      /**
       * May hold repeats; supportsGeometry only asks whether a type appears at all, and saveToXml
       * writes each type at most once.
       */
      public List<ShapeType> geometryTypes;

      /**
       * Keeps the given list itself, not a copy; addEntry and copy pass in their own fresh lists.
       */
      public FeatureSetEntry(GISDataFeatureCollection featureSet, List<ShapeType> geometryTypes)
      {
         this.featureSet = featureSet;
         this.geometryTypes = geometryTypes;
      }

      /**
       * Linear scan with identity comparison, which is exact for enum constants; an empty type
       * list answers false for every type.
       */
      public boolean supportsGeometry(ShapeType type)
      {
         boolean result = false;

         for (final ShapeType t : this.geometryTypes)
            if (t == type)
            {
               result = true;
               break;
            }

         return result;
      }

      /**
       * The geometry list is a new ArrayList, so edits to the copy's types do not reach this
       * entry; callers such as the copying constructor attach the new owner as listener.
       */
      public FeatureSetEntry copy()
      {
         return new FeatureSetEntry(this.featureSet.copy(false), new ArrayList<>(this.geometryTypes));
      }
   }

   /*
      Fields
   */

   private String filePath;               // Source XML file path and name [app property]
   private String name;                   // Repository name [file property]
   private String description;            // Repository description [file property]
   private boolean predefined;            // Whether this repository contains predefined feature sets or not [file property]
   /**
    * Positions in this list are the entry indexes returned by addEntry and used by getEntry,
    * removeEntry and replaceEntry, and saveToXml writes sets in this order.
    */
   private List<FeatureSetEntry> entries; // Feature sets collection [file property]

   /*
      Support
   */


   public static int indexOfByName(List<FeatureSetRepository> repositories, String name)
   {
      // Case-insensitive match on repository names; the first match wins and -1 means none, so
      // repositories named "Roads" and "ROADS" both resolve to the lower index.
      int result = -1;

      for (int i = 0; i < repositories.size(); i++)
         if (repositories.get(i).name.equalsIgnoreCase(name))
         {
            result = i;
            break;
         }

      return result;
   }

   /**
    * Resolves both paths with getCanonicalPath so ".." segments are applied before comparing: for
    * folder "/data/sets/" the name "codes.csv" gives "/data/sets/codes.csv" and passes, while
    * "../codes.csv" gives "/data/codes.csv" and fails. An I/O error while resolving counts as
    * outside.
    */
   private static boolean isInsideFolder(String folderPath, String fileName)
   {
      try
      {
         // An empty folder path stands for the working directory; the target is built by plain
         // concatenation, so folderPath is expected to end with a separator, as loadFromXml
         // ensures.
         String basePath = new File(folderPath.isEmpty() ? "." : folderPath).getCanonicalPath();
         String targetPath = new File(folderPath + fileName).getCanonicalPath();

         // The trailing separator stops a sibling such as "/data/sets2/x" from passing as inside
         // "/data/sets".
         if (!basePath.endsWith(File.separator))
            basePath = basePath + File.separator;

         return targetPath.startsWith(basePath);
      }
      catch (IOException exc)
      {
         exc.printStackTrace();
         return false;
      }
   }

   // Constructors
   public FeatureSetRepository()
   {
      // Starts with no file path, so deleteFile returns false and saveToXml needs an explicit path
      // until a load or save stores one.
      this.filePath = "";
      this.name = "NoName";
      this.description = "";
      this.predefined = false;

      this.entries = new ArrayList<>();
   }

   // Methods
   public void removeEntry(int index)
   {
      // Entries after the removed one shift down by one index; an index outside 0..size-1 throws
      // from the list.
      this.entries.remove(index);
   }

   /**
    * Returns false when no file path is known. With tryRename false the file is deleted outright;
    * otherwise it is renamed to the same path plus ".del". Any older ".del" file is deleted first,
    * and the call fails if that name belongs to a directory. filePath is kept in every case.
    */
   public boolean deleteFile(boolean tryRename)
   {
      boolean result;

      result = !this.filePath.isEmpty();

      if (result)
      {
         // Reports the path through the app's message display before acting on it.
         AppContext.showMessage(this.filePath, false);
         File file = new File(this.filePath);

         if (!tryRename)
            result = file.delete();
         else
         {
            String newName = file.getAbsolutePath() + ".del";
            File delFile = new File(newName);

            // File.renameTo may not replace an existing target, so a leftover ".del" file is
            // removed first; if that delete fails, result turns false and the rename is not tried.
            if (delFile.exists())
            {
               if (delFile.isDirectory())
                  result = false;
               else
                  result = delFile.delete();
            }

            if (result)
               if (file.renameTo(delFile))
                  AppContext.showMessage(newName, false);
               else
                  result = false;
         }
      }

      return result;
   }

   public int indexOfEntryByName(String name)
   {
      // Compares feature set names without case; returns the first matching index or -1.
      int result = -1;

      for (int i = 0; i < this.entries.size(); i++)
         if (this.entries.get(i).featureSet.getName().equalsIgnoreCase(name))
         {
            result = i;
            break;
         }

      return result;
   }

   public String getDescription()
   {
      return this.description;
   }

   /**
    * Index as returned by addEntry or indexOfEntryByName; throws outside 0..size-1.
    */
   public FeatureSetEntry getEntry(int index)
   {
      return this.entries.get(index);
   }

   public int getEntryCount()
   {
      return this.entries.size();
   }

   /**
    * Builds a new list on each call, in repository order; the entries in it are the repository's
    * own, so changes made through them affect the repository.
    */
   public List<FeatureSetEntry> getEntriesWithGeometry(ShapeType type)
   {
      List<FeatureSetEntry> result = new ArrayList<>(4);

      for (final FeatureSetEntry entry : this.entries)
         if (entry.supportsGeometry(type))
            result.add(entry);

      return result;
   }

   public boolean isPredefined()
   {
      return this.predefined;
   }

   public String getName()
   {
      return this.name;
   }

   /**
    * Returns true only when the file exists, opens, parses without exception and passes every
    * check below. Sets read from the file are appended to the current list, not swapped in, and
    * name, description and the predefined flag take the file's values. Sets stored before a
    * failure stay in the list.
    */
   public boolean loadFromXml(String filePath)
   {
      // Inside this method result means failure: true stops the parse loop, and the method returns
      // its negation.
      boolean result;
      File file;

      file = new File(filePath);

      try
      {
         // A missing file, or one whose existence cannot be checked, ends the load as a failure
         // with nothing changed.
         result = !file.exists();
      }
      catch (Exception exc)
      {
         exc.printStackTrace();
         result = true;
      }

      if (!result)
      {
         // Folder of the XML file, used to resolve external lookup-list files named inside it; a
         // null parent becomes an empty string before the separator is appended.
         String folderPath = file.getParent();

         if (folderPath == null)
            folderPath = "";

         if (!folderPath.endsWith(File.separator))
            folderPath = StringUtils.append(folderPath, File.separator);

         FileInputStream stream;

         try
         {
            stream = new FileInputStream(file);
         }
         catch (FileNotFoundException e)
         {
            e.printStackTrace();
            result = true;
            stream = null;
         }

         if (!result)
         {
            // The path is recorded as soon as the file opens, before parsing succeeds, so a failed
            // load still changes where saveToXml writes by default.
            this.filePath = filePath;
            XmlPullParser xpp = Xml.newPullParser();

            try
            {
               xpp.setInput(stream, "UTF-8");
               // The tracker keeps the stack of open element names. START_TAG tests the position
               // before entering and END_TAG handles the tag before exiting, so a start tag sees
               // its parent's path and an end tag sees its own element's path.
               PathTracker tracker = new PathTracker();
               // Shape types for the FeatureSet being read; cleared at each set start and after
               // each set is stored, so types never carry over to the next set.
               ArrayList<ShapeType> geometry = new ArrayList<>();
               int eventType = xpp.getEventType();
               // currentSet and currentFeature are created at their start tags and handed off at
               // their end tags; null means no such element is open at a recognised position.
               GISDataFeatureCollection currentSet = null;
               GISDataFeature currentFeature = null;
               // Data type, interpretation, width and decimals are collected as text while a
               // Feature is open and converted only at its end tag, since setType needs all four
               // together.
               String featureType = "";
               String featureInterp = "";
               String featureWidth = "";
               String featureDecimals = "";
               // All three flags must be true by the end of the document, and they also gate every
               // RepoInfo and FeatureSet value, so the Info block has to come first in the file.
               boolean infoSectionFound = false;
               boolean magicIsOK = false;
               boolean versionIsOK = false;

               while (!result && eventType != XmlPullParser.END_DOCUMENT)
               {
                  switch (eventType)
                  {
                     case XmlPullParser.START_TAG:
                     {
                        String tag = xpp.getName();

                        // A FeatureSet counts only directly under the root, and a Feature only
                        // inside a set's Features element; anywhere else the tag is tracked but no
                        // object is made.
                        if (tag.equals("FeatureSet"))
                        {
                           if (tracker.isAt("/Bratania"))
                           {
                              currentSet = new GISDataFeatureCollection();
                              geometry.clear();
                           }
                        }
                        else if (tag.equals("Feature"))
                        {
                           if (tracker.isAt("/Bratania/FeatureSet/Features"))
                           {
                              currentFeature = new GISDataFeature();
                              // Width and decimals start empty, so a Feature that lacks either
                              // element fails at its end tag when they are parsed as integers.
                              featureType = "";
                              featureWidth = "";
                              featureDecimals = "";
                           }
                        }

                        // Every start tag is entered, recognised or not, so the path stays paired
                        // with the exit done for each end tag.
                        tracker.enter(tag);
                        break;
                     }
                     case XmlPullParser.TEXT:
                     {
                        // Text containing a line break, such as the indentation between elements,
                        // is read as empty rather than trimmed, so a value spread over several
                        // lines also reads as empty.
                        String tagContent =
                                xpp.getText().contains("\n") ?
                                        "" :
                                        xpp.getText().trim();

                        if (tracker.isUnder("Bratania"))
                        {
                           // Any text under Info marks the section as found, even for unknown
                           // elements; only Magic and Version are checked.
                           if (tracker.isUnder("/Bratania/Info"))
                           {
                              switch (tracker.getLeafName())
                              {
                                 case "Magic":
                                 {
                                    // The expected value is the same literal that saveToXml writes
                                    // into its Info block.
                                    magicIsOK = tagContent.equals("{0777DAF3-0E72-4844-9224-713F587EB485}");
                                    break;
                                 }
                                 case "Description":
                                 {
                                    // Not used
                                    break;
                                 }
                                 case "Version":
                                 {
                                    // Only the exact version text written by saveToXml is
                                    // accepted; any other value fails the load at the final check.
                                    versionIsOK = tagContent.equals("1.0.0");
                                    break;
                                 }
                                 default:
                                    break;
                              }

                              infoSectionFound = true;
                           }
                           else if ((infoSectionFound) && (magicIsOK) && (versionIsOK))
                           {
                              if (tracker.isUnder("/Bratania/RepoInfo"))
                              {
                                 switch (tracker.getLeafName())
                                 {
                                    case "Name":
                                    {
                                       // Both setters trim the text before storing it.
                                       this.setName(tagContent);
                                       break;
                                    }
                                    case "Description":
                                    {
                                       this.setDescription(tagContent);
                                       break;
                                    }
                                    case "IsPredefined":
                                    {
                                       // Any value other than "0" marks the repository as
                                       // predefined.
                                       boolean isPredefinedNew = !tagContent.equals("0");

                                       if (isPredefinedNew != this.predefined)
                                          this.predefined = isPredefinedNew;

                                       break;
                                    }
                                    default:
                                       break;
                                 }
                              }
                              else if (tracker.isUnder("/Bratania/FeatureSet/Features/Feature"))
                              {
                                 // Properties reach a feature only while one is open at a
                                 // recognised position; text for a Feature placed elsewhere is
                                 // dropped.
                                 if (currentFeature != null)
                                 {
                                    switch (tracker.getLeafName())
                                    {
                                       case "Name":
                                       {
                                          currentFeature.setName(tagContent);
                                          break;
                                       }
                                       case "Prompt":
                                       {
                                          currentFeature.setDescription(tagContent);
                                          break;
                                       }
                                       case "DataType":
                                       {
                                          // Reading the type resets the interpretation to generic,
                                          // so DataInterpretation has to follow DataType in the
                                          // file to take effect.
                                          featureType = tagContent.toLowerCase();
                                          featureInterp = "generic";
                                          break;
                                       }
                                       case "DataInterpretation":
                                       {
                                          featureInterp = tagContent.toLowerCase();
                                          break;
                                       }
                                       case "DefaultValue":
                                       {
                                          currentFeature.setText(tagContent);
                                          break;
                                       }
                                       case "Width":
                                       {
                                          featureWidth = tagContent;
                                          break;
                                       }
                                       case "Decimals":
                                       {
                                          featureDecimals = tagContent;
                                          break;
                                       }
                                       case "LookupList":
                                       {
                                          // Each comma-separated item becomes an entry whose name
                                          // and value are the same text, so "a,b,c" adds three
                                          // entries; the feature is notified once, and only if
                                          // addEntry accepted at least one item.
                                          String[] list = tagContent.split(",");
                                          int count = 0;

                                          if (list.length > 0)
                                          {
                                             for (int i = 0; i < list.length; i++)
                                                if (currentFeature.addEntry(list[i], list[i], "", false) >= 0)
                                                   count++;

                                             if (count > 0)
                                                currentFeature.notifyChanged();
                                          }

                                          break;
                                       }
                                       case "LookupListValues":
                                       {
                                          // With no entries yet, the list serves as both texts and
                                          // values. Otherwise the existing names are kept as texts
                                          // and re-added with these values, so LookupListTexts has
                                          // to come before LookupListValues, as saveToXml writes
                                          // them.
                                          if (currentFeature.getEntries().size() == 0)
                                             currentFeature.addEntries(tagContent, tagContent, ",", false);
                                          else
                                          {
                                             String texts = currentFeature.getEntries().joinNames();
                                             currentFeature.clearEntries();

                                             // The placeholder reuses the texts as values;
                                             // saveToXml writes it when the values equal the
                                             // texts.
                                             if (tagContent.equalsIgnoreCase("={$LookupListTexts}"))
                                                currentFeature.addEntries(texts, texts, ",", false);
                                             else
                                                currentFeature.addEntries(texts, tagContent, ",", false);
                                          }
                                          break;
                                       }
                                       case "LookupListTexts":
                                       {
                                          currentFeature.addEntries(tagContent, tagContent, ",", false);
                                          break;
                                       }
                                       case "LookupListSource":
                                       {
                                          // The expected form is "={$ExternalTextFile:name}": the
                                          // 20-character prefix is cut off, then the closing
                                          // brace, so "={$ExternalTextFile:codes.csv}" gives
                                          // "codes.csv", resolved against the XML file's folder.
                                          if (tagContent.startsWith("={$ExternalTextFile:"))
                                          {
                                             String fileName = tagContent.substring(20);

                                             if (fileName.endsWith("}"))
                                             {
                                                String sourceName = fileName.substring(0, fileName.length() - 1);

                                                // A name that resolves outside that folder is
                                                // ignored and keeps any entries already read;
                                                // otherwise the current entries are replaced by the
                                                // file's contents.
                                                if (isInsideFolder(folderPath, sourceName))
                                                {
                                                   currentFeature.clearEntries();
                                                   currentFeature.loadFile(folderPath + sourceName, false);
                                                }
                                             }
                                          }
                                          break;
                                       }
                                       // Each of these flags is true only for the exact text "1";
                                       // saveToXml writes "1" or "0" for each.
                                       case "Visible":
                                       {
                                          currentFeature.setEnabled(tagContent.equals("1"));
                                          break;
                                       }
                                       case "Mandatory":
                                       {
                                          currentFeature.setEditable(tagContent.equals("1"));
                                          break;
                                       }
                                       case "Editable":
                                       {
                                          currentFeature.setSearchable(tagContent.equals("1"));
                                          break;
                                       }
                                       case "AllowCustomValue":
                                       {
                                          currentFeature.setLocked(tagContent.equals("1"));
                                          break;
                                       }
                                       case "AutoIncrement":
                                       {
                                          // "no" in any letter case clears the mark, a whole
                                          // number sets it, and anything unparsable also clears it
                                          // after logging the exception.
                                          if (tagContent.equalsIgnoreCase("no"))
                                             currentFeature.setMarked(false);
                                          else
                                          {
                                             try
                                             {
                                                currentFeature.setMarked(Integer.parseInt(tagContent));
                                             }
                                             catch (Exception exc)
                                             {
                                                currentFeature.setMarked(false);
                                                exc.printStackTrace();
                                             }
                                          }
                                          break;
                                       }
                                       default:
                                          break;
                                    }
                                 }
                              }
                              else if (tracker.isUnder("/Bratania/FeatureSet"))
                              {
                                 switch (tracker.getLeafName())
                                 {
                                    case "Name":
                                    {
                                       currentSet.setName(tagContent);
                                       break;
                                    }
                                    case "Description":
                                    {
                                       currentSet.setDescription(tagContent);
                                       break;
                                    }
                                    case "AutoFill":
                                    {
                                       // 2 = fill from last, 1 = anything else
                                       switch (tagContent.toLowerCase())
                                       {
                                          case "fromlast":
                                          {
                                             currentSet.setVersion(2);
                                             break;
                                          }
                                          case "no":
                                          default:
                                          {
                                             currentSet.setVersion(1);
                                             break;
                                          }
                                       }
                                       break;
                                    }
                                    case "CompatibleGeometry":
                                    {
                                       // A later CompatibleGeometry replaces an earlier one.
                                       // Tokens are lower-cased but not trimmed, so
                                       // "point,polygon" gives Point and Polygon, while "point,
                                       // polygon" fails on " polygon", as does any unknown token.
                                       geometry.clear();

                                       for (String shape : tagContent.toLowerCase().split(","))
                                       {
                                          switch (shape)
                                          {
                                             case "point":
                                             {
                                                geometry.add(ShapeType.Point);
                                                break;
                                             }
                                             case "polyline":
                                             {
                                                geometry.add(ShapeType.Polyline);
                                                break;
                                             }
                                             case "polygon":
                                             {
                                                geometry.add(ShapeType.Polygon);
                                                break;
                                             }
                                             case "arc":
                                             {
                                                geometry.add(ShapeType.Arc);
                                                break;
                                             }
                                             case "circle":
                                             {
                                                geometry.add(ShapeType.Circle);
                                                break;
                                             }
                                             default:
                                             {
                                                result = true;
                                                break;
                                             }
                                          }
                                       }

                                       break;
                                    }
                                    default:
                                       break;
                                 }
                              }
                           }

                           break;
                        }

                        // Reached only for text the tracker does not put under Bratania. Text
                        // outside the root element fails the whole load.
                        result = true;
                        break;
                     }
                     case XmlPullParser.END_TAG:
                     {
                        String tag = xpp.getName();

                        if (tag.equals("FeatureSet"))
                        {
                           if (tracker.isUnder("/Bratania/FeatureSet"))
                           {
                              // A set is stored only with at least one shape type, and a set with
                              // none fails the whole load. addEntry copies the list, so clearing
                              // it afterwards leaves the stored entry's types intact.
                              if (geometry.size() != 0)
                              {
                                 this.addEntry(currentSet, geometry);
                                 geometry.clear();
                                 // With currentSet cleared, a Feature end tag outside any open set
                                 // cannot add to a set already stored.
                                 currentSet = null;
                              }
                              else
                                 result = true;
                           }
                        }
                        else if (tag.equals("Feature"))
                           if (tracker.isUnder("/Bratania/FeatureSet/Features/Feature"))
                           {
                              // A feature is stored only when both it and its set exist; otherwise
                              // its collected values are dropped.
                              if ((currentSet != null) && (currentFeature != null))
                              {
                                 ValueType vType;
                                 FieldType fType;

                                 // Unknown or missing data types fall to the text branch. For
                                 // example, "decimal" with interpretation "gpslat" gives a decimal
                                 // latitude field, while "integer" and "logic" ignore the
                                 // interpretation and stay generic.
                                 switch (featureType)
                                 {
                                    case "integer":
                                    {
                                       vType = ValueType.Integer;
                                       fType = FieldType.Generic;
                                       break;
                                    }
                                    case "decimal":
                                    {
                                       vType = ValueType.Decimal;
                                       fType = FieldType.Generic;

                                       // Only the three GPS interpretations change a decimal
                                       // field; any other leaves it generic.
                                       switch (featureInterp)
                                       {
                                          case "gpslat":
                                          {
                                             fType = FieldType.Latitude;
                                             break;
                                          }
                                          case "gpslon":
                                          {
                                             fType = FieldType.Longitude;
                                             break;
                                          }
                                          case "gpsalt":
                                          {
                                             fType = FieldType.GPSAltitude;
                                             break;
                                          }
                                          default:
                                             break;
                                       }
                                       break;
                                    }
                                    case "logic":
                                    {
                                       vType = ValueType.Logic;
                                       fType = FieldType.Generic;
                                       break;
                                    }
                                    case "string":
                                    case "text":
                                    default:
                                    {
                                       vType = ValueType.String;
                                       switch (featureInterp)
                                       {
                                          case "entityname":
                                          {
                                             fType = FieldType.EntityName;
                                             break;
                                          }
                                          case "entitycode":
                                          {
                                             fType = FieldType.EntityCode;
                                             break;
                                          }
                                          case "date":
                                          {
                                             fType = FieldType.Date;
                                             break;
                                          }
                                          case "time":
                                          {
                                             fType = FieldType.Time;
                                             break;
                                          }
                                          case "photo1":
                                          {
                                             fType = FieldType.Photo1;
                                             break;
                                          }
                                          case "photo2":
                                          {
                                             fType = FieldType.Photo2;
                                             break;
                                          }
                                          case "photo3":
                                          {
                                             fType = FieldType.Photo3;
                                             break;
                                          }
                                          case "photo4":
                                          {
                                             fType = FieldType.Photo4;
                                             break;
                                          }
                                          case "photo5":
                                          {
                                             fType = FieldType.Photo5;
                                             break;
                                          }
                                          case "gpslat":
                                          {
                                             fType = FieldType.Latitude;
                                             break;
                                          }
                                          case "gpslon":
                                          {
                                             fType = FieldType.Longitude;
                                             break;
                                          }
                                          case "gpsalt":
                                          {
                                             fType = FieldType.GPSAltitude;
                                             break;
                                          }
                                          default:
                                          {
                                             fType = FieldType.Generic;
                                             break;
                                          }
                                       }
                                       break;
                                    }
                                 }

                                 // Width and Decimals must be whole numbers; an empty or
                                 // non-numeric value throws here, and the outer catch fails the
                                 // load.
                                 currentFeature.setType(vType, fType, Integer.parseInt(featureWidth), Integer.parseInt(featureDecimals));
                                 // currentFeature is cleared after the hand-off, so stray property
                                 // text is not applied to a feature already added.
                                 currentSet.addFeature(currentFeature, false);
                                 currentFeature = null;
                              }
                           }

                        // Every end tag is exited after its handling, matching the enter at its
                        // start tag.
                        tracker.exit(tag);
                        break;
                     }
                     default:
                        break;
                  }

                  eventType = xpp.next();
               }

               if (!result)
                  result = !infoSectionFound || !magicIsOK || !versionIsOK;
            }
            catch (Exception exc)
            {
               // Any parser, conversion or null-reference exception ends the load as a failure;
               // sets already stored stay in the list.
               exc.printStackTrace();
               result = true;
            }
         }

         // The stream is closed on every path that reaches here, including parse failures.
         FileUtils.closeQuietly(stream);
      }

      return !result;
   }

   /**
    * Shorthand for a set that accepts one shape type; returns the new entry's index.
    */
   public int addEntry(GISDataFeatureCollection featureSet, ShapeType geometryType)
   {
      ArrayList<ShapeType> geometry = new ArrayList<>(1);
      geometry.add(geometryType);
      return this.addEntry(featureSet, geometry);
   }

   public int addEntry(GISDataFeatureCollection featureSet, List<ShapeType> geometryTypes)
   {
      // The type list is copied, so the caller may reuse or clear its own list, as loadFromXml
      // does. The feature set itself is stored as given and reports its changes to this repository
      // from here on.
      FeatureSetEntry entry = new FeatureSetEntry(featureSet, new ArrayList<>(geometryTypes));

      this.entries.add(entry);
      entry.featureSet.setListener(this);
      return this.entries.size() - 1;
   }

   public boolean replaceEntry(int index, FeatureSetEntry entry)
   {
      // Returns false for an index outside 0..size-1 without changing anything. Replacing an entry
      // with itself does nothing but still returns true; otherwise the old set stops reporting to
      // this repository and the new one starts.
      boolean result = !(index < 0 || index >= this.entries.size());

      if (result)
      {
         FeatureSetEntry oldEntry = this.entries.get(index);

         if (entry != oldEntry)
         {
            oldEntry.featureSet.setListener(null);
            this.entries.set(index, entry);
            entry.featureSet.setListener(this);
         }
      }

      return result;
   }

   /**
    * A null path reuses the stored one. Any existing file is deleted first and the document is
    * written fresh. If writing or closing fails, the partial file is deleted too, so a failed save
    * leaves no file at the path. Returns true on success.
    */
   public boolean saveToXml(String filePath)
   {
      boolean result;

      if (filePath == null)
         filePath = this.filePath;

      File file = new File(filePath);

      try
      {
         if (!file.exists())
         {
            File folder = file.getParentFile();

            if (folder != null)
               if (!folder.exists())
                  folder.mkdirs();

            file.createNewFile();
         }
         else
            file.delete();
      }
      catch (Exception exc)
      {
         exc.printStackTrace();
         return false;
      }

      // The path is stored before writing, so even a failed save changes the default path.
      this.filePath = filePath;
      FileWriter writer = null;

      try
      {
         writer = new FileWriter(file);
         XmlSerializer serializer = Xml.newSerializer();
         XmlWriter customWriter = new XmlWriter(serializer);
         serializer.setOutput(writer);
         // Element order matters to loadFromXml: Info with its magic and version comes before
         // RepoInfo and the sets, so the loader accepts what follows.
         customWriter.writeHeader("UTF-8");
         customWriter.writeStart("Bratania");

         // * Info section (tree branch start)
         customWriter.writeStart("Info");
         customWriter.writeElement("Magic", "{0777DAF3-0E72-4844-9224-713F587EB485}");
         customWriter.writeElement("Description", "Example Surveyor GIS Feature Set");
         customWriter.writeElement("Version", "1.0.0");
         customWriter.writeEnd("Info");
         // * XML repository information

         customWriter.writeStart("RepoInfo");
         customWriter.writeElement("Name", this.name);
         customWriter.writeElement("Description", this.description);
         customWriter.writeElement("IsPredefined", this.predefined ? "1" : "0");
         customWriter.writeEnd("RepoInfo");

         // *** Feature Sets
         int index = 0;

         for (FeatureSetEntry entry : this.entries)
         {
            customWriter.writeStart("FeatureSet");
            // Index records the set's position; loadFromXml does not read it and keeps sets in
            // document order.
            customWriter.writeElement("Index", String.valueOf(index));
            customWriter.writeElement("Name", entry.featureSet.getName());
            customWriter.writeElement("Description", entry.featureSet.getDescription());
            // The AutoFill word depends on the mode derived from the set's version; the loader
            // maps "fromlast" back to version 2 and anything else to 1.
            customWriter.writeElement("AutoFill", (AntennaCodes.autoFillMode(entry.featureSet.getVersion()) != 1) ? "no" : "fromlast");

            // Types are written in a fixed order whatever the entry's own order, and repeats
            // collapse: an entry with Polygon, Point, Point writes "point,polygon".
            String geometry = "";

            if (entry.supportsGeometry(ShapeType.Point))
               geometry += "point,";
            if (entry.supportsGeometry(ShapeType.Polyline))
               geometry += "polyline,";
            if (entry.supportsGeometry(ShapeType.Polygon))
               geometry += "polygon,";
            if (entry.supportsGeometry(ShapeType.Arc))
               geometry += "arc,";
            if (entry.supportsGeometry(ShapeType.Circle))
               geometry += "circle,";

            if (geometry.endsWith(","))
               geometry = geometry.substring(0, geometry.length() - 1);

            customWriter.writeElement("CompatibleGeometry", geometry);

            // *** Features
            customWriter.writeStart("Features");
            int count = entry.featureSet.size();

            for (int i = 0; i < count; i++)
            {
               customWriter.writeStart("Feature");
               GISDataFeature f = entry.featureSet.getFeature(i, false, false);
               customWriter.writeElement("Name", f.getName());
               customWriter.writeElement("Prompt", f.getDescription());

               String dataType;

               // The type and interpretation words are the ones loadFromXml reads back; String is
               // written as "text", which the loader sends to the same branch as "string".
               switch (f.getValueType())
               {
                  case Integer:
                  {
                     dataType = "integer";
                     break;
                  }
                  case Decimal:
                  {
                     dataType = "decimal";
                     break;
                  }
                  case Logic:
                  {
                     dataType = "logic";
                     break;
                  }
                  case String:
                  default:
                  {
                     dataType = "text";
                     break;
                  }
               }

               String dataInterp;

               switch (f.getFormat())
               {
                  case Latitude:
                  {
                     dataInterp = "gpslat";
                     break;
                  }
                  case Longitude:
                  {
                     dataInterp = "gpslon";
                     break;
                  }
                  case GPSAltitude:
                  {
                     dataInterp = "gpsalt";
                     break;
                  }
                  case Time:
                  {
                     dataInterp = "time";
                     break;
                  }
                  case Date:
                  {
                     dataInterp = "date";
                     break;
                  }
                  case EntityName:
                  {
                     dataInterp = "entityname";
                     break;
                  }
                  case EntityCode:
                  {
                     dataInterp = "entitycode";
                     break;
                  }
                  case Photo1:
                  {
                     dataInterp = "photo1";
                     break;
                  }
                  case Photo2:
                  {
                     dataInterp = "photo2";
                     break;
                  }
                  case Photo3:
                  {
                     dataInterp = "photo3";
                     break;
                  }
                  case Photo4:
                  {
                     dataInterp = "photo4";
                     break;
                  }
                  case Photo5:
                  {
                     dataInterp = "photo5";
                     break;
                  }
                  case Generic:
                  default:
                  {
                     dataInterp = "generic";
                     break;
                  }
               }

               // DataType is written before DataInterpretation because reading DataType resets the
               // interpretation.
               customWriter.writeElement("DataType", dataType);
               customWriter.writeElement("DataInterpretation", dataInterp);
               customWriter.writeElement("DefaultValue", f.formatText(true));
               customWriter.writeElement("Width", String.valueOf(f.getSize()));
               customWriter.writeElement("Decimals", String.valueOf(f.getDecimals()));

               CsvTable table = f.getEntries();
               String fileName = table.getFileName(true);

               // A list backed by a file is saved only as a reference to that file's name. An
               // inline list writes its texts, then its values, or the placeholder when the two
               // are equal and not empty. Texts "a,b" with values "a,b" give
               // "={$LookupListTexts}"; with values "1,2" they give "1,2".
               if (fileName.isEmpty())
               {
                  String texts = table.joinNames();
                  String values = table.joinValues(",");

                  customWriter.writeElement("LookupListTexts", texts);

                  if (values.isEmpty() || (!values.equals(texts)))
                     customWriter.writeElement("LookupListValues", values);
                  else
                     customWriter.writeElement("LookupListValues", "={$LookupListTexts}");
               }
               else
                  customWriter.writeElement("LookupListSource", "={$ExternalTextFile:" + fileName + "}");

               customWriter.writeElement("Visible", f.isEnabled() ? "1" : "0");
               customWriter.writeElement("Mandatory", f.isEditable() ? "1" : "0");
               customWriter.writeElement("Editable", f.isSearchable() ? "1" : "0");
               customWriter.writeElement("AllowCustomValue", f.isLocked() ? "1" : "0");

               // An unmarked feature writes "no"; a marked one writes its number, which the loader
               // passes back to setMarked.
               if (!f.isMarked())
                  customWriter.writeElement("AutoIncrement", "no");
               else
               {
                  customWriter.writeElement("AutoIncrement", String.valueOf(f.getMarked()));
               }

               customWriter.writeEnd("Feature");
            }

            customWriter.writeEnd("Features");
            // *** Features

            customWriter.writeEnd("FeatureSet");
            index++;
         }
         // *** Feature Sets

         // * Tree branches end
         customWriter.writeEnd("Bratania");
         serializer.endDocument();
         // Flushing moves the serializer's output into the writer before the writer is closed
         // below.
         serializer.flush();

         // result keeps the failure convention of loadFromXml: false means success.
         result = false;
      }
      catch (Exception exc)
      {
         exc.printStackTrace();
         result = true;
      }

      if (writer != null)
         try
         {
            writer.close();
         }
         catch (IOException exc)
         {
            exc.printStackTrace();
            result = true;
         }

      // On failure the file may be half written or empty, so it is removed; on success the saved
      // path is shown.
      if (result)
         file.delete();
      else
         AppContext.showMessage(filePath, false);

      return !result;
   }

   public void setDescription(String description)
   {
      // Stores the trimmed text, and only when it differs; a null argument throws.
      if (!description.trim().equals(this.description))
         this.description = description.trim();
   }

   public void setName(String name)
   {
      // Same trimming rule as setDescription; a name that is only spaces becomes empty.
      if (!name.trim().equals(this.name))
         this.name = name.trim();
   }

   /**
    * Builds an editable copy: the name is made unique among existingRepos when those are given,
    * the copy is never predefined, and each entry is copied with its own feature set that reports
    * to the new repository. The file path is the source's, so saving without a path writes over
    * the source file.
    */
   public FeatureSetRepository(FeatureSetRepository repo, List<FeatureSetRepository> existingRepos)
   {
      this();
      this.filePath = repo.filePath;

      if (existingRepos != null)
         this.name = IncrementingName.uniqueName(repo.name, existingRepos).toString();
      else
         this.name = repo.name;

      this.description = repo.description;
      this.predefined = false;
      // Replaces the empty list made by this(), sized to the source's entry count.
      this.entries = new ArrayList<>(repo.entries.size());

      for (FeatureSetEntry entry : repo.entries)
      {
         FeatureSetEntry copy = entry.copy();
         this.entries.add(copy);
         copy.featureSet.setListener(this);
      }
   }

   @Override
   public String toString()
   {
      // The name doubles as the display text wherever the repository is shown as a string.
      return this.name;
   }
}
