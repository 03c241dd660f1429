/*
 * Holds one satellite's observation: system, PRN, tracking status, elevation, azimuth and three
 * SNR values. fromInfo converts a parser GnssSateInfo into this form. copyFrom lets
 * SatelliteList.copy duplicate entries while holding a lock.
 */
package app.gnss2;

import com.geo.parse.GnssSateInfo;
import com.geo.parse.GnssSateStatus;

public class SatelliteInfo
{
    private float azimuth;
    private float elevation;
    private int prn;
    private float snr1;
    private float snr2;
    private float snr3;
    private GnssSateStatus status;
    private SatelliteSystem system;

    /**
     * The defaults mark an unfilled entry: no system, PRN −1, visible status and zero SNRs.
     * Azimuth and elevation keep Java's default of 0.0f.
     */
    public SatelliteInfo() {
        super();
        this.system = SatelliteSystem.SATSYS_NULL;
        this.prn = -1;
        this.status = GnssSateStatus.SATSTA_VISIBLE;
        this.snr1 = 0.0f;
        this.snr2 = 0.0f;
        this.snr3 = 0.0f;
    }

    public static SatelliteInfo fromInfo(final GnssSateInfo gnssSateInfo) {
        final SatelliteInfo satelliteInfo = new SatelliteInfo();
        // The parser's type goes through SatelliteSystem.fromSystem; every other field is copied
        // unchanged.
        satelliteInfo.system = SatelliteSystem.fromSystem(gnssSateInfo.getType());
        satelliteInfo.prn = gnssSateInfo.getPrn();
        satelliteInfo.status = gnssSateInfo.getStatus();
        satelliteInfo.elevation = gnssSateInfo.getElevation();
        satelliteInfo.azimuth = gnssSateInfo.getAzimuth();
        satelliteInfo.snr1 = gnssSateInfo.getSnr1();
        satelliteInfo.snr2 = gnssSateInfo.getSnr2();
        satelliteInfo.snr3 = gnssSateInfo.getSnr3();
        return satelliteInfo;
    }

    /**
     * Locks only this target; SatelliteList.copy also locks the source around this call, so both
     * entries are held during the copy.
     */
    public synchronized void copyFrom(final SatelliteInfo satelliteInfo) {
        this.system = satelliteInfo.system;
        this.prn = satelliteInfo.prn;
        this.status = satelliteInfo.status;
        this.elevation = satelliteInfo.elevation;
        this.azimuth = satelliteInfo.azimuth;
        this.snr1 = satelliteInfo.snr1;
        this.snr2 = satelliteInfo.snr2;
        this.snr3 = satelliteInfo.snr3;
    }

    public float getAzimuth() {
        return this.azimuth;
    }

    public float getElevation() {
        return this.elevation;
    }

    public int getPrn() {
        return this.prn;
    }

    public float getSnr1() {
        return this.snr1;
    }

    public float getSnr2() {
        return this.snr2;
    }

    public float getSnr3() {
        return this.snr3;
    }

    public GnssSateStatus getStatus() {
        return this.status;
    }

    public SatelliteSystem getSystem() {
        return this.system;
    }

    /**
     * The setters are not synchronized, so they do not wait for a copyFrom in progress.
     */
    public void setAzimuth(final float azimuth) {
        this.azimuth = azimuth;
    }

    public void setElevation(final float elevation) {
        this.elevation = elevation;
    }

    public void setPrn(final int prn) {
        this.prn = prn;
    }

    public void setSnr1(final float snr1) {
        this.snr1 = snr1;
    }

    public void setSnr2(final float snr2) {
        this.snr2 = snr2;
    }

    public void setSnr3(final float snr3) {
        this.snr3 = snr3;
    }

    public void setStatus(final GnssSateStatus status) {
        this.status = status;
    }

    public void setSystem(final SatelliteSystem system) {
        this.system = system;
    }

}
