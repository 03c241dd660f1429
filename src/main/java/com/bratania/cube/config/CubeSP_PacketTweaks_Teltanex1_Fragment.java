/*
 * Shows and edits two boolean tweak values for one point status of packet type 0. loadSignChanges
 * maps the packet type to a packet id, and only for 125 does it remember the type and status and
 * fill the two checkboxes from the values found under the RoadMode name. saveSignChanges writes
 * the checkbox states back into the same values. packetType and pointIndex hold -1 when nothing is
 * loaded. onCreate and onCreateView must have run before either method so that settings and both
 * checkboxes are set.
 */
package com.bratania.cube.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratania.cube.v5.R;
import app.survey2.ServiceSettings;
import app.gnss.cube.RoadDataHolder.RoadMode;
import app.gnss.cube.TweakValue;
import app.gnss.cube.TweakGroup;
import app.gnss.cube.TweakStore;

/**
 * Edits two sign-inversion flags in the "CubeSP_TeltanexData1" tweak group, keyed by the RoadMode
 * name taken from the loaded point status.
 */
public class CubeSP_PacketTweaks_Teltanex1_Fragment extends Fragment {

    /**
     * A value of -1 means no packet is loaded, and saveSignChanges then writes nothing.
     */
    private int packetType = -1;
    private int pointIndex = -1;

    private ServiceSettings settings;

    @BindView(R.id.cb_cubesp_tdelta)
    CheckBox cbTDeltaSignInvert;
    @BindView(R.id.cb_cubesp_ldelta)
    CheckBox cbLDeltaSignInvert;

    /**
     * Returns false without writing when nothing is loaded, otherwise true after setting both
     * values. No save call on settings is made here.
     */
    public boolean saveSignChanges() {

        if ((packetType == -1) || (pointIndex == -1))
            return false;

        TweakStore ts = settings.getSensorSettings();
        // Repeats the RoadMode and group lookups of loadSignChanges, so both values land on the
        // entries that were shown.
        RoadMode rm = RoadMode.fromCode(pointIndex);
        TweakGroup tg = ts.get("CubeSP_TeltanexData1");

        boolean tdeltaInv = cbTDeltaSignInvert.isChecked();
        TweakValue te =
                tg.find(rm.getName(), "lateralDistFromNearestRow-signChange");
        te.setBoolean(tdeltaInv);

        boolean ldeltaInv = cbLDeltaSignInvert.isChecked();
        te = tg.find(rm.getName(), "longitudinalDistFromNearestPt-signChange");
        te.setBoolean(ldeltaInv);

        return true;
    }

    public void loadSignChanges(int packetType, int pointStatus) {

        int packetId = -1;

        // For example, type 0 gives 125 and loads. Type 1 gives 127, and any other type leaves -1;
        // both reset the indices and return with the checkboxes unchanged.
        switch (packetType) {
            case 0:
                packetId = 125;
                break;
            case 1:
                packetId = 127;
                break;
            default:
                break;
        }

        // Only packet 125 carries the teltanex sign tweaks
        if (packetId != 125) {
            this.packetType = -1;
            this.pointIndex = -1;
            return;
        }

        this.packetType = packetType;
        this.pointIndex = pointStatus;

        TweakStore ts = settings.getSensorSettings();
        RoadMode rm = RoadMode.fromCode(pointIndex);
        TweakGroup tg = ts.get("CubeSP_TeltanexData1");

        TweakValue te =
                tg.find(rm.getName(), "lateralDistFromNearestRow-signChange");
        boolean tdeltaInv = te.asBoolean();
        cbTDeltaSignInvert.setChecked(tdeltaInv);

        te = tg.find(rm.getName(), "longitudinalDistFromNearestPt-signChange");
        boolean ldeltaInv = te.asBoolean();
        cbLDeltaSignInvert.setChecked(ldeltaInv);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getArguments();

        // settings must be assigned here because both loadSignChanges and saveSignChanges read the
        // sensor settings through it.
        settings = ServiceSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.cubesp_packet_tweaks_teltanex1_fragment, container, false);
        ButterKnife.bind(this, view);

        return view;
    }
}
