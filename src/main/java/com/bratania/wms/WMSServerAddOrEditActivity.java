package com.bratania.wms;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;
import com.bratania.custom.SearchableSpinner;
import com.bratania.wmslib.WmsServerRec;

import app.util2.CountryList;

import java.util.ArrayList;
import java.util.Locale;

public class WMSServerAddOrEditActivity extends GeoBaseActivity {

	@BindView(R.id.sp_country)
	SearchableSpinner mSpnCountry;
	@BindView(R.id.et_name)
	EditText_new mETName;

	@BindView(R.id.et_url)
	EditText_new mETURL;

	@BindView(R.id.wms_maxtilesize_256)
	RadioButton mRBMaxTileSize256;
	@BindView(R.id.wms_maxtilesize_512)
	RadioButton mRBMaxTileSize512;
	@BindView(R.id.wms_maxtilesize_1024)
	RadioButton mRBMaxTileSize1024;
	@BindView(R.id.wms_maxtilesize_2048)
	RadioButton mRBMaxTileSize2048;

	private CountryList.Country selectedCountry = null;
	private CountryList.CountryContainer countryHelper = null;
	private ArrayAdapter<String> countryAdapter = null;
	/**
	 * Country codes in the same order as the adapter's display names, so one spinner position
	 * indexes both lists.
	 */
	private ArrayList<String> countryNames = null;

	private boolean isNew = false;
	private WmsServerRec serverRec;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_wmsserver_add_or_edit);

		ButterKnife.bind(this,getWindow().getDecorView());

		CountryList.CountryOptions opt = new CountryList.CountryOptions(this);
		opt.europeLabel = getString(R.string.cubecore_coutrylist_europe);
		getString(R.string.cubecore_coutrylist_world);
		opt.worldwideLabel = getString(R.string.cubecore_coutrylist_worldwide);
		countryHelper = CountryList.buildCountryList(opt);
		selectedCountry = opt.selected;

		countryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, countryHelper.getNames());
		countryNames = countryHelper.getCodes();
		mSpnCountry.setAdapter(countryAdapter);
		if (selectedCountry != null)
			mSpnCountry.setSelection(countryNames.indexOf(selectedCountry.code));

		this.isNew = getIntent().getBooleanExtra("bln_isnew", false);
		if (!this.isNew) {
			int runtimeId = getIntent().getIntExtra("int_runtimeid", 0);
			// A missing extra defaults to 0, so any id below 1 turns the screen into an add form.
			if (runtimeId < 1) this.isNew = true;
			else
				serverRec = WmsServerStore.getInstance().findByRuntimeId(runtimeId);
		}

		if (this.isNew) {
			serverRec = new WmsServerRec();
			serverRec.enabled = false;
			// Starts the label from the device locale's country, for example "US".
			serverRec.title = ""+Locale.getDefault().getCountry();
		    setTextOrButtonText(R.id.textview_title, getString(R.string.title_wms_add_server));
		} else {
            setTextOrButtonText(R.id.textview_title, getString(R.string.title_wms_edit_server));
		}

		//select the appropriate country
		String countryCode = serverRec.url;
		// If the record's code is not in the list, an entry is appended from the record's title
		// and code; its returned index is selected, and the adapter is notified so the spinner
		// shows it.
		int selectedIndex = countryNames.indexOf(countryCode);
		if (selectedIndex < 0) {
			selectedIndex = countryHelper.add(serverRec.title, countryCode);
			countryAdapter.notifyDataSetChanged();
		}
		mSpnCountry.setSelection(selectedIndex);

		//simple fields
		mETName.setText(serverRec.description);
		mETURL.setText(serverRec.copyright);
		int maxTextureSize = serverRec.maxTextureSize;

		//select the appropriate maxsize
		switch (maxTextureSize) {
		case 512:
			mRBMaxTileSize512.setChecked(true);
			break;
		case 1024:
			mRBMaxTileSize1024.setChecked(true);
			break;
		case 2048:
			mRBMaxTileSize2048.setChecked(true);
			break;
		default:
			mRBMaxTileSize256.setChecked(true);
			break;
		}
	}

	// ==========================================================================
	// Event handlers
	// ==========================================================================
	@OnClick
	@Optional
	void OnBtnCancelClicked(){
		finish();
	}

	@OnClick
	@Optional
	void OnBtnBackClicked(){
		finish();
	}

	@OnClick
	@Optional
	void OnBtnOkClicked(){
		// The selected item is the display name; the code is read separately by position below.
		String selectedCountry = (String)mSpnCountry.getSelectedItem();
		if (selectedCountry == null || selectedCountry.trim().isEmpty()) {
			showToastResource(R.string.toast_enter_country, 0, false);
			return;
		}
		selectedCountry = selectedCountry.trim();
		String name = mETName.getText().toString().trim();
		if (name.isEmpty()) {
			showToastResource(R.string.toast_enter_name, 0, false);
			return;
		}
		String url = mETURL.getText().toString();
		// Unlike the name, the URL is not trimmed, so text made only of spaces passes this check.
		if (url.isEmpty()) {
			showToastResource(R.string.toast_enter_url, 0, false);
			return;
		}
		
		//retrieve content from form controls & store wms list
		serverRec.title = selectedCountry;
		serverRec.url = countryNames.get(mSpnCountry.getSelectedItemPosition());
		serverRec.description = name;
		serverRec.copyright = url;

		// The checks run in ascending order, so the last checked button wins; with none checked
		// the size stays 256.
		int maxTexSize = 256;
		if (mRBMaxTileSize512.isChecked()) maxTexSize = 512;
		if (mRBMaxTileSize1024.isChecked()) maxTexSize = 1024;
		if (mRBMaxTileSize2048.isChecked()) maxTexSize = 2048;
		serverRec.maxTextureSize = maxTexSize;

		WmsServerStore store = WmsServerStore.getInstance();
		// An edited record is the object returned by the store lookup in onCreate, so only save
		// runs for it.
		if (isNew)
			store.add(serverRec);
		store.save();
		
		Intent intent = new Intent();
		intent.putExtra("bln_isnew", isNew);
		// The serial number goes back under the same key this screen reads its runtime id from.
		intent.putExtra("int_runtimeid", serverRec.serialNumber);
		setResult(RESULT_OK, intent);
		finish();
	}

}
