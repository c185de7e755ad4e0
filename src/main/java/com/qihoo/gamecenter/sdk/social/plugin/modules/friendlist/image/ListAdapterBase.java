package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.image;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * 按滚动状态加载图片的列表适配器：作为列表的OnScrollListener，滚动时告诉子类状态，停下时预加载可见的行。
 */
public abstract class ListAdapterBase extends BaseAdapter implements AbsListView.OnScrollListener {

	public abstract void setScrollState(int state);

	public abstract void preloadVisible(AbsListView view);

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		setScrollState(state);
		if (state == SCROLL_STATE_IDLE) {
			preloadVisible(view);
		}
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
	}
}
