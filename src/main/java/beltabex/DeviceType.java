/*
 * Supported CAN-to-Bluetooth device types, each identified by a numeric code that is stored in
 * config and by a text key built from that code with the pattern C2BDT%d. Unknown codes or keys
 * map to Invalid.
 */
package beltabex;

import app.files.CodedEnum;
import text.StringFormat;

public enum  DeviceType implements CodedEnum {
    Invalid(-1),
    AxiomaticAX141150(100),
    Other1(200);
    /**
     * Cached because values() returns a new array on every call.
     */
    private static final DeviceType[] allValues=DeviceType.values();

    private final int code;

    private DeviceType(int code){
        this.code=code;
    }

    public static DeviceType fromCode(int code){
        for(DeviceType item:allValues){
            if (item.code==code)
                return item;
        }
        return Invalid;
    }
    public static DeviceType fromName(String name){
        for(DeviceType item:allValues){
            if (item.toLookupKey().equals(name))
                return item;
        }
        return Invalid;
    }

    @Override
    public int getCode(){
        return this.code;
    }

    public String toLookupKey(){
        return StringFormat.format("C2BDT%d",this.code);
    }

}
