/*
 * Supplies a ViewPager with fragments from a list given at construction. getCount returns 0 for a
 * null list. getItem returns null for a null list or for any position outside 0 to size minus one.
 */
package com.drasalor.tdwt.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.drasalor.tdwt.base.BaseFragment;

import java.util.List;

/**
 * 功能描述：Fragment页面适配器
 */
public class AppFragmentPageAdapter extends FragmentPagerAdapter {

    /**
     * Holds the caller's list reference rather than a copy.
     */
    private List<BaseFragment> fragments = null;

    public AppFragmentPageAdapter(FragmentManager fm, List<BaseFragment> listFragments) {
        super(fm);
        this.fragments = listFragments;
    }

    /**
     * 方法描述：FragmentPagerAdapter抽象方法 这个方法返回指定位置的Fragment
     *
     * @param position int
     * @return Fragment
     */
    @Override
    public Fragment getItem(int position) {
        return fragments == null ? null : (position < 0
                || position >= fragments.size() ? null : this.fragments
                .get(position));
    }

    /**
     * 方法描述：FragmentPagerAdapter抽象方法 这个方法告诉viewpager总共有多少个Fragment
     *
     * @return int
     */
    @Override
    public int getCount() {
        return fragments == null ? 0 : this.fragments.size();
    }
}
