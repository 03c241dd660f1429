/*
 * Checks whether a requested size pair can be shown as a single uniform factor applied to the
 * current scale. It remembers the last accepted factor. The scale and minimum setters ignore
 * non-positive values, so the scale divisors stay positive.
 */
package scale;

public class ScaleGuard {
        /**
         * Reference sizes that the inputs are divided by; each factor is checked by multiplying
         * these back.
         */
        private double  scaleX     = 100.0;
        private double  scaleY     = 100.0;
        /**
         * Last factor accepted by isWithinLimits; 1.0 until a check succeeds.
         */
        private double  lastValue  = 1.0;
        private double  minX= 1.0;
        private double  minY= 1.0;
        private double  maxX= 32000.0;
        private double  maxY= 32000.0;

    // Takes the smaller of the two scaled ratios and accepts it only if both scaled sizes stay within the limits.
    public boolean isWithinLimits(double x, double y) {
        try {
            double valueX    = Math.abs(x) / scaleX;
            double valueY    = Math.abs(y) / scaleY;
            double value;
            if (valueX <= valueY) {
                // For positive inputs this reduces to the smaller ratio. With scale 100, x=50 and
                // y=200: ratios 0.5 and 2, value 200*0.5/2/100 = 0.5, giving sizes 50 and 50,
                // which pass.
                value = y * valueX / valueY / scaleY;
            } else {
                value = x * valueY / valueX / scaleX;
            }
            boolean result = true;
            try {
                x = scaleX * value;
                y = scaleY * value;
                // Zero for both inputs gives NaN; every comparison with NaN is false, so the check
                // fails and lastValue is kept.
                if (!(x >= minX && y >= minY && x <= maxX && y <= maxY))
                    result = false;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            // A failed check leaves the previous factor in place.
            if (result) lastValue = value;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public double getLastValue() {
        return lastValue;
    }

    /**
     * Both values must be positive, or neither scale changes.
     */
    public void setScale(double x, double y) {
        if (x > 0 && y > 0) {
            scaleX = x;
            scaleY = y;
        }
    }

    /**
     * Same all-or-nothing rule as setScale: a non-positive value leaves both minimums unchanged.
     */
    public void setMinimum(double minX, double minY) {
        if (minX > 0 && minY > 0) {
            this.minX = minX;
            this.minY = minY;
        }
    }
}
