package com.qihoo.gamecenter.sdk.wukong.ptr.external;

import android.content.Context;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.wukong.home.MyListView;
import com.qihoo.gamecenter.sdk.wukong.ptr.lib.PullToRefreshBase;

/**
 * 可下拉刷新的MyListView。
 */
public class RefreshableMyListView extends PullToRefreshBase<ListView> {

    public RefreshableMyListView(Context context) {
        super(context);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new MyListView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = getRefreshableView();
        return list.getFirstVisiblePosition() == 0
                && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
    }
}
