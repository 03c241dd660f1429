/*
 * Turns tap events from the GNSS status top bar into actions. The zone id in the event bundle
 * decides whether to call the GpsActions owner or to change the tapped panel's display type
 * directly. The owner is held weakly, so each call first checks that it still exists and does
 * nothing once it has been collected. Several zones depend on License state: trial licences skip
 * TPS switching, RMS, acquisition mode and Bluetooth status, and always get the LLH coordinate
 * view.
 */
package app.gnss.ui;

import android.os.Bundle;
import android.view.View;

import com.bratania.cube.v5.R;
import com.bratania.survey.GpsTopBarFragment;
import com.bratania.survey.ViewStatusPanels.gps.GPSStatusPanel;
import com.bratania.survey.ViewStatusPanels.gps.GpsStatusType;

import java.lang.ref.WeakReference;

import app.activity.License;
import unnamed.AntennaCodes;

/**
 * Router for status panels
 */
public class GpsStatusRouter implements GpsTopBarFragment.GpsTopBarListener {

    /**
     * Callbacks the router invokes on its owner. isRunning is called for RTCM panel taps and
     * isTpsMode for switch-to-TPS taps, and the router never uses the boolean either one returns.
     */
    public interface GpsActions {

        /**
         * Back button clicked
         */
        void onBackPressed();

        /**
         * RTCM panel clicked
         */
        boolean isRunning();

        /**
         * Acquisition mode panel clicked
         */
        void onAcqModePanelClicked(View sender);

        /**
         * Sensor panel clicked
         */
        void onSensorPanelClicked(View sender);

        /**
         * Bluetooth status clicked
         */
        void onBluetoothStatusClicked();

        /**
         * RMS clicked
         */
        void onRmsClicked();

        /**
         * Fix clicked
         */
        void onFixClicked();

        /**
         * Orizontal info clicked
         */
        void onHrzInfoClicked();

        /**
         * Switch to TPS panel clicked
         */
        boolean isTpsMode();
    }

    /**
     * Weak reference to the controller
     */
    private final WeakReference<GpsActions> owner;

    /**
     * Router constructor
     */
    public GpsStatusRouter(GpsActions owner) {
        // The weak reference stops the router from keeping its owner alive, so get() may later
        // return null.
        this.owner = new WeakReference<GpsActions>(owner);
    }

    public void onPanelTapped(GPSStatusPanel sender, int eventType, Bundle userInfo) {
        // Only taps (event 2, the top bars send it; ordinal 1) that carry a bundle are handled; everything
        // else is ignored.
        if ((AntennaCodes.ordinalOf(eventType) == 1) && (userInfo != null)) {
            // getInt gives 0 when the key is absent, and Android resource ids are non-zero, so
            // such a bundle matches no case.
            final int zoneId = userInfo.getInt("zoneid");
            switch (zoneId) {
                case R.id.gnssbox_switchtotps_panel:
                    if (!License.isTrial() && owner.get() != null) owner.get().isTpsMode();
                    break;
                case R.id.gnssbox_backbtn_panel:
                    if (owner.get() != null) owner.get().onBackPressed();
                    break;
                case R.id.gnssbox_rms_panel:
                    if (!License.isTrial()) {
                        if (sender.isLongPressed()) {
                            // On a long press with licence version 5 or higher, the RMS panel
                            // swaps its own display instead of calling the owner. For example,
                            // ctRMS becomes ctLatLonRMS, and ctLatLonRMS or any other type becomes
                            // ctRMS.
                            if (License.isTrial() || License.isVersionHigherOrEqualThan(5)) {
                                if (sender.getPanelType() == GpsStatusType.ctRMS) {
                                    sender.setPanelType(GpsStatusType.ctLatLonRMS);
                                } else {
                                    sender.setPanelType(GpsStatusType.ctRMS);
                                }
                            } else {
                                // A long press on a lower licence version behaves like a short
                                // tap.
                                if (owner.get() != null) owner.get().onRmsClicked();
                            }
                        } else {
                            if (owner.get() != null) owner.get().onRmsClicked();
                        }

                    }
                    break;
                case R.id.gnssbox_fix_panel:
                // Fix and satellite panels share one handler.
                case R.id.gnssbox_sat_panel:
                    if (owner.get() != null) owner.get().onFixClicked();
                    break;
                case R.id.gnssbox_rtcm_panel:
                    if (owner.get() != null) owner.get().isRunning();
                    break;
                case R.id.gnssbox_acqmode_panel:
                    if (!License.isTrial() && owner.get() != null)
                        owner.get().onAcqModePanelClicked(sender);
                    break;
                case R.id.gnssbox_coords:
                    if (!License.isTrial()) {
                        // Without a trial licence, taps cycle the coordinate view from UTM to ENZ
                        // and from ENZ to LLH. LLH and any other type keep their current type.
                        switch (sender.getPanelType()) {
                            case ctCoordsLLH:

                                break;
                            case ctCoordsUTM:
                                sender.setPanelType(GpsStatusType.ctCoordsENZ);
                                break;
                            case ctCoordsENZ:
                                sender.setPanelType(GpsStatusType.ctCoordsLLH);
                                break;
                            default:

                                break;
                        }
                        // Redraws the panel after every coordinate tap, even when the type did not
                        // change.
                        sender.invalidate();
                    } else {
                        // Trial licences are set back to the LLH view on each tap.
                        sender.setPanelType(GpsStatusType.ctCoordsLLH);
                        sender.invalidate();
                    }

                    break;
                case R.id.gnssbox_can2btstatus_panel:
                    if (!License.isTrial() && owner.get() != null)
                        owner.get().onBluetoothStatusClicked();
                    break;
                case R.id.gnssbox_sensor_panel:
                    if (owner.get() != null) owner.get().onSensorPanelClicked(sender);
                    break;
                case R.id.gnssbox_sensor_hrzpanel:
                case R.id.gnssbox_sensor_hrzinfo:
                    // Both horizontal sensor zones call onHrzInfoClicked, and only when
                    // License.isLimited() is true.
                    if (License.isLimited() && owner.get() != null)
                        owner.get().onHrzInfoClicked();
                    break;
                default:
                    break;
            }
        }
    }
}
