/*
 * Shows a table of reference-station details and opens an antenna-parameter dialog for saving the
 * base point. updateUI2 reads the station and current position from the shared SolutionManager
 * under its lock. It formats them into rows and refills a reused list bound to one SimpleAdapter.
 * The Save button, hidden on trial licences, opens the dialog through onClick. There, the height
 * field, type spinner and OK button share one fresh AntennaConfig through the helper listeners,
 * which reach back into heightEdit, offsetEdit and spinnerValues.
 */
package app.gps.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import angle.AngleConverter;

import app.activity.CoordHolder;
import app.activity.License;
import app.gnss2.StatusFlags;

import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;

import geodesy2.SettingsStore;

import gnss.receiver.BaseStation;
import gnss.receiver.ReceiverBase;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;

import text.StringFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Fragment showing the base station information
 */
public class BasePointFragment extends BaseSateFragment implements View.OnClickListener {

    private Spinner heightSpinner;
    /**
     * Package-visible so the dialog listeners can read and write them; both stay null until
     * onClick inflates the dialog.
     */
    EditText_new heightEdit;
    EditText_new offsetEdit;
    /**
     * Type codes indexed by spinner position; onClick replaces the list with the dialog config's
     * allowed types.
     */
    protected ArrayList<Integer> spinnerValues = new ArrayList<>();
    /**
     * Used only for the table's height adjustments; the dialog builds its own instance, so edits
     * there never change this one.
     */
    AntennaConfig config = new AntennaConfig();
    /**
     * Row maps keyed "Title" and "Content"; the same list object stays bound to tableAdapter, so
     * it is cleared and refilled rather than replaced.
     */
    private ArrayList<Map<String, String>> tableRows = null;
    private String[] tableLabels = null;
    private SimpleAdapter tableAdapter = null;


    /**
     * Refreshes the base station information list
     */
    @Override
    public void updateUI2() {
        // Skips the refresh when the fragment is not attached, since getResources and the view
        // lookups below need an attached fragment.
        if (!isAdded())
            return;
        ListView pointInfoView = view.findViewById(R.id.base_point_list);

        boolean hasBaseStation;
        // The station is fetched here only to enable Save; each lockWithTrace is matched in
        // finally by profiler.end with the same tag, even if the lookup throws.
        SessionHandle lockedSolution = SolutionManager.getSharedInstance();
        try {
            BaseStation baseStation = ((SolutionManager) lockedSolution).lockWithTrace("updateUI()")
                    .getReferenceStation();
            hasBaseStation = baseStation != null;
        } finally {
            ((SolutionManager) lockedSolution).profiler.end("updateUI()");
        }
        Button saveBase = view.findViewById(R.id.btn_Save_Base);
        saveBase.setEnabled(hasBaseStation);

        // Set base info:
        if (null == tableRows)
            tableRows = new ArrayList<>();
        else
            tableRows.clear();

        if (null == tableLabels) {
            tableLabels = getResources().getStringArray(R.array.base_info);
        }
        // Gets base station and current position data.
        BaseStation baseStation;
        double lat;
        double lon;
        double height;
        SessionHandle lockedSolutionManager = SolutionManager.getSharedInstance();
        try {
            // Station and current position are read under one lock, so the distance below compares
            // values taken together.
            SolutionManager lock = ((SolutionManager) lockedSolutionManager).lockWithTrace("getTabData()");
            baseStation = lock.getReferenceStation();
            lat = lock.getLatitudeValue();
            lon = lock.getLongitudeValue();
            height = lock.getHeight();
        } finally {
            ((SolutionManager) lockedSolutionManager).profiler.end("getTabData()");
        }
        String baseId = "";
        String baseLatitude = "";
        String baseLongitude = "";
        String baseHeight = "";
        String baseX = "";
        String baseY = "";
        String baseXH = "";
        String baseDistance = "";
        if (baseStation != null) {
            baseId = baseStation.getBaseId();
            // Because && binds tighter than ||, fields are filled when the station has an id or
            // both coordinates are non-zero; e.g. an empty id with latitude 0 leaves every field
            // blank.
            if (!baseId.isEmpty() || baseStation.getBaseLatitude() != 0 &&
                    baseStation.getBaseLongitude() != 0) {
                baseLatitude = AngleConverter
                        .formatAngle(baseStation.getBaseLatitude(),
                                AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 6);
                baseLongitude = AngleConverter
                        .formatAngle(baseStation.getBaseLongitude(),
                                AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 6);
                // The displayed height is the station altitude minus this fragment's antenna
                // height, converted to display units.
                baseHeight = StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.4f",
                        UnitUtils.toDisplayLength(baseStation.getBaseAltitude() - config.getAntennaHeight()));
                SettingsStore settingsStore = new SettingsStore();
                // Grid coordinates are projected from the station's latitude, longitude and
                // altitude by the current coordinate system; their height then has the antenna
                // offset subtracted.
                CoordHolder coordHolder = CoordinateSystemManager.getInstance().blhToXyhResult(
                        baseStation.getBaseLatitude(), baseStation.getBaseLongitude(),
                        baseStation.getBaseAltitude(), settingsStore);
                baseX = StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.4f",
                        UnitUtils.toDisplayLength(coordHolder.getX()));
                baseY = StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.4f",
                        UnitUtils.toDisplayLength(coordHolder.getY()));
                baseXH = StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.4f",
                        UnitUtils.toDisplayLength(coordHolder.getH() - config.getAntennaOffset()));

                // 3D distance from the current position to the station, shown in the same display
                // units.
                double distance = UnitUtils.distance3d(lat, lon, height,
                        baseStation.getBaseLatitude(), baseStation.getBaseLongitude(),
                        baseStation.getBaseAltitude());
                baseDistance = StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.4f",
                        UnitUtils.toDisplayLength(distance));
            }
        }
        // The eighth table value is this count with a percent sign, or blank while the extra data
        // is disabled.
        StatusFlags extraData = ReceiverBase.ensureInstance().extraData;
        // Gets base information data.
        String[] tabValues = {
                baseId, baseLatitude, baseLongitude, baseHeight, baseX, baseY, baseXH,
                (extraData.enabled ? extraData.count + "%" : ""),
                baseDistance
        };
        // building the point coordinates information list
        for (int i = 0; i < tableLabels.length; i++) {
            // Trial licences skip label indexes 4 to 6, the grid X, Y and height rows, so those
            // values never appear.
            if (License.isTrial()
                    && ((i == 4) || (i == 5) || (i == 6)))
                continue;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Title", tableLabels[i]);
            // Labels past the nine values get empty content, so a longer label array still works;
            // a shorter one just drops the trailing values.
            map.put("Content", i < 9 ? tabValues[i] : "");
            tableRows.add(map);
        }

        // The adapter is built once; later refreshes reattach it to a recreated list and notify it.
        if (tableAdapter == null) {
            tableAdapter = new SimpleAdapter(
                    view.getContext(),
                    tableRows,
                    R.layout.doublelistitem,
                    new String[]{"Title", "Content"},
                    new int[]{
                            R.id.l_text, R.id.r_text
                    }
            );
            pointInfoView.setAdapter(tableAdapter);
        } else {
            if (pointInfoView.getAdapter() != tableAdapter) pointInfoView.setAdapter(tableAdapter);
            tableAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Type 2 with zero default height is also the state each dialog starts from in onClick.
        config.setMeasureType(2);
        config.setDefaultHeight(0);
        updateUI2();
    }

    @Override
    public void onClick(View v) {
        // A fresh config per dialog, hiding the field, so every opening starts from type 2 and
        // zero height and Cancel leaves nothing behind.
        final AntennaConfig config = new AntennaConfig();
        config.setMeasureType(2);
        config.setDefaultHeight(0);
        View antennalParamsView = LayoutInflater.from(getActivity()).inflate(
                R.layout.antennaheight, null);
        heightEdit = antennalParamsView.findViewById(R.id.edittext1);
        heightSpinner = antennalParamsView.findViewById(R.id.spinner1);
        offsetEdit = antennalParamsView.findViewById(R.id.edittext2);
        // Must be set before the spinner listener runs, since that listener indexes this list by
        // position.
        spinnerValues = config.getAllowedTypes();
        String[] spinnerText = config.getMeasureTypeNames();
        int selectedIndex = config.getSelectedIndex();
        heightSpinner.setAdapter(new AntennaTypeAdapter(this, getActivity(),
                android.R.layout.simple_spinner_dropdown_item, spinnerText));
        heightSpinner.setSelection(selectedIndex);
        // Both fields are filled before the text watcher is added, so these setText calls don't
        // trigger it.
        heightEdit.setText(StringFormat.formatWithLocale(
                Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(config.getDefaultHeight())));
        offsetEdit.setText(StringFormat.formatWithLocale(
                Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(config.getAntennaHeight())));
        heightSpinner.setOnItemSelectedListener(new AntennaSpinnerListener(this, config));
        heightEdit.addTextChangedListener(new AntennaHeightWatcher(this, config));

        final AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the dialog closes only through OK or Cancel.
        dlg.setTitle(R.string.title_antenna_param)
                .setView(antennalParamsView)
                .setCancelable(false)
                .setPositiveButton(R.string.button_ok, new SaveBasePointClickListener(this, config))
                .setNegativeButton(R.string.button_cancel, new DismissClickListener(this));

        AlertDialog alert = dlg.create();
        alert.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inherited view field set here is what updateUI2 searches for the list and button.
        view = inflater.inflate(R.layout.gps_state_base, container, false);
        Button btn_ok = (Button) view.findViewById(R.id.btn_Save_Base);
        // On a trial licence Save is hidden, so the antenna dialog can't be opened from this
        // screen.
        if (License.isTrial()) {
            btn_ok.setVisibility(View.GONE);
        } else {
            btn_ok.setOnClickListener(this);
        }
        return view;
    }

}
