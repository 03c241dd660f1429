/*
 * Shows the vertices of one selected layer or CAD element as a list, and lets the user store a
 * vertex as a point, stake it out, stake the element's edges as lines, or view its properties.
 * onCreate seeds the selection from the first ResultCache record. Two spinners then pick a layer
 * key and an element in it, and onItemSelected resolves that pair into elementSource, a Shape or
 * Entity that every row, save and stake-out path branches on. Row positions are vertex indices,
 * and north is read from a Shape point's yCoord and east from its xCoord. Stake-out writes into
 * shared singletons (TeltanexSession, LineTeltanex) before the screen finishes.
 */
package com.bratania.survey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.UnitUtils;
import com.bratania.base.custom.CommonListActivity;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.record.FeatureCodeType;
import com.bratania.survey.record.LocationSource;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.teltanex.LineTeltanex;
import com.bratania.survey.teltanex.StakeNodeWrapper;
import com.bratania.survey.teltanex.TeltanexLineLibraryActivity;
import com.bratania.survey.teltanex.TeltanexPointList;
import com.bratania.survey.teltanex.TeltanexPolyline;
import com.bratania.survey.teltanex.TeltanexSession;
import com.bratania.survey.teltanex.TeltanexType;
import app.activity.AppHelper;
import cad.model.CadVertex;
import cad.model.Entity;
import cad.model.EntityCursor;
import cad.model.Polyline;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.survey.db.PointImport;
import app.survey.db.PointQueries;
import device.SurveyDeviceManager;
import app.files.GeoMath;
import app.files.IdPoint3D;
import app.files.Point3D;
import app.files.SqliteHelper;
import geodesy2.SettingsStore;
import util.CoordOriginWriter;
import app.map.overlay.ScreenProjection;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import app.dxf.shapes.CacheRecord;
import app.dxf.shapes.LayerConfigManager;
import app.dxf.shapes.LayerData;
import app.dxf.shapes.ResultCache;
import app.dxf.shapes.Shape;
import app.dxf.shapes.TypedName;
import text.StringFormat;
import unnamed.AntennaCodes;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * List screen whose rows come from getRowCount and getRowValues; it also listens to both spinners.
 */
public class SelectLayersElementActivity extends CommonListActivity implements AdapterView.OnItemSelectedListener {

    private Spinner layerElementSpinner = null;
    private Spinner layerNameSpinner = null;

    /**
     * Selected element: a Shape, an Entity, or null when nothing was resolved; any other type
     * gives an empty list.
     */
    private Object elementSource = null;

    /**
     * Kind of the selected element, compared with 3 and 4 in OnBtnPropertyClicked and mapped
     * through AntennaCodes in onItemSelected.
     */
    private int elementType = 2;
    /**
     * Key of the element within its layer's values, or the entity id passed to the session lookup.
     */
    private long elementId = -1;
    /**
     * Layer key from ResultCache.keyAt, where -1 selects the CAD placeholder entry.
     */
    private int layerIndex = -1;
    /**
     * Value of the "CallerIs" extra, never null after onCreate.
     */
    private String callerName = "";

    /**
     * Projection object fetched from GlobalObjRefsMgr and handed to the stake-out session when a
     * vertex is selected.
     */
    private ScreenProjection teltanexSetting;

    /**
     * Confirms saving the selected vertex; only the positive button acts, by calling
     * saveElementAsPoint, while cancel just closes the dialog.
     */
    private void showCalibrateDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.menu_icon_3_pressed).setTitle(R.string.dialog_prompt).setMessage(msg)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveElementAsPoint(SelectLayersElementActivity.this);
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    /**
     * Adds the edges of a Shape or Entity polyline to the line teltanex list and commits it. With
     * bFullLines the list is cleared first, so only this element remains. An element of any other
     * type leaves the list unchanged apart from the clear.
     */
    public static void addElementsToTeltanex(Object element, boolean bFullLines) {
        // The same singleton as ps below, so clear, add and refresh all act on one list.
        LineTeltanex teltanex = LineTeltanex.getInstance();
        if (bFullLines) {
            teltanex.clear();
        }
        if (element instanceof Shape) {
            Shape shape = (Shape) element;

            TeltanexPointList ps = LineTeltanex.getInstance();

            Shape.ShapeType shapeType = shape.getType();
            // Other shape types add nothing to the list.
            if (shapeType == Shape.ShapeType.etPolyline || shapeType == Shape.ShapeType.etPolygon) {
                int vc = shape.size();
                // In mode B the whole shape becomes one teltanex polyline. Its vertices are named
                // shape name plus index, e.g. "Road0", "Road1".
                if (AppHelper.isModeB()) {
                    List<SurveyPoint> stakoutPoints = new ArrayList<SurveyPoint>(vc);
                    for (int i = 0; i < vc; i++) {
                        IdPoint3D tp = shape.getPoint(i);
                        SurveyPoint ep = new SurveyPoint(tp);
                        ep.setPointName(shape.getName() + i);
                        stakoutPoints.add(ep);
                    }

                    TeltanexPolyline spl = new TeltanexPolyline(stakoutPoints, shape.isClosed());
                    spl.setName(shape.getName());
                    ps.addPoint(spl);
                } else {
                    // One two-point line per consecutive vertex pair, so vc vertices give vc - 1
                    // lines, e.g. 4 vertices give 3; a shape with 0 or 1 vertex adds none.
                    // Endpoints keep xCoord as east and yCoord as north.
                    for (int i = 0; i + 1 < vc; i++) {
                        IdPoint3D pt1 = shape.getPoint(i);
                        IdPoint3D pt2 = shape.getPoint(i + 1);
                        TeltanexPolyline spl = new TeltanexPolyline();
                        spl.setName(shape.getName());
                        // The GeoMath.bearing result is passed through Math.toDegrees before it is
                        // stored as the azimuth.
                        spl.setAzimuth(Math.toDegrees(GeoMath.bearing(pt1, pt2)));
                        spl.setLength(pt1.distanceTo2D(pt2));
                        spl.setMileage(0.);
                        spl.setStartName("");
                        spl.setStartEast(pt1.xCoord);
                        spl.setStartNorth(pt1.yCoord);
                        spl.setStartHeight(pt1.zCoord);
                        spl.setEndName("");
                        spl.setEndEast(pt2.xCoord);
                        spl.setEndNorth(pt2.yCoord);
                        spl.setEndHeight(pt2.zCoord);
                        ps.addPoint(spl);
                    }
                }
            }
        } else if (element instanceof Entity) {
            // Entities other than Polyline add nothing to the list.
            if (element instanceof Polyline) {
                Polyline polyline = (Polyline) element;
                TeltanexPointList ps = LineTeltanex.getInstance();
                if (AppHelper.isModeB()) {
                    {
                        // The whole polyline becomes one teltanex line, with vertices named
                        // polyline name plus index as in the shape branch.
                        Point3D[] vertices = polyline.getPolygonVertices(false);

                        List<SurveyPoint> stakoutPoints = new ArrayList<SurveyPoint>(vertices.length);
                        for (int i = 0; i < vertices.length; i++) {
                            Point3D tp = vertices[i];
                            SurveyPoint ep = new SurveyPoint(tp);
                            ep.setPointName(polyline.getName() + i);
                            stakoutPoints.add(ep);
                        }

                        TeltanexPolyline spl = new TeltanexPolyline(stakoutPoints, polyline.isClosed());
                        spl.setName(polyline.getName());
                        ps.addPoint(spl);
                    }
                } else {
                    Point3D[] vertices = polyline.getPolygonVertices(true);

                    // Same pairwise segments as the shape branch, built from the vertex array
                    // fetched with true.
                    for (int i = 0; i + 1 < vertices.length; i++) {
                        Point3D pt1 = vertices[i];
                        Point3D pt2 = vertices[i + 1];
                        TeltanexPolyline spl = new TeltanexPolyline();
                        spl.setName(polyline.getName());
                        spl.setAzimuth(GeoMath.bearingDegrees(pt1, pt2));
                        spl.setLength(pt1.distanceTo2D(pt2));
                        spl.setMileage(0.);
                        spl.setStartName("");
                        spl.setStartEast(pt1.xCoord);
                        spl.setStartNorth(pt1.yCoord);
                        spl.setStartHeight(pt1.zCoord);
                        spl.setEndName("");
                        spl.setEndEast(pt2.xCoord);
                        spl.setEndNorth(pt2.yCoord);
                        spl.setEndHeight(pt2.zCoord);
                        ps.addPoint(spl);
                    }
                }
            }
        }
        // Runs even when nothing was added, so a cleared list is still committed.
        teltanex.refresh();
    }

    /**
     * Stores the vertex at the owner's selected row as a computed point in the database and then
     * in the recorded point list. Returns silently when the row is out of range, so a selection
     * left over after the element changed saves nothing.
     */
    static void saveElementAsPoint(SelectLayersElementActivity owner) {
        int index = owner.getSelectedPosition();
        if (index < 0 || index >= owner.getRowCount()) {
            return;
        }

        SqliteHelper db = MainController.getInstance().getDatabase();
        PointRecord point = new PointRecord();
        Object element = owner.elementSource;
        if (element instanceof Shape) {
            Shape shape = (Shape) element;
            // Offsets keep the list's axis order: dx is north (yCoord), dy is east (xCoord), dh is
            // height. If the lookup gives null, the offsets keep whatever PointRecord starts with.
            IdPoint3D tp = shape.getPoint(index);
            if (tp != null) {
                point.localOffset.setDx(tp.yCoord);
                point.localOffset.setDy(tp.xCoord);
                point.localOffset.setDh(tp.zCoord);
            }
        } else if (element instanceof Entity) {
            // seek(index) positions a fresh cursor on the vertex the row shows, as getRowValues
            // does.
            CadVertex vertex = new EntityCursor((Entity) element, true).seek(index);
            if (vertex != null) {
                point.localOffset.setDx(vertex.getNorthing());
                point.localOffset.setDy(vertex.getEasting());
                point.localOffset.setDh(vertex.getElevation());
            }
        }
        point.coordinateType = LocationSource.Local;
        point.pointType = PointType.POINT_TYPE_CALCULATE;
        // The point name is the row index as text, e.g. row 3 gives "3".
        point.name = owner.getSelectedPosition() + "";
        point.code = "Layers_Element";
        point.codeMode = FeatureCodeType.Unknown;

        SettingsStore settings = new SettingsStore();
        // The pooled coordinate receives the local-to-geodetic conversion; it is copied into the
        // record and recycled before the insert, so it must not be touched after recycle.
        PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
        CoordinateSystemManager.getInstance().convertXyhToBlh(point.localOffset.getDx(), point.localOffset.getDy(), point.localOffset.getDh(), blh, settings);
        point.latitude = blh.getLatitude();
        point.longitude = blh.getLongitude();
        point.altitude = blh.getAltitude();
        blh.recycle();

        // A negative id means the insert failed, and the point is then not added to the recorded
        // list either.
        long rawPointId = PointQueries.insertRecord(db, point);
        if (rawPointId < 0) {
            //save to point library failed
            owner.showToastResource(R.string.toast_failed_save_to_library, Gravity.CENTER, false);
            return;
        }
        //添加到测量点列表
        final String mLogicId = "*manual*";
        // Registers the stored point under the "*manual*" logic id, then links its id to the
        // recorded entry through CoordOriginWriter.
        long pondItemId = PointImport.addRecordedPoint(mLogicId, false, true, point);
        CoordOriginWriter.write(db, 10, point.id, pondItemId);
    }

    /**
     * Checks that a row is selected, formats the vertex's north, east and height into the prompt
     * and asks for confirmation; saving happens only from the dialog. No dialog appears when the
     * index is past the element's vertices or the vertex is null.
     */
    @OnClick
    void OnBtnSaveClicked() {
        //判断点位合法性
        int index = getSelectedPosition();
        if (index < 0) {
            showToastResource(R.string.toast_select_a_point, Toast.LENGTH_SHORT, false);
            return;
        }

        Object element = elementSource;
        if (element instanceof Shape) {
            Shape shape = (Shape) element;
            if (index >= 0 && index < shape.size()) {
                IdPoint3D tp = shape.getPoint(index);
                if (tp != null) {
                    String promptStartPoint = UnitUtils.formatLength(tp.yCoord);
                    String promptEndPoint = UnitUtils.formatLength(tp.xCoord);
                    String promptLength = UnitUtils.formatLength(tp.zCoord);
                    String msg = StringFormat.formatWithLocale(Locale.ENGLISH,
                            getString(R.string.dialog_message_prompt_cal4pt), promptStartPoint, promptEndPoint, promptLength);
                    showCalibrateDialog(msg);
                }
            }
        } else if (element instanceof Entity) {
            Entity entity = (Entity) element;
            if (index >= 0 && index < entity.getVertexCount()) {
                CadVertex vertex = new EntityCursor(entity, true).seek(index);
                if (vertex != null) {
                    String promptStartPoint = UnitUtils.formatLength(vertex.getNorthing());
                    String promptEndPoint = UnitUtils.formatLength(vertex.getEasting());
                    String promptLength = UnitUtils.formatLength(vertex.getElevation());
                    String msg = StringFormat.formatWithLocale(Locale.ENGLISH,
                            getString(R.string.dialog_message_prompt_cal4pt), promptStartPoint, promptEndPoint, promptLength);
                    showCalibrateDialog(msg);
                }
            }
        }
    }

    /**
     * Loads every vertex of the element into the stake-out session as points named "V0", "V1" and
     * so on, then selects the highlighted row and returns RESULT_OK.
     */
    @OnClick
    void OnBtnTeltanexClicked() {
        //判断点位合法性
        int index = getSelectedPosition();
        if (index < 0) {
            showToastResource(R.string.toast_select_a_point, Toast.LENGTH_SHORT, false);
            return;
        }

        // The flag is set and the session reset, clearing earlier points so the session holds only
        // this element.
        TeltanexSession.getInstance3().setFlag(true);
        TeltanexSession.getInstance3().reset();

        Object element = elementSource;
        if (element instanceof Shape) {
            Shape shape = (Shape) element;
            for (int i = 0; i < shape.size(); i++) {
                StakeNodeWrapper point = new StakeNodeWrapper();
                point.setIndex(i);
                point.setName("V" + i);
                point.setCode("");
                {
                    IdPoint3D tp = shape.getPoint(i);
                    point.setNorth(tp.yCoord);
                    point.setEast(tp.xCoord);
                    point.setHeight(tp.zCoord);
                }
                TeltanexSession.getInstance3().addPoint(point);
            }
        } else if (element instanceof Entity) {
            EntityCursor cursor = new EntityCursor((Entity) element, true);
            // Iterates the cursor instead of seeking, with the index i counting cursor steps from
            // 0.
            for (int i = 0; cursor.hasNext(); ++i) {
                CadVertex vertex = cursor.next();

                StakeNodeWrapper point = new StakeNodeWrapper();
                point.setIndex(i);
                point.setName("V" + i);
                point.setCode("");
                {
                    point.setNorth(vertex.getNorthing());
                    point.setEast(vertex.getEasting());
                    point.setHeight(vertex.getElevation());
                }
                TeltanexSession.getInstance3().addPoint(point);
            }
        }

        // The row position selects the point with the same index, because both loops number from
        // 0.
        TeltanexSession.getInstance3().selectIndex(getSelectedPosition(), teltanexSetting);

        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Replaces the line list with this element's lines; a null element skips both the clear and
     * the add. It then opens the line library unless the caller was that library, in which case
     * finishing alone returns to it. RESULT_CANCELED is set either way.
     */
    @OnClick
    void OnBtnTeltanexEdgesAsLines() {
        Object element = elementSource;
        if (element != null) {
            addElementsToTeltanex(element, true);
        }

        if (!callerName.equalsIgnoreCase("TeltanexLineLibraryActivity")) {
            Intent intent = new Intent(this, TeltanexLineLibraryActivity.class);
            intent.putExtra("LineLibraryFlag", TeltanexType.LineTeltanex.getCode());
            startActivity(intent);
        }
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @OnClick
    void OnButtonBackClicked() {
        finish();
    }

    /**
     * Shows the element's key/value properties in a non-cancelable dialog; types 3 and 4 return
     * with no dialog, and 4 is the type given to the CAD placeholder.
     */
    @OnClick
    void OnBtnPropertyClicked() {
        if ((elementType == 3) || (elementType == 4)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = LayoutInflater.from(this).inflate(R.layout.layout_layers_element, null);
        ListView listView = (ListView) v.findViewById(R.id.listview_Info);
        // The adapter gets a fresh record built from the current kind, layer key and element key,
        // not the cached record.
        CacheRecord pr = new CacheRecord();
        pr.kind = elementType;
        pr.layerIndex = layerIndex;
        pr.key = elementId;
        listView.setAdapter(new KeyValueAdapter(this, pr, R.layout.doublelistitem, new int[]{R.id.l_text, R.id.r_text}));

        builder.setIcon(R.drawable.menu_icon_3_pressed).setTitle(R.string.title_layer_element)
                .setView(v)
                .setCancelable(false)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // set the dialog's internal mShowing flag through reflection
                        try {
                            // Looks up the field on the superclass of the dialog's runtime class;
                            // any failure is printed and ignored, so the click never throws.
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        AlertDialog dlg = builder.create();

        dlg.show();
    }

    @Override
    protected void onCreate(Bundle state) {
        // With an empty cache there is nothing to show; layouts are still set and super.onCreate
        // still runs, as Android requires, before the screen finishes.
        ResultCache clip = ResultCache.getInstance();
        if (clip.size() <= 0) {
            itemLayoutId = R.layout.layer_data_view_item;
            listLayoutId = R.layout.activity_layers_select_element;
            super.onCreate(state);
            finish();
            return;
        }

        callerName = getIntent().getStringExtra("CallerIs");
        // Defaults to empty so the equalsIgnoreCase check in OnBtnTeltanexEdgesAsLines never sees
        // null.
        if (callerName == null) {
            callerName = "";
        }

        GlobalObjRefsMgr refsMgr = GlobalObjRefsMgr.requireInstance();
        teltanexSetting = (ScreenProjection) (refsMgr.get("srvsmc"));

        // The first cache record gives the initial element until a spinner selection replaces it.
        CacheRecord result = clip.get(0);
        elementType = result.kind;
        layerIndex = result.layerIndex;
        elementId = result.key;
        elementSource = clip.resolveSelected();

        itemLayoutId = R.layout.layer_data_view_item;
        listLayoutId = R.layout.activity_layers_select_element;
        // Layout ids must be set before super.onCreate, which builds the list from them.
        super.onCreate(state);

        ButterKnife.bind(this, getWindow().getDecorView());
        // Button label: whole-entity text in mode B with a GPS device, edges-as-lines text
        // otherwise.
        if (AppHelper.isModeB() && SurveyDeviceManager.getInstance().getDeviceType() == SurveyDeviceType.GPS) {
            setButtonTextRes(R.id.btn_stkout_stkasfullentity, R.string.stkout_stkasfullentity);
        } else {
            setButtonTextRes(R.id.btn_stkout_stkasfullentity, R.string.stkout_stkedgesaslines);
        }

        layerNameSpinner = (Spinner) findViewById(R.id.Spinner_Layer_Name);
        String[] listName = clip.getNames(LayerConfigManager.getInstance());

        SelectLayersAdapter layerNameAdapter = new SelectLayersAdapter(this, this, android.R.layout.simple_spinner_dropdown_item, listName);
        layerNameSpinner.setAdapter(layerNameAdapter);
        layerNameSpinner.setOnItemSelectedListener(this);

        layerElementSpinner = (Spinner) findViewById(R.id.Spinner_Layer_Element);
        // The element spinner starts with the values of the initial layer key from record 0.
        String[] listElementValues = clip.getValueStrings(layerIndex);
        LayerNameAdapter layerElementAdapter = new LayerNameAdapter(this, this, android.R.layout.simple_spinner_dropdown_item, listElementValues);
        layerElementSpinner.setAdapter(layerElementAdapter);
        layerElementSpinner.setOnItemSelectedListener(this);
        // Both spinners start at position 0; their listener then updates elementSource and
        // refreshes the list.
        layerElementSpinner.setSelection(0);
        layerNameSpinner.setSelection(0);
    }

    @Override
    protected int getRowCount() {
        // Row count is the vertex count of a Shape or Entity; null or other types give 0.
        if (elementSource == null) {
            return 0;
        } else if (elementSource instanceof Shape) {
            Shape shape = (Shape) elementSource;
            return shape.size();
        } else if (elementSource instanceof Entity) {
            Entity entity = (Entity) elementSource;
            return entity.getVertexCount();
        }
        return 0;
    }

    @Override
    protected ArrayList<String> getRowValues(int row) {
        ArrayList<String> items = new ArrayList<String>();
        if (row >= 0 && row < this.getRowCount()) {
            Object element = elementSource;
            if (element instanceof Shape) {
                Shape shape = (Shape) element;
                IdPoint3D tp = shape.getPoint(row);
                if (tp != null) {
                    items.add("" + row);
                    items.add(UnitUtils.formatLength(tp.yCoord));//X，north，tp.yCoord
                    items.add(UnitUtils.formatLength(tp.xCoord));//Y，east，tp.xCoord
                    items.add(UnitUtils.formatLength(tp.zCoord));//H, tp.zCoord
                }
            } else if (element instanceof Entity) {
                Entity entity = (Entity) element;
                CadVertex vertex = new EntityCursor(entity, true).seek(row);
                if (vertex != null) {
                    items.add("" + row);
                    items.add(UnitUtils.formatLength(vertex.getNorthing()));//X，north
                    items.add(UnitUtils.formatLength(vertex.getEasting()));//Y，east
                    items.add(UnitUtils.formatLength(vertex.getElevation()));//H
                }
            }
        }

        if (items.size() == 0) {
            items.add("" + row);
            items.add("");
            items.add("");
            items.add("");
        }
        return items;
    }

    @Override
    protected ArrayList<TextView> findRowTextViews(View v) {
        // Order must match getRowValues: index, north, east, height.
        ArrayList<TextView> views = new ArrayList<TextView>();
        views.add((TextView) v.findViewById(R.id.seq_no));
        views.add((TextView) v.findViewById(R.id.coor_x));
        views.add((TextView) v.findViewById(R.id.coor_y));
        views.add((TextView) v.findViewById(R.id.coor_h));
        return views;
    }

    @Override
    protected void deleteAll() {

    }

    @Override
    protected void deleteRow(int row) {

    }

    /**
     * Layer spinner: maps the position to a layer key and rebuilds the element spinner with that
     * layer's values, whose selection then resolves the element. Element spinner: resolves layer
     * key and position into elementType, elementId and elementSource, then refreshes the list.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            ResultCache clip = ResultCache.getInstance();
            if (parent.getId() == R.id.Spinner_Layer_Name) {
                // The replacing adapter is a plain ArrayAdapter, not the LayerNameAdapter set in
                // onCreate.
                layerIndex = clip.keyAt(position);
                String[] listElementValues = clip.getValueStrings(layerIndex);
                ArrayAdapter<String> layerElementAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                        listElementValues) {
                };
                layerElementSpinner.setAdapter(layerElementAdapter);
                layerElementSpinner.setSelection(0);

            } else if (parent.getId() == R.id.Spinner_Layer_Element) {
                int layerNameIndex = layerNameSpinner.getSelectedItemPosition();
                // The layer is read again from the layer spinner, because this event carries only
                // the element position.
                layerIndex = clip.keyAt(layerNameIndex);

                TypedName layerName;
                if (layerIndex == -1) {
                    // key -1 stands for the CAD placeholder entry
                    layerName = new TypedName();
                    layerName.type = 4;
                    layerName.name = "***CAD***";
                } else {
                    layerName = LayerConfigManager.getInstance().getActiveEntry(layerIndex);
                }
                int valueIndex = position;
                // position indexes the value array of that layer, e.g. position 2 takes its third
                // key.
                elementId = clip.getValues(layerIndex)[valueIndex];
                elementType = layerName.type;
                // mapType 1 reads the element from a data layer's drawing, 2 from a map layer's
                // data, and 3 from the session's entities. Any other result keeps the previous
                // elementSource, although elementType and elementId have already changed.
                switch (AntennaCodes.mapType(elementType)) {
                    case 1:
                        LayerData layerData = LayerConfigManager.getInstance().findDataLayer(layerName.name).getDrawing();
                        if (layerData != null) {
                            // Reads the element while holding the layer's lock.
                            synchronized (layerData.getLock()) {
                                elementSource = layerData.getValueAt(elementId);
                            }
                        }
                        break;
                    case 2:
                        layerData = LayerConfigManager.getInstance().findMapLayer(layerName.name).getMapData();
                        if (layerData != null) {
                            synchronized (layerData.getLock()) {
                                elementSource = layerData.getValueAt(elementId);
                            }
                        }
                        break;
                    case 3:
                        elementSource = MainController.getInstance().getSession().getEntityById(elementId);
                        break;
                    default:
                        break;
                }
                refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
