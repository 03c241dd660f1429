/*
 * Plain bean holding a scale and whole-number degree, minute and second values behind getters and
 * setters.
 */
package project.store;

public class FieldSettings {

    /**
     * No setter checks its input, and every field starts at zero.
     */
    private double scale;
    private int seconds;
    private int degrees;
    private int minutes;

    public double getScale() {
        return scale;
    }

    public int getSeconds() {
        return seconds;
    }

    public int getDegrees() {
        return degrees;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public void setDegrees(int degrees) {
        this.degrees = degrees;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }
}
