/*
 * Lets the user edit one repository of GIS feature sets, chosen by the "Repo.Index" intent extra,
 * shown as a list of entries with add, edit, delete, expand, OK and cancel actions. onCreate
 * starts an asynchronous load of all repositories. onLoaded keeps that list, and refreshViews
 * builds the working repository from the chosen entry, which every later action changes. Adding
 * and editing hand a FeatureSetParams to EditGISFeatureSetActivity through GlobalObjRefsMgr under
 * the key "EditGISFeatureSetParams", and the result handler takes it back on OK or drops it on
 * cancel. OK checks the name and entry count, then saves the working repository to XML and
 * finishes with RESULT_OK; back and cancel finish with RESULT_CANCELED after a confirmation.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.DialogHelper;
import com.bratania.cube.v5.R;
import com.bratania.cubedata.gis.datastruct.FeatureSetRepository;
import com.bratania.cubedata.gis.datastruct.GISDataFeature;
import com.bratania.cubedata.gis.datastruct.GISDataFeatureCollection;
import com.bratania.cubedata.gis.datastruct.ShapeType;

import app.activity.AppHelper;
import app.files.IncrementingName;
import app.gis.util.GisFeatureSets;
import app.refs.GlobalObjRefsMgr;
import text.StringFormat;

import java.util.List;
import java.util.Locale;

public class EditGISFeatureSetRepositoryActivity extends GeoBaseActivity implements GisFeatureSets.LoadCallback {
    /**
     * Working repository shown in the list. It is null until onLoaded runs, or when repoIndex
     * points at no loaded repository; in that case the adapter shows no rows and add and OK do
     * nothing.
     */
    private FeatureSetRepository featureSetRepo;
    /**
     * Index of the edited repository within featureSets, taken from the intent extra; -1, or any
     * value outside the list, means none.
     */
    private int repoIndex;
    /**
     * All loaded repositories; used to pick the one to edit and, on OK, to check that the new name
     * is not taken by another.
     */
    private List<FeatureSetRepository> featureSets;
    /**
     * Row selected in the list, or -1 for none; the add and edit result handlers read it when they
     * run, not when they were created.
     */
    private int selectedIndex;
    private LayoutInflater inflater;
    private FeatureSetAdapter adapter;
    /**
     * Arrow icons loaded once in onCreate and swapped by the expand toggle.
     */
    private Drawable arrowUpDrawable;
    private Drawable arrowDownDrawable;
    @BindView(R.id.top_panel)
     LinearLayout llTopPanel;
    @BindView(R.id.et_name)
     EditText_new etRepoName;
    @BindView(R.id.et_descr)
     EditText_new etRepoDescr;
    @BindView(R.id.btn_expand1)
    ImageButton ibExpand1;
    @BindView(R.id.btn_expand2)
    ImageButton ibExpand2;
    @BindView(R.id.listview_repofeatsets)
     ListView lvRepoFeatSets;

    /**
     * Shows the entries of featureSetRepo in order, one row per entry, with the row position as
     * its id. It reads featureSetRepo on each call, so notifyDataSetChanged after any change is
     * enough to redraw the list.
     */
    protected final class FeatureSetAdapter extends BaseAdapter {
        FeatureSetAdapter() {
        }

        @Override
         public int getCount() {
            if (featureSetRepo == null) {
                return 0;
            }
            return featureSetRepo.getEntryCount();
        }

        @Override
         public Object getItem(int i) {
            if (featureSetRepo == null) {
                return null;
            }
            // A position out of range gives null instead of an exception.
            if (i < 0 || i >= featureSetRepo.getEntryCount()) {
                return null;
            }
            return featureSetRepo.getEntry(i);
        }

        @Override
         public long getItemId(int i) {
            return i;
        }

        @Override
         public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
         public boolean isEnabled(int i) {
            return true;
        }

        @Override
         public View getView(int i, View view, ViewGroup viewGroup) {
            FeatureSetRepository.FeatureSetEntry featureSetEntry = null;
            String name;
            String description;
            String summary = "";
            if (view == null) {
                view = inflater.inflate(R.layout.gis_repo_item1, viewGroup, false);
            }
            // A position with no entry yields a row with empty texts and no summary.
            if (EditGISFeatureSetRepositoryActivity.this.featureSetRepo != null && i >= 0 && i < EditGISFeatureSetRepositoryActivity.this.featureSetRepo.getEntryCount()) {
                featureSetEntry = EditGISFeatureSetRepositoryActivity.this.featureSetRepo.getEntry(i);
                name = featureSetEntry.featureSet.getName();
                description = featureSetEntry.featureSet.getDescription();
                // comma-separated list of the compatible geometry types
                for (ShapeType shapeType : featureSetEntry.geometryTypes) {
                    summary = summary + shapeType.name() + ", ";
                }
                // Example: types Point and Polygon build "Point, Polygon, ", and the trailing
                // comma and space are cut to give "Point, Polygon"; no types leave the summary
                // empty.
                if (summary.endsWith(", ")) {
                    summary = summary.substring(0, summary.length() - 2);
                }
            } else {
                name = "";
                description = "";
            }
            // Only the selected row that has an entry gets the highlight color; every other row
            // gets the other color, which also resets a reused view that was highlighted before.
            view.setBackgroundColor(featureSetEntry != null && selectedIndex == i ? -256 : -1);
            ((TextView) view.findViewById(R.id.l_text1)).setText(name);
            ((TextView) view.findViewById(R.id.l_text2)).setText(description);
            ((TextView) view.findViewById(R.id.textview_compatible_geometries)).setText(summary);
            if (featureSetEntry != null) {
                ImageView imageView = (ImageView) view.findViewById(R.id.compat_geom_point);
                if (imageView != null) {
                    // Row views are reused, so every icon is set on
                    // each bind, not only the visible ones.
                    imageView.setVisibility(featureSetEntry.supportsGeometry(ShapeType.Point) ? View.VISIBLE : View.GONE);
                }
                ImageView imageView2 = (ImageView) view.findViewById(R.id.compat_geom_pline);
                if (imageView2 != null) {
                    imageView2.setVisibility(featureSetEntry.supportsGeometry(ShapeType.Polyline) ? View.VISIBLE : View.GONE);
                }
                ImageView imageView3 = (ImageView) view.findViewById(R.id.compat_geom_pgon);
                if (imageView3 != null) {
                    imageView3.setVisibility(featureSetEntry.supportsGeometry(ShapeType.Polygon) ? View.VISIBLE : View.GONE);
                }
                ImageView imageView4 = (ImageView) view.findViewById(R.id.compat_geom_arc);
                if (imageView4 != null) {
                    imageView4.setVisibility(featureSetEntry.supportsGeometry(ShapeType.Arc) ? View.VISIBLE : View.GONE);
                }
                ImageView imageView5 = (ImageView) view.findViewById(R.id.compat_geom_circle);
                if (imageView5 != null) {
                    imageView5.setVisibility(featureSetEntry.supportsGeometry(ShapeType.Circle) ? View.VISIBLE : View.GONE);
                }
            }
            return view;
        }
    }

    /**
     * Click and long click both select the tapped row and redraw the list; the long click returns
     * true, so the event counts as handled.
     */
    protected final class ItemClickHandler implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
        ItemClickHandler() {
        }

        @Override
         public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
            try {
                selectedIndex = i;
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
         public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long j) {
            onItemClick(adapterView, view, i, j);
            return true;
        }
    }

    /**
     * With z true, the working repository is rebuilt from featureSets at repoIndex, which drops
     * any changes to the old working copy; with z false the current copy is kept, as after a
     * delete. The selection is then clamped: out of range becomes -1, and -1 becomes the first row
     * when rows exist. Example: 3 entries with selectedIndex 5 ends at 0, while an empty
     * repository keeps -1.
     */
    private void refreshViews(boolean z) {
        if (repoIndex < 0 || repoIndex >= featureSets.size()) {
            repoIndex = -1;
        }
        // With no repository to edit, the list and both text fields are emptied and the method
        // stops.
        if (repoIndex == -1) {
            featureSetRepo = null;
            selectedIndex = -1;
            adapter.notifyDataSetChanged();
            etRepoName.setText("");
            etRepoDescr.setText("");
            return;
        }
        if (z) {
            FeatureSetRepository featureSetRepository = featureSets.get(repoIndex);
            featureSetRepo = new FeatureSetRepository(featureSetRepository, null);
        }
        if (selectedIndex < 0 || selectedIndex >= featureSetRepo.getEntryCount()) {
            selectedIndex = -1;
        }
        if (selectedIndex < 0 && featureSetRepo.getEntryCount() > 0) {
            selectedIndex = 0;
        }
        adapter.notifyDataSetChanged();
        etRepoName.setText(featureSetRepo.getName());
        etRepoDescr.setText(featureSetRepo.getDescription());
    }

    @Override
     protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_gis_editfeaturesetrepository);
        // Binding has to come before any use of the bound views below.
        ButterKnife.bind(this, getWindow().getDecorView());
        inflater = LayoutInflater.from(getBaseContext());
        // The value is -1 when the extra is missing, which refreshViews treats as no repository.
        repoIndex = getIntent().getIntExtra("Repo.Index", -1);
        selectedIndex = -1;
        arrowUpDrawable = AppHelper.getResourceDrawable(this, R.drawable.ic_arrow_up_black_48x48);
        arrowDownDrawable = AppHelper.getResourceDrawable(this, R.drawable.ic_arrow_down_black_48x48);
        // The result comes back through onLoaded, which fills the list; until then featureSetRepo
        // is null and the adapter shows nothing.
        GisFeatureSets.loadFeatureSetsAsync(this, true, this);
        adapter = new FeatureSetAdapter();
        lvRepoFeatSets.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        ItemClickHandler itemClickHandler = new ItemClickHandler();
        lvRepoFeatSets.setOnItemClickListener(itemClickHandler);
        lvRepoFeatSets.setOnItemLongClickListener(itemClickHandler);
    }

    /**
     * The system back key goes through the same confirmation as the cancel button.
     */
    @Override
     public void onBackPressed() {
        OnBtnBackClicked();
    }

    /**
     * Receives the loaded repositories and rebuilds the working copy from them.
     */
    @Override
    public void onLoaded(List<FeatureSetRepository> list) {
        featureSets = list;
        refreshViews(true);
    }

    @OnClick
     void OnBtnAddClicked() {
        if (featureSetRepo == null) {
            return;
        }
        int indexOfEntryByName;
        // The selection from before the add, restored if the new entry is canceled.
        final int i = selectedIndex;
        IncrementingName incrementingName = new IncrementingName();
        incrementingName.setBaseName(getString(R.string.gis_newfeatsetname));
        // Tries the base name first, then increments it until no entry of the working repository
        // has that name, so the new entry's name is unique there.
        do {
            indexOfEntryByName = featureSetRepo.indexOfEntryByName(incrementingName.toString());
            if (indexOfEntryByName >= 0) {
                incrementingName.increment();
            }
        } while (indexOfEntryByName >= 0);
        String nameStr = incrementingName.toString();
        // The new set starts with one feature named F1 and is added with Point as its geometry
        // type.
        GISDataFeature gISDataFeature = new GISDataFeature();
        gISDataFeature.setName("F1");
        gISDataFeature.setDescription("F1");
        GISDataFeatureCollection gISDataFeatureCollection = new GISDataFeatureCollection();
        gISDataFeatureCollection.setName(nameStr);
        gISDataFeatureCollection.setDescription(getString(R.string.gis_featsetdefaultdescr));
        gISDataFeatureCollection.addFeature(gISDataFeature, false);
        // The return value of addEntry becomes the selection, so the handlers below act on the new
        // entry.
        selectedIndex = featureSetRepo.addEntry(gISDataFeatureCollection, ShapeType.Point);
        EditGISFeatureSetActivity.FeatureSetParams featureSetParams = new EditGISFeatureSetActivity.FeatureSetParams();
        featureSetParams.featureSet = featureSetRepo;
        featureSetParams.setIndex = selectedIndex;
        // The editor gets a copy of the entry, so the repository changes only when onOkResult
        // replaces the entry with the edited state.
        featureSetParams.editState = featureSetRepo.getEntry(selectedIndex).copy();
        ActivityResultHandler resultHandler = new ActivityResultHandler() {
            @Override
             public void onOkResult(Intent intent) {
                EditGISFeatureSetActivity.FeatureSetParams featureSetParams2 = (EditGISFeatureSetActivity.FeatureSetParams) GlobalObjRefsMgr.requireInstance().take("EditGISFeatureSetParams");
                // When no params are stored under the key, the entry stays as it was added.
                if (featureSetParams2 != null) {
                    featureSetRepo.replaceEntry(selectedIndex, featureSetParams2.editState);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
             public void onCancelResult(Intent intent) {
                // Canceling an add removes the just-added entry at the current selection and puts
                // back the earlier selection.
                GlobalObjRefsMgr.requireInstance().removeEntry("EditGISFeatureSetParams");
                featureSetRepo.removeEntry(selectedIndex);
                adapter.notifyDataSetChanged();
                selectedIndex = i;
            }
        };
        // The params are stored before the editor starts so it can read them under this key; the
        // editor's result is routed to resultHandler.
        GlobalObjRefsMgr.requireInstance().put("EditGISFeatureSetParams", featureSetParams);
        startTrackedActivity(new Intent(this, EditGISFeatureSetActivity.class), 1, resultHandler);
    }

    @OnClick
     void OnBtnBackClicked() {
        OnBtnCancelClicked();
    }

    @OnClick
     void OnBtnCancelClicked() {
        DialogHelper.showConfirmWithCancel(this, R.string.gis_suretocanceledits, new Runnable() {
            @Override
            public void run() {
                // The caller ignores all edits.
                setResult(RESULT_CANCELED);
                finish();
            }
        }, null);
    }

    @OnClick
     void OnBtnDeleteClicked() {
        // Without a valid selected row, a toast asks the user to pick one from the list.
        if (selectedIndex >= 0 && selectedIndex < featureSetRepo.getEntryCount()) {
            String name = featureSetRepo.getEntry(selectedIndex).featureSet.getName();
            // The prompt is filled with the entry's name using English locale rules.
            DialogHelper.showYesNoTextWithCancel(this, StringFormat.formatWithLocale(Locale.ENGLISH, getString(R.string.askdelete_gisfeatset), name), new Runnable() {
                @Override
                public void run() {
                    featureSetRepo.removeEntry(selectedIndex);
                    // Example: with 3 entries and row 2 deleted, 2 entries remain and the
                    // selection moves to row 1; deleting the only entry leaves -1.
                    if (selectedIndex >= featureSetRepo.getEntryCount()) {
                        selectedIndex--;
                    }
                    // Passing false keeps the working copy, which now lacks the deleted entry.
                    refreshViews(false);
                }
            }, null);
        } else {
            showToastResource(R.string.select_gisfeatset_fromlist, 0, false);
        }
    }

    @OnClick
     void OnBtnEditClicked() {
        if (selectedIndex >= 0 && selectedIndex < featureSetRepo.getEntryCount()) {
            EditGISFeatureSetActivity.FeatureSetParams featureSetParams = new EditGISFeatureSetActivity.FeatureSetParams();
            featureSetParams.featureSet = featureSetRepo;
            featureSetParams.setIndex = selectedIndex;
            // The editor again works on a copy, so a canceled edit leaves the stored entry as it
            // was.
            featureSetParams.editState = featureSetRepo.getEntry(selectedIndex).copy();
            ActivityResultHandler resultHandler = new ActivityResultHandler() {
                @Override
                 public void onOkResult(Intent intent) {
                    EditGISFeatureSetActivity.FeatureSetParams featureSetParams2 = (EditGISFeatureSetActivity.FeatureSetParams) GlobalObjRefsMgr.requireInstance().take("EditGISFeatureSetParams");
                    if (featureSetParams2 != null) {
                        featureSetRepo.replaceEntry(selectedIndex, featureSetParams2.editState);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                 public void onCancelResult(Intent intent) {
                    // A canceled edit only drops the stored params; the entry is untouched.
                    GlobalObjRefsMgr.requireInstance().removeEntry("EditGISFeatureSetParams");
                }
            };
            GlobalObjRefsMgr.requireInstance().put("EditGISFeatureSetParams", featureSetParams);
            startTrackedActivity(new Intent(this, EditGISFeatureSetActivity.class), 1, resultHandler);
        } else {
            showToastResource(R.string.select_gisfeatset_fromlist, 0, false);
        }
    }

    /**
     * Toggles the top panel; any visibility other than GONE, INVISIBLE included, counts as shown
     * and leads to collapsing.
     */
    @OnClick
     void OnBtnExpand1Click() {
        // The arrows point down while the top panel is collapsed and
        // up while it is shown.
        if (llTopPanel.getVisibility() != View.GONE) {
            llTopPanel.setVisibility(View.GONE);
            ibExpand1.setImageDrawable(arrowDownDrawable);
            ibExpand2.setImageDrawable(arrowDownDrawable);
            return;
        }
        llTopPanel.setVisibility(View.VISIBLE);
        ibExpand1.setImageDrawable(arrowUpDrawable);
        ibExpand2.setImageDrawable(arrowUpDrawable);
    }

    @OnClick
     void OnBtnOkClicked() {
        if (featureSetRepo == null) {
            return;
        }
        boolean z;
        int i;
        // An empty or blank name keeps the repository's current name, and the cleaned values are
        // written back to the fields.
        String obj = etRepoName.getText().toString();
        if (obj != null) {
            obj = obj.trim();
        }
        if (obj.isEmpty()) {
            obj = featureSetRepo.getName();
        }
        etRepoName.setText(obj);
        String obj2 = etRepoDescr.getText().toString();
        if (obj2 == null) {
            obj2 = "";
        }
        etRepoDescr.setText(obj2);
        // The name counts as taken only if another repository has it. Example: with repositories A
        // and B and index 1 being edited, renaming to A finds index 0 and fails, while keeping B
        // finds index 1 and passes.
        int indexByName = FeatureSetRepository.indexOfByName(featureSets, obj);
        char c = (indexByName == -1 || indexByName == repoIndex) ? (char) 0 : (char) 1;
      if (c != 0) {
            z = true;
            i = R.string.gis_namealreadyused;
        } else {
            z = c != 0;
            i = -1;
        }
        // An empty repository is refused even when the name is valid.
        if (!z && featureSetRepo.getEntryCount() == 0) {
            z = true;
            i = R.string.gis_errreposetisempty;
        }
        // On error only the toast is shown. Otherwise the name and description go into the working
        // copy at once, before the confirmation, so they stay there even if the dialog is
        // dismissed.
        if (z) {
            showToastResource(i, 0, false);
        } else {
            featureSetRepo.setName(obj);
            featureSetRepo.setDescription(obj2);
        }
        if (!z) {
            DialogHelper.showConfirmWithCancel(this, R.string.gis_suretocommitedits, new Runnable() {
                @Override
                public void run() {
                    featureSetRepo.saveToXml(null);
                    // Sent only after the XML save call.
                    setResult(RESULT_OK);
                    finish();
                }
            }, null);
        }
    }

    /**
     * The list header toggles the top panel the same way as the expand buttons.
     */
    @OnClick
     void OnClickFeatSetListheader() {
        OnBtnExpand1Click();
    }
}
