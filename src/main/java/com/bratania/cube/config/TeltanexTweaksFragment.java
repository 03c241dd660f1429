package com.bratania.cube.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.bratania.cube.v5.R;
import app.gnss.cube.RoadDataHolder.RoadMode;
import app.gnss.cube.TweakGroup;
import app.gnss.cube.TweakStore;
import app.gnss.cube.TweakValue;
import app.survey2.ServiceSettings;

/**
 * Second page of CubeSP_CANMsgTweaksActivity (packet 0x7F/127, movements Z): edits the
 * "zAdjust-signChange" flag of the "CubeSP_TeltanexData2" tweak group for one RoadMode, as
 * CubeSP_PacketTweaks_Teltanex1_Fragment does for packet 125.
 */
public class TeltanexTweaksFragment extends Fragment {

    /** -1 in either field: nothing loaded, setMessageOnGUI writes nothing. */
    private int packetType = -1;
    private int pointIndex = -1;

    private ServiceSettings settings;

    CheckBox cbZDeltaSignInvert;

    /** Writes the checkbox into the tweak of the mode loaded by setMessage. */
    public boolean setMessageOnGUI() {
        if ((packetType == -1) || (pointIndex == -1))
            return false;

        TweakValue te = group().find(RoadMode.fromCode(pointIndex).getName(), "zAdjust-signChange");
        te.setBoolean(cbZDeltaSignInvert.isChecked());
        return true;
    }

    /** Loads the tweak of the RoadMode pointStatus; packetType 1 is packet 127, the only one of this page. */
    public void setMessage(int packetType, int pointStatus) {
        if (packetType != 1) {
            this.packetType = -1;
            this.pointIndex = -1;
            return;
        }
        this.packetType = packetType;
        this.pointIndex = pointStatus;

        TweakValue te = group().find(RoadMode.fromCode(pointIndex).getName(), "zAdjust-signChange");
        cbZDeltaSignInvert.setChecked(te.asBoolean());
    }

    private TweakGroup group() {
        TweakStore ts = settings.getSensorSettings();
        return ts.get("CubeSP_TeltanexData2");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = ServiceSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cubesp_packet_tweaks_teltanex2_fragment, container, false);
        cbZDeltaSignInvert = view.findViewById(R.id.cb_cubesp_zdelta);
        return view;
    }
}
