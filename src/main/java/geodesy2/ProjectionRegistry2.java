/*
 * Creates projection objects from the Projections table of the owner's database and keeps a
 * separate list of temporary, unsaved projections. Stored projections are found by uid:
 * findIdByUid gives the row id, then getProjection reads that row's TYPE, and createOfType builds
 * and loads a fresh instance on every call. getProjectionFor builds an empty projection and names
 * it with a generated TEMPORARY. uid. It keeps that projection in the list, where getProjection
 * and findIdByUid find it until isKnown removes it.
 */
package geodesy2;

import android.database.Cursor;

import com.bratania.stxrefsys.ProjectionType;

import util.CoordOriginWriter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.files.SqliteHelper;
import app.files.StringFormat;

public class ProjectionRegistry2 implements ProjectionRegistry {
  private final WeakReference<ProjectionContext> owner;
  private final WeakReference<SqliteHelper> databaseRef;
  /**
   * Temporary projections are kept in creation order. findIdByUid numbers them by position, so
   * removing one shifts the ids of every entry after it.
   */
  private final List<DatumTransformer> projections;
  /**
   * This counter feeds the generated temporary uids. It only grows, so a removed uid is not issued
   * again.
   */
  private int nextTempId;

  /**
   * ctx must be a RefSysDatabase, or the cast throws.
   */
  public ProjectionRegistry2(ProjectionContext ctx) {
    owner = new WeakReference<>(ctx);
    databaseRef = new WeakReference<>(((RefSysDatabase) ctx).getEllipsoidSource());
    nextTempId = 0;
    projections = new ArrayList<>(4);
  }

  /** The case label of each ProjectionType ordinal: the class built reports that type (getProjectionType). */
  private static final int[] CASE_OF_ORDINAL = {0, 5, 10, 12, 7, 2, 16, 15, 0, 0, 11, 1, 14, 13, 4, 3, 6, 17, 18, 19, 20, 21};

  /**
   * With load set, the new object reads the stored parameters of row code through its class's own
   * loader. Code −1 with load false gives an unfilled object. Labels 17 and 18 share one class, as
   * do 19 and 20.
   */
  private DatumTransformer createOfType(ProjectionType projType, int code, boolean load) {
    // The case labels are positions of a switch map, not ordinals: CASE_OF_ORDINAL gives each
    // type's label. NotValid, LCC1SP and CS_Italy give null.
    switch (CASE_OF_ORDINAL[projType.ordinal()]) {
      case 1:
        ProjectionRefSys refSys = new ProjectionRefSys(owner.get());
        if (load) refSys.loadSystemIndex(code);
        return refSys;
      case 2:
        GridPelveBex gridRef = new GridPelveBex(owner.get());
        if (load) gridRef.selectProjection(code);
        return gridRef;
      case 3:
        WebMercatorTransform webMerc = new WebMercatorTransform(owner.get());
        if (load) webMerc.selectRecord(code);
        return webMerc;
      case 4:
        EovCoordinateSystem eov = new EovCoordinateSystem(owner.get());
        if (load) eov.setPelveBexCode(code);
        return eov;
      case 5:
        ProjectedRefSys projRef = new ProjectedRefSys(owner.get());
        if (load) projRef.selectGridIndex(code);
        return projRef;
      case 6:
        EovTransform eovTf = new EovTransform(owner.get());
        if (load) eovTf.selectRecord(code);
        return eovTf;
      case 7:
        TransverseMercatorTransform trans = new TransverseMercatorTransform(owner.get());
        if (load) trans.selectTransform(code);
        return trans;
      case 10:
        TransverseMercatorProjection tm = new TransverseMercatorProjection(owner.get());
        if (load) tm.readParams(code);
        return tm;
      case 11:
        StereoProjection stereoProj = new StereoProjection(owner.get());
        if (load) stereoProj.selectDatum(code);
        return stereoProj;
      case 12:
        UtmCoordinateSystem utm = new UtmCoordinateSystem(owner.get());
        if (load) utm.applyCode(code);
        return utm;
      case 13:
        RefSysProjection sysProj = new RefSysProjection(owner.get());
        if (load) sysProj.loadParams(code);
        return sysProj;
      case 14:
        StereoSystem stereoSys = new StereoSystem(owner.get());
        if (load) stereoSys.loadStoredParams(code);
        return stereoSys;
      case 15:
        LccTwoParallelSystem lcc = new LccTwoParallelSystem(owner.get());
        if (load) lcc.selectIndex(code);
        return lcc;
      case 16:
        ProjectionSession session = new ProjectionSession(owner.get());
        if (load) session.loadEntry(code);
        return session;
      case 17:
      case 18:
        KrovakTransform krovak = new KrovakTransform(owner.get());
        if (load) krovak.loadParams(code);
        return krovak;
      case 19:
      case 20:
        KrovakModifiedProjection krovakMod = new KrovakModifiedProjection(owner.get());
        if (load) krovakMod.readParams(code);
        return krovakMod;
      case 21:
        RotatedMapView rotView = new RotatedMapView(owner.get());
        if (load) rotView.setDisplayMode(code);
        return rotView;
      default:
        return null;
    }
  }

  @Override
  public DatumTransformer getProjection(String uidOrName) {
    int code;

    // Temporary uids are served only from the list, matched case-sensitively, and never read from
    // the database.
    if (CoordOriginWriter.isTemporaryUid(uidOrName)) {
      for (DatumTransformer tmp : projections) {
        if (uidOrName.equals(tmp.getName())) {
          return tmp;
        }
      }
      return null;
    } else {
      code = findIdByUid(uidOrName);
      if (code < 0) {
        return null;
      }
    }

    // If the database is gone or the row is missing, the type stays rs_proj_NotValid and the
    // result is null.
    ProjectionType type = ProjectionType.rs_proj_NotValid;
    SqliteHelper db = databaseRef.get();
    if (db != null) {
      Cursor cursor = db.queryDistinct(true, "Projections", new String[]{"TYPE"},
          "ID = ?", new String[]{String.valueOf(code)}, null, null, null, "1");
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          type = ProjectionType.fromCode(cursor.getInt(0));
        }
        cursor.close();
      }
    }
    // Stored projections are not cached, so each call returns a new object.
    DatumTransformer projection = createOfType(type, code, true);
    return projection == null ? null : projection;
  }

  @Override
  public DatumTransformer getProjectionFor(ProjectionType type) {
    DatumTransformer projection = createOfType(type, -1, false);
    if (projection != null) {
      StringBuilder prefix = new StringBuilder("TEMPORARY.");
      // The two %04X groups take the high and low 16 bits of the counter. For example, a counter
      // of 70000 gives 0001 and 1170.
      String uid = StringFormat.format("%04X-%04X",
          new Object[]{nextTempId / 65536, nextTempId % 65536}, prefix);
      nextTempId++;
      ((AbstractTransform)projection).setCode(uid);
      // Only projections of a buildable type are added to the list and use up a counter value.
      projection.reset();
      projections.add(projection);
    }
    return projection;
  }

  /**
   * Returns true only when a temporary uid is found in the list, and it removes that entry as a
   * side effect. Stored uids always give false.
   */
  @Override
  public boolean isKnown(String uid) {
    if (!CoordOriginWriter.isTemporaryUid(uid)) {
      return false;
    } else {
      // Scanning from the end finds the last entry with that name and removes it by index.
      for (int i = projections.size() - 1; i >= 0; i--) {
        if (projections.get(i).getName().equals(uid)) {
          projections.remove(i);
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Refuses temporary uids. Otherwise it builds an unfilled projection named by uid and alias,
   * which is not added to the temporary list.
   */
  public DatumTransformer createNamed(ProjectionType type, String name, String uid) {
    if (CoordOriginWriter.isTemporaryUid(uid)) {
      return null;
    }
    DatumTransformer projection = createOfType(type, -1, false);
    if (projection == null) {
      return null;
    }
    ((AbstractTransform)projection).setCode(uid);
    ((AbstractTransform)projection).setAlias(name);
    projection.reset();
    return projection;
  }

  /**
   * Returns −1 for a null or empty uid, for a collected database, or for a uid with no match.
   */
  public int findIdByUid(String uuid) {
    if (uuid == null) {
      return -1;
    }
    if (uuid.isEmpty()) {
      return -1;
    }
    if (databaseRef.get() == null) {
      return -1;
    }
    if (!CoordOriginWriter.isTemporaryUid(uuid)) {
      int codeValue = -1;
      SqliteHelper db = databaseRef.get();
      if (db != null && !uuid.isEmpty()) {
        // With the limit "1", only the first matching row's ID is read.
        Cursor cursor = db.queryDistinct(true, "Projections", new String[]{"ID", "UID"},
            "UID = ?", new String[]{uuid}, null, null, null, "1");
        if (cursor != null) {
          if (cursor.moveToFirst()) {
            codeValue = cursor.getInt(0);
          }
          cursor.close();
        }
      }
      return codeValue;
    } else {
      // temporary projections are numbered by their position in the list
      int counter = 1610612736;
      for (DatumTransformer proj : projections) {
        if (uuid.equals(proj.getName())) {
          return counter;
        }
        counter++;
      }
      return -1;
    }
  }

  @Override
  public String lookupString(String input) {
    return input;
  }
}
