package com.bratania.stxgnsscore.nmeaparser;

/**
 * Five short fields plus a stamp; copy() must be kept in step with the fields.
 */
public class ShortFieldSet {

    public short valueB = 0;
    public short valueC = 0;
    public short valueD = 0;
    public short valueE = 0;
    public short valueF = 0;

    protected long stamp = -1;

    public ShortFieldSet copy() {
        // Every field, stamp included, is copied by value, so the copy is fully independent of
        // this one.
        ShortFieldSet f = new ShortFieldSet();
        f.valueB = this.valueB;
        f.valueC = this.valueC;
        f.valueD = this.valueD;
        f.valueE = this.valueE;
        f.valueF = this.valueF;
        f.stamp = this.stamp;
        return f;
    }

}
