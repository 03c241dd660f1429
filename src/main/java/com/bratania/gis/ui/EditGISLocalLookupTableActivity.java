/*
 * Lets the user edit the list of text/value entries of a GIS data feature handed in through the
 * global object registry, and writes the list back only when Ok is pressed. onCreate takes the
 * parameters, works on the table returned by the feature's entries copy(), and shows it in a
 * ListView through LookupAdapter. selectedIndex is the shared cursor: the list highlights that row
 * and the two editors show its entry. Add, replace, delete, clear and import all move this cursor
 * and then refresh both views. Cancel, Back and the system back key finish with RESULT_CANCELED
 * and never call setEntries.
 */
package com.bratania.gis.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.DialogHelper;
import com.bratania.cube.v5.R;
import com.bratania.cubedata.gis.datastruct.CsvTable;
import com.bratania.cubedata.gis.datastruct.GISDataFeature;
import com.bratania.project.ProjectManager;
import app.refs.GlobalObjRefsMgr;
import values.LabeledText;
import unnamed.AntennaCodes;

import java.util.ArrayList;

public class EditGISLocalLookupTableActivity extends GeoBaseActivity {
    /**
     * Carrier for the feature to edit. The caller stores an instance in GlobalObjRefsMgr under the
     * key "EditGISLocalLookupTableParams" before this activity starts.
     */
    public static final class LookupTableParams {
        public GISDataFeature feature;
    }

    @BindView(R.id.ll_values)
    ListView llValues;
    @BindView(R.id.et_text)
    EditText_new etText;
    @BindView(R.id.et_value)
    EditText_new etValue;

    /**
     * Kept so onBtnOkClick can write the edited table back into params.feature. The adapter
     * reports an empty list while this is null.
     */
    private EditGISLocalLookupTableActivity.LookupTableParams params;
    private LayoutInflater inflater;

    /**
     * Index into lookupTable of the highlighted row and of the entry shown in the editors, or -1
     * when nothing is selected, as with an empty table.
     */
    private int selectedIndex;
    private LookupAdapter adapter;
    /**
     * The table being edited. It starts as the feature's copy(), is replaced wholesale by an
     * import, and is what Ok passes to setEntries.
     */
    private CsvTable lookupTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gis_editlocallookuptable);
        ButterKnife.bind(this, getWindow().getDecorView());

        this.inflater = LayoutInflater.from(this.getBaseContext());
        // take() reads the parameters under this key. With none present the activity cannot work,
        // so it throws instead.
        this.params = (EditGISLocalLookupTableActivity.LookupTableParams) GlobalObjRefsMgr.requireInstance().take("EditGISLocalLookupTableParams");
        if (this.params == null) {
            throw new RuntimeException("Missing EditGISLocalLookupTableParams parameter!");
        }

        // Edits are made on the table that copy() returns, so the feature itself is only touched
        // in onBtnOkClick.
        this.lookupTable = this.params.feature.getEntries().copy();
        selectedIndex = -1;

        adapter = new LookupAdapter();
        llValues.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        llValues.setOnItemClickListener(new ItemClickListener());

        // The first entry is selected when there is one, so setSelection below scrolls to row 0
        // and the editors show that entry. An empty table keeps -1 and blank editors.
        if (this.lookupTable.size() > 0)
            selectedIndex = 0;

        llValues.setSelection(this.selectedIndex);
        refreshEditors();
    }

    /**
     * Loads the selected entry into the two editors. It blanks them when the index is -1 or past
     * the end, for example after the last row is deleted.
     */
    private void refreshEditors() {
        if ((lookupTable != null) && (selectedIndex >= 0) && (selectedIndex < lookupTable.size())) {
            LabeledText lt = lookupTable.getEntry(selectedIndex);
            etText.setText(lt.getText());
            etValue.setText(lt.getValue());
        } else {
            etText.setText("");
            etValue.setText("");
        }
    }

    /**
     * Reads and trims both editors. When only one is filled, its content is copied into the other,
     * so text "" and value " 12 " become text "12" and value "12". When both are empty nothing is
     * stored, and refreshEditors reloads the selected entry, dropping the typed input. With add
     * set, or without a valid selection, a new entry is appended and becomes the selection.
     * Otherwise the selected entry is overwritten in place.
     */
    private void saveEntry(boolean add) {
        String text = etText.getText().toString();
        if (text == null)
            text = "";
        text = text.trim();

        String value = etValue.getText().toString();
        if (value == null)
            value = "";
        value = value.trim();

        if (text.isEmpty())
            text = value;
        else if (value.isEmpty())
            value = text;

        if (!text.isEmpty()) {
            // Replace with no valid selection falls through to this append branch, so it behaves
            // like Add.
            if (add || (selectedIndex < 0) || (selectedIndex >= lookupTable.size())) {
                LabeledText lt = new LabeledText();
                lt.setText(text);
                lt.setValue(value);
                lookupTable.getEntries().add(lt);
                // The new row is the last one, so selectedIndex moves to size - 1 to highlight it.
                selectedIndex = lookupTable.size() - 1;
            } else {
                LabeledText lt = lookupTable.getEntry(selectedIndex);
                lt.setText(text);
                lt.setValue(value);
            }

            adapter.notifyDataSetChanged();
            llValues.setSelection(selectedIndex);
        }
        refreshEditors();
    }

    @OnClick
    void OnBtnAddClick() {
        saveEntry(true);
    }

    /**
     * Works like Add, except that with a valid selection the selected entry is updated instead of
     * a new one being appended.
     */
    @OnClick
    void OnBtnReplaceClick() {
        saveEntry(false);
    }

    /**
     * Removes the selected entry. If it was the last row, the selection steps back one: size 3
     * with index 2 gives index 1, and removing the only row gives -1 and blank editors.
     */
    @OnClick
    void OnBtnDeleteClick() {
        if ((lookupTable != null) && (selectedIndex >= 0) && (selectedIndex < lookupTable.size())) {
            lookupTable.getEntries().remove(selectedIndex);
            if (selectedIndex >= lookupTable.size())
                selectedIndex--;
            adapter.notifyDataSetChanged();
            llValues.setSelection(selectedIndex);
        }

        refreshEditors();
    }

    @OnClick
    void OnBtnClearClick() {
        // The runnable runs only when the user confirms. The null argument means declining does
        // nothing.
        DialogHelper.confirm(this, R.string.gis_suretoclearlookuplist, new Runnable() {
            @Override
            public void run() {
                lookupTable.clear();
                selectedIndex = -1;
                adapter.notifyDataSetChanged();
                llValues.setSelection(selectedIndex);
                refreshEditors();
            }
        }, null);
    }

    @OnClick
    void OnBtnImportClick() {
        // Opens the file browser rooted at the project's GIS folder, offering .txt and .csv files,
        // with request code 1. The chosen path comes back in the "RootPath" extra.
        Intent intent = new Intent(this, BrowseForFileActivity.class);
        ArrayList<String> filter = new ArrayList<String>();
        filter.add("*.txt");
        filter.add("*.csv");
        intent.putExtra("RootPath", ProjectManager.getInstance().getGisPath());
        intent.putStringArrayListExtra("FileFormatList", filter);
        startTrackedActivity(intent, 1, new ActivityResultHandler() {
            @Override
            public void onOkResult(Intent data) {
                if (data != null) {
                    final String filePath = data.getStringExtra("RootPath");
                    if ((filePath != null) && !filePath.isEmpty()) {
                        // Loads the file into a fresh GISDataFeature on the long-operation dialog.
                        // run does the loading, and onComplete updates the list and editors from
                        // the resulting code.
                        LongOpDialog.show(EditGISLocalLookupTableActivity.this, R.string.string_loading_data, new LongOpDialog.ProgressCallback() {
                            GISDataFeature feature;
                            int errorCode;

                            @Override
                            public void onStart() {
                                feature = new GISDataFeature();
                                // Preset before the load, so the switch takes the invalid-format
                                // case unless loadFile stores another code.
                                errorCode = 2;
                            }

                            @Override
                            public void run() {
                                errorCode = feature.loadFile(filePath, false);
                            }

                            @Override
                            public void onError() {
                            }

                            @Override
                            public void onComplete() {
                                // 0: loaded, 1: file not found, 2: invalid file format
                                switch (AntennaCodes.ordinalOf(errorCode)) {
                                    case 0:
                                        // The imported table replaces the working one, including
                                        // any unsaved edits. The selection resets to the first
                                        // row, or to -1 when the file gave no entries.
                                        lookupTable = feature.getEntries();
                                        lookupTable.setPath("");

                                        selectedIndex = -1;
                                        if (lookupTable.size() > 0)
                                            selectedIndex = 0;

                                        adapter.notifyDataSetChanged();
                                        llValues.setSelection(selectedIndex);
                                        refreshEditors();
                                        break;
                                    case 1:
                                        showToastResource(R.string.dataimport_err_filenotfound, Toast.LENGTH_SHORT, false);
                                        break;
                                    case 2:
                                        showToastResource(R.string.dataimport_err_invalidfileformat, Toast.LENGTH_SHORT, false);
                                        break;
                                }
                            }
                        }, false);
                    }
                }
            }
        });
    }

    @OnClick
    void OnBtnExportClick() {
        // Uses the same browser as import, but offers only *.TXT and passes InputNameEnable. The
        // path is again read from the "RootPath" extra.
        Intent intent = new Intent(this, BrowseForFileActivity.class);
        ArrayList<String> filter = new ArrayList<String>();
        filter.add("*.TXT");
        intent.putExtra("InputNameEnable", true);
        intent.putExtra("RootPath", ProjectManager.getInstance().getGisPath());
        intent.putStringArrayListExtra("FileFormatList", filter);
        startTrackedActivity(intent, 1, new ActivityResultHandler() {
            @Override
            public void onOkResult(Intent data) {
                if (data != null) {
                    final String filePath = data.getStringExtra("RootPath");
                    if (filePath != null) {
                        LongOpDialog.show(EditGISLocalLookupTableActivity.this, R.string.msg_saving_data, new LongOpDialog.ProgressCallback() {

                            boolean success;
                            @Override
                            public void onStart() {
                                // Starts false, so the export-failed toast shows unless saveToFile
                                // returns true.
                                success = false;
                            }

                            @Override
                            public void run() {
                                // Saves the working table as it stands, unsaved edits included,
                                // and writes nothing back to the feature.
                                success = lookupTable.saveToFile(filePath);
                            }

                            @Override
                            public void onError() {
                            }

                            @Override
                            public void onComplete() {
                                if (success)
                                    showToastResource(R.string.toast_export_file_succeeded, Toast.LENGTH_SHORT, false);
                                else
                                    showToastResource(R.string.toast_export_file_failed, Toast.LENGTH_SHORT, false);
                            }
                        }, false);
                    }
                }
            }
        });
    }

    /**
     * Back and the system back key both route to cancel, which discards all edits.
     */
    @OnClick
    void onBtnBackClick() {
        onBtnCancelClick();
    }

    @OnClick
    void onBtnOkClick() {
            // Hands the working table to the feature. This is the only place where the edits reach
            // params.feature.
            params.feature.setEntries(lookupTable, false);
            setResult(RESULT_OK);
            finish();
    }

    @OnClick
    void onBtnCancelClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        onBtnBackClick();
    }

    /**
     * Presents the rows of lookupTable to llValues. Every row is enabled, and the item id is just
     * the position.
     */
    protected final class LookupAdapter extends BaseAdapter {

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
            return ((params == null) ? 0 : lookupTable.size());
        }

        @Override
        public Object getItem(int i) {
            if (params == null)
                return null;
            if ((i < 0) || (i >= lookupTable.size()))
                return null;
            return lookupTable.getEntry(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row view is reused, and a new one is inflated only when the ListView
            // passes none.
            if (view == null) {
                view = inflater.inflate(R.layout.gis_valuelookuplist_item1, viewGroup, false);
            }

            LabeledText nt = null;
            if (params != null)
                nt = lookupTable.getEntry(i);

            // The selected row is drawn yellow and the others white, which is why item clicks call
            // notifyDataSetChanged to repaint the rows.
            view.setBackgroundColor((nt != null) && (selectedIndex == i) ? 0xffffff00 : 0xffffffff);

            TextView tv = view.findViewById(R.id.tv_text);
            // "?" is shown for text and value when params is null and no entry is read.
            tv.setText((nt != null) ? nt.getText() : "?");

            TextView tvv = view.findViewById(R.id.tv_value);
            tvv.setText((nt != null) ? nt.getValue() : "?");

            return view;
        }
    }

    protected final class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Selecting a row only moves the cursor and loads the editors. Nothing in the table
            // changes until Add, Replace or Delete is pressed. Exceptions are printed rather than
            // thrown out of the click callback.
            try {
                selectedIndex = i;
                adapter.notifyDataSetChanged();
                refreshEditors();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
