/*
 * Shows the add_point form for a screen point and saves it as a locally sourced point of screen
 * type. The point's grid position, name and code arrive as intent extras. onCreate wires both
 * bottom buttons to this activity, fixes the two spinners and fills the fields. In onClick, btn_l
 * checks the name and parses height and grid text. It then converts the grid values to latitude,
 * longitude and altitude through CoordinateSystemManager into a holder borrowed from BlhCoordPool.
 * The point is inserted into the database, the holder is recycled and the activity finishes. btn_r
 * only finishes, and nothing is saved.
 */
package com.bratania.project.points_ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.record.LocationSource;

import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;

import app.files.SqliteHelper;

import geodesy2.SettingsStore;

import java.util.Locale;

import app.project.MainController;

import app.survey.db.PointQueries;

import text.StringFormat;

public class ScreenPointSaveActivity extends GeoBaseActivity {
    /**
     * Spinner adapter over a fixed string array; rows are inflated from layoutResId unless Android
     * passes a recycled one back.
     */
    class ScreenPointAdapter extends BaseAdapter {
        Context context;
        String[] items;
        int layoutResId;

        LayoutInflater inflater;

        public ScreenPointAdapter(Context context, int layoutResId, String[] items) {
            this.context = context;
            this.items = items;
            this.layoutResId = layoutResId;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int i) {
            return items[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(layoutResId, viewGroup, false);
            }
            // The row layout must contain spinnerItem, because the text is set without a null
            // check.
            TextView tv = (TextView) view.findViewById(R.id.spinnerItem);
            tv.setText(items[i]);
            return view;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_point);

        // The activity itself is the click listener for both buttons, and onClick tells them apart
        // by view id.
        findViewById(R.id.btn_l).setOnClickListener(this);
        findViewById(R.id.btn_r).setOnClickListener(this);

        Spinner spinner_coor = (Spinner) findViewById(R.id.sp_coor);
        Spinner spinner_attr = (Spinner) findViewById(R.id.sp_attr);
        String[] coor_data = getResources().getStringArray(R.array.coor_type);
        // The attribute spinner holds a single entry, the screen-point label.
        String[] attr_data = new String[]{getString(R.string.string_screen_point)};

        spinner_coor.setAdapter(new ScreenPointAdapter(this, R.layout.list_item, coor_data));
        spinner_attr.setAdapter(new ScreenPointAdapter(this, R.layout.list_item, attr_data));
        spinner_coor.setSelection(0);
        spinner_attr.setSelection(0);

        // Both spinners are disabled and unfocusable; they only show the form's mode.
        spinner_coor.setEnabled(false);
        spinner_attr.setEnabled(false);
        spinner_coor.setFocusable(false);
        spinner_attr.setFocusable(false);

        Intent i = getIntent();

        // Missing coordinate extras default to 0; a missing name or code is passed on as null.
        double dblPt_e = i.getDoubleExtra("dbl_point_east", 0D);
        double dblPt_n = i.getDoubleExtra("dbl_point_north", 0D);
        String ptName = i.getStringExtra("str_point_name");
        String pttyp = i.getStringExtra("point_code");

        setTextOrButtonText(R.id.et_name, ptName);
        // Northing goes to et_x and easting to et_y, converted to the display length unit and
        // formatted with three decimals in the English locale so the separator is always a dot; a
        // display value of 12.34567 shows as "12.346".
        setTextOrButtonText(R.id.et_x, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(dblPt_n)));
        setTextOrButtonText(R.id.et_y, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(dblPt_e)));
        // Screen points start with a height of zero.
        setTextOrButtonText(R.id.et_h, "0.000");
        setTextOrButtonText(R.id.et_code, pttyp);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_l) {
            String name = readText(R.id.et_name);
            // An empty name shows a toast and leaves the form open; nothing is saved.
            if (name.isEmpty()) {
                showToastResource(R.string.toast_point_name_null, Toast.LENGTH_SHORT, false);
                return;
            }
            SurveyPoint pt = new SurveyPoint();
            pt.setRecordSource(LocationSource.Local);
            pt.setPointType(PointType.POINT_TYPE_SCREEN);
            pt.setPointName(name);
            pt.setComment(readText(R.id.et_code));
            String strH = readText(R.id.et_h);
            double h;
            // An empty height field counts as 0; any other text goes through the unit parser.
            if (strH.equals("")) {
                h = 0;
            } else {
                h = UnitUtils.parseUnitInput(strH);
            }
            String strN = readText(R.id.et_x);
            String strE = readText(R.id.et_y);
            double dbleast = UnitUtils.parseUnitInput(strN);
            double dblnorth = UnitUtils.parseUnitInput(strE);

            pt.setCoordEastingValue(dbleast);
            pt.setEasting(dblnorth);
            pt.setCoordElevation(h);

            // A pooled BLH holder receives the converted position from the point's northing,
            // easting and elevation. Its latitude, longitude and altitude are copied into the
            // AccuracyE, AccuracyN and AccuracyU slots.
            final SettingsStore settings = new SettingsStore();
            BlhCoordPool pool = BlhCoordPool.getInstance();
            PooledBlhCoord obtain = pool.obtain();
            CoordinateSystemManager.getInstance().convertXyhToBlh(
                    pt.getCoordNorthing(), pt.getCoordEasting(), pt.getCoordElevation(), obtain, settings);
            pt.setAccuracyE(obtain.getLatitude());
            pt.setAccuracyN(obtain.getLongitude());
            pt.setAccuracyU(obtain.getAltitude());

            // A screen-entered point has no satellite data, so the count is 0.
            pt.setSatelliteCount(0);
            pt.setTimestampsToNow();
            final SqliteHelper sql_db = MainController.getInstance().getDatabase();
            PointQueries.insertPoint(sql_db, pt, true);

            // The holder goes back to the pool only after its values have been copied into the
            // point and the insert has run.
            obtain.recycle();
            finish();
        } else if (id == R.id.btn_r) {
            finish();
        }
    }
}
