/*
 * Holds one sensor reading whose validity expires: isValid drops a reading older than 2000 ms.
 * Otherwise it requires the reading to be active and non-zero, with its limit moved off the 9999
 * default.
 */
package gnss.solution;

public final class SensorState implements Cloneable {

    public boolean active;
    public double value;
    public String label;
    public int index;
    public int step;
    public int limit;
    public int offset;
    public long timestamp;

    private int mode;

    public SensorState() {
        active = false;
        value = 0;
        label = "";
        index = 0;
        step = 0;
        mode = 0;
        limit = 9999;
        offset = 0;
        timestamp = -1;
    }

    /**
     * Copies every field, including the private mode; copying onto itself is skipped, and this is
     * returned so calls can be chained.
     */
    public SensorState copyFrom(SensorState src) {
        if (this != src) {
            this.active = src.active;
            this.value = src.value;
            this.label = src.label;
            this.index = src.index;
            this.step = src.step;
            this.mode = src.mode;
            this.limit = src.limit;
            this.offset = src.offset;
            this.timestamp = src.timestamp;
        }
        return this;
    }

    public int getMode() {
        return mode;
    }

    public boolean isValid() {
        boolean isValidData = false;
        try {
            // Side effect: a stale reading is deactivated here. For example, a timestamp 2500 ms
            // old sets active false and timestamp -1, while one exactly 2000 ms old still passes;
            // an active reading with a negative timestamp is deactivated too.
            if (active) {
                if (timestamp < 0)
                    active = false;
                else {
                    long delta = System.currentTimeMillis() - timestamp;
                    if (delta > 2000) {
                        active = false;
                        timestamp = -1;
                    }
                }
            }
            isValidData = active && value != 0 && limit != 9999;
        } catch (Exception e) {
        }
        return isValidData;
    }

    /**
     * Restores the constructor's defaults, so a reset reading fails isValid until it is filled in
     * again.
     */
    public void reset() {
        active = false;
        value = 0;
        label = "";
        index = 0;
        step = 0;
        mode = 0;
        limit = 9999;
        offset = 0;
        timestamp = -1;
    }

    public void setMode(int sensorMode) {
        this.mode = sensorMode;
    }

}
