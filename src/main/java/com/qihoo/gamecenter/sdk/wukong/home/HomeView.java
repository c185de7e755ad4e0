/*
 * Hosts the home panel: a framed vertical column holding a title, a pull-to-refresh list, a
 * loading view and a reload view, with a close button pinned top-right over it. init builds these
 * children and then calls loadData. The loadData callback either renders banners and category rows
 * into the list or shows an error. showLoading, showError and showContent switch which of the
 * lower three views is visible. renderHome flattens each category into a header row followed by
 * rows of two videos for HomeItemAdapter. The ViewCallback passed at construction goes to the
 * banner, the adapter and the close button, and destroy releases the banner.
 */
package com.qihoo.gamecenter.sdk.wukong.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.stat.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.wukong.floatview.BaseFloatViewCtrl.ViewCallback;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.LoadingView;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.ReloadView;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.VideoInfo;
import com.qihoo.gamecenter.sdk.wukong.home.banner.Banner;
import com.qihoo.gamecenter.sdk.wukong.ptr.external.RefreshableMyListView;
import com.qihoo.gamecenter.sdk.wukong.ptr.lib.PullToRefreshBase;
import com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;

import java.util.ArrayList;
import java.util.List;

public class HomeView extends FrameLayout {

    /**
     * The current list header, kept so that a later render can remove it before adding a new one.
     */
    private Banner banner = null;

    private ViewCallback listener = null;
    private LoadingView loadingView = null;
    private ReloadView reloadView = null;
    private RefreshableMyListView refreshList = null;
    private ListView listView = null;
    private int closeSize = 0;// size of the close button

    /**
     * Builds nothing on its own: without init, listView stays null, so loadData and renderHome
     * return at once.
     */
    public HomeView(Context context) {
        super(context);
    }

    /**
     * init runs after listener is stored, so the close button and the first load already use it.
     */
    public HomeView(Context context, ViewCallback listener) {
        this(context);
        this.listener = listener;
        init();
    }

    private View createCloseButton() {
        final Context context = getContext();
        if (context == null) {
            return null;
        }

        ImageView button = new ImageView(context);

        // A closeSize square in the top-right corner; init sets closeSize before this runs.
        button.setLayoutParams(new FrameLayout.LayoutParams(closeSize, closeSize, Gravity.RIGHT | Gravity.TOP));

        ResourceLoader.getInstance(context).setImageStateResources(button,
                ResourceLoader.R.drawable.wukong_btn_close,
                ResourceLoader.R.drawable.wukong_btn_close_down,
                ResourceLoader.R.drawable.wukong_btn_close);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ErrorReporter.report(context, "360sdk_wukong_homepage_click_close");
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        return button;
    }

    /**
     * Returns early without a list. Banners and categories are applied independently: an empty
     * banner list keeps the old header, and an empty category list keeps the old adapter.
     */
    protected void renderHome(HomeDataRequest.HomeData data) {

        final Context context = getContext();
        if (context == null || data == null || listView == null) {
            return;
        }

        if (data.banners != null && data.banners.size() > 0) {
            if (banner != null) {
                // The old banner is removed first so that a refresh does not stack a second header
                // above it.
                listView.removeHeaderView(banner);
            }
            banner = new Banner(context, data.banners, listener);
            listView.addHeaderView(banner);
        }

        if (data.categories != null && data.categories.size() > 0) {
            ArrayList items = new ArrayList();
            for (HomeDataRequest.Category category : (List<HomeDataRequest.Category>) data.categories) {

                // A category whose items are null gets no rows at all, not even a header. A
                // category with an empty list still gets its header row.
                if (category == null || category.items == null) {
                    continue;
                }

                HomeItemAdapter.HomeRowData item;

                // title row of the category
                item = new HomeItemAdapter.HomeRowData();
                item.group = category;
                items.add(item);

                // videos of the category, two per row
                item = null;
                for (VideoInfo video : (List<VideoInfo>) category.items) {

                    if (video == null) {
                        continue;
                    }

                    if (item == null) {
                        item = new HomeItemAdapter.HomeRowData();
                    }

                    // Videos are paired in order. For A,B,C,D,E the rows are (A,B), (C,D) and then
                    // (E,null), which is added after the loop. Null entries are skipped without
                    // breaking the pairing, so A,null,B gives (A,B).
                    if (item.left == null) {
                        item.left = video;
                    } else if (item.right == null) {
                        item.right = video;

                        items.add(item);
                        item = null;
                    }
                }

                // Adds the half-filled row left by an odd number of videos.
                if (item != null) {
                    items.add(item);
                }
            }

            // Every successful render installs a new adapter, which is how a refresh redraws the
            // list.
            listView.setAdapter(new HomeItemAdapter(context, items, listener));
        }
    }

    /**
     * showContent first resets the other views; the reload view is then shown with the message and
     * the list is hidden, so the error replaces the list instead of overlaying it.
     */
    protected void showError(String error) {
        showContent();
        if (reloadView != null) {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setMessage(error);
        }
        if (refreshList != null) {
            refreshList.setVisibility(View.GONE);
        }
    }

    /**
     * showloading separates a full load (init and retry) from a pull-to-refresh. A full load shows
     * the loading view and reports failure in the reload view. A pull-to-refresh keeps the list
     * visible and reports failure as a toast.
     */
    public void loadData(final boolean showloading) {

        final Context context = getContext();
        if (context == null || listView == null) {
            return;
        }

        if (showloading) {
            showLoading();
        }
        HomeDataRequest.loadHomeData(context, new HomeDataRequest.HomeDataCallback() {
            @Override
            public void onDataLoaded(HomeDataRequest.HomeData data) {
                // The pull animation ends before the result is handled, on success as well as on
                // failure.
                if (refreshList != null && refreshList.isRefreshing()) {
                    refreshList.onRefreshComplete();
                }
                showContent();

                // A null result or a non-zero errorCode or errno counts as failure. Only errno
                // 4001 on a non-null result picks IS_INVAILD; every other failure shows
                // NETWORK_ERROR.
                if (data == null || data.errorCode != 0 || data.errno != 0) {

                    final String NETWORK_ERROR = "无法连接到网络，请检查您的手机网络设置!";
                    final String IS_INVAILD = "登录已经已经失效，请重新登录!";
                    String temp = "";
                    if (data != null && data.errno == 4001) {
                        temp = IS_INVAILD;
                    } else {
                        temp = NETWORK_ERROR;
                    }
                    if (showloading) {
                        showError(temp);
                    } else {
                        ToastUtil.showToast(context, temp);
                    }

                } else {

                    renderHome(data);
                }
            }
        });
    }

    /**
     * closeSize must be set before createContent, which derives its margin from it, and before
     * createCloseButton. Returns false only when there is no context.
     */
    public boolean init() {

        final Context context = getContext();
        if (context == null) {
            return false;
        }
        closeSize = AppInfoUtils.dpToPx(context, 18);
        addView(createContent());
        addView(createCloseButton());

        loadData(true);

        return true;
    }

    /**
     * Releases only the banner; nothing else is torn down here.
     */
    public void destroy() {

        WukongLog.info("HomeView", "destroy");

        if (banner != null) {
            banner.destroy();
            banner = null;
        }
    }

    protected View createContent() {
        final Context context = getContext();

        if (context == null) {
            return null;
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        LayoutParams flp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Integer division: if dpToPx gives 54px for 18dp, the margin is 54/8 = 6px on each side.
        int margin = closeSize / 8;
        flp.setMargins(margin, margin, margin, margin);
        layout.setLayoutParams(flp);

        ResourceLoader.getInstance(context).setBackgroundResource(layout,
                ResourceLoader.R.drawable.wukong_dialog_bg);

        // The title has a fixed 40dp height, and the other three views share the rest at weight 1
        // each. Because GONE views take no space, whichever one is visible fills it.
        layout.addView(createLiveTitle());
        layout.addView(createListView());
        layout.addView(createLoadingView());
        layout.addView(createReloadView());

        // Starts in the list-only state, before init triggers the first load.
        showContent();

        return layout;
    }

    protected View createLiveTitle() {
        final Context context = getContext();
        if (context == null) {
            return null;
        }

        int height = AppInfoUtils.dpToPx(context, 40);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        lp.gravity = Gravity.CENTER;

        TextView title = new TextView(context);
        ResourceLoader.getInstance(context).setBackgroundResource(title,
                ResourceLoader.R.drawable.wukong_dialog_title_mid_normal);
        title.setGravity(Gravity.CENTER);
        title.setLayoutParams(lp);
        title.setTextColor(0xFF333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.scaleTextSize(context, 15));
        title.setText("直播");

        return title;
    }

    protected View createListView() {
        final Context context = getContext();
        if (context == null) {
            return null;
        }

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        lp2.weight = 1;

        refreshList = new RefreshableMyListView(context);
        refreshList.setLayoutParams(lp2);

        // The pull-to-refresh wrapper holds a plain ListView; rows and headers are added to this
        // inner list.
        ListView list = (ListView) refreshList.getRefreshableView();
        // Dividers and the selector are made transparent, so rows and banner rely on their own
        // spacing.
        list.setDividerHeight(0);
        list.setSelector(new ColorDrawable(Color.TRANSPARENT));
        list.setDivider(new ColorDrawable(Color.TRANSPARENT));
        list.setCacheColorHint(0);
        list.setFooterDividersEnabled(false);

        // renderHome and loadData check this inner list, not refreshList.
        listView = list;

        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // mode 1: pull down to refresh
                if (refreshList.getMode() == 1) {
                    // Passes false so that a failure becomes a toast and the existing list stays
                    // visible.
                    loadData(false);
                }
            }
        });

        return refreshList;
    }

    protected View createLoadingView() {
        final Context context = getContext();
        if (context == null) {
            return null;
        }

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        lp2.weight = 1;

        loadingView = new LoadingView(context);
        loadingView.setLayoutParams(lp2);

        return loadingView;
    }

    protected View createReloadView() {
        final Context context = getContext();
        if (context == null) {
            return null;
        }

        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        lp3.weight = 1;

        reloadView = new ReloadView(context, new ReloadView.ReloadListener() {
            @Override
            public void onReload() {
                // A retry from the error screen goes through the full loading view again.
                loadData(true);
            }
        });
        reloadView.setLayoutParams(lp3);

        return reloadView;
    }

    /**
     * Hides the list so that only the animated loading view shows while a full load is pending.
     */
    protected void showLoading() {
        showContent();
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.show();
        }
        if (refreshList != null) {
            refreshList.setVisibility(View.GONE);
        }

    }

    /**
     * Returns to the list-only state. showLoading and showError call this first and then change
     * what they need.
     */
    protected void showContent() {
        if (loadingView != null) {
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
        }
        if (reloadView != null) {
            reloadView.reset();
            reloadView.setVisibility(View.GONE);
        }
        if (refreshList != null) {
            refreshList.setVisibility(View.VISIBLE);
        }
    }
}
