/*
 * Handles the OK answer from the name prompt opened by the clone button. It takes the prompt
 * parameters back from GlobalObjRefsMgr and ignores a null or blank answer. A name already in the
 * activity's repoList is rejected with a toast. Otherwise the copy is renamed and handed to a
 * CloneSaveCallback inside a LongOpDialog, which saves it to its gfs path.
 */
package com.bratania.gis.ui;

import android.content.Intent;

import app.gis.util.GisFeatureSets;
import app.refs.GlobalObjRefsMgr;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.LongOpDialog;
import com.bratania.cube.QueryUserForOneValue;
import com.bratania.cube.v5.R;
import com.bratania.cubedata.gis.datastruct.FeatureSetRepository;

class CloneFeatureSetListener extends ActivityResultHandler {
    final SelectGISFeatureSetRepositoryActivity activity;
    final FeatureSetRepository featureSet;

    CloneFeatureSetListener(SelectGISFeatureSetRepositoryActivity activity, FeatureSetRepository featureSet) {
        this.activity = activity;
        this.featureSet = featureSet;
    }

    @Override
    public void onOkResult(Intent data) {
        QueryUserForOneValue.QueryParams qParams = (QueryUserForOneValue.QueryParams) GlobalObjRefsMgr.requireInstance().take("QueryUserForOneValueParams");
        if (qParams != null) {
            String name = qParams.result != null ? qParams.result.trim() : "";
            if (!name.isEmpty()) {
                if (FeatureSetRepository.indexOfByName(this.activity.repoList, name) >= 0) {
                    this.activity.showToastResource(R.string.gis_namealreadyused, 0, false);
                    return;
                }
                this.featureSet.setName(name);
                // The gfs path is built only after setName, so it is computed for the renamed
                // copy.
                LongOpDialog.show(this.activity, R.string.msg_copying_data, new CloneSaveCallback(this, GisFeatureSets.createGfsFilePath(this.featureSet)), false);
            }
        }
    }
}
