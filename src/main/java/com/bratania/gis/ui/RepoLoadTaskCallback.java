/*
 * Loads what the repository-and-feature-set export screen needs in one long operation. run reads
 * the intent extras, opens the repository database, loads the feature sets and fills the
 * repository names, in that order; onComplete then displays those names.
 */
package com.bratania.gis.ui;

import com.bratania.base.LongOpDialog;

class RepoLoadTaskCallback extends LongOpDialog.ProgressCallback {
    final SelectGISFeaturesRepoAndSetToExportActivity activity;

    RepoLoadTaskCallback(SelectGISFeaturesRepoAndSetToExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        // The repository names that run filled are shown.
        SelectGISFeaturesRepoAndSetToExportActivity.showRepoNames(this.activity);
    }

    @Override
    public void run() {
        SelectGISFeaturesRepoAndSetToExportActivity.readIntentExtras(this.activity);
        SelectGISFeaturesRepoAndSetToExportActivity.openRepoDatabase(this.activity);
        SelectGISFeaturesRepoAndSetToExportActivity.loadFeatureSets(this.activity);
        SelectGISFeaturesRepoAndSetToExportActivity.fillRepoNames(this.activity);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onError() {
    }
}
