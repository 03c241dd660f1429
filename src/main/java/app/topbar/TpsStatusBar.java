/*
 * Hosts a total-station status top bar as a fragment under the tag "TAGTPSTopBar" and sends its
 * button actions through a TpsStatusRouter. The actions go to the given callbacks or, when those
 * are null, to a WeakCallbacks tied to the activity. showTopBar must run first, because the other
 * methods do nothing while topBar is null. updateStatusPanels binds the fixed panel set once, then
 * on each call hides or shows the face, lock and battery panels by what the current instrument
 * driver supports.
 */
package app.topbar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.activity.License;
import app.gnss.ui.TpsStatusRouter;
import app.instrument.DriverProperty;
import app.instrument.TotalStationDriver;
import app.store.BluetoothController;

import com.bratania.base.GeoEventBaseActivity;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.v5.R;
import com.bratania.survey.TSControlPanelActivity;
import com.bratania.survey.TpsTopBarFragment;
import com.bratania.survey.ViewStatusPanels.tps.TpsStatusType;

import java.lang.ref.WeakReference;

import device.SurveyDeviceManager;
import device.GpsConnectionState;

public class TpsStatusBar
    {
    private final GeoEventBaseActivity          activity;
    private       TpsStatusRouter.TpsActions    callbacks;
    private       TpsTopBarFragment             topBar;
    private       boolean                       initialized;


    /**
     * Holds the activity only weakly, so the callbacks do not keep it alive; each handler gets the
     * reference again and checks it for null before use.
     */
    public static final class WeakCallbacks implements TpsStatusRouter.TpsActions
      {
      private final WeakReference<GeoEventBaseActivity> activityRef;

      public WeakCallbacks(GeoEventBaseActivity activity)
        {
        this.activityRef = new WeakReference<>(activity);
        }

      @Override
      public void onOpenCtrlPanel(View view)
          {
          // Opens the control panel only for a live activity and when
          // GpsConnectionState.isConnected(false) passes.
          if (this.activityRef.get() != null && !this.activityRef.get().isDestroyed() && GpsConnectionState.isConnected(false))
            {
            Intent intent = new Intent(activityRef.get(), TSControlPanelActivity.class);
            activityRef.get().startActivity(intent);
            }
          }

      @Override
      public void onLockStatusClicked()
        {
        if (this.activityRef.get() != null)
          activityRef.get().isDestroyed();
        }

      @Override
      public void onBackClicked()
        {
        // The back button finishes the host activity, but only while it is still alive.
        if (this.activityRef.get() != null && !this.activityRef.get().isDestroyed())
          this.activityRef.get().finish();
        }

      @Override
      public void onFaceInfoClicked()
        {
        if (this.activityRef.get() != null && !this.activityRef.get().isDestroyed())
          {
          // A pending face change is handled first; changeFace(true) is requested only when
          // handlePendingFaceChange returns false.
          if (!BluetoothController.getInstance().handlePendingFaceChange())
              BluetoothController.getInstance().changeFace(true);
          }
        }

      @Override
      public boolean switchToGps()
        {
        // Switches the survey device to GPS only while the activity is alive, yet returns true in
        // either case.
        if (this.activityRef.get() != null && !this.activityRef.get().isDestroyed())
          SurveyDeviceManager.getInstance().setDeviceType(SurveyDeviceType.GPS);
        return true;
        }
      }


    public TpsStatusBar(GeoEventBaseActivity activity, TpsStatusRouter.TpsActions callbacks)
      {
      this.activity    = activity;
      this.callbacks   = callbacks;
      // Ensures the router built in showTopBar always has a non-null target.
      if (this.callbacks == null)
        this.callbacks = new WeakCallbacks(activity);  // ensure non-null callbacks at the end
      this.initialized = true;
      this.topBar      = null;
      }


    /**
     * Hides without removing, so restoreTopBar can bring back the same fragment.
     */
    public void removeTopBar()
      {
      try
        {
        if (this.topBar != null && this.topBar.isAdded() && !this.topBar.isHidden())
          {
          FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
          ft.hide(this.topBar);
          ft.commitAllowingStateLoss();
          }
        }
      catch (Exception e) { e.printStackTrace(); }
      }


    public void showTopBar(boolean hideBackBtn, boolean hideSwitchToGPSBtn, boolean hideOpenCtrlPanelBtn)
      {
      try
        {
        FragmentManager fm = this.activity.getSupportFragmentManager();
        if (this.topBar == null)
          {
          // When the fragment is found by its tag, the three hide flags of this call are not
          // applied.
          this.topBar = (TpsTopBarFragment) fm.findFragmentByTag("TAGTPSTopBar");
          if (this.topBar == null)
            {
            this.topBar = new TpsTopBarFragment();
            Bundle args = new Bundle();
            args.putBoolean("hidebackbtn", hideBackBtn);
            args.putBoolean("hideswitchtogpsbtn", hideSwitchToGPSBtn);
            args.putBoolean("hideopenctrlpanelbtn", hideOpenCtrlPanelBtn);
            this.topBar.setArguments(args);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.tps_top_bar_container, this.topBar, "TAGTPSTopBar");
            ft.commitAllowingStateLoss();
            }
          }
        // Rebuilt on every call, so a reused fragment reports to the current callbacks.
        TpsStatusRouter router = new TpsStatusRouter(this.callbacks);
        this.topBar.setListener(router);
        }
      catch (Exception e) { e.printStackTrace(); }
      }


    public void refreshTopBar()
      {
      if (this.topBar != null)
        this.topBar.invalidateAll();
      }


    public void restoreTopBar()
      {
      try
        {
        if (this.topBar != null && this.topBar.isAdded() && this.topBar.isHidden())
          {
          FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
          ft.show(this.topBar);
          ft.commitAllowingStateLoss();
          }
        }
      catch (Exception e) { e.printStackTrace(); }
      }


    /**
     * Update configuration of TPS top bar panels
     */
    public void updateStatusPanels()
      {
      TotalStationDriver tsDriver;

      try
        {
        // Does nothing until the fragment's view exists; initialized then stays true, so a later
        // call does the binding.
        if (this.topBar != null && this.topBar.getView() != null)
          {
          if (this.initialized)
            {
            // Cleared before binding, so a throw partway through leaves the remaining panels
            // unbound for good.
            this.initialized = false;

            // Create top bar panels available for all licences
            topBar.bindTpsPanel(R.id.tpsbox_backbtn_panel, TpsStatusType.ctBackBtn);
            topBar.bindTpsPanel(R.id.tpsbox_measinfo_panel, TpsStatusType.ctMeasInfo);
            topBar.bindTpsPanel(R.id.tpsbox_faceinfo_panel, TpsStatusType.ctFaceInfo);
            topBar.bindTpsPanel(R.id.tpsbox_btnopenctrlpanel_panel, TpsStatusType.ctControlPanelBtn);
            topBar.bindTpsPanel(R.id.tpsbox_battery_panel, TpsStatusType.ctBatteryInfo);
            topBar.bindTpsPanel(R.id.tpsbox_lockstatus_panel, TpsStatusType.ctLockStatus);
            topBar.bindTpsPanel(R.id.tpsbox_info, TpsStatusType.ctActiveStn);

            // The switch-to-GPS button is bound only when License.isBlocked() returns true.
            if (License.isBlocked())
              topBar.bindTpsPanel(R.id.tpsbox_switchtogps_panel, TpsStatusType.ctSwitchToGPS);
            else
              topBar.setPanelHidden(R.id.tpsbox_switchtogps_panel, true);
            }

          // Show panels according to instrument capabilities
          tsDriver = SurveyDeviceManager.getInstance().getDriver();
          // With no driver, these panels keep whatever visibility they already had.
          if (tsDriver != null)
            {
            // Motor support governs both the face and lock panels; for example, a driver without
            // Motor but with BatteryLevel hides those two and shows the battery panel.
            topBar.setPanelHidden(R.id.tpsbox_faceinfo_panel, !tsDriver.isPropertySupported(DriverProperty.Motor));
            topBar.setPanelHidden(R.id.tpsbox_lockstatus_panel, !tsDriver.isPropertySupported(DriverProperty.Motor));
            topBar.setPanelHidden(R.id.tpsbox_battery_panel, tsDriver.isPropertySupported(DriverProperty.BatteryLevel) ? false : true);
            }
          }
        }
      catch (Exception e) { e.printStackTrace(); }
      }
    }
