/*
 * Describes a named point by x, y and z with a radius, all zero and the name empty by default; it
 * is serialisable.
 */
package app.gnss2;

import java.io.Serializable;

public class NamedLocation implements Serializable {
    public String name;
    public double x;
    public double y;
    public double z;
    public double radius;

    public NamedLocation() {
        super();
        this.name = "";
        this.x = 0.0;
        this.y = 0.0;
        this.z = 0.0;
        this.radius = 0.0;
    }

    // The given location is not read; the new one carries only the name.
    public static NamedLocation create(final NamedLocation template, final String name) {
        final NamedLocation location = new NamedLocation();
        location.name = name;
        location.x = 0.0;
        location.y = 0.0;
        location.z = 0.0;
        location.radius = 0.0;
        return location;
    }
}
