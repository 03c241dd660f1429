/*
 * Lets the user edit the stored antenna measure type and default height. onCreate copies the
 * current AntennaConfig values into antHeightConfig and fills the height box and type spinner from
 * that copy. OK and the keyboard Done action both call saveAntHeight. It writes the chosen type
 * code and height to AntennaConfig, saves, notifies DeviceManager and finishes with RESULT_OK. A
 * rejected height keeps the screen open.
 */
package com.bratania.survey;

import android.os.Bundle;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.rtk_setting.SpinnerItemHelper;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordStrategyRegistry;

import app.gnss2.AntennaHeight;
import gnss.receiver.DeviceManager;

import java.util.ArrayList;

import unnamed.AntennaCodes;

public class GPSQueryAntHeightActivity extends GeoBaseActivity {
    /**
     * Working copy used only to fill the screen; saving writes to AntennaConfig.getInstance(), not
     * to this object.
     */
    private AntennaHeight antHeightConfig = new AntennaHeight();
    /**
     * Allowed types in the same order as the spinner entries, so the spinner's selected index is
     * used directly as a position in this list.
     */
    private ArrayList<Integer> antennaTypes;

    /**
     * Nothing is written and the screen stays open when the edit box, the spinner or the
     * AntennaConfig instance is missing, or when the height check fails.
     */
    private void saveAntHeight() {
        boolean success = false;
        EditText editText = (EditText)findViewById(R.id.editText_height);
        if ((editText != null)) {
            GeoDropDownSpinner spinner = (GeoDropDownSpinner)findViewById(R.id.geo_spinner_point_height);
            if ((spinner != null) && (AntennaConfig.getInstance() != null)) {
                double panelHeight = UnitUtils.parseDouble(editText.getText().toString());
                // The spinner position picks the allowed type, and AntennaCodes.codeOf turns it
                // into the code stored as the measure type.
                int antCode = AntennaCodes.codeOf(antennaTypes.get(spinner.getSelectedIndex()).intValue());

                PointRecordBase pointRecordStrategy = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
                // Only the house-corner and three-tilted-readings modes enforce the 0.1 minimum,
                // so 0.05 is rejected there; every other mode stores any parsed value, zero or
                // negative included.
                if ((pointRecordStrategy.getRecordMode() == PointRecordMode.POINT_RECORD_MODE_HOUSE_CORNER)
                        || (pointRecordStrategy.getRecordMode() == PointRecordMode.POINT_RECORD_MODE_PTFROM3TILTEDREADINGS)) {
                    if (panelHeight < 0.1) {
                        // 房角或三次倾斜测量模式下，天线高小于0.1时提示不合法
                        showToastResource(R.string.toast_antenna_value_error, Toast.LENGTH_SHORT, false);
                    }
                    else {
                        AntennaConfig.getInstance().setMeasureType(antCode);
                        AntennaConfig.getInstance().setDefaultHeight(panelHeight);
                        AntennaConfig.getInstance().save();
                        success = true;
                    }
                }
                else {
                    AntennaConfig.getInstance().setMeasureType(antCode);
                    AntennaConfig.getInstance().setDefaultHeight(panelHeight);
                    AntennaConfig.getInstance().save();
                    success = true;
                }
            }
        }

        if (success) {
            // Reached only after a successful save, so DeviceManager is notified only when
            // AntennaConfig was written.
            DeviceManager.getInstance().onAntennaHeightChanged();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_cancel) {
            finish();
        }
        else if (id == R.id.button_ok) {
            saveAntHeight();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gpsqueryantheight);

        bindClickListener(R.id.button_ok);
        bindClickListener(R.id.button_cancel);

        // antHeightConfig初始化
        {
            // When the instance is null, antHeightConfig keeps the values of a freshly constructed
            // AntennaHeight.
            AntennaHeight ant = AntennaConfig.getInstance();
            if (ant != null) {
                antHeightConfig.setMeasureType(ant.getMeasureType());
                antHeightConfig.setDefaultHeight(ant.getDefaultHeight());
            }
        }

        EditText_new editText2 = (EditText_new)findViewById(R.id.editText_height);
        // Done on the keyboard saves like OK; any other editor action returns false and gets
        // default handling.
        editText2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    saveAntHeight();
                    return true;
                }
                return false;
            }
        });

        antennaTypes = antHeightConfig.getAllowedTypes();


        // Same view as editText2; the caret goes after the formatted height so typing continues at
        // its end.
        EditText_new editText = (EditText_new)findViewById(R.id.editText_height);
        if (editText != null) {
            String heightStr = UnitUtils.formatValue(antHeightConfig.getDefaultHeight(), 3);
            editText.setText(heightStr);

            int len = heightStr.length();
            Selection.setSelection(editText.getText(), len);
        }

        String[] antennaTypeStr = antHeightConfig.getMeasureTypeNames();
        int antennaIndex = antHeightConfig.getSelectedIndex();

        GeoDropDownSpinner spinner = (GeoDropDownSpinner)findViewById(R.id.geo_spinner_point_height);
        // One entry is added per measure type name in array order, the order saveAntHeight relies
        // on when indexing antennaTypes.
        if (spinner != null) {
            // addItem 添加一项并返回下一个下标
            for (int i = 0; i < antennaTypeStr.length; i = SpinnerItemHelper.addSpinnerEntry(i, spinner, antennaTypeStr[i], i, 1)) {
            }
            // Selects the entry matching antHeightConfig's selected index, passed as a string.
            spinner.selectByValue(String.valueOf(antennaIndex));
        }
    }
}
