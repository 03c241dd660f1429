/*
 * Registers the connected receiver with a code typed on an on-screen hex keypad. onCreate shows
 * the receiver's serial number, models, enabled features and expiry, and wires the keypad keys to
 * onClick. A text watcher inserts a dash after each block of four characters. Register strips the
 * dashes, builds device commands through DeviceHandler, hands them to CommandSendManager and shows
 * a progress dialog. LayerInfo events on the main thread end the attempt, and a non-null
 * progressDialog is what marks an attempt as pending.
 */
package com.bratania.device.rtk_setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.bratania.base.GeoEventBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import app.command.Command;
import events2.LayerInfo;
import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import gnss.receiver.ReceiverBase;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AntennaCodes;

public class InstrumentRegisterSetActivity extends GeoEventBaseActivity {

    /**
     * Snapshot taken in beforeTextChanged, so that onTextChanged and afterTextChanged can tell
     * whether an edit added or removed characters.
     */
    int previousLength = 0; //上一次text长度
    private String previousText = ""; //上一次输入的字符串
    /**
     * Null whenever no registration is pending; onEventMainThread ignores events while it is null.
     */
    private LongOpDialog progressDialog = null;
    private EditText_new registrationCodeEdit;

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_Register) {
            String s = registrationCodeEdit.getText().toString();
            // An empty field stops here with a toast, and nothing is sent.
            if (s.isEmpty()) {
                showToastResource(R.string.toast_registration_code_null, Toast.LENGTH_SHORT, false);
                return;
            }

            GpsDeviceType gpsDeviceType = GpsConfig.getInstance().getDeviceModel();
            ConnectionType connectionType = GpsConfig.getInstance().getConnectionType();
            // Dashes only group the code for display and are stripped before the request is built;
            // for example ABCD-EFGH becomes ABCDEFGH.
            String sss = registrationCodeEdit.getText().toString().replace("-", "");
            ArrayList<Command> list = DeviceHandler.getInstance().buildTextRequest(gpsDeviceType, connectionType, sss);
            // If DeviceHandler returns null, nothing is sent and the failure toast is shown
            // instead.
            if (list != null) {
                showProgress(true);
                CommandSendManager.getInstance().setCommandList(list);
                CommandSendManager.getInstance().startSending();
            } else {
                showToastResource(R.string.toast_device_register_failed, Gravity.CENTER, false);
            }
            // The dialog is shown only when commands were built. It stays up until a success or
            // failure event arrives.
        } else if (v.getId() == R.id.button_back) {
            finish();
        } else if (v.getId() == R.id.btn_hex_f1) {
            // btn_hex_f1 works as backspace: it removes the character before the cursor and moves
            // the cursor back one place. At the start of the text it does nothing.
            int index = registrationCodeEdit.getSelectionStart();//获取光标所在位置
            if (index > 0) {
                Editable editable = registrationCodeEdit.getText();
                editable.delete(index - 1, index);
                registrationCodeEdit.setSelection(index - 1);//将光标移至新位置
            }
        } else {
            // Any other clicked view is a keypad key whose tag, cast to CharSequence, is inserted
            // at the cursor.
            final int cursor = registrationCodeEdit.getSelectionStart();
            final Editable editable = registrationCodeEdit.getText();
            editable.insert(cursor, (CharSequence) v.getTag());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instrument_register);
        View btnCancel = findViewById(R.id.button_back);
        if (btnCancel != null) {
            btnCancel.setOnClickListener(this);
        }
        View regsiter = findViewById(R.id.btn_Register);
        if (regsiter != null) {
            regsiter.setOnClickListener(this);
        }
        // All sixteen digit keys and the backspace key share onClick with Register and back.
        findViewById(R.id.btn_hex_0).setOnClickListener(this);
        findViewById(R.id.btn_hex_1).setOnClickListener(this);
        findViewById(R.id.btn_hex_2).setOnClickListener(this);
        findViewById(R.id.btn_hex_3).setOnClickListener(this);
        findViewById(R.id.btn_hex_4).setOnClickListener(this);
        findViewById(R.id.btn_hex_5).setOnClickListener(this);
        findViewById(R.id.btn_hex_6).setOnClickListener(this);
        findViewById(R.id.btn_hex_7).setOnClickListener(this);
        findViewById(R.id.btn_hex_8).setOnClickListener(this);
        findViewById(R.id.btn_hex_9).setOnClickListener(this);
        findViewById(R.id.btn_hex_a).setOnClickListener(this);
        findViewById(R.id.btn_hex_b).setOnClickListener(this);
        findViewById(R.id.btn_hex_c).setOnClickListener(this);
        findViewById(R.id.btn_hex_d).setOnClickListener(this);
        findViewById(R.id.btn_hex_e).setOnClickListener(this);
        findViewById(R.id.btn_hex_f).setOnClickListener(this);
        findViewById(R.id.btn_hex_f1).setOnClickListener(this);

        setTextOrButtonText(R.id.header_text_view, getString(R.string.btn_register));
        setTextOrButtonText(R.id.textView3, getString(R.string.lbl_gnssserialno));
        setTextOrButtonText(R.id.textView4, getString(R.string.lbl_gnssfeatures));
        setTextOrButtonText(R.id.textView_register_time, getString(R.string.textview_register_time));
        setTextOrButtonText(R.id.tv_serial_number2, ReceiverBase.ensureInstance().deviceInfo.identity.serial);
        setTextOrButtonText(R.id.tv_gnss_features2, ReceiverBase.ensureInstance().deviceInfo.identity.availableModel);
        // Features are stored with | separators and shown with spaces instead; for example A|B
        // becomes A B.
        setTextOrButtonText(R.id.tv_enabled_features2, ReceiverBase.ensureInstance().deviceInfo.identity.functionality.replaceAll("\\|", " "));
        setTextOrButtonText(R.id.tv_register_time2, ReceiverBase.ensureInstance().deviceInfo.expireDate);


        registrationCodeEdit = (EditText_new) findViewById(R.id.edittext_register_Result);
        registrationCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = registrationCodeEdit.getTextString();
                previousLength = previousText.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A deletion from text that ended in a space is widened: the old text minus its
                // last two characters is set back, and the cursor is placed one before the new
                // end.
                if (s.length() < previousLength) {    //删除字符
                    if (previousText.endsWith(" ")) {
                        previousText = previousText.substring(0, previousLength - 2);
                        registrationCodeEdit.setText(previousText);
                        registrationCodeEdit.setSelection(previousText.length() - 1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only growth is reformatted. The setText below runs this watcher again, but the
                // new length is then one more than a multiple of five, so no second split happens.
                if (previousLength < registrationCodeEdit.getTextString().length()) {    //添加字符
                    String t = registrationCodeEdit.getText().toString();
                    int length = t.length();
                    // A length of 5, 10, 15 and so on means a character was just added after a
                    // full block. For example ABCDE becomes ABCD-E and ABCD-EFGHI becomes
                    // ABCD-EFGH-I. Only the end of the text is reshaped, wherever the insertion
                    // was made.
                    if (length >= 5 && (length - 5) % 5 == 0) {
                        String a = t.substring(t.length() - 1);
                        String b = t.substring(0, t.length() - 1);
                        registrationCodeEdit.setText(b + "-" + a);
                        // 2 + b.length() counts b, the dash and the moved character, which puts
                        // the cursor at the end of the new text: 6 for ABCD-E.
                        registrationCodeEdit.setSelection(2 + b.length());
                    }
                }
            }
        });
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LayerInfo event) {
        if (event == null)
            return;

        // Events that arrive while no dialog is up are dropped by the null check. That includes
        // any events caused by the query sent after a success.
        synchronized (this) {
            if (progressDialog == null) {
                return;
            } else {
                ArrayList<Command> wheresebd = null;
                GpsDeviceType gpsDeviceType = GpsConfig.getInstance().getDeviceModel();
                ConnectionType connectionType = GpsConfig.getInstance().getConnectionType();
                // Only codes 4 and 5 are handled. Any other code leaves the dialog showing. The
                // queue's levels (5 ran empty, 6 refused) give these as level - 1.
                switch (AntennaCodes.ordinal(event.getLevel())) {

                    case 4: // registration succeeded
                        showToastResource(R.string.toast_device_register_success, Gravity.CENTER, false);
                        showProgress(false);
                        // After success a query built by DeviceHandler.buildQuery is sent. Any
                        // events it produces are ignored here, because showProgress(false) has
                        // already cleared progressDialog.
                        wheresebd = DeviceHandler.getInstance().buildQuery(gpsDeviceType, connectionType);
                        if (wheresebd != null) {
                            CommandSendManager.getInstance().setCommandList(wheresebd);
                            CommandSendManager.getInstance().startSending();
                        }

                        // RESULT_OK tells the launching screen that registration succeeded, before
                        // this screen closes.
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 5: // registration failed
                        showToastResource(R.string.toast_device_register_failed, Gravity.CENTER, false);
                        // On failure the screen stays open with the code still entered, so it can
                        // be corrected and sent again with Register.
                        showProgress(false);
                        break;
                }
            }
        }
    }


    private void showProgress(boolean show) {
        if (show) {
            // The dialog is created once and reused if Register is pressed again while it still
            // exists.
            if (progressDialog == null)
                progressDialog = new LongOpDialog(InstrumentRegisterSetActivity.this);
            progressDialog.showMessageRes(com.bratania.cube.v5.R.string.string_instrument_registering);
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Clearing the reference is what ends the pending state that onEventMainThread
                // checks.
                progressDialog = null;
            }
        }
    }
}
