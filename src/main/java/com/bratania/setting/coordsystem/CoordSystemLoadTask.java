/*
 * Background step for a long-operation dialog. It builds a new CoordinateSystemCatalog, stores it
 * in slot 0 of the caller's array, loads its items for the given index, and runs the optional
 * onDone action when completion is signalled.
 */
package com.bratania.setting.coordsystem;

import com.bratania.base.LongOpDialog;

class CoordSystemLoadTask extends LongOpDialog.ProgressCallback {

    final CoordinateSystemCatalog[] holders;
    final int index;
    final Runnable onDone;

    CoordSystemLoadTask(
            final CoordinateSystemCatalog[] holders,
            final int index,
            final Runnable onDone
    ) {
        super();
        this.holders    = holders;
        this.index      = index;
        this.onDone     = onDone;
    }

    @Override
    public void onComplete() {
        if (this.onDone != null) {
            this.onDone.run();
        }
    }

    @Override
    public void run() {
        // The slot is replaced before loading starts. The task passes itself to loadItems to
        // receive progress.
        this.holders[0] = new CoordinateSystemCatalog();
        this.holders[0].loadItems(this.index, this);
    }

    @Override
    public void onError() {
    }

    public void onCancel() {
    }
}
