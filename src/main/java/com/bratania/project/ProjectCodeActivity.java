/*
 * Lists the code libraries known to CodeLibraryManager and lets the user create, edit, delete or
 * apply one. onCreate takes a snapshot of the library names into libraryNames and fills a
 * single-selection list from it. The handlers in onClick then index that snapshot with the
 * adapter's selected position, where -1 means nothing is selected. Creating and deleting are
 * finished by listener classes that receive this activity. Editing opens ProjectCodeManageActivity
 * with the chosen name, and applying selects the library in the manager and closes with RESULT_OK.
 */
package com.bratania.project;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;
import com.bratania.survey.SelectableListAdapter;

import strings.StringUtils;

import java.util.ArrayList;

public class ProjectCodeActivity extends GeoBaseActivity implements AdapterView.OnItemClickListener {
    SelectableListAdapter listAdapter;
    /**
     * Refers to the name field of the most recently built create dialog; it is reassigned on every
     * press of the create button.
     */
    EditText_new nameEditText;
    /**
     * Snapshot of the manager's names, taken in onCreate; list rows and selected positions refer
     * to this array, so it and the adapter's list must stay in the same order.
     */
    String[] libraryNames;
    private ListView listView;

    /**
     * Copies the snapshot into a new list in the same order, so row i of the adapter is
     * libraryNames[i].
     */
    final ArrayList<String> getLibraryNameList() {
        ArrayList<String> result = new ArrayList<String>();
        for (int i = 0; i < libraryNames.length; i++) {
            result.add(libraryNames[i]);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;

            case R.id.btn_Create:
                // 创建电子码本
                final AlertDialog.Builder alertDialog_BuildName = new AlertDialog.Builder(this);
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                View BuildName_layout = layoutInflater.inflate(R.layout.workmode_set_name, null);
                String suggestName;

                CodeLibraryManager manager = CodeLibraryManager.getInstance();
                // The manager's library list is read under its lock; the last library's name seeds
                // the suggestion, and an empty list gives an empty seed.
                synchronized (manager) {
                    if (manager.libraries.size() == 0) {
                        suggestName = "";
                    } else {
                        suggestName = manager.libraries.get(manager.libraries.size() - 1).name;
                    }
                }
                // 新建文件名称
                suggestName = suggestName.trim();
                // A blank seed, including one made only of spaces that trim removed, falls back to
                // "code".
                if (suggestName.isEmpty()) {
                    suggestName = "code";
                }
                // The test is > 0, not >= 0, so a dash at index 0 does not count: "-abc" (index 0)
                // goes to ensureSuffix with "-1", while "a-2" (index 1) goes to formatThreadSafe.
                if (suggestName.lastIndexOf('-') > 0) {
                    suggestName = UnitUtils.formatThreadSafe(suggestName, 1);
                } else {
                    suggestName = StringUtils.ensureSuffix(suggestName, "-1");
                }

                nameEditText = (EditText_new) BuildName_layout.findViewById(R.id.editText1);
                nameEditText.setText(suggestName);
                String buildNamePrompt = getString(R.string.prompt_edittext_input_name) + ":";
                alertDialog_BuildName.setIcon(R.drawable.menu_icon_3_pressed);
                alertDialog_BuildName.setTitle(buildNamePrompt);
                alertDialog_BuildName.setView(BuildName_layout);
                // OK is handled by CreateLibraryClickListener and Cancel by
                // ProjectCodeDismissListener; each is given this activity.
                alertDialog_BuildName.setPositiveButton(R.string.button_ok, new CreateLibraryClickListener(this));
                alertDialog_BuildName.setNegativeButton(R.string.button_cancel, new ProjectCodeDismissListener(this));
                alertDialog_BuildName.create().show();
                break;

            case R.id.btn_Edit:
                // 编辑代码库
                int index = listAdapter.getSelectedPosition();
                if (index == -1) {
                    showToastResource(R.string.toast_select_item_edit, Toast.LENGTH_SHORT, false);
                    return;
                }
                // The extra key "LibraryName" is the one ProjectCodeManageActivity reads in its
                // onCreate.
                String name = libraryNames[listAdapter.getSelectedPosition()];
                Intent intent = new Intent();
                intent.setClass(this, ProjectCodeManageActivity.class);
                intent.putExtra("LibraryName", name);
                startActivity(intent);
                break;

            case R.id.btn_Delete:
                // 删除电子码本
                int index2 = listAdapter.getSelectedPosition();
                // Rejects both "no selection" (-1) and any position outside the snapshot before
                // the position is used as an index.
                if (index2 < 0 || index2 >= libraryNames.length) {
                    showToastResource(R.string.title_choose_code_library, Toast.LENGTH_SHORT, false);
                    return;
                }
                String prompt = getString(R.string.string_prompt_delete_data_file) + " ";
                prompt += libraryNames[listAdapter.getSelectedPosition()] + "?";
                AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
                String deleteTitle = getString(R.string.dialog_prompt);
                deleteDialog.setIcon(R.drawable.menu_icon_3_pressed)
                        .setTitle(deleteTitle)
                        .setMessage(prompt)
                        .setNegativeButton(R.string.button_cancel, new ProjectCodeEmptyListener(this))
                        .setPositiveButton(R.string.button_ok, new ProjectCodeDeleteListener(this))
                        .show();
                break;

            case R.id.button_ok:
                // 应用
                int index7 = this.listAdapter.getSelectedPosition();
                if (index7 == -1) {
                    showToastResource(R.string.title_choose_code_library, Toast.LENGTH_SHORT, false);
                    return;
                }
                String newName = libraryNames[listAdapter.getSelectedPosition()];
                // The manager switches to the library by name; RESULT_OK then tells the caller
                // that a library was applied.
                CodeLibraryManager.getInstance().selectLibrary(newName);

                setResult(Activity.RESULT_OK);
                finish();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_library);
        bindClickListener(R.id.button_back);
        bindClickListener(R.id.btn_Create);
        bindClickListener(R.id.btn_Edit);
        bindClickListener(R.id.btn_Delete);
        bindClickListener(R.id.button_ok);

        CodeLibraryManager manager = CodeLibraryManager.getInstance();
        libraryNames = manager.getLibraryNames();
        this.listView = (ListView) findViewById(R.id.listView_selected);

        listAdapter = new SelectableListAdapter(this, getLibraryNameList(), R.layout.listview1item, R.id.l_text);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        // The header shows the manager's usedLibraryName, which does not follow the list
        // selection.
        setTextOrButtonText(R.id.TextView_DataFile, manager.usedLibraryName);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the selected row again clears the selection to -1; tapping any other row moves
        // the selection there.
        if (listAdapter.getSelectedPosition() == position) {
            listAdapter.setSelectedPosition(-1);
        } else {
            listAdapter.setSelectedPosition(position);
        }
    }
}
