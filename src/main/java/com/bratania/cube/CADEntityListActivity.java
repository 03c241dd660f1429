/*
 * Shows the active project's CAD entities as a table with the newest entity at the top. Each row
 * gives sequence number, name, GIS marker, type label, colour, layer, length and area. The entity
 * table is fetched in initViews, and getRowCount, getRowValues and findRowTextViews supply the
 * rows and their views to the CommonListActivity base, with matching column orders. Edit opens
 * CADEntityEditActivity for the selected entity and refreshes when it returns OK, and delete asks
 * for confirmation first. Both map the list position back to a table index through
 * getSelectedIndex.
 */
package com.bratania.cube;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bratania.base.UnitUtils;
import com.bratania.base.custom.CommonListActivity;
import com.bratania.cube.v5.R;

import java.util.ArrayList;
import java.util.Locale;

import text.StringFormat;

public class CADEntityListActivity extends CommonListActivity {
    /**
     * Both fields are assigned in initViews. Until then entities is null, so getRowCount returns 0
     * and getRowValues returns null.
     */
    cad.model.CadDocument document;
    private cad.model.CadEntitiesTable entities;

    @butterknife.OnClick
    void OnBtnBackClicked() {
        finish();
    }

    @butterknife.OnClick
    void OnBtnDeleteClicked() {
        cad.model.Entity dwgObject = getSelectedEntity(false);
        if (dwgObject == null) {
            return;
        }
        // The yes button's action is an EntityListRefreshRunnable built for the chosen entity. The
        // no button gets no action, so cancelling leaves the list untouched.
        EntityListRefreshRunnable refreshRunnable = new EntityListRefreshRunnable(this, dwgObject);
        DialogHelper.createDialog(this,
                getResources().getString(R.string.cad_title_entity_deletion), getResources().getString(R.string.cad_confirm_entity_deletion),
                R.string.button_yes, R.string.button_no, refreshRunnable, null);
    }

    @butterknife.OnClick
    void OnBtnEditClicked() {
        cad.model.Entity entity = getSelectedEntity(false);
        if (entity == null) {
            return;
        }

        Intent intent = new Intent(CADEntityListActivity.this, CADEntityEditActivity.class);

        // The entity is passed by its id, not as an object. Request code 1 is what
        // onActivityResult matches before refreshing.
        intent.putExtra("LNG_ENTITYID", entity.getEntityId());
        intent.putExtra("AUTOCOMMITTODB", true);
        startActivityForResult(intent, 1);
    }


    /**
     * Maps the list's selected position to an entity table index, undoing the reversed display
     * order. With 5 entities, position 0 gives index 4 and position 4 gives 0. A negative position
     * such as -1 gives 5, and a position of 5 or more gives a negative value; both are returned as
     * -1.
     */
    final int getSelectedIndex() {
        if (entities == null) {
            return -1;
        }
        int selected_position = getSelectedPosition();
        int size = entities.count();
        // the list shows the entities in reverse order
        int index = size - selected_position - 1;
        if (index < 0 || index >= size) {
            return -1;
        }
        return index;
    }

    /**
     * Returns the selected entity or null. Unless silent is set, a null result also shows the
     * select-an-entity toast, which is why callers can simply return on null.
     */
    private cad.model.Entity getSelectedEntity(boolean silent) {
        int index = getSelectedIndex();
        cad.model.Entity entity = null;
        if (index >= 0) {
            entity = entities.getEntity(index);
        }
        if (entity == null && !silent) {
            showToastResource(R.string.toast_select_an_entity_from_list, 0, false);
        }
        return entity;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1 that carries an intent triggers a refresh; a
        // cancelled edit keeps the current rows.
        if (data != null && requestCode == 1 && resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    @Override
    protected void deleteAll() {
    }

    @Override
    protected void deleteRow(int pos) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout ids are assigned before super.onCreate() so the base class already has them
        // when it runs.
        itemLayoutId = R.layout.activity_cad_entity_list_item;
        listLayoutId = R.layout.activity_cad_entity_list;
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this, this.getWindow().getDecorView());
    }

    @Override
    protected ArrayList<String> getRowValues(int index) {

        if (entities == null) {
            return null;
        }

        cad.model.Entity entity = null;
        int size = entities.count();
        // The row index is flipped the same way as in getSelectedIndex: with 3 entities, row 0
        // maps to entity 2 and its sequence number is 3. An out-of-range row leaves entity null
        // and yields only the sequence number, with empty columns.
        index = size - index - 1;
        if (index >= 0 && index < size) {
            entity = entities.getEntity(index);
        }

        String sequence_no = String.valueOf(index + 1);
        String name = "";
        String gis = "";
        String type = "";
        String color = "";
        String layer = "";
        String len = "";
        String area = "";

        if (entity != null) {
            name = entity.getName();
            // flag 2 marks entities that carry GIS data
            gis = entity.hasInfoFlag(2) ? "G" : "";
            int entityId = -1;
            int type_id = entity.getType();
            int mode = entity.getMode();
            // Each supported type and mode pair selects a button label resource. Any other pair
            // leaves entityId at -1, and the column shows ?.
            switch (type_id) {
                case 2: // line
                    switch (mode) {
                        case 0:
                            entityId = R.string.ent_typeforbtn_pline;
                            break;
                        case 1:
                            entityId = R.string.ent_typeforbtn_parcel;
                            break;
                        case 2:
                            entityId = R.string.ent_typeforbtn_square2p;
                            break;
                        case 3:
                            entityId = R.string.ent_typeforbtn_rectangle_sideplus3rd;
                            break;
                        case 4:
                            entityId = R.string.ent_typeforbtn_rectangle_centerplusmidpoints;
                            break;
                    }
                    break;
                case 3: // circle
                    switch (mode) {
                        case 0:
                            entityId = R.string.ent_typeforbtn_circle_2p;
                            break;
                        case 1:
                            entityId = R.string.ent_typeforbtn_circle_3p;
                            break;
                    }
                    break;
                case 4: // arc
                    switch (mode) {
                        case 0:
                            entityId = R.string.ent_typeforbtn_arc_3p;
                            break;
                    }
                    break;
                case 1: // point
                    switch (mode) {
                        case 0:
                            entityId = R.string.ent_typeforbtn_point;

                            break;
                    }
                    break;
                case 5: // image
                    switch (mode) {
                        case 0:
                            entityId = R.string.ent_typeforbtn_image;
                            break;
                    }
                    break;
            }
            type = "?";
            if (entityId > 0) {
                type = getString(entityId);
            }

            int colorId = entity.getColorId();
            // Colour ids 0 and 256 show the by-block and by-layer labels. Any other id is resolved
            // through fillStyle and shown as zero-padded red:green:blue; pure red prints as
            // 255:000:000.
            switch (colorId) {
                default:
                    app.graphics.ColorSelection color1 = new app.graphics.ColorSelection();
                    entity.fillStyle(color1);
                    int nc = color1.getColor();
                    int g = Color.red(nc);
                    int gg = Color.green(nc);
                    int b = Color.blue(nc);
                    color = StringFormat.format("%03d:%03d:%03d", g, gg, b);
                    break;
                case 0:
                    color = getString(R.string.minicad_byblock);
                    break;
                case 256:
                    color = getString(R.string.minicad_bylayer);
                    break;
            }

            layer = "?";
            cad.model.Layer layer1 = entity.getLayer();
            if (layer1 != null) {
                layer = layer1.name;
            }

            // The getScale value fills the length column, converted to display units, and NaN or
            // exactly 0 leaves the cell empty. Locale.ENGLISH keeps a dot separator, so 12.5
            // prints as 12.500 whatever the device locale.
            double double_len = entity.getScale();
            if (!Double.isNaN(double_len) && double_len != 0) {
                double_len = UnitUtils.toDisplayLength(double_len);
                len = StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.3f", double_len);
            } else {
                len = "";
            }

            // Area follows the same rule: empty for NaN or 0, otherwise converted with
            // toDisplayArea and printed to three decimals.
            double double_area = entity.computeArea();
            if (!Double.isNaN(double_area) && double_area != 0) {
                double_area = UnitUtils.toDisplayArea(double_area);
                area = StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.3f", double_area);
            } else {
                area = "";
            }
        }

        // Values are added in the same order as the views in findRowTextViews: sequence, name,
        // GIS, type, colour, layer, length, area.
        ArrayList<String> values = new ArrayList<String>();
        values.add(sequence_no);
        values.add(name);
        values.add(gis);
        values.add(type);
        values.add(color);
        values.add(layer);
        values.add(len);
        values.add(area);
        return values;
    }

    @Override
    protected int getRowCount() {
        if (entities != null) {
            return entities.count();
        }
        return 0;
    }

    @Override
    protected ArrayList<TextView> findRowTextViews(View v) {
        ArrayList<TextView> result = new ArrayList<TextView>();
        result.add((TextView) v.findViewById(R.id.seq_no));
        result.add((TextView) v.findViewById(R.id.ent_name));
        result.add((TextView) v.findViewById(R.id.infoicon_gis));
        result.add((TextView) v.findViewById(R.id.ent_type));
        result.add((TextView) v.findViewById(R.id.ent_color));
        result.add((TextView) v.findViewById(R.id.ent_layer));
        result.add((TextView) v.findViewById(R.id.ent_len));
        result.add((TextView) v.findViewById(R.id.ent_area));
        return result;
    }

    @Override
    protected void initViews() {
        // The entity table is loaded before super.initViews() runs, so the row callbacks see it
        // from then on.
        document = getActiveProjectDataSource().getCadDocument();
        entities = document.getEntityList();
        super.initViews();
    }
}
