/*
 * Shows a grid of the projects found in a folder and lets the user open, clone, delete, share or
 * create one, pick another folder, filter the list by name, and change the coordinate conversion
 * type. onCreate fills the header with the coordinate system label, project name and storage use,
 * then showProjects builds the grid. A tap in the grid stores the chosen name in selectedItem, and
 * the Open, Clone, Delete and Share handlers each refuse to run while it is empty. Open and Share
 * work in the folder shown in mProjectRootPath. Long work such as copying, zipping or switching
 * projects runs inside LongOpDialog callbacks, with dialogs posted back through
 * AppHelper.runOnMainThread.
 */
package com.bratania.project;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.Editable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import menu.ActionItemAdapter;
import app.archive.ZipArchiver;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.custom.BrowseForFolderActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.CoordSystemInfo;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.QueryUserForOneValue;
import com.bratania.cube.v5.R;
import com.bratania.project.data.CoordinateConversionType;
import com.bratania.project.data.PointLayer;
import app.activity.AppHelper;
import app.activity.MultiTemplateDialog;
import app.activity.ExtendedTaskCallbacks;
import newproject.ProjectCreator;
import app.crashreport.CrashlyticsHelper;
import app.files.IncrementingName;
import paths.PathKey;
import paths.PathManager;
import app.refs.GlobalObjRefsMgr;
import text.StringFormat;

import java.util.ArrayList;
import java.util.Locale;

public class ProjectManageActivity_v4 extends GeoBaseActivity implements MultiTemplateDialog.OnTemplateSelectedListener {

    public static final int defaultFlag = 0;
    /**
     * Static, so the last search term outlives this activity instance within the process; onCreate
     * copies it back into the search box before the first listing.
     */
    private static String searchText = "";

    @BindView(R.id.project_name) TextView project_name;
    @BindView(R.id.route1) TextView mProjectRootPath;
    @BindView(R.id.SD_space) TextView Sd_space;
    @BindView(R.id.grid) GridView mGridView;
    @BindView(R.id.editText_select) EditText_new mTextSelect;

    private ActionItemAdapter gridAdapter = null;
    /**
     * Name of the project tapped in the grid, or empty when none is selected; showProjects resets
     * it each time the grid is rebuilt, so a stale name from an earlier list cannot be acted on.
     */
    String selectedItem = "";

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_manage_v4);
        // Binding must follow setContentView because the lines below read the bound views; it also
        // attaches the @OnClick handlers.
        ButterKnife.bind(this, getWindow().getDecorView());

        //显示项目相关的信息
        switch (ProjectManager.getInstance().getCoordSystemType()) {
        // RTCM and network types get a fixed label; every other type falls to the default, which
        // appends the current coordinate system name in brackets after the local label.
        case RTCMCoordinateConversion:
            setTextOrButtonText(R.id.coor_system, getString(R.string.coordinate_sysytem_type_rtcm1021_1027));
            break;
        case unsupported_NetworkCoorinateConversion:
            setTextOrButtonText(R.id.coor_system, getString(R.string.coordinate_sysytem_type_network));
            break;
        default:
            setTextOrButtonText(R.id.coor_system, StringFormat.format("%s (%s)", getString(R.string.coordinate_sysytem_type_local),
                                CoordinateSystemManager.getInstance().getCoordinateSystemName()));
            break;
        }
        project_name.setText(ProjectManager.getInstance().getName());
        String Shared_Usedspace = getString(R.string.sd_usedmemory);
        String Shared_FreeSpace = getString(R.string.sd_availablememory);

        // A separating space is added only to a non-empty label, so an empty translated label
        // leaves no stray leading space.
        if (!Shared_Usedspace.isEmpty()) {
            Shared_Usedspace = Shared_Usedspace + " ";
        }
        if (!Shared_FreeSpace.isEmpty()) {
            Shared_FreeSpace = Shared_FreeSpace + " ";
        }

        getExternalFilesDir(Environment.getExternalStorageState());
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The block values are held in long so the byte products below don't overflow int on large
        // storage.
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
        // Used is total minus available, in bytes; e.g. 1,000,000 blocks of 4096 bytes with
        // 250,000 available gives 3,072,000,000 used and 1,024,000,000 free.
        String UsedSpace = Formatter.formatFileSize(this, totalBlocks * blockSize - availableBlocks * blockSize);
        String FreeSpace = Formatter.formatFileSize(this, availableBlocks * blockSize);
        // Joins used label, used size, a slash, free label and free size with no separators of its
        // own, so any spacing comes from the trailing spaces added above.
        Sd_space.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%s%s%s%s%s",
                                                       Shared_Usedspace, UsedSpace, "/", Shared_FreeSpace, FreeSpace));

        // INVISIBLE hides the coordinate system icon but keeps its space in the layout.
        setViewVisibility(R.id.imageView_CoordSystem, View.INVISIBLE);

        // Restored before listing because showProjects filters on whatever the search box holds.
        mTextSelect.setText(searchText);
        // The grid always starts at the stored projects folder, not a folder browsed to on an
        // earlier visit.
        showProjects(PathManager.getInstance().getPath(PathKey.Folder_Projects));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebuilds the grid from the project names under pathName; the folder label is set first, so
     * Open and Share later act on the folder that was listed. Each kept name becomes a
     * CoordSystemInfo whose datum holds the name and whose zone holds the project icon resource,
     * and the item listeners are attached anew each call.
     */
    final void showProjects(String pathName) {
        String strMatch = mTextSelect.getTextString().toLowerCase();
        mProjectRootPath.setText(pathName);

        // build the grid items
        ArrayList<String> lstProj = ProjectManager.getInstance().listProjectNames(pathName, 1, 0);
        ArrayList<CoordSystemInfo> lstInfo = new ArrayList<>();
        String item;
        for (int i = 0; i < lstProj.size(); i++) {
            item = lstProj.get(i).toLowerCase();
            // Hides names ending in .del and names with one character after .del; e.g. survey.del
            // and survey.del2 are skipped while survey is kept. The length guard keeps substring
            // from getting a negative end on an empty name.
            if (!item.endsWith(".del") &&
                !(item.length() > 4 && item.substring(0, item.length() - 1).endsWith(".del"))) {
                // An empty term matches every name; both sides were lowercased, so the match
                // ignores case.
                if (strMatch.isEmpty() || item.contains(strMatch)) {
                    CoordSystemInfo info = new CoordSystemInfo();
                    // The name is stored as listProjectNames returned it, not lowercased, since
                    // the handlers pass it back to ProjectManager.
                    info.datum = lstProj.get(i);
                    info.zone = R.drawable.x_project_new;
                    info.fitState = MenuItemType.Dummy;
                    lstInfo.add(info);
                }
            }
        }
        // If the adapter cannot be built, the trace is printed and the method returns, leaving the
        // previous adapter, listeners and selection in place.
        try {
            gridAdapter = new ActionItemAdapter(this, lstInfo);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Cleared because the old selection may not be in the new list.
        selectedItem = "";
        gridAdapter.notifyDataSetChanged();
        mGridView.setAdapter(gridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A negative position clears the selection and makes the selector transparent;
                // otherwise the adapter resolves the name from the item's type and position and
                // highlights that cell.
                if (position >= 0) {
                    MenuItemType type = gridAdapter.getItemType(position);
                    selectedItem = gridAdapter.getItemName(type, position);
                    gridAdapter.setSelectedPosition(position);
                } else {
                    selectedItem = "";
                    mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                }

                gridAdapter.notifyDataSetChanged();
            }
        });

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
    }

    @Override
    public void onTemplateSelected(int template, int index, ArrayList<String> selectedItems) {
        // Only template 1, used by OnCoordSystemClick, is handled. Index 1 maps to RTCM, 2 to
        // network, and 0 or any other index to local conversion. The type is stored in
        // ProjectManager, then read back to refresh the label with the same switch as onCreate.
        if (1 == template) {
            CoordinateConversionType type = CoordinateConversionType.LocalCoordinateConversion;
            if (index == 1) {
                type = CoordinateConversionType.RTCMCoordinateConversion;
            } else if (index == 2) {
                type = CoordinateConversionType.unsupported_NetworkCoorinateConversion;
            }

            //将值写入工作模式
            ProjectManager.getInstance().setCoordSystemType(type);

            //显示项目相关的信息
            switch (ProjectManager.getInstance().getCoordSystemType()) {
            case RTCMCoordinateConversion:
                setTextOrButtonText(R.id.coor_system, getString(R.string.coordinate_sysytem_type_rtcm1021_1027));
                break;
            case unsupported_NetworkCoorinateConversion:
                setTextOrButtonText(R.id.coor_system, getString(R.string.coordinate_sysytem_type_network));
                break;
            default:
                setTextOrButtonText(R.id.coor_system, StringFormat.format("%s (%s)", getString(R.string.coordinate_sysytem_type_local),
                                    CoordinateSystemManager.getInstance().getCoordinateSystemName()));
                break;
            }
        }
    }

    @OnClick(R.id.button_back)
    void OnBtnBackClick() {
        finish();
    }

    @OnClick(R.id.btn_Clone)
    void OnBtnCloneClick() {
        // Each action button starts with this check, since selectedItem is empty until a grid cell
        // is tapped.
        if (selectedItem.isEmpty()) {
            showToastResource(R.string.toast_jobnotselected, 0, false);
            return;
        }

        // propose the first free name derived from the selected project
        ProjectManager manager = ProjectManager.getInstance();
        // The loop increments before testing, so the proposal is always at least one step past the
        // selected name and is the first one no existing project uses.
        IncrementingName nameGenerator = new IncrementingName();
        nameGenerator.set(selectedItem);
        String proposedName;
        do {
            nameGenerator.increment();
            proposedName = nameGenerator.toString();
        } while (manager.projectExists(proposedName));

        // The query screen gets its title, message, 32-character limit and default text through
        // this params object rather than Intent extras.
        QueryUserForOneValue.QueryParams params = new QueryUserForOneValue.QueryParams();
        params.title = getString(R.string.prj_querynewnametitle);
        params.message = getString(R.string.prj_querynewnamemsg);
        params.maxLength = 32;
        params.defaultValue = proposedName;
        // The dialog reads its parameters from, and writes its result to, this shared key. The put
        // here and the get in onOkResult must use the same string.
        GlobalObjRefsMgr.getInstance().put("QueryUserForOneValueParams", params);
        // Request code 1; the handler runs only when the query screen returns OK.
        startTrackedActivity(new Intent(getBaseContext(), QueryUserForOneValue.class), 1, new ActivityResultHandler() {
            @Override
            public void onOkResult(Intent data) {
                QueryUserForOneValue.QueryParams result =
                    (QueryUserForOneValue.QueryParams) GlobalObjRefsMgr.getInstance().get("QueryUserForOneValueParams");
                if (result == null) {
                    return;
                }

                // Null or whitespace-only input is dropped with no message; a name already in use
                // is rejected with a toast before any copy starts.
                String newName = result.result != null ? result.result.trim() : "";
                if (newName.isEmpty()) {
                    return;
                }
                if (ProjectManager.getInstance().projectExists(newName)) {
                    showToastResource(R.string.toast_project_exist, 0, false);
                    return;
                }

                // Held in a final local so the anonymous callback can capture it.
                final String cloneName = newName;
                LongOpDialog.show(ProjectManageActivity_v4.this, R.string.msg_copying_data,
                                          new LongOpDialog.ProgressCallback() {
                    // Set by run and read by onComplete; it starts false, so the failure toast
                    // shows unless copyProject returned true.
                    boolean succeeded = false;

                    @Override
                    public void onComplete() {
                        if (!succeeded) {
                            showToastResource(R.string.msg_projectclonefailed, 0, false);
                        } else {
                            showToastResource(R.string.msg_projectclonesucceeded, 0, false);
                        }
                        // Relists the folder now shown so the clone appears; this also clears
                        // selectedItem.
                        showProjects(mProjectRootPath.getText().toString());
                    }

                    @Override
                    public void run() {
                        succeeded = ProjectManager.getInstance().copyProject(ProjectManageActivity_v4.this, selectedItem,
                                                                              cloneName);
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onError() {
                    }
                }, false);
            }
        });
    }

    @OnClick(R.id.linearout_path)
    void OnProjectPathClick() {
        // The browser opens at the folder now shown and answers in onActivityResult under request
        // code 10 with the key ReturnedFolderPath.
        Intent intent = new Intent();
        intent.putExtra("DefaultFolderPath", mProjectRootPath.getText().toString());
        intent.setClass(this, BrowseForFolderActivity.class);
        startActivityForResult(intent, 10);
    }

    @OnClick(R.id.btn_New)
    void OnBtnNewClick() {
        // The activity finishes right after showing the creator, so it does not wait for the new
        // project's result.
        ProjectCreator.show(this, mProjectRootPath.getText().toString());
        finish();
    }

    @OnClick(R.id.btn_Del)
    void OnBtnDelClick() {
        if (selectedItem.isEmpty()) {
            showToastResource(R.string.toast_jobnotselected, 0, false);
            return;
        }

        // Deletion is refused only when both the shown folder is the stored projects folder and
        // the selected name is the open project, each compared ignoring case; a same-named project
        // in another folder may be deleted.
        boolean bNotDelete = (mProjectRootPath.getText().toString().compareToIgnoreCase(PathManager.getInstance().getPath(PathKey.Folder_Projects)) == 0) &&
            (selectedItem.compareToIgnoreCase(ProjectManager.getInstance().getName()) == 0);
        if (bNotDelete) {
            gridAdapter.setSelectedPosition(-1);
            showToastResource(R.string.toast_unable_to_delete_current_project, 0, false);
            return;
        }
        // The deletion itself is left to ProjectDeleteClickListener, which runs when OK is
        // pressed.
        new AlertDialog.Builder(this).setIcon(R.drawable.menu_icon_3_pressed)
        .setTitle(R.string.dialog_prompt)
        .setMessage(selectedItem + "\n" + getString(R.string.dialog_message_is_delete_project) + "\n("
                    + getString(R.string.dialog_message_delete_project_info) + ")")
        .setPositiveButton(R.string.button_ok, new ProjectDeleteClickListener(this))
        .setNegativeButton(R.string.button_cancel, new NoOpClickListener2(this))
        .show();
    }

    @OnClick(R.id.btn_Open)
    void OnBtnOpenClick() {
        if (selectedItem.isEmpty()) {
            showToastResource(R.string.toast_jobnotselected, 0, false);
            return;
        }

        String strPath = mProjectRootPath.getText().toString();
        // Choosing the project already in use only clears the grid highlight; the switch below
        // still runs.
        if ((strPath.compareToIgnoreCase(PathManager.getInstance().getPath(PathKey.Folder_Projects)) == 0) &&
            (selectedItem.compareToIgnoreCase(ProjectManager.getInstance().getName()) == 0)) {
            //打开的是当前工作工程
            gridAdapter.setSelectedPosition(-1);
        }

        // The shown folder becomes the stored projects folder before switching, so the next
        // onCreate or search lists this folder.
        PathManager.getInstance().setPath(PathKey.Folder_Projects, PathKey.Invalid, strPath);

        // The same callback serves as progress reporter both for switchProject and for
        // loadProjectData below.
        LongOpDialog.ProgressCallback func = new LongOpDialog.ProgressCallback() {
            @Override
            public void run() {
                final int ret = ProjectManager.getInstance().switchProject(ProjectManageActivity_v4.this, selectedItem,
                                                                           this);
                // Any result other than 1 is passed as an error code to
                // AppHelper.showProjectError, posted to the main thread.
                if (ret != 1) {
                    AppHelper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            AppHelper.showProjectError(ret);
                        }
                    });
                } else {
                    //此时判断项目有没有加密
                    if (ProjectManager.getInstance().getCoordinateSystemParEncrypt()) {
                        // A project with encrypted coordinate parameters gets a password dialog;
                        // OK goes to PasswordCheckClickListener with the typed field and Cancel to
                        // ProjectExitClickListener, and no point loading happens on this branch.
                        AppHelper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                final ProjectManageActivity_v4 activity = ProjectManageActivity_v4.this;
                                LayoutInflater inflater = activity.getLayoutInflater();
                                View view = inflater.inflate(R.layout.layout_dialog_password_input, null);
                                EditText editText = (EditText) view.findViewById(R.id.edit_coordinate_password);

                                new AlertDialog.Builder(activity)
                                .setTitle(R.string.string_input_password)
                                .setView(view)
                                .setPositiveButton(activity.getString(R.string.button_ok), new PasswordCheckClickListener(activity,
                                                      editText))
                                .setNegativeButton(activity.getString(R.string.button_cancel), new ProjectExitClickListener(
                                                       activity))
                                .show();
                            }
                        });
                    } else {
                        // Unencrypted projects reload points at once with this callback reporting
                        // progress, then the job keys are recorded for crash reports and the
                        // activity closes.
                        loadProjectData(ProjectManageActivity_v4.this, this, new Runnable() {
                            @Override
                            public void run() {
                                CrashlyticsHelper.setJobKeys(getApplicationContext());
                                finish();
                            }
                        });
                    }
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onError() {
            }
        };

        LongOpDialog.showMessage(this, getString(R.string.string_loading_data), func, false, true);
    }

    //search bar
    @OnClick(R.id.btn_search)
    void OnBtnSearchClick() {
        // The term goes into the static field so it survives recreation; the list is then reloaded
        // from the stored projects folder, not necessarily the one shown.
        Editable edit = mTextSelect.getText();
        if (edit != null) {
            searchText = edit.toString();
        }

        showProjects(PathManager.getInstance().getPath(PathKey.Folder_Projects));

        hideKeyboard();
    }

    @OnClick(R.id.btn_share)
    void onBtnShareClick() {
        if (selectedItem.isEmpty()) {
            showToastResource(R.string.toast_jobnotselected, 0, false);
            return;
        }

        String projectPath = mProjectRootPath.getText().toString();
        // The archive is named after the project, e.g. survey gives survey.zip, and paths in it
        // are relative to the shown folder.
        String packageFileName = selectedItem + ".zip";
        ZipArchiver archiver = new ZipArchiver("com.bratania.cube.v5", packageFileName, null, true);

        archiver.setBasePath(projectPath);
        // A fixed identifier is written as the Contents.id entry alongside the project directory.
        archiver.setEntry("Contents.id", "{64297492-82A4-482b-81D6-1770C15D856A}");
        archiver.addDirectory(projectPath + "/" + selectedItem, true);
        archiver.setListener(new ProjectShareListener(this, this));

        // Compression runs under a waiting dialog, and ProjectShareListener receives the
        // archiver's events.
        LongOpDialog.runWithDialog(this, getString(R.string.wait_compressingdata), archiver, false);
    }

    @OnClick(R.id.linearout_CoordSystem)
    void OnCoordSystemClick() {
        //1.初始化数组
        ArrayList<String> lstInterface = new ArrayList<>();
        // Index 0 is local and index 1 is RTCM, matching the mapping in onTemplateSelected;
        // template 1 marks the answer as a coordinate type choice.
        String strTemp = getString(R.string.coordinate_sysytem_type_local);
        lstInterface.add(strTemp);

        strTemp = getString(R.string.coordinate_sysytem_type_rtcm1021_1027);
        lstInterface.add(strTemp);

        MultiTemplateDialog newFragment = MultiTemplateDialog.newInstance(AppHelper.getString(
                                                                              R.string.coordinate_sysytem_type), lstInterface, 1);
        newFragment.setListener(this);
        newFragment.show(getSupportFragmentManager(), "Dialog");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10, the folder browser, is handled; a missing Intent or missing extras
        // leave the view unchanged.
        if (requestCode == 10 && data != null) {
            Bundle args = data.getExtras();
            if (args == null) {
                return;
            }

            String strPath = args.getString("ReturnedFolderPath");
            // A null path is shown as an empty label.
            mProjectRootPath.setText(strPath == null ? "" : strPath);
            showProjects(strPath);
        }
    }

    /**
     * Loads the switched project's data and then runs finishCallback. Without a progress reporter
     * it hands act and finishCallback to a ProjectOperationTask shown under a loading dialog; with
     * one, it reloads the point layer over the 0 to 100 progress range and then runs
     * finishCallback directly on the calling thread.
     */
    static void loadProjectData(final ProjectManageActivity_v4 act, ExtendedTaskCallbacks progressReporter, Runnable
                                finishCallback) {
        if (progressReporter == null) {
            ProjectOperationTask task = new ProjectOperationTask(act, finishCallback);
            LongOpDialog.showMessage(act, act.getString(R.string.string_loading_data), task, false, true);
        } else {
            PointLayer.getInstance().reloadPoints(progressReporter, 0, 100);
            finishCallback.run();
        }
    }
}
