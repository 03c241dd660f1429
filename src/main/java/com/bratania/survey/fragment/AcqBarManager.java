/*
 * Keeps one acquisition bar fragment of each kind for the host activity and maps work modes onto
 * them. showAcqBar adds the matching bar to the shared container, or adopts one already registered
 * under the shared tag. getAcqBar returns that bar, and updateBarVisibility toggles the views of
 * both bars. The two listener callbacks redraw the survey activity's draw panel for certain bar
 * actions. Both bars start null, so getAcqBar returns nothing and updateBarVisibility skips a bar
 * until showAcqBar has run for a matching mode.
 */
package com.bratania.survey.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.activity.BaseFragment;

import com.bratania.base.GeoEventBaseActivity;
import com.bratania.cube.v5.R;
import com.bratania.survey.BaseSurveyActivity;
import com.bratania.survey.TeltanexFragment;
import com.bratania.survey.WorkMode;
import com.bratania.survey.AcqBarSurveyFragment;
import com.bratania.survey.BaseAcqBarTeltanexFragment;
import com.bratania.survey.BaseAcqBarSurveyFragment;

/**
 * Creates the survey and teltanex acquisition bars on demand and sets their visibility by work
 * mode; both bars use one container and the tag "TAGAcqBar".
 */
public class AcqBarManager implements BaseAcqBarSurveyFragment.SurveyAcqBarListener, BaseAcqBarTeltanexFragment.TeltanexAcqBarListener
{
    /**
     * Host whose fragment manager holds the bars and whose draw panel the callbacks refresh.
     */
    private final GeoEventBaseActivity activity;
    /**
     * Survey bar, null until showAcqBar creates or adopts it for ordinal 1 or 14.
     */
    private BaseAcqBarSurveyFragment bar1;
    /**
     * Teltanex bar, null until showAcqBar creates or adopts it for a teltanex mode.
     */
    private BaseAcqBarTeltanexFragment bar2;

    public AcqBarManager(GeoEventBaseActivity activity) {
        this.activity = activity;
        bar1 = null; bar2 = null;
    }

    /**
     * Modes are matched by ordinal: 1 and 14 use the survey bar; 3, 4, 10, 11 and 13 use the
     * teltanex bar; other modes create nothing. Reordering the WorkMode constants changes this
     * mapping.
     */
    public void showAcqBar(Bundle bundle, WorkMode workMode)
    {
        switch (workMode.ordinal()) {
            case 1: case 14:
                try {
                    FragmentManager fm = activity.getSupportFragmentManager();
                    // A bar the fragment manager already holds under the shared tag is reused
                    // instead of adding a second one; the instanceof check skips a teltanex bar
                    // holding that tag.
                    if(bar1==null && fm.findFragmentByTag("TAGAcqBar") instanceof BaseAcqBarSurveyFragment) bar1 = (BaseAcqBarSurveyFragment) fm.findFragmentByTag("TAGAcqBar");

                    if (bar1 == null) {
                        // Reached only when no survey bar is known, so repeated calls for these
                        // modes add it once per manager instance.
                        bar1 = new AcqBarSurveyFragment();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.add(R.id.panel_acqbar1_container,
                                bar1,
                                "TAGAcqBar");
                        ft.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 3: case 4: case 10: case 11: case 13:
            try {
                FragmentManager fm = activity.getSupportFragmentManager();
                // Same adoption as the survey branch, this time for a teltanex bar holding the
                // tag.
                if(bar2==null && fm.findFragmentByTag("TAGAcqBar") instanceof BaseAcqBarTeltanexFragment) bar2 = (BaseAcqBarTeltanexFragment) fm.findFragmentByTag("TAGAcqBar");

                if (bar2 == null) {
                    bar2 = new TeltanexFragment();
                    bar2.setArguments(new Bundle());
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(R.id.panel_acqbar1_container,
                            bar2,
                            "TAGAcqBar");
                    ft.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
    }

    /**
     * Returns the acquisition bar used by the given work mode, or null when the mode has none.
     */
    public BaseFragment getAcqBar(WorkMode workMode) {
        switch (workMode.ordinal()) {
            case 1: case 14:
                return bar1;

            case 3: case 4: case 10: case 11: case 13:
                return bar2;
            default:
                break;
        }
        return null;
    }

    /**
     * Shows or hides each acquisition bar for the given work mode.
     */
    public void updateBarVisibility(WorkMode workMode) {
        boolean isBar_1 = false;    // true hides the survey bar
        boolean isBar_2 = false;    // true hides the teltanex bar
        // Example: ordinal 3 hides the survey bar and shows the teltanex bar; ordinal 15 hides
        // both; an unlisted ordinal such as 0 shows both.
        switch (workMode.ordinal()) {
            case 1: case 14:
                isBar_1 = false;
                isBar_2 = true;
                break;
            case 3: case 4: case 10: case 11: case 13:
                isBar_1 = true;
                isBar_2 = false;
                break;
            case 15:
                isBar_1 = true;
                isBar_2 = true;
                break;
            default:
                isBar_1 = false;
                isBar_2 = false;
                break;
        }

        // A bar that is null or whose view is not created yet is skipped, so calling this before
        // the fragments inflate leaves them unchanged.
        if(bar1 != null && bar1.getView() != null) {
            View view = bar1.getView();
            if (view != null) view.setVisibility(isBar_1 ? View.GONE : View.VISIBLE);
        }

        if(bar2 != null && bar2.getView() != null) {
            View view = bar2.getView();
            if (view != null) view.setVisibility(isBar_2 ? View.GONE : View.VISIBLE);
        }
    }

    public interface ValueSource {
        Object lookup(String key);
    }



    @Override
    public void onAcqBarAction(BaseAcqBarTeltanexFragment.TeltanexAcqBarAction action, Bundle args)
    {
        // Ordinals 2 and 5 both redraw the draw panel, and only when the host is a
        // BaseSurveyActivity; any other host ignores them.
        switch (action.ordinal()) {
            case 1:
                if(args!=null) {
                    args.getInt("zoneid");
                }
                break;

            case 2:
                if(activity instanceof BaseSurveyActivity) ((BaseSurveyActivity)activity).refreshDrawPanel();
                break;

            case 5:
                if(activity instanceof BaseSurveyActivity) ((BaseSurveyActivity)activity).refreshDrawPanel();
                break;
        }
    }

    @Override
    public void onAcqBarAction2(BaseAcqBarSurveyFragment.SurveyAcqBarAction action, Bundle args) {
        // Only ordinal 2 of the survey bar's actions triggers a redraw; all others are ignored.
        switch (action.ordinal()) {
            case 2:
                if(activity instanceof BaseSurveyActivity) ((BaseSurveyActivity)activity).refreshDrawPanel();
                break;
        }
    }
}
