/*
 * Mileage display styles identified by an integer code; fromCode maps a stored code back to a
 * style and format renders a distance as text.
 */
package com.bratania.base;

import app.files.CodedEnum;
import text.StringFormat;

/**
 * 里程格式的显示方式
 */
public enum MileageType implements CodedEnum {
	/**
	 * 普通格式，带三位小数
	 */
	Mileage_TYPE_0(0),
	/**
	 * K47+847.288
	 */
	Mileage_TYPE_K(1),
	/**
	 * DK47+847.288
	 */
	Mileage_TYPE_KD(2),
	/**
	 * 47+847.288
	 */
	Mileage_TYPE_000(3),
	Mileage_TYPE_00(4);

	private final int code;
	/**
	 * 缓存的枚举值数组
	 */
	private static final MileageType[] VALUES = MileageType.values();

	MileageType(int code) {
		this.code = code;
	}

	/**
	 * 由code得到枚举类型
	 * 
	 * @param code
	 * @return
	 */
	public static MileageType fromCode(int code) {
		for (MileageType item : VALUES) {
			if (item.code == code) {
				return item;
			}
		}
		// Unknown codes fall back to the plain decimal style rather than null.
		return Mileage_TYPE_0;
	}

	@Override
	public int getCode() {
		return code;
	}

	/**
	 *  将距离转换成字符串格式<br>
	 */
	public String format(double distance) {
		switch (this) {
		case Mileage_TYPE_K:
			// Example: 47847.288 gives 47 thousands and remainder 847.288, so K47+847.288; a
			// remainder of 5.5 is zero-padded to 005.500.
			return StringFormat.format("K%d+%07.3f",(int) (distance / 1000), distance % 1000);
		case Mileage_TYPE_KD:
			return StringFormat.format("DK%d+%07.3f",(int) (distance / 1000),distance % 1000);
		case Mileage_TYPE_000:
			return StringFormat.format("%d+%07.3f",(int) (distance / 1000),distance % 1000);
		case Mileage_TYPE_00:
			// Splits by hundreds instead: 47847.288 gives 478+47.288, with the remainder padded to
			// six characters.
			return StringFormat.format("%d+%06.3f",(int) (distance / 100),distance % 100);
		default:
		}
		return StringFormat.format("%.3f",distance);
	}
}
