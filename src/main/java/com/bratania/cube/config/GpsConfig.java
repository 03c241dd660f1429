/*
 * Holds the GPS receiver and distance-meter connection settings in one synchronized, lazily
 * created instance. The fields start with Bluetooth, the generic RTK model and 115200 baud.
 * detectDevice, loadConfig and the setters may then change them. loadConfig reads
 * Configure_GPS.cfg from the config folder through HeaderParser. saveConfig writes the same tree
 * back: it first moves the old file to .bak and falls back to a .tmp file when the original cannot
 * be removed.
 */
package com.bratania.cube.config;

import android.content.Context;
import android.os.Build;
import android.util.Xml;

import java.io.File;
import java.io.FileWriter;

import org.xmlpull.v1.XmlSerializer;

import app.activity.AppHelper;
import com.bratania.device.GpsDeviceType;
import app.config.PrefixedMap;
import device.DeviceFamily;
import app.files.FileUtils;
import gnss.receiver.ConnectionType;
import paths.PathKey;
import paths.PathManager;
import xml.HeaderParser;
import xml.XmlWriter;

public class GpsConfig {

	private static GpsConfig instance = null;

	private ConnectionType connectionType = ConnectionType.BLUETOOTH; 
	private GpsDeviceType deviceModel = GpsDeviceType.BrataniaGenericRTKGNSS;
	private String bluetoothName = "";
	private String bluetoothAddress = "";
	private String wifiName = "";
	private String laicaDeviceName = "";
	private String laicaDeviceAddress = "";
	private String comName = "";
	private int comBaud = 115200;

	public static synchronized GpsConfig getInstance() {
		if (instance == null) 
			instance = new GpsConfig();
		return instance;
	}
	
	/**
	 * Only the S70 and UT30 families change anything; on other devices the fields keep their
	 * values. Every branch uses LocalHostUDP, and for S70 a product name starting with "S70G"
	 * selects the RTK model.
	 */
	public void detectDevice() {
		if(DeviceFamily.isS70()) {
			String model = Build.PRODUCT;
			if(model != null && model.startsWith("S70G")){
				deviceModel = GpsDeviceType.BrataniaS70G_UBloxRTK;
				connectionType = ConnectionType.LocalHostUDP;
			}else{
				deviceModel = GpsDeviceType.BrataniaS70_UBloxM8T;
				connectionType = ConnectionType.LocalHostUDP;
			}
		}
		else if(DeviceFamily.isUT30()) {
			deviceModel = GpsDeviceType.BrataniaUT30_PlugInGPSRTK;
			connectionType = ConnectionType.LocalHostUDP;
		}
	}

	public boolean loadConfig() {
		boolean fOK = true;
		String filename = PathManager.getInstance().getFullPath(PathKey.Folder_Config, "Configure_GPS.cfg");
		GpsDeviceType defaultDeviceModel = GpsDeviceType.BrataniaGenericRTKGNSS;

		// A missing file returns false and leaves every field unchanged.
		if(ch.qos.logback.core.rolling.PathCheck.exists(filename)) {
			HeaderParser parser = new HeaderParser();
			int result = parser.parse(filename);
			if(result == 1) {

				PrefixedMap map = parser.getValues();
				map.setPrefix("head/view_config");
				map.getString("ver");

				map.setPrefix("head/view_config/gpsparameter");
				// A missing rtkflag falls back to the generic model's code, and the obsolete S800
				// model is replaced by that default.
				deviceModel = GpsDeviceType.fromCode(map.getInt("rtkflag", defaultDeviceModel.getCode()));
				if(deviceModel == GpsDeviceType.obsoleteBrataniaS800S800ARTK)
					deviceModel = defaultDeviceModel;
				// A missing flag falls back to the Bluetooth code.
				connectionType = ConnectionType.fromCode(map.getInt("flag", ConnectionType.BLUETOOTH.getCode()));
				bluetoothName = map.getString("bluetooth_name");
				bluetoothAddress = map.getString("bluetooth_address");
				wifiName = map.getString("wifi_name");

				map.setPrefix("head/view_config/diastimeter");
				laicaDeviceName = map.getString("laicadevicename");
				laicaDeviceAddress = map.getString("laicadeviceaddress");
				comName = map.getString("comname");
				comBaud = map.getInt("combaud", 115200);
				// Rates below 1200 are reset. For example, 0 or 600 becomes 115200, while 1200 is
				// kept.
				if(comBaud < 1200) comBaud = 115200;

			} else {
				fOK = false;
			}

		} else {
			fOK = false;
		}

		return fOK;
	}

	public void saveConfig(Context context) {
		String sFile = PathManager.getInstance().getFullPath(PathKey.Folder_Config, "Configure_GPS.cfg");
		File tempfile = new File(sFile);

		try {
			boolean fsave = false;

			// SAFE SAVE
			if(tempfile.exists()) {
				// Any older .bak is removed first so the current file can be renamed onto that
				// name.
				String sDestPath = FileUtils.changeExtension(tempfile.getPath(), ".bak");
				File fileDest = new File(sDestPath);
				if(fileDest.exists()) {
					try { fileDest.delete(); }
					catch (Exception e) { e.printStackTrace(); }
				}
				try { tempfile.renameTo(fileDest); } 
				catch (Exception e) { e.printStackTrace(); }
				// write to a temporary file if the old one could not be removed
				fsave = true;
				// fsave ends false when the original is gone, for example after a successful
				// rename, or when it can be deleted. In that case the write goes to
				// Configure_GPS.cfg itself.
				try { if(!tempfile.exists() || tempfile.delete()) fsave = false; } 
				catch (Exception e) { e.printStackTrace(); }
				// Tells the media scanner about the backup path.
				FileUtils.notifyMediaScanner(context, fileDest.getAbsolutePath(), false);
			}

			// DIRECT SAVE
			File fileParent = tempfile.getParentFile();
			if(fileParent != null && !fileParent.exists()) fileParent.mkdirs();

			if(fsave) {
				// The .tmp file sits next to the original, and any leftover one is deleted first.
				String sNewPath = FileUtils.changeExtension(tempfile.getPath(), ".tmp");
				tempfile = new File(sNewPath);
				if(tempfile.exists()) 
					tempfile.delete();
			}
			tempfile.createNewFile();

			XmlSerializer serializer = Xml.newSerializer();
			XmlWriter writer = new XmlWriter(serializer);

			// The writer is closed in finally, even when serialization throws.
			FileWriter fw = new FileWriter(tempfile);
			try {
			serializer.setOutput(fw);

			writer.writeHeader("UTF-8");

			writer.writeStart("HEAD");
			{
				writer.writeStart("View_Config");
				{
					writer.writeElement("Ver", "1.0.1.1");
					writer.writeStart("GPSParameter");
					{
						// writeCode stores the enum codes that loadConfig maps back with fromCode.
						writer.writeCode("RTKflag", deviceModel);
						writer.writeCode("flag", connectionType);
						writer.writeElement("Bluetooth_name", bluetoothName);
						writer.writeElement("Bluetooth_address", bluetoothAddress);
						writer.writeElement("Wifi_name", wifiName);
					}
					writer.writeEnd("GPSParameter");

					writer.writeStart("Diastimeter");
					{
						writer.writeElement("LaicaDeviceName", laicaDeviceName);
						writer.writeElement("LaicaDeviceAddress", laicaDeviceAddress);
						writer.writeElement("ComName", comName);
						writer.writeInt("ComBaud", comBaud);
					}
					writer.writeEnd("Diastimeter");
				}
				writer.writeEnd("View_Config");
			}
			writer.writeEnd("HEAD");
			serializer.endDocument();
			} finally {
				FileUtils.closeQuietly(fw);
			}
		}
		catch (Exception e) { 
			e.printStackTrace(); 
		}
		
		tempfile.getAbsolutePath();
		// Runs even after an exception, and uses whichever path was written: the .cfg file or the
		// .tmp fallback.
		AppHelper.copyDatabase(tempfile.getAbsolutePath());
	}

	public String getBluetoothAddress() {
		return bluetoothAddress;
	}

	public String getBluetoothName() {
		return bluetoothName;
	}

	public int getComBaud() {
		return comBaud;
	}

	public String getComName() {
		return comName;
	}

	public ConnectionType getConnectionType() {
		return connectionType;
	}

	public GpsDeviceType getDeviceModel() {
		return deviceModel;
	}

	public String getWifiName() {
		return wifiName;
	}

	public void setBluetoothAddress(String bluetoothAddress) {
		this.bluetoothAddress = bluetoothAddress;
	}

	public void setBluetoothName(String bluetoothName) {
		this.bluetoothName = bluetoothName;
	}

	public void setComBaud(int comBaud) {
		this.comBaud = comBaud;
	}

	public void setComName(String comName) {
		this.comName = comName;
	}

	public void setConnectionType(ConnectionType connectionType) {
		this.connectionType = connectionType;
	}

	public void setDeviceModel(GpsDeviceType deviceModel) {
		this.deviceModel = deviceModel;
	}

	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}

}
