/*
 * Maps RTCM message topics to the integer codes that RtcmDecoder.hasChangeIn passes to the native
 * change query.
 */
package com.bratania.rtklib;

import app.files.CodedEnum;

public enum RtcmMessageType implements CodedEnum
{
    /**
     * StationInfo uses 5, while the numbered messages use their last two digits.
     */
    StationInfo(5), 
    RTCM1021(21), 
    RTCM1022(22), 
    RTCM1023(23), 
    RTCM1024(24), 
    RTCM1025(25), 
    RTCM1026(26), 
    Invalid(99999);
    
    private final int code;
    
    private RtcmMessageType(final int code) {
        this.code = code;
    }
    
    @Override
    public int getCode() {
        return this.code;
    }
}
