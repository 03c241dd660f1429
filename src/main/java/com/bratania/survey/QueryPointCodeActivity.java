/*
 * Lets the user pick or type a feature code from the current code library and returns it. Library
 * items are copied into allCodes and filtered into filteredCodes as the text changes. The list
 * callbacks read filteredCodes when it is non-empty and allCodes otherwise. A selected row fills
 * the edit box, and OK or the keyboard action returns the trimmed text with the store-code flag.
 * Radio choices persist in SystemConfig; two static fields carry state across instances.
 */
package com.bratania.survey;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.custom.CommonListActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.CodeItem;
import com.bratania.project.CodeLibrary;
import com.bratania.project.CodeLibraryManager;
import com.bratania.project.ProjectCodeActivity;

import java.util.ArrayList;

public class QueryPointCodeActivity extends CommonListActivity {
    /**
     * itemIndex of the last selected code, or -1; being static it outlives the activity, and
     * onCreate uses it to reselect a row on the next launch.
     */
    public static int selectedIndex = -1;
    /**
     * One-shot flag: when true, the next afterTextChanged skips filtering and resets it, so text
     * set by code does not refilter the list.
     */
    public static boolean ignoreTextChange = false;

    @BindView(R.id.editText_code)
    EditText_new codeEdit;

    @BindView(R.id.btn_editfeatcode_searchcodes)
    RadioButton rbSearchTheCodes;

    @BindView(R.id.btn_editfeatcode_searchnames)
    RadioButton rbSearchTheNames;

    @BindView(R.id.btn_editfeatcode_storecode)
    RadioButton rbStoreTheCode;

    @BindView(R.id.btn_editfeatcode_storename)
    RadioButton rbStoreTheName;

    private ArrayList<CodeItem>  allCodes = new ArrayList<>();
    private ArrayList<CodeItem>  filteredCodes = new ArrayList<>();
    private CodeLibrary pointCodeLibrary;

    /**
     * The result reuses the launching intent, so its other extras come back too; str_point_code is
     * replaced by the trimmed text, and bln_point_code_is_id comes from the store-code radio
     * button.
     */
    private void returnResult() {
        // 获取用户输入的编码并返回。如果没有，则返回空字符串
        String input = "";
        if ((codeEdit != null)) {
            Editable editable = codeEdit.getText();
            if (editable != null) {
                input = editable.toString().trim();
            }
        }
        Intent intent = getIntent();
        intent.putExtra("str_point_code", input);
        intent.putExtra("bln_point_code_is_id", rbStoreTheCode.isChecked());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Case-insensitive substring match on codeId or codeName, chosen by the search-codes radio
     * button. The query is lower-cased and trimmed, so " AB " finds "CAB1". An empty query matches
     * every item, while a query with no matches leaves filteredCodes empty and the list falls back
     * to all codes.
     */
    private void filterCodes(String str) {
        filteredCodes.clear();
        if ((rbSearchTheCodes != null) && (allCodes != null) && (str != null)) {
            str = str.toLowerCase().trim();
            boolean searchCodes = rbSearchTheCodes.isChecked();
            for (int i = 0, n = allCodes.size(); i < n; ++i) {
                CodeItem item = allCodes.get(i);
                if (searchCodes) {
                    if (item.codeId.toLowerCase().contains(str)) {
                        filteredCodes.add(item);
                    }
                } else {
                    if (item.codeName.toLowerCase().contains(str)) {
                        filteredCodes.add(item);
                    }
                }
            }
        }

        // Also runs when the checks above fail, with filteredCodes emptied.
        refresh();
    }

    @OnClick
    void OnBtnCancelClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick
    void OnBtnEditFeatCode_SearchXXXClicked() {
        // The radio state is saved first, then the keyboard type is recomputed, since
        // updateInputType depends on the search-codes choice.
        saveSearchSettings();
        updateInputType();

        // 重新过滤特征编码
        if ((codeEdit != null)) {
            Editable editable = codeEdit.getText();
            if (editable != null) {
                filterCodes(editable.toString());
            }
        }
    }

    @OnClick
    void OnBtnEditFeatCode_StoreXXXClicked() {
        saveSearchSettings();
    }

    @OnClick
    void OnBtnOkClicked() {
        returnResult();
    }

    /**
     * 点击“打开编码库”按钮
     */
    @OnClick
    void OnBtnOpenCodeMgrClicked() {
        // 跳转到管理编码界面，管理完毕后更新当前列表
        Intent intent = new Intent(this, ProjectCodeActivity.class);
        // onActivityResult matches request code 1000 and reloads the library when the code manager
        // returns RESULT_OK.
        startActivityForResult(intent, 1000);
    }

    @OnClick
    void OnBtnSearchClicked() {
        // 通过"查询"重新过滤特征编码
        if ((codeEdit != null)) {
            Editable editable = codeEdit.getText();
            if (editable != null) {
                filterCodes(editable.toString());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 设置完要更新列表
        if (resultCode == RESULT_OK && requestCode == 1000) {
            try {
                // The current library is fetched again, and the list, keyboard type, selection and
                // text are rebuilt from it.
                pointCodeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();

                updateCodeList();
                updateInputType();

                selectedIndex = -1;
                ignoreTextChange = false;
                // With ignoreTextChange false, clearing the text already filters through the
                // watcher; the call below repeats it.
                codeEdit.setText("");
                filterCodes("");
            }
            catch (Exception ex) {
                // Any failure during the reload is printed and otherwise ignored.
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so they are in place when the base class's onCreate runs.
        this.allowDeselect = false;
        this.itemLayoutId = R.layout.data_code_library;
        this.listLayoutId = R.layout.activity_query_point_code;

        super.onCreate(savedInstanceState);
        ButterKnife.bind(this, getWindow().getDecorView());

        // 获取上一界面传入的默认的特征编码
        Intent intent = getIntent();
        String strPointCode = intent.getStringExtra("str_point_code");
        if (strPointCode == null) {
            strPointCode = "";
        }

        pointCodeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();

        // 设置文本框内容，选中文本框
        if ((codeEdit != null)) {
            // The initial text is set before the TextWatcher is added, so it does not filter; the
            // list is filtered explicitly near the end of onCreate.
            codeEdit.setText(strPointCode);
            codeEdit.requestFocus();

            (new Handler(getMainLooper())).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 100 ms after being posted on the main looper, not immediately after
                    // requestFocus.
                    codeEdit.selectAll();
                }
            }, 100);

            // 特征编码修改后，过滤特征名称/编码
            codeEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!ignoreTextChange) {
                        filterCodes(s.toString());
                    } else {
                        ignoreTextChange = false;
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Both Done and Next return the current text, as OK does.
                    if (actionId == EditorInfo.IME_ACTION_DONE
                            || actionId == EditorInfo.IME_ACTION_NEXT) {
                        returnResult();
                        return true;
                    }
                    return false;
                }
            });
        }

        // 保持或更新上次的“存编号 - 存名称”
        {
            // Each radio pair is set from SystemConfig so exactly one button of the pair is
            // checked.
            boolean blnIsID = SystemConfig.getInstance().isFeatCodeStoreCodeOrName();
            if (rbStoreTheCode != null) {
                rbStoreTheCode.setChecked(blnIsID);
            }
            if (rbStoreTheName != null) {
                rbStoreTheName.setChecked(!blnIsID);
            }
        }

        // 保持或更新上次的“搜编号 - 搜名称”
        {
            boolean blnIsID = SystemConfig.getInstance().isFeatCodeSearchCodeOrName();

            if (rbSearchTheCodes != null) {
                rbSearchTheCodes.setChecked(blnIsID);
            }
            if (rbSearchTheNames != null) {
                rbSearchTheNames.setChecked(!blnIsID);
            }
        }

        // 更新列表显示
        ignoreTextChange = true;
        updateCodeList();
        updateInputType();
        // The flag is cleared, so the next afterTextChanged filters the list.
        ignoreTextChange = false;

        // 按查询要求重新过滤数据列表
        if (selectedIndex < 0) {
            // With no remembered selection, the list is filtered by the text the intent supplied.
            if ((codeEdit != null)) {
                Editable editable = codeEdit.getText();
                if (editable != null) {
                    filterCodes(editable.toString());
                } else {
                    filterCodes("");
                }
            }
        } else {
            // A remembered selection opens the list unfiltered; the index is reset to 0 when
            // outside allCodes and reselected only if it is a valid row.
            filterCodes("");
            if (selectedIndex < 0 || selectedIndex >= allCodes.size()){
                selectedIndex = 0;
            }
            if (selectedIndex < filteredCodes.size()) {
                selectRow(selectedIndex);
            }
        }
    }

    /**
     * Rows index filteredCodes when it is non-empty and allCodes otherwise, the same rule
     * getRowCount and getRowValues follow.
     */
    @Override
    protected synchronized void onRowSelected(int rowNumber) {
        CodeItem selectedCode = null;
        if (filteredCodes.size() > 0) {
            if (rowNumber >= 0 && rowNumber < filteredCodes.size()) {
                selectedCode = filteredCodes.get(rowNumber);
                selectedIndex = (selectedCode != null) ? selectedCode.itemIndex : -1;
            }
        } else {
            if (rowNumber >= 0 && rowNumber < allCodes.size()) {
                selectedCode = allCodes.get(rowNumber);
                selectedIndex = (selectedCode != null) ? selectedCode.itemIndex : -1;
            }
        }

        if ((codeEdit != null)) {
            // Set before setText so the watcher skips this one change and the list is not narrowed
            // to the chosen entry.
            ignoreTextChange = true;

            // The stored SystemConfig choice, kept in step with the radio buttons by
            // saveSearchSettings, decides whether the code or the name goes into the box.
            if (SystemConfig.getInstance().isFeatCodeStoreCodeOrName()) {
                codeEdit.setText((selectedCode != null) ? selectedCode.codeId : "");
            } else {
                codeEdit.setText((selectedCode != null) ? selectedCode.codeName : "");
            }

            // 光标移到文本末尾
            Editable editable = codeEdit.getText();
            if (editable != null) {
                Selection.setSelection(editable, editable.length());
            }
        }
    }

    @Override
    protected ArrayList<String> getRowValues(int rowNumber) {
        CodeItem codeItem = null;
        if (filteredCodes.size() > 0) {
            if (rowNumber >= 0 && rowNumber < filteredCodes.size()) {
                codeItem = filteredCodes.get(rowNumber);
            }
        }  else {
            if (rowNumber >= 0 && rowNumber < allCodes.size()) {
                codeItem = allCodes.get(rowNumber);
            }
        }

        ArrayList<String> columnValues = new ArrayList<String>();
        // Columns follow findRowTextViews: 1-based sequence number, name, code, layer; a missing
        // item shows empty name and code and layer "0".
        columnValues.add("" + (rowNumber + 1));
        if (codeItem != null) {
            columnValues.add(codeItem.codeName);
            columnValues.add(codeItem.codeId);
            columnValues.add(codeItem.layerName);
        } else {
            columnValues.add("");
            columnValues.add("");
            columnValues.add("0");
        }
        return columnValues;
    }

    @Override
    protected int getRowCount() {
        // An empty filteredCodes shows the whole library.
        return filteredCodes.size() > 0 ? filteredCodes.size() : allCodes.size();
    }

    @Override
    protected ArrayList<TextView> findRowTextViews(View view) {
        ArrayList<TextView> columns = new ArrayList<TextView>();
        columns.add((TextView)view.findViewById(R.id.seq_no));
        columns.add((TextView)view.findViewById(R.id.Code_Name));
        columns.add((TextView)view.findViewById(R.id.Code_Value));
        columns.add((TextView)view.findViewById(R.id.Code_Layer));
        return columns;
    }

    /**
     * Rows cannot be deleted from this screen; both delete overrides do nothing.
     */
    @Override
    protected void deleteRow(int rowNumber) {
    }

    @Override
    protected void deleteAll() {
    }

    private void saveSearchSettings() {
        if ((rbStoreTheCode != null)) {
            boolean blnIsID = rbStoreTheCode.isChecked();
            SystemConfig.getInstance().setFeatCodeStoreCodeOrName(blnIsID);
        }

        if ((rbSearchTheNames != null)) {
            boolean blnIsID = rbSearchTheCodes.isChecked();
            SystemConfig.getInstance().setFeatCodeSearchCodeOrName(blnIsID);
        }

        // onCreate and onRowSelected read these settings back from SystemConfig.
        SystemConfig.getInstance().save(true);
    }

    private void updateCodeList() {
        View view = findViewById(R.id.layout_codesgrid);
        if (view != null) {
            // A missing or empty library hides the grid and returns before allCodes is touched.
            if (pointCodeLibrary == null || pointCodeLibrary.items.size() == 0) {
                view.setVisibility(View.GONE);
                return;
            }
            view.setVisibility(View.VISIBLE);
        }
        allCodes.clear();
        allCodes.addAll(pointCodeLibrary.items);
    }

    private void updateInputType() {
        // The numeric keyboard needs a non-empty library, every codeId round-tripping through
        // Integer.valueOf, any current text doing the same, and search-by-code selected.
        boolean canUseNumericKeyboard = false;

        if (pointCodeLibrary != null) {
            canUseNumericKeyboard = pointCodeLibrary.items.size() > 0;

            for (CodeItem item : pointCodeLibrary.items) {
                try {
                    // Round trip: "12" gives "12" and passes, "012" gives "12" and fails, and "A1"
                    // or a value beyond int range throws and fails.
                    if (!item.codeId.trim().equalsIgnoreCase(Integer.valueOf(item.codeId).toString())) {
                        canUseNumericKeyboard = false;
                        break;
                    }
                } catch (Exception ex) {
                    canUseNumericKeyboard = false;
                    break;
                }
            }
        }

        if (canUseNumericKeyboard) {
            if ((codeEdit != null)) {
                Editable editable = codeEdit.getText();
                if (editable != null) {
                    String val = editable.toString();
                    if (val != null && !val.isEmpty()) {
                        try {
                            // Same round-trip test on the current text, so non-numeric text keeps
                            // the text keyboard.
                            canUseNumericKeyboard = val.trim().equalsIgnoreCase(Integer.valueOf(val).toString());
                        } catch (Exception ex) {
                            canUseNumericKeyboard = false;
                        }
                    }
                }
            }
        }

        if ((canUseNumericKeyboard && rbSearchTheCodes.isChecked())) {
            // Numeric Only
            codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            // Text without suggestions
            codeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
    }
}
