/*
 * Builds a read-only, two-column listing of the coordinate system passed in the launching Intent
 * and shows it in a ListView. onCreate fills two parallel string lists with one entry per row,
 * through addRow, se1 and se2. The right-hand value also marks the row kind: S1 starts a zone
 * header, S2 starts a group header within a zone, and anything else is a label/value row.
 * ItemAdapter reads both lists by the same index and picks a layout from that marker. Both lists
 * are complete before the adapter is attached, and nothing changes them afterwards or notifies the
 * adapter.
 */
package com.bratania.setting.coordsystem;

import static com.geo.coordconvert.CoordinateSystem_ProjectType.PRJ_KROVAK;
import static com.geo.coordconvert.CoordinateSystem_ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_2SP;
import static com.geo.coordconvert.CoordinateSystem_ProjectType.PRJ_OMERC;
import static com.geo.coordconvert.CoordinateSystem_ProjectType.PRJ_SOMERC;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import angle.AngleConverter;
import app.geodesy.CoordSystem;
import app.geodesy.ParameterSet;
import app.pelvebex.CoordSystemSettings;
import text.StringFormat;
import app.activity.License;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import localization.OnePointLocalization;

import java.util.ArrayList;
import java.util.Locale;

public class CoordModelDetailActivity_v5 extends GeoBaseActivity {
    /**
     * Row labels, kept the same length as mRightBottoms because every add method appends to both
     * lists. ItemAdapter relies on that to index them together. The capacity of 64 is only a
     * starting size; the lists grow past it.
     */
    private final ArrayList<String> mLeftTops = new ArrayList<>(64);
    private final ArrayList<String> mRightBottoms = new ArrayList<>(64);

    /**
     * Std rows show a label and a value, while ZoneSep and GroupSep rows show only the label in a
     * separator layout. The constant also becomes the row view's tag, which decides whether a
     * recycled view can be reused.
     */
    private enum RowType { Std, ZoneSep, GroupSep }

    /**
     * Set in onCreate before any row is built; ItemAdapter inflates every row view with it.
     */
    private LayoutInflater inflater;

    // marker values in the right column that turn a row into a zone or group separator
    private static final String S1 = "$se1$";
    /**
     * ItemAdapter compares by content, so a real value equal to either marker string would be
     * drawn as a separator instead of a value.
     */
    private static final String S2 = "$se2$";

    /**
     * Both resource ids are resolved to text while the list is built, so the rows hold strings in
     * the current locale. This overload serves the fixed yes/no values.
     */
    private void addRow (int left, int right){
        mLeftTops.add(getString(left));
        mRightBottoms.add(getString(right));
    }

    /**
     * For computed values. The right value should be non-null, because ItemAdapter calls equals on
     * it to detect the markers.
     */
    private void addRow (int left, String right){
        mLeftTops.add(getString(left));
        mRightBottoms.add(right);
    }
    /**
     * Appends a group header drawn with the separator3 layout; used only for the sub-groups of the
     * one-point localization zone.
     */
    private void se2 (int left){
        mLeftTops.add(getString(left));
        mRightBottoms.add(S2);
    }
    /**
     * Appends a zone header drawn with the separator2 layout; each parameter zone opens with one.
     */
    private void se1 (int left){
        mLeftTops.add(getString(left));
        mRightBottoms.add(S1);
    }

    /**
     * The back key reports RESULT_CANCELED, the same result as the back and cancel buttons.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.button_back:
            case R.id.button_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.button_ok:
                setResult(RESULT_OK);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coord_model_detail_v5);
        inflater = getLayoutInflater();

        // The Intent must carry extras, because b is used without a check. "title" replaces the
        // header only when it is non-blank, and "previewokcancel" shows or hides the OK/Cancel
        // bar.
        Bundle b = getIntent().getExtras();
        {
            String title = b.getString("title");
            if (title != null && !title.trim().isEmpty())
                setTextOrButtonText(ch.leica.sdk.R.id.title, title);
        }

        boolean showOkCancelButtons = b.getBoolean("previewokcancel");
        setViewVisibility(R.id.ll_buttons, showOkCancelButtons ? View.VISIBLE : View.GONE);

        // Click listeners are bound only under this check. OK and Cancel are bound only when their
        // bar is visible.
        if (License.isVersionBelow(6)){
            bindClickListener(R.id.button_back);

            if (showOkCancelButtons){
                bindClickListener(R.id.button_cancel);
                bindClickListener(R.id.button_ok);
            }
        }

        // Without an "item" extra, the method returns before the adapter is set, so the list shows
        // no rows.
        CoordSystem ci = (CoordSystemSettings) getIntent().getExtras().getSerializable("item");
        if ( ci == null ) return;

        int projType = ci.projectType;

        // zone1
        se1(R.string.main_menu_setting_coord_system);
        addRow(R.string.title_country, ci.name);
        addRow(R.string.title_bridge_line_describe, ci.code);
        // The EPSG row is skipped when source is empty; source must not be null here.
        if (!ci.source.isEmpty()) { addRow(R.string.title_epsg, ci.source); }

        // zone2
        // ellipsoid arguments
        se1(R.string.title_ellipsoid_param);
        addRow(R.string.EllipsoidParameter_CE_Name, ci.description);
        addRow(R.string.EllipsoidParameter_Axis, UnitUtils.formatLengthDigits(ci.falseEasting, 3));
        addRow(R.string.EllipsoidParameter_ReciprocalofFlatRate, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",  ci.falseNorthing));

        // zone3
        // projection arguments

        se1(R.string.projection);

        addRow(R.string.projection, CoordSystemNames.getNameById(this, projType));
        addRow(R.string.ProjectParameter_CentralMeridian, AngleConverter.formatAngle(ci.centralMeridian, AngleConverter.AngleFormat.DMS, 4));

        addRow(R.string.ProjectParameter_ReferenceLatitude, AngleConverter.formatAngle(ci.latitudeOfOrigin, AngleConverter.AngleFormat.DMS, 4));
        addRow(R.string.ProjectParameter_Tx, UnitUtils.formatLengthDigits(ci.standardParallel, 4));

        addRow(R.string.ProjectParameter_Ty, UnitUtils.formatLengthDigits(ci.scaleFactor, 4));

        // The scale row (TK) is added for every projection type except the two-parallel Lambert
        // and the two oblique Mercator types. For example, Krovak gets both this row and an
        // azimuth row below.
        if (  projType!= PRJ_LAMBERT_CONFORMAL_CONIC_2SP.swigValue()
                && projType != PRJ_OMERC.swigValue()
                && projType != PRJ_SOMERC.swigValue() ) {
            addRow(R.string.ProjectParameter_TK, StringFormat.format("%.10f", ci.standardParallel1));
        }

        // Extra rows depend on the projection. The oblique Mercator types get an azimuth and a
        // grid angle from offsetX and offsetY, Krovak gets only the azimuth, and two-parallel
        // Lambert gets both standard parallels. Any other type adds nothing here.
        if (projType == PRJ_OMERC.swigValue() || projType == PRJ_SOMERC.swigValue())  {
            addRow(R.string.ProjectParameter_Azimuth, AngleConverter.formatAngle(ci.offsetX, AngleConverter.AngleFormat.DMS, 4));
            addRow(R.string.ProjectParameter_GridAngle, AngleConverter.formatAngle(ci.offsetY, AngleConverter.AngleFormat.DMS, 4));
        } else if (projType == PRJ_KROVAK.swigValue()) {
            addRow(R.string.ProjectParameter_Azimuth, AngleConverter.formatAngle(ci.offsetX, AngleConverter.AngleFormat.DMS, 4));
        } else if (projType == PRJ_LAMBERT_CONFORMAL_CONIC_2SP.swigValue()) {
            addRow(R.string.ProjectParameter_Parallel1, AngleConverter.formatAngle(ci.longitudeOfOrigin, AngleConverter.AngleFormat.DMS, 4));
            addRow(R.string.ProjectParameter_Parallel2, AngleConverter.formatAngle(ci.northing, AngleConverter.AngleFormat.DMS, 4));
        }

        // zone 4
        se1(R.string.title_seven_param);

        // With the transform off, this zone holds a single "No" row; otherwise it shows the mode
        // followed by seven values.
        if (!ci.useTransform) {
            addRow(R.string.string_use, R.string.opt_no);
        } else {
            String modeString;
            // The label is chosen by the enum's ordinal position, so reordering that enum changes
            // which label appears. An ordinal above 2 shows "? " followed by its code.
            switch(ci.defaultTransformType.ordinal()){
                case 0:
                    modeString = getString(R.string.spinner_item_7parameter_mode_bursa);
                    break;
                case 1:
                    modeString = getString(R.string.spinner_item_7parameter_mode_bursa_strict);
                    break;
                case 2:
                    modeString = getString(R.string.spinner_item_7parameter_mode_helmert);
                    break;
                default:
                    modeString = "? " + ci.defaultTransformType.getCode();
            }

            addRow(R.string.string_use, R.string.opt_yes);
            addRow(R.string.SevenParameter_mode, modeString);
            addRow(R.string.SevenParameter_DX, UnitUtils.formatLengthDigits(ci.dx, 7));
            addRow(R.string.SevenParameter_DY, UnitUtils.formatLengthDigits(ci.dy, 7));
            addRow(R.string.SevenParameter_DZ, UnitUtils.formatLengthDigits(ci.dz, 7));
            addRow(R.string.SevenParameter_RX, StringFormat.formatWithLocale(Locale.ENGLISH, "%.6f", ci.rx));
            addRow(R.string.SevenParameter_RY, StringFormat.formatWithLocale(Locale.ENGLISH, "%.6f", ci.ry));
            addRow(R.string.SevenParameter_RZ, StringFormat.formatWithLocale(Locale.ENGLISH, "%.6f", ci.rz));
            addRow(R.string.SevenParameter_K,  StringFormat.formatWithLocale(Locale.ENGLISH, "%.10f", ci.ds));
        }

        // This zone and each zone below appear only when hasTransformEntries() is true and the
        // matching block exists with its flag set. Otherwise the whole zone, header included, is
        // left out, which is why these zones only ever show a "Yes" use row.
        ParameterSet.FourParams fourParams = null;
        if( ci.hasTransformEntries()){
            fourParams = ci.transformParams.getFourParams();
        }

        if(fourParams !=null && fourParams.useFlag) {
            // zone 5
            // four param
            se1(R.string.title_four_param);
            addRow(R.string.string_use, R.string.opt_yes);
            addRow(R.string.FourParameter_Cx, UnitUtils.formatLengthDigits(fourParams.shiftN,3));
            addRow(R.string.FourParameter_Cy, UnitUtils.formatLengthDigits(fourParams.shiftE,3));
            addRow(R.string.FourParameter_Ca, AngleConverter.formatAngle(fourParams.rotAngle, AngleConverter.AngleFormat.DMS,4));
            addRow(R.string.FourParameter_K, StringFormat.format("%.16f",fourParams.scaleFactor));

            addRow(R.string.FourParameter_CF_Orgx, UnitUtils.formatLengthDigits(fourParams.centerN,3));
            addRow(R.string.FourParameter_CF_Orgy, UnitUtils.formatLengthDigits(fourParams.centerE,3));
        }

        ParameterSet.HgtFitParams heightFitParams = null;
        if( ci.hasTransformEntries()){
            heightFitParams = ci.transformParams.getHgtFitParams();
        }
        if(heightFitParams !=null && heightFitParams.useFlag) {

            // 高程拟合参数
            // zone 6
            se1(R.string.title_height_fitting_param);
            addRow(R.string.string_use, R.string.opt_yes);
            addRow(R.string.HeightFittingParameter_A0, StringFormat.format("%.4f", heightFitParams.a0));
            addRow(R.string.HeightFittingParameter_A1, StringFormat.format("%.6f", heightFitParams.a1));
            addRow(R.string.HeightFittingParameter_A2, StringFormat.format("%.6f", heightFitParams.a2));
            addRow(R.string.HeightFittingParameter_A3, StringFormat.format("%.6f", heightFitParams.a3));
            addRow(R.string.HeightFittingParameter_A4, StringFormat.format("%.6f", heightFitParams.a4));
            addRow(R.string.HeightFittingParameter_A5, StringFormat.format("%.6f", heightFitParams.a5));
        }

        // zone 7
        // vertical param
        ParameterSet.VertParams vertParams = null;
        if( ci.hasTransformEntries()){
            vertParams = ci.transformParams.getVertParams();
        }
        if(vertParams !=null && vertParams.useFlag) {
            se1(R.string.title_vertical_param);
            addRow(R.string.string_use, R.string.opt_yes);
            addRow(R.string.VerticalParameter_DH, UnitUtils.formatLengthDigits(vertParams.deltaH,3));
            addRow(R.string.VerticalParameter_NorthSlope, StringFormat.format("%.6f", vertParams.northSlope));
            addRow(R.string.VerticalParameter_EastSlope, StringFormat.format("%.6f", vertParams.eastSlope));

            // The vertical origin reuses the four-parameter origin labels.
            addRow(R.string.FourParameter_CF_Orgx, UnitUtils.formatLengthDigits(vertParams.originN,3));
            addRow(R.string.FourParameter_CF_Orgy, UnitUtils.formatLengthDigits(vertParams.originE,3));
        }

        // zone 8
        // geoid file
        ParameterSet.GeoidParams geoidParams = null;
        if( ci.hasTransformEntries()){
            geoidParams = ci.transformParams.getGeoidParams();
        }
        if(geoidParams !=null && geoidParams.useFlag){
            se1(R.string.title_geoid_file);
            addRow(R.string.string_use, R.string.opt_yes);
            // interpMode 1 selects biquadratic and 2 selects double spline. Any other value, such
            // as 0 or -1, falls through to bilinear.
            int mode = geoidParams.interpMode;
            int idxMode;
            if (mode == 1)
                idxMode = R.string.spinner_item_geoid_mode_biquadratic;
            else if (mode == 2)
                idxMode = R.string.spinner_item_geoid_mode_double_spline;
            else
                idxMode = R.string.spinner_item_geoid_mode_bilinear;
            addRow(R.string.textview_geoid_mode, idxMode);
            addRow(R.string.title_geoid_file, geoidParams.filePath);

        }

        ParameterSet.CorrectionParams correctionParams = null;
        if( ci.hasTransformEntries()){
            correctionParams = ci.transformParams.getCorrectionParams();
        }
        if(correctionParams !=null && correctionParams.useFlag) {
            // zone 9
            // revise param 修改参数
            se1(R.string.title_correct_param);
            addRow(R.string.string_use, R.string.opt_yes);
            addRow(R.string.CorrectParameter_dy, UnitUtils.formatLengthDigits(correctionParams.deltaE,3));
            addRow(R.string.CorrectParameter_dx, UnitUtils.formatLengthDigits(correctionParams.deltaN,3));
            addRow(R.string.CorrectParameter_dh, UnitUtils.formatLengthDigits(correctionParams.deltaH,3));
        }

        // 一点改正
        OnePointLocalization onePointLoc = null;
        if( ci.hasTransformEntries()){
            onePointLoc = ci.transformParams.getOnePointLocalizationParams ();
        }
        // The zone needs the block to be both enabled and valid; either flag alone shows nothing.
        if(onePointLoc  !=null && onePointLoc.enabled && onePointLoc.valid) {
            se1(R.string.main_menu_adjust_1ptlocalization);
            addRow(R.string.string_use, R.string.opt_yes);

            addRow(R.string.opt_adjustlocalheights, (onePointLoc.adjustLocalHeights ? R.string.opt_yes :  R.string.opt_no ));

            // The global origin group shows geodetic latitude, longitude and ellipsoidal height.
            // The local group shows grid north and east, plus height only when adjustLocalHeights
            // is set.
            se2(R.string.oneptrefsys_globaloriginpt);
            addRow(R.string.string_display_bar_name, onePointLoc.originName);
            addRow(R.string.textview_latitude, AngleConverter.formatAngle(onePointLoc.originGeo.latitude, AngleConverter.AngleFormat.DMS, 4));
            addRow(R.string.textview_longitude, AngleConverter.formatAngle(onePointLoc.originGeo.longitude, AngleConverter.AngleFormat.DMS, 4));
            addRow(R.string.textview_hell, UnitUtils.formatLengthDigits(onePointLoc.originGeo.height, 4));

            se2(R.string.oneptrefsys_localoriginpt);

            // The local group shows the same originName as the global group.
            addRow(R.string.string_display_bar_name, onePointLoc.originName);

            addRow(R.string.textview_northing, UnitUtils.formatLengthDigits(onePointLoc.originPt2.north, 4));
            addRow(R.string.textview_easting, UnitUtils.formatLengthDigits(onePointLoc.originPt2.east, 4));

            if(onePointLoc.adjustLocalHeights)
                addRow(R.string.textview_hortho, UnitUtils.formatLengthDigits(onePointLoc.originPt2.height, 4));

            // A rotation that is NaN or exactly zero counts as none, which leaves out both
            // rotation-point groups here and the rotation-angle group further down.
            boolean hasRot = !Double.isNaN(onePointLoc.rotAngle) && onePointLoc.rotAngle != 0.0;
            if(hasRot){
                se2(R.string.oneptrefsys_globalrotpt);
                addRow(R.string.textview_latitude, AngleConverter.formatAngle(onePointLoc.dirGeo.latitude, AngleConverter.AngleFormat.DMS, 4));
                addRow(R.string.textview_longitude, AngleConverter.formatAngle(onePointLoc.dirGeo.longitude, AngleConverter.AngleFormat.DMS, 4));

                se2(R.string.oneptrefsys_localrotpt);
                addRow(R.string.textview_northing, UnitUtils.formatLengthDigits(onePointLoc.dirPt2.north, 4));
                addRow(R.string.textview_easting, UnitUtils.formatLengthDigits(onePointLoc.dirPt2.east, 4));
            }

            se2(R.string.oneptrefsys_result_projectionscalefactor);
            // "%9f" means width 9 with the default six decimals, unlike the "%.9f" rows below. The
            // second row is the reciprocal: scale 1.0002 gives " 0.999800", padded to nine
            // characters.
            addRow(R.string.oneptrefsys_sf_geodetic2grid, StringFormat.format("%9f", onePointLoc.projectionScale));
            addRow(R.string.oneptrefsys_sf_grid2geodetic, StringFormat.format("%9f", (1.0/onePointLoc.projectionScale)));

            se2(R.string.oneptrefsys_result_heightscalefactor);

            // Geodetic-to-local is the reciprocal of heightScale, and local-to-geodetic is the
            // stored value; the combined rows follow the same pattern. For example, heightScale
            // 0.5 shows 2.000000000 and then 0.500000000.
            addRow(R.string.oneptrefsys_sf_h_geodetic2local, StringFormat.formatWithLocale(Locale.ENGLISH, "%.9f", (1.0/onePointLoc.heightScale)));
            addRow(R.string.oneptrefsys_sf_h_local2geodetic, StringFormat.formatWithLocale(Locale.ENGLISH, "%.9f", (onePointLoc.heightScale)));

            se2(R.string.oneptrefsys_result_combineascalefactor);
            addRow(R.string.oneptrefsys_sf_c_grid2local, StringFormat.formatWithLocale(Locale.ENGLISH, "%.9f", (1.0/onePointLoc.combinedScale)));
            addRow(R.string.oneptrefsys_sf_c_local2grid, StringFormat.formatWithLocale(Locale.ENGLISH, "%.9f", (onePointLoc.combinedScale)));

            if(hasRot){
                se2(R.string.oneptrefsys_result_rotangle);
                // rotAngle is in radians and is shown in degrees to three decimals with a degree
                // sign; for example, 0.01 rad shows about 0.573°.
                addRow(R.string.oneptrefsys_rotang_g2l, AngleConverter.formatAngle(Math.toDegrees(onePointLoc.rotAngle), AngleConverter.AngleFormat.DEG, 3)+ "°");
            }
        }

        {
            // A blank trailing row is always appended after the last zone, before the adapter is
            // attached.
            addRow(R.string.empty_string, R.string.empty_string);

            ListView lv = (ListView) findViewById(R.id.listview_info);
            lv.setAdapter(new ItemAdapter());
        }
    }

    /**
     * Adapter over the two row lists. A row's kind comes from its right-hand value, and rows of
     * different kinds get different layouts.
     */
    private final class ItemAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // The count comes from the right list, which always matches the left list's size.
            return mRightBottoms.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the raw right-hand value, which for separator rows is the marker string
            // itself.
            return mRightBottoms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            String lt  = mLeftTops.get(position);
            String rb  = mRightBottoms.get(position);

            // check type
            final RowType type;
            if (rb.equals(S1))
                type = RowType.ZoneSep;
            else if (rb.equals(S2))
                type = RowType.GroupSep;
            else
                type = RowType.Std;

            // A recycled view is reused only when its tag matches this row's kind, because the
            // three layouts differ; otherwise a fresh one is inflated. Comparing the tag by
            // reference works because enum constants are single instances.
            if (view != null && view.getTag() != type)
                view = null;

            if (view == null) {
                // create view
                final int layoutId;
                switch (type) {
                    case ZoneSep: layoutId = R.layout.doublelistitem_separator2; break;
                    case GroupSep: layoutId = R.layout.doublelistitem_separator3; break;
                    case Std: default: layoutId = R.layout.doublelistitem2; break;
                }

                view = inflater.inflate(layoutId, parent, false);
                view.setTag(type);
            }

            // The null check lets a layout omit the label view.
            final TextView ltv = (TextView) view.findViewById(R.id.l_text);
            if (ltv != null)
                ltv.setText(lt);

            // The value is set only on Std rows, so the marker strings are never displayed.
            if (type == RowType.Std){
                final TextView rtv = (TextView) view.findViewById(R.id.r_text);
                if (rtv != null)
                    rtv.setText(rb);
            }

            return view;
        }
    }
}
