/*
 * Shows one CoordSystemSettings, passed as the serializable extra "item", as a read-only
 * two-column list of labels and values. onCreate builds the parallel lists labels and values in
 * blocks, and DetailAdapter shows the label and the value at the same index on one row. Which rows
 * appear depends on projectType and on useTransform. The back button closes the screen.
 */
package com.bratania.setting.coordsystem;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import angle.AngleConverter;
import app.pelvebex.CoordSystemSettings;
import text.StringFormat;

import com.geo.coordconvert.CoordinateSystem_ProjectType;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;

import java.util.ArrayList;
import java.util.Locale;

public class CoordModelDetailActivity_v4 extends GeoBaseActivity {

    /**
     * Filled only in onCreate. The pairing of rows comes purely from the order of the adds to each
     * list.
     */
    private final ArrayList<String> values = new ArrayList<>();
    private final ArrayList<String> labels = new ArrayList<>();

    /**
     * Bases the row count on values.size() and reads the label at the same index for each row.
     */
    private class DetailAdapter extends BaseAdapter {
        class ViewHolder {
            TextView labelView;

            TextView valueView;
        }
        @Override
        
        public int getCount() {
            return values.size();
        }

        @Override
        public Object getItem(int index) {
            return values.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View reused, ViewGroup parent) {
            // Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            CoordModelDetailActivity_v4.DetailAdapter.ViewHolder holder;
            if (reused == null) {
                reused = getLayoutInflater().inflate(R.layout.doublelistitem, parent, false);
                holder = new CoordModelDetailActivity_v4.DetailAdapter.ViewHolder();
                holder.labelView = (TextView) reused.findViewById(R.id.l_text);
                holder.valueView = (TextView) reused.findViewById(R.id.r_text);
                reused.setTag(holder);
            } else {
                holder = (CoordModelDetailActivity_v4.DetailAdapter.ViewHolder) reused.getTag();
            }
            holder.labelView.setText(labels.get(index));
            holder.valueView.setText(values.get(index));
            return reused;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coord_model_detail_v4);
        Bundle bundle = getIntent().getExtras();
        CoordSystemSettings settings = (CoordSystemSettings) bundle.getSerializable("item");
        // When no settings arrive, no adapter is set and only the back button is wired.
        if (settings != null) {
            // Labels and values are appended in separate blocks. The first country label pairs
            // with settings.name and the next with settings.code.
            labels.add(getString(R.string.title_country));
            labels.add(getString(R.string.title_bridge_line_describe));
            values.add(settings.name);
            values.add(settings.code);
           
            labels.add(getString(R.string.EllipsoidParameter_CE_Name));
            labels.add(getString(R.string.EllipsoidParameter_Axis));
            labels.add(getString(R.string.EllipsoidParameter_ReciprocalofFlatRate));
            
            values.add(settings.description);
            values.add(UnitUtils.formatLengthDigits(settings.falseEasting, 3));
            values.add(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", settings.falseNorthing));
            labels.add(getString(R.string.projection));
            labels.add(getString(R.string.ProjectParameter_CentralMeridian));
            labels.add(getString(R.string.ProjectParameter_Tx));
            labels.add(getString(R.string.ProjectParameter_Ty));
            if (settings.projectType != CoordinateSystem_ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_2SP.swigValue()
                    && settings.projectType != CoordinateSystem_ProjectType.PRJ_OMERC.swigValue()
                    && settings.projectType != CoordinateSystem_ProjectType.PRJ_SOMERC.swigValue()) {
                labels.add(getString(R.string.ProjectParameter_TK));
            }

            labels.add(getString(R.string.ProjectParameter_ReferenceLatitude));
            values.add(CoordSystemNames.getNameById(this, settings.projectType));
            values.add(AngleConverter.formatAngle(settings.centralMeridian, AngleConverter.AngleFormat.DMS, 4));
            // standardParallel and scaleFactor are formatted as lengths with four digits; the
            // central meridian and the latitude of origin are formatted in DMS.
            values.add(UnitUtils.formatLengthDigits(settings.standardParallel, 4));
            values.add(UnitUtils.formatLengthDigits(settings.scaleFactor, 4));
            if (settings.projectType != CoordinateSystem_ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_2SP.swigValue()
                    && settings.projectType != CoordinateSystem_ProjectType.PRJ_OMERC.swigValue()
                    && settings.projectType != CoordinateSystem_ProjectType.PRJ_SOMERC.swigValue()) {
                values.add(settings.standardParallel1 + "");
            }
            values.add(AngleConverter.formatAngle(settings.latitudeOfOrigin, AngleConverter.AngleFormat.DMS, 4));
            // Extra rows depend on the projection type. The oblique Mercator types show offsetX
            // and offsetY as angles, Krovak shows only offsetX, and Lambert 2SP shows
            // longitudeOfOrigin and northing as the two parallels.
            if (settings.projectType == CoordinateSystem_ProjectType.PRJ_OMERC.swigValue()
                    || settings.projectType == CoordinateSystem_ProjectType.PRJ_SOMERC.swigValue()) {
                labels.add(getString(R.string.ProjectParameter_Azimuth));
                labels.add(getString(R.string.ProjectParameter_GridAngle));
                values.add(AngleConverter.formatAngle(settings.offsetX, AngleConverter.AngleFormat.DMS, 4));
                values.add(AngleConverter.formatAngle(settings.offsetY, AngleConverter.AngleFormat.DMS, 4));
            } else if (settings.projectType == CoordinateSystem_ProjectType.PRJ_KROVAK.swigValue()) {
                labels.add(getString(R.string.ProjectParameter_Azimuth));
                values.add(AngleConverter.formatAngle(settings.offsetX, AngleConverter.AngleFormat.DMS, 4));
            } else if (settings.projectType == CoordinateSystem_ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_2SP.swigValue()) {
                labels.add(getString(R.string.ProjectParameter_Parallel1));
                labels.add(getString(R.string.ProjectParameter_Parallel2));
                values.add(AngleConverter.formatAngle(settings.longitudeOfOrigin, AngleConverter.AngleFormat.DMS, 4));
                values.add(AngleConverter.formatAngle(settings.northing, AngleConverter.AngleFormat.DMS, 4));
            }

            // Eight transform rows are added only when useTransform is set. The mode text is
            // chosen from the ordinal 0, 1 or 2; any other ordinal is shown as "? " followed by
            // getValue().
            if (settings.useTransform) {
                labels.add(getString(R.string.SevenParameter_mode));
                labels.add(getString(R.string.SevenParameter_DX));
                labels.add(getString(R.string.SevenParameter_DY));
                labels.add(getString(R.string.SevenParameter_DZ));
                labels.add(getString(R.string.SevenParameter_RX));
                labels.add(getString(R.string.SevenParameter_RY));
                labels.add(getString(R.string.SevenParameter_RZ));
                labels.add(getString(R.string.SevenParameter_K));

                switch (settings.defaultTransformType.ordinal()) {
                    case 0:
                        values.add(getString(R.string.spinner_item_7parameter_mode_bursa));
                        break;
                    case 1:
                        values.add(getString(R.string.spinner_item_7parameter_mode_bursa_strict));
                        break;
                    case 2:
                        values.add(getString(R.string.spinner_item_7parameter_mode_helmert));
                        break;
                    default:
                        values.add("? " + settings.defaultTransformType.getValue());
                        break;
                }

                values.add(UnitUtils.formatLengthDigits(settings.dx, 7));
                values.add(UnitUtils.formatLengthDigits(settings.dy, 7));
                values.add(UnitUtils.formatLengthDigits(settings.dz, 7));
                // An English locale is used, so the decimal separator is a dot whatever the device
                // locale; for example, 1.5 becomes "1.50000000".
                values.add(StringFormat.formatWithLocale(Locale.ENGLISH, "%.8f", settings.rx));
                values.add(StringFormat.formatWithLocale(Locale.ENGLISH, "%.8f", settings.ry));
                values.add(StringFormat.formatWithLocale(Locale.ENGLISH, "%.8f", settings.rz));
                values.add(StringFormat.formatWithLocale(Locale.ENGLISH, "%.8f", settings.ds));
            }

            // The header row reuses the l_text and r_text ids inside the title view to show the
            // column captions.
            View header = findViewById(ch.leica.sdk.R.id.title);
            TextView lt = (TextView) header.findViewById(R.id.l_text);
            lt.setText(getString(R.string.string_title));
            lt = (TextView) header.findViewById(R.id.r_text);
            lt.setText(getString(R.string.string_value));
            ListView list = (ListView) this.findViewById(R.id.listview_info);
            list.setAdapter(new DetailAdapter());
        }
        // Wired outside the null check, so back works even when no settings were passed.
        findViewById(R.id.button_back).setOnClickListener(this);
    }
}
