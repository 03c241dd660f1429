/*
 * Edits the object-snap settings: how many near points to consider, and two distance limits that
 * are each measured either in pixels or in real units. onCreate loads the five values from the
 * shared CADSettings store into fields. updateViews writes those fields into the widgets, and
 * readViews parses the widgets back into the fields. Radio clicks and focus loss run readViews and
 * then updateViews, which keeps the fields and the screen in step. OK writes the fields back to
 * the store and saves it, while Back and Cancel close without writing anything.
 */
package com.bratania.CAD;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

import java.util.Locale;

import settings.xml.XmlSettings;

public class ActivityOSNAPSettings extends GeoBaseActivity implements View.OnFocusChangeListener {
    @BindView(R.id.editMaxCountNumber) EditText_new m_oEditMaxCountNumber;
    @BindView(R.id.labelMaxNearPointDistance) TextView m_oTextPromptMaxNearPointsDist;
    @BindView(R.id.editMaxNearPointsDistance) EditText_new m_oEditMaxNearPointsDist;
    @BindView(R.id.labelMaxHookSnapsDistance) TextView m_oTextPromptMaxHookSnapDist;
    @BindView(R.id.editMaxHookSnapDistance) EditText_new m_oEditHookSnapDistance;
    @BindView(R.id.opt_minicad_nearpoints_distance_real) RadioButton m_oOptionNearDistanceReal;
    @BindView(R.id.opt_minicad_nearpoints_distance_pixel) RadioButton m_oOptionNearDistancePixel;
    @BindView(R.id.opt_minicad_hooksnap_distance_real) RadioButton m_oOptionSnapDistanceReal;
    @BindView(R.id.opt_minicad_hooksnap_distance_pixel) RadioButton m_oOptionSnapDistancePixel;

    /**
     * Re-entry guard: while updateViews is rewriting the widgets, any further updateViews call
     * returns at once without reading or writing.
     */
    protected boolean updatingViews = false;

    /**
     * Working copy of the settings: filled from CADSettings in onCreate, refreshed from the
     * widgets by readViews, and written back to the store only by onClickOK.
     */
    protected int maxNearPointsCount;
    protected boolean nearPointsInPixels;
    protected double nearPointsDistanceValue;
    protected boolean hookSnapDistancePixels;
    protected double hookSnapDistanceValue;

    /**
     * With saveFirst true, the widgets are parsed into the fields before they are redrawn, so a
     * unit change reformats the value already typed. Each distance is drawn according to its unit:
     * pixels as a truncated integer (12.7 becomes "12") and real units with three decimals (2.5
     * becomes "2.500"). Locale.ENGLISH keeps a dot as the decimal mark, so Double.parseDouble in
     * readViews can read the text back.
     */
    protected void updateViews(boolean saveFirst) {
        if (!updatingViews) {
            updatingViews = true;
            if (saveFirst) readViews();
            m_oEditMaxCountNumber.setText(String.format(Locale.ENGLISH, "%d", maxNearPointsCount));
            if (nearPointsInPixels) {
                if (!m_oOptionNearDistancePixel.isChecked())
                    m_oOptionNearDistancePixel.setChecked(true);
                m_oTextPromptMaxNearPointsDist.setText(R.string.label_snap_distance_pixel);
                m_oEditMaxNearPointsDist.setText(String.format(Locale.ENGLISH, "%d", (int) nearPointsDistanceValue));
            }
            else {
                if (!m_oOptionNearDistanceReal.isChecked())
                    m_oOptionNearDistanceReal.setChecked(true);
                m_oTextPromptMaxNearPointsDist.setText(R.string.label_snap_distance_real);
                m_oEditMaxNearPointsDist.setText(String.format(Locale.ENGLISH, "%.3f", nearPointsDistanceValue));
            }
            if (hookSnapDistancePixels) {
                if (!m_oOptionSnapDistancePixel.isChecked())
                    m_oOptionSnapDistancePixel.setChecked(true);
                m_oTextPromptMaxHookSnapDist.setText(R.string.label_snap_distance_pixel);
                m_oEditHookSnapDistance.setText(String.format(Locale.ENGLISH, "%d", (int) hookSnapDistanceValue));
            }
            else {
                if (!m_oOptionSnapDistanceReal.isChecked())
                    m_oOptionSnapDistanceReal.setChecked(true);
                m_oTextPromptMaxHookSnapDist.setText(R.string.label_snap_distance_real);
                m_oEditHookSnapDistance.setText(String.format(Locale.ENGLISH, "%.3f", hookSnapDistanceValue));
            }
            updatingViews = false;
        }
    }

    /**
     * Reads the radio state and text fields into the working fields and never throws on bad input.
     * The count falls back to 1 when the text can't be parsed and is clamped to 1..100, so "250"
     * gives 100, "0" gives 1 and "abc" gives 1.
     */
    protected void readViews() {
        Editable s;
        s = m_oEditMaxCountNumber.getText();
        int result = 1;
        if (s != null) {
            String text = s.toString();
            try {result = Integer.parseInt(text);} catch (Exception ignored) {}
        }
        maxNearPointsCount = Math.max ( Math.min(result, 100), 1);

        // The unit is read before the distance, so the truncation below follows the unit that is
        // now selected.
        nearPointsInPixels = m_oOptionNearDistancePixel.isChecked();

        // An empty or unparsable field yields 0.0. In pixel mode the value is cut to a whole
        // number, so switching from real to pixel with "2.500" shown gives 2. The number is
        // reinterpreted in the new unit, not converted between units.
        double result2 = 0.0;
        s = m_oEditMaxNearPointsDist.getText();
        if(s != null) {
            String text = s.toString();
            try { result2 = Double.parseDouble(text); if (nearPointsInPixels) result2 = (int)result2; } catch (Exception ignored) {}
        }
        nearPointsDistanceValue = result2;

        hookSnapDistancePixels = m_oOptionSnapDistancePixel.isChecked();

        result2 = 0.0;
        s = m_oEditHookSnapDistance.getText();
        if(s != null) {
            String text = s.toString();
            try { result2 = Double.parseDouble(text); if (hookSnapDistancePixels) result2 = (int)result2; } catch (Exception ignored) {}
        }
        hookSnapDistanceValue = result2;
    }

    @OnClick @SuppressWarnings("unused")
    void onBtnCancelClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Back behaves exactly as Cancel: the result is RESULT_CANCELED and no settings are written.
     */
    @OnClick @SuppressWarnings("unused")
    protected void onClickBack() {
        onBtnCancelClicked();
    }

    /**
     * Each unit option re-reads the widgets and redraws them, so the checked unit decides both the
     * prompt label and how the current number is formatted.
     */
    @OnClick @SuppressWarnings({"unused", "DanglingJavadoc"})
    public void onClickNearPointDistReal() {
        updateViews(true);
    }

    @OnClick @SuppressWarnings({"unused", "DanglingJavadoc"})
    public void onClickNearPointDistPixel() {
        updateViews(true);
    }

    @OnClick @SuppressWarnings({"unused", "DanglingJavadoc"})
    public void onClickHookSnapDistReal() {
        updateViews(true);
    }

    @OnClick @SuppressWarnings({"unused", "DanglingJavadoc"})
    public void onClickHookSnapDistPixel() {
        updateViews(true);
    }

    /**
     * Settings reach the store only here. The widgets are parsed once more so that text typed
     * since the last focus change is included; then the five keys are written to the CADSettings
     * instance, saved, and the page returns RESULT_OK.
     */
    @OnClick @SuppressWarnings("unused")
    void onClickOK() {
        readViews();
        XmlSettings oXmlSettings = CADSettings.getInstance();
        oXmlSettings.putInt("MaxNearPointsCount", Math.min ( Math.max (maxNearPointsCount, 1), 100) );
        oXmlSettings.putBoolean("IsNearPointsDistanceInPixels", nearPointsInPixels);
        oXmlSettings.putDouble("MaxNearPointsDistanceValue", nearPointsDistanceValue);
        oXmlSettings.putBoolean("IsSnapPointsDistanceInPixels", hookSnapDistancePixels);
        oXmlSettings.putDouble("MaxSnapPointsDistanceValue", hookSnapDistanceValue);
        oXmlSettings.save(this);
        setResult(RESULT_OK);
        finish();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load content
        setContentView(R.layout.activity_minicad_osnap_settings);
        // Binding fills the @BindView fields, which the listener setup and updateViews below
        // dereference.
        ButterKnife.bind(this, getWindow().getDecorView());


        XmlSettings oXmlSettings = CADSettings.getInstance();
        // The second arguments are the values used when a key is absent: 5 near points, both
        // distances in pixels, 200 for near points and 50 for snapping.
        maxNearPointsCount = oXmlSettings.getInt("MaxNearPointsCount", 5);
        nearPointsInPixels = oXmlSettings.getBoolean("IsNearPointsDistanceInPixels", true);
        nearPointsDistanceValue = oXmlSettings.getDouble("MaxNearPointsDistanceValue", 200);
        hookSnapDistancePixels = oXmlSettings.getBoolean("IsSnapPointsDistanceInPixels", true);
        hookSnapDistanceValue = oXmlSettings.getDouble("MaxSnapPointsDistanceValue", 50);

        // Leaving any of the three text fields runs onFocusChange, which normalizes the entered
        // value and redraws it.
        m_oEditMaxCountNumber.setOnFocusChangeListener(this);
        m_oEditMaxNearPointsDist.setOnFocusChangeListener(this);
        m_oEditHookSnapDistance.setOnFocusChangeListener(this);

        // saveFirst is false because the widgets hold nothing yet, and parsing them first would
        // overwrite the values just loaded.
        updateViews(false);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) updateViews(true);
    }
}
