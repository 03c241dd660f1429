/*
 * Loads four correction values from LaicaCorrectPar.cfg in the project config folder into a
 * BoundingBox. CorrectHeight goes to minX, CorrectDiffDist to maxY, CorrectDiffAngle to minY and
 * CorrectRawDiffAngle to maxX. Parsing fills a scratch copy seeded with the current values, and
 * that copy replaces the stored values only when the parser reaches the end of the document
 * without throwing. A failed load therefore leaves the previous values untouched. Both getInstance
 * and load are synchronized.
 */
package com.bratania.cube.config;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.bratania.base.UnitUtils;
import com.bratania.project.ProjectManager;

public class LaicaCorrectConfig {
	
	private static LaicaCorrectConfig instance;
	/**
	 * Keeps its constructed state until a load succeeds.
	 */
	private BoundingBox correction = new BoundingBox(0);

	public static synchronized LaicaCorrectConfig getInstance() {
		if (instance == null) {
			instance = new LaicaCorrectConfig();
		}
		return instance;
	}

	/**
	 * 加载配置文件
	 */
	public synchronized boolean load() {
		
		final String szConfigPathFolder = ProjectManager.getInstance().getConfigPath();
		
		final String file = szConfigPathFolder+"/LaicaCorrectPar.cfg";  
		
		File correctCfgFile = new File(file);
		
		// A missing file returns false before any stream is opened.
		if (!correctCfgFile.exists())
			return false;
		
		InputStream fileFis = null;
		try {
			fileFis = new FileInputStream(correctCfgFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		
		if (fileFis == null)
			return false;
		
		boolean loaded = false;
		// Seeding with the current values means a tag absent from the file keeps its previous
		// value instead of being reset.
		BoundingBox parsed = new BoundingBox(0);
		parsed.minX = correction.minX;
		parsed.maxY = correction.maxY;
		parsed.minY = correction.minY;
		parsed.maxX = correction.maxX;
		
		try {
		
			XmlPullParser xmlPullParsProj = Xml.newPullParser();
			xmlPullParsProj.setInput(fileFis, "UTF-8");
		
			String strTag = "";// 标签名称缓存
			int eventType = xmlPullParsProj.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
	
				switch (eventType) {
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					strTag = xmlPullParsProj.getName();
					if (strTag.endsWith("OriginalPoint")) {
						
					} else if (strTag.endsWith("CurrectPoint")) {
						
					}
					break;
				case XmlPullParser.TEXT:
					// 存在\n的表明是非有效标签内容
					String strValue = "";
					if (!xmlPullParsProj.getText().contains("\n")) {
						strValue = xmlPullParsProj.getText();
					}
					// Empty text or text containing a newline is skipped, so an element without
					// text keeps its seeded value.
					if (strValue != null && !strValue.equals("") && !strTag.isEmpty()) {
						if (strTag.equals("CorrectHeight")) {
							parsed.minX = UnitUtils.parseDouble(strValue);
						} else if (strTag.equals("CorrectDiffDist")) {
							parsed.maxY = UnitUtils.parseDouble(strValue);
						} else if (strTag.equals("CorrectDiffAngle")) {
							parsed.minY = UnitUtils.parseDouble(strValue);
						} else if (strTag.equals("CorrectRawDiffAngle")) {
							parsed.maxX = UnitUtils.parseDouble(strValue);
						}
					}
					break;
	
				case XmlPullParser.END_TAG:
	
					strTag = "";// 重置
					break;
				}
				eventType = xmlPullParsProj.next();
			}
			// Reached only when the whole document was read without an exception.
			correction.minX = parsed.minX;
			correction.maxY = parsed.maxY;
			correction.minY = parsed.minY;
			correction.maxX = parsed.maxX;
			loaded = true;
		
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			// Closed on both the success and the failure path, after parsing has finished.
			fileFis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// False for a missing or unopenable file and for any parse or read exception.
		return loaded;
	}

}
