/*
 * Sorts acquisition bar clicks by view id into five kinds of action: stepping to the previous or
 * next point through WorkModeManager, opening a selection screen picked by the active work mode's
 * ordinal, opening a height entry screen picked by the device type's ordinal, posting the fragment
 * title for the offset readouts, and forwarding any other id to the fragment as a zone click. The
 * screen chosen for the point list button also depends on AppHelper.isModeAlt(), which splits it
 * into an older and a newer set of screens.
 */
package app.survey.buttons;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.activity.AppHelper;
import device.SurveyDeviceManager;
import app.map.overlay.ScreenProjection;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.v5.R;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.Old_ProjectDataViewActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.survey.BaseAcqBarTeltanexFragment;
import com.bratania.survey.BaseAcqBarTeltanexFragment.TeltanexAcqBarAction;
import com.bratania.survey.BaseSurveyActivity;
import com.bratania.survey.GPSQueryAntHeightActivity;
import com.bratania.survey.SurveyNotifier;
import com.bratania.survey.TSQueryTargetHeightActivity;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.teltanex.TeltanexLineLibraryActivity;
import com.bratania.survey.teltanex.TeltanexType;
import com.bratania.survey.triangle.ElevationControlActivity;

import java.lang.ref.WeakReference;

/**
 * Handles clicks on the teltanex acquisition bar. The fragment is held weakly, and clicks are
 * dropped once it or its activity is gone or destroyed.
 */
public class SurveyClickListener implements View.OnClickListener {

    /**
     * Only reference to the fragment; read through get() at every click and again in the height
     * branch.
     */
    WeakReference<BaseAcqBarTeltanexFragment> fragmentRef;

    public SurveyClickListener(BaseAcqBarTeltanexFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onClick(View v) {
        BaseAcqBarTeltanexFragment fragment = fragmentRef.get();

        if (fragment == null) return;

        // The cast assumes the fragment's host is a BaseSurveyActivity; any other host throws
        // ClassCastException here.
        BaseSurveyActivity activity = (BaseSurveyActivity) fragment.getActivity();

        if (activity == null || activity.isDestroyed()) return;

        // Only the previous and next point cases use this projection.
        ScreenProjection proj = activity.getSensorHub();
        switch (v.getId()) {
            // Label and button share each branch. The fragment reloads the point, labels and
            // graphics only when the manager reports success, so a refused step leaves the display
            // unchanged.
            case R.id.tv_stkout_prevptname:
            case R.id.btn_stkout_selprevpt:
                boolean success = WorkModeManager.getInstance().stopTeltanex(proj);
                if (success) {
                    fragment.refreshPoint(false);
                    fragment.updateLabels();
                    fragment.notifyAcqBar(TeltanexAcqBarAction.itInvalidateGraphics, null);
                }
                break;
            // Same refresh sequence as the previous point case, driven by startTeltanex instead.
            case R.id.tv_stkout_nextptname:
            case R.id.btn_stkout_selnextpt:
                success = WorkModeManager.getInstance().startTeltanex(proj);
                if (success) {
                    fragment.refreshPoint(false);
                    fragment.updateLabels();
                    fragment.notifyAcqBar(TeltanexAcqBarAction.itInvalidateGraphics, null);
                }
                break;
            case R.id.btn_stkout_showptlist:
                // Holds the Intent built by whichever mode case runs.
                Intent activity1;

                // Not in alt mode: the older library and data view screens are used, each given
                // empty Reason and ExtraParam extras.
                if (!AppHelper.isModeAlt()) {
                    WorkModeManager mgr = WorkModeManager.getInstance();
                    // Its OK callback does nothing; it only fills the handler argument of
                    // startTrackedActivity.
                    ActivityResultHandler handler = new ActivityResultHandler() {
                        @Override
                        public void onOkResult(Intent data) {
                        }
                    };

                    // Reading the active mode and launching the screen both happen while holding
                    // the manager's monitor, so other code locking the same instance cannot
                    // interleave with them.
                    synchronized (mgr) {
                        // Modes 3, 11 and 15 pick another teltanex point from the point library
                        switch (mgr.getActiveMode().ordinal()) {
                            case 3:
                            case 11:
                            case 15:
                                // Tracked launch with request code 10000 and
                                // PointSelectMode.ChangeStkPt's code as the library flag.
                                activity1 = new Intent(activity, Old_PointLibraryActivity.class);
                                activity1.putExtra("Reason", "");
                                activity1.putExtra("ExtraParam", "");
                                activity1.putExtra("PointLibraryFlag", PointSelectMode.ChangeStkPt.getCode());
                                activity.startTrackedActivity(activity1, 10000, handler);
                                break;
                            // Line library for line teltanex; a plain startActivity, so no result
                            // comes back here.
                            case 4:
                                activity1 = new Intent(activity, TeltanexLineLibraryActivity.class);
                                activity1.putExtra("Reason", "");
                                activity1.putExtra("ExtraParam", "");
                                activity1.putExtra("LineLibraryFlag", TeltanexType.LineTeltanex.getCode());
                                activity1.putExtra("LineBooleanFlag", true);
                                activity.startActivity(activity1);
                                break;
                            // Elevation control screen, also started without a result.
                            case 13:
                                activity1 = new Intent(activity, ElevationControlActivity.class);
                                activity1.putExtra("Reason", "");
                                activity1.putExtra("ExtraParam", "");
                                activity1.putExtra("ElevationControlFlag", true);
                                activity.startActivity(activity1);
                                break;
                            // Same line library as mode 4, but with the geophysical teltanex type.
                            case 10:
                                activity1 = new Intent(activity, TeltanexLineLibraryActivity.class);
                                activity1.putExtra("Reason", "");
                                activity1.putExtra("ExtraParam", "");
                                activity1.putExtra("LineLibraryFlag", TeltanexType.GeophysicalTeltanex.getCode());
                                activity1.putExtra("LineBooleanFlag", true);
                                activity.startActivity(activity1);
                                break;
                            // Every other ordinal opens the project data view for a result under
                            // the same request code 10000.
                            default:
                                activity1 = new Intent(activity, Old_ProjectDataViewActivity.class);
                                activity1.putExtra("Reason", "");
                                activity1.putExtra("ExtraParam", "");
                                activity.startActivityForResult(activity1, 10000);
                        }
                    }
                } else {
                    // Alt mode: the line and elevation screens are opened without Reason or
                    // ExtraParam, and modes 3, 11 and 15 use the newer point list.
                    WorkModeManager mgr = WorkModeManager.getInstance();
                    // Stays Invalid unless one of modes 3, 11 or 15 sets it.
                    PointSelectMode psm = PointSelectMode.Invalid;
                    ActivityResultHandler handler = new ActivityResultHandler() {
                        @Override
                        public void onOkResult(Intent data) {
                        }
                    };

                    synchronized (mgr) {
                        switch (mgr.getActiveMode().ordinal()) {
                            case 4:
                                activity1 = new Intent(activity, TeltanexLineLibraryActivity.class);
                                activity1.putExtra("LineLibraryFlag", TeltanexType.LineTeltanex.getCode());
                                activity1.putExtra("LineBooleanFlag", true);
                                activity.startActivity(activity1);
                                break;
                            case 13:
                                final Intent elevation = new Intent(activity, ElevationControlActivity.class);
                                elevation.putExtra("ElevationControlFlag", true);
                                activity.startActivity(elevation);
                                break;
                            case 10:
                                activity1 = new Intent(activity, TeltanexLineLibraryActivity.class);
                                activity1.putExtra("LineLibraryFlag", TeltanexType.GeophysicalTeltanex.getCode());
                                activity1.putExtra("LineBooleanFlag", true);
                                activity.startActivity(activity1);
                                break;
                            case 3:
                            case 11:
                            case 15:
                                psm = PointSelectMode.ChangeStkPt;
                                MainController mc = MainController.getInstance();

                                // Registers the main controller in the global reference table; the
                                // returned key, not the object, travels in the intent under
                                // GlobalObjRefOfActivePrj.
                                String guid = GlobalObjRefsMgr.requireInstance().addWithUuid(mc);

                                try {
                                    activity1 = new Intent(activity, NewPointListActivity.class);
                                    activity1.putExtra("GlobalObjRefOfActivePrj", guid);
                                    activity1.putExtra("PointLibraryFlag", psm.getCode());
                                    activity1.putExtra("HideSelFromCAD", false);
                                    activity1.putExtra("ExtraParam", "");
                                    activity.startTrackedActivity(activity1, 10000, handler);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                    GlobalObjRefsMgr.requireInstance().removeEntry(guid);
                                }
                                break;
                            default:
                                // isModeAlt() is read a second time; it was true at the outer
                                // check, so NewPointListActivity is chosen unless the mode changed
                                // in between.
                                activity.startActivityForResult(AppHelper.isModeAlt()
                                        ? new Intent(activity, NewPointListActivity.class)
                                        : new Intent(activity, Old_ProjectDataViewActivity.class), 10000);
                        }
                    }
                }
                break;
            case R.id.acqptinfo_hant_box:
            case R.id.acqptinfo_hant_lbl:
            case R.id.acqptinfo_hant_lbl2:
            case R.id.acqptinfo_hint_imgview:
                // The weak reference and host are checked again, this time casting the host to
                // GeoBaseActivity.
                BaseAcqBarTeltanexFragment fragment2 = fragmentRef.get();
                if (fragment2 == null) return;
                GeoBaseActivity activity2 = (GeoBaseActivity) fragment2.getActivity();
                if (activity2 == null || activity2.isDestroyed()) return;
                SurveyDeviceType deviceType = SurveyDeviceManager.getInstance().getDeviceType();
                // On OK this listener refreshes the fragment's height display.
                AntHeightListener listener = new AntHeightListener(this, fragment2);
                // Ordinal 2 asks for the GPS antenna height, 3 for the total station target height
                switch (deviceType.ordinal()) {
                    // Both screens use request code 102; any device type ordinal other than 2 or 3
                    // opens nothing.
                    case 3:
                        activity2.startTrackedActivity(new Intent(activity2, TSQueryTargetHeightActivity.class),
                                102, listener);
                        break;
                    case 2:
                        activity2.startTrackedActivity(new Intent(activity2, GPSQueryAntHeightActivity.class),
                                102, listener);
                        break;
                }
                break;
            case R.id.stkout_move_fwdbkd_arrow:
            case R.id.stkout_move_fwdbkd_val:
            case R.id.stkout_move_leftright_arrow:
            case R.id.stkout_move_leftright_val:
            case R.id.stkout_move_updown_arrow:
            case R.id.stkout_move_updown_val:
                // Any of the six offset arrows or values posts the fragment title through
                // SurveyNotifier with arguments 5 and 100; a null or empty title posts nothing.
                String title = fragment.getTitle();
                if (title != null && !title.isEmpty())
                    SurveyNotifier.postDelayed(5,
                            100, title);
                break;
            default:
                // Any id not listed above is put in a Bundle under zoneid and passed to the
                // fragment with itZoneClick, leaving the reaction to the fragment.
                Bundle bundle = new Bundle();
                bundle.putInt("zoneid", v.getId());
                fragment.notifyAcqBar(TeltanexAcqBarAction.itZoneClick, bundle);
                break;
        }
    }
}
