/*
 * Shows satellites through a SateView. updateUI2 reads the satellite summary from the shared
 * SolutionManager while it is locked, then passes the summary's satellite list, together with the
 * result of AtlasBeamMonitor.findNearestSpot, to the SateView in the inflated layout. It runs once
 * from onActivityCreated, after onCreateView has stored the view. It returns early when the
 * fragment is detached, the view is missing or there is no summary.
 */
package app.gps.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.gnss2.SatelliteInfoSummary;
import app.gnss2.SatelliteList;

import com.bratania.cube.v5.R;
import com.bratania.device.fragment.SateView;

import gnss.receiver.AtlasBeamMonitor;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;

public class SateViewFragment extends BaseCompassFragment
{
    @Override
    public void updateUI2()
    {
        if (isAdded() == false) return;

        if (this.view == null) return;

        SatelliteInfoSummary summary = null;
        SessionHandle sh = SolutionManager.getSharedInstance();
        try
        {
            // The finally block releases the lock even if reading the summary throws.
            summary = ((SolutionManager)sh).lockWithTrace("updateUI()").getExternalSource();
        }
        finally
        {
            ((SolutionManager)sh).profiler.unlockWithTrace("updateUI()");
        }
        if (summary == null) return;

        SatelliteList sateList = summary.getSateInfoList();
        SateView sateView = (SateView) this.view.findViewById(R.id.sate_view_view);
        // If the layout has no SateView, the refresh does nothing.
        if (sateView != null)
        {
            sateView.setData(sateList, AtlasBeamMonitor.getInstance().findNearestSpot());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        updateUI2();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        this.view = inflater.inflate(R.layout.gps_state_sate_view, container, false);
        return view;
    }
}
