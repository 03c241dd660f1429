/*
 * Lets the user request laser distance readings through the shared DistoManager3 instance, lists
 * the results and hands the chosen one back to the caller. The activity registers itself as the
 * manager's measure listener in onCreate and onResume, and removes that registration in onPause,
 * so readings arrive only while the screen is active. The activity and the adapter share one
 * measurements list and one selectedMeasurement field. A row click updates the selection, and that
 * selection drives both the row highlight and the OK button. OK returns a reading only when
 * AntennaCodes.typeCode of its status is above 1, passing it back as the "MsType" and "Dist"
 * extras with RESULT_OK.
 */
package com.bratania.survey.disto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.activity.AppHelper;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AntennaCodes;

public class MileseeyDistoMeasureActivity extends GeoBaseActivity implements DistoManager3.MeasureListener{

    ListView listView;
    MeasureAdapter adapter;
    Button okButton;

    /* List of measures. */
    List<DistoManager3.MeasureResult> measurements;
    /* Current selected measurement. */
    DistoManager3.MeasureResult selectedMeasurement;

    /* Source of the measures. */
    DistoManager3 manager;

    /**
     * OK is enabled only when a row is selected and its typeCode is greater than 1. With no
     * selection it stays disabled, matching the test in the OK click handler.
     */
    final void updateOkButton()
    {
        boolean enabled = (selectedMeasurement != null)
                ? (AntennaCodes.typeCode(selectedMeasurement.status) > 1)
                : false;
        okButton.setEnabled(enabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mileseey_disto_measure);

        manager = DistoManager3.getInstance();
        measurements = new ArrayList<>(4);
        selectedMeasurement = null;

        LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayout_wait);
        // The waiting panel starts hidden.
        layout.setVisibility(View.INVISIBLE);
        listView = (ListView) findViewById(R.id.lvDistoMeasures);
        // The adapter receives this same list object, so changes to measurements show up in the
        // ListView once the adapter is notified.
        adapter = new MeasureAdapter(this, measurements);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());

        Button exit = (Button) this.findViewById(R.id.button_exit);
        exit.setOnClickListener(this);
        Button measure = (Button) this.findViewById(R.id.button_measure);
        measure.setOnClickListener(this);
        okButton = (Button) this.findViewById(R.id.button_ok);
        okButton.setOnClickListener(this);
        Button clear = (Button) this.findViewById(R.id.button_clear);
        clear.setOnClickListener(this);

        // Register to receive measures.
        if(manager != null)
            manager.setMeasureListener(this);
    }

    /**
     * Clearing the listener before pausing keeps the manager from calling back into an activity
     * that is not in the foreground. onResume registers it again.
     */
    @Override
    protected void onPause() {
        /* Unregister the listener. */
        if (manager != null)
            manager.setMeasureListener(null);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re register.
        if(manager != null)
            manager.setMeasureListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.button_exit:
            {
                finish();
                break;
            }
            case R.id.button_measure: // take a laser measure.
            {
                manager.requestDistance();
                break;
            }
            case R.id.button_ok: // Confirm the measured.
            {
                if(selectedMeasurement != null) {
                    // The status test is repeated here, so a selection whose typeCode is 0 or 1
                    // closes nothing.
                    boolean status =  (AntennaCodes.typeCode(selectedMeasurement.status) > 1);
                    if(status) {
                        // The launching intent is reused as the result, so any extras it already
                        // carried go back along with MsType and Dist.
                        Intent intent = getIntent();
                        intent.putExtra("MsType", AntennaCodes.typeCode(selectedMeasurement.status));
                        intent.putExtra("Dist", selectedMeasurement.distance);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                break;
            }
            case R.id.button_clear: // Clear the measures.
            {
                // The selection and the list are reset together under the activity's lock. The
                // adapter therefore never highlights a reading that is gone, and the
                // updateOkButton call then disables OK.
                synchronized (this) {
                    selectedMeasurement = null;
                    measurements.clear();
                    this.runOnUiThread(new NotifyAdapterRunnable(this));
                    updateOkButton();
                }
                break;
            }
        }

    }

    /*
        Adapter to populate the ListView with the list of measures.
     */
    public class MeasureAdapter extends BaseAdapter {

        /**
         * This field holds the activity's list by reference, not a copy.
         */
        private List<DistoManager3.MeasureResult> measurements;
        LayoutInflater iflater;

        public MeasureAdapter(Context context, List<DistoManager3.MeasureResult> measurements) {
            this.measurements = measurements;
            iflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return measurements.size();
        }

        /**
         * getItem returns null and getItemId returns 0 for every row, so the click listener reads
         * rows straight from measurements by position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // A recycled row view is reused when one is supplied, and a new row is inflated only
            // when it is null.
            if (view == null) {
                view = iflater.inflate(R.layout.disto_listview_measureitem, parent, false);
            }

            if (measurements != null && measurements.size() > 0) {
                final DistoManager3.MeasureResult result = measurements.get(position);
                // This is an identity comparison, so only the exact selected object is
                // highlighted, not another reading with equal values.
                if (result == selectedMeasurement)
                    view.setBackgroundColor(getResources().getColor(R.color.colorBrataniaBlueSelection));
                else
                    view.setBackgroundColor(0); // transparent.

                TextView textView = (TextView) view.findViewById(R.id.distomsvalues);
                ImageView imageView = (ImageView) view.findViewById(ch.leica.sdk.R.id.icon);

                // Any typeCode other than 2 or 1 keeps the invalid icon and empty text. For
                // example, code 2 gets the hd icon and the formatted distance, while code 1 keeps
                // the invalid icon and shows the invalid-measure message.
                int id = R.drawable.disto_mstype_invalid;
                String measure = "";
                switch (AntennaCodes.typeCode(result.status))
                {
                    case 2: {
                        id = R.drawable.disto_mstype_hd;
                        double displayDist = UnitUtils.toDisplayLength(result.distance);
                        String strfmtDistHKResult = getString(R.string.disto_distvalue_mask);
                        // Locale.ENGLISH keeps a '.' decimal separator whatever the device locale
                        // is. The distance is first converted by UnitUtils.toDisplayLength.
                        measure = String.format(Locale.ENGLISH, strfmtDistHKResult, displayDist);
                        break;
                    }
                    case 1: {
                        measure = getString(R.string.disto_invalid_measure);
                        break;
                    }
                }
                imageView.setImageDrawable(AppHelper.getResourceDrawable(MileseeyDistoMeasureActivity.this,id));
                textView.setText(measure);
            } else {
                // When the list is null or empty, the row shows placeholder text and the icon is
                // left untouched.
                final TextView tvCellModelName = (TextView) view.findViewById(R.id.distomsvalues);
                tvCellModelName.setText("#no matches#");
            }

            return view;
        }

    }

    /*
    Handles the selection event in ListView.
    */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the shared list directly. This relies on the list not having
            // changed since the rows were drawn.
            selectedMeasurement = measurements.get(position);
            // Redrawing the rows moves the highlight to the new selection, and OK is then
            // re-evaluated for it.
            MileseeyDistoMeasureActivity.this.runOnUiThread(new NotifyAdapterRunnable(MileseeyDistoMeasureActivity.this));
            updateOkButton();
        }
    }

}
