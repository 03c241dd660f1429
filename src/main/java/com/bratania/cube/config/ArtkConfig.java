package com.bratania.cube.config;

import android.util.Xml;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import app.activity.AppHelper;
import app.activity.License;
import app.config.PrefixedMap;
import com.bratania.cube.ConvertPointFiles;
import com.bratania.project.ProjectManager;
import xml.HeaderParser;
import xml.XmlWriter;

/******************************************************************************
 * @brief  		ArtkConfig配置文件
 * 
 ******************************************************************************/
public class ArtkConfig {
	
	private static ArtkConfig instance = null;
	
	private int		timeout;

	//----------------------------------------------------------------------------
	
	public static ArtkConfig getInstance() {
		
		if (instance == null) {
			
			instance = new ArtkConfig();
			// The instance starts at 1200 without reading the file; callers must call load to pick
			// up a stored value.
			instance.timeout = 1200;
		}
		
		return instance;
	}

	//----------------------------------------------------------------------------
	
	/**
	 * 载入aRTKConfig.cfg
	 */
	public boolean load() {
		
		this.timeout = 1200;
		
		// License.isTrial is checked on every call, so the path follows the current license state.
		final String pathRTKConfig = License.isTrial() ? ProjectManager.getInstance().getAppConfigPath() + "aRTKConfig.cfg" : ConvertPointFiles.buildProjectPath(new StringBuilder(), "aRTKConfig.cfg");
		
		// 解析源文件文本头
		final HeaderParser headParser = new HeaderParser();
		final int result = headParser.parseFile(pathRTKConfig);
		
		// 1 表示解析成功
		if (result == 1) {
			
			final PrefixedMap map = headParser.getValues();
			
			map.setPrefix("head/config");

			// The version is read, but its value is neither kept nor compared.
			map.getString("ver");

			map.setPrefix("head/config/artk");
			// Falls back to 1200 when the file parses but has no timeout element.
			timeout = map.getInt("timeout", 1200);
		}
		
		// Any parse result other than 1 returns false, and timeout then stays at 1200.
		return (result == 1);
	}
	
	/**
	 * 存储aRTKConfig.cfg
	 */
	public boolean save() {
		
		final String pathRTKConfig = License.isTrial() ? ProjectManager.getInstance().getAppConfigPath() + "aRTKConfig.cfg" : ConvertPointFiles.buildProjectPath(new StringBuilder(), "aRTKConfig.cfg");
		
		// 写aRTKConfig.cfg文件
		File file = new File(pathRTKConfig);
		
		// 移除旧文件
		if (file.exists()) {
			file.delete();
		}
		
		// 确保路径存在
		final File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		
		FileWriter fileWriter = null;
		try {
			file.createNewFile();
			
			// 创建XmlSerializer
			XmlSerializer xmlSerializer = Xml.newSerializer();
			XmlWriter xmlWriter = new XmlWriter(xmlSerializer);
			
			fileWriter = new FileWriter(file);
			xmlSerializer.setOutput(fileWriter);
			
			xmlWriter.writeHeader("UTF-8");
			// The HEAD/Config/aRTK/Timeout tree written here corresponds to the
			// head/config/artk/timeout path that load reads.
			xmlWriter.writeStart("HEAD");
			xmlWriter.writeStart("Config");
			xmlWriter.writeElement("Ver", "1.0.0.0");
			
			xmlWriter.writeStart("aRTK");
			xmlWriter.writeElement("Timeout", String.valueOf(timeout));
			xmlWriter.writeEnd("aRTK");

			xmlWriter.writeEnd("Config");
			xmlWriter.writeEnd("HEAD");
			
			xmlSerializer.endDocument();
			xmlSerializer.flush();
			fileWriter.close();
			
		} catch (IOException e) {
			// An IOException returns false and skips copyDatabase; the finally block still closes
			// the writer.
			return false;
		} finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException e) {
				}
			}
		}
		
		AppHelper.copyDatabase(file.getAbsolutePath());
		
		return true;
	}
	
	//----------------------------------------------------------------------------
	
	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		// Changes memory only; save must be called to persist the value.
		this.timeout = timeout;
	}
}
