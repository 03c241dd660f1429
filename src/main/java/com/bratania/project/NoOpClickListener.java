package com.bratania.project;

import android.content.DialogInterface;

/** Click listener that does nothing. */
class NoOpClickListener implements DialogInterface.OnClickListener {
    /**
     * The activity argument is ignored and no reference to it is kept.
     */
    NoOpClickListener(ProjectDataFileManageActivity_v4 activity) {}
    @Override public void onClick(DialogInterface dialog, int which) {}
}
