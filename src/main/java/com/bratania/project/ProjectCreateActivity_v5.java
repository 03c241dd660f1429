/*
 * Runs a two-page wizard that collects settings for a new project and creates it. onCreate fills
 * one ProjectInfo with defaults: the root folder, a free project name, a timestamp and the active
 * config set uid. It then builds both page fragments and gives them to a ViewPager2, whose page
 * changes refresh the labels of the two shared buttons. On the last page the second button copies
 * the fragments' widgets into ProjectInfo, requires a chosen reference system, checks the name and
 * calls ProjectHelper.createProject before running ProjectCreateTask under a wait dialog.
 * exitActivity queues follow-up work in LaunchQueue, starts it, then sets the result and finishes;
 * openProject applies the chosen coordinate system.
 */
package com.bratania.project;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.activity.AppHelper;
import app.activity.ExtendedTaskCallbacks;
import app.activity.License;
import app.project.MainController;
import app.pelvebex.CoordSystemSettings;
import app.pelvebex.UserPelveBexStore;
import gnss.receiver.DeviceManager;
import util.NumberParser;
import paths.PathKey;
import paths.PathManager;
import unnamed.AntennaCodes;
import util.StringUtils;

import com.bratania.PointSymbols.SymbolListManager;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.cube.AppMainActivityBase;
import com.bratania.cube.MainMenuController;
import com.bratania.cube.MainNavigationActivityBase;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.ProjectSettings;
import com.bratania.cube.config.ConfigSetManager;
import com.bratania.cube.v5.R;
import com.bratania.gis.ui.SelectGISFeatureSetRepositoryActivity;
import com.bratania.project.data.CoordinateConversionType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as the ProjectFragmentHost for both pages; each fragment gets this activity in its activity
 * field, and the pages share the project data returned by getProjectParams.
 */
public class ProjectCreateActivity_v5 extends GeoBaseActivity implements ProjectCreateBaseFragment.ProjectFragmentHost
{
    @BindView(R.id.view_pager) ViewPager2 mViewPager;

    /**
     * Built in onCreate before super.onCreate runs; the getter hands out this same instance, so
     * changes made through it change the activity's data.
     */
    private ProjectInfo projectParams;
    public ProjectInfo getProjectParams() { return projectParams; }

    /**
     * Created once in onCreate and handed out by the pager adapter; OnBtn2Clicked reads their
     * widgets directly and skips validation while either is null.
     */
    ProjectCreateActivity_v5_Page1Fragment page1Fragment;
    ProjectCreateActivity_v5_Page2Fragment page2Fragment;


    /**
     * Maps the current pager position to a page kind through AntennaCodes: kind 0 labels the
     * buttons Cancel/Next and kind 1 labels them Prev/Create. For example, a position whose kind
     * is 1 shows "Prev" and "Create". Any other kind leaves both label ids at 0.
     */
    private void updateButtons()
    {
        int btn1Text = 0, btn2Text = 0;

        int pagePos = mViewPager.getCurrentItem();
        if (pagePos >= 0)
        {
            switch (AntennaCodes.pageKind(AntennaCodes.pageEnumValues()[pagePos]))
            {
                case 0:
                {
                    btn1Text = R.string.button_cancel;
                    btn2Text = R.string.button_next;
                }
                break;
                case 1:
                {
                    btn1Text = R.string.button_prev;
                    btn2Text = R.string.button_create;
                }
                break;
            }

            // With a license version of 6 or higher the labels go through setPagesButtonTextRes;
            // otherwise they are set directly on the two Buttons found by id.
            if (License.isVersionAtLeast(6))
            {
                setPagesButtonTextRes(R.id.button_1, btn1Text);
                setPagesButtonTextRes(R.id.button_2, btn2Text);
            }
            else
            {
                ((Button)findViewById(R.id.button_1)).setText(btn1Text);
                ((Button)findViewById(R.id.button_2)).setText(btn2Text);
            }
        }
    }

    /**
     * On kind 0 this behaves like back and goes through the open-database check in
     * onBtnExitClicked; on kind 1 it scrolls back to position 0.
     */
    @OnClick void OnBtn1Clicked()
    {
        int pagePos = mViewPager.getCurrentItem();
        if (pagePos >= 0)
        {
            switch (AntennaCodes.pageKind(AntennaCodes.pageEnumValues()[pagePos]))
            {
                case 0: { onBtnExitClicked(); } break;
                case 1: { mViewPager.setCurrentItem(0, true); } break;
            }
        }
    }

    /**
     * On kind 0 this advances to position 1; on kind 1 it validates the inputs and creates the
     * project.
     */
    @OnClick void OnBtn2Clicked()
    {
        int pagePos = mViewPager.getCurrentItem();
        if (pagePos >= 0)
        {
            switch (AntennaCodes.pageKind(AntennaCodes.pageEnumValues()[pagePos]))
            {
                case 0: { mViewPager.setCurrentItem(1, true); } break;
                case 1:
                {
                    boolean inputsAreValid = false;

                    // If either fragment is null, inputsAreValid stays false and the click does
                    // nothing, without a toast.
                    if (page1Fragment != null && page2Fragment != null)
                    {
                        // copy the first page's inputs into the project data
                        ProjectInfo page1Params = page1Fragment.getProjectInfo();
                        page1Params.path = page1Fragment.ed_PrjName.getTextString().trim();
                        page1Params.description = page1Fragment.ed_OperatorName.getTextString().trim();
                        page1Params.author = page1Fragment.ed_InstrumentType.getTextString().trim();
                        page1Params.company = page1Fragment.ed_Notes.getTextString().trim();
                        page1Params.remarks = page1Fragment.ed_CreationDate.getTextString().trim();
                        // The GIS flag needs both a pro license and a checked toggle, so without
                        // pro the toggle's state is ignored, matching page 1 hiding that layout.
                        page1Params.isNew = License.isProLicense() && page1Fragment.toggle_enableGIS.isChecked();
                        page1Params.projectGuid = page1Fragment.spn_CfgSet.getSelectedCode();

                        // copy the second page's inputs into the project data
                        ProjectInfo page2Params = page2Fragment.getProjectInfo();
                        // The spinner's selected code must be an integer string, or
                        // Integer.parseInt throws NumberFormatException.
                        page2Params.conversionType = CoordinateConversionType.fromCode(Integer.parseInt(page2Fragment.spn_CoordSystemType.getSelectedCode()));
                        // 1.0 is passed to NumberParser.parseDouble as the default scale factor.
                        page2Params.scaleFactor = NumberParser.parseDouble(page2Fragment.ed_ts_gridtogroundsf.getTextString(), 1.0);
                        page2Params.isLocked = page2Fragment.cb_WannaWorkInLocal.isChecked();

                        Resources res = page2Fragment.getResources();

                        String listOfErrors = "";
                        // The only check is that a reference system (itemData) has been chosen;
                        // errors are gathered into one string so that a single toast shows them.
                        if (page2Fragment.getProjectInfo().itemData == null) { listOfErrors = res.getString(R.string.selectrefsystemforprj); }
                        if (!listOfErrors.isEmpty())
                        {
                            showToastText(listOfErrors, false);
                        }
                        else
                        {
                            inputsAreValid = true;
                        }

                        if (!inputsAreValid)
                        {
                            // Invalid input keeps the pager on the second page so that the user
                            // can pick the missing reference system.
                            mViewPager.setCurrentItem(1, true);
                        }
                    }

                    if (inputsAreValid)
                    {
                        // Creation goes ahead only when checkProjectName returns true for the name
                        // and path held in getProjectParams().
                        if (ProjectHelper.checkProjectName(this, false, getProjectParams().name, getProjectParams().path) == true)
                        {
                            ProjectInfo paramsObj = getProjectParams();

                            if (ProjectHelper.createProject(this, paramsObj.name, paramsObj.path, paramsObj.description, paramsObj.author,
                                paramsObj.company, paramsObj.remarks, paramsObj.conversionType, paramsObj.scaleFactor, paramsObj.isNew, paramsObj.projectGuid) == false)
                            {
                                // When createProject fails, only a toast is shown and the wizard
                                // stays open for another attempt.
                                showToastResource(R.string.error_couldnotcreatedtheproject, 0, false);
                            }
                            else
                            {
                                // After createProject succeeds, ProjectCreateTask runs behind
                                // LongOpDialog, which shows the wait message.
                                ProjectCreateTask task = new ProjectCreateTask(this);

                                LongOpDialog.showMessage(this,
                                    getString(R.string.longop_waitdlg_wait),
                                    task,
                                    false, true);
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Returns false, with an optional toast, while MainController reports no open database;
     * callers use this to block leaving the wizard.
     */
    protected boolean checkProjectOpen(boolean showMsgIfNotOk)
    {
        MainController mc = MainController.getInstance();

        if (!mc.isDatabaseOpen())
        {
            if (showMsgIfNotOk) { showToastResource(R.string.msg_projectismandarory, 0, false); }
            return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With RESULT_OK, this queues the GIS repository screen when a project is open and a
     * localization menu action when isLocked is set. On every path it queues re-enabling the
     * DeviceManager. The queue is started before setResult and finish, so the queued work outlives
     * this activity.
     */
    final void exitActivity(int resultCode)
    {
        LaunchQueue launchQueue = LaunchQueue.getInstance();

        if (resultCode == RESULT_OK)
        {
            if (ProjectManager.getInstance().isOpened())
            {
                LaunchQueue.LaunchItem ri = new LaunchQueue.LaunchItem();
                ri.task = null; ri.requestCode = -1;
                ri.intent = new Intent(AppHelper.getAppContext(), SelectGISFeatureSetRepositoryActivity.class);
                launchQueue.enqueue(ri);
            }

            if (getProjectParams().isLocked)
            {
                LaunchQueue.LaunchItem ri = new LaunchQueue.LaunchItem();
                // Runs later, when the queue reaches it: it acts only if the main activity still
                // exists and is a MainNavigationActivityBase. It selects the adjust menu and then
                // triggers the one-point GPS localization action.
                ri.task = new Runnable() { @Override public void run()
                {
                    AppMainActivityBase appMainActivity = AppHelper.getMainActivity();

                    if (appMainActivity != null && !AppHelper.isActivityDestroyed(appMainActivity))
                    {
                        if (appMainActivity instanceof MainNavigationActivityBase)
                        {
                            MainNavigationActivityBase activity = (MainNavigationActivityBase) appMainActivity;
                            activity.selectMenu(MenuItemType.MENU_TYPE_ADJUST, true);

                            MainMenuController menu = activity.getMenuController();
                            if (menu != null)
                            {
                                menu.onAction(MenuItemType.MENU_TYPE_ADJUST_GPS1PTLOCALIZATION, RESULT_OK);
                            }
                        }
                    }
                }};
                ri.requestCode = -1; ri.intent = null;
                launchQueue.enqueue(ri);
            }
        }

        LaunchQueue.LaunchItem ri = new LaunchQueue.LaunchItem();
        // Queued on both the OK and the cancel paths, so the device manager is re-enabled however
        // the wizard ends.
        ri.task = new Runnable() { @Override public void run() { DeviceManager.getInstance().setEnabled(true); } };
        ri.requestCode = -1; ri.intent = null;
        launchQueue.enqueue(ri);

        launchQueue.start();

        setResult(resultCode);
        finish();
    }

    @OnClick void onBtnExitClicked()
    {
        // Leaving is refused, with a toast, while no database is open, and the back button takes
        // the same route.
        if (checkProjectOpen(true) == false) return;

        exitActivity(RESULT_CANCELED);
    }

    @Override
    public void onBackPressed() { onBtnExitClicked(); }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Filled before super.onCreate so that getProjectParams already returns a populated object
        // while the superclass initializes.
        projectParams = new ProjectInfo();
        {
            // The caller may pass a root folder in the "RootPath" extra; otherwise the projects
            // folder from PathManager is used.
            String path = getIntent().getStringExtra("RootPath");
            if (path == null) { path = PathManager.getInstance().getPath(PathKey.Folder_Projects); }

            // Ensures a trailing separator, e.g. "/data/Projects" becomes "/data/Projects/", so
            // that a project name can be appended directly.
            if (!path.endsWith(File.separator)) { path = StringUtils.append(path, File.separator); }

            // name holds the root folder and path holds the free project name from
            // findFreeProjectName, which page 1 shows in its name field.
            projectParams.name = path;
            projectParams.path = ProjectHelper.findFreeProjectName(this, path);
            // Locale.ENGLISH keeps the timestamp's digits and format the same on any device
            // locale.
            projectParams.remarks = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format( Calendar.getInstance().getTime() );
            projectParams.itemData = null;
            projectParams.projectGuid = ConfigSetManager.getInstance().getActiveSetUid();
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.create_project_v5_2);
        ButterKnife.bind(this, getWindow().getDecorView());

        page1Fragment = new ProjectCreateActivity_v5_Page1Fragment();
        page1Fragment.activity = this;
        page1Fragment.setArguments(new Bundle());

        page2Fragment = new ProjectCreateActivity_v5_Page2Fragment();
        page2Fragment.activity = this;
        page2Fragment.setArguments(new Bundle());

        // Two pages; createFragment returns the prebuilt fragment for the position's kind, and a
        // kind other than 0 or 1 yields null.
        mViewPager.setAdapter(new FragmentStateAdapter(this)
        {
            @Override
            public androidx.fragment.app.Fragment createFragment(int position)
            {
                Fragment result = null;

                int pageKind = AntennaCodes.pageKind(AntennaCodes.pageEnumValues()[position]);
                switch (pageKind)
                {
                    case 0:  { result = page1Fragment; } break;
                    case 1: { result = page2Fragment; } break;
                }

                return result;
            }

            @Override
            public int getItemCount() { return 2; }
        });

        // Only onPageSelected reacts here, refreshing the button labels.
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()
        {
            @Override
            public void onPageSelected(int position) { updateButtons(); }

            @Override
            public void onPageScrollStateChanged(int value) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });

        // make sure the default symbol library setting points to an existing list
        SymbolListManager slm = SymbolListManager.getInstance();
        String defLibName = SymbolListManager.getDefaultLibrary();
        // If the configured default library is not among the loaded lists and is not already
        // "Standard" (ignoring case), default_library.cfg is rewritten to contain just "Standard".
        if (slm.indexOfList(defLibName) < 0 && !defLibName.equalsIgnoreCase("Standard"))
        {
            // Locks on SymbolListManager.class so that other code synchronizing on the same class
            // does not touch the file at the same time.
            synchronized (SymbolListManager.class)
            {
                try
                {
                    File defLibFile = new File(SymbolListManager.getSymbolsDirectory(), "default_library.cfg");
                    // The file is deleted and created fresh, so the write replaces the old
                    // content. An IOException is only printed, and onCreate carries on.
                    if (defLibFile.exists()) defLibFile.delete();
                    defLibFile.createNewFile();

                    FileOutputStream fOut = new FileOutputStream(defLibFile);
                    OutputStreamWriter osw = new OutputStreamWriter(fOut);
                    BufferedWriter bw = new BufferedWriter(osw);
                    bw.write("Standard");
                    bw.close();
                    fOut.close();
                }
                catch (IOException e) { e.printStackTrace(); }
            }
        }

        // Sets the labels for the page shown at start, without waiting for a page-change callback.
        updateButtons();
    }
    
    /**
     * Copies the coordinate system from itemData into CoordinateSystemManager's current settings
     * while holding that object's lock, reloads them and starts a srcType-to-dstType conversion
     * that reports to callbacks. It then records the system in UserPelveBexStore: a known name
     * only has its last-used time updated, and an unknown one is wrapped in a new cube
     * CoordinateSystemManager and saved. itemData must be non-null.
     */
    static void openProject(ProjectCreateActivity_v5 activity, ExtendedTaskCallbacks callbacks, int srcType, int dstType)
    {
        CoordinateSystemManager csm = CoordinateSystemManager.getInstance();
        ProjectSettings curCS = csm.getSettings();
        {
            ProjectSettings newCS = activity.getProjectParams().itemData.toCoordSystem();
            synchronized (curCS) { curCS.copyFrom(newCS); }
        }
        csm.loadSettings(activity, curCS);
        csm.startConversion(activity, callbacks, srcType, dstType, true, null);

        {
            CoordSystemSettings pelveBex = activity.getProjectParams().itemData;
            UserPelveBexStore userPelveBexStore = UserPelveBexStore.getInstance();
            String systemName = pelveBex.name;

            if (userPelveBexStore.findPelveBex(systemName) != null) {
                userPelveBexStore.touchLastUsed(systemName, System.currentTimeMillis());
            } else {
                com.bratania.cube.CoordinateSystemManager cs = new com.bratania.cube.CoordinateSystemManager();
                cs.setCoordinateSystem(pelveBex.toCoordSystem());
                userPelveBexStore.savePelveBex(cs);
            }
        }
    }
}
