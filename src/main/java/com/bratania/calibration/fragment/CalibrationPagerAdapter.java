package com.bratania.calibration.fragment;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.a0;
import androidx.fragment.app.x;

import java.util.List;

public class CalibrationPagerAdapter extends x  {
    private List<BaseCalibrationFragment> pages;
    FragmentManager fm;
    
    public CalibrationPagerAdapter(FragmentManager fm,
                               List<BaseCalibrationFragment> fragments) {
        super(fm);
        this.pages= fragments;
        this.fm=fm;
    }
    @Override
    public int c()  {
        return pages.size();
    }

    @Override
    public Fragment l(int position) {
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
    public Object d(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.d(container, position);
        a0 trans;
        String tag=fragment.getTag();
        if (!fragment.equals(pages.get(position))) {
            trans = fm.h();
            trans.n(fragment);
            fragment = pages.get(position);
            trans.c(container.getId(), fragment,tag);
            trans.f(fragment);
            trans.h();
        }
        return fragment;
    }
}
