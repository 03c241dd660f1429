/*
 * Connects BaseCoordinateSetActivity's fields and click handlers to the views of its layout. Each
 * field is filled by id from the source view, and a missing id or a view of the wrong class fails
 * at bind time with a message naming the field. Nine clickable views receive
 * DebouncingOnClickListener instances that call the matching activity method; all three mode radio
 * buttons go to OnCoordsModeChange. The views that receive listeners are also kept in private
 * fields.
 */
package com.bratania.device.rtk_setting;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

public class BaseCoordinateSetActivity_ViewBinding implements Unbinder {


    /**
     * target is final because the anonymous listeners below call methods on it.
     */
    public BaseCoordinateSetActivity_ViewBinding(final BaseCoordinateSetActivity target, View source) {

        // The text and layout fields must be bound before any click can reach the handlers, since
        // those handlers read them.
        target.rg_coordsmode = Utils.castView(Utils.findRequiredView(source, R.id.rg_coordsmode, "field 'rg_coordsmode'"), R.id.rg_coordsmode, "field 'rg_coordsmode'", RadioGroup.class);
        target.layoutLLH = Utils.castView(Utils.findRequiredView(source, R.id.layoutllh, "field 'layoutLLH'"), R.id.layoutllh, "field 'layoutLLH'", LinearLayout.class);
        target.layoutENZ = Utils.castView(Utils.findRequiredView(source, R.id.layoutenz, "field 'layoutENZ'"), R.id.layoutenz, "field 'layoutENZ'", LinearLayout.class);
        target.layoutECEF = Utils.castView(Utils.findRequiredView(source, R.id.layoutecef, "field 'layoutECEF'"), R.id.layoutecef, "field 'layoutECEF'", LinearLayout.class);
        target.et_PointName = Utils.castView(Utils.findRequiredView(source, R.id.editText1, "field 'et_PointName'"), R.id.editText1, "field 'et_PointName'", EditText_new.class);
        target.et_llh_lat = Utils.castView(Utils.findRequiredView(source, R.id.editText2, "field 'et_llh_lat'"), R.id.editText2, "field 'et_llh_lat'", EditText_new.class);
        target.et_llh_lon = Utils.castView(Utils.findRequiredView(source, R.id.editText3, "field 'et_llh_lon'"), R.id.editText3, "field 'et_llh_lon'", EditText_new.class);
        target.et_llh_height = Utils.castView(Utils.findRequiredView(source, R.id.editText4, "field 'et_llh_height'"), R.id.editText4, "field 'et_llh_height'", EditText_new.class);
        target.et_enz_north = Utils.castView(Utils.findRequiredView(source, R.id.edit_north, "field 'et_enz_north'"), R.id.edit_north, "field 'et_enz_north'", EditText_new.class);
        target.et_enz_east = Utils.castView(Utils.findRequiredView(source, R.id.edit_east, "field 'et_enz_east'"), R.id.edit_east, "field 'et_enz_east'", EditText_new.class);
        target.et_enz_height = Utils.castView(Utils.findRequiredView(source, R.id.edit_height, "field 'et_enz_height'"), R.id.edit_height, "field 'et_enz_height'", EditText_new.class);
        target.et_ecef_x = Utils.castView(Utils.findRequiredView(source, R.id.edit_ecef_x, "field 'et_ecef_x'"), R.id.edit_ecef_x, "field 'et_ecef_x'", EditText_new.class);
        target.et_ecef_y = Utils.castView(Utils.findRequiredView(source, R.id.edit_ecef_y, "field 'et_ecef_y'"), R.id.edit_ecef_y, "field 'et_ecef_y'", EditText_new.class);
        target.et_ecef_z = Utils.castView(Utils.findRequiredView(source, R.id.edit_ecef_z, "field 'et_ecef_z'"), R.id.edit_ecef_z, "field 'et_ecef_z'", EditText_new.class);

        // The quoted method description appears only in the failure message when the view is
        // missing.
        radioLlhView = Utils.findRequiredView(source, R.id.radio_cm_llh, "method 'OnCoordsModeChange'");
        // In ButterKnife, a debouncing listener ignores further clicks on any such listener until
        // the main thread re-enables them, so a quick double tap runs the handler once.
        radioLlhView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // castParam casts the clicked view to RadioButton, failing with a message naming
                // doClick and OnCoordsModeChange if it is of another class.
                target.OnCoordsModeChange(Utils.castParam(p0, "doClick", 0, "OnCoordsModeChange", 0, RadioButton.class));
            }
        });
        // The local-coordinates radio button shares the same handler, which reads the checked id
        // from the group rather than from this view.
        radioEnzView = Utils.findRequiredView(source, R.id.radio_cm_enz, "method 'OnCoordsModeChange'");
        radioEnzView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnCoordsModeChange(Utils.castParam(p0, "doClick", 0, "OnCoordsModeChange", 0, RadioButton.class));
            }
        });
        // Likewise for the earth-centred radio button.
        radioEcefView = Utils.findRequiredView(source, R.id.radio_cm_ecef, "method 'OnCoordsModeChange'");
        radioEcefView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnCoordsModeChange(Utils.castParam(p0, "doClick", 0, "OnCoordsModeChange", 0, RadioButton.class));
            }
        });
        // button1 opens point selection from the point library.
        selectPointButton = Utils.findRequiredView(source, R.id.button1, "method 'OnBtnSelPtFromList'");
        selectPointButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnSelPtFromList();
            }
        });
        // button2 starts the GPS position measurement.
        gpsPosButton = Utils.findRequiredView(source, R.id.button2, "method 'OnBtnGetCurrGPSPos'");
        gpsPosButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnGetCurrGPSPos();
            }
        });
        // button3 cancels, the same action as the hardware back key.
        backButton = Utils.findRequiredView(source, R.id.button3, "method 'OnBtnBack'");
        backButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnBack();
            }
        });
        // button4 validates the input and returns the point.
        okButton = Utils.findRequiredView(source, R.id.button4, "method 'OnBtnOk'");
        okButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnOk();
            }
        });
        // The latitude image opens the angle converter for the latitude field.
        latAngleButton = Utils.findRequiredView(source, R.id.ImageView_latitude, "method 'OnBtnCvtAngleLat'");
        latAngleButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnCvtAngleLat();
            }
        });
        // The longitude image does the same for the longitude field.
        lonAngleButton = Utils.findRequiredView(source, R.id.ImageView_longitude, "method 'OnBtnCvtAngleLon'");
        lonAngleButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnCvtAngleLon();
            }
        });
    }

    /**
     * These fields keep a reference to each view that was given a click listener.
     */
    private View okButton;

    private View latAngleButton;

    private View lonAngleButton;

    private View radioEnzView;

    private View selectPointButton;

    private View gpsPosButton;

    private View backButton;

    private View radioLlhView;

    private View radioEcefView;

  @Override
  public void unbind() {
  }
}
