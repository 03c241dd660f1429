/*
 * A named location that adds a free-text remark, empty by default.
 */
package app.gnss2;

public class Station extends NamedLocation {
    public String remark;

    public Station() {
        this.remark = "";
    }
}
