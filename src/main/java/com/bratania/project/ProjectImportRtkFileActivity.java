/*
 * Lets the user pick an .RTK text file and a new data file name, then replays the file's
 * statements into the project database. onClick handles the buttons wired up in onCreate. The
 * browse button opens a file browser whose result reaches ImportRtkFilePathHandler under request
 * code 1. The OK button checks that both fields are filled and that the name is not already taken.
 * It then creates the data file through ProjectManager and calls importRtkFile. If the name is
 * taken, a dialog hands the decision to ImportRtkConfirmListener and ImportRtkCancelListener.
 */
package com.bratania.project;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.cube.v5.R;

import app.activity.AppHelper;
import app.project.MainController;
import filter.FileFilterUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ProjectImportRtkFileActivity extends GeoBaseActivity {

    /**
     * Filled from the path text view when OK is pressed, before either the import or the overwrite
     * dialog runs; it is package-visible.
     */
    String rtkFilePath;
    /**
     * Typed name plus the suffix from AppHelper.getPdName(true); this is the form compared against
     * the existing data file names.
     */
    String fullDataFileName;

    /**
     * Reads the file line by line and buffers the lines until the buffered text contains a ';',
     * then executes the whole buffer as one statement. For example, the lines "INSERT INTO t" and
     * "VALUES(1);" run as "INSERT INTO t\nVALUES(1);". Text after the last ';' is never executed.
     */
    final void importRtkFile(String path) {
        // An empty or missing path returns without calling finish, so the screen stays open.
        if(path.isEmpty())return;
        if(!ch.qos.logback.core.rolling.PathCheck.exists(path)) return;
        try {
            FileInputStream fin = new FileInputStream(path);
            InputStreamReader reader = new InputStreamReader(fin);
            BufferedReader buffReader = new BufferedReader(reader);
            String strTmp = "";
            String tmp = "";
            while ((strTmp = buffReader.readLine())!=null)
            {
                String statement = tmp + strTmp;
                // A ';' anywhere in the buffered text ends the statement, not only one at the end
                // of a line.
                if(statement.contains(";")) {
                    try {
                        // A statement that throws is skipped silently, and the buffer is still
                        // reset, so the import goes on with the next line.
                        MainController.getInstance().getDatabase().execute(statement);
                    }catch (Exception ex){}
                    tmp = "";
                } else {
                    // readLine strips line endings, so the newline is put back to keep multi-line
                    // statements intact.
                    tmp = statement + "\n";
                }
            }
            buffReader.close();
            reader.close();
            fin.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after a full read and also after an I/O error, so the activity closes either
        // way.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.button_back:
                finish();
                break;

            case R.id.btn_Open_RTKFile:
            {
                // The browser starts at the project's input path and lists only *.RTK files; the
                // chosen path comes back through the tracked handler.
                Intent intent = new Intent(this,BrowseForFileActivity.class);
                ArrayList<String> fileFormatList1;
                fileFormatList1 = FileFilterUtils.buildFilterList("*.RTK");
                intent.putExtra("RootPath", ProjectManager.getInstance().getInputPath());
                intent.putStringArrayListExtra("FileFormatList", fileFormatList1);
                startTrackedActivity(intent,1, new ImportRtkFilePathHandler(this));
                break;
            }

            case R.id.button_ok:
            {
                String datafileName;
                // Validation order is name first, then RTK path; each empty field shows its own
                // toast and stops.
                datafileName = readText(R.id.editText_DatafileName);

                if (datafileName.isEmpty()) {
                    showToastResource(R.string.toast_input_datafile_name, Toast.LENGTH_SHORT, false);
                }
                else {
                    rtkFilePath = readText(R.id.textView_RTK_File_Path);
                    if (rtkFilePath.isEmpty())
                    {
                        showToastResource(R.string.toast_select_backup_file, Toast.LENGTH_SHORT, false);
                    }
                    else
                    {
                        boolean isNewDataFile;
                        fullDataFileName = datafileName + AppHelper.getPdName(true);
                        isNewDataFile = true;
                        List<String> allDataFileName = ProjectManager.getInstance().listDataFileNames();
                        // whether the list contains this name
                        for(int i = 0; i<allDataFileName.size(); ++i)
                        {
                            if(allDataFileName.get(i).equalsIgnoreCase(fullDataFileName))
                            {
                                isNewDataFile = false;
                            }
                        }
                        if(isNewDataFile)
                        {
                            // The data file is created before the statements are replayed, so
                            // importRtkFile runs against the new file's database.
                            ProjectManager.getInstance().importProject(datafileName, null, null);
                            importRtkFile(rtkFilePath);
                        }
                        else
                        {
                            // Nothing is imported on this path; whatever happens next is up to the
                            // confirm and cancel listeners.
                            new AlertDialog.Builder(this).setIcon(R.drawable.menu_icon_3_pressed)
                                    .setTitle(R.string.dialog_prompt)
                                    .setMessage(R.string.dialog_message_datafile_exists)
                                    .setPositiveButton(R.string.button_ok,new ImportRtkConfirmListener(this))
                                    .setNegativeButton(R.string.button_cancel, new ImportRtkCancelListener(this))
                                    .show();
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three buttons send their clicks to this activity's onClick.
        setContentView(R.layout.activity_import_rtk_file);
        ((Button)findViewById(R.id.btn_Open_RTKFile)).setOnClickListener(this);
        ((Button)findViewById(R.id.button_ok)).setOnClickListener(this);
        ((Button)findViewById(R.id.button_back)).setOnClickListener(this);
    }
}
