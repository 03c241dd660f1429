/*
 * Keeps an in-memory list of projection sessions and resolves names against it, falling back to a
 * database lookup. openSession builds and loads an ItalyCsPoleSettings for a code and registers it
 * unless it is transient. Owner and data source are held weakly, so the registry does not keep
 * them alive.
 */
package geodesy2;

import androidx.lifecycle.TableAndVectorUtils;
import util.CoordOriginWriter;
import app.files.SqliteHelper;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

public class SessionRegistry implements StringTranslator {

  private final ArrayList<ProjectionMarker> sessions;

  private final WeakReference<ProjectionContext> ownerRef;

  private final WeakReference<SqliteHelper> dataRef;

  /**
   * The owner must also be a RefSysDatabase, since it is cast to one to get the ellipsoid source;
   * otherwise a ClassCastException is thrown.
   */
  public SessionRegistry(ProjectionContext owner) {
    this.ownerRef = new WeakReference<ProjectionContext>(owner);
    this.dataRef =
        new WeakReference<SqliteHelper>(((RefSysDatabase) owner).getEllipsoidSource());
    this.sessions = new ArrayList<ProjectionMarker>(4);
  }

  @Override
  public String translate(String text) {
    return text;
  }

  /**
   * A null slotId clears id and gets a random UUID code. An excluded slotId returns null.
   * Otherwise id stays true only when the caller passed true and the slot is transient.
   */
  public ProjectionMarker openSession(String alias, boolean id, String slotId) {
    if (slotId == null) {
      id = false;
    } else if (CoordOriginWriter.isExcluded(slotId)) {
      return null;
    } else {
      if (!id || !CoordOriginWriter.isTransient(slotId)) {
        id = false;
      }
    }

    if (slotId == null) {
      slotId = UUID.randomUUID().toString();
    }

    ItalyCsPoleSettings result = new ItalyCsPoleSettings(this);
    result.setCode(slotId);
    result.setCode(slotId);
    result.setAlias(alias);
    if (!result.isUndefined()) {
      String str = result.transformCode;
      // Il risultato del confronto non viene usato.
      if (!str.equals("SYSTEM.ICSP.SARDEGNAIDEALPT") && !str.equals("SYSTEM.ICSP.ALESSANDRIA")
          && !str.equals("SYSTEM.ICSP.VERCELLIPI") && !str.equals("SYSTEM.ICSP.CANCELLO")
          && !str.equals("SYSTEM.ICSP.MONTECASTELLUCCIO") && !str.equals("SYSTEM.ICSP.FORTEDIAMANTE")
          && !str.equals("SYSTEM.ICSP.FRANCOLISE") && !str.equals("SYSTEM.ICSP.LECCE")
          && !str.equals("SYSTEM.ICSP.LODI") && !str.equals("SYSTEM.ICSP.MARIGLIANO")
          && !str.equals("SYSTEM.ICSP.MINEO") && !str.equals("SYSTEM.ICSP.MONTEBIGNONE")
          && !str.equals("SYSTEM.ICSP.MONTEBRONZONE") && !str.equals("SYSTEM.ICSP.MONTEBRUTTO")
          && !str.equals("SYSTEM.ICSP.MONTECAIRO") && !str.equals("SYSTEM.ICSP.MONTEETNA")
          && !str.equals("SYSTEM.ICSP.MONTEOCRE") && !str.equals("SYSTEM.ICSP.MONTEPALOMBO")
          && !str.equals("SYSTEM.ICSP.MONTEPENNINO") && !str.equals("SYSTEM.ICSP.MONTEPETRELLA")
          && !str.equals("SYSTEM.ICSP.MONTETERMINIO") && !str.equals("SYSTEM.ICSP.MONTETITONE")
          && !str.equals("SYSTEM.ICSP.PORDENONE") && !str.equals("SYSTEM.ICSP.PORTONOVO")
          && !str.equals("SYSTEM.ICSP.SIENA") && !str.equals("SYSTEM.ICSP.TARANTO")
          && !str.equals("SYSTEM.ICSP.URBINO") && !str.equals("SYSTEM.ICSP.GE-MONTEMARIO")
          && !str.equals("SYSTEM.ICSP.CF-MONTEMARIO")) {
        str.equals("SYSTEM.ICSP.MONTEALBURNO");
      }
    }

    result.params = new ProjectionParams2();
    result.loadParams();

    // Sessions opened with id true are returned but never listed, so hasSession's list search
    // cannot find them.
    if (!id) {
      this.sessions.add(result);
    }

    return result;
  }

  /**
   * Names are matched case-insensitively against listed sessions first, and a null name matches
   * none there. Otherwise a null, empty or excluded name gives false, and any other name is true
   * only if findCscsIdByUid returns 0 or more.
   */
  public boolean hasSession(String name) {
    Object comparison = null;
    for (ProjectionHost2 candidate : this.sessions) {
      if ((candidate.getName()).equalsIgnoreCase(name)) {
        comparison = candidate;
        break;
      }
    }

    if (comparison == null) {
      int projectionId = -1;
      if (name != null
          && !name.isEmpty()
          && !CoordOriginWriter.isExcluded(name)) {
        projectionId = TableAndVectorUtils.findCscsIdByUid(this.dataRef.get(), name);
      }

      return projectionId >= 0;
    }

    return true;
  }

  /**
   * Returns null once the owner has been garbage collected.
   */
  public ProjectionContext getOwner() {
    return this.ownerRef.get();
  }
}
