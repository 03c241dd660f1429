/*
 * Edits one field definition of a GIS feature set in a form, working on a private copy of the
 * field. onCreate takes the EditParams handed over through GlobalObjRefsMgr, copies params.feature
 * into the working copy, fills the spinners and loads the copy into the views. validateField reads
 * every view back, checks the values in a fixed order and, when allowed, writes them into the
 * copy. OK copies the copy into params.feature and hands params back under the same key. Editing
 * the lookup list opens another activity on the same working copy, then stores the views into it
 * and reloads them.
 */
package com.bratania.gis.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Toast;

import app.activity.License;
import app.refs.GlobalObjRefsMgr;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.base.widget.GeoEditDropdownSpinner;
import com.bratania.cube.v5.R;
import com.bratania.cubedata.gis.datastruct.FeatureSetRepository;
import com.bratania.cubedata.gis.datastruct.FieldType;
import com.bratania.cubedata.gis.datastruct.GISDataFeature;
import com.bratania.cubedata.gis.datastruct.ValueType;
import com.bratania.project.ProjectManager;

import filters.FileFilterUtils;

import util.NumberParser;

import text.StringFormat;

import values.LabeledText;

import java.util.ArrayList;
import java.util.Locale;

public class EditGISFeatureActivity extends GeoBaseActivity {
    /**
     * Exchanged with the caller under the key "EditGISFeatureParams". This activity reads
     * fieldList.featureSet for the name-uniqueness check, fieldIndex so the edited field's own
     * name is not seen as a duplicate, and feature, which is overwritten on OK. table and position
     * are passed back unchanged.
     */
    public static final class EditParams {
        public FeatureSetRepository table;
        public int position;
        public FeatureSetRepository.FeatureSetEntry fieldList;
        public int fieldIndex;
        public GISDataFeature feature;
    }

    /**
     * The caller's object; it is written only when OK passes validation.
     */
    private EditParams params;
    /**
     * Working copy made in onCreate, so Cancel and Back leave params.feature as it was.
     */
    private GISDataFeature feature;
    /**
     * While this stays Invalid, populateDefValueSpinner and loadFieldToViews use the working
     * copy's own value type instead.
     */
    ValueType fieldType = ValueType.Invalid;

    @BindView(R.id.et_name)
    EditText_new etName;
    @BindView(R.id.et_prompt)
    EditText_new etPrompt;
    @BindView(R.id.sp_datatype)
    GeoDropDownSpinner spDataType;
    @BindView(R.id.sp_width)
    GeoEditDropdownSpinner spFieldWidth;
    @BindView(R.id.sp_numdecs)
    GeoEditDropdownSpinner spFieldNumDecs;
    @BindView(R.id.sp_datainterpretation)
    GeoDropDownSpinner spDataInterpretation;
    @BindView(R.id.sp_lookuplistsrc)
    GeoDropDownSpinner spLookupListSrc;
    @BindView(R.id.btn_editlookuplistsrc)
    ImageButton ibEditLookupListSrc;
    @BindView(R.id.et_defvalue)
    EditText_new etDefValue;
    @BindView(R.id.sp_defvalue)
    GeoDropDownSpinner spDefValue;
    @BindView(R.id.cb_visible)
    CheckBox cbVisible;
    @BindView(R.id.cb_mandatory)
    CheckBox cbMandatory;
    @BindView(R.id.cb_editable)
    CheckBox cbEditable;
    @BindView(R.id.cb_allowcustvalue)
    CheckBox cbAllowCustomValue;
    @BindView(R.id.cb_autoincremental)
    CheckBox cbAutoIncremental;

    /**
     * The toolbar back button and the system back key both end up cancelling.
     */
    @OnClick void OnBtnBackClick() {
        OnBtnCancelClick();
    }

    /**
     * Nothing is stored: the working copy is dropped and params is not put back for the caller.
     */
    @OnClick void OnBtnCancelClick() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * On failure validateField has already shown a toast and the activity stays open. On success
     * the copy holds the form values, and they are copied into the caller's feature before params
     * is handed back.
     */
    @OnClick void OnBtnOkClick() {
        if (validateField(false, false)) {
            params.feature.copyFrom(feature);
            GlobalObjRefsMgr.requireInstance().put("EditGISFeatureParams", params);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    // isCheckOnly: validate without storing; okIfEmpty: suppress validation errors
    final boolean validateField(boolean isCheckOnly, boolean okIfEmpty) {
        // Checks run in order and each one is guarded by nErrResId == -1, so the first failure
        // wins and later values keep their defaults (for example nFieldWidth stays -1). On any
        // error nothing is written to the working copy.
        String temps;
        // Filled only for messages that take a number; a non-empty value selects the formatted
        // toast below.
        String sErrorParam = "";
        String sFieldName = etName.getText().toString();
        if (sFieldName == null) sFieldName = "";
        sFieldName = sFieldName.trim();
        // -1 means no error so far.
        int nErrResId = (sFieldName.isEmpty() && !okIfEmpty ? R.string.gis_errfieldnameempty : -1);
        if (nErrResId == -1) {
            // Names longer than 10 characters are rejected; "ELEVATION_M" has 11 characters and
            // gives the max-length error with parameter "10".
            int nMaxLen = 10;
            if (sFieldName.length() > nMaxLen && !okIfEmpty) {
                nErrResId = R.string.gis_err_fieldname_maxlenis;
                sErrorParam = String.valueOf(nMaxLen);
            }
        }
        if (nErrResId == -1 && sFieldName.contains(" ") && !okIfEmpty) {
            nErrResId = R.string.gis_err_fieldnamehasspaces;
        }
        // A name whose first character is a digit, '+', '-' or '.' is rejected, for example
        // "3DHEIGHT".
        if (nErrResId == -1 && !sFieldName.isEmpty()) {
            char cFirst = sFieldName.charAt(0);
            if ((cFirst >= '0' && cFirst <= '9') || cFirst == '+' || cFirst == '-' || cFirst == '.') {
                if (!okIfEmpty) {
                    nErrResId = R.string.gis_err_fieldname_badfirstchar;
                }
            }
        }
        if (nErrResId == -1) {
            // indexOfName gives -1 when no field has this name. A match at fieldIndex is the field
            // being edited, so keeping its current name passes.
            int nIndex = params.fieldList.featureSet.indexOfName(sFieldName);
            if (nIndex != -1 && nIndex != params.fieldIndex && !okIfEmpty) nErrResId = R.string.gis_errfieldnamealreadyused;
        }
        // An empty prompt defaults to the field name, but only on a full validation with no error
        // so far.
        String sPrompt = etPrompt.getTextString().trim();
        if (nErrResId == -1 && !okIfEmpty && sPrompt.isEmpty())
            sPrompt = sFieldName;
        ValueType nFieldDataType = ValueType.Invalid;
        // The data type is read only when the name passed; otherwise it stays Invalid.
        if (nErrResId == -1) nFieldDataType = readFieldType();
        int nFieldWidth = -1;
        if (nErrResId == -1) {
            // Text that does not parse gives -1, which fails the check below.
            nFieldWidth = NumberParser.parseIntOr(spFieldWidth.getSelectedCode(),-1);
            if (nFieldWidth < 1 && !okIfEmpty) nErrResId = R.string.gis_errinvalidfieldwidth;
            if (nErrResId == -1) {
                // Numeric and logic widths above 20 are lowered silently, not rejected: Integer 35
                // becomes 20, Logic 35 becomes 8, and Logic 12 stays 12. Text widths above 254
                // raise an error with parameter "254".
                if (nFieldDataType == ValueType.Integer || nFieldDataType == ValueType.Decimal || nFieldDataType == ValueType.Logic) {
                    if (nFieldWidth > 20) {
                        if (nFieldDataType == ValueType.Logic) nFieldWidth = 8;
                        else nFieldWidth = 20;
                    }
                } else {
                    int nMaxWidth = 254;
                    if (nFieldWidth > nMaxWidth && !okIfEmpty) {
                        nErrResId = R.string.gis_err_string_maxwidthis;
                        sErrorParam = String.valueOf(nMaxWidth);
                    }
                }
            }
        }
        int nFieldNumDecs = -1;
        if (nErrResId == -1) {
            // Types other than Integer and Decimal always store 0 decimals. For those two, more
            // than 8 is an error with parameter "8".
            nFieldNumDecs = NumberParser.parseIntOr(spFieldNumDecs.getSelectedCode(),-1);
            if (nFieldNumDecs < 0 && !okIfEmpty) nErrResId = R.string.gis_errinvalidfieldnumdecs;
            if (nErrResId == -1) {
                if (!(nFieldDataType == ValueType.Integer || nFieldDataType == ValueType.Decimal)) {
                    nFieldNumDecs = 0;
                } else {
                    int nMaxNumDecs = 8;
                    if (nFieldNumDecs > nMaxNumDecs && !okIfEmpty) {
                        nErrResId = R.string.gis_err_number_maxnumdecsis;
                        sErrorParam = String.valueOf(nMaxNumDecs);
                    }
                }
            }
        }
        FieldType nFieldDataInterpretation = FieldType.Invalid;
        if (nErrResId == -1) {
            // Codes not listed here, including an empty selection, fall back to Generic.
            temps = spDataInterpretation.getSelectedCode();
            switch (temps) {
                case "generic": nFieldDataInterpretation = FieldType.Generic; break;
                case "entityname": nFieldDataInterpretation = FieldType.EntityName; break;
                case "entitycode": nFieldDataInterpretation = FieldType.EntityCode; break;
                case "date": nFieldDataInterpretation = FieldType.Date; break;
                case "time": nFieldDataInterpretation = FieldType.Time; break;
                case "photo1": nFieldDataInterpretation = FieldType.Photo1; break;
                case "photo2": nFieldDataInterpretation = FieldType.Photo2; break;
                case "photo3": nFieldDataInterpretation = FieldType.Photo3; break;
                case "photo4": nFieldDataInterpretation = FieldType.Photo4; break;
                case "photo5": nFieldDataInterpretation = FieldType.Photo5; break;
                case "gpslat": nFieldDataInterpretation = FieldType.Latitude; break;
                case "gpslon": nFieldDataInterpretation = FieldType.Longitude; break;
                case "gpsalt": nFieldDataInterpretation = FieldType.GPSAltitude; break;
                default: nFieldDataInterpretation = FieldType.Generic; break;
            }
        }
        // "list" means entries held in the feature, and "file" means entries loaded from a file.
        // Only list mode requires at least one entry; file mode is not checked.
        boolean lookupListInUse = false, usingLookupListFile = false;
        if (nErrResId == -1) {
            temps = spLookupListSrc.getSelectedCode();
            switch (temps) {
                default:
                case "none": {
                    break;
                }
                case "list": {
                    lookupListInUse = true;
                    break;
                }
                case "file": {
                    lookupListInUse = true;
                    usingLookupListFile = true;
                    break;
                }
            }
            if (lookupListInUse && !usingLookupListFile && feature.getEntries().size() < 1) {
                if (!okIfEmpty) nErrResId = R.string.gis_err_lookuplistisempty;
            }
        }
        String sDefValue = "";
        if (nErrResId == -1) {
            // In list mode a non-empty typed default must match one of the entry values. Logic
            // fields take their default from the yes/no spinner and store "1" or "0"; any other
            // code gives "0".
            if (nFieldDataType != ValueType.Logic) {
                sDefValue = etDefValue.getTextString();
                if (!sDefValue.isEmpty() && lookupListInUse && !usingLookupListFile) {
                    if (feature.getEntries().indexOfValue(sDefValue, true) < 0) {
                        if (!okIfEmpty) nErrResId = R.string.gis_err_defvaluenotinlookuplist;
                    }
                }
            } else {
                temps = spDefValue.getSelectedCode();
                switch (temps) {
                    case "yes": sDefValue = "1"; break;
                    default: case "no": sDefValue = "0"; break;
                }
            }
        }
        // Read even when there is an error; they are only used when storing.
        boolean bVisible = cbVisible.isChecked();
        boolean bMandatory = cbMandatory.isChecked();
        boolean bEditable = cbEditable.isChecked();
        boolean bAllowCustomValue = cbAllowCustomValue.isChecked();
        boolean bAutoIncremental = cbAutoIncremental.isChecked();

        // The message template is formatted with Locale.ENGLISH, so the number parameter, for
        // example "254", always uses ASCII digits.
        if (nErrResId != -1) {
            if (sErrorParam.isEmpty()) showToastResource(nErrResId, Toast.LENGTH_SHORT, false);
            else {
                temps = getString(nErrResId);
                temps = StringFormat.formatWithLocale(Locale.ENGLISH, temps, sErrorParam);
                showToastText(temps, false);
            }
        } else if (!isCheckOnly) {
            // Each check box goes to a fixed setter: Visible to setEnabled, Mandatory to
            // setEditable, Editable to setSearchable, custom value to setLocked, auto-increment to
            // setMarked. loadFieldToViews reads the same pairs back.
            feature.setName(sFieldName);
            feature.setDescription(sPrompt);
            feature.setType(nFieldDataType, nFieldDataInterpretation, nFieldWidth, nFieldNumDecs);
            feature.setText(sDefValue);
            feature.setEnabled(bVisible);
            feature.setEditable(bMandatory);
            feature.setSearchable(bEditable);
            feature.setLocked(bAllowCustomValue);
            feature.setMarked(bAutoIncremental);
            // Choosing "none" discards the copy's lookup entries and its entry file on save.
            if (!lookupListInUse) {
                feature.clearEntries();
                feature.getEntries().setPath("");
            }
        }

        // True only when no check failed. With okIfEmpty every check that can fail is skipped, so
        // the result is true.
        return (nErrResId == -1);
    }

    /**
     * Called in onCreate before loadFieldToViews so the "yes"/"no" codes exist when a Logic
     * field's default is selected. For other types the item codes are the entry values, but
     * loadFieldToViews hides this spinner for them.
     */
    final void populateDefValueSpinner() {
        spDefValue.clearAndRefresh();
        ValueType fieldType = this.fieldType;
        // A local copy, so the fallback does not change the field.
        if (fieldType == ValueType.Invalid) fieldType = feature.getValueType();
        switch (fieldType) {
            case Logic: {
                spDefValue.addItemWithCode(getString(R.string.button_no), "no");
                spDefValue.addItemWithCode(getString(R.string.button_yes), "yes");
                break;
            }
            default:
            case String:
            case Integer:
            case Decimal: {
                if (feature.hasEntries()) {
                    for(LabeledText litem : feature.getEntries().getEntries()) {
                        spDefValue.addItemWithCode(litem.getText(), litem.getValue());
                    }
                }
                break;
            }
        }
    }

    /**
     * Maps the data-type spinner code to a ValueType; an unknown or empty code gives String.
     * "logic" can only be selected when the license check in onCreate added it.
     */
    final ValueType readFieldType() {
        String temps = spDataType.getSelectedCode();
        switch (temps) {
            default: case "text": return ValueType.String;
            case "logic": return ValueType.Logic;
            case "decimal": return ValueType.Decimal;
            case "integer": return ValueType.Integer;
        }
    }

    /**
     * With ignoreFieldType true the data-type spinner keeps its current selection; the lookup-list
     * return path uses this after storing the form.
     */
    final void loadFieldToViews(boolean ignoreFieldType) {
        etName.setText(feature.getName());
        etPrompt.setText(feature.getDescription());
        ValueType thisFieldType = fieldType;
        if (thisFieldType == ValueType.Invalid) thisFieldType = feature.getValueType();
        if (!ignoreFieldType) {
            switch (thisFieldType) {
                // Without the version-5 license the "logic" item is missing from the spinner, so a
                // Logic field is shown, and treated in the rest of this method, as Integer.
                case Logic: {
                    if (License.isVersionAtLeast(5)) spDataType.selectByCode("logic");
                    else {
                        thisFieldType = ValueType.Integer;
                        spDataType.selectByCode("integer");
                    }
                    break;
                }
                default:
                case String: {
                    spDataType.selectByCode("text");
                    break;
                }
                case Integer: {
                    spDataType.selectByCode("integer");
                    break;
                }
                case Decimal: {
                    spDataType.selectByCode("decimal");
                    break;
                }
            }
        }
        // Width and decimals are selected from the field's stored values.
        spFieldWidth.selectValue(feature.getSize());
        spFieldNumDecs.selectValue(feature.getDecimals());
        // Logic fields have no data interpretation: the spinner is forced to generic and disabled.
        switch (thisFieldType) {
            case Logic: {
                spDataInterpretation.setEnabled(false);
                spDataInterpretation.selectByCode("generic");
                break;
            }
            default:
            case String:
            case Integer:
            case Decimal: {
                spDataInterpretation.setEnabled(true);
                switch(feature.getFormat()) {
                    default: case Generic: spDataInterpretation.selectByCode("generic"); break;
                    case EntityName: spDataInterpretation.selectByCode("entityname"); break;
                    case EntityCode: spDataInterpretation.selectByCode("entitycode"); break;
                    case Date: spDataInterpretation.selectByCode("date"); break;
                    case Time: spDataInterpretation.selectByCode("time"); break;
                    case Photo1: spDataInterpretation.selectByCode("photo1"); break;
                    case Photo2: spDataInterpretation.selectByCode("photo2"); break;
                    case Photo3: spDataInterpretation.selectByCode("photo3"); break;
                    case Photo4: spDataInterpretation.selectByCode("photo4"); break;
                    case Photo5: spDataInterpretation.selectByCode("photo5"); break;
                    case Latitude: spDataInterpretation.selectByCode("gpslat"); break;
                    case Longitude: spDataInterpretation.selectByCode("gpslon"); break;
                    case GPSAltitude: spDataInterpretation.selectByCode("gpsalt"); break;
                }
                break;
            }
        }
        switch (thisFieldType) {
            default: case String: case Integer: case Decimal: {
                spLookupListSrc.setEnabled(true);
                ibEditLookupListSrc.setEnabled(true);
                // The file name is checked first, so a field with both a file and entries shows
                // "file"; entries without a file show "list", and neither shows "none".
                if (!feature.getEntries().getFileName(false).isEmpty())
                    spLookupListSrc.selectByCode("file");
                else if (feature.hasEntries()) spLookupListSrc.selectByCode("list");
                else spLookupListSrc.selectByCode("none");
                break;
            }
            case Logic: {
                spLookupListSrc.setEnabled(false);
                ibEditLookupListSrc.setEnabled(false);
                spLookupListSrc.selectByCode("none");
                break;
            }
        }
        // Text and numeric types edit the default in a text box. Logic types use the yes/no
        // spinner, where any non-zero integer default shows as "yes".
        switch (thisFieldType) {
            default: case String: case Integer: case Decimal: {
                etDefValue.setVisibility(EditText_new.VISIBLE);
                spDefValue.setVisibility(EditText_new.GONE);
                etDefValue.setText(feature.formatText(true));
                break;
            }
            case Logic: {
                etDefValue.setVisibility(EditText_new.GONE);
                spDefValue.setVisibility(EditText_new.VISIBLE);
                spDefValue.selectByCode(feature.isNonZeroInt() ? "yes" : "no");
                break;
            }
        }
        cbVisible.setChecked(feature.isEnabled());
        cbMandatory.setChecked(feature.isEditable());
        cbEditable.setChecked(feature.isSearchable());
        switch(thisFieldType) {
            default: case String: case Integer: case Decimal: {
                cbAllowCustomValue.setEnabled(true);
                cbAllowCustomValue.setChecked(feature.isLocked());
                cbAutoIncremental.setEnabled(true);
                cbAutoIncremental.setChecked(feature.isMarked());
                break;
            }
            // Both boxes are unchecked for Logic, so validateField stores false for them.
            case Logic: {
                cbAllowCustomValue.setEnabled(false);
                cbAllowCustomValue.setChecked(false);
                cbAutoIncremental.setEnabled(false);
                cbAutoIncremental.setChecked(false);
                break;
            }
        }
    }

    /**
     * Opens the editor for the chosen lookup source. "none" and "list" open the local lookup table
     * editor; "file" opens a file browser.
     */
    @OnClick void OnEditLookupListSrc() {
        String temps;
        temps = spLookupListSrc.getSelectedCode();
        switch(temps) {
            default: case "none":
            case "list": {
                {
                    // Switching to "list" first matters: on return validateField clears the
                    // entries when the source is "none", which would discard what was just edited.
                    if (!temps.equals("list")) spLookupListSrc.selectByCode("list");
                    EditGISLocalLookupTableActivity.LookupTableParams lutParams = new EditGISLocalLookupTableActivity.LookupTableParams();

                    // The editor gets the working copy itself, not a copy of it.
                    lutParams.feature = feature;
                    GlobalObjRefsMgr.requireInstance().put("EditGISLocalLookupTableParams", lutParams);
                    Intent intent = new Intent(EditGISFeatureActivity.this,
                            EditGISLocalLookupTableActivity.class);
                    // When the editor returns OK and its params can be taken back,
                    // validateField(false, true) stores the current form into the working copy
                    // without error toasts. loadFieldToViews(true) then refreshes the views but
                    // keeps the data-type choice. The lookup source shows "list" when entries
                    // exist and "none" when they do not.
                    startTrackedActivity(intent, 1,
                            new ActivityResultHandler() {
                                @Override public void onOkResult(Intent data) {
                                    if ((EditGISLocalLookupTableActivity.LookupTableParams)
                                            GlobalObjRefsMgr.requireInstance().take("EditGISLocalLookupTableParams") != null) {
                                        validateField(false, true);
                                        loadFieldToViews(true);
                                    }
                                }
                                @Override public void onCancelResult(Intent data) {
                                    // On cancel the handed-over params are removed so they do not
                                    // stay under the key.
                                    GlobalObjRefsMgr.requireInstance().removeEntry("EditGISLocalLookupTableParams");
                                }
                            });
                }
                break;
            }
            case "file": {
                // Lets the user pick a .txt file under the project's GIS folder.
                Intent intent = new Intent(this, BrowseForFileActivity.class);
                ArrayList<String> extarray = FileFilterUtils.listOf("*.txt");
                intent.putExtra("RootPath", ProjectManager.getInstance().getGisPath());
                intent.putStringArrayListExtra("FileFormatList", extarray);
                startTrackedActivity(intent, 1,
                        new ActivityResultHandler() {
                            @Override public void onOkResult(Intent data) {
                                // The chosen path comes back in the "RootPath" extra. The old
                                // entries are cleared before the file is loaded; an empty or
                                // missing path changes nothing. The views are not reloaded here.
                                if (data != null) {
                                    String temps = data.getStringExtra("RootPath");
                                    if (temps != null && !temps.isEmpty()) {
                                        feature.clearEntries();
                                        feature.loadFile(temps, false);
                                    }
                                }
                            }
                        });
                break;
            }
        }
    }

    @Override public void onBackPressed() {
        OnBtnBackClick();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gis_editfeature);
        ButterKnife.bind(this, getWindow().getDecorView());

        // The activity cannot run without caller params, so their absence ends onCreate with an
        // exception.
        params = (EditParams) GlobalObjRefsMgr.requireInstance().take("EditGISFeatureParams");
        if (params == null) throw new RuntimeException("Missing EditGISFeatureParams parameter!");

        // Every edit goes to this copy until OK copies it back.
        feature = new GISDataFeature(params.feature);

        spDataType.addItemWithCode(getString(R.string.gis_feattype_txt), "text");
        spDataType.addItemWithCode(getString(R.string.gis_feattype_int), "integer");
        spDataType.addItemWithCode(getString(R.string.gis_feattype_dec), "decimal");
        // The logic type is offered only from license version 5, which matches the fallback in
        // loadFieldToViews.
        if (License.isVersionAtLeast(5)) spDataType.addItemWithCode(getString(R.string.gis_feattype_log), "logic");
        spDataType.setListener(new EditFeatureSpinnerListener(this));

        // Widths 1 to 254 match the text-field maximum checked in validateField.
        for(int nIndex = 1; nIndex <= 254; nIndex++) {
            spFieldWidth.addIntItem(""+nIndex, nIndex);
        }
        spFieldWidth.setNumeric(true);
        // Decimals 0 to 8 match the maximum checked in validateField.
        for(int nIndex = 0; nIndex <= 8; nIndex++) {
            spFieldNumDecs.addIntItem(""+nIndex, nIndex);
        }
        spFieldNumDecs.setNumeric(true);

        spDataInterpretation.addItemWithCode(getString(R.string.gis_featdataint_generic), "generic");
        spDataInterpretation.addItemWithCode(getString(R.string.gis_featdataint_entityname), "entityname");
        spDataInterpretation.addItemWithCode(getString(R.string.gis_featdataint_entitycode), "entitycode");
        spDataInterpretation.addItemWithCode(getString(R.string.gis_featdataint_date), "date");
        spDataInterpretation.addItemWithCode(getString(R.string.gis_featdataint_time), "time");
        spDataInterpretation.addItemWithCode(getString(R.string.gis_featdataint_photo1), "photo1");
        spDataInterpretation.addItemWithCode(getString(R.string.gis_featdataint_photo2), "photo2");
        spDataInterpretation.addItemWithCode(getString(R.string.gis_featdataint_photo3), "photo3");
        spDataInterpretation.addItemWithCode(getString(R.string.gis_featdataint_photo4), "photo4");
        spDataInterpretation.addItemWithCode(getString(R.string.gis_featdataint_photo5), "photo5");
        // The GPS interpretations are offered only from license version 5.
        if (License.isVersionAtLeast(5)) {
            spDataInterpretation.addItemWithCode(getString(R.string.label_point_detail_latitude), "gpslat");
            spDataInterpretation.addItemWithCode(getString(R.string.label_point_detail_longitude), "gpslon");
            spDataInterpretation.addItemWithCode(getString(R.string.label_point_detail_altitude), "gpsalt");
        }

        spLookupListSrc.addItemWithCode(getString(R.string.title_lookuplistsrc_none), "none");
        spLookupListSrc.addItemWithCode(getString(R.string.title_lookuplistsrc_list), "list");
        spLookupListSrc.addItemWithCode(getString(R.string.title_lookuplistsrc_file), "file");

        // The spinners must be filled before loadFieldToViews selects items in them by code.
        populateDefValueSpinner();
        loadFieldToViews(false);
    }
}
