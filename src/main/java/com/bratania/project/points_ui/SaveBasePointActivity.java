/*
 * Shows the add_point form pre-filled with a base position (latitude, longitude, height and name
 * taken from intent extras) and saves it as an auxiliary GPS-sourced point when the user confirms.
 * The user can pick a CAD layer and an optional point symbol in tracked child activities. Their
 * results are kept in layerId and pointSymbol, and the form is redrawn through refreshLayerName
 * and refreshSymbolView. On OK the name is checked, and the entered angles and height are
 * converted to grid values through CoordinateSystemManager. The layer is resolved, the point is
 * inserted into the database and it is then appended to the shared point list under that list's
 * lock. ButterKnife.bind in onCreate fills the BindView fields, so it must run before anything
 * reads them.
 */
package com.bratania.project.points_ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.activity.CoordHolder;
import app.activity.License;

import angle.AngleConverter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cad.model.CadDocument;
import cad.model.Layer;
import cad.model.LayerManager;

import com.bratania.PointSymbols.ActivityPointSymbolsSymbolChoose;
import com.bratania.PointSymbols.PointSymbol;
import com.bratania.PointSymbols.SymbolListManager;
import com.bratania.PointSymbols.ViewPointSymbol;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.CADLayersActivity;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.data.SyncPointList;
import com.bratania.survey.record.LocationSource;

import app.files.SqliteHelper;

import geodesy2.SettingsStore;

import gnss.receiver.ReceiverBase;

import app.project.MainController;
import app.project.BaseSurveyController;

import app.survey.db.PointQueries;

public class SaveBasePointActivity extends GeoBaseActivity {
    public static final int DEFAULT_STATE = 0;
    /**
     * Custom symbol for the new point; null means none was chosen and the layer's own symbol
     * applies, as refreshSymbolView shows.
     */
    private PointSymbol pointSymbol = null;
    /**
     * Id of the chosen CAD layer. It starts at 0 and is replaced by the layer chooser's result,
     * which is -1 when that result carries no LayerID extra.
     */
    private long layerId = 0L;

    /**
     * Spinner adapter over a fixed string array: each row is inflated from layoutResId and shows
     * one string in its spinnerItem TextView.
     */
    private static final class SaveBasePointAdapter extends BaseAdapter {
        final Context context;
        final String[] items;
        final int layoutResId;
        final LayoutInflater inflater;

        public SaveBasePointAdapter(Context context, int layoutResId, String[] items) {
            this.context = context;
            this.items = items;
            this.layoutResId = layoutResId;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Android passes back a recycled row when it has one, so a row is inflated only when
            // none is supplied.
            if (view == null) {
                view = inflater.inflate(layoutResId, parent, false);
            }
            TextView textView = (TextView) view.findViewById(R.id.spinnerItem);
            // A row layout without spinnerItem is left blank instead of failing.
            if (textView != null) {
                textView.setText(items[position]);
            }
            return view;
        }
    }

    /**
     * Fills both spinners and fixes them at entry 1 of coor_type and entry 0 of attr_type. The
     * coordinate labels become latitude, longitude and altitude to match the angle values this
     * form edits.
     */
    private void initSpinners() {
        Spinner spinner_coor = (Spinner) findViewById(R.id.sp_coor);
        Spinner spinner_attr = (Spinner) findViewById(R.id.sp_attr);
        String[] coor_data = getResources().getStringArray(R.array.coor_type);
        String[] attr_data = getResources().getStringArray(R.array.attr_type);

        spinner_coor.setAdapter(new SaveBasePointAdapter(this, R.layout.list_item, coor_data));
        spinner_attr.setAdapter(new SaveBasePointAdapter(this, R.layout.list_item, attr_data));
        spinner_coor.setSelection(1);
        spinner_attr.setSelection(0);

        setTextOrButtonText(R.id.tv_x, getString(R.string.textview_latitude));
        setTextOrButtonText(R.id.tv_y, getString(R.string.textview_longitude));
        setTextOrButtonText(R.id.tv_h, getString(R.string.textview_altitude));

        // Disabled and unfocusable, so the spinners only show the form's mode and the user cannot
        // change it.
        spinner_coor.setEnabled(false);
        spinner_attr.setEnabled(false);
        spinner_coor.setFocusable(false);
        spinner_attr.setFocusable(false);
    }

    /**
     * Filled by ButterKnife.bind in onCreate; null before that call.
     */
    @BindView(R.id.et_layer) EditText_new et_layer;;
    @BindView(R.id.et_symbol) EditText_new et_symbol;;
    @BindView(R.id.layoutSymbolPreview) LinearLayout ll_symbol;;
    @BindView(R.id.viewPointSymbol) ViewPointSymbol vw_symbol;;

    /**
     * Looks up layerId in the current CAD session's root layer manager. The field is left blank
     * when there is no controller, no session or no matching layer.
     */
    private void refreshLayerName() {
        Layer layer = null;

        final BaseSurveyController controller = MainController.getInstance();
        if (controller != null) {
            CadDocument session = controller.getSession();
            if (session != null) {
                layer = session.getRootLookup().lookup(layerId);
            }
        }
        et_layer.setText(layer != null ? layer.name : "");
        // The symbol view is redrawn too, because it depends on layerId.
        refreshSymbolView();
    }

    private void refreshSymbolView() {
        if (pointSymbol != null) { // custom symbol has been set
            // The current layerId is handed to the symbol before it is shown, so a layer change
            // also refreshes the symbol.
            pointSymbol.initAbsoluteData(layerId);
            et_symbol.setText(pointSymbol.toString());
            vw_symbol.setSymbol(pointSymbol);
            ll_symbol.setVisibility(View.VISIBLE);
        } else { // no custom symbol - symbol from layer will be used
            et_symbol.setText(R.string.text_symbol_from_layer);
            ll_symbol.setVisibility(View.GONE);
        }
    }

    /**
     * Bound to btn_r by the generated binding class; the caller sees RESULT_CANCELED.
     */
    @OnClick
        // button Cancel - finish activity
    void OnButtonBack() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Bound to btn_l by the binding class. On any failed check (no database, empty name, name
     * already taken) it returns early, so the form stays open with its input intact.
     */
    @OnClick
        // button OK - save point and finish activity
    void OnButtonOk() {
        final SqliteHelper db = MainController.getInstance().getDatabase();
        if (db == null) return;

        String name = readText(R.id.et_name);
        if (name.isEmpty()) {
            showToastResource(R.string.toast_point_name_null, Toast.LENGTH_SHORT, false);
            return;
        }
        // Point names must be unique in the database; a duplicate shows a toast with the name and
        // nothing is saved.
        if (PointQueries.hasPointNamed(db, name)) {
            showFormattedToast(R.string.toast_apointwithsamenameexists, name, false);
            return;
        }

        SurveyPoint point = new SurveyPoint();
        point.setRecordSource(LocationSource.GPS);
        point.setPointType(PointType.POINT_TYPE_AUX);
        point.setPointName(name);
            point.setComment(readText(R.id.et_code));
            String strL = readText(R.id.et_x);

        // Text that cannot be parsed as a DMS angle becomes 0.0 instead of raising an error; an
        // empty field, for example, yields 0.
        double lat = AngleConverter.parseAngleOr(strL, AngleConverter.AngleFormat.DMS, 0.0);
            final String _et_x = readText(R.id.et_y);
            double lon = AngleConverter.parseAngleOr(_et_x, AngleConverter.AngleFormat.DMS, 0.0);

            final String _et_h = readText(R.id.et_h);
            double h = UnitUtils.parseUnitInputOr(_et_h, 0.0);

            // Latitude, longitude and height are stored in the AccuracyE, AccuracyN and AccuracyU
            // slots, and the next step reads them back from there as its input.
            point.setAccuracyE(lat);
            point.setAccuracyN(lon);
            point.setAccuracyU(h);

            final SettingsStore settings = new SettingsStore();
            // A new SettingsStore is built for each save and passed to the conversion.
            final CoordHolder blhCoordHolder = CoordinateSystemManager.getInstance().blhToXyhResult(
                    point.getAccuracyE(), point.getAccuracyN(), point.getAccuracyU(), settings);
            point.setCoordEastingValue(blhCoordHolder.getX());
            point.setEasting(blhCoordHolder.getY());
            point.setCoordElevation(blhCoordHolder.getH());

            point.setSatelliteCount(ReceiverBase.ensureInstance().config.time.retries);
            point.setTimestampsToNow();
            String layer = et_layer.getTextString().trim();
            // An empty layer field falls back to the layer named "0".
            if (layer.isEmpty()) layer = "0";

            // The layer is resolved by name first and then by treating the text as a UUID. A layer
            // found by UUID is added to the lookup. If neither matches, the parent id stays unset.
            LayerManager lookup = MainController.getInstance().getSession().getRootLookup();
            Layer cadLayer = lookup.findByName(layer);
            if (cadLayer == null) {
                cadLayer = lookup.findByUuid(layer);
                if (cadLayer != null) {
                    lookup.add(cadLayer);
                }
            }
            if (cadLayer != null) {
                point.setParentId(cadLayer.id);
            }

            // May be null, in which case the layer's symbol is used.
            point.setSymbol(pointSymbol);

            // The database insert comes first, then the in-memory point list is updated. The
            // finally block releases the list lock even if addPoint throws.
            PointQueries.insertPoint(db, point, true);
            final SyncPointList points = PointLayer.getInstance().snapshot();
            try {
                points.lock("OnBtnOkClicked");
                points.addPoint(point);
            } finally {
                points.unlock("OnBtnOkClicked");
            }

        setResult(RESULT_OK);
        finish();
    }

    @OnClick(R.id.btn_layer)
    void onBtnLayer() {
        Intent layersActivityIntent = new Intent(this, CADLayersActivity.class);
        // Mode 2 and the current LayerID are passed to the layer list; the result comes back under
        // the same LayerID key.
        layersActivityIntent.putExtra("ActivityMode", 2);
        layersActivityIntent.putExtra("LayerID", layerId);

        // Request code 2. Only an OK result with data changes layerId; a cancel leaves the earlier
        // choice in place.
        startTrackedActivity(layersActivityIntent, 2,
                new ActivityResultHandler() {
                    @Override
                    public void onOkResult(Intent data) {
                        if (data != null) {
                            layerId = data.getLongExtra("LayerID", -1L);
                            refreshLayerName();
                        }
                    }
                });
    }

    @OnClick(R.id.btn_symbol)
    void onBtnSymbol() {
        // A symbol list must be active (current index 0 or more); otherwise a dialog is shown and
        // the chooser is not opened.
        if (SymbolListManager.getInstance().getCurrentIndex() < 0) {
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ko_1)
                    .setTitle(R.string.dialog_title_attention)
                    .setMessage(R.string.dialog_message_activate_symbol_list_before)
                    .setPositiveButton(R.string.button_ok, DismissClickListener.INSTANCE)
                    .create().show();
            return;
        }

        PointSymbol symbol = pointSymbol;
        // The chooser starts from the current symbol when it is valid; otherwise it starts from a
        // new PointSymbol(4, -2).
        if (symbol == null || !symbol.isValid(true)) {
            symbol = new PointSymbol(4, -2);
        }
        Intent symbolActivityIntent = new Intent(this, ActivityPointSymbolsSymbolChoose.class);
        symbolActivityIntent.putExtra("POINT_SYMBOL", symbol.toBundle());
        symbolActivityIntent.putExtra("LAYER_ID", layerId);
        symbolActivityIntent.putExtra("SYMBOL_EDIT", true);
        symbolActivityIntent.putExtra("SYMBOL_NONE", true);

        // Request code 3. On an OK result the returned bundle replaces pointSymbol, which can turn
        // it back to null, and the preview is redrawn.
        startTrackedActivity(symbolActivityIntent, 3,
                new ActivityResultHandler() {
                    @Override
                    public void onOkResult(Intent data) {
                        if (data != null) {
                            pointSymbol = PointSymbol.fromBundle(
                                    data.getBundleExtra("POINT_SYMBOL"));
                            refreshSymbolView();
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_point);
        // Binding must come before refreshLayerName at the end of this method, which writes to the
        // bound fields.
        ButterKnife.bind(this, getWindow().getDecorView());

        // The layer row is hidden unless the licence reports version 5 or later.
        if (!License.isVersionAtLeast(5)) {
            setViewVisibility(R.id.ll_layer, View.GONE);
        }

        // The symbol row is hidden when the symbol survey mode is 1.
        if (SymbolListManager.getSurveyMode() == 1) {
            setViewVisibility(R.id.layoutSymbol, View.GONE);
        }
        // This form hides the pick-from-CAD and GIS buttons.
        setViewVisibility(R.id.button_pickfromcad, View.GONE);
        setViewVisibility(R.id.btn_gisdata, View.GONE);

        initSpinners();

		/* load intent extras */
        Intent i = getIntent();
        // Missing extras default to 0, and an empty or missing name becomes "Base_".
        double base_b = i.getDoubleExtra("Base_B", 0D);
        double base_l = i.getDoubleExtra("Base_L", 0D);
        double base_h = i.getDoubleExtra("Base_H", 0D);
        String base_name = i.getStringExtra("Base_Name");

		/* fill in values */
        if (base_name == null || base_name.isEmpty()) base_name = "Base_";
        setTextOrButtonText(R.id.et_name, base_name);
        // Angles are written in DMS with 6 as the precision argument, the same format OnButtonOk
        // parses back. The height is shown with 3 digits.
        setTextOrButtonText(R.id.et_x, AngleConverter.formatAngle(base_b, AngleConverter.AngleFormat.DMS, 6));
        setTextOrButtonText(R.id.et_y, AngleConverter.formatAngle(base_l, AngleConverter.AngleFormat.DMS, 6));
        setTextOrButtonText(R.id.et_h, UnitUtils.formatLengthDigits(base_h, 3));

        // Runs last so the bound views exist; with the initial layerId of 0 the layer field is
        // blank unless a layer with that id exists.
        refreshLayerName();
    }
}
