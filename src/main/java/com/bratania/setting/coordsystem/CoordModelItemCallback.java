/*
 * Takes the result of a child screen and adds the coord system it returned under the "item" extra
 * to the activity's list through addCoordSystem.
 */
package com.bratania.setting.coordsystem;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;
import app.pelvebex.CoordSystemSettings;

/**
 * Add a coord system to db
 */
class CoordModelItemCallback extends ActivityResultHandler
{
    final CoordModelActivity activity;

    CoordModelItemCallback(CoordModelActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onOkResult(Intent data) {
        // A null intent or a missing extra is ignored without error.
        if (data != null) {
            CoordSystemSettings item = (CoordSystemSettings)data.getSerializableExtra("item");
            if (item != null)
                activity.addCoordSystem(item, true, false);
        }
    }
}
