/*
 * Lets the user pick a DXF file from a device folder for import. The constructor finds the primary
 * storage root, an external SD card path and a USB path. loadFolder uses them to show a labelled
 * route and to list readable files whose names end in DXF, ignoring case. A row click records the
 * chosen name in selectedFileName, and getSelectedFile joins that name with folderPath to return
 * the file. Each onResume picks the folder again: the USB root reported by pathResolver when it is
 * present, otherwise folderPath.
 */
package com.bratania.project.cubesp.sfs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.files.FileUtils;
import app.survey2.LogHelper;
import app.util2.ThreadUtils;
import app.activity.AppHelper;
import paths.PathKey;
import paths.PathManager;
import storage.StorageRoots;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.custom.BrowseForFolderActivity;
import com.bratania.base.custom.FileListAdapter2;
import com.bratania.cube.v5.R;
import com.bratania.tools.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;

public class CubeSP_SFS_ImportFragment extends BaseSfsFragment {
	final Logger logger = LogHelper.getLogger(getClass());

	@BindView(R.id.btn_setfolder)
	ImageButton mBtnSetFolder;
	/**
	 * Filled by init in onResume; when its usbRoot names an existing folder, that folder replaces
	 * folderPath and the folder button is hidden.
	 */
	protected StorageRoots pathResolver;

	/**
	 * Puts directories before files, then sorts by absolute path ignoring case; for example a
	 * directory /x/b sorts before a file /x/A.dxf, and /x/a.dxf sorts before /x/B.dxf.
	 */
	private static class DirectoryFirstComparator implements Comparator<File> {
		@Override
		public int compare(File leftFile, File rightFile) {
			boolean leftIsDir = leftFile.isDirectory();
			boolean rightIsDir = rightFile.isDirectory();
			if (leftIsDir != rightIsDir) {
				if (leftIsDir) {
					return -1;
				} else {
					return 1;
				}
			}
			return leftFile.getAbsolutePath()
			        .compareToIgnoreCase(rightFile.getAbsolutePath());
		}
	}

	private ListView listView = null;
	private TextView routeView = null;
	/**
	 * Holds the name only, without the folder; an empty value means nothing is chosen, and
	 * getSelectedFile then returns null.
	 */
	private String selectedFileName = null;
	/**
	 * Folder that getSelectedFile resolves against; it is set from PathManager in onCreateView,
	 * from the folder browser, or from the USB root in onResume.
	 */
	private String folderPath = "";
	private String storageRoot;
	/**
	 * sdCardPath and usbPath are empty strings when no such storage was found, and loadFolder then
	 * skips their label swap.
	 */
	private String sdCardPath;
	private String usbPath;
	/**
	 * Parallel lists built by loadFolder: entry i of each refers to the same file, which
	 * onItemClick relies on.
	 */
	private List<String> fileNames = null;
	private List<String> filePaths = null;

	public CubeSP_SFS_ImportFragment() {
		this.storageRoot = Environment.getExternalStorageDirectory().getPath();
		String level0Dir = "";
		try {
			// external SD card location: taken from the environment, otherwise
			// looked up among the storage volumes
			level0Dir = System.getenv().get("SECONDARY_STORAGE");
			// The environment value is dropped when it is missing, is not a directory, or equals
			// the primary root, so the primary storage is not taken for the SD card.
			if (level0Dir == null || !FileUtils.isExistingDirectory(level0Dir) || level0Dir.equalsIgnoreCase(this.storageRoot)) {
				StorageUtils.StorageVolume volume = StorageUtils.findVolume(StorageUtils.listVolumes(), 1, true);
				if (volume != null)
					level0Dir = volume.path;
				else
					level0Dir = "";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			level0Dir = "";
		}
		this.sdCardPath = level0Dir;
		level0Dir = "";

		try {
			String usbPathBuf = "/storage/usbotg";
			// The fixed USB path is kept only if it exists and differs from the primary root;
			// otherwise usbPath stays empty.
			if (FileUtils.isExistingDirectory(usbPathBuf) && !usbPathBuf.equalsIgnoreCase(this.storageRoot))
				level0Dir = usbPathBuf;
		} catch (Exception ex) {
			ex.printStackTrace();
			level0Dir = "";
		}
		this.usbPath = level0Dir;
		this.pathResolver = new StorageRoots();
	}

	/**
	 * Ignores the click when the lists are missing, the position is out of range or the lists
	 * differ in length, so the get calls below stay in bounds.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			if (filePaths != null && fileNames != null) {
				if ((position < 0) || (position >= filePaths.size())) {
					return;
				}
				if (filePaths.size() != fileNames.size()) {
					Log.d("FileSelActivityNew", "Lists have different size!");
					return;
				}
				String fileNamePath = filePaths.get(position);
				if (fileNamePath != null && !fileNamePath.isEmpty()) {
					File file = new File(fileNamePath);
					// A folder entry opens that folder and clears the selection; a file entry
					// highlights the row and records its name.
					if (file.isDirectory()) {
						loadFolder(fileNamePath);
						selectedFileName = "";
					} else {
						FileListAdapter2 adapter = (FileListAdapter2) listView.getAdapter();
						if (adapter != null)
							adapter.setSelectedPosition(position);
						selectedFileName = fileNames.get(position);
						if (selectedFileName == null)
							selectedFileName = "";
					}
				}
			}
		}
	};

	/**
	 * Simulates a click on row 0 with a null parent and view, neither of which the listener reads;
	 * on an empty list the range check returns early.
	 */
	public static void triggerItemClick(CubeSP_SFS_ImportFragment fragment) {
		fragment.itemClickListener.onItemClick(null, null, 0, 0);
	}

	/**
	 * Shows folderFullPath in routeView with a matching storage prefix replaced by its label, then
	 * rebuilds fileNames and filePaths. For example, with storageRoot /storage/emulated/0, the
	 * path /storage/emulated/0/Jobs is shown as the root label followed by /Jobs. A path that is
	 * missing or is a plain file leaves the list without an adapter.
	 */
	private void loadFolder(String folderFullPath) {
		String viewPath = folderFullPath;
		if (viewPath.indexOf(storageRoot) == 0) {
			viewPath = viewPath.replaceFirst(storageRoot, getString(R.string.string_root_File));
		}
		if (!sdCardPath.contentEquals("")) {
			if (viewPath.indexOf(sdCardPath) == 0) {
				viewPath = viewPath.replaceFirst(sdCardPath, getString(R.string.string_root_sd_file));
			}
		}
		if (!usbPath.contentEquals("")) {
			if (viewPath.indexOf(usbPath) == 0) {
				viewPath = viewPath.replaceFirst(usbPath, getString(R.string.string_root_usb_file));
			}
		}
		routeView.setText(viewPath);
		File mInputPath = new File(folderFullPath);
		if (mInputPath.exists() && !mInputPath.isFile()) {
			logger.info("mInputPath exists and contains files");
			fileNames = new ArrayList<>();
			filePaths = new ArrayList<>();
			File[] files = mInputPath.listFiles();
			if (files != null) {
				ThreadUtils.joinPath(storageRoot, AppHelper.getUserAgentPrefix(), true);
				Arrays.sort(files, new DirectoryFirstComparator());
				for (File file : files) {
					logger.info("file = {} | {}", file.getPath(), file.getName());
					if (file.canRead() && !file.isDirectory()) {
						String fileName = file.getName();
						// Only the end of the upper-cased name is tested, so a.dxf and B.DXF both
						// qualify.
						if (fileName.toUpperCase().endsWith("DXF")) {
							fileNames.add(file.getName());
							filePaths.add(file.getPath());
						}
					}
				}
			}
			// The adapter is replaced even when no file matched, so an empty folder shows an empty
			// list.
			listView.setAdapter(new HighlightListAdapter(getContext(), fileNames, filePaths));
			listView.setOnItemClickListener(itemClickListener);
		} else {
			listView.setAdapter(null);
		}
	}

	@OnClick
	void OnBtnSetFolder() {
		Intent intent = new Intent();
		intent.putExtra("DefaultFolderPath", folderPath);
		intent.setClass(getContext(), BrowseForFolderActivity.class);
		// Uses request code 10; the handler reads ReturnedFolderPath only when the result code is
		// 2, and returns early on a missing intent or missing extras.
		activityHost.getBaseActivity().startTrackedActivity(intent, 10, new ActivityResultHandler() {
			@Override
			public void dispatchResult(int resultCode, Intent intent) {
				super.dispatchResult(resultCode, intent);
				if (resultCode == 2) {
					if (intent == null) {
						return;
					}
					Bundle inputExtras = intent.getExtras();
					if (inputExtras == null)
						return;
					String newFolderPath = inputExtras.getString("ReturnedFolderPath");
					if (newFolderPath != null) {
						routeView.setText(newFolderPath);
						folderPath = newFolderPath;
					}
				}
			}
		});
	}

	/**
	 * Returns null when the joined path is not an existing regular file, for example when
	 * selectedFileName is empty and the path names folderPath itself.
	 */
	public File getSelectedFile() {
		File input = new File(folderPath + File.separator + selectedFileName);
		if (input.exists() && input.isFile())
			return input;
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cubesp_sfs_fragment_select_dxf, container, false);

		// Binding must come before onResume, which uses mBtnSetFolder.
		ButterKnife.bind(this, view);

		routeView = view.findViewById(R.id.route);
		listView = view.findViewById(R.id.listview);
		this.selectedFileName = "";
		// Starting folder, which onResume may replace with the USB root.
		folderPath = PathManager.getInstance().getPath(PathKey.Folder_Input);
		// select the first entry once the list has been laid out
		view.post(new Runnable() {
			@Override
			public void run() {
				triggerItemClick(CubeSP_SFS_ImportFragment.this);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		pathResolver.init(getContext());
		// The USB root is used when it is non-null, non-empty and exists, and the folder button is
		// then hidden.
		if (pathResolver.usbRoot != null && new File(pathResolver.usbRoot).exists()
		        && !pathResolver.usbRoot.isEmpty()) {
			folderPath = pathResolver.usbRoot;
			loadFolder(pathResolver.usbRoot);
			mBtnSetFolder.setVisibility(View.GONE);
		} else {
			loadFolder(folderPath);
			mBtnSetFolder.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean consumeBack(boolean deviceBackKey) {
		return true;
	}
}
