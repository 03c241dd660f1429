/*
 * Lets the user pick the time zone offset kept in SystemConfig. The stored form and the shown form
 * differ. Storage uses "OS" for automatic and writes positive offsets without a sign, while the
 * spinner shows the automatic label and puts "+" on positive offsets. onCreate converts stored to
 * shown, and OK converts back before saving.
 */
package com.bratania.setting;

import android.os.Bundle;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.widget.GeoEditDropdownSpinner;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import util.StringUtils;

public class TimezoneConfigActivity extends GeoBaseActivity {

    @BindView(R.id.spinner_ZoneTime) GeoEditDropdownSpinner spinner_ZoneTime;

    /**
     * Offsets in hours, listed from +14 down; onCreate adds them from the end, so after the
     * automatic entry the spinner runs from -12 up to +14.
     */
    private String[] timezoneOffsets = {
        "+14",
        "+13",
        "+12.75",
        "+12",
        "+11",
        "+10.5",
        "+10",
        "+9.5",
        "+9",
        "+8.75",
        "+8.5",
        "+8",
        "+7",
        "+6.5",
        "+6",
        "+5.75",
        "+5.5",
        "+5",
        "+4.5",
        "+4",
        "+3.5",
        "+3",
        "+2",
        "+1",
        "0",
        "-1",
        "-2",
        "-2.5",
        "-3",
        "-4",
        "-4.5",
        "-5",
        "-6",
        "-7",
        "-8",
        "-9",
        "-9.5",
        "-10",
        "-11",
        "-12"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configure_timezone);

        ButterKnife.bind(this, getWindow().getDecorView());

        SystemConfig config = SystemConfig.getInstance();

        spinner_ZoneTime.addItem(getString(R.string.timezone_automatic));
        for (int i = timezoneOffsets.length; --i >= 0; ) {
            spinner_ZoneTime.addItem(timezoneOffsets[i]);
        }
        String timezoneOffset = config.getZone();
        // A stored null or "" shows as "0", "OS" as the automatic label, and a bare positive value
        // gains "+", e.g. "5.5" becomes "+5.5".
        if (timezoneOffset == null || timezoneOffset.isEmpty()) {
            timezoneOffset = "0";
        } else if (timezoneOffset.equalsIgnoreCase("OS")) {
            timezoneOffset = getString(R.string.timezone_automatic);
        } else if (!timezoneOffset.contains("-") && !timezoneOffset.equals("0")) {
            timezoneOffset = StringUtils.concat("+", timezoneOffset);
        }
        spinner_ZoneTime.selectItem(timezoneOffset);
    }

    @Optional @OnClick void OnBtnOkClicked() {
        String timezone = spinner_ZoneTime.getSelectedText();

        // An empty selection is refused with a toast and the screen stays open.
        if (timezone == null || timezone.isEmpty()) {
            showToastResourceAutoLength(R.string.toast_timezone_error, Toast.LENGTH_SHORT, false, false);
        } else {
            if (timezone.equalsIgnoreCase(getString(R.string.timezone_automatic))) {
                timezone = "OS";
            } else if (timezone.contains("+")) {
                // Strips the sign so e.g. "+9.5" is stored as "9.5", the form onCreate expects to
                // read.
                timezone = timezone.replace("+", "");
            }

            SystemConfig.getInstance().setZone(timezone);
            SystemConfig.getInstance().save(true);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Cancel and Back both end the screen with the stored zone left untouched.
     */
    @Optional @OnClick void OnBtnCancelClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Optional @OnClick void OnBtnBackClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

}
