/*
 * Performs the save for a clone and reports the outcome through the activity held by its listener.
 * run() records the result of saveToXml in saveSucceeded, and onComplete reads that flag
 * afterwards. onStart and onError do nothing.
 */
package com.bratania.gis.ui;

import com.bratania.base.LongOpDialog;
import com.bratania.cube.v5.R;

/**
 * Saves the cloned repository in run(). onComplete reports the result of that save.
 */
class CloneSaveCallback extends LongOpDialog.ProgressCallback {
    final CloneFeatureSetListener listener;
    final String filePath;
    boolean saveSucceeded;

    CloneSaveCallback(CloneFeatureSetListener listener, String filePath) {
        this.saveSucceeded = false;
        this.listener = listener;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        this.saveSucceeded = this.listener.featureSet.saveToXml(this.filePath);
    }

    @Override
    public void onComplete() {
        if (!this.saveSucceeded) {
            this.listener.activity.showToastResource(R.string.gisrepo_couldnotsave, 0, false);
        } else {
            // The clone's name becomes selectedRepoName before the reload, so onLoaded selects the
            // new copy.
            this.listener.activity.selectedRepoName = this.listener.featureSet.getName();
            SelectGISFeatureSetRepositoryActivity.reloadRepos(this.listener.activity);
            this.listener.activity.showToastResource(R.string.gisrepo_cloned, 0, false);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onError() {
    }
}
