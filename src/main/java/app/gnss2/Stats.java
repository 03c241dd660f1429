/*
 * Holds a label with total and valid counts, all empty or zero by default.
 */
package app.gnss2;

public class Stats {
    public String label;
    public int total;
    public int valid;

    public Stats() {
        super();
        this.label = "";
        this.total = 0;
        this.valid = 0;
    }
}
