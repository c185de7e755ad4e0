/*
 * Builds the control overlay for the default video mode, made of two gradient bars. The top bar
 * holds a back icon, the room title and a rounded badge with a user icon and text. The bottom bar
 * holds an avatar frame, a summary line and two mode icons. The constructor builds both bars once.
 * Callers then fill them through bind, toggle them with setControlsVisible and attach click
 * listeners. The is...Button checks let one shared listener tell which view was tapped. bind loads
 * the avatar image, which is blurred on a worker thread and swapped into coverView on the main
 * thread. The resulting bitmap is held in coverBitmap until recycleCover frees it.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.BitmapUtils;
import com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.wukong.util.DrawableFactory;

/**
 *
 * 默认模式控制View
 */
public class DefaultModeCtrlView extends RelativeLayout {

	/** 底部条 */
    private View bottomBar;
	/** 顶部条 */
	private View topBar;
	/** 房间标题 */
	private TextView titleView = null;
	/** 观看人数 */
	private TextView viewCountView = null;
	/** 房间摘要 */
	private TextView summaryView = null;
	/** 头像外部View */
	private FrameLayout authorLayout;
	/** 头像 */
	private ImageView coverView;
	/** 头像背景 */
	private ImageView backgroundView;
	/** 退出房间 */
	private ImageView backIcon;
	/** 简版模式 */
	private ImageView simpleModeIcon;
	/** 全屏模式 */
	private ImageView fullscreenIcon;
	/**
	 * Holds the blurred avatar shown in coverView. It is assigned on the main thread in applyCover
	 * and recycled and nulled by recycleCover.
	 */
	private Bitmap coverBitmap = null;

	public DefaultModeCtrlView(Context context){
	    super(context);
		// All view fields are assigned during this call, so bind, setControlsVisible and the
		// listener setters can use them without null checks.
		buildViews(context);
	}

	private void buildViews(Context context){
	    // 构建顶部和底部状态条
        this.addView(this.createTopBar(context));
        this.addView(this.createBottomBar(context));
    }


	private void applyCover(final Bitmap cover) {
		// A null bitmap leaves the current avatar unchanged and starts no thread.
		if (cover == null) {
			return;
		}
		// Bound to the main Looper, so the posted block below touches coverView on the UI thread
		// while the blur runs on a new thread.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapUtils.blur(cover);
                // A failed blur leaves the previous avatar in place.
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The previous bitmap is recycled and coverView reset before the new one
                        // is stored, so each swap frees the image it replaces.
                        recycleCover();
        				coverBitmap = bitmap;
        				coverView.setImageDrawable(new BitmapDrawable(coverBitmap));
                    }
                });
            }
        });
        thread.start();
    }

	private void loadCover(String coverUrl) {
		String url = coverUrl;
		// bind turns a null URL into an empty one, so a missing URL shows the placeholder resource
		// in coverView and loads nothing.
		if (TextUtils.isEmpty(url)) {
			ResourceLoader.getInstance(getContext()).setImageResource(coverView, 4195169);
			return ;
		}
		// Only onLoadingComplete acts. Start, failure and cancel leave coverView showing whatever
		// it already had.
		ImageLoadingListener listener = new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				applyCover(loadedImage);
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		};
		// The loader is given backgroundView, not coverView, and the same resource id three times.
		// The visible avatar changes only through applyCover.
		ResourceLoader.getInstance(getContext()).loadImage(backgroundView, url, 4195169, 4195169, 4195169, listener, null);
	}

	private View createTopBar(Context context) {
        LinearLayout layout = new LinearLayout(context);
        // 初始化
        LayoutParams topLayoutParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT);
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layout.setLayoutParams(topLayoutParams);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // The top bar spans the full width and wraps its height, with a gradient built from
        // 0x7f000000 and fully transparent black.
        layout.setBackgroundDrawable(DrawableFactory.createTopBottomGradient(0x7f000000, 0x00000000));
        // 退出按钮
        backIcon = new ImageView(context);
        // The back icon is 25.8 by 33.9 dp, and its 8 dp padding on every side leaves an image
        // area of about 9.8 by 17.9 dp.
        LinearLayout .LayoutParams backIconParams = new LinearLayout.LayoutParams(
                AppInfoUtils.dpToPx(context, 25.8f), AppInfoUtils.dpToPx(context, 33.9f));
        //大小
        backIcon.setLayoutParams(backIconParams);
        int padding = AppInfoUtils.dpToPx(context, 8);
        backIcon.setPadding(padding, padding, padding, padding);
        backIcon.setScaleType(ScaleType.FIT_XY);
        ResourceLoader.getInstance(context).setImageStateResources(backIcon, 4195213,
        															 4195215,
        															 4195215);
        layout.addView(backIcon);
        // 标题
        titleView = new TextView(context);
        LinearLayout .LayoutParams titleViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleViewParams.leftMargin = AppInfoUtils.dpToPx(context, 2.2f);
        // Weight 1 lets the title take all the width left over by the back icon and badge; the
        // single line with END ellipsize cuts long titles.
        titleViewParams.weight = 1.0f;
        titleView.setLayoutParams(titleViewParams);
        titleView.setIncludeFontPadding(false);
        titleView.setPadding(0, 0, 0, 0);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  AppInfoUtils.scaleTextSize(context, 12));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TruncateAt.END);
        layout.addView(titleView);
        // 观看人数
        LinearLayout viewCountLayout = new LinearLayout(context);
        LinearLayout .LayoutParams viewCountLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, AppInfoUtils.dpToPx(context, 15));
        viewCountLayoutParams.rightMargin = AppInfoUtils.dpToPx(context, 8);
        viewCountLayout.setLayoutParams(viewCountLayoutParams);
        viewCountLayout.setOrientation(LinearLayout.HORIZONTAL);
        viewCountLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The value is half of the badge's 15 dp height in pixels, using integer division; for
        // example, a 45 px height gives 22.
        int halfHeight = AppInfoUtils.dpToPx(context, 15) / 2;
        viewCountLayout.setBackgroundDrawable(DrawableFactory.createGradientDrawable(context, 0x4d000000, halfHeight, halfHeight, halfHeight, halfHeight));
        layout.addView(viewCountLayout);

        ImageView userIcon = new ImageView(context);
        LinearLayout .LayoutParams userIconParams = new LinearLayout.LayoutParams(AppInfoUtils.dpToPx(context, 9f), AppInfoUtils.dpToPx(context, 10.3f));
        userIconParams.leftMargin = AppInfoUtils.dpToPx(context, 6);
        userIcon.setLayoutParams(userIconParams);
        userIcon.setScaleType(ScaleType.FIT_XY);
        ResourceLoader.getInstance(context).setImageResource(userIcon,4195197);
        viewCountLayout.addView(userIcon);

        viewCountView = new TextView(context);
        LinearLayout .LayoutParams viewCountViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        viewCountViewParams.leftMargin = AppInfoUtils.dpToPx(context, 3);
        viewCountViewParams.rightMargin = AppInfoUtils.dpToPx(context, 5);
        viewCountView.setLayoutParams(viewCountViewParams);
        viewCountView.setIncludeFontPadding(false);
        viewCountView.setPadding(0, 0, 0, 0);
        // The size from scaleTextSize is applied in dip units, as for the title.
        viewCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  AppInfoUtils.scaleTextSize(context, 10));
        viewCountView.setTextColor(Color.WHITE);
        viewCountLayout.addView(viewCountView);

        topBar = layout;
        return topBar;
	}

	private synchronized void recycleCover() {
		// Returns early when nothing is held or the bitmap is already recycled, so repeated calls
		// do nothing. coverView is switched to the placeholder before recycle so it no longer
		// draws the bitmap being freed.
		if (coverBitmap == null || coverBitmap.isRecycled()) {
			return ;
		}
		// 更换为默认头像
		ResourceLoader.getInstance(getContext()).setImageResource(coverView, 4195169);
		// 清空
		coverBitmap.recycle();
		coverBitmap = null;
	}

	private View createBottomBar(Context context){
        LinearLayout layout = new LinearLayout(context);
        LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT);
        // 底部
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layout.setLayoutParams(lp);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Same gradient colors as the top bar, anchored to the bottom edge.
        layout.setBackgroundDrawable(DrawableFactory.createBottomTopGradient(0x7f000000, 0x00000000));

        // 头像
        authorLayout = new FrameLayout(context);
        // A 34 by 38 dp frame with 8, 9, 6 and 9 dp of padding leaves 20 by 20 dp for the avatar
        // and its overlay.
        LinearLayout .LayoutParams authorLayoutParams = new LinearLayout.LayoutParams(AppInfoUtils.dpToPx(context, 34), AppInfoUtils.dpToPx(context, 38));
        authorLayout.setLayoutParams(authorLayoutParams);
        authorLayout.setPadding(AppInfoUtils.dpToPx(context, 8),
                AppInfoUtils.dpToPx(context, 9),
                AppInfoUtils.dpToPx(context, 6),
                AppInfoUtils.dpToPx(context, 9));
        layout.addView(authorLayout);

        coverView = new ImageView(context);
        FrameLayout .LayoutParams authorViewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        coverView.setLayoutParams(authorViewParams);
        coverView.setScaleType(ScaleType.FIT_XY);
        ResourceLoader.getInstance(context).setImageResource(coverView, 4195169);
        authorLayout.addView(coverView);

        // Added after coverView, so the FrameLayout draws this overlay on top of the avatar.
        ImageView authorBgView = new ImageView(context);
        FrameLayout .LayoutParams authorBgViewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        authorBgView.setLayoutParams(authorBgViewParams);
        authorBgView.setScaleType(ScaleType.FIT_XY);
        ResourceLoader.getInstance(context).setImageResource(authorBgView, 4195170);
        authorLayout.addView(authorBgView);

        // backgroundView
        backgroundView = new ImageView(context);

        // 房间名称
        summaryView = new TextView(context);
        LinearLayout .LayoutParams titleViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 pushes the two mode icons to the right end of the bar.
        titleViewParams.weight = 1.0f;
        summaryView.setLayoutParams(titleViewParams);
        summaryView.setIncludeFontPadding(false);
        summaryView.setPadding(0, 0, 0, 0);
        summaryView.setSingleLine(true);
        summaryView.setEllipsize(TruncateAt.END);
        summaryView.setTextColor(Color.WHITE);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  AppInfoUtils.scaleTextSize(context, 10));
        layout.addView(summaryView);

        // 简版模式
		simpleModeIcon = new ImageView(context);
		LinearLayout .LayoutParams simpleModeIconParams = new LinearLayout.LayoutParams(AppInfoUtils.dpToPx(context, 32), AppInfoUtils.dpToPx(context, 17));
		//大小
    	simpleModeIcon.setLayoutParams(simpleModeIconParams);
    	simpleModeIcon.setScaleType(ScaleType.FIT_XY);
    	ResourceLoader.getInstance(context).setImageResource(simpleModeIcon,4195167);
    	layout.addView(simpleModeIcon);

        // 全屏模式
		fullscreenIcon = new ImageView(context);
        LinearLayout .LayoutParams fullscreenIconParams = new LinearLayout.LayoutParams(AppInfoUtils.dpToPx(context, 20), AppInfoUtils.dpToPx(context, 17));
        // The fullscreen icon is 20 by 17 dp, with 12 dp between it and the simple-mode icon and 8
        // dp before the right edge.
        fullscreenIconParams.leftMargin = AppInfoUtils.dpToPx(context, 12);
        fullscreenIconParams.rightMargin = AppInfoUtils.dpToPx(context, 8);
        fullscreenIcon.setLayoutParams(fullscreenIconParams);
        fullscreenIcon.setScaleType(ScaleType.FIT_XY);
        ResourceLoader.getInstance(context).setImageStateResources(fullscreenIcon, 4195182,
        		4195183,
        		4195183);
        layout.addView(fullscreenIcon);

        bottomBar =  layout;
        return bottomBar;
	}

	public final void release() {
		// Only the cover bitmap is released. Texts and listeners stay as they are.
		recycleCover();
	}

	public final void bind(String roomTitle, String authorTitle, String roomSummary, String authorIconUrl) {
    	// Null or empty arguments become empty strings, so setText never gets null and loadCover
    	// takes its placeholder branch.
    	String roomtitle = TextUtils.isEmpty(roomTitle) ?  "" : roomTitle;
    	String authortitle = TextUtils.isEmpty(authorTitle) ?  "" : authorTitle;
    	String roomSummarys = TextUtils.isEmpty(roomSummary) ?  "" : roomSummary;
    	String authorIconUrls = TextUtils.isEmpty(authorIconUrl) ?  "" : authorIconUrl;

    	titleView.setText(roomtitle);
		// authorTitle goes into the badge text beside the user icon in the top bar, not into the
		// bottom bar.
		viewCountView.setText(authortitle);
    	summaryView.setText(roomSummarys);
    	// 加载Cover
    	loadCover(authorIconUrls);
    }

	public final void setControlsVisible(boolean visible) {
    	// GONE rather than INVISIBLE, so hidden bars give up their layout space as well.
    	topBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

	public final boolean isBackButton(View view) {
		// These identity checks let one OnClickListener shared by all the buttons tell which view
		// fired.
		return view == backIcon;
	}

	public final boolean isAuthorView(View view) {
		return view == authorLayout;
	}

	public final boolean isSimpleModeButton(View view) {
		return view == simpleModeIcon;
	}

	public final boolean isFullscreenButton(View view) {
		return view == fullscreenIcon;
	}

	/**
	 * 头像点击监听
	 * @param listener
	 */
	public final void setAuthorClickListener(OnClickListener listener) {
		// The listener is attached to the padded frame, the same view isAuthorView matches, so
		// taps on the padding count too.
		authorLayout.setOnClickListener(listener);
	}

	/**
	 * 返回键监听
	 * @param listener
	 */
	public final void setBackClickListener(OnClickListener listener) {
		backIcon.setOnClickListener(listener);
	}

	/**
	 * 全屏按钮监听
	 * @param listener
	 */
	public final void setFullscreenModeClickListener(OnClickListener listener) {
		fullscreenIcon.setOnClickListener(listener);
	}

	/**
	 * 简版模式监听
	 * @param listener
	 */
	public final void setSimpleModeClickListener(OnClickListener listener) {
		simpleModeIcon.setOnClickListener(listener);
	}
}
