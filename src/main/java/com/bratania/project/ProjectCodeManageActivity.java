/*
 * Edits the rows of a single code library in a working copy and writes them back when the user
 * confirms. onCreate looks up the library named by the "LibraryName" extra in CodeLibraryManager
 * and copies its items into entries. Add, edit and delete change only entries and redraw through
 * the CommonListActivity hooks getRowCount, getRowValues and findRowTextViews. OK first writes
 * entries to the library's file with saveEntriesToFile. Only after that succeeds does it replace
 * the library's items and store the library back in the manager at the index found in onCreate.
 * Close discards the working copy, and import and export open a file browser whose results go to
 * handler classes.
 */
package com.bratania.project;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.activity.AppHelper;

import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.base.custom.CommonListActivity;
import com.bratania.calibration.fragment.EditTextUtils;
import com.bratania.cube.v5.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

import encoding.Charsets;
import text.StringFormat;

public class ProjectCodeManageActivity extends CommonListActivity {
    /**
     * Position of the library in the manager's list, found once in onCreate and reused by OK; -1
     * when no library matched the name.
     */
    private int libraryIndex;
    /// 当前电子码本名称
    private String libraryName;
    private CodeLibrary library;

    /**
     * Working copy of the library's items; row positions in the list are indexes into this list.
     */
    final ArrayList<CodeItem> entries = new ArrayList<CodeItem>();
    /**
     * Layout of the most recently opened entry dialog; the dialog's OK listener reads its fields
     * from here.
     */
    private View dialogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both layout ids are assigned before super.onCreate, so they are already set when the
        // base class's onCreate runs.
        this.listLayoutId = R.layout.data_code_library;
        this.itemLayoutId = R.layout.activity_code_library_item;
        super.onCreate(savedInstanceState);
        this.libraryName = this.getIntent().getStringExtra("LibraryName");
        if (this.libraryName == null) {
            this.libraryName = "";
        }

        final View buttonBack = findViewById(R.id.btn_Close);
        // Each button is looked up and null-checked, so a layout that omits one of them still
        // works; every press goes to onClick below.
        if (null != buttonBack) {
            buttonBack.setOnClickListener(this);
        }
        final View ok = findViewById(R.id.button_ok);
        if (null != ok) {
            ok.setOnClickListener(this);
        }
        final View btnExport = findViewById(R.id.btn_Input);
        if (null != btnExport) {
            btnExport.setOnClickListener(this);
        }

        final View btn_Add = findViewById(R.id.btn_Add);
        if (null != btn_Add) {
            btn_Add.setOnClickListener(this);
        }

        /// 编辑
        final View btn_Edit = findViewById(R.id.btn_Edit);
        if (null != btn_Edit) {
            btn_Edit.setOnClickListener(this);
        }

        /// 删除
        final View btn_Delete = findViewById(R.id.btn_Delete);
        if (null != btn_Delete) {
            btn_Delete.setOnClickListener(this);
        }

        final View btn_export = findViewById(R.id.btn_export);
        if (null != btn_export) {
            btn_export.setOnClickListener(this);
        }

        this.setTextOrButtonText(R.id.TextView_headtitle, libraryName);

        CodeLibraryManager manager = CodeLibraryManager.getInstance();
        /// 获取当前电子码本对象
        this.libraryIndex = manager.indexOfLibrary(libraryName);
        this.library = null;
        // If no library matches, library stays null and entries stays empty; OK then just closes
        // the screen.
        if (this.libraryIndex != -1) {
            synchronized (manager) {
                this.library = manager.libraries.get(this.libraryIndex);
            }
        }
        this.entries.clear();
        if (this.library != null) {
            // Copies the items so that edits do not touch library.items until OK has saved them.
            this.entries.addAll(this.library.items);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_Close:
                finish();
                break;

            case R.id.button_ok:
                // 更新或者写入一份到已存在的电子码本中
                if (this.library == null) {
                    finish();
                    break;
                }
                // A failed write leaves the screen open and library.items unchanged, so the user
                // can retry or close.
                if (!this.saveEntriesToFile(this.library.path)) {
                    break;
                }
                library.items.clear();
                library.items.addAll(this.entries);

                CodeLibraryManager manager = CodeLibraryManager.getInstance();
                // The library object is put back under the manager's lock, at the index found in
                // onCreate.
                synchronized (manager) {
                    manager.libraries.set(this.libraryIndex, this.library);
                }
                // 完成当前代码库内容编辑,关闭界面，退回编辑电子码库界面
                finish();
                break;

            case R.id.btn_Input:
                Intent intent_Code = new Intent(this, BrowseForFileActivity.class);
                ArrayList<String> formatList1 = new ArrayList<String>();
                formatList1.add("*.fcl");
                formatList1.add("*.txt");
                intent_Code.putExtra("RootPath", ProjectManager.getInstance().getInputPath());
                intent_Code.putStringArrayListExtra("FileFormatList", formatList1);
                // Request code 3 starts the browser for *.fcl and *.txt files under the input
                // path; the result goes to CodeManageAddFolderHandler.
                startTrackedActivity(intent_Code, 3, new CodeManageAddFolderHandler(this));
                break;

            case R.id.btn_Edit:
                // 选中其中一行进行编辑
                int index = this.getSelectedPosition();
                if (index < 0) {
                    showToastResource(R.string.toast_select_item_edit, Toast.LENGTH_SHORT, false);
                    return;
                }
                this.showEntryDialog(index);
                break;

            case R.id.btn_Delete:
                // 删除
                this.onButtonDelete();
                break;

            case R.id.btn_Add:
            // 创建
            {
                this.showEntryDialog(-1);
            }
            break;

            case R.id.btn_export:
                Intent intent = new Intent(this, BrowseForFileActivity.class);
                ArrayList<String> formatList = new ArrayList<String>();
                formatList.add("*.fcl");
                formatList.add("*.txt");
                // Unlike the import browser, this one allows typing a file name, starts in the
                // export path with request code 4, and returns its result to
                // CodeManageRootPathHandler.
                intent.putExtra("InputNameEnable", true);
                intent.putExtra("RootPath", ProjectManager.getInstance().getExportPath());
                intent.putStringArrayListExtra("FileFormatList", formatList);
                startTrackedActivity(intent, 4, new CodeManageRootPathHandler(this));
                break;

        }
    }

    // 编辑编码对应的测量对象界面
    private void showEntryDialog(final int position) {
        // Position -1 opens empty fields for a new entry; any other value edits that row of
        // entries, and the fields are filled from it first.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        final int position2 = position;
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        this.dialogView = layoutInflater.inflate(R.layout.layout_code_item, null);//填充布局文件
        final EditText code_Value = (EditText) dialogView.findViewById(R.id.editText1);
        final EditText code_Name = (EditText) dialogView.findViewById(R.id.editText2);
        final EditText code_Layer = (EditText) dialogView.findViewById(R.id.editText3);
        /// 1.初始化Dialog内容
        if (position2 >= 0) {
            CodeItem item = entries.get(position);
            code_Name.setText(item.codeName);
            code_Value.setText(item.codeId);
            code_Layer.setText(item.layerName);
        }
        /// 2.设置触发Dialog Title
        alertDialog.setIcon(R.drawable.menu_icon_3_pressed);
        alertDialog.setTitle(R.string.textview_code);
        /// 3.设置触发Dialog显示的内容view，即dialogView
        alertDialog.setView(dialogView);
        /// 4.触发Dialog以后，点击消息框外部，消息框不消失
        alertDialog.setCancelable(false);
        /// 5.设置正面按钮
        alertDialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 1.添加编码对象
                EditText code_Value = (EditText) ProjectCodeManageActivity.this.dialogView.findViewById(R.id.editText1);
                EditText code_Name = (EditText) ProjectCodeManageActivity.this.dialogView.findViewById(R.id.editText2);
                EditText code_Layer = (EditText) ProjectCodeManageActivity.this.dialogView.findViewById(R.id.editText3);

                // The fields are read again through dialogView; it holds the same layout the outer
                // locals came from.
                String codeValue = EditTextUtils.readTrimmed(code_Value);
                String codeName = EditTextUtils.readTrimmed(code_Name);
                String codeLayer = EditTextUtils.readTrimmed(code_Layer);
                // Code value and name are required: if either is blank after trimming, mShowing is
                // set to false so the dialog stays open for correction.
                if (codeValue.isEmpty() || codeName.isEmpty()) {
                    setDialogShowing(false, dialog);
                    return;
                }
                if (position2 >= 0) {
                    // An edited entry takes its row position as id; a new entry takes the size
                    // before adding, so with three entries the new one gets id 3.
                    CodeItem item = new CodeItem(codeValue, codeName, codeLayer, position2);
                    entries.set(position2, item);
                } else {
                    int id = ProjectCodeManageActivity.this.entries.size();
                    CodeItem item = new CodeItem(codeValue, codeName, codeLayer, id);
                    entries.add(item);
                }
                // Redraws the list from entries before the dialog is allowed to close.
                ProjectCodeManageActivity.this.refresh();
                // 完成输入，关闭消息框
                setDialogShowing(true, dialog);
            }
        });
        /// 6.设置反面按钮
        alertDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Restores mShowing to true so the dismiss after this button runs, even if an
                // earlier empty OK left it false.
                setDialogShowing(true, dialog);
            }
        });
        /// 7.创建并触发Dialog
        alertDialog.create().show();

    }

    /// 通过反射设置对话框的 mShowing 字段，控制点击按钮后对话框是否关闭
    protected void setDialogShowing(boolean isShowing, DialogInterface dialog) {
        // Writes the mShowing field declared in the dialog's direct superclass by reflection; with
        // false, Dialog.dismiss treats the dialog as already hidden, so the button press leaves it
        // on screen. Any failure is only printed.
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, isShowing);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 保存此电子码库到文件系统中
    public boolean saveEntriesToFile(String fileName) {
        // Any existing file is deleted and then rewritten from entries, one line per item as
        // name,id,layer ending in CRLF in Charsets.CHARSET; an item with name "Tree", id "T1" and
        // layer "Veg" becomes Tree,T1,Veg. The name comes first, although the dialog's first field
        // is the id.
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
        try {
            final FileOutputStream fos = new FileOutputStream(fileName);
            try {
                for (int i = 0; i < this.entries.size(); i++) {
                    CodeItem item = this.entries.get(i);
                    String line = StringFormat.formatWithLocale(Locale.ENGLISH, "%s,%s,%s\r\n", item.codeName, item.codeId, item.layerName);
                    fos.write(line.getBytes(Charsets.CHARSET));
                }
            } finally {
                fos.close();
            }

            // After the stream is closed, the file's absolute path goes to AppHelper.copyDatabase;
            // true is returned only if no IOException occurred along the way.
            AppHelper.copyDatabase(file.getAbsolutePath());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void deleteAll() {
        // Deleting changes only the working copy; the file changes on the next successful OK.
        this.entries.clear();
        this.refresh();
    }

    @Override
    protected void deleteRow(int position) {
        this.entries.remove(position);
        this.refresh();
    }

    @Override
    protected ArrayList<String> getRowValues(int position) {
        ArrayList<String> values = new ArrayList<String>();
        // Returns four strings in the order of findRowTextViews: the 1-based row number, name, id
        // and layer, so position 0 shows as "1". An out-of-range position still gets its number,
        // two empty strings and "0".
        if (position >= 0 && position < this.getRowCount()) {
            CodeItem item = entries.get(position);
            values.add(String.valueOf(position + 1));
            values.add(item.codeName);
            values.add(item.codeId);
            values.add(item.layerName);
        } else {
            values.add(String.valueOf(position + 1));
            values.add("");
            values.add("");
            values.add("0");
        }
        return values;
    }

    @Override
    protected int getRowCount() {
        return this.entries.size();
    }

    @Override
    protected ArrayList<TextView> findRowTextViews(View row) {
        ArrayList<TextView> textViews = new ArrayList<TextView>();
        // The four views are listed in the same order as the values that getRowValues returns.
        textViews.add((TextView) row.findViewById(R.id.seq_no));
        textViews.add((TextView) row.findViewById(R.id.Code_Name));
        textViews.add((TextView) row.findViewById(R.id.Code_Value));
        textViews.add((TextView) row.findViewById(R.id.Code_Layer));
        return textViews;
    }

    // Declared here so the handlers of this package (CodeManageAddFolderHandler) can call it.
    @Override
    public void refresh() {
        super.refresh();
    }
}
