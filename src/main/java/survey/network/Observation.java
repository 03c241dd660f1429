/*
 * Base for every network observation and point. It holds a weak reference to its NetworkAdjuster,
 * which subclasses use to read default variance parameters. It also has up to four generic data
 * slots, valid and marked flags, and an ObservationFlags record that it owns. Subclasses supply
 * the label, the point count and the observation type.
 */
package survey.network;

import java.lang.ref.WeakReference;

import model.BaseElement;

public abstract class Observation extends BaseElement {

    protected Object[] data;
    protected boolean valid;
    protected boolean marked;

    private ObservationFlags flags;
    /**
     * Weak, so an observation does not keep its adjuster alive; get() on it returns null once the
     * adjuster is gone, or from the start when null was passed in.
     */
    protected WeakReference<NetworkAdjuster> adjustment;

    public Observation(NetworkAdjuster adjust) {
        super(1);
        adjustment = new WeakReference<>(adjust);
        valid = true;
        marked = false;
        data = null;
        flags = new ObservationFlags();
    }

    public abstract String getLabel();
    public abstract int getPointCount();
    public abstract ObservationType getType();

    /**
     * Returns null for a negative or too-large index and before any setData call, because the
     * array is only created on the first write.
     */
    public Object getData(int index) {
        if (data == null || index < 0 || index >= data.length) {
            return null;
        }
        return data[index];
    }

    public ObservationFlags getFlags() {
        return flags;
    }

    /**
     * Only indexes 0 to 3 are accepted. The first successful call allocates all four slots, so
     * unwritten slots then read as null.
     */
    public boolean setData(int index, Object value) {
        if (index < 0 || index > 3) {
            return false;
        }

        if (data == null) {
            data = new Object[4];
        }
        data[index] = value;
        return true;
    }

    /**
     * Copies field by field into the flags object this observation already owns, so the caller's
     * object is never stored. Passing null restores the same values the ObservationFlags
     * constructor sets.
     */
    public void setFlags(ObservationFlags flags) {
        if (flags == null) {
            this.flags.constrained = false;
            this.flags.fixed = false;
            this.flags.order = -1;
            this.flags.index = -1;
            this.flags.group = 0;
            this.flags.count = 0;
        } else {
            this.flags.fixed = flags.fixed;
            this.flags.constrained = flags.constrained;
            this.flags.order = flags.order;
            this.flags.group = flags.group;
            this.flags.index = flags.index;
            this.flags.count = flags.count;
        }
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
