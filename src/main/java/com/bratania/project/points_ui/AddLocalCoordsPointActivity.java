/*
 * Lets the user create or edit a survey point (name, code, layer, symbol, point type and
 * coordinates), typed as local grid values, DMS latitude/longitude, or Cartesian ECEF metres.
 * onCreate fills the form from intent extras, either for a new point or a GIS layer feature, or
 * from the stored database record when editing an existing point. The layer, symbol and CAD pick
 * buttons open other screens, whose results return through handler objects that update layerId and
 * symbol. buildPoint validates the form, converts between grid and geodetic coordinates, and can
 * write the point to the database and the in-memory point layer. The finished point is passed back
 * through GlobalObjRefsMgr rather than in the result intent.
 */
package com.bratania.project.points_ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratania.PointSymbols.ActivityPointSymbolsSymbolChoose;
import com.bratania.PointSymbols.PointSymbol;
import com.bratania.PointSymbols.SymbolListManager;
import com.bratania.PointSymbols.ViewPointSymbol;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.CADLayersActivity;
import com.bratania.cube.v5.R;
import com.bratania.gis.ui.EnterGISAttributesActivity;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointManager;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.data.SyncPointList;
import com.bratania.survey.SelectPtOnCADViewActivity;
import com.bratania.survey.record.LocationSource;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.teltanex.TeltanexRecord;

import angle.AngleConverter;
import angle.AngleConverter.AngleFormat;
import app.activity.CoordHolder;
import app.activity.License;
import cad.model.CadDocument;
import cad.model.Layer;
import cad.model.LayerManager;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import project.store.PointRecord.ObjectType;
import app.files.GeodeticPoint;
import app.files.Point3D;
import app.files.SqliteHelper;
import geodesy2.SettingsStore;
import gnss.receiver.ReceiverBase;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import app.survey.db.CursorColumns;
import app.survey.db.PointQueries;
import app.survey.db.TeltanexTable;
import geodesy.CoordinateConverter;

/**
 * Form activity whose onClick drives every button; buildPoint is the single place where form text
 * becomes a SurveyPoint.
 */
public class AddLocalCoordsPointActivity extends GeoBaseActivity {

	public static final int DEFAULT_INT = 0;

	@BindView(R.id.et_name)
	EditText_new et_name;;
	@BindView(R.id.et_x)
	EditText_new et_x;;
	@BindView(R.id.et_y)
	EditText_new et_y;;
	@BindView(R.id.et_h)
	EditText_new et_h;;
	@BindView(R.id.et_code)
	EditText_new et_code;;
	@BindView(R.id.et_layer)
	EditText_new et_layer;;
	@BindView(R.id.et_symbol)
	EditText_new et_symbol;;
	@BindView(R.id.sp_attr)
	Spinner sp_attr;;
	@BindView(R.id.sp_coor)
	Spinner sp_coor;;
	@BindView(R.id.tv_x)
	TextView tv_x;;
	@BindView(R.id.tv_y)
	TextView tv_y;;
	@BindView(R.id.tv_h)
	TextView tv_h;;

	@BindView(R.id.layoutSymbolPreview)
	LinearLayout ll_symbol;;
	@BindView(R.id.viewPointSymbol)
	ViewPointSymbol vw_symbol;;

	/**
	 * edit mode false: 新建模式, true: 编辑模式
	 */
	private boolean editMode;
	/**
	 * Row id of the point being edited; -1 for a new point, so buildPoint's duplicate-name check
	 * rejects any existing id.
	 */
	private long pointId = -1;

	/**
	 * 记录新建或编辑点的来源
	 */
	private ObjectType origin = ObjectType.poPointTable;

	/**
	 * Null means the point takes its symbol from its layer; updateSymbolField then shows that text
	 * and hides the preview.
	 */
	PointSymbol symbol = null;
	/**
	 * Layer id sent to the layer and symbol pickers and used to resolve the symbol; stays 0 unless
	 * a stored point or a picker result sets it.
	 */
	long layerId = 0;

	/**
	 * Shows the name of the layer with id layerId in the current CAD session, then refreshes the
	 * symbol row, so call it after layerId or symbol changes.
	 */
	final void updateLayerField() {
		CadDocument doc = MainController.getInstance().getSession();
		{

			// With no open session or no layer for the id, the layer field is cleared to an empty
			// string.
			Layer layer = doc != null ? doc.getRootLookup().lookup(layerId) : null;
			et_layer.setText(layer != null ? layer.name : "");
		}
		// symbol
		updateSymbolField();
	}

	final void updateSymbolField() {
		if (symbol != null) {
			// The symbol is bound to the current layerId before display, so a later layer change
			// needs another call here.
			symbol.initAbsoluteData(layerId);
			et_symbol.setText(symbol.toString());
			vw_symbol.setSymbol(symbol);
			ll_symbol.setVisibility(View.VISIBLE);
		} else {
			et_symbol.setText(R.string.text_symbol_from_layer);
			ll_symbol.setVisibility(View.GONE);
		}
	}

	/**
	 * Minimal spinner adapter over a fixed string array; the row layout must contain a spinnerItem
	 * TextView, otherwise rows stay blank. Item ids are just positions.
	 */
	private static final class StringArrayAdapter extends BaseAdapter {
		final Context context;
		String[] items;
		final LayoutInflater inflater;
		final int layoutResId;

		/**
		 * 创建一个Adapter.
		 */
		public StringArrayAdapter(Context context, int resId, String[] arrayList) {
			this.context = context;
			this.items = arrayList;
			layoutResId = resId;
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
			// Reuses a recycled row when the spinner supplies one and inflates only when needed.
			if (convertView == null) {
				convertView = inflater.inflate(layoutResId, parent, false);
			}
			TextView text = (TextView) convertView.findViewById(R.id.spinnerItem);
			if (text != null) {
				text.setText(items[position]);
			}
			return convertView;
		}
	}

	/**
	 * Dispatches on the touched view's id; any id not handled here falls through to the base
	 * activity.
	 */
	@Override
	public void onClick(View vwTouched) {
		if (vwTouched.getId() == R.id.button_pickfromcad) {
			// Opens the CAD view for picking a coordinate with its point list hidden; request code
			// 1, and CoordPickResultHandler takes the result.
			SelectPtOnCADViewActivity.SelectOptions ops = new SelectPtOnCADViewActivity.SelectOptions();
			ops.hidePtList = true;
			SelectPtOnCADViewActivity.startWithOptions(this,
					1, ops,
					new CoordPickResultHandler(this));
		} else if (vwTouched.getId() == R.id.btn_layer) {
			// Layer picker is started in mode 2 with the current layerId preselected;
			// LayerResultHandler receives the choice under request code 2.
			Intent intent = new Intent(this, CADLayersActivity.class);
			intent.putExtra("ActivityMode", 2);
			intent.putExtra("LayerID", layerId);
			startTrackedActivity(intent, 2, new LayerResultHandler(this));
		} else if (vwTouched.getId() == R.id.btn_symbol) {
			// A symbol can only be chosen while a symbol list is active (current index >= 0);
			// otherwise a dialog explains this and nothing opens.
			if (SymbolListManager.getInstance().getCurrentIndex() >= 0) {

				PointSymbol currentSymbol = symbol;
				// A null or invalid current symbol is replaced by a fresh PointSymbol so the
				// chooser always receives a bundle.
				if (currentSymbol == null || !currentSymbol.isValid(true)) {
					currentSymbol = new PointSymbol(4, 0xFFFFFFFE);
				}

				Intent intent = new Intent(this, ActivityPointSymbolsSymbolChoose.class);
				intent.putExtra("POINT_SYMBOL", currentSymbol.toBundle());
				intent.putExtra("LAYER_ID", layerId);
				intent.putExtra("SYMBOL_EDIT", true);
				intent.putExtra("SYMBOL_NONE", true);

				startTrackedActivity(intent, 3, new SymbolResultHandler(this));
			} else {
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.ko_1)
						.setTitle(R.string.dialog_title_attention)
						.setMessage(R.string.dialog_message_activate_symbol_list_before)
						.setPositiveButton(R.string.button_ok, DismissClickListener.INSTANCE)
						.create()
						.show();
			}
		} else if (vwTouched.getId() == R.id.btn_l) {

			// OK button: buildPoint(true) stores the point, then hands it to the caller through
			// the global object registry with an empty result bundle. If validation fails,
			// buildPoint has already shown a toast and the activity stays open.
			SurveyPoint point = buildPoint(true);
			if (point != null) {
				Intent intentRetn = new Intent();

				intentRetn.putExtras(new Bundle());
				GlobalObjRefsMgr.requireInstance().put("PtListAct_IOPtNode", point);

				setResult(RESULT_OK, intentRetn);
				finish();
			}
		} else if (vwTouched.getId() == R.id.btn_r) {
			finish();
		} else if (vwTouched.getId() == R.id.btn_gisdata) {
			// GIS attributes can only be entered for points already stored in the point table.
			// GIS-layer origins and new points are refused with a toast.
			final boolean isGisData = (origin == ObjectType.poDXFLayer) || (origin == ObjectType.poSHPLayer);
			if (isGisData || !editMode) {
				showToastResource(R.string.err_pointnotyetstored_cannotentergisdata, Toast.LENGTH_SHORT, false);
				return;
			}
			// Builds the point from the form without writing it, so attribute entry reuses the
			// same validation as OK.
			final SurveyPoint point = buildPoint(false);
			if (point == null) {
				return;
			}

			double easting = point.getCoordEasting();
			double northing = point.getCoordNorthing();
			double elev = point.getCoordElevation();

			final PooledBlhCoord blhPooled = new PooledBlhCoord();
			// The conversion takes northing before easting; passing null settings here differs
			// from buildPoint, which supplies a SettingsStore.
			CoordinateSystemManager.getInstance().convertXyhToBlh(northing, easting, elev, blhPooled, null);

			double pointx = blhPooled.getLatitude();
			double pointy = blhPooled.getLongitude();
			double pointz = blhPooled.getAltitude();

			com.bratania.cubedata.gis.datastruct.ShapeType entityType = com.bratania.cubedata.gis.datastruct.ShapeType.Point;
			int[] repoIdx = new int[1];
			long entityId = pointId;
			String entityName = point.getPointName();
			String repoName = point.getComment();

			// resolveRepository writes the chosen repository index into repoIdx[0]; only result 3
			// opens the attribute screen.
			int res = EnterGISAttributesActivity.resolveRepository(this, entityType, repoIdx);
			if (res == 3) {
				final Intent intent = new Intent();
				intent.setClass(this, EnterGISAttributesActivity.class);
				final EnterGISAttributesActivity.AttributesOptions options = new EnterGISAttributesActivity.AttributesOptions();

				options.entityType = entityType;
				options.repoIndex = repoIdx[0];
				options.entityId = entityId;
				options.entityName = entityName;
				options.repoName = repoName;
				// Grid coordinates go into location fields and geodetic ones into point fields;
				// the options travel through the registry under GISAttributesOptionRec and the
				// screen returns under request code 4.
				options.locationX = northing;
				options.locationY = easting;
				options.locationZ = elev;
				options.pointX = pointx;
				options.pointY = pointy;
				options.pointZ = pointz;
				GlobalObjRefsMgr.requireInstance().put("GISAttributesOptionRec", options);
				startActivityForResult(intent, 4);
			} else {
				// every result other than 1 is reported as error 2
				EnterGISAttributesActivity.showRepoError(this, res == 1 ? 1 : 2);
			}
		} else {
			super.onClick(vwTouched);
		}
	}

	/**
	 * Turns the form into a SurveyPoint, returning null after a toast on any invalid input. With
	 * storeToDb true and a non-GIS origin, it also inserts or updates the database row and the
	 * shared point layer.
	 */
	protected SurveyPoint buildPoint(boolean storeToDb) {
		final LocationSource defaultLocationSource = LocationSource.GPS;
		SurveyPoint point = null;
		LocationSource locationSource = defaultLocationSource;

		final String szPointName = et_name.getTextString().trim();
		// Names are compared after trimming, so "  A " and "A" are the same name and blank names
		// are refused.
		if (szPointName.isEmpty()) {
			showToastResource(R.string.toast_point_name_null, Toast.LENGTH_SHORT, false);
			return null;
		}

		final SqliteHelper database = MainController.getInstance().getDatabase();
		final long iPointId = PointQueries.findPointIdByName(database, szPointName);
		// A name match is allowed only for the point being edited. Editing id 12 named A passes if
		// the lookup returns 12, but fails if it returns 7. A negative lookup result means no
		// match.
		if ((iPointId >= 0) && (iPointId != pointId)) {
			showToastResource(R.string.toast_pointnamealreadyused, Toast.LENGTH_SHORT, false);
			return null;
		}

		final boolean isGisData = (origin == ObjectType.poDXFLayer) || (origin == ObjectType.poSHPLayer);

		// GIS features start from an empty point carrying only their row id, since they have no
		// Point table row.
		if (isGisData) {
			point = new SurveyPoint();
			point.setRowId(pointId, false);// set ID, no repeat point
		} else if (editMode) {
			final long editedId = pointId;
			point = new SurveyPoint();
			Cursor cursor = null;
			try {
				cursor = database.rawQuery("select * from Point where DeleteSign=0 and ID= ? ",
						new String[]{String.valueOf(editedId)});
				if (cursor != null && cursor.moveToFirst()) {
					point.loadFromCursor(cursor, new CursorColumns(cursor));
					final teltanex.TeltanexRecord za = new teltanex.TeltanexRecord();
					// The teltanex record found by feature code supplies startNorth and startEast
					// to the plane scale and PDOP fields; without one, both are reset to 0.
					if (TeltanexTable.lookup(database, point.getFeatureCode(), za)) {
						point.setPlaneScale(za.target.startNorth);
						point.setPdop(za.target.startEast);
					} else {
						point.setPlaneScale(0.0);
						point.setPdop(0.0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			point = new SurveyPoint();
		}

		// Positions 0 and 1 are mapped through LocationSource.fromCode; any higher position keeps
		// the GPS default and is later read as ECEF.
		final int iLocationSpinnerItemIndex = sp_coor.getSelectedItemPosition();
		if (iLocationSpinnerItemIndex < 2) {
			locationSource = LocationSource.fromCode(iLocationSpinnerItemIndex);
		}
		// Record source is written only when the spinner is enabled or the point is GIS data, so
		// locked edits keep the loaded value.
		if (!sp_coor.isEnabled() && !isGisData) {
			// nothing to do;
		} else {
			point.setRecordSource(locationSource);
		}
		final PointType attr = PointType.fromCode(sp_attr.getSelectedItemPosition());
		// Same rule as the source: a locked type spinner leaves the point type loaded from the
		// database untouched.
		if (sp_attr.isEnabled() || isGisData) {
			point.setPointType(attr);
		}

		String szX = et_x.getTextString().trim();
		String szY = et_y.getTextString().trim();
		String szHeight = et_h.getTextString().trim();

		final String szCode = et_code.getTextString().trim();
		final String layerName = et_layer.getTextString().trim();

		point.setPointName(szPointName);
		point.setComment(szCode);

		// Update the point's parent Id
		CadDocument doc = MainController.getInstance().getSession();
		// Parent layer is resolved only with an open session. If no layer matches, the parent id
		// keeps whatever the point already had.
		if (doc != null) {
			final LayerManager lookup = doc.getRootLookup();
			// A blank layer field means layer "0". A name lookup is tried first, then a uuid
			// lookup, and a uuid match is also registered in the lookup.
			String layerName1 = layerName.isEmpty() ? "0" : layerName;
			Layer layer = lookup.findByName(layerName1);
			if (layer == null) {
				layer = lookup.findByUuid(layerName1);
				if (layer != null) {
					lookup.add(layer);
				}
			}
			if (layer != null) {
				point.setParentId(layer.id);
			}
		}

		// Null is stored as is, meaning the layer's symbol applies.
		point.setSymbol(symbol);

		if (locationSource == LocationSource.Local) {
			// Blank or unparsable X or Y become NaN and are rejected, while a blank height
			// defaults to 0.0. For example X=100, Y=200, H="" gives elevation 0.
			final double x = UnitUtils.parseUnitInputOr(szX, Double.NaN);
			final double y = UnitUtils.parseUnitInputOr(szY, Double.NaN);
			final double z = UnitUtils.parseUnitInputOr(szHeight, 0.0);
			if (Double.isNaN(x) || Double.isNaN(y)) {
				showToastResource(R.string.promptinvalidcoords, Toast.LENGTH_SHORT, false);
				return null;
			}

			point.setCoordEastingValue(x);
			point.setEasting(y);
			point.setCoordElevation(z);

			// The grid values are converted to geodetic ones and kept in the accuracy E, N and U
			// fields. The pooled coordinate is recycled at the end and must not be used
			// afterwards.
			SettingsStore ctx = new SettingsStore();
			PooledBlhCoord tmpGeodetic = BlhCoordPool.getInstance().obtain();
			CoordinateSystemManager.getInstance().convertXyhToBlh(
					point.getCoordNorthing(), point.getCoordEasting(), point.getCoordElevation(), tmpGeodetic, ctx);
			point.setAccuracyE(tmpGeodetic.getLatitude());
			point.setAccuracyN(tmpGeodetic.getLongitude());
			point.setAccuracyU(tmpGeodetic.getAltitude());
			tmpGeodetic.recycle();
		} else if (locationSource == defaultLocationSource) {
			final double latitude;
			final double longitude;
			final double height;
			// Position 1 reads X and Y as DMS latitude and longitude; any other position reads X,
			// Y, H as metres and converts from ECEF.
			if (iLocationSpinnerItemIndex == 1) {
				latitude = AngleConverter.parseAngle(szX, AngleFormat.DMS);
				longitude = AngleConverter.parseAngle(szY, AngleFormat.DMS);
				height = UnitUtils.parseUnitInputOr(szHeight, 0.0);
			} else {
				// An ECEF point with any non-finite component, such as an unparsable field, is
				// rejected before conversion.
				Point3D p = new Point3D(UnitUtils.parseMeters(szX), UnitUtils.parseMeters(szY),
						UnitUtils.parseMeters(szHeight));
				if (!p.isFinite3D()) {
					showToastResource(R.string.promptinvalidcoords, Toast.LENGTH_SHORT, false);
					return null;
				}
				GeodeticPoint t = new GeodeticPoint();
				CoordinateConverter.ecefToGeodetic(p, false, t);
				latitude = t.latitude;
				longitude = t.longitude;
				height = t.altitude;
			}
			if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
				showToastResource(R.string.promptinvalidcoords, Toast.LENGTH_SHORT, false);
				return null;
			}
			// A latitude and longitude both within 1e-6 of zero are refused as reserved. For
			// example (0.0000005, 0.0000003) fails, while (0.0000005, 12) passes.
			if ((Math.abs(latitude) < 1e-6) && (Math.abs(longitude) < 1e-6)) {
				showToastResource(R.string.toast_lat0lon0_reserved, Toast.LENGTH_SHORT, false);
				return null;
			}

			point.setAccuracyE(latitude);
			point.setAccuracyN(longitude);
			point.setAccuracyU(height);

			// The geodetic values just stored are converted back to grid coordinates, so both
			// coordinate forms are filled whichever one was entered.
			SettingsStore ctx = new SettingsStore();
			final CoordHolder geodetic = CoordinateSystemManager.getInstance().blhToXyhResult(
					point.getAccuracyE(), point.getAccuracyN(), point.getAccuracyU(), ctx);
			point.setCoordEastingValue(geodetic.getX());
			point.setEasting(geodetic.getY());
			point.setCoordElevation(geodetic.getH());
		}

		// New points and GIS points get the receiver's configured retry count as satellite count
		// and fresh timestamps; edited stored points keep their loaded ones.
		if (!editMode || isGisData) {
			point.setSatelliteCount(ReceiverBase.ensureInstance().config.time.retries);
			point.setTimestampsToNow();
		}

		// GIS points are never written here, even when storeToDb is true.
		if (storeToDb && !isGisData) {
			if (editMode) {
				PointQueries.updatePoint(database, point);
				final PointManager lookup = PointLayer.getInstance();
				// The shared point layer is updated while holding its monitor, keeping the
				// database and in-memory copies in step.
				synchronized (lookup) {
					lookup.updatePoint(point);
				}
			} else {
				PointQueries.insertPoint(database, point, true);

				// A new point is inserted into the database first, then added to the snapshot list
				// under its lock. The finally block releases the lock even if addPoint throws.
				final SyncPointList pointList = PointLayer.getInstance().snapshot();
				try {
					pointList.lock("OnBtnOkClicked");
					pointList.addPoint(point);
				} finally {
					pointList.unlock("OnBtnOkClicked");
				}
			}
		}
		return point;
	}

	/**
	 * Builds the form: bind views, fill the spinners, load the data for the chosen mode, then hide
	 * rows the licence or survey mode excludes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.add_point);
		ButterKnife.bind(this, getWindow().getDecorView());

		this.attachClickListenerToDecor();

		Intent intent = getIntent();
		// Absent extra means create mode.
		editMode = intent.getBooleanExtra("bol_edit_mode", false); // false 新建

		// 完善坐标类型
		String coors[] = this.getResources().getStringArray(R.array.coor_type);
		// The ECEF entry is appended as the last coordinate type only when
		// License.isVersionBelow(5) is false.
		if (!License.isVersionBelow(5)) {
			String[] vcoors = new String[coors.length + 1];
			System.arraycopy(coors, 0, vcoors, 0, coors.length);
			vcoors[vcoors.length - 1] = this.getString(R.string.coordfmt_ecef);
			coors = vcoors;
		}
		sp_coor.setAdapter(new StringArrayAdapter(this, R.layout.list_item, coors));

		String attr[] = this.getResources().getStringArray(R.array.attr_type);
		sp_attr.setAdapter(new StringArrayAdapter(this, R.layout.list_item, attr));

		// CoordLabelSelectListener is attached before the initial selection is set.
		sp_coor.setOnItemSelectedListener(new CoordLabelSelectListener(this));

		sp_coor.setSelection(0);

		if (editMode) // edit mode
		{
			setTextOrButtonText(R.id.header_title, this.getString(R.string.title_edit_point));

			intent = getIntent();
			if (intent != null) {
				// Origin defaults to the point table when the extra is missing, so only explicit
				// DXF or SHP codes count as GIS data.
				origin = ObjectType
						.fromCode(intent
								.getIntExtra(
										"int_ptorigin",
										ObjectType.poPointTable
												.getCode()));

				String szName = intent.getStringExtra("str_point_name");
				pointId = intent.getLongExtra("lng_point_id", -1);

				final boolean isGisData = (origin == ObjectType.poDXFLayer) || (origin == ObjectType.poSHPLayer);
				{
					// GIS features are shown from intent extras with missing coordinates as NaN;
					// type position 3 is selected, and both spinners are locked.
					if (isGisData) {
						et_name.setText(szName);
						et_code.setText(intent.getStringExtra("str_point_code"));
						et_layer.setText(intent
								.getStringExtra("str_point_layer"));
						double north = intent.getDoubleExtra(
								"dbl_point_north", Double.NaN);
						double east = intent.getDoubleExtra("dbl_point_east",
								Double.NaN);
						double orthoElev = intent.getDoubleExtra(
								"dbl_point_orthoelev", Double.NaN);

						et_x.setText(UnitUtils.formatLength(north));
						et_y.setText(UnitUtils.formatLength(east));
						et_h.setText(UnitUtils.formatLength(orthoElev));

						sp_coor.setSelection(0);
						sp_attr.setSelection(3);

						sp_attr.setEnabled(false);
						sp_coor.setEnabled(false);
						sp_attr.setFocusable(false);
						sp_coor.setFocusable(false);
					} else {
						final SqliteHelper database = MainController.getInstance().getDatabase();
						// Loads the stored point by id and name; if none is found the form stays
						// blank apart from the title.
						final PointRecord pnt = PointQueries.findPoint(database, pointId, szName);
						if (pnt != null) {
							layerId = pnt.layerId;
							final LocationSource coorSrc = pnt.coordinateType;
							final PointType pntTyp = pnt.pointType;
							final int attrIdx = pntTyp.getCode();

							et_name.setText(pnt.name);
							et_code.setText(pnt.code);

							// Local points show their offsets, while GPS points show DMS angles to
							// 6 decimals and select coordinate position 1.
							if (coorSrc == LocationSource.Local) {
								final String szX = UnitUtils.formatLength(pnt.localOffset
										.getDx());
								et_x.setText(szX);
								final String szY = UnitUtils.formatLength(pnt.localOffset
										.getDy());
								et_y.setText(szY);
								final String szHeight = UnitUtils.formatLength(pnt.localOffset
										.getDh());
								et_h.setText(szHeight);
							} else if (coorSrc == LocationSource.GPS) {

								final String szX = AngleConverter
										.formatAngle(
												pnt.latitude,
												AngleFormat.DMS, 6);
								et_x.setText(szX);

								final String szY = AngleConverter
										.formatAngle(
												pnt.longitude,
												AngleFormat.DMS, 6);
								et_y.setText(szY);
								final String szHeight = UnitUtils
										.formatLength(pnt.altitude);
								et_h.setText(szHeight);
								sp_coor.setSelection(1);
							}
							// Survey-type points always show local offsets at position 0, and
							// their coordinates and name become read-only.
							if (pntTyp == PointType.POINT_TYPE_SURVEY) {
								sp_coor.setSelection(0);

								final String szX = UnitUtils.formatLength(pnt.localOffset
										.getDx());
								et_x.setText(szX);
								final String szY = UnitUtils.formatLength(pnt.localOffset
										.getDy());
								et_y.setText(szY);
								final String szHeight = UnitUtils.formatLength(pnt.localOffset
										.getDh());
								et_h.setText(szHeight);

								et_x.setEnabled(false);
								et_y.setEnabled(false);
								et_h.setEnabled(false);
								et_name.setEnabled(false);

								sp_attr.setEnabled(false);
								sp_coor.setEnabled(false);
								sp_attr.setFocusable(false);
								sp_coor.setFocusable(false);
							}
							// For every stored point both spinners end up locked, so buildPoint
							// keeps the source and type read from the database.
							sp_attr.setSelection(attrIdx);
							sp_attr.setEnabled(false);
							sp_coor.setEnabled(false);
							sp_attr.setFocusable(false);
							sp_coor.setFocusable(false);

							// The stored symbol, possibly null, is shown later by
							// updateLayerField.
							symbol = pnt.symbol;
						}
					}
				}
			}
		} else {
			// New points are prefilled from whatever extras the caller supplied, with missing
			// coordinates formatted from NaN.
			String szName = intent.getStringExtra("str_point_name");
			et_name.setText(szName);
			et_code.setText(intent.getStringExtra("str_point_code"));
			et_layer.setText(intent.getStringExtra("str_point_layer"));

			double north = intent.getDoubleExtra("dbl_point_north", Double.NaN);
			double east = intent.getDoubleExtra("dbl_point_east", Double.NaN);
			double orthoElev = intent.getDoubleExtra("dbl_point_orthoelev",
					Double.NaN);

			et_x.setText(UnitUtils.formatLength(north));
			et_y.setText(UnitUtils.formatLength(east));
			et_h.setText(UnitUtils.formatLength(orthoElev));

			sp_coor.setSelection(0);
			sp_attr.setSelection(3);
		}

		// 检查是否能够看到图层选择和点符号选择
		if (!License.isVersionAtLeast(5)) {
			// The layer row is hidden when License.isVersionAtLeast(5) is false.
			this.setViewVisibility(R.id.ll_layer, View.GONE);
		}
		// Survey mode 1 hides the symbol row.
		if (SymbolListManager.getSurveyMode() == 1) {
			this.setViewVisibility(R.id.layoutSymbol, View.GONE);
		}

		// 版本不足或工程未就绪时隐藏“填写属性”
		if (!License.isVersionAtLeast(4) || !ProjectManager.getInstance().isOpened()) {
			// Attribute entry also needs an opened project, since it works on stored rows.
			this.setViewVisibility(R.id.btn_gisdata, View.GONE);
		}

		// Update the layer's name field
		updateLayerField();
	}

}
