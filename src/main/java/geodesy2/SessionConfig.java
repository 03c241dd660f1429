/*
 * Holds a session's text fields, grid source, name and Android Context, and duplicates them
 * through copy, which wraps Object.clone.
 */
package geodesy2;

import android.content.Context;

import geo.transform.GridFileAccess;

public class SessionConfig implements Cloneable {
    public String title;
    public String subtitle;
    public String summary;
    public GridFileAccess source;
    public String note;

    public String name;
    public Context context;

    public SessionConfig copy() {
        try {
            // Object.clone makes a shallow copy that shares the same Context and GridFileAccess
            // objects; the exception cannot occur here because the class implements Cloneable.
            return (SessionConfig) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
    //end copy

}
