/*
 * Imports the objects of a Shapefile into a project. ImportParams carries the caller's settings,
 * and ImportSession copies them and adds the project database and CAD document handles.
 * importShapefile checks both, opens the .shp file and maps its shape type to a point, polyline or
 * polygon geometry. In mode 2 it then loads the DBF into a new in-memory repository; in mode 1 it
 * writes each object as a survey point or CAD entity and fills its attributes from matching DBF
 * fields. Progress goes to progressCallback, cast to LongOpDialog.ProgressCallback, and once a
 * valid session exists its state, including the detected geometry type and feature count, is
 * copied back into the caller's parameters.
 */
package com.bratania.gis.imp;

import android.content.Context;

import app.activity.ExtendedTaskCallbacks;
import app.files.FileUtils;
import app.files.Point3D;
import app.files.SqliteHelper;
import app.project.MainController;
import app.survey.db.PointImport;
import cad.model.CadDocument;
import cad.model.CadVertex;
import cad.model.Entity;
import com.bratania.base.LongOpDialog;
import com.bratania.cubedata.gis.datastruct.FeatureSetRepository;
import com.bratania.cubedata.gis.datastruct.GISDataFeatureCollection;
import com.bratania.cubedata.gis.datastruct.GISDataFeatureValue;
import com.bratania.cubedata.gis.datastruct.GISDataFeatureValueSet;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.gis.ui.EnterGISAttributesActivity;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.shpfileio.DbfField;
import com.bratania.shpfileio.ObjectPartInfo;
import com.bratania.shpfileio.ShapefileHandle;
import com.bratania.shpfileio.ShapefileObject;
import gis.attribute.PointAttributeStore;
import gis.attribute.PolylineAttributeStore;
import naming.NameGenerator;
import util.CoordOriginWriter;
import unnamed.AntennaCodes;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds only the nested parameter types and one static entry point; it keeps no state of its own
 * between imports.
 */
public class ShapefileImporter
{
   /** holds parameters that define how loading the Shapefile is to proceed */
   public static class ImportParams
   {
      /** default value of coordinateSystem */
      public static final Object DEFAULT_COORDINATE_SYSTEM = new Object();

      /**
       * The import mode.
       * <ul>
       * <li>1 - import the objects and fill their attributes from the DBF file
       * <li>2 - only load the DBF file into importedLayer
       * </ul>
       */
      public int mode = 1;
      /** Context of the import */
      public Context context = null;
      /** The project we're working on */
      public MainController dataManager = null;
      /** The point store the imported points are written to */
      public PointLayer projectData = null;
      /** The file with objects to load. Currently only Shapefiles are supported. */
      public String filePath = null;
      /**
       * Import target code. isValid rejects 1, which is also the default, so callers must set it;
       * importShapefile reads files only when AntennaCodes.getGroup of this value returns 1.
       */
      public int targetType = 1;
      /** Destination feature set repository */
      public FeatureSetRepository layerInfo = null;
      /** Feature collection whose values are filled from the DBF file */
      public GISDataFeatureCollection dataTable = null;
      /** Layer the imported objects are placed in */
      public long folderId = -1L;
      /** Receives the coordinates of the imported vertices when importing WGS data */
      public CoordinateListener listener = null;
      /** progress callback */
      public ExtendedTaskCallbacks progressCallback = null;
      /** Shape type */
      public ShapeType geometryType = ShapeType.Invalid;
      /** Number of objects in a Shapefile */
      public int featureCount = 0;
      /** A flag set if reading Shapefile data file (attributes) was succesful */
      public boolean dataLoaded = false;
      /** Descriptor for data frames loaded for Shapefile contents */
      public FeatureSetRepository importedLayer = null;

      /** the coordinate system to use when importing the Shapefile's objects */
      public Object coordinateSystem = DEFAULT_COORDINATE_SYSTEM;

      /**
       * Leaves every field at its default, which fails isValid until context, dataManager,
       * projectData, filePath, targetType and folderId are set.
       */
      public ImportParams()
      {
      }

      /**
       * Shallow copy: references such as context, layerInfo and dataTable are shared with other,
       * not duplicated.
       */
      public ImportParams(final ImportParams other)
      {
         copyFrom(other);
      }

      /**
       * Checks only that the required inputs are present. Mode 1 also needs the target repository,
       * the feature collection, a coordinate system and a listener, while other modes do not; for
       * example mode 2 with layerInfo null still passes.
       */
      public boolean isValid()
      {
         if (context == null || dataManager == null || projectData == null || filePath == null || filePath.isEmpty()
               || targetType == 1 || folderId < 1)
            return false;

         if (mode == 1
               && !(layerInfo != null && dataTable != null && coordinateSystem != null && listener != null))
         {
            return false;
         }

         return true;
      }

      /**
       * Copies all sixteen fields, including result fields such as geometryType, featureCount,
       * dataLoaded and importedLayer; this is how results flow from an ImportSession back to the
       * caller, so any new field must be added here. The session's own handles are not copied.
       */
      public void copyFrom(final ImportParams other)
      {
         mode = other.mode;
         context = other.context;
         dataManager = other.dataManager;
         projectData = other.projectData;
         filePath = other.filePath;
         targetType = other.targetType;
         layerInfo = other.layerInfo;
         dataTable = other.dataTable;
         folderId = other.folderId;
         listener = other.listener;
         progressCallback = other.progressCallback;
         geometryType = other.geometryType;
         featureCount = other.featureCount;
         dataLoaded = other.dataLoaded;
         importedLayer = other.importedLayer;
         coordinateSystem = other.coordinateSystem;
      }
   }

   /**
    * In mode 1 with WGS coordinates the importer hands each coordinate (latitude, longitude,
    * height) to convert, which writes the grid coordinate into out.
    */
   public interface CoordinateListener
   {
      /**
       * Receives latitude and longitude in degrees plus height; importShapefile ignores the
       * boolean it returns.
       */
      boolean convert(double latDeg, double lonDeg, double hm, Point3D out);
   }

   /** holds parameters that define action to be performed on a Shapefile */
   public static class ImportSession extends ImportParams
   {
      /**
       * Copies params, then fetches the database and CAD document from dataManager only when the
       * base checks pass, which guarantees dataManager is non-null there; otherwise both handles
       * stay null and isValid fails.
       */
      public ImportSession(final ImportParams params)
      {
         super(params);

         if (super.isValid())
         {
            projectHandle = dataManager.getDatabase();
            featureSet = dataManager.getSession();
         }
      }

      /**
       * Return true if the instance could be used for importing data, false if it's not usable.
       */
      @Override
      public boolean isValid()
      {
         // Adds to the base checks that the database passes SqliteHelper.checkState2 with 3 and
         // that a CAD document was obtained.
         if (!super.isValid() || !SqliteHelper.checkState2(projectHandle, 3) || featureSet == null)
         {
            return false;
         }

         return true;
      }

      /** project database; used while loading points */
      public SqliteHelper projectHandle = null;
      /** project session; used for storing polylines and polygons */
      public CadDocument featureSet = null;
   }

   /**
    * Imports objects from a Shapefile
    * 
    * @param importData
    *           an object holding import arguments, eg. import mode, destination folder, progress callback, etc. This object should be initialized first with data from UI and local variables
    * @param shapeFilePrefix
    *           value passed on when creating the polyline and polygon entities
    * @return true if the Shapefile was succesfully loaded, false o/w
    */
   public static boolean importShapefile(final ImportParams importData, final String shapeFilePrefix)
   {
      // Validation runs twice: first on the caller's parameters, then on the session, which also
      // needs the database and document handles. Failing either returns false without writing
      // anything back into importData.
      boolean result = importData.isValid();
      if (!result)
         return false;

      final ImportSession loadSession = new ImportSession(importData);
      result = loadSession.isValid();
      if (!result)
         return false;

      // When the target group is not 1 the block is skipped; result is still true from validation,
      // so the method returns true without reading any file. Inside, break done jumps straight to
      // the copy-back and keeps the current result.
      done: if (AntennaCodes.getGroup(importData.targetType) == 1)
      {
         // Progress is reported as a percentage: 0 here, 2 once the header is read, then from 2 up
         // toward 100 across the objects in mode 1, or 100 at once in other modes.
         if (loadSession.progressCallback != null)
            ((LongOpDialog.ProgressCallback)loadSession.progressCallback).reportProgress(0);

         // construct SHx and DBF file paths

         final File shpFile = new File(FileUtils.changeExtension(loadSession.filePath, ".shp"));
         final File shxFile = new File(FileUtils.changeExtension(loadSession.filePath, ".shx"));
         final File dbfFile = new File(FileUtils.changeExtension(loadSession.filePath, ".dbf"));
         final File prjFile = new File(FileUtils.changeExtension(loadSession.filePath, ".prj"));

         // Each path stays empty when its file is missing or is not a regular file. An empty .shp
         // path makes the import fail, and an empty .dbf path means no attributes are read.
         String shpFilePath = "";
         String shxFilePath = "";
         String dbfFilePath = "";
         String prjFilePath = "";

         // determine if required files exist

         if (shpFile.exists() && shpFile.isFile())
         {
            shpFilePath = shpFile.getAbsolutePath();
         }

         if (shxFile.exists() && shxFile.isFile())
         {
            shxFilePath = shxFile.getAbsolutePath();
         }

         if (dbfFile.exists() && dbfFile.isFile())
         {
            dbfFilePath = dbfFile.getAbsolutePath();
         }

         if (prjFile.exists() && prjFile.isFile())
         {
            prjFilePath = prjFile.getAbsolutePath();
         }

         // Leaving this block through break readFailed, or because there is no .shp file, falls
         // through to result = false.
         readFailed:
         {
            if (!shpFilePath.isEmpty())
            {
               final ShapefileHandle shapefile = new ShapefileHandle(1);
               // If opening fails, break done returns the false that open produced.
               result = shapefile.open(shpFilePath, true);
               if (!result)
                  break done;

               // The finally closes the shapefile on every exit, including each break statement
               // inside.
               try
               {

               final ShapefileObject shpInfo = shapefile.getInfo();

               if (loadSession.progressCallback != null)
                  ((LongOpDialog.ProgressCallback)loadSession.progressCallback).reportProgress(2);

               // map the Shapefile's shape type to the geometry type of the imported objects

               switch (shpInfo.getShapeType().ordinal())
               {
                  case 1:
                  case 5:
                  case 9:
                     loadSession.geometryType = ShapeType.Point;
                     break;

                  case 2:
                  case 6:
                  case 10:
                     loadSession.geometryType = ShapeType.Polyline;
                     break;

                  case 3:
                  case 7:
                  case 11:
                     loadSession.geometryType = ShapeType.Polygon;
                     break;

                  default:
                     loadSession.geometryType = ShapeType.Invalid;
                     break;
               }

               // Set before the type check, so the count reaches the caller even when the shape
               // type is rejected.
               loadSession.featureCount = shpInfo.getEntityCount();

               // be sure the file actually contains objects of that type

               result = (loadSession.geometryType != ShapeType.Invalid);
               if (!result)
                  break done;

               // load DBF (attribute data) file

               if (loadSession.mode == 2)
               {
                  // In mode 2 a missing DBF leaves dataLoaded false and importedLayer null, yet
                  // the method still returns true, because result was already set by the type
                  // check.
                  if (!dbfFilePath.isEmpty())
                  {
                     GISDataFeatureCollection dataTable = null;

                     // Any exception while loading is printed and treated as no data, so a broken
                     // DBF does not abort the import.
                     try
                     {
                        final ShapefileFeatureLoader shpLoader = new ShapefileFeatureLoader();
                        shpLoader.setDataSet(null);
                        shpLoader.loadShapefile(dbfFilePath);
                        dataTable = shpLoader.getDataSet();
                        dataTable.setName(FileUtils.getFileName(dbfFilePath));
                     }

                     catch (Exception e)
                     {
                        e.printStackTrace();
                        dataTable = null;
                     }

                     // create in-memory data frame for objects loaded from the Shapefile

                     if (dataTable != null)
                     {
                        loadSession.dataLoaded = true;

                        // generate a key name for this repository

                        String tName = FileUtils.getFileName(dbfFilePath);
                        FeatureSetRepository fsTable = new FeatureSetRepository();
                        fsTable.setDescription("[" + tName + "]");
                        fsTable.setName(tName);
                        fsTable.addEntry(dataTable, loadSession.geometryType);
                        loadSession.importedLayer = fsTable;
                     }
                  }
               }

               // Mode 1 writes every object into the project. Attributes are applied only when the
               // DBF path, layerInfo and dataTable are all present and the DBF opens; otherwise
               // dbfReader stays null and objects are imported without attributes.
               if (loadSession.mode == 1)
               {
                  // open the DBF file whose attributes are applied to the imported objects

                  ShapefileHandle dbfReader = null;
                  ArrayList<DbfField> dbfFieldDescriptors = null;

                  done2:
                  {
                     if (dbfFilePath.isEmpty())
                        break done2;
                     if (loadSession.layerInfo == null)
                        break done2;
                     if (loadSession.dataTable == null)
                        break done2;

                     dbfReader = new ShapefileHandle(0);
                     if (!dbfReader.open(dbfFilePath, true))
                     {
                        dbfReader = null;
                        break done2;
                     }

                     // count fields in the DBF file according to the field descriptors

                     final int dbfColCount = dbfReader.getFieldCount();
                     // Descriptors are cached in file order, so a field's list index is the column
                     // index later passed to the read*Attribute calls.
                     dbfFieldDescriptors = new ArrayList<DbfField>(dbfColCount);
                     for (int i = 0; i < dbfColCount; i++)
                     {
                        dbfFieldDescriptors.add(dbfReader.getFieldDescriptor(i));
                     }
                  }

                  // write out objects as points, polylines or polygons

                  final int shpObjectCount = shpInfo.getEntityCount();
                  // Name seeds: each generated name is stored back and becomes the seed for the
                  // next object of the same kind.
                  String pointName = "Pt000";
                  String polygonName = "Pg000";
                  String polylineName = "Pl000";
                  // Holds the last percentage reported, starting at the 2 already sent, so
                  // reportProgress is called only when the integer percentage changes.
                  int errorObject = 2;
                  // Marks point files whose objects report no parts; each such object is then
                  // handled as one vertex.
                  boolean singleVrtxObj = false;
                  SurveyPoint surveyPoint;
                  Point3D coord;

                  try
                  {
                  for (int object = 0; object < shpObjectCount; object++)
                  {
                     // A null object ends the whole import through readFailed with result false;
                     // objects already written are not removed here.
                     final ShapefileObject obj = shapefile.readObject(object);
                     if (obj == null)
                        break readFailed;

                     int vertexCount = 0;
                     int vertexIndex = 0;

                     int partNumber = obj.getPartCount();

                     // Point records with no part list are treated as a single part.
                     if (partNumber < 1 && loadSession.geometryType == ShapeType.Point)
                     {
                        partNumber = 1;
                        singleVrtxObj = true;
                     }

                     // report progress

                     if (loadSession.progressCallback != null)
                     {
                        double d = object;
                        double e = shpObjectCount;
                        // Example: with 50 objects, object 10 gives floor(10 * 98 / 50 + 2) =
                        // floor(21.6) = 21, so the value climbs from 2 toward 100 as objects are
                        // processed.
                        int i = (int)Math.floor(d * 98.0 / e + 2.0);

                        if (i != errorObject)
                        {
                           ((LongOpDialog.ProgressCallback)loadSession.progressCallback).reportProgress(i);
                           errorObject = i;
                        }
                     }

                     Entity entity = null;
                     surveyPoint = null;

                     // Only part 0 creates the entity or point; later parts append their vertices
                     // to the same entity.
                     for (int part = 0; part < partNumber; part++)
                     {
                        if (singleVrtxObj)
                        {
                           vertexCount = 1;
                           vertexIndex = object;
                        }

                        else
                        {
                           // For real parts, the count and the start offset into the object's
                           // vertex list come from the part info.
                           final ObjectPartInfo pInfo = obj.getPartInfo(part);
                           vertexCount = pInfo.getVertexCount();
                           vertexIndex = pInfo.getStartVertex();
                        }

                        if (part == 0)
                        {
                           // By ordinal: case 2 builds an open entity and needs at least two
                           // vertices, case 3 builds a closed entity and needs at least three, and
                           // case 1 builds a point and needs exactly one. Otherwise nothing is
                           // created and the object fails the check below.
                           switch (loadSession.geometryType.ordinal())
                           {
                           // do not load a polyline with only one vertex

                              case 2:
                                 if (vertexCount > 1)
                                 {
                                    polylineName = loadSession.featureSet.makeNameUnique(2, polylineName, true, 1);
                                    // The entity comes from the document's findEntity using
                                    // shapeFilePrefix; if none is returned, the object counts as a
                                    // failure below.
                                    entity = loadSession.featureSet.findEntity(2, 0, shapeFilePrefix);

                                    if (entity != null)
                                    {
                                       entity.setClosed((false));
                                       entity.setName(polylineName);
                                       entity.setLayerId(loadSession.folderId);
                                       loadSession.featureSet.getEntityList().addEntity(entity);
                                    }
                                 }
                                 break;

                              case 3:
                                 if (vertexCount > 2)
                                 {
                                    polygonName = loadSession.featureSet.makeNameUnique(2, polygonName, true, 1);
                                    entity = loadSession.featureSet.findEntity(2, 0, shapeFilePrefix);

                                    if (entity != null)
                                    {
                                       entity.setClosed((true));
                                       entity.setName(polygonName);
                                       entity.setLayerId(loadSession.folderId);
                                       loadSession.featureSet.getEntityList().addEntity(entity);
                                    }
                                 }
                                 break;

                              case 1:
                                 if (vertexCount == 1)
                                 {
                                    // Point names are numbered against the project database,
                                    // whereas entity names are made unique within the CAD
                                    // document.
                                    pointName = NameGenerator.numberedName(loadSession.projectHandle, pointName, true, 1);
                                    surveyPoint = new SurveyPoint();
                                    surveyPoint.setPointName(pointName);
                                    surveyPoint.setParentId(loadSession.folderId);
                                 }
                                 break;

                              default:
                                 break;
                           }
                        }

                        // One object that cannot be created, because it has too few vertices or no
                        // entity was found, stops the whole import with result false, not just
                        // that object.
                        if (entity == null && surveyPoint == null)
                        {
                           // no more objects to write to database; an error condition

                           result = false;
                           break;
                        }

                        if (surveyPoint != null)
                        {
                           // A point takes only the object's first vertex.
                           final ShapefileHandle v = obj.getVertex(0);
                           coord = new Point3D(v.getVertexX(), v.getVertexY(), v.getVertexZ());

                           // In the WGS case the listener receives y as latitude, x as longitude
                           // and z as height, and overwrites coord with the converted values.
                           if (loadSession.coordinateSystem == "****WGS****")
                           {
                              // store data (WGS coordinates) in text boxes

                              loadSession.listener.convert(coord.yCoord, coord.xCoord, coord.zCoord, coord);
                           }

                           surveyPoint.setPointType(PointType.POINT_TYPE_INPUT);
                           surveyPoint.setEasting(coord.xCoord);
                           surveyPoint.setCoordEastingValue(coord.yCoord);
                           surveyPoint.setCoordElevation(coord.zCoord);
                           surveyPoint.setParentId(loadSession.folderId);
                           // The point is stored and station records are added for the source file
                           // path; the two returned row ids are then linked through
                           // CoordOriginWriter with code 10.
                           final long pointRow = loadSession.projectData.addPoint(surveyPoint, false, true);
                           final long statRow = PointImport.addStationRecordsToCurrentDb(loadSession.filePath, false, true, surveyPoint);
                           CoordOriginWriter.write(loadSession.projectHandle, 10, pointRow, statRow);
                        }

                        else
                        {
                           entity.setLayerId(loadSession.folderId);

                           // A closed entity takes one vertex fewer, because a Shapefile ring
                           // repeats its first vertex at the end; a square stored as 5 vertices
                           // yields 4.
                           final int vCount = vertexCount + (entity.isClosed() ? -1 : 0);

                           for (int v = 0; v < vCount; v++)
                           {
                              final ShapefileHandle vrtx = obj.getVertex(vertexIndex + v);
                              coord = new Point3D(vrtx.getVertexX(), vrtx.getVertexY(), vrtx.getVertexZ());

                              if (loadSession.coordinateSystem == "****WGS****")
                              {
                                 // store data (WGS coordinates) in text boxes

                                 loadSession.listener.convert(coord.yCoord, coord.xCoord, coord.zCoord, coord);
                              }

                              // Each vertex object is taken from position 0 of the entity, moved
                              // to coord and appended at the end.
                              CadVertex newVtx = entity.detachAt(0);
                              newVtx.setPosition(coord.xCoord, coord.yCoord, coord.zCoord);
                              entity.addVertex(newVtx);

                              // In multi-part objects the first vertex of each part gets its flags
                              // updated and insert() called, a step single-part objects skip.
                              if (partNumber > 1 && v == 0)
                              {
                                 newVtx.updateFlags(0, 1);
                                 newVtx.insert();
                              }
                           }

                           loadSession.featureSet.getEntityList().addEntity(entity);
                        }

                        if (!result)
                           break;
                     }

                     // it's time to apply attributes

                     if (!result)
                        break;

                     // Attributes are applied per object, using the object index as the DBF record
                     // number, so DBF records must follow the same order as the shapes.
                     if ((entity != null || surveyPoint != null) && dbfReader != null)
                     {
                        long entityId;
                        if (surveyPoint != null)
                        {
                           entityId = surveyPoint.getRowId();
                        }
                        else
                        {
                           entityId = entity.getEntityId();
                        }
                        final ShapeType entityType = loadSession.geometryType;
                        final FeatureSetRepository dataFrame = loadSession.layerInfo;
                        final GISDataFeatureCollection dataTable = loadSession.dataTable;
                        // A value set built from the target collection is filled for this object;
                        // attributes with no matching DBF field keep the value toValueSet gave
                        // them.
                        final GISDataFeatureValueSet attrForEntity = dataTable.toValueSet();
                        final int attrCount = attrForEntity.size();

                        for (int attr = 0; attr < attrCount; attr++)
                        {
                           final GISDataFeatureValue attrVal = attrForEntity.getValue(attr, false);

                           // find a match for current attribute in the DBF file

                           final String attrName = attrVal.getFeature().getName();
                           int fieldIdx = -1;

                           // Names match without regard to case, and the first match wins; for
                           // example, attribute Name matches field NAME.
                           for (int i = 0; i < dbfFieldDescriptors.size(); i++)
                           {
                              if (attrName.equalsIgnoreCase(dbfFieldDescriptors.get(i).getName()))
                              {
                                 fieldIdx = i;
                                 break;
                              }
                           }

                           if (fieldIdx < 0)
                           {
                              // no matching field in the DBF file
                              continue;
                           }

                           // Field type ordinals 1, 2 and 3 are read as string, integer and
                           // double, with numbers stored as their String.valueOf text, so 42
                           // becomes "42". Any other type leaves the value unchanged.
                           switch (dbfFieldDescriptors.get(fieldIdx).getType().ordinal())
                           {
                              case 1:
                                 attrVal.setValue(dbfReader.readStringAttribute(object, fieldIdx));
                                 break;
                              case 2:
                                 attrVal.setValue(String.valueOf(dbfReader.readIntegerAttribute(object, fieldIdx)));
                                 break;
                              case 3:
                                 attrVal.setValue(String.valueOf(dbfReader.readDoubleAttribute(object, fieldIdx)));
                                 break;
                              default:
                                 break;
                           }
                        }

                        EnterGISAttributesActivity.AttributesOptions attrOptions = new EnterGISAttributesActivity.AttributesOptions();

                        attrOptions.entityType = entityType;
                        attrOptions.entityId = entityId;
                        attrOptions.repoIndex = (-1);
                        // Here the repository is identified by its name, not by an index.
                        attrOptions.repoKey = dataFrame.getName();
                        attrOptions.featSetName = dataTable.getName();
                        attrOptions.valueSets = new ArrayList<GISDataFeatureValueSet>();
                        attrOptions.valueSets.add(attrForEntity);

                        // Points go to PointAttributeStore; polylines and polygons share
                        // PolylineAttributeStore.
                        if (entityType == ShapeType.Point)
                        {
                           PointAttributeStore.storeAttributes(attrOptions, true);
                        }
                        else
                        {
                           PolylineAttributeStore.storeAttributes(attrOptions, true);
                        }

                        if (surveyPoint != null)
                        {
                           // After their attributes are stored, points also get info flags applied
                           // through the point layer.
                           PointLayer.getInstance().applyInfoFlags(loadSession.dataManager, surveyPoint.getRowId(), 0, 2);
                        }
                     }
                  }
                  }
                  finally
                  {
                     // The DBF reader is closed even when the loop exits early or throws.
                     if (dbfReader != null)
                        dbfReader.closeDbf();
                  }
               }
               else
               {
                  // Modes other than 1 report completion here; in mode 1 progress stays below 100.
                  if (loadSession.progressCallback != null)
                     ((LongOpDialog.ProgressCallback)loadSession.progressCallback).reportProgress(100);
               }

               // Reaching this point skips the result = false below, so the result from the type
               // check, or from a failed object, is returned.
               break done;
               }
               finally
               {
                  shapefile.close();
               }
            }
         }

         // Reached only when the .shp file is missing or an object could not be read.
         result = false;
      }

      // copy the session state back into the caller's parameters
      importData.copyFrom(loadSession);

      // True only if both validations passed and either no file reading was needed or every object
      // was read and created.
      return result;
   }
}
