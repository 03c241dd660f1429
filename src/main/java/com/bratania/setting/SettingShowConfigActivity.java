/*
 * Lets the user choose how point labels are shown and how points are filtered, then stores the
 * choice in the shared DisplayConfig instance. onCreate copies the stored settings into two radio
 * groups, two text fields and two check boxes, and only then registers this activity as the
 * listener for both groups. onCheckedChanged updates just the two pending mode fields as radios
 * change. A tap on button1 writes those fields, together with the text and check-box values, into
 * DisplayConfig and saves it. button2 closes the screen without saving.
 */
package com.bratania.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatEditText;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.DisplayConfig;
import com.bratania.cube.config.FilterType;
import com.bratania.cube.config.PtLabelMode;
import com.bratania.cube.v5.R;
import app.activity.License;

public class SettingShowConfigActivity extends GeoBaseActivity implements RadioGroup.OnCheckedChangeListener{

	/**
	 * Pending label choice. onCreate overwrites it from DisplayConfig, so this initial value
	 * matters only before onCreate runs.
	 */
	private PtLabelMode labelMode = PtLabelMode.PTLABEL_SHOWNAME;
	/**
	 * Pending filter choice, loaded in onCreate and written out only when button1 is tapped.
	 */
	private FilterType filterMode = FilterType.NoFiltering;
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// One listener serves both groups. Each radio id updates only the field for its own group,
		// and an unmatched id changes nothing.
		if(R.id.radio0 == checkedId)
		{
			labelMode = PtLabelMode.PTLABEL_SHOWNAME;
		}
		else if(R.id.radio1 == checkedId)
		{
			labelMode = PtLabelMode.PTLABEL_SHOWCODE;
		}
		else if(R.id.radio6 == checkedId)
		{
			labelMode = PtLabelMode.PTLABEL_SHOWHEIGHT;
		}
		else if(R.id.radio2 == checkedId)
		{
			filterMode = FilterType.NoFiltering;
		}
		else if(R.id.radio3 == checkedId)
		{
			filterMode = FilterType.FilterByNameOrCode;
		}
		else if(R.id.radio4 == checkedId)
		{
			filterMode = FilterType.LimitToLastNPoints;
		}
	}

	@Override
	public void onClick(View v) 
	{
		
		// All setters run before save(), so one save() stores every value. Leaving by any other
		// path keeps the old settings.
		if(R.id.button1 == v.getId())
		{
			// The views are cast to EditText_new but held as AppCompatEditText, which compiles
			// only because EditText_new is an AppCompatEditText subtype.
			AppCompatEditText editText = (EditText_new) findViewById(R.id.editText_showset1);
    		AppCompatEditText editText2 = (EditText_new) findViewById(R.id.editText_showset2);
    		
    		DisplayConfig config = DisplayConfig.getInstance();
    		config.setPtLabelMode(labelMode);
    		config.setFilterType(filterMode);
			config.setCode(editText.getText().toString());
			// The count is parsed by UnitUtils.parseInt from whatever text the user left in the
			// field.
			config.setLastPtCount(UnitUtils.parseInt(editText2.getText().toString()));
			config.setShowPgonInfos(isCheckBoxChecked(R.id.cb_showpgonareas));
			config.setHighlightPlineVertices(isCheckBoxChecked(R.id.cb_markentityvertices));
			config.save();
			
    		// The screen closes only after save() returns.
    		finish();
		}
		else if(R.id.button2 == v.getId())
		{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.configure_showset);	
		
		// Reads the current stored settings so the screen opens showing them.
		DisplayConfig config = DisplayConfig.getInstance();
		
		EditText_new editText = (EditText_new) findViewById(R.id.editText_showset1);
		editText.setText(config.getCode());
		EditText_new editText2 = (EditText_new) findViewById(R.id.editText_showset2);
		editText2.setText(String.valueOf(config.getLastPtCount()));
		
		RadioGroup radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		RadioGroup radioGroup2 = (RadioGroup) findViewById(R.id.radioGroup2);
		RadioButton radioButton1_0 = (RadioButton) findViewById(R.id.radio0);
		RadioButton radioButton1_1 = (RadioButton) findViewById(R.id.radio1);
		RadioButton radioButton1_6 = (RadioButton) findViewById(R.id.radio6);
		RadioButton radioButton2_0 = (RadioButton) findViewById(R.id.radio2);
		RadioButton radioButton2_1 = (RadioButton) findViewById(R.id.radio3);
		RadioButton radioButton2_2 = (RadioButton) findViewById(R.id.radio4);
		
		// The field is taken from the config, so saving without touching this group keeps the
		// stored mode. A mode other than these three leaves every radio unchecked but still keeps
		// the stored value.
		labelMode = config.getPtLabelMode();
		if(labelMode == PtLabelMode.PTLABEL_SHOWNAME)
			radioButton1_0.setChecked(true);
		else if(labelMode == PtLabelMode.PTLABEL_SHOWCODE)
			radioButton1_1.setChecked(true);
		else if(labelMode == PtLabelMode.PTLABEL_SHOWHEIGHT)
			radioButton1_6.setChecked(true);
		
		filterMode = config.getFilterType();
		// Unlike the label case, any filter type other than the first two checks radio4.
		if(filterMode == FilterType.NoFiltering)
			radioButton2_0.setChecked(true);
		else if(filterMode == FilterType.FilterByNameOrCode)
			radioButton2_1.setChecked(true);
		else
			radioButton2_2.setChecked(true);
		
		// Listeners are attached after the setChecked calls above, so those programmatic checks do
		// not reach onCheckedChanged.
		radioGroup1.setOnCheckedChangeListener(this);
		radioGroup2.setOnCheckedChangeListener(this);

		// The polygon options row is shown or collapsed depending on License.isVersionAtLeast(5).
		// Its check boxes are filled and saved in either case.
		if (License.isVersionAtLeast(5))
		{
			setViewVisibility( R.id.ll_pgonoptions, View.VISIBLE);
		}
		else
		{
			setViewVisibility( R.id.ll_pgonoptions, View.GONE);
		}
		setCheckBoxChecked(R.id.cb_showpgonareas, config.isShowPgonInfos());
		setCheckBoxChecked(R.id.cb_markentityvertices, config.isHighlightPlineVertices());
		
		// Only these two buttons are bound, and onClick handles only their ids.
		bindClickListener(R.id.button1);
		bindClickListener(R.id.button2);
	}
}
