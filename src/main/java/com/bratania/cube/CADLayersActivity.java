/*
 * Lets the user browse and edit a set of CAD layers held in an ItemStore, then hands the chosen
 * layer's id back to the caller. onCreate picks the store from the requested mode, either a global
 * LayersEmulation reference or the active project document's root lookup, and fills a ListView
 * through CadLayerListAdapter. onClick and onLongClick act on views tagged with a Layer: they move
 * the selection, toggle visibility, lock or current layer in the store, or start child activities
 * for name, colour, line type and symbol, each with its own request code and handler.
 * selectedLayer is shared by all these paths, and refreshLayers reloads the list and repairs the
 * selection after the set of layers changes.
 */
package com.bratania.cube;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cad.model.ItemStore;

import com.bratania.PointSymbols.ActivityPointSymbolsSymbolChoose;
import com.bratania.PointSymbols.PointSymbol;
import com.bratania.PointSymbols.SymbolListManager;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.ProjectReferences;
import com.bratania.cube.v5.R;

import java.util.List;

import app.refs.GlobalObjRefsMgr;
import unnamed.AntennaCodes;

public class CADLayersActivity extends GeoBaseActivity {

    /**
     * This is the default for the ActivityMode intent extra when the caller sends none, which
     * leaves the internal mode at 1.
     */
    public static final int NO_MODE = 0x0;

    private List<cad.model.Layer> layers;

    ItemStore layerManager;
    /**
     * The layer the OK result reports. It may be null, in which case -1 is returned.
     */
    cad.model.Layer selectedLayer;

    ArrayAdapter<cad.model.Layer> layerAdapter;
    /**
     * The internal mode, 1, 2 or 3, is derived in onCreate from the caller's ActivityMode extra.
     * It decides where the store and the symbol list come from and what the current-layer button
     * does.
     */
    int activityMode;
    ListView layerListView;

    LayoutInflater inflater;

    @OnClick
    void OnBtnAddInfo() {
    }

    @OnClick
    void OnBtnAddClick() {
        // The suggested name comes from the store's readField applied to the new-layer mask string
        // and is offered as the dialog's default value.
        String titleNewLayer = getString(R.string.layer_newname_mask);
        String titleNewLayer2 = layerManager.readField(titleNewLayer);

        QueryUserForOneValue.QueryParams queryParams = new QueryUserForOneValue.QueryParams();
        queryParams.title = getString(R.string.layer_querynametitle);
        queryParams.message = getString(R.string.layer_querynamemsg);
        queryParams.integerOnly = false;
        queryParams.maxLength = 64;
        queryParams.defaultValue = titleNewLayer2;

        // QueryUserForOneValue receives its parameters through the global reference store under
        // this key, and the answer comes back in the same object. Request code 2 routes the result
        // to LayerNameCallback.
        GlobalObjRefsMgr.requireInstance().put("QueryUserForOneValueParams", queryParams);
        final Intent intent = new Intent(getBaseContext(), QueryUserForOneValue.class);
        startTrackedActivity(intent, 2, new LayerNameCallback(this));
    }

    @OnClick
    void OnBtnBackClick() {
        // Back, and the hardware back key through onBackPressed, return the selection as an OK
        // result, just as the OK button does.
        OnBtnOkClick();
    }

    /**
     * Pass ID of selected layer back to calling activity
     */

    @OnClick
    void OnBtnOkClick() {
        Intent result_intent = new Intent();
        if (selectedLayer != null) {
            result_intent.putExtra("LayerID", selectedLayer.id);
        } else {
            result_intent.putExtra("LayerID", -1L);
        }
        // The mode goes back as its AntennaCodes code, not as the internal value from 1 to 3.
        result_intent.putExtra("ActivityMode", AntennaCodes.toCode(activityMode));
        setResult(Activity.RESULT_OK, result_intent);
        finish();
    }

    @OnClick
    void OnBtnRenameClick() {
        renameLayer(selectedLayer);
    }

    @OnClick
    void OnBtnTrashClick() {
        if (selectedLayer == null) {
            return;
        }

        // The default layer and any non-empty layer are refused with a toast, so removal only ever
        // reaches empty, non-default layers.
        if (selectedLayer.isDefault()) {
            showToastResource(R.string.layer_cannotdeletelayer0, 0, false);
            return;
        }

        cad.model.Layer layer_to_remove = selectedLayer;
        if (!layerManager.isLayerEmpty(layer_to_remove)) {
            showToastResource(R.string.layer_cannotdeleteanotemptylayer, 0, false);
            return;
        }
        // the removed layer must not stay the current one
        if (layerManager.getCurrentLayerId() == layer_to_remove.id) {
            // The store's lowest id becomes current before the remove call, so the store is not
            // left pointing at the layer being removed.
            layerManager.setCurrentLayerId(layerManager.getMinId());
        }
        if (selectedLayer == layer_to_remove) {
            // Clearing the selection makes refreshLayers fall back to the store's last layer.
            selectedLayer = null;
        }
        layerManager.remove(layer_to_remove);
        refreshLayers();
    }

    @Override
    public void onBackPressed() {
        // If the hardware back button was pressed, just call our back button implementation
        OnBtnBackClick();
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof cad.model.Layer) {
            cad.model.Layer layer = (cad.model.Layer) tag;
            boolean update = false;
            boolean updateList = false;
            // Clicking any part of a different row first moves the selection there; afterwards the
            // list scrolls to that row and is redrawn.
            if (layer != selectedLayer) {
                update = true;
                updateList = true;
                selectedLayer = layer;
            }
            switch (v.getId()) {
                default:
                    break;
                case R.id.viewPointSymbol: {
                    if (layer == null) {
                        break;
                    }
                    SymbolListManager symbolListManager;
                    // Mode 2 uses the global symbol list instance, and every other mode uses the
                    // active project's symbols. The chooser opens only when that list has a
                    // current entry; otherwise an alert asks the user to activate one.
                    switch (activityMode) {
                        default:
                            symbolListManager = getActiveProjectDataSource().getSymbols();
                            break;
                        case 2:
                            symbolListManager = SymbolListManager.getInstance();
                            break;
                    }
                    if (symbolListManager.getCurrentIndex() >= 0) {
                        // A layer without a symbol starts the chooser from a fallback PointSymbol.
                        // Request code 5 routes the result to LayerSymbolHandler, with the layer
                        // id in the intent.
                        PointSymbol ptSymbol = (layer.symbol != null) ? layer.symbol : new PointSymbol(3, -2);
                        Intent ptSymbolsActivityIntent = new Intent(CADLayersActivity.this, ActivityPointSymbolsSymbolChoose.class);
                        ptSymbolsActivityIntent.putExtra("POINT_SYMBOL", ptSymbol.toBundle());
                        ptSymbolsActivityIntent.putExtra("LAYER_ID", layer.id);
                        ptSymbolsActivityIntent.putExtra("SYMBOL_EDIT", true);
                        ptSymbolsActivityIntent.putExtra("SYMBOL_NONE", true);
                        startTrackedActivity(ptSymbolsActivityIntent, 5, new LayerSymbolHandler(this));
                    } else {
                        // no symbol list loaded (nor current)
                        AlertDialog.Builder dialog = new AlertDialog.Builder(CADLayersActivity.this);
                        dialog.setIcon(R.drawable.ko_1);
                        dialog.setTitle(R.string.dialog_title_attention);
                        dialog.setMessage(R.string.dialog_message_activate_symbol_list_before);
                        dialog.setPositiveButton(R.string.button_ok, DismissClickListener.INSTANCE);
                        dialog.create().show();
                    }
                }
                break;
                case R.id.radioButtonVisible:
                    // XOR with true flips the flag. update then writes the change back to the
                    // store before the list is redrawn.
                    layer.visible ^= true;
                    layerManager.update(layer);
                    updateList = true;
                    break;
                case R.id.radioButtonLocked:
                    layer.frozen ^= true;
                    layerManager.update(layer);
                    updateList = true;
                    break;
                case R.id.radioButtonCurrent: {
                    // In mode 3 this button only picks the layer to return and leaves the store's
                    // current layer alone. In other modes it makes the layer current, skipping the
                    // write when it already is.
                    switch (activityMode) {
                        default:
                            if (layerManager.getCurrentLayerId() != layer.id) {
                                layerManager.setCurrentLayerId(layer.id);
                                updateList = true;
                            }
                            break;
                        case 3:
                            selectedLayer = layer;
                            updateList = true;
                            break;
                    }
                }
                break;
                case R.id.textViewLayerName:
                    renameLayer(layer);
                    break;
                case R.id.textViewLayerColor: {
                    if (layer == null) {
                        break;
                    }
                    // The chooser is asked to hide logical colours. Request code 3 routes the
                    // picked colour to LayerColorHandler, along with the layer id.
                    Intent intent = new Intent(getBaseContext(), ChooseCADColorActivity.class);
                    intent.putExtra("HIDELOGICCOLORS", true);
                    intent.putExtra("COLORACI", layer.color);
                    intent.putExtra("LAYERID", layer.id);
                    startTrackedActivity(intent, 3, new LayerColorHandler(this));
                }
                break;
                case R.id.textViewLineType: {
                    if (layer == null) {
                        break;
                    }
                    Intent intent = new Intent(getBaseContext(), ChooseCADLineTypeActivity.class);
                    intent.putExtra("HIDELOGICTYPES", true);
                    // The layer's lineWeight is passed as the starting line type id, and request
                    // code 4 goes to LayerTypeHandler.
                    intent.putExtra("LTYPEID", layer.lineWeight);
                    intent.putExtra("LAYERID", layer.id);
                    startTrackedActivity(intent, 4, new LayerTypeHandler(this));
                }
                break;
            }
            if (update) {
                layerListView.smoothScrollToPosition(layerAdapter.getPosition(layer));
            }
            if (updateList) {
                layerAdapter.notifyDataSetChanged();
            }
            return;
        }
        // Views without a Layer tag fall through to the base class handler.
        super.onClick(v);
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadlayers);
        ButterKnife.bind(this, this.getWindow().getDecorView());

        inflater = LayoutInflater.from(getApplicationContext());

        Intent intent = getIntent();

        // internal mode: 1 by default, 2 for extra mode 1, 3 for extra mode 2 (caller may preselect a layer)
        activityMode = 1;
        switch (intent.getIntExtra("ActivityMode", NO_MODE)) {
            case 0x01:
                activityMode = 2;
                break;
            case 0x02:
                activityMode = 3;
                break;
        }

        // When the mode's code is 1, the store comes from the global LayersEmulation reference;
        // otherwise it is the active project document's root lookup.
        if (AntennaCodes.toCode(activityMode) == 1) {
            GlobalObjRefsMgr references = GlobalObjRefsMgr.requireInstance();
            layerManager = (ItemStore) references.take("LayersEmulation");
        } else {
            ProjectReferences references = getActiveProjectDataSource();
            cad.model.CadDocument doc = references.getCadDocument();
            layerManager = doc.getRootLookup();
        }

        layers = layerManager.getAll();

        // The selection starts at the store's first layer. In mode 3, a non-negative LayerID extra
        // that matches a stored layer replaces it, and an unknown id keeps the first layer.
        selectedLayer = layerManager.getFirst();
        if (activityMode == 3) {
            long layerId = intent.getLongExtra("LayerID", -1);
            if (layerId >= 0) {
                cad.model.Layer layer = layerManager.findById(layerId);
                if (layer != null) {
                    selectedLayer = layer;
                }
            }
        }

        /** Creating the ArrayAdapter instance having the layer list */
        layerListView = (ListView) findViewById(R.id.layerList);
        layerAdapter = new CadLayerListAdapter(this, this, R.layout.item_cadlayerlist, layers);
        layerListView.setAdapter(layerAdapter);

        setViewVisibility(R.id.button_ok, View.VISIBLE);
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press selects the tagged layer, or clears the selection for any other view, in
        // which case refreshLayers falls back to the last layer. Returning false leaves the event
        // unconsumed.
        Object tag = v.getTag();
        if (tag instanceof cad.model.Layer) {
            selectedLayer = (cad.model.Layer) tag;
        } else {
            selectedLayer = null;
        }
        refreshLayers();
        return false;
    }

    private void renameLayer(cad.model.Layer layer) {
        if (layer == null) {
            return;
        }
        // The default layer cannot be renamed, and the check is repeated in the callback before
        // the name is written.
        if (layer.isDefault()) {
            showToastResource(R.string.layer_cannotrenamelayer0, 0, false);
            return;
        }

        QueryUserForOneValue.QueryParams queryParams = new QueryUserForOneValue.QueryParams();
        queryParams.title = getString(R.string.layer_querynametitle);
        queryParams.message = getString(R.string.layer_querynamemsg);
        queryParams.integerOnly = false;
        queryParams.maxLength = 64;
        queryParams.defaultValue = layer.name;
        GlobalObjRefsMgr.requireInstance().put("QueryUserForOneValueParams", queryParams);
        final Intent intent = new Intent(getBaseContext(), QueryUserForOneValue.class);
        startTrackedActivity(intent, 1, new com.bratania.base.ActivityResultHandler() {
            @Override
            public void onOkResult(Intent intent) {
                GlobalObjRefsMgr references = GlobalObjRefsMgr.requireInstance();
                QueryUserForOneValue.QueryParams qp = (QueryUserForOneValue.QueryParams) references.take("QueryUserForOneValueParams");
                // The answer is taken back from the global store. A missing object, a null result
                // or a name that is blank after trimming leaves the layer unchanged.
                if (qp == null) {
                    return;
                }
                String s = qp.result;
                if (s == null) {
                    return;
                }
                s = s.trim();
                if (s.isEmpty()) {
                    return;
                }
                cad.model.Layer other_layer = layerManager.findByName(s);
                // Names must be unique among layers, but a layer's own name is accepted. Renaming
                // A to " B " is refused when a layer B exists, while re-entering A passes.
                if (other_layer != null && other_layer != layer) {
                    showToastResource(R.string.layer_namemustbeunique, 0, false);
                    return;
                }
                if (layer.isDefault()) {
                    return;
                }
                layer.name = s;
                layerManager.update(layer);
                refreshLayers();
            }
        });
    }

    final void refreshLayers() {
        layers = layerManager.getAll();
        // If the selected layer is gone or none is selected, the store's last layer becomes the
        // selection. The adapter is then emptied and refilled from the new snapshot, so it
        // reflects additions and removals.
        if (selectedLayer == null || !layers.contains(selectedLayer)) {
            selectedLayer = layerManager.getLast();
        }
        layerAdapter.clear();
        layerAdapter.addAll(layers);
        if (selectedLayer != null) {
            layerListView.smoothScrollToPosition(layerAdapter.getPosition(selectedLayer));
        }
    }
}
