package com.bratania.gis.imp;

import android.app.Activity;

import app.gis.util.GisFeatureSets;
import com.bratania.base.LongOpDialog;

/**
 * Runs the import in run. In onComplete, if the import succeeded, it saves the target repository and
 * closes the activity with RESULT_OK.
 */
class ImportTask extends LongOpDialog.ProgressCallback
{
   ImportTask(final GISImportActivity activity, final ShapefileImporter.ImportParams importParams, final String shapeFilePrefix,
         final boolean perDocArchive, final boolean appendToDocAndArchive)
   {
      this.activity = activity;
      this.params = importParams;
      this.path = shapeFilePrefix;
      this.saveToProject = perDocArchive;
      this.addToLayer = appendToDocAndArchive;
   }

   @Override
   public void onComplete()
   {
      // When the import returned false, nothing is saved and the activity stays open.
      if (this.imported)
      {
         // decide where to store the archive with imported file

         if (saveToProject)
         {
            // attach imported file to project

            if (!addToLayer)
            {
               // a new object not yet in layer so add it now

               params.layerInfo.addEntry(params.dataTable, params.geometryType);
            }

            // When saving to the project, saveToXml is given null instead of a newly created
            // archive path.
            params.layerInfo.saveToXml(null);
         }

         else
         {
            // store Shapefile data for the GISFeatureSet in new archive file

            String fullPath = GisFeatureSets.createGfsFilePath(params.layerInfo);
            params.layerInfo.saveToXml(fullPath);
         }
         activity.setResult(Activity.RESULT_OK);
         activity.finish();
      }
   }

   @Override
   public void onStart()
   {
      // Makes this task the importer's progress target. importShapefile casts progressCallback to
      // LongOpDialog.ProgressCallback.
      params.progressCallback = this;
   }

   @Override
   public void onError()
   {
   }

   @Override
   public void run()
   {
      // importShapefile copies its session state back into params, so onComplete sees the
      // geometryType detected from the file.
      imported = ShapefileImporter.importShapefile(params, path);
   }

   final GISImportActivity activity;
   final ShapefileImporter.ImportParams params;
   final String path;
   boolean imported = false;
   final boolean saveToProject;
   final boolean addToLayer;
}
