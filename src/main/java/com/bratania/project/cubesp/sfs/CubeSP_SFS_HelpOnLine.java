/*
 * Activity that lists manual chapters in an expandable list, each group holding one child row.
 * When the SfsManualIndex singleton is not loaded it shows nine placeholder groups built from
 * paragraphNames and contentRows; otherwise it shows one group per loaded chapter title with a
 * fixed prompt as the child. Group and child rows map the NAME key to their text views, and clicks
 * go to separate listener classes that receive this activity. The back and close buttons both
 * finish the activity.
 */
package com.bratania.project.cubesp.sfs;

import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CubeSP_SFS_HelpOnLine extends GeoBaseActivity {
    /**
     * paragraphNames and contentRows are read with the same index, so contentRows needs at least
     * as many rows as there are names or the placeholder loop throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] paragraphNames = new String[] { "Paragraph1" , "Paragraph2", "Paragraph3", "Paragraph4", "Paragraph5",
    "Paragraph6", "Paragraph7", "Paragraph8", "Paragraph9"};
    String[][] contentRows = new String[][] {
            {"Contents par1", "InitFieldPreparation.pdf"},
            {"Contents par2", "InitFieldPreparation.pdf"},
            {"Contents par3", "InitFieldPreparation.pdf"},
            {"Contents par4", "InitFieldPreparation.pdf"},
            {"Contents par5", "InitFieldPreparation.pdf"},
            {"Contents par6", "InitFieldPreparation.pdf"},
            {"Contents par7", "InitFieldPreparation.pdf"},
            {"Contents par8", "InitFieldPreparation.pdf"},
            {"Contents par9", "InitFieldPreparation.pdf"}
    };

    /**
     * Shared chapter index; its loaded flag decides between placeholder and real chapters.
     */
    protected SfsManualIndex manualIndex;

    @BindView(R.id.expListView)
    ExpandableListView explv_UserManual;

    /**
     * Marked optional because the back button may be missing from the layout; the binding then
     * attaches no listener.
     */
    @OnClick
    @Optional
    public void onButtonBack() {
        finish();
    }

    @OnClick
    public void onButtonClose()
    {
        finish();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate( savedInstanceState );
        setContentView(R.layout.cubesp_sfs_activity_helponline);
        // Must follow setContentView so the list view and buttons exist when binding looks them
        // up.
        ButterKnife.bind(this, this.getWindow().getDecorView());

        manualIndex =  SfsManualIndex.getInstance();

        ArrayList<HashMap<String, String>> chapterList = new ArrayList();
        ArrayList<ArrayList<HashMap<String, String>>> paragraphList = new ArrayList();
        // Placeholder path: group i gets paragraphNames[i], and its single child gets the first
        // column of contentRows[i].
        if (!manualIndex.loaded) {
            for (int i = 0; i < paragraphNames.length; i++) {
                HashMap<String, String> expfile1 = new HashMap<String, String>();
                chapterList.add(expfile1);
                expfile1.put("NAME", paragraphNames[i]);

                ArrayList<HashMap<String, String>> paragraph = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> results = new HashMap<String, String>();
                paragraph.add(results);
                results.put("NAME", contentRows[i][0]);
                paragraphList.add(paragraph);
            }
        }else {
            // Real path: one group per chapter title, each with the same single prompt child.
            for (String chapter: manualIndex.chapterTitles) {
                HashMap<String, String> expfile1 = new HashMap<String, String>();
                chapterList.add(expfile1);
                expfile1.put("NAME", chapter);

                ArrayList<HashMap<String, String>> paragraph = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> results = new HashMap<String, String>();
                paragraph.add(results);
                results.put("NAME", "Press to open manual paragraph");
                paragraphList.add(paragraph);
            }
        }
        // Group and child maps both use the NAME key, shown in R.id.heading and R.id.childItem.
        String[] groupFrom = new String[] {"NAME"};
        int[] groupTo = new int[] {R.id.heading};

        String[] childFrom = new String[] {"NAME"};
        int[] childTo = new int[] {R.id.childItem};

        // The adapter pairs chapterList and paragraphList by index, so both lists are filled in
        // the same loop to stay aligned.
        SimpleExpandableListAdapter filterslist = new SimpleExpandableListAdapter(
                this, chapterList, R.layout.cubesp_sfs_activity_helponline_groupitems, groupFrom, groupTo, paragraphList,
                R.layout.cubesp_sfs_activity_helponline_childitems,childFrom,childTo);

        explv_UserManual.setAdapter(filterslist);
        // The listeners receive the activity so they can act on it when a group or child is
        // clicked.
        explv_UserManual.setOnGroupClickListener(new HelpGroupClickListener(this));
        explv_UserManual.setOnChildClickListener(new HelpChildClickListener(this));
    }
}
