/*
 * Action grid for starting a project in one of three ways: from a server, from USB, or with a free
 * layout.
 */
package com.bratania.project.cubesp.sfs;

import android.os.Bundle;

import com.bratania.CAD.ListAddHelper;
import com.bratania.cube.CoordSystemInfo;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.v5.R;

import java.util.ArrayList;

public class NewProjectFragment extends ActionGridFragment
{
    @Override
    protected ArrayList<CoordSystemInfo> getActionItems()
    {
        ArrayList<CoordSystemInfo> siList = new ArrayList<>();
        CoordSystemInfo si;

        // fitState carries the action id, mode the label string and zone the icon, as in the other
        // action grids.
        si = new CoordSystemInfo();
        si.fitState = MenuItemType.id_sfs_btn_newprj_server;
        si.mode = R.string.cubesp_sfs_newprj_server;
        si.zone = R.drawable.sfs_newprj_server;
        // The next entry is filled on the object addItem returns; the last one goes in with a
        // plain add.
        si = ListAddHelper.addItem(siList, si);

        si.fitState = MenuItemType.id_sfs_btn_newprj_usb;
        si.mode = R.string.cubesp_sfs_newprj_usb;
        si.zone = R.drawable.sfs_newprj_usb;
        si = ListAddHelper.addItem(siList, si);

        si.fitState = MenuItemType.id_sfs_btn_newprj_freelayout;
        si.mode = R.string.cubesp_sfs_newprj_freelayout;
        si.zone = R.drawable.sfs_newprj_freelayout;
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
        // Returns true for every back press, so this screen always claims the back event.
        return true;
    }
}
