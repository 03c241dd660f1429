/*
 * Lists the export formats, each with a fixed integer code and a name built from that code.
 * fromValue and fromName both scan the cached value array and return FormatType_NULL when nothing
 * matches.
 */
package com.bratania.project.dataexport;

import app.files.CodedEnum;
import text.StringFormat;

public enum ExportFormatType implements CodedEnum {

	FormatType_NULL(-1),

	FormatType_CUSTOM(0),
	FormatType_SURVEY_NEH(1),
	FormatType_SURVEY_BLH(2),

	FormatType_DXF(3),
	FormatType_KML(4),
	FormatType_CASS(5),
	FormatType_SURVEY_POINT_CSV(6),
	FormatType_DXF_HEIGHT(7),
	FormatType_GPX(8),
	FormatType_SURVEY_NEH_MILEAGE(9),
	FormatType_DXF_HEIGHT2(10),
	FormatType_SURVEY_ENH(11),

	FormatType_PD(50),
	FormatType_DOL_CSV(51),
	FormatType_COT(52),
	FormatType_DOL_HTML(53),

	FormatType_CubeOnly_PregeoDAT(200),
	FormatType_CubeOnly_RW5(201),
	FormatType_CubeOnly_NEWDXF(202),
	FormatType_CubeOnly_NCN_NETCAD(203),
	FormatType_CubeOnly_GISDataToShapefile(204),
	FormatType_CubeOnly_ALRO(205),
	FormatType_CubeOnly_Cubefly_FLY(206),
	FormatType_CubeOnly_EntitiesToShapefile(207),
	FormatType_CubeOnly_MUC(208),
	FormatType_CubeOnly_ALRO1(209),

	FormatType_TeltanexReport(20000),

	FormatType_BackupConfig(20100),;

	private final int value;

	private ExportFormatType(int value) {
		this.value = value;
	}

	/**
	 * Cached because values() allocates a new array on each call.
	 */
	private static final ExportFormatType[] VALUES = ExportFormatType.values();

	public static ExportFormatType fromValue(int value) {
		for (ExportFormatType v : VALUES)
			if (v.value == value)
				return v;
		return FormatType_NULL;
	}

	/**
	 * Matches against getFormatName, so fromName("FFT4") gives FormatType_KML. A null name also
	 * yields FormatType_NULL, since equals(null) is false.
	 */
	public static ExportFormatType fromName(String name) {
		for (ExportFormatType v : VALUES)
			if (v.getFormatName().equals(name))
				return v;
		return FormatType_NULL;
	}

	@Override
	public int getValue() {
		return value;
	}

	public String getFormatName() {
		// For example, FormatType_DXF gives "FFT3" and FormatType_TeltanexReport gives "FFT20000".
		return StringFormat.format("FFT%d", value);
	}
}
