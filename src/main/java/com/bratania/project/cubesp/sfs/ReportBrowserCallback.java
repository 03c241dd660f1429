package com.bratania.project.cubesp.sfs;

import com.bratania.base.LongOpDialog;

/**
 * onComplete builds the report list and selects the first report, at index 0. Both touch the list view, so
 * they run on the UI thread after the wait dialog, not in run (a worker thread).
 */
class ReportBrowserCallback extends LongOpDialog.ProgressCallback {
    final CubeSP_SFS_ReportBrowserFragment f;

    ReportBrowserCallback(CubeSP_SFS_ReportBrowserFragment fragment) {
        this.f = fragment;
    }

    @Override public void onComplete() {
        CubeSP_SFS_ReportBrowserFragment.setupList(f);
        CubeSP_SFS_ReportBrowserFragment.selectReport(f, 0);
    }

    @Override public void onStart() {}

    @Override public void onError() {}

    @Override public void run() {
    }
}
