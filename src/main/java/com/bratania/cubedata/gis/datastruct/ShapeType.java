package com.bratania.cubedata.gis.datastruct;

import app.files.CodedEnum;
import appcore.AppContext;

import java.util.Arrays;
import java.util.List;

/**Types of shapes associated with a GIS dataset.
 */
public enum ShapeType implements CodedEnum {
	/**
	 * Code 0 gives Invalid, but any other unknown code maps to Point, not Invalid.
	 */
	Invalid(0),
	Point(1),
	Polyline(2),
	Polygon(3),
	Arc(4),
	Circle(5);

	/**Get a string representation of the specified shape type. */
	public static String label(ShapeType pShape) {
		return AppContext.getInstance().describe(pShape);
	}

	/**Get an enumeration value for a shape type code, Point if no value has that code. */
	public static ShapeType fromCode(int pCode) {
		for (ShapeType t : constants) {
			if (t.code == pCode) {
				return t;
			}
		}
		return Point;
	}
	/**List of all enum values. */
	private static final ShapeType[] constants = ShapeType.values();

	/**List of all drawable shape enum values. */
	private static final ShapeType[] drawableShapes = {Point, Polyline, Polygon, Arc, Circle};

	public static List<ShapeType> drawableShapes() {
		// The returned list is fixed-size; add and remove throw UnsupportedOperationException.
		// Invalid is excluded.
		return Arrays.asList(drawableShapes);
	}

	private final int code;

	private ShapeType(int pCode) {
		code = pCode;
	}

	@Override
	public int code() {
		return code;
	}
}
