/*
 * Handles the OK result of the Pregeo header screen. It decodes the header info from JSON and
 * writes it as XML to the stored file path, replacing any earlier file. It then hands that file's
 * absolute path to AppHelper.copyDatabase. Last, it asks the activity to confirm overwrite and
 * export under the stored export name with the header info.
 */
package com.bratania.project.dataexport;

import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;

import com.google.gson.Gson;
import com.bratania.base.ActivityResultHandler;
import com.bratania.importexport.pregeo.PregeoHeaderInfo;

import app.activity.AppHelper;
import xml.XmlWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

class PregeoExportResultHandler extends ActivityResultHandler {
	
	final mcProjectFileExportActivity activity;
	final String filePath;
	final String exportName;

	PregeoExportResultHandler(mcProjectFileExportActivity activity, String filePath, String exportName) {
		this.activity = activity;
		this.filePath = filePath;
		this.exportName = exportName;
	}
	
	@Override
	public void onOkResult(Intent data) {
		if (data !=null) {
			Bundle bundle=data.getExtras();
			if (bundle !=null) {
				String fileExtension = bundle.getString("file_extension");
				String pregeoParamsJson = bundle.getString("pregeo_params_json");
				PregeoHeaderInfo headerInfo = new Gson().fromJson(pregeoParamsJson, PregeoHeaderInfo.class);
				
				String strXmlFile = this.filePath;
				File pregeoXmlFile = new File(strXmlFile);
				// 如果已经存在该文件则删除
				if (pregeoXmlFile.exists())
					pregeoXmlFile.delete();
		
				// 保存到xml
				try {
					File parentDir = pregeoXmlFile.getParentFile();
					// getParentFile returns null for a bare file name, and in that case no
					// directories are created.
					if (parentDir != null)
						if (!parentDir.exists()) {
							parentDir.mkdirs();
						}
					pregeoXmlFile.createNewFile();
					XmlSerializer xmlSerializer = Xml.newSerializer();
					XmlWriter xmlWriter = new XmlWriter(xmlSerializer);
					FileWriter fileWriterXmlFile = new FileWriter(pregeoXmlFile);
					// The serializer writes through this FileWriter. The flush below runs before
					// close so that XML still held by the serializer reaches the file.
					xmlSerializer.setOutput(fileWriterXmlFile);
		
					xmlWriter.writeHeader("UTF-8");
					xmlWriter.writeStart("PregeoExportParams");
		
					// The resulting layout is a PregeoExportParams root that holds a Ver element
					// and a User element with five header fields.
					xmlWriter.writeElement("Ver", "1.0.0");
		
					xmlWriter.writeStart("User");
					
					xmlWriter.writeElement("technician", headerInfo.surveyorName); // 地籍测量员
					xmlWriter.writeElement("tech_qualification", headerInfo.profession); // 职业
					xmlWriter.writeElement("tech_provice", headerInfo.city); // 市
					xmlWriter.writeElement("cadastid_province", headerInfo.office); // 省/自治区/直辖市
					xmlWriter.writeElement("cadastid_comune", headerInfo.cityNote); // 县（区）
					
					xmlWriter.writeEnd("User");
				
					
		
					xmlWriter.writeEnd("PregeoExportParams");
					xmlSerializer.endDocument();
		
					xmlSerializer.flush();
					fileWriterXmlFile.close();
		
				} catch (IOException e) {
					// After an IO failure the stack trace is printed and the steps after the try
					// still run. copyDatabase and the export then go ahead with whatever file is
					// on disk.
					e.printStackTrace();
				}
		
				
				String fileAbsolutePath = pregeoXmlFile.getAbsolutePath();
				AppHelper.copyDatabase(fileAbsolutePath);
				activity.confirmOverwriteAndExport(this.exportName, fileExtension, headerInfo);
			}
		}
	}
}
