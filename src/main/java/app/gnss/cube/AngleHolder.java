/*
 * Lazily created single shared holder of the last accepted azimuth angle, which stays NaN until
 * first set.
 */
package app.gnss.cube;

class AngleHolder {

    public double angle;
    private static AngleHolder instance = null;

    private AngleHolder () {
        angle = Double.NaN;
    }

    public static AngleHolder getInstance() {
        if (instance == null)
        {
            instance = new AngleHolder();
        }
        return instance;
    }
}
