/*
 * Staking types with fixed integer codes; fromCode maps a stored code back to its type.
 */
package com.bratania.survey.teltanex;

import app.files.CodedEnum;

public enum TeltanexType implements CodedEnum {

    // 放样类型
    Invalid(-1),
    LineTeltanex(0),
    GeophysicalTeltanex(1),
    ExistingLineTeltanex(2),
    ElectricLineTeltanex(3);
	
    private final int code;
    
    /**
     * values() returns a new array on each call, so one copy is cached for fromCode.
     */
    private static final TeltanexType[] _AllTypes = values();
    
    TeltanexType(int code){
        this.code = code;
    }
    
    /**
     * Linear scan; any code not listed, e.g. 7, returns Invalid rather than null.
     */
    public static TeltanexType fromCode(int code) {
        for(TeltanexType e : _AllTypes){
            if(e.code == code)
                return e;
        }
        return Invalid;
    }

	@Override
	public int getCode() {
		return code;
	}
}
