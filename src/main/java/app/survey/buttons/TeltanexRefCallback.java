/*
 * Receives the teltanex reference chosen in the title popup and the point picked for a point
 * reference. onTitleSelected maps the popup item id to a reference code. Ordinal 5 opens a point
 * list with request code 10000 and the tag "setstkref:topoint", and a tagged OK result arriving in
 * onActivityResult applies reference 6. Ordinal 6 applies reference 7. Ordinals 7 and 8 first
 * store the current station as reference point 1. applyRefDirection saves the reference into a GPS
 * or TS config slot, refreshes the icon and shows a hint toast.
 */
package app.survey.buttons;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import app.activity.ResultCallback;
import app.activity.ResultHandler;
import app.activity.AppHelper;
import device.SurveyDeviceManager;
import app.files.Point3D;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import app.store.DataStore;
import app.store.StationSettings;
import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.survey.MainSurveyActivity;
import com.bratania.survey.PopupItem;
import com.bratania.survey.TitlePopupCallback;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.teltanex.TeltanexManager;

import java.lang.ref.WeakReference;

import unnamed.AntennaCodes;

/**
 * Applies the teltanex reference chosen in the popup. For the point reference, it waits for the
 * point picked in the list before applying.
 */
public class TeltanexRefCallback implements TitlePopupCallback.OnTitleSelectedListener, ResultHandler {
    private WeakReference<MainSurveyActivity> activityRef;

    public TeltanexRefCallback(MainSurveyActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    private void applyRefDirection(int teltanexRef) {
        MainSurveyActivity activity = activityRef.get();
        // A destroyed but not yet collected activity is also skipped, so nothing is saved for it.
        if (activity == null || activity.isDestroyed()) return;

        // The GPS device type writes one config slot and every other type writes the TS slot;
        // save(true) then persists whichever was written.
        if (SurveyDeviceManager.getInstance().getDeviceType() == SurveyDeviceType.GPS) {
            SystemConfig.getInstance().setTeltanexReference(teltanexRef);
        } else {
            SystemConfig.getInstance().setTeltanexReferenceTs(teltanexRef);
        }
        SystemConfig.getInstance().save(true);

        activity.updateTeltanexRefIcon();

        // The hint depends on the reference ordinal: 5, 7 and 8 share the reference-point hint, 6
        // depends on the active mode, and unlisted ordinals show no toast.
        switch (AntennaCodes.ordinalOf(teltanexRef)) {
            case 1: {
                activity.showToastResource(R.string.stkouthint_rotatetohavenorthinfront, Toast.LENGTH_SHORT, false);
            } break;

            case 2: {
                activity.showToastResource(R.string.stkouthint_rotatetohavesouthinfront, Toast.LENGTH_SHORT, false);
            } break;

            case 3: {
                activity.showToastResource(R.string.stkouthint_rotatetohavesuninfront, Toast.LENGTH_SHORT, false);
            } break;

            case 4: {
                activity.showToastResource(R.string.stkouthint_rotatetohavesunbehind, Toast.LENGTH_SHORT, false);
            } break;

            case 5:
            case 7:
            case 8: {
                activity.showToastResource(R.string.stkouthint_rotatetohaverefptinfront, Toast.LENGTH_SHORT, false);
            } break;

            case 6: {
                // Modes 4 and 10 get the stake-line hint. Modes other than 3 and 11 get the
                // reference-line hint. Modes 3 and 11 ask for hand-selected points when the
                // teltanex manager has none, and otherwise get the reference-line hint.
                int mode = WorkModeManager.getInstance().getActiveMode().ordinal();
                if (mode == 4 || mode == 10) {
                    activity.showToastResource(R.string.stkouthint_rotatetohavestklineatonesideandparallel, Toast.LENGTH_SHORT, false);
                } else if (mode != 3 && mode != 11) {
                    activity.showToastResource(R.string.stkouthint_rotatetohavereflineatonesideandparallel, Toast.LENGTH_SHORT, false);
                } else if (!TeltanexManager.getInstance().hasRefPoints()) {
                    activity.showToastResource(R.string.stkout_hint_setreflinepointsusingthehandselection, Toast.LENGTH_SHORT, false);
                } else {
                    activity.showToastResource(R.string.stkouthint_rotatetohavereflineatonesideandparallel, Toast.LENGTH_SHORT, false);
                }
            } break;

            default:
                break;
        }
    }

    @Override
    public void onTitleSelected(PopupItem item, int index) {
        if (activityRef.get() == null) return;

        if(item == null)
            return;

        // fromItemId reverses the toItemId encoding the toolbar used when building the popup
        // items.
        int teltanexRef = AntennaCodes.fromItemId(item.id);

        switch (AntennaCodes.ordinalOf(teltanexRef)) {
            case 5: {
                GeoBaseActivity activity = activityRef.get();
                if (activity != null) {
                    if (AppHelper.useNewPointList()) {
                        PointSelectMode selectMode = PointSelectMode.SelectStkRefPt;
                        MainController project = MainController.getInstance();
                        // The project is registered in the global object registry, and its key
                        // travels as an extra; the key is also logged if building or starting the
                        // intent throws.
                        String projectRef = GlobalObjRefsMgr.requireInstance().addWithUuid(project);
                        try {
                            Intent intent = new Intent(activity, NewPointListActivity.class);
                            intent.putExtra("GlobalObjRefOfActivePrj", projectRef);
                            intent.putExtra("PointLibraryFlag", selectMode.getCode());
                            intent.putExtra("HideSelFromCAD", false);
                            intent.putExtra("ExtraParam", "setstkref:topoint");
                            // Request code 10000 matches getRequestCode and the case handled in
                            // onActivityResult, which applies the reference only after a point is
                            // picked.
                            activity.startActivityForResult(intent, 10000);
                        } catch (Exception e) {
                            ExceptionLogger.logError(e, projectRef);
                        }
                    } else {
                        // The older point library gets the same request code and tag, so its
                        // result takes the same path in onActivityResult.
                        WorkModeManager.getInstance().startPointLibrary(activity, 10000, "choosestkrefpoint", "setstkref:topoint", false);
                    }
                }
            } break;
            case 6: {
                if (activityRef.get() != null) {
                    // The literal 7 is applied here, not the selected code.
                    applyRefDirection(7);
                }
            } break;
            case 7:
            case 8: {
                // Use the current station as reference point
                DataStore store = StationSettings.getInstance();
                Point3D stnPt = store.getStation(null);
                String stnname = store.getString("str.stnname", "?");
                TeltanexManager stkMgr = MainSurveyActivity.getTeltanexPage();
                TeltanexManager.ReferencePoint refptStn = new TeltanexManager.ReferencePoint();
                refptStn.point = stnPt;
                // The station becomes reference point 1 before applyRefDirection saves the
                // selection, so the stored reference and its point are set together.
                stkMgr.setRefPoint(1, refptStn, true);
                applyRefDirection(teltanexRef);
            } break;

            default: {
                applyRefDirection(teltanexRef);
            } break;
        }
    }

    @Override
    public void onActivityResult(ResultCallback listener, int requestCode, int resultCode, Intent data) {
        MainSurveyActivity activity = activityRef.get();
        if (activity == null) return;

        switch (requestCode) {
            case 10000: {
                // Only an ExtraParam equal to the tag, ignoring case, sets the direction, and a
                // missing extra never matches. The measure state refreshes for any OK result while
                // teltanex is active.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String tag = "setstkref:topoint";
                    String extra = data.getStringExtra("ExtraParam");
                    if (extra == null) extra = "";
                    if (extra.equalsIgnoreCase(tag)) {
                        // The literal 6 is applied, the code used for a picked reference point,
                        // independent of the item first selected.
                        applyRefDirection(6);
                    }

                    if (TeltanexManager.getInstance().hasTarget())
                        activity.updateMeasureState(false);
                }
            } break;
        }
    }

    @Override
    public int getRequestCode() {
        // Same request code as both point-list launches in onTitleSelected.
        return 10000;
    }
}
