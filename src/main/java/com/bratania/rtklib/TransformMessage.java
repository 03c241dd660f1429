/*
 * Wraps one native transformation record from an RtcmDecoder; variant 0, 1 or 2 stands for 1021,
 * 1022 or 1023, as set by the decoder's getters. Most getters read 1023 grid fields, while
 * getHeightIndicator uses the 1021 entry point. Every getter passes the same inherited handle
 * whatever the variant, so callers pick the getters that fit the record they hold.
 */
package com.bratania.rtklib;

public class TransformMessage extends RtcmDecoderHandle
{
    /**
     * Chooses which validity call isValid makes.
     */
    public final int variant;
    protected RtkLibPlaceholder gridState;
    protected ValueHolder valueHolder;
    
    public TransformMessage(RtcmDecoder decoder, long handle, int variant) {
        super(decoder, handle);
        this.gridState = new RtkLibPlaceholder();
        this.valueHolder = new ValueHolder();
        this.variant = variant;
        if (variant != 1) {
            this.gridState = new RtkLibPlaceholder();
            this.valueHolder = new ValueHolder();
        }
    }
    
    public double getEwGridAreaExtensionDeg() {
        return NativeLib_EntryPts_RTCMDecoder.n_rtcm1023_getEWGridAreaExtension_deg(this.handle);
    }
    
    /**
     * n selects one grid residual and is passed straight to the native call, with no range check
     * here.
     */
    public double getGridHeightResidual(final int n) {
        return NativeLib_EntryPts_RTCMDecoder.n_rtcm1023_getGridHeightResidual_m(this.handle, n);
    }
    
    public double getGridLatitudeResidual(final int n) {
        return NativeLib_EntryPts_RTCMDecoder.n_rtcm1023_getGridLatitudeResidual_deg(this.handle, n);
    }
    
    public double getGridLongitudeResidual(final int n) {
        return NativeLib_EntryPts_RTCMDecoder.n_rtcm1023_getGridLongitudeResidual_deg(this.handle, n);
    }
    
    /**
     * Reads through the 1021 entry point whatever the variant.
     */
    public int getHeightIndicator() {
        return NativeLib_EntryPts_RTCMDecoder.n_rtcm1021_getHeightIndicator(this.handle);
    }
    
    public int getHorizontalShiftIndicator() {
        return NativeLib_EntryPts_RTCMDecoder.n_rtcm1023_getHorizontalShiftIndicator(this.handle);
    }
    
    /**
     * The grid origin and extents come back in degrees, as the native function names mark.
     */
    public double getLatitudeOfOriginOfGrids() {
        return NativeLib_EntryPts_RTCMDecoder.n_rtcm1023_getLatitudeOfOriginOfGrids_deg(this.handle);
    }
    
    public double getLongitudeOfOriginOfGrids() {
        return NativeLib_EntryPts_RTCMDecoder.n_rtcm1023_getLongitudeOfOriginOfGrids_deg(this.handle);
    }
    
    public double getMeanHeightOffset() {
        return NativeLib_EntryPts_RTCMDecoder.n_rtcm1023_getMeanHeightOffset_m(this.handle);
    }
    
    public double getMeanLatitudeOffset() {
        return NativeLib_EntryPts_RTCMDecoder.n_rtcm1023_getMeanLatitudeOffset_deg(this.handle);
    }
    
    public double getMeanLongitudeOffset() {
        return NativeLib_EntryPts_RTCMDecoder.n_rtcm1023_getMeanLongitudeOffset_deg(this.handle);
    }
    
    public double getNsGridAreaExtensionDeg() {
        return NativeLib_EntryPts_RTCMDecoder.n_rtcm1023_getNSGridAreaExtension_deg(this.handle);
    }
    
    public int getVerticalShiftIndicator() {
        return NativeLib_EntryPts_RTCMDecoder.n_rtcm1023_getVerticalShiftIndicator(this.handle);
    }
    
    /**
     * Variant 0 uses the 1021 validity call; every other variant falls to the default branch.
     */
    public boolean isValid() {
        boolean b = false;
        switch (this.variant) {
            case 0: {
                b = NativeLib_EntryPts_RTCMDecoder.n_rtcm1021_isValid(this.handle);
                break;
            }
            default: {
                b = NativeLib_EntryPts_RTCMDecoder.n_rtcm1023_isValid(this.handle);
                break;
            }
        }
        return b;
    }
}
