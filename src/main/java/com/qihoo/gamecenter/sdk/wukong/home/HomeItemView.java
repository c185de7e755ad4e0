/*
 * Renders one row of the home list as a FrameLayout with two overlapping children: a category
 * header with a clickable "more" group, and a VideoThumbnailLine for up to two videos. The
 * constructor builds both children once through buildViews, which fills the icon, title and
 * videoLine fields that bindItem later reads. bindItem makes exactly one child visible, depending
 * on whether the row data carries a group, so one view can be reused for either kind of row. Click
 * listeners are attached at build time but read the item field only when clicked. They therefore
 * act on the most recently bound row and forward its category or video to the ViewCallback.
 */
package com.qihoo.gamecenter.sdk.wukong.home;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.stat.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.wukong.WukongFloatManager;
import com.qihoo.gamecenter.sdk.wukong.floatview.BaseFloatViewCtrl.ViewCallback;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.VideoThumbnailLine;
import com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.util.WukongUtils;

/**
 * A row of the home list: either a category title with a "more" button,
 * or a line of two video thumbnails.
 */
public class HomeItemView extends FrameLayout {

    /**
     * Assigned by createVideoLine; while it is null, bindItem returns without binding.
     */
    private VideoThumbnailLine videoLine;
    private View moreRow;
    private TextView title;
    private ImageView icon;
    /**
     * The row most recently passed to bindItem. Until the first bind it is null, so clicks get
     * past the network check (and, for videos, the stat report) but open nothing.
     */
    private HomeItemAdapter.HomeRowData item;
    /**
     * May be null when the one-argument constructor is used; then no click ever opens anything.
     */
    private ViewCallback listener;

    public HomeItemView(Context context) {
        this(context, null);
    }

    public HomeItemView(Context context, ViewCallback listener) {
        super(context);
        this.listener = listener;
        buildViews();
    }

    /**
     * moreRow is added before the video line, and both sit at the top of the frame; after binding
     * only one of them is visible. createMoreRow also assigns icon and title, which bindItem
     * writes to.
     */
    protected void buildViews() {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        // 4dp of horizontal padding only; vertical spacing comes from each child's top margin.
        int padding = AppInfoUtils.dpToPx(context, 4);
        setPadding(padding, 0, padding, 0);

        moreRow = createMoreRow();
        addView(moreRow);

        addView(createVideoLine());
    }

    public void bindItem(HomeItemAdapter.HomeRowData item) {
        Context context = getContext();
        // A bind that arrives before both children exist is ignored, and the previous content and
        // item stay as they were.
        if (context == null || item == null || videoLine == null || moreRow == null) {
            return;
        }

        this.item = item;
        // A non-null group marks a header row. HomeView creates header rows with only group set,
        // and video rows with left and possibly right.
        if (item.group != null) {
            // category title row
            moreRow.setVisibility(View.VISIBLE);
            videoLine.setVisibility(View.GONE);

            if (title != null) {
                title.setText(item.group.cName);
            }
            if (icon != null) {
                ResourceLoader.getInstance(context).setImageResource(icon,
                        ResourceLoader.R.drawable.wukong_icon_title_flag);
            }
        } else {
            // video row
            moreRow.setVisibility(View.GONE);
            videoLine.setVisibility(View.VISIBLE);

            // right is null for the last row of a category with an odd number of videos; how an
            // empty slot is drawn is up to VideoThumbnailLine.
            videoLine.bind(item.left, item.right);
        }
    }

    /**
     * Builds a horizontal bar of a flag icon, a title and a wrap-content "more" group (text plus
     * arrow). The title uses zero width with weight 1, so it takes whatever the other two leave.
     * Returns null without a context, in which case icon and title stay null.
     */
    protected View createMoreRow() {
        final Context context = getContext();
        if (context == null) {
            return null;
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(lp);
        // The margin is set after setLayoutParams, but on the same object, so it still takes
        // effect at layout.
        lp.topMargin = AppInfoUtils.dpToPx(context, 8);

        layout.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams if1 = new LinearLayout.LayoutParams(AppInfoUtils.dpToPx(context, 11), AppInfoUtils.dpToPx(context, 14));
        icon = new ImageView(context);
        icon.setLayoutParams(if1);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        ResourceLoader.getInstance(context).setImageResource(icon,
                ResourceLoader.R.drawable.wukong_icon_title_flag);
        layout.addView(icon);

        LinearLayout.LayoutParams tf1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        tf1.weight = 1;
        tf1.leftMargin = AppInfoUtils.dpToPx(context, 4);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setLayoutParams(tf1);
        title.setTextColor(0xFF333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.scaleTextSize(context, 13));
        layout.addView(title);

        LinearLayout.LayoutParams lf2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout moreBtn = new LinearLayout(context);
        moreBtn.setOrientation(LinearLayout.HORIZONTAL);
        moreBtn.setLayoutParams(lf2);
        moreBtn.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(moreBtn);

        LinearLayout.LayoutParams tf2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView moreText = new TextView(context);
        moreText.setGravity(Gravity.CENTER);
        moreText.setLayoutParams(tf2);
        moreText.setTextColor(0xFFE73031);
        moreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.scaleTextSize(context, 12));
        moreText.setText("更多");
        moreBtn.addView(moreText);

        LinearLayout.LayoutParams if2 = new LinearLayout.LayoutParams(AppInfoUtils.dpToPx(context, 6), AppInfoUtils.dpToPx(context, 11));
        if2.leftMargin = AppInfoUtils.dpToPx(context, 4);
        ImageView icon1 = new ImageView(context);
        icon1.setLayoutParams(if2);
        icon1.setScaleType(ImageView.ScaleType.FIT_XY);
        ResourceLoader.getInstance(context).setImageStateResources(icon1,
                com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader.R.drawable.wukong_icon_arrow_right_s,
                com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader.R.drawable.wukong_icon_arrow_right_s_down,
                com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader.R.drawable.wukong_icon_arrow_right_s);
        moreBtn.addView(icon1);

        // Only the "more" group is clickable, not the whole header bar.
        moreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When showNetworkErrorToast returns false, the click stops here and nothing is
                // reported or opened.
                if (!WukongUtils.showNetworkErrorToast(context)) {
                    return;
                }
                // The group is read from item at click time, so a reused view opens the category
                // it currently shows.
                if (listener != null && item != null && item.group != null) {
                    ErrorReporter.report(context, "360sdk_wukong_homepage_click_more");
                    WukongLog.info("HomeItemView", "open gamechannel category=" + item.group.eName);
                    // The Category object itself is the event payload.
                    listener.onEvent(WukongFloatManager.FloatShowType.Float_Show_GameChannel, item.group);
                }
            }
        });

        return layout;
    }

    /**
     * Wraps a VideoThumbnailLine with a 7dp top margin and gives each half its own click handler.
     * The two handlers differ only in whether they open item.left or item.right.
     */
    protected VideoThumbnailLine createVideoLine() {

        final Context context = getContext();
        if (context == null) {
            return null;
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = AppInfoUtils.dpToPx(context, 7);

        videoLine = new VideoThumbnailLine(context);
        videoLine.setLayoutParams(lp);

        // If a half has no click area, that half gets no handler.
        if (videoLine.left != null && videoLine.left.clickArea != null) {
            videoLine.left.clickArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!WukongUtils.showNetworkErrorToast(context)) {
                        return;
                    }
                    // The click is reported before the slot is checked, so a click on an empty
                    // right slot still counts.
                    ErrorReporter.report(context, "360sdk_wukong_homepage_click_video");
                    if (listener != null && item != null && item.left != null) {
                        WukongLog.info("HomeItemView", "open gamevideo roomid=" + item.left.sourceId);
                        // When checkLivePlayerSupport returns false, nothing opens, although the
                        // log line above has already been written.
                        if (WukongUtils.checkLivePlayerSupport(context)) {
                            listener.onEvent(WukongFloatManager.FloatShowType.Float_Show_GameVideo, item.left);
                        }
                    }
                }
            });
        }

        if (videoLine.right != null && videoLine.right.clickArea != null) {
            videoLine.right.clickArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!WukongUtils.showNetworkErrorToast(context)) {
                        return;
                    }
                    ErrorReporter.report(context, "360sdk_wukong_homepage_click_video");
                    if (listener != null && item != null && item.right != null) {
                        WukongLog.info("HomeItemView", "open gamevideo roomid=" + item.right.sourceId);
                        if (WukongUtils.checkLivePlayerSupport(context)) {
                            listener.onEvent(WukongFloatManager.FloatShowType.Float_Show_GameVideo, item.right);
                        }
                    }
                }
            });
        }

        return videoLine;
    }
}
