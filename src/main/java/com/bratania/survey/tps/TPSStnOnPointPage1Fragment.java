/*
 * Edits the station-on-point setup for a total station: station name, coordinates and instrument
 * height, plus a Z that is either typed in or derived by observing a reference point. All values
 * live in the OnPointState returned by getOnPointData(). readViews() copies edited fields into
 * that state and refresh() writes the state back to the views, so each handler calls readViews()
 * before it starts another screen and refresh() after it changes the state. Points come from CAD
 * picking, the point library, GPS recording or a measurement activity, and arrive in
 * onActivityResult or in listener callbacks.
 */
package com.bratania.survey.tps;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.activity.AppHelper;
import app.project.MainController;
import project.store.PointRecord;
import app.refs.GlobalObjRefsMgr;
import app.store.StationSettings;

import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;
import com.bratania.custom.EditFieldGuard;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.setting.correct.CorrectBundleHelper;
import com.bratania.survey.SelectPtOnCADViewActivity;
import com.bratania.survey.record.GpsRecordLauncher;
import com.bratania.survey.record.LandformRecord;
import com.bratania.survey.record.PointRecordBase;

import java.util.List;

public class TPSStnOnPointPage1Fragment extends BasePointFragment
{
	@BindView(R.id.edStnPointName)      EditText_new edStnPointName;
	@BindView(R.id.button_pickfromcad)  ImageButton btnPickPtFromCAD;
	@BindView(R.id.button_knownPoint)   ImageButton button_knownPoint;
	/**
	 * Instrument height, stored in stn.ptHeight.
	 */
	@BindView(R.id.edIntrHeight)        EditText_new edInstrHeight;
	@BindView(R.id.rb_zisgiven)         RadioButton rbZIsGiven;
	@BindView(R.id.rb_zfromobsofrefpt)  RadioButton rbZFromObsOfRefPt;
	@BindView(R.id.edPtCoord1)          EditText_new edPtCoord1;
	@BindView(R.id.edPtCoord2)          EditText_new edPtCoord2;
	@BindView(R.id.edPtCoord3)          EditText_new edPtCoord3;
	/**
	 * Visible only while stn.flagSet is true, that is while Z is derived from observing a
	 * reference point.
	 */
	@BindView(R.id.layout_zrefpoint)    LinearLayout layoutZRefPoint;
	@BindView(R.id.edRefZPointName)     EditText_new edRefZPtName;
	@BindView(R.id.button_pickfromcad2) ImageButton  btnPickPtFromCAD2;
	@BindView(R.id.button_knownPoint2)  ImageButton  button_knownPoint2;
	/**
	 * Shows and reads stn.ptResidualXY, which on this page holds the reference point's height.
	 */
	@BindView(R.id.edRefZCoord)         EditText_new edRefZCoord;
	/**
	 * Target height for the reference observation, stored in stn.ptResidualZ.
	 */
	@BindView(R.id.edTgtHeight)         EditText_new edTargetHeight;
	
	public static final int zeroValue = 0;

	/**
	 * Only the name and the three coordinates have change guards, so readViews skips those fields
	 * unless a guard reports an edit; both heights are parsed on every call.
	 */
	private EditFieldGuard stnNameWatcher;
	private EditFieldGuard coord1Watcher;
	private EditFieldGuard coord2Watcher;
	private EditFieldGuard coord3Watcher;
	
	/**
	 * Validates the inputs the reference observation needs, then opens TPSDoMeasureActivity with
	 * request code 20 and computes the station Z from the returned measurement.
	 */
	@OnClick void OnBtnMsRefPtForHeightClicked()
	{
		FragmentActivity activity = getActivity();
		if(!(activity instanceof GeoBaseActivity)) return;

		String errorMessages = "";
		
		readViews();
		Resources r = getResources();
		final OnPointState stn = getOnPointData();
		
		// init the dialog data before launching
		TPSDoMeasureActivity.MeasureParams param = null;
		
		// Checks run in this order and only the first failure is shown: instrument height,
		// reference point link (measureId must be 0 or more), reference height, then target
		// height.
		if(Double.isNaN(stn.ptHeight))
			errorMessages = r.getString(R.string.tsprompt_entervalidhinstr);
		else if(stn.measureId < 0)
			errorMessages = r.getString(R.string.tsprompt_selectzrefpoint);
		else if(Double.isNaN(stn.ptResidualXY))
			errorMessages = r.getString(R.string.tsprompt_invalidrefptheight);
		else if(Double.isNaN(stn.ptResidualZ))
			errorMessages = r.getString(R.string.tsprompt_entertargetheight);
		else
		{
			param = new TPSDoMeasureActivity.MeasureParams();
			param.title = getString(R.string.tstitle_mszrefpoint);
			param.instructions = getString(R.string.tsinstr_mszrefpoint);
			param.haSetEnabled = false;
			param.zeroSetEnabled = false;
			param.haMeasureEnabled = false;
			param.fullMeasureEnabled = true;
		}
		
		if(!errorMessages.isEmpty())
		{
			GeoBaseActivity act2 = (GeoBaseActivity) getActivity();
			if(act2 != null) act2.showToastText(errorMessages, false);
		}

		// The result parameters come back through GlobalObjRefsMgr under the key
		// "TPSDoMeasureActivityParams". A cancel removes that entry and an OK takes it out, so the
		// entry does not outlive the dialog.
		if(param != null)
			TPSDoMeasureActivity.launch((GeoBaseActivity) activity, 20, param, new ActivityResultHandler() {
				@Override public void onCancelResult(Intent data) {
					GlobalObjRefsMgr.requireInstance().removeEntry("TPSDoMeasureActivityParams");
				}
				@Override public void onOkResult(Intent data)
				{
					TPSDoMeasureActivity.MeasureParams result = (TPSDoMeasureActivity.MeasureParams) GlobalObjRefsMgr.requireInstance().take("TPSDoMeasureActivityParams");
					if(result == null) return;
					if(result.result == null) return;
					// ptAzimuth receives the vertical angle and ptZenith receives the corrected
					// slope distance read under "dbl.sd.cor"; the formula below uses them in that
					// role.
					stn.ptAzimuth = result.result.getVerticalAngle();
					stn.ptZenith  = result.result.getDouble("dbl.sd.cor", Double.NaN);

					// calc
					final OnPointState stn = getOnPointData();
					double z = Double.NaN;
					if(!Double.isNaN(stn.ptHeight) && !Double.isNaN(stn.ptResidualZ) && !Double.isNaN(stn.ptResidualXY) && !Double.isNaN(stn.ptAzimuth))
					{
						StationSettings setting = StationSettings.getInstance();
						
						// The station setting "dbl.psm.hgtofs" is divided by 1000 before it is
						// added, so a stored 5 adds 0.005 to the target height.
						double targetHeight = stn.ptResidualZ + setting.getDouble("dbl.psm.hgtofs", 0.0) / 1000;
						double refPtHeight = stn.ptResidualXY;
						// Worked example: reference height 100.0, instrument height 1.5, target
						// height 1.8, cos of the vertical angle 0.1 and slope distance 20 give
						// 100.0 - 1.5 + 1.8 - 2.0 = 98.3. If any input is NaN, z stays NaN.
						z = refPtHeight - stn.ptHeight + targetHeight - Math.cos(stn.ptAzimuth) * stn.ptZenith;
					}

					// write back
					stn.ptId = -1;
					stn.ptCoords.zCoord = z;
					
					TPSStnOnPointPage1Fragment.this.refresh();
					
				}
			});
	
	}
	
	/**
	 * Request code 1 routes the picked point to the station fields in onActivityResult, and code 2
	 * routes it to the reference Z point.
	 */
	@OnClick void OnBtnPickFromCADClicked(){
		SelectPtOnCADViewActivity.startPointListFromFragment(this, 1, null);
	}
	@OnClick void OnBtnPickFromCAD2Clicked(){
		SelectPtOnCADViewActivity.startPointListFromFragment(this, 2, null);
	}
	@OnClick void OnClickGetGPSPoint1()
	{
		FragmentActivity activity = getActivity();
		if(!(activity instanceof GeoBaseActivity)) return;
		
		//save everything
		readViews();

		GpsRecordLauncher gpsLauncher = new GpsRecordLauncher((GeoBaseActivity) activity, 2, new PointRecordBase.RecordListener() {
			@Override public List<String> getInfoList(PointRecordBase record) {return null;}
			@Override public void onPointRecorded(PointRecordBase record)
			{
				// Only LandformRecord results fill the station; other record types leave the state
				// unchanged.
				if(!(record instanceof LandformRecord)) return;

				// apply data to view
				OnPointState stn = getOnPointData();
				// X is taken from the local offset's getDy() and Y from getDx(), the reverse of
				// the accessor names.
				stn.ptCoords.xCoord = record.recordedPoint.localOffset.getDy();
				stn.ptCoords.yCoord = record.recordedPoint.localOffset.getDx();
				stn.ptCoords.zCoord = record.recordedPoint.localOffset.getDh();
				stn.ptId = -1;
				refresh();
			}
		});
		
		gpsLauncher.startRecording();
	}
	@OnClick void OnClickGetGPSPoint2()
	{
		FragmentActivity activity = getActivity();
		if(!(activity instanceof GeoBaseActivity)) return;

		//save everything
		readViews();

		GpsRecordLauncher gpsLauncher = new GpsRecordLauncher((GeoBaseActivity) activity, 6, new PointRecordBase.RecordListener() {
			@Override public List<String> getInfoList(PointRecordBase record) {return null;}
			@Override public void onPointRecorded(PointRecordBase record)
			{
				// fill data to view
				OnPointState stn = getOnPointData();
				stn.ptResidualXY = record.recordedPoint.localOffset.getDh();
				stn.measureId = record.recordedPoint.id;
				// The name is copied only for a positive point id; otherwise the reference name is
				// cleared.
				stn.note = stn.measureId > 0 ? record.recordedPoint.name : "";
				refresh();
			}
		});
		
		gpsLauncher.startRecording();
	}
	@OnClick void OnBtnKnownPointClicked()
	{
		FragmentActivity activity = getActivity();
		if(!(activity instanceof GeoBaseActivity)) return;

		//save everything
		readViews();
		
		// In the alternate mode the active project controller is registered in GlobalObjRefsMgr
		// and only its key goes into the intent; on failure that key is logged with the exception.
		// Both branches use request code 10.
		if(AppHelper.isModeAlt())
		{
			GeoBaseActivity geoActivity = (GeoBaseActivity) activity;
			PointSelectMode mode = PointSelectMode.SelectPtRetENZAndLLH;
			String prjRef = GlobalObjRefsMgr.requireInstance().addEntry(MainController.getInstance());
			try
			{
				Intent it = new Intent(geoActivity, NewPointListActivity.class);
				it.putExtra("GlobalObjRefOfActivePrj", prjRef);
				it.putExtra("PointLibraryFlag", mode.getCode());
				it.putExtra("HideSelFromCAD", false);
				it.putExtra("ExtraParam", "");
				startActivityForResult(it, 10);
			}
			catch(Exception e)
			{
				ExceptionLogger.logError(e, prjRef);
			}
		}
		else
		{
			Intent it = new Intent();
			Bundle option = new Bundle();

			// The old library receives the same selection mode, packed into the intent by
			// CorrectBundleHelper.
			CorrectBundleHelper.putIndexAndExtras(PointSelectMode.SelectPtRetENZAndLLH, option, "PointLibraryFlag", it, option);
			it.setClass(activity, Old_PointLibraryActivity.class);
			startActivityForResult(it, 10);
		}
	}
	/**
	 * Same flow as OnBtnKnownPointClicked but with request code 11, so the chosen point fills the
	 * reference Z fields.
	 */
	@OnClick void OnBtnKnownPoint2Clicked()
	{
		FragmentActivity activity = getActivity();
		if(!(activity instanceof GeoBaseActivity)) return;

		//save everything
		readViews();
		
		if(AppHelper.isModeAlt())
		{
			GeoBaseActivity geoActivity = (GeoBaseActivity) activity;
			PointSelectMode mode = PointSelectMode.SelectPtRetENZAndLLH;
			String prjRef = GlobalObjRefsMgr.requireInstance().addEntry(MainController.getInstance());
			try
			{
				Intent it = new Intent(geoActivity, NewPointListActivity.class);
				it.putExtra("GlobalObjRefOfActivePrj", prjRef);
				it.putExtra("PointLibraryFlag", mode.getCode());
				it.putExtra("HideSelFromCAD", false);
				it.putExtra("ExtraParam", "");
				startActivityForResult(it, 11);
			}
			catch(Exception e)
			{
				ExceptionLogger.logError(e, prjRef);
			}
		}
		else
		{
			Intent it = new Intent();
			Bundle option = new Bundle();
			
			CorrectBundleHelper.putIndexAndExtras(PointSelectMode.SelectPtRetENZAndLLH, option, "PointLibraryFlag", it, option);
			it.setClass(activity, Old_PointLibraryActivity.class);
			startActivityForResult(it, 11);
		}
	}
	
	/**
	 * flagSet false means Z is typed in directly; refresh() then hides the reference point block.
	 */
	@OnClick void OnRadioRIsGivenClicked()
	{
		readViews();
		getOnPointData().flagSet = false;
		refresh();
	}
	@OnClick void OnRadioRFromObsOfRefPtClicked()
	{
		readViews();
		getOnPointData().flagSet = true;
		refresh();
	}
	
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Bundle bd = getArguments();
	}
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_tpsstn_on_point_page1, container, false);
		
		// ButterKnife
		ButterKnife.bind(this, view);
		
		stnNameWatcher = new EditFieldGuard(edStnPointName);
		coord1Watcher  = new EditFieldGuard(edPtCoord1);
		coord2Watcher  = new EditFieldGuard(edPtCoord2);
		coord3Watcher  = new EditFieldGuard(edPtCoord3);
		
		return view;
	}

	/**
	 * Codes 1 and 10 fill the station point, and codes 2 and 11 fill the reference Z point. A null
	 * intent returns early, so a cancel with no data changes nothing. Missing doubles become NaN.
	 */
	@Override public void onActivityResult(int requestC, int resultC, Intent data)
	{
		if(data == null) return;
		switch(requestC)
		{
		case 1:
		case 10:
			if(resultC == Activity.RESULT_OK)
			{
				OnPointState stn = getOnPointData();
				stn.ptName = data.getStringExtra("str_point_name");
				stn.ptCoords.xCoord = data.getDoubleExtra("dbl_point_east" , Double.NaN);
				stn.ptCoords.yCoord = data.getDoubleExtra("dbl_point_north", Double.NaN);
				stn.ptCoords.zCoord = data.getDoubleExtra("dbl_point_orthoelev", Double.NaN);
				// Only the origin whose ordinal is 1 keeps the library id; every other origin,
				// including poUnknown when the extra is absent, stores -1.
				PointRecord.ObjectType ptOrigin = PointRecord.ObjectType.fromCode(data.getIntExtra("int_ptorigin", PointRecord.ObjectType.poUnknown.getCode()));
				// only this origin keeps the point id
				switch(ptOrigin.ordinal())
				{
				case 1:
					stn.ptId = data.getLongExtra("lng_point_id", -1);
					break;

				default:
					stn.ptId = -1;
					break;
				}
				refresh();
			}
			break;
		case 2:
		case 11:
			if(resultC == Activity.RESULT_OK)
			{
				OnPointState stn = getOnPointData();
				stn.note = data.getStringExtra("str_point_name");
				stn.ptResidualXY = data.getDoubleExtra("dbl_point_orthoelev", Double.NaN);
				PointRecord.ObjectType ptOrigin = PointRecord.ObjectType.fromCode(data.getIntExtra("int_ptorigin", PointRecord.ObjectType.poUnknown.getCode()));
				// only this origin keeps the point id
				switch(ptOrigin.ordinal())
				{
				case 1:
					stn.measureId = data.getLongExtra("lng_point_id", -1);
					break;

				default:
					stn.measureId = -1;
					break;
				}
				refresh();
			}
			break;
		}
	}
	
	/**
	 * Writes every state field into its view. NaN values are passed through UnitUtils.formatLength
	 * like any other value.
	 */
	@Override protected void refresh()
	{
		final OnPointState stn = getOnPointData();
		if(stn == null) return;
		
		// refresh View
		edStnPointName.setText(stn.ptName);
		edPtCoord1.setText(UnitUtils.formatLength(stn.ptCoords.xCoord));
		edPtCoord2.setText(UnitUtils.formatLength(stn.ptCoords.yCoord));
		edPtCoord3.setText(UnitUtils.formatLength(stn.ptCoords.zCoord));
		
		// Clearing the guards after setText makes the next readViews treat these values as
		// unedited, so it does not unlink or overwrite the stored point.
		stnNameWatcher.setChanged(false);
		coord1Watcher.setChanged(false);
		coord2Watcher.setChanged(false);
		coord3Watcher.setChanged(false);
		
		rbZIsGiven.setChecked(!stn.flagSet);
		rbZFromObsOfRefPt.setChecked(stn.flagSet);
		layoutZRefPoint.setVisibility(stn.flagSet ? View.VISIBLE : View.GONE);
		edRefZPtName.setText(stn.note);
		edRefZCoord.setText(UnitUtils.formatLength(stn.ptResidualXY));
		edTargetHeight.setText(UnitUtils.formatLength(stn.ptResidualZ));
		edInstrHeight.setText(UnitUtils.formatLength(stn.ptHeight));
	}
	
	/**
	 * Copies the user's edits back into the shared state. Guarded fields are read only when
	 * edited, and any change of name or coordinates clears the library link in ptId.
	 */
	protected void readViews()
	{
		OnPointState stn = getOnPointData();
		if(stn == null) return;
		
		// save fields
		if(stnNameWatcher.isChanged())
		{
			String s = edStnPointName.getTextString().trim();
			// The comparison ignores case, so retyping "st1" as "ST1" keeps both the stored name
			// and ptId.
			if(!stn.ptName.equalsIgnoreCase(s))
			{
				stn.ptName = s;
				stn.ptId = -1;
			}
		}
		
		double instrH = UnitUtils.parseUnitInputOr(edInstrHeight.getTextString().trim(), Double.NaN);
		// The value is assigned unless both the parsed and the stored value are NaN, so an
		// unparsable entry clears a previously valid height (1.5 becomes NaN).
		if(!(Double.isNaN(instrH) && Double.isNaN(stn.ptHeight)))
			stn.ptHeight = instrH;
		
		// All three coordinates are re-parsed together even if only one was edited.
		if(coord1Watcher.isChanged() || coord2Watcher.isChanged() || coord3Watcher.isChanged())
		{
			final double v1 = UnitUtils.parseUnitInputOr(edPtCoord1.getTextString(), Double.NaN);
			final double v2 = UnitUtils.parseUnitInputOr(edPtCoord2.getTextString(), Double.NaN);
			final double v3 = UnitUtils.parseUnitInputOr(edPtCoord3.getTextString(), Double.NaN);

			// check difference with pt from library
			if(stn.ptId >= 0)
			{
				// check value difference
				double diff1 = !Double.isNaN(v1) && !Double.isNaN(stn.ptCoords.xCoord) ? Math.abs(v1 - stn.refCoords.xCoord) : Double.NaN;
				double diff2 = !Double.isNaN(v2) && !Double.isNaN(stn.ptCoords.yCoord) ? Math.abs(v2 - stn.refCoords.yCoord) : Double.NaN;
				double diff3 = !Double.isNaN(v3) && !Double.isNaN(stn.ptCoords.zCoord) ? Math.abs(v3 - stn.refCoords.zCoord) : Double.NaN;

				if(Double.isNaN(diff1) || Double.isNaN(diff2) || Double.isNaN(diff3))
					stn.ptId = -1;
				else if(diff1 > 0.0001 || diff2 > 0.0001 || diff3 > 0.0001)
					stn.ptId = -1;
			}

			// set coord
			if(stn.ptId < 0)
			{
				stn.ptCoords.xCoord = v1;
				stn.ptCoords.yCoord = v2;
				stn.ptCoords.zCoord = v3;
			}
		}
		
		// save target height
		final double r1 = UnitUtils.parseUnitInputOr(edTargetHeight.getTextString(), Double.NaN);
		// Uses the same NaN rule as the instrument height.
		if(!(Double.isNaN(r1) && Double.isNaN(stn.ptResidualZ)))
			stn.ptResidualZ = r1;
		
	}

}
