/*
 * Mutable flag record for an observation: constraint and fixed booleans plus order, index, group
 * and count, starting at false, false, -1, -1, 0 and 0.
 */
package survey.network;

public class ObservationFlags {

    public boolean constrained;
    public boolean fixed;

    public int order;
    public int index;
    public int group;
    public int count;

    public ObservationFlags() {
        constrained = false;
        fixed = false;
        order = -1;
        index = -1;
        group = 0;
        count = 0;
    }

}
