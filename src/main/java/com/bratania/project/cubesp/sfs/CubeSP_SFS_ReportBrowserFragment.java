/*
 * Lists exported PDF reports in a ListView and lets the user select one entry at a time.
 * onCreateView inflates and binds the layout, then opens a loading dialog driven by
 * ReportBrowserCallback. setupList creates the adapter and installs the item click listener, so
 * the adapter is null until it has run. Tapping the selected row again clears the selection.
 */
package com.bratania.project.cubesp.sfs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratania.base.LongOpDialog;
import com.bratania.cube.v5.R;

public class CubeSP_SFS_ReportBrowserFragment extends BaseSfsFragment
{



	@BindView(R.id.listViewReports)
	protected ListView mListViewReports;

	private ExportedPdfAdapter adapter;



	public CubeSP_SFS_ReportBrowserFragment ()
	{
	}



	/**
	 * Marks pos as selected only when the list is non-empty and the adapter's name at pos is not
	 * null. A null name leaves the selection as it was.
	 */
	static void selectReport (final CubeSP_SFS_ReportBrowserFragment context, int pos)
	{
		if ( context.adapter.getCount () > 0 )
		{
			String key = context.adapter.pdfNames.get (pos);
			if ( key != null )
			{
				context.adapter.setSelectedPosition (pos);
			}
		}
	}



	static void setupList (CubeSP_SFS_ReportBrowserFragment context)
	{
		context.adapter = new ExportedPdfAdapter (context.getContext ());
		context.mListViewReports.setAdapter (context.adapter);
		context.mListViewReports.setOnItemClickListener (context.new ReportItemClickListener ());
		context.mListViewReports.invalidate ();
	}




	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		getArguments ();
	}



	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState)
	{
		BaseSfsFragment.applyTemporaryCoordinateSystem ();

		View rootView = inflater.inflate (R.layout.cubesp_sfs_fragment_report_browser, container, false);
		ButterKnife.bind (this, rootView);

		LongOpDialog.show (activityHost.getBaseActivity (), R.string.string_loading_data, new ReportBrowserCallback (this), false);

		return rootView;
	}



	@Override
	public void onResume ()
	{
		super.onResume ();
	}



	/**
	 * Always reports the back press as consumed, whatever the value of forced.
	 */
	@Override
	public boolean consumeBack (boolean forced)
	{
		return true;
	}








	class ReportItemClickListener implements AdapterView.OnItemClickListener
	{



		@Override
		public void onItemClick (AdapterView<?> parent, View view, int position, long id)
		{
			try
			{

				// Works as a toggle. With row 2 selected, tapping row 2 sets -1 and returns.
				// Tapping row 5 selects 5, and selectReport then selects it again only if its name
				// is non-null.
				if ( adapter.getSelectedPosition () == position )
				{
					adapter.setSelectedPosition (-1);
					return;
				}
				adapter.setSelectedPosition (position);

				selectReport (CubeSP_SFS_ReportBrowserFragment.this, position);
			}
			catch ( Exception e )
			{
				e.printStackTrace ();
			}
		}
	}



}
