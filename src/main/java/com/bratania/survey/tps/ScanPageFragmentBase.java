/*
 * Base for the scan page fragments. Each page reaches the shared scan state (area settings,
 * station, points, and row and point counts) through its host. When the activity is created, the
 * page is told through updateScanState(false) that no scan is running.
 */
package com.bratania.survey.tps;

import android.os.Bundle;
import android.view.View;

import app.activity.BaseFragment;

import java.util.List;

public abstract class ScanPageFragmentBase extends BaseFragment{
	public static class ScanData{
		public ScanAreaRepository settings;
		public List<StationSetup> points;
		public StationSetup station;
		public int rowCount,pointCount;
	}
	
	public static interface ScanHost{}
	
	
	protected ScanHost host;
	
	/**
	 * Returns null while no host is set. A host that is not a TSRoboScanActivity fails the cast.
	 */
	protected ScanData getScanData(){
		if(host==null)
			return null;
		return ((TSRoboScanActivity)host).getScanData();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		updateScanState(false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view,Bundle savedInstanceState){
		super.onViewCreated(view,savedInstanceState);
	}
	
	protected abstract void updateScanState(boolean isRunning);
}
