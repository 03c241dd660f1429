/*
 * First page of the scan setup: the user picks a scan area and adjusts two counts held in the
 * ScanData from getScanData(), which page 2 reads when starting a scan. onCreateView binds the
 * views, fills the spinner with each station's scanAreaName coded by its list index, and restores
 * or defaults the selection. Each step handler parses its field, clamps the stepped value into
 * scanData, then calls updateScanState to write both values back to the fields. validateInputs
 * turns the spinner choice into scanData.station and re-reads the value in etRowCount.
 */
package com.bratania.survey.tps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;
import com.bratania.survey.cubesp.RepeatTouchListener;

public class TSRoboScanPage1Fragment extends ScanPageFragmentBase {

  @BindView(R.id.btnDecRowCount)
  Button btnDecRowCount;

  @BindView(R.id.btnDecScanSpeed)
  Button btnDecScanSpeed;

  @BindView(R.id.btnIncRowCount)
  Button btnIncRowCount;

  @BindView(R.id.btnIncScanSpeed)
  Button btnIncScanSpeed;

  @BindView(R.id.etRowCount)
  EditText_new etRowCount;

  @BindView(R.id.etScanSpeed)
  EditText_new etScanSpeed;

  @BindView(R.id.spn_scanarea)
  GeoDropDownSpinner spnScanArea;

  private ScanPageFragmentBase.ScanData scanData;

  private Unbinder unbinder;

  @OnClick
  void OnBtnDecRowCountClicked() {
    // Steps pointCount down by 10 from the parsed etRowCount value (bounds 5..1000, current
    // pointCount as last argument) and floors it at 5; 500 gives 490, 12 gives 5.
    scanData.pointCount = Math.max(5, UnitUtils.parseEditTextInt(etRowCount, 5, 1000, scanData.pointCount) - 10);
    updateScanState(false);
  }

  @OnClick
  void OnBtnDecScanSpeedClicked() {
    // rowCount is edited through etScanSpeed and steps by 1 within 1..14; 7 gives 6, and 1 stays 1
    // because max(1, 0) is 1.
    scanData.rowCount = Math.max(1, UnitUtils.parseEditTextInt(etScanSpeed, 1, 14, 2) - 1);
    updateScanState(false);
  }

  @OnClick
  void OnBtnIncRowCountClicked() {
    scanData.pointCount = Math.min(1000, UnitUtils.parseEditTextInt(etRowCount, 5, 1000, scanData.pointCount) + 10);
    updateScanState(false);
  }

  @OnClick
  void OnBtnIncScanSpeedClicked() {
    // 14 stays 14 since min(14, 15) is 14.
    scanData.rowCount = Math.min(14, UnitUtils.parseEditTextInt(etScanSpeed, 1, 14, 13) + 1);
    updateScanState(false);
  }

  @Override
  protected void updateScanState(boolean completed) {
    etRowCount.setText(String.valueOf(scanData.pointCount));
    etScanSpeed.setText(String.valueOf(scanData.rowCount));
  }

  public boolean validateInputs(boolean skipMessages) {
    String errorString = "";
    // Codes are the list indexes added in onCreateView, so a negative code means no area is
    // selected.
    int selectedStationCode = spnScanArea.getSelectedCodeInt();
    if (selectedStationCode < 0) {
      scanData.station = null;
      errorString = getString(R.string.ts_roboscan_mustselectscanarea);
    } else {
      scanData.station = scanData.points.get(selectedStationCode);
    }
    // The count is checked only when an area is chosen, so at most one error message is produced.
    if (errorString.isEmpty()) {
      int rowCount = UnitUtils.parseEditTextInt(etRowCount, 5, 1000, -1);
      if (rowCount < 0) {
        errorString = getString(R.string.ts_roboscan_invalidrowcount);
      } else {
        scanData.pointCount = rowCount;
      }
    }
    boolean inputsValid = errorString.isEmpty();
    // skipMessages lets a caller test the inputs silently; no toast is shown if the fragment has
    // no activity.
    if (!inputsValid && !skipMessages) {
      GeoBaseActivity geoBaseActivity = (GeoBaseActivity) getActivity();
      if (geoBaseActivity != null) {
        geoBaseActivity.showToastText(errorString, false);
      }
    }
    return inputsValid;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getArguments();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_ts_roboscanarea_page1, container, false);
    unbinder = ButterKnife.bind(this, view);

    scanData = getScanData();
    spnScanArea.clearItems();
    int initialStationCode = -1;
    for (int i = 0; i < scanData.points.size(); ++i) {
      final StationSetup s = scanData.points.get(i);
      spnScanArea.addIntItem(s.scanAreaName, i);
      // Compared by reference, so only the exact station object already in scanData is
      // preselected.
      if (s == scanData.station) {
        initialStationCode = i;
      }
    }
    if (initialStationCode >= 0) {
      spnScanArea.selectByIntCode(initialStationCode);
    } else {
      // When the current station is not in the list, the last area is selected and stored, or null
      // is stored if nothing could be selected.
      spnScanArea.selectLast();
      int selectedStationCode = spnScanArea.getSelectedCodeInt();
      if (selectedStationCode >= 0) {
        scanData.station = scanData.points.get(selectedStationCode);
      } else {
        scanData.station = null;
      }
    }

    RepeatTouchListener listener = new RepeatTouchListener(400, 60, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // One listener serves all four buttons by dispatching on the view id to the same handlers
        // the click bindings call.
        switch (v.getId()) {
          case R.id.btnDecRowCount:
            OnBtnDecRowCountClicked();
            break;
          case R.id.btnDecScanSpeed:
            OnBtnDecScanSpeedClicked();
            break;
          case R.id.btnIncRowCount:
            OnBtnIncRowCountClicked();
            break;
          case R.id.btnIncScanSpeed:
            OnBtnIncScanSpeedClicked();
            break;
        }
      }
    });
    btnDecRowCount.setOnTouchListener(listener);
    btnIncRowCount.setOnTouchListener(listener);
    btnDecScanSpeed.setOnTouchListener(listener);
    btnIncScanSpeed.setOnTouchListener(listener);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (unbinder != null) {
      unbinder.unbind();
      unbinder = null;
    }
  }
}
