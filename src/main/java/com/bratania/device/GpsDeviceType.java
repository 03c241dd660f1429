package com.bratania.device;

import app.files.CodedEnum;

import java.util.Locale;

import text.StringFormat;

/**
 * Receiver models keyed by a numeric code. Codes are sparse, so lookups scan VALUES rather than
 * index it. Unmatched codes or names give Unknown.
 */
public enum GpsDeviceType implements CodedEnum {


    Unknown(-1),

    BrataniaGenericRTKGNSS(0),
    BrataniaS5RTK(1),
    SouthRTK(2),
    DeviceInternalGPS(3),
    obsoleteBrataniaS800S800ARTK(4),
    BrataniaS9v1(5),
    SokkiaGCX3(6),
    FOIFA30(7),
    BrataniaS500RTK(800),
    BrataniaS580RTK(810),

    BrataniaSC2000(1000),
    BrataniaSC600(1005),

    GenericNMEA(5000),
    BrataniaS40_UBloxM8T(6000),
    BrataniaS70G_UBloxRTK(6001),
    BrataniaS70_UBloxM8T(6002),
    BrataniaUT30_PlugInGPSRTK(6050),


    STGPS(8000),

    // Named by DataLink_Set_Activity's data-link choice; appended so that the ordinals above stay.
    DT8X(8100),
    DV8X(8101),
    X5(8102),
    ;


    /**
     * Cached once because values() returns a new array on each call.
     */
    private static final GpsDeviceType[] VALUES = GpsDeviceType.values();
    private final int code;

    GpsDeviceType(final int code) {
        this.code = code;
    }



    public boolean isBrataniaS580RTK() {
        return (BrataniaS580RTK == this);
    }

    /**
     * Whether the model itself carries two antennas for the dual-head correction. None of the models listed here
     * does; a dual head is then chosen by the antenna type of the service settings (AntennaCodes).
     */
    public boolean hasDualAntenna() {
        return false;
    }

    /**
     * Models whose GPS constellation can't be switched off: the rover screen keeps GPS on and its
     * toggle disabled. GUESS: the u-blox models.
     */
    public boolean isGpsMandatory() {
        return isBrataniaS40UBloxM8t() || isBrataniaS70UBloxM8t() || isBrataniaS70GUBloxRtk();
    }

    public boolean isSpecialDevice()
    {
        return (this.isBrataniaSC2000()||
                this.isGenericNmea()||
                this.isStGps()||
                this.isBrataniaS70GUBloxRtk()||
                this.isBrataniaS70UBloxM8t()||
                this.isBrataniaSC600Variant()||
                this.isBrataniaS580RTK());
    }

    @Override
    public int getCode() {
        return code;
    }

    /**
     * Always formatted with Locale.ENGLISH so the digits stay ASCII and fromName can match them
     * under any device locale; e.g. BrataniaS500RTK gives "GPSDevType800".
     */
    public String getTypeName() {
        return StringFormat.formatWithLocale(Locale.ENGLISH, "GPSDevType%d", code);
    }
    /**
     * True for types in none of the named groups: Unknown, BrataniaGenericRTKGNSS,
     * obsoleteBrataniaS800S800ARTK, SokkiaGCX3, FOIFA30 and BrataniaUT30_PlugInGPSRTK.
     */
    public boolean isUnclassified(){
        return (!isSpecialDevice() && !isDeviceInternalGps() && !isBrataniaS40UBloxM8t() && !isBrataniaS5Rtk() &&
                !isBrataniaS500Rtk()&& !(isSouthOrS9v1()));
    }
    public boolean isBrataniaSC600() {
        return (this == BrataniaSC600);
    }
    public boolean isFoifa30(){
        return (FOIFA30 ==this);
    }

    public boolean isGenericNmea() {
        return (this == GenericNMEA);
    }

    public boolean isDeviceInternalGps() {
        return (this == DeviceInternalGPS);
    }

    /**
     * Also true for Unknown.
     */
    public boolean isNotCoreType() {
        return (!this.isBrataniaSC2000() && !this.isGenericNmea() && !this.isStGps()&&!this.isDeviceInternalGps());
    }

    public boolean isBrataniaS40UBloxM8t() {
        return (BrataniaS40_UBloxM8T == this);
    }

    public boolean isBrataniaS70UBloxM8t() {
        return (BrataniaS70_UBloxM8T == this);
    }

    public boolean isBrataniaS70GUBloxRtk() {
        return (this == BrataniaS70G_UBloxRTK);
    }

    public boolean isBrataniaSC2000() {
        return (BrataniaSC2000 == this);
    }

    public boolean isBrataniaSC600Variant() {
        return (this==BrataniaSC600);
    }

    public boolean isStGps() {
        return STGPS == this;
    }

    public boolean isSokkiaGcx3(){
        return SokkiaGCX3 == this;
    }
    public boolean isSouthOrS9v1() {
        return (this == SouthRTK || this == BrataniaS9v1);
    }

    /**
     * South receivers: their command builders force the modem's link type (NTRIP for a rover),
     * so the network screens store NTRIP whatever protocol is checked. GUESS from
     * SouthSicCommands/SouthProtocol, which overwrite ntrip.type for the internal network.
     */
    public boolean forcesNtrip() {
        return isSouthOrS9v1();
    }

    /**
     * FOIF receivers connect through the maker's own network (FoifCommands' Custom branch): the
     * network screens offer it as the custom protocol and hide the caster list.
     */
    public boolean usesCustomNetwork() {
        return isFoifa30();
    }

    public boolean isRtkOrS5() {
        return (isRtkReceiver() || this == BrataniaS5RTK);
    }

    /**
     * BrataniaSC600 and BrataniaS580RTK count here and also in isSpecialDevice.
     */
    public boolean isRtkReceiver() {
        return (this == BrataniaGenericRTKGNSS || this == obsoleteBrataniaS800S800ARTK || this == BrataniaS500RTK || this == BrataniaS580RTK || this == BrataniaSC600);
    }

    public boolean isBrataniaS5Rtk() {
        return this == BrataniaS5RTK;
    }

    /**
     * The plug-in receiver (UT30) is driven through the app's local link, so it is restarted when
     * the app's NTRIP connection closes.
     */
    public boolean isDeviceRestartEnabled() {
        return this == BrataniaUT30_PlugInGPSRTK;
    }

    public boolean isBrataniaS500Rtk() {
        return this == BrataniaS500RTK;
    }

    /**
     * A null name matches nothing and returns Unknown.
     */
    public static GpsDeviceType fromName(String name){
        for (GpsDeviceType item : VALUES)
        {
            if (item.getTypeName().equals(name)) {
                return item;
            }
        }
        return Unknown;
    }

    public static GpsDeviceType fromCode(final int code) {
        for (GpsDeviceType item : VALUES)
        {
            if (item.code == code) {
                return item;
            }
        }
        return Unknown;
    }

}
