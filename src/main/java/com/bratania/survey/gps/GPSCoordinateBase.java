/*
 * Loads an antenna height and measure type into an AntennaHeight working copy from one of three
 * configuration sources, chosen by the constructor's mode, and picks the antenna geometry
 * (location) used with it. All loading happens in the constructor. The getters and setters then
 * read and change only the working copy, so nothing reaches the configuration until a subclass
 * writes it back.
 */
package com.bratania.survey.gps;

import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.config.PointList;
import com.bratania.cube.config.ExtAntennaManager;
import com.bratania.device.rtk_setting.OperatorStore;
import com.bratania.device.GpsDeviceType;

import app.gnss2.AntennaHeight;
import app.gnss2.NamedLocation;
import app.gnss2.SigmaEstimator;

import gnss.receiver.ReceiverBase;

import unnamed.AntennaCodes;

public class GPSCoordinateBase {
		protected NamedLocation location;
		protected AntennaHeight settings;
		protected int mode;

		public GPSCoordinateBase(int mode) {
			this.mode = mode;
			location = ReceiverBase.ensureInstance().deviceInfo.antenna;
			settings = new AntennaHeight();
			GpsDeviceType dev = ReceiverBase.ensureInstance().getDevice();

			// mode 1 takes the mode from the current configuration
			if(this.mode == 1) {
				switch(GpsConfigManager.getInstance().getConfig().version) {
					case 2:
						this.mode = 3; break;
					case 1:
						this.mode = 4; break;
					default:
						this.mode = 2; break;
				}
			}

			// Indices other than 1, 2 and 3 match no case, so settings keep whatever a fresh
			// AntennaHeight holds. Example: mode 1 with config version 2 has already become mode 3
			// above, and that value is what this lookup receives.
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
					SigmaEstimator sigPar = GpsConfigManager.getInstance().getConfig().ephemeris.errorModel;
					// For this source the height field carries the sigma value and the measure
					// type is fixed at 2, so getHeight returns the sigma here.
					settings.setMeasureType(2);
					settings.setDefaultHeight(sigPar.getSigma());
					break;
			} // switch

			// Special devices use the external antenna entry: the antenna height goes to y, the L1
			// offset to z, the L2 offset to radius and the radius to x. Keep this mapping for anything that reads
			// location.
			if(dev.isSpecialDevice()) {
				OperatorStore.Antenna antennaPoint = ExtAntennaManager.getInstance().getAntennaEntry();
				// A new object is built here, so edits to location leave the receiver's
				// deviceInfo.antenna untouched.
				location = new NamedLocation();
				location.name = antennaPoint.brand + " " + antennaPoint.model;
				location.y = antennaPoint.ofsShmp;
				location.z = antennaPoint.ofsL1FromShmp;
				location.radius = antennaPoint.ofsL2FromShmp;
				location.x = antennaPoint.radius;
			} else
				location = ReceiverBase.ensureInstance().deviceInfo.antenna;
		}

		public int getMode() {
			return mode;
		}

		public double getHeight() {
			return settings.getDefaultHeight();
		}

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
