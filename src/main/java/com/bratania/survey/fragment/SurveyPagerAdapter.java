/*
 * Pages through a list of fragments supplied by the caller, with the same page count in every
 * mode. instantiateItem replaces any fragment the FragmentManager hands back that is not the
 * list's own instance at that position, so the pager shows the caller's objects. getItem and the
 * two typed getters cast the list entries to the record or survey fragment type.
 */
package com.bratania.survey.fragment;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class SurveyPagerAdapter extends FragmentPagerAdapter
{
    /**
     * Same manager passed to the superclass, kept here for the replacement transactions.
     */
    FragmentManager fragmentManager;

    public SurveyPagerAdapter(FragmentManager fm, List fragments, int mode) {
        super(fm);
        this.mode = mode;
        this.fragments = fragments;
        this.fragmentManager=fm;
    }


    /**
     * Raw list from the constructor; its size gives the page count and its order the page
     * positions.
     */
    private List<Fragment> fragments;
    // 0 holds record point pages, any other value survey pages
    public final int mode;


    @Override
    public int getCount(){
        // Every mode returns the list size.
        switch( mode ) {
            case 0:
                return this.fragments.size();

            case 1:
                return this.fragments.size();

        }
        return this.fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        switch( mode ) {
            case 0:
            {
                // The superclass may return a fragment it found in the manager under its own tag,
                // for example one restored after the activity is recreated, rather than the list
                // entry.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                String tag = fragment.getTag();

                // When the instances differ, the found fragment is removed and the list entry is
                // added under the same tag in one transaction, so later lookups by that tag reach
                // the list entry.
                if (!fragment.equals(fragments.get(position))) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(fragment);

                    fragment = fragments.get(position);
                    transaction.add(container.getId(), fragment, tag);
                    transaction.attach(fragment);
                    // commitAllowingStateLoss lets the swap go ahead even after the host saved its
                    // state, though the change is then not part of that saved state.
                    transaction.commitAllowingStateLoss();
                }
                return fragment;
            }

            case 1:
            {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                String tag = fragment.getTag();

                if (!fragment.equals(fragments.get(position))) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(fragment);

                    fragment = fragments.get(position);
                    transaction.add(container.getId(), fragment, tag);
                    transaction.attach(fragment);
                    transaction.commitAllowingStateLoss();
                }
                return fragment;
            }

        }

        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        String tag = fragment.getTag();

        if (!fragment.equals(fragments.get(position))) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);

            fragment = fragments.get(position);
            transaction.add(container.getId(), fragment, tag);
            transaction.attach(fragment);
            transaction.commitAllowingStateLoss();
        }
        return fragment;
    }

    @Override
    public Fragment getItem(int i) {
        switch( mode ) {
            case 0:
                // Mode 0 casts to AbstractRecordPointFragment; a list entry of another type throws
                // ClassCastException.
                return (AbstractRecordPointFragment) this.fragments.get(i);

            case 1:
                return (AbstractPointFragment)this.fragments.get(i);
        }
        return (AbstractPointFragment) this.fragments.get(i);
    }

    /**
     * Casts without checking the mode, so callers must know which kind of fragment sits at
     * position i.
     */
    public AbstractRecordPointFragment getTeltanexFragment(int i) {
        return (AbstractRecordPointFragment) this.fragments.get(i);
    }

    public AbstractPointFragment getSurveyFragment(int i) {
        return (AbstractPointFragment)this.fragments.get(i);
    }


}
