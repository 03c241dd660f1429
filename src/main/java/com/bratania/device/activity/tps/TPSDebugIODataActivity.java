/*
 * Shows a live log of the text arriving from the instrument over the Bluetooth link, and lets the
 * user build a command from a preset or by typing. In onCreate the activity registers a
 * DataListener with the BluetoothController singleton. Its callbacks turn each chunk of bytes into
 * a string and wrap it in a Message with what 0. IoDataHandler applies that message on the thread
 * that built the activity, adding the text to logLines, the list that backs the list view's
 * adapter. The dataRunning flag pauses capture, and onDestroy removes the listener again.
 */
package com.bratania.device.activity.tps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.calibration.fragment.EditTextUtils;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.config.TpsConfig;
import com.bratania.cube.v5.R;

import app.instrument.InstrumentModel;
import app.store.BluetoothController;
import app.text.NativeString;
import device.protocol2.DataListener;
import command.Command;

import util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TPSDebugIODataActivity extends GeoBaseActivity implements AdapterView.OnItemSelectedListener {
    private InstrumentModel instrumentType;

    @BindView(R.id.button_stop) Button btnStop;
    @BindView(R.id.button_send) Button btnSend;
    @BindView(R.id.button_clear) Button btnClear;
    @BindView(R.id.button_back) Button btnBack;
    @BindView(R.id.spinner_commands) Spinner spinner_SendMessage;
    @BindView(R.id.listView_data) ListView mListview;
    @BindView(R.id.editText_command) EditText tv_command;
    @BindView(R.id.checkBox_LogTPSData) CheckBox cbLogTPSData;

    /**
     * Built in onCreate before the spinner adapter is created; in both branches index 0 is an
     * empty preset with rpcId -1, so choosing the first entry clears the command box.
     */
    private CommandPreset[] commandPresets;

    @OnClick
    void OnButtonStopClicked() {
        // Only the listener callbacks check this flag, so chunks already posted to uiHandler
        // before a pause are still added to the log.
        dataRunning = !dataRunning;
        btnStop.setText(dataRunning ? R.string.button_stop : R.string.button_start);
    }

    @OnClick
    void OnButtonSendClicked() {
        String tmp = EditTextUtils.readTrimmed(tv_command);
        if (!tmp.isEmpty()) {
            //有效的输入
            String command = tmp.replace("{cr}", "\r").replace("{lf}", "\n");
            if (!command.endsWith("\r\n")) {
                command = StringUtils.concat(command, "\r\n");
            }
            // If the controller reports the finished command as unsupported, the user sees the
            // not-connected toast.
            if (!BluetoothController.getInstance().isCommandSupported(command))
            {
                showToastResource(R.string.toast_communication_not_connect, Toast.LENGTH_SHORT, false);
            }
        }
    }

    @OnClick
    void OnButtonClearClicked() {
        logLines.clear();
        listAdapter.notifyDataSetChanged();
    }

    @OnClick
    void OnButtonBackClicked() {
        finish();
    }

    @OnClick
    void OnCheckBoxLogTPSDataClicked()
    {
        // Saved as soon as the box is clicked, so the choice survives leaving the screen.
        SystemConfig.getInstance().setLogTsData(cbLogTPSData.isChecked());
        SystemConfig.getInstance().save(true);
    }

    private boolean dataRunning = true;
    private ArrayAdapter<String> listAdapter = null;
    private final List<String> logLines = new ArrayList<String>();
    /**
     * Text is appended here and then the whole buffer is deleted at once in the handler, so it
     * holds nothing between messages.
     */
    StringBuilder ioBuffer = new StringBuilder("");
    /**
     * The handler holds the activity only through a weak reference, so messages still queued
     * cannot keep a finished activity in memory.
     */
    private final Handler uiHandler = new IoDataHandler(new WeakReference<>(this));

    private static class IoDataHandler extends Handler {
        private WeakReference<TPSDebugIODataActivity> activityRef;

        public IoDataHandler(WeakReference<TPSDebugIODataActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void handleMessage(Message msg) {
            TPSDebugIODataActivity activity = activityRef.get();
            // A message can arrive after the activity is gone or destroyed; it is dropped then,
            // because its views must not be touched.
            if (activity == null || activity.isDestroyed())
                return;

            switch (msg.what) {
                case 0: {
                    // The check runs before the add: with 4097 lines the next message clears the
                    // list and the log restarts with that one line.
                    if (activity.logLines.size() > 4096)
                        activity.logLines.clear();

                    Bundle data = msg.getData();
                    String buf = data.getString("io_data");
                    activity.ioBuffer.append(buf);
                    activity.ioBuffer.delete(0, activity.ioBuffer.length());
                    activity.logLines.add(buf);
                    activity.listAdapter.notifyDataSetChanged();
                    // Keeps the newest line in view by selecting the last row after each addition.
                    activity.mListview.setSelection(activity.mListview.getCount() - 1);
                    break;
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
        String command = "";
        if (position >= 0 && position < commandPresets.length)
        {
            CommandPreset commandPreset = commandPresets[position];
            // Real CR and LF in a preset are shown as {cr} and {lf}, the same placeholders
            // OnButtonSendClicked turns back into control characters.
            command = commandPreset.command.replace("\r", "{cr}").replace("\n", "{lf}");
            if (instrumentType.ordinal() == 7)
            {
                // The rpcId of -1 on the empty preset skips this step. Any other id fills the
                // placeholder, so "{lf}%R1Q,{rpcID},0:{cr}{lf}" with id 11004 becomes
                // "{lf}%R1Q,11004,0:{cr}{lf}".
                if (commandPreset.rpcId >= 0)
                    command = command.replace("{rpcID}", String.valueOf(commandPreset.rpcId));
            }
        }
        tv_command.setText(command);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tps_debug_activity);
        // Must run before any bound field is used below; it fills those fields and wires the click
        // handlers through the generated binding class.
        ButterKnife.bind(this, this.getWindow().getDecorView());

        instrumentType = TpsConfig.getInstance().getInstrumentModel();
        // Only the instrument model with ordinal 7 gets the RPC command presets
        if (instrumentType.ordinal() == 7) {
            commandPresets = new CommandPreset[]{
                    new CommandPreset("", "", -1),
                    new CommandPreset("Read instrument name", "{lf}%R1Q,{rpcID},0:{cr}{lf}", Command.CSV_GetInstrumentName.getCode()),
                    new CommandPreset("Read instrument temperature", "{lf}%R1Q,{rpcID},0:{cr}{lf}", Command.CSV_GetIntTemp.getCode()),
                    new CommandPreset("Read ZA, VA", "{lf}%R1Q,{rpcID},0:0{cr}{lf}", Command.TMC_GetAngle.getCode()),
                    new CommandPreset("Read ZA, VA and targer point name", "{lf}%R1Q,{rpcID},0:0{cr}{lf}", Command.NAD_GetAngleAndPtName.getCode()),
                    new CommandPreset("Beep one time", "{lf}%R1Q,{rpcID},0:{cr}{lf}", 11004),
                    new CommandPreset("HA zero set", "{lf}%R1Q,{rpcID},0:0.000{cr}{lf}", Command.TMC_SetOrientation.getCode()),
            };
        } else {
                commandPresets = new CommandPreset[]{
                        new CommandPreset("", "", -1),
                };
        }
        // ArrayAdapter shows each item's toString, so the spinner lists the preset labels rather
        // than the command strings.
        ArrayAdapter<CommandPreset> add = new ArrayAdapter<CommandPreset>(this, android.R.layout.simple_spinner_item, commandPresets);
        add.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_SendMessage.setAdapter(add);
        spinner_SendMessage.setOnItemSelectedListener(this);

        // The adapter wraps logLines itself, so later changes to the list appear after
        // notifyDataSetChanged.
        this.listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, this.logLines);
        mListview.setAdapter(this.listAdapter);
        cbLogTPSData.setChecked(SystemConfig.getInstance().isLogTsData());

        DataListener dataListener = new DataListener(){
            @Override
            public void onBytes(int length, byte[] data) {
                // Data that arrives while paused is discarded, not buffered.
                if (!dataRunning) return;

                if (length > 0) {
                    try {
                        // The bytes are decoded with the platform default charset. A decoding or
                        // posting failure is only printed, so one bad chunk does not stop the
                        // listener.
                        String buf = new String(data, 0, length);
                        postIoData(TPSDebugIODataActivity.this, buf);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onRecord(NativeString record) {
                if (!dataRunning) return;
                // Records go through onBytes, so they get the same pause check and empty-input
                // filter.
                byte[] data = record.toBytes();
                onBytes(data.length, data);
            }
        };
        BluetoothController.getInstance().setDataListener(dataListener);
    }

    @Override
    public void onDestroy() {
        // The listener is removed before the activity is torn down, so the controller stops
        // calling into this activity.
        BluetoothController.getInstance().clearDataListener();

        super.onDestroy();
    }

    /**
     * Callable from any thread: the text travels in a Bundle under "io_data", and what 0 is the
     * only case IoDataHandler handles.
     */
    static void postIoData(TPSDebugIODataActivity t, String data) {
        Message msg = new Message();
        msg.what = 0;
        Bundle bundle = new Bundle();
        bundle.putString("io_data", data);
        msg.setData(bundle);
        if (t.uiHandler != null)
            t.uiHandler.sendMessage(msg);
    }

    /**
     * The label is shown in the spinner. The command is the raw template, and rpcId fills its
     * {rpcID} placeholder, with -1 meaning none.
     */
    private final static class CommandPreset {
        public String label;
        public String command;
        public int rpcId;

        public CommandPreset(String label, String command, int rpcId) {
            this.label = label;
            this.command = command;
            this.rpcId = rpcId;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
