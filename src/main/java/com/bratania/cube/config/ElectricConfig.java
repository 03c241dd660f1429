/*
 * Reads Electric.cfg from the project folder with a pull parser and passes the text of SurveyType,
 * PtType, SurveyPtIndex and SelectPegType to UnitUtils.parseInt. The instance holds no state, so
 * the only outcome of load is its return value: false when the file is missing or when reading or
 * parsing throws, and true otherwise.
 */
package com.bratania.cube.config;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.bratania.base.UnitUtils;
import com.bratania.cube.ConvertPointFiles;

// ==============================================================================
// 电力测量
// ==============================================================================
public class ElectricConfig {

	private static ElectricConfig instance;

	public static ElectricConfig getInstance() {
		if (instance == null) {
			instance = new ElectricConfig();
		}
		return instance;
	}

	// Electric.cfg文件加载
	public boolean load() {
		XmlPullParser xmlPullParsProj = Xml.newPullParser();
		String strFileName = ConvertPointFiles.buildProjectPath(new StringBuilder(), "Electric.cfg");

		File xmlFile = new File(strFileName);
		FileInputStream fis = null;
		try {
			if (!xmlFile.exists())
				return false;
			fis = new FileInputStream(xmlFile);
			xmlPullParsProj.setInput(fis, "UTF-8");

			String strTag = "";// 标签名称缓存
			int eventType = xmlPullParsProj.getEventType();
			// Each TEXT event is matched to the tag of the latest START_TAG; END_TAG clears that
			// tag, so whitespace between elements reaches no branch.
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					strTag = xmlPullParsProj.getName();

					break;
				case XmlPullParser.TEXT:
					// 存在\n的表明是非有效标签内容
					String strValue = "";
					// Text containing a newline becomes an empty string, and that empty string is
					// still passed to parseInt for the four known tags.
					if (!xmlPullParsProj.getText().contains("\n")) {
						strValue = xmlPullParsProj.getText();
					}
					// 数值只解析不保存，其余标签忽略
					if (!strTag.isEmpty()) {
						if (strTag.equals("SurveyType")) {
							UnitUtils.parseInt(strValue);
						} else if (strTag.equals("PtType")) {
							UnitUtils.parseInt(strValue);
						} else if (strTag.equals("SurveyPtIndex")) {
							UnitUtils.parseInt(strValue);
						} else if (strTag.equals("SelectPegType")) {
							UnitUtils.parseInt(strValue);
						}
					}
					break;

				case XmlPullParser.END_TAG:

					strTag = "";// 重置
					break;
				}
				eventType = xmlPullParsProj.next();
			}
			fis.close();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Also true when none of the four tags appears in the file.
		return true;
	}

}
