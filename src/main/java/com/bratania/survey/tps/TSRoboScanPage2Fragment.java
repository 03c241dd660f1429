/*
 * Second page runs the scan with a single start/stop button. Starting builds a ScanRing and a
 * ScanController from the station, pointCount and rowCount in getScanData(), then either reports
 * why computeSpread rejected the setup or starts the controller. A non-null scanner marks a
 * running scan: it decides the button label and whether the next click starts or stops.
 * updateScanState reports the ring's point count and, while running, a percentage; resetScan, also
 * reached through cancelScan, stops and clears both objects and refreshes the page.
 */
package com.bratania.survey.tps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.LocalizedFormat;
import com.bratania.cube.v5.R;

import java.util.Locale;

import text.StringFormat;
import unnamed.AntennaCodes;

public class TSRoboScanPage2Fragment extends ScanPageFragmentBase {

  @BindView(R.id.tv_scaninfo)
  TextView  tvScanInfo;

  @BindView(R.id.btn_startstop)
  Button btnStartStop;

  public static final int STATE_IDLE = 0;

  /**
   * Can stay set after computeSpread fails while scanner is null; updateScanState then shows its
   * point count without a percentage.
   */
  ScanRing scanTask = null;

  ScanController scanner = null;

  @OnClick
  void OnBtnStartStopClicked() {
    if (scanner == null) {
      // startscan
      final ScanData scanData = getScanData();
      final StationSetup station = scanData.station;
      scanTask = new ScanRing(scanListener);
      scanner = new ScanController((GeoBaseActivity) getActivity(),
        station,
        scanTask,
        scanListener,
        scanData.pointCount,
        scanData.rowCount);
      // Only 1 counts as success; any other code is turned into an index by AntennaCodes.toIndex
      // to pick the message.
      int scanErrorCode = scanner.computeSpread();
      if (scanErrorCode != 1)  {
        // Dropping the controller leaves the button in its start state.
        scanner = null;
        // mostro un errore e abort
        String errorMessage;
        int errorCode = AntennaCodes.toIndex(scanErrorCode);
        switch(errorCode) {
          case 0:
            errorMessage = getString(R.string.ts_roboscan_scancompleted);
            break;
          case 1:
            errorMessage = getString(R.string.ts_roboscan_scanareanotvalid);
            break;
          case 2:
            errorMessage = getString(R.string.ts_roboscan_scanareatoosmall);
            break;
          default:
            // Indexes with no string of their own are reported by number in the generic message.
            errorMessage = StringFormat.formatWithLocale(Locale.ENGLISH, getString(R.string.ts_roboscan_scanerrorx), AntennaCodes.toIndex(scanErrorCode));
            break;
        }
        sendStringCommand(errorMessage, false);
      } else {
        scanner.start2();
        updateButtonText();
      }
    } else {
      // stopscan
      resetScan();
    }
  }

  final void updateButtonText() {
    final int scanTextId = scanner == null ? R.string.ts_startscan : R.string.ts_stopscan;
    btnStartStop.setText(scanTextId);
  }

  private void resetScan() {
    if (scanner != null) {
      // Stopped only if a scan is running; the clearing and refresh below run in every case.
      scanner.stop();
    }
    scanner = null;
    scanTask = null;
    updateButtonText();
    updateScanState(false);
  }

  @Override
  protected void updateScanState(boolean completed) {
    if (scanTask == null) {
      tvScanInfo.setText(R.string.ts_scan_notstarted);
    } else {
      long pointCount = scanTask.countPoints();
      String msg = StringFormat.formatWithLocale(Locale.ENGLISH, getString(R.string.ts_scan_scaninfo), pointCount);
      if (scanner != null) {
        ScanData scanData = getScanData();
        // Multiplying before the integer division keeps the whole-number percentage; 37 sectors
        // with pointCount 50 give 74, shown as " - 74%".
        int progress = scanTask.sectorCount() * 100 / scanData.pointCount;
        msg = LocalizedFormat.appendFormatted(Locale.ENGLISH, " - %d%%", new Object[] { progress }, new StringBuilder(msg));
      }
      tvScanInfo.setText(msg);
    }
  }

  public void cancelScan() {
    resetScan();
  }

  public ScanRing getScanTask() {
    return scanTask;
  }

  /** Receives the scan's progress: the ring and the controller reach this page through it. */
  final class ProgressListener implements ScanController.ScanListener {
    TSRoboScanPage2Fragment getFragment() {
      return TSRoboScanPage2Fragment.this;
    }
  }

  /**
   * The same listener instance is handed to both the ring and the controller.
   */
  private final ScanController.ScanListener scanListener = new ProgressListener();

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getArguments();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_ts_roboscanarea_page2, container, false);
    ButterKnife.bind(this, view);
    // The label follows the scanner field, so it shows the start text unless a scan is already
    // running.
    updateButtonText();
    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

}
