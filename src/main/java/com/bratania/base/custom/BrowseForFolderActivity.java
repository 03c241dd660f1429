/*
 * Lets the user walk the file system one folder at a time and return the folder currently shown.
 * listFolder is the one place that changes currentPath and refills entries, the list behind the
 * adapter; the start path and every row tap go through it. OK hands currentPath back with result
 * code 2, while back finishes without setting a result. Create folder opens a one-value query
 * screen, and its outcome is handled by CreateFolderHandler2.
 */
package com.bratania.base.custom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.QueryUserForOneValue;
import com.bratania.cube.v5.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.refs.GlobalObjRefsMgr;

/**
 * Folder picker. Starts in the "DefaultFolderPath" extra, lists its sub-folders ("..": the parent), can create
 * a folder, and on OK returns result code 2 with the chosen folder under "ReturnedFolderPath".
 */
public class BrowseForFolderActivity extends GeoBaseActivity {

    /** The folder shown; the folder returned on OK. */
    String currentPath = "";
    /**
     * Backing list of the adapter; it is changed in place and then announced with
     * notifyDataSetChanged.
     */
    private final ArrayList<String> entries = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse_for_folder_activity);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries);
        ListView list = (ListView) findViewById(R.id.listview);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = entries.get(position);
                // ".." climbs to the parent, and any other name is opened as a child of the
                // current folder. At the root, getParentFile is null and the tap is ignored.
                File next = name.equals("..") ? new File(currentPath).getParentFile() : new File(currentPath, name);
                if (next != null) listFolder(next.getAbsolutePath());
            }
        });
        bindClickListener(R.id.button_back);
        bindClickListener(R.id.button_ok);
        bindClickListener(R.id.btn_createfolder);
        String start = getIntent().getStringExtra("DefaultFolderPath");
        // A missing or empty extra falls back to the app's private files folder.
        listFolder(start == null || start.isEmpty() ? getFilesDir().getAbsolutePath() : start);
    }

    /** Shows the sub-folders of a folder. */
    void listFolder(String path) {
        currentPath = path;
        entries.clear();
        File dir = new File(path);
        // ".." is offered only when a parent exists, so it never appears at the root.
        if (dir.getParentFile() != null) entries.add("..");
        // listFiles returns null when the path is not a readable folder; the list then holds only
        // ".." if that was added.
        File[] files = dir.listFiles();
        if (files != null) {
            // File sorts by pathname; only folders are kept, and plain files are skipped.
            Arrays.sort(files);
            for (File f : files) {
                if (f.isDirectory()) entries.add(f.getName());
            }
        }
        adapter.notifyDataSetChanged();
        ((TextView) findViewById(R.id.route)).setText(path);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.button_ok: {
                Intent data = new Intent();
                data.putExtra("ReturnedFolderPath", currentPath);
                // The caller reads the chosen path under ReturnedFolderPath.
                setResult(2, data);
                finish();
                break;
            }
            case R.id.btn_createfolder: {
                GlobalObjRefsMgr refsMgr = GlobalObjRefsMgr.requireInstance();
                QueryUserForOneValue.QueryParams queryParam = new QueryUserForOneValue.QueryParams();
                queryParam.title = getString(R.string.button_create_folder);
                queryParam.message = getString(R.string.toast_enter_name);
                queryParam.minLength = 1;
                // The query parameters travel through the shared refs manager rather than the
                // intent. The handler receives the same params and manager, using request code
                // 65532.
                refsMgr.put("QueryUserForOneValueParams", queryParam);
                Intent intent = new Intent(getBaseContext(), QueryUserForOneValue.class);
                startTrackedActivity(intent, 65532, new CreateFolderHandler2(this, queryParam, refsMgr));
                break;
            }
            default:
                super.onClick(view);
                break;
        }
    }
}
