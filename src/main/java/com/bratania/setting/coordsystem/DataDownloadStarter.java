/*
 * Holds the state of one grid-data download prompt. When run as the prompt's OK action, it opens a
 * long-operation dialog driven by a DataDownloadTask over this state.
 */
package com.bratania.setting.coordsystem;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.cube.v5.R;

/**
 * OK - download
 */
class DataDownloadStarter implements Runnable
{
    final GeoBaseActivity activity;
    /**
     * One-element array shared with the runnables built in ensureDataAvailable; true means the
     * data is still missing.
     */
    final boolean[] pending;
    final GridDataInstaller installer;
    final Runnable onReady;
    /**
     * Slot 0 holds the runnable that shows the download question again.
     */
    final Runnable[] runnables;

    DataDownloadStarter(GeoBaseActivity activity, boolean[] pending, GridDataInstaller installer, Runnable onReady, Runnable[] runnables)
    {
        this.activity = activity;
        this.pending = pending;
        this.installer = installer;
        this.onReady = onReady;
        this.runnables = runnables;
    }

    @Override
    public void run() {
        LongOpDialog.show(activity, R.string.msg_downloading, new DataDownloadTask(this), true);
    }

}
