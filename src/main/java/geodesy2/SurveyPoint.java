/*
 * Holds a survey point's name, two suffixes, quality, height, geoid offset, scale and four Point3D
 * vectors, plus a serial number. Serials come from a static counter shared by every instance and
 * guarded by the class lock; ownsSerial is false from construction with a negative serial until
 * copyFrom takes another point's serial. copy, copyFrom and reversed move values field by field
 * into the target's own vectors, so points never share a Point3D.
 */
package geodesy2;

import app.files.Point3D;

public class SurveyPoint {
    /**
     * Last serial handed out; it starts at 0, so the first issued serial is 1.
     */
    protected static int serialCounter;
    public String name;
    public int serial;
    public String suffixA;
    public String suffixB;
    public int quality;
    public double height;
    public Point3D primaryVec;
    public Point3D secondaryVec;
    public Point3D quaternaryVec;
    public double geoidOffset;
    public Point3D tertiaryVec;
    public double scale;
    public boolean ownsSerial;

    public SurveyPoint() {
        this(-1);
    }

    public SurveyPoint copy(boolean newSerial) {
        // With newSerial the result draws a fresh counter serial that copyFrom leaves alone;
        // otherwise it is built with this serial, and takeSerial sets that same value again.
        SurveyPoint result = new SurveyPoint(newSerial ? -1 : this.serial);
        result.copyFrom(!newSerial, this);
        return result;
    }

    public void copyFrom(boolean takeSerial, SurveyPoint other) {
        if (takeSerial) {
            if (!this.ownsSerial) {
                int current = this.serial;
                // Give back the counter value if this point took the most recent one
                synchronized (SurveyPoint.class) {
                    int counter = serialCounter;
                    // With counter 6 and this serial 6, the counter drops to 5 and the next new
                    // point receives 6 again; any older serial leaves the counter unchanged.
                    if (current == counter) {
                        counter--;
                        serialCounter = counter;
                    }
                }
            }
            this.serial = other.serial;
            this.ownsSerial = true;
        }
        this.name = other.name;
        this.suffixA = other.suffixA;
        this.suffixB = other.suffixB;
        this.quality = other.quality;
        this.height = other.height;
        // Components are copied into this point's own vectors, so both points keep separate
        // Point3D objects.
        Point3D target = this.primaryVec;
        Point3D source = other.primaryVec;
        target.xCoord = source.xCoord;
        target.yCoord = source.yCoord;
        target.zCoord = source.zCoord;
        target = this.secondaryVec;
        source = other.secondaryVec;
        target.xCoord = source.xCoord;
        target.yCoord = source.yCoord;
        target.zCoord = source.zCoord;
        this.geoidOffset = other.geoidOffset;
        target = this.tertiaryVec;
        source = other.tertiaryVec;
        target.xCoord = source.xCoord;
        target.yCoord = source.yCoord;
        target.zCoord = source.zCoord;
        target = this.quaternaryVec;
        source = other.quaternaryVec;
        target.xCoord = source.xCoord;
        target.yCoord = source.yCoord;
        target.zCoord = source.zCoord;
        this.scale = other.scale;
    }

    public SurveyPoint reversed() {
        // The copy gets a fresh serial; suffixes swap and every vector, geoidOffset and scale
        // change sign, while height and quality keep their values.
        SurveyPoint result = this.copy(true);
        String swap = result.suffixA;
        result.suffixA = result.suffixB;
        result.suffixB = swap;
        // The name's first character is replaced by "I"; an empty name makes substring(1) throw
        // StringIndexOutOfBoundsException.
        result.name = "I" + result.name.substring(1);
        Point3D vec = result.primaryVec;
        vec.xCoord *= -1.0;
        vec.yCoord *= -1.0;
        vec.zCoord *= -1.0;
        vec = result.secondaryVec;
        vec.xCoord *= -1.0;
        vec.yCoord *= -1.0;
        vec.zCoord *= -1.0;
        result.geoidOffset *= -1.0;
        vec = result.tertiaryVec;
        vec.xCoord *= -1.0;
        vec.yCoord *= -1.0;
        vec.zCoord *= -1.0;
        vec = result.quaternaryVec;
        vec.xCoord *= -1.0;
        vec.yCoord *= -1.0;
        vec.zCoord *= -1.0;
        result.scale *= -1.0;
        return result;
    }

    public void clear() {
        // Leaves serial and ownsSerial untouched and sets quality to 1, not 0.
        this.name = "";
        this.suffixA = "";
        this.suffixB = "";
        this.quality = 1;
        this.height = 0.0;
        Point3D vec = this.primaryVec;
        vec.zCoord = 0.0;
        vec.yCoord = 0.0;
        vec.xCoord = 0.0;
        vec = this.secondaryVec;
        vec.zCoord = 0.0;
        vec.yCoord = 0.0;
        vec.xCoord = 0.0;
        this.geoidOffset = 0.0;
        vec = this.tertiaryVec;
        vec.zCoord = 0.0;
        vec.yCoord = 0.0;
        vec.xCoord = 0.0;
        vec = this.quaternaryVec;
        vec.zCoord = 0.0;
        vec.yCoord = 0.0;
        vec.xCoord = 0.0;
        this.scale = 0.0;
    }

    public SurveyPoint(int serial) {
        int assigned;
        // A negative serial requests the next value from the shared counter
        if (serial < 0) {
            // With the counter at 5, new SurveyPoint() gets serial 6 and leaves the counter at 6.
            synchronized (SurveyPoint.class) {
                assigned = serialCounter + 1;
                serialCounter = assigned;
            }
        } else {
            assigned = serial;
        }

        this.serial = assigned;
        // Only a serial given explicitly counts as owned.
        this.ownsSerial = serial >= 0;
        this.primaryVec = new Point3D();
        this.secondaryVec = new Point3D();
        this.tertiaryVec = new Point3D();
        this.quaternaryVec = new Point3D();
        // clear runs last, after the vectors exist, and also runs any subclass override.
        this.clear();
    }
}
