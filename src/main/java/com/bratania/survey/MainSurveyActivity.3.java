package com.bratania.survey;

import android.content.Intent;
import android.view.View;
import androidx.fragment.app.FragmentManager;

import app.activity.AppHelper;
import app.activity.CoordHolder;
import app.activity.License;
import app.survey.buttons.CubeSpButtonListener;
import app.survey.buttons.SelectPointListener;
import cad.ShapeQueryUtil;
import com.welrelio.ar.Fragment.WelrelioArFragment;
import com.bratania.cube.config.RecordConfig;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectSurveyUtil;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.cubesp.CustomizationManager;
import com.bratania.survey.fragment.AcqBarManager;
import com.bratania.survey.record.LocationSource;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordPointSharedData;
import com.bratania.survey.record.SurveyRecorder;
import com.bratania.survey.teltanex.LineTeltanex;
import com.bratania.survey.teltanex.StakeNodeWrapper;
import com.bratania.survey.teltanex.TeltanexManager;
import com.bratania.survey.teltanex.TeltanexSession;
import app.project.MainController;
import app.survey.db.PointQueries;
import devices.DeviceManager;
import app.files.SqliteHelper;
import geodesy2.SettingsStore;
import app.instrument.DriverProperty;
import app.instrument.TotalStationDriver;
import java.util.ArrayList;
import naming.NameGenerator;
import app.survey2.ServiceSettings;

public class MainSurveyActivity extends BaseSurveyActivity implements View.OnTouchListener,
	com.bratania.survey.OnFragmentInteractionListener, fragment_fastcoding.OnFastCodingListener,
	SurveyRecorder.RecordCallback, PointRecordBase.OnRecordListener, WelrelioArFragment.OnLocationChangeListener {

	protected static DefaultFlagsConfig featureSettings;

	/// 地图控制器
	SelectPointListener mapController;
	CubeSpButtonListener cubeSpHelper;

	// 采集栏片段
	AcqBarManager acqBarFragment = null;

	private SurveyDeviceType configMode = SurveyDeviceType.Invalid;

	/// 当前工作模式
	private WorkMode workMode;

	/**
	 * 处理 intent::从 CAD/SHP 点列表提点到放样：添加放样点并启动放样界面
	 * @param selectByName true=按点名直接选点放样 false=打开放样界面
	 */
	static void handleTeltanexIntent(MainSurveyActivity mainWnd, boolean selectByName, Intent extraData) {
		// Nothing happens when there is no teltanex page. A missing "int_ptorigin" extra falls
		// back to the point-table origin.
		TeltanexManager teltanexManager = getTeltanexPage();
		if (teltanexManager != null) {
			ShapeQueryUtil.ObjectType objType = ShapeQueryUtil.ObjectType.fromCode(
					extraData.getIntExtra("int_ptorigin", ShapeQueryUtil.ObjectType.poPointTable.getCode()));

			// -1 marks a missing point id, and every branch below requires pointId >= 0.
			long pointId = extraData.getLongExtra("lng_point_id", -1L);

			String polyName = extraData.getStringExtra("str_point_name");
			// A missing name becomes "", so the point-table branch is skipped rather than hitting
			// a null name.
			if(polyName == null) {
				polyName = "";
			}
			//提点后启动放样界面或者直接启动放样
			WorkMode nextWorkMode = mainWnd.workMode;
			WorkMode workModeStart = WorkMode.WORK_MODE_TELTANEX_POINT;

			// With an expired license, these customization codes open the CUBESP teltanex mode
			// instead of point teltanex. Any other code keeps point teltanex.
			if (License.isLicenseExpired()) {
				String customCode = CustomizationManager.getInstance().getCode();
				switch (customCode) {
					case "STD-BYPTS":
					case "STD-BYPTS-NOAB":
					case "STD-ROOFTROLLEY":
					case "STD-BYROWS":
					case "STD-POSINCAZMCHK":
						workModeStart = WorkMode.WORK_MODE_CUBESP_TELTANEX;
						break;
					default:
						break;
				}
			}

			// This switch branches on the enum's declaration order, so reordering
			// ShapeQueryUtil.ObjectType changes which branch runs.
			switch (objType.ordinal()) {
				case 1: {
					// 直接选点失败时，从项目库读取该点加入放样列表后再试一次
					if (pointId >= 0 && !polyName.isEmpty()) {
						boolean success = true;
						if (selectByName) {
							success = teltanexManager.selectByName(polyName, mainWnd.sensorHub);
						} else {
							success = ProjectSurveyUtil.openSurveyAtPoint(mainWnd,
									teltanexManager, false, PointLayer.queryAllPoints(null, 0, 100),
									pointId, mainWnd.sensorHub, workModeStart, nextWorkMode);
						}

						// On a failed first attempt, the point is loaded from the project
						// database, added to the teltanex list, and the same selection is tried
						// once more. If the database or the point is missing, the failure stands.
						if (!success) {
							SqliteHelper db = MainController.getInstance().getDatabase();
							if (db != null) {
								PointRecord pointRecord = PointQueries.loadPoint(db, pointId, null);
								if (pointRecord != null) {
									StakeNodeWrapper node = new StakeNodeWrapper();
									// -1 is the index given to a node built from a database
									// record.
									node.setIndex(-1);
									node.setName(pointRecord.name);
									node.setCode(pointRecord.code);

									// Stored geodetic coordinates are used only for non-survey
									// points recorded from GPS that have at least one non-zero
									// value among latitude, longitude and altitude. An all-zero
									// triple falls through to the local offset.
									boolean useOldGps = (pointRecord.pointType != PointType.POINT_TYPE_SURVEY)
											&& (pointRecord.coordinateType == LocationSource.GPS)
											&& (pointRecord.latitude != 0.0
												|| pointRecord.longitude != 0.0
												|| pointRecord.altitude != 0.0);

									if (useOldGps) {
										// A fresh SettingsStore is handed to the conversion for
										// each point.
										SettingsStore settings = new SettingsStore();
										CoordHolder coord = CoordinateSystemManager.getInstance()
												.convertToXyh(pointRecord.latitude, pointRecord.longitude, pointRecord.altitude, settings);

										node.setNorth(coord.getX());
										node.setEast(coord.getY());
										node.setHeight(coord.getH());
									} else {
										node.setNorth(pointRecord.localOffset.getDx());
										node.setEast(pointRecord.localOffset.getDy());
										node.setHeight(pointRecord.localOffset.getDh());
									}

									teltanexManager.addPoint(node);

									if (selectByName) {
										success = teltanexManager.selectByName(polyName, mainWnd.sensorHub);
									} else {
										success = ProjectSurveyUtil.openSurveyAtPoint(mainWnd,
												teltanexManager, false, PointLayer.queryAllPoints(null, 0, 100),
												pointId, mainWnd.sensorHub, workModeStart, nextWorkMode);
									}
								}
							}
						}
						mainWnd.updateMeasureState(false);
					}

					break;
				}

				case 2:
				case 3: {
					if (pointId >= 0) {
						double polyNorth = extraData.getDoubleExtra("dbl_point_north", 0.0);
						double polyEast = extraData.getDoubleExtra("dbl_point_east", 0.0);
						double polyH = extraData.getDoubleExtra("dbl_point_orthoelev", 0.0);

						// DXF and SHP objects have no project row, so a temporary input point is
						// built from the intent's coordinates. Missing coordinate extras become
						// 0.0.
						SurveyPoint pointSource = new SurveyPoint();
						pointSource.setPointName(polyName);
						if (objType == ShapeQueryUtil.ObjectType.poDXFLayer) {
							pointSource.setComment("DXF");
						} else {
							pointSource.setComment("SHP");
						}

						pointSource.setEasting(polyEast);
						pointSource.setCoordEastingValue(polyNorth);
						pointSource.setCoordElevation(polyH);    /// 直接把放样点的H也录在这个ele字段里
						pointSource.setRecordSource(LocationSource.Local);
						pointSource.setPointType(PointType.POINT_TYPE_INPUT);
						// This fixed row id is also the id passed to openSurveyAtPoint below,
						// which ties the call to this temporary point.
						pointSource.setRowIdRaw(99999L);

						if (selectByName) {
							// Reset first so that the teltanex list holds only this point when it
							// is selected by name.
							teltanexManager.reset();

							StakeNodeWrapper node = new StakeNodeWrapper(pointSource);
							teltanexManager.addPoint(node);

							// The results of both calls in this branch are ignored, and unlike the
							// point-table branch there is no retry.
							teltanexManager.selectByName(polyName, mainWnd.sensorHub);
						} else {
							ArrayList<SurveyPoint> selectedPoints = new ArrayList<>(1);
							selectedPoints.add(pointSource);

							ProjectSurveyUtil.openSurveyAtPoint(mainWnd,
									teltanexManager, false, selectedPoints,
									pointSource.getRowIdRaw(), mainWnd.sensorHub, workModeStart, nextWorkMode);
						}
					}

					break;
				}

				default:
					break;
			}
		}
	}

	/**
	 * The 0.5 rounds to the nearest pixel for non-negative input: 10dp at density 2.75 gives 27.5
	 * + 0.5 = 28.
	 */
	public static int dpToPx(float dp) {
	    return (int ) (dp * AppHelper.getAppContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	private void applyWorkMode(WorkMode workMode, boolean newJob, boolean updateStakePanel, boolean tryUpdateRecordPtName, boolean directToFastCoding) {
	    WorkMode toSwitch;
	    // When resuming a job in peg-point mode, the point-list button follows the mode held by
	    // the teltanex session. The requested mode is still the one stored in this.workMode below.
	    if(!newJob && WorkMode.WORK_MODE_TELTANEX_PEG_POINT == workMode) {
            toSwitch = TeltanexSession.getInstance().getWorkMode();
        } else {
            toSwitch = workMode;
        }

	    this.workMode = workMode;

		this.resetTsPanel();

		AcqBarManager acqBar = this.acqBarFragment;
		if (acqBar != null) {
			acqBar.updateBarVisibility(this.workMode);
		}

		getSupportFragmentManager();
		if(!toSwitch.isTeltanex()) {
			setViewVisibility(R.id.btn_pointlist, View.VISIBLE);
		} else {
			setViewVisibility(R.id.btn_pointlist, View.GONE);
		}

		// These controls start hidden, and the switch below shows the ones each mode needs.
		setViewVisibility(R.id.imageButton_Peg, View.GONE);

		setViewVisibility(R.id.panel_survey_commands, View.GONE);
		setViewVisibility(R.id.panel_ptstkout_modes, View.GONE);
        setViewVisibility(R.id.imageButton_StakeLeft, View.GONE);
        setViewVisibility(R.id.imageButton_StakeRight, View.GONE);

        // The fast-coding panel stays visible only when it was requested and the version is at
        // least 5.
        if (!directToFastCoding || (!License.isVersionAtLeast(5))) {
	        setViewVisibility(R.id.panel_fastcoding, View.GONE);
        }
	    // configMode starts as Invalid, so the aim button stays hidden until a TPS configuration
	    // is set.
	    if (this.configMode == SurveyDeviceType.TPS) {
			// 只有全站仪支持马达自动旋转
	        TotalStationDriver tsDrv = DeviceManager.getInstance().getDriver();
	        // The aim button also needs a driver that reports MotorRotateTo support, together with
	        // the license check.
	        boolean motorRotateToVisible = (tsDrv != null) && License.isLicenseBlocked() && tsDrv.isPropertySupported(DriverProperty.MotorRotateTo);
	       	setViewVisibility(R.id.btn_tsaimtorover, motorRotateToVisible ? View.VISIBLE : View.GONE);
	      } else {
		    setViewVisibility(R.id.btn_tsaimtorover, View.GONE);
	      }

			// Like the intent handler, this switch depends on WorkMode declaration order.
			switch (workMode.ordinal()) {
			case 1: {
					setViewVisibility(R.id.btn_selptfromcad, View.VISIBLE);
					setViewVisibility(R.id.btn_pointlist, View.VISIBLE);
					if (License.isVersionAtLeast(4)) {
						setViewVisibility(R.id.panel_survey_commands, View.VISIBLE);
					}
					setViewVisibility(R.id.btnZoomAuto, View.GONE);

					if (License.isVersionAtLeast(5)) {
						setViewVisibility(R.id.btn_fastcoding, View.VISIBLE);

						// The flag is read with a default of false, so when it is absent the
						// fast-coding fragment's own view is hidden. No flag check happens when
						// featureSettings is null.
						if(featureSettings != null) {
							boolean enabledLocalSw = featureSettings.getBoolean("{2A9685AA-B34C-4002-B94E-7F21CD26178E}", false);
							if(!enabledLocalSw) {
								fragment_fastcoding fastcodingFgt = null;
								FragmentManager fragmentMgr = this.getSupportFragmentManager();
								if(fragmentMgr != null) {
									fastcodingFgt = (fragment_fastcoding)fragmentMgr.findFragmentById(R.id.panel_fastcoding);
								}
								if(fastcodingFgt != null && fastcodingFgt.getView() != null) {
									fastcodingFgt.getView().setVisibility(View.GONE);
								}
							}
						}
					} else {
						setViewVisibility(R.id.btn_fastcoding, View.GONE);
					}

				setViewVisibility(R.id.btn_measurearea, View.VISIBLE);
				setViewVisibility(R.id.btn_choose_cadelementbytap, View.VISIBLE);
				setViewVisibility(R.id.ll_cubesp_abdirs, View.GONE);
				setViewVisibility(R.id.ll_cubesp_ptset, View.GONE);
				setViewVisibility(R.id.ll_cubesp_machstatus, View.GONE);
				setViewVisibility(R.id.ll_cubesp_itemid, View.GONE);
				setViewVisibility(R.id.btn_stakedoutlist, View.GONE);
				break;
			}

			case 11: {
				setViewVisibility(R.id.btn_selptfromcad, View.GONE);
				setViewVisibility(R.id.panel_ptstkout_modes, View.VISIBLE);

				setViewVisibility(R.id.btn_measurearea, View.GONE);
				setViewVisibility(R.id.btn_choose_cadelementbytap, View.VISIBLE);
				setViewVisibility(R.id.btn_pointlist, View.GONE);
				setViewVisibility(R.id.panel_ptstkout_modes, View.VISIBLE);
				setViewVisibility(R.id.btnZoomAuto, View.VISIBLE);
				setViewVisibility(R.id.panel_fastcoding, View.GONE);
				setViewVisibility(R.id.ll_cubesp_abdirs, View.GONE);
				setViewVisibility(R.id.ll_cubesp_ptset, View.GONE);
				setViewVisibility(R.id.ll_cubesp_machstatus, View.GONE);
				setViewVisibility(R.id.ll_cubesp_itemid, View.GONE);
				setViewVisibility(R.id.btn_stakedoutlist, View.GONE);
				break;
			}

			case 3: {
				setViewVisibility(R.id.btn_selptfromcad, View.GONE);
				setViewVisibility(R.id.panel_ptstkout_modes, View.VISIBLE);
				setViewVisibility(R.id.btnZoomAuto, View.VISIBLE);
				setViewVisibility(R.id.panel_fastcoding, View.GONE);
				setViewVisibility(R.id.btn_measurearea, View.GONE);
				setViewVisibility(R.id.btn_choose_cadelementbytap, View.VISIBLE);
				setViewVisibility(R.id.ll_cubesp_abdirs, View.GONE);
				setViewVisibility(R.id.ll_cubesp_ptset, View.GONE);
				setViewVisibility(R.id.ll_cubesp_machstatus, View.GONE);
				setViewVisibility(R.id.ll_cubesp_itemid, View.GONE);
				setViewVisibility(R.id.btn_stakedoutlist, View.GONE);
				break;
			}

			case 4:
			case 10: {
				setViewVisibility(R.id.panel_ptstkout_modes, View.VISIBLE);

				setViewVisibility(R.id.imageButton_StakeLeft, View.VISIBLE);    /////左移线
				setViewVisibility(R.id.imageButton_StakeRight, View.VISIBLE);   /////右移线
				setViewVisibility(R.id.btn_selptfromcad, View.GONE);
				setViewVisibility(R.id.btn_measurearea, View.GONE);
				setViewVisibility(R.id.btn_choose_cadelementbytap, View.GONE);
				setViewVisibility(R.id.btn_pointlist, View.GONE);

				// The peg button is added only when line teltanex is in record mode. Otherwise it
				// keeps the GONE set above.
				if (LineTeltanex.getInstance().isRecordMode()) {
					setViewVisibility(R.id.imageButton_Peg, View.VISIBLE);
                }

				setViewVisibility(R.id.btnZoomAuto, View.VISIBLE);
				setViewVisibility(R.id.panel_fastcoding, View.GONE);
				setViewVisibility(R.id.ll_cubesp_abdirs, View.GONE);
				setViewVisibility(R.id.ll_cubesp_ptset, View.GONE);
				setViewVisibility(R.id.ll_cubesp_machstatus, View.GONE);
				setViewVisibility(R.id.ll_cubesp_itemid, View.GONE);
				setViewVisibility(R.id.btn_stakedoutlist, View.GONE);
				break;
			}

			case 13: {
				setViewVisibility(R.id.btn_selptfromcad, View.VISIBLE);
				setViewVisibility(R.id.btn_pointlist, View.VISIBLE);
				setViewVisibility(R.id.btn_choose_cadelementbytap, View.GONE);
				setViewVisibility(R.id.btn_measurearea, View.GONE);
				setViewVisibility(R.id.btnZoomAuto, View.GONE);
				setViewVisibility(R.id.panel_fastcoding, View.GONE);
				setViewVisibility(R.id.ll_cubesp_abdirs, View.GONE);
				setViewVisibility(R.id.ll_cubesp_ptset, View.GONE);
				setViewVisibility(R.id.ll_cubesp_machstatus, View.GONE);
				setViewVisibility(R.id.ll_cubesp_itemid, View.GONE);
				setViewVisibility(R.id.panel_ptstkout_modes, View.GONE);
				setViewVisibility(R.id.panel_commands, View.GONE);
				setViewVisibility(R.id.panel_ptstkout_modes, View.GONE);
				setViewVisibility(R.id.panel_survey_commands, View.GONE);
				setViewVisibility(R.id.btn_stakedoutlist, View.GONE);
				break;
			}

			case 14:
				setViewVisibility(R.id.btn_selptfromcad, View.VISIBLE);
				setViewVisibility(R.id.btn_choose_cadelementbytap, View.VISIBLE);
				setViewVisibility(R.id.btn_pointlist, View.VISIBLE);
				setViewVisibility(R.id.panel_survey_commands, View.VISIBLE);
				setViewVisibility(R.id.btnZoomAuto, View.VISIBLE);
				setViewVisibility(R.id.ll_cubesp_abdirs, View.GONE);
				setViewVisibility(R.id.ll_cubesp_ptset, View.GONE);
				setViewVisibility(R.id.ll_cubesp_machstatus, View.GONE);
				setViewVisibility(R.id.ll_cubesp_itemid, View.GONE);
				setViewVisibility(R.id.btn_stakedoutlist, View.GONE);
				break;

		    case 15: {
				setViewVisibility(R.id.panel_commands, View.GONE);
				// The match is exact and case-sensitive, so only "yes" shows the free-select
				// button.
				if (ServiceSettings.getInstance().getString("showbtnfreeselinstkout", "").equals("yes")) {
					setViewVisibility(R.id.btn_selptfromcad, View.VISIBLE);
				} else {
					setViewVisibility(R.id.btn_selptfromcad, View.GONE);
				}
				setViewVisibility(R.id.panel_ptstkout_modes, View.GONE);
				setViewVisibility(R.id.acqptinfo_panel1, View.GONE);
				setViewVisibility(R.id.acqptinfo_panel2, View.GONE);
				setViewVisibility(R.id.btnZoomAuto, View.VISIBLE);
				setViewVisibility(R.id.panel_fastcoding, View.GONE);
				setViewVisibility(R.id.btn_measurearea, View.GONE);
				setViewVisibility(R.id.btn_choose_cadelementbytap, View.GONE);

				if (CustomizationManager.getInstance().matchesCode("STD-ROOFTROLLEY")) {
					setViewVisibility(R.id.ll_cubesp_ptset, View.VISIBLE);
				} else {
					setViewVisibility(R.id.ll_cubesp_ptset, View.GONE);
				}
				setViewVisibility(R.id.ll_cubesp_machstatus, View.VISIBLE);
				setViewVisibility(R.id.ll_cubesp_itemid, View.VISIBLE);
				setViewVisibility(R.id.btn_stakedoutlist, View.VISIBLE);

				break;
			 }

			default:
				break;
			}

			// The command panel is collapsed after every mode change, whatever the mode.
			setCommandPanelVisible(false, false);

		if (workMode == WorkMode.WORK_MODE_SURVEY) {
			// The name check is made only when a refresh was not already forced.
			if (tryUpdateRecordPtName && !updateStakePanel) {
				// 当前记录点名与按点名增量生成的点名不一致时强制刷新面板
				String recordPtName = RecordPointSharedData.getInstance().getPointName();
				int ptNumIncr = RecordConfig.getInstance().getPointNameAddStep();
				String expectedPtName = NameGenerator.numberedName(MainController.getInstance().getDatabase(), recordPtName, false, ptNumIncr);
				// The comparison ignores case, so names that differ only in letter case do not
				// force a refresh.
				if (!recordPtName.equalsIgnoreCase(expectedPtName)) {
					updateStakePanel = true;
				}
			}

			updateTeltanexPanel(updateStakePanel);
	    	} else if (workMode.isTeltanex()) {
				// Triangle mode counts as a teltanex mode but refreshes the panel like survey
				// mode. The other teltanex modes only reset the measure state. Modes that are
				// neither survey nor teltanex do neither.
				if (workMode == WorkMode.WORK_MODE_TRIANGLE) {
					if (tryUpdateRecordPtName && !updateStakePanel) {
						// 当前记录点名与按点名增量生成的点名不一致时强制刷新面板
						String recordPtName = RecordPointSharedData.getInstance().getPointName();
						int ptNumIncr = RecordConfig.getInstance().getPointNameAddStep();
						String expectedPtName = NameGenerator.numberedName(MainController.getInstance().getDatabase(), recordPtName,
								false, ptNumIncr);
						if (!recordPtName.equalsIgnoreCase(expectedPtName)) {
							updateStakePanel = true;
						}
					}

					updateTeltanexPanel(updateStakePanel);
				} else {
					updateMeasureState(false);
				}
			}
	}

	/**
	 * The teltanex panel refresh is always forced and the record point name check is skipped.
	 */
	private void applyWorkModeWithoutSurvey(WorkMode workMode, boolean newJob, boolean directToFastCoding) {
		applyWorkMode(workMode, newJob, true, false, directToFastCoding);
	}
}
