/*
 * Shows the receiver's raw byte stream as a scrolling list and sends typed text to it as a
 * command. dataListener turns each chunk of bytes into text and posts it to the main looper, where
 * addLine appends it to logLines, the list behind listAdapter, so the list and adapter change only
 * on the UI thread. The listener is registered at the end of onCreate and removed in onDestroy;
 * the stop button only pauses the display and leaves the listener attached. The two check boxes
 * write the NMEA log flags to SystemConfig and save it at once.
 */
package com.bratania.device.activity.gps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;

import java.util.ArrayList;
import java.util.List;

import app.text.NativeString;
import device.protocol2.DataListener;
import gnss.receiver.DeviceManager;
import util.StringUtils;

/**
 * Raw I/O with the GNSS receiver: shows what the receiver sends and writes a typed command
 * ({cr} and {lf} stand for the line ends; CR LF is added when missing). Its two boxes switch the NMEA day log
 * (datalog.NmeaLogger) and its hex form on, as the CAN link's debug screen does for its own log (GUESS: the same
 * ids checkBox_LogData / checkBox_LogDataAsHexForNonASCII; SystemConfig.setLogNmeaData had no other caller).
 */
public class GPSDebugIODataActivity extends GeoBaseActivity {
    /**
     * Backing list of listAdapter; each change is followed by notifyDataSetChanged.
     */
    private final List<String> logLines = new ArrayList<String>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private ArrayAdapter<String> listAdapter = null;
    private ListView listView;
    private EditText commandText;
    private Button stopButton;
    /**
     * volatile because the button flips it on the main thread while onBytes may read it on another
     * thread.
     */
    private volatile boolean dataRunning = true;

    private final DataListener dataListener = new DataListener() {
        @Override
        public void onBytes(int count, byte[] b) {
            // While paused, incoming bytes are dropped, not buffered: they never appear after the
            // display is started again.
            if (!dataRunning) {
                return;
            }
            // Only the first count bytes of b are decoded, and the text is built before the post,
            // so the Runnable does not read b later.
            final String text = new String(b, 0, count, NativeString.CHARSET);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    addLine(text);
                }
            });
        }

        @Override
        public void onRecord(NativeString record) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gps_debug_activity);
        listView = (ListView) findViewById(R.id.listView_data);
        commandText = (EditText) findViewById(R.id.editText_command);
        stopButton = (Button) findViewById(R.id.button_stop);
        listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, logLines);
        listView.setAdapter(listAdapter);

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the display and relabels the button: while running it offers stop, while
                // paused start.
                dataRunning = !dataRunning;
                stopButton.setText(dataRunning ? R.string.button_stop : R.string.button_start);
            }
        });
        findViewById(R.id.button_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTyped();
            }
        });
        findViewById(R.id.button_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logLines.clear();
                listAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CheckBox logData = (CheckBox) findViewById(R.id.checkBox_LogData);
        logData.setChecked(SystemConfig.getInstance().isLogNmeaData());
        logData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton box, boolean checked) {
                SystemConfig.getInstance().setLogNmeaData(checked);
                // Saved right after each toggle, so the choice persists without a separate save
                // step.
                SystemConfig.getInstance().save(true);
            }
        });
        CheckBox logHex = (CheckBox) findViewById(R.id.checkBox_LogDataAsHexForNonASCII);
        logHex.setChecked(SystemConfig.getInstance().isLogNmeaDataAsHexForNonAscii());
        logHex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton box, boolean checked) {
                SystemConfig.getInstance().setLogNmeaDataAsHexForNonAscii(checked);
                SystemConfig.getInstance().save(true);
            }
        });
        // Registered last, after listAdapter exists, so a posted chunk always finds the adapter
        // set.
        DeviceManager.getInstance().addDataListener(dataListener);
    }

    private void sendTyped() {
        String typed = commandText.getText().toString();
        if (typed.isEmpty()) {
            return;
        }
        // Placeholders are replaced before the line end check: "LOG{cr}{lf}" becomes "LOG\r\n" and
        // is sent as is, while plain "LOG" gets "\r\n" appended.
        String command = typed.replace("{cr}", "\r").replace("{lf}", "\n");
        if (!command.endsWith("\r\n")) {
            command = StringUtils.concat(command, "\r\n");
        }
        // A false result is shown as not connected in a short toast; the typed text stays in the
        // field either way.
        if (!DeviceManager.getInstance().sendCommand(command)) {
            Toast.makeText(this, R.string.toast_communication_not_connect, Toast.LENGTH_SHORT).show();
        }
    }

    private void addLine(String text) {
        // The list is wiped rather than trimmed once it holds more than 4096 chunks.
        if (logLines.size() > 4096) {
            logLines.clear();
        }
        logLines.add(text);
        listAdapter.notifyDataSetChanged();
        // Scrolls to the last row so the newest chunk stays in view.
        listView.setSelection(listView.getCount() - 1);
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener so the device manager stops calling into this finished screen.
        DeviceManager.getInstance().removeDataListener(dataListener);
        super.onDestroy();
    }
}
