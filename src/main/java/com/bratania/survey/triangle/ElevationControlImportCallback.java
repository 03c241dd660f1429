/*
 * Reacts to a confirmed file pick by loading the shared stake-slope record store from the path in
 * the "RootPath" extra, then refreshing the owning activity. A missing intent or path leaves both
 * untouched.
 */
package com.bratania.survey.triangle;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;
import survey.teltanex.StakeSlopeRecordStore;

class ElevationControlImportCallback extends ActivityResultHandler {
    final ElevationControlActivity activity;

    ElevationControlImportCallback(final ElevationControlActivity activity_) {
        this.activity = activity_;
    }

    @Override
    public void onOkResult(Intent data) {
        if (data == null) return;

        String importPath = data.getStringExtra("RootPath");
        if (importPath == null) return;

        StakeSlopeRecordStore recordStore = StakeSlopeRecordStore.getInstance();
        recordStore.load(importPath);

        activity.refresh();
    }

}
