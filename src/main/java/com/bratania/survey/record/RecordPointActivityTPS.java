/*
 * Reads the point name from RecordPointSharedData and the code from its layer cache, and shows the
 * current recorder's last observation as the only page of a view pager. The OK button checks the
 * name, writes it back to the shared data and has the recorder store the point. Edits to the code
 * field reach the layer cache only through codeWatcher, which is attached after the field is
 * prefilled. The two intent extras hide the name and code rows and the target height row.
 */
package com.bratania.survey.record;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.project.MainController;
import app.store.DataStore;
import app.survey.db.PointQueries;
import com.bratania.base.GeoBaseFragmentActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.survey.QueryPointCodeActivity;
import com.bratania.survey.fragment.Fragment_Record_SurveyTPS;
import com.bratania.survey.fragment.SurveyPagerAdapter;
import text.StringFormat;

import java.util.ArrayList;

/**
 * Screen for storing one total-station point. It shows the observation the current recorder
 * collected (RecordModeRegistry.getCurrentRecorder) and stores it in the project under the typed
 * name and code. The TPS counterpart of RecordPointActivityGPS.
 */
public class RecordPointActivityTPS extends GeoBaseFragmentActivity {
    /**
     * When this extra is true, the name and code rows are hidden and OnButtonOk skips all name
     * checks, so the point keeps the name already held in RecordPointSharedData.
     */
    public static final String KEY_BLN_PRESETNAMEMODE = "hideptnameandcode";
    /**
     * When this extra is true, the target height row is hidden; the field is still filled.
     */
    public static final String KEY_BLN_HIDEANTENNAHEIGHT = "hideantennaheight";

    private boolean hideNameAndCode = false;
    private boolean hideTargetHeight = false;
    private Fragment_Record_SurveyTPS recordFragment;
    /**
     * While true, OnButtonOk returns at once, so a second OK press during the store call stores
     * nothing more.
     */
    boolean saving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recordpoint_tps);

        Intent intent = getIntent();
        hideNameAndCode = intent.getBooleanExtra(KEY_BLN_PRESETNAMEMODE, false);
        hideTargetHeight = intent.getBooleanExtra(KEY_BLN_HIDEANTENNAHEIGHT, false);

        setTextOrButtonText(R.id.header_text_view, getString(R.string.string_topo_point));
        bindClickListener(R.id.button_ok);
        bindClickListener(R.id.button_back);
        bindClickListener(R.id.btn_open_codeinput);

        String ptname = RecordPointSharedData.getInstance().getPointName();
        setTextOrButtonText(R.id.editText_name, ptname);
        // The prefill must not be written back into the layer cache, so the watcher is attached
        // only after it.
        setEditTextValue(R.id.ed_code, RecordPointSharedData.getInstance().getLayerCache().getTargetName());
        attachCodeWatcher(this);
        if (hideNameAndCode) {
            setViewVisibility(R.id.layout_ptname, View.GONE);
            setViewVisibility(R.id.layout_ptcode, View.GONE);
        }

        // The height comes from the record's "dbl.tgthgt" value, formatted to 3 digits in the
        // display unit; if that value is missing, NaN is passed to the formatter. The field is
        // empty when the recorder holds no observation.
        DataStore record = getRecord();
        setEditTextValue(R.id.editText_height, record == null ? ""
                : UnitUtils.formatLengthDigits(record.getDouble("dbl.tgthgt", Double.NaN), 3));
        // The height is shown for reference only; the stored observation keeps its own value.
        setViewEnabledIfFound(R.id.editText_height, false);
        if (hideTargetHeight) {
            setViewVisibility(R.id.layout_antheight, View.GONE);
        }

        // The fragment gets the same name and observation as the header fields, so both show the
        // one point that OK stores.
        recordFragment = new Fragment_Record_SurveyTPS();
        recordFragment.setPointName(ptname);
        recordFragment.showRecord(record);
        ArrayList<Fragment> pages = new ArrayList<Fragment>();
        pages.add(recordFragment);
        ViewPager viewPager = (ViewPager) findViewById(R.id.myViewPager1);
        viewPager.setAdapter(new SurveyPagerAdapter(getSupportFragmentManager(), pages, 1));
        viewPager.setCurrentItem(0);
    }

    /** The observation of the current recorder, or null when it holds none. */
    private DataStore getRecord() {
        SurveyRecorder recorder = RecordModeRegistry.getCurrentRecorder();
        return recorder == null ? null : recorder.getLastPoint();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_ok:
                OnButtonOk();
                break;
            case R.id.button_back:
                // Back closes the screen without storing anything, and the caller gets
                // RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_open_codeinput: {
                // The code query screen opens with the current code and with whether that code is
                // an index. TpsPointCodeCallback receives its result and the layer cache it should
                // update.
                RecordTargetResolver layerCache = RecordPointSharedData.getInstance().getLayerCache();
                Intent intent = new Intent(this, QueryPointCodeActivity.class);
                intent.putExtra("str_point_code", layerCache.getTargetName());
                intent.putExtra("bln_point_code_is_id", layerCache.isByIndex());
                startTrackedActivity(intent, 2, new TpsPointCodeCallback(this, layerCache));
                break;
            }
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Checks the name (not empty, not already in the project) and stores the point through the
     * recorder. The screen closes with RESULT_OK once the point is stored.
     */
    private void OnButtonOk() {
        if (saving) {
            return;
        }
        // Only a typed name is checked; the preset name used in hidden mode is not checked for
        // duplicates.
        if (!hideNameAndCode) {
            String ptname = readText(R.id.editText_name).trim();
            if (ptname.isEmpty()) {
                showToastResource(R.string.toast_point_name_null, 0, false);
                return;
            }
            // The trimmed name is compared with the project's points, and the toast quotes it.
            // Example: typing " P12 " when P12 already exists shows the message and stores
            // nothing.
            if (PointQueries.hasPointNamed(MainController.getInstance().getDatabase(), ptname)) {
                showToastText(StringFormat.format(getString(R.string.toast_apointwithsamenameexists), ptname), false);
                return;
            }
            // Only a name that passed both checks reaches the shared point name, and this happens
            // before the recorder is called.
            RecordPointSharedData.getInstance().setPointName(ptname, false);
        }
        SurveyRecorder recorder = RecordModeRegistry.getCurrentRecorder();
        // Without a current recorder the press does nothing: no message appears and the screen
        // stays open.
        if (recorder == null) {
            return;
        }
        saving = true;
        // getElapsedTime stores the collected observation and returns the new row's index.
        long index = recorder.getElapsedTime();
        saving = false;
        // A negative index leaves the screen open with no result set, so OK can be pressed again.
        if (index >= 0) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Every edit of the code field becomes the layer cache's target, so the code survives after
     * this screen closes.
     */
    final private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            RecordPointSharedData.getInstance().getLayerCache().setTarget(s.toString(), true);
        }
    };

    /**
     * Undoes attachCodeWatcher; it does nothing when the layout has no code field.
     */
    static void detachCodeWatcher(RecordPointActivityTPS ctx) {
        EditText editText = (EditText) ctx.findViewById(R.id.ed_code);
        if (editText != null) {
            editText.removeTextChangedListener(ctx.codeWatcher);
        }
    }

    /**
     * The watcher is removed before it is added, so repeated calls never register it twice.
     */
    static void attachCodeWatcher(RecordPointActivityTPS ctx) {
        // The code field may be missing from the layout, and then no watcher is added.
        EditText editText = (EditText) ctx.findViewById(R.id.ed_code);
        if (editText != null) {
            editText.removeTextChangedListener(ctx.codeWatcher);
            editText.addTextChangedListener(ctx.codeWatcher);
        }
    }
}
