/*
 * A mutable, serializable description of one coordinate system. It holds identity strings (key,
 * code, name), projection parameters, datum-transform settings, and an optional ParameterSet of
 * extra transform entries. copyFrom copies every field and duplicates the ParameterSet, so two
 * systems never share an entry list. resetToDefaults restores initializer values by copying from a
 * lazily created blank instance. equals and hashCode use key plus code only, while the comparator
 * orders by name and then code, ignoring case. The UUID helpers fill uuid or key with a random
 * UUID when the current value is empty or all-zero.
 */
package app.geodesy;

import coordsystem.type.ProjectionType;

import java.io.Serializable;
import java.util.Comparator;
import java.util.UUID;

public class CoordSystem implements Serializable {

  public CoordSystem() {
    super();
  }

  /**
   * Names are compared first, and codes only break a tie; for example, names "utm" and "UTM" tie,
   * and codes "b1" and "A2" then put "A2" first. Both arguments are cast to CoordSystem, and name
   * and code must be non-null.
   */
  public static Comparator<CoordSystem> nameComparator() {
    return new Comparator() {
      @Override
      public int compare(Object a, Object b) {
        CoordSystem cs1 = (CoordSystem) a;
        CoordSystem cs2 = (CoordSystem) b;
        int c = cs1.name.compareToIgnoreCase(cs2.name);
        if (c == 0) {
          c = cs1.code.compareToIgnoreCase(cs2.code);
        }
        return c;
      }
    };
  }

  /**
   * Returns this so calls can be chained, and copying an object onto itself does nothing. Strings
   * and enums are shared by reference, but transformParams is rebuilt through the ParameterSet
   * copy constructor. Editing entries on either object afterwards therefore leaves the other
   * unchanged, and a null source set stays null.
   */
  public CoordSystem copyFrom(CoordSystem src) {

    if (this != src) {

      key = src.key;

      name = src.name;
      code            = src.code;
      description     = src.description;

      falseEasting    = src.falseEasting;
      falseNorthing   = src.falseNorthing;
      projectType     = src.projectType;
      centralMeridian = src.centralMeridian;
      standardParallel = src.standardParallel;

      scaleFactor     = src.scaleFactor;
      standardParallel1 = src.standardParallel1;
      standardParallel2 = src.standardParallel2;

      latitudeOfOrigin  = src.latitudeOfOrigin;
      longitudeOfOrigin = src.longitudeOfOrigin;

      northing        = src.northing;

      offsetX         = src.offsetX;
      offsetY         = src.offsetY;

      useGeoid        = src.useGeoid;
      useTransform    = src.useTransform;
      transformType   = src.transformType;
      defaultTransformType = src.defaultTransformType;

      dx = src.dx;
      dy = src.dy;
      dz = src.dz;
      rx = src.rx;
      ry = src.ry;
      rz = src.rz;
      ds = src.ds;

      uuid = src.uuid;
      transformParams = src.transformParams != null ? new ParameterSet(src.transformParams) : null;

      remarks = src.remarks;

      source = src.source;
      lastModified = src.lastModified;
    }
    return this;
  }

  /*
    Existence check and instance creation are performed if absent.
    If an instance already exists and clearAfterCreate==true, clear it.
    If withNewUuid==true, perform 'ensureUuid' automatically.
   */
  public ParameterSet getOrCreateTransformParams(boolean withNewUuid, boolean clearAfterCreate) {
    // A newly created set is already empty, so clearAfterCreate only matters when a set exists.
    // Clearing in place keeps the same object, so earlier holders of the reference see the emptied
    // list.
    if (transformParams == null) {
      transformParams = new ParameterSet();
    } else if (clearAfterCreate) {
      transformParams.entries.clear(); // no need to create and assign from scratch
    }
    if (withNewUuid) {
      // Forcing assigns a uuid whenever the current one is empty or all-zero, even if the set has
      // no entries yet.
      ensureUuid(true);
    }
    return transformParams;
  }

  /**
   * Without force, a uuid is generated only once transform entries exist. An already valid uuid is
   * never replaced in either case.
   */
  public void ensureUuid(boolean force) {
    if (force || hasTransformEntries()) {
      if (!hasValidUuid()) {
        uuid = UUID.randomUUID().toString();
      }
    }
  }

  /**
   * The key must be non-null. Only an empty or all-zero key is replaced, so a set key survives
   * repeated calls.
   */
  public void ensureKey() {
    if (key.isEmpty() || key.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {
      key = UUID.randomUUID().toString();
    }
  }

  @Override
  public boolean equals(Object other) {
    boolean r = false;
    if (other instanceof CoordSystem) {
      CoordSystem other_cs = (CoordSystem)other;
      // The comparison is case-sensitive on key and code, and name and all numeric fields are
      // ignored. hashCode combines the same two fields, so equal objects hash alike.
      r = other_cs.key.equals(this.key) && other_cs.code.equals(this.code);
    }
    return r;

  }

  public boolean hasTransformEntries() {
    return transformParams != null && !transformParams.entries.isEmpty();
  }

  public boolean hasValidUuid() {
    return !uuid.isEmpty() && !uuid.equalsIgnoreCase("00000000-0000-0000-0000-000000000000");
  }

  public String key = ""; // UUID

  public String name = "";
  public String code = "";
  public String description = "";

  public double falseEasting = 0.;
  public double falseNorthing = 0.;
  public int projectType = ProjectionType.ProjectType_NULL.getCode();

  public double centralMeridian = 0.;
  public double standardParallel = 0.;
  public double scaleFactor = 0.;
  public double standardParallel1 = 0.;
  public double standardParallel2 = 0.;
  public double latitudeOfOrigin = 0.;
  public double longitudeOfOrigin = 0.;
  public double northing = 0.;
  public double offsetX = 0.;
  public double offsetY = 0.;

  public boolean useGeoid = false;
  public boolean useTransform = false;

  public TransformType transformType = TransformType.BursaWolf;
  public TransformType defaultTransformType = TransformType.BursaWolf;

  public double dx = 0.;
  public double dy = 0.;
  public double dz = 0.;
  public double rx = 0.;
  public double ry = 0.;
  public double rz = 0.;
  public double ds = 0.;

  public String uuid = "";

  /**
   * Null means no extra transform entries. getOrCreateTransformParams creates the set on demand.
   */
  public ParameterSet transformParams = null;
  public String source = "";
  public String remarks = "";
  public long lastModified = 0;

  /**
   * Copying a freshly constructed instance puts every field back to its initializer, which leaves
   * key and uuid empty and transformParams null.
   */
  public synchronized void resetToDefaults() {

    if  (defaultInstance == null) {
      defaultInstance = new CoordSystem();
    }

    copyFrom(defaultInstance);
  }

  /**
   * Created on first reset and only ever read as the source of copyFrom, which does not modify its
   * source.
   */
  private static CoordSystem defaultInstance = null;

  @Override
  public int hashCode() {
    // The local variable shadows the field, so the field is reached as this.code. The key hash and
    // code hash are combined by XOR.
    int code = key.hashCode();
    return code ^ this.code.hashCode();
  }

}
