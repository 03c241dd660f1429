/*
 * Declares the native functions of the stxrtklib-lib library that decode RTCM streams; the library
 * is loaded once, when the class is initialised. Every function works on opaque long handles: a
 * decoder handle from n_alloc_rtcmdecoder, plus record handles for base station info and for the
 * 1021, 1022 and 1023 transformation messages, which the decoder hands out and which are freed
 * together with the decoder handle. RtcmDecoder, BaseInfo and TransformMessage hold these handles
 * and call through here.
 */
package com.bratania.rtklib;

class NativeLib_EntryPts_RTCMDecoder
{
    static {
        // The load sits in the static initialiser, so it runs before the first native call on this
        // class; a failure caught here is only printed.
        try {
            System.loadLibrary("stxrtklib-lib");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the handle of a new decoder, which RtcmDecoder keeps in its handle field and
     * releases with n_free_rtcmdecoder.
     */
    public static native long n_alloc_rtcmdecoder();
    
    public static native void n_free_rtcmdecoder(long p0);
    
    /**
     * Feeds bytes to the decoder; the int is the count that RtcmDecoder.parse passes along with
     * the buffer.
     */
    public static native boolean n_rtcmdecoder_parse(long p0, byte[] p1, int p2);
    
    public static native void n_rtcmdecoder_reset(long p0);
    
    /**
     * Change flags are kept per topic; p1 of the query below is an RtcmMessageType code, such as
     * 21 for RTCM1021.
     */
    public static native void n_rtcmdecoder_resettopicchangeflags(long p0);
    
    public static native boolean n_rtcmdecoder_thereisanychangein(long p0, int p1);
    
    /**
     * Each of these getters returns a new record handle, which is released with the matching free
     * function; the free functions take the decoder handle first and the record handle second, as
     * BaseInfo does.
     */
    public static native long n_rtcmdecoder_getbaseinfo(long p0);
    
    public static native void n_rtcmdecoder_freebaseinfo(long p0, long p1);
    
    public static native long n_rtcmdecoder_getrtcm1021(long p0);
    
    public static native long n_rtcmdecoder_getrtcm1022(long p0);
    
    public static native long n_rtcmdecoder_getrtcm1023(long p0);
    
    public static native void n_rtcmdecoder_freertcm1021(long p0, long p1);
    
    public static native void n_rtcmdecoder_freertcm1022(long p0, long p1);
    
    public static native void n_rtcmdecoder_freertcm1023(long p0, long p1);
    
    /**
     * The base station getters all take the record handle from n_rtcmdecoder_getbaseinfo.
     */
    public static native String n_baseinfo_getMarkerName(long p0);
    
    public static native String n_baseinfo_getMarkerNumber(long p0);
    
    public static native int n_baseinfo_getStationId(long p0);
    
    public static native int n_baseinfo_getITRFRealizationYear(long p0);
    
    /**
     * Vector results such as this delta and the station position come back as double arrays;
     * BaseInfo reads three elements from the position array.
     */
    public static native double[] n_baseinfo_getAntennaPositionDelta(long p0);
    
    public static native int n_baseinfo_getAntennaSetupId(long p0);
    
    public static native double n_baseinfo_getAntennaHeight(long p0);
    
    public static native String n_baseinfo_getAntennaDescriptor(long p0);
    
    public static native String n_baseinfo_getAntennaSerialNumber(long p0);
    
    public static native String n_baseinfo_getReceiverTypeDescriptor(long p0);
    
    public static native String n_baseinfo_getReceiverFirmwareVersion(long p0);
    
    public static native String n_baseinfo_getReceiverSerialNumber(long p0);
    
    public static native int n_baseinfo_getAntennaDeltaType(long p0);
    
    public static native double[] n_baseinfo_getStationPositionECEF(long p0);
    
    /**
     * The RTCM 1021 getters take the handle from n_rtcmdecoder_getrtcm1021; in the RTCM standard
     * this message carries Helmert or abridged Molodenski transformation parameters, and the name
     * suffixes mark degrees, metres, arc seconds or parts per million.
     */
    public static native int n_rtcm1021_getComputationIndicator(long p0);
    
    public static native double n_rtcm1021_getEWExtension_AreaOfValidity_deg(long p0);
    
    public static native int n_rtcm1021_getHeightIndicator(long p0);
    
    public static native int n_rtcm1021_getHorizontalHelmertMolodenskiQualityIndicator(long p0);
    
    public static native double n_rtcm1021_getLatitudeOfOrigin_AreaOfValidity_deg(long p0);
    
    public static native double n_rtcm1021_getLongitudeOfOrigin_AreaOfValidity_deg(long p0);
    
    public static native double n_rtcm1021_getNSExtension_AreaOfValidity_deg(long p0);
    
    public static native int n_rtcm1021_getPlateNumber(long p0);
    
    public static native double n_rtcm1021_getRotationAroundTheXAxis_sec(long p0);
    
    public static native double n_rtcm1021_getRotationAroundTheYAxis_sec(long p0);
    
    public static native double n_rtcm1021_getRotationAroundTheZAxis_sec(long p0);
    
    public static native double n_rtcm1021_getScaleCorrection_ppm(long p0);
    
    /**
     * Each ellipsoid axis value has its own validity getter, which returns boolean for this
     * message.
     */
    public static native boolean n_rtcm1021_getSemimajorAxisOfSourceSystemEllipsoidIsValid(long p0);
    
    public static native double n_rtcm1021_getSemimajorAxisOfSourceSystemEllipsoid_m(long p0);
    
    public static native boolean n_rtcm1021_getSemimajorAxisOfTargetSystemEllipsoidIsValid(long p0);
    
    public static native double n_rtcm1021_getSemimajorAxisOfTargetSystemEllipsoid_m(long p0);
    
    public static native boolean n_rtcm1021_getSemiminorAxisOfSourceSystemEllipsoidIsValid(long p0);
    
    public static native double n_rtcm1021_getSemiminorAxisOfSourceSystemEllipsoid_m(long p0);
    
    public static native boolean n_rtcm1021_getSemiminorAxisOfTargetSystemEllipsoidIsValid(long p0);
    
    public static native double n_rtcm1021_getSemiminorAxisOfTargetSystemEllipsoid_m(long p0);
    
    public static native String n_rtcm1021_getSourceName(long p0);
    
    public static native int n_rtcm1021_getSystemIdentificationNumber(long p0);
    
    public static native String n_rtcm1021_getTargetName(long p0);
    
    public static native double n_rtcm1021_getTranslationInXDirection_m(long p0);
    
    public static native double n_rtcm1021_getTranslationInYDirection_m(long p0);
    
    public static native double n_rtcm1021_getTranslationInZDirection_m(long p0);
    
    public static native int n_rtcm1021_getUtilizedTransformationMessageIndicator(long p0);
    
    public static native int n_rtcm1021_getVerticalHelmertMolodenskiQualityIndicator(long p0);
    
    /**
     * Validity of the whole 1021 record; TransformMessage.isValid calls this when its variant is
     * 0.
     */
    public static native boolean n_rtcm1021_isValid(long p0);
    
    /**
     * The RTCM 1022 getters take the handle from n_rtcmdecoder_getrtcm1022; in the standard this
     * message carries Molodenski-Badekas parameters, which add the rotation point coordinates
     * declared further down.
     */
    public static native int n_rtcm1022_getComputationIndicator(long p0);
    
    public static native double n_rtcm1022_getEWExtension_AreaOfValidity_deg(long p0);
    
    public static native int n_rtcm1022_getHeightIndicator(long p0);
    
    public static native int n_rtcm1022_getHorizontalHelmert_Molodenski_QualityIndicator(long p0);
    
    public static native double n_rtcm1022_getLatitudeOfOrigin_AreaOfValidity_deg(long p0);
    
    public static native double n_rtcm1022_getLongitudeOfOrigin_AreaOfValidity_deg(long p0);
    
    public static native double n_rtcm1022_getNSExtension_AreaOfValidity_deg(long p0);
    
    public static native int n_rtcm1022_getPlateNumber(long p0);
    
    public static native double n_rtcm1022_getRotation_Around_the_Xaxis_sec(long p0);
    
    public static native double n_rtcm1022_getRotation_Around_the_Yaxis_sec(long p0);
    
    public static native double n_rtcm1022_getRotation_Around_the_Zaxis_sec(long p0);
    
    /**
     * For this message the scale correction comes back as an int, and the axis validity getters
     * below also return int, unlike the double and boolean forms for 1021.
     */
    public static native int n_rtcm1022_getScaleCorrection_ppm(long p0);
    
    public static native int n_rtcm1022_getSemimajor_Axis_of_SourceSystemEllipsoid_isValid(long p0);
    
    public static native double n_rtcm1022_getSemimajor_Axis_of_SourceSystemEllipsoid_m(long p0);
    
    public static native int n_rtcm1022_getSemimajor_Axis_of_TargetSystemEllipsoid_isValid(long p0);
    
    public static native double n_rtcm1022_getSemimajor_Axis_of_TargetSystemEllipsoid_m(long p0);
    
    public static native int n_rtcm1022_getSemiminor_Axis_of_SourceSystemEllipsoid_isValid(long p0);
    
    public static native double n_rtcm1022_getSemiminor_Axis_of_SourceSystemEllipsoid_m(long p0);
    
    public static native int n_rtcm1022_getSemiminor_Axis_of_TargetSystemEllipsoid_isValid(long p0);
    
    public static native double n_rtcm1022_getSemiminor_Axis_of_TargetSystemEllipsoid_m(long p0);
    
    public static native String n_rtcm1022_getSourceName(long p0);
    
    public static native int n_rtcm1022_getSystemIdentificationNumber(long p0);
    
    public static native String n_rtcm1022_getTargetName(long p0);
    
    public static native double n_rtcm1022_getTranslation_in_XDirection_m(long p0);
    
    public static native double n_rtcm1022_getTranslation_in_YDirection_m(long p0);
    
    public static native double n_rtcm1022_getTranslation_in_ZDirection_m(long p0);
    
    public static native int n_rtcm1022_getUtilizedTransformationMessageIndicator(long p0);
    
    public static native int n_rtcm1022_getVerticalHelmert_Molodenski_QualityIndicator(long p0);
    
    /**
     * Coordinates of the rotation point used by the Molodenski-Badekas transformation.
     */
    public static native double n_rtcm1022_getXCoordinateFor_M_B_Rotation_Point_m(long p0);
    
    public static native double n_rtcm1022_getYCoordinateFor_M_B_Rotation_Point_m(long p0);
    
    public static native double n_rtcm1022_getZCoordinateFor_M_B_Rotation_Point_m(long p0);
    
    public static native boolean n_rtcm1022_isValid(long p0);
    
    /**
     * The RTCM 1023 getters take the handle from n_rtcmdecoder_getrtcm1023; in the standard this
     * message carries residuals over an ellipsoidal grid, along with its origin, extent and mean
     * offsets.
     */
    public static native double n_rtcm1023_getEWGridAreaExtension_deg(long p0);
    
    /**
     * The int argument selects one residual of the grid, so residuals are read one at a time.
     */
    public static native double n_rtcm1023_getGridHeightResidual_m(long p0, int p1);
    
    public static native double n_rtcm1023_getGridLatitudeResidual_deg(long p0, int p1);
    
    public static native double n_rtcm1023_getGridLongitudeResidual_deg(long p0, int p1);
    
    public static native int n_rtcm1023_getHorizontalGridQualityIndicator(long p0);
    
    public static native int n_rtcm1023_getHorizontalInterpolationMethodIndicator(long p0);
    
    public static native int n_rtcm1023_getHorizontalShiftIndicator(long p0);
    
    public static native double n_rtcm1023_getLatitudeOfOriginOfGrids_deg(long p0);
    
    public static native double n_rtcm1023_getLongitudeOfOriginOfGrids_deg(long p0);
    
    public static native double n_rtcm1023_getMeanHeightOffset_m(long p0);
    
    public static native double n_rtcm1023_getMeanLatitudeOffset_deg(long p0);
    
    public static native double n_rtcm1023_getMeanLongitudeOffset_deg(long p0);
    
    /**
     * Day of the message, given as a Modified Julian Day number.
     */
    public static native int n_rtcm1023_getModifiedJulianDayNumber(long p0);
    
    public static native double n_rtcm1023_getNSGridAreaExtension_deg(long p0);
    
    public static native int n_rtcm1023_getSystemIdentificationNumber(long p0);
    
    public static native int n_rtcm1023_getVerticalGridQualityIndicator(long p0);
    
    public static native int n_rtcm1023_getVerticalInterpolationMethodIndicator(long p0);
    
    public static native int n_rtcm1023_getVerticalShiftIndicator(long p0);
    
    public static native boolean n_rtcm1023_isValid(long p0);
    
    /**
     * All members are static, so calling them needs no instance.
     */
    NativeLib_EntryPts_RTCMDecoder() {
        super();
    }
}
