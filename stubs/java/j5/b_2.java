package j5;
/*
 * Replacement for the chart library MPAndroidChart (not served): the grouped bar chart that the
 * satellite screen draws. The short class and member names are those the app calls.
 */
/** A part of the chart that can be switched off. */
public class b_2 {
    protected boolean enabled = true;

    public void f(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
