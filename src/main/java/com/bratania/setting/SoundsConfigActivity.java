/*
 * Edits two sound settings. onCreate sets the app-sound toggle from SystemConfig. It enables the
 * receiver voice toggle only when the connection mode is 1 and the receiver reports Wi-Fi enabled.
 * OK stores the app-sound choice in SystemConfig. Under that same condition, it also queues a
 * command list that sets the receiver's ENABLE_TTS value and then reads it back, sent through
 * CommandSendManager. Back and Cancel close without saving.
 */
package com.bratania.setting;

import android.os.Bundle;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bratania.base.GeoBaseActivity;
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

public class SoundsConfigActivity extends GeoBaseActivity {
    @OnClick
    @Optional
    void OnBtnBackClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.button_ok)
    @Optional
    void OnBtnOkClicked() {
        // One toggle drives both the teltanex and hint sounds, stored as 0 or 1. onCreate reads
        // back only the teltanex value.
        int play = 0;
        if (mToggleBtnAppVoices.isChecked()) {
            play = 1;
        }
        SystemConfig.getInstance().setTeltanexPlaySound(play);
        SystemConfig.getInstance().setHintsPlaySound(play);
        SystemConfig.getInstance().save(true);

        // Same test as in onCreate, so the receiver is told about the toggle only when the toggle
        // was enabled for the user.
        if (1 == DeviceManager.getInstance().getConnectionMode() && ReceiverBase.ensureInstance().isWifiEnabled()) {
            ArrayList<Command> commandList = new ArrayList<>();
            CommandRequest commandRequest = new CommandRequest();

            if (mToggleBtnEnableGPSTTS.isChecked()) {
                commandRequest.commandText = "SET,DEVICE.ENABLE_TTS,YES";
            } else {
                commandRequest.commandText = "SET,DEVICE.ENABLE_TTS,NO";
            }
            // With the toggle on, this expects "@GNSS,SET,DEVICE.ENABLE_TTS,YES,OK".
            commandRequest.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", commandRequest.commandText);
            commandRequest = AddingResultFactory.addAndCreateResult(commandList, commandRequest);
            // The request returned by addAndCreateResult is reused for the read-back query and
            // appended last, so the GET is sent after the SET step.
            commandRequest.commandText = "GET,DEVICE.ENABLE_TTS";
            commandRequest.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", commandRequest.commandText);
            commandList.add(commandRequest);

            if (commandList.size() > 0) {
                // The list is handed over and sending is started before the activity finishes.
                CommandSendManager.getInstance().setCommandList(commandList);
                CommandSendManager.getInstance().startSending();
            }
        }

        setResult(RESULT_OK);
        finish();
    }

    @OnClick({ R.id.button_cancel })
    @Optional
    void OnBtnCancelClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * SoundsConfigActivity_ViewBinding assigns these fields directly, so they are package-private
     * and not final.
     */
    @BindView(R.id.ToggleBtn_AppVoices)
    ToggleButton mToggleBtnAppVoices;

    @BindView(R.id.CheckBox_EnableGPSTTS)
    ToggleButton mToggleBtnEnableGPSTTS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configure_sounds);
        ButterKnife.bind(this, getWindow().getDecorView());

        SystemConfig settings = SystemConfig.getInstance();
        // Any non-zero stored value shows as checked.
        if (settings.getTeltanexPlaySound() == 0) {
            mToggleBtnAppVoices.setChecked(false);
        } else {
            mToggleBtnAppVoices.setChecked(true);
        }

        // The toggle starts unchecked and reflects deviceInfo.tts only when the receiver
        // can be asked.
        mToggleBtnEnableGPSTTS.setChecked(false);
        if (1 == DeviceManager.getInstance().getConnectionMode() && ReceiverBase.ensureInstance().isWifiEnabled()) {
            mToggleBtnEnableGPSTTS.setEnabled(true);
            if (ReceiverBase.ensureInstance().deviceInfo.tts) {
                mToggleBtnEnableGPSTTS.setChecked(true);
            } else {
                mToggleBtnEnableGPSTTS.setChecked(false);
            }
        } else {
            // The toggle is left unchecked and disabled, so the user cannot change it and OK sends
            // nothing for it.
            mToggleBtnEnableGPSTTS.setEnabled(false);
        }
    }
}
