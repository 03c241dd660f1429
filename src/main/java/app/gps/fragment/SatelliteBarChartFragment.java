/*
 * Draws a grouped bar chart of per-satellite SNR values for three frequency bands. onCreateView
 * inflates the layout. onActivityCreated finds the chart, loads the first data through updateUI2
 * and then sets up the axes with the two formatter classes; later refreshes call updateUI2
 * directly. Each refresh reads the satellite summary under the solution manager's lock, then
 * rebuilds the shared labels list and the three entry lists, so label index i and entry position i
 * describe the same satellite.
 */
package app.gps.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.bratania.cube.v5.R;

import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;

import app.gnss2.SatelliteInfo;
import app.gnss2.SatelliteInfoSummary;
import app.gnss2.SatelliteList;
import app.nmea2.SvId;

import java.util.ArrayList;

public class SatelliteBarChartFragment extends BaseSateFragment {

    private BarChart chart;
    protected Activity activity;
    /**
     * Package-private so LabelAxisFormatter can read it; index i holds the identifier of the
     * satellite whose entries sit at x = i.
     */
    final ArrayList<String> labels;

    private View rootView;

    private ArrayList<BarEntry> entriesL1;
    private ArrayList<BarEntry> entriesL2;
    private ArrayList<BarEntry> entriesL5;

    /**
     * One reusable id object whose number and system are overwritten for each satellite before
     * formatId is called.
     */
    private final SvId svId = new SvId();

    private k5.b_2 l1Set;
    private k5.b_2 l2Set;
    private k5.b_2 l5Set;

    public SatelliteBarChartFragment() {
        labels = new ArrayList<>();
        entriesL1 = new ArrayList<>();
        entriesL2 = new ArrayList<>();
        entriesL5 = new ArrayList<>();
    }


    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The chart must be assigned before updateUI2, which returns at once while chart is null.
        chart = (BarChart) rootView.findViewById(R.id.chart1);
        this.updateUI2();

        chart.v().f(false);
        chart.v().i("");
        chart.i0(false);
        chart.e0(false);
        chart.j0(true);
        chart.f0(false);
        chart.d0(false);

        final j5.g_2 xAxis = chart.D();
        xAxis.C(1.0f);
        xAxis.z(true);
        xAxis.B(true);
        xAxis.J(2);
        xAxis.F(new LabelAxisFormatter(this));
        xAxis.I(0);
        xAxis.y(0);

        final j5.h_2 axisL = chart.O();
        axisL.F(new SignalAxisFormatter(this));
        axisL.A(true);
        axisL.N(35f);
        axisL.y(0f);
        axisL.x(62.0f);

        chart.P().f(false);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.gps_state_sate_barchart, container, false);
        return this.rootView;
    }

    @Override
    public void updateUI2() {
        // Returns until onActivityCreated has found the chart view.
        if (chart == null) {
            return;
        }
        // Clearing first makes every call a full rebuild, so nothing from the previous refresh
        // stays in these lists.
        this.labels.clear();
        this.entriesL1.clear();
        this.entriesL2.clear();
        this.entriesL5.clear();

        SessionHandle solutionManager = SolutionManager.getInstance();

        SatelliteInfoSummary eeNewStatus;

        // Only the read operation on the data is inside the lock
        try {
            eeNewStatus = ((SolutionManager) solutionManager).lockWithTrace("updateUI()").getExternalSource();
        } finally {
            ((SolutionManager) solutionManager).profiler.end("updateUI()");
        }
        // With no summary the lists stay empty and the chart is not redrawn, so the label
        // formatter answers an empty string for every position.
        if (eeNewStatus == null) {
            return;
        }

        SatelliteList satellites = eeNewStatus.getSateInfoList();

        if (satellites != null) {
            for (int i = 0; i < satellites.size(); i++) {
                SatelliteInfo sat = satellites.get(i);
                final int snrL1 = (int) sat.getSnr1();
                final int snrL2 = (int) sat.getSnr2();
                final int snrL5 = (int) sat.getSnr3();
                this.svId.number = (short) sat.getPrn();
                // map the satellite system to the id's system code
                switch (sat.getSystem().ordinal()) {
                    case 1: this.svId.system = 1; break;
                    case 2: this.svId.system = 2; break;
                    case 4: this.svId.system = 3; break;
                    case 5: this.svId.system = 4; break;
                    case 6: this.svId.system = 5; break;
                    case 7: this.svId.system = 6; break;
                    default: this.svId.system = 99; break;
                }
                this.labels.add(this.svId.formatId(true));
                // All three bands share x = i, the same index used for the label, so each label
                // stays aligned with its values; the SNR was already truncated to int above.
                this.entriesL1.add(new BarEntry(i, snrL1));
                this.entriesL2.add(new BarEntry(i, snrL2));
                this.entriesL5.add(new BarEntry(i, snrL5));
            }
        }

        // create a dataset and give it a type
        this.l1Set = new k5.b_2(this.entriesL1, "L1/B1");
        this.l1Set.Q0(Color.rgb(104, 241, 175));
        this.l1Set.R0(false);
        this.l1Set.T0(1f);

        this.l2Set = new k5.b_2(this.entriesL2, "L2/B2");
        this.l2Set.Q0(Color.rgb(164, 228, 251));
        this.l2Set.R0(false);
        this.l2Set.T0(1f);


        this.l5Set = new k5.b_2(this.entriesL5, "L5/B3");
        this.l5Set.Q0(Color.rgb(242, 247, 158));
        this.l5Set.R0(false);
        this.l5Set.T0(1f);

        // One formatter instance is shared by all three datasets and prints each value as a
        // truncated integer, so 41.8 prints as 41.
        l5.d_2 valueFormatter = new l5.d_2(0) {
            @Override
            public String d(float value) {
                return String.valueOf((int)value);
            }
        };
        l1Set.T(valueFormatter);
        l2Set.T(valueFormatter);
        l5Set.T(valueFormatter);

        final ArrayList<o5.a_2> dataSets = new ArrayList<>();
        dataSets.add(this.l1Set);
        dataSets.add(this.l2Set);
        dataSets.add(this.l5Set);

        final k5.a_2 barData = new k5.a_2(dataSets);
        this.chart.K(barData);

        this.chart.h0(0, 1, 1);
        this.chart.D().x(labels.size());
        // groupCount is the satellite count, and the value passed below scales linearly with it:
        // twelve satellites give twelve times what q returns for 0.01f and 0.015f.
        int groupCount = this.labels.size();

        this.chart.k().s(0.315f);
        this.chart.D().x(this.chart.k().q(0.01f, 0.015f) * groupCount);
        this.chart.h0(0, 0.01f, 0.015f);

        this.chart.J();
        // invalidate asks Android to redraw the chart view with the data just set.
        this.chart.invalidate();
    }
}
