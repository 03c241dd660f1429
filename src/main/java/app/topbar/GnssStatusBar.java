/*
 * Hosts a GNSS status top bar as a fragment in the given activity and decides which status panels
 * it displays. showTopBar finds the fragment by its tag or adds a new one, then wraps the listener
 * in a GpsStatusRouter. removeTopBar and restoreTopBar hide and show that same fragment.
 * updateStatusPanels binds the device- and licence-dependent panel set once, guarded by
 * initialized, and recomputes the sensor panel on every call. Every other method does nothing
 * until showTopBar has set topBar, and all methods except refreshTopBar catch and print their
 * exceptions.
 */
package app.topbar;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.activity.License;
import app.gnss.ui.GpsStatusRouter;
import app.survey2.ServiceSettings;

import com.bratania.base.GeoEventBaseActivity;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.survey.GpsTopBarFragment;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.ViewStatusPanels.gps.GPSStatusPanel;
import com.bratania.survey.ViewStatusPanels.gps.GpsStatusType;
import com.bratania.survey.cubesp.CustomizationManager;

import gnss.receiver.ReceiverBase;

public class GnssStatusBar
  {
  /**
   * Supplies the fragment manager for transactions and the resources used to size the sensor
   * panel.
   */
  private final GeoEventBaseActivity          activity;
  private final GpsStatusRouter.GpsActions    listener;
  /**
   * Stays null until showTopBar runs; every other method checks it first.
   */
  private GpsTopBarFragment                   topBar;
  /**
   * Stays true until the first updateStatusPanels call that finds the fragment's view; only a new
   * instance sets it back to true.
   */
  private boolean                             initialized;


  public GnssStatusBar(GeoEventBaseActivity activity, GpsStatusRouter.GpsActions listener)
    {
    this.activity    = activity;
    this.listener    = listener;
    this.initialized = true;
    this.topBar      = null;
    }


  /**
   * Hides the fragment rather than removing it, so restoreTopBar can show the same instance again;
   * the visibility check avoids committing a redundant hide.
   */
  public void removeTopBar()
    {
    try
      {
      if (this.topBar != null && this.topBar.isAdded() && !this.topBar.isHidden())
        {
        FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
        ft.hide(this.topBar);
        // commitAllowingStateLoss does not throw when the activity has already saved its state,
        // but the change may then be lost on restore.
        ft.commitAllowingStateLoss();
        }
      }
    catch (Exception e) { e.printStackTrace(); }
    }


  public void showTopBar(boolean hideBackBtn, boolean hideSwitchToTPSBtn)
    {
    try
      {
      FragmentManager fm = this.activity.getSupportFragmentManager();
      if (this.topBar == null)
        {
        // Reuses a fragment that the manager already holds under this tag, for example after the
        // activity is recreated, so no second copy is added; in that case this call's two hide
        // flags are not applied.
        this.topBar = (GpsTopBarFragment) fm.findFragmentByTag("TAGGNSSTopBar");
        if (this.topBar == null)
          {
          this.topBar = new GpsTopBarFragment();
          Bundle args = new Bundle();
          args.putBoolean("hidebackbtn", hideBackBtn);
          args.putBoolean("hideswitchtotsbtn", hideSwitchToTPSBtn);
          this.topBar.setArguments(args);
          FragmentTransaction ft = fm.beginTransaction();
          ft.add(R.id.gnss_top_bar_container, this.topBar, "TAGGNSSTopBar");
          ft.commitAllowingStateLoss();
          }
        }
      // A new router is set on every call, so a reused fragment also reports to the current
      // listener.
      GpsStatusRouter router = new GpsStatusRouter(this.listener);
      this.topBar.setListener(router);
      }
    catch (Exception e) { e.printStackTrace(); }
    }


  /**
   * Has no try/catch, unlike the other methods, so exceptions from invalidateAll reach the caller.
   */
  public void refreshTopBar()
    {
    if (this.topBar != null)
      this.topBar.invalidateAll();
    }


  /**
   * Shows the fragment only when it is added and hidden, which undoes removeTopBar.
   */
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
   * Update configuration of GPS top bar panels
   */
  public void updateStatusPanels()
    {
    boolean showGPSCompass, showGPSTilt;

    try
      {
      // The add transaction is not committed at once, so the view may still be null right after
      // showTopBar; the call then does nothing and initialized stays true, so a later call does
      // the binding.
      if (this.topBar != null && this.topBar.getView() != null)
        {
        // Check compass and tilt usage
        switch (ReceiverBase.ensureInstance().deviceInfo.sensorType.ordinal())
          {
          // Mapped by ordinal position of the receiver's level sensor: 1 (e-bubble) is compass only,
          // 2 (incline) is compass and tilt, no sensor is neither. Reordering the sensor enum's
          // constants changes this mapping.
          case 1:                  showGPSCompass = true;  showGPSTilt = false; break;
          case 2:                  showGPSCompass = true;  showGPSTilt = true; break;
          default:                 showGPSCompass = false; showGPSTilt = false; break;
          }

        // Show/hide panels including coordinates according to device and license state
        GpsDeviceType deviceType = GpsConfig.getInstance().getDeviceModel();
        if (this.initialized)
          {
          // When isNotCoreType() returns true, the RTCM panel is bound and the sensor panel is
          // left alone; otherwise both are hidden.
          boolean isCoreType = deviceType.isNotCoreType();
          boolean hideBattery = deviceType.isBrataniaS70GUBloxRtk() ||  // battery icon unavailable with those receivers
                                deviceType.isBrataniaS70UBloxM8t() ||
                                deviceType.isGenericNmea() ||
                                deviceType.isBrataniaSC2000() ||
                                deviceType.isStGps() ||
                                deviceType.isSouthOrS9v1();

          // Create top bar panels available for all licences
          this.initialized = false;
          // initialized is already false at this point. If a bindGpsPanel call throws, the
          // exception is caught below and the partial set is never rebuilt.
          this.topBar.bindGpsPanel(R.id.gnssbox_backbtn_panel, GpsStatusType.ctBackBtn);
          // The four panels here are bound for every licence, though the switch-to-TPS panel is
          // decided again further down.
          this.topBar.bindGpsPanel(R.id.gnssbox_rms_panel, GpsStatusType.ctRMS);
          this.topBar.bindGpsPanel(R.id.gnssbox_fix_panel, GpsStatusType.ctFixStatusAndSatInfo);
          this.topBar.bindGpsPanel(R.id.gnssbox_switchtotps_panel, GpsStatusType.ctSwitchToTPS);

          // The following top bar panels will be showed, hided or eventually eliminated from GpsTopBar
          if (isCoreType)
            this.topBar.bindGpsPanel(R.id.gnssbox_rtcm_panel, GpsStatusType.ctRTCMInfo);
          else
            this.topBar.setPanelHidden(R.id.gnssbox_rtcm_panel, true);
          if (!isCoreType)
            this.topBar.setPanelHidden(R.id.gnssbox_sensor_panel, true);
          this.topBar.bindGpsPanel(R.id.gnssbox_sat_panel, GpsStatusType.ctSatInfo);
          if (!hideBattery)
            this.topBar.bindGpsPanel(R.id.gnssbox_battery_panel, GpsStatusType.ctBatteryInfo);
          else
            this.topBar.setPanelHidden(R.id.gnssbox_battery_panel, true);
          // BELTABEX status needs both License.isExpired() and points mode.
          if (License.isExpired() && CustomizationManager.getInstance().isPointsMode())
            this.topBar.bindGpsPanel(R.id.gnssbox_can2btstatus_panel, GpsStatusType.ctBELTABEXStatus);
          else
            this.topBar.setPanelHidden(R.id.gnssbox_can2btstatus_panel, true);

          // Sets the final state of the switch-to-TPS panel: it is rebound only for a non-trial
          // offline licence and hidden otherwise, even though it was bound above.
          if (!License.isTrial() && License.isOffline())
            this.topBar.bindGpsPanel(R.id.gnssbox_switchtotps_panel, GpsStatusType.ctSwitchToTPS);
          else
            this.topBar.setPanelHidden(R.id.gnssbox_switchtotps_panel, true);
          // Chooses the coordinate panel: an expired licence gives ENZ unless a stakeout setting
          // hides it, trial gives LLH, and any other state gives ENZ.
          if (License.isExpired())
            {
            boolean cubeSPTeltanexMode = WorkModeManager.getInstance().getActiveMode() == WorkMode.WORK_MODE_CUBESP_TELTANEX;
            // A missing key reads as "" and so does not hide anything; only the exact value "yes"
            // does.
            boolean hideCoordsInStkt = ServiceSettings.getInstance().getString("hidecoordinstkout", "").equals("yes");
            boolean hideCurrPosOutOfStkt = ServiceSettings.getInstance().getString("hidecurrposoutofstakeout", "").equals("yes");
            // Teltanex mode follows hidecoordinstkout. Every other mode follows
            // hidecurrposoutofstakeout.
            if ((hideCoordsInStkt && cubeSPTeltanexMode) || (hideCurrPosOutOfStkt && !cubeSPTeltanexMode))
              // Hide coordinates in this case
              this.topBar.setPanelHidden(R.id.gnssbox_coords, true);
            else
              this.topBar.bindGpsPanel(R.id.gnssbox_coords, GpsStatusType.ctCoordsENZ);
            }
          else if (License.isTrial())
            this.topBar.bindGpsPanel(R.id.gnssbox_coords, GpsStatusType.ctCoordsLLH);
          else
            this.topBar.bindGpsPanel(R.id.gnssbox_coords, GpsStatusType.ctCoordsENZ);
          }

        // Create tilt sensor panel if enabled in configuration and licence state requests it
        boolean showSensorPanelOnScreen;

        // This check runs on every call, outside the one-time block. For example, with no trial or
        // expired licence, the config flag on and sensor ordinal 0, both sensor flags are false
        // and the panel is hidden.
        if (License.isTrial())
          showSensorPanelOnScreen = false;
        else if (License.isExpired())
          {
          String licenceCode = CustomizationManager.getInstance().getCode();
          if (licenceCode.equals("STD-ROOFTROLLEY") || licenceCode.equals("STD-DREDGE"))
            showSensorPanelOnScreen = SystemConfig.getInstance().isShowTiltAngleOnScreen();
          else
            {
            // RTK or SC600 receivers show the panel whatever the licence code is.
            showSensorPanelOnScreen = (deviceType.isRtkReceiver() || deviceType.isBrataniaSC600()); // with rtk card or sc600 receivers
            if (!showSensorPanelOnScreen) // otherwise only with these profiles
              switch (licenceCode)
                {
                case "STD-BYROWS":
                case "STD-BYPTS":
                case "STD-BYPTS-NOAB":
                // The four codes fall through to one assignment; any other code leaves the value
                // false.
                case "STD-POSINCAZMCHK": showSensorPanelOnScreen = true;
                default:                 { }
                }
            }
          }
        else
          {
          showSensorPanelOnScreen = SystemConfig.getInstance().isShowTiltAngleOnScreen();
          if (showSensorPanelOnScreen)
            showSensorPanelOnScreen = showGPSCompass || showGPSTilt;
          }
        if (showSensorPanelOnScreen)
          {
          GPSStatusPanel panel = this.topBar.findPanel(R.id.gnssbox_sensor_hrzinfo);
          // Binds only when the slot is empty or holds another panel type, so repeated calls do
          // not rebind it.
          if (panel == null || panel.getPanelType() != GpsStatusType.ctSensorHPanel)
            {
            View panelInfoHrz = this.topBar.bindGpsPanel(R.id.gnssbox_sensor_hrzinfo, GpsStatusType.ctSensorHPanel);
            if (panelInfoHrz != null)
              {
              if (License.isExpired())
                {
                // The height is the 32sp font size in pixels plus 8 px; if the dimension resolves
                // to 96 px, the panel is 104 px high.
                int thisHeight = this.activity.getResources().getDimensionPixelSize(R.dimen.font_size_32sp);
                panelInfoHrz.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, thisHeight + 8));
                }
              }
            }
          // Unhides explicitly, because an earlier call may have hidden this panel.
          this.topBar.setPanelHidden(R.id.gnssbox_sensor_hrzinfo, false);
          }
        else
          this.topBar.setPanelHidden(R.id.gnssbox_sensor_hrzinfo, true);
        }
      }
    catch (Exception e) { e.printStackTrace(); }
    }
  }
