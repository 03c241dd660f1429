/*
 * Previews the shapefile named in the "FilePath" intent extra and imports it into a chosen
 * feature-set repository, feature set and CAD layer. onCreate binds the views and calls
 * loadData(true). That call fills the reference-system and layer spinners, then, under a progress
 * dialog, loads the repositories and runs a preview pass of ShapefileImporter in mode 2, keeping
 * its params in importInfo; onComplete then fills the repository spinner and the info labels. The
 * import button validates importInfo against the selected repository and feature set, then builds
 * a mode 1 params object and runs an ImportTask. Index 0 of the repository and feature-set
 * spinners stands for "new", so real entries are offset by one.
 */
package com.bratania.gis.imp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.activity.CoordHolder;
import app.coord.PooledBlhCoord;
import app.files.Point3D;
import app.gis.util.GisFeatureSets;
import app.project.MainController;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cad.model.CadDocument;
import cad.model.Layer;
import cad.model.LayerManager;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.CADLayersActivity;
import com.bratania.cube.v5.R;
import com.bratania.cubedata.gis.datastruct.FeatureSetRepository;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.gis.ui.SelectGISFeatureSetRepositoryActivity;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.data.PointLayer;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GISImportActivity extends GeoBaseActivity {

    @BindView(R.id.spn_repo_to_import)
    GeoDropDownSpinner spnRepoNames;
    @BindView(R.id.spn_featset_to_apply)
    GeoDropDownSpinner spnFeatSetNames;
    @BindView(R.id.spn_dstlayer)
    GeoDropDownSpinner spnLayerNames;
    @BindView(R.id.tv_geomtype)
    TextView tvGeomType;
    @BindView(R.id.tv_gis_itemcount)
    TextView tvItemCount;
    @BindView(R.id.tv_gis_dbffound)
    TextView tvDBFFound;
    @BindView(R.id.spn_refsys)
    GeoDropDownSpinner spnRefSys;

    /**
     * Static, so one instance and its two scratch objects are reused across every call and every
     * activity instance. It feeds latitude, longitude and height through the
     * CoordinateSystemManager singleton into grid coordinates, and it always returns true.
     */
    private static final ShapefileImporter.CoordinateListener coordTransform = new ShapefileImporter.CoordinateListener() {

        private final PooledBlhCoord blh = new PooledBlhCoord();
        private final CoordHolder holder = new CoordHolder();

        @Override
        public boolean convert(double latDeg, double lonDeg, double hm, Point3D out) {
            blh.setLatitude(latDeg);
            blh.setLongitude(lonDeg);
            blh.setAltitude(hm);
            CoordinateSystemManager.getInstance().convertBlhToXyh(blh.getLatitude(), blh.getLongitude(), blh.getAltitude(), holder, null);
            // The axes are swapped on output: the holder's Y becomes xCoord and its X becomes
            // yCoord, while height maps straight to zCoord.
            out.xCoord = holder.getY();
            out.yCoord = holder.getX();
            out.zCoord = holder.getH();
            return true;
        }
    };

    /**
     * Compared against "****WGS****" when importing, with equals called on it directly, so it must
     * be non-null before the import button runs.
     */
    String refSys;

    // cose interne e cose di appoggio
    private MainController project;
    /**
     * Session document of the main controller; its root lookup supplies the layer list and the
     * root and minimum layer ids.
     */
    private CadDocument layerSource;
    /**
     * Filled inside the loading callback; repository spinner index i maps to repos.get(i - 1).
     */
    private List<FeatureSetRepository> repos;
    private String filePath;
    /**
     * Result of the mode 2 preview pass; it stays null until prepareImport has run, and the import
     * button treats null as a failed read.
     */
    private ShapefileImporter.ImportParams importInfo = null;

    /**
     * Rebuilds the layer spinner with each layer's name as label and its id as value. With
     * selectLast false, the previous selection is kept if that id still exists. Otherwise, or when
     * selectLast is true, the root layer is selected; for example, if layer "7" was deleted in the
     * layer editor, selectByValue fails and the root becomes selected.
     */
    private void populateLayerNames(boolean selectLast) {
        Layer theLayer, layer;
        String initialValue = selectLast ? "" : spnLayerNames.getSelectedValue();
        String foundValue = "";

        LayerManager lookup = layerSource.getRootLookup();
        Iterator<Layer> it = lookup.getLayers().iterator();

        spnLayerNames.clear();
        while (it.hasNext()) {
            theLayer = it.next();
            spnLayerNames.addEntry(theLayer.name, String.valueOf(theLayer.id));
        }
        if (!initialValue.isEmpty()) {
            if (spnLayerNames.selectByValue(initialValue))
                foundValue = initialValue;
        }
        if (foundValue.isEmpty()) {
            layer = lookup.getRoot();
            spnLayerNames.selectByValue(String.valueOf(layer.id));
        }
    }

    /**
     * Feature-set index 0 is the "automatic from DBF" item, so it yields null, as does having no
     * repository selected. Spinner index 2, for example, returns repo.getEntry(1).
     */
    private FeatureSetRepository.FeatureSetEntry getSelectedFeatSet() {
        FeatureSetRepository.FeatureSetEntry info = null;

        FeatureSetRepository repo = getSelectedRepo();
        if (repo != null) {
            int sel = spnFeatSetNames.getSelectedIndex();
            if (sel > 0) {
                info = repo.getEntry(sel - 1);
            }
        }

        return info;
    }

    private long getSelectedLayerId() {
        // The selected value must parse as a long, or Long.parseLong throws; a negative id is
        // replaced by the root lookup's minimum id.
        long id = Long.parseLong(spnLayerNames.getSelectedValue());
        if (id < 0)
            id = layerSource.getRootLookup().getMinId();
        return id;
    }

    private FeatureSetRepository getSelectedRepo() {
        int iRepoIdx = spnRepoNames.getSelectedIndex();
        // With three repositories, index 3 returns repos.get(2), while index 0, the "new
        // repository" item, returns null.
        return iRepoIdx > 0 ? repos.get(iRepoIdx-1) : null;
    }

    /**
     * With prepareImport true (first load), it reads the file path, resets the reference-system
     * spinner, selects the root layer and runs the preview. With false, as after editing
     * repositories, it only reloads the repositories and refills their spinner, and the existing
     * importInfo is kept.
     */
    private void loadData(final boolean prepareImport) {

        if (prepareImport) {
            filePath = getIntent().getStringExtra("FilePath");
        }

        final boolean pfuInitialLoad = prepareImport;

        LongOpDialog.ProgressCallback progressCallback = new LongOpDialog.ProgressCallback() {
            @Override
            public void run() {
                // Loading work stays in run and widget updates stay in onComplete, which follows
                // it.
                GISImportActivity.loadRepos(GISImportActivity.this);
                if (pfuInitialLoad)
                    GISImportActivity.prepareImport(GISImportActivity.this);
            }

            @Override
            public void onComplete() {
                GISImportActivity.populateRepoSpinner(GISImportActivity.this);
                if (pfuInitialLoad) {
                    GISImportActivity.updateImportInfo(GISImportActivity.this);
                }
            }


            // Cancellation and errors are ignored, leaving spinners and labels as they were.
            public void onCancelled() {
            }

            @Override
            public void onError() {
            }
        };

        if (prepareImport) {

            spnRefSys.clear();
            // The two sentinel values are the keys compared later; JOB is the default selection.
            spnRefSys.addEntry(getString(R.string.gis_import_refsys_wgs84), "****WGS****");
            spnRefSys.addEntry(getString(R.string.gis_import_refsys_asjob), "****JOB****");
            spnRefSys.selectByValue("****JOB****");

            // Layers must be in place before the dialog starts, because prepareImport reads
            // getSelectedLayerId for its folderId.
            populateLayerNames(true);
        }

        LongOpDialog.showMessage(this, getString(R.string.string_loading_data), progressCallback, false, true);
    }

    /**
     * The static helpers take the activity explicitly so the anonymous callback can call them.
     */
    static void loadRepos(GISImportActivity that) {
        that.repos = GisFeatureSets.loadFeatureSets(that, true);
    }

    static void populateRepoSpinner(GISImportActivity that) {
        that.spnRepoNames.reset();
        that.spnRepoNames.addItem(that.getString(R.string.gis_data_import_newrepo));
        for (int i = 0; i < that.repos.size(); i++) {
            that.spnRepoNames.addEntry(that.repos.get(i).getName(), String.valueOf(i + 1));
        }
        // With three repositories there are four items, so index 1 selects repos.get(0); with
        // none, only the "new repository" item remains, at index 0.
        if (that.spnRepoNames.getItemCount() > 1) {
            that.spnRepoNames.setSelectedIndex(1);
        } else {
            that.spnRepoNames.setSelectedIndex(0);
        }
    }

    /**
     * Runs the importer in mode 2 on the file and the selected layer id. The same params object is
     * kept as importInfo, and its geometryType, featureCount, dataLoaded and importedLayer fields
     * are what updateImportInfo and the import button read afterwards.
     */
    static void prepareImport(GISImportActivity that) {

        MainController mainController = MainController.getInstance();
        PointLayer prjData = PointLayer.getInstance();

        ShapefileImporter.ImportParams params = new ShapefileImporter.ImportParams();

        params.mode = 2;
        params.context = that;
        params.dataManager = mainController;
        params.projectData = prjData;
        params.filePath = that.filePath;
        params.targetType = 2;
        params.folderId = that.getSelectedLayerId();

        ShapefileImporter.importShapefile(params, "");

        that.importInfo = params;
    }

    static void updateImportInfo(GISImportActivity that) {

        String s;

        // A null preview shows the Invalid geometry label, a count of 0 and "no" for DBF data.
        if (that.importInfo != null) {
            s = ShapeType.label(that.importInfo.geometryType);
            that.tvGeomType.setText(s);
            that.tvItemCount.setText(String.valueOf(that.importInfo.featureCount));
            that.tvDBFFound.setText(that.importInfo.dataLoaded ? R.string.opt_yes : R.string.opt_no);
        } else {
            s = ShapeType.label(ShapeType.Invalid);
            that.tvGeomType.setText(s);
            that.tvItemCount.setText(String.valueOf(0));
            that.tvDBFFound.setText(R.string.opt_no);
        }
    }

    @OnClick
    void OnEditReposClicked() {
        Intent intent = new Intent();
        intent.setClass(this, SelectGISFeatureSetRepositoryActivity.class);
        // Request code 2; an OK result reloads only the repositories, without re-reading the
        // shapefile.
        startTrackedActivity(intent, 2, new ActivityResultHandler() {
            @Override
            public void onOkResult(Intent data) {
                loadData(false);
            }
        });
    }

    @OnClick
    void OnEditLayersClicked() {
        Intent intent = new Intent(getApplicationContext(), CADLayersActivity.class);
        // Mode 2 and the current layer id go to the layer editor under request code 1; an OK
        // result refills the layers while keeping the selection when it still exists.
        intent.putExtra("ActivityMode", 2);
        intent.putExtra("LayerID", getSelectedLayerId());
        startTrackedActivity(intent, 1, new ActivityResultHandler() {
            @Override
            public void onOkResult(Intent data) {
                populateLayerNames(false);
            }
        });
    }

    @OnClick
    void OnBtnBackClicked() {
        // Back, both the button and the hardware key, ends the same way as cancel:
        // RESULT_CANCELED, then finish.
        OnBtnCancelClicked();
    }

    @OnClick
    void OnBtnCancelClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick
    void OnBtnImportClicked() {
        // The checks run in order: no preview, then an Invalid geometry type, and only when DBF
        // data was loaded, the repository checks. A predefined repository cannot receive a new
        // feature set. An existing feature set must list the file's geometry type and match the
        // structure of the preview's first entry.
        boolean doImport = true;
        String errMsg = "";

        if (importInfo == null) {
            errMsg = getString(R.string.gis_err_shpfilereadfailed);
        } else if (importInfo.geometryType == ShapeType.Invalid) {
            errMsg = getString(R.string.gis_err_invalidshpgeomtype);
        } else if (importInfo.dataLoaded) {
            FeatureSetRepository repo = getSelectedRepo();
            if (repo != null) {                                             // importa su repo esistente
                FeatureSetRepository.FeatureSetEntry fsInfo = getSelectedFeatSet();
                if (fsInfo == null) {                                       // importa con nuovo feat.set.
                    if (repo.isPredefined()) {                              // (non se predef)
                        doImport = false;
                        errMsg = getString(R.string.gisrepo_ispredefined_cannotadddata);
                    }
                } else {                                                    // importa su feat.set. esistente
                    // controlla compatibilità del georef!
                    boolean geoRefOk = false;
                    // For example, a feature set listing Point and MultiPoint rejects a Polygon
                    // file, because no element matches.
                    for (ShapeType stype : fsInfo.geometryTypes) {
                        if (stype == importInfo.geometryType) {
                            geoRefOk = true;
                            break;
                        }
                    }
                    if (!geoRefOk) {
                        doImport = false;
                        errMsg = getString(R.string.gis_err_geomtype_featsetnotcompatible);
                    } else {                                                // georef ok
                        // controlla la struttura dei dati!
                        FeatureSetRepository.FeatureSetEntry entry = importInfo.importedLayer.getEntry(0);
                        if (!fsInfo.featureSet.sameStructure(entry.featureSet, true)) {
                            doImport = false;
                            errMsg = getString(R.string.gis_err_datafields_notcompatible);
                        }
                    }
                }
            }
        }

        // This check is what stops the first two cases, which set errMsg but leave doImport true.
        if (!errMsg.isEmpty()) {
            doImport = false;
            showToastText(errMsg, false);
        }

        if (doImport) {
            MainController mainController = MainController.getInstance();
            PointLayer prjData = PointLayer.getInstance();
            ShapefileImporter.ImportParams params = new ShapefileImporter.ImportParams();
            String poiId;
            boolean existingRepo, existingFsInfo;

            FeatureSetRepository repo = getSelectedRepo();
            existingRepo = repo != null;                                        // importa su repo esistente?
            // With no repository selected, the preview's importedLayer becomes the target, and
            // with no feature set selected, its first entry; the two flags tell ImportTask which
            // case applies.
            if (!existingRepo)
                repo = importInfo.importedLayer;
            FeatureSetRepository.FeatureSetEntry fsInfo = getSelectedFeatSet(); // importa su featset esistente?
            existingFsInfo = fsInfo != null;
            fsInfo = existingFsInfo ? fsInfo : importInfo.importedLayer.getEntry(0);
            // Each import gets a fresh random UUID, which is passed to ImportTask.
            poiId = UUID.randomUUID().toString();

            // Mode 1 here is the real import, while the preview pass used mode 2.
            params.mode = 1;
            params.context = this;
            params.dataManager = mainController;
            params.projectData = prjData;
            params.filePath = filePath;
            params.targetType = 2;
            params.layerInfo = repo;
            params.dataTable = fsInfo.featureSet;
            params.folderId = getSelectedLayerId();
            // The default system is used unless WGS was chosen, in which case the sentinel string
            // itself is stored; the coordinate listener is attached either way.
            params.coordinateSystem = ShapefileImporter.ImportParams.DEFAULT_COORDINATE_SYSTEM;
            params.listener = coordTransform;
            if (refSys.equals("****WGS****"))
                params.coordinateSystem = refSys;

            ImportTask dataLoadTask = new ImportTask(this, params, poiId, existingRepo, existingFsInfo);
            LongOpDialog.showMessage(this, getString(R.string.string_loading_data), dataLoadTask, false, true);
        }
    }

    @Override
    public void onBackPressed() {
        OnBtnBackClicked();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The controller and its session are fetched before super.onCreate, so layerSource is set
        // before any view work.
        project = MainController.getInstance();
        PointLayer.getInstance();
        layerSource = project.getSession();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gis_import);
        // Binding must come before the listener calls below, since the spinner fields are null
        // until then.
        ButterKnife.bind(this, getWindow().getDecorView());

        spnRepoNames.setListener(new SpinnerResetListener(this));
        spnFeatSetNames.setListener(new NoOpSpinnerListener(this));
        spnRefSys.setListener(new SpinnerSelectionListener(this));

        loadData(true);
    }

    /**
     * Puts the "automatic from DBF" item first, then every feature set of the selected repository
     * with value i + 1, and selects the first real feature set if there is one. With "new
     * repository" selected, only the automatic item remains, at index 0.
     */
    static void populateFeatSetSpinner(GISImportActivity that) {
        FeatureSetRepository repo = that.getSelectedRepo();

        that.spnFeatSetNames.reset();
        that.spnFeatSetNames.addItem(that.getString(R.string.gis_data_import_autofeatsetfromdbf));
        if (repo != null) {
            int featSetsCount = repo.getEntryCount();
            for (int i = 0; i < featSetsCount; i++) {
                FeatureSetRepository.FeatureSetEntry featset = repo.getEntry(i);
                that.spnFeatSetNames.addEntry(featset.featureSet.getName(), String.valueOf(i + 1));
            }
        }

        if (that.spnFeatSetNames.getItemCount() > 1) {
            that.spnFeatSetNames.setSelectedIndex(1);
        } else {
            that.spnFeatSetNames.setSelectedIndex(0);
        }
    }
}
