/*
 * The constructor wraps the given context, and the SQLite helper from its getEllipsoidSource, in
 * weak references held in local variables.
 */
package geodesy2;

import app.files.SqliteHelper;
import java.lang.ref.WeakReference;

public class WeakRefHolder {
    public WeakRefHolder(ProjectionContext context) {
        WeakReference<ProjectionContext> weakRef = null;
        WeakReference<SqliteHelper> dbRef = null;

        weakRef = new WeakReference<ProjectionContext>(context);
        dbRef = new WeakReference<SqliteHelper>(context.getEllipsoidSource());
    }
}
