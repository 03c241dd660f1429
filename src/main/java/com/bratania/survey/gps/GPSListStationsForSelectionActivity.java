/*
 * Shows a list of base stations so the user can pick one. The list is taken from the global object
 * registry when it holds one, and otherwise read from the job database. Tapping a row only
 * highlights it through the adapter's selectedPosition. The select button then hands the chosen
 * station back, either as intent extras or through the registry depending on the launching intent,
 * and finishes with RESULT_OK. Back and cancel both finish with RESULT_CANCELED.
 */
package com.bratania.survey.gps;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import gnss.receiver.BaseStation;

import com.bratania.base.GeoBaseFragmentActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;

import java.util.List;

import app.project.MainController;
import app.files.SqliteHelper;
import app.refs.GlobalObjRefsMgr;
import app.survey.db.GpsCoordinateTable;
import angle.AngleConverter;

public class GPSListStationsForSelectionActivity extends GeoBaseFragmentActivity {
	public final static int UNSET_POSITION = 0;
	
	private List<BaseStation> stations;
	private StationListAdapter adapter;
	private boolean returnIntoIntent;

	@BindView(R.id.listview)
	ListView mListView;

	@OnClick(R.id.button_back) void OnBtnBackClicked() {
		OnBtnCancelClicked();
	}

	@OnClick(R.id.button_cancel) void OnBtnCancelClicked() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@OnClick(R.id.button_select) void OnBtnSelectClicked() {
		// With no row tapped, selectedPosition is -1, so the button does nothing and the screen
		// stays open.
		if ((adapter.selectedPosition >= 0) && (adapter.selectedPosition < stations.size())) {
			BaseStation s = stations.get(adapter.selectedPosition);
			Intent data = null;
			// Callers that set ReturnGPSStnDataIntoIntent get the id, latitude, longitude and
			// altitude as extras. All other callers read the station from the registry and receive
			// a null result intent.
			if(returnIntoIntent) {
				data = new Intent();
				data.putExtra("str_point_name", s.getBaseId());
				data.putExtra("dbl_point_lat", s.getBaseLatitude());
				data.putExtra("dbl_point_lon", s.getBaseLongitude());
				data.putExtra("dbl_point_hell", s.getBaseAltitude());
				data.putExtra("dbl_point_hellisatapc", true);
			} else
				GlobalObjRefsMgr.requireInstance().put("SelectedExistingGPSStation", s);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Routing back to cancel makes the system back key return RESULT_CANCELED, the same as the
		// buttons.
		OnBtnCancelClicked();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps_activity_list_stations_for_selection);
		ButterKnife.bind(this, getWindow().getDecorView());

		returnIntoIntent = getIntent().getBooleanExtra("ReturnGPSStnDataIntoIntent", false);

		// Unchecked cast: the registry entry must hold a List of BaseStation.
		stations = (List<BaseStation>)GlobalObjRefsMgr.requireInstance().take("ListOfExistingGPSStations");
		if (stations == null) {
			SqliteHelper jobDb = MainController.getInstance().getDatabase();
			stations = GpsCoordinateTable.getDistinctBases(jobDb);
		}

		adapter = new StationListAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) { }

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) { }
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapterView, View view, int position, long id) {
				// Only highlights the row; nothing is returned until the select button is pressed.
				adapter.setSelectedPosition(position);
			}
		});
	}

	protected final class StationListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;

		StationListAdapter() {
			inflater = LayoutInflater.from(getApplicationContext());
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
			notifyDataSetChanged();
		}

		public int getCount() {
			return stations.size();
		}

		public Object getItem(final int i) {
			return stations.get(i);
		}

		public long getItemId(final int i) {
			return i;
		}

		public View getView(final int position, final View view, final ViewGroup viewGroup) {
			View v;
			ViewHolder viewHolder;
			// Rows are recycled. A new view gets a ViewHolder stored in its tag, while a reused
			// view takes its holder back from the tag instead of looking up the text views again.
			if (view == null) {
				viewHolder = new ViewHolder();
				v = inflater.inflate(R.layout.layout_gpsstationlist_item, viewGroup, false);
				viewHolder.nameView = v.findViewById(R.id.textview_name);
				viewHolder.value1View = v.findViewById(R.id.textview_v1);
				viewHolder.value2View = v.findViewById(R.id.textview_v2);
				viewHolder.value3View = v.findViewById(R.id.textview_v3);
				v.setTag(viewHolder);
			} else {
				v = view;
				viewHolder = (ViewHolder) v.getTag();
			}
			// Drops a selection that points past the list, for example a selection of 5 when only
			// 3 stations remain.
			if (selectedPosition >= getCount()) {
				selectedPosition = -1;
			}

			BaseStation pt = stations.get(position);
			viewHolder.nameView.setText(pt.getBaseId());
			// Latitude and longitude are formatted as DMS with 7 passed as the precision, and
			// altitude with 3 digits through UnitUtils.
			String latStr = AngleConverter.formatAngle(pt.getBaseLatitude(), AngleConverter.AngleFormat.LATDMS, 7);
			String lonStr = AngleConverter.formatAngle(pt.getBaseLongitude(), AngleConverter.AngleFormat.LONDMS, 7);
			String hellStr = UnitUtils.formatLengthDigits(pt.getBaseAltitude(), 3);
			viewHolder.value1View.setText(latStr);
			viewHolder.value2View.setText(lonStr);
			viewHolder.value3View.setText(hellStr);
			if (selectedPosition == position){
				// The two-argument getColor exists from API 23, and older versions use the
				// single-argument form. The white branch is needed because a recycled view may
				// still carry another row's yellow.
				if(Build.VERSION.SDK_INT >= 23)
					v.setBackgroundColor(getResources().getColor(R.color.yellow, null));
				else
					v.setBackgroundColor(getResources().getColor(R.color.yellow));
			}
			else
				v.setBackgroundColor(Color.WHITE);
			return v;
		}

		@Override
		public void notifyDataSetInvalidated() {
			// Clears the selection and redraws the rows instead of marking the data invalid.
			selectedPosition = -1;
			super.notifyDataSetChanged();
			mListView.invalidateViews();
		}

		private final class ViewHolder {
			public TextView nameView;
			public TextView value1View;
			public TextView value2View;
			public TextView value3View;
		}
	}
}
