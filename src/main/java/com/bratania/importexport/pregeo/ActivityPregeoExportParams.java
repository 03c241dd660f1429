/*
 * Shows a form that edits one export header record passed in as JSON, checks the entries and hands
 * the record back to the caller as JSON. onCreate decodes the incoming record and loads province
 * names from a cache, and survey names and point keys from the point database named in the intent.
 * It then fills every spinner and restores each control from the record. Picking a province in the
 * second province spinner refills the comune spinner through onItemSelected. The OK handler reads
 * the controls back in a fixed order and stops at the first invalid one with a toast; otherwise it
 * returns RESULT_OK with the file extension unchanged and the new record serialized, while cancel
 * and back close without setting a result.
 */
package com.bratania.importexport.pregeo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.DatePicker_new;
import com.bratania.base.widget.SpinnerUtils;
import com.bratania.cube.v5.R;
import project.store.PointDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * onItemSelected acts only for the spinner with id geo_spinner_Province2; selections reported by
 * any other spinner are ignored.
 */
public class ActivityPregeoExportParams extends GeoBaseActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Read from the launching intent and copied back into the result untouched.
     */
    private String fileExtension;
    /**
     * Decoded in onCreate and replaced only when OK passes every check, so a failed attempt leaves
     * it as loaded.
     */
    private PregeoHeaderInfo params;
    private List<String> provinces;
    private List<String> baseNames;
    /**
     * Point key strings of the form value|label, split in onCreate into the two arrays below.
     */
    private List<String> mergeEntries;
    /**
     * mergeLabels and mergeValues run parallel to the merge spinner: position 0 is none, then one
     * slot per survey name, then one per merge entry.
     */
    private String[] mergeLabels;
    private String[] mergeValues;
    @BindView(R.id.geo_spinner_Comune)
    Spinner ctrl_CatastID_Comune;
    @BindView(R.id.editText_AvgX)
    EditText_new ctrl_AvgX;
    @BindView(R.id.editText_AvgZ)
    EditText_new ctrl_AvgZ;
    @BindView(R.id.editText_Maps)
    EditText_new ctrl_Maps;
    @BindView(R.id.editText_Note)
    EditText_new ctrl_Note;
    @BindView(R.id.editText_Protocol)
    EditText_new ctrl_Protocol;
    @BindView(R.id.editText_Sheet)
    EditText_new ctrl_Sheet;
    @BindView(R.id.geo_spinner_Province)
    Spinner ctrl_Tech_Province;
    @BindView(R.id.geo_spinner_Qualification)
    Spinner ctrl_Tech_Qualification;
    @BindView(R.id.editText_Technician)
    EditText_new ctrl_Technician;
    @BindView(R.id.datePicker)
    DatePicker_new ctrl_Date;
    @BindView(R.id.cb_hiddenpt_as_artifact)
    CheckBox ctrl_hiddenpt_as_artifact;
    @BindView(R.id.geo_spinner_GNSSBaseMergingMode)
    Spinner spnGNSSBaseMergingMode;
    @BindView(R.id.geo_spinner_PrecA)
    Spinner spnPrecA;
    @BindView(R.id.geo_spinner_PrecL)
    Spinner spnPrecL;
    @BindView(R.id.geo_spinner_Province2)
    Spinner spnProvince2;
    @BindView(R.id.geo_spinner_UpdType)
    Spinner spnUpdType;

    public ActivityPregeoExportParams() {
        this.fileExtension = null;
        this.params = null;
        this.provinces = null;
        this.baseNames = null;
        this.mergeEntries = null;
        this.mergeLabels = null;
        this.mergeValues = null;
    }

    @OnClick(R.id.button_cancel)
    void OnBtnBack() {
        // The cancel button reuses the back handler; finish() without setResult leaves the caller
        // with RESULT_CANCELED.
        OnBtnCancel();
    }

    @OnClick(R.id.button_back)
    void OnBtnCancel() {
        finish();
    }

    @OnClick(R.id.button_ok)
    void OnBtnOkClicked() {
        boolean bOk = true;
        PregeoHeaderInfo headerInfo = new PregeoHeaderInfo();
        headerInfo.day = ctrl_Date.getDay();
        // The picker's month is one higher than the stored month and onCreate adds the 1 back, so
        // picker month 3 is stored as 2.
        headerInfo.month = ctrl_Date.getMonth() - 1;
        headerInfo.year = ctrl_Date.getYear();
        String error_msg = "";
        // The fallback -1 lies below the accepted range 1..999999, so a negative kind means the
        // text was rejected.
        headerInfo.kind = UnitUtils.parseEditTextInt(ctrl_Protocol, 1, 999999, -1);
        if (headerInfo.kind < 0) {
            error_msg = getString(R.string.pregeo_params_err_invalid_protocol);
        }
        if (error_msg.isEmpty()) {
            headerInfo.surveyorName = ctrl_Technician.getTextString().trim();
            if (headerInfo.surveyorName.isEmpty()) {
                error_msg = getString(R.string.pregeo_params_err_missing_technician);
            }
        }
        if (error_msg.isEmpty()) {
            headerInfo.profession = SpinnerUtils.getSelectedText(ctrl_Tech_Qualification).trim();
            if (headerInfo.profession.isEmpty()) {
                error_msg = getString(R.string.pregeo_params_err_selectaqualification);
            }
        }
        if (error_msg.isEmpty()) {
            headerInfo.city = SpinnerUtils.getSelectedText(ctrl_Tech_Province).trim();
            if (headerInfo.city.isEmpty()) {
                error_msg = getString(R.string.preogeo_params_err_selecttechprovince);
            }
        }
        if (error_msg.isEmpty()) {
            headerInfo.office = SpinnerUtils.getSelectedText(spnProvince2).trim();
            if (headerInfo.office.isEmpty()) {
                error_msg = getString(R.string.pregeo_params_err_cadastrid_selectaprovince);
            }
        }
        if (error_msg.isEmpty()) {
            headerInfo.cityNote = SpinnerUtils.getSelectedText(ctrl_CatastID_Comune).trim();
            if (headerInfo.cityNote.isEmpty()) {
                error_msg = getString(R.string.pregeo_params_err_cadastrid_selectacomune);
            }
        }
        if (error_msg.isEmpty()) {
            headerInfo.datum = ctrl_Sheet.getTextString().trim();
            if (headerInfo.datum.isEmpty()) {
                error_msg = getString(R.string.pregeo_params_err_entersheetnumber);
            }
        }
        if (error_msg.isEmpty()) {
            headerInfo.projection = ctrl_Maps.getTextString().trim();
            if (headerInfo.projection.isEmpty()) {
                error_msg = getString(R.string.pregeo_params_err_entermapidlist);
            }
        }
        if (error_msg.isEmpty()) {
            // The fallback -99999 lies outside -9999..9999, so equality with it marks an invalid
            // entry.
            headerInfo.pointCount = UnitUtils.parseEditTextInt(ctrl_AvgZ, -9999, 9999, -99999);
            if (headerInfo.pointCount == -99999.0d) {
                error_msg = getString(R.string.pregeo_params_err_invalidavgz);
            }
        }
        if (error_msg.isEmpty()) {
            // Same scheme with a wider range, -9999999..9999999, and fallback -99999999.
            headerInfo.lineCount = UnitUtils.parseEditTextInt(ctrl_AvgX, -9999999, 9999999, -99999999);
            if (headerInfo.lineCount == -99999999.0d) {
                error_msg = getString(R.string.pregeo_params_err_invalidavgx);
            }
        }
        if (error_msg.isEmpty()) {
            // The id is read as a list position: 0 stores 10 and 1 stores 100, the order of the
            // labels set in onCreate; any other id is rejected.
            int linear_prec = (int) spnPrecL.getSelectedItemId();
            boolean ok = true;
            if (linear_prec == 0) {
                headerInfo.precision = 10;
            } else if (linear_prec == 1) {
                headerInfo.precision = 100;
            } else {
                ok = false;
            }
            if (!ok) {
                error_msg = getString(R.string.pregeo_params_err_enterlinearprec);
            }
        }
        if (error_msg.isEmpty()) {
            // The angular list is ordered 200 then 20, so position 0 stores 200 and position 1
            // stores 20.
            int angular_prec = (int) spnPrecA.getSelectedItemId();
            boolean ok2 = true;
            if (angular_prec == 0) {
                headerInfo.scale = 200;
            } else if (angular_prec == 1) {
                headerInfo.scale = 20;
            } else {
                ok2 = false;
            }
            if (!ok2) {
                error_msg = getString(R.string.pregeo_params_err_enterangularprec);
            }
        }
        if (error_msg.isEmpty()) {
            // Keeps only the two-letter code before the dash, e.g. "TM - Tipo Mappale per
            // Variazione" yields "TM"; onCreate matches on the same two-character prefix.
            headerInfo.countryCode = SpinnerUtils.getSelectedText(spnUpdType).substring(0, 2).trim();
            if (headerInfo.countryCode.isEmpty()) {
                error_msg = getString(R.string.pregeo_params_err_enterupdatetype);
            }
        }
        if (error_msg.isEmpty()) {
            headerInfo.notePrefix = ctrl_Note.getTextString().trim();
            // A note of just "Nota:" in any letter case gets a trailing space, and an empty note
            // becomes "Nota: "; any other text is kept as typed.
            if (headerInfo.notePrefix.compareToIgnoreCase("Nota:") == 0) {
                headerInfo.notePrefix += " ";
            } else if (headerInfo.notePrefix.isEmpty()) {
                headerInfo.notePrefix = "Nota: ";
            }
        }
        if (error_msg.isEmpty()) {
            // 0 = none, 1..N = base index + 1, 500000 + n = merge entry n
            int mergeIndex = spnGNSSBaseMergingMode.getSelectedItemPosition();
            // Example with 2 survey names and 3 merge entries, 6 positions: 0 gives flag 0, 1 and
            // 2 give flags 1 and 2, and 3, 4, 5 give 500000, 500001, 500002.
            if (mergeIndex <= 0) {
                headerInfo.flag = 0;
            } else if (mergeIndex <= this.baseNames.size()) {
                headerInfo.flag = (mergeIndex - 1) + 1;
                String mergeValue = this.mergeValues[mergeIndex];
            } else {
                headerInfo.flag = 500000 + ((mergeIndex - this.baseNames.size()) - 1);
                String mergeValue = this.mergeValues[mergeIndex];
            }
        }
        if (error_msg.isEmpty()) {
            headerInfo.enabled = ctrl_hiddenpt_as_artifact.isChecked();
        }
        // On error the toast is shown and the activity stays open with params unchanged.
        if (!error_msg.isEmpty()) {
            showToastText(error_msg, false);
            bOk = false;
        } else {
            this.params = headerInfo;
        }
        if (bOk) {
            Intent data = new Intent();
            data.putExtra("file_extension", this.fileExtension);
            // Only fields carrying Gson's @Expose annotation are written and null fields are
            // written explicitly, while onCreate reads with a default Gson that accepts every
            // field.
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            gsonBuilder.serializeNulls();
            gsonBuilder.setPrettyPrinting();
            Gson gson = gsonBuilder.create();
            data.putExtra("pregeo_params_json", gson.toJson(this.params));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pregeo_export_params);
        // Binding needs the views inflated by setContentView, so this order must hold.
        ButterKnife.bind(this, getWindow().getDecorView());
        this.fileExtension = getIntent().getStringExtra("file_extension");
        String json = getIntent().getStringExtra("pregeo_params_json");
        // Every restore step below reads this record, so it must be decoded before them.
        this.params = new Gson().fromJson(json, PregeoHeaderInfo.class);
        PregeoProsigleCache prosigleData = PregeoProsigleCache.getInstance();
        // Without a cache instance both province spinners start empty.
        if (prosigleData != null) {
            this.provinces = prosigleData.getNames(getBaseContext());
        } else {
            this.provinces = new ArrayList();
        }
        String dbFile = getIntent().getStringExtra("dbfile");
        PointDatabase pDB = null;
        // Any failure opening or reading the database leaves both lists empty, so the merge
        // spinner offers only the none entry; the finally block closes the database either way.
        try {
            pDB = new PointDatabase();
            pDB.open(dbFile);
            this.baseNames = pDB.listSurveyNames();
            this.mergeEntries = pDB.listPointKeys(this.baseNames, 500);
        } catch (Exception e) {
            e.printStackTrace();
            this.baseNames = new ArrayList<>();
            this.mergeEntries = new ArrayList<>();
        } finally {
            if (pDB != null) {
                pDB.close();
            }
        }
        String[] entries_qualification = {"ARCHITETTO", "DOTT. AGRONOMO O F.", "GEOMETRA", "INGEGNERE", "PERITO AGRARIO", "PERITO EDILE"};
        SpinnerUtils.setItemsArray(this, this.ctrl_Tech_Qualification, entries_qualification, null);
        this.ctrl_Tech_Province.setAdapter(new ProvinceAdapter(this, this, android.R.layout.simple_spinner_dropdown_item, this.provinces));
        SpinnerUtils.setItems(this, this.spnProvince2, this.provinces, this);
        ArrayList<String> comunes = new ArrayList<>();
        // The comune spinner starts with an empty adapter and gets a filled one once a province
        // has been selected below.
        this.ctrl_CatastID_Comune.setAdapter(new EmptyComuneAdapter(this, this, android.R.layout.simple_spinner_dropdown_item, comunes));
        String[] entries_prec1 = {"10", "100"};
        SpinnerUtils.setItemsArray(this, this.spnPrecL, entries_prec1, null);
        String[] entries_prec2 = {"200", "20"};
        SpinnerUtils.setItemsArray(this, this.spnPrecA, entries_prec2, null);
        String[] entries_upd = {"FR - Tipo di Frazionamento", "MC - Tipo Mappale per Nuova Costruzione", "TM - Tipo Mappale per Variazione", "CM - Tipo Mappale per Conferma di Mappa", "SC - Tipo Mappale con Stralcio di Corte", "FM - Tipo Frazionamento con Mappale"};
        SpinnerUtils.setItemsArray(this, this.spnUpdType, entries_upd, null);
        int numBases = this.baseNames.size();
        int numMergeEntries = this.mergeEntries.size();
        // One slot for none plus one per base and one per entry, e.g. 2 bases and 3 entries give 6
        // slots.
        this.mergeLabels = new String[(numBases + 1 + numMergeEntries)];
        this.mergeValues = new String[(numBases + 1 + numMergeEntries)];
        this.mergeLabels[0] = getString(R.string.pregeo_basemergemode_none);
        this.mergeValues[0] = "";
        for (int i = 0; i < numBases; i++) {
            this.mergeLabels[i + 1] = this.baseNames.get(i);
            this.mergeValues[i + 1] = this.baseNames.get(i);
        }
        // merge entries are stored as "value|label"
        for (int i2 = 0; i2 < numMergeEntries; i2++) {
            // The pipe is escaped because split takes a regex; -1 keeps the empty code of a point
            // that has none. Index 0 is the stored value and index 1 the label shown.
            String[] s = this.mergeEntries.get(i2).split("\\|", -1);
            this.mergeLabels[i2 + 1 + numBases] = s[1];
            this.mergeValues[i2 + 1 + numBases] = s[0];
        }
        SpinnerUtils.setItemsArray(this, this.spnGNSSBaseMergingMode, this.mergeLabels, null);
        // The stored month is one lower than the picker's, so 1 is added here, the reverse of
        // OnBtnOkClicked.
        this.ctrl_Date.setDate(this.params.year, this.params.month + 1, this.params.day);
        this.ctrl_Protocol.setText(String.valueOf(this.params.kind));
        this.ctrl_Technician.setText(this.params.surveyorName);
        // Each spinner is matched by the stored text; a name no longer in the list falls back to
        // the first item.
        if (SpinnerUtils.selectByText(this.ctrl_Tech_Qualification, this.params.profession) < 0) {
            SpinnerUtils.selectPosition(this.ctrl_Tech_Qualification, 0);
        }
        if (SpinnerUtils.selectByText(this.ctrl_Tech_Province, this.params.city) < 0) {
            SpinnerUtils.selectPosition(this.ctrl_Tech_Province, 0);
        }
        if (SpinnerUtils.selectByText(this.spnProvince2, this.params.office) < 0) {
            SpinnerUtils.selectPosition(this.spnProvince2, 0);
        }
        // Comuni are loaded for the province selected above. The
        // spnProvince2 listener refills the list when that spinner reports a selection.
        String firstProvince = SpinnerUtils.getSelectedText(this.spnProvince2);
        comunes = PregeoCommentCache.getInstance().search(getBaseContext(), firstProvince, false);
        this.ctrl_CatastID_Comune.setAdapter(new ComuneAdapter(this, this, android.R.layout.simple_spinner_dropdown_item, comunes));
        if (SpinnerUtils.selectByText(this.ctrl_CatastID_Comune, this.params.cityNote) < 0) {
            SpinnerUtils.selectPosition(this.ctrl_CatastID_Comune, 0);
        }
        this.ctrl_Sheet.setText(this.params.datum);
        this.ctrl_Maps.setText(this.params.projection);
        // Locale.ENGLISH with %.0f prints a whole number such as -125 with ASCII digits and no
        // fraction, whatever the device locale.
        this.ctrl_AvgZ.setText(String.format(Locale.ENGLISH, "%.0f", new Object[]{Double.valueOf(this.params.pointCount)}));
        this.ctrl_AvgX.setText(String.format(Locale.ENGLISH, "%.0f", new Object[]{Double.valueOf(this.params.lineCount)}));
        // Any precision other than 10 selects position 1, the 100 entry; if that selection fails,
        // position 0 is used. The scale below works the same way with 200 at position 0.
        if (!SpinnerUtils.selectPosition(this.spnPrecL, this.params.precision == 10 ? 0 : 1)) {
            SpinnerUtils.selectPosition(this.spnPrecL, 0);
        }
        if (!SpinnerUtils.selectPosition(this.spnPrecA, this.params.scale == 200 ? 0 : 1)) {
            SpinnerUtils.selectPosition(this.spnPrecA, 0);
        }
        // Tries the stored two-letter code, then FR, then the first item.
        if (SpinnerUtils.selectByPrefix(this.spnUpdType, this.params.countryCode, 2) < 0 && SpinnerUtils.selectByPrefix(this.spnUpdType, "FR", 2) < 0) {
            SpinnerUtils.selectPosition(this.spnUpdType, 0);
        }
        this.ctrl_Note.setText(this.params.notePrefix);
        // Inverse of the OK mapping. With 2 bases and 3 entries (6 items), flag 500001 gives
        // entryIndex 1, which is below 6 - 1 - 2 = 3, so position 1 + 2 + 1 = 4 is selected; an
        // index past the end falls back to none.
        if (this.params.flag < 1) {
            this.spnGNSSBaseMergingMode.setSelection(0);
        } else if (this.params.flag < 500000) {
            int baseIndex = this.params.flag - 1;
            if (baseIndex >= this.spnGNSSBaseMergingMode.getCount() - 1) {
                this.spnGNSSBaseMergingMode.setSelection(0);
            } else {
                this.spnGNSSBaseMergingMode.setSelection(1 + baseIndex);
            }
        } else {
            int entryIndex = this.params.flag - 500000;
            if (entryIndex >= (this.spnGNSSBaseMergingMode.getCount() - 1) - this.baseNames.size()) {
                this.spnGNSSBaseMergingMode.setSelection(0);
            } else {
                this.spnGNSSBaseMergingMode.setSelection((1 + this.baseNames.size()) + entryIndex);
            }
        }
        this.ctrl_hiddenpt_as_artifact.setChecked(this.params.enabled);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (parent.getId() == R.id.geo_spinner_Province2) {
            // Read before the adapter is cleared, since clearing loses the current selection.
            String comune = SpinnerUtils.getSelectedText(this.ctrl_CatastID_Comune);
            String province = SpinnerUtils.getSelectedText(this.spnProvince2);
            ArrayList<String> comunes = PregeoCommentCache.getInstance() != null ? PregeoCommentCache.getInstance().search(getBaseContext(), province, false) : new ArrayList<>();
            // Both comune adapters extend ArrayAdapter<String>, so the cast holds whichever one is
            // installed.
            ArrayAdapter<String> adapter = (ArrayAdapter) this.ctrl_CatastID_Comune.getAdapter();
            // Notification is suspended so that clear and addAll together cause a single refresh.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(comunes);
            adapter.setNotifyOnChange(true);
            adapter.notifyDataSetChanged();
            // With an empty list no selection is attempted.
            if (SpinnerUtils.selectByText(this.ctrl_CatastID_Comune, comune) < 0 && comunes.size() > 0) {
                SpinnerUtils.selectPosition(this.ctrl_CatastID_Comune, 0);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
