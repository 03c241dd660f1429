/*
 * Builds and updates the tabbed step header of the wizard. buildSteps clears the header, recreates
 * one tab per phase and then selects a step; the add...Steps methods later replace the screw tab's
 * items with the sub-steps of one action and return its first sub-step, and truncateAfterPrepare
 * trims the prepare tab. Every step is a WizardStep whose code holds its tab in the high byte and
 * its sub-step in the low byte, which is how selectStep finds the tab of any sub-step.
 */
package com.bratania.project.cubesp.sfs;

import android.app.Activity;

import com.bratania.cube.v5.R;
import com.bratania.custom.wizheader.CustomWizardHeader;
import com.bratania.custom.wizheader.PageItem;
import com.bratania.custom.wizheader.TabGroup;
import com.bratania.custom.wizheader.TabPage;

import app.activity.AppHelper;
import app.files.CodedEnum;

import java.util.Vector;

public class WizardStepBuilder {
	/**
	 * selectedStep may be a tab step or a sub-step; either way its tab and item are selected at
	 * the end.
	 */
	public static void buildSteps(Activity activity, CustomWizardHeader wizard, WizardStep selectedStep) {
		TabGroup tabs = wizard.getTabs();
		// Clearing first keeps repeated calls from stacking duplicate tabs, and it means
		// addImportSteps below finds no import tab and appends a new one right after login.
		tabs.clear();

		TabPage tabPage;
		PageItem item;

        // Login
		tabPage = tabs.addTab();
		tabPage.setKey(WizardStep.FR_LOGIN.getCode());
		tabPage.setTitle(activity.getString(R.string.cubesp_sfs_steptitle_login));
        item = tabPage.addItem();
        item.text = WizardHeaderUtil.applyHeaderText(WizardStep.FR_LOGIN, item, activity, R.string.cubesp_sfs_descstep_login);
        item.setLabel("");

        // import
        addImportSteps(wizard);

        // prepare
        tabPage = tabs.addTab();
        tabPage.setKey(WizardStep.FR_PREPARE_INTRO_PROLOGUE.getCode());
        tabPage.setTitle(activity.getString(R.string.cubesp_sfs_steptitle_prepare));
        item = tabPage.addItem();
        item.text = WizardHeaderUtil.applyHeaderText(WizardStep.FR_PREPARE_INTRO_PROLOGUE, item, activity, R.string.cubesp_sfs_stepdescr_prepare);
        item.setLabel("");

        tabPage = tabs.addTab();
        tabPage.setKey(WizardStep.FR_PREPARE.getCode());
        tabPage.setTitle(activity.getString(R.string.cubesp_sfs_steptitle_survey));
        item = tabPage.addItem();
        item.text = WizardHeaderUtil.applyHeaderText(WizardStep.FR_PREPARE, item, activity, R.string.cubesp_sfs_stepdescr_survey);
        item.setLabel("");

        // The prepare tab holds two items, its survey description and the method sub-step;
        // truncateAfterPrepare later cuts the tab back to exactly these two.
        item = tabPage.addItem();
        item.text = WizardHeaderUtil.applyHeaderText(WizardStep.FR_PREPARE_METHOD, item, activity, R.string.cubesp_sfs_substepdescr_survey2);
        item.setLabel(activity.getString(R.string.cubesp_sfs_substeptitle_survey2));

        tabPage = tabs.addTab();
        tabPage.setKey(WizardStep.FR_PREPARE_EPILOGUE.getCode());
        tabPage.setTitle(activity.getString(R.string.cubesp_sfs_steptitle_eofprepare));
        item = tabPage.addItem();
        item.text = WizardHeaderUtil.applyHeaderText(WizardStep.FR_PREPARE_EPILOGUE, item, activity, R.string.cubesp_sfs_stepdescr_eofprepare);
        item.setLabel("");

        // weld
		tabPage = tabs.addTab();
		tabPage.setKey(WizardStep.FR_SCREW.getCode());
		tabPage.setTitle(activity.getString(R.string.cubesp_sfs_steptitle_weld));
		item = tabPage.addItem();
        // This item's key is set here straight from the tab's key and its text is a plain string
        // resource, unlike the items above whose text comes from WizardHeaderUtil.
        item.setKey(tabPage.getKey() + 0);
        item.text = activity.getString(R.string.cubesp_sfs_stepdescr_weld);
        item.setLabel("");

        // Report
		tabPage = tabs.addTab();
		tabPage.setKey(WizardStep.FR_REPORT.getCode());
		tabPage.setTitle(activity.getString(R.string.cubesp_sfs_steptitle_report));
		item = tabPage.addItem();
        item.setKey(tabPage.getKey() + 0);
        item.text = activity.getString(R.string.cubesp_sfs_stepdescr_report);
        item.setLabel("");

        // Finalize
		tabPage = tabs.addTab();
		tabPage.setKey(WizardStep.FR_FINALIZE.getCode());
		tabPage.setTitle(activity.getString(R.string.cubesp_sfs_steptitle_finalize));
		item = tabPage.addItem();
        item.setKey(tabPage.getKey() + 0);
        item.text = activity.getString(R.string.cubesp_sfs_stepdescr_finalize);
        item.setLabel("");

        // Selects through selectStep, which first masks a sub-step down to its tab code.
        selectStep(wizard, selectedStep.getCode());
		wizard.invalidate();
	}

	/**
	 * Drops every item after the first two of the prepare tab and returns the tab so the caller
	 * can add new ones. The tab must already exist, as after buildSteps, because the result of
	 * findTab is used unchecked.
	 */
	public static TabPage truncateAfterPrepare(CustomWizardHeader wizard) {
		TabGroup tabs = wizard.getTabs();
		TabPage page = tabs.findTab(WizardStep.FR_PREPARE.getCode());

		// Index 2 is removed each time, so later items shift down into it until two remain; a tab
		// with two or fewer items is left as it is.
		while (page.getItemCount() > 2) {
			page.removeItem(page.getItem(2));
		}
		return page;
	}

	/**
	 * Creates or refreshes the import tab with two items, the import description and the project
	 * action sub-step, and does nothing when the header has no tab group.
	 */
	public static void addImportSteps(CustomWizardHeader wizard) {
		TabGroup tabs = wizard.getTabs();
		if (tabs == null) {
			return;
		}

		WizardStep step = WizardStep.FR_IMPORT;
		TabPage tabPage = tabs.findTab(step.getCode());
		// An existing import tab is reused in place; only a missing one is appended to the group.
		if (tabPage == null) {
			tabPage = tabs.addTab();
		}
		tabPage.setKey(step.getCode());
		// No activity is passed in, so strings come from the application context.
		tabPage.setTitle(AppHelper.getAppContext().getString(R.string.cubesp_sfs_steptitle_import));
		// Clearing before adding keeps repeated calls at exactly two items.
		tabPage.clearItems();
		{
			PageItem item = tabPage.addItem();
			item.text = WizardStepTextHelper.setStepText(step, item, R.string.cubesp_sfs_stepdescr_import);
			item.setLabel("");

			item = tabPage.addItem();
			item.text = WizardStepTextHelper.setStepText(WizardStep.FR_IMPORT_PRJACTION, item, R.string.cubesp_sfs_substepdescr_prjaction);
			item.setLabel(AppHelper.getAppContext().getString(R.string.cubesp_sfs_substeptitle_prjaction));

		}

	}

	/**
	 * Selects the tab that owns stepCode and, in it, the item for the full code, redraws the
	 * header and returns the WizardStep for stepCode, or FR_LOGIN if no step has that code.
	 */
	protected static WizardStep selectStep(CustomWizardHeader wizard, int stepCode) {
		// Masking keeps only the tab byte: FR_SCREW_MOVESELECTED_PERFORM, 0x0535, becomes 0x0500,
		// FR_SCREW, and FR_PREPARE_METHOD, 0x0310, becomes FR_PREPARE at 0x0300. A tab byte with
		// no step would fall back to FR_LOGIN's code 0.
		int tabCode = WizardStep.fromCode(stepCode & 0x0000FF00).getCode();
		TabGroup tabs = wizard.getTabs();
		tabs.setSelected(tabCode);

		TabPage tabPage = tabs.findTab(tabCode);
		if (tabPage != null) {
			tabPage.setSelectedItem(stepCode);
		}
		wizard.invalidate();
		return WizardStep.fromCode(stepCode);
	}

	/**
	 * Replaces the screw tab's items with the single add-point sub-step and returns FR_SCREW_ADDPT
	 * for the caller to select. Like the other screw methods, it needs the screw tab to exist
	 * already.
	 */
	public static WizardStep addScrewPointSteps(CustomWizardHeader wizard) {
		WizardStep returnValue;
		TabGroup tabs = wizard.getTabs();
		TabPage page = tabs.findTab(WizardStep.FR_SCREW.getCode());

		Vector<PageItem> stepItems = new Vector<PageItem>();
		// Clearing drops whatever the screw tab showed before, whether the description item from
		// buildSteps or another action's sub-steps, so the tab lists one action at a time.
		page.clearItems();

		{
			PageItem item = page.addItem();
			WizardStep step = returnValue = WizardStep.FR_SCREW_ADDPT;
			item.text = WizardStepTextHelper.setStepText(step, item, R.string.cubesp_sfs_substepdescr_screwaddpt);
			item.setLabel(AppHelper.getAppContext()
					.getString(R.string.cubesp_sfs_substepname_screwaddpt));
			stepItems.add(item);
		}
		return returnValue;
	}

	/**
	 * Fills the screw tab with the three moves for all unscrewed points, in order: pick the
	 * points, pick a reference point, perform; returns the first of them.
	 */
	public static WizardStep addMoveUnscrewedSteps(CustomWizardHeader wizard) {
		WizardStep returnValue;
		TabGroup tabs = wizard.getTabs();
		TabPage page = tabs.findTab(WizardStep.FR_SCREW.getCode());

		Vector<PageItem> stepItems = new Vector<PageItem>();
		page.clearItems();

		{
			PageItem item = page.addItem();
			WizardStep step = returnValue = WizardStep.FR_SCREW_MOVEALLUNSCREWED_GETPOINTS;
			item.text = WizardStepTextHelper.setStepText(step, item,
					R.string.cubesp_sfs_substepdescr_screwmoveunscrewpoints);
			item.setLabel(AppHelper.getAppContext().getString(
					R.string.cubesp_sfs_substepname_screwmoveunscrewpoints));
			stepItems.add(item);
		}
		{
			PageItem item = page.addItem();
			item.text = WizardStepTextHelper.setStepText(
					WizardStep.FR_SCREW_MOVEALLUNSCREWED_GETREFERENCEPOINT,
					item, R.string.cubesp_sfs_substepdescr_screwmoveunscrewrefer);
			item.setLabel(AppHelper.getAppContext().getString(
					R.string.cubesp_sfs_substepname_screwmoveunscrewrefer));
			stepItems.add(item);
		}
		{
			PageItem item = page.addItem();
			item.text = WizardStepTextHelper.setStepText(
					WizardStep.FR_SCREW_MOVEALLUNSCREWED_PERFORM, item,
					R.string.cubesp_sfs_substepdescr_screwmoveunscrewperform);
			item.setLabel(AppHelper.getAppContext().getString(
					R.string.cubesp_sfs_substepname_screwmoveunscrewperform));
			stepItems.add(item);
		}
		return returnValue;
	}

	/**
	 * Same shape as addMoveUnscrewedSteps but for the selected points: pick, reference, perform,
	 * returning FR_SCREW_MOVESELECTED_GETPOINTS.
	 */
	public static WizardStep addMoveSelectedSteps(CustomWizardHeader wizard) {
		WizardStep returnValue;
		TabGroup tabs = wizard.getTabs();
		TabPage page = tabs.findTab(WizardStep.FR_SCREW.getCode());

		Vector<PageItem> stepItems = new Vector<PageItem>();
		page.clearItems();
		{
			PageItem item = page.addItem();
			WizardStep step = returnValue = WizardStep.FR_SCREW_MOVESELECTED_GETPOINTS;
			item.text = WizardStepTextHelper.setStepText(step, item,
					R.string.cubesp_sfs_substepdescr_screwmoveselpoints);
			item.setLabel(AppHelper.getAppContext().getString(
					R.string.cubesp_sfs_substepname_screwmoveselpoints));
			stepItems.add(item);
		}
		{
			PageItem item = page.addItem();
			item.text = WizardStepTextHelper.setStepText(
					WizardStep.FR_SCREW_MOVESELECTED_GETREFERENCEPOINT, item,
					R.string.cubesp_sfs_substepdescr_screwmoveselrefer);
			item.setLabel(AppHelper.getAppContext().getString(
					R.string.cubesp_sfs_substepname_screwmoveselrefer));
			stepItems.add(item);
		}
		{
			PageItem item = page.addItem();
			item.text = WizardStepTextHelper.setStepText(
					WizardStep.FR_SCREW_MOVESELECTED_PERFORM, item,
					R.string.cubesp_sfs_substepdescr_screwmoveselperform);
			item.setLabel(AppHelper.getAppContext().getString(
					R.string.cubesp_sfs_substepname_screwmoveselperform));
			stepItems.add(item);
		}
		return returnValue;
	}

	/**
	 * Fills the screw tab with the single delete-point sub-step and returns FR_SCREW_DELETEPT.
	 */
	public static WizardStep addDeletePointStep(CustomWizardHeader wizard) {
		WizardStep returnValue;
		TabGroup tabs = wizard.getTabs();
		TabPage page = tabs.findTab(WizardStep.FR_SCREW.getCode());

		Vector<PageItem> stepItems = new Vector<PageItem>();
		page.clearItems();
		{
			PageItem item = page.addItem();
			WizardStep step = returnValue = WizardStep.FR_SCREW_DELETEPT;
			item.text = WizardStepTextHelper.setStepText(step, item,
					R.string.cubesp_sfs_substepdescr_screwdelpt);
			item.setLabel(AppHelper.getAppContext().getString(
					R.string.cubesp_sfs_substepname_screwdelpt));
			stepItems.add(item);
		}
		return returnValue;
	}

	/**
	 * The high byte of each code names the tab, 0x00 for login up to 0x07 for finalize, and the
	 * low byte the sub-step, 00 for the tab itself. Codes must stay unique, because fromCode
	 * returns the first match.
	 */
	protected enum WizardStep implements CodedEnum {
		FR_LOGIN(0x0000),

		FR_IMPORT(0x0100),
		FR_IMPORT_PRJACTION(0x0101),
		FR_IMPORT_NEWPRJACTION(0x0102),
		FR_IMPORT_CREATEPRJ(0x0103),
		FR_IMPORT_OPENPRJ(0x0105),

		FR_IMPORT_OPENREPORT(0x0107),
		FR_IMPORT_SELECT(0x0110),
		FR_IMPORT_PREVIEW(0x0120),
		FR_IMPORT_STOREINTODB(0x0130),

		FR_PREPARE_INTRO_PROLOGUE(0x0200),
		FR_PREPARE(0x0300),

		FR_PREPARE_METHOD(0x0310),

		/**
		 * In the three-point method each pick is a multiple of 0x10 and its survey variant adds 5,
		 * as 0x0320 and 0x0325.
		 */
		FR_PREPARE_3POINTS_PICK_TRANSPT(0x0320),
		FR_PREPARE_3POINTS_PICK_TRANSPT_SURVEY(0x0325),

		FR_PREPARE_3POINTS_PICK_ROTPT(0x0330),
		FR_PREPARE_3POINTS_PICK_ROTPT_SURVEY(0x0335),

		FR_PREPARE_3POINTS_PICK_SCALEPT(0x0340),
		FR_PREPARE_3POINTS_PICK_SCALEPT_SURVEY(0x0345),

        FR_PREPARE_3POINTS_GEOREF(0x0347),

        FR_PREPARE_1LINE_PICK_SEGMENT(0x0350),
        FR_PREPARE_1LINE_PICK_SEGMENT_PTA(0x0353),
        FR_PREPARE_1LINE_PICK_SEGMENT_PTA_SURVEY(0x0354),
        FR_PREPARE_1LINE_PICK_SEGMENT_PTB(0x0355),
        FR_PREPARE_1LINE_PICK_SEGMENT_PTB_SURVEY(0x0356),
        FR_PREPARE_1LINE_PICK_SCALEPT(0x0357),
        FR_PREPARE_1LINE_PICK_SCALEPT_SURVEY(0x0358),
        FR_PREPARE_1LINE_GEOREF(0x0359),

        /**
         * The two-line sub-steps step by 2 within each segment, 0x0360 to 0x0368 for the first and
         * 0x0370 to 0x0378 for the second.
         */
        FR_PREPARE_2LINE_PICK_SEGMENT1(0x0360),
        FR_PREPARE_2LINE_PICK_SEGMENT1_PTA(0x0362),
        FR_PREPARE_2LINE_PICK_SEGMENT1_PTA_SURVEY(0x0364),
        FR_PREPARE_2LINE_PICK_SEGMENT1_PTB(0x0366),
        FR_PREPARE_2LINE_PICK_SEGMENT1_PTB_SURVEY(0x0368),
        FR_PREPARE_2LINE_PICK_SEGMENT2(0x0370),
        FR_PREPARE_2LINE_PICK_SEGMENT2_PTA(0x0372),
        FR_PREPARE_2LINE_PICK_SEGMENT2_PTA_SURVEY(0x0374),
        FR_PREPARE_2LINE_PICK_SEGMENT2_PTB(0x0376),
        FR_PREPARE_2LINE_PICK_SEGMENT2_PTB_SURVEY(0x0378),
        FR_PREPARE_2LINE_GEOREF(0x0380),

		FR_PREPARE_EPILOGUE(0x0400),

		FR_SCREW(0x0500),
		FR_SCREW_ADDPT(0x0510),
		FR_SCREW_DELETEPT(0x0520),
		FR_SCREW_MOVESELECTED_GETPOINTS(0x0530),
		FR_SCREW_MOVESELECTED_GETREFERENCEPOINT(0x0532),
		FR_SCREW_MOVESELECTED_PERFORM(0x0535),
		FR_SCREW_MOVEALLUNSCREWED_GETPOINTS(0x0540),
		FR_SCREW_MOVEALLUNSCREWED_GETREFERENCEPOINT(0x0542),
		FR_SCREW_MOVEALLUNSCREWED_PERFORM(0x0545),

		FR_REPORT(0x0600),
		FR_FINALIZE(0x0700),

		// Results of the 1-line survey picks (declared last so the ordinals above stay).
		FR_PREPARE_1LINE_PICK_SEGMENT_PTA_SURVEY_RES(0x035A),
		FR_PREPARE_1LINE_PICK_SEGMENT_PTB_SURVEY_RES(0x035B);

		/**
		 * Cached once, because values() builds a new array on every call.
		 */
		private static final WizardStep[] VALUES = WizardStep.values();

		/**
		 * Linear scan; an unknown code such as 0x0311 yields FR_LOGIN, the same result as code 0.
		 */
		public static WizardStep fromCode(int code) {
			for (WizardStep t : VALUES) {
				if (t.code == code) {
					return t;
				}
			}
			return FR_LOGIN;
		}

		private final int code;

		WizardStep(int code) {
			this.code = code;
		}

		@Override
		public int getCode() {
			return code;
		}

	}

}
