/*
 * Holds Italian pole parameters for a transform and writes them to the ItalyCSPoles table.
 * translate forwards to the owning StringTranslator through a weak reference and returns the key
 * itself once that owner is gone. loadParams saves rather than loads: it returns true at once when
 * the entry is resolved or undefined. Otherwise it inserts a new row when no id is set yet, and
 * updates the existing row by ID when one is.
 */
package geodesy2;

import android.content.ContentValues;
import app.files.SqliteHelper;
import java.lang.ref.WeakReference;

public class ItalyCsPoleSettings extends AbstractTransform implements ProjectionMarker {
   private final WeakReference<StringTranslator> ownerRef;
   protected ProjectionParams2 params;

   public ItalyCsPoleSettings(StringTranslator owner) {
      // The owner must also be a SessionRegistry, otherwise the cast throws before the object is
      // built.
      super(((SessionRegistry) owner).getOwner());
      this.ownerRef = new WeakReference<>(owner);
      this.params = new ProjectionParams2();
   }

   @Override
   public String translate(String key) {
      StringTranslator translator = this.ownerRef.get();
      return translator == null ? key : translator.translate(key);
   }

   @Override
   protected boolean loadParams() {
      if (this.resolved) {
         return true;
      } else if (this.isUndefined()) {
         return true;
      } else {
         SqliteHelper database = this.databaseRef.get();
         ProjectionParams2 poles = this.getParams();
         ContentValues values = new ContentValues();
         values.put("UID", this.getName());
         values.put("NAME", this.getAlias());
         // Columns are filled from params fields by position, not by matching names; whatever
         // reads this table must use the same pairing.
         values.put("BESSELLAT", poles.centralMeridian);
         values.put("BESSELLON", poles.latitudeOfOrigin);
         values.put("HAYFORDLAT", poles.scale);
         values.put("HAYFORDLON", poles.falseEasting);
         values.put("WGS84LAT", poles.azimuth);
         values.put("WGS84LON", poles.offsetX);
         values.put("ROTATION", poles.falseNorthing);
         values.put("FALSEORGX", poles.offsetY);
         values.put("FALSEORGY", poles.meridianConvergence);
         values.put("SHOWHAYFORDFROMGW", Integer.valueOf(poles.enabled ? 1 : 0));
         int id = this.getTransformId();
         if (id < 0) {
            // The insert's result becomes the id even when it is negative, and a negative result
            // reports failure.
            id = (int) database.insertRow("ItalyCSPoles", "", values);
            this.setTransformId(id);
            return id >= 0;
         } else {
            values.put("ID", Integer.valueOf(id));
            // Succeeds when at least one row is updated.
            return database.updateRows("ItalyCSPoles", values, "ID = ?", new String[]{String.valueOf(id)}) != 0;
         }
      }
   }

   /**
    * Returns the live object, so changes made by callers are what the next save writes.
    */
   public ProjectionParams2 getParams() {
      return this.params;
   }
}
