/*
 * Lets the user choose the active point-symbol library and manage libraries: add, edit, clone,
 * delete, export to zip and import from zip. All list data lives in the shared SymbolListManager
 * singleton, which LibraryListAdapter displays. The adapter tracks two positions: the highlighted
 * row, which edit, clone, delete and export act on, and the active row, set through each row's
 * tick image and mirrored in selectedIndex. Confirmations go through the base class dialogs and
 * come back in onDialogAction, keyed by message string id.
 */
package com.bratania.PointSymbols;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.LongOpDialog;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;

import app.files.IncrementingName;

import filters.FileFilterUtils;

import app.archive.ZipArchiver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ActivityPointSymbolsLibraryChoose extends ActivityPointSymbolsBase {
    
	@BindView(R.id.listViewData) ListView m_oListView;

	private final SymbolListManager libraries = SymbolListManager.getInstance();
	private LibraryListAdapter listAdapter = null;
	/**
	 * Index of the active list, or -1 for none; onCreate sets it from the manager's current index.
	 */
	private int selectedIndex = -1;


	@Override
	public void onClick(View v) {
		// Each row's tick image carries its position as an Integer tag; clicks on any other view
		// go to the superclass handler.
		if(v.getId() == R.id.imageSelected) {
			if(v.getTag() instanceof Integer) {				
				selectedIndex = (Integer) v.getTag();
				listAdapter.setActivePosition(selectedIndex);
			}
		} else {
			super.onClick(v);
		}
	}

	private int getSelectedPosition() {
		return listAdapter.getHighlightedPosition();
	}
	
	@OnClick public void onButtonAdd() {
		// The code treats the new list as the last one, at index getListCount() - 1, both here and
		// when the result returns. The temporary flag marks it for removal unless the edit screen
		// ends with RESULT_OK.
		SymbolList newList = libraries.createList();
		synchronized(newList) {
			newList.temporary = true;
		}

        // open edit activity
    	Intent i = new Intent(this, ActivityPointSymbolsLibraryEdit.class);
    	i.putExtra("LIST_INDEX", libraries.getListCount() - 1);
    	startTrackedActivity(i, 1, new ActivityResultHandler() {
			@Override
			public void dispatchResult(int resultCode, Intent data) {
				super.dispatchResult(resultCode, data);

				// The last list must still be flagged temporary. RESULT_OK clears the flag, saves
				// all lists and highlights the new row; any other result deletes the list. If the
				// last list is missing or no longer temporary, the handler throws.
				int idx = libraries.getListCount() - 1;
				SymbolList newList = libraries.getList(idx);
				if(newList != null) {
					boolean temp;
					synchronized(newList) {
						temp = newList.temporary;
					}
					if(temp) {
						if(resultCode == RESULT_OK) {
							synchronized(newList) {
								newList.temporary = false;
							}
							libraries.saveAll();
							selectListItem(ActivityPointSymbolsLibraryChoose.this, idx);
						} else {
							libraries.deleteList(idx);
						}
						return;
					}
				}
				throw new RuntimeException("List must be Temporary at this point!");
			}
    	});
	}

	/**
	 * Static, so the anonymous result handler can reach the adapter through the activity it passes
	 * in.
	 */
	static void selectListItem(ActivityPointSymbolsLibraryChoose activity, int position) {
		activity.listAdapter.setHighlightedPosition(position);
	}
	
	@OnClick public void onButtonEdit() {
		// Works on the highlighted row, not the active one; a negative position means no row is
		// highlighted.
		if(getSelectedPosition() >= 0) {
	    	Intent i = new Intent(this, ActivityPointSymbolsLibraryEdit.class);
	    	i.putExtra("LIST_INDEX", getSelectedPosition());
	    	startTrackedActivity(i, 2, new ActivityResultHandler() {
				@Override
				public void onOkResult(Intent data) {
	    			// Lists are saved only when editing ends with RESULT_OK.
	    			libraries.saveAll();
				}
	    	});
		}
		else
		{
			showMessageDialog(R.drawable.ko_1, R.string.dialog_title_attention, R.string.dialog_error_select_list);
		}
	}
	
	@OnClick public void onButtonClone() {
		String path = SymbolListManager.getSymbolsDirectory();
		// Without a symbols directory there is no place to copy to, so the method returns without
		// showing a message.
		if(path.isEmpty())
			return;

		if(getSelectedPosition() >= 0) {
			SymbolList selectedList = libraries.getList(getSelectedPosition());
			if(selectedList != null) {
				// generate new list name
				String newListName;
				// The name search runs while holding the manager's lock. IncrementingName starts
				// from the source list's name and is incremented until indexOfList finds no list
				// with that name.
				synchronized(libraries) {
					IncrementingName incName = new IncrementingName();
					incName.setBaseName(selectedList.getName());

					while(libraries.indexOfList(incName.toString()) >= 0)
						incName.increment();

					newListName = incName.toString();
				}

				// copy the list folder, if the target does not exist yet
				File newFolder = new File(path, newListName);
				// After the copy, the configuration file still has the source list's file name. It
				// is renamed to newListName.cfg so that it matches the name passed to loadList. An
				// existing target folder or a failed rename leads to the duplicate error dialog.
				if(!newFolder.exists()) {
					com.bratania.cube.config.FileUtils.copyDirectory(selectedList.getPath(),
							newFolder.getAbsolutePath(), false);
					// rename .cfg too
					File cfgFile = new File(newFolder, selectedList.getFileName());
					if(cfgFile.renameTo(new File(newFolder, newListName + ".cfg")))
					{
						libraries.loadList(newListName);
						listAdapter.notifyDataSetChanged();
						return;
					}
				}

				// failed!
				showFormattedMessageDialog(R.drawable.ko_1, R.string.dialog_title_error,
					R.string.dialog_error_library_duplicate, selectedList.getName());
			}
		}
		else
		{
			showMessageDialog(R.drawable.ko_1, R.string.dialog_title_attention, R.string.dialog_error_select_library_clone);
		}
	}
	
	@OnClick public void onButtonDelete() {
		if(getSelectedPosition() >= 0) {
		 // show confirm dialog
			showConfirmDialog(R.drawable.x_delete, R.string.dialog_title_ask_confirmation, R.string.dialog_message_delete_element);
		} else {
		 // show info dialog
			showMessageDialog(R.drawable.ko_1, R.string.dialog_title_attention, R.string.dialog_error_select_library_delete);
		}
	}
	
	@OnClick public void onButtonExport() {
		if(getSelectedPosition() >= 0) {
			String path = SymbolListManager.getSymbolsDirectory();
			if(path.isEmpty())
				return;

			SymbolList list = libraries.getList(getSelectedPosition());
			if(list != null) {
				// The Contents.id entry holds the same marker string that importLibrary requires,
				// so archives made here pass its check. Compression runs under a LongOpDialog,
				// with LibraryZipShareListener set as the archiver's listener.
				ZipArchiver archiver = new ZipArchiver("com.bratania.cube.v5", list.getName() + ".zip", null, true);
				archiver.setEntry("Contents.id", "{82446A52-5177-4D8E-9C9F-7037D5201B17}");
				archiver.setBasePath(path);
				archiver.addDirectory(list.getPath(), true);
				archiver.setListener(new LibraryZipShareListener(this));

				LongOpDialog.runWithDialog(this, getString(R.string.wait_compressingdata), archiver, false);
			}
		}
		else
		{
			showMessageDialog(R.drawable.ko_1, R.string.dialog_title_attention, R.string.dialog_error_select_library_export);
		}
	}
	
	@OnClick public void onButtonImport() {
		Intent i = new Intent(this, BrowseForFileActivity.class);
		// The RootPath extra works both ways: here it gives the picker its start folder, and in
		// the result it holds the chosen file path.
		ArrayList<String> formats = FileFilterUtils.buildFormatList("*.zip");
		i.putExtra("RootPath", libraries.getFolder());
		i.putStringArrayListExtra("FileFormatList", formats);

		startTrackedActivity(i, 3, new ActivityResultHandler() {
			@Override
			public void onOkResult(Intent data) {
				if(data != null) {
					String file = data.getStringExtra("RootPath");
					importLibrary(ActivityPointSymbolsLibraryChoose.this, file);
				}
			}
		});
	}

	/**
	 * Reads the zip twice. The first pass only validates: it needs a Contents.id entry whose bytes
	 * match the marker string, plus a .cfg entry whose base name equals its parent folder; that
	 * name becomes the list name. The second pass extracts every entry except Contents.id into the
	 * symbols folder. An invalid archive, a name already loaded or an extraction error each show a
	 * dialog, and a failed extraction also deletes the list's folder.
	 */
	static void importLibrary(ActivityPointSymbolsLibraryChoose activity, String path) {
		String baseFolder = SymbolListManager.getSymbolsDirectory();
		if(baseFolder.isEmpty())
			return;
		
		// check if file is a valid symbols list
		String importedList = null;
		File file = new File(path);
		try {
			FileInputStream fin = new FileInputStream(file);
			BufferedInputStream bin = new BufferedInputStream(fin);
			ZipInputStream zin = new ZipInputStream(bin);
			try {
				// The buffer is sized to the marker's byte length, so only that many leading bytes
				// of Contents.id are compared.
				byte[] importIdBytes = new byte[("{82446A52-5177-4D8E-9C9F-7037D5201B17}").getBytes().length];
				boolean importIdFound = false;
				ZipEntry ze = null;
				while((ze = zin.getNextEntry()) != null) {
					// Only the last path part is tested, so a Contents.id inside a subfolder also
					// counts here.
					File zipEntryFile = new File(ze.getName());
					String fileName = zipEntryFile.getName();
					if(fileName.equalsIgnoreCase("Contents.id")) {
						zin.read(importIdBytes);
						// A wrong marker rejects the archive at once. A matching marker ends the
						// scan only if a list name has already been found.
						importIdFound = Arrays.equals("{82446A52-5177-4D8E-9C9F-7037D5201B17}".getBytes(), importIdBytes);
						if(!importIdFound) {
							importedList = null;
							break;
						}
						if(importedList != null)
							break;
					}
					else if(fileName.endsWith(".cfg")) {
						// Example: the entry "Roads/Roads.cfg" gives the list name Roads with
						// parent Roads, so it is accepted. A top-level "Roads.cfg" has no parent
						// and "Other/Roads.cfg" has a mismatched parent, so both reject the
						// archive.
						importedList = fileName.substring(0, fileName.lastIndexOf("."));
						String path2 = zipEntryFile.getParent();
						if(path2 != null && importedList.contentEquals(path2)) {
							if(importIdFound)
								break;
						} else {
							importedList = null;
							break;
						}
					}
				}
				// An archive with a valid .cfg but no Contents.id marker is still rejected.
				if(!importIdFound)
					importedList = null;
			} finally {
				zin.close();
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
		if(importedList == null || importedList.isEmpty()) {
			activity.showFormattedMessageDialog(R.drawable.ko_1, R.string.dialog_title_library_import,
					R.string.dialog_error_library_file_invalid, file.getName());
			return;
		}
		// Import never replaces a loaded list of the same name.
		if(activity.libraries.indexOfList(importedList) >= 0) {
			activity.showFormattedMessageDialog(R.drawable.ko_1, R.string.dialog_title_library_import,
					R.string.dialog_error_library_exist, importedList);
			return;
		}

		// extract the archive into the symbols folder
		boolean result = true;
		File dest = new File(baseFolder);
		try {
			FileInputStream fin = new FileInputStream(file);
			BufferedInputStream bin = new BufferedInputStream(fin);
			ZipInputStream zin = new ZipInputStream(bin);
			try {
				byte[] buf = new byte[8192];
				// Canonical paths resolve "..", so an entry such as "../x" resolves outside
				// destPath and the whole import fails instead of writing there. destPrefix ends
				// with the separator, so a sibling folder whose name merely starts with the same
				// text does not count as inside.
				String destPath = dest.getCanonicalPath();
				String destPrefix = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;
				ZipEntry ze = null;
				while((ze = zin.getNextEntry()) != null) {
					File unzipfile = new File(dest, ze.getName());
					// Unlike the first pass, this compares the full entry name, so only a
					// top-level Contents.id is skipped.
					if(ze.getName().equalsIgnoreCase("Contents.id"))
						continue;

					String unzipPath = unzipfile.getCanonicalPath();
					if(!unzipPath.equals(destPath) && !unzipPath.startsWith(destPrefix)) {
						throw new IOException("Archive entry outside of target folder: " + ze.getName());
					}

					// A directory entry creates itself; a file entry creates its parent folder
					// first, because a zip need not list folders before their files.
					String ensurePath = ze.isDirectory() ? unzipfile.getPath() : unzipfile.getParent();
					if(ensurePath != null) {
						File dir = new File(ensurePath);
						if(dir.isDirectory() || dir.mkdirs()) {
							if(!ze.isDirectory()) {
								FileOutputStream fout = new FileOutputStream(unzipfile);
								try {
									for(int c = zin.read(buf); c != -1; c = zin.read(buf)) {
										fout.write(buf, 0, c);
									}
								} catch(IOException e) {
									e.printStackTrace();
									result = false;
									break;
								} finally {
									fout.close();
								}
							}
						} else {
							throw new FileNotFoundException("Failed to ensure directory: " + 
									dir.getAbsolutePath());
						}
					} else {
						throw new FileNotFoundException("Failed to ensure directory for path!");
					}
				}
			} catch(IOException e) {
				e.printStackTrace();
				result = false;
			} finally {
				zin.close();
			}
		} catch(IOException e) {
			e.printStackTrace();
			result = false;
		}
		
		// On success the list is loaded and the rows are refreshed. On failure the list's folder
		// is deleted, removing what was extracted into it.
		if(result) {
			activity.libraries.loadList(importedList);
			activity.listAdapter.notifyDataSetChanged();

			activity.showFormattedMessageDialog(R.drawable.x_ok_green, R.string.dialog_title_library_import,
					R.string.dialog_info_library_import_ok, importedList);
		} else {
			activity.libraries.deleteRecursive(new File(baseFolder, importedList));

			activity.showFormattedMessageDialog(R.drawable.ko_1, R.string.dialog_title_library_import,
					R.string.dialog_error_library_import, importedList);
		}
	}

	@OnClick public void onButtonOK() {
		// If an active list is chosen, it is applied at once. If none is chosen, the user must
		// first confirm leaving no list active.
		if(selectedIndex >= 0) {
			onDialogAction(R.string.dialog_message_no_active_list);
		} else {
			showConfirmDialog(R.drawable.disto_mstype_invalid, R.string.dialog_title_ask_confirmation,
					R.string.dialog_message_no_active_list);
		}
	}

	@OnClick public void onButtonReturn() {
		// If the active list differs from the manager's current one, the user must confirm before
		// the change is discarded. If it is unchanged, the screen closes at once with
		// RESULT_CANCELED.
		if(selectedIndex != libraries.getCurrentIndex())
		{
			showConfirmDialog(R.drawable.disto_mstype_invalid, R.string.dialog_title_ask_confirmation,
					R.string.dialog_message_loose_all_changes);
		}
		else
		{
			onDialogAction(R.string.dialog_message_loose_all_changes);
		}
	}

	@OnClick public void onButtonCancel() {
		setResult(RESULT_OK);
        finish();
	}

	@Override
	protected void onDialogAction(int agentCode) {
		switch(agentCode) {
		case R.string.dialog_message_no_active_list:
			// Makes selectedIndex, possibly -1, the manager's selected list, and calls
			// initProjectFiles when a project is open.
			libraries.selectList(selectedIndex);
			ProjectManager mngr = ProjectManager.getInstance();
			if(mngr.isOpened())
				mngr.initProjectFiles();
			
			setResult(RESULT_OK);
			finish();
			break;
		case R.string.dialog_message_delete_element:
			if(getSelectedPosition() >= 0) {
				// After deleting, the code clears the active list in both the manager and the
				// adapter and removes the highlight, even when a different row was active.
				libraries.deleteList(getSelectedPosition());
				libraries.selectList(-1);
				selectedIndex = -1;
				listAdapter.setActivePosition(selectedIndex);
				listAdapter.setHighlightedPosition(-1);
			}
			break;
		case R.string.dialog_message_loose_all_changes:
			setResult(RESULT_CANCELED);
	        finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pointsymbols_library_choose);
        ButterKnife.bind(this, getWindow().getDecorView());

        // The screen opens with the manager's current list marked active.
        selectedIndex = libraries.getCurrentIndex();

        listAdapter = new LibraryListAdapter(this, m_oListView, selectedIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the rows each time the screen becomes visible, for example after returning
		// from the edit screen or the file picker.
		listAdapter.notifyDataSetChanged();
	}
}
