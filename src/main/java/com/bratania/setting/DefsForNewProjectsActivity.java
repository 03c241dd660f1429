/*
 * Lets the user pick the active configuration set and symbol library for new projects. The spinner
 * lists ConfigSetManager's sets, each tagged with its CodeGroup and coded by its uid; choosing one
 * makes it active and refreshes the notes. Add, edit and clone open
 * DefsForNewProjectsSetEditActivity with the uid in the "CfgSetUID" extra, and delete asks for
 * confirmation first. All changes stay in ConfigSetManager until finish, which reloads on cancel
 * or saves to DefConfigSets.cfg on OK, and in both cases reselects the symbol list that was
 * current at creation.
 */
package com.bratania.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.PointSymbols.ActivityPointSymbolsLibraryChoose;
import com.bratania.PointSymbols.SymbolListManager;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.DialogHelper;
import com.bratania.cube.config.CodeGroup;
import com.bratania.cube.config.ConfigSetManager;
import com.bratania.cube.v5.R;
import paths.PathKey;
import paths.PathManager;
import text.StringFormat;

import java.util.List;
import java.util.Locale;

public class DefsForNewProjectsActivity extends GeoBaseActivity {

    /**
     * Symbol list name current at onCreate, restored by finish.
     */
    private String symbolLibName;
    /**
     * Read by finish to choose reload or save; 0 equals RESULT_CANCELED, so finishing before OK or
     * a confirmed cancel discards changes.
     */
    private int resultCode=0;

    void setResultCode(final int n) {
        resultCode=n;
        setResult(resultCode);
    }

    /**
     * Returns the selected spinner code, which is a config set uid, or "" when the spinner view is
     * missing.
     */
    private String getActiveCfgSetName() {
        GeoDropDownSpinner spinner = (GeoDropDownSpinner) findViewById(R.id.spn_activecfgset);
        return (spinner==null) ? "" : spinner.getSelectedCode();
    }

    private final GeoDropDownSpinner.ValueSelectionListener cfgSetSelectListener = new GeoDropDownSpinner.ValueSelectionListener()
    {
        @Override
        public void onItemSelectedWithTag(final View spinner, final String s, final String code, final Object tag)
        {
            // Only items carrying a CodeGroup tag, as added in refreshCfgSetSpinner, change the
            // active set.
            if (tag instanceof CodeGroup) {
                CodeGroup cfgSet = (CodeGroup) tag;
                ConfigSetManager.getInstance().setActiveConfigSet(cfgSet.key);
                updateNotes(DefsForNewProjectsActivity.this);
            }
        }
    };

    private void refreshCfgSetSpinner(String uidToSelect) {
        GeoDropDownSpinner spinner = (GeoDropDownSpinner) findViewById(R.id.spn_activecfgset);
        if(spinner==null) {
            return;
        }

        ConfigSetManager manager = ConfigSetManager.getInstance();
        List<CodeGroup> cfgSets = manager.getConfigSets();
        CodeGroup active = manager.getActiveConfigSet();

        // The uid choice falls through: the argument, then the current selection, then the active
        // set's key, then ""; e.g. a deleted uid that the manager no longer finds ends on the
        // active set.
        if(uidToSelect==null || uidToSelect.isEmpty()) {
            uidToSelect = spinner.getSelectedCode();
        }

        if (uidToSelect.isEmpty() || manager.findConfigSetByUid(uidToSelect)==null) {
            uidToSelect = active !=null ? active.key: "";
        }

        // The listener is detached while the list is rebuilt, so clearing and re-adding items
        // cannot change the active set, and it is reattached before selectByCode.
        spinner.setListener(null);
        spinner.clearAndRefresh();
        for(CodeGroup item: cfgSets) {
            spinner.addItemWithTag(item.name, item.key, item);
        }
        spinner.setListener(cfgSetSelectListener);
        spinner.selectByCode(uidToSelect);
    }

    /**
     * Notes come from the set whose uid is selected in the spinner; with no spinner or no matching
     * set, the text is cleared to "".
     */
    static void updateNotes(DefsForNewProjectsActivity activity) {
        String notes = "";
        GeoDropDownSpinner activeSpinner = (GeoDropDownSpinner)activity.findViewById(R.id.spn_activecfgset);
        if (activeSpinner!=null) {
            CodeGroup active = ConfigSetManager.getInstance().findConfigSetByUid(activeSpinner.getSelectedCode());
            if (active != null) {
                notes = active.note;
            }
        }
        activity.setTextOrButtonText(R.id.tv_Notes, notes);
    }

    static void updateSymbLibName(DefsForNewProjectsActivity activity) {
        activity.setTextOrButtonText(R.id.tv_activesymblibname, ConfigSetManager.getInstance().getActiveSymbolLibraryName());
    }

    @Override
    public void onBackPressed() {
        OnBtnCancel();
    }

    @OnClick(R.id.btn_change_symblib)
    void OnBtnChangeSymbLib() {
        // The current list index is kept and restored after the chooser returns, so picking a
        // library only changes the config set's library name.
        final SymbolListManager symbols = SymbolListManager.getInstance();
        int oldListIdx = symbols.getCurrentIndex();
        ConfigSetManager manager = ConfigSetManager.getInstance();
        symbols.selectListByName(manager.getActiveSymbolLibraryName());
        // A negative index means the active library name matched no list, so the chooser opens on
        // "Standard" instead.
        if (symbols.getCurrentIndex()<0) {
            symbols.selectListByName("Standard");
        }
        Intent i = new Intent(this, ActivityPointSymbolsLibraryChoose.class);
        startTrackedActivity(i, 65532, new ActivityResultHandler() {
            @Override
            public void onOkResult(Intent intent) {
                String n = symbols.getCurrentName("Standard");
                manager.setActiveSymbolLibraryName(n);
                DefsForNewProjectsActivity.updateSymbLibName(DefsForNewProjectsActivity.this);
            }

            @Override
            public void dispatchResult(int result, Intent intent) {
                super.dispatchResult(result, intent);
                symbols.selectList(oldListIdx); // restore old list index.
            }
        });
    }

    @OnClick(R.id.btn_add)
    void OnBtnAddNewCfgSet() {
        ConfigSetManager manager = ConfigSetManager.getInstance();
        // The new set is created in the manager before editing; cancelling the editor removes it,
        // while OK makes it active and selects it in the rebuilt spinner.
        final CodeGroup cfgSet = manager.createConfigSet(getString(R.string.label_configuration));
        Intent i = new Intent(this, DefsForNewProjectsSetEditActivity.class);
        i.putExtra("CfgSetUID", cfgSet.key);
        startTrackedActivity(i, 65532, new ActivityResultHandler() {
            @Override
            public void onOkResult(Intent result) {
                manager.setActiveConfigSet(cfgSet.key);
                refreshCfgSetSpinner(cfgSet.key);
            }
            @Override
            public void onCancelResult(Intent result) {
                manager.removeConfigSetByUid(cfgSet.key);
            }
        });
    }

    @OnClick(R.id.btn_edit)
    void OnBtnEditActiveCfgSet() {
        String cfgSetUid = getActiveCfgSetName();
        if (cfgSetUid.isEmpty()) {
            showToastResource(R.string.toast_not_selected, 0, false);
            return;
        }
        // This fixed uid is the predefined set, which cannot be edited; the delete handler refuses
        // it too.
        if (cfgSetUid.equalsIgnoreCase("{55EBDF9C-FA23-4F3E-9055-2E115EC49583}")) {
            showToastResource(R.string.cfg_set_ispredefined, 0, false);
            return;
        }
        Intent i = new Intent(this, DefsForNewProjectsSetEditActivity.class);
        i.putExtra("CfgSetUID", cfgSetUid);
        startTrackedActivity(i, 65532, new ActivityResultHandler() {
            @Override
            public void onOkResult(Intent result) {
                // Passing null keeps the current selection, so the edited set stays selected.
                refreshCfgSetSpinner(null);
            }
        });
    }

    @OnClick(R.id.btn_Clone)
    void OnBtnCloneCfgSet() {
        String cfgSetUid = getActiveCfgSetName();
        if (cfgSetUid.isEmpty()) {
            showToastResource(R.string.toast_not_selected, 0, false);
            return;
        }
        ConfigSetManager manager = ConfigSetManager.getInstance();
        CodeGroup cfgSet = manager.findConfigSetByUid(cfgSetUid);
        if (cfgSet==null)  {
            return;
        }
        // The copy becomes active and selected, so the following edit call opens it; cancelling
        // that editor leaves the copy in place, unlike a new set.
        CodeGroup newGroup = manager.copyConfigSet(cfgSet);
        manager.setActiveConfigSet(newGroup.key);
        refreshCfgSetSpinner(newGroup.key);
        OnBtnEditActiveCfgSet();
    }

    @OnClick(R.id.btn_delete)
    void OnBtnDelCfgSet() {
        final String cfgSetUid = getActiveCfgSetName();
        if (cfgSetUid.isEmpty()) {
            showToastResource(R.string.toast_not_selected, 0, false);
            return;
        }
        if (cfgSetUid.equalsIgnoreCase("{55EBDF9C-FA23-4F3E-9055-2E115EC49583}")) {
            showToastResource(R.string.cfg_set_ispredefined, 0, false);
            return;
        }
        final ConfigSetManager manager = ConfigSetManager.getInstance();
        CodeGroup cfgSet = manager.findConfigSetByUid(cfgSetUid);
        if (cfgSet==null)  {
            return;
        }
        // The set's name fills the confirmation text; nothing is removed until the user confirms.
        String msg = StringFormat.formatWithLocale(Locale.ENGLISH, getString(R.string.askdelete_cfgset), cfgSet.name);
        DialogHelper.confirm(this, msg, new Runnable() {
            @Override
            public void run() {
                // The set is looked up before removal; its key becomes the new active uid, and
                // when the lookup returns null the predefined uid is used instead.
                CodeGroup selected = manager.findConfigSet(cfgSetUid);
                manager.removeConfigSetByUid(cfgSetUid);
                String uid = "{55EBDF9C-FA23-4F3E-9055-2E115EC49583}"; // = default
                if (selected != null) {
                    uid = selected.key;
                }
                manager.setActiveConfigSet(uid);
                refreshCfgSetSpinner(uid);
            }
        }, null);
    }

    @OnClick({R.id.button_back, R.id.button_cancel})
    void OnBtnCancel() {
        // Back, cancel and the system back key all ask first; only on confirmation is the cancel
        // code stored and the activity closed.
        DialogHelper.confirm(this, getString(R.string.prompt_quitcurrfunction),
            new Runnable() {
                public void run() {
                    setResultCode(RESULT_CANCELED);
                    finish();
            }
        }, null);
    }

    @OnClick(R.id.button_ok)
    void OnBtnOk() {
        ConfigSetManager manager = ConfigSetManager.getInstance();
        String id = getActiveCfgSetName();
        // OK is refused with a toast unless the selected uid names an existing set.
        if (id.isEmpty() || manager.findConfigSetByUid(id)==null) {
            showToastResource(R.string.err_selectcfgset, 0, false);
            return;
        }
        // Storing RESULT_OK in resultCode makes finish save rather than reload.
        setResult(resultCode=RESULT_OK);
        finish();
    }

    @Override
    public void finish() {
        if (resultCode==RESULT_CANCELED) {
            SymbolListManager.getInstance().selectListByName(symbolLibName);
            ConfigSetManager.getInstance().reload();    // reset changes
        }
        else if (resultCode==RESULT_OK) {
            SymbolListManager.getInstance().selectListByName(symbolLibName);    // reset the selected list to the old one.
            ConfigSetManager manager = ConfigSetManager.getInstance();
            // The save runs while holding the manager's monitor, so other code synchronized on the
            // same manager waits until the file is written.
            synchronized (manager) {
                final String fileName = PathManager.getInstance().resolve(PathKey.Folder_Config, "DefConfigSets.cfg");
                manager.save(fileName);   // apply changes
            }
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defs_for_new_projects);
        ButterKnife.bind(this, getWindow().getDecorView());

        // Captured before any change so finish can restore it; "Standard" is the fallback name.
        symbolLibName = SymbolListManager.getInstance().getCurrentName("Standard");
        setTextOrButtonText(R.id.tv_activesymblibname, ConfigSetManager.getInstance().getActiveSymbolLibraryName());
        // Passing null lets refreshCfgSetSpinner choose the selection, ending on the active set
        // when nothing is selected yet.
        refreshCfgSetSpinner(null);
    }
}
