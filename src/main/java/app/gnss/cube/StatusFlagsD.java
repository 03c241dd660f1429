/*
 * Validity flag plus four short values, all false or zero until assigned.
 */
package app.gnss.cube;

public class StatusFlagsD {
    public boolean valid;
    public short firstValue;
    public short secondValue;
    public short thirdValue;
    public short fourthValue;

    public StatusFlagsD() {
    }
}
