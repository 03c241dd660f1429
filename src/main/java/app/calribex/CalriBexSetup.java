/*
 * Keeps head offset deltas and an active setup number, stores them as string key-value pairs, and
 * turns them into a target point for a head beside a segment. Setup types that AntennaCodes.typeOf
 * maps to 1 or 2 both resolve to one shared HeadOffset, so edits through either type change the
 * same numbers. load and save walk AntennaCodes.setupTypes, skip disabled types and use matching
 * key names. computeOffset reads the deltas, may correct them for sensor roll and pitch, rotates
 * them along the segment and fills a reusable CalriBexState.
 */
package app.calribex;


import geo.GeoMath;
import app.files.Line;
import app.files.Point3D;

import numeric.MathUtil;

import app.gnss.cube.SensorState;

import java.util.HashMap;

import unnamed.AntennaCodes;

public class CalriBexSetup {

    /**
     * The one offset record that getSetup hands out for every accepted type; reset replaces it,
     * while copyFrom and load write into it.
     */
    private HeadOffset setup;

    /**
     * Holds the setup type, not the stored code: load converts through codeToSetup and save back
     * through setupToCode.
     */
    private int activeSetup;

    /**
     * Result of computeOffset; a caller can pass an instance back in so its members are refilled
     * rather than reallocated.
     */
    public static final class CalriBexState {

        /**
         * False when the segment gave no line; the geometric fields then keep whatever they held
         * before.
         */
        public boolean valid;

        public int type;

        public boolean active;

        /**
         * computeOffset zeroes position, puts the rotated offset in velocity and the head
         * coordinates in rotation.
         */
        public Point3D position;
        public Point3D velocity;
        public Point3D rotation;

        public Point3D targetVelocity;
        /**
         * Set true when the tilt correction ran and false when it was skipped; left untouched when
         * there is no line.
         */
        public boolean locked;

        /**
         * transform is the segment line moved through the target; inverseTransform is that line
         * turned 90 degrees about the target.
         */
        public Line transform;
        public Line inverseTransform;

        public CalriBexState()
        {
            this.valid = false;
            this.type = 1;
            this.active = false;
            this.position = new Point3D();
            this.velocity = new Point3D();
            this.rotation = new Point3D();
            this.targetVelocity = new Point3D();
            this.locked = false;
            this.transform = new Line();
            this.inverseTransform = new Line();
        }

        /**
         * Writes other's coordinates and line data into this state's own Point3D and Line objects,
         * so references to them stay attached to this state.
         */
        public void copyFrom(CalriBexState other)
        {
            this.valid = other.valid;
            this.type = other.type;
            this.active = other.active;
            this.position.set3D(other.position);
            this.velocity.set3D(other.velocity);
            this.rotation.set3D(other.rotation);
            this.targetVelocity.set3D(other.targetVelocity);
            this.locked = other.locked;
            this.transform.copyFrom(other.transform);
            this.inverseTransform.copyFrom(other.inverseTransform);
        }

    }

    public static final class HeadOffset {

        public double deltaX, deltaY, deltaZ;

        /**
         * Types mapping to 1 or 2 zero the deltas explicitly; any other type returns early, which
         * still leaves all three at 0.0, the default for double fields.
         */
        public HeadOffset(int type)
        {
            switch (AntennaCodes.typeOf(type))
            {
                default:
                    return;

                case 1:
                case 2:
            }

            this.deltaX = 0.0;
            this.deltaY = 0.0;
            this.deltaZ = 0.0;
        }

        public HeadOffset(HeadOffset other)
        {
            this.deltaX = other.deltaX;
            this.deltaY = other.deltaY;
            this.deltaZ = other.deltaZ;
        }

    }

    public CalriBexSetup()
    {
        reset();
    }

    /**
     * reset must run first so setup exists before copyFrom writes deltas into it.
     */
    public CalriBexSetup(CalriBexSetup other)
    {
        reset();

        copyFrom(other);
    }

    /**
     * Writes into the existing setup object rather than replacing it, so HeadOffset references
     * given out without safeCopy see the copied values.
     */
    public synchronized void copyFrom(CalriBexSetup other)
    {
        if (other == this) { return; }

        this.activeSetup = other.activeSetup;

        this.setup.deltaY = other.setup.deltaY;
        this.setup.deltaX = other.setup.deltaX;
        this.setup.deltaZ = other.setup.deltaZ;
    }

    public synchronized int getActiveSetup()
    {
        return activeSetup;
    }

    /**
     * Returns null for types that typeOf maps to neither 1 nor 2. Without safeCopy the live shared
     * object comes back and changing it changes this setup; with safeCopy the caller gets a
     * detached duplicate.
     */
    public synchronized HeadOffset getSetup(int setupType, boolean safeCopy)
    {
        HeadOffset result = null;

        switch (AntennaCodes.typeOf(setupType))
        {
            case 1:
                result = this.setup;
                break;

            case 2:
                result = this.setup;
                break;
        }
        if ( (result != null) && safeCopy)
        {
            result = new HeadOffset(result);
        }

        return result;
    }

    /**
     * Missing, empty or unparsable entries keep the current value: the active setup falls back to
     * the code of setup 2 and each delta to what the shared offset holds; parse failures only
     * print a stack trace.
     */
    public void load(HashMap<String, String> values)
    {
        String setupKey, propertyKey;

        int activeSetupCode = AntennaCodes.setupToCode(2);

        {
            setupKey = "calribex_activesetup";

            String setupCodeString = values.get(setupKey);
            if ( (setupCodeString != null) && !setupCodeString.isEmpty())
            {
                try {
                    activeSetupCode = Integer.parseInt(setupCodeString);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            this.activeSetup = AntennaCodes.codeToSetup(activeSetupCode);
        }

        HeadOffset offsets;

        for (int setupType : AntennaCodes.setupTypes())
        {
            if (!AntennaCodes.isEnabled(setupType)) { continue; }

            // Enabled types 1 and 2 get the same live object, so keys read for a later type in the
            // loop override those read for an earlier one.
            offsets = getSetup(setupType, false);

            // Keys take the form calribex_setup_<code>_delta_X, and likewise for Y and Z.
            setupKey = "calribex_setup_" + AntennaCodes.setupToCode(setupType) + "_";

            propertyKey = setupKey + "delta_X";
            offsets.deltaX = readDouble(values, propertyKey, offsets.deltaX);

            propertyKey = setupKey + "delta_Y";
            offsets.deltaY = readDouble(values, propertyKey, offsets.deltaY);

            propertyKey = setupKey + "delta_Z";
            offsets.deltaZ = readDouble(values, propertyKey, offsets.deltaZ);
        }
    }

    /**
     * Any HeadOffset returned earlier without safeCopy is detached from this object once setup is
     * replaced.
     */
    public synchronized void reset()
    {
        this.activeSetup = 2;
        this.setup = new HeadOffset(2);
    }

    public synchronized void setActiveSetup(int setupType)
    {
        this.activeSetup = setupType;
    }

    /**
     * Uses load's key scheme, so a saved map loads back to the same values; types sharing the
     * offset write identical deltas under their own codes.
     */
    public void save(HashMap<String, String> values)
    {
        String setupKey, propertyKey;

        int activeSetupCode = AntennaCodes.setupToCode(activeSetup);
        {
            setupKey = "calribex_activesetup";

            values.put(setupKey, String.valueOf(activeSetupCode));
        }

        HeadOffset offsets;

        for (int setupType : AntennaCodes.setupTypes())
        {
            if (!AntennaCodes.isEnabled(setupType)) { continue; }

            offsets = getSetup(setupType, false);

            setupKey = "calribex_setup_" + AntennaCodes.setupToCode(setupType) + "_";

            propertyKey = setupKey + "delta_X";
            values.put(propertyKey, String.valueOf(offsets.deltaX));

            propertyKey = setupKey + "delta_Y";
            values.put(propertyKey, String.valueOf(offsets.deltaY));

            propertyKey = setupKey + "delta_Z";
            values.put(propertyKey, String.valueOf(offsets.deltaZ));
        }
    }

    /**
     * Returns defaultValue for null, empty or unparsable text; parseDouble also accepts strings
     * such as NaN and Infinity.
     */
    protected double readDouble(HashMap<String, String> values, String key, double defaultValue)
    {
        String rawValue = values.get(key);
        if ( (rawValue != null) && !rawValue.isEmpty())
        {
            try {
                return Double.parseDouble(rawValue);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return defaultValue;
    }

    /**
     * Fills outputState, or a new state when it is null, and returns it. headPosition is changed
     * in place: non-finite x and y, or an invalid z, become 0. With no line only valid, type and
     * active are written.
     */
    public synchronized CalriBexState computeOffset(int setupType, Point3D headPosition, boolean headActive,
                                                      Point3D sideA, Point3D sideB, SensorState sensorState,
                                                      double headDistance, CalriBexState outputState)
    {
        if (outputState == null)
        {
            outputState = new CalriBexState();
        }

        if (!headPosition.isFiniteCoords())
        {
            headPosition.xCoord = 0.0;
            headPosition.yCoord = 0.0;
        }
        if (!headPosition.hasValidZ())
        {
            headPosition.zCoord = 0.0;
        }

        // compute segment line equation

        boolean hasLine;

        double lineCoefA = 0.0, lineCoefB = 0.0, lineCoefC = 0.0;
        {
            double deltaX, deltaY;

            // The line a·x + b·y + c = 0 built here passes through both endpoints: for A=(0,0) and
            // B=(3,4), (a,b) is proportional to (-4,3), c is 0, and -4·3 + 3·4 = 0.
            deltaX = sideB.xCoord - sideA.xCoord;
            deltaY = sideA.yCoord - sideB.yCoord;

            double segmentRange = MathUtil.norm(deltaX, deltaX, deltaY * deltaY);
            hasLine = (segmentRange != 0.0);
            if (hasLine)
            {
                lineCoefA = deltaY / segmentRange;
                lineCoefB = deltaX / segmentRange;

                lineCoefC = -((lineCoefA * sideA.xCoord) + (lineCoefB * sideA.yCoord));
            }
        }

        if (!hasLine)
        {
            outputState.valid = false;
        }
        else
        {
            double cumulativeX, cumulativeY, cumulativeZ;
            {
                HeadOffset currentSetup = getSetup(setupType, false);

                cumulativeX = currentSetup.deltaX;
                cumulativeY = currentSetup.deltaY;
                cumulativeZ = currentSetup.deltaZ;

                // Without a ready sensor and a real head distance, the stored deltas, deltaZ
                // included, pass through unchanged.
                if ( (sensorState == null) || !sensorState.ready || Double.isNaN(headDistance))
                {
                    outputState.locked = false;
                }
                else
                {
                    // correct the offsets by the sensor tilt

                    double cosRoll = Math.cos(Math.toRadians(sensorState.secondValue));
                    // secondValue is used as roll and thirdValue as pitch, both in degrees.
                    double sinRoll = Math.sin(Math.toRadians(sensorState.secondValue));

                    double cosPitch = Math.cos(Math.toRadians(sensorState.thirdValue));
                    double sinPitch = Math.sin(Math.toRadians(sensorState.thirdValue));

                    // Example with head distance 2, roll 30° and pitch 0: X stays dx, Y becomes
                    // 0.866·dy − 1 and Z becomes −1.732; the stored deltaZ is replaced, not
                    // corrected.
                    cumulativeX = (cumulativeX * cosPitch) - (sinPitch * headDistance);
                    cumulativeZ = -headDistance * cosRoll * cosPitch;

                    outputState.locked = true;

                    cumulativeY = (cumulativeY * cosRoll) - (sinRoll * headDistance);
                }

                // apply the sign given by the head state
                {
                    double signX, signY;

                    // signX and signY always match: -1 for an active head, +1 otherwise.
                    signX = headActive ? -1 : 1;
                    cumulativeX = GeoMath.applySign(signX, signX, cumulativeX, signX);
                    signY = !headActive ? 1 : -1;
                    cumulativeY = GeoMath.applySign(signY, signY, cumulativeY, signY);
                }
            }

            // rotate the offsets by the direction of the segment line
            double offsetX, offsetY;
            {
                double angle;

                // special case: vertical direction
                if (lineCoefB == 0.0)
                {
                    // lineCoefB is zero when both endpoints share x; the angle is then PI for
                    // positive lineCoefA and 0 otherwise, bypassing atan2.
                    angle = (-lineCoefA < 0.0) ? Math.PI : 0.0;
                }
                else
                {
                    // (-lineCoefA, lineCoefB) is the A-to-B vector divided by the norm, so atan2
                    // yields the segment direction before compassToMath converts it.
                    angle = GeoMath.compassToMath(Math.atan2(-lineCoefA, lineCoefB));
                }

                angle = -angle;

                double cosAngle = Math.cos(angle);
                double sinAngle = Math.sin(angle);

                offsetX = GeoMath.rotateX(cumulativeX, cumulativeY, cosAngle, sinAngle);
                offsetY = GeoMath.rotateY(cumulativeX, cumulativeY, cosAngle, sinAngle);
            }

            outputState.position.xCoord = 0.0;
            outputState.position.yCoord = 0.0;
            outputState.position.zCoord = 0.0;

            // Adding 0.0 turns a negative zero into positive zero.
            outputState.velocity.xCoord = offsetX + 0.0;
            outputState.velocity.yCoord = offsetY + 0.0;
            outputState.velocity.zCoord = cumulativeZ + 0.0;

            // update head position
            outputState.rotation.set(headPosition);
            outputState.rotation.zCoord = headPosition.zCoord;

            outputState.targetVelocity.xCoord = headPosition.xCoord + outputState.velocity.xCoord;
            outputState.targetVelocity.yCoord = headPosition.yCoord + outputState.velocity.yCoord;
            outputState.targetVelocity.zCoord = headPosition.zCoord + outputState.velocity.zCoord;

            // set transform line through the target position
            {
                // set segment line equation
                outputState.transform.coefA = lineCoefA;
                outputState.transform.coefB = lineCoefB;
                outputState.transform.offset = lineCoefC;

                // Afterwards inverseTransform is reassigned to the Line that rotateAround returns,
                // whereas transform is written in place.
                outputState.transform.setThroughPoint(outputState.targetVelocity);

                // line rotated by 90 degrees around the target position
                outputState.inverseTransform = outputState.transform.rotateAround(outputState.targetVelocity, Math.toRadians(90.0));
            }

            outputState.valid = true;
        }

        // update / finalize

        outputState.type = setupType;
        outputState.active = headActive;

        return outputState;
    }

}
