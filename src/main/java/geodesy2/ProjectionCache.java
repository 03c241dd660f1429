/*
 * Builds coordinate transforms and caches them by name, loading their settings from the CSCS table
 * of the database supplied by the owning context. lookupSource first searches the in-memory list.
 * On a miss it resolves a non-temporary id to a row id with findIdByUid, reads that row's TYPE,
 * and has createOfType build and load the matching transform, which is then cached for later
 * calls. create builds an unloaded transform with a given or random code and does not add it to
 * the cache. The owner and the database are held through weak references, so either can vanish
 * once nothing else holds it.
 */
package geodesy2;

import android.database.Cursor;

import util.CoordOriginWriter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

import unnamed.AntennaCodes;

import app.files.SqliteHelper;

public class ProjectionCache implements SettingsProvider {
  private WeakReference<ProjectionContext> owner;
  private WeakReference<SqliteHelper> databaseRef;
  private ArrayList<CoordinateTransform> cache;

  /**
   * owner must be a RefSysDatabase, or the cast throws. Its ellipsoid source becomes the database
   * for every query.
   */
  public ProjectionCache(ProjectionContext owner) {
    this.owner = new WeakReference<>(owner);
    this.databaseRef = new WeakReference<>(((RefSysDatabase) owner).getEllipsoidSource());
    this.cache = new ArrayList<>(4);
  }

  @Override
  public CoordinateTransform lookupSource(String id) {
    CoordinateTransform tf = null;
    // Matching is case-insensitive on getName, and the first match wins.
    for (CoordinateTransform item : cache) {
      if (item.getName().equalsIgnoreCase(id)) {
        tf = item;
        break;
      }
    }
    // Temporary ids are never looked up in the database, so a temporary id that is not already
    // cached yields null.
    if (tf == null && !CoordOriginWriter.isTemporaryUid(id)) {
      int transformId = findIdByUid(id);
      if (transformId >= 0) {
        Cursor cursor = databaseRef.get().queryDistinct(true, "CSCS", new String[]{
          "TYPE"}, "ID = ?", new String[]{
          String.valueOf(transformId)}, null, null, null, "1");
        // Type 1 is used when the query finds no row or the cursor is null. Only a value read from
        // a found row passes through kindFromRow.
        int type = 1;
        if (cursor != null) {
          if (cursor.moveToFirst()) {
            type = cursor.getInt(0);
            cursor.close();
            type = AntennaCodes.kindFromRow(type);
          } else {
            cursor.close();
          }
        }
        // The new transform is cached only if the build succeeded. A kind with no case gives null,
        // and nothing is stored.
        tf = createOfType(type, transformId, true);
        if (tf != null) {
          cache.add(tf);
        }
      }
    }
    return tf;
  }

  /**
   * Each case builds one transform class bound to this cache. When isLoad is set, it records the
   * row id, looks up the stored uid, and fills the object from its CSCS row only if that uid is
   * valid and the object is not undefined. With isLoad false the object comes back unfilled, and
   * unknown kinds return null.
   */
  private CoordinateTransform createOfType(int kind, int transformId, boolean isLoad) {
  CoordinateTransform transform = null;
  switch (AntennaCodes.kindOf(kind)) {
    case 1: {
      Vitel2009Grid vitel2009 = new Vitel2009Grid(this);
      if (isLoad) {
        vitel2009.transformId = transformId;
        vitel2009.transformCode = androidx.lifecycle.TableAndVectorUtils.findCscsUidById(vitel2009.databaseRef.get(), vitel2009.transformId);
        if (!CoordOriginWriter.isInvalidId(vitel2009.transformCode) && !vitel2009.isUndefined()) {
          androidx.lifecycle.TableAndVectorUtils.loadCscsRow(vitel2009.databaseRef.get(), vitel2009.transformId, vitel2009);
        }
      }
      return vitel2009;
    }
    case 2: {
      Hit shift = new Hit(this);
      if (isLoad) {
        shift.transformId = transformId;
        shift.transformCode = androidx.lifecycle.TableAndVectorUtils.findCscsUidById(shift.databaseRef.get(), shift.transformId);
        if (!CoordOriginWriter.isInvalidId(shift.transformCode) && !shift.isUndefined()) {
          androidx.lifecycle.TableAndVectorUtils.loadCscsRow(shift.databaseRef.get(), shift.transformId, shift);
        }
      }
      return shift;
    }
    case 3: {
      Vitel2014Grid vitel2014 = new Vitel2014Grid(this);
      if (isLoad) {
        vitel2014.transformId = transformId;
        vitel2014.transformCode = androidx.lifecycle.TableAndVectorUtils.findCscsUidById(vitel2014.databaseRef.get(), vitel2014.transformId);
        if (!CoordOriginWriter.isInvalidId(vitel2014.transformCode) && !vitel2014.isUndefined()) {
          androidx.lifecycle.TableAndVectorUtils.loadCscsRow(vitel2014.databaseRef.get(), vitel2014.transformId, vitel2014);
        }
      }
      return vitel2014;
    }
    case 4: {
      CzechGridTransform czechGrid = new CzechGridTransform(this);
      if (isLoad) {
        czechGrid.transformId = transformId;
        czechGrid.transformCode = androidx.lifecycle.TableAndVectorUtils.findCscsUidById(czechGrid.databaseRef.get(), czechGrid.transformId);
        if (!CoordOriginWriter.isInvalidId(czechGrid.transformCode) && !czechGrid.isUndefined()) {
          androidx.lifecycle.TableAndVectorUtils.loadCscsRow(czechGrid.databaseRef.get(), czechGrid.transformId, czechGrid);
        }
      }
      return czechGrid;
    }
    case 5: {
      GridShiftTransform gridShift = new GridShiftTransform(this);
      if (isLoad) {
        gridShift.transformId = transformId;
        gridShift.transformCode = androidx.lifecycle.TableAndVectorUtils.findCscsUidById(gridShift.databaseRef.get(), gridShift.transformId);
        if (!CoordOriginWriter.isInvalidId(gridShift.transformCode) && !gridShift.isUndefined()) {
          androidx.lifecycle.TableAndVectorUtils.loadCscsRow(gridShift.databaseRef.get(), gridShift.transformId, gridShift);
        }
      }
      return gridShift;
    }
    case 6: {
      OperationHost osgbGrid = new OperationHost(this);
      if (isLoad) {
        osgbGrid.transformId = transformId;
        osgbGrid.transformCode = androidx.lifecycle.TableAndVectorUtils.findCscsUidById(osgbGrid.databaseRef.get(), osgbGrid.transformId);
        if (!CoordOriginWriter.isInvalidId(osgbGrid.transformCode) && !osgbGrid.isUndefined()) {
          androidx.lifecycle.TableAndVectorUtils.loadCscsRow(osgbGrid.databaseRef.get(), osgbGrid.transformId, osgbGrid);
        }
      }
      return osgbGrid;
    }
  }
  return transform;
}

  public CoordinateTransform create(int kind, String name, String code) {
    // Temporary codes are refused. A null code gets a random UUID, so each unnamed transform
    // receives its own code.
    if (code != null && CoordOriginWriter.isTemporaryUid(code)) {
      return null;
    }
    if (code == null) {
      code = UUID.randomUUID().toString();
    }
    // Passing −1 with isLoad false builds the object without touching the database before it is
    // named.
    CoordinateTransform createOfType = createOfType(kind, -1, false);
    if (createOfType != null) {
      ((AbstractTransform) createOfType).setCode(code);
      ((AbstractTransform) createOfType).setAlias(name);
      createOfType.reset();
    }
    return createOfType;
  }

  /**
   * This may return null once the owner is no longer referenced elsewhere.
   */
  public ProjectionContext getOwner() {
    return owner.get();
  }

  /**
   * Gives −1 for null, empty or temporary uids. Otherwise it returns the CSCS row id found by the
   * database helper.
   */
  public int findIdByUid(String uid) {
    int recordId = -1;
    if (uid == null) {
      return recordId;
    }
    if (uid.isEmpty()) {
      return recordId;
    }
    if (!CoordOriginWriter.isTemporaryUid(uid)) {
      return androidx.lifecycle.TableAndVectorUtils.findCscsIdByUid(databaseRef.get(), uid);
    }
    return recordId;
  }

  @Override
  public String lookupString(String input) {
    return input;
  }
}
