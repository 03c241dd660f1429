package com.bratania.setting.correct;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;

class ResetStateReceiver extends ActivityResultHandler {

    final GPSLocalizationActivity activity;

    ResetStateReceiver(GPSLocalizationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOkResult(Intent data) {
        // The busy flag is cleared before the reload, so the reloaded rows start from a clean
        // state.
        activity.localizationState.isBusy = false;
        activity.reloadRows();
    }
}
