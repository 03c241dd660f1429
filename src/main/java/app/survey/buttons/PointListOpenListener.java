/*
 * Opens the point list on a click, by one of two routes chosen by AppHelper.isModeAlt(). In the
 * alternate mode it registers the active MainController in the global object registry. It passes
 * the returned key and the selection mode's code as extras to NewPointListActivity, and starts
 * that screen for a result unless the request code is 0. Otherwise it passes the request code and
 * the useLibrary flag to WorkModeManager.startPointLibrary, with empty project config and layer
 * strings. In both routes the optional result handler is registered with the activity first.
 */
package app.survey.buttons;

import android.content.Intent;
import android.view.View;

import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.ActivityResultHandler;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.survey.BaseSurveyActivity;
import com.bratania.survey.WorkModeManager;
import app.activity.AppHelper;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;

import java.lang.ref.WeakReference;

/**
 * Click listener that opens the points list / point library panel.
 */
public class PointListOpenListener implements View.OnClickListener {

    private WeakReference<BaseSurveyActivity> activityRef;
    private int requestCode;
    private boolean useLibrary;
    private PointSelectMode pointLibrary;
    private ActivityResultHandler callback;

    public PointListOpenListener(BaseSurveyActivity activity, int requestCode,
            boolean useLibrary, PointSelectMode pointLibrary, ActivityResultHandler callback) {
        activityRef = new WeakReference<>(activity);
        this.requestCode = requestCode;
        this.useLibrary = useLibrary;
        this.pointLibrary = pointLibrary;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        BaseSurveyActivity activity = activityRef.get();
        if (activity == null) return;

        // This runs before either launch so the handler is already pending when a result comes
        // back.
        if (callback != null) {
            callback.setRequestCode(requestCode);
            activity.addPendingResult(callback);
        }

        if (AppHelper.isModeAlt()) {
            int reqRef = requestCode;
            final int reqCode = reqRef;
            PointSelectMode reqOptions = pointLibrary;
            final PointSelectMode prjRequestOptions = reqOptions;

            // Pass the active project to the list activity through the global object registry
            MainController controller = MainController.getInstance();
            // The controller is stored in the registry under a generated key, and only that key
            // string travels in the intent extra.
            final String grefPrj = GlobalObjRefsMgr.requireInstance().addWithUuid(controller);

            try {
                Intent intent = new Intent(activity, NewPointListActivity.class);
                intent.putExtra("GlobalObjRefOfActivePrj", grefPrj);
                // pointLibrary must be non-null on this route, because getCode is called on it
                // here.
                intent.putExtra("PointLibraryFlag", prjRequestOptions.getCode());
                intent.putExtra("HideSelFromCAD", true);
                intent.putExtra("ExtraParam", "");

                // A request code of 0 starts the list with a plain startActivity, so no result is
                // returned.
                if (reqCode != 0) {
                    activity.startActivityForResult(intent, reqCode);
                } else {
                    activity.startActivity(intent);
                }
            }
            catch(Exception e) {
                // A failure while building or starting the intent is logged together with the
                // registry key. The click then ends without opening anything.
                ExceptionLogger.logError(e, grefPrj);
            }
        } else {
            WorkModeManager modeMgr = WorkModeManager.getInstance();
            String prjCfg = "";
            String layer = "";
            modeMgr.startPointLibrary(activity, requestCode, prjCfg,
                    layer, useLibrary);
        }
    }
}
