/*
 * Shows the current project's data files in a list and lets the user select, open, delete or
 * create one, re-sort the list and watch storage space. The list comes from
 * ProjectManager.listPointFiles in the current sort mode. That mode is a static field, so the last
 * chosen order is shared by every instance and kept while the process lives. Each sort button
 * stores its mode, refreshes the button states and reloads the list. Row taps toggle one selected
 * row in the adapter, which Open and Delete read. A main-thread Handler refreshes the space texts
 * and bars every five seconds until onDestroy removes the callback.
 */
package com.bratania.project;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.activity.FileUtils.FileEntry;
import app.activity.License;
import app.files.FileUtils;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import storage.LocationFactory;
import text.StringFormat;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.config.CodeGroup;
import com.bratania.cube.config.ConfigSetManager;
import com.bratania.cube.v5.R;

import java.util.List;

/**
 * Activity used for data file management.<br />
 * User can open, create or delete a data file.<br />
 */
public class ProjectDataFileManageActivity_v5 extends GeoBaseActivity implements OnItemClickListener {
    /**
     * Backs the list view and holds the single selected row, -1 when none; Open and Delete read
     * that position.
     */
    private Visitor adapter;
    @BindView(R.id.SD_space1)
    TextView Sd_space1;
    @BindView(R.id.SD_space2)
    TextView Sd_space2;
    @BindView(R.id.SD_spaceBar1)
    ProgressBar Sd_spaceBar1;
    @BindView(R.id.SD_spaceBar2)
    ProgressBar Sd_spaceBar2;
    @BindView(R.id.SD_spaceBarsParent)
    LinearLayout Sd_spaceBarsParent;
    /**
     * Filled by LocationFactory.getSpaceInfo in updateSpaceInfo: index 0 feeds the first space
     * text and bar, index 1 the second, in the order of the two string resources passed there.
     */
    private final String[] spaceTexts=new String[2];
    private final long[] spaceValues = new long[2];
    /**
     * Null until the first reload, and Delete and Open do nothing while it is null. Its positions
     * match the adapter rows because the same list is handed to the adapter.
     */
    List<FileEntry> dataFileList = null;
    private LayoutInflater inflater;

    @BindView(R.id.iv_sort_az1)
    ImageButton btnSortAZ1;
    @BindView(R.id.iv_sort_az2)
    ImageButton btnSortAZ2;
    @BindView(R.id.iv_sort_date1)
    ImageButton btnSortDt1;
    @BindView(R.id.iv_sort_date2)
    ImageButton btnSortDt2;

    // 2 and 3 sort by name, 5 and 4 sort by date
    private static int sortMode = 5;

    /**
     * Bound to the main looper, so spaceUpdater touches the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself after every run, so once started it repeats every 5000 ms until onDestroy
     * removes it.
     */
    private final Runnable spaceUpdater = new Runnable() {
        @Override
        public void run() {
            updateSpaceInfo(ProjectDataFileManageActivity_v5.this);
            handler.postDelayed(this, 5000);
        }
    };


    /**
     * Fetches the list again in the current sortMode and gives it to the adapter. The adapter must
     * already exist, which onCreate ensures by creating it before the first call.
     */
    final void reloadDataFiles () {
        ProjectManager pm = ProjectManager.getInstance();
        dataFileList = pm.listPointFiles(this, sortMode);
        adapter.setItems(dataFileList);
    }

    /**
     * The button states change before the list is rebuilt in the new order.
     */
    private void setSortMode (int mode) {
        sortMode = mode;
        updateSortButtons();
        reloadDataFiles();
    }

    /**
     * Exactly one of the four buttons ends up selected for modes 2 to 5; any other value leaves
     * all four unselected.
     */
    private void updateSortButtons () {
        btnSortAZ1.setSelected(sortMode == 2);
        btnSortAZ2.setSelected(sortMode == 3);
        btnSortDt1.setSelected(sortMode == 5);
        btnSortDt2.setSelected(sortMode == 4);
    }

    /**
     * Update used and available space texts and bars
     * @param activ The activity who calls
     */
    static void updateSpaceInfo (ProjectDataFileManageActivity_v5 activ) {
        LocationFactory.getSpaceInfo(activ,
                activ.getString(R.string.sd_usedmemory), activ.getString(R.string.sd_availablememory),
                activ.spaceTexts, activ.spaceValues);
        activ.Sd_space1.setText(activ.spaceTexts[0]);
        activ.Sd_space2.setText(activ.spaceTexts[1]);
        // Each bar shows its value as a percent of the two values' sum. For example, 30 and 70
        // give scale 1.0 and bars at 30 and 70. If both values are zero, scale is infinite, each
        // product is NaN and the int cast yields 0.
        final double total= activ.spaceValues[0]+ activ.spaceValues[1];
        final double scale=100.0/total;

        activ.Sd_spaceBar1.setProgress((int)(scale*activ.spaceValues[0]));
        activ.Sd_spaceBar2.setProgress((int)(scale*activ.spaceValues[1]));
    }

    /**
     * Each sort handler sets its mode, which also reloads the list, and then hides the soft
     * keyboard.
     */
    @OnClick(R.id.iv_sort_az1)
    void OnClickSortAZ1 () {
        setSortMode(2);
        hideKeyboard();
    }

    @OnClick(R.id.iv_sort_az2)
    void OnClickSortAZ2 () {
        setSortMode(3);
        hideKeyboard();
    }

    @OnClick(R.id.iv_sort_date1)
    void OnClickSortDate1 () {
        setSortMode(5);
        hideKeyboard();
    }

    @OnClick(R.id.iv_sort_date2)
    void OnClickSortDate2 () {
        setSortMode(4);
        hideKeyboard();
    }


    /**
     * Handles the back, Delete, New and Open buttons. Delete and Open act on the selected row only
     * when it is in range and show a toast otherwise; with no list loaded they do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
            {
                this.finish();
                break;
            }

            case R.id.btn_Delete:
            {
                if (dataFileList == null) {
                    break;
                }
                // pos is -1 after a deselect, so the range check sends that case to the toast.
                int pos = adapter.getSelectedPosition();
                if (pos >= 0 && pos < adapter.getCount()) {
                    String alertTitle = StringFormat.format("%s %s?",
                            getString(R.string.string_prompt_delete_data_file), dataFileList.get(pos).fileName);
                 
                    // Nothing is deleted here: the selected position goes to the OK button's
                    // listener, which acts only if the user confirms.
                    AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
                    aBuilder.setIcon(R.drawable.menu_icon_3_pressed);
                    aBuilder.setTitle(getString(R.string.dialog_prompt));
                    aBuilder.setMessage(alertTitle);
                    aBuilder.setNegativeButton(R.string.button_cancel,
                        new DataFileManageEmptyListener(this));
                    aBuilder.setPositiveButton(R.string.button_ok,
                        new DataFileSelectListener(this, pos));
                    aBuilder.show();                    
                }
                else {
                        showToastResource(R.string.toast_select_datafile_name,
                                             Toast.LENGTH_SHORT, false);
                    }
                break;
            } 
            case R.id.btn_New:
            {
                AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
                // Inflated fresh with no parent on each click, so every New dialog gets its own
                // name field and spinner.
                View dlgView = inflater.inflate(R.layout.new_secondary_pdfile_settings, null, false);
                ProjectManager pm = ProjectManager.getInstance();
                // The suggested name is the current data file name run through changeExtension
                // with an empty extension, with "-1" appended.
                String fileName = FileUtils.changeExtension(pm.getDataFileName(), "");
            	fileName += "-1";
            	// replaceAll takes a regex, but ':' matches only itself, so a label "Name:"
            	// becomes "Name".
            	String string = getString(R.string.textview_name).replaceAll(":", "");
            	((TextView)dlgView.findViewById(R.id.textView2)).setText(string);
                EditText_new dataFileName = (EditText_new)dlgView.findViewById(R.id.editText1);
                dataFileName.setText(fileName);                

                GeoDropDownSpinner spinner = (GeoDropDownSpinner)dlgView.findViewById(R.id.spn_activecfgset);

                ConfigSetManager cfgSetMgr = ConfigSetManager.getInstance();
                List<CodeGroup> codeGroupList = cfgSetMgr.getConfigSets();
                CodeGroup activeCfgSet = cfgSetMgr.getActiveConfigSet();
                // The spinner's code is read before it is cleared, so a still valid choice is
                // restored by selectByCode after the refill. An empty or unknown key falls back to
                // the active config set, or to a fixed key when none is active.
                String selectedKey = spinner.getSelectedCode();
                if (selectedKey.isEmpty() || cfgSetMgr.findConfigSetByUid(selectedKey) == null) {
                    selectedKey = activeCfgSet != null ? activeCfgSet.key
                                                       : "{55EBDF9C-FA23-4F3E-9055-2E115EC49583}";
                }
                spinner.clearAndRefresh();

                // Each item carries the set's key as its code, which selectByCode matches, and the
                // CodeGroup itself as its tag.
                for (CodeGroup cg : codeGroupList) {
                    spinner.addItemWithTag(cg.name, cg.key, cg);
                }

                spinner.selectByCode(selectedKey);

                aBuilder.setIcon(R.drawable.element_add);
                aBuilder.setTitle(R.string.dialog_title_input_datafile_name);
                aBuilder.setView(dlgView);
                // The OK listener gets the name field and the spinner themselves, so it can read
                // their values when OK is pressed.
                aBuilder.setPositiveButton(R.string.button_ok,
                        new CreateDataFileWithSpinnerListener(this, dataFileName, spinner));
                aBuilder.setNegativeButton(R.string.button_cancel,
                        new DataFileManageDismissListener(this));

                AlertDialog aDlg = aBuilder.create();
                aDlg.show();
           
                break;
            }
           
            case R.id.btn_Open:
            {
                if (dataFileList != null) {
                    int pos = adapter.getSelectedPosition();
                    if (pos >= 0 && pos < adapter.getCount()) {
                        // Opening runs as a DataFileTask for the selected position inside a
                        // LongOpDialog that shows the loading message.
                        DataFileTask task = new DataFileTask(this, pos);
                        LongOpDialog.showMessage(this, getString(R.string.string_loading_data), task, 
                                                 false, true);
                    }
                    else {
                            showToastResource(R.string.toast_select_datafile_name, 
                                                 Toast.LENGTH_SHORT, false);
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_datafile_manage_v5);

        // Binds the annotated views and the @OnClick sort handlers. Every later field use,
        // including updateSortButtons below, needs this to run first.
        ButterKnife.bind(this, getWindow().getDecorView());

        inflater = LayoutInflater.from(this);

        // Put the part of the title starting at "(" on a second line
        String titleStr = getString(R.string.title_datafile_manage);
        
        // Runs only when the app is ready and the title holds both parentheses. For example, "Data
        // Files (Project)" splits into "Data Files " and "Project)" and becomes "Data Files", a
        // newline, then "(Project)".
        if (isCubeApplicationReady() && (titleStr.contains("(") && titleStr.contains(")"))) {
            String strItems[] = titleStr.split("\\(");
            if (strItems.length > 1) {
                titleStr = strItems[0].trim() + "\n" + "(" + strItems[1].trim();
                setTextOrButtonText(R.id.title, titleStr);
            }
        }
        
        // The decor-wide click listener is attached only for license versions below 6.
        if(License.isVersionBelow(6)) {
            attachClickListenerToDecor();
        }

        ListView listView = (ListView) findViewById(R.id.listView_selected);

        // Created before reloadDataFiles, which calls adapter.setItems and would throw a
        // NullPointerException on a null adapter.
        adapter = new Visitor(this, null);
        listView.setAdapter(adapter);
        reloadDataFiles();
        
        // this activity implements OnItemClickListener
        listView.setOnItemClickListener(this);
        
        ProjectManager pm = ProjectManager.getInstance();
        // show the currently opened data file
        setTextOrButtonText(R.id.TextView_DataFile,pm.getDataFileName());

        updateSortButtons();

        // The first space update runs 50 ms after creation; the runnable then keeps itself going
        // every five seconds.
        handler.postDelayed(spaceUpdater , 50);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending callback ends the five-second loop. Without it the runnable would
        // keep posting itself and updating views of a destroyed activity.
        handler.removeCallbacks(spaceUpdater);
        super.onDestroy();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Tapping the selected row again clears the selection to -1; tapping any other row moves
        // the single selection there.
        if (adapter.getSelectedPosition() == position) {
            adapter.setSelectedPosition(-1);
        } else {
            adapter.setSelectedPosition(position);
        }
    }
}
