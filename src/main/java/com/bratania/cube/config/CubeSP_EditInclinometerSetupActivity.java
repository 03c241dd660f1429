/*
 * Lets the user edit inclinometer and height-encoder settings. onCreate fills three check boxes
 * and four numeric fields from ServiceSettings. Apply and OK run validateAndSave, which checks the
 * ranges and writes every value back; the caller then persists with settings.save(). Apply keeps
 * the screen open, while OK also returns RESULT_OK and finishes; Back and Cancel finish with
 * RESULT_CANCELED. When the launching intent sets readonly, the header is marked and both save
 * buttons only show a toast.
 */
package com.bratania.cube.config;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.survey2.ServiceSettings;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

public class CubeSP_EditInclinometerSetupActivity extends GeoBaseActivity
                 implements GeoDropDownSpinner.SimpleSelectionListener {

    @BindView(R.id.cb_tiltcorrbyinclinometer) CheckBox cbEnableTiltCorrectionByInclinometer;
    @BindView(R.id.et_gndtogpsheight)     EditText_new etGndToGPSHeight;
    @BindView(R.id.cb_showinclinometerarrows) CheckBox cbShowInclinometerArrows;
    @BindView(R.id.et_enctogpsheight)     EditText_new etEncToGPSHeight;
    @BindView(R.id.et_encthreshold)       EditText_new etEncThreshold;
    @BindView(R.id.et_encthresholdfine)   EditText_new etEncThresholdFine;
    @BindView(R.id.cb_reverse_encoder_sign) CheckBox cbReverseEncoderSign;


    /**
     * Set once in onCreate from the intent's readonly extra; it gates both save paths.
     */
    private boolean readOnly = false;

    /**
     * Every read in onCreate and every write in validateAndSave goes through this object.
     */
    private final ServiceSettings settings = ServiceSettings.getInstance();

    /**
     * Returns true only when all four numbers pass their checks and every value has been written
     * to settings. Each failing check overwrites stInvalidInput, so only the last failure's
     * message is shown. For example, a ground height of 60 and a threshold of 0 both fail, and the
     * user sees only the threshold message.
     */
    private boolean validateAndSave(){
        try{
            String stInvalidInput="";
            final boolean tiltcorrenabled=cbEnableTiltCorrectionByInclinometer.isChecked();
            final boolean showarrows=cbShowInclinometerArrows.isChecked();
            final boolean encoderinvertsign = cbReverseEncoderSign.isChecked();

            // Check and read GndToGPS vertical height difference
            double dGndToGPSHeight = UnitUtils.parseUnitInputOr(etGndToGPSHeight.getText().toString(), Double.NaN);
            // NaN is the fallback value, so any fallback result fails the isNaN test. Valid
            // heights run from 0 to 50 inclusive; 50 passes and 50.01 fails.
            if(Double.isNaN(dGndToGPSHeight) || dGndToGPSHeight<0 || dGndToGPSHeight>50) stInvalidInput=getString(R.string.cubesp_err_invalidgndtogpsheight);
            // Check and read EncToGPS vertical height difference
            double dEncToGPSHeight = UnitUtils.parseUnitInputOr(etEncToGPSHeight.getText().toString(), Double.NaN);
            if(Double.isNaN(dEncToGPSHeight) || dEncToGPSHeight<0 || dEncToGPSHeight>50) stInvalidInput=getString(R.string.cubesp_err_invalidenctogpsheight);
            //Encoder threshold
            double dEncThreshold = UnitUtils.parseUnitInputOr(etEncThreshold.getText().toString(),Double.NaN);
            // The threshold must be strictly positive, so 0 is rejected.
            if(Double.isNaN(dEncThreshold) || dEncThreshold<=0) stInvalidInput=getString(R.string.cubesp_err_invalidencthreshold);
            //Encoder threshold for fine leveling, must be below the normal threshold
            double dEncThresholdFine = UnitUtils.parseUnitInputOr(etEncThresholdFine.getText().toString(),Double.NaN);
            // The fine threshold must be strictly between 0 and the threshold: with a threshold of
            // 0.1, 0.05 passes and 0.1 fails. If dEncThreshold is NaN, the >= test is false, but
            // the threshold error is already set.
            if(Double.isNaN(dEncThresholdFine) || dEncThresholdFine<=0 || dEncThresholdFine>=dEncThreshold) stInvalidInput=getString(R.string.cubesp_err_invalidencthresholdfine);

            // Nothing is written unless every check passed, so a failed attempt leaves settings
            // unchanged.
            if(!stInvalidInput.isEmpty()){
                showToastText(stInvalidInput,false); // show error, but do not close
                return false;
            }else {
                // Booleans are stored as the strings yes or no. onCreate reads them back by
                // comparing with yes.
                settings.putString("correctposbyincl",tiltcorrenabled?"yes":"no");
                settings.putDouble("vertgpstognddelta",dGndToGPSHeight);// vertical distance gps to ground
                settings.putDouble("vertgpstoencoder",dEncToGPSHeight);// vertical distance gps to encoder
                settings.putString("showinclarrows",showarrows?"yes":"no");
                // The reverse-encoder-sign check box is stored under the key heightencoderenable,
                // which onCreate reads back into the same check box.
                settings.putString("heightencoderenable",encoderinvertsign?"yes":"no");
                settings.putDouble("encparamwidgetuithresh",dEncThreshold);// Encoder threshold
                settings.putDouble("encparamwidgetuithreshfine",dEncThresholdFine);
            }

            return true;
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Back behaves exactly like Cancel.
     */
    @OnClick(R.id.button_back) void OnBackClicked() {
        OnCancelClicked();
    }

    /**
     * Only closes the screen. Values already saved with Apply are not reverted.
     */
    @OnClick(R.id.button_cancel) void OnCancelClicked() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Saves but stays open, so the user can keep editing. Unlike OK, it hides the keyboard first.
     */
    @OnClick(R.id.button_apply) void OnBtnApplyClick() {
        hideKeyboard();

        if(readOnly) {
            showToastResource(R.string.msg_cannotdo_readonlyaccess, Toast.LENGTH_SHORT, false);
        } else {
            if (validateAndSave()) settings.save();
        }
    }

    @OnClick(R.id.button_ok) void OnOkClicked() {
        if(readOnly) {
            showToastResource(R.string.msg_cannotdo_readonlyaccess, Toast.LENGTH_SHORT, false);
        } else {
            // The screen finishes only after a successful save. On validation failure the toast
            // shows and the screen stays open.
            if (validateAndSave()) {
                settings.save();
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cubesp_editinclinometersetup);
        // Binding must follow setContentView, because the views are looked up in the decor view
        // that the layout was just placed into.
        ButterKnife.bind(this, getWindow().getDecorView());

        Intent startingIntent=getIntent();

        // The readonly extra defaults to false, so a plain launch is editable.
        readOnly=startingIntent.getBooleanExtra("readonly",false);
        if(readOnly){
            setTextOrButtonText(R.id.header_text_view,readText(R.id.header_text_view)+"\n("+getString(R.string.readonly)+")");
        }

        // Missing keys read as an empty string or 0, so a fresh install shows unchecked boxes and
        // formatted zero values.
        cbEnableTiltCorrectionByInclinometer.setChecked(settings.getString("correctposbyincl","").equals("yes"));
        etGndToGPSHeight.setText(UnitUtils.formatLength(settings.getDouble("vertgpstognddelta",0)));
        etEncToGPSHeight.setText(UnitUtils.formatLength(settings.getDouble("vertgpstoencoder",0)));
        etEncThreshold.setText(UnitUtils.formatLength(settings.getDouble("encparamwidgetuithresh",0)));
        etEncThresholdFine.setText(UnitUtils.formatLength(settings.getDouble("encparamwidgetuithreshfine",0)));
        cbShowInclinometerArrows.setChecked(settings.getString("showinclarrows","").equals("yes"));
        cbReverseEncoderSign.setChecked(settings.getString("heightencoderenable","").equals("yes"));
    }

    /**
     * Implements the spinner callback. Every id reaches the default branch, which returns without
     * action.
     */
    @Override public void onItemSelected2(View dropDownSpinner, String id, String text) {
        switch(dropDownSpinner.getId()) {
            default: break;
        }
    }

}
