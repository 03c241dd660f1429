/*
 * Collects distance measurements from DistoManager2 in a list, lets the user pick one and returns
 * its type code and distance to the caller. Measurements arrive from the measure button, which
 * calls measure() directly, or from the manager's listener through postMeasure. Both paths go
 * through ShowMeasureRunnable, which prepends to measures and selects the new entry. The adapter
 * reads the shared measures list and selectedMeasure directly. The OK button is enabled only for a
 * selection whose type code is above 1. The listener is registered in onCreate and onResume and
 * cleared in onPause.
 */
package com.bratania.survey.disto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

public class LeicaDistoMeasureActivity extends GeoBaseActivity implements DistoManager2.MeasureListener {
    /**
     * Fetched once in onCreate. Every later use checks for null before touching it.
     */
    DistoManager2            distoDevice;

    /**
     * The adapter holds the same list object as the activity's measures field, so adds and clears
     * there show up after a refresh.
     */
    public class MeasureAdapter extends BaseAdapter {
        private List<DistoManager2.DistoMeasure> measures;
        LayoutInflater                           inflater;

        public MeasureAdapter(Context context, List<DistoManager2.DistoMeasure> measures) {
            this.measures = measures;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return measures.size();
        }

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
            // Recycled rows are reused. Only missing rows are inflated.
            if(convertView == null)
                convertView = this.inflater.inflate(R.layout.disto_listview_measureitem, parent, false);

            // Rows compare against selectedMeasure by reference, so only the exact chosen object
            // is highlighted.
            if(this.measures != null && this.measures.size() > 0) {
                //Get the corresponding item
                DistoManager2.DistoMeasure measure = this.measures.get(position);

                //Apply background color if selected
                if(measure == selectedMeasure)
                    convertView.setBackgroundColor(getResources().getColor(R.color.colorBrataniaBlueSelection));
                else
                    convertView.setBackgroundColor(Color.TRANSPARENT);

                String valuesdesc = "";

                //get views
                TextView msvalues = (TextView)convertView.findViewById(R.id.distomsvalues);
                // The icon is looked up with the Leica SDK's resource id rather than the app's, so
                // the row layout has to use that id.
                ImageView msicon = (ImageView)convertView.findViewById(ch.leica.sdk.R.id.icon);

                //populate and map
                switch(AntennaCodes.typeCode(measure.type)) {
                    // Code 1 shows the invalid text. Codes 2 to 4 share the same distance text and
                    // icon. Any other code shows only the invalid icon with empty text.
                    case 1:
                        //Invalid
                        valuesdesc = getString(R.string.disto_invalid_measure);
                        msicon.setImageDrawable(AppHelper.getResourceDrawable(LeicaDistoMeasureActivity.this, R.drawable.disto_mstype_invalid));
                        break;

                    case 2:
                        // Formatting with Locale.ENGLISH keeps the mask's output the same whatever
                        // the device language.
                        valuesdesc = String.format(Locale.ENGLISH, getString(R.string.disto_distvalue_mask), UnitUtils.toDisplayLength(measure.distance));
                        msicon.setImageDrawable(AppHelper.getResourceDrawable(LeicaDistoMeasureActivity.this, R.drawable.disto_mstype_hd));
                        break;

                    case 3:
                        valuesdesc = String.format(Locale.ENGLISH, getString(R.string.disto_distvalue_mask), UnitUtils.toDisplayLength(measure.distance));
                        msicon.setImageDrawable(AppHelper.getResourceDrawable(LeicaDistoMeasureActivity.this, R.drawable.disto_mstype_hd));
                        break;

                    case 4:
                        valuesdesc = String.format(Locale.ENGLISH, getString(R.string.disto_distvalue_mask), UnitUtils.toDisplayLength(measure.distance));
                        msicon.setImageDrawable(AppHelper.getResourceDrawable(LeicaDistoMeasureActivity.this, R.drawable.disto_mstype_hd));
                        break;

                    // valuesdesc stays empty here, so the row shows just the icon.
                    default:
                        msicon.setImageDrawable(AppHelper.getResourceDrawable(LeicaDistoMeasureActivity.this, R.drawable.disto_mstype_invalid));
                        break;
                }

                //Update the textview with the measuring value
                msvalues.setText(valuesdesc);
            } else {
                ((TextView)convertView.findViewById(R.id.distomsvalues)).setText("#no matches#");
            }
            return convertView;
        }
    }

    MeasureAdapter                     measureAdapter;
    ListView                           measureList;
    /**
     * Newest first. ShowMeasureRunnable inserts at index 0 and the adapter reads this list
     * directly.
     */
    List<DistoManager2.DistoMeasure>   measures;
    /**
     * Read by the adapter for highlighting and by updateOkButton and the OK handler. Null means
     * nothing is chosen.
     */
    DistoManager2.DistoMeasure         selectedMeasure;
    Button                             okButton;

    /**
     * A tap selects the measure at the tapped position, redraws the highlight and re-evaluates the
     * OK button.
     */
    private class MeasureClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DistoManager2.DistoMeasure measure = measures.get(position);

            selectedMeasure = measure;

            // Item clicks already run on the UI thread, where runOnUiThread runs the task at once.
            LeicaDistoMeasureActivity.this.runOnUiThread(new MeasureRefreshTask(LeicaDistoMeasureActivity.this));
            updateOkButton();
        }
    }

    /**
     * Enabled only when a measure is selected and its type code is above 1. A code of 1 leaves OK
     * disabled, while 2 enables it.
     */
    final void updateOkButton() {
        boolean enable = (selectedMeasure != null);

        if(enable)
            enable = (AntennaCodes.typeCode(selectedMeasure.type) > 1);

        okButton.setEnabled(enable);
    }

    /**
     * Hands the measurement over to the UI thread before the list or selection is touched.
     */
    public void postMeasure(DistoManager2.DistoMeasure m) {
        runOnUiThread(new ShowMeasureRunnable(this, m));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.button_ok:
                if(selectedMeasure != null) {
                    //Get valid measure
                    boolean valid;

                    // Repeats the updateOkButton check, so OK does nothing for a code of 1 or
                    // below.
                    valid = (AntennaCodes.typeCode(selectedMeasure.type) > 1);

                    if(valid) {
                        //Return to the caller activity
                        Intent data = getIntent();

                        //Put measure and exit
                        data.putExtra("MsType", AntennaCodes.typeCode(selectedMeasure.type));
                        data.putExtra("Dist", selectedMeasure.distance);

                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
                break;

            case R.id.button_exit:
                finish();
                break;

            case R.id.button_measure:
                DistoManager2.DistoMeasure measure;
                // measure() runs synchronously on the UI thread, and its result takes the same
                // ShowMeasureRunnable path as listener results.
                measure = this.distoDevice.measure();

                if(!this.isDestroyed())
                    runOnUiThread(new ShowMeasureRunnable(this, measure));
                break;

            case R.id.button_clear:
                // Selection is cleared along with the list, so neither the adapter nor the OK
                // button refers to a removed measure.
                synchronized(this) {
                    selectedMeasure = null;
                    this.measures.clear();
                    runOnUiThread(new MeasureRefreshTask(this));
                    updateOkButton();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leica_disto_measure);


        //Get singleton
        this.distoDevice = DistoManager2.getInstance();

        //Get empty list
        measures = new ArrayList<DistoManager2.DistoMeasure>(4);
        selectedMeasure = null;

        //Hide status linear layout
        LinearLayout ll = (LinearLayout)findViewById(R.id.LinearLayout_wait);
        // INVISIBLE hides the wait panel but keeps its layout space.
        ll.setVisibility(View.INVISIBLE);

        //Setup list view
        measureList = (ListView)findViewById(R.id.lvDistoMeasures);
        measureAdapter = new MeasureAdapter(this, this.measures);

        measureList.setAdapter(measureAdapter);
        measureList.setOnItemClickListener(new MeasureClickListener());

        //Wire buttons
        Button requestFloat = (Button)findViewById(R.id.button_exit);
        requestFloat.setOnClickListener(this);
        requestFloat = (Button)findViewById(R.id.button_measure);
        requestFloat.setOnClickListener(this);
        // OK is kept in a field because updateOkButton toggles it. The other buttons only need
        // this activity as their click listener.
        okButton = (Button)findViewById(R.id.button_ok);
        okButton.setOnClickListener(this);
        requestFloat = (Button)findViewById(R.id.button_clear);
        requestFloat.setOnClickListener(this);

        // Registration here covers the first start, and onResume registers again after each pause.
        if(this.distoDevice != null)
            this.distoDevice.setListener(this);
	}


	@Override
	protected void onPause() {
		// Clearing the listener while paused stops postMeasure calls reaching an inactive screen.
		if(this.distoDevice != null)
			this.distoDevice.setListener(null);

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

        if(this.distoDevice != null)
            this.distoDevice.setListener(this);
	}
}
