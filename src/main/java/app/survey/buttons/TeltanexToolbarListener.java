/*
 * Routes teltanex toolbar clicks by view id. Three buttons set display modes 1 to 3, and mode 3
 * only when AR is supported. The reference button shows a popup of reference choices, and the
 * tools button opens SurveyTools with request code 100. In license state 3 the popup has eight
 * items and preselects the TS config slot; otherwise it has six and preselects the other slot. A
 * new TeltanexRefCallback serves as both popup listener and pending result, so a later point-list
 * result reaches it.
 */
package app.survey.buttons;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.WindowManager;

import app.activity.LicenseState;
import com.bratania.cube.SurveyTools;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.survey.MainSurveyActivity;
import com.bratania.survey.PopupItem;
import com.bratania.survey.TitlePopupWindow;

import java.lang.ref.WeakReference;

import unnamed.AntennaCodes;

/**
 * Dispatches the teltanex toolbar buttons: display mode switches, the reference popup and the
 * tools screen.
 */
public class TeltanexToolbarListener implements View.OnClickListener {

    private final WeakReference<MainSurveyActivity> activityRef;

    public TeltanexToolbarListener(MainSurveyActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onClick(View v) {
        MainSurveyActivity activity = activityRef.get();
        if (activity == null) return;

        int id = v.getId();
        if (id == R.id.btn_stkout_mode_navdir) {
            activity.setDisplayMode(1);
        } else if (id == R.id.btn_stkout_mode_bigdir) {
            activity.setDisplayMode(2);
        } else if (id == R.id.btn_stkout_mode_augreality) {
            if (activity.isArSupported()) {
                activity.setDisplayMode(3);
            }
        } else if (id == R.id.btn_change_stakeoutreference) {
            // getLocationOnScreen fills x and y of the button's top-left corner. The y value is
            // then turned into a distance from the bottom of the screen: a height of 1920 with the
            // button at 1700 gives 220.
            int[] locationRight = new int[2];
            v.getLocationOnScreen(locationRight);
            Resources resources = activity.getResources();
            int screenheight = activity.getResources().getDisplayMetrics().heightPixels;
            locationRight[1] =  screenheight - locationRight[1];

            TitlePopupWindow pwNavTitle;
            if (LicenseState.currentState() == 3) {
                pwNavTitle = new TitlePopupWindow(activity, activity.getResources().getDisplayMetrics().widthPixels * 2 / 3, WindowManager.LayoutParams.WRAP_CONTENT);
                // Item ids come from AntennaCodes.toItemId with codes 2 to 9, and
                // TeltanexRefCallback decodes them with fromItemId.
                pwNavTitle.addItem(new PopupItem(activity, resources.getString(R.string.teltanex_ref_north), R.drawable.teltanex_ref_north, AntennaCodes.toItemId(2)));
                pwNavTitle.addItem(new PopupItem(activity, resources.getString(R.string.teltanex_ref_south), R.drawable.teltanex_ref_south, AntennaCodes.toItemId(3)));
                pwNavTitle.addItem(new PopupItem(activity,resources.getString(R.string.teltanex_ref_sun), R.drawable.teltanex_ref_sun, AntennaCodes.toItemId(4)));
                pwNavTitle.addItem(new PopupItem(activity,resources.getString(R.string.teltanex_ref_shadow), R.drawable.teltanex_ref_shadow, AntennaCodes.toItemId(5)));
                pwNavTitle.addItem(new PopupItem(activity,resources.getString(R.string.teltanex_ref_point), R.drawable.teltanex_ref_point, AntennaCodes.toItemId(6)));
                pwNavTitle.addItem(new PopupItem(activity, resources.getString(R.string.teltanex_ref_line), R.drawable.teltanex_ref_line, AntennaCodes.toItemId(7)));
                // The two station items are offered only in license state 3.
                pwNavTitle.addItem(new PopupItem(activity, resources.getString(R.string.teltanex_ref_tsstn2man), R.drawable.teltanex_ref_tsstn2man, AntennaCodes.toItemId(8)));
                pwNavTitle.addItem(new PopupItem(activity, resources.getString(R.string.teltanex_ref_tsstn1man), R.drawable.teltanex_ref_tsstn1man, AntennaCodes.toItemId(9)));

                TeltanexRefCallback callback = new TeltanexRefCallback(activity);
                pwNavTitle.setListener(callback);

                // show current direction title
                int teltanexRefOrientation =  SystemConfig.getInstance().getTeltanexReferenceTs();
                int teltanexRef = AntennaCodes.toItemId(teltanexRefOrientation);
                pwNavTitle.selectItem(teltanexRef);
                // Registered as a pending result so the activity can pass the point-list result
                // for request code 10000 to this callback.
                activity.addPendingResult(callback);
            } else {
                pwNavTitle = new TitlePopupWindow(activity, activity.getResources().getDisplayMetrics().widthPixels * 2 / 3, WindowManager.LayoutParams.WRAP_CONTENT);
                pwNavTitle.addItem(new PopupItem(activity,resources.getString(R.string.teltanex_ref_north), R.drawable.teltanex_ref_north, AntennaCodes.toItemId(2)));
                pwNavTitle.addItem(new PopupItem(activity,resources.getString(R.string.teltanex_ref_south), R.drawable.teltanex_ref_south, AntennaCodes.toItemId(3)));
                pwNavTitle.addItem(new PopupItem(activity,resources.getString(R.string.teltanex_ref_sun), R.drawable.teltanex_ref_sun, AntennaCodes.toItemId(4)));
                pwNavTitle.addItem(new PopupItem(activity, resources.getString(R.string.teltanex_ref_shadow), R.drawable.teltanex_ref_shadow, AntennaCodes.toItemId(5)));
                pwNavTitle.addItem(new PopupItem(activity, resources.getString(R.string.teltanex_ref_point), R.drawable.teltanex_ref_point, AntennaCodes.toItemId(6)));
                pwNavTitle.addItem(new PopupItem(activity, resources.getString(R.string.teltanex_ref_line), R.drawable.teltanex_ref_line, AntennaCodes.toItemId(7)));

                TeltanexRefCallback callback = new TeltanexRefCallback(activity);
                pwNavTitle.setListener(callback);

                // show current direction title
                int teltanexRefOrientation =  SystemConfig.getInstance().getTeltanexReference();
                int teltanexRef = AntennaCodes.toItemId(teltanexRefOrientation);
                pwNavTitle.selectItem(teltanexRef);
                activity.addPendingResult(callback);
            }
            // Shown next to the button using the bottom-relative position computed above.
            pwNavTitle.showAnchored(v, locationRight);

        } else if (id == R.id.btn_stakeouttools) {
            // Request code 100; this listener does not handle the tools screen result.
            activity.startActivityForResult(new Intent(activity.getBaseContext(), SurveyTools.class), 100);
        }
    }
}
