/*
 * Supplies the shared services a transform is built from; ProjectionSession's constructor takes
 * its source cache and ellipsoid source from it.
 */
package geodesy2;

import app.files.SqliteHelper;

public interface ProjectionContext {
   SessionConfig getCoordinates();

   ProjectionRegistry getSourceCache();

   SqliteHelper getEllipsoidSource();

   WeakRefHolder getGridTable();

   CoordinateRegistry getTransformSet();

   SettingsProvider getDatumSet();

   MappingRegistry getCoordinateSet();

   ResourceSource getLookupTable();

   TransformProvider getSettingsStore();
}
