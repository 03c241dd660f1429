/*
 * On an OK activity result it makes GPSLocalizationActivity reload its rows; the returned Intent
 * is not read.
 */
package com.bratania.setting.correct;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;

class RefreshReceiver extends ActivityResultHandler {

    final GPSLocalizationActivity activity;

    RefreshReceiver(GPSLocalizationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOkResult(Intent data) {
        activity.reloadRows();
    }
}
