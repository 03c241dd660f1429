/*
 * Copies a point returned by a picker activity into the three coordinate fields of the add-point
 * screen, in the form that sp_coor currently selects. Plane mode copies north, east and
 * orthometric height directly. Geodetic and ECEF modes read latitude, longitude and ellipsoidal
 * height, and convert from the plane values through CoordinateSystemManager when those are absent.
 * ECEF mode then turns the geodetic values into Cartesian X, Y, Z.
 */
package com.bratania.project.points_ui;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;

import angle.AngleConverter;
import app.coord.PooledBlhCoord;
import geodesy.CoordinateConverter;
import geodesy2.SettingsStore;
import math.GeodeticMath;

/// Fills the coordinate fields from a picked point
class CoordPickResultHandler extends ActivityResultHandler {
	
	//dependencies
	final AddLocalCoordsPointActivity activity;
	
	CoordPickResultHandler(AddLocalCoordsPointActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onOkResult(Intent data) {
		// Without result data there is nothing to copy, so the fields keep their values.
		if (data == null)
			return;

		// retrieve result from activity
		int sel = activity.sp_coor.getSelectedItemPosition();
		if (sel == 0) {
			/// 平面坐标 (local coords)
			double ptx = data.getDoubleExtra("dbl_point_north", Double.NaN);
			double pty = data.getDoubleExtra("dbl_point_east", Double.NaN);
			double pth = data.getDoubleExtra("dbl_point_orthoelev", Double.NaN);
			// Only the height gets a default of 0; north and east go to the formatter as read.
			if (Double.isNaN(pth)) {
				pth = 0.0;
			}
			activity.et_x.setText(UnitUtils.formatLength(ptx));
			activity.et_y.setText(UnitUtils.formatLength(pty));
			activity.et_h.setText(UnitUtils.formatLength(pth));
		} else if (sel == 1 || sel == 2) {
			// BLH-坐标 or ECEF-坐标
			double lat = data.getDoubleExtra("dbl_point_lat", Double.NaN);
			double lon = data.getDoubleExtra("dbl_point_lon", Double.NaN);
			double hell = data.getDoubleExtra("dbl_point_hell", Double.NaN);
			if (Double.isNaN(hell))
				hell = 0;
			// If either angle is missing, the point's plane coordinates are converted instead, so
			// points stored only in plane form can still be shown geodetically.
			if (Double.isNaN(lat) || Double.isNaN(lon)) {
				// fail-over conv. from local coords
				double ptx = data.getDoubleExtra("dbl_point_north", Double.NaN);
				double pty = data.getDoubleExtra("dbl_point_east", Double.NaN);
				double pth = data.getDoubleExtra("dbl_point_orthoelev", Double.NaN);
				if (Double.isNaN(pth)) {
					pth = 0.0;
				}
				SettingsStore localCornerPars = new SettingsStore();
				PooledBlhCoord oBlhBuffer = new PooledBlhCoord();
				CoordinateSystemManager.getInstance().convertXyhToBlh(ptx, pty, pth, oBlhBuffer, localCornerPars);
				lat = oBlhBuffer.getLatitude();
				lon = oBlhBuffer.getLongitude();
				hell = oBlhBuffer.getAltitude();
			}
			// Checked again because the conversion can also leave NaN; the user then gets an error
			// toast and the fields are left unchanged.
			if (Double.isNaN(lat) || Double.isNaN(lon)) {
				activity.showToastResource(R.string.err_coordconversionhasfailed, 0, false);
				return;
			}
			if (sel == 1) {
				// BLH
				activity.et_x.setText(AngleConverter.formatAngle(lat, AngleConverter.AngleFormat.DMS, 6));
				activity.et_y.setText(AngleConverter.formatAngle(lon, AngleConverter.AngleFormat.DMS, 6));
				activity.et_h.setText(UnitUtils.formatLength(hell));
			} else {
				// ECEF from geodetic coordinates (degrees)
				double phi = lat * 3.141592653589793 / 180.0;
				double lambda = lon * 3.141592653589793 / 180.0;
				double cosphi = Math.cos(phi);
				double sinphi = Math.sin(phi);
				double e2 = CoordinateConverter.Constants.eccentricitySquared;
				double nterm = GeodeticMath.primeVerticalRadius(e2, sinphi, sinphi, 1.0, 6.378137E06);
				double X = (hell + nterm) * cosphi * Math.cos(lambda);
				double Y = Math.sin(lambda) * ((hell + nterm) * cosphi);
				double Z = ((1.0 - e2) * nterm + hell) * sinphi;
				activity.et_x.setText(UnitUtils.formatLengthDigits(X, 4));
				activity.et_y.setText(UnitUtils.formatLengthDigits(Y, 4));
				activity.et_h.setText(UnitUtils.formatLengthDigits(Z, 4));
			}
		}
	}
}
