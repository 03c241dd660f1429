/*
 * Wraps one CoordHolder, set at construction and exposed only through getValue.
 */
package events2;

import app.activity.CoordHolder;

public class ContextHolder {
    private CoordHolder value;

    public ContextHolder(CoordHolder _value) {
        value = _value;
    }

    public CoordHolder getValue() {
        return value;
    }
}
