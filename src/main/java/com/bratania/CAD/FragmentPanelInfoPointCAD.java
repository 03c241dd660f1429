/*
 * Info panel fragment of the CAD acquisition bar that shows the altitude value. Clicking any of
 * four altitude views opens ActivitySettingsAltitude with request code 200. When that screen
 * returns RESULT_OK, the label is refreshed, the acqptinfo_hant_box view is invalidated, and the
 * listener is notified with itPointAltitude and the result's extras. Clicks are first offered to
 * the hosting ActivityNewCAD's bubble helper, so a tutorial hint can take over the click.
 */
package com.bratania.CAD;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.survey.BaseAcqBarSurveyFragment;

import java.util.Locale;

import text.StringFormat;

public class FragmentPanelInfoPointCAD extends BaseAcqBarSurveyFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cad_panel_infopoint, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // view custom initializations
        View v = getView();
        // All four views share this fragment's onClick, which routes each of them to the same
        // altitude screen.
        v.findViewById(R.id.acqptinfo_altitude).setOnClickListener(this);
        v.findViewById(R.id.acqptinfo_altitude_lbl2).setOnClickListener(this);
        v.findViewById(R.id.acqptinfo_altitude_image).setOnClickListener(this);
        v.findViewById(R.id.acqptinfo_altitude_lbl).setOnClickListener(this);

        applyRecordMode(true);
    }

    /**
     * Changes the info text
     *
     * @param resId ID from layout resource
     * @param text  Text to put it into given attribute
     */
    public void setInfoText(int resId, String text) {
        // getView is null before the view is created or after it is destroyed. In that case, or
        // when resId is not found, the text is silently left unchanged.
        View v = getView();
        if (v != null) {
            TextView tvProgress = (TextView) v.findViewById(resId);
            if (tvProgress != null)
                tvProgress.setText(text);
        }
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        // Only an ActivityNewCAD host gets the hint check. A true result from showHintForView ends
        // the click there.
        if (getActivity() instanceof ActivityNewCAD) {
            if (((ActivityNewCAD) getActivity()).bubbleHelper.showHintForView(resId))
                return;
        }
        switch (resId) {
            case R.id.acqptinfo_altitude:
            case R.id.acqptinfo_altitude_lbl2:
            case R.id.acqptinfo_altitude_image:
            case R.id.acqptinfo_altitude_lbl:
                Intent intent = new Intent(getActivity(), ActivitySettingsAltitude.class);
                // Request code 200 must match the case handled in onActivityResult.
                startActivityForResult(intent, 200);
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    // check the result of launching Altitude edit activity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 200: // altitude option changed
                // Results other than RESULT_OK for request 200 are passed on to the base fragment
                // unchanged.
                if (resultCode == ActivitySettingsAltitude.RESULT_OK) {
                    updateAltitudeLabel();
                    invalidateView(R.id.acqptinfo_hant_box);

                    // notify the listener after action selection
                    notifyListener(SurveyAcqBarAction.itPointAltitude, data.getExtras());
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public void updateAltitudeLabel() {
        String text;

        // When blnZoomAllOnLaunch is set, the label reads AUTO. Otherwise dblLastZoomFactor is
        // converted with UnitUtils.toDisplayLength and printed with three decimals in English
        // locale, so a display length of 12.5 shows as 12.500 with a dot separator.
        if (ActivityNewCAD.blnZoomAllOnLaunch)
            text = "AUTO";
        else {
            double mts = UnitUtils.toDisplayLength(ActivityNewCAD.dblLastZoomFactor);
            text = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", mts);
        }

        setInfoText(R.id.acqptinfo_altitude_lbl, text);
    }
}
