/*
 * Main navigation screen for the dredge variant. It returns the same menu type for default, next
 * and previous, loads the device configurations at start-up, and reacts to state changes by survey
 * device type. Results of request code 1 carrying a point symbol are stored in the service
 * settings as the dredge reference point, angle and heading point. On the first resume, when
 * auto-open is enabled, it launches the dredge survey screen.
 */
package com.bratania.project.cubesp.drg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratania.PointSymbols.PointSymbol;
import com.bratania.base.LongOpDialog;
import com.bratania.cube.MainNavigationActivityBase;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.NtripConfig;
import com.bratania.cube.config.RadioBtConfig;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.config.TpsConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.rtk_setting.DeviceConfigApplier;
import com.bratania.survey.WorkMode;
import com.bratania.survey.cubesp.CustomizationManager;

import beltabex.BeltabexConfig;
import beltabex.CommConnection;
import beltabex.DeviceType;

import app.files.Point2D;

import app.activity.License;

import nmea.handlers2.GeyawSentenceHandler;

import device.SurveyDeviceManager;

import app.survey2.ServiceSettings;

import startup.StartupSettings;

import text.StringFormat;


import java.util.Locale;

public class CubeSP_DRG_MainActivity extends MainNavigationActivityBase
{
    /**
     * Cleared on the first resume so the survey screen is auto-opened at most once per activity
     * instance.
     */
    boolean firstResume =true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);




    }

    @Override
    protected MenuItemType defaultMenuType() {
        return MenuItemType.MENU_TYPE_CUBESP_MAIN;
    }

    @Override
    public MenuItemType getNextMenuType() {
        return MenuItemType.MENU_TYPE_CUBESP_MAIN;
    }

    @Override
    public MenuItemType getPreviousMenuType() {
        return MenuItemType.MENU_TYPE_CUBESP_MAIN;
    }

    @Override
    protected void onStateChanged() {
        SurveyDeviceType deviceType = SurveyDeviceManager.getInstance().getDeviceType();
        // True only when the license has expired and the customization is in points mode; only
        // then does the case below reconnect the Beltabex device.
        boolean licenseExpired = License.isExpired() && CustomizationManager.getInstance().isPointsMode();

        // Chooses by the device type's ordinal: 2 applies the primary mode, 3 the secondary mode,
        // and any other value does nothing.
        switch (deviceType.ordinal()) {
            case 2:
                applyPrimaryMode();
                // Needs a stored Bluetooth address. The device and connection mode from the
                // Beltabex config are set, and auto-connect is enabled.
                if (licenseExpired && !BeltabexConfig.getConfig().getBluetoothAddress().isEmpty()) {
                    DeviceType curDeviceType = BeltabexConfig.getConfig().getDeviceType();
                    int curConModeType = BeltabexConfig.getConfig().getConnectionMode();
                    CommConnection.getInstance().setDevice(curDeviceType, curConModeType);
                    CommConnection.getInstance().setAutoConnect(true);
                    BeltabexConfig config  = BeltabexConfig.getConfig();

                    // A connection is attempted only with a stored Bluetooth name, using a string
                    // of name and address joined by a pipe.
                    if (config.getBluetoothName().length() > 0) {
                        String deviceString = StringFormat.formatWithLocale(Locale.ENGLISH, "%s|%s", config.getBluetoothName(), config.getBluetoothAddress());
                        DeviceType curDeviceType1 = config.getDeviceType();
                        int curConModeType1 = config.getConnectionMode();

                        CommConnection comm =CommConnection.getInstance();
                        comm.setDevice(curDeviceType1, curConModeType1);
                        comm.connect(deviceString);
                    }
                }
                break;
            case 3:
                applySecondaryMode();
                break;
            default:
                break;
        }
    }

    /**
     * Loads the GPS, TPS, NTRIP, Beltabex and radio configurations before applying the device
     * configuration. It then sets the yaw offset from the yawtonorthazmcorrdeg setting, or 0 when
     * unset.
     */
    @Override
    protected void initConfigs() {
        GpsConfig.getInstance().loadConfig();
        TpsConfig.getInstance().load();
        NtripConfig.getInstance().loadConfig();

        BeltabexConfig.getConfig().load();

        RadioBtConfig.getInstance().load();

        DeviceConfigApplier.applyDeviceConfig();
        GeyawSentenceHandler.setYawOffset(ServiceSettings.getInstance().getDouble("yawtonorthazmcorrdeg", 0.0));

    }

    protected void showInitDialog() {

        MainActivityCallback onAppInitCallback = new MainActivityCallback(this);
        LongOpDialog.showMessage(this, getString(R.string.msg_appisinitializing), onAppInitCallback, false, true);
    }
    @Override
    protected void initViews()
    {
        super.initViews();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results of request code 1 with data are stored. The heading point falls back to
        // the symbol's reference point when its extras are absent, so a missing heading point is
        // saved equal to the reference point.
        if (requestCode == 1 && resultCode ==RESULT_OK&& data!=null)
        {

            PointSymbol oldsymbol  = PointSymbol.fromBundle(data.getBundleExtra("POINT_SYMBOL"));
           double newAngle = oldsymbol.getAngle(false);
             double headingPointx= data.getDoubleExtra("headingpointx", oldsymbol.getPoint(false).xCoord);
            double headingPointy= data.getDoubleExtra("headingpointy", oldsymbol.getPoint(false).yCoord);
Point2D refpoint =oldsymbol.getPoint(false);
            ServiceSettings.getInstance().putDouble("dredgeyrefpoint",refpoint.yCoord);
            ServiceSettings.getInstance().putDouble("dredgexrefpoint",refpoint.xCoord);
            ServiceSettings.getInstance().putDouble("dredgeangle",newAngle);
            ServiceSettings.getInstance().putDouble("dredgeyheadingpoint", headingPointy);
            ServiceSettings.getInstance().putDouble("dredgexheadingpoint", headingPointx);

            // All five values are written first and then saved once together.
            ServiceSettings.getInstance().save();
        }
    }





    @Override
    public void onResume() {
        super.onResume();
        setViewVisibility(R.id.bButton,View.GONE);
        setViewVisibility(R.id.ll_logo_cubeconnector,View.GONE);

        // Opens the survey in CUBESP_TELTANEX mode, only on the first resume and only when
        // auto-open is enabled.
        if (firstResume && StartupSettings.getInstance().isAutoOpenSurvey()) {
           firstResume =false;

           Intent survey2Intent =new Intent(this,CubeSP_DRG_MainSurveyActivity.class);
           // The work mode travels as its code in the SurveyWorkModeId extra.
           survey2Intent.putExtra("SurveyWorkModeId", WorkMode.WORK_MODE_CUBESP_TELTANEX.getCode());

           startActivity(survey2Intent);



        }
    }
}
