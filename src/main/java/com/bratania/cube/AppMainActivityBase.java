package com.bratania.cube;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;

import app.activity.AppHelper;
import app.activity.License;
import gnss.receiver.DeviceManager;

/**
 * Base of the main screens. It shows the layout that the subclass puts in navBarLayoutId, registers
 * itself as the main activity, and then runs the hooks in this order: initConfigs, setupBottomBar,
 * initMenu, applyInitialLayout and onStateChanged. Back asks before the application exits.
 */
public abstract class AppMainActivityBase extends ActivityWithTopDeviceBar {

    /**
     * 0 until a main screen is created, 1 while it is being created, 2 once it has been created.
     */
    public static int launchState = 0;
    public static int appMode = 0;
    public static int currentPage = 0;

    /**
     * Set by the subclass before super.onCreate.
     */
    protected int navBarLayoutId = -1;
    protected boolean fullVersion = false;
    protected boolean secondaryMode = false;

    /**
     * Message 1 refreshes the device state.
     */
    final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 1)
            onDeviceStatusChanged();
        return true;
    });

    protected abstract MenuItemType defaultMenuType();

    protected void initConfigs() {
    }

    protected void initMenu() {
    }

    protected void applyInitialLayout() {
    }

    protected void setupBottomBar() {
    }

    protected boolean isTopBarEnabled() {
        return !License.isTrial();
    }

    protected void onStateChanged() {
    }

    protected void onProjectOpened() {
    }

    protected void onProjectClosed() {
    }

    protected void onBeforeQuit() {
    }

    protected void onQuit() {
    }

    @Override
    protected void initContent() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        launchState = 1;
        layoutResId = navBarLayoutId;
        useTopBar = isTopBarEnabled();

        super.onCreate(savedInstanceState);

        AppHelper.setMainActivity(this);

        initConfigs();
        setupBottomBar();
        initMenu();
        applyInitialLayout();
        onStateChanged();

        launchState = 2;
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            onBeforeQuit();
            onQuit();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * GNSS receivers have the primary mode and total stations the secondary one.
     */
    protected void applyPrimaryMode() {
        secondaryMode = false;
        refreshTopBar();
    }

    protected void applySecondaryMode() {
        secondaryMode = true;
        refreshTopBar();
    }

    protected void onDeviceStatusChanged() {
        onStateChanged();
        refreshTopBar();
    }

    public void refreshProjectInfo() {
        ProjectManager manager = ProjectManager.getInstance();
        projectName = manager.isOpened() ? manager.readCurrentProjectName() : "";
    }

    public String getProjectName() {
        return projectName;
    }

    /**
     * Shows the current project name in the title.
     */
    protected void updateTitle() {
        refreshProjectInfo();
        setTextOrButtonText(R.id.tv_currprj_name, projectName);
    }

    protected void initViews() {
        updateBars();
    }

    protected void initPanels() {
        setViewVisibility(R.id.top_panels_container, View.VISIBLE);
    }

    /**
     * Called once the current project is open (or the creator is shown instead).
     */
    public void refreshViews() {
        updateTitle();
        initViews();
        initPanels();
        if (ProjectManager.getInstance().isOpened())
            onProjectOpened();
        else
            onProjectClosed();
    }

    public void showMessage(String text, boolean centered) {
        AppHelper.showText(text, centered, false);
    }

    @Override
    public void onBackPressed() {
        onExitRequested();
    }

    /**
     * Asks before exiting. The receiver power-off box shows only while a receiver is connected.
     */
    protected void onExitRequested() {
        CheckBox powerOff = new CheckBox(this);
        powerOff.setText(R.string.exit_poweroff_receiver);
        powerOff.setVisibility(DeviceManager.getInstance().getConnectState() == 1 ? View.VISIBLE : View.GONE);
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_prompt)
                .setMessage(R.string.exit_confirm)
                .setView(powerOff)
                .setPositiveButton(R.string.button_ok, new PowerOffClickListener(this, powerOff))
                .setNegativeButton(R.string.button_cancel, new DialogCancelClickListener(this))
                .show();
    }

    /**
     * Closes the project and exits without asking.
     */
    public void exitApplication() {
        new AppExitRunnable(this).run();
    }
}
