/*
 * Lists the map layers held by the LayerConfigManager singleton on the list screen that
 * CommonListActivity supplies. Each layer gets one row with five columns: index, description, fill
 * colour, visible and flagged. Add browses for a .shp or .dxf file, registers it as a new layer
 * and opens its editor straight away. Edit picks the editor activity from the layer's width value
 * and, on an OK result, reloads the layer in a long-operation dialog if its scale changed. Up,
 * down and delete act on the selected row and then refresh.
 */
package com.bratania.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.LongOpDialog;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.base.custom.CommonListActivity;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import app.activity.TaskCallbacks;
import app.dxf.enums.ScaleUnit;
import app.dxf.shapes.LayerConfigManager;
import app.dxf.shapes.StyleSettings;
import paths.PathKey;
import paths.PathManager;
import text.StringFormat;

import java.util.ArrayList;

public class SettingLayersConfigActivity extends CommonListActivity
{
	@Override
	protected ArrayList<String> getRowValues(int rowPos)
	{
		ArrayList<String> rowValues = new ArrayList<>();
		// Positions outside 0..getRowCount()-1 still yield five values, the index and four blanks,
		// matching the five text views from findRowTextViews.
		if(rowPos < 0 || rowPos >= this.getRowCount())
		{
			rowValues.add(String.valueOf(rowPos));
			rowValues.add("");
			rowValues.add("");
			rowValues.add("");
			rowValues.add("");
		}
		else
		{
			StyleSettings settings = LayerConfigManager.getInstance().getLayers().get(rowPos);
			rowValues.add(String.valueOf(rowPos));
			rowValues.add(settings.description);
			// This column carries the colour value plus a "|FillColor" suffix, not display text.
			rowValues.add(settings.colorThird + "|FillColor");
			rowValues.add(settings.visible ? getString(R.string.button_yes) : getString(R.string.button_no));
			rowValues.add(StringFormat.format(settings.flagged ? getString(R.string.button_yes) : getString(R.string.button_no)));
		}
		return rowValues;
	}

	@Override
	protected int getRowCount()
	{
		return LayerConfigManager.getInstance().getLayerCount();
	}

	@Override
	protected ArrayList<TextView> findRowTextViews(View rowView)
	{
		ArrayList<TextView> rowTextViews = new ArrayList<>();
		// The order of these views must match the order of values built in getRowValues.
		rowTextViews.add((TextView)rowView.findViewById(R.id.seq_no));
		rowTextViews.add((TextView)rowView.findViewById(R.id.layer_name));
		rowTextViews.add((TextView)rowView.findViewById(R.id.layer_color));
		rowTextViews.add((TextView)rowView.findViewById(R.id.layer_visible));
		rowTextViews.add((TextView)rowView.findViewById(R.id.layer_select));
		return rowTextViews;
	}

	@Override
	protected void deleteRow(int pos)
	{
		// The layer is removed from the shared manager first, so that refresh re-reads the shorter
		// list.
		LayerConfigManager.getInstance().removeLayer(pos);
		this.refresh();
	}

	/**
	 * 返回按钮点击事件处理函数.
	 */
	@Override
	public void onBackPressed()
	{
		OnBtnClose();
	}

	@Override
	protected void deleteAll()
	{

	}

	@OnClick
	@Optional
	void onButtonEdit()
	{
		editLayer(this.getSelectedPosition());
	}

	@OnClick
	@Optional
	void onButtonAdd()
	{
		Intent intent = new Intent(this, BrowseForFileActivity.class);
		ArrayList<String> fileFormatList = new ArrayList<>();
		fileFormatList.add("*.shp");
		fileFormatList.add("*.dxf");
		ProjectManager.getInstance();
		// The file browser receives the Map folder under app data as its root and the two patterns
		// as its format list.
		intent.putExtra("RootPath", PathManager.getInstance().joinPath(PathKey.Folder_AppData, "Map"));
		intent.putStringArrayListExtra("FileFormatList", fileFormatList);
		this.startTrackedActivity(intent, 0, new ActivityResultHandler()
		{
			@Override
			public void onOkResult(Intent data)
			{
				if(data != null)
				{
					// The picked path comes back in the same RootPath extra.
					String path = data.getStringExtra("RootPath");
					StyleSettings style = new StyleSettings();
					style.label = path;
					style.visible = true;
					// The description is the file name after the last '/', e.g.
					// "/data/Map/roads.dxf" gives "roads.dxf".
					style.description = path.substring(path.lastIndexOf("/") + 1);
					// Width 3 marks a DXF layer and 2 any other file; editLayer uses this value to
					// choose the editor activity.
					if(path.toLowerCase().endsWith(".dxf"))
						style.width = 3;
					else
						style.width = 2;
					LayerConfigManager manager = LayerConfigManager.getInstance();
					boolean retVal;
					// addLayer runs while holding the manager's monitor.
					synchronized(manager)
					{
						retVal = manager.addLayer(style, true);
					}
					if(retVal)
					{
						refresh();
						// After the list refreshes, the new layer's position is looked up with
						// indexOf and its editor opens at once.
						int layerIdx = LayerConfigManager.getInstance().indexOf(style);
						editLayer(layerIdx);
					}
					else
						showToastResource(R.string.toast_input_file_failed, Gravity.CENTER, false);
				}
			}
		});
	}

	@OnClick
	@Optional
	void OnBtnUpClicked()
	{
		final int selInd = getSelectedPosition();
		// A negative position means no row is selected, so the user is asked to pick one.
		if(selInd < 0)
		{
			showToastResource(R.string.toast_select_item_edit, Gravity.CENTER, false);
			return;
		}
		LayerConfigManager.getInstance().moveUp(selInd);
		refresh();
	}

	@OnClick
	@Optional
	void OnBtnDownClicked()
	{
		final int selInd = getSelectedPosition();
		if(selInd < 0)
		{
			showToastResource(R.string.toast_select_item_edit, Gravity.CENTER, false);
			return;
		}
		LayerConfigManager.getInstance().moveDown(selInd);
		refresh();
	}

	@OnClick
	@Optional
	void OnBtnDeletedClicked()
	{
		final int selInd = getSelectedPosition();
		int rowCount = getRowCount();
		// Delete also rejects a position past the last row before handing over to onButtonDelete.
		if(selInd < 0 || selInd >= rowCount)
		{
			showToastResourceAutoLength(R.string.toast_select_item_delete, 0, false, false);
			return;
		}
		onButtonDelete();
	}

	@OnClick
	@Optional
	void OnBtnClose()
	{
		finish();
	}

	private void editLayer(int inEditIdx)
	{
		// A negative index shows the select-an-item toast instead of opening an editor.
		if(inEditIdx < 0)
		{
			showToastResource(R.string.toast_select_item_edit, Gravity.CENTER, false);
		}
		else
		{
			final StyleSettings inEdit = LayerConfigManager.getInstance().getLayer(inEditIdx);
			// The scale is copied before the editor opens, so on return it can be compared with
			// the layer's current scale.
			final ScaleUnit scaleCopy = inEdit.scaleUnit.copy();
			Intent intent = new Intent();
			if(inEdit.width == 3)
			{
				intent.setClass(this, EditLayersDXFActivity.class);
			}
			else if(inEdit.width == 2)
			{
				intent.setClass(this, EditLayersConfigItemActivity.class);
			}
			// The editor receives the layer position as the Index extra.
			intent.putExtra("Index", inEditIdx);
			final int index = inEditIdx;
			startTrackedActivity(intent, 1, new ActivityResultHandler()
			{
				@Override
				public void onOkResult(Intent data)
				{
					// A changed scale reloads the layer in run() under LongOpDialog and refreshes
					// in onComplete; an unchanged scale refreshes at once.
					if(!scaleCopy.sameScale(inEdit.scaleUnit))
					{
						LongOpDialog.show(SettingLayersConfigActivity.this, R.string.string_loading_data,
						                  new TaskCallbacks()
						                  {
							                  @Override
							                  public void onComplete()
							                  {
								                  refresh();
							                  }
								
							                  @Override
							                  public void run()
							                  {
								                  LayerConfigManager.getInstance().reloadLayer(index);
							                  }
								
							                  @Override
							                  public void onStart()
							                  {
							
							                  }
								
							                  @Override
							                  public void onError()
							                  {
							
							                  }
						                  }, false);
					}
					else
					{
						SettingLayersConfigActivity.this.refresh();
					}
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Both layout ids are assigned before super.onCreate, so they are already set when the
		// base class's onCreate runs.
		this.itemLayoutId = R.layout.layer_data_item;
		this.listLayoutId = R.layout.configure_layer_settings;
		super.onCreate(savedInstanceState);
		ButterKnife.bind(this, this.getWindow().getDecorView());
	}
}
