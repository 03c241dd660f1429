package com.bratania.setting.coordsystem;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.QueryUserForOneValue.QueryParams;
import app.refs.GlobalObjRefsMgr;
import app.pelvebex.CoordSystemSettings;
import app.pelvebex.UserPelveBexStore;

/** query the user for the new name, need to do this in a sticky dialog */
class CoordModelQueryCallback extends ActivityResultHandler
{
    final CoordModelActivity activity;
    final CoordSystemSettings item;

    CoordModelQueryCallback(CoordModelActivity activity, CoordSystemSettings item)
    {
        this.activity = activity;
        this.item = item;
    }
        
    @Override
    public void onOkResult(Intent data) {
        QueryParams qp = (QueryParams)GlobalObjRefsMgr.requireInstance().take("QueryUserForOneValueParams");
        if (qp != null && qp.result != null) {
            String newName = qp.result.trim();
            // Surrounding spaces are trimmed and a blank name is ignored. The name on screen
            // changes only if the store accepted the rename, so the list matches the stored data.
            if (!newName.isEmpty() && UserPelveBexStore.getInstance().renamePelveBex(item.key, newName)) {
                // ok, we should update the lists in the GUI
                item.name = newName;
                activity.refresh();
            }
        }
    }

}
