/*
 * Holds one boolean that is set at construction and read through isEnabled.
 */
package events2;

public class Toggle {
    boolean enabled;

    public Toggle(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
