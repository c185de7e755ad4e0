/*
 * Serves a fixed list of prebuilt page views to a ViewPager. Each view is added to the pager when
 * needed and removed when released, but stays in the list for reuse. Each page's key object is its
 * own view, which is why isViewFromObject compares by identity.
 */
package com.qihoo.gamecenter.sdk.wukong.home.banner;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
	private final String tag = "BannerPagerAdapter";
	private List items = new ArrayList();

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	
	public void addItem(View item) {
		if (item != null) {
			items.add(item);
		}
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(View arg0, int arg1) {
		WukongLog.info(tag, "instantiateItem arg0=" + arg0 + ", arg1=" + arg1);
		
		// Positions outside the list produce no view and a null key.
		if (arg1 >= 0 && arg1 < items.size()) {
			((ViewPager)arg0).addView((View)items.get(arg1), 0);
			return items.get(arg1);
		}
		
		return null;
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		WukongLog.info(tag, "destroyItem arg0=" + arg0 + ", arg1=" + arg1);
		
		if (arg1 >= 0 && arg1 < items.size()) {
			((ViewPager)arg0).removeView((View)items.get(arg1));
		}
	}
}
