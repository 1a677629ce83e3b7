package com.zalrafen.myndyou.view.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The sign-up pages, in list order.
 */
public class SignUpPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> mFragments;

    public SignUpPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
