/*
 * Base class for the pages of the project creation screen: once the view exists it calls the
 * page's setUpPage, and it shows command text as a toast through the host activity.
 */
package com.bratania.project;

import android.os.Bundle;
import android.view.View;

import app.activity.BaseFragment;
import com.bratania.base.GeoBaseActivity;

public abstract class ProjectCreateBaseFragment extends BaseFragment {
    protected ProjectFragmentHost activity;

    public interface ProjectFragmentHost {
    }

    @Override
    protected void sendStringCommand(String cmd, boolean ignoreBusy) {
        // Blank or whitespace-only text is ignored, and nothing is shown while the fragment has no
        // activity attached.
        if (!cmd.trim().isEmpty()) {
            GeoBaseActivity geoBaseActivity = (GeoBaseActivity) getActivity();
            if (geoBaseActivity != null) {
                geoBaseActivity.showToastText(cmd, ignoreBusy);
            }
        }
    }

    protected ProjectInfo getProjectInfo() {
        // Casts the activity field, so it must hold a ProjectCreateActivity_v5.
        return ((ProjectCreateActivity_v5) this.activity).getProjectParams();
    }

    protected ProjectCreateActivity_v5 getCreateActivity() {
        return (ProjectCreateActivity_v5) this.activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpPage();
    }

    protected abstract void setUpPage();
}
