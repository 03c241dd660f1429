/*
 * Runs a folder rescan over a scope chosen with radio buttons and shows its progress. The
 * start/stop handler asks FolderRescanHelper to rescan the chosen root. It then starts a worker
 * thread that polls FileShare every 100 ms and posts progress text to the UI thread until
 * stopRequested is set. onCreate triggers this handler itself 200 ms after the views are bound.
 * OK, back and destroy all go through stopRescan, which sets the flag and waits for the worker.
 */
package com.bratania.cube;

import android.os.Bundle;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;
import com.bratania.project.FolderRescanHelper;
import com.bratania.project.ProjectManager;

import app.files.FileShare;
import app.files.FileUtils;
import paths.PathKey;
import paths.PathManager;
import text.StringFormat;

public class FolderRescanActivity extends GeoBaseActivity {

  /**
   * Read by the worker on each pass. Volatile, so a write from the UI thread is seen without
   * locking.
   */
  public volatile boolean stopRequested = false;
  /**
   * The worker clears this field when its loop ends, and the start/stop handler clears it after
   * joining.
   */
  private volatile Thread rescanThread = null;

  @BindView(R.id.infoText)
  TextView infoText;

  @BindView(R.id.progressBar)
  ProgressBar progressBar;

  @BindView(R.id.radio_rescan_currproject)
  RadioButton rbRescanAll, rbRescanAllPrjs, rbRescanCurrPrj;

  /**
   * prjIdle true means nothing is running, so the caption reads Start and the radios are enabled.
   * False shows Stop and locks the scope choice.
   */
  private void updateButtonState(boolean prjIdle) {

    boolean enable = prjIdle;
    String caption = prjIdle ? getString(R.string.button_start) : getString(R.string.button_stop);

    if (!(this.getButtonText(R.id.button_stop).equalsIgnoreCase(caption))) {

      this.setButtonTextString(R.id.button_stop, caption);
    }

    rbRescanCurrPrj.setEnabled(enable);
    rbRescanAllPrjs.setEnabled(enable);
    rbRescanAll.setEnabled(enable);
  }

  /**
   * Blocks the caller until the worker loop exits, which can take up to one 100 ms sleep plus a
   * pass. The share is reset only if the helper reports a rescan.
   */
  private void stopRescan() {

    if (FolderRescanHelper.isRescanning()) {

      FileShare.reset();
    }

    stopRequested = true;

    // Copied to a local because the worker sets the field to null on exit, which can happen
    // between the null check and the join.
    Thread t = rescanThread;
    if (t != null) {

      try {

        t.join();
      }
      catch (Exception e) {

        e.printStackTrace();
      }
    }
  }

  @OnClick
  @Optional
  void OnBtnBackClick() {

    this.OnOkClick();
  }

  @OnClick
  @Optional
  void OnButtonStartStopClicked() {

    // Any running worker is stopped and joined before deciding what the click means. This blocks
    // the UI thread for up to one poll interval.
    synchronized (FolderRescanActivity.this) {
      if (rescanThread != null) {
        stopRequested = true;
        try {
          rescanThread.join();
        } catch (Exception e) {

        }
        rescanThread = null;
      }
    }

    // A rescan that is still running after the worker is gone means this click was a stop.
    if (FolderRescanHelper.isRescanning()) {

      FileShare.reset();

      // stop
      infoText.setText("");
      updateButtonState(true);
    }
    else {

      String rootPath;
      ProjectManager prjMan = ProjectManager.getInstance();

      if (rbRescanAll.isChecked()) {
        rootPath = PathManager.getInstance().getPath(PathKey.Folder_AppData);

      } else if (rbRescanAllPrjs.isChecked()) {
        rootPath = PathManager.getInstance().getPath(PathKey.Folder_Projects);

      } else {
        // Current project folder, falling back to the whole projects folder when that folder does
        // not exist.
        String sPrjName = prjMan.readCurrentProjectName();

        rootPath = PathManager.getInstance().getPathFor(PathKey.Folder_Projects, sPrjName);
        if (!ch.qos.logback.core.rolling.PathCheck.exists(rootPath))
          rootPath = PathManager.getInstance().getPath(PathKey.Folder_Projects);
      }

      FolderRescanHelper.startFolderRescan(rootPath, 2);

      synchronized (FolderRescanActivity.this) {
        rescanThread = new Thread(new RescanRunnable());
        // The flag is cleared inside the lock just before start, so the new worker does not see
        // the flag left set by the stop above.
        stopRequested = false;
        rescanThread.start();
      }

      // start
      updateButtonState(false);
    }
  }

  @OnClick
  @Optional
  void OnOkClick() {

    stopRescan();
    this.finish();
  }

  @Override
  public void onBackPressed() {

    stopRescan();

    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_folder_rescan);

    ButterKnife.bind(this, this.getWindow().getDecorView());

    String rootPath = getIntent().getStringExtra("RootPath");

    infoText.setText("");

    // setMin exists only from API 26.
    if (android.os.Build.VERSION.SDK_INT >= 26) {
      progressBar.setMin(0);
    }
    progressBar.setMax(100);
    progressBar.setProgress(0);
    updateButtonState(true);

    (new android.os.Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
      @Override
      public void run() {
        // Starts the rescan once the layout is up, as if the user had pressed start.
        OnButtonStartStopClicked();
      }
    }, 200);
  }

  @Override
  protected void onDestroy() {

    stopRescan();

    super.onDestroy();
  }

  private class RescanRunnable implements Runnable {
    @Override
    public void run() {
      int maxTodo = 0;
      String lastPath = "";
      int processedCount = 0;

      while (!(stopRequested)) {
        int countTodo = FileShare.getFileCount();

        if (countTodo != 0) {
          // maxTodo keeps the highest pending count seen, so the total stays fixed while the count
          // falls. With 40 pending at the peak, progress reads 1/40, 2/40 and so on.
          if (countTodo > maxTodo)
            maxTodo = countTodo;

          final String currPath = FileShare.getCurrentPath();
          // A new entry is counted only when the current path differs from the previous poll, so a
          // path seen on consecutive passes counts once.
          if (currPath != null && !(currPath.equals(lastPath))) {
            processedCount++;
            final String info;

            // .cubeafolder entries still advance processedCount but are not displayed.
            if (!(FileUtils.getFileExtension(currPath, true).equals(".cubeafolder"))) {
              info = StringFormat.format("%d/%d:\n%s", processedCount, maxTodo, currPath);
              FolderRescanActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  infoText.setText(info);
                }
              });
            }

            lastPath = currPath;
          }

        } else {
          // Runs on every pass while the pending count is zero. The finished text and idle buttons
          // are reposted every 100 ms until a stop is requested.
          final String info = String.valueOf(maxTodo) + "/" + String.valueOf(maxTodo) + ".\n" + getString(R.string.toast_folderrescanfinished);
          FolderRescanActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              infoText.setText(info);
              updateButtonState(true);
            }
          });
        }

        try {
          Thread.sleep(100);
        } catch (Exception e) {

        }
      }

      // Lets the start/stop handler and stopRescan see that no worker is alive.
      rescanThread = null;
    }
  }
}
