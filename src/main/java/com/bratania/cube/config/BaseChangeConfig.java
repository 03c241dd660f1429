/*
 * Keeps the correction used after a base change: six offsets (latitude, longitude, altitude and x,
 * y, h) plus an original and a current reference point. It stores them as XML in
 * BaseChangeConfig.cfg. The getters hand out the held objects themselves, so callers edit them in
 * place. setCorrectParams and setOriginalPoint change state and call save at once. load rebuilds
 * the parameters and overwrites the point fields from the file, and save writes the full document
 * back, always returning true.
 */
package com.bratania.cube.config;

import android.util.Xml;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import com.bratania.cube.ConvertPointFiles;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointType;
import com.bratania.survey.record.LocationSource;
import com.bratania.survey.record.PointRecord;

import app.activity.AppHelper;
import app.activity.License;
import app.config.PrefixedMap;
import xml.HeaderParser;
import xml.XmlWriter;

public class BaseChangeConfig {
	/**
	 * Created on the first getInstance call and shared afterwards.
	 */
	private static BaseChangeConfig instance = null;
	/**
	 * load replaces this object with a fresh one, but every other change goes field by field. A
	 * reference taken from getCorrectParams therefore goes stale only after load.
	 */
	private RotationMatrix correctParams = new RotationMatrix(0);
	/**
	 * Both points start as empty records. load writes into these same objects field by field,
	 * while setOriginalPoint replaces originalPoint outright.
	 */
	private PointRecord originalPoint = new PointRecord();
	private PointRecord currentPoint = new PointRecord();

	public static BaseChangeConfig getInstance() {
		if (instance == null) {
			instance = new BaseChangeConfig();
		}

		return instance;
	}

	/**
	 * Returns the held record, not a copy, so edits to it reach the next save.
	 */
	public PointRecord getCurrentPoint() {
		return this.currentPoint;
	}

	public PointRecord getOriginalPoint() {
		return this.originalPoint;
	}

	public RotationMatrix getCorrectParams() {
		return this.correctParams;
	}

	/**
	 * Zeros the six offsets in memory only; nothing is written until save.
	 */
	public void resetCorrectParams() {
		this.correctParams.dLatitude = 0.0;
		this.correctParams.dLongitude = 0.0;
		this.correctParams.dAltitude = 0.0;
		this.correctParams.dx = 0.0;
		this.correctParams.dy = 0.0;
		this.correctParams.dh = 0.0;
	}

	public boolean load() {
		boolean success = false;
		String filePath;

		if (License.isTrial()) {
			filePath = ProjectManager.getInstance().getAppConfigPath() + "BaseChangeCorrectPar.cfg";
		} else {
			// Outside trial mode this path comes from ConvertPointFiles.buildProjectPath, whereas
			// save writes under getConfigPath.
			filePath = ConvertPointFiles.buildProjectPath(new StringBuilder(), "BaseChangeCorrectPar.cfg");
		}

		// The parameters are reset before parsing, so a missing or unreadable file leaves them as
		// a fresh RotationMatrix(0). Both points keep whatever they held before.
		this.correctParams = new RotationMatrix(0);
		HeaderParser parser = new HeaderParser();
		if (parser.parseFile(filePath) == 1) {
			PrefixedMap values = parser.getValues();
			values.setPrefix("head/basechangeconfig");
			// The version is read but never checked.
			values.getString("ver");

			values.setPrefix("head/basechangeconfig/correctparameter");
			this.correctParams.dLatitude = values.getDouble("dlatitude", 0.0);
			this.correctParams.dLongitude = values.getDouble("dlongitude", 0.0);
			this.correctParams.dAltitude = values.getDouble("daltitude", 0.0);
			this.correctParams.dx = values.getDouble("dx", 0.0);
			this.correctParams.dy = values.getDouble("dy", 0.0);
			this.correctParams.dh = values.getDouble("dh", 0.0);

			values.setPrefix("head/basechangeconfig/correctcoordinate/originalpoint");
			this.originalPoint.name = values.getString("name");
			this.originalPoint.latitude = values.getDouble("latitude", 0.0);
			this.originalPoint.longitude = values.getDouble("longitude", 0.0);
			this.originalPoint.altitude = values.getDouble("altitude", 0.0);
			// North, East and Height map to the local offset's dx, dy and dh, in the order save
			// writes them. Absent keys become 0.0.
			this.originalPoint.localOffset.setDx(values.getDouble("north", 0.0));
			this.originalPoint.localOffset.setDy(values.getDouble("east", 0.0));
			this.originalPoint.localOffset.setDh(values.getDouble("height", 0.0));
			// Stored integer codes are turned back into enums; a missing pointtype or
			// coordinatetype key uses code 0.
			this.originalPoint.pointType = PointType.fromCode(values.getInt("pointtype", 0));
			this.originalPoint.coordinateType = LocationSource.fromCode(values.getInt("coordinatetype", 0));
			this.originalPoint.gpsId = values.getString("gpsid");

			// This prefix has to match the CurrectPoint element that save writes; the same key
			// names as for the original point are read.
			values.setPrefix("head/basechangeconfig/correctcoordinate/currectpoint");
			this.currentPoint.name = values.getString("name");
			this.currentPoint.latitude = values.getDouble("latitude", 0.0);
			this.currentPoint.longitude = values.getDouble("longitude", 0.0);
			this.currentPoint.altitude = values.getDouble("altitude", 0.0);
			this.currentPoint.localOffset.setDx(values.getDouble("north", 0.0));
			this.currentPoint.localOffset.setDy(values.getDouble("east", 0.0));
			this.currentPoint.localOffset.setDh(values.getDouble("height", 0.0));
			this.currentPoint.pointType = PointType.fromCode(values.getInt("pointtype", 0));
			this.currentPoint.coordinateType = LocationSource.fromCode(values.getInt("coordinatetype", 0));
			this.currentPoint.gpsId = values.getString("gpsid");

			success = true;
		}
		return success;
	}

	public boolean save() {
		String filePath;

		ProjectManager projectManager = ProjectManager.getInstance();

		if (License.isTrial()) {
			filePath = projectManager.getAppConfigPath() + "BaseChangeCorrectPar.cfg";
		} else {
			filePath = projectManager.getConfigPath() + "BaseChangeCorrectPar.cfg";
		}
		File file = new File(filePath);

		// The old file is deleted and missing folders are created, so the document is rebuilt from
		// scratch.
		if (file.exists()) {
			file.delete();
		}

		File parentDir = file.getParentFile();
		if (parentDir != null && !parentDir.exists()) {
			parentDir.mkdirs();
		}

		FileWriter writer = null;
		try {
			file.createNewFile();

			XmlSerializer xmlSerializer = Xml.newSerializer();
			XmlWriter xmlWriter = new XmlWriter(xmlSerializer);
			writer = new FileWriter(file);
			xmlSerializer.setOutput(writer);

			xmlWriter.writeHeader("UTF-8");
			xmlWriter.writeStart("HEAD");
			xmlWriter.writeStart("BaseChangeConfig");
			xmlWriter.writeElement("Ver", "1.0.1.1");
			xmlWriter.writeStart("CorrectParameter");
			xmlWriter.writeDouble("DLatitude", this.correctParams.dLatitude);
			xmlWriter.writeDouble("DLongitude", this.correctParams.dLongitude);
			xmlWriter.writeDouble("DAltitude", this.correctParams.dAltitude);
			xmlWriter.writeDouble("Dx", this.correctParams.dx);
			xmlWriter.writeDouble("Dy", this.correctParams.dy);
			xmlWriter.writeDouble("Dh", this.correctParams.dh);
			xmlWriter.writeEnd("CorrectParameter");
			xmlWriter.writeStart("CorrectCoordinate");
			xmlWriter.writeStart("OriginalPoint");
			xmlWriter.writeElement("Name", this.originalPoint.name);
			xmlWriter.writeDouble("Latitude", this.originalPoint.latitude);
			xmlWriter.writeDouble("Longitude", this.originalPoint.longitude);
			xmlWriter.writeDouble("Altitude", this.originalPoint.altitude);
			xmlWriter.writeDouble("North", this.originalPoint.localOffset.getDx());
			xmlWriter.writeDouble("East", this.originalPoint.localOffset.getDy());
			xmlWriter.writeDouble("Height", this.originalPoint.localOffset.getDh());
			// Enums are stored as integer codes, which load reads back through fromCode.
			xmlWriter.writeInt("PointType", this.originalPoint.pointType.getCode());
			xmlWriter.writeInt("CoordinateType", this.originalPoint.coordinateType.getCode());
			xmlWriter.writeElement("GPSID", this.originalPoint.gpsId);
			xmlWriter.writeEnd("OriginalPoint");
			xmlWriter.writeStart("CurrectPoint");
			xmlWriter.writeElement("Name", this.currentPoint.name);
			xmlWriter.writeDouble("Latitude", this.currentPoint.latitude);
			xmlWriter.writeDouble("Longitude", this.currentPoint.longitude);
			xmlWriter.writeDouble("Altitude", this.currentPoint.altitude);
			xmlWriter.writeDouble("North", this.currentPoint.localOffset.getDx());
			xmlWriter.writeDouble("East", this.currentPoint.localOffset.getDy());
			xmlWriter.writeDouble("Height", this.currentPoint.localOffset.getDh());
			xmlWriter.writeInt("PointType", this.currentPoint.pointType.getCode());
			xmlWriter.writeInt("CoordinateType", this.currentPoint.coordinateType.getCode());
			xmlWriter.writeElement("GPSID", this.currentPoint.gpsId);
			xmlWriter.writeEnd("CurrectPoint");
			xmlWriter.writeEnd("CorrectCoordinate");
			xmlWriter.writeEnd("BaseChangeConfig");
			xmlWriter.writeEnd("HEAD");
			xmlSerializer.endDocument();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (writer != null) {
				app.files.FileUtils.closeQuietly(writer);
			}
		}

		AppHelper.copyDatabase(file.getAbsolutePath());

		return true;
	}

	/**
	 * Copies the six values into the held object rather than keeping param, so references from
	 * getCorrectParams stay current. The change is saved immediately.
	 */
	public void setCorrectParams(RotationMatrix param) {
		this.correctParams.dLatitude = param.dLatitude;
		this.correctParams.dLongitude = param.dLongitude;
		this.correctParams.dAltitude = param.dAltitude;
		this.correctParams.dx = param.dx;
		this.correctParams.dy = param.dy;
		this.correctParams.dh = param.dh;
		this.save();
	}

	/**
	 * Keeps the caller's record itself and clears only the three geodetic offsets; dx, dy and dh
	 * survive. The result is saved straight away and true is always returned.
	 */
	public boolean setOriginalPoint(PointRecord originalPoint) {
		this.originalPoint = originalPoint;
		this.correctParams.dLatitude = 0.0;
		this.correctParams.dLongitude = 0.0;
		this.correctParams.dAltitude = 0.0;
		this.save();

		return true;
	}
}
