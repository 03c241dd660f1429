/*
 * Builds the total station control panel as a paged grid menu and turns the user's taps into
 * instrument commands. The main settings page is always built. Rotation and prism-search pages are
 * built only when the instrument has a motor, and choice sub pages cover target type, measure
 * mode, guide light and laser plummet. Each item and page is added only if the current session's
 * driver reports the matching property. Item labels and icons are re-read from the shared station
 * settings on every call, so they show the last stored state. handleMenuItem maps the tapped item
 * to a Bluetooth controller call, a remote command or a child activity.
 */
package com.bratania.survey;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import app.instrument.DriverProperty;
import app.instrument.GuideLightLevel;
import app.instrument.LaserPlummetLevel;
import app.instrument.MeasureMode;
import app.instrument.TargetType;
import app.instrument.TotalStationDriver;
import app.lockon.task.TpsCommands;
import app.store.BluetoothController;
import app.store.DataStore;
import app.store.InstrumentProfile;
import app.store.StationSettings;
import buttons.SurveyButtonHandler;
import app.model.CacheFlushEvent;
import app.refs.GlobalObjRefsMgr;
import app.topbar.TpsStatusBar;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.CoordSystemInfo;
import com.bratania.cube.LocalizedFormat;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.QueryUserForOneValue;
import com.bratania.cube.v5.R;
import com.bratania.custom.MenuPage;
import com.bratania.custom.PagedGridMenu;
import com.bratania.survey.tps.TPSChoosePrismType;
import format.Format;
import gnss.receiver.DeviceManager;
import resolvers.IconResolver;
import resolvers.TextResolver;
import text.StringFormat;
import util.NumberParser;

import java.util.Locale;

public class TSControlPanelActivity extends PagedGridMenu
		implements PagedGridMenu.PagesListener {
		
	//main select pages
    public static final MenuItemType targetTypeItem = MenuItemType.sp_TargetType;
    /**
     * Keys for the choice sub pages: setupPages attaches each sub page to the main page under
     * these values. The measure-mode item itself is added with MenuItemType.sp_MeasureMode, the
     * same value as this key.
     */
    public static final MenuItemType measureModeItem = MenuItemType.sp_MeasureMode;
    public static final MenuItemType guideLightItem = MenuItemType.sp_GuideLight;
    public static final MenuItemType laserPlummetItem = MenuItemType.sp_LaserPlummet;
    
    //main command items
    public static final MenuItemType laserPointerItem = MenuItemType.cm_LaserPointer_OnOff;
    public static final MenuItemType noPrismItem = MenuItemType.cm_TargetType_NoPrism;
    public static final MenuItemType targetPrismItem = MenuItemType.cm_TargetType_Prism;
    public static final MenuItemType reflectorItem = MenuItemType.cm_TargetType_Reflector;
    public static final MenuItemType remotePrismItem = MenuItemType.cm_TargetType_RemotePrism;
    public static final MenuItemType prismTypeItem = MenuItemType.cm_TargetType_PrismType;
    public static final MenuItemType singleFineItem = MenuItemType.cm_MeasureMode_SingleFine;
    public static final MenuItemType singleCoarseItem = MenuItemType.cm_MeasureMode_SingleCoarse;
    public static final MenuItemType loopFineItem = MenuItemType.cm_MeasureMode_TrackingFine;
    public static final MenuItemType loopCoarseItem = MenuItemType.cm_MeasureMode_TrackingCoarse;
    public static final MenuItemType loopCoarseFineShotItem = MenuItemType.cm_MeasureMode_TrackingCoarseButFineShot;
    public static final MenuItemType averageKeepCountItem = MenuItemType.cm_MeasureMode_Averaging_KeepCurrAvgCount;
    public static final MenuItemType averageAskCountItem = MenuItemType.cm_MeasureMode_Averaging_AskForAvgCount;
    public static final MenuItemType autoTargetItem = MenuItemType.cm_AutoTarget_OnOff;
    public static final MenuItemType prismLockItem = MenuItemType.cm_PrismLock;
    public static final MenuItemType guideLightOffItem = MenuItemType.cm_GuideLight_Off;
    public static final MenuItemType guideLightLevel1Item = MenuItemType.cm_GuideLight_Level1;
    public static final MenuItemType guideLightLevel2Item = MenuItemType.cm_GuideLight_Level2;
    public static final MenuItemType guideLightLevel3Item = MenuItemType.cm_GuideLight_Level3;
    public static final MenuItemType laserPlummetOffItem = MenuItemType.cm_LaserPlummet_Off;
    public static final MenuItemType laserPlummetLevel1Item = MenuItemType.cm_LaserPlummet_Level1;
    public static final MenuItemType laserPlummetLevel2Item = MenuItemType.cm_LaserPlummet_Level2;
    public static final MenuItemType laserPlummetLevel3Item = MenuItemType.cm_LaserPlummet_Level3;
    public static final MenuItemType rotateLeftItem = MenuItemType.cm_RotateLeft;
    public static final MenuItemType rotateRightItem = MenuItemType.cm_RotateRight;
    public static final MenuItemType rotateDownItem = MenuItemType.cm_RotateDown;
    public static final MenuItemType rotateUpItem = MenuItemType.cm_RotateUp;
    public static final MenuItemType rotateStopItem = MenuItemType.cm_RotateStop;
    public static final MenuItemType turnToGpsItem = MenuItemType.cm_SearchTurnToGPS;
    public static final MenuItemType searchPrismUpItem = MenuItemType.cm_SearchPrismUp;
    public static final MenuItemType searchPrismDownItem = MenuItemType.cm_SearchPrismDown;
    public static final MenuItemType searchPrismLeftItem = MenuItemType.cm_SearchPrismLeft;
    public static final MenuItemType searchPrismRightItem = MenuItemType.cm_SearchPrismRight;
    public static final MenuItemType searchPrismWindowItem = MenuItemType.cm_SearchPrismWindow;
    public static final MenuItemType changeFaceItem = MenuItemType.cm_Rotation_TurnFace;
    
    //use static data to remember current active page across lifetime of this activity class instances
    private static MenuItemType currentPage = MenuItemType.pg_Settings;
    
	/**
	 * Driver of the current Bluetooth session, captured once in the constructor. Its property
	 * checks decide which items and pages exist; when it is null, setupPages adds nothing at all.
	 */
	private TotalStationDriver features;
	/**
	 * Created in onCreate, so it is null before that; the event handler and onResume check for
	 * null.
	 */
	private TpsStatusBar actionBarHelper;

	/**
	 * An item source given as a label resource between a prefix and a suffix: the grid's label is
	 * their text joined. Items show no hint and no count.
	 */
	private abstract class TsItemSource implements PageItemSource {
		public abstract int getTextResId();
		public abstract String getTextPrefix();
		public abstract String getTextSuffix();

		@Override
		public String getLabel() {
			// Called on the outer activity each time a label is requested. Since the anonymous
			// sources below read their resource id and suffix from settings on each call, the
			// label follows the stored value, e.g. an empty prefix, the "off" string and a suffix
			// of "\n( 3 )" give the off text followed by "( 3 )" on a new line.
			return getTextPrefix() + getString(getTextResId()) + getTextSuffix();
		}

		@Override
		public String getHint() { return ""; }

		@Override
		public int getCount() { return 0; }
	}

	
	/**
	 * The session is read at construction rather than in onCreate, so a session started later is
	 * not seen by this instance.
	 */
	public TSControlPanelActivity() {
		features = BluetoothController.getInstance().getCurrentSession();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The status bar is built before the title is set and the remembered page is selected.
		// currentPage is static, so a new instance reopens the page that canSelectPage last
		// recorded, or the settings page the first time.
		actionBarHelper = new TpsStatusBar(this, null);
		
	    //activate top bar and show active status panels
	    actionBarHelper.showTopBar(true, true, true);
	    
	    // Set activity title
	    setHeaderTitle(R.string.ts_ctrlpanel_title);
	    
	    //select the remembered page
    	selectPage(currentPage);
	}
	
	@Override
	public void onEventMainThread(CacheFlushEvent e) {
		// Only the top bar is refreshed on a cache flush; a null event or an activity whose
		// onCreate has not yet run is ignored.
		if (e != null && actionBarHelper != null) {
			actionBarHelper.refreshTopBar();
		}
	}	

	@Override
	protected void onResume() {
		super.onResume();
		// Status panels are brought up to date each time the activity returns to the foreground.
		if(actionBarHelper != null) {
			actionBarHelper.updateStatusPanels();
		}
	}

	@Override
	public boolean canSelectPage(MenuPage page) {
		// Every selection is allowed, and each one is stored first in the static field, so the
		// choice outlives this activity instance.
		currentPage = page.getType();
	    return true;
	}

	@Override
	public void setupPages() {
		
		// Without a driver no page is added, not even the main settings page.
		if(features == null) 
			return;
		
		//CONTROL PANEL PAGE
		MenuPage page = new MenuPage(MenuItemType.pg_Settings, R.string.ts_ctrlpanelpage_settings, 
				R.drawable.ts_settings, R.drawable.ts_settings_selected);
		
		// The laser pointer item shows only when the driver supports it. Its label and icon come
		// from the stored boolean, which defaults to off.
		if(features.isPropertySupported(DriverProperty.LaserPointer)) {
			//laser pointer
			page.addSubPageItem(laserPointerItem, new TsItemSource() {
				@Override
				public int getTextResId() { 
					// The key is read on each call, so the item flips between on and off text once
					// the setting changes.
					return StationSettings.getInstance().getBoolean("bln.lsrptron", false)?R.string.ts_laserpointeron:R.string.ts_laserpointeroff;
				}
				@Override
				public int getIconResId() {
					return StationSettings.getInstance().getBoolean("bln.lsrptron", false)?R.drawable.ts_laserpointer_on:R.drawable.ts_laserpointer_off;
				}			
				@Override
				public String getTextPrefix() { return ""; }
				@Override
				public String getTextSuffix() { return ""; }
			});		
		}
		
		//target type
		page.addSubPageItem(targetTypeItem, new TsItemSource() {
			@Override
			public String getTextPrefix() { return "";	}
			@Override
			public String getTextSuffix() { return ""; }
			@Override
			public int getTextResId() {
				DataStore profile = StationSettings.getInstance();
				// A missing target type setting reads as Unknown. The next lines then show Unknown
				// as Prism, so a fresh profile displays the prism label.
				int code = profile.getInt("int.tgttype", TargetType.Unknown.getCode());
				TargetType targetType = TargetType.fromCode(code);
				// getIconResId below repeats the same Unknown-to-Prism fallback, so text and icon
				// always agree.
				if(targetType == TargetType.Unknown) {
					targetType = TargetType.Prism;
				}			
				return TextResolver.forTargetType(targetType); 
            }
			@Override
			public int getIconResId() {
				DataStore profile = StationSettings.getInstance();
				int code = profile.getInt("int.tgttype", TargetType.Unknown.getCode());
				TargetType targetType = TargetType.fromCode(code);
				if(targetType == TargetType.Unknown) {
					targetType = TargetType.Prism;
				}			
				return IconResolver.forTargetType(targetType);
			}			
		});
		
		//measure mode		
		page.addSubPageItem(MenuItemType.sp_MeasureMode, new TsItemSource() {
			@Override
			public String getTextPrefix() { return ""; }
			@Override
			public String getTextSuffix() {
				DataStore profile = StationSettings.getInstance();
				// Here a missing mode defaults to Unknown, while the text and icon getters below
				// default to SingleFine. This suffix only matters for AverageFine, so a missing
				// value simply gives no suffix.
				int code = profile.getInt("int.measmode", MeasureMode.Unknown.getCode());
				MeasureMode measureMode = MeasureMode.fromCode(code);
				// Only the averaging mode shows a count, taken from the stored average count with
				// 1 as the default. For example, a stored 5 gives the suffix "\n( 5 )".
				if(measureMode == MeasureMode.AverageFine) {
					int profileAvgCount = profile.getInt("int.avgmscount", 1);
					return Format.concat("\n( ", profileAvgCount, " )");
				}
				return ""; 
			}
			@Override
			public int getTextResId() {
				DataStore profile = StationSettings.getInstance();
				// TextResolver and IconResolver turn the stored mode into resources; with no
				// stored mode, SingleFine is shown.
				int code = profile.getInt("int.measmode", MeasureMode.SingleFine.getCode());
				MeasureMode measureMode = MeasureMode.fromCode(code);		
				return TextResolver.forMeasureMode(measureMode);
			}			
			@Override
			public int getIconResId() {
				DataStore profile = StationSettings.getInstance();
				int code = profile.getInt("int.measmode", MeasureMode.SingleFine.getCode());
				MeasureMode measureMode = MeasureMode.fromCode(code);		
				return IconResolver.forMeasureMode(measureMode);
			}
		});

		//auto target
		if(features.isPropertySupported(DriverProperty.ATR)) {
			// The auto-target item exists only for drivers with the ATR property. Its label and
			// icon reflect the stored flag, which handleMenuItem toggles.
			page.addSubPageItem(autoTargetItem, new TsItemSource() {
				@Override
				public String getTextPrefix() { return ""; }
				@Override
				public String getTextSuffix() { return ""; }
				@Override
				public int getTextResId() { 
					return StationSettings.getInstance().getBoolean("bln.atron", false)?R.string.ts_autotargeton:R.string.ts_autotargetoff;
				}
				@Override
				public int getIconResId() {
					return StationSettings.getInstance().getBoolean("bln.atron", false)?R.drawable.ts_prismautoaim_on:R.drawable.ts_prismautoaim_off;
				}
			});
		}
		
		//empty slot
		page.addEmptySlot();		
		
		//user locking (prism lock)
		if(features.isPropertySupported(DriverProperty.LockIn)) {
			// The prism lock item is added only for drivers with the LockIn property. Its on and
			// off state comes from the stored lock flag, which defaults to disabled.
			page.addSubPageItem(prismLockItem, new TsItemSource() {
				@Override
				public String getTextPrefix() { return ""; }
				@Override
				public String getTextSuffix() { return ""; }
				@Override
				public int getTextResId() { 
					return StationSettings.getInstance().getBoolean("bln.lockon", false) ? R.string.ts_prism_lock_enabled : R.string.ts_prism_lock_disabled;
				}
				@Override
				public int getIconResId() {
					return StationSettings.getInstance().getBoolean("bln.lockon", false) ? R.drawable.ts_prism_lock_enabled : R.drawable.ts_prism_lock_disabled;
				}			
			});			
		}

		//guide light
		if(features.isPropertySupported(DriverProperty.GuideLight)) {
			page.addSubPageItem(guideLightItem, new TsItemSource() {
				@Override
				public String getTextPrefix() { return ""; }
				@Override
				public String getTextSuffix() { 
					DataStore profile = StationSettings.getInstance();
					GuideLightLevel defaultLevel = GuideLightLevel.Off;
					// The stored code is turned back into a level, and Off is used when no value
					// is stored.
					GuideLightLevel sysLevel = GuideLightLevel.fromCode(profile.getInt("int.guidelight",  defaultLevel.getCode()));
					// The suffix is the distance between the stored level code and Off's code. A
					// level whose code is two above Off shows "\n( 2 )", and Off itself shows no
					// suffix.
					if(sysLevel != defaultLevel)
						return Format.concat("\n( ", sysLevel.getCode() - defaultLevel.getCode(), " )");
					return ""; 
				}
				@Override
				public int getTextResId() {
					// Text and icon test the raw stored int against 0, not against the enum. Any
					// nonzero code selects the "on" resources.
					return (StationSettings.getInstance().getInt("int.guidelight", GuideLightLevel.Off.getCode()))==0?
                    	R.string.ts_eglight_off:R.string.ts_eglight_on; 
				}			
				@Override
				public int getIconResId() {
					return (StationSettings.getInstance().getInt("int.guidelight", GuideLightLevel.Off.getCode()))==0?
						R.drawable.ts_eglight_off:R.drawable.ts_eglight_on; 
				}			
			});			
		}

		if(features.isPropertySupported(DriverProperty.LaserPlummet)) {
			//laser plummet
			page.addSubPageItem(laserPlummetItem, new TsItemSource() {
				@Override
				public String getTextPrefix() { return ""; }
				@Override
				public String getTextSuffix() { 
					DataStore profile = StationSettings.getInstance();
					LaserPlummetLevel defaultLevel = LaserPlummetLevel.Off;
					// Same scheme as the guide light: the suffix is the stored level code minus
					// Off's code, and it stays empty when the level is Off or nothing is stored.
					LaserPlummetLevel sysLevel = LaserPlummetLevel.fromCode(profile.getInt("int.lsrplmt",  defaultLevel.getCode()));
					if(sysLevel != defaultLevel)
						return Format.concat("\n( ", sysLevel.getCode() - defaultLevel.getCode(), " )");
					return ""; 
				}
				@Override
				public int getTextResId() {
					return (StationSettings.getInstance().getInt("int.lsrplmt", LaserPlummetLevel.Off.getCode()))==0?
	                    	R.string.ts_laserplummet_off:R.string.ts_laserplummet_on;
				}			
				@Override
				public int getIconResId() {
					return (StationSettings.getInstance().getInt("int.lsrplmt", LaserPlummetLevel.Off.getCode()))==0?
						R.drawable.ts_laserplummet_off:R.drawable.ts_laserplummet_on; 
				}			
			});				
		}

		//register all sub pages 
		page.setOwner(this);
		// The main page is registered here; the target type, measure mode, guide light and laser
		// plummet sub pages are attached to it further down.
		addPage(page);
		
		//ROTATION PAGE
		if(features.isPropertySupported(DriverProperty.Motor)) {
			
			// Rotation page, present only for motorised instruments. Slots are added in reading
			// order, and an unsupported direction still takes an empty slot so the remaining items
			// keep their positions.
			MenuPage rotationPage = new MenuPage(MenuItemType.pg_Rotation, R.string.ts_ctrlpanelpage_rotation, 
					R.drawable.ts_rotation, R.drawable.ts_rotation_selected);		

			//rotate up - down
			rotationPage.addEmptySlot();			
			// Up, left, stop, right and down are all gated by the same MotorRotateTo property, so
			// either all five appear or all five positions stay empty.
			if(features.isPropertySupported(DriverProperty.MotorRotateTo)) {
				rotationPage.addItem(rotateUpItem, R.string.ts_rotate_up, R.drawable.stk_gofwd);
			} else rotationPage.addEmptySlot();
			rotationPage.addEmptySlot();
			if(features.isPropertySupported(DriverProperty.MotorRotateTo)) {
				rotationPage.addItem(rotateLeftItem, R.string.ts_rotate_left, R.drawable.stk_goleft);
			} else rotationPage.addEmptySlot();
			if(features.isPropertySupported(DriverProperty.MotorRotateTo)) {
				rotationPage.addItem(rotateStopItem, R.string.ts_rotate_stop, R.drawable.x_gps_stoprecord);
			} else rotationPage.addEmptySlot();
			if(features.isPropertySupported(DriverProperty.MotorRotateTo)) {
				rotationPage.addItem(rotateRightItem, R.string.ts_rotate_right, R.drawable.stk_goright);
			} else rotationPage.addEmptySlot();
			rotationPage.addEmptySlot();		
			if(features.isPropertySupported(DriverProperty.MotorRotateTo)) {
				rotationPage.addItem(rotateDownItem, R.string.ts_rotate_down, R.drawable.stk_gobwd);
			} else rotationPage.addEmptySlot();
			
			//change face
			rotationPage.addEmptySlot();
			rotationPage.addEmptySlot();
			// Unlike the direction items, an unsupported face change adds no slot, so the final
			// empty slot moves one place earlier.
			if(features.isPropertySupported(DriverProperty.MotorChangeFace)) {
				rotationPage.addItem(changeFaceItem, R.string.ts_changeface, R.drawable.ts_changeface);
			}
			rotationPage.addEmptySlot();
			
			//register all sub pages 
			rotationPage.setOwner(this);
			addPage(rotationPage);
		}
		
		//SEARCH - PRISM PAGE
		if(features.isPropertySupported(DriverProperty.Motor)) {
			
			MenuPage searchPage = new MenuPage(MenuItemType.pg_Search, R.string.ts_ctrlpanelpage_search, 
					R.drawable.ts_prismsearch, R.drawable.ts_prismsearch_selected);		
			
			//prism search up - down
			searchPage.addEmptySlot();
			// Up and down depend on PrismSearchUpDown, left and right on PrismSearchLeftRight, and
			// the window search on PrismSearchInWindow. Each unsupported one leaves an empty slot
			// in its place.
			if(features.isPropertySupported(DriverProperty.PrismSearchUpDown)) {
				searchPage.addItem(searchPrismUpItem, R.string.ts_searchprism_up, R.drawable.ts_searchprism_up);
			} else searchPage.addEmptySlot();
			searchPage.addEmptySlot();
			if(features.isPropertySupported(DriverProperty.PrismSearchLeftRight)) {
				searchPage.addItem(searchPrismLeftItem, R.string.ts_searchprism_left, R.drawable.ts_searchprism_left);
			} else searchPage.addEmptySlot();
			if(features.isPropertySupported(DriverProperty.PrismSearchInWindow)) {
				searchPage.addItem(searchPrismWindowItem, R.string.ts_searchprism_window, R.drawable.ts_searchprism_window);
			} else searchPage.addEmptySlot();
			if(features.isPropertySupported(DriverProperty.PrismSearchLeftRight)) {
				searchPage.addItem(searchPrismRightItem, R.string.ts_searchprism_right, R.drawable.ts_searchprism_right);
			} else searchPage.addEmptySlot();
			searchPage.addEmptySlot();		
			if(features.isPropertySupported(DriverProperty.PrismSearchUpDown)) {
				searchPage.addItem(searchPrismDownItem, R.string.ts_searchprism_down, R.drawable.ts_searchprism_down);
			} else searchPage.addEmptySlot();
			searchPage.addEmptySlot();

			//add turn to gps
			if (DeviceManager.getInstance().isRoverConnected()) {
				// The turn-to-GPS item, between two empty slots, is added only when a GNSS rover
				// is connected at the moment the pages are built.
				searchPage.addEmptySlot();			
				searchPage.addItem(turnToGpsItem, R.string.ts_searchturntogps, R.drawable.ts_aimtogpsrover);
				searchPage.addEmptySlot();
			}

			//register all sub pages 
			searchPage.setOwner(this);
			addPage(searchPage);
		}
	  					
		//TARGET TYPE (PAGE 1)
		MenuPage spTargetType = new MenuPage(MenuItemType.sp_TargetType, R.string.ts_ctrlpanelpage_targettype, -1, -1);
		// Each target type choice is listed only if the driver supports it. When none is supported
		// the sub page is still attached, but it has no items.
		if(features.isPropertySupported(DriverProperty.TargetTypeNoPrism)) {
			spTargetType.addItem(noPrismItem, 
					TextResolver.forTargetType(TargetType.NoPrism), IconResolver.forTargetType(TargetType.NoPrism));
		}				
		if(features.isPropertySupported(DriverProperty.TargetTypePrism)) {
			spTargetType.addItem(targetPrismItem, 
					TextResolver.forTargetType(TargetType.Prism), IconResolver.forTargetType(TargetType.Prism));
		}	
		if(features.isPropertySupported(DriverProperty.TargetTypeReflectorTape)) {
			spTargetType.addItem(reflectorItem, 
					TextResolver.forTargetType(TargetType.Reflector), IconResolver.forTargetType(TargetType.Reflector));
		}	
		if(features.isPropertySupported(DriverProperty.TargetTypeRemotePrism)) {
			spTargetType.addItem(remotePrismItem, 
					TextResolver.forTargetType(TargetType.RemotePrism), IconResolver.forTargetType(TargetType.RemotePrism));
		}			
		spTargetType.setOwner(this);
		// The sub page is bound to the main page under the target type key, so choosing that item
		// opens these choices.
		page.setSubPage(targetTypeItem, spTargetType);
		
		//TARGET TYPE (PAGE 2 - PRISM PSM)
		if(features.isPropertySupported(DriverProperty.TargetTypePrism)) {
			// The prism type item is added only when prism targets are supported. It reads the
			// custom prism profile from the station settings on every call.
			page.addSubPageItem(prismTypeItem, new TsItemSource() {
				@Override
				public String getTextPrefix() { return ""; }
				@Override
				public String getTextSuffix() {
					InstrumentProfile profile = StationSettings.getInstance().getCustomPsm();
					// The suffix is "\nC:" plus the profile's start angle, then " H:" plus its end
					// angle, each formatted as %.0f in English. For example, 12.6 and 180.2 give
					// "\nC:13 H:180".
					StringBuilder text = new StringBuilder("\nC:");
					text.append(StringFormat.formatWithLocale(Locale.ENGLISH, "%.0f", Double.valueOf(profile.getStartAngle())))
							.append(" H:");
					return LocalizedFormat.appendFormatted(Locale.ENGLISH, "%.0f", new Object[]{profile.getEndAngle()}, text);
				}
				@Override
				public int getTextResId() {
					InstrumentProfile profile = StationSettings.getInstance().getCustomPsm();
					int psmModel = profile.getModel();		
					// Models 1 to 4 have their own names; any other model value shows the generic
					// prism label.
					switch(psmModel) {
					case 1: return R.string.prismtype_standard;
					case 2: return R.string.prismtype_mini;
					case 3: return R.string.prismtype_360;
					case 4: return R.string.prismtype_pr220;
					default: return R.string.prismtype_generic;	
					}
				}
				@Override
				public int getIconResId() {
					// The profile is fetched but the icon does not depend on it: every prism model
					// shows the same icon.
					StationSettings.getInstance().getCustomPsm();
					return R.drawable.ts_targetype_prism_constant;
				}			
			});		
		}		
		
		//MEASURE MODE (PAGE 1)
		MenuPage spMeasureMode = new MenuPage(MenuItemType.sp_MeasureMode, R.string.ts_ctrlpanelpage_measuremode, -1, -1);
		// Each measure mode choice is listed only if the driver supports it. The two averaging
		// entries below are added as sub page items of this page.
		if(features.isPropertySupported(DriverProperty.MeasModeSingleFine)) {
			spMeasureMode.addItem(singleFineItem, 
					TextResolver.forMeasureMode(MeasureMode.SingleFine), IconResolver.forMeasureMode(MeasureMode.SingleFine));
		}		
		if(features.isPropertySupported(DriverProperty.MeasModeSingleCoarse)) {
			spMeasureMode.addItem(singleCoarseItem, 
					TextResolver.forMeasureMode(MeasureMode.SingleCoarse), IconResolver.forMeasureMode(MeasureMode.SingleCoarse));
		}
		if(features.isPropertySupported(DriverProperty.MeasModeLoopFine)) {
			spMeasureMode.addItem(loopFineItem, 
					TextResolver.forMeasureMode(MeasureMode.LoopFine), IconResolver.forMeasureMode(MeasureMode.LoopFine));
		}		
		if(features.isPropertySupported(DriverProperty.MeasModeLoopCoarse)) {
			spMeasureMode.addItem(loopCoarseItem, 
					TextResolver.forMeasureMode(MeasureMode.LoopCoarse), IconResolver.forMeasureMode(MeasureMode.LoopCoarse));
		}		
		if(features.isPropertySupported(DriverProperty.MeasModeLoopCoarseButFineShot)) {
			spMeasureMode.addItem(loopCoarseFineShotItem, 
					TextResolver.forMeasureMode(MeasureMode.LoopCoarseButFineShot), IconResolver.forMeasureMode(MeasureMode.LoopCoarseButFineShot));
		}	

		//MEASURE MODE (PAGE 2)
		if(features.isPropertySupported(DriverProperty.MeasModeAverageFine)) {
			//sub page items
			spMeasureMode.addSubPageItem(averageKeepCountItem, new TsItemSource() {
				@Override
				public String getTextPrefix() { return ""; }
				@Override
				public String getTextSuffix() {
					DataStore profile = StationSettings.getInstance();
					int profileAvgCount = profile.getInt("int.avgmscount", 1);
					return Format.concat("\n( ", profileAvgCount, " )");
				}
				@Override
				public int getTextResId() {
					return TextResolver.forMeasureMode(MeasureMode.AverageFine); 
				}			
				@Override
				public int getIconResId() {
					return IconResolver.forMeasureMode(MeasureMode.AverageFine);
				}			
			});
			// Second averaging entry: it shows "( ? )" instead of the stored count, and in
			// handleMenuItem it prompts the user for a new count.
			spMeasureMode.addSubPageItem(averageAskCountItem, new TsItemSource() {
				@Override
				public String getTextPrefix() { return ""; }
				@Override
				public String getTextSuffix() {
					return "\n( ? )";
				}
				@Override
				public int getTextResId() {
					return TextResolver.forMeasureMode(MeasureMode.AverageFine); 
				}			
				@Override
				public int getIconResId() {
					return IconResolver.forMeasureMode(MeasureMode.AverageFine);
				}			
			});			
		}		
		
		//register all sub pages 
		spMeasureMode.setOwner(this);
		// The measure mode sub page is always attached, even when the driver supports none of the
		// modes.
		page.setSubPage(measureModeItem, spMeasureMode);	
		
		//GUIDE LIGHT
		if(features.isPropertySupported(DriverProperty.GuideLight)) {
			// All four guide light levels are offered whenever the property is supported; there is
			// no per-level check.
			MenuPage spGuideLight = new MenuPage(MenuItemType.sp_GuideLight, R.string.ts_ctrlpanelpage_egl, -1, -1);
			spGuideLight.addItem(guideLightOffItem, 
					TextResolver.forGuideLightLevel(GuideLightLevel.Off), IconResolver.forGuideLightLevel(GuideLightLevel.Off));		
			spGuideLight.addItem(guideLightLevel1Item, 
					TextResolver.forGuideLightLevel(GuideLightLevel.Level1), IconResolver.forGuideLightLevel(GuideLightLevel.Level1));		
			spGuideLight.addItem(guideLightLevel2Item, 
					TextResolver.forGuideLightLevel(GuideLightLevel.Level2), IconResolver.forGuideLightLevel(GuideLightLevel.Level2));		
			spGuideLight.addItem(guideLightLevel3Item, 
					TextResolver.forGuideLightLevel(GuideLightLevel.Level3), IconResolver.forGuideLightLevel(GuideLightLevel.Level3));		
						
			//register all sub pages 
			spGuideLight.setOwner(this);
			page.setSubPage(guideLightItem, spGuideLight);	
		}
		
		//LASER PLUMMET
		if(features.isPropertySupported(DriverProperty.LaserPlummet)) {
			// Same four-level layout as the guide light page, for the laser plummet.
			MenuPage spLaserPlummet = new MenuPage(MenuItemType.sp_LaserPlummet, R.string.ts_ctrlpanelpage_laserplummet, -1, -1);
			spLaserPlummet.addItem(laserPlummetOffItem, 
					TextResolver.forLaserPlummetLevel(LaserPlummetLevel.Off), IconResolver.forLaserPlummetLevel(LaserPlummetLevel.Off));		
			spLaserPlummet.addItem(laserPlummetLevel1Item, 
					TextResolver.forLaserPlummetLevel(LaserPlummetLevel.Level1), IconResolver.forLaserPlummetLevel(LaserPlummetLevel.Level1));		
			spLaserPlummet.addItem(laserPlummetLevel2Item, 
					TextResolver.forLaserPlummetLevel(LaserPlummetLevel.Level2), IconResolver.forLaserPlummetLevel(LaserPlummetLevel.Level2));		
			spLaserPlummet.addItem(laserPlummetLevel3Item, 
					TextResolver.forLaserPlummetLevel(LaserPlummetLevel.Level3), IconResolver.forLaserPlummetLevel(LaserPlummetLevel.Level3));				
				
			//register all sub pages 
			spLaserPlummet.setOwner(this);
			page.setSubPage(laserPlummetItem, spLaserPlummet);	
		}
	}
	
	/**
	 * Runs the command for a tapped grid item. It takes the Bluetooth controller and the station
	 * settings, then switches on the ordinal of the item's fitState. Cases that end in break reach
	 * the final return of 2; every other path, including a missing controller and an unmatched
	 * ordinal, returns 1.
	 */
	public int handleMenuItem(GeoBaseActivity activity, MenuPage page, CoordSystemInfo item) {
		
		//get tps connection
		BluetoothController btc = BluetoothController.getInstance();
		// With no controller nothing is sent, and 1 is returned.
		if(btc == null) 
			return 1;

		//handle commands; items are matched by their MenuItemType ordinal
		DataStore profile = StationSettings.getInstance();
		MenuItemType itemType = item.fitState;
		// Cases are keyed by raw enum ordinals, so reordering or inserting constants in
		// MenuItemType shifts which branch each item reaches.
		switch (itemType.ordinal()) {
        	case 173:
        		//laser pointer on/off
        		btc.setLaserPointer(!profile.getBoolean("bln.lsrptron", false));
        		return 1;
        		
        	case 174:
        		MeasureMode currMeasureMode = MeasureMode.fromCode(profile.getInt("int.measmode", MeasureMode.SingleFine.getCode()));
    		    // The target type cases only send the new type to the controller. They then break,
    		    // so the method returns 2.
    		    btc.setTargetType(TargetType.NoPrism);
        		break;
        		
        	case 175:
        		btc.setTargetType(TargetType.Prism);
           		break;
        		
        	case 176:
        		btc.setTargetType(TargetType.Reflector);
           		break;
        		
        	case 177:
    		    currMeasureMode = MeasureMode.fromCode(profile.getInt("int.measmode", MeasureMode.SingleFine.getCode()));
    		    btc.setTargetType(TargetType.RemotePrism);
    			break;
        		
        	case 178:
        		// Opens the prism type chooser with request code 2; its OK result is ignored here.
        		Intent intent = new Intent(activity, TPSChoosePrismType.class);		
        		activity.startTrackedActivity(
        			intent, 2, new ActivityResultHandler() {
					@Override
					public void onOkResult(Intent data) { }
				});		
        		return 1;
				
            case 179:
        		btc.setMeasureMode(MeasureMode.SingleFine);
           		break;
                
            case 180:
        		btc.setMeasureMode(MeasureMode.SingleCoarse);
          		break;
                
            case 181:
        		btc.setMeasureMode(MeasureMode.LoopFine);
           		break;
                
            case 182:
        		btc.setMeasureMode(MeasureMode.LoopCoarse);
           		break;
                
            case 183:
        		btc.setMeasureMode(MeasureMode.LoopCoarseButFineShot);
           		break;
                
            case 184:
    			// With no stored count, 1 is sent as the average count. The count is sent before
    			// the mode is switched to AverageFine.
    			int profileAvgCount = profile.getInt("int.avgmscount", 1);
    			btc.setAverageCounts(profileAvgCount);
    			btc.setMeasureMode(MeasureMode.AverageFine);
    			break;
            	
            case 185:
            	// The current stored count, 1 by default, becomes the prompt's default text. Input
            	// is limited to an integer of 1 to 4 characters.
            	int count = profile.getInt("int.avgmscount", 1);
				// The prompt text comes from this activity's resources, while the child activity
				// is started from the activity passed in.
				Resources r = getResources();
    			QueryUserForOneValue.QueryParams p = new QueryUserForOneValue.QueryParams();
    			p.title = "";
    			p.message = r.getString(R.string.prompt_enteravgmeascount);
    			p.minLength = 1;
    			p.maxLength = 4;
    			p.integerOnly = true;
    			p.decimalOnly = false;
    			p.defaultValue = String.valueOf(count);
		    	// The query parameters are handed to the prompt activity through the global object
		    	// registry under a fixed key. The result handler takes them back from the same
		    	// key.
		    	GlobalObjRefsMgr globalRefs = GlobalObjRefsMgr.requireInstance();
    		    globalRefs.put("QueryUserForOneValueParams", p);
    			Intent i = new Intent(activity, QueryUserForOneValue.class);
    		    activity.startTrackedActivity(i, 1, new ActivityResultHandler(){
					@Override
					public void onOkResult(Intent data) {
						// take reads the shared parameters back under the same key; if nothing is
						// found under the key, the result is ignored.
						QueryUserForOneValue.QueryParams p = (QueryUserForOneValue.QueryParams)
							GlobalObjRefsMgr.requireInstance().take("QueryUserForOneValueParams");
						if(p != null) {
							// An empty result becomes "1", which the range check below then
							// rejects.
							String newValue = p.result == null ? "1":p.result;
							int newCount = NumberParser.parseInt(newValue, -1);
							// Only counts from 2 to 999 are accepted. Input "1", "1000", or text
							// that does not parse (read as -1) shows a toast built from the prompt
							// string with bounds 1 and 1000, and leaves settings and instrument
							// unchanged.
							if(newCount <= 1 || newCount >= 1000) {
								String errMsg = StringFormat.formatWithLocale(Locale.ENGLISH, 
									activity.getString(R.string.prompt_enterintvaluebetweenab), 1, 1000);
								activity.showToastText(errMsg, false);
							} else {
								// An accepted count is stored first, then sent to the instrument,
								// then AverageFine is selected, in the same order as the
								// keep-count case.
								StationSettings.getInstance().putInt("int.avgmscount", newCount);
								btc.setAverageCounts(newCount);
				    			btc.setMeasureMode(MeasureMode.AverageFine);
								// Only the activity passed in is finished, and only after a valid
								// count has been applied.
								activity.finish();
							}
						}						
					}
				});
				return 1;
                
            case 186: 
            	// The new state is the opposite of the stored one. It is written back as "1" or
            	// "0" before the command is sent.
            	boolean autoTargetOn = !profile.getBoolean("bln.atron", false);
            	profile.putString("bln.atron", (autoTargetOn?"1":"0"));
       			// Turning the feature on first switches the target type to Prism; turning it off
       			// leaves the target type as it was.
       			if(autoTargetOn) btc.setTargetType(TargetType.Prism);
            	btc.setAtronEnabled(autoTargetOn);
            	return 1;
          
            case 187:
            	// The lock follows the same pattern: toggle and store as "1" or "0", force Prism
            	// when enabling, then send the new state.
            	boolean newValue = !profile.getBoolean("bln.lockon", false);
            	profile.putString("bln.lockon", (newValue?"1":"0"));
            	if(newValue) btc.setTargetType(TargetType.Prism);
            	btc.setUserLock(newValue);
            	return 1;

            case 188:
           		// Guide light and laser plummet levels are sent straight to the controller and
           		// then fall through to the return of 2.
           		btc.setGuideLightLevel(GuideLightLevel.Off);
          		break;
                
            case 189:
            	btc.setGuideLightLevel(GuideLightLevel.Level1);
           		break;
             	
            case 190:
           		btc.setGuideLightLevel(GuideLightLevel.Level2);
          		break;
             	
            case 191:
           		btc.setGuideLightLevel(GuideLightLevel.Level3);
          		break;
            
            case 192:
            	btc.setLaserPlummet(LaserPlummetLevel.Off);
            	break;
            
            case 193:
            	btc.setLaserPlummet(LaserPlummetLevel.Level1);
            	break;
            
            case 194:
            	btc.setLaserPlummet(LaserPlummetLevel.Level2);
            	break;
            
            case 195:
            	btc.setLaserPlummet(LaserPlummetLevel.Level3);
            	break;
		
        	case 196:
        	case 197:
        	case 198:
        	case 199:
        	case 200: {
        		//rotation commands
            	int tpsCode;
            	// The inner switch maps each of the five ordinals to a TPS command code. The
            	// default code 1 cannot be reached, because the outer cases admit only these
            	// ordinals.
            	switch (itemType.ordinal()) {
            		case 196: tpsCode = 7; break;
            		case 197: tpsCode = 8; break;
            		case 198: tpsCode = 10; break;
            		case 199: tpsCode = 9; break;
            		case 200: tpsCode = 11; break;
            		default: tpsCode = 1; break;
            	}
            	// The code 1 acts as "no command"; any other code is run through TpsCommands with
            	// this activity as context.
            	if(tpsCode != 1) {
            		TpsCommands.CommandContext tcc = new TpsCommands.CommandContext();
    				tcc.activity = this;
    				tcc.type = tpsCode;
    				// Both offsets are set to zero for these commands, so the instrument moves
    				// without an angular offset.
    				tcc.offsetH = tcc.offsetV = 0.0;
    	        	TpsCommands.runCommand(tcc);
            	}
        		return 1;
        	}
        		
        	case 201:
				// This case hands control to a survey button handler built with this activity and
				// runs it at once.
				SurveyButtonHandler h = new SurveyButtonHandler(this);
				h.run();
				return 1;
			                
        	case 202:
        	case 203:
        	case 204:
        	case 205:
        	case 206: {
        		//prism search commands
            	int tpsCode;
            	// The prism search commands use the same ordinal-to-code scheme as the rotation
            	// block, with their own code set.
            	switch (itemType.ordinal()) {
            		case 202: tpsCode = 14; break;
            		case 203: tpsCode = 15; break;
            		case 204: tpsCode = 16; break;
            		case 205: tpsCode = 17; break;
            		case 206: tpsCode = 13; break;
            		default: tpsCode = 1; break;
            	}
            	if(tpsCode != 1) {
            		TpsCommands.CommandContext tcc = new TpsCommands.CommandContext();
    				tcc.activity = this;
    				tcc.type = tpsCode;
    				tcc.offsetH = tcc.offsetV = 0.0;
    	        	TpsCommands.runCommand(tcc);
            	}
            	return 1;
        	}

        	case 207: {
        		TpsCommands.CommandContext tcc = new TpsCommands.CommandContext();
				tcc.activity = this;
				// This context sets only the activity and the command code; the offsets are left
				// as the CommandContext constructor sets them.
				tcc.type = 12;
	        	TpsCommands.runCommand(tcc);
        		return 1;
        	}
            	
            // Any other ordinal is ignored, and 1 is returned.
            default: 
            	return 1;
		}

		// Reached only from cases that end in break: the target type, measure mode, guide light
		// and laser plummet cases and the keep-count averaging case.
		return 2;
	}
}
