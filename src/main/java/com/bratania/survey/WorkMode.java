package com.bratania.survey;

import app.files.CodedEnum;

import java.util.ArrayList;

public enum WorkMode implements CodedEnum 
{
	WORK_MODE_NULL(0),						// 未定义
	WORK_MODE_SURVEY(1),					// 主测量
	/**
	 * Codes must be unique: fromCode returns the first enum constant whose code matches.
	 */
	WORK_MODE_SURVEY_AUX(10001),			// 副测量
	
	WORK_MODE_TELTANEX_POINT(12),			// 主放样
	WORK_MODE_TELTANEX_LINE(13),			// 主放样线
	unused_WORK_MODE_TELTANEX_CURVE(14),	// 主放样弧相关
	unused_WORK_MODE_TELTANEX_ROAD(15),		// 道路放样
	
	unused_WORK_MODE_ELECTRIC_SURVEY(16),	// 放样-勘测
	unused_WORK_MODE_ELECTRIC_TOWER(17),	// 放样-铁塔
	unused_WORK_MODE_ELECTRIC_SURVEY_TELTANEX_LINE(19),	//放样-电力放样直线
	
	WORK_MODE_TELTANEX_GEOLOGYLINE(21),			// 地质中线
	WORK_MODE_TELTANEX_PEG_POINT(23),           // 中线放样标桩
	
	unused_WORK_MODE_TELTANEX_EXISTINGLINE(26),	// 已知线放样
	WORK_MODE_TRIANGLE(27),                     // 三角测量
	
	WORK_MODE_SCANSURVEY(100),              // 地形扫描
	
	WORK_MODE_CUBESP_TELTANEX(200),			// CubeSP专用放样模式
			
	;
	
	/**
	 * Unknown codes give WORK_MODE_NULL, never null.
	 */
	public static WorkMode fromCode(int code)
	{
		WorkMode mode = WORK_MODE_NULL;
		
		final WorkMode[] modes = WorkMode.values();
		
		for (WorkMode rm : modes)
		{
			if (rm.code == code) {
				mode = rm;
				break;
			}
		}
		
		return mode;
	}

	private final int code;
	
	WorkMode(int code)
	{
		this.code = code;
	}
	
	@Override
	public int getCode() 
	{
		return this.code;
	}
	
	/**
	 * True for the four teltanex modes, triangle and CUBESP teltanex. The unused_ entries and the
	 * survey modes return false. The list is rebuilt on every call.
	 */
	public boolean isTeltanex()
	{
		final ArrayList<WorkMode> modeList = new ArrayList<WorkMode>(1);
		
		modeList.add(WORK_MODE_TELTANEX_POINT);
		modeList.add(WORK_MODE_TELTANEX_LINE);
		modeList.add(WORK_MODE_TELTANEX_GEOLOGYLINE);
		modeList.add(WORK_MODE_TELTANEX_PEG_POINT);
		modeList.add(WORK_MODE_TRIANGLE);
		modeList.add(WORK_MODE_CUBESP_TELTANEX);
		
		return (modeList.contains(this));
	}
}
