/*
 * Edits the line prompt range, mileage prompt step, mileage prompt range and track-display flag
 * held by TeltanexLineConfig. onCreate loads three option arrays and shows the stored values in
 * three text fields and a spinner. Small image buttons open single-choice dialogs that preselect
 * the option matching the current text, and the default button refills the fields with fixed
 * values. button1 checks that no field is empty, parses each one with UnitUtils.parseUnitInput,
 * writes all of them and saves before closing. The input fields and option arrays are assigned
 * only in onCreate, so onClick depends on it having run.
 */
package com.bratania.setting;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.ElectricConfig;
import com.bratania.cube.config.TeltanexLineConfig;
import com.bratania.cube.v5.R;

/**
 * Teltanex-line settings screen. Edits are written to TeltanexLineConfig only by button1; button2
 * closes without saving.
 */
public class SettingTeltanexLineActivity extends GeoBaseActivity
{
	/**
	 * One handler serves every button, dispatching on the view id. onCreate registers this
	 * activity on six views.
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if(R.id.button1 == id)
		{
			// 判断输入的正确性
			String _size = sizeInput.getText().toString();
			// Fields are checked in the order size, mileage, warning range. The first empty one
			// shows its toast and returns, so nothing is written and the screen stays open.
			if (_size == null || _size.isEmpty() || _size.equalsIgnoreCase(""))
			{
				showToastResource( R.string.toast_input_range_prompt2D, Gravity.CENTER, false);
				return;
			}

			String _mileage = mileageInput.getText().toString();
			if (_mileage == null || _mileage.isEmpty() || _mileage.equalsIgnoreCase(""))
			{
				showToastResource( R.string.toast_input_mileage_prompt, Gravity.CENTER, false);
				return;
			}

			String _range = warningRangeInput.getText().toString();
			if (_range == null || _range.isEmpty() || _range.equalsIgnoreCase(""))
			{
				showToastResource( R.string.toast_input_warning_prompt, Gravity.CENTER, false);
				return;
			}

			// sizeInput becomes the prompt range, mileageInput the mileage prompt step, and
			// warningRangeInput the mileage prompt range.
			double promptRange = UnitUtils.parseUnitInput(sizeInput.getText().toString());
			double promptStep = UnitUtils.parseUnitInput(mileageInput.getText().toString());
			double mileageRange = UnitUtils.parseUnitInput(warningRangeInput.getText().toString());

			Spinner showGuijiSpinner = (Spinner) findViewById(R.id.spinner_Show_GuiJi);
			
			// 放样线其他设置
			TeltanexLineConfig.getInstance().setPromptRange(promptRange);
			TeltanexLineConfig.getInstance().setMileagePromptStep(promptStep);
			TeltanexLineConfig.getInstance().setMileagePromptRange(mileageRange);
			// Spinner position 1 stores true and any other position stores false. This matches
			// onCreate, which maps true to position 1.
			TeltanexLineConfig.getInstance().setShowTrack(showGuijiSpinner
					.getSelectedItemPosition() == 1 ? true : false);
			// Called after all four setters so a single save() stores them together.
			TeltanexLineConfig.getInstance().save();
			
			Spinner typeSpin = (Spinner) findViewById(R.id.spinner_SurveyType);
			if (typeSpin != null)
			{
				ElectricConfig.getInstance();
				typeSpin.getSelectedItemPosition();
			}

			finish();
		}
		else if(R.id.button2 == id)
		{
			finish();
		}
		else if(R.id.btn_Default_Settings == id)
		{
			// Fills in the defaults of 1.0 prompt range, 50.0 mileage step and 5.0 warning range,
			// each formatted with 3 as the digit count, and sets the spinner to position 1. Only
			// the screen changes; the config changes when button1 is tapped.
			String promptRangeStr = UnitUtils.formatLengthDigits(1.0,3);
			setTextOrButtonText(R.id.edittext_show_size, promptRangeStr);
			String stepMileageStr = UnitUtils.formatLengthDigits(50.0,3);
			setTextOrButtonText(R.id.edittext_show_Mileage, stepMileageStr);
			String mileageRangeStr = UnitUtils.formatLengthDigits(5.0,3);
			setTextOrButtonText(R.id.edittext_show_Warning_Range, mileageRangeStr);
			((Spinner) findViewById(R.id.spinner_Show_GuiJi)).setSelection(1);
		}
		else if(R.id.btn_select_show_size == id)
		{
			// Preselects the first option within 0.01 of the typed value. If the text and an
			// option both parse to 2.0, the difference is 0 and that option is chosen. If nothing
			// matches, the loop ends with current equal to the array length, which is reset to 0
			// so the first option is highlighted.
			double value = UnitUtils.parseDouble(sizeInput.getText().toString());
			int current = 0;
			for (current = 0; current < sizeOptions.length; ++current)
			{
				double optionDouble = UnitUtils.parseDouble(sizeOptions[current]);
				if(Math.abs(optionDouble - value) < 0.01)
					break;
			}
			if (current == sizeOptions.length)
				current = 0;
			
			// The chosen index goes to a TeltanexTextListener built with this activity. The dialog
			// also closes on a tap outside it.
			AlertDialog alertDialog = new AlertDialog.Builder(this)
			.setSingleChoiceItems(sizeOptions, current, new TeltanexTextListener(this)).create();
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.getWindow().setGravity(Gravity.CENTER);
			Display dis = getWindowManager().getDefaultDisplay();
			alertDialog.show();
			// Sized after show() to the full display width and a fixed height of 800 pixels, so
			// the dialog's own layout does not replace the size.
			alertDialog.getWindow().setLayout(dis.getWidth(), 800);
		}
		else if(R.id.btn_select_show_Mileage == id)
		{
			// Same matching as the size dialog, but against mileageOptions, with a
			// TeltanexLabelListener receiving the choice.
			double value = UnitUtils.parseDouble(mileageInput.getText().toString());
			int current = 0;
			for (current = 0; current < mileageOptions.length; ++current)
			{
				double optionDouble = UnitUtils.parseDouble(mileageOptions[current]);
				if(Math.abs(optionDouble - value) < 0.01)
					break;
			}
			if (current == mileageOptions.length)
				current = 0;
			
			AlertDialog alertDialog = new AlertDialog.Builder(this)
			.setSingleChoiceItems(mileageOptions, current, new TeltanexLabelListener(this)).create();
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.getWindow().setGravity(Gravity.CENTER);
			Display dis = getWindowManager().getDefaultDisplay();
			alertDialog.show();
			alertDialog.getWindow().setLayout(dis.getWidth(), 800);
		}
		else if(R.id.btn_select_show_Warning_Range == id)
		{
			// Same matching against warningRangeOptions, with a TeltanexLineListener receiving the
			// choice.
			double value = UnitUtils.parseDouble(warningRangeInput.getText().toString());
			int current = 0;
			for (current = 0; current < warningRangeOptions.length; ++current)
			{
				double optionDouble = UnitUtils.parseDouble(warningRangeOptions[current]);
				if(Math.abs(optionDouble - value) < 0.01)
					break;
			}
			if (current == warningRangeOptions.length)
				current = 0;
			
			AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setSingleChoiceItems(warningRangeOptions, current, new TeltanexLineListener(this)).create();
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.getWindow().setGravity(Gravity.CENTER);
			Display dis = getWindowManager().getDefaultDisplay();
			alertDialog.show();
			alertDialog.getWindow().setLayout(dis.getWidth(), 800);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fangyang_line_set);

		sizeOptions = getResources().getStringArray(R.array.Setting_size);
		mileageOptions = getResources().getStringArray(R.array.Mileage_show);
		// The warning-range dialog offers the same Setting_size entries as the size dialog.
		warningRangeOptions = getResources().getStringArray(R.array.Setting_size);

		// Worked out now but applied only after the spinner gets its adapter below.
		int guijiSelectedIndex = TeltanexLineConfig.getInstance().isShowTrack() ? 1 : 0;

		Button button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(this);
		Button button2 = (Button) findViewById(R.id.button2);
		button2.setOnClickListener(this);
		Button button3 = (Button) findViewById(R.id.btn_Default_Settings);
		button3.setOnClickListener(this);
		sizeInput = (EditText) findViewById(R.id.edittext_show_size);
		mileageInput = (EditText) findViewById(R.id.edittext_show_Mileage);
		warningRangeInput = (EditText) findViewById(R.id.edittext_show_Warning_Range);
		Spinner showGuijiSpinner = (Spinner) findViewById(R.id.spinner_Show_GuiJi);
		ImageView sizeButton = (ImageView) findViewById(R.id.btn_select_show_size);
		sizeButton.setOnClickListener(this);
		ImageView mileageButton = (ImageView) findViewById(R.id.btn_select_show_Mileage);
		mileageButton.setOnClickListener(this);
		ImageView mileageRangeButton = (ImageView) findViewById(R.id.btn_select_show_Warning_Range);
		mileageRangeButton.setOnClickListener(this);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.Setting_guiji,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		showGuijiSpinner.setAdapter(adapter);
		// Set after setAdapter because the spinner has no items before that.
		showGuijiSpinner.setSelection(guijiSelectedIndex);

		// Stored values use the same 3-digit formatting as the defaults.
		String rangeStrZ = UnitUtils.formatLengthDigits(TeltanexLineConfig.getInstance().getMileagePromptRange(), 3);
		warningRangeInput.setText(rangeStrZ);
		// A stored step of zero or less shows the first mileage option instead of the stored value.
		if (TeltanexLineConfig.getInstance().getMileagePromptStep() <= 0)
		{
			mileageInput.setText(mileageOptions[0]);
		}
		else
		{
			String mileage = UnitUtils.formatLengthDigits(TeltanexLineConfig.getInstance().getMileagePromptStep(), 3);
			mileageInput.setText(mileage);
		}

		String rangeStr = UnitUtils.formatLengthDigits(TeltanexLineConfig.getInstance().getPromptRange(), 3);
		sizeInput.setText(rangeStr);

	}

	/**
	 * Option arrays and input fields are package-private and stay null until onCreate assigns
	 * them.
	 */
	String[] sizeOptions;
	String[] mileageOptions;
	String[] warningRangeOptions;
	EditText sizeInput;
	EditText mileageInput;
	EditText warningRangeInput;
}
