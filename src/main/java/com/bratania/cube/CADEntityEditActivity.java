/*
 * Edits one CAD entity of the current session, found by the LNG_ENTITYID extra. Layer, color and
 * line type are set on the entity as soon as their picker activities return a valid result. Name,
 * the polyline closed flag and image quality are written only when OK is pressed. OK also returns
 * the entity id to the caller and, when auto-commit is on, saves the entity to the database. The
 * GIS button hands an options record to the attributes screen through GlobalObjRefsMgr, and
 * onActivityResult reads it back under the same key.
 */
package com.bratania.cube;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.gis.ui.EnterGISAttributesActivity;
import com.bratania.calibration.fragment.EditTextUtils;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;

import app.activity.License;
import app.coord.PooledBlhCoord;
import app.files.Point3D;
import app.graphics.ColorSelection;
import app.gis.util.GisFeatureSets;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import app.util.GridConverter;

import cad.model.CadDocument;
import cad.model.CadEntitiesTable;
import cad.model.Entity;
import cad.model.ImageObject;

import gis.attribute.PolylineAttributeStore;

import util.CoordOriginWriter;

public class CADEntityEditActivity extends GeoBaseActivity {
    /**
     * This is the session's own entity, not a copy. Picker changes stay on it even if the user
     * then presses Cancel.
     */
    private Entity entity;
    /**
     * The code treats 2 as a polyline and 5 as an image when it decides which options to show and
     * apply.
     */
    private int entityType;
    private boolean autoCommit;

    /**
     * Used as the name when OK is pressed with a blank name field.
     */
    private String originalName;
    /**
     * Stops refreshes after the first fill from overwriting the user's unsaved name and
     * closed-flag edits.
     */
    private boolean viewsFilled;

    private CadDocument cadDocument;
    private CadEntitiesTable entityTable;

    @BindView(R.id.cbPlineClosed)  CheckBox     cbPlineClosed;
    @BindView(R.id.etName)  EditText     etName;
    @BindView(R.id.llMapOpacity)  LinearLayout llMapOpacity;
    @BindView(R.id.sbMapOpacity)  SeekBar      sbMapOpacity;
    @BindView(R.id.tvColor)  TextView     tvColor;
    @BindView(R.id.tvLayer)  TextView     tvLayer;
    @BindView(R.id.tvLineType)  TextView     tvLineType;

    /**
     * Reloads the controls from the entity. It runs after each accepted picker result so the
     * screen matches changes already applied. Name and closed flag are loaded on the first fill only.
     */
    private void refreshViews() {
        if (!viewsFilled) {
            etName.setText(entity.getName());
        }
        tvLayer.setText(entity.getLayer().name);
        // The entity fills a ColorSelection, and that color becomes the swatch background.
        ColorSelection colorSelection = new ColorSelection();
        entity.fillStyle(colorSelection);
        tvColor.setBackgroundColor(colorSelection.getColor());
        tvLineType.setText(CoordOriginWriter.getLineTypeName(this, entity.getLineTypeId()));
        if (!viewsFilled) {
            cbPlineClosed.setChecked(entity.isClosed());
        }
        viewsFilled = true;

        // Type 5 entities are images
        ImageObject imageObjectX = entityType == 5 ? ((ImageObject) entity) : null;
        // Unlike the name, opacity is reloaded on every refresh. A picker result therefore resets
        // an unsaved seek bar change to the stored quality.
        if (imageObjectX != null) {
            sbMapOpacity.setProgress(imageObjectX.getQuality());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (requestCode) {
        case 1: // Layers
            // The layer case does not check resultCode. A missing LayerID reads as -1 and is
            // rejected by the check for 0 or above.
            long idL = data.getLongExtra("LayerID", -1);
            if (idL >= 0) {
                entity.setLayerId(idL);
                refreshViews();
            }
            break;
        case 2: // Colors
            if (resultCode == Activity.RESULT_OK) {
                int cid = data.getIntExtra("COLORACI", -1);
                if (cid >= 0) {
                    entity.setColorId(cid);
                    refreshViews();
                }
            }
            break;
        case 3: // LineTypes
            if (resultCode == Activity.RESULT_OK) {
                // A missing LTYPEID reads as -2, and GridConverter.isValidLineType decides whether
                // it is applied.
                int tid = data.getIntExtra("LTYPEID", -2);
                if ( GridConverter.isValidLineType(tid) ) {
                    entity.setLineTypeId(tid);
                    refreshViews();
                }
            }
            break;
        case 4: // GIS Attributes
            // The record is fetched under the key used at launch whatever the result. Attributes
            // are stored only for RESULT_OK with a professional license and a record present. The
            // entity id is written into the record again before storing.
            EnterGISAttributesActivity.AttributesOptions attrOpt = (EnterGISAttributesActivity.AttributesOptions) GlobalObjRefsMgr.requireInstance().take("GISAttributesOptionRec");
            if (resultCode == Activity.RESULT_OK && License.isProfLicense() && attrOpt != null) {
                attrOpt.entityId = entity.getEntityId();
                PolylineAttributeStore.storeAttributes(attrOpt, false);
            }
            break;
        }
    }

    @OnClick ( R.id.btn_cancel) void OnBtnCancelClicked() {
        finish();
    }

    @OnClick ( R.id.btn_gisdata) void OnBtnGISDataClicked() {
        // Entities with no GIS geometry type stop here with a toast.
        ShapeType shapeType = GisFeatureSets.geometryTypeOf(entity);
        if (shapeType == ShapeType.Invalid) {
            showToastText("Error: unsupported entity type", false);
            return;
        }
        Point3D     centroid = entity.getCentroid();
        PooledBlhCoord blh = new PooledBlhCoord();
        // The coordinates are passed as y, x, z. The same crossing appears below, where locationY
        // gets xCoord and locationX gets yCoord. Changing one place without the other changes
        // which axis each field holds.
        CoordinateSystemManager.getInstance().convertXyhToBlh(centroid.yCoord, centroid.xCoord, centroid.zCoord, blh, null);
        double lat = blh.getLatitude();
        double lng = blh.getLongitude();
        double ako = blh.getAltitude();
        long entityId = entity.getEntityId();
        String entityName = entity.getName();

        // A one-element array receives the repository index from resolveRepository. Only result 3
        // continues. Result 1 shows error 1, and any other result shows error 2.
        int repoIndex[] = new int[1];
        switch( EnterGISAttributesActivity.resolveRepository(this, shapeType, repoIndex) ){
        case 3:
            break;
        case 1:
            EnterGISAttributesActivity.showRepoError(this, 1);
            return;
        default:
            EnterGISAttributesActivity.showRepoError(this, 2);
            return;
        }

        Intent intent  = new Intent();
        intent.setClass(this, EnterGISAttributesActivity.class);
        EnterGISAttributesActivity.AttributesOptions attrOpt = new EnterGISAttributesActivity.AttributesOptions();
        attrOpt.entityType = shapeType;
        attrOpt.repoIndex = repoIndex[0];
        attrOpt.entityId = entityId;
        attrOpt.entityName = entityName;
        attrOpt.repoName = "";
        attrOpt.locationY = centroid.xCoord;
        attrOpt.locationX = centroid.yCoord;
        attrOpt.locationZ = centroid.zCoord;
        attrOpt.pointX = lat;
        attrOpt.pointY = lng;
        attrOpt.pointZ = ako;
        // The record is stored under the key that case 4 of onActivityResult reads, and the launch
        // uses request code 4.
        GlobalObjRefsMgr.requireInstance().put("GISAttributesOptionRec",attrOpt);
        startActivityForResult(intent, 4);
    }

    @OnClick ( R.id.btn_ok) void OnBtnOkClicked() {
        // The name is trimmed first, so an entry of "   " counts as empty and keeps originalName.
        String iName = EditTextUtils.readTrimmed(etName);
        if (iName.isEmpty()) {
            iName = originalName;
        }
        // Only polylines take the checkbox value. Every other type keeps its current closed flag.
        boolean plineClosed = entity.isClosed();
        // Type 2 entities are polylines
        if (entityType == 2){
            plineClosed = cbPlineClosed.isChecked();
        }
        // For an image below version 5, the seek bar is ignored and quality is set to 100.
        int iqValue = 100;
        ImageObject imageObjectX = entityType == 5 ? ((ImageObject) entity) : null;
        if (imageObjectX !=null && License.isVersionAtLeast(5)) {
            iqValue = sbMapOpacity.getProgress();
        }
        // Commit values to entity
        entity.setName(iName);
        entity.setClosed(plineClosed);
        if (imageObjectX != null) {
            imageObjectX.setQuality(iqValue);
        }
        // Return commit to caller
        Intent backIntent = new Intent();
        // The caller's own extras are copied back, with LNG_ENTITYID added to them.
        Bundle bn = getIntent().getExtras();
        if (bn != null) {
            backIntent.putExtras(bn);
        }
        backIntent.putExtra("LNG_ENTITYID",entity.getEntityId());
        // The result is set before finish(), so the caller receives RESULT_OK with this intent.
        setResult(Activity.RESULT_OK,backIntent);
        // Commit to database
        if (autoCommit) {
            // Runs when AUTOCOMMITTODB is true or absent, since it defaults to true.
            // A stored entity is written back (the id check alone wrote nothing).
            if (cadDocument.hasValidId(entity))
                entity.saveToDatabase();
        }
        finish();
    }

    @OnClick ( R.id.tvColor) void OnColorClicked() {
        // Each picker gets the entity's current value. Its request code selects the matching case
        // in onActivityResult.
        Intent intent = new Intent(this, ChooseCADColorActivity.class);
        intent.putExtra("COLORACI",entity.getColorId());
        startActivityForResult(intent,2);
    }

    @OnClick ( R.id.tvLayer) void OnLayerClicked() {
        Intent intent = new Intent(this, CADLayersActivity.class);
        intent.putExtra("LayerID", entity.getLayerId());
        // ActivityMode 2 is passed to CADLayersActivity together with the current layer id.
        intent.putExtra("ActivityMode", 2);
        startActivityForResult(intent,1);
    }

    @OnClick ( R.id.tvLineType) void OnLineTypeClicked() {
        Intent intent = new Intent(this, ChooseCADLineTypeActivity.class);
        intent.putExtra("LTYPEID",entity.getLineTypeId());
        startActivityForResult(intent,3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The session and its entity table are fetched before super.onCreate and are used below to
        // find the entity.
        cadDocument = MainController.getInstance().getSession();
        entityTable = cadDocument.getEntityList();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cad_entity_edit);

        // Binding must come after setContentView and before refreshViews, which uses the bound
        // fields.
        ButterKnife.bind(this, getWindow().getDecorView());

        // Retrieve the entity to edit
        Intent intent = getIntent();
        long entityId = intent.getLongExtra("LNG_ENTITYID",-1);
        entity = entityTable.findEntityById(entityId);
        entityType = entity.getType();
        // A missing AUTOCOMMITTODB extra counts as true.
        autoCommit = intent.getBooleanExtra("AUTOCOMMITTODB", true);
        originalName = entity.getName();
        // HIDE/SHOW POLYLINE OPTION
        ProjectManager.getInstance();
        LinearLayout llPolyline = findViewById(R.id.l_plineoptions);
        // Polyline options need version 4 or later and type 2. Image options need version 5 or
        // later and type 5. GIS needs version 4 or later and a professional license.
        if (!License.isVersionAtLeast(4) || entityType != 2) {
            llPolyline.setVisibility(View.GONE);
        }
        // HIDE/SHOW IMAGE OPTIONS
        LinearLayout llImage = findViewById(R.id.l_imageoptions);
        if (!License.isVersionAtLeast(5) || entityType != 5) {
            llImage.setVisibility(View.GONE);
        }
        // HIDE/SHOW GIS INFO OPTION
        LinearLayout llGIS = findViewById(R.id.l_gis);
        if (!License.isVersionAtLeast(4) || !License.isProfLicense()) {
            llGIS.setVisibility(View.GONE);
        }
        // Fill UI values
        refreshViews();
    }
}
