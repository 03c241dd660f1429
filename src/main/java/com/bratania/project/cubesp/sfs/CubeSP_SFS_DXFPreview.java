/*
 * A fragment that previews one drawing file, lets the user pick a linear unit and a scale factor,
 * and on back starts an import as a long operation. loadDxfFile empties the layer manager, adds a
 * single layer for the file and records its drawing layer and the loaded flag. onCreateView then
 * hands that drawing to the preview view, so the file should be loaded before the view is created.
 * refresh shows the 2D distance when the selected result is a two-point polyline, and consumeBack
 * builds the import command but shows the dialog only if loading succeeded.
 */
package com.bratania.project.cubesp.sfs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratania.base.LongOpDialog;
import com.bratania.base.widget.SpinnerUtils;
import com.bratania.cube.v5.R;
import com.bratania.importexport.dxf.DxfException;
import com.bratania.project.data.PointLayer;
import com.bratania.survey.DrawDxfPreview;
import com.bratania.survey.DrawPanelViewBase;
import com.bratania.survey.PanelStatusCallback;

import app.survey.buttons.PanelProvider;
import app.survey.buttons.PanelZoomListener;
import app.map.overlay.MapChangeListener;
import app.map.overlay.MapChangeType;
import app.dxf.shapes.DrawingLayer;
import app.dxf.shapes.LayerData;
import app.dxf.shapes.Shape;
import app.dxf.shapes.Polyline;
import app.dxf.shapes.LayerConfigManager;
import app.dxf.shapes.ResultCache;
import app.dxf.shapes.StyleSettings;
import app.files.Point3D;
import app.files.IdPoint3D;
import app.project.BaseSurveyController;
import app.project.MainController;
import cad.model.CadDocument;
import project.store.PointRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CubeSP_SFS_DXFPreview extends BaseSfsFragment implements PanelProvider, PanelStatusCallback {
	
	/**
	 * Static, so one value is shared by all instances; onCreateView resets it to false each time a
	 * view is created.
	 */
	protected static boolean initialized;
	
	private boolean loaded;
	
	DrawingLayer drawing;
	
	@BindView(R.id.comboUnitDXF)
	Spinner ctrl_LinearUnit;
	
	@BindView(R.id.combo_scalefactor_DXF)
	Spinner ctrl_ScaleFactor;
	
	DrawDxfPreview preview;
	
	/**
	 * Forwards map changes to the preview; it is attached to the preview's scene only when that
	 * scene exists at view creation.
	 */
	private MapChangeListener mapChangeListener = new MapChangeListener(){

		@Override
		public void onMapChanged(MapChangeType type) {
			preview.onMapChanged(type);
		}
	};

	@Override
	public void refresh() {
		ResultCache cache = ResultCache.getInstance();
		if (cache.size() > 0)
		{
			Object selected = cache.resolveSelected();
			// Only a polyline with exactly two points reports a distance; any other selection, or
			// an empty cache, shows nothing.
			if (selected instanceof Polyline)
			{
				Shape poly = (Polyline)selected;
				if (poly.size() == 2)
				{
					Point3D point1 = poly.getPoint(0);
					IdPoint3D point2 = poly.getPoint(1);
					if (point1 != null && point2 != null)
					{
						double distance = Math.abs(point1.distanceTo2D(point2));
						activityHost.getBaseActivity().showToastText(getString(R.string.cubesp_sfs_distance) + " " + distance, false);
					}
				}
			}
		}
	}

	@Override
	public int count(List selection) {
		return 0;
	}

	@Override
	public void setStatusListener(PointRecord pf) {
		
	}

	@Override
	public boolean consumeBack(boolean execute) {
		String operationId = UUID.randomUUID().toString();
		DxfException options = new DxfException();
		// The unit comes from the selected item id cast to int, and the scale text always parses,
		// because the spinner holds only the numeric strings added in onCreateView.
		options.setUnitIndex((int)ctrl_LinearUnit.getSelectedItemId());
		options.setMultiplier(Double.parseDouble((String)ctrl_ScaleFactor.getSelectedItem()));
		BaseSurveyController controller = MainController.getInstance();
		PointLayer sb = PointLayer.getInstance();
		CadDocument session = controller.getSession();
		LayerData.Command params = new LayerData.Command();
		params.database = MainController.getInstance().getDatabase();
		params.pointLayer = sb;
		params.document = session;
		params.active = true;
		// The import targets layer "1", visible and active, under the first entry of the session's
		// root lookup, with a fresh random UUID identifying the operation.
		params.layerId = "1";
		params.parent = session.getRootLookup().getFirst();
		params.visible = true;
		params.opUuid = operationId;
		params.settings = options;
		if (loaded)
			LongOpDialog.show(getActivity(), R.string.dxf_import, new IntroPrepareTask(this, params), false);
		// Always returns false, whether or not the import dialog was shown.
		return false;
	}

	@Override
	public DrawPanelViewBase getDrawPanel2() {
		return preview;
	}
	
	public boolean loadDxfFile(File file) {
		String filename = file.getAbsolutePath();
		StyleSettings style = new StyleSettings();
		style.label = filename;
		style.visible = true;
		// Keeps the text after the last slash; with no slash, lastIndexOf gives -1, so the whole
		// path is kept.
		style.description = filename.substring(filename.lastIndexOf("/") + 1);
		if (filename.toLowerCase().endsWith(".dxf"))
			style.width = 3;
		else
			style.width = 2;
		LayerConfigManager cfg = LayerConfigManager.getInstance();
		// The flag and layer are cleared first, so a failed add leaves both cleared rather than
		// stale.
		loaded = false;
		drawing = null;
		// removeLayer(0) is called until it reports failure, which empties every existing layer
		// before the new one is added.
		while (cfg.removeLayer(0))
			;
		if ((cfg.addLayer(style, false)))
		{
			drawing = cfg.findMapLayer(filename);
			loaded = true;
		}
		return loaded;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		applyTemporaryCoordinateSystem();
		View view = inflater.inflate(R.layout.cubesp_sfs_fragment_dxf_preview, container, false);
		ButterKnife.bind(this, view);
		if (view != null) {
			preview = (DrawDxfPreview)view.findViewById(R.id.view3d);
			// DxfExportListener is registered for the preview's global layouts.
			preview.getViewTreeObserver().addOnGlobalLayoutListener(new DxfExportListener(this));
			PanelZoomListener listener = new PanelZoomListener(this);
			View btnZoomIn = view.findViewById(R.id.btnZoomIn);
			View btnZoomAll = view.findViewById(R.id.btnZoomAll);
			View btnZoomOut  = view.findViewById(R.id.btnZoomOut);
			View btnZoomAuto = view.findViewById(R.id.btnZoomAuto);
			View ptselectPanel = view.findViewById(R.id.ptselect_panel);
			View simplecompass = view.findViewById(R.id.simplecompass);
			if (btnZoomIn != null)
				btnZoomIn.setOnClickListener(listener);
			if (btnZoomAll != null)
				btnZoomAll.setOnClickListener(listener);
			if (btnZoomOut != null)
				btnZoomOut.setOnClickListener(listener);
			if (btnZoomAuto != null)
				btnZoomAuto.setOnClickListener(listener);
			if (ptselectPanel != null)
				ptselectPanel.setVisibility(View.GONE);
			if (simplecompass != null)
				simplecompass.setVisibility(View.GONE);
			
			List<String> txtunitsdxf = new ArrayList<String>();
			txtunitsdxf.add(getString(R.string.dxf_linearunit_feet));
			txtunitsdxf.add(getString(R.string.dxf_linearunit_meter));
			txtunitsdxf.add(getString(R.string.dxf_linearunit_usfeet));
			SpinnerUtils.setItems(activityHost.getBaseActivity(), ctrl_LinearUnit, txtunitsdxf, null);		
			// Index 1 selects metres by default.
			SpinnerUtils.selectPosition(ctrl_LinearUnit, 1);
			
			List<String> txtscalefactors = new ArrayList<String>();
			txtscalefactors.add("0.001");
			txtscalefactors.add("0.01");
			txtscalefactors.add("0.1");
			txtscalefactors.add("1.0");
			txtscalefactors.add("10.0");
			txtscalefactors.add("100.0");
			txtscalefactors.add("1000.0");
			SpinnerUtils.setItems(activityHost.getBaseActivity(), ctrl_ScaleFactor, txtscalefactors, null);
			// Index 3 selects a scale factor of "1.0" by default.
			SpinnerUtils.selectPosition(ctrl_ScaleFactor, 3);
		}
		if (preview != null)
		{
			// The preview gets whatever drawing is set at this point, so a file loaded after this
			// call is not passed to it here.
			preview.setPreview(drawing);
			if (preview.getScene() != null) 
				preview.getScene().setListener(mapChangeListener);
			preview.zoomAll();
			preview.setAction(DrawPanelViewBase.TouchAction.SelectDrawingEntity, this);
		}
		initialized = false;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requires onCreateView to have set preview, and re-fits the view to its contents on every
		// resume.
		preview.zoomAll();
	}
}
