/*
 * Top bar of the SFS wizard. It shows the project name, the wizard header with its substep strip
 * or a single icon-and-title block, and four status panels, and it opens the hamburger menu. The
 * Callback supplies the current WizardStep and receives header binding and menu picks, so it must
 * be set before onCreateView, which calls it without a null check. updateTopBar picks which header
 * parts are visible from the step, onMenuButton prunes the menu by step, and panel clicks open the
 * hardware status screen.
 */
package com.bratania.project.cubesp.sfs;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bratania.cube.v5.R;
import com.bratania.custom.wizheader.CustomWizardHeader;
import com.bratania.project.ProjectManager;
import com.bratania.project.cubesp.sfs.WizardStepBuilder.WizardStep;

import java.util.Vector;

public class CubeSP_SFS_TopBarFragment extends Fragment implements View.OnClickListener {
    static { CubeSP_SFS_TopBarFragment.class.toString(); }

    /**
     * Implemented by the hosting page; getState drives both updateTopBar and the menu pruning in
     * onMenuButton.
     */
    public interface Callback {
        public WizardStep getState();
        public void bindHeader(CustomWizardHeader mCustomWizardHeader);
        public void onMenuItemSelected(MenuItem item);
    }

    /**
     * Filled by ButterKnife.bind in onCreateView, so these are null until the view has been
     * created.
     */
    @BindView(R.id.wizardheader_sp_sfs2) CubeSP_SFS_CustomWizardHeader mCustomWizardHeader;
    @BindView(R.id.wizardheader_sp_sfssubstep2) CubeSP_SFS_CustomWizardSubstep mCustomWizardSubstep;
    @BindView(R.id.tv_sfs_prj_title) TextView tvPrjTitle;
    @BindView(R.id.ll_titlestep) View mLL_TitleStep;
    @BindView(R.id.iv_titlestep) ImageView mIV_IconStep;
    @BindView(R.id.tv_titlestep) TextView mTV_TitleStep;

    /**
     * Only read for the step with ordinal 4, where it is cast to CubeSP_SFS_MainActivity, so it
     * must be that activity whenever that step is shown.
     */
    private BaseSfsFragment.Host host;
    private Callback callback;
    /**
     * Cleared and refilled in each onCreateView so a recreated view never keeps panels from the
     * old one.
     */
    private final Vector<CubeSP_SFS_StatusPanel> statusPanels = new Vector<>();

    /** Iterates this view tree to invalidate every element within. */
    private void invalidateTree(ViewGroup vg) {
        final int count = vg.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = vg.getChildAt(i);
            if (child instanceof ViewGroup) {
                invalidateTree((ViewGroup) child);
            }
            else {
                child.invalidate();
            }
        }
    }

    /**
     * Swaps the header and substep for the single icon-and-title block.
     */
    private void showTitleStep(int imageresource, int stringresource) {
        mCustomWizardHeader.setVisibility(View.GONE);
        mCustomWizardSubstep.setVisibility(View.GONE);
        mIV_IconStep.setImageResource(imageresource);
        mTV_TitleStep.setText(stringresource);
        mLL_TitleStep.setVisibility(View.VISIBLE);
    }

    /** Refreshes all status indicators. */
    protected void invalidatePanels() {
        for (CubeSP_SFS_StatusPanel statusPanel : statusPanels) {
            statusPanel.invalidate();
        }
    }

    /**
     * Updates the project title and shows the header parts
     * that fit the current wizard step.
     */
    protected void updateTopBar() {
        // Temporary projects carry the four-character "~tmp" suffix, which is cut off, so
        // "Site~tmp" shows as "[Site]"; a null name shows as "[]".
        String prjNameAux = ProjectManager.getInstance().getName();
        if (prjNameAux != null && prjNameAux.endsWith("~tmp")) {
            prjNameAux = prjNameAux.substring(0, prjNameAux.length() - 4);
        }
        if (tvPrjTitle != null) {
            tvPrjTitle.setText("[" + (prjNameAux == null ? "" : prjNameAux) + "]");
        }

        // Nothing step-dependent changes until a callback with a non-null step is present, for
        // example after onDetach has cleared it.
        if (callback != null && callback.getState() != null) {
            Boolean requestStatusBarVisibility = callback.getState() == WizardStep.FR_LOGIN;
            // getView must be non-null here, so this only works after onCreateView; the login step
            // hides the whole bar and every other step shows it.
            this.getView().setVisibility(requestStatusBarVisibility ? View.GONE : View.VISIBLE);

            // cases are the ordinals of the wizard step
            switch (callback.getState().ordinal()) {
                // Reordering or inserting WizardStep constants changes which layout each step
                // gets; any ordinal without a case lands here and shows header and substep.
                default:
                    mCustomWizardHeader.setVisibility(View.VISIBLE);
                    mCustomWizardSubstep.setVisibility(View.VISIBLE);
                    mLL_TitleStep.setVisibility(View.GONE);
                    break;
                // Ordinal 0 hides all three header parts, while the bar itself stays visible
                // unless the step is FR_LOGIN.
                case 0:
                    mCustomWizardHeader.setVisibility(View.GONE);
                    mCustomWizardSubstep.setVisibility(View.GONE);
                    mLL_TitleStep.setVisibility(View.GONE);
                    break;
                case 2:
                    showTitleStep(
                            R.drawable.sfs_user,
                            R.string.cubesp_sfs_welcome
                    );
                    break;
                // Header only, without the substep strip.
                case 12:
                    mCustomWizardHeader.setVisibility(View.VISIBLE);
                    mCustomWizardSubstep.setVisibility(View.GONE);
                    mLL_TitleStep.setVisibility(View.GONE);
                    break;
                case 3:
                    showTitleStep(
                            R.drawable.sfs_newproject,
                            R.string.cubesp_sfs_startnewprj
                    );
                    break;
                case 4:
                    // The title depends on whether the host reports a free layout; ordinal 7
                    // always uses the USB title.
                    if(((CubeSP_SFS_MainActivity)host).isFreeLayout())
                        showTitleStep(R.drawable.sfs_newprj_freelayout, R.string.cubesp_sfs_newprj_freelayout);
                    else
                        showTitleStep(R.drawable.sfs_newprj_usb, R.string.cubesp_sfs_newprj_usb);
                    break;
                case 7:
                    showTitleStep(
                            R.drawable.sfs_newprj_usb,
                            R.string.cubesp_sfs_newprj_usb
                    );
                    break;
                case 5:
                    showTitleStep(
                        R.drawable.sfs_openproject,
                        R.string.cubesp_sfs_openprj
                    );
                    break;
                case 6:
                    showTitleStep(
                        R.drawable.sfs_openreport,
                        R.string.cubesp_sfs_openreport
                    );
                    break;
                case 8:
                    showTitleStep(
                            R.drawable.sfs_preview,
                            R.string.cubesp_sfs_substeptitle_previewdxf
                    );
                    break;
            }
        }
    }

    /**
     * Only a view that is a CubeSP_SFS_StatusPanel gets its display type and this fragment as
     * click listener, which routes its taps to onClick.
     */
    protected CubeSP_SFS_StatusPanel bindStatusPanel(View v, int id, ControlType type) {
        View view = v.findViewById(id);
        CubeSP_SFS_StatusPanel sp = null;
        if (view != null && view instanceof CubeSP_SFS_StatusPanel) {
            sp = (CubeSP_SFS_StatusPanel) view;
        }
        if (sp != null) {
            sp.setDisplayType(type);
            sp.setOnClickListener(this);
        }
        sp.invalidate();
        return sp;
    }

    public void setHost(BaseSfsFragment.Host host) {
        this.host = host;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * On a first attach getView is still null and nothing happens; the whole tree is invalidated
     * only when a view already exists.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);

        synchronized (this) {
            View v = getView();
            if (v != null) invalidateTree((ViewGroup) v);
        }
    }

    @Override public void onClick(View v) {
        // The sync-server panel also uses this listener but has no case here, so tapping it does
        // nothing.
        switch (v.getId()) {
            default: break;

            case R.id.sfs_fix_gps:
            case R.id.sfs_status_battery:
            case R.id.sfs_status_can:
                startActivity(new Intent(getActivity(), CubeSP_SFS_StatusHardware.class));
                break;

            case R.id._top:
                onMenuButton();
            break;
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.cubesp_sfs_fragment_topbar, container, false);
        ButterKnife.bind(this, v);
       
        // Without this, the fragment's onCreateOptionsMenu is not called.
        this.setHasOptionsMenu(true);

        // callback must be non-null here; the header and substep are then linked in both
        // directions.
        callback.bindHeader(mCustomWizardHeader);
        mCustomWizardHeader.substep = mCustomWizardSubstep;
        mCustomWizardSubstep.bindHeader(mCustomWizardHeader);
        // The order of the adds fixes the panel order in statusPanels; invalidatePanels refreshes
        // all four.
        statusPanels.clear();
        statusPanels.add(bindStatusPanel(v, R.id.sfs_sync_server, ControlType.ctCloudInfo));
        statusPanels.add(bindStatusPanel(v, R.id.sfs_fix_gps, ControlType.ctFixStatusAndSatInfo));
        statusPanels.add(bindStatusPanel(v, R.id.sfs_status_battery, ControlType.ctBatteryInfo));
        statusPanels.add(bindStatusPanel(v, R.id.sfs_status_can, ControlType.ctBELTABEXStatus));

        return v;
    }
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.cubesp_sfs_hamburgermenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Clearing the callback makes updateTopBar and the menu pruning skip their step-dependent work
     * after detach.
     */
    @Override public void onDetach() {
        super.onDetach();
        this.callback = null;
    }

    @Optional
    @OnClick({R.id.tv_sfs_prj_title, R.id.sfs_call_menu, R.id.menu_button, R.id.toolbar_title, R.id.toolbar_button, R.id._sfs_title})
    public void onMenuButton() {
        PopupMenu popup;
        // The anchor is looked up in the activity, not in this fragment's view; the gravity
        // constructor is used only from KitKat on, where it exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            popup = new PopupMenu(getActivity(), getActivity().findViewById(R.id.menu_button), Gravity.RIGHT);
        else
            popup = new PopupMenu(getActivity(), getActivity().findViewById(R.id.menu_button));

        popup.getMenuInflater().inflate(R.menu.cubesp_sfs_hamburgermenu, popup.getMenu());

        if (callback != null && callback.getState() != null) {
            // Steps whose code is below FR_SCREW lose the compass calibration and project settings
            // items; at FR_SCREW itself the exit item is renamed.
            if (callback.getState().getCode() < WizardStep.FR_SCREW.getCode()) {
                popup.getMenu().removeItem(R.id.menuItem_compasscalib);
                popup.getMenu().removeItem(R.id.menuItem_prjsettings);
            }
            if (callback.getState() == WizardStep.FR_SCREW) {
                popup.getMenu().findItem(R.id.menuItem_exit).setTitle(R.string.cubesp_sfs_introscrew_title_prjend);
            }
            // The about title is treated as a format string and filled with an empty string, so a
            // placeholder such as %s disappears from the shown text.
            String prjAbout = popup.getMenu().findItem(R.id.menuItem_about).getTitle().toString();
            popup.getMenu().findItem(R.id.menuItem_about).setTitle(String.format(prjAbout, ""));
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                callback.onMenuItemSelected(item);
                return true;
            }
        });

        // setForceShowIcon exists only from API 29, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            popup.setForceShowIcon(true);

        popup.show();
    }
}
