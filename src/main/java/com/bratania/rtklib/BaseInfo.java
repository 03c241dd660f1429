/*
 * Wraps a native base station record obtained from an RTCM decoder, reads its fields through the
 * native entry points by handle, and frees the record on finalization.
 */
package com.bratania.rtklib;

import app.files.Point3D;

public class BaseInfo
{
    /**
     * The owning decoder is kept so its handle can be passed along when this record is freed.
     */
    protected RtcmDecoder decoder;
    protected long handle;
    
    public BaseInfo(final RtcmDecoder decoder, final long handle) {
        super();
        this.decoder = decoder;
        this.handle = handle;
    }
    
    public double getAntennaHeight() {
        return NativeLib_EntryPts_RTCMDecoder.n_baseinfo_getAntennaHeight(this.handle);
    }
    
    public int getStationId() {
        return NativeLib_EntryPts_RTCMDecoder.n_baseinfo_getStationId(this.handle);
    }
    
    public Point3D getStationPosition() {
        // The native call returns an array whose first three elements become the X, Y and Z of the
        // point.
        final double[] n_baseinfo_getStationPositionECEF = NativeLib_EntryPts_RTCMDecoder.n_baseinfo_getStationPositionECEF(this.handle);
        return new Point3D(n_baseinfo_getStationPositionECEF[0], n_baseinfo_getStationPositionECEF[1], n_baseinfo_getStationPositionECEF[2]);
    }
    
    @Override
    protected void finalize() throws Throwable {
        // Zeroing the handle after freeing turns any repeated call into a no-op.
        if (this.handle != 0L) {
            NativeLib_EntryPts_RTCMDecoder.n_rtcmdecoder_freebaseinfo(this.decoder.handle, this.handle);
            this.handle = 0L;
        }
        super.finalize();
    }
}
