/*
 * Lets the user choose automatic or manual altitude and, in manual mode, type a value. The two
 * working fields start from static fields on ActivityNewCAD when the activity is constructed, and
 * updateViews and readViews move them between fields and widgets. OK writes them back to those
 * statics, while Back closes without writing.
 */
package com.bratania.CAD;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

import java.util.Locale;

@SuppressWarnings("unused") public class ActivitySettingsAltitude extends GeoBaseActivity implements View.OnFocusChangeListener {
    @BindView(R.id.opt_minicad_altitude_auto) RadioButton m_oOptionAutomatic;
    @BindView(R.id.opt_minicad_altitude_manual) RadioButton m_oOptionManual;
    @BindView(R.id.layoutInsertAltitude) LinearLayout m_oLayoutInsertAltitude;
    @BindView(R.id.editText_height) EditText_new m_oEditAltitude;

    protected boolean updatingViews = false;

    /**
     * Field initializers run at construction, so these copy whatever the statics hold at that
     * moment; later changes to the statics are not seen by a page that is already open.
     */
    protected boolean automaticAltitude = ActivityNewCAD.blnZoomAllOnLaunch;
    protected double altitudeValue = ActivityNewCAD.dblLastZoomFactor;

    /**
     * The edit field is enabled only in manual mode, but its text is always rewritten with three
     * decimals, so 12 becomes "12.000". Locale.ENGLISH keeps the dot that Double.parseDouble
     * expects.
     */
    protected void updateViews(boolean saveFirst) {
        if (!updatingViews) {
            updatingViews = true;
            if(saveFirst) readViews();

            if (automaticAltitude) {
                if (!m_oOptionAutomatic.isChecked())
                    m_oOptionAutomatic.setChecked(true);
                if (m_oEditAltitude.isEnabled()) m_oEditAltitude.setEnabled(false);
            } else {
                if (!m_oOptionManual.isChecked())
                    m_oOptionManual.setChecked(true);
                if (!m_oEditAltitude.isEnabled()) m_oEditAltitude.setEnabled(true);
            }

            m_oEditAltitude.setText(String.format(Locale.ENGLISH, "%.3f", altitudeValue));

            updatingViews = false;
        }
    }

    /**
     * An empty or unparsable field sets the value to 0.0 rather than keeping the previous one.
     */
    protected void readViews() {
        automaticAltitude = m_oOptionAutomatic.isChecked();
        double result = 0.0;
        Editable s = m_oEditAltitude.getText();
        if(s != null) {
            String text = s.toString();
            try {result = Double.parseDouble(text);} catch (Exception ignored) {}
        }
        altitudeValue = result;
    }

    @OnClick
    public void onClickBack() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick
    public void onClickAltitudeAuto() { updateViews(true); }

    @OnClick
    public void onClickAltitudeManual() { updateViews(true); }

    /**
     * Parses the widgets once more so that text typed since the last focus change is included,
     * then stores both values in the statics.
     */
    @OnClick
    public void onClickOK() {
        readViews();
        ActivityNewCAD.blnZoomAllOnLaunch = automaticAltitude;
        ActivityNewCAD.dblLastZoomFactor = altitudeValue;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load content
        setContentView(R.layout.activity_minicad_settings_altitude);
        ButterKnife.bind(this, getWindow().getDecorView());

        m_oEditAltitude.setOnFocusChangeListener(this);

        // saveFirst is false because the widgets are freshly created, and reading them first would
        // replace the initial values with whatever they happen to show.
        updateViews(false);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) updateViews(true);
    }
}
