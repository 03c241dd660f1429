/*
 * Lists the elevation-control records held by the shared StakeSlopeRecordStore and lets the user
 * add, import, edit, delete or choose one for staking. Adding opens a type menu, importing browses
 * for .TIN files, and editing opens the screen that matches the record's type; the list is
 * refreshed when those edit screens return. Choosing a record selects it in StakeSlopeStaker,
 * while cancel and back reset the staker. Every exit goes through finish, which saves the store.
 */
package com.bratania.survey.triangle;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.base.custom.CommonListActivity;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.survey.MainSurveyActivity;
import com.bratania.survey.WorkMode;

import filters.FileFilterUtils;

import java.util.ArrayList;

import survey.teltanex.StakeSlopeRecord;
import survey.teltanex.StakeSlopeRecordStore;
import survey.teltanex.StakeSlopeStaker;

public class ElevationControlActivity extends CommonListActivity{
	AlertDialog.Builder typeDialogBuilder;
	AlertDialog typeDialog;
	LinearLayout typeOptionLayout1,typeOptionLayout2,typeOptionLayout3,typeOptionLayout4;
	/**
	 * Read from the ElevationControlFlag extra. When true, choosing a record only closes this
	 * screen instead of also opening the survey screen.
	 */
	private boolean elevationControlFlag=false;

	@Override
	public void finish(){
		StakeSlopeRecordStore.getInstance().save();
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		// Request codes 3, 4 and 5 are the triangle, two-point and one-point edit screens started
		// from button3. The import result arrives through its callback instead.
		switch(requestCode){
		case 3:
		case 4:
		case 5:
			refresh();
			break;
		}
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.button1:
			// The type dialog and its four option rows are rebuilt on every press, and a single
			// listener holding this activity serves all four rows.
			LayoutInflater layoutInflater=LayoutInflater.from(getApplicationContext());
			View dialogView=layoutInflater.inflate(R.layout.elevation_control_type,null);
			typeDialogBuilder=new AlertDialog.Builder(this);
			typeDialogBuilder.setView(dialogView);
			typeOptionLayout1=dialogView.findViewById(R.id.l1);
			typeOptionLayout2=dialogView.findViewById(R.id.l2);
			typeOptionLayout3=dialogView.findViewById(R.id.l3);
			typeOptionLayout4=dialogView.findViewById(R.id.l4);
			ElevationControlMenuClickListener elevationControlMenuClickListener=new ElevationControlMenuClickListener(this);
			typeOptionLayout1.setOnClickListener(elevationControlMenuClickListener);
			typeOptionLayout2.setOnClickListener(elevationControlMenuClickListener);
			typeOptionLayout3.setOnClickListener(elevationControlMenuClickListener);
			typeOptionLayout4.setOnClickListener(elevationControlMenuClickListener);
			typeDialog=typeDialogBuilder.create();
			typeDialog.show();
			break;
		case R.id.button2:
			// Browses the project input path for .TIN files; the chosen file is handled by
			// ElevationControlImportCallback under request code 1.
			Intent elevationControlImportIntent=new Intent(this,BrowseForFileActivity.class);
			ArrayList<String> fileFormatList=FileFilterUtils.buildFilterList("*.TIN");
			elevationControlImportIntent.putExtra("RootPath",ProjectManager.getInstance().getInputPath());
			elevationControlImportIntent.putStringArrayListExtra("FileFormatList",fileFormatList);
			startTrackedActivity(elevationControlImportIntent,1,new ElevationControlImportCallback(this));
			break;
		case R.id.button3:
			int index=getSelectedPosition();
			// -1 means no row is selected, and the store is then not read.
			if(index==-1){
				showToastResource(R.string.toast_not_selected,0,false);
				break;
			}
			StakeSlopeRecord stakeSlopeRecord=StakeSlopeRecordStore.getInstance().get(index);
			// records loaded from a triangle file cannot be edited
			if(stakeSlopeRecord.type==0){
				break;
			}
			Intent intent=new Intent();
			// The type picks both the screen and the request code: type 1 opens the triangle
			// screen with 3, type 2 the two-point area screen with 4, and type 3 the one-point
			// area screen with 5. Any other type starts nothing.
			switch(stakeSlopeRecord.type){
			case 1:
				intent.setClass(ElevationControlActivity.this,ElevationControlTriangleActivity.class);
				intent.putExtra("bol_edit_mode",true);
				intent.putExtra("Position",index);
				startActivityForResult(intent,3);
				break;
			case 2:
				intent.setClass(ElevationControlActivity.this,ElevationControlTwoPointAreaActivity.class);
				intent.putExtra("bol_edit_mode",true);
				intent.putExtra("Position",index);
				startActivityForResult(intent,4);
				break;
			case 3:
				intent.setClass(ElevationControlActivity.this,ElevationControlOnePointAreaActivity.class);
				intent.putExtra("bol_edit_mode",true);
				intent.putExtra("Position",index);
				startActivityForResult(intent,5);
				break;
			}
			break;
		case R.id.button4:
			onButtonDelete();
			break;
		case R.id.button5:
			// The selected row goes to StakeSlopeStaker before finish saves the store. The survey
			// screen opens in triangle work mode only when the flag is false.
			int sCurRow=getSelectedPosition();
			if(sCurRow<0)
				showToastResource(R.string.toast_not_selected,0,false);
			else{
				StakeSlopeStaker.getInstance().select(sCurRow);
				if(!elevationControlFlag){
					Intent oIntent=new Intent(this,MainSurveyActivity.class);
					oIntent.putExtra("SurveyWorkModeId",WorkMode.WORK_MODE_TRIANGLE.getCode());
					startActivity(oIntent);
				}
				finish();
			}
			break;
		case R.id.button6:
			// Cancel and back both clear the staker before closing.
			StakeSlopeStaker.getInstance().reset();
			finish();
			break;
		case R.id.button_back:
			StakeSlopeStaker.getInstance().reset();
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.itemLayoutId=R.layout.elevation_control_title;
		super.listLayoutId=R.layout.elevation_control_activity_main;

		super.onCreate(savedInstanceState);
		Intent oIntent=getIntent();
		elevationControlFlag=oIntent.getBooleanExtra("ElevationControlFlag",false);
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
		findViewById(R.id.button3).setOnClickListener(this);
		findViewById(R.id.button4).setOnClickListener(this);
		findViewById(R.id.button5).setOnClickListener(this);
		findViewById(R.id.button6).setOnClickListener(this);
		findViewById(R.id.button_back).setOnClickListener(this);
		refresh();
	}

	/**
	 * Both delete paths change the shared store and then rebuild the list from it.
	 */
	@Override
	protected void deleteAll(){
		StakeSlopeRecordStore.getInstance().clear();
		refresh();
	}

	@Override
	protected void deleteRow(int row){
		StakeSlopeRecordStore.getInstance().removeAt(row);
		refresh();
	}

	@Override
	protected ArrayList<String> getRowValues(int position){
		ArrayList<String> result=new ArrayList<>();
		if(position>=0&&position<getRowCount()){
			StakeSlopeRecord stakeSlopeRecord=StakeSlopeRecordStore.getInstance().get(position);
			result.add(position+"");
			switch(stakeSlopeRecord.type){
			case 1:
				result.add(getString(R.string.item_elevation_control_triangle));
				break;
			case 2:
				result.add(getString(R.string.item_elevation_control_two_point_area));
				break;
			case 3:
				result.add(getString(R.string.item_elevation_control_one_point_area));
				break;
			case 0:
				result.add(getString(R.string.item_elevation_control_triangle_file));
				break;
			}
			result.add(stakeSlopeRecord.name);
		}
		else{
			result.add(position+"");
			result.add("");
			result.add("");
		}
		return result;
	}

	@Override
	protected int getRowCount(){
		return StakeSlopeRecordStore.getInstance().size();
	}

	@Override
	protected ArrayList<TextView> findRowTextViews(View rowView){
		ArrayList<TextView> result=new ArrayList<TextView>();
		result.add((TextView)rowView.findViewById(R.id.Sequence_number));
		result.add((TextView)rowView.findViewById(R.id.Type));
		result.add((TextView)rowView.findViewById(R.id.mile));
		return result;
	}
}
