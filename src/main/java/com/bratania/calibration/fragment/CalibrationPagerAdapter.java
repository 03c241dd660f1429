package com.bratania.calibration.fragment;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class CalibrationPagerAdapter extends FragmentPagerAdapter  {
    private List<BaseCalibrationFragment> pages;
    FragmentManager fm;
    
    public CalibrationPagerAdapter(FragmentManager fm,
                               List<BaseCalibrationFragment> fragments) {
        super(fm);
        this.pages= fragments;
        this.fm=fm;
    }
    @Override
    public int getCount()  {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }
    /**
     * Get one page
     * @param index the page index, start from 0
     * @return one page of this adapter
     */
    public BaseCalibrationFragment getPage(int index) {
        return pages.get(index);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        FragmentTransaction trans;
        String tag=fragment.getTag();
        if (!fragment.equals(pages.get(position))) {
            trans = fm.beginTransaction();
            trans.remove(fragment);
            fragment = pages.get(position);
            trans.add(container.getId(), fragment,tag);
            trans.show(fragment);
            trans.commit();
        }
        return fragment;
    }
}
