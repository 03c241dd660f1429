/*
 * Pairs a native handle with the decoder that owns it and, when the object is finalized, releases
 * that handle through one of three native free calls chosen by the subclass's variant field,
 * passing the decoder's own handle first.
 */
package com.bratania.rtklib;

public abstract class RtcmDecoderHandle {

    /**
     * Owning decoder; its handle is the first argument of each of the three native free calls
     * below.
     */
    protected RtcmDecoder decoder;
    /**
     * Native handle for this object; 0 means nothing is left to release.
     */
    protected long handle;

    public RtcmDecoderHandle(final RtcmDecoder _decoder, long _handle) {
        decoder = _decoder;
        handle = _handle;
    }

    @Override
    protected void finalize() throws Throwable {
        // Every subclass must be a TransformMessage, because the cast below assumes it.
        TransformMessage transformHandle = (TransformMessage) this;
        // Variants 0 and 1 each have their own free call; any other value, such as 2 or -1, takes
        // the default one.
        switch (transformHandle.variant) {
            case 0 -> {
                long nativeHandle = transformHandle.handle;
                if (nativeHandle != 0L) {
                    NativeLib_EntryPts_RTCMDecoder.n_rtcmdecoder_freertcm1021(transformHandle.decoder.handle, nativeHandle);
                    // Zeroing the handle means a second pass skips the native free, but
                    // the holder is still reset each time.
                    transformHandle.handle = 0L;
                }
                transformHandle.valueHolder.reset();
            }
            case 1 -> {
                long nativeHandle = transformHandle.handle;
                if (nativeHandle != 0L) {
                    NativeLib_EntryPts_RTCMDecoder.n_rtcmdecoder_freertcm1022(transformHandle.decoder.handle, nativeHandle);
                    transformHandle.handle = 0L;
                }
                transformHandle.valueHolder.reset();
            }
            default -> {
                long nativeHandle = transformHandle.handle;
                if (nativeHandle != 0L) {
                    NativeLib_EntryPts_RTCMDecoder.n_rtcmdecoder_freertcm1023(transformHandle.decoder.handle, nativeHandle);
                    transformHandle.handle = 0L;
                }
                transformHandle.valueHolder.reset();
            }
        }
        super.finalize();
    }
}
