/*
 * Stores a map conversion setup, made up of a version string, a start correction point and a
 * scale, in MapConvert.cfg under the project config folder. load fills the fields from the file.
 * save rewrites the file from those fields and passes the path to AppHelper.copyDatabase. The
 * point accessors copy values in and out, so callers never hold the internal point. Every instance
 * method is synchronized, so load, save and the accessors do not interleave on the shared
 * instance.
 */
package com.bratania.cube.config;

import android.util.Xml;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import app.activity.AppHelper;
import app.config.PrefixedMap;
import app.files.FileUtils;
import app.files.Point2D;
import com.bratania.project.ProjectManager;
import xml.HeaderParser;
import xml.XmlWriter;

public class MapConvertConfig {
	
	private static MapConvertConfig instance = null;
	
	private String	version = "";
	/**
	 * Final and changed only through set, which keeps the copy-in and copy-out behavior of the
	 * accessors.
	 */
	private final Point2D startCorrection = new Point2D();
	private	double	scale = 1.0;
	
	//----------------------------------------------------------------------------
	
	private MapConvertConfig () {	
	}
	
	//----------------------------------------------------------------------------
	
	public static synchronized MapConvertConfig getInstance() {
		
		if (instance == null) {
			instance = new MapConvertConfig();
		}
		return instance;
	}
	//----------------------------------------------------------------------------
	
	public synchronized boolean load() {
		
		// 获取文件路径
		final String fullPath = ProjectManager.getInstance().getConfigPath() + "/MapConvert.cfg";
		
		final HeaderParser headerParser = new HeaderParser();
		
		final int result = headerParser.parseFile(fullPath);
		// 1 表示解析成功
		if (result == 1) {
			
			final PrefixedMap map = headerParser.getValues();
			map.setPrefix("head/mapconfig");
			
			version = map.getString("ver");
			// A missing or zero scale becomes 1.0, so scale is not zero after a successful parse.
			scale = map.getDouble("scale", 0.0);
			
			if (scale == 0.0) {
				scale = 1.0;	
			}
			map.setPrefix("head/mapconfig/startcor");
			
			// coorx is read into yCoord and coory into xCoord; save writes them back in the same
			// crossed way, so a load and save round trip keeps each value in its own element.
			startCorrection.yCoord = map.getDouble("coorx", 0.0);
			startCorrection.xCoord = map.getDouble("coory", 0.0);
		}
		
		// Returns true even when the file is missing or fails to parse; the fields then keep their
		// previous values.
		return true;
	}
	//----------------------------------------------------------------------------
	
	public synchronized boolean save() {
		
		// 获取文件路径
		final String fullPath = ProjectManager.getInstance().getConfigPath() + "/MapConvert.cfg";
		
		// 创建XML文件
		File file = new File(fullPath);
		
		// 移除旧文件
		if (file.exists()) {
			// Each filesystem step that fails returns false before any XML is written, and
			// copyDatabase is then skipped.
			if (!file.delete()) {
				return false;
			}
		}
		
		// 确保路径存在
		final File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			if (!parent.mkdirs()) {
				return false;
			}
		}
		
		try {
			
			if (!file.createNewFile()) {
				return false;
			}
			// 创建XmlSerializer
			final XmlSerializer		xmlSerializer	= Xml.newSerializer();
			final XmlWriter			xmlWriter		= new XmlWriter(xmlSerializer);
			
			FileWriter fileWriter = new FileWriter(file);
			try {
			xmlSerializer.setOutput(fileWriter);
			
			xmlWriter.writeHeader("UTF-8");
			xmlWriter.writeStart ("HEAD");
			xmlWriter.writeStart ("MapConfig");
			
			xmlWriter.writeElement("Ver", version);
			xmlWriter.writeStart("StartCor");
			xmlWriter.writeElement("Coorx", String.valueOf(startCorrection.yCoord));
			xmlWriter.writeElement("Coory", String.valueOf(startCorrection.xCoord));
			xmlWriter.writeEnd("StartCor");
			// Written exactly as stored, which means a value already inverted by setScale.
			xmlWriter.writeElement("Scale", String.valueOf(scale));
			
			xmlWriter.writeEnd("MapConfig");
			xmlWriter.writeEnd("HEAD");
			
			xmlSerializer.endDocument();
			} finally {
				FileUtils.closeQuietly(fileWriter);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		AppHelper.copyDatabase(file.getAbsolutePath());
		return true;
	}
	//----------------------------------------------------------------------------
	
	public synchronized Point2D getStartCorrection(Point2D startCor) {
		// Copies into the caller's point and returns it, letting callers reuse one object across
		// calls.
		startCor.set(startCorrection);
		return startCor;
	}
	
	
	public synchronized double getScale() {
		return scale;
	}
	
	//----------------------------------------------------------------------------
	
	public synchronized void setStartCorrection(Point2D startCor) {
		startCorrection.set(startCor);
	}
	
	//----------------------------------------------------------------------------
	
	public synchronized void setScale(double scale) {
		if (scale != 0.0 && !Double.isNaN(scale)) {
			// Stores the reciprocal of the argument: setScale(2.0) stores 0.5 and getScale then
			// returns 0.5, while 0 or NaN stores 1.0.
			this.scale = 1 / scale;
		} else {
			this.scale = 1.0;
		}
	}
	//----------------------------------------------------------------------------
}
