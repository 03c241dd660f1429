/*
 * Keeps a single in-memory list of positive advertisement IDs, read from an XML config file
 * located through PathManager and written back to that same file. getInstance creates the instance
 * and loads it once. After that, loadAdvertisements replaces the list, addAdvertisement appends to
 * it, and saveAdvertisements rewrites the whole file from it before passing the path to
 * AppHelper.copyDatabase. hasAdvertisement answers queries against whatever the list holds at the
 * time.
 */
package com.bratania.cube.config;

import android.util.Xml;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

import app.activity.AppHelper;
import app.config.PrefixedMap;
import app.files.FileUtils;
import paths.PathKey;
import paths.PathManager;
import xml.HeaderParser;
import xml.XmlWriter;

/*********************************************************************************
 * @brief  		广告配置
 *  
 *********************************************************************************/
public class AdvertisementConfig {	

	
	private static AdvertisementConfig	instance = null;
	/**
	 * Holds only values above zero, in file or insertion order; duplicates are not filtered out.
	 */
	private final List<Integer>			advertisementIds = new ArrayList<>();
	
	//----------------------------------------------------------------------------
	
	private AdvertisementConfig () {
		
	}
	

	//----------------------------------------------------------------------------
	
	public static synchronized AdvertisementConfig getInstance () {
		
		if (instance == null) {
			
			instance = new AdvertisementConfig();
			instance.advertisementIds.clear();
			instance.loadAdvertisements();
		}
		return instance;
	}
	//----------------------------------------------------------------------------
	
	public boolean loadAdvertisements () {
		
		// Clearing first means a parse failure leaves the list empty rather than holding IDs from
		// an earlier load.
		advertisementIds.clear();
		
		// 获取文件路径
		final String fullPath = PathManager.getInstance().getPath(PathKey.File_AdvertisementConfig_VX);
		
		final HeaderParser headerParser = new HeaderParser();
		int nParse = headerParser.parseFile(fullPath);
		
		// 1 表示解析成功
		if (nParse == 1) {
			
			final PrefixedMap prefixedMap = headerParser.getValues();
			prefixedMap.setPrefix("advertisement");
			
			// 读取所有广告ID
			for (int i = 0; ; ++i) {
				
				// Keys are read as adv_0, adv_1 and so on until the first missing index, so a gap
				// ends the scan: adv_0=5, adv_1=0, adv_2=7 with no adv_3 gives [5, 7], while adv_0
				// and adv_2 without adv_1 gives only adv_0's value.
				final String key = "adv_" + i;
				if (!prefixedMap.hasKey(key)) {
					break;
				}
				
				int advertisementId = prefixedMap.getInt(key);
				
				// Zero or negative IDs are skipped but do not stop the scan.
				if (advertisementId > 0) {
					advertisementIds.add(advertisementId);
				}
			}
		}
		// True only when the parser reported 1; true with an empty list means the file parsed but
		// had no usable keys.
		return (nParse == 1);
	}
	// ---------------------------------------------------------------------------

	/**
	 * 存储广告
	 * @return 成功标志
	 */
	public boolean saveAdvertisements () {
		
		// 获取文件路径
		final String strPath = PathManager.getInstance().getPath(PathKey.File_AdvertisementConfig_VX);
		
		//----------------------------------------------------------------------------
		
		// 写广告配置文件
		File file = new File(strPath);
		// The old file is removed and a new one created, so the output never mixes with earlier
		// content.
		if (file.exists()) {
			file.delete();
		}
		
		// 确保路径存在
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		
		try {
			file.createNewFile();
			
			// 创建XmlSerializer
			XmlSerializer xmlSerializer = Xml.newSerializer();
			XmlWriter xmlWriter = new XmlWriter(xmlSerializer);
			
			FileWriter fileWriter = new FileWriter(file);
			try {
			xmlSerializer.setOutput(fileWriter);
			
			xmlWriter.writeHeader("UTF-8");
			xmlWriter.writeStart("ADVERTISEMENT");
			
			// Keys are renumbered from 0 by list position, so IDs skipped during load leave no
			// gaps in the saved keys.
			for (int i = 0; i < advertisementIds.size(); ++i) {
				
				xmlWriter.writeElement("Adv_" + i, "" + advertisementIds.get(i));
			}
			xmlWriter.writeEnd("ADVERTISEMENT");
			
			xmlSerializer.endDocument();
			
			} finally {
			FileUtils.closeQuietly(fileWriter);
			}
			
		} catch (IOException e) {
			// An IOException returns here, so copyDatabase runs only after the writer was closed
			// without one.
			return false;
		}
		
		AppHelper.copyDatabase(file.getAbsolutePath());
		
		return true;
	}
	//----------------------------------------------------------------------------
	
	public void addAdvertisement (int advertisementNo) {
		
		if (advertisementNo > 0) {
			advertisementIds.add(advertisementNo);
		}
	}
	//----------------------------------------------------------------------------
	
	public boolean hasAdvertisement (int advertisementNo) {
		
		// Any negative number counts as present, and zero never does because only positive IDs are
		// stored: -1 gives true, 0 gives false, 5 gives true only if 5 was loaded or added.
		return (advertisementNo < 0 ? true : advertisementIds.contains(advertisementNo));
	}
	//----------------------------------------------------------------------------
}
