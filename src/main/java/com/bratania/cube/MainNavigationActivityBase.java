/*
 * Base for the main menu screen. Category buttons in the navigation bar pick a MenuItemType, and
 * selectMenu turns that into checked-button state, a device icon and an ActionItemAdapter shown in
 * a grid. initMenu must run before selectMenu or onTouch, because it creates the
 * MainMenuController and GestureDetector they use. Subclasses choose the default, next and
 * previous categories. currentMenuType holds the current category, whose menu is rebuilt on
 * resume, project open, status and settings events, controller refreshes, and certain activity
 * results. The grid gets a new adapter only when the rebuilt one is not isSameAs the current one.
 */
package com.bratania.cube;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.bratania.base.LongOpDialog;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.v5.R;
import app.activity.AppHelper;
import app.activity.License;
import device.GpsConnectionState;
import device.SurveyDeviceManager;
import events.SettingsEvent;
import events.StatusEvent;
import app.gis.util.GisFeatureSets;
import app.io.DisconnectReason;
import menu.ActionItemAdapter;
import gnss.receiver.DeviceManager;

import butterknife.BindView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class MainNavigationActivityBase
        extends AppMainActivityBase
        implements MainMenuController.RefreshListener, View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener {
    final public static int DEFAULT_FLAGS = 0;

    /**
     * Filled by MainNavigationActivityBase_ViewBinding; its column count decides whether
     * selectMenu puts the adapter in list mode.
     */
    @BindView(R.id.grid)
    GridView mGridView;

    /**
     * The last adapter given to the grid. selectMenu compares each new adapter against it, and the
     * item click listener reads clicked items from it.
     */
    private ActionItemAdapter currentAdapter = null;
    private MainMenuController menuController = null;
    /**
     * MENU_TYPE_NULL until the first selection. selectMenu maps it to defaultMenuType().
     */
    private MenuItemType currentMenuType = MenuItemType.MENU_TYPE_NULL;

    /**
     * Created in initMenu with a PageSwipeGestureListener. onTouch passes every grid touch to it,
     * so initMenu must have run first.
     */
    private GestureDetector gestureDetector = null;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initMenu() {
        // The activity itself is the grid's touch listener, so grid touches reach the gesture
        // detector created below.
        mGridView.setOnTouchListener(this);

        menuController = new MainMenuController(this);
        menuController.setListener(this);

        gestureDetector = new GestureDetector(this, new PageSwipeGestureListener(this));
    }

    protected abstract MenuItemType defaultMenuType();

    public abstract MenuItemType getNextMenuType();

    public abstract MenuItemType getPreviousMenuType();

    @Override
    protected void onProjectOpened() {
        super.onProjectOpened();

        // A forced refresh rebuilds the menu for the newly opened project even when the category
        // is unchanged.
        selectMenu(currentMenuType, true);
    }

    @Override
    protected void onProjectClosed() {
        super.onProjectClosed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        navBarLayoutId = R.layout.navigationbar;
        fullVersion = License.isFullLicense();
        secondaryMode = false;

        Bundle extras = getIntent().getExtras();
        // An intent carrying EXIT=true still goes through super.onCreate, as the Android lifecycle
        // requires, then finishes at once. The feature-flag title visibility below still runs.
        if (extras != null && extras.getBoolean("EXIT", false) == true) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        } else {
            super.onCreate(savedInstanceState);

            // Outside trial mode, project data is loaded behind a progress dialog by
            // ProjectOpenCallback; in trial mode the title, views and panels are set up directly.
            if (License.isTrial() == false) {
                final ProjectOpenCallback callback = new ProjectOpenCallback(this);
                LongOpDialog.showMessage(this, getString(R.string.string_loading_data), callback, false, true);
            } else {
                updateTitle();
                initViews();
                initPanels();
            }

            // Feature sets load in the background only when the license is not expired, not trial,
            // and pro.
            if (License.isExpired() == false && License.isTrial() == false) {
                if (License.isProLicense())
                    GisFeatureSets.loadFeatureSetsAsync(AppHelper.getAppContext(), true, null);
            }
        }
        if (CubeApplication.featureFlag)
            setViewVisibility(R.id.tv_title_main_menu, View.GONE);
        else
            setViewVisibility(R.id.tv_title_main_menu, View.VISIBLE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroying this activity disconnects the device with reason AppQuit.
        DeviceManager.getInstance().disconnect(DisconnectReason.AppQuit);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Forced on each resume, so coming back from another screen re-checks the category button
        // and rebuilds the menu.
        selectMenu(currentMenuType, true);

        if (CubeApplication.featureFlag) {
            findViewById(R.id.top_prj_name_container).setVisibility(View.VISIBLE);
            findViewById(R.id.top_panels_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.top_prj_name_container).setVisibility(View.GONE);
            findViewById(R.id.top_panels_container).setVisibility(View.GONE);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusEvent event) {
        super.onEventMainThread(event);

        // Not forced, so the category buttons are touched only if the type differs from the
        // current one; the menu itself is still rebuilt.
        selectMenu(currentMenuType, false);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SettingsEvent event) {
        super.onEventMainThread(event);

        // The event goes to the base class before this null check; a null event skips only the
        // rebuild.
        if (event == null) return;

        selectMenu(currentMenuType, false);
    }

    @Override
    protected void onQuit() {
        super.onQuit();
    }

    @Override
    protected void onBeforeQuit() {
        if (License.isTrial() == false) {
            GpsConnectionState.isConnected(false);
        }
    }

    /**
     * Marks one category button: a RadioButton is checked or unchecked, and any other view gets
     * the light or normal blue background. When a button was found, the device button's icon is
     * also reset from the current device type: bg_checkbox_icon_menu_gps for SurveyDeviceType.GPS
     * and bg_checkbox_icon_menu_ts for any other type.
     */
    private void setMenuItemChecked(MenuItemType menuType, Boolean checked) {
        if (menuType == null) return;

        View rb = null;

        switch (menuType) {
            // MENU_TYPE_NULL leaves rb null, so nothing changes, not even the device icon; types
            // not listed here return at once.
            case MENU_TYPE_NULL:
                break;
            case MENU_TYPE_PROJECT:
                rb = findViewById(R.id.project);
                break;
            case MENU_TYPE_DEVICE:
                rb = findViewById(R.id.device);
                break;
            case MENU_TYPE_SURVEY:
                rb = findViewById(R.id.measure);
                break;
            case MENU_TYPE_SETTING:
                rb = findViewById(R.id.config);
                break;
            case MENU_TYPE_ADJUST:
                rb = findViewById(R.id.correct);
                break;
            case MENU_TYPE_TOOLS:
                rb = findViewById(R.id.tools);
                break;
            default:
                return;
        }

        if (rb != null) {
            if (rb instanceof RadioButton)
                ((RadioButton) rb).setChecked(checked);
            else
                rb.setBackgroundResource(checked ? R.color.colorBrataniaBlueLight3 : R.color.colorBrataniaBlue);

            View deviceBtn = findViewById(R.id.device);
            if (deviceBtn != null) {
                Drawable deviceIconDrawable = null;
                SurveyDeviceManager deviceMgr = SurveyDeviceManager.getInstance();
                SurveyDeviceType deviceType = deviceMgr.getDeviceType();
                if (deviceType == SurveyDeviceType.GPS) {
                    deviceIconDrawable = AppHelper.getResourceDrawable(this, R.drawable.bg_checkbox_icon_menu_gps);
                } else {
                    deviceIconDrawable = AppHelper.getResourceDrawable(this, R.drawable.bg_checkbox_icon_menu_ts);
                }

                if (deviceIconDrawable != null) {
                    if (deviceBtn instanceof RadioButton) {
                        RadioButton rb1 = (RadioButton) deviceBtn;
                        // The icon goes in the top drawable slot, and invalidate plus
                        // requestLayout make the button redraw and re-measure with it.
                        rb1.setCompoundDrawablesWithIntrinsicBounds(null, deviceIconDrawable, null, null);

                        rb1.invalidate();
                        rb1.requestLayout();
                    } else {
                        // A device button that is not a RadioButton gets the icon through its
                        // buttonImage child, and only when that child is an ImageView.
                        View imageView = deviceBtn.findViewById(R.id.buttonImage);
                        if ((imageView instanceof ImageView) == true) {
                            ((ImageView) imageView).setImageDrawable(deviceIconDrawable);
                        }
                    }
                }
            }
        }
    }

    public MenuItemType getCurrentMenuType() {
        return currentMenuType;
    }

    public MainMenuController getMenuController() {
        return menuController;
    }

    public void selectMenu(MenuItemType menuType, boolean forceResfresh) {
        updateTitle();

        // null or MENU_TYPE_NULL falls back to the subclass default, so callers can pass
        // currentMenuType before any category has been chosen.
        if (menuType == null || menuType == MenuItemType.MENU_TYPE_NULL)
            menuType = defaultMenuType();

        // Example: with SURVEY current, a call with TOOLS and false gives menuChanged true, so
        // SURVEY is unchecked and TOOLS stored and checked. A second identical call gives false,
        // so no button is touched, but buildMenu still runs.
        boolean menuChanged = forceResfresh == true || currentMenuType != menuType;
        if (menuChanged == true) {
            // The old button is unchecked before currentMenuType is overwritten. With force and an
            // unchanged type, the same button is unchecked and then checked again.
            setMenuItemChecked(currentMenuType, false);
        }

        currentMenuType = menuType;

        if (menuChanged == true)
            setMenuItemChecked(currentMenuType, true);

        ActionItemAdapter adapter = menuController.buildMenu(currentMenuType);
        // A null adapter leaves the grid showing its previous menu.
        if (adapter == null)
            return;

        // The adapter and click listener are replaced only when the content differs, so repeated
        // rebuilds of the same menu keep the existing adapter.
        if (currentAdapter == null || adapter.isSameAs(currentAdapter) == false) {
            currentAdapter = adapter;

            boolean isListView = false;
            // A single-column grid is treated as a list.
            if (mGridView.getNumColumns() == 1) isListView = true;
            currentAdapter.setListMode(isListView);

            currentAdapter.notifyDataSetChanged();

            mGridView.setAdapter(currentAdapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    // Clicks that the controller reports as repeated are dropped before any
                    // highlight is applied.
                    if (menuController.isRepeatedClick()) {
                        return;
                    }

                    // getColor with a theme argument exists from API 23 (M); older devices use the
                    // deprecated one-argument form.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        v.setBackgroundColor(getResources().getColor(R.color.highlight, null));
                    } else {
                        v.setBackgroundColor(getResources().getColor(R.color.highlight));
                    }

                    // Each item is cast to CoordSystemInfo, and its fitState is passed to the
                    // controller as the action together with the clicked position.
                    CoordSystemInfo action = (CoordSystemInfo) currentAdapter.getItem(position);

                    if (action != null) {
                        menuController.onAction(action.fitState, position);
                    }

                    currentAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        selectMenu(currentMenuType, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 2000 with RESULT_OK: fromsurvey:go:ts_def_stn switches to the adjust menu, and
        // fromStnSetup:go:survey switches to survey and starts point survey with position -1.
        // Request 2001 with fromNewProject:go:oneptgpsloc switches to adjust and starts
        // MENU_TYPE_ADJUST_GPS1PTLOCALIZATION. Other codes, results or actions change nothing.
        switch (requestCode) {
            case 2000:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String activityExitAction = data.getStringExtra("activityExitAction");
                    if (activityExitAction != null && activityExitAction.isEmpty() == false) {
                        if (activityExitAction.equals("fromsurvey:go:ts_def_stn")) {
                            selectMenu(MenuItemType.MENU_TYPE_ADJUST, false);
                        } else if (activityExitAction.equals("fromStnSetup:go:survey")) {
                            selectMenu(MenuItemType.MENU_TYPE_SURVEY, false);
                            menuController.onAction(MenuItemType.MENU_TYPE_SURVEY_POINT_SURVEY, -1);
                        }
                    }
                }
                break;

            case 2001:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String activityExitAction = data.getStringExtra("activityExitAction");
                    if (activityExitAction != null && activityExitAction.isEmpty() == false) {
                        if (activityExitAction.equals("fromNewProject:go:oneptgpsloc")) {
                            selectMenu(MenuItemType.MENU_TYPE_ADJUST, false);
                            menuController.onAction(MenuItemType.MENU_TYPE_ADJUST_GPS1PTLOCALIZATION, -1);
                        }
                    }
                }
                break;
        }
    }

    ////  Implementation of: CompoundButton.OnCheckedChangeListener
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecks are ignored, so switching radio buttons selects only once. An unknown id leaves
        // MENU_TYPE_NULL, which selectMenu maps to the default menu.
        if (isChecked == false)
            return;

        MenuItemType mt = MenuItemType.MENU_TYPE_NULL;
        switch (buttonView.getId()) {
            case R.id.project:
                mt = MenuItemType.MENU_TYPE_PROJECT;
                break;
            case R.id.device:
                mt = MenuItemType.MENU_TYPE_DEVICE;
                break;
            case R.id.measure:
                mt = MenuItemType.MENU_TYPE_SURVEY;
                break;
            case R.id.config:
                mt = MenuItemType.MENU_TYPE_SETTING;
                break;
            case R.id.correct:
                mt = MenuItemType.MENU_TYPE_ADJUST;
                break;
            case R.id.tools:
                mt = MenuItemType.MENU_TYPE_TOOLS;
                break;
            default:
                break;
        }

        selectMenu(mt, false);
    }

    ////  Implementation of: View.OnClickListener
    @Override
    public void onClick(View v) {
        MenuItemType mt = MenuItemType.MENU_TYPE_NULL;
        // Same id-to-category mapping as onCheckedChanged, for category buttons that deliver
        // clicks instead of check changes.
        switch (v.getId()) {
            case R.id.project:
                mt = MenuItemType.MENU_TYPE_PROJECT;
                break;
            case R.id.device:
                mt = MenuItemType.MENU_TYPE_DEVICE;
                break;
            case R.id.measure:
                mt = MenuItemType.MENU_TYPE_SURVEY;
                break;
            case R.id.config:
                mt = MenuItemType.MENU_TYPE_SETTING;
                break;
            case R.id.correct:
                mt = MenuItemType.MENU_TYPE_ADJUST;
                break;
            case R.id.tools:
                mt = MenuItemType.MENU_TYPE_TOOLS;
                break;
            default:
                // Other views are handled by the base class, and the current category is kept.
                super.onClick(v);
                return;
        }

        selectMenu(mt, false);
    }

    ///  Implementation of: View.OnTouchListener
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result is returned as the consumed flag for the grid touch.
        return gestureDetector.onTouchEvent(event);
    }
}
