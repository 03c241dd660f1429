/*
 * Runs a two-page wizard that sets up a total-station free station. A ViewPager2 holds a page-one
 * fragment (station name, instrument height, ground-to-grid option) and a page-two fragment that
 * computes the resection. Both fragments get this activity as host. validatePages copies page-one
 * entries into the fragment's config and checks them before navigation, export and save. The two
 * bottom buttons change meaning per page. On the last page, a valid save prompts a yes/no dialog
 * whose listener gets a mode. saveFreeStation then writes reference points, the station point,
 * journal rows and the active-station row, and starts a point recalculation in a long-operation
 * dialog.
 */
package com.bratania.survey.tps;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointLayer;

import app.activity.AppHelper;
import app.activity.DialogUtils;
import util.CoordOriginWriter;
import app.files.GeoMath;
import app.files.Point3D;
import app.files.SqliteHelper;
import app.project.MainController;
import app.survey.db.ActiveStnDao;
import app.survey.db.JournalTable;
import app.survey.db.PointQueries;
import app.survey.db.TpsJournal;
import text.StringFormat;


import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.AntennaCodes;

public class TPSFreeStationActivity extends ActivityWithTopDeviceBar
        implements TPSFreeStationFragmentBase.Host {
	@BindView(R.id.view_pager)
	ViewPager2 mViewPager;
	@BindView(R.id.button_1)
	Button mBtn1;
	@BindView(R.id.button_2)
	Button mBtn2;

	/**
	 * Config read by saveFreeStation, exportFreeStation and the Save button; it starts empty with
	 * each activity instance.
	 */
	FreeStationConfig freeStation = new FreeStationConfig();
	/**
	 * Each fragment is created once in onCreate and the adapter hands out these same instances, so
	 * the activity calls into them directly; isAdded guards every call while a page is not
	 * attached.
	 */
	TPSFreeStationPage1Fragment pageOneFragment;
	TPSFreeStationPage2Fragment pageTwoFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These base-class fields are assigned before super.onCreate so they are already in place
		// when the base activity's onCreate runs.
		layoutResId = R.layout.activity_tsfree_station;
		mKeepScreenAwake = false;
		useTopBar = false;

		super.onCreate(savedInstanceState);

		//  initializing the fragments
		TPSFreeStationPage1Fragment pageOne = new TPSFreeStationPage1Fragment();
		// The host link and an empty arguments bundle are set before the pager creates either
		// fragment.
		pageOne.host = this;
		pageOne.setArguments(new Bundle());
		pageOneFragment = pageOne;
		TPSFreeStationPage2Fragment pageTwo = new TPSFreeStationPage2Fragment();
		pageTwo.host = this;
		pageTwo.setArguments(new Bundle());
		pageTwoFragment = pageTwo;
		//  setting the adapter
		FragmentStateAdapter pagerAdapter = new FragmentStateAdapter(this) {
			@Override
			public int getItemCount() {
				return 2;
			}

			@Override
			public Fragment createFragment(int position) {
				Fragment f;
				// The position is mapped through AntennaCodes to a page code: code 0 gives page
				// one, code 1 page two, and any other code gives null.
				switch (AntennaCodes.getPageCode(AntennaCodes.getPageValues()[position])) {
					case 0:
						f = pageOneFragment;
						break;
					case 1:
						f = pageTwoFragment;
						break;
					default:
						f = null;
						break;
				}
				return f;
			}
		};
		mViewPager.setAdapter(pagerAdapter);
		//noinspection ConstantConditions
		mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int position) {
				// Page-one entries are first applied without toasts or page jumps, then the page
				// whose code matches the pager's current item is refreshed: page one re-reads its
				// fields, page two hides the keyboard and recomputes the resection.
				int prevPos = mViewPager.getCurrentItem();
				int prevAction = AntennaCodes.getPageValues()[prevPos];
				validatePages(false);
				switch (AntennaCodes.getPageCode(prevAction)) {
					case 0:
						if (pageOneFragment.isAdded()) {
							pageOneFragment.refresh(false);
						}
						break;
					case 1:
						if (pageTwoFragment.isAdded()) {
							hideKeyboard();
							pageTwoFragment.computeResection();
						}
				}
				// Labels are chosen by the same page code that OnBtn1Clicked and OnBtn2Clicked
				// switch on, so text and action stay in step.
				updateButtonLabels();
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// updating the labels
		updateButtonLabels();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initContent() {
		// Whenever the base class calls this hook, the activity simply closes.
		finish();
	}

	// change labels
	private void updateButtonLabels() {
		int posit = mViewPager.getCurrentItem();
		String btn1Text, btn2Text;
		// "?" stays on both buttons if the page code is neither 0 nor 1.
		btn1Text = "?";
		btn2Text = "?";
		switch (AntennaCodes.getPageCode(AntennaCodes.getPageValues()[posit])) {
			case 0:
				btn1Text = getString(R.string.button_cancel);
				btn2Text = getString(R.string.button_next);
				break;
			case 1:
				btn1Text = getString(R.string.button_prev);
				btn2Text = getString(R.string.button_ok);
				break;
		}
		mBtn1.setText(btn1Text);
		mBtn2.setText(btn2Text);
	}

	// --------------------------------------------------------
	// TOOL METODS
	// --------------------------------------------------------

	// data must be set before going to the next page
	//  fromSave : shows the error and moves to the failing page if validation fails
	private boolean validatePages(boolean fromSave) {
		//  page 1
		boolean pass = true;
		// Page-one checks run only while its fragment is attached; a detached page one leaves pass
		// true.
		if (pageOneFragment.isAdded()) {
			TPSFreeStationPage1Fragment fragment = pageOneFragment;
			//  apply the entered values
			FreeStationConfig cfg = fragment.getFreeStationData();
			boolean applied;
			if (cfg == null) {
				applied = false;
			} else {
				// A negative record id marks a new station point, so its name comes from the text
				// field; an existing point keeps the name it already has.
				if (cfg.getStnPtRecordId() < 0) {
					cfg.setStnPtName(fragment.edStnPointName.getValue().trim());
				}
				// An unparseable height becomes NaN, which the range check below rejects.
				cfg.setInstrHeight(UnitUtils.parseDoubleOr(fragment.edInstrHeight.getValue().trim(), Double.NaN));
				cfg.setAdjustGroundToGridScale(fragment.cbAdjustGroundToGridSF.isChecked());
				cfg.setUsed(true);
				cfg.setSelected(true);
				// Every apply marks the station used and selected and clears reversed; the azimuth
				// correction stays the one page 2 computed (Save applies the pages too).
				cfg.setReversed(false);
				applied = true;
			}
			//  validate the values
			boolean valid = false;
			if (applied) {
				FreeStationConfig stn = fragment.getFreeStationData();
				if (stn != null) {
					Resources res = fragment.getResources();
					SqliteHelper db = MainController.getInstance().getDatabase();
					String name = stn.getStnPtName();
					String msg;
					// Name rules apply only to a new point: an empty name fails, and so does a
					// name that already exists in the database (that message includes the name).
					if (stn.getStnPtRecordId() < 0) {
						if (name.isEmpty()) {
							msg = res.getString(R.string.tsprompt_enterstnname);
						} else if (PointQueries.hasPointNamed(db, name)) {
							msg = StringFormat.format(fragment.getString(R.string.toast_apointwithsamenameexists), name);
						} else {
							msg = "";
						}
					} else {
						msg = "";
					}
					double h = stn.getInstrHeight();
					// The height is checked only after the name passes, and it must lie within -99
					// to 99 inclusive: 1.55 passes, while 120 or an empty field (NaN) fails.
					if (msg.isEmpty() && (Double.isNaN(h) || h < -99.0 || h > 99.0)) {
						msg = res.getString(R.string.tsprompt_entervalidhinstr);
					}
					if (msg.isEmpty()) {
						valid = true;
					} else if (fromSave) {
						GeoBaseActivity act = (GeoBaseActivity) fragment.getActivity();
						if (act != null) {
							act.showToastText(msg, false);
						}
					}
				}
			}
			// During a save, a page-one failure jumps to page 0 and returns before page two is
			// checked. Otherwise the failure is kept in pass and page two is still checked.
			if (!valid) {
				if (fromSave) {
					mViewPager.setCurrentItem(0, true);
					return false;
				}
				pass = false;
			}
		}
		//  page 2
		if (pageTwoFragment.isAdded() && pageTwoFragment.getFreeStationData() == null) {
			if (fromSave) {
				mViewPager.setCurrentItem(1, true);
			}
			return false;
		}
		return pass;
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// REFRESH THE PAGES
	//////////////////////////////////////////////////////////////////////////////////////
	static void refreshPages(TPSFreeStationActivity activity, boolean fromSave) {
		// update the fields on page 1
		if (activity.pageOneFragment.isAdded()) {
			// fromSave is passed on to page one, while page two always recomputes its resection.
			activity.pageOneFragment.refresh(fromSave);
		}
		//  update the fields on page 2
		if (activity.pageTwoFragment.isAdded()) {
			activity.pageTwoFragment.computeResection();
		}
	}

	//  called when the user confirms saving the station
	//  mode 1 = save a new station point, 2 = update the existing station point
	static void saveFreeStation(TPSFreeStationActivity activity, int mode) {
		boolean ok;
		// Everything below reads the activity's own freeStation and writes to the project database
		// held by MainController.
		FreeStationConfig cfg = activity.freeStation;

		SqliteHelper db = MainController.getInstance().getDatabase();
		Point3D coords = cfg.getFreeStnCoords();

		//  create the missing reference points and record them into the journal
		for (PointRecord r : cfg.getRefPoints()) {
			// Reference points without a record id (0 or less) are created first and their new id
			// is written back into the record, so the observation journal rows below can refer to
			// it.
			if (r.ptID <= 0) {
				long recId = PointLayer.getInstance().createPoint(false, r.ptName, r.ptCoords.xCoord, r.ptCoords.yCoord, r.ptCoords.zCoord, "REFPT");
				r.ptID = recId;
				long journalId = -1;
				// A journal row is added only when point creation returned a non-negative id;
				// otherwise journalId stays -1.
				if (recId >= 0) {
					//  then add it to the journal
					SqliteHelper d = MainController.getInstance().getDatabase();
					JournalTable.JournalRecord jr = new JournalTable.JournalRecord();
					jr.actionClass = 100;
					jr.actionType = 1;
					jr.deleted = false;
					jr.actionDescr = AppHelper.getString(R.string.journal_importpt);
					jr.utcDate = "*";
					jr.utcTime = "*";
					jr.linkedActionRecId = -1;
					jr.mainPointId = (int) r.ptID;
					jr.paramS1 = "*manual*";
					jr.paramS2 = "";
					jr.paramS3 = "";
					jr.paramS4 = "";
					jr.paramF1 = r.ptCoords.xCoord;
					jr.paramF2 = r.ptCoords.yCoord;
					jr.paramF3 = r.ptCoords.zCoord;
					jr.paramF4 = 0;
					jr.paramF5 = 0;
					jr.paramF6 = 0;
					jr.paramF7 = 0;
					jr.paramF8 = 0;
					jr.paramF9 = 0;
					jr.paramF10 = 0;
					jr.paramF11 = 0;
					jr.paramF12 = 0;
					jr.paramF13 = 0;
					jr.paramF14 = 0;
					jr.paramF15 = 0;
					jr.paramF16 = 0;
					jr.infoFlags = 0;
					jr.paramL1 = 2L;
					jr.paramL2 = -1L;
					jr.paramL3 = -1L;
					jr.paramL4 = -1L;
					journalId = JournalTable.insertJournal(d, jr);
				}
				// The origin is recorded with whatever point and journal ids resulted, -1 where
				// none was made.
				CoordOriginWriter.writeOrigin(db, 10, r.ptID, journalId);
			}
		}

		// Mode 1 creates a new station point; any other mode moves the existing point whose id is
		// held as the config's ref-point record id.
		if (mode == 1) {
			//  add the station point
			long pid = (int) PointLayer.getInstance().createPointAt(false, cfg.getStnPtName(), coords, "FREESTN");
			// The new point's id is stored in the config, and the journal and active-station rows
			// below read it back from there.
			cfg.setRefPtRecordId(pid);
			//  add a journal entry, as instrument setup
			long journalId = -1;
			SqliteHelper d = MainController.getInstance().getDatabase();
			try {
				try {
					// The station row, one row per reference observation and the active-station
					// row share one transaction. setTransactionSuccessful is reached only if none
					// of these inserts throws. On an exception, journalId is reset to -1, which
					// marks the save as failed.
					d.beginTransaction();
					Point3D cc = cfg.getFreeStnCoordsStdDevs();
					Point3D c = cfg.getFreeStnCoords();
					JournalTable.JournalRecord r = new JournalTable.JournalRecord();
					r.actionClass = 300;
					r.actionType = 110;
					r.deleted = false;
					r.actionDescr = AppHelper.getString(R.string.tsjournal_tsfreestation);
					r.utcDate = "*";
					r.utcTime = "*";
					r.linkedActionRecId = -1;
					r.mainPointId = (int) cfg.getRefPtRecordId();
					r.paramS1 = cfg.getStnPtName();
					r.paramS2 = "";
					r.paramS3 = "";
					r.paramS4 = "";
					r.paramF1 = cfg.getInstrHeight();
					r.paramF2 = c.xCoord;
					r.paramF3 = c.yCoord;
					r.paramF4 = c.zCoord;
					r.paramF5 = cc.xCoord;
					r.paramF6 = cc.yCoord;
					r.paramF7 = cc.zCoord;
					r.paramF8 = 0;
					r.paramF9 = 0;
					r.paramF10 = 0;
					r.paramF11 = cfg.getAzmCorrection();
					r.paramF12 = cfg.getAdjustedGridScaleFactor();
					r.paramF13 = 0;
					r.paramF14 = 0;
					r.paramF15 = 0;
					r.paramF16 = 0;
					r.infoFlags = 0;
					// infoFlags bits: 1 = ground-to-grid adjustment off, 2 = not selected, 4 = not
					// used, 8 = reversed. For example, adjustment off plus reversed gives 1 | 8 =
					// 9.
					if (!cfg.isAdjustGroundToGridScale()) {
						r.infoFlags |= 1;
					}
					if (!cfg.isSelected()) {
						r.infoFlags |= 2;
					}
					if (!cfg.isUsed()) {
						r.infoFlags |= 4;
					}
					if (cfg.isReversed()) {
						r.infoFlags |= 8;
					}
					journalId = JournalTable.insertJournal(d, r);
					//  add journal entries for each instrument observation
					for (PointRecord rp : cfg.getRefPoints()) {
						//  write the journal entry
						r = new JournalTable.JournalRecord();
						r.actionClass = 300;
						r.actionType = 120;
						r.deleted = false;
						r.actionDescr = AppHelper.getString(R.string.tsjournal_tsstnsetupmeas);
						r.utcDate = "*";
						r.utcTime = "*";
						r.linkedActionRecId = -1;
						r.mainPointId = (int) rp.ptID;
						r.paramS1 = cfg.getStnPtName();
						r.paramS2 = rp.ptName;
						r.paramS3 = "";
						r.paramS4 = "";
						r.paramF1 = rp.targetHeight;
						r.paramF2 = rp.ptCoords.xCoord;
						r.paramF3 = rp.ptCoords.yCoord;
						r.paramF4 = rp.ptCoords.zCoord;
						// Missing angles default to NaN, while missing distances, offsets and
						// corrections default to 0.
						r.paramF5 = rp.msData.getDouble("dbl.ha", Double.NaN);
						r.paramF6 = rp.msData.getDouble("dbl.va", Double.NaN);
						r.paramF7 = rp.msData.getDouble("dbl.sd.org", 0);
						r.paramF8 = rp.msData.getDouble("dbl.hd.org", 0);
						r.paramF9 = 0;
						r.paramF10 = rp.msData.getDouble("dbl.psm.dstofs", 0);
						r.paramF11 = rp.msData.getDouble("dbl.ppm", 0);
						r.paramF12 = rp.msData.getDouble("dbl.instrtemp", 0);
						r.paramF13 = rp.msData.getDouble("dbl.psm.hgtofs", 0);
						r.paramF14 = 0;
						r.paramF15 = rp.residualXY;
						r.paramF16 = rp.residualZ;
						r.infoFlags = 0;
						// Bit 1 means the horizontal part is used and bit 2 the vertical part, so
						// using both gives 3.
						if (rp.flgUseH) {
							r.infoFlags = 1;
						}
						if (rp.flgUseV) {
							r.infoFlags |= 2;
						}
						JournalTable.insertJournal(d, r);
					}
					//  write the entry to the active station table
					double azmAdj = GeoMath.wrapRadians(cfg.getAzmCorrection());
					ActiveStnDao.ActiveStn s = new ActiveStnDao.ActiveStn();
					s.active = true;
					s.pointId = (int) cfg.getRefPtRecordId();
					s.utcDate = "*";
					s.utcTime = "*";
					s.linkedActionRecId = -1;
					s.paramS1 = cfg.getStnPtName();
					s.paramS2 = "";
					s.paramS3 = "";
					s.paramS4 = "";
					s.paramF1 = azmAdj;
					s.paramF2 = cfg.getInstrHeight();
					s.paramF3 = 0;
					s.paramF4 = cfg.getAdjustedGridScaleFactor();
					s.infoFlags = 0;
					ActiveStnDao.insertActiveStn(d, s);
					d.setTransactionSuccessful();
					// The project's ground-to-grid factor is updated only after every insert has
					// succeeded, so a failed save leaves it unchanged.
					ProjectManager.getInstance().setTsGroundToGridSf(cfg.getAdjustedGridScaleFactor());
				} catch (Exception e) {
					journalId = -1;
					e.printStackTrace();
				}
			} finally {
				d.endTransaction();
			}
			// Mode 1 counts as successful only if the station journal row got an id, and the new
			// station point's origin is then linked to that row.
			ok = journalId >= 0;
			if (ok) {
				CoordOriginWriter.writeOrigin(db, 10, pid, journalId);
			}
		} else {
			//  move the existing station point to the new coordinates
			int id = (int) cfg.getRefPtRecordId();
			PointLayer b = PointLayer.getInstance();
			// Mode 2 only moves the coordinates, and the free-station journal entry is added only
			// when the update reports success.
			ok = b.updateCoordinates(id, coords.xCoord, coords.yCoord, coords.zCoord);
			if (ok) {
				TpsJournal.addFreeStation(cfg);
			}
		}
		//  recompute point values
		if (ok) {
			// The coordinate recalculation runs only after a successful save, driven by the
			// progress callback inside a long-operation dialog.
			FreeStationProgressCallback task = new FreeStationProgressCallback(activity);
			LongOpDialog.showMessage(activity, activity.getString(R.string.fb_recalculatingpointcoordinates), task, false, true);
		}
	}

	public FreeStationConfig getFreeStation() {
		return freeStation;
	}

	public void exportFreeStation() {
		// Page-one entries are applied first, without toasts, so the export sees the latest input.
		// Then the file browser opens at the project export path, filtered to *.cr and with name
		// entry enabled.
		validatePages(false);
		//  1)  launch the file picker
		Intent it = new Intent(this, BrowseForFileActivity.class);
		ArrayList<String> exts = new ArrayList<>();
		exts.add("*.cr");
		it.putExtra("InputNameEnable", true);
		it.putExtra("RootPath", ProjectManager.getInstance().getExportPath());
		it.putStringArrayListExtra("FileFormatList", exts);
		// Request code 2; the chosen file path comes back in the RootPath extra, and an empty or
		// missing path exports nothing.
		startTrackedActivity(it, 2, new ActivityResultHandler() {
			@Override
			public void onOkResult(Intent data) {
				if (data != null) {
					// file selection succeeded, check the chosen file
					String sf = data.getStringExtra("RootPath");
					if (sf != null && !sf.isEmpty()) {
						//  export current info
						FreeStationConfig cfg = freeStation;

						Gson gson;

						FileWriter fr = null;
						boolean ok = true;
						try {
							// Produces pretty-printed JSON that keeps null fields and skips HTML
							// escaping; a null config is written as a JSON null.
							GsonBuilder bld = new GsonBuilder();
							bld.setPrettyPrinting();
							bld.disableHtmlEscaping();
							bld.serializeNulls();
							gson = bld.create();

							fr = new FileWriter(sf);
							if (cfg != null) {
								try {
									gson.toJson(cfg, FreeStationConfig.class, gson.newJsonWriter(fr));
								} catch (IOException e1) {
									// Writer IO errors are rethrown as JsonIOException so the
									// outer catch handles every failure the same way.
									throw new JsonIOException(e1);
								}
							} else {
								JsonElement el = JsonNull.INSTANCE;
								try {
									gson.toJson(el, gson.newJsonWriter(fr));
								} catch (IOException e1) {
									throw new JsonIOException(e1);
								}
							}
							fr.close();

							// AppHelper.copyDatabase is called with the same path only after the
							// JSON writer is closed.
							AppHelper.copyDatabase(sf);
						} catch (Exception e) {
							// On failure the writer is still closed and copyDatabase still
							// attempted, but the toast reports failure either way.
							ok = false;
							if (fr != null) {
								try {
									fr.close();
									AppHelper.copyDatabase(sf);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
							e.printStackTrace();
						}

						showToastText(ok ? getString(R.string.toast_export_file_succeeded) : getString(R.string.toast_export_file_failed), false);
					}
				}
			}
		});
	}

	// ------------------------------------------------------------------------------
	// BUTTON EVENT HANDLERS
	// ------------------------------------------------------------------------------
	@OnClick
	void OnBtn1Clicked() {
		// On page code 0 this button exits; on code 1 it goes back to page 0.
		int posit = mViewPager.getCurrentItem();
		switch (AntennaCodes.getPageCode(AntennaCodes.getPageValues()[posit])) {
			case 0:
				OnBtnExitClicked();
				break;
			case 1:
				mViewPager.setCurrentItem(0, true);
				break;
		}
	}

	@OnClick
	void OnBtn2Clicked() {
		int posit = mViewPager.getCurrentItem();
		switch (AntennaCodes.getPageCode(AntennaCodes.getPageValues()[posit])) {
			case 0:
				// Entries are applied without blocking, so Next always moves to page 1 even when
				// page one is invalid.
				validatePages(false);
				mViewPager.setCurrentItem(1, true);
				break;
			case 1:
				// The save stops here when validation fails; validatePages has already shown the
				// message and switched the page.
				if (!validatePages(true)) {
					break;
				}
				// The confirmation appears only when the free-station coordinates are valid;
				// otherwise the click does nothing more.
				if (pageTwoFragment != null && freeStation.getFreeStnCoords().isValid()) {
					int msgId;
					//  1 = save a new station, 2 = overwrite the existing one
					int mode;
					// An existing station record id (0 or more) selects overwrite mode 2,
					// otherwise mode 1 for a new point; the mode is handed to the dialog listener.
					if (freeStation.getStnPtRecordId() >= 0) {
						msgId = R.string.tsprompt_oktoproceedwithfreestnoverwrite;
						mode = 2;
					} else {
						msgId = R.string.tsprompt_oktoproceedwithstn;
						mode = 1;
					}
					DialogUtils.showYesNoDialog(StringFormat.format(getString(msgId), freeStation.getStnPtName()), this,
							new FreeStationDialogClickListener(this, mode), null);
				}
				break;
		}
	}

	@OnClick
	void OnBtnExitClicked() {
		finish();
	}
}
