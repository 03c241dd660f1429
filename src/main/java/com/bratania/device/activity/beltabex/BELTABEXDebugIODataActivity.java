/*
 * Shows a live log of raw data and packets arriving on the shared communication connection, one
 * list row per message, and lets the user pause, clear or leave. The connection listener
 * registered in onCreate turns each buffer or packet into text and passes it through sendIoMessage
 * to messageHandler. That handler appends the text and scrolls to the end. onDestroy removes the
 * listener.
 */
package com.bratania.device.activity.beltabex;

import beltabex.CanPacket;
import beltabex.CommConnection;
import beltabex.DataListener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;

import java.util.ArrayList;
import java.util.List;

public class BELTABEXDebugIODataActivity extends GeoBaseActivity {

    @BindView(R.id.listView_data)
    ListView mListview;

    /**
     * Toggled by the stop button; while it is false, the listener drops incoming data and packets
     * instead of posting them.
     */
    private boolean running = true;
    private ArrayAdapter<String> logAdapter = null;
    private List<String> logLines =  new ArrayList<String>();
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RAW_DATA_MESSAGE || msg.what == PACKET_MESSAGE)
            {
                String ioData = msg.getData().getString("io_data");
                // Caps the log: once it holds more than 4096 lines, it is emptied before the new
                // line is added. For example, a message arriving at 4097 lines leaves a list of
                // one.
                if (logLines.size() > 4096) logLines.clear();
                logLines.add(ioData);
                logAdapter.notifyDataSetChanged();
                mListview.setSelection(mListview.getCount() - 1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_beltabex_debugio);
        ButterKnife.bind(this, getWindow().getDecorView());
        logAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, logLines);
        mListview.setAdapter(logAdapter);

        CheckBox checkBoxLogData = (CheckBox) findViewById(R.id.checkBox_LogData);
        if (checkBoxLogData != null) {
            // The binding has already attached the checked-change handler, so a stored flag that
            // differs from the layout's initial state also calls OnLogDataCheckedChanged, which
            // saves the same value back.
            checkBoxLogData.setChecked(SystemConfig.getInstance().isLogBeltabexData());
            checkBoxLogData.setOnClickListener(this);
        }
        checkBoxLogData = (CheckBox) findViewById(R.id.checkBox_LogDataAsHexForNonASCII);
        if (checkBoxLogData != null) {
            checkBoxLogData.setChecked(SystemConfig.getInstance().isLogBeltabexDataAsHexForNonAscii());
            checkBoxLogData.setOnClickListener(this);
        }

        // The list is never touched here; text goes to messageHandler, whose Looper is the main
        // one, so the list and adapter change only on that thread.
        CommConnection.getInstance().setDataListener(new DataListener() {
            @Override
            public void onData(int length, byte[] data) {
                if (!running) return;
                // the whole buffer is posted in a single message
                while (length > 8)
                {
                    // The loop body runs at most once because length is zeroed after posting. A
                    // 20-byte buffer goes out here, while a 5-byte one skips the loop and goes out
                    // through the check below. Bytes are decoded with the platform's default
                    // charset.
                    String ioData = new String(data, 0, length);
                    sendIoMessage(BELTABEXDebugIODataActivity.this, ioData, RAW_DATA_MESSAGE);
                    length = 0;
                }
                if (length> 0) {
                    String ioData = new String(data, 0, length);
                    sendIoMessage(BELTABEXDebugIODataActivity.this, ioData, RAW_DATA_MESSAGE);
                }
            }

            @Override
            public void onPacket(CanPacket packet) {
                if (!running) return;
                String ioData = packet.describe();
                sendIoMessage(BELTABEXDebugIODataActivity.this, ioData, PACKET_MESSAGE);
            }
        });
    }

    @OnClick
    void OnBtnBackClicked() {
        finish();
    }

    @OnClick
    void OnBtnSendClicked() {

    }

    @OnClick
    void OnBtnClearClicked() {
        logLines.clear();
        logAdapter.notifyDataSetChanged();
    }

    @OnCheckedChanged void OnLogDataCheckedChanged(boolean checked) {
        SystemConfig config = SystemConfig.getInstance();
        config.setLogBeltabexData(checked);
        config.save(true);
    }

    @OnCheckedChanged void OnLogDataAsHexForNonASCII(boolean checked) {
        SystemConfig config = SystemConfig.getInstance();
        config.setLogBeltabexDataAsHexForNonAscii(checked);
        config.save(true);
    }

    @Override
    public void onBackPressed() {
        OnBtnBackClicked();
    }

    @Override
    public void onDestroy() {
        // Removes the listener before teardown, so the connection stops posting into this screen's
        // handler.
        CommConnection.getInstance().clearDataListener();
        super.onDestroy();
    }

    /**
     * Stores the text under io_data, the key handleMessage reads, with the tag as what; both tags
     * are handled alike.
     */
    static void sendIoMessage(BELTABEXDebugIODataActivity ownerActivity, String msg, int tag) {
        Message message = new Message();
        message.what = tag;
        Bundle bundle = new Bundle();
        bundle.putString("io_data", msg);
        message.setData(bundle);
        if (ownerActivity.messageHandler != null) ownerActivity.messageHandler.sendMessage(message);
    }

    static final int RAW_DATA_MESSAGE = 0;
    static final int PACKET_MESSAGE = 1;

    @OnClick
    void OnStopBtnClicked() {
        // The label names what the next press does: stop while running, start while paused.
        running = !running;
        String label = getString(running ? R.string.button_stop : R.string.button_start);
        setTextOrButtonText(R.id.button_nema_stop, label);
    }
}
