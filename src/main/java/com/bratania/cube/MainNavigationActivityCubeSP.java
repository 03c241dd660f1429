/*
 * Sets up another variant of the main navigation screen. After applying the device configuration
 * it sets the yaw offset from a stored setting, shows only this variant's logo, hides the bottom
 * bar and keeps every menu move on the main CUBESP menu. On a state change it picks a mode from
 * the survey device type. For the primary type with an expired license in points mode, it
 * reconnects the saved Bluetooth device.
 */
package com.bratania.cube;

import android.os.Bundle;
import android.view.View;

import com.bratania.device.activity.beltabex.BELTABEXDeviceConnectActivity;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.v5.R;
import com.bratania.device.rtk_setting.DeviceConfigApplier;
import com.bratania.survey.cubesp.CustomizationManager;
import beltabex.BeltabexConfig;
import beltabex.CommConnection;
import beltabex.DeviceType;
import nmea.handlers2.GeyawSentenceHandler;
import app.survey2.ServiceSettings;
import app.activity.License;
import device.SurveyDeviceManager;
import text.StringFormat;

import java.util.Locale;

public class MainNavigationActivityCubeSP extends MainNavigationActivityBase {

    @Override
    protected void initConfigs() {

        DeviceConfigApplier.applyDeviceConfig();

        // Uses 0.0 degrees when the setting is absent.
        GeyawSentenceHandler.setYawOffset(ServiceSettings.getInstance().getDouble("yawtonorthazmcorrdeg", 0.0d));

    }

    @Override
    protected void applyInitialLayout() {

        // Applica il layout e il comportamento iniziale specifico per ogni versione
        setViewVisibility(R.id.ll_logo_cubesp, View.VISIBLE);
        setViewVisibility(R.id.ll_logo_cubeconnector, View.GONE);
        selectMenu(MenuItemType.MENU_TYPE_CUBESP_MAIN, true);

    }

    @Override
    protected void setupBottomBar() {

        super.setupBottomBar();

        // With the bottom bar hidden, the main menu and the top bar are the only navigation.
        setViewVisibility(R.id.bottombtnbar, View.GONE);

    }

    @Override
    protected boolean isTopBarEnabled() {

        // The top bar is also shown while the BELTABEX connect screen is resumed.
        return super.isTopBarEnabled() || BELTABEXDeviceConnectActivity.resumed;

    }

    @Override
    protected void onStateChanged() {

        SurveyDeviceType surveyDevice = SurveyDeviceManager.getInstance().getDeviceType();

        // Points mode needs both an expired license and the customization flag.
        boolean pointsMode = License.isExpired() && CustomizationManager.getInstance().isPointsMode();

        // Ordinal 2 selects primary mode and ordinal 3 selects secondary mode. Other device types
        // change nothing.
        switch (surveyDevice.ordinal()) {

            case 2:
                applyPrimaryMode();

                if(pointsMode){

                    BeltabexConfig cfgNew = BeltabexConfig.getConfig();

                    // With no saved Bluetooth address, no device is configured and no connection
                    // is attempted.
                    if (!cfgNew.getBluetoothAddress().isEmpty()) {

                        DeviceType type = cfgNew.getDeviceType();
                        int mode = cfgNew.getConnectionMode();
                        CommConnection comm = CommConnection.getInstance();
                        comm.setDevice(type, mode);
                        comm.setAutoConnect(true);

                        cfgNew = BeltabexConfig.getConfig();

                        // An empty saved name skips the explicit connect, leaving only
                        // auto-connect enabled.
                        if (cfgNew.getBluetoothName().length() > 0) {

                            // The connect string is "<name>|<address>", formatted with an English
                            // locale so the result does not depend on the device language.
                            String addrstr = StringFormat.formatWithLocale(Locale.ENGLISH, "%s|%s", cfgNew.getBluetoothName(), cfgNew.getBluetoothAddress());
                            type = cfgNew.getDeviceType();
                            mode = cfgNew.getConnectionMode();
                            comm = CommConnection.getInstance();
                            comm.setDevice(type, mode);
                            comm.connect(addrstr);

                        }
                    }
                }
                break;

            case 3:
                applySecondaryMode();
                break;

        }

    }

    @Override
    protected MenuItemType defaultMenuType() {

        return MenuItemType.MENU_TYPE_CUBESP_MAIN;

    }
    
    @Override
    public MenuItemType getNextMenuType() {
        // Next and previous both return the main menu, so stepping through menus never leaves it.
        return MenuItemType.MENU_TYPE_CUBESP_MAIN;
    }

    @Override
    public MenuItemType getPreviousMenuType() {
        return MenuItemType.MENU_TYPE_CUBESP_MAIN;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Runs after the base onResume, so this hiding is applied on every resume.
        setViewVisibility(R.id.bButton, View.GONE);
        
    }
}
