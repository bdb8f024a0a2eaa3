/*
 * Feeds a fixed list of pre-built views to a ViewPager. Each page's key object is the view itself:
 * instantiateItem attaches the view for a position, destroyItem detaches it, and isViewFromObject
 * matches the two by identity. No page state is saved or restored.
 */
package com.dalsaria.myapp.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * 必须复写的几个方法，其中destroyItem()和instantiateItem()做出现销毁的控制，分别对应了创建和删除两个动作
 */
public class ViewListPagerAdapter extends PagerAdapter {
    /**
     * The list is stored as given, not copied. Changing it without notifying the adapter leaves
     * the pager's page count out of step with getCount.
     */
    public List<View> views;

    // 构造方法，参数是要显示的页面views
    public ViewListPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();// 得到页面的个数
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position), 0);
        // Returning the same view instance as the key is what lets isViewFromObject work with ==.
        return views.get(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }


    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
