/*
 * Runs a settings screen for the map provider, map opacity, rotating the map by compass and the
 * WMS ita server layers. onCreate fills the widgets from the SystemConfig and WmsConfig singletons
 * and then calls updateWmsLayerViews. The OK handler writes the widgets back to both configs and
 * saves them. Every other way out sends finish() with resultCode still RESULT_CANCELED, and
 * finish() then reloads WmsConfig. That reload throws away WMS edits that exist only in memory,
 * such as the default layers seeded on open or the checkbox toggle.
 */
package com.bratania.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import app.activity.AppHelper;
import app.activity.License;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.config.MapProvider;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.config.WmsConfig;
import com.bratania.cube.v5.R;
import com.bratania.wms.WmsServerStore;
import com.bratania.wmslib.VisibleLayerRec;
import com.bratania.wmslib.WmsServerRec;
import device.DeviceFamily;

public class MapProviderConfigActivity extends GeoBaseActivity
{
    /**
     * Starts as canceled, so a finish() that does not pass through OnBtnOkClicked reloads
     * WmsConfig. OnBtnOkClicked is the only place that sets RESULT_OK.
     */
    private int resultCode = RESULT_CANCELED;

    @BindView(R.id.spinner_maps_provider)
    GeoDropDownSpinner spinner_mapsprovider;
    @BindView(R.id.ll_mapopacity)
    LinearLayout llMapOpacity;
    @BindView(R.id.sb_opacitylevel)
    SeekBar sbMapOpacity;
    @BindView(R.id.ll_maprotation)
    LinearLayout llMapRotation;
    @BindView(R.id.cb_rotmapbycompass)
    CheckBox cbRotateMapByCompass;

    /**
     * Shows the WMS ita block only when the italianSpecific flag is set and the server record with
     * the fixed GUID exists. It then copies the enable flag, opacity and layer choices from
     * WmsConfig into the views.
     */
    private void updateWmsLayerViews()
    {
        WmsServerStore wstore = WmsServerStore.getInstance();
        WmsConfig wconf = WmsConfig.getInstance();
        // controlla che esistano i servers
        if (AppHelper.italianSpecific) {
            String wms_ita_uuid = "{1ae3e3e3-737f-41d0-b5d7-9523f79217c8}";
            WmsServerRec rec = wstore.findByGuid(wms_ita_uuid, false);
            // A missing record clears the static flag. Nothing in this class sets it back to true,
            // so the block stays hidden on later openings, and OnBtnOkClicked skips WMS too.
            AppHelper.italianSpecific = (rec != null);
        }

        if (AppHelper.italianSpecific) {
            setViewVisibility(R.id.layout_wms_ita, View.VISIBLE);

            boolean show = wconf.isEnableWms();
            setCheckBoxChecked(R.id.cb_enable_wms_ita, show);

            // The settings group is enabled only while WMS is enabled.
            // OnCheckedChangedEnableWMSIta toggles it afterwards.
            setViewEnabled(R.id.layout_wms_settings_ita_nogis, show, true);

            SeekBar sb = findViewById(R.id.sb_wms_ita_layersopacitylevel);
            // The bar shows opacity but the config stores transparency, so transparency 30 appears
            // as progress 70. OnBtnOkClicked inverts it back.
            sb.setProgress(100 - wconf.getTransparency());

            boolean hasLayers = (wconf.visibleLayers.size() > 0);
            // With an empty list, three default layers are seeded in memory only. They persist if
            // OK saves them, and finish() drops them on cancel. Saving with every layer unchecked
            // therefore gives these defaults again on the next opening.
            if (!hasLayers) {
                VisibleLayerRec vlrec;
                vlrec = new VisibleLayerRec("CP.CadastralZoning");
                wconf.visibleLayers.add(vlrec);
                vlrec = new VisibleLayerRec("CP.CadastralParcel");
                wconf.visibleLayers.add(vlrec);
                vlrec = new VisibleLayerRec("fabbricati");
                wconf.visibleLayers.add(vlrec);
            }

            // Each layer name here must match the name OnBtnOkClicked adds for the same checkbox,
            // or a saved layer will not show as checked.
            setCheckBoxChecked(R.id.wms_ita_layer_province, wconf.hasLayer("province"));
            setCheckBoxChecked(R.id.wms_ita_layer_cpdatastralzoning, wconf.hasLayer("CP.CadastralZoning"));
            setCheckBoxChecked(R.id.wms_ita_layer_acque, wconf.hasLayer("acque"));
            setCheckBoxChecked(R.id.wms_ita_layer_strade, wconf.hasLayer("strade"));
            setCheckBoxChecked(R.id.wms_ita_layer_cpcadastralparcel, wconf.hasLayer("CP.CadastralParcel"));
            setCheckBoxChecked(R.id.wms_ita_layer_fabbricati, wconf.hasLayer("fabbricati"));
            setCheckBoxChecked(R.id.wms_ita_layer_vestizioni, wconf.hasLayer("vestizioni"));
            setCheckBoxChecked(R.id.wms_ita_layer_codiceparticella, wconf.hasLayer("codice_plla"));
            setCheckBoxChecked(R.id.wms_ita_layer_simbolograffa, wconf.hasLayer("simbolo_graffa"));
        } else {
            // forza nascondere
            setViewVisibility(R.id.layout_wms_ita, View.GONE);
        }
    }

    @Override
    public void finish()
    {
        // Reloading restores WmsConfig from storage, undoing in-memory changes from this screen.
        // SystemConfig is not reloaded: onCreate may already have saved forced values.
        if (resultCode == RESULT_CANCELED) {
            WmsConfig.getInstance().load();
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configure_mapprovider);
        ButterKnife.bind(this, getWindow().getDecorView());

        // "None" is always the first item, so the selectPosition(0) fallback below picks it.
        spinner_mapsprovider.addItemWithCode("None", String.valueOf(MapProvider.None.getCode()));

        // Items depend on the device and the license, so the stored provider may have no item in
        // the list.
        if (!DeviceFamily.isGoogleMapsRestricted()) {
            spinner_mapsprovider.addItemWithCode("Google Maps", String.valueOf(MapProvider.GoogleMaps.getCode()));
        }


        spinner_mapsprovider.addItemWithCode("OpenStreetMap", String.valueOf(MapProvider.OpenStreetMap.getCode()));
        if (License.isVersionAtLeast(5)) {
            spinner_mapsprovider.addItemWithCode("Bing Maps", String.valueOf(MapProvider.BingMapsNew.getCode()));
        }

        MapProvider mapprov = SystemConfig.getInstance().getMapsProvider();
        spinner_mapsprovider.selectByCode(String.valueOf(mapprov.getCode()));
        // A code that is not in the list leaves the selection at -1. The chain then tries
        // GoogleMaps, then OpenStreetMap, then BingMapsNew (when licensed), then the first item.
        // For example, on a restricted device with a stored GoogleMaps, the GoogleMaps step also
        // gives -1 and OpenStreetMap is selected.
        if (spinner_mapsprovider.getSelectedCodeInt() == -1) {
            spinner_mapsprovider.selectByCode(String.valueOf(MapProvider.GoogleMaps.getCode()));
            if (spinner_mapsprovider.getSelectedCodeInt() == -1) {
                spinner_mapsprovider.selectByCode(String.valueOf(MapProvider.OpenStreetMap.getCode()));
                if (spinner_mapsprovider.getSelectedCodeInt() == -1 && License.isVersionAtLeast(5)) {
                    spinner_mapsprovider.selectByCode(String.valueOf(MapProvider.BingMapsNew.getCode()));
                }
                if (spinner_mapsprovider.getSelectedCodeInt() == -1) {
                    // seleziona prima voce
                    spinner_mapsprovider.selectPosition(0);
                }
            }
        }

        // Below license version 5 the opacity row is hidden and opacity is forced to 100. That
        // value is saved at once, so it stays even if the user cancels.
        if (!License.isVersionAtLeast(5)) {
            llMapOpacity.setVisibility(View.GONE);
            SystemConfig.getInstance().setMapsOpacity(100);
            SystemConfig.getInstance().save(true);
        } else {
            int mapopacity = SystemConfig.getInstance().getMapsOpacity();
            sbMapOpacity.setProgress(mapopacity);
        }

        // Rotation is hidden, forced off and saved right away when the license is below 5 or
        // expired. Otherwise the checkbox shows the stored value.
        if (!License.isVersionAtLeast(5) || License.isExpired()) {
            llMapRotation.setVisibility(View.GONE);
            SystemConfig.getInstance().setRotateMapByCompass(false);
            SystemConfig.getInstance().save(true);

        } else if (!License.isExpired()) {
            boolean dorotate = SystemConfig.getInstance().isRotateMapByCompass();
            cbRotateMapByCompass.setChecked(dorotate);

        }


        // This must come after ButterKnife.bind and setContentView, because it looks up and sets
        // views in the layout.
        updateWmsLayerViews();
    }

    @OnClick
    void OnBtnBackClicked()
    {
        // Back behaves exactly like Cancel.
        OnBtnCancelClicked();
    }

    @OnClick
    void OnBtnCancelClicked()
    {
        // Set before finish() so that finish() reloads WmsConfig.
        resultCode = RESULT_CANCELED;
        setResult(resultCode);
        finish();
    }


    @OnClick
    void OnBtnOkClicked()
    {
        SystemConfig sysConfig = SystemConfig.getInstance();
        sysConfig.setMapsProvider(MapProvider.fromCode(spinner_mapsprovider.getSelectedCodeInt()));
        // The license gates repeat those in onCreate, so hidden widgets never supply a value:
        // without version 5 the opacity is 100 and rotation is false.
        sysConfig.setMapsOpacity(License.isVersionAtLeast(5) ? sbMapOpacity.getProgress() : 100);
        sysConfig.setRotateMapByCompass(License.isVersionAtLeast(5) && !License.isExpired() ? cbRotateMapByCompass.isChecked() : false);
        sysConfig.save(true);

        WmsServerStore wstore = WmsServerStore.getInstance();
        WmsConfig wconf = WmsConfig.getInstance();

        // WMS Italia
        if (AppHelper.italianSpecific) {
            String wms_ita_uuid = "{1ae3e3e3-737f-41d0-b5d7-9523f79217c8}";
            // Looked up again on OK. A missing record here also turns off italianSpecific and
            // saves WMS as disabled, ignoring the checkboxes.
            WmsServerRec rec = wstore.findByGuid(wms_ita_uuid, true);
            if (rec == null) {
                // server assente: disabilita WMS
                AppHelper.italianSpecific = false;
                wconf.setEnableWms(false);
                wconf.save();
            } else {
                wconf.setEnableWms(isCheckBoxChecked(R.id.cb_enable_wms_ita));
                wconf.setServerUid(rec.uuid);
                SeekBar sb = findViewById(R.id.sb_wms_ita_layersopacitylevel);

                // Inverse of the mapping in updateWmsLayerViews: progress 70 is stored as
                // transparency 30.
                wconf.setTransparency(100 - sb.getProgress());

                synchronized (wconf) {
                    // The list is rebuilt from scratch, so unchecked layers drop out. The order of
                    // the checks below sets the order in the list.
                    wconf.visibleLayers.clear();
                }

                VisibleLayerRec vlrec;

                if (isCheckBoxChecked(R.id.wms_ita_layer_province)) {
                    vlrec = new VisibleLayerRec("province");
                    wconf.visibleLayers.add(vlrec);
                }
                if (isCheckBoxChecked(R.id.wms_ita_layer_cpdatastralzoning)) {
                    vlrec = new VisibleLayerRec("CP.CadastralZoning");
                    wconf.visibleLayers.add(vlrec);
                }
                if (isCheckBoxChecked(R.id.wms_ita_layer_acque)) {
                    vlrec = new VisibleLayerRec("acque");
                    wconf.visibleLayers.add(vlrec);
                }
                if (isCheckBoxChecked(R.id.wms_ita_layer_strade)) {
                    vlrec = new VisibleLayerRec("strade");
                    wconf.visibleLayers.add(vlrec);
                }
                if (isCheckBoxChecked(R.id.wms_ita_layer_cpcadastralparcel)) {
                    vlrec = new VisibleLayerRec("CP.CadastralParcel");
                    wconf.visibleLayers.add(vlrec);
                }
                if (isCheckBoxChecked(R.id.wms_ita_layer_fabbricati)) {
                    vlrec = new VisibleLayerRec("fabbricati");
                    wconf.visibleLayers.add(vlrec);
                }
                if (isCheckBoxChecked(R.id.wms_ita_layer_vestizioni)) {
                    vlrec = new VisibleLayerRec("vestizioni");
                    wconf.visibleLayers.add(vlrec);
                }
                if (isCheckBoxChecked(R.id.wms_ita_layer_codiceparticella)) {
                    vlrec = new VisibleLayerRec("codice_plla");
                    wconf.visibleLayers.add(vlrec);
                }
                if (isCheckBoxChecked(R.id.wms_ita_layer_simbolograffa)) {
                    vlrec = new VisibleLayerRec("simbolo_graffa");
                    wconf.visibleLayers.add(vlrec);
                }

                // WmsConfig is saved only in this branch. With the flag off, the in-memory
                // WmsConfig is left unsaved and, since the result is OK, it is not reloaded
                // either.
                wconf.save();
            }
        }
        // RESULT_OK keeps finish() from reloading WmsConfig over the values just set.
        resultCode = RESULT_OK;
        setResult(resultCode);
        finish();
    }

    /**
     * Wired to cb_enable_wms_ita by the view binding class. It also runs when updateWmsLayerViews
     * sets the checkbox.
     */
    @OnCheckedChanged
    void OnCheckedChangedEnableWMSIta(boolean enable)
    {
        WmsConfig wconf = WmsConfig.getInstance();
        // updateWmsLayerViews sets this same checkbox. Comparing with the stored value stops that
        // echo from being applied again. The change is held in memory until OK, and the
        // load() in finish drops it on cancel.
        if (enable != wconf.isEnableWms()) {
            wconf.setEnableWms(enable);
            setViewEnabled(R.id.layout_wms_settings_ita_nogis, enable, true);
        }
    }
}
