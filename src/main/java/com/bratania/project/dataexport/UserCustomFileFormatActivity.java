/*
 * Screen for defining a custom point format; the ImportFormat extra limits it to a reduced
 * eight-field set. With Add and Delete the user moves fields from an available list into an
 * ordered selection, and also picks the separator, extension, angle format and header option.
 * refreshPreview keeps the available list and the format preview in step with the selection. OK
 * validates the selection and the name, then returns the built ExportFormat as the activity
 * result, tagged with the incoming uid when an existing format came in for editing. onCreate must
 * set allFields and selectedFields before its closing refreshPreview, which reads both.
 */
package com.bratania.project.dataexport;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.base.widget.GeoEditDropdownSpinner;
import com.bratania.cube.v5.R;
import com.bratania.survey.SelectableListAdapter;
import project.store.ExportFormat;
import angle.AngleConverter.AngleFormat;
import app.activity.License;
import appcore.AppContext;

import java.util.ArrayList;
import java.util.List;

// 自定义格式文件
public class UserCustomFileFormatActivity extends GeoBaseActivity {

    @BindView(R.id.listView_DataList)
    ListView listView_DataList;

    @BindView(R.id.linearLayout_FileHeader)
    LinearLayout linearLayout_FileHeader;

    @BindView(R.id.geo_spinner_angle_format)
    GeoDropDownSpinner geo_spinner_angle_format;
    @BindView(R.id.geo_spinner_file_header)
    GeoDropDownSpinner geo_spinner_file_header;
    @BindView(R.id.geo_spinner_extension)
    GeoEditDropdownSpinner geo_spinner_extension;
    @BindView(R.id.geo_spinner_splitor)
    GeoEditDropdownSpinner geo_spinner_splitor;

    /**
     * True only when an ExportFormat arrived in the "existing_format" extra; OK then sends
     * existingFormatUid back as "format_uid".
     */
    private boolean hasExistingFormat;
    private int existingFormatUid;

    /**
     * Fields the user can choose from, set once in onCreate; fieldIndexes stores positions in this
     * list.
     */
    private ArrayList<ExportFormatField> allFields = null;
    /**
     * The user's ordered choice; this order becomes the column order written into defineFormat.
     */
    private ArrayList<ExportFormatField> selectedFields = new ArrayList<ExportFormatField>();
    SelectableListAdapter formatAdapter;
    /**
     * Parallel lists rebuilt by refreshPreview: list row p shows fieldLabels.get(p) and stands for
     * allFields.get(fieldIndexes.get(p)). fieldLabels is the list handed to the adapter in
     * onCreate, so both lists are cleared and refilled in place, never replaced.
     */
    private final List<String> fieldLabels = new ArrayList<String>();
    private final List<Integer> fieldIndexes = new ArrayList<Integer>();
    boolean importFormat = false;

    /**
     * Comma-joins the selected fields' values, so values A and B give "A,B", and a null selection
     * gives an empty string. This joined string is stored as defineFormat whatever separator is
     * chosen.
     */
    private String joinFieldNames() {
        if (selectedFields == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < selectedFields.size(); ++i) {
            if (i != 0) {
                result.append(",");
            }
            result.append(selectedFields.get(i).getValue());
        }
        return result.toString();
    }

    /**
     * Rebuilds the preview and the available list; it must run after every change to
     * selectedFields.
     */
    final void refreshPreview() {
        String splitor = geo_spinner_splitor.getInputText();
        // "Space" or empty input becomes a single blank, the same rule OK applies, so the preview
        // shows the separator that will be saved.
        if (splitor.equals("Space") || splitor.isEmpty()) {
            splitor = " ";
        }
        // A throwaway format that carries only the separator and fields, used just to render
        // formatDefine() for the preview.
        ExportFormat format = new ExportFormat(null);
        format.listSeparator = splitor;
        format.defineFormat = joinFieldNames();

        setTextOrButtonText(R.id.textView_Format_Descr_Display, format.formatDefine());

        fieldLabels.clear();
        fieldIndexes.clear();
        // Example: allFields [NAME, CODE, LATITUDE] with CODE selected yields labels [NAME,
        // LATITUDE] and indexes [0, 2]. Whether a field is selected is checked by reference.
        for (int i = 0; i < allFields.size(); ++i) {
            ExportFormatField field = allFields.get(i);
            boolean selected = false;
            for (int j = 0; j < selectedFields.size(); ++j) {
                if (selectedFields.get(j) == field) {
                    selected = true;
                }
            }
            if (!selected) {
                fieldLabels.add(field.toString());
                fieldIndexes.add(i);
            }
        }

        formatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(final View v) {
        if (R.id.button_Add == v.getId()) {
            int selectedPosition = formatAdapter.getSelectedPosition();
            // A position of -1 (nothing selected) or one left past the end of the shrunken list
            // does nothing.
            if (selectedPosition < 0 || selectedPosition >= fieldIndexes.size()) {
                return;
            }

            // Turns the list row into its allFields index; the field is appended to the end of the
            // selection.
            final int selectedFieldIndex = fieldIndexes.get(selectedPosition);
            ExportFormatField selectedField = allFields.get(selectedFieldIndex);
            selectedFields.add(selectedField);

            refreshPreview();
        } else if (R.id.button_Delete == v.getId()) {
            // Delete removes only the most recently appended field, which then reappears in the
            // available list.
            if (selectedFields.size() > 0) {
                int lastFieldIndex = selectedFields.size() - 1;
                selectedFields.remove(lastFieldIndex);
                refreshPreview();
            }
        } else if (R.id.button_ok == v.getId()) {
            // Checks run in order: at least one field, then GIS attributes last, then a non-empty
            // name. Each failure shows a toast and keeps the screen open.
            if (selectedFields.size() <= 0) {
                showToastResource(R.string.project_file_export_format_define_no_fields, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, false);
                return;
            } else if (License.isVersionAtLeast(5)) {
                int gisAttributesIndex = selectedFields.indexOf(ExportFormatField.FORMAT_FIELD_GISATTRIBUTES);
                // With three selected fields, GIS attributes may sit only at index 2; an index of
                // -1 means the field is absent, and that passes.
                if (gisAttributesIndex >= 0 && gisAttributesIndex != selectedFields.size() - 1) {
                    showToastResource(R.string.csverr_gis_attributesmustbelastfields, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, false);
                    return;
                }
            }

            String exportTableName = readText(R.id.editText_Name);
            if (exportTableName.isEmpty()) {
                showToastResource(R.string.toast_input_name, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, false);
                return;
            }

            String splitor = geo_spinner_splitor.getInputText();
            if (splitor.equals("Space") || splitor.isEmpty()) {
                splitor = " ";
            }

            ExportFormat format = new ExportFormat(null);
            format.tableName = readText(R.id.editText_Name);
            format.extension = geo_spinner_extension.getInputText();
            format.listSeparator = splitor;
            format.defineFormat = joinFieldNames();
            format.angleFormat = AngleFormat.fromCode(geo_spinner_angle_format.getSelectedCodeInt());
            // Header code "0" is the Yes item, so choosing Yes sets writeHead to true.
            format.writeHead = geo_spinner_file_header.getSelectedCode().equals("0");

            // The format travels as a Serializable under "result_format". setResult comes before
            // finish so that the caller receives it.
            Intent result = new Intent(this, mcProjectFileExportActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("result_format", format);
            result.putExtras(bundle);
            if (hasExistingFormat) {
                result.putExtra("format_uid", String.valueOf(existingFormatUid));
            }
            setResult(RESULT_OK, result);

            finish();
        } else if (R.id.button_Back == v.getId()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_define_format_item);
        // Binds the six @BindView fields; every use of those views below depends on this running
        // first.
        ButterKnife.bind(this, getWindow().getDecorView());


        importFormat = getIntent().getBooleanExtra("ImportFormat", false);
        // Import mode offers only name, code, latitude, longitude, altitude, north, east and
        // elevation, and hides the header choice.
        if (importFormat) {
            AppContext.getInstance();
            ArrayList<ExportFormatField> importFields = new ArrayList<ExportFormatField>();
            importFields.add(ExportFormatField.FORMAT_FIELD_NAME);
            importFields.add(ExportFormatField.FORMAT_FIELD_CODE);
            importFields.add(ExportFormatField.FORMAT_FIELD_LATITUDE);
            importFields.add(ExportFormatField.FORMAT_FIELD_LONGITUDE);
            importFields.add(ExportFormatField.FORMAT_FIELD_ALTITUDE);
            importFields.add(ExportFormatField.FORMAT_FIELD_NORTH);
            importFields.add(ExportFormatField.FORMAT_FIELD_EAST);
            importFields.add(ExportFormatField.FORMAT_FIELD_ELEVATION);
            allFields = importFields;
            linearLayout_FileHeader.setVisibility(View.GONE);
        } else {
            // Export mode uses the full default list, whose contents depend on the license and the
            // project type.
            allFields = ExportFormatManager.getInstance().getDefaultFields();
            linearLayout_FileHeader.setVisibility(View.VISIBLE);
        }

        // The adapter is given fieldLabels, the list that refreshPreview refills.
        formatAdapter = new SelectableListAdapter(this, fieldLabels, R.layout.listview1item, R.id.l_text);
        listView_DataList.setAdapter(formatAdapter);
        listView_DataList.setOnItemClickListener(new CustomFormatItemClickListener(this));


        // 角度格式
        geo_spinner_angle_format.addItemWithValue(getString(R.string.radio_angle_format_dd_mmssss), AngleFormat.DMS);
        geo_spinner_angle_format.addItemWithValue(getString(R.string.radio_angle_format_dd_mm_ssss), AngleFormat.FORMAT_ANGLE_DU_COLONSEP_DMS);
        geo_spinner_angle_format.addItemWithValue(getString(R.string.radio_angle_format_dd_mm_ssss_), AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS);
        geo_spinner_angle_format.addItemWithValue(getString(R.string.radio_angle_format_dd_dddddd), AngleFormat.DEG);
        geo_spinner_angle_format.addItemWithValue(getString(R.string.radio_angle_format_radian), AngleFormat.RADIANS);
        // DMS is the default. Each item's stored code is what OK reads back through
        // getSelectedCodeInt and AngleFormat.fromCode.
        geo_spinner_angle_format.selectByCode("" + AngleFormat.DMS.getCode());

        // Code "0" is Yes and "1" is No, matching writeHead true and false both in OK and when an
        // existing format is loaded.
        geo_spinner_file_header.addItemWithCode(getResources().getString(R.string.button_yes),"0");
        geo_spinner_file_header.addItemWithCode(getResources().getString(R.string.button_no),"1");
        geo_spinner_file_header.selectByCode("0");

        geo_spinner_extension.addItem("dat");
        geo_spinner_extension.addItem("csv");
        geo_spinner_extension.addItem("txt");
        geo_spinner_extension.selectIndex(0);

        // "Space" stands for a single blank; refreshPreview, OK and the loading code below
        // translate between the two.
        geo_spinner_splitor.addItem(",");
        geo_spinner_splitor.addItem(";");
        geo_spinner_splitor.addItem("|");
        geo_spinner_splitor.addItem("@");
        geo_spinner_splitor.addItem("Space");
        geo_spinner_splitor.setOnSelectListener(new DropdownSelectListener(this));
        geo_spinner_splitor.setOnTextChangeListener(new DropdownTextListener(this));
        geo_spinner_splitor.selectIndex(0);

        // Resets the selection; an existing format may replace it below.
        selectedFields = new ArrayList<ExportFormatField>();

        setOnClickById(R.id.button_ok, this);
        setOnClickById(R.id.button_Delete, this);
        setOnClickById(R.id.button_Add, this);
        setOnClickById(R.id.button_Back, this);

        hasExistingFormat = false;
        ExportFormat existingFormat = (ExportFormat) getIntent().getSerializableExtra("existing_format");
        if (existingFormat != null) {
            hasExistingFormat = true;

            String listSeparator = existingFormat.listSeparator;
            // A stored single blank is shown as the "Space" item, the reverse of the mapping
            // applied on save.
            if (listSeparator.equals(" ")) {
                listSeparator = "Space";
            }

            setTextOrButtonText(R.id.editText_Name, existingFormat.tableName);

            // A false result means no listed item matched, so the value is typed in. This keeps
            // custom separators and extensions.
            if (!geo_spinner_splitor.selectItem(listSeparator)) {
                geo_spinner_splitor.setInputText(listSeparator);
            }
            if (!geo_spinner_extension.selectItem(existingFormat.extension)) {
                geo_spinner_extension.setInputText(existingFormat.extension);
            }

            geo_spinner_angle_format.selectByCode(String.valueOf(existingFormat.angleFormat.getCode()));
            // writeHead true selects code 0 (Yes), and false selects 1 (No).
            geo_spinner_file_header.selectByCode(String.valueOf(existingFormat.writeHead ? 0 : 1));
            String existingFormatUidString = getIntent().getStringExtra("format_uid");
            // A missing uid extra becomes 0, and a non-numeric one makes Integer.parseInt throw
            // NumberFormatException.
            existingFormatUid = Integer.parseInt(existingFormatUidString != null ? existingFormatUidString : "0");

            // Fields come from the stored format; the refreshPreview below then removes them from
            // the available list.
            selectedFields = existingFormat.getDefineValues();
        }
        // Runs last, once allFields and selectedFields are settled for this launch, to fill the
        // available list and the preview.
        refreshPreview();

        // Preselects the first available row so Add works without a tap. If no rows remain, the
        // range check in onClick ignores this position.
        formatAdapter.setSelectedPosition(0);
    }
}
