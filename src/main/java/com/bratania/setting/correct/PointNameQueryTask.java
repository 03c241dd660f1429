/*
 * Drives the name prompt used when saving a GPS localization. execute puts the query parameters in
 * the global object registry. For an OK result, getLabel checks the entered name: it returns an
 * empty label if validateLocalizationName accepts it, and "*" otherwise, first proposing a
 * numbered name when the licence allows. onOkResult then takes the parameters back out, names and
 * marks the calculated system, loads it, and saves it behind a wait dialog.
 */
package com.bratania.setting.correct;

import android.app.Activity;
import android.content.Intent;

import app.activity.License;
import app.files.IncrementingName;
import app.refs.GlobalObjRefsMgr;
import app.util2.ConditionalTask;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.SimpleResultHandler;
import com.bratania.cube.ProjectSettings;
import com.bratania.cube.QueryUserForOneValue;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;

class PointNameQueryTask extends SimpleResultHandler {
    final GPSLocalizationActivity activity;
    final QueryUserForOneValue.QueryParams queryParams;

    PointNameQueryTask(GPSLocalizationActivity activity, QueryUserForOneValue.QueryParams queryParams)
    {
        this.activity = activity;
        this.queryParams = queryParams;
    }

    @Override
    public void onOkResult(Intent intent) {
        CorrectSession session;
        String locName;
        // If nothing is registered under the key, the OK result is ignored and nothing is saved.
        QueryUserForOneValue.QueryParams queryParams = (QueryUserForOneValue.QueryParams) GlobalObjRefsMgr.requireInstance().take("QueryUserForOneValueParams");
        if (queryParams != null) {
            // A null or blank answer falls back to the default localization name resource.
            locName = queryParams.result != null ? queryParams.result : "";
            if (locName.trim().isEmpty()) {
                locName = activity.getString(R.string.loc_defaultname);
            }
            session = activity.localizationState;
            ConditionalTask cMsgProcess = new ConditionalTask(){
                public void run2() {
                    // -1 is Activity.RESULT_OK, so it is reported before the activity finishes.
                    GPSLocalizationActivity.setResultCode(activity, -1);
                    activity.finish();
                }
                public boolean shouldRunOnThread() {
                    return true;
                }
            };
            // This comes from the session's weak reference and can be null if the activity has
            // been collected.
            GeoBaseActivity baseAct = session.activityRef.get();
            ProjectSettings setts = session.cubeSession.getCalculateSystem();
            setts.setStrName2(locName != null ? locName.trim() : "");
            // New sessions get state 3 and others get state 2. CorrectController.submit treats 3
            // as usable and 2 as not usable before resetUseFlags.
            if (session.isNew) {
                setts.setState(3);
            } else {
                setts.setState(2);
            }
            CoordinateSystemManager manager = CoordinateSystemManager.getInstance();
            manager.loadSettings(baseAct, setts);
            // cMsgProcess goes to the conversion as its listener; this method never calls run2
            // itself.
            LongOpDialog.show(baseAct,
                    R.string.longop_waitdlg_wait, new SaveCorrectTask(session,
                            manager, baseAct, cMsgProcess), false);
        }
    }

    @Override
    public void execute() {
        // Registers the parameters under the key that getLabel and onOkResult read back, so it
        // must run before either of them.
        GlobalObjRefsMgr.requireInstance().put("QueryUserForOneValueParams", queryParams);
    }

    @Override
    public String getLabel(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            QueryUserForOneValue.QueryParams queryParams = (QueryUserForOneValue.QueryParams) GlobalObjRefsMgr.requireInstance().get("QueryUserForOneValueParams");
            if (queryParams == null) {
                return "";
            }
            String locName = queryParams.result != null ? queryParams.result : "";
            if (locName.trim().isEmpty()) {
                locName = activity.getString(R.string.loc_defaultname);
            }
            if (GPSLocalizationActivity.validateLocalizationName(activity, locName, false)) {
                return "";
            }
            // From licence version 5 on, a free name is proposed as the default. A name without a
            // dash first gets "-1" appended, so "Site" becomes "Site-1". It is then incremented
            // until the check with true accepts it; the loop has no upper bound.
            if (License.isVersionAtLeast(5)) {
                IncrementingName nameCounter = new IncrementingName();
                nameCounter.setText(locName);
                if (!nameCounter.toString().contains("-")) {
                    nameCounter.setText(nameCounter.toString() + "-1");
                }
                nameCounter.increment();
                while (!GPSLocalizationActivity.validateLocalizationName(activity, nameCounter.toString(), true)) {
                    nameCounter.increment();
                }
                queryParams.defaultValue = nameCounter.toString();
            }
            // Below version 5 the label is still "*", but defaultValue is left unchanged.
            return "*";
        }
        return "";
    }
}
