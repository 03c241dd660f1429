/*
 * Inflates the finalize step's layout, binds its views with ButterKnife and reports every back
 * press as consumed, whatever isLogin is.
 */
package com.bratania.project.cubesp.sfs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.bratania.cube.v5.R;

public class FinalizeFragment extends BaseSfsFragment
{
	public FinalizeFragment()
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.cubesp_sfs_fragment_finalize, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public boolean consumeBack(boolean isLogin)
	{
		return true;
	}

}
