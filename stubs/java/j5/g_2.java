package j5;
/*
 * Replacement for the chart library MPAndroidChart (not served): the grouped bar chart that the
 * satellite screen draws. The short class and member names are those the app calls.
 */
/** The horizontal axis. */
public class g_2 extends a_2 {
}
