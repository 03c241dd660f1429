/*
 * Owns a native RTCM decoder: the constructor allocates it, parse feeds it bytes, and the getters
 * hand out BaseInfo and TransformMessage wrappers around records the decoder produces, each
 * holding a reference back to this decoder. Change flags per message type are cleared with
 * resetTopicChangeFlags and queried with hasChangeIn. The native decoder is freed on finalization.
 */
package com.bratania.rtklib;

public class RtcmDecoder
{
    /**
     * Always 0, so finalization takes the first branch.
     */
    public final int mode = 0;
    public long handle;
    
    public RtcmDecoder() {
        super();
        this.handle = NativeLib_EntryPts_RTCMDecoder.n_alloc_rtcmdecoder();
    }
    
    public BaseInfo getBaseInfo() {
        // Each call wraps a fresh record handle, so every returned object frees its own record
        // when it is finalized.
        return new BaseInfo(this, NativeLib_EntryPts_RTCMDecoder.n_rtcmdecoder_getbaseinfo(this.handle));
    }
    
    public TransformMessage getRtcm1021() {
        // The third argument is the TransformMessage variant: 0 for 1021, 1 for 1022 and 2 for
        // 1023.
        return new TransformMessage(this, NativeLib_EntryPts_RTCMDecoder.n_rtcmdecoder_getrtcm1021(this.handle), 0);
    }
    
    public TransformMessage getRtcm1022() {
        return new TransformMessage(this, NativeLib_EntryPts_RTCMDecoder.n_rtcmdecoder_getrtcm1022(this.handle), 1);
    }
    
    public TransformMessage getRtcm1023() {
        return new TransformMessage(this, NativeLib_EntryPts_RTCMDecoder.n_rtcmdecoder_getrtcm1023(this.handle), 2);
    }
    
    public boolean parse(final byte[] array, final int n) {
        return NativeLib_EntryPts_RTCMDecoder.n_rtcmdecoder_parse(this.handle, array, n);
    }
    
    public void reset() {
        NativeLib_EntryPts_RTCMDecoder.n_rtcmdecoder_reset(this.handle);
    }
    
    @Override
    protected void finalize() throws Throwable {
        switch (this.mode) {
            case 0: {
                if (this.handle != 0L) {
                    NativeLib_EntryPts_RTCMDecoder.n_free_rtcmdecoder(this.handle);
                    this.handle = 0L;
                }
                break;
            }
            default: {
                if (this.handle != 0L) {
                    NativeLib_EntryPts_RTKNaviSatInfos.n_free_rtknavisatinfos(this.handle);
                    this.handle = 0L;
                }
                break;
            }
        }
        super.finalize();
    }
    
    public void resetTopicChangeFlags() {
        NativeLib_EntryPts_RTCMDecoder.n_rtcmdecoder_resettopicchangeflags(this.handle);
    }
    
    public boolean hasChangeIn(final RtcmMessageType rtcmMessageType) {
        // Passes the enum's code, e.g. 21 for RTCM1021, as the topic number.
        return NativeLib_EntryPts_RTCMDecoder.n_rtcmdecoder_thereisanychangein(this.handle, rtcmMessageType.getCode());
    }
}
