/*
 * Presents a single-page menu of CAD tools and routes each choice to its activity. loadItems
 * builds the six menu entries, each pairing a MenuItemType with a label string and an icon, and
 * createItemListener supplies the SettingsCommandListener that receives the chosen type. Every
 * handled choice starts the target activity and then finishes this page. Five of them forward the
 * launching intent's "$_ACTIVE_REFS_$" extra, while the point library gets the active project's
 * global object reference instead.
 */
package com.bratania.CAD;

import android.content.Intent;
import android.os.Bundle;

import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.CADEntityListActivity;
import com.bratania.cube.CADLayersActivity;
import com.bratania.cube.ClickDebouncer;
import com.bratania.cube.CoordSystemInfo;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.NavigationBarSinglePage;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectImportRasterImageActivity;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.PointSelectMode;

import app.project.MainController;
import app.refs.GlobalObjRefsMgr;

import java.util.ArrayList;

public class ActivitySettings extends NavigationBarSinglePage {

    /**
     * Handles menu selections: onAction switches on the entry's MenuItemType and does not use
     * buttonIndex. A type without a case falls to default, does nothing and leaves the page open.
     */
    protected class SettingsCommandListener extends ClickDebouncer {
        public SettingsCommandListener(GeoBaseActivity activity) {
            super(activity);
        }
        @Override
        public void onAction(MenuItemType type, int buttonIndex) {
            switch (type) {
                case cmdCadTools_CadLayers:
                {
                    Intent intent = new Intent(ActivitySettings.this, CADLayersActivity.class);
                    // Copies the reference string from the intent that opened this page, so the
                    // next activity works on the same objects; a missing extra is passed on as
                    // null.
                    intent.putExtra("$_ACTIVE_REFS_$", getIntent().getStringExtra("$_ACTIVE_REFS_$"));
                    startActivity(intent);
                    finish();
                } break;
                case cmdCadTools_CadEntities:
                {
                    Intent intent = new Intent(ActivitySettings.this, CADEntityListActivity.class);
                    intent.putExtra("$_ACTIVE_REFS_$", getIntent().getStringExtra("$_ACTIVE_REFS_$"));
                    startActivity(intent);
                    finish();
                } break;
                case cmdCadTools_PointLibrary:
                {
                    // Invalid is sent as the PointLibraryFlag value, along with HideSelFromCAD set
                    // to true and an empty ExtraParam.
                    PointSelectMode type2 = PointSelectMode.Invalid;
                    // pass the active project to the point list by its global object reference
                    MainController controller = MainController.getInstance();
                    // The reference is looked up outside the try, so it is still available to the
                    // error log if the launch throws.
                    String objRef = GlobalObjRefsMgr.getInstance().getObjectRef(controller);
                    try {
                        Intent intent = new Intent(ActivitySettings.this, NewPointListActivity.class);
                        intent.putExtra("GlobalObjRefOfActivePrj", objRef);
                        intent.putExtra("PointLibraryFlag", type2.getValue());
                        intent.putExtra("HideSelFromCAD", true);
                        intent.putExtra("ExtraParam", "");
                        startActivity(intent);
                    } catch (Exception e) {
                        // A failed launch goes to ExceptionLogger along with the reference; the
                        // page finishes in either case.
                        ExceptionLogger.logError(e, objRef);
                    }
                    finish();
                } break;
                case cmdCadTools_Pointer:
                {
                    Intent intent = new Intent(ActivitySettings.this, ActivitySettingsPointer.class);
                    intent.putExtra("$_ACTIVE_REFS_$", getIntent().getStringExtra("$_ACTIVE_REFS_$"));
                    startActivity(intent);
                    finish();
                } break;
                case cmdCadTools_OSNAPSettings:
                {
                    Intent intent = new Intent(ActivitySettings.this, ActivityOSNAPSettings.class);
                    intent.putExtra("$_ACTIVE_REFS_$", getIntent().getStringExtra("$_ACTIVE_REFS_$"));
                    startActivity(intent);
                    finish();
                } break;
                case MENU_TYPE_PROJECT_IMPORT_RASTER: //导入栅格图片
                {
                    Intent intent = new Intent(ActivitySettings.this, ProjectImportRasterImageActivity.class);
                    intent.putExtra("$_ACTIVE_REFS_$", getIntent().getStringExtra("$_ACTIVE_REFS_$"));
                    startActivity(intent);
                    finish();
                } break;
                default:
                    break;
            }
        }
    }

    /**
     * Called by the base page to obtain its item listener; returning the inner class means menu
     * taps are handled by onAction above.
     */
    @Override
    protected ClickDebouncer createItemListener(GeoBaseActivity activity) {
        return new ActivitySettings.SettingsCommandListener(activity);
    }

    @SuppressWarnings("unused")
    @OnClick
    protected void onBack() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place while the base class's
        // creation runs.
        useTopBar = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContent() {
        finish();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_minicad_tools);
    }

    /**
     * Builds the entries in display order; each stores its command in fitState, its label string
     * in mode and its icon drawable in zone. ListAddHelper.addItem receives the filled item and
     * returns the object that the next entry's fields are written to. The sixth and last entry is
     * appended directly with options.add instead.
     */
    @Override
    protected ArrayList<CoordSystemInfo> loadItems() {
        ArrayList<CoordSystemInfo> options = new ArrayList<>();
        CoordSystemInfo item;
        item = new CoordSystemInfo();
        item.fitState = MenuItemType.cmdCadTools_CadLayers;
        item.mode = R.string.btn_minicad_tools_layers;
        item.zone = R.drawable.cad_layers;
        item = ListAddHelper.addItem(options, item);
        item.fitState = MenuItemType.cmdCadTools_CadEntities;
        item.mode = R.string.btn_minicad_tools_entities;
        item.zone = R.drawable.cad_entity_list;
        item = ListAddHelper.addItem(options, item);
        item.fitState = MenuItemType.cmdCadTools_PointLibrary;
        item.mode = R.string.btn_minicad_tools_points;
        item.zone = R.drawable.btnptlist;
        item = ListAddHelper.addItem(options, item);
        item.fitState = MenuItemType.cmdCadTools_Pointer;
        item.mode = R.string.btn_minicad_tools_pointer;
        item.zone = R.drawable.correcting_new;
        item = ListAddHelper.addItem(options, item);
        item.fitState = MenuItemType.cmdCadTools_OSNAPSettings;
        item.mode = R.string.btn_minicad_tools_osnap_settings;
        item.zone = R.drawable.config_sensors;
        item = ListAddHelper.addItem(options, item);
        item.fitState = MenuItemType.MENU_TYPE_PROJECT_IMPORT_RASTER;
        item.mode = R.string.main_menu_project_import_raster;
        item.zone = R.drawable.raster_input_bratania;
        options.add(item);

        return options;
    }
}
