/*
 * Shows progress while CommandSendManager sends its queued receiver commands. Callers use
 * launchAfterGeoidWait or startForResultAfterGeoidWait, which wait on a background thread until
 * GeoidCorrector is neither computing nor loading and then start the activity on the main thread.
 * ActiveDevices marks this screen active from then until onDestroy or a failed start. onCreate
 * sizes the progress bar from the queue and starts sending. LayerInfo events, delivered on the
 * main thread, update one list row per event id and the sent count. onDestroy stops sending in the
 * way the device model needs.
 */
package com.bratania.device.activity.gps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.bratania.base.GeoEventBaseActivity;
import com.bratania.cube.GeoidCorrector;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.v5.R;

import app.activity.AppHelper;
import app.devices3.ActiveDevices;
import app.devices3.ActiveDevices.DeviceType;
import events2.LayerInfo;
import gnss.receiver.CommandSendManager;
import text.StringFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GPSCommandSendActivity extends GeoEventBaseActivity {
    /**
     * Rows for the list, each holding Message, Result and msgUID keys; a new adapter is built from
     * it on every event.
     */
    private final ArrayList<HashMap<String, String>> messageRows = new ArrayList<HashMap<String, String>>();
    /**
     * Replaced in onCreate by the queue size and used as the cap for sentCount.
     */
    private int progressTotal = 10;
    // Fields -----------------------------------------------------------------------------
    private ListView settingsList;
    private ProgressBar progressBar;
    // 接受数据的统计
    private int sentCount = 0;
    /**
     * Number of consecutive level 2 events since the last sent or timed-out command.
     */
    private int waitCount = 0;

    /**
     * Marks the screen active before polling every 10 ms, then posts the start to the main looper;
     * if starting throws, the flag is cleared again.
     */
    public static void launchAfterGeoidWait(final Activity activity) {
        new Thread() {
            @Override
            public void run() {
                ActiveDevices.setActive(DeviceType.GPSCommandSendActivity, true);
                while (GeoidCorrector.computing || GeoidCorrector.loading) {
                    try {
                        Log.d("!", "Waiting geoid cache exit!");
                        Thread.sleep(10);
                    } catch (Exception ex) {
                    }
                }
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent intent = new Intent();
                            intent.setClass(activity, GPSCommandSendActivity.class);
                            activity.startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ActiveDevices.setActive(DeviceType.GPSCommandSendActivity, false);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Same wait, but the activity is started for a result with requestCode.
     */
    public static void startForResultAfterGeoidWait(Activity activity, int requestCode) {
        new GeoidWaitStartThread(activity, requestCode).start();
    }

    // Events -----------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Marked active here as well, so a direct start is also covered.
        ActiveDevices.setActive(DeviceType.GPSCommandSendActivity, true);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.gps_cmd_send_activity);

        ((Button) this.findViewById(R.id.button_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GPSCommandSendActivity.this.finish();
            }
        });

        progressBar = (ProgressBar) this.findViewById(R.id.progressBar_SetRTK);

        settingsList = (ListView) this.findViewById(R.id.listView_ShowSettingInfo);

        // 重新定位进度条的最大值
        progressBar.setVisibility(View.VISIBLE);

        progressTotal = CommandSendManager.getInstance().getQueueSize();
        // The maximum is kept at least 1 so an empty queue still gives a usable bar.
        progressBar.setMax(Math.max(1, progressTotal));
        progressBar.setProgress(sentCount);

        // Wait until the geoid computation has finished
        while (GeoidCorrector.computing) {
            try {
                Thread.sleep(60);
            } catch (Exception ex) {
            }
        }
        CommandSendManager.getInstance().startSending();
    }

    @Override
    protected void onDestroy() {
        try {
            CommandSendManager ins = CommandSendManager.getInstance();

            // Device model ordinals 14 to 16 stop with stopSendingUbx, 17 stops nothing, and all
            // others use stopSending; exceptions are printed so the flag is always cleared and
            // super.onDestroy always runs.
            switch (GpsConfig.getInstance().getDeviceModel().ordinal()) {
                case 14:
                case 15:
                case 16: {
                    ins.stopSendingUbx();
                    break;
                }
                case 17: {
                    break;
                }
                default: {
                    ins.stopSending();
                    break;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ActiveDevices.setActive(DeviceType.GPSCommandSendActivity, false);
        super.onDestroy();
    }

    /**
     * Shows the progress of the command sending in the list.
     *
     * @param eventInfo
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LayerInfo eventInfo) {
        if (eventInfo == null)
            return;

        try {
            // 进度条
            String msg = eventInfo.getLabel();
            String result = "";
            // Level 2 means waiting: the first event shows "...", and each following one removes
            // the last row and shows a count, so three waits give "...", "...1", "...2".
            if (eventInfo.getLevel() == 2) {
                result = "...";
                if (waitCount > 0) {
                    result = "..." + StringFormat.formatWithLocale(Locale.ENGLISH, "%d", waitCount);
                    messageRows.remove(messageRows.size() - 1);
                }
                waitCount++;
            } else if (eventInfo.getLevel() == 3) {
                result = getString(R.string.string_cmdsent);
                sentCount++;
                waitCount = 0;
            } else if (eventInfo.getLevel() == 4) {
                // Level 4 counts as sent for the bestPosa output command and as a timeout
                // otherwise; both advance sentCount and reset the wait count.
                if (msg.equalsIgnoreCase(AppHelper.getString(R.string.command_function_set_bestPosa_output)))
                    result = getString(R.string.string_cmdsent);
                else
                    result = getString(R.string.string_timeout);
                sentCount++;
                waitCount = 0;
            } else if (eventInfo.getLevel() == 5) {
                // Level 5 replaces the text with the send-complete message and leaves Result empty
                // and the count unchanged.
                msg = getString(R.string.string_order_send_ok);
            } else if (eventInfo.getLevel() == 6) {
                msg = "!NAK!";
            } else {
                // Events of any other level are ignored.
                return;
            }

            // Capped at the total. With a total of 10, the tenth sent command shows 10. A zero
            // total is treated as 1.
            sentCount = Math.min(sentCount, progressTotal == 0 ? 1 : progressTotal);
            progressBar.setProgress(sentCount);
            setProgress(sentCount);
            setSecondaryProgress(sentCount);

            HashMap<String, String> orderMessage = null;

            String uid = String.valueOf(eventInfo.getId());

            // 根据UID判断是否已经存在
            for (int i = 0; i < messageRows.size(); i++) {
                HashMap<String, String> row = messageRows.get(i);
                String s = row.get("msgUID");
                if (s != null && s.equalsIgnoreCase(uid)) {
                    orderMessage = row;
                    break;
                }
            }

            if (orderMessage != null) {
                orderMessage.put("Message", msg);
                orderMessage.put("Result", result);
            } else {
                orderMessage = new HashMap<String, String>();
                orderMessage.put("Message", msg);
                orderMessage.put("Result", result);
                orderMessage.put("msgUID", uid);
                messageRows.add(orderMessage);
            }

            SimpleAdapter orderMsgAdapter = new SimpleAdapter(this, messageRows, R.layout.sendcmd_item,
                    new String[] {"Message", "Result"},
                    new int[] {R.id.textView_Message, R.id.textView_Result});
            settingsList.setAdapter(orderMsgAdapter);
            // Selecting the last row keeps the newest message in view.
            settingsList.setSelection(settingsList.getCount() - 1);

            // A level 5 event with id -1 and an empty original label closes the screen.
            if (uid.equalsIgnoreCase("-1") && eventInfo.getLevel() == 5) {
                if (eventInfo.getLabel().isEmpty())
                    finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
