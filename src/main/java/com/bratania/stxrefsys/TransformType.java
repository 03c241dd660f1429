/*
 * Datum transformation kinds, each with a fixed integer code. fromCode scans every constant and
 * falls back to rs_transf_NotValid for an unknown code.
 */
package com.bratania.stxrefsys;

public enum TransformType {
	/**
	 * Not valid.
	 */
	rs_transf_NotValid(0),

	/**
	 * Helmert.
	 */
	rs_transf_Helmert(1),

	/**
	 * Standard Molodensky.
	 */
	rs_transf_StandardMolodensky(2),

	/**
	 * Datum transformation Italy
	 */
	rs_transf_CS_Italy(3);

	private final int code;

	TransformType(int code){
		this.code = code;
	}

	public static TransformType fromCode(int code){
		for(TransformType tran : TransformType.values()){
			if(tran.code == code) return tran;
		}

		return rs_transf_NotValid;
	}

	public int getCode(){
		return code;
	}
}
