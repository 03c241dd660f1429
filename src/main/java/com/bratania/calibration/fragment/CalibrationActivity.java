/*
 * Tabbed calibration screen: a ViewPager of BaseCalibrationFragment pages with matching tab views.
 * When the head mode is 4, it shrinks to the level page and the first tab. Tab clicks and swipes
 * both update currentPage, and that value sends pose and attitude updates to the visible page
 * only. Selecting a page highlights its tab and sends the sensor frequency command with 5 for the
 * first two pages and 1 for the others. onCreate and onDestroy send 1.
 */
package com.bratania.calibration.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.cube.v5.R;
import events.CleanupStub;
import gnss.data.AttitudeData;
import gnss.data.GeoPose;
import gnss.receiver.DeviceManager;
import gnss.solution.HeadMode;
import app.state.SharedDataAccess;
import app.state.StateHolder;

import java.util.ArrayList;
import java.util.List;

public class CalibrationActivity extends ActivityWithTopDeviceBar {
	public List<android.view.View> tabViews;
	private ViewPager viewPager;
	private final ArrayList<BaseCalibrationFragment> pages = new ArrayList<BaseCalibrationFragment>();
	private CalibrationPagerAdapter pagerAdapter = null;
	/**
	 * Index into both pages and tabViews, so the two lists must stay the same length.
	 */
	private int currentPage = 0;
	
	public class TabClickListener implements android.view.View.OnClickListener {
		private int index = 0;
		public TabClickListener(int _index) {
			index = _index;
		}
		
		@Override
		public void onClick(View v) {
			// setCurrentItem also triggers onPageSelected when the page changes, and that updates
			// currentPage too.
			viewPager.setCurrentItem(index);
			currentPage = index;
		}
		
	}
	
	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			currentPage = index;
			if (currentPage == 1 || currentPage == 0)
				DeviceManager.getInstance().send("SET,SENSOR.FREQUENCY,5\r\n");
			else
				DeviceManager.getInstance().send("SET,SENSOR.FREQUENCY,1\r\n");
			for (View v : tabViews) {
				v.setBackgroundColor(getResources().getColor(R.color.black_overlay));
			}
			// index must exist in tabViews. In mode 4 only index 0 exists, matching the single
			// page.
			tabViews.get(index).setBackgroundColor(Color.LTGRAY);
		}
		
	}

	@Override
	protected void refreshGpsControlsIfVisible(Object event) {
		super.refreshGpsControlsIfVisible(event);
		
    	try {
    		GeoPose pose = SharedDataAccess.getCopy();

    		// Only the page at currentPage receives the pose. Any exception, such as a null
    		// pagerAdapter, is caught and printed.
    		for (int i = 0; i< pagerAdapter.getCount(); i++) {
    			if (i == currentPage) {
	    			BaseCalibrationFragment item = pagerAdapter.getPage(i);
	    			item.onPose(pose);
    			}
    		}
    	} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the values are in place while it runs.
		layoutResId = R.layout.activity_calibration;
		readOnly = false;
		showPopup = true;
		super.onCreate(savedInstanceState);

		DeviceManager.getInstance().send("SET,SENSOR.FREQUENCY,1\r\n");

		int mountingMode = HeadMode.getInstance().getMode();

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		View tab1 = findViewById(R.id.tab1);
		View tab2 = findViewById(R.id.tab2);
		View tab3 = findViewById(R.id.tab3);

		tabViews = new ArrayList<>();
		tabViews.add(tab1);

		// mode 4 only offers the first tab
		if (mountingMode != 4) {
			tabViews.add(tab2);
			tabViews.add(tab3);
		} else {
			tab2.setVisibility(View.GONE);
			tab3.setVisibility(View.GONE);

			// hide top layout
			LinearLayout layout = (LinearLayout) findViewById(R.id.fullscreen_content_controls);
			if (layout != null)
				layout.setVisibility(View.GONE);
		}
		
		tab1.setOnClickListener(new TabClickListener(0));
		if (mountingMode != 4) {
			tab2.setOnClickListener(new TabClickListener(1));
			tab3.setOnClickListener(new TabClickListener(2));
		}

		pages.add(new LevelCalibrationPage());
		if (mountingMode != 4) {
			pages.add(new InclineCalibrationFragment2());
			pages.add(new InclineCalibrationFragment());
		}

		// The adapter is built once per instance from the pages list filled just above.
		if (pagerAdapter == null) {
			pagerAdapter = new CalibrationPagerAdapter(
					getSupportFragmentManager(), pages);
		}
		
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		PageChangeListener pcListener = new PageChangeListener();
		viewPager.addOnPageChangeListener(pcListener);
		currentPage = 0;
		// The listener is not called for the starting page, so it is called by hand here. That
		// highlights tab 0 and sends frequency 5, replacing the 1 sent above.
		pcListener.onPageSelected(0);
		
        // A limit of 3 keeps all of the at most three pages alive, so getPage can reach any of
        // them.
        viewPager.setOffscreenPageLimit(3);
	}

    @Override
    protected void onDestroy (){
        super.onDestroy();
        // restore sensor frequency
        DeviceManager.getInstance().send("SET,SENSOR.FREQUENCY,1\r\n");
    }
	
	@Override
	public void onEventMainThread(CleanupStub event) {
        super.onEventMainThread(event);
        
        if (event == null)
        	return;

		// Unlike the pose path, this checks the page for null before passing the attitude.
		AttitudeData pose = StateHolder.copyOfShared();
		for (int i = 0; i< pagerAdapter.getCount(); i++) {
			if (i == currentPage) {
				BaseCalibrationFragment item = pagerAdapter.getPage(i);
				if (item != null)
					item.onAttitude(pose);
			}
		}
	}

	@Override
	protected void initContent() {
		// Here initContent just closes the screen.
		finish();
	}
}
