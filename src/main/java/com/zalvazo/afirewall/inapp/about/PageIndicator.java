/*
 * Contract for a view that follows a ViewPager's pages, attached through setViewPager and passing
 * page changes on to another listener.
 */
package com.zalvazo.afirewall.inapp.about;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);

	void setViewPager(ViewPager view, int initialPosition);

	void notifyDataSetChanged();

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void setCurrentItem(int item);
}
