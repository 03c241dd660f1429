/*
 * Hub screen for record settings. Its buttons open the per-mode settings screens, and the screen
 * itself edits the point-name step and the code value type stored in RecordConfig. btn_1, btn_6
 * and btn_7 all open SettingLandFormConfigActivity and differ only in the EditWhichOne mode extra.
 * Save writes both values through setCodeSettings and closes; back closes without saving.
 */
package com.bratania.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Spinner;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.RecordConfig;
import com.bratania.cube.v5.R;
import com.bratania.survey.PointRecordMode;
import app.activity.License;

import java.util.ArrayList;

public class SettingRecordConfigActivity extends GeoBaseActivity
{
	/**
	 * Interval choices for the btn_select dialog; it opens with "1" checked, and picks go to
	 * RecordEditListener.
	 */
	final String[] sampleIntervals = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "15", "20", "30", "50", "100", "200", "500", "1000"};
	/**
	 * Kept as a field because save reads its selected position.
	 */
	private Spinner codeSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.configure_recordset_new);

		// An expired license hides buttons 2 to 6 and the point-name increment row; btn_7 depends
		// only on a licence version of 5 or later.
		boolean isExpired = License.isExpired();
		bindClickListener(R.id.btn_1);
		bindClickListener(R.id.btn_2);
		bindClickListener(R.id.btn_3);
		bindClickListener(R.id.btn_4);
		bindClickListener(R.id.btn_5);
		bindClickListener(R.id.btn_6);
		bindClickListener(R.id.btn_7);
		setViewVisibility(R.id.btn_2, isExpired ? View.GONE : View.VISIBLE);
		setViewVisibility(R.id.btn_3, isExpired ? View.GONE : View.VISIBLE);
		setViewVisibility(R.id.btn_4, isExpired ? View.GONE : View.VISIBLE);
		setViewVisibility(R.id.btn_5, isExpired ? View.GONE : View.VISIBLE);
		setViewVisibility(R.id.btn_6, isExpired ? View.GONE : View.VISIBLE);
		setViewVisibility(R.id.btn_7, License.isVersionAtLeast(5) ? View.VISIBLE : View.GONE);
		bindClickListener(R.id.btn_save);
		bindClickListener(R.id.button_back);

		bindClickListener(R.id.btn_restore);
		bindClickListener(R.id.btn_select);
		// The step is shown as text; save parses it back with UnitUtils.parseInt.
		setTextOrButtonText(R.id.editText, String.valueOf(RecordConfig.getInstance().getPointNameAddStep()));
		setViewVisibility(R.id.ll_ptnameinc, isExpired ? View.GONE : View.VISIBLE);
		ArrayList<String> styleSpinnerSource = new ArrayList<>();
		styleSpinnerSource.add(getString(R.string.string_code_value_type_1));
		styleSpinnerSource.add(getString(R.string.string_code_value_type_2));
		styleSpinnerSource.add(getString(R.string.string_code_value_type_3));
		codeSpinner = (Spinner) findViewById(R.id.spinner_Code);
		codeSpinner.setAdapter(new RecordAdapter(
				this,
				this,
				android.R.layout.simple_spinner_dropdown_item,
				styleSpinnerSource));
		// The stored type is used directly as the spinner position, and save stores the position
		// back, so the order of the three strings defines the stored values.
		codeSpinner.setSelection(RecordConfig.getInstance().getCodeValueType());
	}

	@Override
	public void onClick(View view)
	{
		// Dispatch is by view id; btn_1 sends no mode extra, so the form falls back to topo point
		// mode.
		if(R.id.btn_1 == view.getId())
			startActivity(new Intent(this, SettingLandFormConfigActivity.class));
		else if(R.id.btn_2 == view.getId())
			startActivity(new Intent(this, SettingControlConfigActivity.class));
		else if(R.id.btn_3 == view.getId())
			startActivity(new Intent(this, SettingFastpointConfigActivity.class));
		else if(R.id.btn_4 == view.getId())
			startActivity(new Intent(this, SettingContinumConfigActivity.class));
		else if(R.id.btn_5 == view.getId())
			startActivity(new Intent(this, SettingHousePointConfigActivity.class));
		else if(R.id.btn_6 == view.getId())
		{
			Intent intent = new Intent(this, SettingLandFormConfigActivity.class);
			intent.putExtra("EditWhichOne", PointRecordMode.POINT_RECORD_MODE_PTFROM3TILTEDREADINGS.getCode());
			startActivity(intent);
		}
		else if(R.id.btn_7 == view.getId())
		{
			Intent intent = new Intent(this, SettingLandFormConfigActivity.class);
			intent.putExtra("EditWhichOne", PointRecordMode.POINT_RECORD_MODE_LANDFORM_AUX.getCode());
			startActivity(intent);
		}
		else if(R.id.btn_save == view.getId())
		{
			// The first argument is the point-name step from editText, the second the code value
			// type as the spinner position.
			RecordConfig.getInstance().setCodeSettings(UnitUtils.parseInt(readText(R.id.editText)), codeSpinner.getSelectedItemPosition());
			finish();
		}
		else if(R.id.button_back == view.getId())
		{
			finish();
		}
		else if(R.id.btn_restore == view.getId())
		{
			// Restore asks for confirmation first: OK goes to RecordResetRateListener and cancel
			// to RecordEmptyListener.
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.menu_icon_3_pressed)
					.setTitle(R.string.dialog_prompt)
					.setMessage(R.string.dialog_message_used_default_setting)
					.setPositiveButton(R.string.button_ok, new RecordResetRateListener(this))
					.setNegativeButton(R.string.button_cancel, new RecordEmptyListener(this)).show();
		}
		else if(R.id.btn_select == view.getId())
		{
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setSingleChoiceItems(sampleIntervals, 0, new RecordEditListener(this))
					.create();
			dialog.setCanceledOnTouchOutside(true);

			// 设置AlertDialog的弹出位置
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);

			Display display = getWindowManager().getDefaultDisplay();
			dialog.show();

			// 改变AlertDialog的大小
			dialogWindow = dialog.getWindow();
			// Sized after show(): full display width and 800 pixels high.
			dialogWindow.setLayout(display.getWidth(), 800);
		}
	}
}
