/*
 * Action grid offering three choices: new project, open project and open report.
 */
package com.bratania.project.cubesp.sfs;

import android.os.Bundle;

import com.bratania.CAD.ListAddHelper;
import com.bratania.cube.CoordSystemInfo;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.v5.R;

import java.util.ArrayList;

public class NewOrOpenFragment extends ActionGridFragment
{
    @Override
    protected ArrayList<CoordSystemInfo> getActionItems()
    {
        ArrayList<CoordSystemInfo> siList = new ArrayList<>();
        CoordSystemInfo si;

        // The CoordSystemInfo fields serve as menu slots: fitState holds the action id, mode the
        // label string and zone the icon drawable.
        si = new CoordSystemInfo();
        si.fitState = MenuItemType.id_sfs_btn_newprj;
        si.mode = R.string.cubesp_sfs_newprj;
        si.zone = R.drawable.sfs_newproject;
        // si is reassigned to the object addItem returns, and the next entry's fields are set on
        // it; the last entry is added with a plain add.
        si = ListAddHelper.addItem(siList, si);

        si.fitState = MenuItemType.id_sfs_btn_openprj;
        si.mode = R.string.cubesp_sfs_openprj;
        si.zone = R.drawable.sfs_openproject;
        si = ListAddHelper.addItem(siList, si);

        si.fitState = MenuItemType.id_sfs_btn_openreport;
        si.mode = R.string.cubesp_sfs_openreport;
        si.zone = R.drawable.sfs_openreport;
        siList.add(si);

        return siList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public boolean consumeBack(boolean touched)
    {
        // Every back press is reported as consumed.
        return true;
    }
}
