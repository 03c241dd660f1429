/*
 * Lets the user pick one station from the list left in GlobalObjRefsMgr under
 * ListOfExistingTPSFreeStations. onCreate takes that list, falling back to an empty one, and shows
 * it through StationListAdapter, which highlights the row last tapped. Select stores the chosen
 * FreeStationConfig under SelectedExistingTPSFreeStation and finishes with RESULT_OK; the back
 * button, cancel and the system back key all finish with RESULT_CANCELED. The caller must put the
 * list in place before starting this activity and should read the selection only on RESULT_OK.
 */
package com.bratania.survey.tps;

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

import com.bratania.base.GeoBaseFragmentActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;

import app.files.Point3D;
import app.refs.GlobalObjRefsMgr;
import text.StringFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows list of existing station coordinates and allows the user to select the station to be used
 * Uses global instance of GlobalObjRefsMgr to references to request parameters and to store result
 */
public class TPSListStationsForSelectionActivity extends GeoBaseFragmentActivity {
    static public final int NO_SELECTION = 0;
    @BindView(R.id.listview)
    ListView mListView;

    /**
     * Set in onCreate and never null after it, because a missing list is replaced by an empty one.
     */
    private List<FreeStationConfig> stations;
    private StationListAdapter adapter;

    /**
     * Adapter class used to display stations
     */
    protected final class StationListAdapter extends BaseAdapter {
        /**
         * -1 means no row is highlighted; OnBtnSelectClicked reads this field directly.
         */
        private int selectedPosition = -1;
        private LayoutInflater inflater;

        StationListAdapter() {
            inflater = LayoutInflater.from(getApplicationContext());
        }

        /**
         * Tapping a row only moves the highlight; notifyDataSetChanged redraws the visible rows so
         * the old highlight is cleared.
         */
        public void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return stations.size();
        }

        @Override
        public Object getItem(int position) {
            return stations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // IDs are row positions, so they stay valid only while the list is unchanged.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View rowView;
            // Rows are recycled: a new row is inflated and its text views cached in a ViewHolder
            // tag only when no old row is offered for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                rowView = inflater.inflate(R.layout.layout_freestationlist_item, parent, false);
                holder.nameView = (TextView) rowView.findViewById(R.id.textview_name);
                holder.codeView = (TextView) rowView.findViewById(R.id.textview_code);
                holder.v1View = (TextView) rowView.findViewById(R.id.textview_v1);
                holder.v2View = (TextView) rowView.findViewById(R.id.textview_v2);
                holder.v3View = (TextView) rowView.findViewById(R.id.textview_v3);
                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (ViewHolder) rowView.getTag();
            }

            // A highlight that points past the end of the list, such as 5 when only 4 rows remain,
            // is reset to none.
            if (selectedPosition >= getCount())
                selectedPosition = -1;

            FreeStationConfig config = stations.get(position);
            Point3D coords = config.getFreeStnCoords();
            Point3D sdev = config.getFreeStnCoordsStdDevs();

            holder.nameView.setText(config.getStnPtName());
            holder.codeView.setText("");
            // Northing comes from the x coordinate and easting from y, each with its standard
            // deviation, converted to display units and printed with three decimals under the
            // English locale, so the decimal point is always a dot, e.g. N 1234.568+/-0.012.
            holder.v1View.setText(StringFormat.formatWithLocale(Locale.ENGLISH,
                    "N %.3f+/-%.3f", UnitUtils.toDisplayLength(coords.xCoord),
                    UnitUtils.toDisplayLength(sdev.xCoord)));
            holder.v2View.setText(StringFormat.formatWithLocale(Locale.ENGLISH,
                    "E %.3f+/-%.3f", UnitUtils.toDisplayLength(coords.yCoord),
                    UnitUtils.toDisplayLength(sdev.yCoord)));
            // When the height deviation is NaN, dashes replace both height values.
            if (!Double.isNaN(sdev.zCoord)) {
                holder.v3View.setText(StringFormat.formatWithLocale(Locale.ENGLISH,
                        "Z %.3f+/-%.3f", UnitUtils.toDisplayLength(coords.zCoord),
                        UnitUtils.toDisplayLength(sdev.zCoord)));
            } else {
                holder.v3View.setText("Z --- +/- ---");
            }

            if (selectedPosition == position) {
                // getColor with a theme argument exists only from API 23; older versions use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    rowView.setBackgroundColor(getResources().getColor(R.color.yellow, null));
                } else {
                    rowView.setBackgroundColor(getResources().getColor(R.color.yellow));
                }
            } else {
                // Rows without the highlight are set to white explicitly, because a recycled row
                // may still carry the yellow background.
                rowView.setBackgroundColor(Color.WHITE);
            }

            return rowView;
        }

        @Override
        public void notifyDataSetInvalidated() {
            // Invalidating the data also clears the selection, so Select does nothing until a row
            // is tapped again.
            selectedPosition = -1;
            notifyDataSetChanged();
            mListView.invalidateViews();
        }

        /**
         * ViewHolder class used to display station data
         */
        final class ViewHolder {
            public TextView nameView;
            public TextView codeView;
            public TextView v1View;
            public TextView v2View;
            public TextView v3View;
        }
    }

    /**
     * Handles back button click - simulates cancel button click
     */
    @OnClick(R.id.button_back)
    void OnBtnBackClicked() {
        OnBtnCancelClicked();
    }

    @Override
    public void onBackPressed() {
        OnBtnCancelClicked();
    }

    /**
     * Handles cancel button click - simulates finish operation
     */
    @OnClick(R.id.button_cancel)
    void OnBtnCancelClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Handles select button click - finish operation and report positive result if possible
     */
    @OnClick(R.id.button_select)
    void OnBtnSelectClicked() {
        // With no row highlighted, the button does nothing and the activity stays open.
        if ((adapter.selectedPosition >= 0) && (adapter.selectedPosition < stations.size())) {
            FreeStationConfig selectedConfig = stations.get(adapter.selectedPosition);
            GlobalObjRefsMgr.requireInstance().put("SelectedExistingTPSFreeStation", selectedConfig);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tps_activity_list_stations_for_selection);

        ButterKnife.bind(this, getWindow().getDecorView());

        // A missing list becomes an empty one, so the adapter can always call size and get.
        stations = (List<FreeStationConfig>) GlobalObjRefsMgr.requireInstance().take("ListOfExistingTPSFreeStations");
        if (stations == null) {
            stations = new ArrayList<FreeStationConfig>(1);
        }
        adapter = new StationListAdapter();
        mListView.setAdapter(adapter);

        mListView.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedPosition(position);
            }
        });
    }
}
