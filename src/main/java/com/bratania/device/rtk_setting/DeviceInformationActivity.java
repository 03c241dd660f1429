/*
 * Shows one of four information pages, chosen from a row of tabs, by swapping fragments in
 * R.id.rtk_information_frg_content. onCreate adds the receiver page and highlights tab 1, then
 * calls selectPage with the "SelectPage" intent extra, which defaults to 1. currentPage records
 * which tab is shown, and selectPage returns early when asked for that same page. Each switch goes
 * through replaceFragment and then highlightTab, which updates currentPage and the tab colours.
 */
package com.bratania.device.rtk_setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.gps.fragment.BaseSateFragment;
import app.info.NetworkInfoFragment;
import app.info.OtherInfoFragment;
import app.info.RadioInfoFragment;
import app.info.ReceiverInfoFragment;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;

public class DeviceInformationActivity extends GeoBaseActivity {
	// 当前显示的fragment
	private BaseSateFragment currentFragment = null;
	private int currentPage = 0;

	/**
	 * 1 is receiver, 2 network, 3 radio, 4 other; any other value changes nothing. For example,
	 * with SelectPage=3, currentPage is 1 after onCreate, so the radio page replaces the receiver
	 * page and sets its header.
	 */
	private void selectPage(final int type) {
		if (1 == type) {
			if (currentPage == 1)
				return;
			this.setTextOrButtonText(R.id.header_info, getString(R.string.title_device_info));
			replaceFragment(1, new ReceiverInfoFragment(), "device");
		} else if (2 == type) {
			if (currentPage == 2)
				return;
			this.setTextOrButtonText(R.id.header_info, getString(R.string.title_network_information));
			replaceFragment(2, new NetworkInfoFragment(), "network");
		} else if (3 == type) {
			if (currentPage == 3)
				return;
			this.setTextOrButtonText(R.id.header_info, getString(R.string.title_radio_information));
			replaceFragment(3, new RadioInfoFragment(), "raido");
		} else if (4 == type) {

			if (currentPage == 4)
				return;
			this.setTextOrButtonText(R.id.header_info, getString(R.string.title_other_data));

			replaceFragment(4, new OtherInfoFragment(), "other");
		}
	}

	private void replaceFragment(int type, BaseSateFragment newFragment, String fTag) {

		this.currentFragment = newFragment;

		// 显示新选中界面
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace removes whatever fragment the container holds before adding the new one under
		// its tag.
		transaction.replace(R.id.rtk_information_frg_content, this.currentFragment, fTag);
		// commitAllowingStateLoss lets the swap go through even after the activity's state is
		// saved, though the change may then be lost on restore.
		transaction.commitAllowingStateLoss();

		// 设置选中颜色
		highlightTab(type);
	}

	private void highlightTab(int type) {
		// currentPage is set here rather than in selectPage, so this must run after every swap for
		// the duplicate check in selectPage to work.
		currentPage = type;

		final int highlightColor = getResources().getColor(R.color.highlight);
		final int normalColor = getResources().getColor(R.color.bg_bratania_blue);

		View tab_rtk = this.findViewById(R.id.tv_rtk_info);
		View tab_net = this.findViewById(R.id.tv_network_info);
		View tab_raido = this.findViewById(R.id.tv_radio_info);
		View tab_other = this.findViewById(R.id.tv_other_info);

		tab_rtk.setBackgroundColor(currentPage == 1 ? highlightColor : normalColor);
		tab_net.setBackgroundColor(currentPage == 2 ? highlightColor : normalColor);
		tab_raido.setBackgroundColor(currentPage == 3 ? highlightColor : normalColor);
		tab_other.setBackgroundColor(currentPage == 4 ? highlightColor : normalColor);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_rtk_info:
			selectPage(1);
			break;
		case R.id.tv_network_info:
			selectPage(2);
			break;
		case R.id.tv_radio_info:
			selectPage(3);
			break;
		case R.id.tv_other_info:
			selectPage(4);
			break;
		case R.id.button_Cannel:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.rtk_information_activity);
		this.findViewById(R.id.tv_rtk_info).setOnClickListener(this);
		this.findViewById(R.id.tv_network_info).setOnClickListener(this);
		this.findViewById(R.id.tv_radio_info).setOnClickListener(this);
		this.findViewById(R.id.tv_other_info).setOnClickListener(this);
		this.findViewById(R.id.button_Cannel).setOnClickListener(this);

		Intent fIntent = getIntent();

		int defpage = fIntent.getIntExtra("SelectPage", 1);

		// Any exception during this setup is printed and swallowed, so the activity still opens.
		try {
			currentFragment = new ReceiverInfoFragment();

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.rtk_information_frg_content, currentFragment, "device");
			transaction.commitAllowingStateLoss();// 提交事务
			// With currentPage now 1, selectPage(1) returns at once and sets no header text, while
			// any of 2–4 swaps in its own page.
			highlightTab(1);

			selectPage(defpage);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
