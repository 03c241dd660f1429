/*
 * Holds the state for one localization run: a weak reference to the owning activity, whether the
 * localization is new, a busy flag, and the shared point converter, whose convert file is loaded
 * on construction.
 */
package com.bratania.setting.correct;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.AbstractPointConverter;
import com.bratania.cube.CoordinatePointConverter;

import java.lang.ref.WeakReference;

public class CorrectSession {
    protected CoordinatePointConverter cubeSession;
    protected AbstractPointConverter params;
    protected boolean isBusy;
    /**
     * Being weak, get() may return null once the activity has been collected.
     */
    protected WeakReference<GeoBaseActivity> activityRef;
    protected boolean isNew;

    public CorrectSession(GeoBaseActivity activity, boolean isNew)
    {
        this.activityRef = new WeakReference<>(activity);
        this.isNew = isNew;
        this.isBusy = false;
        this.cubeSession = CoordinatePointConverter.getInstance();
        cubeSession.loadConvertFile();
    }
}
