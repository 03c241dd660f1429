/*
 * Sets up one variant of the main navigation screen. It loads the GPS, TPS and NTRIP settings
 * before applying the device configuration, hides both logo rows, shows a six-button bottom bar
 * and moves between menus in a fixed ring of enum ordinals. Under a limited license it watches
 * device command responses on the main thread. A lever-arm or INS-baud reply of the expected shape
 * schedules a check that re-posts itself every second while the GPS command screen is active, then
 * shows a dialog asking for a GPS reset. The gpsHandler field acts as a guard, so no new check
 * chain starts while it is set.
 */
package com.bratania.cube;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.ar.core.Session;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.NtripConfig;
import com.bratania.cube.config.TpsConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.rtk_setting.DeviceConfigApplier;
import app.activity.AppHelper;
import app.activity.License;
import app.activity.LicenseState;
import app.crashreport.CrashlyticsHelper;
import app.devices3.ActiveDevices;
import events.StringPair;

public class MainNavigationActivityCube extends MainNavigationActivityBase {

    final static public int MAX_LOOP_COUNT_UNUSED;

    /**
     * Stays null until a reset prompt is scheduled. Once set, onEventMainThread starts no further
     * chain, and onDestroy uses it to drop pending callbacks.
     */
    protected Handler gpsHandler = null;
    /**
     * Latched true by the first SENSOR.LEVER_ARM event seen under a limited license. After that,
     * INS_BAUD replies no longer trigger the prompt.
     */
    protected boolean leverArmReceived = false;
    /**
     * While true, onEventMainThread schedules nothing. The delayed runnable clears it just before
     * building the dialog.
     */
    protected boolean gpsResetPending = false;

    private boolean navigationEnabled = true;

    private Session arSession = null;

    static {
        MAX_LOOP_COUNT_UNUSED = 0;
    }

    @Override
    protected void initConfigs() {

        // Carica le configurazioni GPS e TPS

        GpsConfig.getInstance().loadConfig();
        TpsConfig.getInstance().load();
        NtripConfig.getInstance().loadConfig();

        DeviceConfigApplier.applyDeviceConfig();

    }

    @Override
    protected void applyInitialLayout() {

        // Applica il layout e il comportamento iniziale specifico per ogni versione
        setViewVisibility(R.id.ll_logo_cubesp, View.GONE);
        setViewVisibility(R.id.ll_logo_cubeconnector, View.GONE);
        // Opens on the project menu, the same one defaultMenuType returns.
        selectMenu(MenuItemType.MENU_TYPE_PROJECT, true);

    }

    @Override
    protected void setupBottomBar() {

        // The base bar setup runs first, then this variant forces the bar visible and attaches
        // click handling to its six buttons.
        super.setupBottomBar();

        setViewVisibility(R.id.bottombtnbar, View.VISIBLE);
        bindClickListener(R.id.project);
        bindClickListener(R.id.device);
        bindClickListener(R.id.measure);
        bindClickListener(R.id.config);
        bindClickListener(R.id.correct);
        bindClickListener(R.id.tools);

    }

    @Override
    protected boolean isTopBarEnabled() {

        return super.isTopBarEnabled();

    }

    @Override
    protected void onStateChanged() {

        // State 2 selects primary mode and state 3 selects secondary mode. Any other state leaves
        // the current mode as it is.
        switch (LicenseState.currentState()) {

            case 2:
                applyPrimaryMode();
                break;

            case 3:
                applySecondaryMode();
                break;

        }

    }

    @Override
    protected MenuItemType defaultMenuType() {

        return MenuItemType.MENU_TYPE_PROJECT;

    }
    
    @Override
    public MenuItemType getNextMenuType() {
        // Relies on the declaration order of MenuItemType: ordinals 3 to 8 step forward through
        // the ring, and ordinal 8 wraps to PROJECT. An ordinal outside 3..8 also returns PROJECT,
        // so reordering the enum changes navigation.
        switch (getCurrentMenuType().ordinal()) {
        case 3:
            return MenuItemType.MENU_TYPE_DEVICE;
        case 4:
            return MenuItemType.MENU_TYPE_SURVEY;
        case 5:
            return MenuItemType.MENU_TYPE_SETTING;
        case 6:
            return MenuItemType.MENU_TYPE_ADJUST;
        case 7:
            return MenuItemType.MENU_TYPE_TOOLS;
        case 8:
            return MenuItemType.MENU_TYPE_PROJECT;
        default:
            return MenuItemType.MENU_TYPE_PROJECT;

        }
    }

    @Override
    public MenuItemType getPreviousMenuType() {
        // Mirror of getNextMenuType: ordinal 3 wraps back to TOOLS and ordinal 8 goes to ADJUST.
        // Ordinals outside 3..8 return PROJECT.
        switch (getCurrentMenuType().ordinal()) {
        case 3:
            return MenuItemType.MENU_TYPE_TOOLS;
        case 4:
            return MenuItemType.MENU_TYPE_PROJECT;
        case 5:
            return MenuItemType.MENU_TYPE_DEVICE;
        case 6:
            return MenuItemType.MENU_TYPE_SURVEY;
        case 7:
            return MenuItemType.MENU_TYPE_SETTING;
        case 8:
            return MenuItemType.MENU_TYPE_ADJUST;
        default:
            return MenuItemType.MENU_TYPE_PROJECT;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CrashlyticsHelper.setCrashKeys(this.getApplicationContext());

        int brandColor = AppHelper.BRAND_COLOR;

    }

    @Override
    protected void onDestroy() {

        int brandColor = AppHelper.BRAND_COLOR;

        // A handler exists only once a prompt was scheduled. Clearing it stops the self-re-posting
        // runnable from showing a dialog after the activity is gone.
        if (gpsHandler != null) {
            gpsHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();

    }

    @Override
    public void onEventMainThread(StringPair event) {

        // The base class sees every event, including null ones, before this variant's own checks.
        super.onEventMainThread(event);

        if (event == null) return;

        if (License.isLimited()) {

            // The second value is matched, ignoring case, as the command name. The first value is
            // read as the device reply.
            String comm = event.getSecond();

            boolean isLeverArm = comm.equalsIgnoreCase("SENSOR.LEVER_ARM");
            boolean isInsBaud = comm.equalsIgnoreCase("SENSOR.INS_BAUD");

            leverArmReceived |= isLeverArm;

            // Starts a prompt chain only when no handler exists yet and no reset is pending.
            if ((isLeverArm || isInsBaud) && (gpsHandler == null) && !gpsResetPending) {

                String resp = event.getFirst();

                boolean expectedResponse = false;

                if (isLeverArm) {

                    // A lever-arm reply counts when it has an empty field ("||"), an all-zero
                    // triple, or ends with ",OK". For example, "0|0|0,OK" matches, while
                    // "1.2|0.5|0.3" does not, so no prompt appears.
                    expectedResponse = (resp.contains("||")) || (resp.contains("0|0|0")) || (resp.endsWith(",OK"));

                } else {

                    // The INS-baud reply text is ignored. It triggers the prompt only if no
                    // lever-arm event has been seen yet.
                    expectedResponse = !leverArmReceived;

                }

                if (expectedResponse) {

                    // Bound to the main looper so the dialog is always built on the UI thread.
                    gpsHandler = new Handler(Looper.getMainLooper());

                    gpsHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            // wait until the GPS command screen is closed
                            if (ActiveDevices.isActive(ActiveDevices.DeviceType.GPSCommandSendActivity)) {

                                // Re-posts this same runnable every 1000 ms until the GPS command
                                // screen is no longer active.
                                gpsHandler.postDelayed(this, 1000);

                                return;

                            }

                            gpsResetPending = false;

                            AlertDialog.Builder builder = new AlertDialog.Builder(MainNavigationActivityCube.this);

                            builder.setIcon(R.drawable.adjust_sensor_bratania);
                            builder.setTitle(R.string.alert_title_gpsresetreq);

                            String msg = getString(R.string.alert_msg_gpsresetreq1);

                            // Joins the message parts with a newline after a part ending in a
                            // period and with a space otherwise. For example, if the first part
                            // ends with "." the second part starts on a new line.
                            msg += msg.endsWith(".") ? "\n" : " ";
                            msg += getString(R.string.alert_msg_gpsresetreq2);
                            // Same joining rule as above, written with the test inverted.
                            msg += !msg.endsWith(".") ? " " : "\n";
                            msg += getString(R.string.alert_msg_gpsresetreq3);
                            msg += "\n\n";
                            msg += getString(R.string.alert_msg_gpsresetreq4);

                            builder.setMessage(msg);
                            // Not cancelable, so the user must choose OK or Cancel to close it.
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.button_ok, new GpsResetDialogClickListener(MainNavigationActivityCube.this));
                            builder.setNegativeButton(R.string.button_cancel, new DialogDismissClickListener(MainNavigationActivityCube.this));

                            builder.create().show();

                        }

                    }, 1000);

                }

            }

        }

    }

    @Override
    protected void onResume() {

        super.onResume();

        int brandColor = AppHelper.BRAND_COLOR;

    }

}
