/*
 * Lets the user pick a GIS repository and one of its feature sets for an export and returns both
 * names. onCreate starts a RepoLoadTaskCallback under a loading dialog. The static helpers depend
 * on each other's state and must run in order: readIntentExtras sets dbFile, openRepoDatabase
 * opens it, and loadFeatureSets reads repositories from that database. fillRepoNames and
 * showRepoNames, then fillFeatSetNames and showFeatSetNames, populate the two spinners. OK returns
 * the names in the extras "reponame" and "featsetname", with empty strings when nothing is chosen.
 */
package com.bratania.gis.ui;

import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.files.SqliteHelper;
import app.project.MainController;
import app.survey.db.AttributeTable;
import project.store.PointDatabase;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;
import com.bratania.cubedata.gis.datastruct.FeatureSetRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectGISFeaturesRepoAndSetToExportActivity extends GeoBaseActivity {

    @BindView(R.id.spn_repo)
    GeoDropDownSpinner spnRepoNames;
    @BindView(R.id.spn_featset)
    GeoDropDownSpinner spnFeatSetNames;

    /**
     * Opened in openRepoDatabase and closed in onDestroy. repoSource is the SQLite handle taken
     * from it.
     */
    private PointDatabase dataSource;
    private SqliteHelper repoSource;

    private List<FeatureSetRepository> repoList;
    private List<String> repoNames;
    private ArrayList<String> featSetNames;
    private String dbFile;

    /**
     * Read from the "ptsonly" extra, false when absent, and passed to AttributeTable.loadTargets.
     */
    private boolean ptsOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_gisfeaturesrepoandset_to_export);
        ButterKnife.bind(this, this.getWindow().getDecorView());
        this.spnRepoNames.setListener(new LoadingSpinnerListener(this));

        RepoLoadTaskCallback cb = new RepoLoadTaskCallback(this);
        LongOpDialog.showMessage(this, this.getString(R.string.string_loading_data), cb, false, true);
    }

    static void readIntentExtras(SelectGISFeaturesRepoAndSetToExportActivity activity) {
        Intent i = activity.getIntent();
        activity.dbFile = i.getStringExtra("dbfile");
        activity.ptsOnly = i.getBooleanExtra("ptsonly", false);
        // A missing or blank "dbfile" extra falls back to the current project path.
        if (activity.dbFile == null || activity.dbFile.trim().isEmpty()) {
            activity.dbFile = MainController.getInstance().getProjectPath();
        }
    }

    static void openRepoDatabase(SelectGISFeaturesRepoAndSetToExportActivity activity) {
        Intent intent = activity.getIntent();
        activity.dataSource = new PointDatabase();
        activity.dataSource.open(activity.dbFile);
        activity.repoSource = activity.dataSource.getDatabase();
    }

    static void loadFeatureSets(SelectGISFeaturesRepoAndSetToExportActivity activity) {
        // Needs repoSource, so openRepoDatabase must have run first.
        activity.repoList = AttributeTable.loadTargets(activity.repoSource, activity.ptsOnly);
    }

    static void fillRepoNames(SelectGISFeaturesRepoAndSetToExportActivity activity) {
        // Names are de-duplicated and sorted, so several repositories that share a name appear as
        // one spinner entry.
        activity.repoNames = new ArrayList<String>();
        for (final FeatureSetRepository r : activity.repoList) {
            final String rName = r.getName();
            if (!activity.repoNames.contains(rName)) {
                activity.repoNames.add(rName);
            }
        }
        Collections.sort(activity.repoNames);
    }

    static void showRepoNames(SelectGISFeaturesRepoAndSetToExportActivity activity) {
        activity.spnRepoNames.clearAndRefresh();
        // Position 0 is the "none" item. When any names exist, the first real name (code 1) is
        // preselected; otherwise "none" is.
        activity.spnRepoNames.addItem(activity.getString(R.string.gis_repos_none));
        activity.spnRepoNames.addItemList(activity.repoNames);
        if (activity.repoNames.size() >= 1) {
            activity.spnRepoNames.selectByIntCode(1);
        } else {
            activity.spnRepoNames.selectByIntCode(0);
        }
    }

    static void fillFeatSetNames(SelectGISFeaturesRepoAndSetToExportActivity activity) {
        activity.featSetNames = new ArrayList<String>();
        final String rName = activity.getSelectedRepoName();
        // The loop never stops at a match, so every repository with the selected name adds its
        // feature set names before the sort. An empty name, from the "none" item, leaves the list
        // empty.
        if (!rName.isEmpty()) {
            for (final FeatureSetRepository r : activity.repoList) {
                if (rName.equals(r.getName())) {
                    final int n = r.getEntryCount();
                    for (int i = 0; i < n; ++i) {
                        final FeatureSetRepository.FeatureSetEntry fse = r.getEntry(i);
                        activity.featSetNames.add(fse.featureSet.getName());
                    }
                }
            }
        }
        Collections.sort(activity.featSetNames);
    }

    static void showFeatSetNames(SelectGISFeaturesRepoAndSetToExportActivity activity) {
        activity.spnFeatSetNames.clearAndRefresh();
        activity.spnFeatSetNames.addItemList(activity.featSetNames);
        // Selects code 0, the first sorted name, even when the list is empty.
        activity.spnFeatSetNames.selectByIntCode(0);
    }

    // The first spinner entry is the "none" item, so repository names start at code 1.
    private String getSelectedRepoName() {
        // Example: code 2 becomes index 1 in repoNames, while code 0 or an empty spinner gives "".
        final int count = this.spnRepoNames.size();
        int selIdx = this.spnRepoNames.getSelectedCodeInt();
        if (count == 0 || selIdx <= 0) {
            selIdx = -1;
        } else {
            --selIdx;
        }
        if (selIdx < 0) {
            return "";
        }
        return this.repoNames.get(selIdx);
    }

    @Override
    public void onBackPressed() {
        this.OnBtnCancel();
    }

    @Override
    protected void onDestroy() {
        // dataSource stays null if openRepoDatabase never ran.
        if (this.dataSource != null) {
            this.dataSource.close();
        }
        super.onDestroy();
    }

    @OnClick
    void OnBtnBack() {
        this.OnBtnCancel();
    }

    @OnClick
    void OnBtnCancel() {
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    @OnClick
    void OnBtnOk() {
        final String repoName = this.getSelectedRepoName();
        String fsetName = "";
        if (!repoName.isEmpty()) {
            final int count = this.spnFeatSetNames.size();
            final int selIdx = this.spnFeatSetNames.getSelectedCodeInt();
            // The feature set is read only when a repository is chosen, and its name is taken from
            // the spinner's displayed text.
            if (count != 0 && selIdx >= 0) {
                fsetName = this.spnFeatSetNames.getSelectedText();
            }
        }
        // Cancel and Back return RESULT_CANCELED with no extras, while OK always returns both
        // names, empty or not.
        final Intent i = new Intent();
        i.putExtra("reponame", repoName);
        i.putExtra("featsetname", fsetName);
        this.setResult(RESULT_OK, i);
        this.finish();
    }

}
