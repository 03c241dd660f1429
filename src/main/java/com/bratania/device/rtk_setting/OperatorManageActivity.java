/*
 * Manages a list of APN operator entries held by the OperatorStore singleton and shows them as
 * rows through the CommonListActivity base class. onCreate loads the store and builds a country
 * list. The list's names feed a spinner adapter, and its codes give the spinner positions. The add
 * and modify buttons open the same dialog layout, copy its fields into an ApnEntry and write it to
 * the store, while delete goes through the base class's onButtonDelete. Every edit sets
 * dataModified, which the back button checks before asking whether to save.
 */
package com.bratania.device.rtk_setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.custom.CommonListActivity;
import com.bratania.cube.v5.R;

import app.util2.CountryList;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class OperatorManageActivity extends CommonListActivity {

	// 当前选择的国家
	private CountryList.Country selectedCountry = null;
	// 国家列表
	private CountryList.CountryContainer countryData = null;
	// 国家列表 adapter
	private ArrayAdapter<String> countryAdapter = null;
	/**
	 * Country codes in the same order as the adapter's names, so the index of a code here is the
	 * spinner position of its name.
	 */
	private ArrayList<String> countryNames = null;
	/**
	 * Set by add, modify and delete, and cleared by save; the back button reads it to decide
	 * whether to prompt.
	 */
	private boolean dataModified = false;

	/**
	 * 设置弹出对话框中国家选择按钮
	 */
	private void selectCountry(View view, int spinnerResId, String code) {
		// An empty code falls back to the device locale's three-letter ISO country code, or to
		// empty again if that lookup throws.
		if (code.isEmpty()) {
			try {
				code = Locale.getDefault().getISO3Country();
			}
			catch (Exception e) {
				code = "";
			}
		}

		// An empty code takes the first country in the list, and otherwise the first
		// case-insensitive code match. With no match, selectedCountry keeps its earlier value,
		// either from onCreate or from a previous dialog.
		for (CountryList.Country item : countryData.items) {
			if (code.isEmpty() || item.code.equalsIgnoreCase(code)) {
				selectedCountry = item;
				break;
			}
		}

		Spinner sp = (Spinner) view.findViewById(spinnerResId);
		sp.setAdapter(countryAdapter);

		if (null != selectedCountry) {
			// Because names and codes share one order, a code third in countryNames gives index 2,
			// and the spinner shows the third name.
			int index = countryNames.indexOf(selectedCountry.code);
			sp.setSelection(index);
		}
	}

	/**
	 * 创建对话框 弹出 - 添加
	 */
	@OnClick
	void OnBtnAddClick() {
		// Inflated without a parent because the view becomes the dialog's content through setView.
		final View view = getLayoutInflater().inflate(R.layout.layout_dialog_add_operator_item, null, false);

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.activity_operator_manage_dialog_add_title);
		builder.setView(view);
		builder.setIcon(R.drawable.x_add_selected);
		builder.setPositiveButton(R.string.activity_server_ip_manage_dialog_add_confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A random UUID string is passed as the new entry's identifier.
						OperatorStore.ApnEntry entry = new OperatorStore.ApnEntry(UUID.randomUUID().toString());

						Object sel = ((Spinner) view.findViewById(R.id.layout_dialog_operator_spinner_country)).getSelectedItem();
						if (sel != null) {
							String provider = (String) sel;
							// The spinner shows country names, so group stores the code looked up
							// from that name and region keeps the name itself.
							entry.group = countryData.codeForName(provider);
							entry.region = provider;
						}
						else {
							// With no spinner selection, both group and region are stored empty.
							entry.group = "";
							entry.region = "";
						}

						TextView edit = (TextView) view.findViewById(R.id.layout_dialog_add_operator_item_edit_operator);
						entry.operatorName = edit.getText().toString();
						edit = (TextView) view.findViewById(R.id.layout_dialog_add_operator_item_edit_name);
						entry.server = edit.getText().toString();
						edit = (TextView) view.findViewById(R.id.layout_dialog_add_operator_item_edit_user);
						entry.user = edit.getText().toString();
						edit = (TextView) view.findViewById(R.id.layout_dialog_add_operator_item_edit_password);
						entry.password = edit.getText().toString();

						OperatorStore.getInstance().addEntry(entry);

						// Marking the data as modified lets the back button offer to save, and
						// refresh redraws the rows from the store, now including the new entry.
						dataModified = true;
						refresh();
					}
				});
		builder.setNegativeButton(R.string.activity_server_ip_manage_dialog_add_cancel, null);

		AlertDialog dlg = builder.create();
		// Passes an empty code so the spinner preselects by the device locale, and this is set up
		// before the dialog is shown.
		selectCountry(view, R.id.layout_dialog_operator_spinner_country, "");
		dlg.show();
	}

	/**
	 * 返回
	 */
	@OnClick
	void OnBtnBackClick() {
		// Without unsaved changes the activity finishes at once; otherwise a cancelable dialog
		// asks whether to save first.
		if (dataModified) {
			// 询问是否保存
			final AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setIcon(R.drawable.menu_icon_3_pressed)
					.setTitle(R.string.dialog_title_datamodified_asksave)
					.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							OnBtnSaveClick();
							finish();
						}
					})
					.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.setCancelable(true);
			builder.show();
		}
		else {
			finish();
		}
	}

	/**
	 * 删除
	 */
	@OnClick
	void OnBtnDeleteClick() {
		onButtonDelete();
	}

	/**
	 * 根据所选项弹出对话框，修改
	 */
	@OnClick
	void OnBtnModifyClick() {
		// -1 from the base list means no row is selected, so only a toast is shown.
		if (getSelectedPosition() == -1) {
			showToastText(getString(R.string.error_selected_nothing), false);
		}
		else {
			// The confirm handler edits this stored entry object and then sets it back at the
			// selected position.
			final OperatorStore.ApnEntry entry = OperatorStore.getInstance().getEntry(getSelectedPosition());

			final View view = getLayoutInflater().inflate(R.layout.layout_dialog_add_operator_item, null, false);

			// Preselects the entry's stored country code, or the locale default if that code is
			// empty.
			selectCountry(view, R.id.layout_dialog_operator_spinner_country, entry.group);

			final TextView operatorView = (TextView) view.findViewById(R.id.layout_dialog_add_operator_item_edit_operator);
			operatorView.setText(entry.operatorName);
			final TextView nameView = (TextView) view.findViewById(R.id.layout_dialog_add_operator_item_edit_name);
			nameView.setText(entry.server);
			final TextView userView = (TextView) view.findViewById(R.id.layout_dialog_add_operator_item_edit_user);
			userView.setText(entry.user);
			final TextView passwordView = (TextView) view.findViewById(R.id.layout_dialog_add_operator_item_edit_password);
			passwordView.setText(entry.password);

			AlertDialog.Builder builderUpdate = new AlertDialog.Builder(this);
			builderUpdate.setTitle(R.string.activity_operator_manage_dialog_modify_title);
			builderUpdate.setView(view);
			builderUpdate.setIcon(R.drawable.x_edit_selected);
			builderUpdate.setPositiveButton(R.string.activity_server_ip_manage_dialog_add_confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Object sel = ((Spinner) view.findViewById(R.id.layout_dialog_operator_spinner_country)).getSelectedItem();
							if (sel != null) {
								String provider = (String) sel;
								entry.group = countryData.codeForName(provider);
								entry.region = provider;
							}
							else {
								entry.group = "";
								entry.region = "";
							}
							entry.operatorName = operatorView.getText().toString();
							entry.server = nameView.getText().toString();
							entry.user = userView.getText().toString();
							entry.password = passwordView.getText().toString();

							// The selected position is read again when confirm is pressed, not
							// when the dialog was opened.
							OperatorStore.getInstance().setEntry(getSelectedPosition(), entry);

							dataModified = true;
							refresh();
						}
					});
			builderUpdate.setNegativeButton(R.string.activity_server_ip_manage_dialog_add_cancel, null);
			builderUpdate.show();
		}
	}

	/**
	 * 保存
	 */
	@OnClick
	void OnBtnSaveClick() {
		OperatorStore cfg = OperatorStore.getInstance();
		// Writes all entries to the path the store itself provides; clearing dataModified means a
		// later back press would not prompt.
		cfg.saveEntries(cfg.getConfigFilePath());
		dataModified = false;
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 布局需在 super.onCreate 之前设置
		itemLayoutId = R.layout.head_operator_item;
		listLayoutId = R.layout.activity_operator_manage;

		// Entries are loaded before super.onCreate runs, so the store already holds them during
		// the base class setup.
		OperatorStore.getInstance().load();
		super.onCreate(savedInstanceState);
		// Binds the click handlers against the window's decor view, which contains the whole
		// activity layout.
		ButterKnife.bind(this, getWindow().getDecorView());

		CountryList.CountryOptions opt = new CountryList.CountryOptions(this);
		// Asks for Europe and worldwide entries in the country list, with their labels taken from
		// string resources.
		opt.includeEurope = true;
		opt.includeWorldwide = true;
		opt.europeLabel = getString(R.string.cubecore_coutrylist_europe);
		getString(R.string.cubecore_coutrylist_world);
		opt.worldwideLabel = getString(R.string.cubecore_coutrylist_worldwide);
		countryData = CountryList.buildCountryList(opt);
		// This initial selection is what selectCountry keeps when a code matches no country.
		selectedCountry = opt.selected;
		countryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countryData.getNames());
		countryNames = countryData.getCodes();

		refresh();
	}

	@Override
	protected void deleteAll() {
		// Clearing the store marks the data as modified so that back still prompts to save.
		OperatorStore.getInstance().clearEntries();
		dataModified = true;
		refresh();
	}

	@Override
	protected void deleteRow(int index) {
		OperatorStore.getInstance().removeEntry(index);
		dataModified = true;
		refresh();
	}

	@Override
	protected ArrayList<String> getRowValues(int index) {

		ArrayList<String> values = new ArrayList<String>();

		// An out-of-range index still yields six values: the 1-based number followed by five
		// blanks. For example, index 7 gives "8" and empty strings, so every row view receives
		// text.
		if (index >= 0 && index < getRowCount()) {
			OperatorStore.ApnEntry entry = OperatorStore.getInstance().getEntry(index);

			// Values follow the order of findRowTextViews: index, country, operator, name, user,
			// password. Index 0 shows as "1".
			values.add("" + (index + 1));
			values.add(entry.region);
			values.add(entry.operatorName);
			values.add(entry.server);
			values.add(entry.user);
			values.add(entry.password);
		}
		else {
			values.add("" + (index + 1));
			values.add("");
			values.add("");
			values.add("");
			values.add("");
			values.add("");
		}

		return values;
	}

	@Override
	protected int getRowCount() {
		// The row count always mirrors the store size, so rows appear or vanish with each store
		// change followed by refresh.
		return OperatorStore.getInstance().size();
	}

	@Override
	protected ArrayList<TextView> findRowTextViews(View view) {

		ArrayList<TextView> rows = new ArrayList<TextView>();

		// The order of these views must match the value order built in getRowValues, because each
		// value goes to the view at the same position.
		rows.add((TextView) view.findViewById(R.id.head_operator_item_text_index));
		rows.add((TextView) view.findViewById(R.id.head_operator_item_text_country));
		rows.add((TextView) view.findViewById(R.id.head_operator_item_text_operator));
		rows.add((TextView) view.findViewById(R.id.head_operator_item_text_name));
		rows.add((TextView) view.findViewById(R.id.head_operator_item_text_user));
		rows.add((TextView) view.findViewById(R.id.head_operator_item_text_password));

		return rows;
	}
}
