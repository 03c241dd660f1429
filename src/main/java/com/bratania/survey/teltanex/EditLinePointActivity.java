/*
 * Edits one line point: a name and north, east and height values. The user types them, or fills
 * them from a point list, a GNSS record or a CAD pick. Every source comes back through
 * onActivityResult and is written into the same four fields by showPointExtras, so a later pick
 * replaces the earlier one. OK returns str_line_name plus dbl_point_north, dbl_point_east and
 * dbl_point_orthoelev. These are the keys EditLineItemActivity both sends for prefill and reads
 * back.
 */
package com.bratania.survey.teltanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.activity.AppHelper;
import app.activity.License;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.setting.correct.CorrectBundleHelper;
import com.bratania.setting.correct.IntentExtras;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.SelectPtOnCADViewActivity;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordPointActivityGPS;
import com.bratania.survey.record.RecordStrategyRegistry;
import gnss.solution.SolutionManager;
import text.StringFormat;

import java.util.Locale;

public class EditLinePointActivity extends GeoBaseActivity{
	/**
	 * Fills the four fields from a picked point's extras. Picked points carry their name as
	 * str_point_name, unlike the str_line_name used when prefilling from the caller. Coordinates
	 * are formatted to three decimals, with 0 passed as the default for missing values.
	 */
	private void showPointExtras(Intent data) {

		// 点名
		setTextOrButtonText(R.id.editText1, data.getStringExtra("str_point_name"));
		// 坐标
		double Xvalue = IntentExtras.getDoubleExtra(data, "dbl_point_north", 0);
		setTextOrButtonText(R.id.editText2, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", Xvalue));
		Xvalue = IntentExtras.getDoubleExtra(data, "dbl_point_east", 0);
		setTextOrButtonText(R.id.editText3, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", Xvalue));
		Xvalue = IntentExtras.getDoubleExtra(data, "dbl_point_orthoelev", 0);
		setTextOrButtonText(R.id.editText4, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", Xvalue));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}

		// Request code 1 covers the point list and GNSS picks, and 2 covers the CAD pick; both
		// show the point the same way. Any result other than RESULT_OK leaves the fields
		// untouched.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				showPointExtras(data);
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				showPointExtras(data);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (R.id.button1 == v.getId()) {
			// AppHelper.isModeAlt selects the newer point list; otherwise the old point library is
			// opened with its flag packed by CorrectBundleHelper. Both ask for a point with ENZ
			// and LLH values.
			if(AppHelper.isModeAlt())
			{
				PointSelectMode mode = PointSelectMode.SelectPtRetENZAndLLH;
				MainController prj = MainController.getInstance();
				GlobalObjRefsMgr refsMgr = GlobalObjRefsMgr.getInstance();
				// The active project is registered in GlobalObjRefsMgr, and only the returned
				// reference string is passed in the intent. If starting the list throws, the error
				// is logged with that reference.
				String prjRef = refsMgr.addWithUuid(prj);
				try
				{
			        Intent intent = new Intent(this, NewPointListActivity.class);          
			        intent.putExtra("GlobalObjRefOfActivePrj", prjRef);
			        intent.putExtra("PointLibraryFlag", mode.getValue());
			        intent.putExtra("HideSelFromCAD", false);
			        intent.putExtra("ExtraParam", "");
					startActivityForResult(intent, 1);
				}
				catch (Exception ex)
				{
                    ExceptionLogger.logError(ex, prjRef);
				}
			}
			else
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				PointSelectMode mode = PointSelectMode.SelectPtRetENZAndLLH;
				CorrectBundleHelper.putIndexAndExtras(mode, bundle, "PointLibraryFlag", intent, bundle);
				intent.setClass(this, Old_PointLibraryActivity.class);
				startActivityForResult(intent, 1);
			}
		} else if (R.id.button2 == v.getId()) { //选GNSS点
			//判断是否满足启动条件
			SolutionManager manager = SolutionManager.getInstance();
			// A GNSS point is recorded only while the solution is valid. Before the recorder
			// opens, a survey/landform record strategy is created and reset and the GPS work mode
			// is set to survey; otherwise a toast is shown and nothing starts.
			if (manager.isSolutionValidLocked()) {
				RecordStrategyRegistry registry = RecordStrategyRegistry.getInstance2();
				PointRecordBase recordSelect = registry.createStrategy(WorkMode.WORK_MODE_SURVEY, PointRecordMode.POINT_RECORD_MODE_LANDFORM);
				WorkModeManager.getInstance().setGpsMode(WorkMode.WORK_MODE_SURVEY);
				recordSelect.reset();
				Intent intent = new Intent();
				intent.putExtra("GetGpsPoint", true);
				intent.setClass(this, RecordPointActivityGPS.class);
				startActivityForResult(intent, 1);
			} else {
				showToastResource(R.string.toast_communication_not_connected_checked, 17, false);
			}
		} else if (R.id.button3 == v.getId()) {
			finish();
		} else if (R.id.button4 == v.getId()) {
			// 完成
			String name = readText(R.id.editText1);
			// An empty name stops completion with a toast. Coordinates are not checked and are
			// parsed as unit input from whatever the fields hold.
			if (name.isEmpty()) {
				showToastResource(R.string.toast_point_name_null, Toast.LENGTH_SHORT, false);
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("str_line_name", name);
			String valueStr = readText(R.id.editText2);
			double value = UnitUtils.parseUnitInput(valueStr);
			intent.putExtra("dbl_point_north", value);
			valueStr = readText(R.id.editText3);
			value = UnitUtils.parseUnitInput(valueStr);
			intent.putExtra("dbl_point_east", value);
			valueStr = readText(R.id.editText4);
			value = UnitUtils.parseUnitInput(valueStr);
			intent.putExtra("dbl_point_orthoelev", value);
			setResult(RESULT_OK, intent);
			finish();
		} else if (R.id.button_pickfromcad == v.getId()) { // 从CAD上拾取
			// Request code 2 sends the CAD selection to the same handler as the other pickers.
			SelectPtOnCADViewActivity.startWithOptions(this, 2, null, null);
		}
	}
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.point_line_element);
		// 从Intent中获取起始点/目标点信息
		Intent intent = this.getIntent();
		// ExistFlag tells whether the caller already has this point; when true, its name and
		// coordinates prefill the fields.
		boolean flagExist = intent.getBooleanExtra("ExistFlag", false);
		if(flagExist)
		{
			setTextOrButtonText(R.id.editText1, intent.getStringExtra("str_line_name"));
			String displayStr = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", IntentExtras.getDoubleExtra(intent, "dbl_point_north", 0));
			setTextOrButtonText(R.id.editText2, displayStr);
			displayStr = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", IntentExtras.getDoubleExtra(intent, "dbl_point_east", 0));
			setTextOrButtonText(R.id.editText3, displayStr);
			displayStr = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", IntentExtras.getDoubleExtra(intent, "dbl_point_orthoelev", 0));
			setTextOrButtonText(R.id.editText4, displayStr);
		}

		// The five buttons get click listeners only when License.isVersionBelow(6) returns true.
		if (License.isVersionBelow(6)) {
			this.bindClickListener(R.id.button1);
			this.bindClickListener(R.id.button2);
			this.bindClickListener(R.id.button3);
			this.bindClickListener(R.id.button4);
			this.bindClickListener(R.id.button_pickfromcad);
		}
	}
}
