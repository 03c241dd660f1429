package j5;
/*
 * Replacement for the chart library MPAndroidChart (not served): the grouped bar chart that the
 * satellite screen draws. The short class and member names are those the app calls.
 */
/** The chart's description text. */
public class c_2 extends b_2 {
    public String text = "Description Label";

    public void i(String text) {
        this.text = text;
    }
}
