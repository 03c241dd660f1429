/*
 * Base for fragments that show an on-point station state: subclasses implement refresh, which runs
 * once the view exists, and read shared data from the host activity.
 */
package com.bratania.survey.tps;

import android.os.Bundle;
import android.view.View;

import app.activity.BaseFragment;
import com.bratania.base.GeoBaseActivity;

public abstract class BasePointFragment extends BaseFragment
{
	public static interface Host
	{
	}

	protected Host host;

	@Override
	protected void sendStringCommand(final String command, final boolean log)
	{
		final GeoBaseActivity activity = (GeoBaseActivity) getActivity();
		if (activity != null)
			activity.showToastText(command, log);
	}

	protected OnPointState getOnPointData()
	{
		// The host must be a TSStnOnPointActivity, or this cast throws ClassCastException.
		final TSStnOnPointActivity parentActivity = (TSStnOnPointActivity) this.host;

		return parentActivity.getStationData();
	}

	protected abstract void refresh();

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Runs after super, so subclasses fill views that already exist.
		this.refresh();
	}
}
