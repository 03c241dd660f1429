/*
 * Sends taps on the TPS status top bar either to the TpsActions owner or to the tapped panel
 * itself, chosen by the zone id in the event bundle. The owner is held through a weak reference,
 * and each callback is skipped once that reference has been cleared. No zone here checks the
 * licence.
 */
package app.gnss.ui;

import android.os.Bundle;
import android.view.View;

import com.bratania.cube.v5.R;
import com.bratania.survey.TpsTopBarFragment;
import com.bratania.survey.ViewStatusPanels.tps.TPSStatusPanel;
import com.bratania.survey.ViewStatusPanels.tps.TpsStatusType;

import java.lang.ref.WeakReference;

import unnamed.AntennaCodes;

/**
 * Router for status panels
 */
public class TpsStatusRouter implements TpsTopBarFragment.TpsTopBarListener {

    /**
     * Callbacks the router invokes on its owner. The router does not use the boolean that
     * switchToGps returns.
     */
    public interface TpsActions {

        /**
         * Back button has been clicked
         */
        void onBackClicked();

        /**
         * Try to switch to GPS. Returns true if the action has been performed
         */
        boolean switchToGps();

        /**
         * Face info panel clicked
         */
        void onFaceInfoClicked();

        /**
         * Lock status icon clicked
         */
        void onLockStatusClicked();

        /**
         * Open control panel clicked
         */
        void onOpenCtrlPanel(View sender);
    }

    /**
     * Weak reference to the controller
     */
    private final WeakReference<TpsActions> owner;

    /**
     * Router constructor
     */
    public TpsStatusRouter(TpsActions owner) {
        // The weak reference stops the router from keeping its owner alive, so get() may later
        // return null.
        this.owner = new WeakReference<TpsActions>(owner);
    }

    public void onPanelTapped(TPSStatusPanel sender, int eventType, Bundle userInfo) {
        // Only taps (event 2, the top bars send it; ordinal 1) that carry a bundle are handled.
        if ((AntennaCodes.ordinalOf(eventType) == 1) && (userInfo != null)) {
            // A missing key gives 0, which matches no zone and falls through to default.
            final int zoneId = userInfo.getInt("zoneid");
            switch (zoneId) {
                case R.id.tpsbox_faceinfo_panel:
                    if (owner.get() != null) owner.get().onFaceInfoClicked();
                    break;
                case R.id.tpsbox_switchtogps_panel:
                    if (owner.get() != null) owner.get().switchToGps();
                    break;
                case R.id.tpsbox_backbtn_panel:
                    if (owner.get() != null) owner.get().onBackClicked();
                    break;
                case R.id.tpsbox_lockstatus_panel:
                    if (owner.get() != null) owner.get().onLockStatusClicked();
                    break;
                case R.id.tpsbox_btnopenctrlpanel_panel:
                    // onOpenCtrlPanel is the only callback here that receives the tapped panel.
                    if (owner.get() != null) owner.get().onOpenCtrlPanel(sender);
                    break;
                case R.id.tpsbox_info:
                    // The info zone steps through display types: UTM goes to ENZ, and ENZ goes to
                    // ctActiveStn. ctInstrInfo, ctActiveStn and any other type stay unchanged, so
                    // repeated taps stop at the active-station view.
                    switch (sender.getPanelType()) {
                        case ctInstrInfo:
                            break;
                        case ctCoordsUTM:
                            sender.setPanelType(TpsStatusType.ctCoordsENZ);
                            break;
                        case ctCoordsENZ:
                            sender.setPanelType(TpsStatusType.ctActiveStn);
                            break;
                        default:
                            break;
                    }
                    // Redraws after every info tap, whether or not the type changed.
                    sender.invalidate();
                    break;
                default:
                    break;
            }
        }
    }
}
