/*
 * Lets the user view, edit and store GIS attribute values for one point or polyline entity, one
 * feature set at a time. Input arrives as an AttributesOptions record taken from the global object
 * registry in onSetupWindow. onCreate then loads values for the active feature set, either from
 * this entity's stored attributes or by copying the most recently stored record of the same entity
 * type and repository, and builds one input row per visible field. Widgets write straight into the
 * GISDataFeatureValue objects of currentValueSet, which is an element of valueSets, and
 * saveAttributes hands that whole list to the point or polyline store. The next and previous
 * buttons switch feature sets and offer to save pending edits first, and OK hands the filled
 * record back to the caller through the registry.
 */
package com.bratania.gis.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.DialogHelper;
import com.bratania.cube.QueryUserForOneValue;
import com.bratania.cube.v5.R;
import com.bratania.cubedata.gis.datastruct.CsvTable;
import com.bratania.cubedata.gis.datastruct.FeatureSetRepository;
import com.bratania.cubedata.gis.datastruct.FieldType;
import com.bratania.cubedata.gis.datastruct.GISDataFeature;
import com.bratania.cubedata.gis.datastruct.GISDataFeatureCollection;
import com.bratania.cubedata.gis.datastruct.GISDataFeatureValue;
import com.bratania.cubedata.gis.datastruct.GISDataFeatureValueSet;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.cubedata.gis.datastruct.ValueType;
import com.bratania.project.FeatureSetSettings;
import com.bratania.project.ProjectManager;

import app.project.MainController;
import gis.attribute.PointAttributeStore;
import gis.attribute.PolylineAttributeStore;
import app.activity.DialogUtils;
import app.gis.util.GisFeatureSets;
import app.refs.GlobalObjRefsMgr;
import app.imaging.SketchLauncher;
import app.survey.db.AttributeTable;
import app.survey.db.CursorCache;
import app.survey.db.PointQueries;
import text.StringFormat;
import unnamed.AntennaCodes;
import values.LabeledText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class EnterGISAttributesActivity extends GeoBaseActivity {
    public static final int DEFAULT_ID = 0;
    private ProjectManager projectManager;
    private FeatureSetSettings featSetStore;

    static {
        new AtomicInteger(1);
    }

    /**
     * Finds the project's active feature set repository among those loaded from storage and checks
     * that it has feature sets for the given geometry. Returns 1 when no loaded repository matches
     * the active file name, 2 when the match has no entries for entityType, and 3 on success. Only
     * on 3 is repoIndexOut[0] set to the repository index; otherwise it stays -1. The caller must
     * pass an array of length at least 1.
     */
    public static int resolveRepository(Activity owner, ShapeType entityType, int[] repoIndexOut) {
        repoIndexOut[0] = -1;
        FeatureSetSettings featSetsInfo = ProjectManager.getInstance().getFeatureSets(false);
        List<FeatureSetRepository> repositories = GisFeatureSets.loadFeatureSets(owner.getApplicationContext(), false);
        int currRepoIdx = GisFeatureSets.indexOfName(repositories, featSetsInfo.activeFeatureSetRepoFilename);
        if (currRepoIdx < 0) {
            return 1;
        }
        FeatureSetRepository repo = repositories.get(currRepoIdx);
        List<FeatureSetRepository.FeatureSetEntry> featSets = repo.getEntriesWithGeometry(entityType);
        if (featSets.size() == 0) {
            return 2;
        }
        repoIndexOut[0] = currRepoIdx;
        return 3;
    }

    /**
     * Turns an error code into a toast. The code goes through AntennaCodes.ordinalOf, and only
     * ordinals 0 and 1 have a message. Any other ordinal leaves msg null, and nothing is shown.
     */
    public static void showRepoError(GeoBaseActivity activity, int errorCode) {
        String msg = null;
        switch (AntennaCodes.ordinalOf(errorCode)) {
            case 0:
                // Featureset repository not found
                msg = activity.getString(R.string.giserr_featsetrepositorynotfound);
                break;

            case 1:
                // Repository has no compatible featuresets
                msg = activity.getString(R.string.giserr_currfeatsetrepositoryhasntanycompatiblefeaturesets);
                break;
        }
        if (msg != null) {
            activity.showToastText(msg, false);
        }
    }

    /**
     * Pairs an EditText with its watcher, which is attached only by the delayed step in
     * renderFeatureFields so that setting the initial text does not reach it.
     */
    private static class EditTextWatcher {
        public EditText editText;
        public TextWatcher watcher;

        public EditTextWatcher(EditText et, TextWatcher tw) {
            editText = et;
            watcher = tw;
        }
    }

    /**
     * Pairs a spinner with its selection listener, which is attached only by the delayed step in
     * renderFeatureFields so that the selection made while building rows does not reach it.
     */
    private static class SpinnerListener {
        public Spinner spinner;
        public Spinner.OnItemSelectedListener itemListener;

        public SpinnerListener(Spinner spinner, Spinner.OnItemSelectedListener itemListener) {
            this.spinner = spinner;
            this.itemListener = itemListener;
        }
    }

    /**
     * Feature sets of the repository that support entityType. Their order here drives the next and
     * previous buttons and the index shown in the header.
     */
    private List<FeatureSetRepository.FeatureSetEntry> featureSets;
    /**
     * Watchers and spinner listeners waiting to be attached. renderFeatureFields clears and fills
     * both lists, and its delayed runnable reads them; the clear and the read both happen under
     * the activity's monitor.
     */
    private final List<EditTextWatcher> textWatchers = new ArrayList<EditTextWatcher>(16);
    private final List<SpinnerListener> spinnerListeners = new ArrayList<SpinnerListener>(16);
    /**
     * Render generation counter. renderFeatureFields bumps it once on entry and once after
     * building, and the delayed runnable attaches listeners only if the counter still equals the
     * second value. Example: from 4, a render moves it to 5 and then 6 and posts a runnable
     * holding 6. If another render starts within 300 ms the counter becomes 7, so the first
     * runnable skips and only the newer one attaches.
     */
    private volatile int refreshToken = 0;

    /**
     * Carries input from the caller and results back to it through the global object registry
     * under the key GISAttributesOptionRec. onSetupWindow reads the entity fields, the coordinate
     * fields and repoIndex. saveAttributes fills a new instance with repoKey, featSetName and
     * valueSets.
     */
    public static final class AttributesOptions {
        public ShapeType entityType = ShapeType.Invalid;
        public long entityId = -1;
        public String entityName = "";
        public String repoName = "";
        /**
         * The location values go to the sketch launcher for photo fields, while the point values
         * below prefill coordinate-format fields in loadAttributeValues.
         */
        public double locationX = 0;
        public double locationY = 0;
        public double locationZ = 0;
        public double pointX = 0;
        public double pointY = 0;
        public double pointZ = 0;

        /**
         * Index into the list returned by GisFeatureSets.loadFeatureSets, as written by
         * resolveRepository on success.
         */
        public int repoIndex = -1;
        public String repoKey = "";
        public String featSetName = "";

        // out
        public List<GISDataFeatureValueSet> valueSets = new ArrayList<GISDataFeatureValueSet>();
    }

    /**
     * Copies of the AttributesOptions input, set once in onSetupWindow. After that, entityName and
     * repoName are never null.
     */
    private ShapeType entityType;
    private long entityId;
    private String entityName;
    private String repoName;

    private double locationX;
    private double locationY;
    private double locationZ;
    private double pointX;
    private double pointY;
    private double pointZ;

    private int repoIndex;
    /**
     * Repository at repoIndex. Its name is the repository key of every query and save.
     */
    private FeatureSetRepository repository;

    /**
     * The feature set shown now and its value set. currentValueSet is an element of valueSets, so
     * edits made through it are included when valueSets is saved.
     */
    private FeatureSetRepository.FeatureSetEntry currentFeatSet;
    private GISDataFeatureValueSet currentValueSet;

    private ArrayList<GISDataFeatureValueSet> valueSets;

    private LayoutInflater layoutInflater;

    @BindView(R.id.button_ok)
    Button btnOk;
    @BindView(R.id.button_cancel)
    Button btnCancel;
    @BindView(R.id.btn_next_featset)
    ImageButton ibNextFeatSet;
    @BindView(R.id.btn_prev_featset)
    ImageButton ibPrevFeatSet;
    @BindView(R.id.textview_featset_name)
    TextView tvFeatSetName;
    @BindView(R.id.textview_featset_descr)
    TextView tvFeatSetDescr;
    @BindView(R.id.textview_featset_indexinfo)
    TextView tvFeatSetIndexInfo;
    @BindView(R.id.ll_featuresinput)
    LinearLayout llFeaturesInput;

    @BindView(R.id.button_back)
    Button btnBack;

    /**
     * Links a rendered field to the value it edits. The widgets' listeners write into value, and
     * adapter is set only for lookup fields that use a spinner.
     */
    static class FieldHolder {
        public GISDataFeatureValue value;
        public BaseAdapter adapter;
    }

    /**
     * Rebuilds the input rows for currentValueSet. For each visible field it picks a layout from
     * the value type, or from the field format for the remaining value types, inflates it into
     * llFeaturesInput and wires its widgets to the field's value. Text watchers and spinner
     * listeners are collected and attached later by a delayed runnable. Click listeners are set at
     * once, because setting initial text or checked state does not fire them. Any exception stops
     * the build of later rows and is only printed.
     */
    private void renderFeatureFields() {
        try {
            llFeaturesInput.removeAllViews();
            synchronized (this) {
                // Invalidates any runnable still pending from an earlier render before the lists
                // are cleared, so it cannot attach listeners to removed views.
                refreshToken++;
                textWatchers.clear();
                spinnerListeners.clear();
            }
            GISDataFeatureCollection featureSet = currentFeatSet.featureSet;
            int numFields = featureSet.countVisible();
            for (int i = 0; i < numFields; i++) {
                FieldHolder holder = new FieldHolder();
                holder.adapter = null;
                holder.value = currentValueSet.getValue(i, true);

                GISDataFeature feature = holder.value.getFeature();
                ValueType typeValue = feature.getValueType();
                FieldType format = feature.getFormat();

                boolean hasEntries = feature.hasEntries();
                CsvTable featureEntries = null;
                if (hasEntries)
                    featureEntries = feature.getEntries();

                boolean editableStringValue = false;
                // The custom-value buttons of lookup rows below are shown only when this is true,
                // that is, when the feature reports isLocked().
                editableStringValue = feature.isLocked();

                int layoutId = 0;

                // Value type ordinals 4, 3 and 2 map to the yes/no, decimal and integer layouts.
                // The decimal and integer layouts get a lookup spinner when the field has entries.
                // Every other value type is routed by its format ordinal instead. Example: value
                // type ordinal 2 with entries gives gis_field_item_integer_with_lookup.
                switch (typeValue.ordinal()) {
                    case 4:
                        layoutId = R.layout.gis_field_item_logic;
                        break;
                    case 3:
                        layoutId = hasEntries ? R.layout.gis_field_item_decimal_with_lookup : R.layout.gis_field_item_decimal;
                        break;

                    case 2:
                        layoutId = hasEntries ? R.layout.gis_field_item_integer_with_lookup : R.layout.gis_field_item_integer;
                        break;

                    default:
                        // Format ordinals 4 and 5 give date and time rows, 6 to 10 a photo row,
                        // and 11 to 13 a plain decimal row. Any other format gives a string row,
                        // with a lookup spinner when entries exist.
                        switch (format.ordinal()) {
                            case 4:
                                layoutId = R.layout.gis_field_item_date;
                                break;

                            case 5:
                                layoutId = R.layout.gis_field_item_time;
                                break;

                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                                layoutId = R.layout.gis_field_item_photo;
                                break;

                            case 11:
                            case 12:
                            case 13:
                                layoutId = R.layout.gis_field_item_decimal;
                                break;

                            default:
                                layoutId = hasEntries ? R.layout.gis_field_item_string_with_lookup : R.layout.gis_field_item_string;
                                break;
                        }
                        break;
                }

                // Inflating with a root attaches the row to llFeaturesInput and returns the
                // container itself, not the new row. The findViewById calls below therefore search
                // every row built so far. Each widget found is given a fresh generated id, so the
                // next row's lookup of the same resource id reaches only the newly added widget.
                View inflatedView = layoutInflater.inflate(layoutId, llFeaturesInput);
                inflatedView.setId(View.generateViewId());

                final FieldHolder fieldHolder = holder;
                final int lId = layoutId;
                final int fi = i;

                String fieldLabel = feature.getDescription();
                if (fieldLabel.isEmpty()) {
                    fieldLabel = feature.getName();
                }

                if (layoutId == R.layout.gis_field_item_string
                        || layoutId == R.layout.gis_field_item_integer
                        || layoutId == R.layout.gis_field_item_decimal) {

                    TextView textView = (TextView) inflatedView.findViewById(R.id.l_text);
                    textView.setId(View.generateViewId());
                    textView.setText(fieldLabel);

                    final EditText editText = (EditText) inflatedView.findViewById(R.id.r_edit);
                    editText.setId(View.generateViewId());
                    editText.setTag(holder);
                    editText.setText(holder.value.getValue());

                    final TextWatcher watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Stores the raw text on every edit; integer and decimal rows are not
                            // parsed here.
                            fieldHolder.value.setValue(editable.toString());
                        }
                    };
                    textWatchers.add(new EditTextWatcher(editText, watcher));

                    ImageView imgView = (ImageView) inflatedView.findViewById(R.id.r_edit_clear);
                    int vId = View.generateViewId();
                    imgView.setTag(holder);
                    imgView.setId(vId);
                    imgView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The value is also cleared directly, because during the first 300 ms
                            // the watcher is not attached yet, and setText alone would leave the
                            // value unchanged.
                            editText.setText("");
                            fieldHolder.value.setValue("");
                        }
                    });

                } else if (layoutId == R.layout.gis_field_item_decimal_with_lookup
                        || layoutId == R.layout.gis_field_item_integer_with_lookup
                        || layoutId == R.layout.gis_field_item_string_with_lookup) {

                    TextView textView = (TextView) inflatedView.findViewById(R.id.l_text);
                    textView.setId(View.generateViewId());
                    textView.setTag(holder);
                    textView.setText(fieldLabel);

                    Spinner spinner = (Spinner) inflatedView.findViewById(R.id.r_spinner);
                    spinner.setId(View.generateViewId());
                    spinner.setTag(holder);

                    // Spinner items are the field's CsvTable entries, and the listener stores each
                    // item's getValue rather than its label.
                    ArrayAdapter<LabeledText> adapter = new ArrayAdapter<LabeledText>(this, android.R.layout.simple_spinner_dropdown_item, featureEntries.getEntries()) {
                    };

                    spinner.setAdapter(adapter);
                    holder.adapter = adapter;
                    // Opens the spinner on the entry whose value matches the stored value.
                    int selectedIndex = featureEntries.indexOfValue(holder.value.getValue(), true);
                    spinner.setSelection(selectedIndex);

                    Spinner.OnItemSelectedListener listener = new Spinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // A negative position falls back to the feature's display text, as
                            // does onNothingSelected.
                            if (i >= 0) {
                                fieldHolder.value.setValue(adapter.getItem(i).getValue());
                            } else {
                                fieldHolder.value.setValue(feature.getDisplayText());
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                            fieldHolder.value.setValue(feature.getDisplayText());
                        }
                    };
                    spinnerListeners.add(new SpinnerListener(spinner, listener));

                    ImageView addCustomValue = (ImageView) inflatedView.findViewById(R.id.r_edit_value);
                    addCustomValue.setId(View.generateViewId());
                    addCustomValue.setTag(holder);

                    // Both buttons open the single-value input screen. The edit button starts from
                    // the field's current value and the add button from the feature's display
                    // text; see launchEditFieldValue and launchAddFieldValue.
                    if (editableStringValue) {
                        addCustomValue.setVisibility(View.VISIBLE);
                        addCustomValue.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                launchEditFieldValue(fieldHolder, spinner);
                            }
                        });
                    } else {
                        addCustomValue.setVisibility(View.GONE);
                    }

                    ImageView addCustomEntry = (ImageView) inflatedView.findViewById(R.id.r_add_customvalue);
                    addCustomEntry.setId(View.generateViewId());
                    addCustomEntry.setTag(Integer.valueOf(fi));
                    if (editableStringValue) {
                        addCustomEntry.setVisibility(View.VISIBLE);
                        addCustomEntry.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                launchAddFieldValue(fieldHolder, spinner);
                            }
                        });
                    } else {
                        addCustomEntry.setVisibility(View.GONE);
                    }
                } else if (layoutId == R.layout.gis_field_item_date || layoutId == R.layout.gis_field_item_time) {
                    TextView textView = (TextView) inflatedView.findViewById(R.id.l_text);
                    textView.setId(View.generateViewId());
                    textView.setText(fieldLabel);

                    final EditText editText = (EditText) inflatedView.findViewById(R.id.r_edit);
                    editText.setId(View.generateViewId());
                    editText.setTag(holder);
                    // Date rows show the raw value and time rows the formatted text. The watcher
                    // below parses edits back with the matching parser.
                    if (layoutId == R.layout.gis_field_item_date) {
                        editText.setText(holder.value.getRawValue());
                    } else if (layoutId == R.layout.gis_field_item_time) {
                        editText.setText(holder.value.getText());
                    }

                    final TextWatcher watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            if (lId == R.layout.gis_field_item_date) {
                                fieldHolder.value.parseDate(editable.toString());
                            } else if (lId == R.layout.gis_field_item_time) {
                                fieldHolder.value.parseTime(editable.toString());
                            }
                        }
                    };
                    textWatchers.add(new EditTextWatcher(editText, watcher));

                    ImageView nowButton = (ImageView) inflatedView.findViewById(R.id.r_now);
                    int vId = View.generateViewId();
                    nowButton.setTag(holder);
                    nowButton.setId(vId);
                    nowButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // parseDate or parseTime is called with null, and the text is refilled
                            // from the result. Once the watcher is attached, that setText parses
                            // the shown text again.
                            if (lId == R.layout.gis_field_item_date) {
                                fieldHolder.value.parseDate(null);
                                editText.setText(fieldHolder.value.getRawValue());
                            } else if (lId == R.layout.gis_field_item_time) {
                                fieldHolder.value.parseTime(null);
                                editText.setText(fieldHolder.value.getText());
                            }
                        }
                    });

                } else if (layoutId == R.layout.gis_field_item_photo) {
                    TextView textView = (TextView) inflatedView.findViewById(R.id.l_text);
                    textView.setId(View.generateViewId());
                    textView.setText(fieldLabel);

                    final TextView txtV = (TextView) inflatedView.findViewById(R.id.r_photoname);
                    txtV.setId(View.generateViewId());
                    txtV.setTag(holder);
                    txtV.setText(holder.value.getValue());

                    ImageView imgView = (ImageView) inflatedView.findViewById(R.id.r_photo_btn);
                    int vId = View.generateViewId();
                    imgView.setTag(holder);
                    imgView.setId(vId);
                    imgView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SketchLauncher.SketchParams params = new SketchLauncher.SketchParams();
                            params.activity = EnterGISAttributesActivity.this;
                            params.photoFileName = entityName;
                            params.pointName = repoName;
                            params.pointEast = locationX;
                            params.pointNorth = locationY;
                            params.pointElevation = locationZ;
                            // Photo number relative to Photo1. A field whose format is Photo1
                            // gives its code plus 1 minus the same code, which is 1, and a format
                            // whose code is two above Photo1 gives 3.
                            params.pointCode = (format.code() + 1) - FieldType.Photo1.code();
                            params.requestCode = 100;
                            params.resultCallback = new ActivityResultHandler() {
                                @Override
                                public void onOkResult(Intent result) {
                                    // Only an OK result that carries a photoname extra updates the
                                    // value and the shown name; a null intent or a missing extra
                                    // changes nothing.
                                    if (result == null) {
                                        return;
                                    }
                                    String photoName = result.getStringExtra("photoname");
                                    if (photoName != null) {
                                        fieldHolder.value.setValue(photoName);
                                        txtV.setText(photoName);
                                    }
                                }
                            };
                            SketchLauncher.launchSketch(params);
                        }
                    });

                } else if (layoutId == R.layout.gis_field_item_logic) {
                    TextView textView = (TextView) inflatedView.findViewById(R.id.l_text);
                    textView.setId(View.generateViewId());
                    textView.setText(fieldLabel);

                    final ToggleButton toggleButton = (ToggleButton) inflatedView.findViewById(R.id.r_yesno);

                    toggleButton.setId(View.generateViewId());
                    toggleButton.setTag(holder);
                    // Any non-zero integer value shows as checked, and clicks store the text 1 or
                    // 0.
                    toggleButton.setChecked(holder.value.getIntValue() != 0);
                    toggleButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fieldHolder.value.setValue(toggleButton.isChecked() ? "1" : "0");
                        }
                    });
                }
            }
            llFeaturesInput.requestLayout();

            int validToken;
            synchronized (this) {
                validToken = ++refreshToken;
            }
            final int localToken = validToken;

            // Listeners are attached later so that the initial values set above do not mark fields as edited
            final Handler handler = new Handler(Looper.getMainLooper());
            // Runs on the main looper 300 ms after the build, under the same monitor as the
            // clearing of the lists, and attaches listeners only when no newer render has begun
            // since.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (EnterGISAttributesActivity.this) {
                        if (refreshToken == localToken) {
                            for (EditTextWatcher et : textWatchers) {
                                et.editText.addTextChangedListener(et.watcher);
                            }
                            for (SpinnerListener sl : spinnerListeners) {
                                sl.spinner.setOnItemSelectedListener(sl.itemListener);
                            }
                        }
                    }
                }
            }, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the single-value input screen to edit this field's value in place. The parameters
     * travel through the global object registry under QueryUserForOneValueParams, so they are
     * stored before the activity starts. Input is not limited to integers and is capped at the
     * feature's size. The result, under request code 1, goes to EnterAttributeResultHandler
     * together with the value, the entry table, the holder and the spinner.
     */
    private void launchEditFieldValue(final FieldHolder fieldHolder, final Spinner spinner) {
        GISDataFeature feature = fieldHolder.value.getFeature();
        CsvTable csvTable = feature.getEntries();

        int maxLength = feature.getSize();
        QueryUserForOneValue.QueryParams params = new QueryUserForOneValue.QueryParams();
        params.title = getString(R.string.title_enter_gis_attributes);
        params.message = feature.getDescription();
        params.integerOnly = false;
        params.maxLength = maxLength;
        params.defaultValue = fieldHolder.value.getValue();

        GlobalObjRefsMgr.requireInstance().put("QueryUserForOneValueParams", params);
        Intent launchIntent = new Intent(this, QueryUserForOneValue.class);
        final CsvTable FEATURE_ENTRIES0 = csvTable;
        startTrackedActivity(launchIntent, 1, new EnterAttributeResultHandler(this, fieldHolder.value, FEATURE_ENTRIES0, fieldHolder, spinner));
    }

    /**
     * Same flow as launchEditFieldValue, also under request code 1. Here the input starts from the
     * feature's display text, and the result goes to NestedAttributeResultHandler, which receives
     * the holder, the entry table and the spinner.
     */
    private void launchAddFieldValue(final FieldHolder fieldHolder, final Spinner spinner) {
        GISDataFeature feature = fieldHolder.value.getFeature();
        CsvTable csvTable = feature.getEntries();

        int maxLength = feature.getSize();
        QueryUserForOneValue.QueryParams params = new QueryUserForOneValue.QueryParams();
        params.title = getString(R.string.title_enter_gis_attributes);
        params.message = feature.getDescription();
        params.integerOnly = false;
        params.maxLength = maxLength;
        params.defaultValue = feature.getDisplayText();

        GlobalObjRefsMgr.requireInstance().put("QueryUserForOneValueParams", params);

        Intent launchIntent = new Intent(this, QueryUserForOneValue.class);
        startTrackedActivity(launchIntent, 1, new NestedAttributeResultHandler(this, fieldHolder, csvTable, spinner));
    }


    /**
     * Makes the entry at newFeatSetIndex current and records its name as the active feature set
     * for entityType before reloading. The name is stored first because the next and previous
     * buttons find the current position from that stored name. loadAttributeValues then rebuilds
     * the value sets, the header and the rows.
     */
    private void selectFeatureSet(int newFeatSetIndex) {
        currentFeatSet = featureSets.get(newFeatSetIndex);
        String fsName = currentFeatSet.featureSet.getName();
        featSetStore.setActiveFeatureSet(entityType, fsName);
        projectManager.initProjectFiles();
        loadAttributeValues();
    }

    /**
     * Stores every value set in valueSets for this entity, not only the one shown. When nothing
     * changed and overwrite is false it asks first: answering yes calls back with overwrite true,
     * and no callback is given for no. Points go to PointAttributeStore and also get
     * markSketchAttached with the entity name; every other shape type goes to
     * PolylineAttributeStore. With returnToParent, the record is left in the registry under the
     * same key onSetupWindow reads its input from, and the activity finishes with RESULT_OK.
     */
    private void saveAttributes(boolean overwrite, final boolean returnToParent) {
        if (!currentValueSet.isDirty() && !overwrite) {
            String errMsg = StringFormat.format("%s\n%s", getString(R.string.gisdata_noeditsdetected), getString(R.string.gisdata_askcontinuesaving));
            DialogUtils.showYesNoDialog(errMsg, this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveAttributes(true, returnToParent);
                }
            }, null);
            return;
        }

        final AttributesOptions oRec = new AttributesOptions();
        oRec.entityType = this.entityType;
        oRec.entityId = this.entityId;
        oRec.repoIndex = this.repoIndex;
        oRec.repoKey = this.repository.getName();
        oRec.featSetName = currentFeatSet.featureSet.getName();
        // The record holds the activity's own list, not a copy, so the stores receive the live
        // value sets.
        oRec.valueSets = valueSets;

        if (this.entityType == ShapeType.Point) {
            PointAttributeStore.storeAttributes(oRec, false);

            if (this.entityType == ShapeType.Point) {
                PointQueries.markSketchAttached(entityId, this.entityName);
            }

        } else {
            PolylineAttributeStore.storeAttributes(oRec, false);
        }

        if (returnToParent) {
            GlobalObjRefsMgr.requireInstance().put("GISAttributesOptionRec", oRec);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Moves to another feature set, first offering to save pending edits of the one shown. Yes
     * saves without leaving the screen and then switches. No switches without storing, and the
     * reload in loadAttributeValues discards the unsaved edits. Cancel stays on the current set.
     * The sentinel path skips the dirty check; onCreate relies on this because currentValueSet is
     * still null on the first call.
     */
    private void switchFeatureSet(final int newFeatSetIndex) {
        // -999999 reloads the current feature set without switching
        if (newFeatSetIndex == -999999) {
            loadAttributeValues();
            return;
        }

        if (currentValueSet.isDirty()) {
            DialogHelper.showYesNoCancel(this, R.string.gis_chgcardasksave, new Runnable() {
                        @Override
                        public void run() {
                            // currentValueSet is dirty here, so this call saves without asking
                            // again and does not finish the activity.
                            saveAttributes(false, false);
                            selectFeatureSet(newFeatSetIndex);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            // dont save attributes now!
                            selectFeatureSet(newFeatSetIndex);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            // go back and dont change card!
                        }
                    });
        } else {
            selectFeatureSet(newFeatSetIndex);
        }
    }

    // Doubles single quotes so a name can be embedded in an SQL string literal
    private static String sqlQuote(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    /**
     * Rebuilds valueSets and currentValueSet for currentFeatSet, then refreshes the header and the
     * rows. Stored attributes of this entity are used when AttributeTable.loadValues returns 1.
     * Otherwise the most recently stored record for the same entity type and repository is copied
     * as a template. Whenever the entity's own values were not loaded, the name and coordinate
     * fields of the current set are prefilled from the input record.
     */
    private void loadAttributeValues() {
        // Cleared first, so a failed load below ends with an empty list created further down.
        valueSets = null;
        AttributeTable.AttributeQuery query = new AttributeTable.AttributeQuery();
        query.database = MainController.getInstance().getDatabase();
        query.entityId = this.entityId;
        query.entityType = this.entityType;
        query.repoName = this.repository.getName();
        query.featureSetName = this.currentFeatSet.featureSet.getName();
        query.featureSetNames = this.featureSets;

        boolean dbLoadSucceded = false;

        // A negative entity id skips the stored lookup and goes straight to the template path.
        if (entityId >= 0) {
            int r = AttributeTable.loadValues(query);
            dbLoadSucceded = r == 1;
            if (dbLoadSucceded) {
                valueSets = query.valueSets;
            }
        }

        if (!dbLoadSucceded) {
            // The version decides below which copied fields keep the template's values.
            int version = currentFeatSet.featureSet.getVersion();

            // look for previous featureset values
            query.valueSets.clear();


            String filter;
            Cursor cursor = null;
            boolean empty = false;

            try {
                if (query.featureSetName != null && !query.featureSetName.isEmpty()) {

                    // Finds the newest non-deleted row for this entity type and repository,
                    // limited to the current feature set when it has a name. Only that row's
                    // target entity id is used.
                    filter = StringFormat.format("ISDELETED=0 and TGTENTITYTYPE=%d and FEATURESETREPONAME='%s' and FEATURESETNAME='%s' ORDER BY ID DESC LIMIT 1",
                            query.entityType.code(),
                            sqlQuote(query.repoName),
                            sqlQuote(query.featureSetName));

                } else {
                    filter = StringFormat.format("ISDELETED=0 and TGTENTITYTYPE=%d and FEATURESETREPONAME='%s' ORDER BY ID DESC LIMIT 1",
                            query.entityType.code(),
                            sqlQuote(query.repoName));
                }

                String sql = StringFormat.formatWithLocale(Locale.getDefault(),
                        "select * from GISAttributes where %s;", filter);
                cursor = query.database.rawQuery(sql, null);
                if (cursor != null && cursor.moveToNext()) {
                    // Column indexes are resolved from the first cursor seen and cached in
                    // CursorCache.statusSlot. Later queries reuse them, so they depend on the same
                    // GISAttributes column layout.
                    if (CursorCache.statusSlot == null) {
                        CursorCache.statusSlot = new AttributeTable(cursor);
                    }
                    AttributeTable gisAttrTable = CursorCache.statusSlot;
                    long targetId = cursor.getLong(gisAttrTable.targetIdColumn);

                    // Closed before the second query reuses the variable; the finally block then
                    // closes the second cursor.
                    cursor.close();


                    if (query.featureSetName != null && !query.featureSetName.isEmpty()) {
                        // Loads every row of that target entity, restricted to the same feature
                        // set when it has a name, so one value set is filled per feature set name
                        // found.
                        filter = StringFormat.format("ISDELETED=0 and TGTENTITYTYPE=%d and TGTENTITYID=%d and FEATURESETREPONAME='%s' and FEATURESETNAME='%s'",
                                query.entityType.code(),
                                targetId,
                                sqlQuote(query.repoName),
                                sqlQuote(query.featureSetName));
                    } else {
                        filter = StringFormat.format("ISDELETED=0 and TGTENTITYTYPE=%d and TGTENTITYID=%d and FEATURESETREPONAME='%s'",
                                query.entityType.code(),
                                targetId,
                                sqlQuote(query.repoName));
                    }

                    sql = StringFormat.formatWithLocale(Locale.getDefault(),
                            "select * from GISAttributes where %s;",
                            filter);
                    cursor = query.database.rawQuery(sql, null);

                    if (cursor != null) {
                        String FeatSetName = "";
                        GISDataFeatureValueSet attributes = null;
                        while (cursor.moveToNext()) {
                            String fSetName = cursor.getString(gisAttrTable.featureSetNameColumn);
                            // A row is matched to a value set only when its feature set name
                            // differs, ignoring case, from the previous row's. An existing set in
                            // query.valueSets is reused; otherwise one is created from the
                            // matching entry of featureSets. Names not in featureSets leave
                            // attributes null, and those rows are skipped. Example: rows named A,
                            // A, B, A look up A, then B, then find A again in the list.
                            if (!fSetName.equalsIgnoreCase(FeatSetName)) {
                                attributes = null;
                                for (GISDataFeatureValueSet a : query.valueSets) {
                                    if (a.getOwner().getName().equalsIgnoreCase(fSetName)) {
                                        attributes = a;
                                        break;
                                    }
                                }
                                if (attributes == null) {
                                    FeatureSetRepository.FeatureSetEntry featSetEntry = GisFeatureSets.findByName(query.featureSetNames, fSetName);
                                    if (featSetEntry != null) {
                                        attributes = featSetEntry.featureSet.toValueSet();
                                        query.valueSets.add(attributes);
                                    }
                                }
                                FeatSetName = fSetName;
                            }
                            if (attributes != null) {
                                String FieldName = cursor.getString(gisAttrTable.fieldNameColumn);
                                // Fields are matched by name, and rows naming a field the set
                                // lacks are ignored. Each copied value gets start and end set to
                                // -1.
                                GISDataFeatureValue value = attributes.findByName(FieldName);
                                if (value != null) {
                                    String FieldValue = cursor.getString(gisAttrTable.fieldValueColumn);
                                    value.setValue(FieldValue);
                                    value.setStart(-1);
                                    value.setEnd(-1);
                                }
                            }
                            // Set once any row is read, whether or not it matched a set. It
                            // decides below whether query.valueSets is used at all.
                            empty = true;
                        }

                        // Values of marked features are incremented once in each copied set, and
                        // the dirty flags are then cleared so the copy alone does not count as an
                        // edit.
                        for (GISDataFeatureValueSet a : query.valueSets) {
                            int numValues = a.size();
                            for (int i = 0; i < numValues; i++) {
                                GISDataFeatureValue v = a.getValue(i, false);
                                if (v.getFeature().isMarked()) {
                                    v.increment();
                                }
                            }
                            a.clearDirty();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure discards the partial copy: valueSets stays null, and an empty list
                // is created further down.
                empty = false;
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            if (empty) {
                valueSets = query.valueSets;
                // For versions other than 2, every non-marked field is reset to the feature's
                // display text, so only the incremented marked fields carry over from the
                // template. For version 2, only text-type fields are reset and all other fields
                // keep the template value.
                if (version != 2) {
                    for (GISDataFeatureValueSet a : valueSets) {
                        int numValues = a.size();
                        for (int i = 0; i < numValues; i++) {
                            GISDataFeatureValue v = a.getValue(i, false);
                            // non incrementable fields get their default value
                            if (!v.getFeature().isMarked()) {
                                v.setValue(v.getFeature().getDisplayText());
                            }
                        }
                    }
                    for (GISDataFeatureValueSet a : valueSets) {
                        a.clearDirty();
                    }
                } else {
                    // version 2 only
                    for (GISDataFeatureValueSet a : valueSets) {
                        int numValues = a.size();
                        for (int i = 0; i < numValues; i++) {
                            GISDataFeatureValue v = a.getValue(i, false);
                            if (v.getFeature().isTextType()) {
                                v.setValue(v.getFeature().getDisplayText());
                            }
                        }
                    }
                    for (GISDataFeatureValueSet a : valueSets) {
                        a.clearDirty();
                    }
                }
            }
        }

        if (valueSets == null) {
            valueSets = new ArrayList<GISDataFeatureValueSet>(16);
        }

        // The current set is found by reference to its feature collection. If none was loaded, a
        // fresh set built from the collection is appended, so currentValueSet is always an element
        // of valueSets.
        FeatureSetRepository.FeatureSetEntry nextFeatSet = currentFeatSet;
        int featIndex = -1;
        for (int i = 0; i < valueSets.size(); i++) {
            if (valueSets.get(i).getOwner() == nextFeatSet.featureSet) {
                featIndex = i;
                break;
            }
        }

        if (featIndex < 0) {
            currentValueSet = currentFeatSet.featureSet.toValueSet();
            valueSets.add(currentValueSet);
        } else {
            currentValueSet = valueSets.get(featIndex);
        }

        // Prefill runs whenever this entity's own stored values were not used, including after a
        // template copy, so the template's name and coordinate fields are replaced by this
        // entity's.
        if (!dbLoadSucceded) {
            // initialize values
            GISDataFeatureValueSet vSet = this.currentValueSet;
            String pointName = this.entityName;
            String pointRepoName = this.repoName;
            double pointX = this.pointX;
            double pointY = this.pointY;
            double pointZ = this.pointZ;

            boolean changes = false;
            int numValues = vSet.size();
            for (int i = 0; i < numValues; i++) {
                GISDataFeatureValue v = vSet.getValue(i, false);
                GISDataFeature feature = v.getFeature();
                boolean modified;
                // String fields with format ordinals 2 and 3 take the entity name and the
                // repository name. String and Decimal fields with ordinals 11, 12 and 13 take
                // pointX, pointY and pointZ formatted with the feature's decimals, the last one
                // through formatLengthDigits.
                if (feature.getValueType() == ValueType.String) {
                    switch (feature.getFormat().ordinal()) {

                        case 2:
                            modified = v.setValue(pointName);
                            break;

                        case 3:
                            modified = v.setValue(pointRepoName);
                            break;

                        case 11:
                            modified = v.setValue(UnitUtils.formatValue(pointX, feature.getDecimals()));
                            break;

                        case 12:
                            modified = v.setValue(UnitUtils.formatValue(pointY, feature.getDecimals()));
                            break;

                        case 13:
                            modified = v.setValue(UnitUtils.formatLengthDigits(pointZ, feature.getDecimals()));
                            break;

                        default:
                            modified = false;
                            break;
                    }
                } else if (feature.getValueType() == ValueType.Decimal) {
                    switch (feature.getFormat().ordinal()) {
                        case 11:
                            modified = v.setValue(UnitUtils.formatValue(pointX, feature.getDecimals()));
                            break;

                        case 12:
                            modified = v.setValue(UnitUtils.formatValue(pointY, feature.getDecimals()));
                            break;

                        case 13:
                            modified = v.setValue(UnitUtils.formatLengthDigits(pointZ, feature.getDecimals()));
                            break;

                        default:
                            modified = false;
                            break;
                    }
                } else {
                    modified = false;
                }
                if (modified) {
                    changes = true;
                }
            }
            // If no setValue call reported a change, the dirty flag is cleared; otherwise it is
            // left as setValue left it.
            if (!changes) {
                vSet.clearDirty();
            }
        }


        GISDataFeatureCollection featureSet = currentFeatSet.featureSet;

        String name = featureSet.getName();
        tvFeatSetName.setText(name);

        String descr = featureSet.getDescription();
        if (descr == null || descr.isEmpty()) {
            descr = getString(R.string.gisfeatset_nodescription);
        }
        tvFeatSetDescr.setText(descr);

        // The position shown is 1-based: the second of five sets passes 2 and 5 to the
        // gisfeatset_indexinfo format.
        int currentIndex = featureSets.indexOf(currentFeatSet);
        String indexInfo = StringFormat.format(getString(R.string.gisfeatset_indexinfo),
                currentIndex + 1,
                featureSets.size());

        tvFeatSetIndexInfo.setText(indexInfo);

        renderFeatureFields();
    }

    /**
     * Reads the input record from the global object registry and throws if it is absent, so the
     * caller must put an AttributesOptions under GISAttributesOptionRec before starting this
     * activity. The repository is picked by repoIndex from a fresh load, so that index must match
     * the order that GisFeatureSets.loadFeatureSets returns. It then selects the stored active
     * feature set for the entity type.
     */
    @Override
    protected void onSetupWindow() {
        List<FeatureSetRepository> repositories = GisFeatureSets.loadFeatureSets(this, false);

        GlobalObjRefsMgr objs = GlobalObjRefsMgr.requireInstance();

        AttributesOptions oRec = (AttributesOptions) objs.take("GISAttributesOptionRec");
        if (oRec == null) {
            throw new RuntimeException("oRec not found in global obj. ref. manager!");
        }

        repoIndex = oRec.repoIndex;
        repository = repositories.get(repoIndex);

        entityType = oRec.entityType;
        entityId = oRec.entityId;

        entityName = oRec.entityName;
        if (entityName == null) {
            entityName = "";
        }

        repoName = oRec.repoName;
        if (repoName == null) {
            repoName = "";
        }

        locationY = oRec.locationY;
        locationX = oRec.locationX;
        locationZ = oRec.locationZ;
        pointX = oRec.pointX;
        pointY = oRec.pointY;
        pointZ = oRec.pointZ;

        featureSets = repository.getEntriesWithGeometry(entityType);

        String featSetName = featSetStore.getActiveFeatureSet(entityType);
        currentFeatSet = GisFeatureSets.findByName(featureSets, featSetName);

        // Falls back to the first compatible set and stores that choice. This assumes at least one
        // compatible set, which is the case resolveRepository reports as 2 when it fails.
        if (currentFeatSet == null) {
            currentFeatSet = featureSets.get(0);
            featSetName = currentFeatSet.featureSet.getName();
            featSetStore.setActiveFeatureSet(entityType, featSetName);
            projectManager.initProjectFiles();
        }
    }

    /**
     * Back behaves like Cancel: nothing is saved and the result is RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        onBtnBackClicked();
    }

    @OnClick
    void onBtnBackClicked() {
        onBtnCancelClicked();
    }

    @OnClick
    void onBtnCancelClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Acts only when there are two or more sets. The current position comes from the stored active
     * name rather than currentFeatSet. A name that is not found, or a negative next index, does
     * nothing.
     */
    @OnClick
    void onBtnNextFeatSetClicked() {
        if (featureSets.size() > 1) {
            String currentName = featSetStore.getActiveFeatureSet(entityType);
            int currentIndex = GisFeatureSets.indexOfItemByName(featureSets, currentName);
            if (currentIndex >= 0) {
                int nextIndex = GisFeatureSets.nextIndex(featureSets, currentIndex, false, true);
                if (nextIndex >= 0) {
                    switchFeatureSet(nextIndex);
                }
            }
        }
    }

    @OnClick
    void onBtnOkClicked() {
        saveAttributes(false, true);
    }

    /**
     * Same as the next button, except that nextIndex gets true as its third argument.
     */
    @OnClick
    void onBtnPrevFeatSetClicked() {
        if (featureSets.size() > 1) {
            String currentName = featSetStore.getActiveFeatureSet(entityType);
            int currentIndex = GisFeatureSets.indexOfItemByName(featureSets, currentName);
            if (currentIndex >= 0) {
                int nextIndex = GisFeatureSets.nextIndex(featureSets, currentIndex, true, true);
                if (nextIndex >= 0) {
                    switchFeatureSet(nextIndex);
                }
            }
        }
    }

    /**
     * projectManager and featSetStore are assigned before super.onCreate, so that onSetupWindow,
     * which reads both, finds them set whenever the base class calls it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        projectManager = ProjectManager.getInstance();
        featSetStore = projectManager.getFeatureSets(false);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gis_enter_attributes);
        ButterKnife.bind(this, this.getWindow().getDecorView());


        layoutInflater = LayoutInflater.from(getBaseContext());

        // The first load goes through the sentinel, which avoids the dirty check while
        // currentValueSet is still null, and builds the value sets, header and rows.
        switchFeatureSet(-999999);

    }
}
