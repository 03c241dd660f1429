/*
 * Edits the receiver's solution type, L-band zone and Wi-Fi switch. onCreate fills the two
 * spinners from stored SystemConfig values and enables the Wi-Fi toggle only in device mode 1 with
 * Wi-Fi available. OK writes both selections to SystemConfig and DeviceManager and saves. In
 * device mode 1 it also builds a list of SET and GET requests, each with its expected reply, then
 * hands the list to CommandSendManager and starts sending. Cancel and back close with
 * RESULT_CANCELED and store nothing.
 */
package com.bratania.setting;

import android.os.Bundle;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.gnss2.PrecisionMode;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import gnss.receiver.AddingResultFactory;
import gnss.receiver.CommandSendManager;
import gnss.receiver.DeviceManager;
import gnss.receiver.ReceiverBase;
import text.StringFormat;
import app.command.Command;
import app.command.CommandRequest;

import java.util.ArrayList;
import java.util.Locale;

public class AdvGPSConfigActivity extends GeoBaseActivity {


    @BindView(R.id.cb_EnableGPSWiFi)
    ToggleButton mToggleBtnEnableGPSWiFi;

    @BindView(R.id.spinner_SoluType)
    GeoDropDownSpinner soluTypeSpinner;

    @BindView(R.id.spinner_AtlasLbandZone)
    GeoDropDownSpinner lbandZoneTypeSpinner;

    @OnClick(R.id.button_cancel)
    void OnBtnCancelClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.button_Back)
    void OnBtnBackClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.button_ok)
    void OnBtnOkClicked() {
        // The selected code is used twice: converted to a PrecisionMode for the stored config and
        // passed as a raw int to DeviceManager.
        PrecisionMode mode = PrecisionMode.fromCode(soluTypeSpinner.getSelectedCodeInt());
        SystemConfig.getInstance().setArithmeticType(mode);
        DeviceManager.getInstance().setSolutionType(soluTypeSpinner.getSelectedCodeInt());
        SystemConfig.getInstance().setAtlasLbandZone(lbandZoneTypeSpinner.getSelectedCodeInt());
        SystemConfig.getInstance().save(true);

        // Receiver commands go out only in device mode 1; in any other mode only the stored config
        // changes.
        if(1 == DeviceManager.getInstance().getMode()) {
            ArrayList<Command> commandList = new ArrayList<Command>();

            if(soluTypeSpinner.size() > 0) {
                CommandRequest rtkQualRequest = new CommandRequest();
                CommandRequest rtkFixRequest = new CommandRequest();

                // Codes compare as text: only "1" picks the strict pair, while "0" and any other
                // code fall to the NORMAL pair.
                switch (soluTypeSpinner.getSelectedCode())
                {
                    case "0":
                    default:
                        rtkQualRequest.commandText = "SET,GPS.RTKQUALITYLEVEL,NORMAL";
                        rtkFixRequest.commandText = "SET,GPS.RTKFIXMODE,NORMAL";
                        break;
                    case "1":
                        rtkQualRequest.commandText = "SET,GPS.RTKQUALITYLEVEL,EXTRA_SAFE";
                        rtkFixRequest.commandText = "SET,GPS.RTKFIXMODE,SUREFIX";
                        break;
                }

                // Each expected reply wraps its command, so "SET,GPS.RTKFIXMODE,NORMAL" expects
                // "@GNSS,SET,GPS.RTKFIXMODE,NORMAL,OK"; Locale.ENGLISH keeps that text independent
                // of the device language.
                rtkQualRequest.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH,"@GNSS,%s,OK", rtkQualRequest.commandText);
                commandList.add(rtkQualRequest);
                rtkFixRequest.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH,"@GNSS,%s,OK", rtkFixRequest.commandText);
                // rtkFixRequest goes to the factory together with the list, and the request it
                // returns is refilled below as the quality-level GET; the next factory call's
                // result likewise becomes the fix-mode GET.
                rtkQualRequest = AddingResultFactory.addAndCreateResult(commandList, rtkFixRequest);

                rtkQualRequest.commandText = "GET,GPS.RTKQUALITYLEVEL";
                rtkQualRequest.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", rtkQualRequest.commandText);
                rtkQualRequest = AddingResultFactory.addAndCreateResult(commandList, rtkQualRequest);

                rtkQualRequest.commandText = "GET,GPS.RTKFIXMODE";
                rtkQualRequest.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", rtkQualRequest.commandText);
                commandList.add(rtkQualRequest);
            }

            // Wi-Fi commands are queued only when isWifiEnabled is true; the toggle picks YES or
            // NO, and a GET follows to read the value back.
            if(ReceiverBase.ensureInstance().isWifiEnabled()) {
                CommandRequest wifiRequest = new CommandRequest();

                if (mToggleBtnEnableGPSWiFi.isChecked())
                    wifiRequest.commandText = "SET,DEVICE.ENABLE_WIFI,YES";
                else
                    wifiRequest.commandText = "SET,DEVICE.ENABLE_WIFI,NO";

                wifiRequest.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", wifiRequest.commandText);
                CommandRequest enableWifiRequest = AddingResultFactory.addAndCreateResult(commandList, wifiRequest);
                enableWifiRequest.commandText = "GET,DEVICE.ENABLE_WIFI";
                enableWifiRequest.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", enableWifiRequest.commandText);
                commandList.add(enableWifiRequest);
            }
            // An empty list, e.g. mode 1 with no spinner items and no Wi-Fi, sends nothing;
            // otherwise the list is set before startSending so the sender has commands to work
            // through.
            if (commandList.size() > 0) {
                CommandSendManager.getInstance().setCommandList(commandList);
                CommandSendManager.getInstance().startSending();
            }
        }
        // The activity closes as soon as sending starts; this method does not wait for the
        // replies.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configure_advgps);
        ButterKnife.bind(this, getWindow().getDecorView());

        SystemConfig config = SystemConfig.getInstance();

        // The toggle starts unchecked. It is editable only in mode 1 with Wi-Fi available, and it
        // then mirrors deviceInfo.wifiFlag.
        mToggleBtnEnableGPSWiFi.setChecked(false);

        if (1 == DeviceManager.getInstance().getMode() &&
                ReceiverBase.ensureInstance().isWifiEnabled()) {
            mToggleBtnEnableGPSWiFi.setEnabled(true);
            if (ReceiverBase.ensureInstance().deviceInfo.wifiFlag) {
                mToggleBtnEnableGPSWiFi.setChecked(true);
            } else {
                mToggleBtnEnableGPSWiFi.setChecked(false);
            }
        } else {
            mToggleBtnEnableGPSWiFi.setEnabled(false);
        }

        // Spinner codes are the PrecisionMode codes as strings, so the stored arithmetic type
        // selects its matching entry.
        soluTypeSpinner.addItemWithCode(getString(R.string.string_solu_type_normal), String.valueOf(PrecisionMode.Normal.getCode()));
        soluTypeSpinner.addItemWithCode(getString(R.string.string_solu_type_strict), String.valueOf(PrecisionMode.Precise.getCode()));
        soluTypeSpinner.selectByCode(String.valueOf(config.getArithmeticType().getCode()));

        lbandZoneTypeSpinner.addItemWithCode("AUTO", "-1");
        lbandZoneTypeSpinner.addItemWithCode("EURO", "0");
        lbandZoneTypeSpinner.addItemWithCode("APAC", "1");
        lbandZoneTypeSpinner.addItemWithCode("AMERICAS", "2");

        // A stored zone outside -1..2 falls back to AUTO; e.g. 5 becomes -1, so selectByCode
        // always gets a code that is in the list.
        int lbandZone = config.getAtlasLbandZone();
        if (lbandZone != -1 &&
                lbandZone != 0 &&
                lbandZone != 1 &&
                lbandZone != 2
        ) {
            lbandZone = -1;
        }
        lbandZoneTypeSpinner.selectByCode(String.valueOf(lbandZone));
    }
}
