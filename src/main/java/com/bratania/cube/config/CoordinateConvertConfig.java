/*
 * Wraps one CoordinateSystem_ConvertCalculateParameter holding the coordinate conversion options:
 * convert mode, height fitting mode, the four- and seven-parameter modes, and the horizontal and
 * vertical limits. getInstance creates it with height fitting mode 3 and both limits at 0.1. load
 * reapplies those defaults, then overwrites them from GPSLocalization.cfg in the project config
 * folder, or from Convert.cfg when that file does not exist. The getters and setters act directly
 * on the shared parameter object, and getConvertParameter hands out that same object. Changes made
 * here stay in memory, because this class only reads the files.
 */
package com.bratania.cube.config;

import com.geo.coordconvert.CoordinateSystem_ConvertCalculateParameter;

import ch.qos.logback.core.rolling.PathCheck;
import com.bratania.project.ProjectManager;
import app.config.PrefixedMap;
import text.StringUtils;
import xml.HeaderParser;

public class CoordinateConvertConfig {
	
	private static CoordinateConvertConfig instance = null;
	/**
	 * Created once in the constructor and never replaced, so a reference from getConvertParameter
	 * stays current across load calls.
	 */
	protected CoordinateSystem_ConvertCalculateParameter convertParameter;
	
	public static CoordinateConvertConfig getInstance()
	{
		if (instance == null) {
			instance = new CoordinateConvertConfig();
			instance.convertParameter.setNHeightFittingMode(3);
			instance.convertParameter.setDLimitH(0.1);
			instance.convertParameter.setDLimitV(0.1);
		}
		return instance;
	}
	
	protected CoordinateConvertConfig()	{
		convertParameter = new CoordinateSystem_ConvertCalculateParameter();
	}
	
	
	public boolean load(){
		// These defaults apply even when parsing fails, so a missing file leaves mode 3 and limits
		// of 0.1, while convert mode and the two parameter modes keep their previous values.
		convertParameter.setNHeightFittingMode(3);
		convertParameter.setDLimitH(0.1);
		convertParameter.setDLimitV(0.1);
		
		final String szConfigPathFolder = ProjectManager.getInstance().getConfigPath();
		String strConvertCfgPath = StringUtils.joinPath(szConfigPathFolder, "GPSLocalization.cfg");
		
		// GPSLocalization.cfg takes priority; Convert.cfg is tried only when that file is absent,
		// not when it exists but fails to parse.
		if(!PathCheck.exists(strConvertCfgPath)) {
			strConvertCfgPath = StringUtils.joinPath(szConfigPathFolder, "Convert.cfg");
		}
		
		final HeaderParser headParser = new HeaderParser();
		final int result = headParser.parseFile(strConvertCfgPath);
		
		// 1 表示解析成功
		if (result == 1) {
			
			final PrefixedMap map = headParser.getValues();
			map.setPrefix("head/convertconfig");
			
			// The version is read but not stored.
			map.getString("ver");
			
			map.setPrefix("head/convertconfig/option");
			// On a successful parse, a missing convertmode, mode_sevenpar or mode_fourpar sets
			// that option to 0, and a missing limith or limitv sets it to 0.1.
			int nConvertMode = map.getInt("convertmode", 0);
			convertParameter.setNConvertMode(nConvertMode);
			// The map default here is 3. A file that parses but lacks heightfittingmode
			// therefore sets mode 3.
			int nHeightFittingMode = map.getInt("heightfittingmode", 3);
			convertParameter.setNHeightFittingMode(nHeightFittingMode);
			int nMode_SevenPar = map.getInt("mode_sevenpar", 0);
			convertParameter.setNMode_SevenPar(nMode_SevenPar);
			int nMode_FourPar = map.getInt("mode_fourpar", 0);
			convertParameter.setNMode_FourPar(nMode_FourPar);
			double dLimitH = map.getDouble("limith", 0.1);
			convertParameter.setDLimitH(dLimitH);
			double dLimitV = map.getDouble("limitv", 0.1);
			convertParameter.setDLimitV(dLimitV);
		}
		// True only when the parser returned 1.
		return (result == 1);
	}
	// ------------------------------------------
	public double getHorizontalLimit() {
		return convertParameter.getDLimitH();
	}
	
	// ------------------------------------------
	public double getVerticalLimit() {
		return convertParameter.getDLimitV();
	}
	
	// ------------------------------------------
	public int getConvertMode() {
		return convertParameter.getNConvertMode();
		
	}

	// ------------------------------------------
	public int getHeightFittingMode() {
		return convertParameter.getNHeightFittingMode();
	}
	
	
	public int getFourParMode(){
		return convertParameter.getNMode_FourPar();
	}
	
	public int getSevenParMode(){
		return convertParameter.getNMode_SevenPar();
	}
	
	// ------------------------------------------
		public CoordinateSystem_ConvertCalculateParameter getConvertParameter(){
			// Returns the live object, so edits through it change this configuration for every
			// caller.
			return convertParameter;
	}
	
	/**
	 * Resets only the height fitting mode and the two limits; convert mode and both parameter
	 * modes are left unchanged.
	 */
	public void resetDefaults() {
		convertParameter.setNHeightFittingMode(3);
		convertParameter.setDLimitH(0.1);
		convertParameter.setDLimitV(0.1);
	}

	public void setHorizontalLimit(double dLimitH) {
		convertParameter.setDLimitH(dLimitH);
	}

	// ------------------------------------------
	public void setVerticalLimit(double dLimitV) {
		convertParameter.setDLimitV(dLimitV);
	}

	// ------------------------------------------
	public void setConvertMode(int convertMode) {
		convertParameter.setNConvertMode(convertMode);
	}

	// ------------------------------------------
	public void setHeightFittingMode(int nHeightFittingMode) {	
		convertParameter.setNHeightFittingMode(nHeightFittingMode);
	}
	// --------------------------------------------
	
// 		四参数模型用户已知点个数方式
	public void setFourParMode( int nMode_FourPar){
		convertParameter.setNMode_FourPar(nMode_FourPar);
	}
//		七参数模型用户已知点个数方式
	public void setSevenParMode( int nMode_SevenPar){
		convertParameter.setNMode_SevenPar(nMode_SevenPar);
	}
}
