/*
 * Builds the wizard page where the user picks the reference system for a new project and stores
 * the choice in the shared project info's itemData. setUpPage fills the conversion-type spinner.
 * It then fills the reference-system spinner from the default system, the open project's system
 * and recently used systems, preselecting the first newly added one when nothing is chosen yet.
 * addRsToList is the single way entries reach that list: it drops duplicates by key and labels
 * entries with a mark. Spinner picks update itemData and redraw the detail labels through
 * updateRsInfo.
 */
package com.bratania.project;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;
import com.bratania.cube.CoordConvertRtcm31;
import com.bratania.cube.config.SystemConfig;
import com.bratania.project.data.CoordinateConversionType;
import com.bratania.setting.coordsystem.CoordModelActivity;
import com.bratania.setting.coordsystem.CoordModelDetailActivity_v5;
import com.bratania.setting.coordsystem.CoordSystemFileLoader;
import com.bratania.setting.coordsystem.CoordSystemNames;
import app.activity.AppHelper;
import app.activity.License;
import app.geodesy.CoordSystem;
import app.geodesy.ParameterSet;
import localization.OnePointLocalization;
import app.project.MainController;
import app.pelvebex.CoordSystemSettings;
import app.pelvebex.UserPelveBexStore;
import text.StringFormat;
import unnamed.AntennaCodes;

import java.util.List;
import java.util.Locale;

public class ProjectCreateActivity_v5_Page2Fragment extends ProjectCreateBaseFragment {

    /**
     * Both spinners and all labels below are filled by ButterKnife in onCreateView and are null
     * until that bind runs.
     */
    @BindView(R.id.spn_CoordSystemType) GeoDropDownSpinner spn_CoordSystemType;
    @BindView(R.id.spn_CoordSystemList) GeoDropDownSpinner spn_CoordSystemList;
    @BindView(R.id.tv_rs_name) TextView tv_rs_name;
    @BindView(R.id.tv_rs_country) TextView tv_rs_country;
    @BindView(R.id.tv_rs_type) TextView tv_rs_type;
    @BindView(R.id.tv_rs_ellipsoid) TextView tv_rs_ellipsoid;
    @BindView(R.id.tv_rs_projection) TextView tv_rs_projection;
    @BindView(R.id.tv_rs_sf_label1) TextView tv_rs_scalefactor_type;
    @BindView(R.id.tv_rs_sf_label2) TextView tv_rs_scalefactor_value;
    @BindView(R.id.cb_wannaworkinlocal) CheckBox cb_WannaWorkInLocal;
    @BindView(R.id.ed_tsgroundtogridsf) EditText_new ed_ts_gridtogroundsf;
    @BindView(R.id.ts_layout_groundtogridsf) LinearLayout ll_ts_groundtogridsf;

    /**
     * Lets the user browse for a file and parse it; the outcome arrives asynchronously in
     * coordSystemListener.
     */
    @OnClick(R.id.btn_fromfile) void OnBtnImportFromFile() {

        GeoBaseActivity geoActivity = getCreateActivity();

        // launch the file selection dialog
        CoordSystemFileLoader.browseAndLoad(geoActivity, 65532, null, "", coordSystemListener, false);
    }

    /**
     * A loaded system is appended with the imported mark and selected at once. Because silent is
     * false, a system whose key is already listed raises a warning and the existing entry is
     * selected instead; a failed load leaves the page unchanged.
     */
    final CoordSystemFileLoader.LoadCallback coordSystemListener = new CoordSystemFileLoader.LoadCallback() {
        @Override public void onLoaded(CoordSystemSettings cs) {
            addRsToList(cs, R.string._imported_mark, true, false);
        }
        @Override public void onFailed() {}
    };

    /**
     * Opens the project manager in project-selection mode; the chosen project is handled by
     * ProjectFolderResultHandler, which receives this fragment and the activity.
     */
    @OnClick(R.id.btn_fromprj) void OnBtnImportFromPrj() {
        GeoBaseActivity geoActivity = getCreateActivity();
        Intent intent = new Intent(geoActivity, ProjectManageActivity_v5.class);
        intent.putExtra("Mode", "SelectProject");
        geoActivity.startTrackedActivity(intent, 65532, new ProjectFolderResultHandler(this, geoActivity));
    }

    /**
     * Opens the coordinate model list with "ActiveDB" set to "Both"; its result is handled by
     * ItemResultCallback, which receives this fragment.
     */
    @OnClick(R.id.btn_selstd) void OnBtnSelStdRS() {
        GeoBaseActivity geoActivity = getCreateActivity();
        Intent intent = new Intent(geoActivity, CoordModelActivity.class);
        intent.putExtra("ActiveDB", "Both");
        geoActivity.startTrackedActivity(intent, 65532, new ItemResultCallback(this));
    }

    @OnClick(R.id.btn_info) void OnBtnInfoRS() {
        ProjectInfo prj = getProjectInfo();
        // Without a chosen system only a message is sent to the activity; otherwise the current
        // itemData is passed, serialized under the "item" key, to the detail screen.
        if (prj.itemData == null) sendActivityCommand(R.string.selectrefsystemforprj, false);
        else {
            ProjectCreateActivity_v5 activity = getCreateActivity();
            Intent intent = new Intent(activity, CoordModelDetailActivity_v5.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("item", prj.itemData);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Each list entry carries its CoordSystemSettings as tag (see addRsToList), so the tag is the
     * picked system itself; a null tag leaves itemData and the labels as they were.
     */
    final GeoDropDownSpinner.ValueSelectionListener spinnerListener = new GeoDropDownSpinner.ValueSelectionListener() {
        @Override
        public void onItemSelectedWithTag(View dropDownView, String id, String name, Object tag) {
            // because we set item as tags, proper item is simply given
            CoordSystemSettings item = (CoordSystemSettings)tag;
            if (item != null) {
                getProjectInfo().itemData = item;
                updateRsInfo();
            }
        }
    };

    /**
     * Redraws the detail labels from the project's itemData, showing no_data placeholders and
     * blank scale-factor labels when nothing is chosen.
     */
    private void updateRsInfo() {
        ProjectCreateActivity_v5 activity = getCreateActivity();
        CoordSystemSettings item = getProjectInfo().itemData;
        if (item == null) {
            tv_rs_type.setText(R.string.no_data);
            tv_rs_name.setText(R.string.no_data);
            tv_rs_country.setText(R.string.no_data);
            tv_rs_ellipsoid.setText(R.string.no_data);
            tv_rs_projection.setText(R.string.no_data);
            tv_rs_scalefactor_type.setText(R.string.empty_string);
            tv_rs_scalefactor_value.setText(R.string.empty_string);
        } else {

            // identify the type
            int type = AntennaCodes.ordinalOf(item.getLocalizationType());
            // ordinalOf values 1 to 4 each pick a localization label; any other value, 0 included,
            // keeps the standard label.
            int typeId = R.string.rstype_standard;
            if (type==1) typeId = R.string.rstype_localization_std;
            else if (type==2) typeId = R.string.rstype_localization_std_worg7param;
            else if (type==3) typeId = R.string.rstype_localization_1pt;
            else if (type==4) typeId = R.string.rstype_localization_1pt_worg7param;
            tv_rs_type.setText(typeId);

            // display RS data
            if (!item.code.toLowerCase().contains("epsg")) {
                String text;
                if (item.source.isEmpty()) text = item.code;
                else text = StringFormat.format("%s%s", item.code, String.format(" (EPSG:%s)", item.source));
                tv_rs_name.setText(text);
            } else tv_rs_name.setText(item.code);
            String text;
            // An empty name falls back to the unknown-country text.
            if (!item.name.isEmpty()) tv_rs_country.setText(item.name);
            else tv_rs_country.setText(getString(R.string.rs_country_unknown));
            tv_rs_ellipsoid.setText(item.description);
            tv_rs_projection.setText(CoordSystemNames.getNameById(activity, item.projectType));

            // SELECTION OF SCALE FACTOR
            // SF = usual scale factor
            text = getString(R.string.projection_scale_factor);
            // Starts from the projection scale factor held in standardParallel1; the transform
            // entries below may replace both the value and its label.
            double sf = item.standardParallel1;
            // SF = combined scale factor
            if (item.hasTransformEntries()) {
                ParameterSet params = item.transformParams;
                OnePointLocalization ofp = params.getOnePointLocalizationParams();
                // A one-point localization that is both enabled and valid wins and shows its
                // combined scale; only otherwise is the four-parameter scale used, and only when
                // its useFlag is set.
                if ((ofp.enabled)&&(ofp.valid)) {
                    text = getString(R.string.grid2ground_combined_scale_factor);
                    sf = ofp.combinedScale;
                } else {
                    // SF = scale factor from 4 parameters
                    ParameterSet.FourParams fp = params.getFourParams();
                    if (fp.useFlag) {
                        text = getString(R.string.grid2local_fourpar_scale_factor);
                        sf = fp.scaleFactor;
                    }
                }
            }

            // Eight decimals in the English locale, so the separator is always a dot, which the
            // trimming below searches for.
            String html = StringFormat.formatWithLocale(Locale.ENGLISH, "%." + String.format(Locale.ENGLISH, "%d", 8) + "f", sf);
            int dots = html.indexOf('.');
            // Trailing zeros and then a bare dot are cut: 0.99960000 becomes 0.9996 and 1.00000000
            // becomes 1. The dot is not '0', so the loop stops at it and end - 1 stays valid.
            if (dots > 0) { // strip trailing zeros and a trailing dot
                int end = html.length();
                while (true) {
                    if (end <= 0) break;
                    else {
                        if (html.charAt(end - 1) == '0') end--;
                        else break;
                    }
                }
                if (html.charAt(end - 1) == '.') end--;
                // trim string
                html = html.substring(0, end);
            }
            tv_rs_scalefactor_type.setText(text);
            tv_rs_scalefactor_value.setText(html);
        }
    }

    @Override
    protected void setUpPage() {
        ProjectInfo prj = getProjectInfo();

        // conversione definita in Settings
        spn_CoordSystemType.addItemFromResource(R.string.coordinate_sysytem_type_local, String.valueOf(CoordinateConversionType.LocalCoordinateConversion.getCode()));
        spn_CoordSystemType.addItemFromResource(R.string.coordinate_sysytem_type_rtcm1021_1027, String.valueOf(CoordinateConversionType.RTCMCoordinateConversion.getCode()));
        // With an expired license, or when AppHelper.isItalian() is true, the type row is hidden
        // and local conversion is forced; otherwise the project's stored conversion type is
        // selected.
        if (License.isExpired()) {
            setChildVisibility(R.id.ll_CoordSystemType, View.GONE);
            spn_CoordSystemType.selectByCode(String.valueOf(CoordinateConversionType.LocalCoordinateConversion.getCode()));
        } else {
            if (AppHelper.isItalian()) {
                setChildVisibility(R.id.ll_CoordSystemType, View.GONE);
                spn_CoordSystemType.selectByCode(String.valueOf(CoordinateConversionType.LocalCoordinateConversion.getCode()));
            } else spn_CoordSystemType.selectByIntCode(prj.conversionType.getCode());
        }

        // ----------------------------------------------------------------
        // Add coordinate systems
        boolean findCurrPrj = MainController.getInstance().isDatabaseOpen();

        UserPelveBexStore rs_db = UserPelveBexStore.getInstance();

        // default RS
        String uuid = SystemConfig.getInstance().getDefaultRsUuid();
        // The default system is used only when a UUID is stored and the store resolves it; an
        // unresolved entry is skipped without a message.
        if (!uuid.isEmpty()&&(!uuid.equals("00000000-0000-0000-0000-000000000000"))) {
            CoordSystemSettings item = rs_db.findPelveBex(uuid);
            if (item != null) {
                // Silent add: a duplicate is not reported, and only a newly added default can
                // become the preselection.
                if ((addRsToList(item, R.string._default_mark, false, true))&&(prj.itemData == null)) prj.itemData = item;
            }
        }

        // current project RS
        if (findCurrPrj) {
            // Runs only while the main database is open. The open project's system is rebuilt as a
            // fresh CoordSystemSettings, from the RTK processor's exported parameters when the
            // project uses RTCM conversion and the new RTCM decoding is off, and from the stored
            // settings otherwise.
            CoordinateProject p = CoordinateSystemManager.getInstance();
            CoordSystemSettings item;
            if (ProjectManager.getInstance().getCoordSystemType() == CoordinateConversionType.RTCMCoordinateConversion) {
                if (!SystemConfig.getInstance().isUseNewRtcmDecoding()) {
                    CoordConvertRtcm31 rtcm = p.rtkProcessor;
                    item = new CoordSystemSettings();
                    item.loadFromCoordSystem(rtcm.exportParameters());
                    if (addRsToList(item, R.string._fromcurrprj_mark, false, true))
                        if (prj.itemData == null) prj.itemData = item;
                } else {
                    item = new CoordSystemSettings();
                    item.loadFromCoordSystem(p.getSettings());
                    if (addRsToList(item, R.string._fromcurrprj_mark, false, true))
                        if (prj.itemData == null) prj.itemData = item;
                }
            } else {
                item = new CoordSystemSettings();
                item.loadFromCoordSystem(p.getSettings());
                if (addRsToList(item, R.string._fromcurrprj_mark, false, true))
                    if (prj.itemData == null) prj.itemData = item;
            }
        }

        // latest used RS
        List<CoordSystemSettings> items = rs_db.getRecent(10);
        // Up to ten recently used systems follow; any whose key is already listed is skipped
        // silently.
        for (int i=0; i<items.size(); i++) {
            CoordSystemSettings item = items.get(i);
            if (addRsToList(item, R.string.empty_string, false, true))
                if (prj.itemData == null) prj.itemData = item;
        }

        spn_CoordSystemList.setListener(spinnerListener);
        // Selection is restored by key. With no system chosen, a code meant to match no entry is
        // passed, so the spinner shows nothing selected.
        CoordSystem rs = prj.itemData;
        if (rs != null) spn_CoordSystemList.selectByCodeSkippingPrefix(rs.key, ':');
        else {
            // enforce no selection
            spn_CoordSystemList.selectByCode("$$$$>improbableid<$$$$");
        }

        // collegamenti all'area di lavoro
        ed_ts_gridtogroundsf.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.5f", License.isOffline() ? prj.scaleFactor : 1.000000));
        ll_ts_groundtogridsf.setVisibility(License.isOffline() ? View.VISIBLE : View.GONE);

        // lock in local
        cb_WannaWorkInLocal.setChecked(prj.isLocked);

        // Runs last so the labels reflect whatever preselection the steps above made, or the
        // placeholders if none.
        updateRsInfo();
    }

    /**
     * Adds a system unless one with the same key is listed, returning true only for a real
     * addition. For a duplicate, the listed object replaces item, and silent suppresses the
     * warning. New entries get missing names filled and a label of the plain code for
     * empty_string, or "mark: code" otherwise, with the key as code and the object as tag. With
     * select set, itemData and the spinner follow item in both cases.
     */
    protected boolean addRsToList(CoordSystemSettings item, int prefixid, boolean select, boolean silent) {
        boolean needAdd = true;
        String id = item.key;
        int pos = spn_CoordSystemList.indexOfCodeSkippingPrefix(id, ':');
        if (pos >= 0) {
            item = (CoordSystemSettings)spn_CoordSystemList.getItems().get(pos).tag;
            if (!silent) sendActivityCommand(R.string.warn_rsalreadyinthelist, false);
            needAdd = false;
        } else {
            ProjectCreateActivity_v5 activity = getCreateActivity();

            // fill in missing names
            CoordSystemFileLoader.fillMissingNames(item, getString(R.string.rs_country_unknown));

            // gestione dei mark
            String text;
            if (prefixid == R.string.empty_string) text = item.code;
            else {
                String mark = getString(prefixid);
                text = StringFormat.formatWithLocale(Locale.ENGLISH, "%s: %s", mark, item.code);
            }
            spn_CoordSystemList.addItemWithTag(text, item.key, item);

        }

        if (select) {
            getProjectInfo().itemData = item;
            spn_CoordSystemList.selectByCodeSkippingPrefix(item.key, ':');
        }
        return needAdd;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding here fills every @BindView field and wires the @OnClick handlers; before it runs
        // those fields are null.
        View v = inflater.inflate(R.layout.fragment_createproject_v5_page2, container, false);
        ButterKnife.bind(this, v);
        return v;
    }
}
