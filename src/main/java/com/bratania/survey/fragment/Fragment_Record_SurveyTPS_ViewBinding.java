/*
 * Binds the thirteen text views of Fragment_Record_SurveyTPS by hand. The constructor looks each
 * one up by id in the inflated layout and stores it in the matching fragment field. unbind nulls
 * those same fields and drops the fragment reference. The constructor and unbind must list the
 * same fields, and each binding can be unbound once.
 */
package com.bratania.survey.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

import binding.ViewFinder;

public class Fragment_Record_SurveyTPS_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private Fragment_Record_SurveyTPS target;

    public Fragment_Record_SurveyTPS_ViewBinding(Fragment_Record_SurveyTPS target, View source) {
        this.target = target;

        // Each lookup finds the view under its id, casts it to TextView and passes a label naming
        // the field it fills; every id here must match the @BindView annotation on that field in
        // the fragment.
        target.tvSDValue = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tv_tps_sd_value, "field 'tvSDValue'"), R.id.tv_tps_sd_value, "field 'tvSDValue'", TextView.class);
        target.tvHDValue = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tv_tps_hd_value, "field 'tvHDValue'"), R.id.tv_tps_hd_value, "field 'tvHDValue'", TextView.class);
        target.tvHAValue = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tv_tps_ha_value, "field 'tvHAValue'"), R.id.tv_tps_ha_value, "field 'tvHAValue'", TextView.class);
        target.tvVAValue = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tv_tps_va_value, "field 'tvVAValue'"), R.id.tv_tps_va_value, "field 'tvVAValue'", TextView.class);
        target.tvHPValue = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tv_tps_hp_value, "field 'tvHPValue'"), R.id.tv_tps_hp_value, "field 'tvHPValue'", TextView.class);
        target.tvHRMSValue = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tv_hrms_value, "field 'tvHRMSValue'"), R.id.tv_hrms_value, "field 'tvHRMSValue'", TextView.class);
        target.tvVRMSValue = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tv_vrms_value, "field 'tvVRMSValue'"), R.id.tv_vrms_value, "field 'tvVRMSValue'", TextView.class);
        target.tvPosNValue = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tv_northing_value, "field 'tvPosNValue'"), R.id.tv_northing_value, "field 'tvPosNValue'", TextView.class);
        target.tvPosEValue = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tv_easting_value, "field 'tvPosEValue'"), R.id.tv_easting_value, "field 'tvPosEValue'", TextView.class);
        target.tvPosZValue = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tv_elev_value, "field 'tvPosZValue'"), R.id.tv_elev_value, "field 'tvPosZValue'", TextView.class);
        target.tvDistFromPrev2DValue = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tv_distfromprev2d_value, "field 'tvDistFromPrev2DValue'"), R.id.tv_distfromprev2d_value, "field 'tvDistFromPrev2DValue'", TextView.class);
        target.tvLocalTimeValue = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tv_localtime_value, "field 'tvLocalTimeValue'"), R.id.tv_localtime_value, "field 'tvLocalTimeValue'", TextView.class);
        target.tvLocalDateValue = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tv_localdate_value, "field 'tvLocalDateValue'"), R.id.tv_localdate_value, "field 'tvLocalDateValue'", TextView.class);
    }

    /** Clears the bound fields; a second call is an error, as in ButterKnife. */
    @Override
    public void unbind() {
        // Copying to a local lets the reference be cleared before the fragment's fields are
        // nulled.
        Fragment_Record_SurveyTPS target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the views lets them be released with their layout while the fragment object
        // itself lives on.
        target.tvSDValue = null;
        target.tvHDValue = null;
        target.tvHAValue = null;
        target.tvVAValue = null;
        target.tvHPValue = null;
        target.tvHRMSValue = null;
        target.tvVRMSValue = null;
        target.tvPosNValue = null;
        target.tvPosEValue = null;
        target.tvPosZValue = null;
        target.tvDistFromPrev2DValue = null;
        target.tvLocalTimeValue = null;
        target.tvLocalDateValue = null;
    }
}
