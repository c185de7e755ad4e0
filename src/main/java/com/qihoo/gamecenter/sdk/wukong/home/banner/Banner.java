/*
 * Shows banner items as an auto-scrolling, looping image carousel with a title bar, page dots and
 * a live-status tip icon. The constructor stores the items and then builds the pager, tip icon and
 * title bar before selectItem runs, because selecting fills those views. It then starts a 5-second
 * auto-advance. Looping works by padding the pager with a copy of the last item in front and a
 * copy of the first at the end; when a scroll settles on a copy, the page listener jumps to the
 * matching real page without animation. Taps open a web page or pass a VideoInfo to the panel
 * callback.
 */
package com.qihoo.gamecenter.sdk.wukong.home.banner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.text.TextUtils;
import com.qihoo.gamecenter.sdk.common.stat.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.VideoInfo;
import com.qihoo.gamecenter.sdk.wukong.home.HomeDataRequest.BannerItem;
import com.qihoo.gamecenter.sdk.wukong.WukongFloatManager;
import com.qihoo.gamecenter.sdk.wukong.floatview.BaseFloatViewCtrl.ViewCallback;
import com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.wukong.util.DrawableFactory;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.util.WukongUtils;

import java.util.List;

/*
 * 轮播图组件
 */
public class Banner extends FrameLayout {
	private ViewPager viewPager = null;
	private ImageView tipIcon = null;
	private TextView titleView = null;
	/**
	 * Holds one dot per item and is created only when there are at least two items; otherwise it
	 * stays null and updatePoints does nothing.
	 */
	private Points[] points = null;
	
	private BannerPagerAdapter adapter = null;
	private List items = null; 
	private Handler handler = new Handler();
	/**
	 * Delay in milliseconds between automatic page advances, and also the idle time after a manual
	 * swipe before auto-scroll resumes.
	 */
	private final int delayMillis = 5000;
	private BannerItem lastItem;
	
	private ViewCallback panelListener = null;
	
	public Banner(Context context) {
		super(context);
	}
	
	public Banner(Context context, List items, ViewCallback panelListener) {
		this(context);
		
		this.items = items;
		this.panelListener = panelListener;
		
		// The 90dp height is converted to pixels for the current screen density before use.
		final int height = AppInfoUtils.dip2px(context, 90.0F);
		setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				height));
		
		init();
	}
	
	/**
	 * Stops the pending auto-advance and nulls the handler. Every later post checks for null, so
	 * after destroy nothing more is scheduled even if the user swipes.
	 */
	public void destroy() {
		WukongLog.info("Banner", "destroy");
		
		if (handler != null) {
			WukongLog.info("Banner", "removeCallbacks");
			handler.removeCallbacks(autoScrollTask);
			handler = null;
		}
	}

	protected void init() {
		addView(createViewPager());
		addView(createTipIcon());
		addView(createTitleBar());
		
		// Selecting item 0 first fills the title and tip icon for the first real page, which
		// startAutoScroll then moves the pager onto.
		selectItem(0);
		
		startAutoScroll();
	}
	
	protected void updatePoints(int index) {
		// Out-of-range indexes are ignored; otherwise only the dot at index is checked and all
		// others are unchecked.
		if (points != null && index >= 0 && index <= points.length - 1) {
			for (int i=0; i<points.length; i++) {
				Points point = points[i];
				if (point != null) {
					if (i == index) {
						point.setCheck(true);
					} else {
						point.setCheck(false);
					}
				}
			}
		}
	}
	
	protected boolean isWebItem(BannerItem item) {
		// Any non-empty type other than "host" (case-insensitive) counts as a web link; an empty
		// type gives false, and host items open a live room on click.
		return item != null && !TextUtils.isEmpty(item.type) && item.type.compareToIgnoreCase("host") != 0; 
	}
	
	protected void selectItem(int index) {
		if (getContext() == null || items == null || index < 0 || index > items.size() -1) {
			return;
		}
		
		final BannerItem item = (BannerItem)items.get(index);
		if (item != null) {
			if (tipIcon != null) {
				// The tip icon is shown only for host items whose status is 2; web items and other
				// statuses hide it.
				final int visibility = isWebItem(item) || item.status != 2 ? View.GONE : View.VISIBLE;
				tipIcon.setVisibility(visibility);
			}
			
			if (titleView != null) {
				final String title = isWebItem(item) ? item.title : item.name;
				titleView.setText(title);
			}
			
			updatePoints(index);
			
			lastItem = item;
		}
	}
	
	protected View createViewPager() {
		final Context context = getContext();
		if (context == null || items == null) {
			return null;
		}
		
		viewPager = new ViewPager(context);
		
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		viewPager.setLayoutParams(params);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				if (items != null) {
					final int size = items.size();
					
					// With fewer than two items there are no padding pages, so the listener leaves
					// the pager alone.
					if (size >= 2) {
						if (handler != null) {
							// Any scroll movement cancels the pending auto-advance, and it is
							// posted again only when the scroll settles, so a user drag restarts
							// the 5-second wait.
							handler.removeCallbacks(autoScrollTask);
						}
						
						// An offset of 0 with 0 pixels means the pager has come to rest on page
						// arg0.
						if (arg1 == 0 && arg2 == 0) {
							WukongLog.info("Banner", "onPageScrolled arg0=" + arg0 + ", arg1=" + arg1 + ", arg2=" + arg2);
							
							if (handler != null) {
								handler.postDelayed(autoScrollTask, delayMillis);
							}
							
							// A page number is the item index plus one. Example with 3 items:
							// pages are [c, a, b, c, a]. Settling on page 4 (the copy of a) jumps
							// silently to page 1, settling on page 0 (the copy of c) jumps to page
							// 3, and page 2 selects item 1.
							if (arg0 > size) {
								viewPager.setCurrentItem(1, false);
								selectItem(0);
							} else if (arg0 < 1) {
								viewPager.setCurrentItem(size, false);
								selectItem(size - 1);
							} else {
								selectItem(arg0 - 1);
							}
						}
					}
				}
			}

			@Override
			public void onPageSelected(int arg0) {
			}
		});
		
		final int size = items.size();
		if (size > 0) {
			adapter = new BannerPagerAdapter();
			
			// A single item gets one page with no padding copies, no dots and no auto-scroll.
			if (size == 1) {
				final BannerItem item = (BannerItem)items.get(0);
				adapter.addItem(createItemView(item));
				
			} else {
				for (int i=0; i<size; i++) {
					// For n items the adapter receives n + 2 views: the last item, all items in
					// order, then the first item, each built as a separate view.
					if (i == 0) {
						final BannerItem item = (BannerItem)items.get(size - 1);
						adapter.addItem(createItemView(item));
					}
					
					final BannerItem item = (BannerItem)items.get(i);
					adapter.addItem(createItemView(item));
					
					if (i == size-1) {
						final BannerItem firstItem = (BannerItem)items.get(0);
						adapter.addItem(createItemView(firstItem));
					}
				}
			}
			
			viewPager.setAdapter(adapter);
		}
		
		return viewPager;
	}

	protected View createItemView(final BannerItem item) {
		final Context context = getContext();
		if (context == null || item == null) {
			return null;
		}
		
		final FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.MATCH_PARENT);

		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(imageViewParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		String url = item.img;
		if (TextUtils.isEmpty(url)) {
			// Without an image URL the view gets a bundled resource directly; otherwise the image
			// loads from the URL, with the same resource id passed in all three extra arguments.
			ResourceLoader.getInstance(context).setImageResource(imageView, 
					12583766);
		} else {
			ResourceLoader.getInstance(context).loadImage(imageView, url, 
					12583766,
					12583766,
					12583766);
		}
		
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The click does nothing when showNetworkErrorToast returns false.
				if (!WukongUtils.showNetworkErrorToast(context)) {
					return;
				}
				
				if (isWebItem(item)) {
					WukongLog.info("Banner", "open webview url=" + item.url);
					
					WukongUtils.openPage(context, item.url);
					
					ErrorReporter.report(context, "360sdk_wukong_homepage_click_banner_webview");
				} else {
					// Live items open only when checkLivePlayerSupport passes. The VideoInfo is
					// built from the banner fields, with qid used as both author id and author
					// qid, and is passed to the panel callback to show the game video view.
					if (WukongUtils.checkLivePlayerSupport(context)) {
						WukongLog.info("Banner", "open room roomid=" + item.roomId);
												
						VideoInfo vi = new VideoInfo();
						vi.sourceId = item.roomId;
						vi.title = item.title;
						vi.authorAvatar = item.avatar;
						vi.audienceCount = item.personNum;
						vi.thumbnailUrl = item.bigImg;
						vi.roomKey = item.roomKey;
						vi.author = item.nickname;
						
						vi.authorId = item.qid;
						vi.authorQid = item.qid;
						
						panelListener.onEvent(WukongFloatManager.FloatShowType.Float_Show_GameVideo, vi);
						
						ErrorReporter.report(context, "360sdk_wukong_homepage_click_banner_live");
					}
				}
			}
		});
		
		return imageView;
	}
	
	protected View createTipIcon() {
		final Context context = getContext();
		if (context == null) {
			return null;
		}
		
		tipIcon = new ImageView(context);
		
		// The 20dp icon sits in the top-right corner with 8dp margins.
		final LayoutParams params = new LayoutParams(
				AppInfoUtils.dip2px(context, 20.0F), AppInfoUtils.dip2px(context, 20.0F));
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		params.rightMargin = AppInfoUtils.dip2px(context, 8.0F);
		params.topMargin = AppInfoUtils.dip2px(context, 8.0F);
		tipIcon.setLayoutParams(params);
		
		ResourceLoader.getInstance(context).setImageResource(tipIcon, 
				4195191);
		
		return tipIcon;
	}
	
	protected View createTitleBar() {
		final Context context = getContext();
		if (context == null) {
			return null;
		}
		
		final LinearLayout linearLayout = new LinearLayout(context);
		
		final LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.setLayoutParams(params);
		linearLayout.setBackgroundDrawable(DrawableFactory.createDefaultDrawable());
		
		linearLayout.setPadding(AppInfoUtils.dip2px(context, 4.0F), 
				AppInfoUtils.dip2px(context, 5.0F), 
				AppInfoUtils.dip2px(context, 4.0F), 
				AppInfoUtils.dip2px(context, 5.0F));
		
		final LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, 
				LayoutParams.WRAP_CONTENT);
		// Zero width with weight 1 lets the title fill whatever space the dots at the right end of
		// the bar leave.
		titleParams.weight = 1.0f;
		
		final TextView tView = new TextView(context);
		tView.setLayoutParams(titleParams);
		tView.setTextColor(0xffffffff);
		tView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.getScaledTextSize(context, 12.0F));
		
		titleView = tView;
		
		linearLayout.addView(tView);
		
		final View points = createPointsView();
		if (points != null) {
			linearLayout.addView(points);
		}
		
		return linearLayout;
	}

	protected View createPointsView() {
		final Context context = getContext();
		if (context == null || items == null || items.size() <= 1) {
			return null;
		}
		final int size = items.size();

		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		final LinearLayout ll = new LinearLayout(context);
		
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(params);
		ll.setGravity(Gravity.CENTER_VERTICAL);
				
		points = new Points[size];
		
		for (int i=0; i<size; i++) {
			final Points point = new Points(context);
			final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (i > 0) {
				p.leftMargin = AppInfoUtils.dip2px(context, 5.0F);
			}
			
			point.setLayoutParams(p);
			// The first dot starts checked, matching the initial selectItem(0).
			point.setCheck(i == 0);
			
			ll.addView(point);
			
			points[i] = point;
		}
		
		return ll;
	}
	
	protected void startAutoScroll() {
		if (items == null || items.size() <= 1) {
			return;
		}
		
		if (viewPager != null) {
			// Page 1 is the first real item, since page 0 is the padding copy of the last one;
			// false jumps there without animation.
			viewPager.setCurrentItem(1, 
					false);
		}
		
		if (handler != null) {
			WukongLog.info("Banner", "postDelayed");
			handler.postDelayed(autoScrollTask, 
				delayMillis);
		}
	}
	
	protected Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			WukongLog.info("Banner", "mRunnable run");
			
			if (viewPager != null) {
				int position = viewPager.getCurrentItem();
				// Advancing past the last real page lands on the padding copy of the first, and
				// the page listener then jumps back to page 1.
				viewPager.setCurrentItem(position + 1, true);
			}
		}
	};
}
