/*
 * Keeps the tabs and pages in step and creates each page's fragment once. The constructor makes
 * this object the pager's adapter and the listener of both widgets. addTab appends the class, its
 * arguments and an empty tab. instantiateItem finds the fragment by its tag in the support or
 * framework manager and adds it only when it is absent. destroyItem removes nothing, so each page
 * keeps its fragment.
 */
package com.zalvazo.afirewall.inapp.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * Joins a TabHost to a ViewPager: each tab is a page holding a fragment of the given class, a
 * support or a framework one, made with the given arguments. Selecting a tab turns to its page and
 * turning a page selects its tab.
 */
public class TabsAdapter extends PagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
    private final FragmentActivity mActivity;
    private final TabHost mTabHost;
    private final ViewPager mViewPager;
    /**
     * Kept in the order of the TabHost's tabs, so page i of the pager is tab i.
     */
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

    static final class TabInfo {
        private final Class<?> clss;
        private final Bundle args;

        TabInfo(Class<?> clss, Bundle args) {
            this.clss = clss;
            this.args = args;
        }
    }

    /**
     * The tab itself shows nothing: its page in the ViewPager is the content.
     */
    static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            return new View(mContext);
        }
    }

    public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
        mActivity = activity;
        mTabHost = tabHost;
        mViewPager = pager;
        mTabHost.setOnTabChangedListener(this);
        mViewPager.setAdapter(this);
        mViewPager.setOnPageChangeListener(this);
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new DummyTabFactory(mActivity));
        mTabs.add(new TabInfo(clss, args));
        mTabHost.addTab(tabSpec);
        // Every page stays alive, so no fragment is made twice.
        mViewPager.setOffscreenPageLimit(mTabs.size());
        // Without this call the pager does not learn the new count.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TabInfo info = mTabs.get(position);
        // The tag depends only on the container and the position, for example "tab:<id>:2" for the
        // third page. After the activity is recreated the manager's restored fragment is found
        // again, and no second one is added.
        String tag = "tab:" + container.getId() + ":" + position;
        // Support-library classes go to the support manager; any other class is made as a
        // framework fragment.
        if (Fragment.class.isAssignableFrom(info.clss)) {
            Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment == null) {
                fragment = Fragment.instantiate(mActivity, info.clss.getName(), info.args);
                // Committed at once, so the fragment is added before the pager calls
                // isViewFromObject.
                mActivity.getSupportFragmentManager().beginTransaction()
                        .add(container.getId(), fragment, tag).commitNowAllowingStateLoss();
            }
            return fragment;
        }
        android.app.Fragment fragment = mActivity.getFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            fragment = android.app.Fragment.instantiate(mActivity, info.clss.getName(), info.args);
            mActivity.getFragmentManager().beginTransaction().add(container.getId(), fragment, tag)
                    .commitAllowingStateLoss();
            // The framework commit is queued; running the pending transactions adds the fragment
            // at once, as in the support branch.
            mActivity.getFragmentManager().executePendingTransactions();
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (object instanceof Fragment ? ((Fragment) object).getView() : ((android.app.Fragment) object).getView());
    }

    @Override
    public void onTabChanged(String tabId) {
        // Turning the pager calls onPageSelected, which sets this same tab again. The TabHost
        // skips an index it already shows, and that ends the exchange.
        mViewPager.setCurrentItem(mTabHost.getCurrentTab());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Swiping selects the tab, which calls onTabChanged; the pager is already on that item, so
        // it does not report the page again.
        mTabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
