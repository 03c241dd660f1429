/*
 * Lets the user choose a file path to load or export by browsing storage folders. Parameters come
 * either from intent extras or from a FileSelectParams object stored in GlobalObjRefsMgr. onCreate
 * fills the format spinner and then calls listDirectory on the starting path. listDirectory
 * rebuilds the parallel displayNames and displayPaths lists, which the item click listener reads
 * to open a folder or copy a file name into the text box. The confirm button joins currentPath
 * with that name and passes the path to returnResult, which answers through the same channel the
 * parameters arrived by.
 */
package com.bratania.base.custom;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.activity.AppHelper;
import app.activity.License;
import app.fileselect.FileSelectParams;
import paths.PathUtils;
import app.refs.GlobalObjRefsMgr;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.DialogHelper;
import com.bratania.cube.QueryUserForOneValue;
import com.bratania.cube.v5.R;
import storage.StorageRoots;
import strings.StringConcat;
import text.StringFormat;
import unnamed.AntennaCodes;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class BrowseForFileActivity extends GeoBaseActivity
{
	private final StorageRoots rootPaths = new StorageRoots(); ///< Repertorio delle path degli storage
	private FileSelectParams params;	///< Parametri in ingresso da usare per popolare l'ui
	/**
	 * True when params were built from intent extras. It decides whether returnResult writes
	 * extras or updates the global params object.
	 */
	private boolean launchedWithParams;

	private ListView fileListView = null;
	private Spinner fileTypeSpinner = null;
	/**
	 * displayNames and displayPaths are parallel: index i in both describes the same list row, and
	 * listDirectory replaces both together.
	 */
	private List<String> displayNames = null;
	private List<String> displayPaths = null;
	/**
	 * Unformatted path of the folder being shown. The confirm button joins it with the typed name
	 * to build the target.
	 */
	String currentPath = "";
	private TextView routeView = null;
	private EditText nameEditText = null;

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onClick(View v)
	{
		if (v == null) return;
		switch (v.getId())
		{
			case R.id.button_back:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.btn_lt:
			{
				String fileName = nameEditText.getText().toString();
				// An empty name does nothing and leaves the activity open.
				if (fileName.isEmpty()) break;
				// 读取文件格式
				String formatString = this.params.fileFormats.get(fileTypeSpinner.getSelectedItemPosition());
				// In export mode the selected format loses its '*' and is appended, e.g. "report"
				// with "*.txt" becomes "report.txt".
				if (params.inputNameEnabled) fileName = fileName + formatString.replace("*", "");
				int mode = AppHelper.mode;
				final String path = PathUtils.joinPath(currentPath, fileName, false);
				final File target = new File(path);
				// 若文件已经存在，提示覆盖
				if (params.inputNameEnabled)
				{
					if (target.exists())
					{
						// After confirmation the old file is deleted first. The path is returned
						// only if the delete succeeds; otherwise a toast names the file and the
						// activity stays open.
						final Runnable onConfirm = new Runnable()
						{
							@Override
							public void run()
							{
								boolean deleted = target.delete();
								if (deleted)
								{
									returnResult(path);
								}
								else
								{
									showFormattedToast(R.string.toast_errcouldnotdeletefile, target.getName(), false);
								}
							}
						};
						DialogHelper.showConfirm(this, R.string.prompt_overwriteexistingfile, onConfirm);
					}
					else returnResult(path);
				}
				else
				{
					// In load mode only an existing path is returned.
					if (target.exists())
					{
						returnResult(path);
					}
					else
					{
						showToastResource(R.string.toast_input_file_failed, 0, false);
					}
				}
			}
			break;
			case R.id.btn_createfolder:
			{
				GlobalObjRefsMgr refsMgr = GlobalObjRefsMgr.requireInstance();
				QueryUserForOneValue.QueryParams queryParam = new QueryUserForOneValue.QueryParams();
				queryParam.title = getString(R.string.button_create_folder);
				queryParam.message = getString(R.string.toast_enter_name);
				queryParam.integerOnly = false;
				queryParam.maxLength = 64;
				queryParam.minLength = 1;
				queryParam.defaultValue = "";
				queryParam.result = "";
				// The dialog parameters travel through the global registry under this key, not
				// through the intent. The handler receives the same queryParam and refsMgr.
				refsMgr.put("QueryUserForOneValueParams", queryParam);

				Intent intent = new Intent(getBaseContext(), QueryUserForOneValue.class);
				startTrackedActivity(intent, 65532, new CreateFolderHandler(this, queryParam, refsMgr));
			}
			break;
			default:
				break;
		}
	}

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// 没有列表
			if (displayPaths == null || displayNames == null) return;
			// 越界
			if (position < 0 || position >= displayPaths.size()) return;
			// Positions index both lists, so rows are ignored when the sizes disagree.
			if (displayPaths.size() != displayNames.size())
			{
				Log.d("FileSelActivityNew", "Lists have different size!");
				return;
			}
			// 获取路径，为空则退出
			String path = displayPaths.get(position);
			if (path == null || path.isEmpty()) return;
			// 若既不是目录也不是文件，则补上"/"后重新检查
			File file = new File(path);
			// A path that is neither a folder nor a file is retried once with a trailing slash.
			if (!file.isDirectory() && !file.isFile())
			{
				path = StringConcat.append(path, "/");
				file = new File(path);
			}
			// 如果是文件夹则直接通过，进行浏览文件列表
			if (file.isDirectory())
			{
				listDirectory(path);
				nameEditText.setText("");
			}
			else
			// 如果是文件，把显示内容同步到输入框，并通知列表刷新
			{
				// For a file, the adapter's selectedPosition is updated and the adapter is
				// invalidated so the list redraws with the new selection.
				FileListAdapter2 adapter = (FileListAdapter2)fileListView.getAdapter();
				if (adapter != null)
				{
					adapter.selectedPosition = position;
					adapter.notifyDataSetInvalidated();
				}
				String displayName = displayNames.get(position);
				if (displayName == null) displayName = "";
				nameEditText.setText(displayName);
			}
		}
	};

	/**
	 * Gestisce l'apertura di una cartella andando a popolare l'adapter che serve a visualizzare l'elenco
	 * dei file.
	 * @param nav Path della cartella da aprire.
	 */
	final void listDirectory(String nav)
	{
		// currentPath and the route label change before the existence check. A missing folder or a
		// file path therefore leaves the old list on screen.
		currentPath = nav;
		// For the label only, the matching storage root prefix is replaced by a localized name:
		// case 0 uses the primary root, 1 the SD root and 2 the USB root. Other values leave the
		// path as it is.
		switch (AntennaCodes.ordinalOf(rootPaths.kindOf(nav)))
		{
			case 0:
				nav = nav.replaceFirst(rootPaths.primaryRoot, getString(R.string.string_root_File));
				break;
			case 1:
				nav = nav.replaceFirst(rootPaths.sdRoot, getString(R.string.string_root_sd_file));
				break;
			case 2:
				nav = nav.replaceFirst(rootPaths.usbRoot, getString(R.string.string_root_usb_file));
				break;
		}
		routeView.setText(nav);

		File file = new File(currentPath);
		if (!file.exists() || file.isFile()) return;

		String activeGoroot;
		// If listFiles returns null, the lists stay empty and an empty adapter is still set below.
		displayNames = new ArrayList<String>();
		displayPaths = new ArrayList<String>();
		File[] files = file.listFiles();
		if (files != null)
		{
			// Shortcut rows come first, each omitted when currentPath equals its target:
			// "gorootis" for the primary root, "goroot" for the primary root joined with the user
			// agent prefix, and the SD and USB roots only when they are non-empty.
			activeGoroot = PathUtils.joinPath(rootPaths.primaryRoot, AppHelper.getUserAgentPrefix(), true);
			if (!currentPath.equals(rootPaths.primaryRoot))
			{
				displayNames.add("gorootis");
				displayPaths.add(rootPaths.primaryRoot);
			}
			if (!currentPath.equals(activeGoroot))
			{
				displayNames.add("goroot");
				displayPaths.add(activeGoroot);
			}
			if (!rootPaths.sdRoot.isEmpty() && !currentPath.equals(rootPaths.sdRoot))
			{
				displayNames.add("gorootSD");
				displayPaths.add(rootPaths.sdRoot);
			}
			if (!rootPaths.usbRoot.isEmpty() && !currentPath.equals(rootPaths.usbRoot))
			{
				displayNames.add("gorootUSB");
				displayPaths.add(rootPaths.usbRoot);
			}
			// "goparent" points to the parent folder unless the current folder is one of the three
			// roots.
			if (!currentPath.equals(rootPaths.primaryRoot) && !currentPath.equals(rootPaths.sdRoot) && !currentPath.equals(rootPaths.usbRoot))
			{
				displayNames.add("goparent");
				displayPaths.add(file.getParent());
			}
			// Sorting happens before filtering, so folders stay ahead of the files that pass the
			// filter.
			Arrays.sort(files, new FileNameComparator());
			for (File entry : files)
			{
				// Unreadable entries are skipped whether they are folders or files.
				if (!entry.canRead()) continue;
				if (entry.isDirectory())
				{
					displayNames.add(entry.getName());
					displayPaths.add(entry.getPath());
				}
				else
				{
					// Export shows files matching the selected format. Load shows files matching
					// any format, or every file for "*.*". Both use a case-insensitive suffix match
					// with '*' removed, e.g.
					// "*.txt" matches "A.TXT".
					if (params.inputNameEnabled)
					{
						// 只显示与所选类型匹配的文件
						String formatFilter = this.params.fileFormats.get(fileTypeSpinner.getSelectedItemPosition());
						formatFilter = formatFilter.replace('*', ' ');
						formatFilter = formatFilter.trim();
						if (entry.getName().toUpperCase().endsWith(formatFilter.toUpperCase()))
						{
							displayNames.add(entry.getName());
							displayPaths.add(entry.getPath());
						}
					}
					else
					{
						// 显示与任一格式匹配的文件
						boolean matched = false;
						for (int i = 0; i < params.fileFormats.size(); ++i)
						{
							String formatFilter = this.params.fileFormats.get(i);
							if (formatFilter.equals("*.*"))
							{
								matched = true;
								break;
							}
							formatFilter = formatFilter.replace('*', ' ');
							formatFilter = formatFilter.trim();
							if (entry.getName().toUpperCase().endsWith(formatFilter.toUpperCase()))
							{
								matched = true;
								break;
							}
						}
						if (matched)
						{
							displayNames.add(entry.getName());
							displayPaths.add(entry.getPath());
						}
					}
				}
			}
		}
		// A new adapter is built on every call, so any previous file selection highlight is
		// dropped.
		fileListView.setAdapter(new FileListAdapter2(this, displayNames, displayPaths));
		fileListView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Without launch extras, the chosen path and share flag are written into the same params
	 * object, which is stored again, and the returned intent has no extras. Otherwise they go back
	 * as "RootPath" and "ShareOptionValue" extras. Both routes end with RESULT_OK and finish.
	 */
	protected void returnResult(String fullPathName)
	{
		// 返回结果
		Intent intent = new Intent();
		if (!launchedWithParams)
		{
			// 把结果写回全局参数
			params.rootPath = fullPathName;
			params.shareOptionValue = isCheckBoxChecked(R.id.checkboxshareafterexport);
			GlobalObjRefsMgr refsMgr = GlobalObjRefsMgr.requireInstance();
			refsMgr.put("FileSelectParams", params);
		}
		else
		{
			intent.putExtra("RootPath", fullPathName);
			intent.putExtra("ShareOptionValue", isCheckBoxChecked(R.id.checkboxshareafterexport));
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Ordina prima le cartelle, poi i file, per path ignorando maiuscole/minuscole.
	 */
	private static class FileNameComparator implements Comparator
	{
		/**
		 * Folders sort before files, and ties compare full paths ignoring case, e.g. "/x/a.txt"
		 * before "/x/B.txt".
		 */
		@Override
		public int compare(Object o1, Object o2)
		{
			File f1 = (File)o1;
			File f2 = (File)o2;
			boolean is1Dir = f1.isDirectory();
			boolean is2Dir = f2.isDirectory();
			if (is1Dir && !is2Dir) return -1;
			if (!is1Dir && is2Dir) return 1;
			return f1.getAbsolutePath().compareToIgnoreCase(f2.getAbsolutePath());
		}
	}

	@Override
	protected void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);
		setContentView(R.layout.browse_for_file_activity);

		routeView = ((TextView)findViewById(R.id.route));
		fileListView = (ListView)findViewById(R.id.listview);
		nameEditText = (EditText)findViewById(R.id.editText_name);
		// The confirm and back buttons get click listeners only under this license check.
		if (License.isVersionBelow(6))
		{
			bindClickListener(R.id.btn_lt);
			bindClickListener(R.id.button_back);
		}

		// 获取全局变量的引用，获取参数
		Intent intent = getIntent();
		// The presence of the "RootPath" extra selects the intent route.
		if (intent.hasExtra("RootPath"))
		{
			params = new FileSelectParams();
			params.rootPath = intent.getStringExtra("RootPath");
			params.defaultFileName = intent.getStringExtra("DefFileName");
			params.fileFormats = intent.getStringArrayListExtra("FileFormatList");
			params.showShareOption = intent.getBooleanExtra("ShowShareOption", false);
			params.shareOptionValue = intent.getBooleanExtra("ShareOptionValue", false);
			params.inputNameEnabled = intent.getBooleanExtra("InputNameEnable", false);
			launchedWithParams = true;
		}
		else
		{
			GlobalObjRefsMgr mgr = GlobalObjRefsMgr.requireInstance();
			params = (FileSelectParams)mgr.get("FileSelectParams");
			// Dereferences params so that a missing registry entry throws NullPointerException
			// here.
			params.getClass();
			launchedWithParams = false;
		}

		// 根据加载模式(inputNameEnabled)，调整输入控件
		if (!params.inputNameEnabled) nameEditText.setEnabled(false);// 若为加载状态，输入名称控件无效
		else
		{
			setTextOrButtonText(R.id.headerTextView, getString(R.string.project_file_export));
			if (License.isVersionBelow(6)) setTextOrButtonText(R.id.btn_lt, getString(R.string.button_export));
			else setPagesButtonTextString(R.id.btn_lt, getString(R.string.button_export));
		}

		// 初始化“导出后分享”选项
		setViewVisibility(R.id.ll_share, params.showShareOption ? View.VISIBLE : View.GONE);
		// The box starts checked only when the option is shown and its default value is true.
		setCheckBoxChecked(R.id.checkboxshareafterexport, params.showShareOption && params.shareOptionValue);
		setViewVisibility(R.id.btn_createfolder, View.GONE);

		// 如果格式列表为空，重定义为"*.*"
		if (params.fileFormats == null)
		{
			params.fileFormats = new ArrayList<String>();
			params.fileFormats.add("*.*");
		}

		// 文件过滤器的下拉列表
		String[] typeNameList;
		// Export gets one spinner row per format, so the spinner position indexes fileFormats
		// directly when filtering and appending the extension. Load gets one combined row, e.g.
		// ["*.txt","*.csv"] gives "Files (*.txt,*.csv)", and it filters by every format.
		if (params.inputNameEnabled)
		{
			// 每种格式一行
			typeNameList = new String[params.fileFormats.size()];
			for (int i = 0; i < params.fileFormats.size(); ++i)
			{
				typeNameList[i] = StringFormat.formatWithLocale(Locale.ENGLISH, "Files (%s)", params.fileFormats.get(i));
			}
		}
		else
		{
			// 所有格式合并为一行
			typeNameList = new String[1];
			String val = "Files (";
			for (int i = 0; i < params.fileFormats.size(); ++i)
			{
				val = val + params.fileFormats.get(i);
				if (i != params.fileFormats.size() - 1) val = StringConcat.append(val, ",");
			}
			typeNameList[0] = StringConcat.append(val, ")");
		}
		fileTypeSpinner = ((Spinner)findViewById(R.id.spinner_filetype));
		fileTypeSpinner.setAdapter(new FileListAdapter(this, this, android.R.layout.simple_spinner_dropdown_item, typeNameList));
		fileTypeSpinner.setSelection(0);
		fileTypeSpinner.setOnItemSelectedListener(new FileSelectionListener(this));

		// Roots must be initialized before listDirectory compares paths against them.
		rootPaths.init(this);
		listDirectory(params.rootPath);
		// The default name is set after listing, because opening a folder through a click clears
		// the box.
		if (params.defaultFileName != null) nameEditText.setText(params.defaultFileName);
	}

}
