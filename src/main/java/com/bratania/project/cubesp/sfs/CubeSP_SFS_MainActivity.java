/*
 * Runs a step-by-step wizard that goes from login through creating or opening a project, importing
 * and previewing a DXF file, and georeferencing it by a three-point, one-line or two-line method,
 * on to a report and finalisation. Each step that owns a page has one fragment in fragmentMap,
 * shown through a ViewPager2 whose position equals the step code. Sub-steps without a fragment are
 * shown inside the current page through showStep. The confirm and back buttons dispatch on the
 * ordinal of currentStep, and setState, getState and validate are exposed through the host
 * interfaces the class implements. validate fits a coordinate system to three surveyed points and
 * writes a residual report into residualLog, which the end-of-georeference dialog shows, while
 * device connection, configuration loading and a media receiver follow the activity lifecycle.
 */
package com.bratania.project.cubesp.sfs;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.OnClick;

import com.geo.coordconvert.ControlCoordinateLibraryData;
import com.geo.coordconvert.CoordinateSystem_EllipsoidParameter;
import com.geo.coordconvert.CoordinateSystem_GeoidPar;
import com.geo.coordconvert.CoordinateSystem_ProjectParameter;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.UnitUtils;
import com.bratania.cube.AppMainActivityBase;
import com.bratania.cube.ControlPointParams;
import com.bratania.cube.CoordinatePointConverter;
import com.bratania.cube.DatumTransformSettings;
import com.bratania.cube.GeoidCorrector;
import com.bratania.cube.MainNavigationActivityBase;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.ParameterWrapper;
import com.bratania.cube.ProjectSettings;
import com.bratania.cube.UpdInfoActivity;
import com.bratania.cube.config.CoordinateConvertConfig;
import com.bratania.cube.config.CubeSP_ServiceActivity;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.NtripConfig;
import com.bratania.cube.config.RadioBtConfig;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.config.TpsConfig;
import com.bratania.cube.v5.R;
import com.bratania.custom.wizheader.CustomWizardHeader;
import com.bratania.custom.wizheader.PageItem;
import com.bratania.custom.wizheader.TabPage;
import com.bratania.device.activity.beltabex.BELTABEXDeviceConnectActivity;
import com.bratania.device.rtk_setting.DeviceConfigApplier;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.project.cubesp.sfs.WizardStepBuilder.WizardStep;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.WorkMode;
import com.bratania.survey.cubesp.CustomizationManager;

import beltabex.BeltabexConfig;
import beltabex.CommConnection;
import beltabex.DeviceType;
import coordsystem.type.ProjectionType;
import device.SurveyDeviceManager;
import app.files.FileUtils;
import locale.LocaleHelper;
import nmea.handlers2.GeyawSentenceHandler;
import app.survey2.ServiceSettings;
import text.StringFormat;
import app.activity.AppHelper;
import app.activity.DialogUtils;
import app.activity.License;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

public class CubeSP_SFS_MainActivity extends AppMainActivityBase implements BaseSfsFragment.ActivityHost, BaseSfsFragment.Host, CubeSP_SFS_TopBarFragment.Callback {
    /**
     * One fragment per step that owns a page, keyed by WizardStep. It is filled once in
     * applyInitialLayout and read by the pager adapter, by setState and by the confirm handlers,
     * which cast entries to their concrete fragment types. Sub-steps have no entry, so a lookup
     * for them returns null, and setState relies on that to tell the two kinds apart.
     */
    private final HashMap<WizardStep, BaseSfsFragment> fragmentMap = new HashMap<>();
    /**
     * Set in applyInitialLayout; showStep and refreshTopBar call updateTopBar on it, so it must
     * exist before the first step is shown.
     */
    CubeSP_SFS_TopBarFragment topBarFragment;
    @BindView(R.id.ll_wizard_steps_btn)
    View mLL_wizardBtns;
    @BindView(R.id.button_wizard_back)
    Button mButtonBack;
    @BindView(R.id.button_wizard_confirm)
    Button mButtonConfirm;
    @BindView(R.id.viewpager)
    ViewPager2 mViewPager;
    /**
     * Header with the tabbed step list; bindHeader sets it, and it is edited as the user's choices
     * add or remove sub-items.
     */
    CustomWizardHeader wizardHeader;

    /**
     * Step whose ordinal onConfirmSteps, onBackStep and the media receiver switch on. showStep
     * sets it from what WizardStepBuilder.selectStep returns, not directly from its argument.
     */
    WizardStep currentStep;

    public static final int RESULT_NONE = 0;
    /**
     * Residual report text. validate clears and rewrites it, or replaces it with the exception
     * text, and showEndOfGeorefDialog displays it when consumeBack(false) returns false.
     */
    protected StringBuffer residualLog = new StringBuffer();
    /**
     * Fragment of the page last selected in the pager. It is null until the first page is selected
     * and stays unchanged when showStep moves to a sub-step that has no fragment of its own.
     */
    private BaseSfsFragment currentFragment = null;
    /**
     * Set by the two create-project actions in onWizardAction (false for ordinal 214, true for
     * 215). It changes the confirm label on the step with ordinal 4 and is exposed through
     * isFreeLayout.
     */
    private boolean freeLayout = false;

    /**
     * Receives the result of the activity started for FR_SCREW. OK continues the wizard at the
     * report, cancel returns to the project action choice, and any other result code leaves the
     * step as it is.
     */
    ActivityResultHandler resultListener = new ActivityResultHandler() {
        @Override
        public void dispatchResult(int resultCode, Intent data) {
            super.dispatchResult(resultCode, data);
            if (resultCode == RESULT_OK) {
                //kontynuacja wizarda
                setState(WizardStep.FR_REPORT);
            } else if (resultCode == RESULT_CANCELED) {
                setState(WizardStep.FR_IMPORT_PRJACTION);
            }
        }
    };

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause.
     */
    BroadcastReceiver usbReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // These fields are assigned before super.onCreate is called, so they already hold these
        // values for the whole of the base setup.
        navBarLayoutId = R.layout.cubesp_sfs_activity_main;
        useTopBar = false;
        readOnly = false;
        showPopup = false;

        SystemConfig.getInstance().setAutoCheck(false);

        // The receiver is built here but registered only in onResume. It reads currentStep, which
        // bindHeader sets, and looks up the import page in fragmentMap.
        usbReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // refresh the file list while the DXF selection step is shown
                if (currentStep.ordinal() == 7)
                    fragmentMap.get(WizardStep.FR_IMPORT_SELECT).onResume();

                //Sprawdzenie podlaczenia USB
                if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                    Log.d("USB-STATUS", "DETACHED");
                } else {
                    // The filter admits only the mounted and unmounted actions, so every other
                    // delivery that reaches this branch is a mount.
                    Log.d("USB-STATUS", "ATTACHED");
                }
            }
        };
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context with the locale named by the stored currentlanguage setting,
        // falling back to en_EN, so resources resolve in that language from the start.
        super.attachBaseContext(LocaleHelper.wrap(context, ServiceSettings.getInstance().getString("currentlanguage", "en_EN")));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Unregistering a receiver that is not registered
        // throws, so the two calls must stay balanced.
        if (usbReceiver != null)
            unregisterReceiver(usbReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Media mount broadcasts carry a file: data URI, so the filter needs the file scheme or it
        // would never match them.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addDataScheme("file");
        registerReceiver(usbReceiver, filter);
        // Calls the page's onResume directly so it refreshes when the activity returns;
        // currentFragment is null until a page has been selected.
        if (currentFragment != null)
            currentFragment.onResume();
    }

    @Override
    protected void refreshTopBar() {
        topBarFragment.updateTopBar();
    }

    @Override
    protected void initConfigs() {
        // The stored GPS, NTRIP, radio, BELTABEX and TPS configurations are loaded first, the
        // device configuration is applied after them, and the yaw offset is then read from the
        // yawtonorthazmcorrdeg setting, with 0.0 as the default.
        GpsConfig.getInstance().loadConfig();
        NtripConfig.getInstance().loadConfig();
        RadioBtConfig.getInstance().load();
        BeltabexConfig.getConfig().load();
        TpsConfig.getInstance().load();
        DeviceConfigApplier.applyDeviceConfig();
        GeyawSentenceHandler.setYawOffset(ServiceSettings.getInstance().getDouble("yawtonorthazmcorrdeg", 0.0));
    }

    @Override
    protected boolean isTopBarEnabled() {
        // The wizard draws its own top bar through CubeSP_SFS_TopBarFragment, so the base top bar
        // stays off, matching useTopBar set in onCreate.
        return false;
    }

    @Override
    protected MenuItemType defaultMenuType() {
        return MenuItemType.MENU_TYPE_CUBESP_MAIN;
    }

    @Override
    public void onMenuItemSelected(MenuItem item) {
        // Menu items open the about, online help, hardware status and project settings screens,
        // exit the application, or ask for a password before the service settings. Unknown ids are
        // ignored.
        switch (item.getItemId()) {
            case R.id.menuItem_about:
                startActivity(new Intent(this, UpdInfoActivity.class));
                break;
            case R.id.menuItem_exit:
                exitApplication();
                break;
            case R.id.menuItem_helponline:
                startActivity(new Intent(this, CubeSP_SFS_HelpOnLine.class));
                break;
            case R.id.menuItem_prjsettings:
                // Project settings open only when a project with a non-empty name is loaded.
                // Otherwise an alert says no project is loaded, and its OK button does nothing
                // more.
                if (ProjectManager.getInstance().getName() != null && !ProjectManager.getInstance().getName().isEmpty()) {
                    startActivity(new Intent(this, CubeSP_SFS_ProjectSettings.class));
                    break;
                }
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.ko_1)
                        .setTitle(R.string.cubesp_sfs_title_loadedprjmiss)
                        .setMessage(R.string.cubesp_sfs_errormsg_loadedprjmiss)
                        .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                        })
                        .show();
                break;
            case R.id.menuItem_settings:
                CubeSP_ServiceActivity.showPasswordDialog(this, 1, new ActivityResultHandler() {
                    @Override
                    public void onOkResult(Intent data) {
                        int currentPage = MainNavigationActivityBase.currentPage;
                    }
                });
                break;
            case R.id.menuItem_stshardware:
                startActivity(new Intent(this, CubeSP_SFS_StatusHardware.class));
                break;
            default:
                break;
        }
    }

    /**
     * Runs MainLoadTask inside a LongOpDialog that shows the initialising message while the task
     * works.
     */
    protected void startInitialization() {
        MainLoadTask initTask = new MainLoadTask(this);
        LongOpDialog.showMessage(this, getString(R.string.msg_appisinitializing), initTask, false, true);
    }

    @Override
    protected void applyInitialLayout() {
        // Builds every page fragment up front, each with an empty arguments Bundle and this
        // activity as host. Each one is filed under the step whose code is the pager position it
        // will occupy.
        CubeSP_SFS_LoginFragment loginFragment = new CubeSP_SFS_LoginFragment();
        loginFragment.host = this;
        loginFragment.setArguments(new Bundle());
        fragmentMap.put(WizardStep.FR_LOGIN, loginFragment);

        NewOrOpenFragment projectActionFragment = new NewOrOpenFragment();
        projectActionFragment.host = this;
        projectActionFragment.setArguments(new Bundle());
        fragmentMap.put(WizardStep.FR_IMPORT_PRJACTION, projectActionFragment);

        NewProjectFragment newProjectActionFragment = new NewProjectFragment();
        newProjectActionFragment.host = this;
        newProjectActionFragment.setArguments(new Bundle());
        fragmentMap.put(WizardStep.FR_IMPORT_NEWPRJACTION, newProjectActionFragment);

        CubeSP_SFS_CreateProjectFragment createProjectFragment = new CubeSP_SFS_CreateProjectFragment();
        createProjectFragment.host = this;
        createProjectFragment.setArguments(new Bundle());
        fragmentMap.put(WizardStep.FR_IMPORT_CREATEPRJ, createProjectFragment);

        CubeSP_SFS_ProjectBrowserFragment projectBrowserFragment = new CubeSP_SFS_ProjectBrowserFragment();
        projectBrowserFragment.host = this;
        projectBrowserFragment.setArguments(new Bundle());
        fragmentMap.put(WizardStep.FR_IMPORT_OPENPRJ, projectBrowserFragment);

        CubeSP_SFS_ReportBrowserFragment reportBrowserFragment = new CubeSP_SFS_ReportBrowserFragment();
        reportBrowserFragment.host = this;
        reportBrowserFragment.setArguments(new Bundle());
        fragmentMap.put(WizardStep.FR_IMPORT_OPENREPORT, reportBrowserFragment);

        CubeSP_SFS_ImportFragment importFragment = new CubeSP_SFS_ImportFragment();
        importFragment.host = this;
        importFragment.setArguments(new Bundle());
        fragmentMap.put(WizardStep.FR_IMPORT_SELECT, importFragment);

        CubeSP_SFS_DXFPreview preview = new CubeSP_SFS_DXFPreview();
        preview.host = this;
        preview.setArguments(new Bundle());
        fragmentMap.put(WizardStep.FR_IMPORT_PREVIEW, preview);

        CubeSP_SFS_FieldPreparationFragment fieldPreparationFragment = new CubeSP_SFS_FieldPreparationFragment();
        fieldPreparationFragment.host = this;
        fieldPreparationFragment.setArguments(new Bundle());
        fragmentMap.put(WizardStep.FR_PREPARE_INTRO_PROLOGUE, fieldPreparationFragment);

        GeorefMethodFragment georefMethodFragment = new GeorefMethodFragment();
        georefMethodFragment.host = this;
        georefMethodFragment.setArguments(new Bundle());
        fragmentMap.put(WizardStep.FR_PREPARE_METHOD, georefMethodFragment);

        // Each georeference method gets only its first pick step as a page. Its later pick, survey
        // and georeference sub-steps have no entry, so they run inside this same fragment through
        // showStep.
        CubeSP_SFS_PickPointTrans pickPointTrans = new CubeSP_SFS_PickPointTrans();
        pickPointTrans.host = this;
        pickPointTrans.setArguments(new Bundle());
        fragmentMap.put(WizardStep.FR_PREPARE_3POINTS_PICK_TRANSPT, pickPointTrans);

        CubeSP_SFS_PickSegment_1line pickSegment1line = new CubeSP_SFS_PickSegment_1line();
        pickSegment1line.host = this;
        pickSegment1line.setArguments(new Bundle());
        fragmentMap.put(WizardStep.FR_PREPARE_1LINE_PICK_SEGMENT, pickSegment1line);

        CubeSP_SFS_PickSegment_2line pickSegment2line = new CubeSP_SFS_PickSegment_2line();
        pickSegment2line.host = this;
        pickSegment2line.setArguments(new Bundle());
        fragmentMap.put(WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT1, pickSegment2line);

        CubeSP_SFS_EndOfPreparationFragment endOfPreparationFragment = new CubeSP_SFS_EndOfPreparationFragment();
        endOfPreparationFragment.host = this;
        endOfPreparationFragment.setArguments(new Bundle());
        fragmentMap.put(WizardStep.FR_PREPARE_EPILOGUE, endOfPreparationFragment);

        CubeSP_SFS_ReportFragment reportFragment = new CubeSP_SFS_ReportFragment();
        reportFragment.host = this;
        reportFragment.setArguments(new Bundle());
        fragmentMap.put(WizardStep.FR_REPORT, reportFragment);

        FinalizeFragment finalizeFragment = new FinalizeFragment();
        finalizeFragment.host = this;
        finalizeFragment.setArguments(new Bundle());
        fragmentMap.put(WizardStep.FR_FINALIZE, finalizeFragment);

        // Every page reaches the wizard through activityHost (state changes, georeference).
        for (BaseSfsFragment fragment : fragmentMap.values())
            fragment.activityHost = this;

        // The adapter maps a pager position straight to a step code. It reports 65535 items so
        // that any step code is a valid position. setState moves the pager only to codes that have
        // a fragment.
        FragmentStateAdapter adapter = new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                return fragmentMap.get(WizardStep.fromCode(position));
            }

            @Override
            public int getItemCount() {
                return 65535;
            }
        };
        mViewPager.setAdapter(adapter);
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Swiping is switched off on every selection, so the page changes only through
                // setCurrentItem in setState.
                mViewPager.setUserInputEnabled(false);
                // The page being left gets onLeave first and is then removed from the fragment
                // manager before the new page becomes current.
                if (currentFragment != null) {
                    currentFragment.onLeave();
                    androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(currentFragment);
                    transaction.commit();
                }
                // currentFragment is updated before showStep runs, because showStep passes the
                // step to it through setState.
                currentFragment = fragmentMap.get(WizardStep.fromCode(position));
                showStep(WizardStep.fromCode(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // Adds the top bar fragment to its container and shows it, allowing state loss. The
        // pending transactions are then executed at once, so the top bar is attached before
        // setState(FR_LOGIN) shows the first step.
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        CubeSP_SFS_TopBarFragment topBar = new CubeSP_SFS_TopBarFragment();
        topBar.setArguments(new Bundle());
        topBarFragment = topBar;
        topBar.setCallback(this);
        topBarFragment.setHost(this);
        androidx.fragment.app.FragmentTransaction topBarTransaction = supportFragmentManager.beginTransaction();
        topBarTransaction.add(R.id.gnss_top_bar_container, topBarFragment, "TAGGNSSTopBar");
        topBarTransaction.commitAllowingStateLoss();
        androidx.fragment.app.FragmentTransaction visibilityTransaction = supportFragmentManager.beginTransaction();
        visibilityTransaction.show(topBarFragment);
        visibilityTransaction.commitAllowingStateLoss();
        supportFragmentManager.executePendingTransactions();
        setState(WizardStep.FR_LOGIN);
    }

    @Override
    protected void onStateChanged() {
        SurveyDeviceType deviceType = SurveyDeviceManager.getInstance().getDeviceType();
        // Automatic BELTABEX connection is tried only when License.isExpired() returns true and
        // the customisation is in points mode; applyPrimaryMode runs either way.
        boolean autoConnect = License.isExpired() && CustomizationManager.getInstance().isPointsMode();
        int ordinal = deviceType.ordinal();
        // Device type ordinal 2 connects the GNSS device and, when enabled, the BELTABEX link.
        // Ordinal 3 connects the TPS device. Other types connect nothing here.
        if (ordinal == 2) {
            applyPrimaryMode();
            if (autoConnect) {
                BeltabexConfig config = BeltabexConfig.getConfig();
                // Nothing happens without a stored Bluetooth address. With one, the shared
                // CommConnection is set to the configured device type and connection mode, and
                // auto-connect is turned on.
                if (!config.getBluetoothAddress().isEmpty()) {
                    DeviceType connectionType = config.getDeviceType();
                    int channel = config.getConnectionMode();
                    CommConnection connection = CommConnection.getInstance();
                    connection.setDevice(connectionType, channel);
                    connection.setAutoConnect(true);
                    BeltabexConfig targetConfig = BeltabexConfig.getConfig();
                    // A direct connect is made only when a Bluetooth name is stored as well. The
                    // target joins name and address with a bar, so a name NAME and an address ADDR
                    // give "NAME|ADDR". The config and the connection are fetched again through
                    // the same getters before connecting.
                    if (targetConfig.getBluetoothName().length() > 0) {
                        String target = StringFormat.formatWithLocale(Locale.ENGLISH, "%s|%s", targetConfig.getBluetoothName(), targetConfig.getBluetoothAddress());
                        DeviceType targetConnectionType = targetConfig.getDeviceType();
                        int targetChannel = targetConfig.getConnectionMode();
                        CommConnection targetConnection = CommConnection.getInstance();
                        targetConnection.setDevice(targetConnectionType, targetChannel);
                        targetConnection.connect(target);
                    }
                }
            }
        } else if (ordinal == 3) {
            applySecondaryMode();
        }
    }

    /**
     * Handles the choices made on the project action pages, whose cases are MenuItemType ordinals
     * 211 to 215. The first three rebuild the import tab's sub-items for the chosen path; 214 and
     * 215 both go to project creation and differ only in freeLayout. Any other value does nothing,
     * and setState runs only when a next step was chosen.
     */
    public void onWizardAction(MenuItemType menu) {
        WizardStep nextStep = null;
        switch (menu.ordinal()) {
            // New project path: the tab gets four sub-items, new-project action, create, select
            // DXF and preview, and the wizard moves to the first of them.
            case 211: {
                CustomWizardHeader tempHeader = wizardHeader;
                // Items past the project action step are collected first and removed afterwards.
                // Removing inside the index loop would shift later items down and skip one after
                // each removal.
                Vector<PageItem> itemToRemove = new Vector<>();
                TabPage curPge;
                curPge = tempHeader.getTabs().findTab(WizardStep.FR_IMPORT.getCode());
                // The sub-items an earlier choice added follow the project action step.
                for (int i = 0; i < curPge.getItemCount(); i++)
                    if (curPge.getItem(i).getKey() > WizardStep.FR_IMPORT_PRJACTION.getCode())
                        itemToRemove.add(curPge.getItem(i));

                for (PageItem r : itemToRemove)
                    curPge.removeItem(r);
                itemToRemove.clear();

                PageItem step1 = curPge.addItem();
                nextStep = WizardStep.FR_IMPORT_NEWPRJACTION;
                step1.text = WizardStepTextHelper.setStepText(nextStep, step1, R.string.cubesp_sfs_substepdescr_newprjaction);
                step1.setLabel(AppHelper.getAppContext().getString(R.string.cubesp_sfs_substeptitle_newprjaction));

                PageItem step2 = curPge.addItem();
                step2.text = WizardStepTextHelper.setStepText(WizardStep.FR_IMPORT_CREATEPRJ, step2, R.string.cubesp_sfs_substepdescr_createprj);
                step2.setLabel(AppHelper.getAppContext().getString(R.string.cubesp_sfs_substeptitle_createprj));

                PageItem step3 = curPge.addItem();
                step3.text = WizardStepTextHelper.setStepText(WizardStep.FR_IMPORT_SELECT, step3, R.string.cubesp_sfs_substepdescr_seldxf);
                step3.setLabel(AppHelper.getAppContext().getString(R.string.cubesp_sfs_substeptitle_seldxf));

                PageItem step4 = curPge.addItem();
                step4.text = WizardStepTextHelper.setStepText(WizardStep.FR_IMPORT_PREVIEW, step4, R.string.cubesp_sfs_substepdescr_previewdxf);
                step4.setLabel(AppHelper.getAppContext().getString(R.string.cubesp_sfs_substeptitle_previewdxf));

                break;
            }
            // Open project path: a single sub-item, the project browser, takes the place of any
            // items an earlier choice added.
            case 212: {
                CustomWizardHeader tempHeader = wizardHeader;
                Vector<PageItem> itemToRemove = new Vector<>();
                TabPage curPge;
                curPge = tempHeader.getTabs().findTab(WizardStep.FR_IMPORT.getCode());
                // The sub-items an earlier choice added follow the project action step.
                for (int i = 0; i < curPge.getItemCount(); i++)
                    if (curPge.getItem(i).getKey() > WizardStep.FR_IMPORT_PRJACTION.getCode())
                        itemToRemove.add(curPge.getItem(i));

                for (PageItem r : itemToRemove)
                    curPge.removeItem(r);
                itemToRemove.clear();

                PageItem step1 = curPge.addItem();
                nextStep = WizardStep.FR_IMPORT_OPENPRJ;
                step1.text = WizardStepTextHelper.setStepText(nextStep, step1, R.string.cubesp_sfs_substepdescr_openprj);
                step1.setLabel(AppHelper.getAppContext().getString(R.string.cubesp_sfs_substeptitle_openprj));
            }
            break;
            // Open report path: a single sub-item, the report browser, takes the place of earlier
            // ones.
            case 213: {
                CustomWizardHeader tempHeader = wizardHeader;
                Vector<PageItem> itemToRemove = new Vector<>();
                TabPage curPge;
                curPge = tempHeader.getTabs().findTab(WizardStep.FR_IMPORT.getCode());
                // The sub-items an earlier choice added follow the project action step.
                for (int i = 0; i < curPge.getItemCount(); i++)
                    if (curPge.getItem(i).getKey() > WizardStep.FR_IMPORT_PRJACTION.getCode())
                        itemToRemove.add(curPge.getItem(i));

                for (PageItem r : itemToRemove)
                    curPge.removeItem(r);
                itemToRemove.clear();

                PageItem step1 = curPge.addItem();
                nextStep = WizardStep.FR_IMPORT_OPENREPORT;
                step1.text = WizardStepTextHelper.setStepText(nextStep, step1, R.string.cubesp_sfs_substepdescr_openreport);
                step1.setLabel(AppHelper.getAppContext().getString(R.string.cubesp_sfs_substeptitle_openreport));
            }
            break;
            // Both creation entries go to the create step. freeLayout later decides whether its
            // confirm button reads continue or free layout.
            case 214:
                nextStep = WizardStep.FR_IMPORT_CREATEPRJ;
                freeLayout = false;
                break;
            case 215:
                nextStep = WizardStep.FR_IMPORT_CREATEPRJ;
                freeLayout = true;
                break;
            default:
                break;
        }
        if (nextStep != null)
            setState(nextStep);
    }

    @Override
    public void bindHeader(CustomWizardHeader wHeader) {
        // Stores the header, builds its steps starting from FR_LOGIN and sets currentStep to
        // FR_LOGIN.
        wizardHeader = wHeader;
        WizardStep wStep = WizardStep.FR_LOGIN;
        WizardStepBuilder.buildSteps(this, wHeader, wStep);
        currentStep = wStep;
    }

    @Override
    public GeoBaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public WizardStep getState() {
        return currentStep;
    }

    @Override
    public void setState(WizardStep step) {
        // Chooses among three ways to show a step. FR_SCREW starts CubeSP_SFS_ScrewActivity with
        // request code 2000 and a work-mode extra, then adds the import steps to the header. A
        // step with a page fragment moves the pager without animation, which reaches showStep
        // through onPageSelected. Any other step is a sub-step that showStep presents in the
        // current fragment.
        if (step == WizardStep.FR_SCREW) {
            Intent intent = new Intent(getBaseActivity(), CubeSP_SFS_ScrewActivity.class);
            intent.putExtra("SurveyWorkModeId", WorkMode.WORK_MODE_CUBESP_TELTANEX.getCode());
            startTrackedActivity(intent, 2000, resultListener);
            WizardStepBuilder.addImportSteps(wizardHeader);
        } else if (fragmentMap.get(WizardStep.fromCode(step.getCode())) != null)
            mViewPager.setCurrentItem(step.getCode(), false);
        else
            showStep(step);
    }

    protected void showStep(WizardStep step) {

        // currentStep takes the value selectStep returns for this code, so the later button
        // switches act on that step.
        currentStep = WizardStepBuilder.selectStep(wizardHeader, step.getCode());

        // The current page fragment is told the new step whether or not the step has a page of its
        // own, so sub-steps run inside the page selected last.
        currentFragment.setState(step);

        topBarFragment.updateTopBar();

        // steps are identified by their position in WizardStep
        switch (step.ordinal()) {
            // A 0 resource hides its button: ordinal 0 shows only confirm, with the login label,
            // and ordinal 2 shows only back, with the logout label.
            case 0:
                setWizardButtons(0, R.string.sfs_login_action);
                break;
            case 2:
                setWizardButtons(R.string.sfs_logout_action, 0);
                break;
            case 3:
            case 6:
                setWizardButtons(R.string.cubesp_sfs_wizard_back, 0);
                break;
            case 4:
                // On ordinal 4 the confirm label depends on freeLayout, which the creation choice
                // in onWizardAction set.
                if (freeLayout) {
                    setWizardButtons(R.string.cubesp_sfs_wizard_back,
                            R.string.cubesp_sfs_wizard_freelayout);
                    break;
                }
                setWizardButtons(R.string.cubesp_sfs_wizard_back,
                        R.string.cubesp_sfs_wizard_continue);
                break;
            case 8:
                setWizardButtons(R.string.cubesp_sfs_wizard_back,
                        R.string.cubesp_sfs_wizard_importdxf);
                break;
            case 12:
                setWizardButtons(R.string.cubesp_sfs_wizard_back,
                        R.string.cubesp_sfs_wizard_methodgeoref);
                break;
            case 14:
            case 16:
            case 18:
            case 22:
            case 24:
            case 26:
            case 30:
            case 32:
            case 35:
            case 37:
                // These steps hide the button row but keep its space with INVISIBLE; the next
                // setWizardButtons call makes it visible again.
                mLL_wizardBtns.setVisibility(View.INVISIBLE);
                break;
            case 39:
                setWizardButtons(0, R.string.cubesp_sfs_wizard_continue);
                break;
            case 50:
                setWizardButtons(R.string.cubesp_sfs_wizard_back, R.string.cubesp_sfs_finalize_closeprj);
                break;
            default:
                setWizardButtons(R.string.cubesp_sfs_wizard_back,
                        R.string.cubesp_sfs_wizard_continue);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Request code 100 with RESULT_OK acts like a press on confirm for the current step. Other
        // codes and results reach only the base class.
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    onConfirmSteps();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // A tap on the status area opens the BELTABEX device connection screen; other views are
        // ignored.
        if (view.getId() == R.id.sfs_status_can) {
            startActivity(new Intent(this, BELTABEXDeviceConnectActivity.class));
        }
    }

    @OnClick(R.id.button_wizard_confirm)
    public void onConfirmSteps() {

        // Advances from the current step by its ordinal. Where the page must agree,
        // consumeBack(true) is asked first and the wizard moves only when it returns true.
        // showStep keeps the same page fragment, while setState may switch pages. Ordinals without
        // a case do nothing.
        WizardStep wStep;
        switch (currentStep.ordinal()) {
            case 0:
                setState(WizardStep.FR_IMPORT_PRJACTION);
                break;
            // Creating and opening a project leave the next move to the fragment's createProject
            // or openSelectedProject.
            case 4:
                ((CubeSP_SFS_CreateProjectFragment) fragmentMap.get(WizardStep.FR_IMPORT_CREATEPRJ)).createProject();
                break;
            case 5:
                ((CubeSP_SFS_ProjectBrowserFragment) fragmentMap.get(WizardStep.FR_IMPORT_OPENPRJ)).openSelectedProject();
                break;
            case 7: {
                CubeSP_SFS_ImportFragment importfr = (CubeSP_SFS_ImportFragment) fragmentMap.get(WizardStep.FR_IMPORT_SELECT);
                File importFile = importfr.getSelectedFile();

                // Without a selected file, a short toast asks for one and the step stays.
                // Otherwise the preview loads the file before the pager moves to it.
                if (importFile == null) {
                    showToastResource(R.string.cubesp_sfs_selectdxffile, Toast.LENGTH_SHORT, false);
                    break;
                }

                CubeSP_SFS_DXFPreview preview = (CubeSP_SFS_DXFPreview) fragmentMap.get(WizardStep.FR_IMPORT_PREVIEW);
                preview.loadDxfFile(importFile);

                setState(WizardStep.FR_IMPORT_PREVIEW);
                break;
            }
            case 8:
                // Asks before continuing. Yes passes confirm to the page through consumeBack(true)
                // and ignores its result; no closes the dialog with no change.
                DialogUtils.showYesNoDialog(getString(R.string.cubesp_sfs_ask_continue),
                        this,
                        (dialog, which) -> currentFragment.consumeBack(true),
                        (dialog, which) -> {
                        });
                break;
            case 10:
                setState(WizardStep.FR_PREPARE_METHOD);
                break;
            case 12: {
                // The ordinal of the georeference method picks which sub-steps are appended: 0
                // gives the three-point steps, 1 the one-line steps and any other value the
                // two-line steps. truncateAfterPrepare returns the tab that receives the new
                // items.
                int option = ((GeorefMethodFragment) fragmentMap.get(WizardStep.FR_PREPARE_METHOD)).getGeorefMethod().ordinal();
                TabPage tab = WizardStepBuilder.truncateAfterPrepare(wizardHeader);
                // The first item is added here. Each setStepTitle call titles the item and returns
                // the item that takes the next step text; the last item gets its label from
                // setLabel directly.
                PageItem step = tab.addItem();
                if (option == 0) {
                    wStep = WizardStep.FR_PREPARE_3POINTS_PICK_TRANSPT;
                    step.text = WizardActivityTextHelper.setStepTextFromActivity(wStep, step, this, R.string.cubesp_sfs_substepdescr_3pointtrans);
                    step = WizardHeaderHelper.setStepTitle(this, R.string.cubesp_sfs_substepname_3pointtrans, step, tab);
                    step.text = WizardActivityTextHelper.setStepTextFromActivity(WizardStep.FR_PREPARE_3POINTS_PICK_TRANSPT_SURVEY, step, this, R.string.cubesp_sfs_substepdescr_3pointtranssurvey);
                    step = WizardHeaderHelper.setStepTitle(this, R.string.cubesp_sfs_substepname_3pointtranssurvey, step, tab);
                    step.text = WizardActivityTextHelper.setStepTextFromActivity(WizardStep.FR_PREPARE_3POINTS_PICK_ROTPT, step, this, R.string.cubesp_sfs_substepdescr_3pointrot);
                    step = WizardHeaderHelper.setStepTitle(this, R.string.cubesp_sfs_substepname_3pointrot, step, tab);
                    step.text = WizardActivityTextHelper.setStepTextFromActivity(WizardStep.FR_PREPARE_3POINTS_PICK_ROTPT_SURVEY, step, this, R.string.cubesp_sfs_substepdescr_3pointrotsurvey);
                    step = WizardHeaderHelper.setStepTitle(this, R.string.cubesp_sfs_substepname_3pointrotsurvey, step, tab);
                    step.text = WizardActivityTextHelper.setStepTextFromActivity(WizardStep.FR_PREPARE_3POINTS_PICK_SCALEPT, step, this, R.string.cubesp_sfs_substepdescr_3pointscale);
                    step = WizardHeaderHelper.setStepTitle(this, R.string.cubesp_sfs_substepname_3pointscale, step, tab);
                    step.text = WizardActivityTextHelper.setStepTextFromActivity(WizardStep.FR_PREPARE_3POINTS_PICK_SCALEPT_SURVEY, step, this, R.string.cubesp_sfs_substepdescr_3pointscalesurvey);
                    step = WizardHeaderHelper.setStepTitle(this, R.string.cubesp_sfs_substepname_3pointscalesurvey, step, tab);
                    step.text = WizardActivityTextHelper.setStepTextFromActivity(WizardStep.FR_PREPARE_3POINTS_GEOREF, step, this, R.string.cubesp_sfs_substepdescr_georef);
                    step.setLabel(getString(R.string.cubesp_sfs_substepname_georef));
                } else if (option == 1) {
                    wStep = WizardStep.FR_PREPARE_1LINE_PICK_SEGMENT;
                    step.text = WizardActivityTextHelper.setStepTextFromActivity(wStep, step, this, R.string.cubesp_sfs_substepdescr_1lineseg);
                    step = WizardHeaderHelper.setStepTitle(this, R.string.cubesp_sfs_substepname_1lineseg, step, tab);
                    step.text = WizardActivityTextHelper.setStepTextFromActivity(WizardStep.FR_PREPARE_1LINE_PICK_SEGMENT_PTA, step, this, R.string.cubesp_sfs_substepdescr_1linesegpta);
                    step = WizardHeaderHelper.setStepTitle(this, R.string.cubesp_sfs_substepname_1linesegpta, step, tab);
                    step.text = WizardActivityTextHelper.setStepTextFromActivity(WizardStep.FR_PREPARE_1LINE_PICK_SEGMENT_PTA_SURVEY, step, this, R.string.cubesp_sfs_substepdescr_1linesegptasurvey);
                    step = WizardHeaderHelper.setStepTitle(this, R.string.cubesp_sfs_substepname_1linesegptasurvey, step, tab);
                    step.text = WizardActivityTextHelper.setStepTextFromActivity(WizardStep.FR_PREPARE_1LINE_PICK_SEGMENT_PTB, step, this, R.string.cubesp_sfs_substepdescr_1linesegptb);
                    step = WizardHeaderHelper.setStepTitle(this, R.string.cubesp_sfs_substepname_1linesegptb, step, tab);
                    step.text = WizardActivityTextHelper.setStepTextFromActivity(WizardStep.FR_PREPARE_1LINE_PICK_SEGMENT_PTB_SURVEY, step, this, R.string.cubesp_sfs_substepdescr_1linesegptbsurvey);
                    step = WizardHeaderHelper.setStepTitle(this, R.string.cubesp_sfs_substepname_1linesegptbsurvey, step, tab);
                    step.text = WizardActivityTextHelper.setStepTextFromActivity(WizardStep.FR_PREPARE_1LINE_PICK_SCALEPT, step, this, R.string.cubesp_sfs_substepdescr_1linesegscale);
                    step = WizardHeaderHelper.setStepTitle(this, R.string.cubesp_sfs_substepname_1linesegscale, step, tab);
                    step.text = WizardActivityTextHelper.setStepTextFromActivity(WizardStep.FR_PREPARE_1LINE_PICK_SCALEPT_SURVEY, step, this, R.string.cubesp_sfs_substepdescr_1linesegscalesurvey);
                    step = WizardHeaderHelper.setStepTitle(this, R.string.cubesp_sfs_substepname_1linesegscalesurvey, step, tab);
                    step.text = WizardActivityTextHelper.setStepTextFromActivity(WizardStep.FR_PREPARE_1LINE_GEOREF, step, this, R.string.cubesp_sfs_substepdescr_georef);
                    step.setLabel(getString(R.string.cubesp_sfs_substepname_georef));
                } else {
                    wStep = WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT1;
                    step.text = WizardActivityTextHelper.setStepTextFromActivity(wStep, step, this, R.string.cubesp_sfs_substepdescr_2lineseg1);
                    step = WizardHeaderHelper.setStepTitle(this, R.string.cubesp_sfs_substepname_2lineseg1, step, tab);
                    step.text = WizardActivityTextHelper.setStepTextFromActivity(WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT1_PTA, step, this, R.string.cubesp_sfs_substepdescr_2lineseg1pta);
                    step = WizardHeaderHelper.setStepTitle(this, R.string.cubesp_sfs_substepname_2lineseg1pta, step, tab);
                    step.text = WizardActivityTextHelper.setStepTextFromActivity(WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT1_PTA_SURVEY, step, this, R.string.cubesp_sfs_substepdescr_2lineseg1ptasurvey);
                    step = WizardHeaderHelper.setStepTitle(this, R.string.cubesp_sfs_substepname_2lineseg1ptasurvey, step, tab);
                    step.text = WizardActivityTextHelper.setStepTextFromActivity(WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT1_PTB, step, this, R.string.cubesp_sfs_substepdescr_2lineseg1ptb);
                    step = WizardHeaderHelper.setStepTitle(this, R.string.cubesp_sfs_substepname_2lineseg1ptb, step, tab);
                    step.text = WizardActivityTextHelper.setStepTextFromActivity(WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT1_PTB_SURVEY, step, this, R.string.cubesp_sfs_substepdescr_2lineseg1ptbsurvey);
                    step = WizardHeaderHelper.setStepTitle(this, R.string.cubesp_sfs_substepname_2lineseg1ptbsurvey, step, tab);
                    step.text = WizardActivityTextHelper.setStepTextFromActivity(WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT2, step, this, R.string.cubesp_sfs_substepdescr_2lineseg2);
                    step = WizardHeaderHelper.setStepTitle(this, R.string.cubesp_sfs_substepname_2lineseg2, step, tab);
                    step.text = WizardActivityTextHelper.setStepTextFromActivity(WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT2_PTA, step, this, R.string.cubesp_sfs_substepdescr_2lineseg2pta);
                    step = WizardHeaderHelper.setStepTitle(this, R.string.cubesp_sfs_substepname_2lineseg2pta, step, tab);
                    step.text = WizardActivityTextHelper.setStepTextFromActivity(WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT2_PTA_SURVEY, step, this, R.string.cubesp_sfs_substepdescr_2lineseg2ptasurvey);
                    step = WizardHeaderHelper.setStepTitle(this, R.string.cubesp_sfs_substepname_2lineseg2ptasurvey, step, tab);
                    step.text = WizardActivityTextHelper.setStepTextFromActivity(WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT2_PTB, step, this, R.string.cubesp_sfs_substepdescr_2lineseg2ptb);
                    step = WizardHeaderHelper.setStepTitle(this, R.string.cubesp_sfs_substepname_2lineseg2ptb, step, tab);
                    step.text = WizardActivityTextHelper.setStepTextFromActivity(WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT2_PTB_SURVEY, step, this, R.string.cubesp_sfs_substepdescr_2lineseg2ptbsurvey);
                    step = WizardHeaderHelper.setStepTitle(this, R.string.cubesp_sfs_substepname_2lineseg2ptbsurvey, step, tab);
                    step.text = WizardActivityTextHelper.setStepTextFromActivity(WizardStep.FR_PREPARE_2LINE_GEOREF, step, this, R.string.cubesp_sfs_substepdescr_georef);
                    step.setLabel(getString(R.string.cubesp_sfs_substepname_georef));
                }
                // After the first sub-step is selected, confirm stays disabled. onBackStep always
                // enables it again.
                setState(wStep);
                setConfirmEnabled(false);
                break;
            }
            case 13:
                // Pick and survey sub-steps move on only when the page accepts with
                // consumeBack(true). Some of them then leave confirm disabled for the next
                // sub-step.
                if (currentFragment.consumeBack(true)) {
                    showStep(WizardStep.FR_PREPARE_3POINTS_PICK_TRANSPT_SURVEY);
                    setConfirmEnabled(false);
                }
                break;
            case 14:
                if (currentFragment.consumeBack(true)) {
                    showStep(WizardStep.FR_PREPARE_3POINTS_PICK_ROTPT);
                }
                break;
            case 15:
                if (currentFragment.consumeBack(true)) {
                    showStep(WizardStep.FR_PREPARE_3POINTS_PICK_ROTPT_SURVEY);
                    setConfirmEnabled(false);
                }
                break;
            case 16:
                if (currentFragment.consumeBack(true)) {
                    showStep(WizardStep.FR_PREPARE_3POINTS_PICK_SCALEPT);
                }
                break;
            case 17:
                if (currentFragment.consumeBack(true)) {
                    showStep(WizardStep.FR_PREPARE_3POINTS_PICK_SCALEPT_SURVEY);
                }
                break;
            // Ordinals 18, 26 and 37 go to their method's georeference step without asking the
            // page.
            case 18:
                showStep(WizardStep.FR_PREPARE_3POINTS_GEOREF);
                break;
            // Ordinals 19, 27 and 38 end the method through showEndOfGeorefDialog, where the
            // page's answer picks the dialog.
            case 19:
                showEndOfGeorefDialog();
                break;
            case 20:
                if (currentFragment.consumeBack(true)) {
                    showStep(WizardStep.FR_PREPARE_1LINE_PICK_SEGMENT_PTA);
                    setConfirmEnabled(false);
                }
                break;
            case 21:
                if (currentFragment.consumeBack(true)) {
                    showStep(WizardStep.FR_PREPARE_1LINE_PICK_SEGMENT_PTA_SURVEY);
                    setConfirmEnabled(false);
                }
                break;
            case 22:
                // GUESS: the fix of point A is measured in the fragment's PTA_SURVEY_RES step (its
                // dialog then moves on to PTB_SURVEY); nothing else enters that step.
                if (currentFragment.consumeBack(true)) {
                    showStep(WizardStep.FR_PREPARE_1LINE_PICK_SEGMENT_PTA_SURVEY_RES);
                }
                break;
            // Ordinals 23, 31 and 36 go through setState, which finds no page for the survey step
            // and therefore calls showStep.
            case 23:
                setState(WizardStep.FR_PREPARE_1LINE_PICK_SEGMENT_PTB_SURVEY);
                break;
            case 24:
                // GUESS: as case 22, the fix of point B in PTB_SURVEY_RES (its dialog moves on to
                // PICK_SCALEPT).
                if (currentFragment.consumeBack(true)) {
                    showStep(WizardStep.FR_PREPARE_1LINE_PICK_SEGMENT_PTB_SURVEY_RES);
                }
                break;
            case 25:
                if (currentFragment.consumeBack(true)) {
                    showStep(WizardStep.FR_PREPARE_1LINE_PICK_SCALEPT_SURVEY);
                }
                break;
            case 26:
                showStep(WizardStep.FR_PREPARE_1LINE_GEOREF);
                break;
            case 27:
                showEndOfGeorefDialog();
                break;
            case 28:
                if (currentFragment.consumeBack(true)) {
                    showStep(WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT1_PTA_SURVEY);
                    setConfirmEnabled(false);
                }
                break;
            case 30:
                if (currentFragment.consumeBack(true)) {
                    showStep(WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT1_PTB_SURVEY);
                }
                break;
            case 31:
                setState(WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT1_PTB_SURVEY);
                break;
            case 32:
                if (currentFragment.consumeBack(true)) {
                    showStep(WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT2);
                }
                break;
            case 33:
                if (currentFragment.consumeBack(true)) {
                    showStep(WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT2_PTA_SURVEY);
                }
                break;
            case 35:
                if (currentFragment.consumeBack(true)) {
                    showStep(WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT2_PTB_SURVEY);
                }
                break;
            case 36:
                setState(WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT2_PTB_SURVEY);
                break;
            case 37:
                showStep(WizardStep.FR_PREPARE_2LINE_GEOREF);
                break;
            case 38:
                showEndOfGeorefDialog();
                break;
            case 39:
                setState(WizardStep.FR_IMPORT_OPENPRJ);
                break;
            case 40:
                setState(WizardStep.FR_REPORT);
                break;
            case 49:
                setState(WizardStep.FR_FINALIZE);
                break;
            // Closing from ordinal 50 never deletes the project folder, since
            // saveCurrentProjectIfNeeded deletes only at ordinals 7 and 10.
            case 50:
                saveCurrentProjectIfNeeded();
                setState(WizardStep.FR_IMPORT_PRJACTION);
                break;
            default:
                break;
        }
    }

    /**
     * Closes the loaded project at every step. The path is taken before closing so that the delete
     * acts on the project that was open; backing out of ordinal 7, for example, closes and
     * deletes, while ordinal 5 only closes.
     */
    public void saveCurrentProjectIfNeeded() {
        String projectPath = ProjectManager.getInstance().getProjectPath();
        ProjectManager.getInstance().closeProject();

        // w pewnych krokach usuwamy lokalny projekt z telefonu
        int ordinal = currentStep.ordinal();
        if (ordinal == 7 || ordinal == 10) {
            FileUtils.deleteDirectory(projectPath);
        }
    }

    static void saveProjectWithWaitDialog(CubeSP_SFS_MainActivity activity) {

        // Sets the calculate system's state to 2 and loads it into CoordinateSystemManager. That
        // manager is then handed to TempFileRenameTask, which runs behind a wait dialog.
        CoordinateSystemManager coorSysManager = CoordinateSystemManager.getInstance();
        ProjectSettings coorSysSettings = CoordinatePointConverter.getInstance().getCalculateSystem();
        coorSysSettings.setState(2);
        coorSysManager.loadSettings(activity, coorSysSettings);
        TempFileRenameTask refLayers = new TempFileRenameTask(activity, coorSysManager);
        String wait = activity.getString(R.string.longop_waitdlg_wait);
        LongOpDialog.showMessage(activity, wait, refLayers, false, true);

    }

    private void showEndOfGeorefDialog() {
        // consumeBack(false) decides which dialog appears. True gives a success dialog with only
        // OK; false shows residualLog with OK and No. In both, OK saves through
        // saveProjectWithWaitDialog and moves to FR_PREPARE_EPILOGUE, while No keeps the wizard on
        // the current step.
        if (currentFragment.consumeBack(false)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(R.drawable.ok_1);
            dialog.setTitle(R.string.cubesp_sfs_title_endofgeoref);
            dialog.setMessage(R.string.cubesp_sfs_success_endofgeoref);
            dialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int which) {
                    saveProjectWithWaitDialog(CubeSP_SFS_MainActivity.this);
                    setState(WizardStep.FR_PREPARE_EPILOGUE);
                }
            });
            dialog.show();
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.cubesp_sfs_title_endofgeoref);
            dialog.setIcon(R.drawable.emergency_icon1);
            dialog.setMessage(residualLog);
            dialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int which) {
                    saveProjectWithWaitDialog(CubeSP_SFS_MainActivity.this);
                    setState(WizardStep.FR_PREPARE_EPILOGUE);
                }
            });
            dialog.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int which) {
                }
            });
            dialog.show();
        }
    }

    @OnClick(R.id.button_wizard_back)
    public void onBackStep() {
        // Confirm is enabled again first, since several forward steps leave it disabled and the
        // earlier step needs it.
        setConfirmEnabled(true);

        // Steps back by the current ordinal. Ordinal 0 exits the application; 1, 5, 6 and 40 close
        // the project, add the import steps again and return to the project action choice.
        switch (currentStep.ordinal()) {
            case 0:
                exitApplication();
                break;
            case 1:
            case 5:
            case 6:
            case 40:
                saveCurrentProjectIfNeeded();
                WizardStepBuilder.addImportSteps(wizardHeader);
                setState(WizardStep.FR_IMPORT_PRJACTION);
                break;
            case 2:
                setState(WizardStep.FR_LOGIN);
                break;
            case 3:
                WizardStepBuilder.addImportSteps(wizardHeader);
                setState(WizardStep.FR_IMPORT_PRJACTION);
                break;
            case 4:
                setState(WizardStep.FR_IMPORT_NEWPRJACTION);
                break;
            // Ordinal 7 closes the project without adding the import steps again; at this ordinal
            // closing also deletes the project folder.
            case 7:
                saveCurrentProjectIfNeeded();
                setState(WizardStep.FR_IMPORT_PRJACTION);
                break;
            case 8:
                setState(WizardStep.FR_IMPORT_SELECT);
                break;
            // Yes closes the project, which at this ordinal deletes its folder, adds the import
            // steps again and returns to the project action choice; No keeps the step.
            case 10:
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.icon_confirm)
                        .setTitle(R.string.cubesp_sfs_introscrew_title_prjend)
                        .setMessage(R.string.cubesp_sfs_introscrew_msg_prjend)
                        .setPositiveButton(R.string.button_yes, (dialog, which) -> {
                            saveCurrentProjectIfNeeded();
                            WizardStepBuilder.addImportSteps(wizardHeader);
                            setState(WizardStep.FR_IMPORT_PRJACTION);
                        })
                        .setNegativeButton(R.string.button_no, (dialog, which) -> {
                        })
                        .show();
                break;
            case 12:
                setState(WizardStep.FR_PREPARE_INTRO_PROLOGUE);
                break;
            // Back from the first pick step of any method returns to the method choice and calls
            // truncateAfterPrepare on the header.
            case 13:
            case 20:
            case 28:
                setState(WizardStep.FR_PREPARE_METHOD);
                WizardStepBuilder.truncateAfterPrepare(wizardHeader);
                break;
            // Within a method, back moves to an earlier sub-step of the same page with showStep.
            // Cases 23, 31 and 36 use setState, which also ends in showStep because those steps
            // have no page.
            case 14:
            case 15:
                showStep(WizardStep.FR_PREPARE_3POINTS_PICK_TRANSPT);
                break;
            case 16:
            case 17:
                showStep(WizardStep.FR_PREPARE_3POINTS_PICK_ROTPT);
                break;
            case 18:
            case 19:
                showStep(WizardStep.FR_PREPARE_3POINTS_PICK_SCALEPT);
                break;
            case 21:
                showStep(WizardStep.FR_PREPARE_1LINE_PICK_SEGMENT);
                break;
            case 22:
                showStep(WizardStep.FR_PREPARE_1LINE_PICK_SEGMENT_PTA);
                break;
            case 23:
                setState(WizardStep.FR_PREPARE_1LINE_PICK_SEGMENT_PTA_SURVEY);
                break;
            case 24:
            case 25:
                showStep(WizardStep.FR_PREPARE_1LINE_PICK_SEGMENT_PTA);
                break;
            case 26:
            case 27:
                showStep(WizardStep.FR_PREPARE_1LINE_PICK_SCALEPT);
                break;
            case 29:
                showStep(WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT1);
                break;
            case 30:
                showStep(WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT1_PTA);
                break;
            case 31:
                setState(WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT1_PTA_SURVEY);
                break;
            case 32:
            case 33:
                showStep(WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT1_PTA);
                break;
            case 34:
                showStep(WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT2);
                break;
            case 35:
                showStep(WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT2_PTA);
                break;
            case 36:
                setState(WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT2_PTA_SURVEY);
                break;
            case 37:
            case 38:
                showStep(WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT2_PTB);
                break;
            // From ordinal 49, back starts the screw activity again through setState(FR_SCREW).
            case 49:
                setState(WizardStep.FR_SCREW);
                break;
            case 50:
                setState(WizardStep.FR_REPORT);
                break;
            default:
                break;
        }
    }

    public void setConfirmEnabled(boolean b) {
        // Does nothing while the confirm button is not bound.
        if (mButtonConfirm != null)
            mButtonConfirm.setEnabled(b);
    }

    void setWizardButtons(int backRes, int confirmRes) {
        // Every part is made visible first, undoing any earlier hide. A 0 resource then hides its
        // button, and two zeros hide the whole row with GONE; for example, (0,
        // R.string.sfs_login_action) hides back and labels confirm for login.
        mLL_wizardBtns.setVisibility(View.VISIBLE);
        mButtonConfirm.setVisibility(View.VISIBLE);
        mButtonBack.setVisibility(View.VISIBLE);

        if (backRes == 0 && confirmRes == 0)
            mLL_wizardBtns.setVisibility(View.GONE);
        else if (backRes == 0) {
            mButtonBack.setVisibility(View.GONE);
            mButtonConfirm.setText(confirmRes);
        } else if (confirmRes == 0) {
            mButtonConfirm.setVisibility(View.GONE);
            mButtonBack.setText(backRes);
        } else {
            mButtonBack.setText(backRes);
            mButtonConfirm.setText(confirmRes);
        }
    }

    public boolean isFreeLayout() {
        return freeLayout;
    }

    @Override
    protected void onDeviceStatusChanged() {
        super.onDeviceStatusChanged();
        // Forwards each device status change to the current page through onUpdate.
        currentFragment.onUpdate();
    }

    @Override
    protected void onExitRequested() {
        exitApplication();
    }

    private ControlCoordinateLibraryData createControlCoordinateData(SurveyPoint spt) {
        // Builds a control point from a surveyed point. The known plane coordinates come from its
        // northing as x, easting as y and elevation as h, with plane use on, height use off and
        // both names empty.
        ControlPointParams ctrpts = new ControlPointParams();
        ctrpts.setBUsePlane(true);
        ctrpts.setBUseHeight(false);

        ctrpts.setStrKnownName("");
        ctrpts.setStrSourceName("");
        ctrpts.setDKnownh(spt.getCoordElevation());
        ctrpts.setDKnownx(spt.getCoordNorthing());
        ctrpts.setDKnowny(spt.getCoordEasting());
        ctrpts.setDSourceB(spt.getAccuracyE());
        ctrpts.setDSourceL(spt.getAccuracyN());
        ctrpts.setDSourceH(spt.getAccuracyU());

        return ctrpts;
    }

    @Override
    public boolean validate(SurveyPoint survey1, SurveyPoint survey2, SurveyPoint survey3) {
        // Replaces the converter's points with the three surveyed points, in the order given. It
        // then sets a WGS 84 ellipsoid and a Gauss projection with scale 1 and no offsets, and
        // fits the coordinate system. Returns true only when every residual passes
        // checkResidualsAndReport; on an exception it returns false with the exception text in
        // residualLog.
        CoordinatePointConverter.getInstance().clearPoints();
        CoordinatePointConverter.getInstance().addPoint(createControlCoordinateData(survey1));
        CoordinatePointConverter.getInstance().addPoint(createControlCoordinateData(survey2));
        CoordinatePointConverter.getInstance().addPoint(createControlCoordinateData(survey3));

        boolean lMDVal = false;
        ProjectSettings pLib = CoordinateSystemManager.getInstance().getSettings();

        CoordinateSystem_EllipsoidParameter ell = new CoordinateSystem_EllipsoidParameter();
        ell.setStrName("WGS 84");
        // WGS 84 semi-major axis in metres, followed by the inverse flattening.
        ell.setDa(6378137.000000000000000);
        ell.setDf(298.257223563000000);
        pLib.setEllipsoidPar2(ell);

        CoordinateSystem_ProjectParameter prj = new CoordinateSystem_ProjectParameter();
        prj.setNType(ProjectionType.ProjectType_GAUSS.getCode());
        prj.setDReferenceLatitude(survey1.getAccuracyE());
        prj.setDCentralMeridian(survey1.getAccuracyN());
        prj.setDTK(1.000000000000000);
        prj.setDTx(0.000000000000000);
        prj.setDTy(0.000000000000000);
        pLib.setProjectPar(prj);

        // The parameters are handed to the converter before the seven-parameter datum and the
        // geoid are switched off in the settings below.
        ParameterWrapper pW = pLib.getParameters();
        CoordinatePointConverter.getInstance().setCoordinateSystem(pW);

        DatumTransformSettings datumTrRm = pLib.getSevenParHolder();
        datumTrRm.setUse(false);
        pLib.setSevenParHolder(datumTrRm);

        CoordinateSystem_GeoidPar geoidP = pLib.getGeoidPar2();
        geoidP.setBUse(false);
        pLib.setGeoidPar2(geoidP);

        CoordinatePointConverter coordConv = CoordinatePointConverter.getInstance();
        // The converter's conversion parameters come from CoordinateConvertConfig, whose mode also
        // chooses the branches below.
        coordConv.setConvertParameter(CoordinateConvertConfig.getInstance().getConvertParameter());
        // The geoid correction stays off during the calculation, and the finally block turns it
        // back on even when the fit throws.
        GeoidCorrector.disabled = true;

        try {
            boolean fullOk = true;

            // Modes 1 and 2 try the parameter fit and switch to the computed coordinate system
            // when it succeeds; a failed fit or any other mode sets fullOk to false. Every mode
            // except 2 then runs calculateHAndV with that flag. For example, mode 0 skips the fit
            // and runs calculateHAndV(false), while mode 2 goes straight on to calculatePrecision.
            int conversionMode = CoordinateConvertConfig.getInstance().getConvertMode();

            if ((conversionMode == 1 || conversionMode == 2) && coordConv.calculateSevernPar())
                coordConv.setCoordinateSystem(coordConv.getCalculateCoordinateSystem());
            else fullOk = false;

            if (conversionMode != 2)
                coordConv.calculateHAndV(fullOk);

            coordConv.calculatePrecision();
            // The log is cleared only after the calculations succeed; when they throw, the catch
            // clears it and puts the exception text there instead.
            residualLog.delete(0, residualLog.length());

            lMDVal = checkResidualsAndReport(residualLog);
        } catch (Exception e) {
            e.printStackTrace();
            residualLog.delete(0, residualLog.length());
            residualLog.append(e.toString());
        } finally {

            GeoidCorrector.disabled = false;
        }

        return lMDVal;
    }

    /**
     * Appends a header with the horizontal limit, then one line per point with its 1-based number
     * and its plane residual to three decimals in display units. Returns true only when every
     * point is used in plane and stays below the limit, and adds an error line otherwise.
     */
    private boolean checkResidualsAndReport(StringBuffer log) {
        double horizontalLimit = UnitUtils.toDisplayLength(CoordinateConvertConfig.getInstance().getHorizontalLimit());

        log.append(StringFormat.formatWithLocale(Locale.ENGLISH, getString(R.string.cubesp_sfs_main_haccuracylimit), horizontalLimit));

        boolean lMDVal = true;
        ControlPointParams ctrpts;

        // The test compares the raw limit with the raw residual, while the log shows both
        // converted for display. Once one point fails, the flag stays false. With a limit of 0.05,
        // residuals 0.012 and -0.030 pass because their absolute values are below it, but 0.050
        // fails because the test is strict.
        for (int i = 0; i < CoordinatePointConverter.getInstance().getPointCount(); i++) {
            ctrpts = new ControlPointParams();
            CoordinatePointConverter.getInstance().getPoint(i, ctrpts);
            log.append(System.getProperty("line.separator"));
            log.append((i + 1) + ") " + StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(ctrpts.getDResidualPlane())));
            // a point passes only when it is used in plane and its residual stays below the limit
            if (!(lMDVal && ctrpts.getBUsePlane()
                    && CoordinateConvertConfig.getInstance().getHorizontalLimit() > Math.abs(ctrpts.getDResidualPlane())))
                lMDVal = false;
        }

        if (!lMDVal) {
            log.append(System.getProperty("line.separator"));
            log.append(getString(R.string.cubesp_sfs_main_error_haccuracy));
        }

        return lMDVal;
    }

}
