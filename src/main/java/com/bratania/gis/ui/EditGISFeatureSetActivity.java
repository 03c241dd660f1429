/*
 * Lets the user edit one feature set: its name, its description, the autofill option, the allowed
 * geometry types, and the ordered list of features in editState.featureSet. onCreate takes a
 * FeatureSetParams object out of GlobalObjRefsMgr under "EditGISFeatureSetParams" and fills the
 * widgets from it. The list buttons change the feature list in place, and selectedIndex marks the
 * row that FeatureSetAdapter highlights. Add, clone and edit pass an EditParams object to
 * EditGISFeatureActivity through the same registry under "EditGISFeatureParams", then apply or
 * roll back the result in their result callbacks. OK validates the form, writes it back into
 * editState and, once the user confirms, puts params back under the original key before finishing
 * with RESULT_OK.
 */
package com.bratania.gis.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.activity.AppHelper;
import app.refs.GlobalObjRefsMgr;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.DialogHelper;
import com.bratania.cube.v5.R;
import com.bratania.cubedata.gis.datastruct.CsvTable;
import com.bratania.cubedata.gis.datastruct.FeatureSetRepository;
import com.bratania.cubedata.gis.datastruct.GISDataFeature;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import text.StringFormat;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Whoever starts this activity must first put a FeatureSetParams under "EditGISFeatureSetParams"
 * in GlobalObjRefsMgr, otherwise onCreate throws.
 */
public class EditGISFeatureSetActivity extends GeoBaseActivity {
    @BindView(R.id.top_panel)
    LinearLayout llTopPanel;
    @BindView(R.id.et_name)
    EditText_new             etName;
    @BindView(R.id.et_descr)
    EditText_new             etDescr;
    @BindView(R.id.opt_autofillfromlast)
    CheckBox                 cbAutoFillFromLast;
    @BindView(R.id.cb_compat_geom_point)
    CheckBox                 cbCompatGeomPoint;
    @BindView(R.id.cb_compat_geom_pline)
    CheckBox                 cbCompatGeomPline;
    @BindView(R.id.cb_compat_geom_pgon)
    CheckBox                 cbCompatGeomPgon;
    @BindView(R.id.cb_compat_geom_arc)
    CheckBox                 cbCompatGeomArc;
    @BindView(R.id.cb_compat_geom_circle)
    CheckBox                 cbCompatGeomCircle;
    @BindView(R.id.listview_fields)
    ListView                 lvFields;
    @BindView(R.id.btn_expand1)
    ImageButton              ibExpand1;
    @BindView(R.id.btn_expand2)
    ImageButton              ibExpand2;

    /**
     * The expand buttons show the up arrow while the top panel is visible and the down arrow while
     * it is gone.
     */
    private Drawable         arrowUpDrawable,
                             arrowDownDrawable  ;
    /**
     * Each yes/no pair below is loaded once in onCreate, and getView picks one drawable of the
     * pair per row.
     */
    private Drawable         visibleYesDrawable ,
                             visibleNoDrawable  ;
    private Drawable         mandatoryYesDrawable,
                             mandatoryNoDrawable;
    private Drawable         editableYesDrawable,
                             editableNoDrawable ;
    private Drawable         autoIncYesDrawable ,
                             autoIncNoDrawable  ;
    private Drawable         hasListYesDrawable ,
                             hasListNoDrawable  ;
    private Drawable         custValYesDrawable ,
                             custValNoDrawable  ;

    /**
     * Built from the base context in onCreate and used by the adapter to inflate rows it cannot
     * recycle.
     */
    private LayoutInflater   inflater       ;
    /**
     * Removed from the registry in onCreate, so after a successful onCreate it is non-null and
     * this activity holds the only reference taken from there.
     */
    private FeatureSetParams params         ;   // task params
    private FeatureSetAdapter adapter       ;
    /**
     * Position in editState.featureSet, or -1 for no selection; the add, clone, delete and move
     * handlers keep it pointing at the row they touched.
     */
    private int               selectedIndex;   // selected item in the list


    /**
     * Adds a blank feature before opening the editor, so the editor gets a real row index;
     * cancelling removes that row and restores the previous selection saved in tmpIndex.
     */
    @SuppressWarnings("UnusedParameters")
    @OnClick void OnBtnAddClick() {
        final int tmpIndex = selectedIndex;
        final String fname = params.editState.featureSet.uniqueName("F1");
        GISDataFeature tmpFeature = new GISDataFeature();
        tmpFeature.setName(fname);
        // addFeature returns the new row's index, and a negative value aborts before anything is
        // put into the registry.
        selectedIndex = params.editState.featureSet.addFeature(tmpFeature, false);
        if(selectedIndex < 0) {
            showToastText("Internal error. Cannot proceed further.", false);
            return;
        }
        final GlobalObjRefsMgr refs = GlobalObjRefsMgr.requireInstance();
        EditGISFeatureActivity.EditParams ep =
                new EditGISFeatureActivity.EditParams();
        ep.table     = params.featureSet;
        ep.position  = params.setIndex;
        ep.fieldList = params.editState;
        ep.fieldIndex= selectedIndex;
        ep.feature   = tmpFeature;
        // The editor activity is expected to read this entry; the callbacks below either take it
        // or remove it so no stale entry is left behind.
        refs.put("EditGISFeatureParams", ep);
        startTrackedActivity(new Intent(this, EditGISFeatureActivity.class),
                1, new ActivityResultHandler() {
            @Override
            public void onOkResult(Intent data) {
                // take removes the entry; if the editor left nothing there, the blank placeholder
                // feature stays in the set unchanged.
                EditGISFeatureActivity.EditParams ep =
                        (EditGISFeatureActivity.EditParams) refs.take("EditGISFeatureParams");
                if(ep != null) {
                    // The edited feature overwrites the placeholder at the index that addFeature
                    // returned.
                    params.editState.featureSet.replaceFeature(selectedIndex, false, ep.feature,
                            true);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelResult(Intent data) {
                GlobalObjRefsMgr.requireInstance().removeEntry(
                        "EditGISFeatureParams");
                // Rolls back the placeholder row; for example, with rows 0..2 and row 1 selected,
                // the add inserts a row, and cancel removes it again and sets the selection back
                // to 1.
                params.editState.featureSet.removeFeature(selectedIndex);
                selectedIndex = tmpIndex;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @OnClick void OnBtnBackClick() {
        OnBtnCancelClick();
    }

    @SuppressWarnings("UnusedParameters")
    @OnClick void OnBtnCancelClick() {
        // finish runs only inside the Runnable given to askConfirmation, so the activity stays
        // open until that action runs.
        DialogHelper.askConfirmation(this, R.string.gis_suretocanceledits,      new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }, null);
    }

    /**
     * Duplicates the selected feature under a unique name as a new row and opens it in the editor;
     * cancelling removes the new row and restores the old selection, like add.
     */
    @SuppressWarnings("UnusedParameters")
    @OnClick void OnBtnClone() {
        final int tmpIndex = selectedIndex;
        if(selectedIndex < 0 ||
                selectedIndex >= params.editState.featureSet.size()) {
            showToastResource(R.string.select_gisfeature_fromlist, 0, false);
            return;
        }
        // Fetched with the third argument true, as edit does, while delete and the adapter pass
        // false.
        final GISDataFeature feat = params.editState.featureSet.getFeature(
                selectedIndex, false, true);
        if(feat == null) {
            showToastResource(R.string.select_gisfeature_fromlist, 0, false);
            return;
        }
        // The name is made unique before the feature is added, so the clone does not share its
        // source's name.
        feat.setName(params.editState.featureSet.uniqueName(feat.getName()));
        selectedIndex = params.editState.featureSet.addFeature(feat, false);
        if(selectedIndex < 0) {
            showToastText("Internal error. Cannot proceed further.", false);
            return;
        }
        final GlobalObjRefsMgr refs = GlobalObjRefsMgr.requireInstance();
        EditGISFeatureActivity.EditParams ep =
                new EditGISFeatureActivity.EditParams();
        ep.table     = params.featureSet;
        ep.position  = params.setIndex;
        ep.fieldList = params.editState;
        ep.fieldIndex= selectedIndex;
        ep.feature   = feat;
        refs.put("EditGISFeatureParams", ep);
        startTrackedActivity(new Intent(this, EditGISFeatureActivity.class),
                1, new ActivityResultHandler() {
                    @Override
                    public void onOkResult(Intent data) {
                        EditGISFeatureActivity.EditParams ep2 =
                                (EditGISFeatureActivity.EditParams) refs.take("EditGISFeatureParams");
                        if(ep2 != null) {
                            params.editState.featureSet.replaceFeature(selectedIndex, false,
                                    ep2.feature, true);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancelResult(Intent data) {
                        GlobalObjRefsMgr.requireInstance().removeEntry(
                                "EditGISFeatureParams");
                        params.editState.featureSet.removeFeature(selectedIndex);
                        selectedIndex = tmpIndex;
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Removes the selected feature only after the user confirms a message built from the feature's
     * name.
     */
    @SuppressWarnings("UnusedParameters")
    @OnClick void OnBtnDeleteClick() {
        if(selectedIndex < 0 ||
                selectedIndex >= params.editState.featureSet.size()) {
            showToastResource(R.string.select_gisfeature_fromlist, 0, false);
            return;
        }
        final GISDataFeature feat = params.editState.featureSet.getFeature(
                selectedIndex, false, false);
        if(feat == null) {
            showToastResource(R.string.select_gisfeature_fromlist, 0, false);
            return;
        }
        DialogHelper.askConfirmationText(this,
                StringFormat.formatWithLocale(Locale.ENGLISH,
                        getString(R.string.askdelete_gisfeature),
                        feat.getName()),
                new Runnable() {
                    @Override
                    public void run() {
                        params.editState.featureSet.removeFeature(selectedIndex);
                        // Keeps the selection inside the shrunken list: with 3 rows and row 2
                        // selected, removal leaves 2 rows and the index becomes 1; removing the
                        // only row gives -1.
                        if(selectedIndex >= params.editState.featureSet.size())
                            --selectedIndex;
                        adapter.notifyDataSetChanged();
                    }
                }, null);
    }

    /**
     * Opens the selected existing feature in the editor; the set changes only through
     * replaceFeature when the editor returns OK.
     */
    @SuppressWarnings("UnusedParameters")
    @OnClick void OnBtnEditClick() {
        if(selectedIndex < 0 ||
                selectedIndex >= params.editState.featureSet.size()) {
            showToastResource(R.string.select_gisfeature_fromlist, 0, false);
            return;
        }
        final GISDataFeature feat = params.editState.featureSet.getFeature(
                selectedIndex, false, true);
        if(feat == null) {
            showToastResource(R.string.select_gisfeature_fromlist, 0, false);
            return;
        }
        EditGISFeatureActivity.EditParams ep =
                new EditGISFeatureActivity.EditParams();
        ep.table         = params.featureSet;
        ep.position      = params.setIndex;
        ep.fieldList     = params.editState;
        ep.fieldIndex    = selectedIndex;
        ep.feature       = feat;
        GlobalObjRefsMgr.requireInstance().put("EditGISFeatureParams", ep);
        startTrackedActivity(new Intent(this, EditGISFeatureActivity.class),
                1, new ActivityResultHandler() {
                    @Override
                    public void onOkResult(Intent data) {
                        EditGISFeatureActivity.EditParams ep2 =
                                (EditGISFeatureActivity.EditParams) GlobalObjRefsMgr.requireInstance().take(
                                        "EditGISFeatureParams");
                        if(ep2 != null) {
                            params.editState.featureSet.replaceFeature(selectedIndex, false,
                                    ep2.feature, true);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    // No row was added for an edit, so cancel only clears the registry entry.
                    @Override
                    public void onCancelResult(Intent data) {
                        GlobalObjRefsMgr.requireInstance().removeEntry(
                                "EditGISFeatureParams");
                    }
                });
    }

    /**
     * Toggles the top panel and sets both arrow buttons to the same drawable.
     */
    @SuppressWarnings("UnusedParameters")
    @OnClick void OnBtnExpand1Click() {
        // Any state other than GONE, INVISIBLE included, is treated as shown, so the panel gets
        // hidden.
        if(llTopPanel.getVisibility() != View.GONE) {
            llTopPanel.setVisibility(View.GONE);
            ibExpand1.setImageDrawable(arrowDownDrawable);
            ibExpand2.setImageDrawable(arrowDownDrawable);
        }
        else {
            llTopPanel.setVisibility(View.VISIBLE);
            ibExpand1.setImageDrawable(arrowUpDrawable);
            ibExpand2.setImageDrawable(arrowUpDrawable);
        }
    }

    /**
     * The selection follows the moved row: row 1 moved down becomes row 2 and stays highlighted.
     */
    @SuppressWarnings("UnusedParameters")
    @OnClick void OnBtnMoveDown() {
        if(selectedIndex < 0 ||
                selectedIndex >= params.editState.featureSet.size()) {
            showToastResource(R.string.select_gisfeature_fromlist, 0, false);
            return;
        }
        // If moveDown reports false, the selection and the list are left as they were.
        if(params.editState.featureSet.moveDown(selectedIndex)) {
            ++selectedIndex;
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("UnusedParameters")
    @OnClick void OnBtnMoveUp() {
        if(selectedIndex < 0 ||
                selectedIndex >= params.editState.featureSet.size()) {
            showToastResource(R.string.select_gisfeature_fromlist, 0, false);
            return;
        }
        // Mirror of move down: row 2 moved up becomes row 1 and stays selected.
        if(params.editState.featureSet.moveUp(selectedIndex)) {
            --selectedIndex;
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("UnusedParameters")
    @OnClick void OnBtnOkClicked() {
        // make all checks, modify the repository, and return;
        // if some checks fail, indicate a problem to the user, and do nothing
        String tmp1 = etName.getTextString().trim(), tmp2;
        // -1 means valid; any other value is the string resource of the message to show.
        int errCode = -1;
        // An empty or blank name field falls back to the set's current name instead of failing.
        if(tmp1.isEmpty())
            tmp1 = params.editState.featureSet.getName();
        // The trimmed or fallback name is written back to the field so the user sees what will be
        // saved.
        etName.setText(tmp1);
        tmp2 = etDescr.getTextString();
        etDescr.setText(tmp2);
        // check the name - is it already used?
        int checked = params.featureSet.indexOfEntryByName(tmp1);
        // Name and empty-set errors are checked in turn, but the geometry check below is not
        // guarded by errCode, so its message replaces an earlier error.
        if(checked != -1 && checked != params.setIndex) // setIndex is the index of the set being edited
            errCode = R.string.gis_namealreadyused;
        // check the number of features - is it zero?
        if(errCode == -1 && params.editState.featureSet.size() == 0)
            errCode = R.string.gis_errfeatsetisempty;
        // check geometries - are some ones checked?
        boolean[] geoms = new boolean[5];
        // The indices 0 to 4 map to Point, Polyline, Polygon, Arc and Circle, in the same order
        // used to build sts below.
        geoms[0] = cbCompatGeomPoint.isChecked();
        geoms[1] = cbCompatGeomPline.isChecked();
        geoms[2] = cbCompatGeomPgon.isChecked();
        geoms[3] = cbCompatGeomArc.isChecked();
        geoms[4] = cbCompatGeomCircle.isChecked();
        boolean chk2 = geoms[0] || geoms[1] || geoms[2] || geoms[3] ||
                geoms[4];
        if(!chk2)
            errCode = R.string.gis_errfeatsethasnogeom;
        // handle the state if invalid
        if(errCode != -1) {
            // On any error the method returns before touching editState, so the stored set is
            // unchanged.
            showToastResource(errCode, 0, false);
            return;
        }
        // the state is valid - perform changes
        params.editState.featureSet.setName(tmp1);
        params.editState.featureSet.setDescription(tmp2);
        ArrayList<ShapeType> sts = new ArrayList<>();
        if(geoms[0])
            sts.add(ShapeType.Point);
        if(geoms[1])
            sts.add(ShapeType.Polyline);
        if(geoms[2])
            sts.add(ShapeType.Polygon);
        if(geoms[3])
            sts.add(ShapeType.Arc);
        if(geoms[4])
            sts.add(ShapeType.Circle);
        params.editState.geometryTypes = sts;
        // The autofill option is stored as version 2, otherwise version 1; onCreate reads it back
        // by comparing getVersion to 2.
        if(cbAutoFillFromLast.isChecked())
            params.editState.featureSet.setVersion(2);
        else
            params.editState.featureSet.setVersion(1);

        // ask to commit - return if the user cancels
        DialogHelper.askConfirmation(this, R.string.gis_suretocommitedits,      new Runnable() {
                    @Override
                    public void run() {
                        // params goes back under the key onCreate took it from, so the caller can
                        // read the edited state after RESULT_OK.
                        GlobalObjRefsMgr.requireInstance().put(
                                "EditGISFeatureSetParams", params);
                        setResult(RESULT_OK);
                        finish();
                    }
                }, null);
    }

    /**
     * A click on the list header toggles the top panel, the same as the expand button.
     */
    @SuppressWarnings("UnusedParameters")
    @OnClick void OnClickFeatListheader() { OnBtnExpand1Click(); }
    /**
     * Each image next to a geometry checkbox flips that checkbox, giving a larger touch target.
     */
    @SuppressWarnings("UnusedParameters")
    @OnClick void OnIVCompatGeomArcClick() {
        cbCompatGeomArc.setChecked(!cbCompatGeomArc.isChecked());
    }
    @SuppressWarnings("UnusedParameters")
    @OnClick void OnIVCompatGeomCircleClick() {
        cbCompatGeomCircle.setChecked(!cbCompatGeomCircle.isChecked());
    }
    @SuppressWarnings("UnusedParameters")
    @OnClick void OnIVCompatGeomPgonClick() {
        cbCompatGeomPgon.setChecked(!cbCompatGeomPgon.isChecked());
    }
    @SuppressWarnings("UnusedParameters")
    @OnClick void OnIVCompatGeomPlineClick() {
        cbCompatGeomPline.setChecked(!cbCompatGeomPline.isChecked());
    }
    @SuppressWarnings("UnusedParameters")
    @OnClick void OnIVCompatGeomPointClick() {
        cbCompatGeomPoint.setChecked(!cbCompatGeomPoint.isChecked());
    }


    /**
     * Back goes through the same confirmation dialog as the cancel button.
     */
    @Override
    public void onBackPressed() {
        OnBtnBackClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gis_editfeatureset);
        // Binds the annotated fields and click handlers against the decor view; the layout must
        // already be set.
        ButterKnife.bind(this, getWindow().getDecorView());
        inflater = LayoutInflater.from(getBaseContext());
        // take removes the entry, so the activity cannot be recreated from the registry a second
        // time.
        params = (FeatureSetParams) GlobalObjRefsMgr.requireInstance().take(
                "EditGISFeatureSetParams");
        if(params == null)
            throw new RuntimeException("Missing EditGISFeatureSetParams parameter!");
        // Starts with no selection, then selects the first row when the set has any features.
        selectedIndex = -1;
        arrowUpDrawable = AppHelper.getResourceDrawable(this,
                R.drawable.ic_arrow_up_black_48x48);
        arrowDownDrawable = AppHelper.getResourceDrawable(this,
                R.drawable.ic_arrow_down_black_48x48);
        visibleYesDrawable = AppHelper.getResourceDrawable(this,
                R.drawable.gis_featvisible_yes);
        visibleNoDrawable = AppHelper.getResourceDrawable(this,
                R.drawable.gis_featvisible_no);
        mandatoryYesDrawable = AppHelper.getResourceDrawable(this,
                R.drawable.gis_featmandatory_yes);
        mandatoryNoDrawable = AppHelper.getResourceDrawable(this,
                R.drawable.gis_featmandatory_no);
        editableYesDrawable = AppHelper.getResourceDrawable(this,
                R.drawable.gis_feateditable_yes);
        editableNoDrawable = AppHelper.getResourceDrawable(this,
                R.drawable.gis_feateditable_no);
        autoIncYesDrawable = AppHelper.getResourceDrawable(this,
                R.drawable.gis_featautoinc_yes);
        autoIncNoDrawable = AppHelper.getResourceDrawable(this,
                R.drawable.gis_featautoinc_no);
        hasListYesDrawable = AppHelper.getResourceDrawable(this,
                R.drawable.gis_feathaslist_yes);
        hasListNoDrawable = AppHelper.getResourceDrawable(this,
                R.drawable.gis_feathaslist_no);
        custValYesDrawable = AppHelper.getResourceDrawable(this,
                R.drawable.gis_featallowcustval_yes);
        custValNoDrawable = AppHelper.getResourceDrawable(this,
                R.drawable.gis_featallowcustval_no);
        if(params.editState.featureSet.size() > 0 )
            selectedIndex = 0;
        // create and supply list adapter
        adapter = new FeatureSetAdapter();
        // The adapter reads editState.featureSet directly, so every handler that changes the set
        // calls notifyDataSetChanged.
        lvFields.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        ItemClickListener listener = new ItemClickListener();
        lvFields.setOnItemClickListener(listener);
        lvFields.setOnItemLongClickListener(listener);
        etName.setText(params.editState.featureSet.getName());
        etDescr.setText(params.editState.featureSet.getDescription());
        // set autofill mode
        cbAutoFillFromLast.setChecked(
                params.editState.featureSet.getVersion() == 2);
        // set supported geometry types
        cbCompatGeomPoint.setChecked(params.editState.supportsGeometry(
                ShapeType.Point));
        cbCompatGeomPline.setChecked(params.editState.supportsGeometry(
                ShapeType.Polyline));
        cbCompatGeomPgon.setChecked(params.editState.supportsGeometry(
                ShapeType.Polygon));
        cbCompatGeomArc.setChecked(params.editState.supportsGeometry(
                ShapeType.Arc));
        cbCompatGeomCircle.setChecked(params.editState.supportsGeometry(
                ShapeType.Circle));
    }

    // classes

    protected final class ItemClickListener implements
            AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
        /**
         * Tapping a row makes it the selection and redraws the list to move the highlight.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                final int i, long l) {
            try {
                selectedIndex = i;
                adapter.notifyDataSetChanged();
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * A long press selects the row the same way and returns true, so it is consumed and no
         * normal click follows.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                       final int i, long l) {
            onItemClick(adapterView, view, i, l);
            return true;
        }
    }

    /**
     * Draws one row per feature in editState.featureSet and highlights selectedIndex; it holds no
     * data of its own.
     */
    protected final class FeatureSetAdapter extends BaseAdapter {

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int i) {
            return true;
        }

        @Override
        public int getCount() {
            // A null params gives an empty list instead of throwing.
            if(params == null)
                return 0;
            return params.editState.featureSet.size();
        }

        @Override
        public Object getItem(int i) {
            if(params==null)
                return null;
            // Out-of-range positions return null instead of calling getFeature.
            if(i < 0 || i >= params.editState.featureSet.size())
                return null;
            return params.editState.featureSet.getFeature(i, false, false);
        }

        @Override
        public long getItemId(int i) {
            // Row id is the position, so ids shift when rows are added, removed or moved.
            return (long)i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row view is reused as is; every field below is set on each call, so no
            // old row data carries over.
            if(view==null)
                view = inflater.inflate(R.layout.gis_featset_item1,
                        viewGroup,false);
            GISDataFeature feat = null;
            if(params != null && i >= 0 &&
                    i < params.editState.featureSet.size()) {
                feat = params.editState.featureSet.getFeature(i, false, false);
            }
            // Opaque yellow marks the selected row and white every other row, including rows whose
            // feature could not be read.
            view.setBackgroundColor(feat == null || selectedIndex != i ?
                    0xFFFFFFFF : 0xFFFFFF00);
            TextView tv;
            tv = view.findViewById(R.id.tv_name);
            tv.setText(feat != null ? feat.getName() : "?");
            tv = view.findViewById(R.id.tv_prompt);
            tv.setText(feat != null ? feat.getDescription() : "?");
            tv = view.findViewById(R.id.tv_type);
            if(feat == null)
                tv.setText("?");
            else {
                // The label is chosen by enum position: ordinals 2, 3 and 4 show integer, decimal
                // and logical, and every other ordinal shows text, so reordering the enum
                // constants changes the labels.
                switch(feat.getValueType().ordinal()) {
                    case 2:
                        tv.setText(
                                R.string.gis_feattype_int);
                        break;
                    case 3:
                        tv.setText(
                                R.string.gis_feattype_dec);
                        break;
                    case 4:
                        tv.setText(
                                R.string.gis_feattype_log);
                        break;
                    default:
                        tv.setText(
                                R.string.gis_feattype_txt);
                        break;
                }
            }
            tv = view.findViewById(R.id.tv_interpretation);
            if(feat == null)
                tv.setText("?");
            else {
                // Also chosen by ordinal: 2 to 13 map to the labels below, and 0, 1 or anything
                // above 13 show the generic label.
                switch(feat.getFormat().ordinal()) {
                    case 2:
                        tv.setText(R.string.gis_featdataint_entityname);
                        break;
                    case 3:
                        tv.setText(R.string.gis_featdataint_entitycode);
                        break;
                    case 4:
                        tv.setText(R.string.gis_featdataint_date);
                        break;
                    case 5:
                        tv.setText(R.string.gis_featdataint_time);
                        break;
                    case 6:
                        tv.setText(R.string.gis_featdataint_photo1);
                        break;
                    case 7:
                        tv.setText(R.string.gis_featdataint_photo2);
                        break;
                    case 8:
                        tv.setText(R.string.gis_featdataint_photo3);
                        break;
                    case 9:
                        tv.setText(R.string.gis_featdataint_photo4);
                        break;
                    case 10:
                        tv.setText(R.string.gis_featdataint_photo5);
                        break;
                    case 11:
                        tv.setText(R.string.label_point_detail_latitude);
                        break;
                    case 12:
                        tv.setText(R.string.label_point_detail_longitude);
                        break;
                    case 13:
                        tv.setText(R.string.label_point_detail_altitude);
                        break;
                    default:
                        tv.setText(R.string.gis_featdataint_generic);
                        break;
                }
            }
            // set icon for "is visible"
            ((ImageView)view.findViewById(R.id.iv_visibleyesno)).setImageDrawable(
                    feat == null || !feat.isEnabled() ? visibleNoDrawable : visibleYesDrawable);
            // set icon for "is mandatory"
            ((ImageView)view.findViewById(R.id.iv_mandatoryyesno)).setImageDrawable(
                    feat == null || !feat.isEditable() ? mandatoryNoDrawable : mandatoryYesDrawable);
            // set icon for "editable value"
            ((ImageView)view.findViewById(R.id.iv_editableyesno)).setImageDrawable(
                    feat == null || !feat.isSearchable() ? editableNoDrawable : editableYesDrawable);
            // set icon for "is auto-incremented"
            ((ImageView)view.findViewById(R.id.iv_autoincyesno)).setImageDrawable(
                    feat == null || !feat.isMarked() ? autoIncNoDrawable : autoIncYesDrawable);
            // set icon for "has a list defined"
            Drawable hasListDrawable = hasListNoDrawable;
            // The list icon shows yes when the entries table has a non-empty file name or at least
            // one row.
            if(feat != null) {
                CsvTable entries = feat.getEntries();
                if(!entries.getFileName(false).isEmpty() || entries.size() > 0)
                    hasListDrawable = hasListYesDrawable;
            }
            ((ImageView)view.findViewById(R.id.iv_haslistyesno)).setImageDrawable(
                    hasListDrawable);
            // set icon for "allow custom value"
            ((ImageView)view.findViewById(R.id.iv_custvalyesno)).setImageDrawable(
                    feat == null || feat.isLocked() ? custValYesDrawable : custValNoDrawable);
            return view;
        }
    }


    /**
     * Shared through GlobalObjRefsMgr between this activity and its caller, in both directions.
     */
    public static final class FeatureSetParams {
        /**
         * The whole repository, used to check that the new name is not taken by another set.
         */
        public FeatureSetRepository featureSet;
        /**
         * Position of the edited set in featureSet, used to tell this set apart from others with
         * the same name.
         */
        public int setIndex;
        /**
         * The entry being edited; all list changes and the fields saved on OK are applied directly
         * to it.
         */
        public FeatureSetRepository.FeatureSetEntry editState;
    }
}
