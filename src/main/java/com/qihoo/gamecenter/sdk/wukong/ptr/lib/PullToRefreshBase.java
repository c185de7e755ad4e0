package com.qihoo.gamecenter.sdk.wukong.ptr.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

/**
 * 下拉刷新：内容视图在顶部时，向下拖过阈值再松手即触发onRefresh，直到onRefreshComplete。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** 下拉刷新模式。 */
    public static final int MODE_PULL_DOWN_TO_REFRESH = 1;

    private final T refreshableView;
    private final int touchSlop;
    private final int threshold;
    private OnRefreshListener listener;
    private boolean refreshing = false;
    private boolean dragging = false;
    private float downY;

    public PullToRefreshBase(Context context) {
        super(context);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = AppInfoUtils.dpToPx(context, 60);
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    /** 内容已在顶部，可以下拉。 */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public int getMode() {
        return MODE_PULL_DOWN_TO_REFRESH;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void onRefreshComplete() {
        refreshing = false;
    }

    public final void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return trackPull(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackPull(event);
        return true;
    }

    private boolean trackPull(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && isReadyForPull() && event.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && event.getY() - downY >= threshold) {
                    refreshing = true;
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }
}
