/*
 * Adds a write-back to the loader: saveCoordinates copies the working height and measure type into
 * the same source the constructor read, chosen again through AntennaCodes.toIndex(mode), and can
 * also save it.
 */
package com.bratania.survey.gps;

import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.config.GpsConfigManager;

import java.util.ArrayList;

import app.gnss2.AntennaHeight;
import app.gnss2.SigmaEstimator;
import unnamed.AntennaCodes;

public class GPSCoordinateSettings extends GPSCoordinateBase {

	public GPSCoordinateSettings(int mode) {
		super(mode);
	}

	/**
	 * Synchronized on this object so two saves do not interleave their setter calls. With
	 * saveToFile false the setters still run, but no save method is called.
	 */
	synchronized public void saveCoordinates(boolean saveToFile) {
		switch(AntennaCodes.toIndex(mode)) {
			case 1:
				AntennaConfig antenna = AntennaConfig.getInstance();
				antenna.setMeasureType(settings.getMeasureType());
				antenna.setDefaultHeight(settings.getDefaultHeight());
				// The custom height is the phase centre computed against location, which for
				// special devices is the external antenna entry.
				antenna.setCustomHeight(settings.getPhaseCenterFor(location));
				if(saveToFile)
					antenna.save();
				break;
			case 2:
				AntennaHeight antBase = GpsConfigManager.getInstance().getAntennaBase();
				antBase.setMeasureType(settings.getMeasureType());
				antBase.setDefaultHeight(settings.getDefaultHeight());
				antBase.setCustomHeight(settings.getPhaseCenterFor(location));
				if(saveToFile)
					GpsConfigManager.getInstance().saveDefaultConfig();
				break;
			case 3:
				SigmaEstimator sigPar = GpsConfigManager.getInstance().getConfig().ephemeris.errorModel;
				// Maps the measure-type index to the estimator mode: 1 to 1, 2 to 2, 3 to 4 and
				// anything else to 5.
				switch(AntennaCodes.toIndex(settings.getMeasureType())) {
					case 1:
						sigPar.setMode(1);
						break;
					case 2:
						sigPar.setMode(2);
						break;
					case 3:
						sigPar.setMode(4);
						break;
					default:
						sigPar.setMode(5);
						break;
				}
				sigPar.setSigma(settings.getDefaultHeight());
				if(saveToFile)
					GpsConfigManager.getInstance().saveDefaultConfig();
				break;
		} // switch
	}

	public int getUnitIndex() {
		return settings.getSelectedIndex();
	}

	public String[] getFieldNames() {
		return settings.getMeasureTypeNames();
	}

	public ArrayList<Integer> getOptionIds() {
		return settings.getAllowedTypes();
	}
}
