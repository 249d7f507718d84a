/*
 * Pages a list of prebuilt GridViews in a ViewPager. instantiateItem adds the page's GridView to
 * the container and returns that same view as the page key, so isViewFromObject compares by
 * identity. destroyItem removes the view so that it can be added again later.
 */
package com.drasalor.tdwt.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

public class EmojiPageAdapter extends PagerAdapter {

    private List<GridView> pages;
    public EmojiPageAdapter(List<GridView> pages) {
        this.pages=pages;
    }

    @Override
    public int getCount() {
        return pages!=null&&pages.size()>0?pages.size():0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((GridView) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){
        return addPage(container,position);
    }

    public GridView addPage(ViewGroup container,int position){
        GridView view = pages.get(position);
        container.addView(view);
        return view;
    }
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as changed, so notifyDataSetChanged makes the pager
        // destroy and re-add all pages.
        return POSITION_NONE;
    }
}
