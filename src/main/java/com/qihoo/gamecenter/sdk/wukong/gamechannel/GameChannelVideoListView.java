/*
 * Shows one game category's videos as a list that loads page by page, under a title bar and an
 * optional download tip. Construction builds the views and sends GONE to the model's callback. It
 * then calls loadFirstPage, which asks VideoListFetcher for page 1 of 10 items; the callback shows
 * either the list or the reload view. Later pages come from loadMore, which is called by the
 * footer, by a scroll that stops near the end, and by a posted checkLoadMore after each page. The
 * fields page, hasMore and isLoadingMore carry the paging state between these calls, and the back
 * button sends VISIBLE to the callback again.
 */
package com.qihoo.gamecenter.sdk.wukong.gamechannel;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.stat.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.view.ListLoadingFooterView;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.wukong.WukongFloatManager;
import com.qihoo.gamecenter.sdk.wukong.floatview.BaseFloatViewCtrl;
import com.qihoo.gamecenter.sdk.wukong.home.HomeDataRequest.Category;
import com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.wukong.util.DrawableFactory;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.util.WukongUtils;

import java.util.List;

public class GameChannelVideoListView extends LinearLayout {

    /**
     * One listener serves both the title's back button and the download tip and tells them apart
     * by identity. A click on any other view does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back closes through the outer listener and then reverses the GONE sent in init, so
            // the receiver of the callback becomes visible again.
            if (titleView.isBackButton(v)) {
                ErrorReporter.report(getContext(), "360sdk_wukong_game_channel_back_click");
                if (listener != null) {
                    listener.onClose();
                }
                if (model != null && model.callback != null) {
                    model.callback.onVisibilityChanged(View.VISIBLE);
                }
            } else if (downloadTipView == v) {
                ErrorReporter.report(getContext(), "360sdk_wukong_game_channel_download_tip_click");
                ErrorReporter.report(getContext(), "360sdk_wukong_appdownload_common_click");
                // With no network, the click still logs both events but opens nothing.
                if (WukongUtils.isNetworkAvailable(getContext())) {
                    WukongUtils.openPageByKey(getContext(), "s1");
                }
            }
        }
    };
    private TitleView titleView;
    private GameChannelVideoListFooterView footerView;
    private FrameLayout contentLayout;
    private VideoThumbnailAdapter adapter;
    private TextView downloadTipView;
    /**
     * Receives the close and video-open events. It may be null, and every use checks for that.
     */
    private BaseFloatViewCtrl.ViewCallback listener;

    /**
     * True only after the last page held exactly 10 items and the result reported more. False
     * stops loadMore and removes the footer.
     */
    private boolean hasMore = false;
    /**
     * Set while a loadMore request is in flight. The footer, scroll and posted checks then cannot
     * send duplicate requests for the same page.
     */
    private boolean isLoadingMore = false;
    private ListView listView;
    private LoadingView loadingView;
    /**
     * Optional. Its data is used as a Category for the title and the fetch name, and its callback
     * receives visibility changes.
     */
    private BaseFloatViewCtrl.ViewEvent model;
    /**
     * Number of the next page to request. loadFirstPage resets it to 1, and it advances only after
     * a successful, non-empty result, so a failed page is requested again on retry.
     */
    private int page = 1;
    private ReloadView reloadView;

    /**
     * The first network request starts from here, so fetching begins as soon as the view is
     * created.
     */
    public GameChannelVideoListView(Context context, BaseFloatViewCtrl.ViewCallback listener, BaseFloatViewCtrl.ViewEvent model) {
        super(context);
        this.listener = listener;
        this.model = model;
        init(context);
    }

    private void init(Context context) {
        initViews(context);
        if (model != null) {
            if (model.callback != null) {
                model.callback.onVisibilityChanged(View.GONE);
            }
            if (model.data instanceof Category) {
                final Category category = (Category) model.data;
                // Initial title from the category. A non-empty category name in the first result
                // replaces it.
                titleView.setTitleText(category.cName);
            }
        }
        loadFirstPage();
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        ResourceLoader.getInstance(context).setBackgroundResource(this, 12583765);
        addView(createTitleView(context));
        // The tip row appears only when key "s1" is enabled and its config text is non-empty. The
        // show events are logged only in that case.
        if (WukongUtils.isEnabled(context, "s1")) {
            String downloadGameText = WukongUtils.getConfigValue(context, "s1");
            if (!TextUtils.isEmpty(downloadGameText)) {
                addView(createTipView(context, downloadGameText));
                ErrorReporter.report(context, "360sdk_wukong_game_channel_download_tip_show");
                ErrorReporter.report(context, "360sdk_wukong_appdownload_common_show");
            }
        }
        addView(createContentView(context));
    }

    /**
     * Stacks the loading view, reload view and list in one FrameLayout, each filling it.
     * showError, showList and showLoadingState each leave only one of them visible.
     */
    private View createContentView(Context context) {
        contentLayout = new FrameLayout(context);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(layout);
        contentLayout.addView(createLoadingView(context));
        // Retrying from the reload view restarts from page 1, not from the page that failed.
        reloadView = new ReloadView(context, new ReloadView.ReloadListener() {
            @Override
            public void onReload() {
                loadFirstPage();
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.addView(reloadView, params);
        initListView(context);
        params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(params);
        contentLayout.addView(listView);
        return contentLayout;
    }

    private View createLoadingView(Context context) {
        loadingView = new LoadingView(context);
        return loadingView;
    }

    /**
     * The message goes to reloadView.showError, which displays the panel and toasts the text.
     */
    private void showError(String msg) {
        loadingView.hide();
        listView.setVisibility(View.GONE);
        reloadView.showError(msg);
    }

    private void showList() {
        loadingView.hide();
        reloadView.hide();
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs before each first-page request. The reload view and list stay hidden until the fetch
     * callback decides which one to show.
     */
    private void showLoadingState() {
        loadingView.show();
        listView.setVisibility(View.GONE);
        reloadView.hide();
    }

    private void initListView(Context context) {
        listView = new ListView(context);
        listView.setDividerHeight(0);
        listView.setSelector(new ColorDrawable(0));
        listView.setDivider(new ColorDrawable(0));
        listView.setCacheColorHint(0);
        listView.setFooterDividersEnabled(false);
        // The footer is 40 dp tall. Its load-more callback is one of the three paths into
        // loadMore.
        footerView = new GameChannelVideoListFooterView(context,
                ViewGroup.LayoutParams.MATCH_PARENT, AppInfoUtils.dpToPx(context, 40.0F));
        footerView.setCallback(new ListLoadingFooterView.Callback() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        listView.addFooterView(footerView);
        adapter = new VideoThumbnailAdapter(context);
        adapter.setClickListener(new VideoThumbnailAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(VideoInfo info) {
                ErrorReporter.report(getContext(), "360sdk_wukong_game_channel_live_video_click");
                // A click opens the video only when the live player is supported and the network
                // is up. Otherwise only the click event is logged.
                if (WukongUtils.checkLivePlayerSupport(context)) {
                    boolean networkAvailable = WukongUtils.isNetworkAvailable(context);
                    if (networkAvailable) {
                        if (info != null && listener != null) {
                            listener.onEvent(WukongFloatManager.FloatShowType.Float_Show_GameVideo, info);
                        }
                    }
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean loadMoreNeeded = false;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // totalItemCount includes the footer. Example: 10 videos plus the footer gives 11;
                // with firstVisibleItem 5 and 5 visible, 5 + 5 + 2 = 12 > 11, so a load is marked
                // as needed.
                if (totalItemCount < firstVisibleItem + visibleItemCount + 2) {
                    loadMoreNeeded = true;
                } else {
                    loadMoreNeeded = false;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading waits for the scroll to come to rest, so a fling near the end sends one
                // request instead of one per onScroll call.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && loadMoreNeeded) {
                    loadMore();
                }
            }
        });
        // Hidden until the first page arrives; showList reveals it.
        listView.setVisibility(View.GONE);
    }

    /**
     * Horizontally centered tip text with 11 dp of vertical padding. The 12-unit size goes through
     * scaleTextSize, and three colors go to createColorStateList.
     */
    private View createTipView(Context context, String msg) {
        downloadTipView = new TextView(context);
        LayoutParams param = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER_HORIZONTAL;
        downloadTipView.setLayoutParams(param);
        downloadTipView.setIncludeFontPadding(false);
        downloadTipView.setPadding(0, AppInfoUtils.dpToPx(context, 11.0F), 0, AppInfoUtils.dpToPx(context, 11.0F));
        downloadTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.scaleTextSize(context, 12.0F));
        downloadTipView.setTextColor(DrawableFactory.createColorStateList(context, 0xff4a90e2, 0xff175daf, 0xff175daf));
        downloadTipView.setText(msg);
        downloadTipView.setOnClickListener(clickListener);
        return downloadTipView;
    }

    /**
     * A 40 dp tall bar with the menu hidden and the back button wired to the shared click
     * listener.
     */
    private View createTitleView(Context context) {
        titleView = new TitleView(context);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AppInfoUtils.dpToPx(context, 40.0F));
        titleView.setLayoutParams(layoutParams);
        titleView.setBackVisible(true);
        titleView.setMenuVisible(false);
        titleView.setBackClickListener(clickListener);
        return titleView;
    }

    /**
     * Clears the adapter and resets page to 1 before the request. The fixed page size of 10 also
     * decides hasMore below.
     */
    private void loadFirstPage() {
        showLoadingState();
        page = 1;
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        // The name stays empty when the model data is not a Category.
        String eName = "";
        if (model != null && model.data instanceof Category) {
            final Category category = (Category) model.data;
            eName = category.eName;
        }
        VideoListFetcher.fetchVideoListAsync(getContext(), page, 10,
                eName, "person_num", new VideoListFetcher.OnVideoListListener() {
                    @Override
                    public void onResult(VideoListFetcher.VideoListResult result) {
                        if (result != null && result.isSuccess()) {
                            if (!TextUtils.isEmpty(result.getCategory())) {
                                titleView.setTitleText(result.getCategory());
                            }
                            List<VideoInfo> ll = result.getVideos();
                            // A successful but empty first page goes to the reload view as an
                            // error instead of showing an empty list.
                            if (ll == null || ll.isEmpty()) {
                                showError("暂时没有任何视频，请稍后再试~");
                            } else {
                                int size = ll.size();
                                // After the first page, page becomes 2, ready for loadMore.
                                page++;
                                adapter.setItems(result.getVideos());
                                adapter.notifyDataSetChanged();
                                showList();
                                // A short page ends paging even if the result says more. For
                                // example, 7 items sets hasMore to false. Only a full page of 10
                                // defers to result.hasMore().
                                if (size != 10) {
                                    hasMore = false;
                                } else {
                                    hasMore = result.hasMore();
                                }
                                if (!hasMore) {
                                    // Removing the footer also removes its load-more trigger.
                                    listView.removeFooterView(footerView);
                                } else {
                                    // 第一次列表数据显示后，手动触发列表滚动来检测是否需要加载更多数据
                                    Handler handler = getHandler();
                                    // The post lets checkLoadMore run after the list has laid out
                                    // the new rows. getHandler returns null when the view is not
                                    // attached; the check is then skipped, leaving only the scroll
                                    // and footer triggers.
                                    if (handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                checkLoadMore();
                                            }
                                        });
                                    }
                                }
                            }
                        } else {
                            // A null result shows the message without details. Otherwise the error
                            // code and message are added on a new line inside parentheses.
                            String detail = result != null
                                    ? "\n（" + result.getErrorCode() + " " + result.getErrorMsg() + "）" : "";
                            showError("请求失败，请稍后再试~" + detail);
                        }
                    }
                });
    }

    /**
     * Covers a page too short to fill the screen, where no scroll ever happens. Example: 10 videos
     * plus the footer gives a count of 11; a last visible position of 8 gives 9 + 2 = 11 >= 11, so
     * the next page is requested.
     */
    private void checkLoadMore() {
        int lastVPos = listView.getLastVisiblePosition();
        int total = listView.getCount();
        WukongLog.info("GameChannelVideoListView", "load data lastVPos = ", lastVPos, " total = ", total);
        if ((lastVPos + 1) + 2 >= total) {
            loadMore();
        }
    }

    private void loadMore() {
        // Does nothing when no more pages remain or a request is already in flight.
        if (hasMore && !isLoadingMore) {
            // When offline, the footer shows retry without setting isLoadingMore and without
            // sending a request.
            if (!HttpParams2.isNetworkConnected(getContext())) {
                footerView.showRetry();
                return;
            }
            footerView.showLoading();
            isLoadingMore = true;
            String eName = "";
            if (model != null && model.data instanceof Category) {
                final Category category = (Category) model.data;
                eName = category.eName;
            }
            VideoListFetcher.fetchVideoListAsync(getContext(), page, 10, eName,
                    "person_num", new VideoListFetcher.OnVideoListListener() {
                        @Override
                        public void onResult(VideoListFetcher.VideoListResult result) {
                            // Cleared first so that any outcome, failure included, allows another
                            // attempt.
                            isLoadingMore = false;
                            if (result != null && result.isSuccess()) {
                                List<VideoInfo> ll = result.getVideos();
                                if (ll != null && ll.size() > 0) {
                                    int size = ll.size();
                                    page++;
                                    // Appends to the rows already shown instead of replacing them.
                                    adapter.addItems(ll);
                                    adapter.notifyDataSetChanged();
                                    if (size != 10) {
                                        hasMore = false;
                                    } else {
                                        hasMore = result.hasMore();
                                    }
                                    if (hasMore) {
                                        // 手动触发列表滚动来检测是否需要加载更多数据
                                        Handler handler = getHandler();
                                        if (handler != null) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    checkLoadMore();
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    // A successful but empty page ends paging.
                                    hasMore = false;
                                }
                                if (!hasMore) {
                                    listView.removeFooterView(footerView);
                                }
                            } else {
                                // On failure, page and hasMore stay unchanged, so a retry requests
                                // the same page again.
                                footerView.showRetry();
                            }
                        }
                    });
        }
    }
}
