package com.bratania.project.cubesp.sfs;

import com.bratania.base.LongOpDialog;

/**
 * run builds the report list, and onComplete selects the first report, at index 0.
 */
class ReportBrowserCallback extends LongOpDialog.ProgressCallback {
    final CubeSP_SFS_ReportBrowserFragment f;

    ReportBrowserCallback(CubeSP_SFS_ReportBrowserFragment fragment) {
        this.f = fragment;
    }

    @Override public void onComplete() {
        CubeSP_SFS_ReportBrowserFragment.selectReport(f, 0);
    }

    @Override public void onStart() {}

    @Override public void onError() {}

    @Override public void run() {
        CubeSP_SFS_ReportBrowserFragment.setupList(f);
    }
}
