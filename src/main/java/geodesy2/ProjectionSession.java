/*
 * Oblique Mercator (HOM method) transform bound to a ProjectionModel, which setSystem supplies
 * through a weak reference. transformPoint lets the owner turn a 3D point into geodetic latitude
 * and longitude, then runs the forward projection; transformCoords runs the inverse. computeParams
 * projects the two ends of a line to derive a scale factor and a correction. Parameters live in a
 * ProjectionParams: loadEntry reads them from the database and loadParams writes them back, both
 * through ProjectionQueries in the same ten-value order. Every transform fails and zeroes its
 * result while no owner is reachable.
 */
package geodesy2;

import com.bratania.stxrefsys.ProjectionType;
import app.files.GeoMath;
import app.files.GeodeticPoint;
import app.files.LatLon;
import app.files.Point2D;
import app.files.Point3D;
import app.files.SqliteHelper;
import app.util.GridConverter;
import app.db.ProjectionQueries;
import java.lang.ref.WeakReference;
import app.survey.Ratios;
import unnamed.AntennaCodes;
import util.CoordOriginWriter;

public class ProjectionSession extends AbstractTransform implements DatumTransformer {
   /**
    * settingsRef serves translate and datasetRef the database; both are weak, so each use may find
    * null.
    */
   private WeakReference<ProjectionRegistry> settingsRef;
   private WeakReference<SqliteHelper> datasetRef;
   protected ProjectionParams params;
   /**
    * Stays null until setSystem is called with an owner, and reset clears it again.
    */
   private WeakReference<ProjectionModel> ownerRef;

   public ProjectionSession(ProjectionContext context) {
      super(context);
      this.settingsRef = new WeakReference<>(context.getSourceCache());
      this.datasetRef = new WeakReference<>(context.getEllipsoidSource());
      this.params = new ProjectionParams();
      this.ownerRef = null;
   }

   @Override
   public boolean transformPoint(Point3D point, Point2D result) {
      // The owner is fetched again after toOffset because the weak reference may be cleared in
      // between.
      ProjectionModel owner = this.getOwner();
      boolean success = false;
      if (owner != null) {
         GeodeticPoint offset = new GeodeticPoint();
         boolean converted = owner.toOffset(point, offset);
         if (converted) {
            ProjectionModel currentOwner = this.getOwner();
            if (currentOwner != null) {
               ProjectionParams projection = this.getParams();
               ObliqueMercator.ForwardParams forward = new ObliqueMercator.ForwardParams();
               forward.ellipsoid = currentOwner.getEllipsoid();
               // Type 2 selects variant 1, with latOrigin and lonOrigin as offsetX and offsetY.
               // Any other type selects variant 2, with stdParallel1 and stdParallel2 as false
               // easting and northing. The same mapping appears in transformCoords and
               // computeParams, so a change must be made in all three.
               if (projection.type == 2) {
                  forward.variant = 1;
                  forward.offsetX = projection.latOrigin;
                  forward.offsetY = projection.lonOrigin;
               } else {
                  forward.variant = 2;
                  forward.falseEasting = projection.stdParallel1;
                  forward.falseNorthing = projection.stdParallel2;
               }

               // The remaining fields map by position, not by name: falseEasting, falseNorthing,
               // scaleFactor, rotation and gridScale feed centerLatitude, centralMeridian, scale,
               // azimuth and originLatitude.
               forward.centerLatitude = projection.falseEasting;
               forward.centralMeridian = projection.falseNorthing;
               forward.scale = projection.scaleFactor;
               forward.azimuth = projection.rotation;
               forward.originLatitude = projection.gridScale;
               forward.latitude = offset.latitude;
               forward.longitude = offset.longitude;
               ObliqueMercator.forward(forward);
               double easting = forward.easting;
               double northing = forward.northing;
               result.xCoord = easting;
               result.yCoord = northing;
               success = true;
            }

            // The result is zeroed when the projection step was not reached; the second check
            // below covers a missing owner or a failed toOffset.
            if (!success) {
               result.setZero();
            }
         } else {
            success = converted;
         }
      }

      if (!success) {
         result.setZero();
      }

      return success;
   }

   @Override
   public boolean transformCoords(Point2D point, LatLon result) {
      ProjectionParams projection = this.getParams();
      ProjectionModel owner = this.getOwner();
      // Only a missing owner fails this method; the inverse's output is copied without any check.
      boolean success = true;
      if (owner != null) {
         ObliqueMercator.InverseParams inverse = new ObliqueMercator.InverseParams();
         inverse.ellipsoid = owner.getEllipsoid();
         if (projection.type == 2) {
            inverse.variant = 1;
            inverse.offsetX = projection.latOrigin;
            inverse.offsetY = projection.lonOrigin;
         } else {
            inverse.variant = 2;
            inverse.falseEasting = projection.stdParallel1;
            inverse.falseNorthing = projection.stdParallel2;
         }

         inverse.centerLatitude = projection.falseEasting;
         inverse.centralMeridian = projection.falseNorthing;
         inverse.scale = projection.scaleFactor;
         inverse.azimuth = projection.rotation;
         inverse.originLatitude = projection.gridScale;
         inverse.x = point.xCoord;
         inverse.y = point.yCoord;
         ObliqueMercator.inverse(inverse);
         double first = inverse.latitude;
         double second = inverse.longitude;
         result.latitude = first;
         result.longitude = second;
      } else {
         success = false;
      }

      if (!success) {
         result.setZero();
      }

      return success;
   }

   @Override
   public String translate(String key) {
      // Falls back to the key itself once the registry has been collected.
      ProjectionRegistry registry = this.settingsRef.get();
      return registry == null ? key : registry.lookupString(key);
   }

   /**
    * Detaches the owner, restores default parameters and then saves them through loadParams, so
    * the stored entry is overwritten with defaults unless it is resolved or undefined.
    */
   @Override
   public boolean reset() {
      this.ownerRef = null;
      this.params = (new ProjectionParams()).copy();
      return this.loadParams();
   }

   @Override
   public ProjectionType getMethod() {
      return ProjectionType.rs_proj_HOM;
   }

   /**
    * Saves rather than loads: resolved or undefined entries return true without touching the
    * database.
    */
   @Override
   protected boolean loadParams() {
      if (this.resolved) {
         return true;
      }
      if (this.isUndefined()) {
         return true;
      }

      SqliteHelper database = this.datasetRef.get();
      ProjectionParams projection = this.getParams();
      // The order here must match the indices loadEntry parses: type, latOrigin, lonOrigin,
      // stdParallel1, stdParallel2, falseEasting, falseNorthing, scaleFactor, rotation, gridScale.
      // The type is written through AntennaCodes.toStorageValue and read back through
      // fromStorageValue.
      String[] values = new String[]{String.valueOf(AntennaCodes.toStorageValue(projection.type)), String.valueOf(projection.latOrigin), String.valueOf(projection.lonOrigin), String.valueOf(projection.stdParallel1), String.valueOf(projection.stdParallel2), String.valueOf(projection.falseEasting), String.valueOf(projection.falseNorthing), String.valueOf(projection.scaleFactor), String.valueOf(projection.rotation), String.valueOf(projection.gridScale)};
      int id = this.transformId;
      if (id >= 0) {
         // An update succeeds only when the save reports the same id back.
         if (ProjectionQueries.saveProjection(database, id, this, values) == id) {
            return true;
         }
      } else {
         // -1 asks for a new row; a non-negative result becomes this entry's id.
         int newId = ProjectionQueries.saveProjection(database, -1, this, values);
         if (newId >= 0) {
            this.transformId = newId;
            return true;
         }
      }

      return false;
   }

   /**
    * Results come back in the one-element arrays. latitudeTerms is handed to the owner's
    * getScaleAndConvergence and its first entry read afterwards. scaleFactor and correction are
    * written only when the owner is present and that call succeeds.
    */
   @Override
   public boolean computeParams(LatLon start, LatLon end, double[] latitudeTerms, double[] scaleFactor, double[] correction) {
      ProjectionParams projection = this.getParams();
      ProjectionModel owner = this.getOwner();
      boolean success;
      if (owner != null) {
         ObliqueMercator.ForwardParams forward = new ObliqueMercator.ForwardParams();
         forward.ellipsoid = owner.getEllipsoid();
         if (projection.type == 2) {
            forward.variant = 1;
            forward.offsetX = projection.latOrigin;
            forward.offsetY = projection.lonOrigin;
         } else {
            forward.variant = 2;
            forward.falseEasting = projection.stdParallel1;
            forward.falseNorthing = projection.stdParallel2;
         }

         forward.centerLatitude = projection.falseEasting;
         forward.centralMeridian = projection.falseNorthing;
         forward.scale = projection.scaleFactor;
         forward.azimuth = projection.rotation;
         forward.originLatitude = projection.gridScale;
         forward.latitude = start.latitude;
         forward.longitude = start.longitude;
         ObliqueMercator.forward(forward);
         double startEasting = forward.easting;
         double startNorthing = forward.northing;
         forward.latitude = end.latitude;
         forward.longitude = end.longitude;
         ObliqueMercator.forward(forward);
         double endEasting = forward.easting;
         double endNorthing = forward.northing;
         // The owner's scale and convergence terms are evaluated at the mean of the two latitudes.
         double meanLatitude = (start.latitude + end.latitude) * 0.5;
         double[] firstTerm = new double[1];
         double[] secondTerm = new double[1];
         success = owner.getScaleAndConvergence(meanLatitude, latitudeTerms, firstTerm, secondTerm);
         if (success) {
            double deltaEasting = endEasting - startEasting;
            double deltaNorthing = endNorthing - startNorthing;
            double direction = 0.0;
            // A vertical grid line skips atan2: deltaEasting 0 with deltaNorthing -5 gives
            // direction π, while +5 or 0 leaves it at 0. Every other line goes through
            // compassToMath.
            if (deltaEasting == 0.0) {
               if (deltaNorthing < 0.0) {
                  direction = 3.141592653589793;
               }
            } else {
               direction = GeoMath.compassToMath(Math.atan2(deltaNorthing, deltaEasting));
            }

            double cos = Math.cos(direction);
            double term = secondTerm[0];
            scaleFactor[0] = Ratios.scaledRatio(cos, cos, TrigPowerMath.cosPow(meanLatitude, 2.0, forward.ellipsoid.factor), 1.0, term);
            double reference;
            // The reference is the same field used as offsetX for type 2, or as false easting
            // otherwise, so the easting offsets are measured from it.
            if (projection.type == 2) {
               reference = projection.latOrigin;
            } else {
               reference = projection.stdParallel1;
            }

            double startOffset = startEasting - reference;
            double endOffset = endEasting - reference;
            correction[0] = GridConverter.convert(forward.scale, latitudeTerms[0], startOffset, endOffset);
         }
      } else {
         success = false;
      }

      return success;
   }

   /**
    * Returns a copy, so callers changing it leave the session's parameters untouched; every method
    * here only reads the copy.
    */
   public ProjectionParams getParams() {
      return this.params.copy();
   }

   /**
    * Null when setSystem was never called, was called with null, or the owner has been collected.
    */
   public ProjectionModel getOwner() {
      WeakReference<ProjectionModel> owner = this.ownerRef;
      if (owner == null) {
         return null;
      }
      return owner.get();
   }

   /**
    * The id is set first, so it stays set even when the UID lookup finds nothing and the method
    * returns false.
    */
   protected boolean loadEntry(int id) {
      this.transformId = id;
      this.transformCode = ProjectionQueries.getProjectionUid(this.datasetRef.get(), this.transformId);
      if (CoordOriginWriter.isEmpty(this.transformCode)) {
         return false;
      }

      // An undefined entry keeps its current parameters. Otherwise the parameters are replaced,
      // with defaults when the query yields null or fewer than ten values. A non-numeric stored
      // value throws NumberFormatException out of this method.
      if (!this.isUndefined()) {
         SqliteHelper database = this.datasetRef.get();
         int currentId = this.transformId;
         ProjectionParams loaded = new ProjectionParams();
         String[] values = ProjectionQueries.getProjectionParams(database, currentId);
         if (values != null && values.length >= 10) {
            loaded.type = AntennaCodes.fromStorageValue(Integer.parseInt(values[0]));
            loaded.latOrigin = Double.parseDouble(values[1]);
            loaded.lonOrigin = Double.parseDouble(values[2]);
            loaded.stdParallel1 = Double.parseDouble(values[3]);
            loaded.stdParallel2 = Double.parseDouble(values[4]);
            loaded.falseEasting = Double.parseDouble(values[5]);
            loaded.falseNorthing = Double.parseDouble(values[6]);
            loaded.scaleFactor = Double.parseDouble(values[7]);
            loaded.rotation = Double.parseDouble(values[8]);
            loaded.gridScale = Double.parseDouble(values[9]);
         }

         this.params = loaded;
      }

      return true;
   }

   /**
    * The listener is only reset, not stored.
    */
   @Override
   public void setListener(ResettableInt listener) {
      listener.reset();
   }

   /**
    * Always returns true. The owner is held weakly, so the caller must keep it referenced or later
    * transforms fail.
    */
   @Override
   public boolean setSystem(ProjectionModel owner) {
      if (owner == null) {
         this.ownerRef = null;
      } else {
         this.ownerRef = new WeakReference<>(owner);
      }

      return true;
   }
}
