/*
 * Extends SurveyPoint with one boolean flag that follows the point through copyFrom, copy and
 * clear, and falls back to false when copying from a plain SurveyPoint.
 */
package geodesy2;

public class ExtendedSurveyPoint extends SurveyPoint {
    public boolean extraFlag;

    public ExtendedSurveyPoint() {
        super(-1);
    }

    @Override
    public void copyFrom(boolean takeSerial, SurveyPoint other) {
        super.copyFrom(takeSerial, other);
        if (other instanceof ExtendedSurveyPoint) {
            this.extraFlag = ((ExtendedSurveyPoint) other).extraFlag;
        } else {
            this.extraFlag = false;
        }

    }

    /**
     * SurveyPoint's constructor calls clear, so this override already runs while the point is
     * being constructed.
     */
    @Override
    public void clear() {
        super.clear();
        this.extraFlag = false;
    }

    @Override
    public ExtendedSurveyPoint copy(boolean newSerial) {
        ExtendedSurveyPoint result = new ExtendedSurveyPoint(newSerial ? -1 : this.serial);
        result.copyFrom(!newSerial, this);
        return result;
    }

    public ExtendedSurveyPoint(int serial) {
        super(serial);
    }
}
