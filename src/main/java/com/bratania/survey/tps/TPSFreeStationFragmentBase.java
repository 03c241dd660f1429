package com.bratania.survey.tps;

import android.os.Bundle;
import android.view.View;

import app.activity.BaseFragment;

/**
 * The base class for fragments in the TPSFreeStationActivity.
 */
public abstract class TPSFreeStationFragmentBase extends BaseFragment
{
    /**
     * Implemented by the activity hosting these fragments.
     */
    public interface Host
    {

    }

    /**
     * The hosting activity.
     */
    protected Host host;

    /**
     * Each fragment refreshes its display once its activity has been created.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        refresh(false);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    protected FreeStationConfig getFreeStationData()
    {
        // Returns null until host is set. The host must be a TPSFreeStationActivity, otherwise the
        // cast throws ClassCastException.
        return host == null ? null : ((TPSFreeStationActivity)host).getFreeStation();
    }

    /**
     * Each fragment implements this to update its display.
     */
    protected abstract void refresh(boolean skipInputUpdate);

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }
}
