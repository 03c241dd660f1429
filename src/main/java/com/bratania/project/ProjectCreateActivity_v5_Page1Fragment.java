/*
 * Shows the first wizard page: text fields for the project name, operator, instrument, notes and
 * creation date, a GIS toggle and a config-set spinner. setUpPage fills the widgets from the
 * host's ProjectInfo, and the activity reads them back when it creates the project. The edit
 * button opens the new-project defaults screen with request code 5, and an OK result reloads the
 * spinner with the config set that is then active.
 */
package com.bratania.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.activity.AppHelper;
import app.activity.License;
import app.gis.util.GisFeatureSets;

import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.config.CodeGroup;
import com.bratania.cube.config.ConfigSetManager;
import com.bratania.cube.v5.R;
import com.bratania.setting.DefsForNewProjectsActivity;

import java.util.List;

public class ProjectCreateActivity_v5_Page1Fragment extends ProjectCreateBaseFragment
{
    /**
     * Bound by ButterKnife in onCreateView; they are package-visible because the activity reads
     * them directly when the user creates the project.
     */
    @BindView(R.id.ed_PrjName) EditText_new ed_PrjName;
    @BindView(R.id.ed_OperatorName) EditText_new ed_OperatorName;
    @BindView(R.id.ed_InstrumentType) EditText_new ed_InstrumentType;
    @BindView(R.id.ed_Notes) EditText_new ed_Notes;
    @BindView(R.id.ed_CreationDate) EditText_new ed_CreationDate;
    @BindView(R.id.layout_enable_gis) LinearLayout layout_enableGIS;
    @BindView(R.id.checkbox_enable_gis) ToggleButton toggle_enableGIS;
    @BindView(R.id.spn_activecfgset) GeoDropDownSpinner spn_CfgSet;


    /**
     * Picks the uid to select in order: preferredCode if it is non-empty, then the spinner's
     * current selection. If that is empty or matches no config set, it uses the active set's key,
     * or a fixed uid when there is no active set. For example, populateCfgSpinner(null) on a fresh
     * spinner with an empty selection ends on the active set.
     */
    private void populateCfgSpinner(String preferredCode)
    {
        ConfigSetManager cfgMgr = ConfigSetManager.getInstance();

        List<CodeGroup> cfgSets = cfgMgr.getConfigSets();
        CodeGroup activeCfg = cfgMgr.getActiveConfigSet();

        String uidToShow = (preferredCode != null && !preferredCode.isEmpty()) ? preferredCode : spn_CfgSet.getSelectedCode();
        if (uidToShow.isEmpty() || cfgMgr.findConfigSetByUid(uidToShow) == null) uidToShow = activeCfg != null ? activeCfg.key : "{55EBDF9C-FA23-4F3E-9055-2E115EC49583}";

        // Cleared first so that repeated calls rebuild the list rather than append duplicates.
        spn_CfgSet.clearAndRefresh();
        for (CodeGroup cfg : cfgSets)
        {
            spn_CfgSet.addItemWithTag(cfg.name, cfg.key, cfg);
        }

        spn_CfgSet.selectByCode(uidToShow);
    }


    @OnClick void OnBtnEditNewPrjConfigs()
    {
        // request code 5 identifies the result of the new-project defaults screen
        startActivityForResult(new Intent(getContext(), DefsForNewProjectsActivity.class), 5);
    }


    @Override
    protected void setUpPage()
    {
        ProjectInfo paramsObj = getProjectInfo();

        // Without a pro license the GIS option is hidden; with one, it is shown and the GIS
        // feature sets start loading asynchronously.
        if (!License.isProLicense()) {
            layout_enableGIS.setVisibility(View.GONE);
        } else {
            layout_enableGIS.setVisibility(View.VISIBLE);
            GisFeatureSets.loadFeatureSetsAsync(AppHelper.getAppContext(), true, null);
        }

        // The name field shows ProjectInfo.path, which onCreate filled with the free project name.
        ed_PrjName.setText(paramsObj.path);
        populateCfgSpinner(null);

        ed_OperatorName.setText(paramsObj.description);
        ed_CreationDate.setText(paramsObj.remarks);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK return from the defaults screen (request code 5) refreshes the spinner,
        // selecting the config set that is now active.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK)
        {
            populateCfgSpinner(ConfigSetManager.getInstance().getActiveSetUid());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mRootView = inflater.inflate(R.layout.fragment_createproject_v5_page1, container, false);
        ButterKnife.bind(this, mRootView);

        return mRootView;
    }
}
