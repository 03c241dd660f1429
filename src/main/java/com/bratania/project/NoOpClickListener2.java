/*
 * Dialog button handler whose click does nothing; the activity given to its constructor is not
 * kept.
 */
package com.bratania.project;

import android.content.DialogInterface;

class NoOpClickListener2 implements DialogInterface.OnClickListener {
    NoOpClickListener2(ProjectManageActivity_v4 projectmanageactivity_v4) {
        super();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
