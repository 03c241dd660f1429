/*
 * Lets the user pick how the antenna height is measured and enter the measured height, showing the
 * resulting phase-centre height beside it. Opened from base setup, it starts from the base antenna
 * settings and writes them back to the global config on OK. Opened with
 * blnEnteringGenericAntHeight true, it starts from the passed serAntennaParams, or a default
 * chosen by connection state and config version, and returns the edited object in the result
 * intent instead. Spinner choices set the measure type on the shared AntennaHeight object, which
 * is then read again for the display.
 */
package com.bratania.device.rtk_setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.v5.R;

import app.gnss2.AntennaHeight;
import gnss.receiver.DeviceManager;
import unnamed.AntennaCodes;

import java.util.ArrayList;

public class SetBaseAntennaActivity extends GeoBaseActivity implements AdapterView.OnItemSelectedListener {
    private boolean enteringGenericAntHeight = false;//用以表示：进入此对话框之前，是否是天线高设置
    @BindView(R.id.edittext2) EditText et_MeasureHeight, et_AntennaHeight;
    /**
     * Allowed measure type codes; a spinner position indexes straight into this list.
     */
    private ArrayList<Integer> antennaCodes;
    AntennaHeight antennaParams = null;

    /**
     * Back closes without setting a result.
     */
    @OnClick  void OnBtn3Clicked() {finish();}

    @OnClick void OnBtn4Clicked() {
        Intent intent = new Intent();
        // Base mode writes straight into the global config, while generic mode only hands the
        // parameters back to the caller; either way the result is RESULT_OK.
        if (!enteringGenericAntHeight)
            GpsConfigManager.getInstance().setAntennaBase(antennaParams);
        else intent.putExtra("serAntennaParams", antennaParams);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.antennaheightset_v4);
        ButterKnife.bind(this, getWindow().getDecorView ());

        enteringGenericAntHeight = getIntent().getBooleanExtra("blnEnteringGenericAntHeight", false);

        if (!enteringGenericAntHeight) {
            //从基站设置过来的 修改基站天线高设置参数
            antennaParams = new AntennaHeight();
            // Only the measure type and default height are copied into a new object, so edits stay
            // away from the base config until OK.
            AntennaHeight baseAntennaHeight = GpsConfigManager.getInstance().getAntennaBase();
            antennaParams.setMeasureType(baseAntennaHeight.getMeasureType());
            antennaParams.setDefaultHeight(baseAntennaHeight.getDefaultHeight());
        } else {
            antennaParams = (AntennaHeight) getIntent().getSerializableExtra("serAntennaParams");
            if (antennaParams == null) {
                antennaParams = new AntennaHeight();
                // With no passed object, a disconnected device gives measure type 2 and height
                // 0.0. When connected, config version 3 copies from the rover antenna config and
                // version 2 from the base antenna; any other version falls back to type 2 and 0.0.
                if (!DeviceManager.getInstance().isConnected()) {
                    antennaParams.setMeasureType(2);
                    antennaParams.setDefaultHeight(0.0);
                } else {
                    int mode = GpsConfigManager.getInstance().getConfig().version;
                    if (mode == 3) {
                        AntennaHeight roverAntennaHeight = AntennaConfig.getInstance();
                        antennaParams.setMeasureType(roverAntennaHeight.getMeasureType());
                        antennaParams.setDefaultHeight(roverAntennaHeight.getDefaultHeight());
                    } else if (mode == 2) {
                        AntennaHeight baseAntennaHeight = GpsConfigManager.getInstance().getAntennaBase();
                        antennaParams.setMeasureType(baseAntennaHeight.getMeasureType());
                        antennaParams.setDefaultHeight(baseAntennaHeight.getDefaultHeight());
                    } else {
                        antennaParams.setMeasureType(2);
                        antennaParams.setDefaultHeight(0.0);
                    }
                }
            }
        }

        // The spinner's names, allowed codes and starting position all come from the parameter
        // object itself.
        antennaCodes = antennaParams.getAllowedTypes();
        String[] items = antennaParams.getMeasureTypeNames();
        int selectIdx = antennaParams.getSelectedIndex();
        Spinner spinner = (Spinner) findViewById(R.id.spinner1);
        SpinnerStringAdapter spinnerAdapter =new SpinnerStringAdapter(this,
                                                this, android.R.layout.simple_spinner_dropdown_item, items);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(this);
        spinner.setSelection(selectIdx);

        // The watcher is attached before the text is filled in, so the setText below also reaches
        // it.
        et_MeasureHeight.addTextChangedListener(new AntennaMeasureWatcher(this));

        String s = UnitUtils.formatLengthDigits(antennaParams.getDefaultHeight(), 3);
        et_MeasureHeight.setText(s);
        String antHeight = UnitUtils.formatLengthDigits(antennaParams.getPhaseCenter(), 3);
        et_AntennaHeight.setText(antHeight);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
            int position, long id) {
        // Maps the spinner position to its allowed code and then to a measure type, e.g. position
        // 1 uses antennaCodes.get(1); the phase-centre field is then recomputed from the updated
        // object.
        int code = antennaCodes.get(position);
        int nameIdx = AntennaCodes.measureTypeAt(code);
        antennaParams.setMeasureType(nameIdx);
        String s = UnitUtils.formatLengthDigits(antennaParams.getPhaseCenter(), 3);
        et_AntennaHeight.setText(s);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
