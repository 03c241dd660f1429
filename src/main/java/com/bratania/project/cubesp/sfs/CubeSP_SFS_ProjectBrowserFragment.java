/*
 * Lets the user browse project folders, pick one and open it. setUpListView fills the list with a
 * ProjectListAdapter and shows the first entry. showProject writes the chosen name into
 * currentProjectName, the header text and a thumbnail image. A search rebuilds a separate
 * thumbnail grid from the names filtered by searchText. openSelectedProject stores projectsFolder
 * in PathManager, switches projects and reloads points inside a LongOpDialog, then picks a wizard
 * step from the DXF files and points it finds.
 */
package com.bratania.project.cubesp.sfs;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.activity.AppHelper;
import app.crashreport.CrashlyticsHelper;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.CoordSystemInfo;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointLayer;
import paths.PathKey;
import paths.PathManager;
import menu.ActionItemAdapter;

import java.io.File;
import java.util.ArrayList;

public class CubeSP_SFS_ProjectBrowserFragment extends BaseSfsFragment {
    /**
     * Grid adapter built by loadProjects and installed on mGridView by the search button.
     */
    ActionItemAdapter projectThumbAdapter;
    String currentProjectName = "";
    /**
     * Lower-cased by OnBtnSearchClick, so it matches regardless of case against the lower-cased
     * names in loadProjects.
     */
    String searchText = "";
    ProjectListAdapter browserAdapter;
    /**
     * Read when the fragment is constructed; loadProjects re-reads it if null, and
     * openSelectedProject stores it back as the projects folder entry.
     */
    private String projectsFolder = PathManager.getInstance().getFolderPath(PathKey.Folder_Projects);

    @BindView(R.id.grid) protected GridView mGridView;
    @BindView(R.id.editText_select) protected EditText_new mTextSelect;
    @BindView(R.id.tv_currprj_name) protected TextView mTextView_CurrPrjName;
    @BindView(R.id.tv_currprj_thumb) protected ImageView mTextView_CurrPrjThumb;
    @BindView(R.id.listViewPrjs) protected ListView mListViewPrjs;
    protected View searchView;

    /**
     * Dereferences mListViewPrjs, so it can only run after onCreateView has bound the views. Each
     * call replaces browserAdapter with a new one.
     */
    static void setUpListView(CubeSP_SFS_ProjectBrowserFragment browserFragment)
    {
        browserFragment.browserAdapter = new ProjectListAdapter(browserFragment.getContext());
        browserFragment.mListViewPrjs.setAdapter(browserFragment.browserAdapter);

        browserFragment.mListViewPrjs.setOnItemClickListener(browserFragment.new ItemClickListener());
        browserFragment.mListViewPrjs.invalidate();

        // on first load the first project is selected
        browserFragment.showProject(0);
    }

    /**
     * Builds one thumbnail entry per listed project, leaving out names marked deleted or
     * temporary and, when a search text is set, names not containing it (case-insensitive). If
     * the adapter constructor throws, projectThumbAdapter keeps its previous value.
     */
    final void loadProjects() {
        ProjectManager pmgr = ProjectManager.getInstance();
        PathManager ppath = PathManager.getInstance();
        if (projectsFolder == null)
            projectsFolder = ppath.getFolderPath(PathKey.Folder_Projects);

        ArrayList<String> projects = pmgr.listProjectNames(projectsFolder, 1,0);
        ArrayList<CoordSystemInfo> prjthumbnails = new ArrayList<>();
        for (int i = 0; i < projects.size(); i++) {
            String lowercase = projects.get(i).toLowerCase();
            if (lowercase.endsWith(".del") || lowercase.endsWith("~tmp"))
                continue;
            // Also drops names with one extra character after those suffixes: "job.del1" without
            // its last character is "job.del", so it is skipped. The test applies only to names
            // longer than four characters.
            if ((lowercase.length() > 4) && ((lowercase.substring(0, lowercase.length() - 1).endsWith(".del")) ||
                    (lowercase.substring(0, lowercase.length() - 1).endsWith("~tmp"))))
                continue;
            if (!lowercase.contains(searchText))
                continue;
            CoordSystemInfo info = new CoordSystemInfo();
            // The record keeps the original-case name in datum and the project icon resource in
            // zone; this list is what ActionItemAdapter receives.
            info.datum = projects.get(i);
            info.zone = R.drawable.sfs_project;
            info.fitState = MenuItemType.Dummy;
            prjthumbnails.add(info);
        }
        try {
            this.projectThumbAdapter = new ActionItemAdapter(this.getContext(), prjthumbnails);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Only an empty adapter is guarded. For a non-null name at position, it updates the header,
     * currentProjectName, the thumbnail and the row highlight, in that order.
     */
    private void showProject(int position) {
        if (this.browserAdapter.getCount() > 0) {
            String string = this.browserAdapter.projects.get(position);
            if (string != null) {
                mTextView_CurrPrjName.setText(String.format(AppHelper.getAppContext().getString(R.string.cubesp_sfs_currentprj_formatted), string));
                this.currentProjectName = string;
                // Built from PathManager's current projects folder, not from projectsFolder; for
                // example, folder /p and name Site1 give /p/Site1/export_dxf.png.
                String str = ((PathManager.getInstance().getFolderPath(PathKey.Folder_Projects)) + File.separator + string) + File.separator + ("export_dxf.png");
                // decodeFile returns null when the file is missing or cannot be decoded, which
                // leaves the image view with no bitmap.
                mTextView_CurrPrjThumb.setImageBitmap(BitmapFactory.decodeFile(str));
                this.browserAdapter.setSelectedPosition(position);
            }
        }
    }

    @OnClick
    void OnBtnSearchClick() {
        searchText = mTextSelect.getTextString().toLowerCase();
        loadProjects();
        // If loadProjects could not build a new adapter, the previous one is installed again.
        mGridView.setAdapter(projectThumbAdapter);
        this.activityHost.getBaseActivity().hideKeyboard();
    }

    class ItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            try {
                // Tapping the highlighted row only clears the highlight (-1); currentProjectName
                // and the header keep the last shown project, so it can still be opened.
                if (CubeSP_SFS_ProjectBrowserFragment.this.browserAdapter.getSelectedPosition() == position)
                {
                    CubeSP_SFS_ProjectBrowserFragment.this.browserAdapter.setSelectedPosition(-1);
                } else
                {
                    CubeSP_SFS_ProjectBrowserFragment.this.browserAdapter.setSelectedPosition(position);
                    CubeSP_SFS_ProjectBrowserFragment.this.showProject(position);
                }
            } catch (Exception e) {
                // An exception from the adapter or showProject is printed and dropped, so the
                // click has no further effect.
                e.printStackTrace();
            }
        }
    }// class

    /**
     * Sends a toast command and stops when no project has been shown. Otherwise it starts a
     * LongOpDialog whose run switches the project and reloads points, and whose onComplete picks
     * the next wizard step.
     */
    public void openSelectedProject()
    {
        if (currentProjectName.isEmpty()) {
            this.sendActivityCommand(R.string.toast_jobnotselected, false);
            return;
        }

        String folderpath = this.projectsFolder;

        int compareResult = folderpath.compareToIgnoreCase(PathManager.getInstance().getFolderPath(PathKey.Folder_Projects));
        boolean isSameFolder = (compareResult == 0);

        boolean isSameName = currentProjectName.compareToIgnoreCase(ProjectManager.getInstance().getName()) == 0;

        boolean isSameProject = (isSameFolder && isSameName);
        // Reopening the project that is already current, in the same folder, first clears the
        // grid's selection.
        if (isSameProject) {
            projectThumbAdapter.setSelectedPosition(-1);
        }
        // Written before the dialog starts, so the entry already holds this folder when
        // switchProject runs.
        PathManager.getInstance().setFolderEntry(PathKey.Folder_Projects, PathKey.Invalid, folderpath);
        final GeoBaseActivity host = this.activityHost.getBaseActivity();
        LongOpDialog.show(host, R.string.string_loading_data, new LongOpDialog.ProgressCallback() {
            @Override
            public void run() {
                final int ret = ProjectManager.getInstance().switchProject(host, currentProjectName, this);
                // 1 is the only value treated as success. Any other value goes to showProjectError
                // through runOnMainThread, and points are not reloaded.
                if (ret != 1) {
                    AppHelper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            AppHelper.showProjectError(ret);
                        }
                    });
                    return;
                }
                FragmentActivity act = CubeSP_SFS_ProjectBrowserFragment.this != null?CubeSP_SFS_ProjectBrowserFragment.this.getActivity():null;
                // getActivity returns null once the fragment is detached; in that case the job
                // keys are not set.
                if (act != null)
                    CrashlyticsHelper.setJobKeys(act);
                PointLayer.getInstance().reloadPoints(this, 0, 100);
            }

            @Override
            public void onComplete() {
                // No DXF files (a null or empty array) leads to FR_SCREW. DXF files with an empty
                // point layer lead to FR_IMPORT_SELECT, and DXF files with at least one point also
                // lead to FR_SCREW.
                File[] dxfFiles = com.bratania.project.ProjectManager.getInstance().listFilesWithSuffix(".dxf");
                boolean noDxf = (dxfFiles == null || dxfFiles.length == 0);

                if (noDxf) {
                    activityHost.setState(WizardStepBuilder.WizardStep.FR_SCREW);
                } else {
                    if (com.bratania.project.data.PointLayer.getInstance().snapshot().size() <= 0) {
                        activityHost.setState(WizardStepBuilder.WizardStep.FR_IMPORT_SELECT);
                    } else {
                        activityHost.setState(WizardStepBuilder.WizardStep.FR_SCREW);
                    }
                }
            }

            @Override
            public void onError() {
            }


            public void onCancel() {
            }
        }, false);
    }

    /**
     * Returns true for either argument value.
     */
    @Override
    public boolean consumeBack(boolean sfs_or_wizard) {
        return true;
    }

    public CubeSP_SFS_ProjectBrowserFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getArguments();
    }

    /**
     * Applies the temporary coordinate system before inflating. After binding it clears
     * currentProjectName, so nothing can be opened until showProject runs. It then starts a
     * loading dialog that hands this fragment to ProjectBrowserCallback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        BaseSfsFragment.applyTemporaryCoordinateSystem();
        View rootView = inflater.inflate(R.layout.cubesp_sfs_fragment_project_browser, container, false);
        ButterKnife.bind(this, rootView);

        currentProjectName = "";
        PathManager.getInstance().getFolderPath(PathKey.Folder_Projects);

        searchView = rootView.findViewById(R.id.__prjsearch);

        LongOpDialog.show(this.activityHost.getBaseActivity(), R.string.string_loading_data, new ProjectBrowserCallback(this), false);
        return rootView;
    }
}
