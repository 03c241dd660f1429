/*
 * Mutable boolean switch whose enabled field starts false.
 */
package app.gnss.cube;

public class Flag {
    public boolean enabled;

    public Flag() {
        enabled = false;
    }
}
