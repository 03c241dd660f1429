/*
 * Form for creating or editing a one-point-area elevation-control record (type 3) in the shared
 * StakeSlopeRecordStore. North, east and height can be typed, filled from the current GNSS
 * solution, or picked from a point library whose result returns under request code 1. Grades are
 * entered as percentages and stored as fractions. In edit mode, the form is filled from the record
 * at the passed position.
 */
package com.bratania.survey.triangle;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import app.activity.AppHelper;
import app.activity.CoordHolder;
import app.gnss2.GnssTime;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;

import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.setting.correct.IntentExtras;

import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;

import java.util.Locale;

import survey.teltanex.StakeSlopeRecord;
import survey.teltanex.StakeSlopeRecordStore;

import text.StringFormat;

public class ElevationControlOnePointAreaActivity extends GeoBaseActivity{
	/**
	 * Both come from the intent; position is the store index and is used only when editMode is
	 * true.
	 */
	private boolean editMode=false;
	private int position=-1;

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		// Only request code 1, the point library, is handled, and a null result leaves the fields
		// unchanged. Values are shown with three decimals and no display-unit conversion.
		switch(requestCode){
		case 1:
			if(data==null){
				return;
			}
			Locale locale=Locale.ENGLISH;
			setTextOrButtonText(R.id.editText_x,StringFormat.formatWithLocale(locale,"%.3f",IntentExtras.getDoubleExtra(data,"dbl_point_north",0)));
			setTextOrButtonText(R.id.editText_y,StringFormat.formatWithLocale(locale,"%.3f",IntentExtras.getDoubleExtra(data,"dbl_point_east",0)));
			setTextOrButtonText(R.id.editText_h,StringFormat.formatWithLocale(locale,"%.3f",IntentExtras.getDoubleExtra(data,"dbl_point_orthoelev",0)));
		default:break;
		}
	}

	@Override
	public void onClick(View v){
		Intent intent=null;
		Locale locale;
		switch(v.getId()){
		case R.id.button_Cannel:
			finish();
			break;
		case R.id.Record_Now_GPS:
			// All three values are captured inside the try; the finally block ends the
			// OnButtonGetGPS() trace even when a read throws.
			GnssTime dataRecord;
			boolean result=false;
			CoordHolder coordHolder=null;
			SessionHandle sh=SolutionManager.getSharedInstance();
			// the solution is locked while its state is read
			try{
				SolutionManager in=((SolutionManager)sh).lockWithTrace("OnButtonGetGPS()");
				result=in.isSolutionValid();
				dataRecord=in.getDateRecord();
				coordHolder=in.copyXyzCoordinate(null);
			}finally{
				((SolutionManager)sh).profiler.end("OnButtonGetGPS()");
			}
			// For a valid solution, the name is GPS_ followed by the fix year, two-digit month and
			// day, an underscore, and two-digit hour, minute and second. Coordinates are converted
			// to display length and shown with three decimals.
			if(result){
				locale=Locale.ENGLISH;
				setTextOrButtonText(R.id.editText_PointName,StringFormat.formatWithLocale(locale,"GPS_%d%02d%02d_%02d%02d%02d",dataRecord.getYear(),dataRecord.getMonth(),dataRecord.getDay(),dataRecord.getHour(),dataRecord.getMinute(),dataRecord.getSecond()));
				setTextOrButtonText(R.id.editText_x,StringFormat.formatWithLocale(locale,"%.3f",UnitUtils.toDisplayLength(coordHolder.getX())));
				setTextOrButtonText(R.id.editText_y,StringFormat.formatWithLocale(locale,"%.3f",UnitUtils.toDisplayLength(coordHolder.getY())));
				setTextOrButtonText(R.id.editText_h,StringFormat.formatWithLocale(locale,"%.3f",UnitUtils.toDisplayLength(coordHolder.getH())));
				break;
			}
			// Without a valid solution, the fields stay unchanged and a toast is shown.
			showToastResource(R.string.toast_communication_not_connected_checked,Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,false);
			break;
		case R.id.button_ok:
			String pointName=readText(R.id.editText_PointName);
			// An empty name stops the save and keeps the form open.
			if(pointName.isEmpty()){
				showToastResource(R.string.name_null_info_Please_try_again,0,false);
				break;
			}
			StakeSlopeRecord stakeSlopeRecord;
			if(editMode){
				stakeSlopeRecord=StakeSlopeRecordStore.getInstance().get(position);
			}
			else{
				stakeSlopeRecord=new StakeSlopeRecord();
			}
			// one point area
			stakeSlopeRecord.type=3;
			stakeSlopeRecord.name=pointName;
			// Coordinates go through parseUnitInput and grades through parseDouble; a grade typed
			// as 2.5 is stored as 0.025.
			stakeSlopeRecord.datum.setDatumNorth(UnitUtils.parseUnitInput(readText(R.id.editText_x)));
			stakeSlopeRecord.datum.setDatumEast(UnitUtils.parseUnitInput(readText(R.id.editText_y)));
			stakeSlopeRecord.datum.setDatumHeight(UnitUtils.parseUnitInput(readText(R.id.editText_h)));
			stakeSlopeRecord.datum.setSlope(UnitUtils.parseDouble(readText(R.id.editText_grade_x))/100);
			stakeSlopeRecord.datum.setVerticalSlope(UnitUtils.parseDouble(readText(R.id.editText_grade_y))/100);
			// Only a new record is added to the store; in edit mode, the fields are set on the
			// object returned by get(position).
			if(!editMode){
				StakeSlopeRecordStore.getInstance().add(stakeSlopeRecord);
			}
			// Closing returns to the list, which refreshes on request code 5 when this screen was
			// opened for editing.
			finish();
			break;
		case R.id.button_to_PointLibrary:
			// Both branches open a point library under request code 1. In alt mode, the
			// MainController is registered in the global registry under a new id passed in the
			// intent; if the start fails, the error is logged with that id.
			if(AppHelper.isModeAlt()){
				PointSelectMode psm=PointSelectMode.SelectPtRetENZAndLLH;
				MainController mc=MainController.getInstance();
				GlobalObjRefsMgr objRefsMgr=GlobalObjRefsMgr.requireInstance();
				String controllerRefId=objRefsMgr.addWithUuid(mc);
				try{
					intent=new Intent(this,NewPointListActivity.class);
					intent.putExtra("GlobalObjRefOfActivePrj",controllerRefId);
					intent.putExtra("PointLibraryFlag",psm.getCode());
					intent.putExtra("HideSelFromCAD",false);
					intent.putExtra("ExtraParam","");
					startActivityForResult(intent,1);
				}
				catch(Exception e){
					ExceptionLogger.logError(e,controllerRefId);
					return;
				}
			}
			else{
				PointSelectMode psm=PointSelectMode.SelectPtRetENZAndLLH;
				intent=new Intent();
				intent.putExtra("PointLibraryFlag",psm.getCode());
				intent.setClass(ElevationControlOnePointAreaActivity.this,Old_PointLibraryActivity.class);
				startActivityForResult(intent,1);
			}
			break;
		default:break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.elevation_control_onepoint_area_create);
		Intent intent=getIntent();
		editMode=intent.getBooleanExtra("bol_edit_mode",false);
		position=intent.getIntExtra("Position",-1);
		findViewById(R.id.button_Cannel).setOnClickListener(this);
		findViewById(R.id.button_ok).setOnClickListener(this);
		findViewById(R.id.button_to_PointLibrary).setOnClickListener(this);
		findViewById(R.id.Record_Now_GPS).setOnClickListener(this);
		// Grades are shown multiplied by 100, undoing the division on save, so a stored 0.02 shows
		// as 2.0. Coordinates use String.valueOf and are not rounded to three decimals.
		if(editMode){
			StakeSlopeRecord stakeSlopeRecord=StakeSlopeRecordStore.getInstance().get(position);
			setTextOrButtonText(R.id.editText_PointName,stakeSlopeRecord.name);
			setTextOrButtonText(R.id.editText_x,String.valueOf(UnitUtils.toDisplayLength(stakeSlopeRecord.datum.getDatumNorth())));
			setTextOrButtonText(R.id.editText_y,String.valueOf(UnitUtils.toDisplayLength(stakeSlopeRecord.datum.getDatumEast())));
			setTextOrButtonText(R.id.editText_h,String.valueOf(UnitUtils.toDisplayLength(stakeSlopeRecord.datum.getDatumHeight())));
			setTextOrButtonText(R.id.editText_grade_x,String.valueOf(stakeSlopeRecord.datum.getSlope()*100));
			setTextOrButtonText(R.id.editText_grade_y,String.valueOf(stakeSlopeRecord.datum.getVerticalSlope()*100));
		}
	}
}
