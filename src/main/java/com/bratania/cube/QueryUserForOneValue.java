/*
 * Asks the user for one text value. The parameters come from the GlobalObjRefsMgr registry under
 * "QueryUserForOneValueParams", else from saved state, else from defaults. OK trims the input,
 * checks its length and, when requested, parses it as a decimal or an integer. It then puts the
 * same params object, with result set, back under that key and returns RESULT_OK. Back and Cancel
 * return RESULT_CANCELED without storing anything.
 */
package com.bratania.cube;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.calibration.fragment.EditTextUtils;
import com.bratania.cube.v5.R;
import app.refs.GlobalObjRefsMgr;

/**
 * permette di ottenere in input una stringa da un campo Editable con due
 * bottoni (Ok/Cancel).
 */

public class QueryUserForOneValue extends GeoBaseActivity {

	@BindView(R.id.editText)
    EditText edValue;
	@BindView(R.id.textViewMsg)
    TextView tvMessage;
	@BindView(R.id.textViewTitle)
    TextView tvTitle;

	/**
	 * Never null once onCreate has run, because it falls back to saved or default params.
	 */
	private QueryParams params;

	@OnClick({R.id.button_back, R.id.button_cancel})
	void OnBtnBackClicked() {

		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@OnClick(R.id.btn_delete)
	void OnBtnDeleteClick() {
		edValue.setText("");
	}
	
	@OnClick(R.id.button_ok)
	void OnBtnOkClicked() {
		String result = EditTextUtils.readTrimmed(edValue);
		int length = result.length();
		// Empty input is never accepted, even with minLength 0. The default text is restored and
		// the screen stays open.
		if (length == 0) {
			edValue.setText(params.defaultValue);
			return;
		}

		// Out-of-range input is ignored silently. With the default 0..64 limits, a 65-character
		// entry does nothing.
		if ((length < params.minLength) || (length > params.maxLength)) {
			return;
		}
        // When both flags are set, the decimal check wins. Double.parseDouble accepts "1e3", while
        // Integer.parseInt rejects "1.5" and "3000000000".
        if (params.decimalOnly) {
            try {
                double val = Double.parseDouble(result);
            } 
            catch (Exception ex) {
            	ex.printStackTrace();
            	showToastResource(R.string.queryonevalue_invaliddecimalnumber, Toast.LENGTH_SHORT, false);
            	return;
            }
        } 
        else if (params.integerOnly) {
            try {
                int val = Integer.parseInt(result);
            } 
            catch (Exception ex) {
            	ex.printStackTrace();
            	showToastResource(R.string.queryonevalue_invalidintegernumber, Toast.LENGTH_SHORT, false);
            	return;
            }
        }
		// Stores the trimmed text as typed, not the parsed number.
		params.result = result;
		// Using GlobalObjRefsMgr to hand the entered value back to the caller
		GlobalObjRefsMgr foggo = GlobalObjRefsMgr.requireInstance();
		foggo.put("QueryUserForOneValueParams", params);
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_user_for_one_value);

		ButterKnife.bind(this, getWindow().getDecorView());


		GlobalObjRefsMgr ggom = GlobalObjRefsMgr.requireInstance();
		// Params handed over by the caller under the shared key take priority over saved state.
		params = (QueryParams) ggom.take("QueryUserForOneValueParams");
		if (params == null) {
			params = (savedInstanceState != null) ? readParams(savedInstanceState) : new QueryParams();
		}

		tvTitle.setText(params.title);
		tvMessage.setText(params.message);
		edValue.setText(params.defaultValue);
		if (params.decimalOnly) {
			// The keyboard type follows the same priority as the OK check: the decimal flag is
			// checked before the integer flag.
			edValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		} else if (params.integerOnly) {
			edValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		}
		// Posted so that selection, focus and the soft keyboard are applied after the view is
		// attached.
		edValue.post(new Runnable() {
			@Override
			public void run() {
				// Puts the cursor at the end of the default text.
				edValue.setSelection(params.defaultValue.length());
				edValue.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edValue, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves everything except result. The keys must match those in readParams.
		outState.putString("qp_title", params.title);
		outState.putString("qp_message", params.message);
		outState.putInt("qp_minLength", params.minLength);
		outState.putInt("qp_maxLength", params.maxLength);
		outState.putBoolean("qp_integerOnly", params.integerOnly);
		outState.putBoolean("qp_decimalOnly", params.decimalOnly);
		outState.putString("qp_defaultValue", params.defaultValue);
	}

	/**
	 * Any key missing from the bundle keeps the QueryParams default.
	 */
	private static QueryParams readParams(Bundle b) {
		QueryParams p = new QueryParams();
		p.title = b.getString("qp_title", p.title);
		p.message = b.getString("qp_message", p.message);
		p.minLength = b.getInt("qp_minLength", p.minLength);
		p.maxLength = b.getInt("qp_maxLength", p.maxLength);
		p.integerOnly = b.getBoolean("qp_integerOnly", p.integerOnly);
		p.decimalOnly = b.getBoolean("qp_decimalOnly", p.decimalOnly);
		p.defaultValue = b.getString("qp_defaultValue", p.defaultValue);
		return p;
	}

	/**
	 * Defaults are placeholder title and message texts, lengths 0 to 64, no numeric restriction
	 * and empty default and result values.
	 */
	public static final class QueryParams
	{
		public String title = "?TITLE?";
		public String message = "?MESSAGE?";
		public int minLength = 0;
		public int maxLength = 64;
        public boolean integerOnly = false;
        public boolean decimalOnly = false;
		public String defaultValue = "";
		/**
		 * Stays empty until OK accepts an input.
		 */
		public String result = "";
	}
}
