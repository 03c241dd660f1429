package com.bratania.device.rtk_setting;

import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

import app.gnss2.AntennaHeight;
import app.gnss2.NamedLocation;

/**
 * Edits the base antenna height. The result carries the parameters and offsets back under the same
 * extra keys it reads.
 */
public class GetBaseAntennaHeightWithSchema extends GeoBaseActivity {

	@BindView(R.id.ed_l1ofs)
	EditText_new et_L1Offset;
	@BindView(R.id.edittext1)
	EditText_new et_MeasureHeight;
	@BindView(R.id.edittext2)
	EditText_new et_AntennaHeight;

	AntennaHeight antennaParams = null;
	NamedLocation antennaOffsets = null;

	/**
	 * 更新基准站的天线高
	 */
	final void updateAntennaHeight() {
		// The displayed antenna height depends on both the parameters and the offsets. Call again
		// after either changes.
		double offset = antennaParams.getPhaseCenterFor(antennaOffsets);
		String str = UnitUtils.formatLengthDigits(offset, 3);
		et_AntennaHeight.setText(str);
	}

	@OnClick
	void OnBtn3Clicked() {
		// Cancel returns no extras, so the caller keeps its previous values.
		this.setResult(RESULT_CANCELED);
		finish();
	}

	@OnClick
	void OnBtn4Clicked() {
		Intent intent = new Intent();
		// The keys must match the ones read in onCreate and by the caller.
		intent.putExtra("setAntennaParams", antennaParams);
		intent.putExtra("setAntennaOffsets", antennaOffsets);
		this.setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getbaseantheightwithschema);

		// Fields are bound here and are used straight after.
		ButterKnife.bind(this, getWindow().getDecorView());

		/*
		 * Get the antenna parameters of the base station from the intent - if
		 * they are missing, use default values
		 */
		antennaParams = (AntennaHeight) getIntent().getSerializableExtra(
				"setAntennaParams");
		if (antennaParams == null) {
			antennaParams = new AntennaHeight();
			// Default when no parameters were passed: measure type 1 at height 0.
			antennaParams.setMeasureType(1);
			antennaParams.setDefaultHeight(0);
		}

		// The antenna offsets from the intent - if missing, derive them from the antenna parameters
		antennaOffsets = (NamedLocation) getIntent().getSerializableExtra(
				"setAntennaOffsets");
		if (antennaOffsets == null) {
			// The offset is phase center minus measured height. It is stored in y and z, while
			// x stays as create() left it.
			final double offset = antennaParams.getPhaseCenter()
					- antennaParams.getMeasuredHeight();
			antennaOffsets = NamedLocation.create(null, "GENERIC");
			antennaOffsets.y = antennaOffsets.z = offset;
		}

		// L1 phase center of the antenna, shown in the interface..
		String l1offset = UnitUtils.formatLengthDigits(
				antennaOffsets.x + antennaOffsets.y, 3);
		// The L1 offset shown is x + y.
		et_L1Offset.setText(l1offset);

		// Measured height of the antenna, then the antenna height calculated from it..
		String measuringheight = UnitUtils.formatLengthDigits(
				antennaParams.getDefaultHeight(), 3);
		et_MeasureHeight.setText(measuringheight);
		// The watchers are attached only after this, so the initial setText calls do not trigger
		// them. The height is therefore computed once by hand.
		updateAntennaHeight();

		et_L1Offset.addTextChangedListener(new BaseAntennaOffsetWatcher(this));
		et_MeasureHeight.addTextChangedListener(new DateTimeHolder(this));
	}
}
