/*
 * Pages a fixed list of ready-made views, where each page object is the view itself. Each view is
 * added to the container on instantiate and removed on destroy, so page lookup is a plain identity
 * check.
 */
package com.dalsara.box.h3box.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdaper extends PagerAdapter {
    private List<View> viewList;

    public ViewPagerAdaper(List<View> mViewList) {
        viewList = mViewList;
    }

    @Override
    public int getCount() {
        // The list passed to the constructor must not be null.
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each view can have only one parent, so a view must not already be attached elsewhere
        // when its page is instantiated.
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewList.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page has an empty title.
        return "";
    }

}
