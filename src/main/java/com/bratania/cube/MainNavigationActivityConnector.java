package com.bratania.cube;

import android.content.Intent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bratania.cube.connectorservice.CubeConnectorService;
import com.bratania.cube.v5.R;

/**
 * Navigation variant of the connector flavour: its logo, no bottom bar and the single connector
 * menu.
 */
public class MainNavigationActivityConnector extends MainNavigationActivityBase {

    /**
     * GUESS: the connector keeps its foreground service (whose notification reopens this screen) running
     * from the start of this screen until the program quits; nothing else starts or stops it.
     */
    @Override
    protected void initConfigs() {
        ContextCompat.startForegroundService(this, new Intent(this, CubeConnectorService.class));
    }

    @Override
    protected void onQuit() {
        super.onQuit();
        stopService(new Intent(this, CubeConnectorService.class));
    }

    @Override
    protected void applyInitialLayout() {
        setViewVisibility(R.id.ll_logo_cubesp, View.GONE);
        setViewVisibility(R.id.ll_logo_cubeconnector, View.VISIBLE);
        selectMenu(MenuItemType.MENU_TYPE_CONNECTOR_MAIN, true);
    }

    @Override
    protected void setupBottomBar() {
        super.setupBottomBar();
        setViewVisibility(R.id.bottombtnbar, View.GONE);
    }

    @Override
    protected MenuItemType defaultMenuType() {
        return MenuItemType.MENU_TYPE_CONNECTOR_MAIN;
    }

    @Override
    public MenuItemType getNextMenuType() {
        return MenuItemType.MENU_TYPE_CONNECTOR_MAIN;
    }

    @Override
    public MenuItemType getPreviousMenuType() {
        return MenuItemType.MENU_TYPE_CONNECTOR_MAIN;
    }
}
