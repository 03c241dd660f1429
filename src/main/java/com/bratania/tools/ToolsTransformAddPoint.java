/*
 * Shows a calculated point for confirmation and stores it in the point library. onCreate reads the
 * point's name, code, coordinate source, grid values (northing, easting, elevation) and geodetic
 * values (latitude, longitude, ellipsoidal height) from the launching Intent. It then shows the
 * triple that matches the source in read-only fields. The left button builds a SurveyPoint,
 * derives the other triple through CoordinateSystemManager, adds the point to PointLayer, writes
 * it to the project's SQLite database and finishes. The right button finishes without saving.
 */
package com.bratania.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import angle.AngleConverter;
import angle.AngleConverter.AngleFormat;
import app.activity.CoordHolder;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.files.SqliteHelper;
import util.CoordOriginWriter;
import app.project.MainController;
import app.survey.db.PointImport;
import app.survey.db.PointQueries;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.record.LocationSource;
import geodesy2.SettingsStore;
import text.StringFormat;

import java.util.Locale;

public class ToolsTransformAddPoint extends GeoBaseActivity {

	/**
	 * Holds the Local default only until onCreate replaces it with the Intent's "PointType" extra.
	 * It decides which triple is shown and which one is converted on save.
	 */
	LocationSource pointType = LocationSource.Local;
	
	private String pointName;
	private double northing;
	private double easting;
	private double orthoElevation;
	private double latitude;
	private double longitude;
	private double ellipsoidHeight;
	private String pointCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_point);
		
		Intent intent = getIntent();
		// A missing "PointType" extra falls back to the code of LocationSource.Local.
		pointType = LocationSource.fromCode(intent.getIntExtra("PointType", LocationSource.Local.getCode()));
		pointName = intent.getStringExtra("str_point_name");
		// Each missing numeric extra reads as 0.0, so a caller that leaves one out produces a
		// point with that value at zero.
		northing = intent.getDoubleExtra("dbl_point_north", 0.0);
		easting = intent.getDoubleExtra("dbl_point_east", 0.0);
		orthoElevation = intent.getDoubleExtra("dbl_point_orthoelev", 0.0);
		latitude = intent.getDoubleExtra("dbl_point_lat", 0.0);
		longitude = intent.getDoubleExtra("dbl_point_lon", 0.0);
		ellipsoidHeight = intent.getDoubleExtra("dbl_point_hell", 0.0);
		pointCode = intent.getStringExtra("str_point_code");
		
		// This activity is the click listener for both buttons, and onClick tells them apart by
		// view id.
		View view = findViewById(R.id.btn_l);
		if (null != view) {
			view.setOnClickListener(this);
		}
		view = findViewById(R.id.btn_r);
		if (null != view) {
			view.setOnClickListener(this);
		}

		String strComment = getResources().getString(R.string.string_calculate_point);
		// The attribute spinner gets a one-item array, so the only type it can show is the
		// calculated-point label.
		String strCoorType[] = { strComment };
		String strEastingType[] = getResources().getStringArray(R.array.coor_type);

		ArrayAdapter<String> adapterType = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strCoorType);
		ArrayAdapter<String> adapterEastingType = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strEastingType);

		Spinner type = (Spinner) findViewById(R.id.sp_attr);
		type.setAdapter(adapterType);

		Spinner eastingtype = (Spinner) findViewById(R.id.sp_coor);
		eastingtype.setAdapter(adapterEastingType);

		type.setSelection(0);
		type.setEnabled(false);
		
		// The spinner index is pointType.getCode(), so the order of the coor_type array must
		// follow the LocationSource codes.
		eastingtype.setSelection(pointType.getCode());
		eastingtype.setEnabled(false);
		
		// The name and code fields stay editable. onClick saves their current text, not the
		// extras.
		this.setTextOrButtonText(R.id.et_name, pointName);
		this.setTextOrButtonText(R.id.et_code, pointCode);
		
		// The coordinate fields are display-only, so the values saved are always the ones that
		// came from the Intent.
		this.setViewEnabledIfFound(R.id.et_x, false);
		this.setViewEnabledIfFound(R.id.et_y, false);
		this.setViewEnabledIfFound(R.id.et_h, false);

		if (pointType == LocationSource.GPS) {
			// Geodetic input is shown as degrees-minutes-seconds with 6 decimals.
			this.setTextOrButtonText(R.id.et_x, AngleConverter.formatAngle(latitude, AngleFormat.DMS, 6));
			this.setTextOrButtonText(R.id.et_y, AngleConverter.formatAngle(longitude, AngleFormat.DMS, 6));
			// Locale.ENGLISH makes "%.3f" always use '.' as the decimal separator, so a converted
			// length of 1.23456 is shown as "1.235" on any device locale.
			this.setTextOrButtonText(R.id.et_h, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(ellipsoidHeight)));

			this.setTextOrButtonText(R.id.tv_x, getString(R.string.textview_latitude));
			this.setTextOrButtonText(R.id.tv_y, getString(R.string.textview_longitude));
			this.setTextOrButtonText(R.id.tv_h, getString(R.string.textview_altitude));

		} else {
			this.setTextOrButtonText(R.id.et_x, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(northing)));
			this.setTextOrButtonText(R.id.et_y, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(easting)));
			this.setTextOrButtonText(R.id.et_h, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(orthoElevation)));

			this.setTextOrButtonText(R.id.tv_x, getString(R.string.textview_northing));
			this.setTextOrButtonText(R.id.tv_y, getString(R.string.textview_easting));
			this.setTextOrButtonText(R.id.tv_h, getString(R.string.textview_elevation));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_l: {
			SurveyPoint point = new SurveyPoint();
			point.setRecordSource(pointType);
			point.setPointType(PointType.POINT_TYPE_CALCULATE);
			point.setPointName(this.readText(R.id.et_name));
			point.setComment(this.readText(R.id.et_code));
			
			// One new SettingsStore is passed to whichever conversion runs below.
			SettingsStore SettingsStore = new SettingsStore();
			if (pointType == LocationSource.GPS) {
				point.setAccuracyE(latitude);
				point.setAccuracyN(longitude);
				point.setAccuracyU(ellipsoidHeight);
				// The geodetic triple is first stored on the point and then read back as the input
				// to the grid conversion. The conversion's X, Y and H results are copied onto the
				// point.
				CoordHolder holder = CoordinateSystemManager.getInstance().blhToXyhResult(point.getAccuracyE(), point.getAccuracyN(), point.getAccuracyU(), SettingsStore);
				point.setCoordEastingValue(holder.getX());
				point.setEasting(holder.getY());
				point.setCoordElevation(holder.getH());
			} else {
				point.setCoordEastingValue(northing);
				point.setEasting(easting);
				point.setCoordElevation(orthoElevation);
				
				// 计算WGS84坐标
				PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
				CoordinateSystemManager.getInstance().convertXyhToBlh(point.getCoordNorthing(), point.getCoordEasting(),
						point.getCoordElevation(), blh, SettingsStore);
				point.setAccuracyE(blh.getLatitude());
				point.setAccuracyN(blh.getLongitude());
				point.setAccuracyU(blh.getAltitude());
				blh.recycle();				
			}
			// A calculated point is saved with a satellite count of 0 and the current time as its
			// timestamps.
			point.setSatelliteCount(0);
			point.setTimestampsToNow();
			
			// 存储到点库
			PointLayer.getInstance().addPoint(point, true, true);
			//同步到Sqlite
			final SqliteHelper sqliteHelper = MainController.getInstance().getDatabase();
			// Java evaluates arguments left to right, so PointQueries.insertPoint runs before the
			// station records labelled "*calculated*" are added. Both results are passed, together
			// with 10, to CoordOriginWriter.
			CoordOriginWriter.write(sqliteHelper, 10, PointQueries.insertPoint(sqliteHelper, point, false),
					PointImport.addStationRecordsToCurrentDb("*calculated*", true, true, point));
			
			// The activity closes only after both the in-memory layer and the database have been
			// updated.
			finish();
		}
			break;

		case R.id.btn_r: {
			finish();
		}
			break;

		default:
			break;
		}
	}
}
