/*
 * Remembers the active radio device type and the name and address of the Bluetooth device. It
 * persists them to Config_RadioBT.cfg in the config folder that AppEnvironment's PathManager
 * resolves. load reads the file with a pull parser and updates only the fields whose tags it
 * finds, keeping the values in memory when the file is missing or unreadable. save writes a
 * HEAD/RadioBTConfig/ActiveDevice tree and then hands the file path to
 * AppEnvironment.setStoragePath. The device type passes through AntennaCodes in both directions:
 * memory holds the fromCode form and the file holds the toCode form. Neither method reports
 * failure; exceptions are only printed.
 */
package com.bratania.cube.config;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import numbers.NumberParser;
import paths.AppEnvironment;
import paths.PathKey;
import paths.PathManager;
import unnamed.AntennaCodes;
import xml.XmlWriter;

/******************************************************************************
 * @brief  		电台蓝牙配置
 * 
 ******************************************************************************/
public class RadioBtConfig {

	
	private static RadioBtConfig instance = null;
	
	
	//state
	private int 	activeDeviceType		= 2;
	/**
	 * Empty until loaded or set, and stored exactly as given.
	 */
	private String	activeBluetoothName		= "";
	private String	activeBluetoothAddress	= "";
	
	//----------------------------------------------------------------------------

	public static synchronized RadioBtConfig getInstance () {
		if (instance == null) {
			instance = new RadioBtConfig();
		}
		
		return instance;
	}
	
	//----------------------------------------------------------------------------

	/**
	 * 电台蓝牙状态载入
	 */
	public void load () {

		AppEnvironment appEnv = AppEnvironment.getInstance();
		PathManager pathManager = appEnv.getPathManager();
		final File configRadioBT = new File(pathManager.getFilePath(PathKey.Folder_Config, "Config_RadioBT.cfg"));
		// Returns at once, keeping the current values, including the initial device type of 2.
		if (!configRadioBT.exists()) {
			return;
		}
		
		XmlPullParser xmlPullParsProj = Xml.newPullParser();
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(configRadioBT);
			xmlPullParsProj.setInput(fis, "UTF-8");

			String strTag = "";	// 标签名称缓存
			int eventType = xmlPullParsProj.getEventType();
			// Each TEXT event is applied to the tag of the latest START_TAG, and END_TAG clears
			// that tag, so whitespace between elements never reaches the fields.
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
					case XmlPullParser.END_DOCUMENT:
						// nothing
						break;
					case XmlPullParser.START_DOCUMENT:
						// nothing
						break;
					case XmlPullParser.START_TAG:
						strTag = xmlPullParsProj.getName();
						break;
					case XmlPullParser.TEXT:
						// 存在\n的表明是非有效标签内容
						String strValue = "";
						// Text containing a newline is treated as empty, so a name or address with
						// a line break loads as "".
						if (!xmlPullParsProj.getText().contains("\n")) {
							strValue = xmlPullParsProj.getText();
						}
						if (!strTag.isEmpty()) {
							if (strTag.equals("ActiveDeviceType")) {
								// The default passed to NumberParser is the file code form of type
								// 2, so the result goes through fromCode just like a parsed value.
								activeDeviceType = AntennaCodes.fromCode(NumberParser.parseInt(strValue, AntennaCodes.toCode(2)));
							} else if (strTag.equals("ActiveBluetoothName")) {
								// An element with empty text sets the name to "" and overwrites
								// any earlier value.
								activeBluetoothName = strValue;
							} else if (strTag.equals("ActiveBluetoothAddress")) {
								activeBluetoothAddress = strValue;
							}
						}
						break;

					case XmlPullParser.END_TAG:
						strTag = "";
						break;
				}
				eventType = xmlPullParsProj.next();
			}
			fis.close();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * 电台蓝牙状态存储
	 */
	public void save () {
		
		AppEnvironment appEnv = AppEnvironment.getInstance();
		PathManager pathManager = appEnv.getPathManager();
		
		//file
		final File configRadioBT = new File(pathManager.getFilePath(PathKey.Folder_Config, "Config_RadioBT.cfg"));
		FileWriter fileWriter = null;
				
		try {
			
			//移除旧文件
			if (configRadioBT.exists()) {
				// The results of delete, mkdirs and createNewFile are not checked; any later
				// exception is caught and only printed.
				configRadioBT.delete();
			}
			
			//确保路径存在
			final File parent = configRadioBT.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			
			//create file
			configRadioBT.createNewFile();
			
			//create xml serializer
			XmlSerializer xmlSerializer = Xml.newSerializer();
			XmlWriter xmlWriter = new XmlWriter(xmlSerializer);
			
			fileWriter = new FileWriter(configRadioBT);
			xmlSerializer.setOutput(fileWriter);
			
			xmlWriter.writeHeader("UTF-8");
			xmlWriter.writeStart("HEAD");
			xmlWriter.writeStart("RadioBTConfig");
			xmlWriter.writeElement("Ver", "1.0.0.0");
			
			xmlWriter.writeStart("ActiveDevice");
			// Converted back to the file code form that load reads and passes to fromCode.
			xmlWriter.writeElement("ActiveDeviceType", String.valueOf(AntennaCodes.toCode(activeDeviceType)));
			xmlWriter.writeElement("ActiveBluetoothName", activeBluetoothName);
			xmlWriter.writeElement("ActiveBluetoothAddress", activeBluetoothAddress);
			xmlWriter.writeEnd("ActiveDevice");
			
			xmlWriter.writeEnd("RadioBTConfig");
			xmlWriter.writeEnd("HEAD");
			
			xmlSerializer.endDocument();
			xmlSerializer.flush();
			fileWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// ---------------------------------------------------------------------------		

		final String strPath = configRadioBT.getAbsolutePath();
		// Runs even when writing failed, since the catch block does not return.
		appEnv.setStoragePath(strPath);
	}
	
	//----------------------------------------------------------------------------

	public String getActiveBluetoothAddress () {
		return activeBluetoothAddress;
	}
	
	public String getActiveBluetoothName () {
		return activeBluetoothName;
	}
	
	public int getActiveDeviceType () {
		return activeDeviceType;
	}

	//----------------------------------------------------------------------------

	public void setActiveBluetoothAddress (String activeBluetoothAddress) {
		this.activeBluetoothAddress = activeBluetoothAddress;
	}
	
	public void setActiveBluetoothName (String activeBluetoothName) {
		this.activeBluetoothName = activeBluetoothName;
	}
	
	public void setActiveDeviceType (int activeDeviceType) {
		// Changes memory only; save must be called to persist the value.
		this.activeDeviceType = activeDeviceType;
	}
	
	//----------------------------------------------------------------------------

}
