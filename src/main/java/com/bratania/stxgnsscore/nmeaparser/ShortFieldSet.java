package com.bratania.stxgnsscore.nmeaparser;

/**
 * One satellite of a GSV sentence (system, PRN, elevation, azimuth, SNR) plus a stamp; copy()
 * must be kept in step with the fields.
 */
public class ShortFieldSet {

    public short systemId = 0;
    public short prn = 0;
    public short elevation = 0;
    public short azimuth = 0;
    public short snr = 0;

    protected long stamp = -1;

    public ShortFieldSet copy() {
        // Every field, stamp included, is copied by value, so the copy is fully independent of
        // this one.
        ShortFieldSet f = new ShortFieldSet();
        f.systemId = this.systemId;
        f.prn = this.prn;
        f.elevation = this.elevation;
        f.azimuth = this.azimuth;
        f.snr = this.snr;
        f.stamp = this.stamp;
        return f;
    }

}
