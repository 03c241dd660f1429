/*
 * Lets the user pick the active GIS feature-set repository and add, clone, edit or delete
 * repositories. Repositories load asynchronously into repoList, and onLoaded refills the spinner
 * and reselects by selectedRepoName; spinner codes serve as indices into repoList. Add, clone and
 * delete set selectedRepoName before reloading, so the new or neighbouring repository ends up
 * selected. Name prompts go through QueryUserForOneValue, with parameters passed in and out of
 * GlobalObjRefsMgr under one shared key. OK writes the chosen repository and the first feature set
 * of each drawable shape type into the project's FeatureSetSettings, then finishes with RESULT_OK.
 */
package com.bratania.gis.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.activity.AppHelper;
import app.gis.util.GisFeatureSets;
import app.refs.GlobalObjRefsMgr;
import text.StringFormat;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.DialogHelper;
import com.bratania.cube.QueryUserForOneValue;
import com.bratania.cube.v5.R;
import com.bratania.cubedata.gis.datastruct.FeatureSetRepository;
import com.bratania.cubedata.gis.datastruct.GISDataFeature;
import com.bratania.cubedata.gis.datastruct.GISDataFeatureCollection;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.device.rtk_setting.SpinnerItemHelper;
import com.bratania.project.FeatureSetSettings;
import com.bratania.project.ProjectManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SelectGISFeatureSetRepositoryActivity extends GeoBaseActivity implements
        GisFeatureSets.LoadCallback {

    /**
     * Its dispatchMessage is called directly from the delete confirmation, so handleMessage runs
     * at once on that thread rather than being queued.
     */
    private DeleteResultHandler deleteHandler;
    LayoutInflater inflater;
    @BindView(R.id.button_back)
    Button btnBack;
    @BindView(R.id.button_ok)
    Button btnOk;
    @BindView(R.id.button_cancel)
    Button btnCancel;
    @BindView(R.id.spinner_featuresetrepository)
    GeoDropDownSpinner spinner_featureSetRepo;
    @BindView(R.id.top_btn_panel)
    LinearLayout llTopBtnPanel;
    @BindView(R.id.textview_gisrepodescription)
    TextView tv_repoDescription;
    @BindView(R.id.listview_repofeatsets)
    ListView lv_repoFeatSets;

    /**
     * Replaced by each load in onLoaded and null before the first one; spinner codes are used as
     * indices into it.
     */
    List<FeatureSetRepository> repoList;
    /**
     * Name to select after the next load. Add, clone and delete set it before reloading.
     */
    String selectedRepoName;

    public SelectGISFeatureSetRepositoryActivity() {
        this.deleteHandler = new DeleteResultHandler();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gis_selectgisfeaturesetrepository);
        ButterKnife.bind(this, this.getWindow().getDecorView());
        this.inflater = LayoutInflater.from(this.getBaseContext());
        // The settings field holds a repository name, since onBtnOkClicked writes getName() into
        // it.
        this.selectedRepoName = ProjectManager.getInstance().getFeatureSets(false).activeFeatureSetRepoFilename;
        // The activity serves as both context and LoadCallback, so onLoaded receives the loaded
        // list.
        GisFeatureSets.loadFeatureSetsAsync(this, true, this);
        this.spinner_featureSetRepo.setListener(new RepoSpinnerSelectListener(this));
    }

    @Override
    public void onBackPressed() {
        // Back behaves like Cancel and returns RESULT_CANCELED.
        this.onBtnBackClicked();
    }

    @Override
    public void onLoaded(final List<FeatureSetRepository> loadedList) {
        this.repoList = loadedList;
        this.spinner_featureSetRepo.clearItems();
        // one spinner entry per repository; the helper returns the next index
        for (int i = 0; i < this.repoList.size(); i = SpinnerItemHelper.addSpinnerEntry(i, this.spinner_featureSetRepo, this.repoList.get(i).getName(), i, 1)) {
        }
        // Example: if the remembered name is absent (index -1) and three repositories loaded, the
        // first one is selected. An empty list keeps -1 and clears the name.
        int nameIndex = GisFeatureSets.indexOfName(this.repoList, this.selectedRepoName);
        if (nameIndex < 0 && this.repoList.size() > 0) {
            nameIndex = 0;
        }
        if (nameIndex >= 0) {
            this.selectedRepoName = this.repoList.get(nameIndex).getName();
            final String sel = String.valueOf(nameIndex);
            // If the spinner already shows this code, notifySelected is called so its listener
            // still runs for the freshly loaded list.
            if (this.spinner_featureSetRepo.getSelectedCode().equalsIgnoreCase(sel)) {
                this.spinner_featureSetRepo.notifySelected();
            } else {
                this.spinner_featureSetRepo.selectByCode(sel);
            }
        } else {
            this.selectedRepoName = "";
        }
    }

    @OnClick
    void onBtnAddClicked() {
        Date d = new Date();
        // Date counts years from 1900 and months from 0, hence the offsets. The default name has
        // the form yyyyMMdd_HHmm.
        String defaultName = StringFormat.format("%04d%02d%02d_%02d%02d", d.getYear() + 1900, d.getMonth() + 1, d.getDate(), d.getHours(), d.getMinutes());
        QueryUserForOneValue.QueryParams qParams = new QueryUserForOneValue.QueryParams();
        qParams.title = this.getString(R.string.gis_querynewreponametitle);
        qParams.message = this.getString(R.string.gis_querynewreponamemsg);
        // Plain text input (neither integer nor decimal only). Names are limited to 32 characters.
        qParams.integerOnly = false;
        qParams.maxLength = 32;
        qParams.defaultValue = defaultName;
        // The prompt reads its parameters from this shared key, and the result handler takes them
        // back under the same key.
        GlobalObjRefsMgr.requireInstance().put("QueryUserForOneValueParams", qParams);
        this.startTrackedActivity(new Intent(this.getBaseContext(), QueryUserForOneValue.class), 1, new ActivityResultHandler() {
            @Override
            public void onOkResult(final Intent data) {
                final QueryUserForOneValue.QueryParams qParams = (QueryUserForOneValue.QueryParams) GlobalObjRefsMgr.requireInstance().take("QueryUserForOneValueParams");
                if (qParams != null) {
                    // A null or blank answer does nothing and shows no toast.
                    final String name = (qParams.result != null) ? qParams.result.trim() : "";
                    if (!name.isEmpty()) {
                        // A name already in repoList is rejected with a toast and nothing is
                        // created.
                        final int idx = FeatureSetRepository.indexOfByName(SelectGISFeatureSetRepositoryActivity.this.repoList, name);
                        if (idx >= 0) {
                            SelectGISFeatureSetRepositoryActivity.this.showToastResource(R.string.gis_namealreadyused, 0, false);
                        } else {
                            ProjectManager.getInstance().getFeatureSets(false);
                            // A new repository starts with one feature collection holding a single
                            // feature named F1, registered under the Point shape type.
                            final FeatureSetRepository repo = new FeatureSetRepository();
                            repo.setName(name);
                            repo.setDescription(SelectGISFeatureSetRepositoryActivity.this.getString(R.string.gis_featsetrepodefaultdescr));
                            final GISDataFeature gf = new GISDataFeature();
                            gf.setName("F1");
                            gf.setDescription("F1");
                            final GISDataFeatureCollection fset = new GISDataFeatureCollection();
                            fset.setName(SelectGISFeatureSetRepositoryActivity.this.getString(R.string.gis_newfeatsetname));
                            fset.setDescription(SelectGISFeatureSetRepositoryActivity.this.getString(R.string.gis_featsetdefaultdescr));
                            fset.addFeature(gf, false);
                            repo.addEntry(fset, ShapeType.Point);
                            final String gfsFile = GisFeatureSets.createGfsFilePath(repo);
                            // The save runs inside a LongOpDialog. The anonymous callback works
                            // like CloneSaveCallback but reports with the created message.
                            LongOpDialog.show(SelectGISFeatureSetRepositoryActivity.this, R.string.msg_copying_data, new LongOpDialog.ProgressCallback() {
                                boolean saveSucceeded = false;

                                @Override
                                public void run() {
                                    // Only run() performs the save. onComplete reports on the flag it
                                    // leaves behind.
                                    this.saveSucceeded = repo.saveToXml(gfsFile);
                                }

                                @Override
                                public void onComplete() {
                                    if (!this.saveSucceeded) {
                                        SelectGISFeatureSetRepositoryActivity.this.showToastResource(R.string.gisrepo_couldnotsave, 0, false);
                                    } else {
                                        // Set before the reload so onLoaded selects the repository
                                        // just created.
                                        SelectGISFeatureSetRepositoryActivity.this.selectedRepoName = repo.getName();
                                        SelectGISFeatureSetRepositoryActivity.reloadRepos(SelectGISFeatureSetRepositoryActivity.this);
                                        SelectGISFeatureSetRepositoryActivity.this.showToastResource(R.string.gisrepo_created, 0, false);
                                    }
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
                }
            }
        });
    }

    @OnClick
    void onBtnBackClicked() {
        this.onBtnCancelClicked();
    }

    @OnClick
    void onBtnCancelClicked() {
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    @OnClick
    void onBtnCloneClicked() {
        // A negative code means nothing is selected.
        final int selIdx = this.spinner_featureSetRepo.getSelectedCodeInt();
        if (selIdx < 0) {
            this.showToastResource(R.string.select_gisrepo_fromlist, 0, false);
            return;
        }
        try {
            ProjectManager.getInstance().getFeatureSets(false);
            final FeatureSetRepository fsetToClone = this.repoList.get(selIdx);
            // The copy is built from the selected repository together with the current list, and
            // its name is offered as the prompt's default.
            final FeatureSetRepository repo = new FeatureSetRepository(fsetToClone, this.repoList);
            QueryUserForOneValue.QueryParams qParams = new QueryUserForOneValue.QueryParams();
            qParams.title = this.getString(R.string.gis_querynewreponametitle);
            qParams.message = this.getString(R.string.gis_querynewreponamemsg);
            qParams.integerOnly = false;
            qParams.maxLength = 32;
            qParams.defaultValue = repo.getName();
            GlobalObjRefsMgr.requireInstance().put("QueryUserForOneValueParams", qParams);
            // CloneFeatureSetListener checks the answer, renames this copy and saves it.
            this.startTrackedActivity(new Intent(this.getBaseContext(), QueryUserForOneValue.class), 1, new CloneFeatureSetListener(this, repo));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @OnClick
    void onBtnDeleteClicked() {
        final int selIdx = this.spinner_featureSetRepo.getSelectedCodeInt();
        if (selIdx < 0) {
            this.showToastResource(R.string.select_gisrepo_fromlist, 0, false);
            return;
        }
        try {
            ProjectManager.getInstance().getFeatureSets(false);
            final FeatureSetRepository repo = this.repoList.get(selIdx);
            // Predefined repositories cannot be deleted.
            if (repo.isPredefined()) {
                this.showToastResource(R.string.gisrepo_ispredefined, 0, false);
            } else {
                // The confirmation text is formatted with the English locale and the current
                // selectedRepoName. The runnable is the confirm action, and null is passed for the
                // other action.
                DialogHelper.confirm(this, StringFormat.formatWithLocale(Locale.ENGLISH, this.getString(R.string.askdelete_gisrepo), this.selectedRepoName), new Runnable() {
                    @Override
                    public void run() {
                        if (!repo.deleteFile(true)) {
                            SelectGISFeatureSetRepositoryActivity.this.showToastResource(R.string.gisrepo_deletefailed, 0, false);
                        } else {
                            SelectGISFeatureSetRepositoryActivity.this.showToastResource(R.string.gisrepo_deleted, 0, false);
                        }
                        // A message is sent after either outcome, carrying the activity and the
                        // deleted index. The handler drops that entry, picks a neighbour and
                        // reloads from storage.
                        final Message m = new Message();
                        m.what = 1;
                        m.obj = SelectGISFeatureSetRepositoryActivity.this;
                        m.arg1 = selIdx;
                        SelectGISFeatureSetRepositoryActivity.this.deleteHandler.dispatchMessage(m);
                    }
                }, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @OnClick
    void onBtnEditClicked() {
        // An empty code string means no selection; otherwise the code is parsed as the list index.
        final String ss = this.spinner_featureSetRepo.getSelectedCode();
        if (ss.isEmpty()) {
            this.showToastResource(R.string.select_gisrepo_fromlist, 0, false);
            return;
        }
        try {
            ProjectManager.getInstance().getFeatureSets(false);
            final int selIdx = Integer.parseInt(ss);
            if (this.repoList.get(selIdx).isPredefined()) {
                this.showToastResource(R.string.gisrepo_ispredefined, 0, false);
            } else {
                final Intent i = new Intent(this, EditGISFeatureSetRepositoryActivity.class);
                // The editor receives the repository's index in repoList under "Repo.Index".
                i.putExtra("Repo.Index", selIdx);
                this.startTrackedActivity(i, 2, new ActivityResultHandler() {
                    @Override
                    public void dispatchResult(final int requestCode, final Intent data) {
                        super.dispatchResult(requestCode, data);
                        SelectGISFeatureSetRepositoryActivity.reloadRepos(SelectGISFeatureSetRepositoryActivity.this);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @OnClick
    void onBtnOkClicked() {
        // Before the first load there is nothing to select, so OK does nothing.
        if (this.repoList == null) {
            return;
        }
        boolean setResultOk = false;
        final int selIdx = this.spinner_featureSetRepo.getSelectedCodeInt();
        if (selIdx < 0) {
            this.showToastResource(R.string.select_gisrepo_fromlist, 0, false);
        } else {
            try {
                final ProjectManager pm = ProjectManager.getInstance();
                final FeatureSetSettings curSettings = pm.getFeatureSets(false);
                final FeatureSetRepository repo = this.repoList.get(selIdx);
                // The repository's name is stored as the active repository.
                curSettings.activeFeatureSetRepoFilename = repo.getName();
                // For each drawable shape type, the repository's first feature set of that
                // geometry becomes active, or an empty name if it has none. For example, a
                // repository with two point sets and no line sets activates the first point set
                // and clears the line slot.
                for (final ShapeType gType : ShapeType.drawableShapes()) {
                    final ArrayList<FeatureSetRepository.FeatureSetEntry> fsetsOfType = (ArrayList<FeatureSetRepository.FeatureSetEntry>) repo.getEntriesWithGeometry(gType);
                    if (fsetsOfType.size() == 0) {
                        curSettings.setActiveFeatureSet(gType, "");
                    } else {
                        curSettings.setActiveFeatureSet(gType, fsetsOfType.get(0).featureSet.getName());
                    }
                }
                // Project files are re-initialised only after every active set has been written.
                pm.initProjectFiles();
                // Reached only when no exception occurred, so after a failure the activity stays
                // open with its toast.
                setResultOk = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                this.showToastText("Something when wrong while trying to enable the selected repository.", false);
            }
        }
        if (setResultOk) {
            this.setResult(RESULT_OK);
            this.finish();
        }
    }

    /**
     * Reloads into the given activity, which receives onLoaded again. The save callbacks and the
     * editor result use it.
     */
    static void reloadRepos(SelectGISFeatureSetRepositoryActivity activity) {
        GisFeatureSets.loadFeatureSetsAsync(activity, true, activity);
    }

    // Drops the deleted repository from the list, selects a neighbour and reloads.
    private static final class DeleteResultHandler extends Handler {
        /**
         * The message is ignored if the activity is missing or destroyed, or if its code is not
         * the delete code 1.
         */
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final SelectGISFeatureSetRepositoryActivity act = (SelectGISFeatureSetRepositoryActivity) msg.obj;
            if (act != null && !AppHelper.isActivityDestroyed(act) && msg.what == 1) {
                final int selIdx = msg.arg1;
                // An index outside the current list is ignored.
                if (selIdx >= 0 && selIdx < act.repoList.size()) {
                    act.repoList.remove(selIdx);
                    // Keeps the same position, or steps back one when the last entry was removed.
                    // Example: with three entries and index 2 deleted, two remain and index 1 is
                    // selected. Deleting the only entry leaves -1 and an empty name.
                    int decode = selIdx;
                    if (decode >= act.repoList.size()) {
                        --decode;
                    }
                    int nextSelIdx = decode;
                    if (nextSelIdx < 0) {
                        nextSelIdx = ((act.repoList.size() > 0) ? 0 : -1);
                    }
                    if (nextSelIdx >= 0) {
                        act.selectedRepoName = act.repoList.get(nextSelIdx).getName();
                    } else {
                        act.selectedRepoName = "";
                    }
                    // The list is then reloaded, and onLoaded selects by selectedRepoName.
                    GisFeatureSets.loadFeatureSetsAsync(act, true, act);
                }
            }
        }
    }
}
