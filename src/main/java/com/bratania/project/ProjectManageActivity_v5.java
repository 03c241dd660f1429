/*
 * Runs the screen that lists the projects under a root folder and lets the user create, open or
 * select, clone, delete and share them. onCreate reads the launch mode from the Intent, binds the
 * views and calls loadProjects, which scans the folder under a progress dialog and installs a
 * fresh ProjectListAdapter. A tap on an item stores its name in selectedProjectName, and every
 * project action reads that field. Search text, view mode and sort mode live in static fields. A
 * main-thread Handler repeats the storage-space refresh until onDestroy removes it.
 */
package com.bratania.project;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.custom.BrowseForFolderActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.QueryUserForOneValue;
import com.bratania.cube.v5.R;
import com.bratania.project.data.PointLayer;

import app.activity.AppHelper;
import app.activity.ExtendedTaskCallbacks;
import app.activity.License;
import app.archive.ZipArchiver;
import app.files.IncrementingName;
import app.refs.GlobalObjRefsMgr;
import paths.PathKey;
import paths.PathManager;
import strings.StringUtils;
import newproject.ProjectCreator;
import storage.LocationFactory;

import java.io.File;
import java.util.ArrayList;

/**
 * Views are injected by ButterKnife in onCreate, so no bound field may be touched before that
 * call.
 */
public class ProjectManageActivity_v5 extends GeoBaseActivity {
    @BindView(R.id.route1)
    TextView mProjectRootPath;
    @BindView(R.id.SD_space1)
    TextView Sd_space1;
    @BindView(R.id.SD_space2)
    TextView Sd_space2;
    @BindView(R.id.SD_spaceBarsParent)
    LinearLayout Sd_spaceBarsParent;
    @BindView(R.id.SD_spaceBar1)
    ProgressBar Sd_spaceBar1;
    @BindView(R.id.SD_spaceBar2)
    ProgressBar Sd_spaceBar2;
    @BindView(R.id.grid)
    GridView mGridView;
    @BindView(R.id.editText_select)
    EditText_new mTextSelect;
    @BindView(R.id.iv_sort_az1)
    ImageButton btnSortAZ1;
    @BindView(R.id.iv_sort_az2)
    ImageButton btnSortAZ2;
    @BindView(R.id.iv_sort_date1)
    ImageButton btnSortDt1;
    @BindView(R.id.iv_sort_date2)
    ImageButton btnSortDt2;
    @BindView(R.id.iv_view_list)
    ImageButton btnModeList;
    @BindView(R.id.iv_view_grid)
    ImageButton btnModeGrid;
    /**
     * These three are static, so the search text, grid or list choice and sort order carry over to
     * the next instance of this screen in the same process; 5 is the mode chosen by the
     * iv_sort_date1 button.
     */
    private static String searchText = "";
    private static boolean gridMode = false;
    private static int sortMode = 5;
    /**
     * 1 shows the open and manage buttons; 2 shows select and cancel and returns the chosen
     * project to the caller.
     */
    private int launchMode;
    public static final int DEFAULT_ZERO = 0;
    private static final String SELECTED_PROJECT_FOLDER = "SelectedProjectFolder";
    private static final String SELECTED_PROJECT_NAME = "SelectedProjectName";
    private static final String MODE_SELECT_PROJECT = "SelectProject";
    private static final String DEFAULT_FOLDER_PATH = "DefaultFolderPath";
    private static final String RETURNED_FOLDER_PATH = "ReturnedFolderPath";

    /**
     * Replaced on every completed load; it stays null until the first scan succeeds.
     */
    private ProjectListAdapter projectAdapter = null;
    /**
     * An empty string means nothing is selected, and each action button returns early with a toast
     * in that case.
     */
    String selectedProjectName = "";
    /**
     * Two-element buffers that LocationFactory.getSpaceInfo fills in place; slot 0 feeds SD_space1
     * and its bar, slot 1 feeds SD_space2 and its bar.
     */
    private final String[] spaceTexts = new String[2];
    private final long[] spaceSizes = new long[2];
    /**
     * Bound to the main looper so the posted refresh can touch views directly.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    // refreshes the storage usage display every 5 seconds
    private final Runnable refreshSpaceTask = new Runnable() {
        // Each run schedules the next one, so the loop only stops when onDestroy removes the
        // callback.
        public void run() {
            updateSpaceBars(ProjectManageActivity_v5.this);
            uiHandler.postDelayed(this, 5000L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_manage_v5);
        // Must come before any bound field is used below.
        ButterKnife.bind(this, getWindow().getDecorView());

        int nOpenTag = View.VISIBLE;
        int nSelTag = View.GONE;
        // check launch mode
        launchMode = 1;
        // Mode 2 is chosen only when the "Mode" extra equals "SelectProject", ignoring case; a
        // missing Intent or extra keeps mode 1.
        Intent intent = getIntent();
        if(intent != null) {
            String mode = intent.getStringExtra("Mode");
            if(mode != null && mode.equalsIgnoreCase(MODE_SELECT_PROJECT))
                launchMode = 2;
        }
        if (launchMode == 1){
            nOpenTag = View.VISIBLE;
            nSelTag = View.GONE;
        }else if(launchMode == 2){
            nOpenTag = View.GONE;
            nSelTag = View.VISIBLE;
        }
        // Below license version 6 whole layouts are toggled, otherwise individual buttons; in both
        // cases the open-mode controls and the select/cancel controls get opposite visibilities.
        if (License.isVersionBelow(6)) {
            setViewVisibility(R.id.Layout_project, nOpenTag);
            setViewVisibility(R.id.ll_selectcancel, nSelTag);
        } else {
            setPagesButtonsGroup(nSelTag, R.id.btn_select, R.id.button_cancel);
            setPagesButtonsGroup(nOpenTag,R.id.btn_New, R.id.btn_Open, R.id.btn_share, R.id.btn_Del, R.id.btn_Clone);
        }
        // Restores the search box from the static value so the next load filters the same way.
        mTextSelect.setText(searchText);
        String pathProjects = PathManager.getInstance().getPath(PathKey.Folder_Projects);
        loadProjects(pathProjects);
        updateModeButtons();
        mGridView.setOnItemClickListener(itemClickListener);
        mGridView.setOnItemLongClickListener(itemLongClickListener);
        // First refresh after 100 ms, then every 5000 ms via refreshSpaceTask.
        uiHandler.postDelayed(refreshSpaceTask, 100L);
    }

    /**
     * Shows the root path at once, then scans it in a LongOpDialog task; the grid is only replaced
     * in onComplete, and only if the scan produced a list.
     */
    final void loadProjects(final String projectRootPath) {
        mProjectRootPath.setText(projectRootPath);
        // Read and lower-cased once, before the task starts, so typing during the scan does not
        // change this load.
        final String qryTxt = mTextSelect.getTextString().toLowerCase();
        LongOpDialog.ProgressCallback loadTask = new LongOpDialog.ProgressCallback() {
            private ArrayList<ProjectManager.ProjectEntry> entries = null;
            @Override
            public void onStart() {
            }

            @Override
            public void run() {
                // sortMode is read when the scan runs, not when loadProjects was called; the task
                // itself is passed as the progress callback.
                entries = ProjectManager.getInstance().scanProjects(projectRootPath, false, sortMode, qryTxt, Integer.MAX_VALUE, this);
            }

            @Override
            public void onError() {
            }

            @Override
            public void onComplete() {
                // Nothing is changed if the scan returned null or the activity was destroyed
                // meanwhile, so the old adapter stays.
                if (entries == null || AppHelper.isActivityDestroyed(ProjectManageActivity_v5.this))
                    return;
                // If the adapter cannot be built, projectAdapter ends up null and the grid keeps
                // whatever adapter it already had.
                try {
                    projectAdapter = new ProjectListAdapter(ProjectManageActivity_v5.this, entries);
                    projectAdapter.setListMode(!gridMode);
                } catch (Exception e) {
                    e.printStackTrace();
                    projectAdapter = null;
                }
                if (projectAdapter != null) {
                    // The new list has new positions, so any earlier selection is dropped.
                    selectedProjectName = "";
                    projectAdapter.notifyDataSetChanged();
                    // Grid mode uses 4 columns and list mode 1; the same rule is applied in
                    // setGridMode.
                    mGridView.setNumColumns(gridMode ? 4 : 1);
                    mGridView.setAdapter(projectAdapter);
                }
            }

        };
        LongOpDialog.showMessage(this, getString(R.string.string_loading_data), loadTask, false, true);
    }

    /**
     * Switches between grid and list display and refreshes the shown list.
     *
     * @param useGridMode When set true the data will be shown in Grid mode , otherwise List mode.
     */
    private void setGridMode(boolean useGridMode) {
        gridMode = useGridMode;
        updateModeButtons();
        // The current adapter is detached and reattached after the column count changes, so the
        // GridView rebuilds its item views in the new mode.
        ListAdapter currentAdapter = mGridView.getAdapter();
        mGridView.setAdapter(null);
        if (projectAdapter != null) {
            projectAdapter.setListMode(!gridMode);
            projectAdapter.notifyDataSetChanged();
        }
        mGridView.setNumColumns(gridMode ? 4 : 1);
        mGridView.setAdapter(currentAdapter);
    }

    /**
     * Reloads from the path currently shown, not from PathManager, so a browsed root is kept.
     */
    private void setSortMode(int mode) {
        sortMode = mode;
        updateModeButtons();
        loadProjects(mProjectRootPath.getText().toString());
    }

    /**
     * Each sort button maps to one mode value: 2 to AZ1, 3 to AZ2, 5 to date1, 4 to date2; for any
     * of these values exactly one sort button appears selected.
     */
    private void updateModeButtons() {
        btnModeList.setSelected(!gridMode);
        btnModeGrid.setSelected(gridMode);
        btnSortAZ1.setSelected(sortMode == 2);
        btnSortAZ2.setSelected(sortMode == 3);
        btnSortDt1.setSelected(sortMode == 5);
        btnSortDt2.setSelected(sortMode == 4);
    }

    /**
     * Static and given the activity explicitly so the Runnable can call it; it must run on the UI
     * thread because it sets view text and progress.
     */
    static void updateSpaceBars(ProjectManageActivity_v5 activity) {
        LocationFactory.getSpaceInfo(activity, activity.getString(R.string.sd_usedmemory), activity.getString(R.string.sd_availablememory), activity.spaceTexts, activity.spaceSizes);
        activity.Sd_space1.setText(activity.spaceTexts[0]);
        activity.Sd_space2.setText(activity.spaceTexts[1]);
        // Each bar shows its share of the sum in percent, truncated: sizes 1 and 2 give x = 33.33,
        // so the bars show 33 and 66.
        double totalSize = activity.spaceSizes[0] + activity.spaceSizes[1];
        double x = 100.0 / totalSize;
        activity.Sd_spaceBar1.setProgress((int) (activity.spaceSizes[0] * x));
        activity.Sd_spaceBar2.setProgress((int) (x * activity.spaceSizes[1]));
    }

    /**
     * Without callbacks the runnable runs inside a CallbackTask shown under a loading dialog; with
     * callbacks the point layer is reloaded through them and the runnable runs directly afterwards
     * on the calling thread.
     */
    static void runAfterLoad(ProjectManageActivity_v5 activity, ExtendedTaskCallbacks callbacks, final Runnable runnable) {
        if (callbacks == null) {
            CallbackTask loadAction = new CallbackTask(activity, runnable);
            LongOpDialog.showMessage(activity, activity.getString(R.string.string_loading_data), loadAction, false, true);
        } else {
            PointLayer.getInstance().reloadPoints(callbacks, 0, 100);
            runnable.run();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the repeating space refresh so it does not touch views after destruction.
        uiHandler.removeCallbacks(refreshSpaceTask);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Closes the screen with a cancelled result.
     */
    @OnClick({R.id.button_back, R.id.button_cancel})
    void OnBtnBackClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.btn_New)
    void OnBtnNewClick() {
        // The new project dialog is opened for the root shown on screen, and this screen closes
        // straight away.
        String szProjectDir = mProjectRootPath.getText().toString();
        ProjectCreator.show(this, szProjectDir);
        finish();
    }

    @OnClick(R.id.btn_Clone)
    void OnBtnCloneClick() {
        if (selectedProjectName.isEmpty()) {
            showToastResource(R.string.toast_jobnotselected, 0, false);
            return;
        }
        ProjectManager pm = ProjectManager.getInstance();
        // derive the next name from the selected project that is not taken yet
        IncrementingName incrementingName = new IncrementingName();
        incrementingName.setBase(selectedProjectName);
        String projectName;
        // The name is incremented before the first existence check, so the suggestion always
        // differs from the selected name and is never one that already exists.
        do {
            incrementingName.increment();
            projectName = incrementingName.toString();
        } while (pm.projectExists(projectName));
        // The dialog gets its parameters through GlobalObjRefsMgr under the
        // "QueryUserForOneValueParams" key, and onOkResult reads them back from the same key.
        QueryUserForOneValue.QueryParams params = new QueryUserForOneValue.QueryParams();
        params.title = getString(R.string.prj_querynewnametitle);
        params.message = getString(R.string.prj_querynewnamemsg);
        // The input is plain text, limited to 32 characters.
        params.maxLength = 32;
        params.defaultValue = projectName;
        GlobalObjRefsMgr.getInstance().put("QueryUserForOneValueParams", params);
        Class<?> actClass = QueryUserForOneValue.class;
        startTrackedActivity(
                new Intent(getBaseContext(), actClass),
                1, new ActivityResultHandler() {

                    @Override
                    public void onOkResult(Intent data) {
                        // A null here means there is nothing to read back, so the clone is dropped
                        // silently.
                        QueryUserForOneValue.QueryParams resultParams = (QueryUserForOneValue.QueryParams) GlobalObjRefsMgr.getInstance().take("QueryUserForOneValueParams");
                        if (resultParams == null)
                            return;

                        // The entered name is trimmed; blank input cancels the clone without a
                        // message.
                        final String newProjectName = ((resultParams.result != null) ? resultParams.result.trim() : "");
                        if (newProjectName.isEmpty()) {
                            return;
                        }

                        // The entered name is checked again, because the user may type a name that
                        // already exists.
                        if (ProjectManager.getInstance().projectExists(newProjectName)) {
                            showToastResource(R.string.toast_project_exist, 0, false);
                        } else {
                            LongOpDialog.show(ProjectManageActivity_v5.this,
                                    R.string.msg_copying_data,
                                    new LongOpDialog.ProgressCallback() {
                                        // Stays false unless copyProject returns true, so a copy
                                        // that never finishes is reported as failed.
                                        boolean copied = false;

                                        @Override
                                        public void onComplete() {
                                            if (!copied) {
                                                showToastResource(R.string.msg_projectclonefailed, 0, false);
                                            } else {
                                                showToastResource(R.string.msg_projectclonesucceeded, 0, false);
                                            }
                                            // The list is reloaded whether or not the copy worked,
                                            // so a partial copy also appears.
                                            loadProjects(mProjectRootPath.getText().toString());
                                        }

                                        @Override
                                        public void run() {
                                            ProjectManager pm = ProjectManager.getInstance();
                                            // selectedProjectName is read when the copy runs, not
                                            // when the dialog was confirmed.
                                            copied = pm.copyProject(ProjectManageActivity_v5.this, selectedProjectName, newProjectName);
                                        }

                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onError() {
                                        }

                                    }, false);
                        }

                    }

                });
    }

    /**
     * Opens the selected project, or returns it to the caller in select mode
     */
    @OnClick({R.id.btn_Open, R.id.btn_select})
     void OnBtnOpenClick() {
        if (selectedProjectName.isEmpty()) {
            showToastResource(R.string.toast_jobnotselected, 0, false);
            return;
        }

        // Project Open mode
        if ( launchMode == 1) {
            PathManager pm = PathManager.getInstance();
            String prjRoot = mProjectRootPath.getText().toString();
            // When the selected project is the one already open in the default projects folder,
            // the highlight is cleared before opening; both compares ignore case.
            if (prjRoot.compareToIgnoreCase(pm.getPath(PathKey.Folder_Projects)) == 0) {
                String selPrjName = selectedProjectName;
                if (selPrjName.compareToIgnoreCase(ProjectManager.getInstance().getName()) == 0) {
                    if (projectAdapter != null) {
                        projectAdapter.setSelectedPosition(-1);
                    }
                }
            }
            // The shown root becomes the projects folder before ProjectOpenTask runs.
            PathManager.getInstance().setPath(PathKey.Folder_Projects, PathKey.Invalid, prjRoot);
            ProjectOpenTask loadAction = new ProjectOpenTask(this);
            LongOpDialog.showMessage(this, getString(R.string.string_loading_data), loadAction, false, true);
        } else {// Project Select Mode
            String projectFolder = mProjectRootPath.getText().toString();
            // A separator is added only when missing: root "/data/Prj" and name "A" give
            // "/data/Prj/A", and root "/data/Prj/" gives the same.
            if (!projectFolder.endsWith(File.separator))
                projectFolder = StringUtils.concat(projectFolder, File.separator);
            projectFolder = projectFolder + selectedProjectName;
            // return selected project
            Intent returnData = new Intent();
            returnData.putExtra(SELECTED_PROJECT_FOLDER, projectFolder);
            returnData.putExtra(SELECTED_PROJECT_NAME, selectedProjectName);
            setResult(RESULT_OK, returnData);
            finish();
        }
    }

    @OnClick(R.id.btn_Del)
    void OnBtnDelClick() {
        if (selectedProjectName.isEmpty()) {
            showToastResource(R.string.toast_jobnotselected, 0, false);
            return;
        }
        // The currently open project in the default projects folder cannot be deleted; names and
        // paths are compared ignoring case.
        boolean isCurDelModule = false;
        PathManager pm = PathManager.getInstance();
        String prjRoot = this.mProjectRootPath.getText().toString();
        if (prjRoot.compareToIgnoreCase(pm.getPath(PathKey.Folder_Projects)) == 0) {
            String selPrjName = this.selectedProjectName;
            String curPrjName = ProjectManager.getInstance().getName();
            if (selPrjName.compareToIgnoreCase(curPrjName) == 0)
                isCurDelModule = true;
        }
        if (isCurDelModule) {
            if (this.projectAdapter != null) {
                this.projectAdapter.setSelectedPosition(-1);
            }
            showToastResource(R.string.toast_unable_to_delete_current_project, 0, false);
            return;
        }
        // Deletion only happens through ProjectDeleteListener when the user confirms; cancel goes
        // to NoOpClickListener3.
        new AlertDialog.Builder(ProjectManageActivity_v5.this)
                .setIcon(R.drawable.menu_icon_3_pressed)
                .setTitle(R.string.dialog_prompt)
                .setMessage(selectedProjectName + "\n" + getString(R.string.dialog_message_is_delete_project) + "\n(" + getString(R.string.dialog_message_delete_project_info) + ")")
                .setPositiveButton(R.string.button_ok, new ProjectDeleteListener(this))
                .setNegativeButton(R.string.button_cancel, new NoOpClickListener3(this))
                .show();
    }

    /**
     * Open new dialog for user to change Project Root path
     *
     */
    @OnClick(R.id.linearout_path)
    void OnProjectPathClick() {
        // The folder browser starts at the shown root, passed as the DefaultFolderPath extra.
        Intent launchIntent = new Intent();
        launchIntent.putExtra(DEFAULT_FOLDER_PATH, mProjectRootPath.getText().toString());
        launchIntent.setClass(this, BrowseForFolderActivity.class);
        this.startTrackedActivity(launchIntent, 10, new ActivityResultHandler() {
            @Override
            public void dispatchResult(int resCode, Intent data) {
                super.dispatchResult(resCode, data);
                // Only result code 2 with a ReturnedFolderPath extra changes the root; any other
                // result leaves the list as it is.
                if (resCode != 2 || data == null)
                    return;
                Bundle brf = data.getExtras();
                if (brf == null)
                    return;
                String returnedFolder = brf.getString(RETURNED_FOLDER_PATH);
                if (returnedFolder != null) {
                    mProjectRootPath.setText(returnedFolder);
                    loadProjects(returnedFolder);
                }
            }
        });
    }

    @OnClick(R.id.btn_search)
    void OnBtnSearchClick() {
        // The typed text is saved to the static field before reloading, so the next instance of
        // the screen starts with the same search.
        Editable texteditable = mTextSelect.getText();
        if (texteditable != null) {
            searchText = texteditable.toString();
        }

        // Search reloads from the PathManager projects folder, not from the path shown on screen.
        String pathProjects = PathManager.getInstance().getPath(PathKey.Folder_Projects);
        loadProjects(pathProjects);
        hideKeyboard();
    }

    @OnClick(R.id.iv_sort_az1)
    void OnClickSortAZ1() {
        // Each sort handler sets its mode value, which redraws the buttons and reloads the list,
        // then hides the keyboard.
        setSortMode(2);
        hideKeyboard();
    }

    @OnClick(R.id.iv_sort_az2)
    void OnClickSortAZ2() {
        setSortMode(3);
        hideKeyboard();
    }

    @OnClick(R.id.iv_sort_date1)
    void OnClickSortDate1() {
        setSortMode(5);
        hideKeyboard();
    }

    @OnClick(R.id.iv_sort_date2)
    void OnClickSortDate2() {
        setSortMode(4);
        hideKeyboard();
    }

    @OnClick(R.id.iv_view_list)
    void OnClickModeList() {
        // Switching view mode keeps the loaded entries; only the layout is rebuilt.
        setGridMode(false);
        hideKeyboard();
    }

    @OnClick(R.id.iv_view_grid)
    void OnClickModeGrid() {
        setGridMode(true);
        hideKeyboard();
    }

    @OnClick(R.id.btn_share)
    void onBtnShareClick() {
        if (selectedProjectName.isEmpty()) {
            showToastResource(R.string.toast_jobnotselected, 0, false);
            return;
        }
        String projPath = mProjectRootPath.getText().toString();
        // The project folder path is built with "/" regardless of platform separator.
        String path2sharePrj = projPath + "/" + selectedProjectName;
        ZipArchiver shareZipArchiver = new ZipArchiver("com.bratania.cube.v5", selectedProjectName + ".zip", null, true);
        shareZipArchiver.setBasePath(projPath);
        // Adds a fixed "Contents.id" entry to the archive besides the project directory.
        shareZipArchiver.setEntry("Contents.id", "{64297492-82A4-482b-81D6-1770C15D856A}");
        shareZipArchiver.addDirectory(path2sharePrj, true);
        // Archiving runs under a wait dialog; ShareZipCallback handles the finished zip.
        shareZipArchiver.setListener(new ShareZipCallback(this, this));
        LongOpDialog.runWithDialog(this, this.getString(R.string.wait_compressingdata), shareZipArchiver, false);
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            hideKeyboard();
            // A negative position clears the selection and hides the selector highlight.
            if (position < 0) {
                selectedProjectName = "";
                mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            } else if (projectAdapter != null) {
                ProjectManager.ProjectEntry pe = (ProjectManager.ProjectEntry) projectAdapter.getItem(position);
                if (pe != null) {
                    selectedProjectName = pe.name;
                    projectAdapter.setSelectedPosition(position);
                }
            }
            // Redraws the items so the highlight follows the new selected position.
            if (projectAdapter != null) projectAdapter.notifyDataSetChanged();
        }

    };

    private final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // Returns false, so the long press is not consumed.
            return false;
        }

    };

}
