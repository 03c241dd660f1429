package com.bratania.survey.gps;

import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.config.PointList;
import com.bratania.cube.config.ExtAntennaManager;
import com.bratania.device.GpsDeviceType;

import app.gnss2.AntennaHeight;
import app.gnss2.NamedLocation;
import antenna.SigmaParameters;

import gnss.receiver.ReceiverBase;

import unnamed.AntennaCodes;

/**
 * Copies the stored antenna values for one mode into a working AntennaHeight, so edits stay local
 * until saveCoordinates.
 */
public class GPSCoordinateBase {
		protected NamedLocation location;
		protected AntennaHeight settings;
		protected int mode;

		public GPSCoordinateBase(int mode) {
			this.mode = mode;
			location = ReceiverBase.ensureInstance().deviceInfo.location;
			settings = new AntennaHeight();
			GpsDeviceType dev = ReceiverBase.ensureInstance().getDevice();

			// mode 1 takes the mode from the current configuration
			if(this.mode == 1) {
				// Config mode 2 becomes 3, 1 becomes 4, and anything else becomes 2. After this,
				// mode is never 1.
				switch(GpsConfigManager.getInstance().getConfig().mode) {
					case 2:
						this.mode = 3; break;
					case 1:
						this.mode = 4; break;
					default:
						this.mode = 2; break;
				}
			}

			// An index with no case leaves settings at AntennaHeight's own defaults.
			switch(AntennaCodes.toIndex(this.mode)) {
				case 1:
					AntennaConfig antenna = AntennaConfig.getInstance();
					settings.setMeasureType(antenna.getMeasureType());
					settings.setDefaultHeight(antenna.getDefaultHeight());
					break;
				case 2:
					AntennaHeight antBase = GpsConfigManager.getInstance().getAntennaBase();
					settings.setMeasureType(antBase.getMeasureType());
					settings.setDefaultHeight(antBase.getDefaultHeight());
					break;
				case 3:
					SigmaParameters sigPar = GpsConfigManager.getInstance().getConfig().antennaSettings.sigma;
					// The sigma path always starts with measure type 2. The stored sigma mode is
					// not read back.
					settings.setMeasureType(2);
					settings.setDefaultHeight(sigPar.getSigma());
					break;
			} // switch

			// Special devices use the external antenna entry. Easting goes to y, northing to z,
			// elevation to radius and height to x. Keep this mapping for anything that reads
			// location.
			if(dev.isSpecialDevice()) {
				PointList.Point2 antennaPoint = ExtAntennaManager.getInstance().getAntennaEntry();
				location = new NamedLocation();
				location.name = antennaPoint.code + " " + antennaPoint.remark;
				location.y = antennaPoint.easting;
				location.z = antennaPoint.northing;
				location.radius = antennaPoint.elevation;
				location.x = antennaPoint.height;
			} else
				location = ReceiverBase.ensureInstance().deviceInfo.location;
		}

		public int getMode() {
			return mode;
		}

		public double getHeight() {
			return settings.getDefaultHeight();
		}

		/**
		 * Zone is the measure type under another name. Both the getter and the setter use it.
		 */
		public int getZone() {
			return settings.getMeasureType();
		}

		public void setHeight(double value) {
			settings.setDefaultHeight(value);
		}

		public void setZone(int value) {
			settings.setMeasureType(value);
		}
	}
