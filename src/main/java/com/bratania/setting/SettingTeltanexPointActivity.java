/*
 * Edits TeltanexPointConfig: the prompt range, the 2D and Z record ranges, a name toggle, a track
 * flag and an info-display index. In onCreate, ButterKnife.bind runs the generated binding, which
 * fills the two spinner fields and routes four buttons to the @OnClick methods. onCreate then
 * loads the size options, the spinner adapters and the stored values. OnBtn1Click checks the three
 * text fields, parses them with parseUnitInput, writes every value and saves before closing, while
 * OnBtn2Click closes without saving.
 */
package com.bratania.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.TeltanexPointConfig;
import com.bratania.cube.v5.R;

/**
 * Teltanex-point settings screen. The spinner fields and click methods are wired by
 * SettingTeltanexPointActivity_ViewBinding, so they must keep these names and stay non-private.
 */
public class SettingTeltanexPointActivity extends GeoBaseActivity
{
	/**
	 * Assigned by the binding during ButterKnife.bind and null before that.
	 */
	@BindView(R.id.spinner_showguiji)
	Spinner spinner_showguiji;	
	@BindView(R.id.spinner_showmessage)
	Spinner spinner_showmessage;	
	
	
	/**
	 * Bound to button1 by the binding class; the annotation itself names no id.
	 */
	@OnClick
	void OnBtn1Click()
	{
		// The three texts are checked before any config setter runs. An empty field shows a toast
		// and returns, so the config is never partly updated.
		String _size = readText(R.id.edittext_show_size);
		if (_size == null || _size.isEmpty())
		{
			showToastResource( R.string.toast_input_range_prompt2D, Gravity.CENTER, false);
			return;
		}

		String _mileage = readText(R.id.EditText_Record_Range2D);
		if (_mileage == null || _mileage.isEmpty())
		{
			showToastResource( R.string.toast_input_range_prompt2D, Gravity.CENTER, false);
			return;
		}

		String _range = readText(R.id.EditText_Record_RangeZ);
		if (_range == null || _range.isEmpty())
		{
			showToastResource( R.string.toast_input_range_promptZ, Gravity.CENTER, false);
			return;
		}

		// The toggle and the ranges are written only after every check has passed, and the single
		// save() below stores them together.
		TeltanexPointConfig.getInstance().setSettingName(isToggleChecked(R.id.mTogBtn_Name));

		double promptRange = UnitUtils.parseUnitInput(_size);

		TeltanexPointConfig.getInstance().setPromptRange(promptRange);
		// Spinner position 1 stores true and any other position stores false.
		TeltanexPointConfig.getInstance().setShowTrack(spinner_showguiji
				.getSelectedItemPosition() == 1 ? true : false);
		// The raw spinner position is stored, so the order of the Setting_show entries defines
		// what the stored number means. onCreate reselects the same index.
		TeltanexPointConfig.getInstance().setShowInfo(spinner_showmessage
				.getSelectedItemPosition());

		double mileageRange2D = UnitUtils.parseUnitInput(_mileage);
		TeltanexPointConfig.getInstance().setTeltanexRecordRange2D(mileageRange2D);

		double mileageRangeZ = UnitUtils.parseUnitInput(_range);
		TeltanexPointConfig.getInstance().setTeltanexRecordRangeZ(mileageRangeZ);

		TeltanexPointConfig.getInstance().save();

		finish();
	}

	@OnClick
	void OnBtn2Click()
	{
		finish();
	}

	@OnClick
	void OnBtnDefaultClick()
	{
		// Resets only the size text to the formatted value 1.0 and both spinners to position 1.
		// The record ranges and the name toggle are left as they are, and nothing is saved until
		// OnBtn1Click.
		String promptRangeStr = UnitUtils.formatLength(1.0);
		setTextOrButtonText(R.id.edittext_show_size, promptRangeStr);

		spinner_showguiji.setSelection(1);
		spinner_showmessage.setSelection(1);
	}

	@OnClick
	void OnBtnSelectShowSize()
	{
		// Preselects the first option within 0.01 of the typed value, falling back to index 0 when
		// none matches.
		double value = UnitUtils.parseDouble(readText(R.id.edittext_show_size));
		int current = 0;
		for (current = 0; current < sizeOptions.length; ++current)
		{
			double optionDouble = UnitUtils.parseDouble(sizeOptions[current]);
			if (Math.abs(optionDouble - value) < 0.01)
				break;
		}
		if (current == sizeOptions.length)
			current = 0;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(sizeOptions, current, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Copies the option text into the field and closes the dialog; the config is not
				// touched.
				setTextOrButtonText(R.id.edittext_show_size, sizeOptions[which]);
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();

		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.getWindow().setGravity(Gravity.CENTER);
		Display dis = getWindowManager().getDefaultDisplay();
		alertDialog.show();
		alertDialog.getWindow().setLayout(dis.getWidth(), 800);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fangyang_point_set);
		// Must follow setContentView so the views exist, and must come before the spinner fields
		// are used below.
		ButterKnife.bind(this, getWindow().getDecorView());
		
		// Must be loaded before the size dialog can open; the field is null until then.
		sizeOptions = getResources().getStringArray(R.array.Setting_size);

		// 显示轨迹
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.Setting_guiji,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_showguiji.setAdapter(adapter);

		// 信息显示
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this, R.array.Setting_show,
				android.R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_showmessage.setAdapter(adapter1);

		// 从默认设置读入数据
		String rangeStr2 = UnitUtils.formatLength(TeltanexPointConfig.getInstance().getPromptRange());
		setTextOrButtonText(R.id.edittext_show_size, rangeStr2);
		
		String rangeStr3 = UnitUtils.formatLength(TeltanexPointConfig.getInstance().getTeltanexRecordRange2D());
		setTextOrButtonText(R.id.EditText_Record_Range2D, rangeStr3);
		
		String rangeStrZ = UnitUtils.formatLength(TeltanexPointConfig.getInstance().getTeltanexRecordRangeZ());
		setTextOrButtonText(R.id.EditText_Record_RangeZ, rangeStrZ);
		
		int guijiSelectedIndex = TeltanexPointConfig.getInstance().isShowTrack() ? 1 : 0;
		spinner_showguiji.setSelection(guijiSelectedIndex);

		// The stored info index is used directly as the spinner position.
		spinner_showmessage.setSelection(TeltanexPointConfig.getInstance().getShowInfo());
		
		setToggleChecked(R.id.mTogBtn_Name, TeltanexPointConfig.getInstance().isSettingName());	
	}
	private String[] sizeOptions = null;
}
