/*
 * Shows a floating hongbao icon in a window placed by the controller's layout params and counts it
 * down in three one-second steps. It then animates the icon and waits for a tap. A tap checks the
 * network and starts an asynchronous fetch. The reply either shows a tip beside the icon or opens
 * a ResultFloatView and stores any exchange code. One Handler runs both the countdown and a
 * five-second hide task, which removes the icon, calls controller.onShowRequested and, unless a
 * result window is still open, calls resultCallback.onReady.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager.FloatCallback;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatIconSize;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao.HongbaoInfoFetcher.HongbaoInfoList;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao.FloatIconHongbaoManager.ReadyListener;
import com.qihoo.gamecenter.sdk.suspend.util.SuspendStatistics;
import com.qihoo.gamecenter.sdk.support.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

public class IconFloatView extends FloatWindowHelper {
	private FloatCallback controller = null;
	private View iconView = null;
	private ImageView iconImage = null;
	private TextView tipText = null;
	
	private Handler handler = new Handler();
	/**
	 * Steps left before the icon becomes tappable; startCountDown() sets it to 3 and
	 * updateCountDown() lowers it once per second.
	 */
	private int countDown = 0;
	
	private ResultFloatView resultView = null;
	
	private ReadyListener resultCallback = null;
	
	/**
	 * Supplies paramStr for the fetch; when it is null, fetchHongbao() returns false and a tap
	 * only shows an error toast.
	 */
	private HongbaoInfoList.HongbaoInfo requestParams = null;
	
	private AnimationDrawable frameAnimation = null;
	
	public IconFloatView(Activity activity, FloatCallback controller, ReadyListener resultCallback, HongbaoInfoList.HongbaoInfo requestParams) {
		super(activity);
		this.controller = controller;
		this.resultCallback = resultCallback;
		this.requestParams = requestParams;
	}
	
	/**
	 * Counts 1 and 2 have their own images; any other count, including the first step of 3, uses
	 * the default image.
	 */
	protected int getFrameResource(int count) {
		int iconResId = 67108951;
		if (count == 1)
			iconResId = 67108949;
		else if (count == 2)
			iconResId =  67108950;
		
		return iconResId;
	}
	
	/**
	 * Given to the result window as its close listener, it passes the ready signal on only once
	 * the icon is gone, so resultCallback waits for whichever of the hide task and the result
	 * window ends last.
	 */
	protected ReadyListener dismissCallback = new ReadyListener() {
		@Override
		public void onReady() {
			if (iconView == null) {
				resultCallback.onReady();
			}
		}
	};
	
	/**
	 * Builds a row holding the icon and a hidden tip; when the window sits on the right, the tip
	 * goes before the icon so it extends away from the right edge.
	 */
	protected View createIconView(boolean onRight) {
		if (activity == null)
			return null;
		
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);		
		
		int imageSize = FloatIconSize.getSize(activity);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageSize, imageSize);
		
		ImageView icon = new ImageView(activity);
		icon.setLayoutParams(imageParams);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		
		iconImage = icon;
		
		// The tip is 15 dp shorter than the icon and keeps a 320:130 width-to-height ratio; a 150
		// px icon at density 2 gives 150 - 30 = 120 px high and 120 * 320 / 130 = 295 px wide
		// after integer division.
		int tipHeight = imageSize - AppInfoUtils.dpToPx(activity, 15f);
		int tipWidth = tipHeight * 320 / 130;
		
		LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(tipWidth, tipHeight);
		
		TextView tip = new TextView(activity);
		tip.setPadding(AppInfoUtils.dpToPx(activity, 15f), 0, AppInfoUtils.dpToPx(activity, 5f), 0);
		if (onRight)
			tip.setPadding(AppInfoUtils.dpToPx(activity, 10f), 0, AppInfoUtils.dpToPx(activity, 10f), 0);
		
		tip.setLayoutParams(tipParams);
		
		tip.setTextColor(Color.WHITE);
		tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.scaleTextSize(activity, 12f));
		tip.setGravity(Gravity.CENTER_VERTICAL);
		
		tipText = tip;
		tipText.setVisibility(View.GONE);
		
		if (onRight) {
			ResourceLoader.getInstance(activity).setBackgroundResource(tipText, 67108959);
			
			layout.addView(tip);
			layout.addView(icon);
		} else {
			
			ResourceLoader.getInstance(activity).setBackgroundResource(tipText, 67108958);
			
			layout.addView(icon);
			layout.addView(tip);
		}
				
		return layout;
	}
	
	public void show() {
		if (activity == null || controller == null)
			return;
		
		if (iconView != null)
			return;
		
		WindowManager.LayoutParams params = controller.getLayoutParams();
		if (params == null)
			return;

		// Tests the RIGHT bit rather than equality, so a combined gravity such as RIGHT | TOP
		// still puts the tip on the left.
		View view = createIconView((params.gravity & Gravity.RIGHT) == Gravity.RIGHT);
		if (view == null)
			return;
		
		// iconView is kept only if the window add succeeds, but the countdown starts either way
		// and draws into iconImage, which createIconView already set.
		if (addView(view, params))
			iconView = view;
		startCountDown();
	}
	
	protected void showResult(HongbaoFetcher.HongbaoResult result) {
		if (activity == null)
			return;
		
		// Shows at most one result window; later calls keep the existing one.
		if (resultView != null)
			return;
		
		resultView = new ResultFloatView(activity, dismissCallback, result);
		resultView.show();
		
		SuspendStatistics.recordEvent("360FloatSdk_hongbao_show_result", activity.getPackageName(), activity.getApplicationContext());
	}
	
	protected void showTip(String text) {
		if (activity == null || tipText == null || iconImage == null || TextUtils.isEmpty(text))
			return;
		
		tipText.setText(text);
		tipText.setVisibility(View.VISIBLE);
		
		// Swaps in a static icon image; the only caller, handleFetchResult, stops the animation
		// first so the animation no longer drives the image.
		ResourceLoader.getInstance(activity).setImageResource(iconImage, 67108952);
	}
	
	public void reset() {
		removeIcon();
		
		dismissResult();
	}
	
	protected void handleReward(HongbaoFetcher.HongbaoResult result) {
		// Only type 1 results, the kind ResultFloatView shows as an exchange code, are stored;
		// type 0 results are not saved here.
		if (result != null && result.type == 1) {
			ExchangeCodeStorage.saveExchangeCode(activity, result.customName, result.value);
		}
	}
	
	protected void removeIcon() {
		// Also stops the countdown and the pending hide so no queued task touches the removed
		// views; with no icon shown, this only clears the timers and the animation.
		stopAnimation();
		
		if (iconView != null) {
			removeView(iconView);
			iconView = null;
			iconImage = null;
			tipText = null;
		}
		
		stopCountDown();
		
		cancelHide();
	}
	
	protected void handleFetchResult(HongbaoFetcher.HongbaoResult result) {
		if (result == null || activity == null)
			return;
		
		stopAnimation();
		
		// errno 0 with type -1 gets the same did-not-win tip as unknown errors; errno 4001 gets
		// the login-expired tip instead.
		if (result.errno == 0) {
			if (result.type == -1) {
				showTip("您未抢到，请您关注下次开奖时间！");
			} else {
				// 显示领取结果界面
				showResult(result);
				// 领取成功后，保存领奖信息
				handleReward(result);
			}
		} else if (result.errno == 4001) {
			showTip("登录已经已经失效，请重新登录!");
		} else {
			showTip("您未抢到，请您关注下次开奖时间！");
		}
	}
	
	protected void dismissResult() {
		if (resultView != null) {
			resultView.hide();
			resultView = null;
		}
	}
	
	protected void startCountDown() {
		// The task is posted, not run, so when this runs on the handler's thread, countDown is
		// already 3 by the time updateCountDown first reads it.
		if (handler != null)
			handler.postDelayed(countDownTask, 0);
		countDown = 3;
	}
	
	protected void stopCountDown() {
		if (handler != null)
			handler.removeCallbacks(countDownTask);
		countDown = 0;
	}
	
	private Runnable countDownTask = new Runnable() {
		public void run() {
			updateCountDown();
		}
	};
	
	/**
	 * Runs 5 s after the countdown ends or after a fetch reply, unless a tap cancelled it; it
	 * skips resultCallback while a result window is open and leaves that call to dismissCallback.
	 */
	private Runnable hideTask = new Runnable() {
		public void run() {
			removeIcon();
			if (controller != null)
				controller.onShowRequested();
			if (resultView == null || ! resultView.isShowing()) {
				if (resultCallback != null)
					resultCallback.onReady();
			}
		}
	};
	
	protected void scheduleHide() {
		if (handler != null)
			handler.postDelayed(hideTask, 5000);
	}
	
	protected void cancelHide() {
		if (handler != null)
			handler.removeCallbacks(hideTask);
	}
	
	/**
	 * Returns true once the request has started, not when it succeeds; the reply arrives in
	 * onFetched, which handles it and then restarts the five-second hide timer.
	 */
	protected boolean fetchHongbao() {
		if (activity == null || requestParams == null)
			return false;
		
		HongbaoFetcher.fetchAsync(activity, requestParams.paramStr, new HongbaoFetcher.FetchCallback() {
			@Override
			public void onFetched(HongbaoFetcher.HongbaoResult result) {
				Logger.log("IconFloatView", "FetchHongbaoRequest complete!");
				handleFetchResult(result);
				scheduleHide();
			}
		});
		
		return true;
	}
	
	protected void startAnimation() {
		if (iconImage != null) {
			// The animation is built once and reused until stopAnimation() drops it; its three 200
			// ms frames loop every 600 ms.
			if (frameAnimation == null) {
				frameAnimation = new AnimationDrawable();
				frameAnimation.addFrame(frame(67108954), 200);
				frameAnimation.addFrame(frame(67108955), 200);
				frameAnimation.addFrame(frame(67108956), 200);
				frameAnimation.setOneShot(false);
			}
			
			iconImage.setImageDrawable(frameAnimation);
			frameAnimation.start();
		}
	}
	
	// 取不到的帧用透明图代替（addFrame不接受null）
	private Drawable frame(int id) {
		Drawable d = ResourceLoader.getInstance(activity).getDrawable(id);
		return d != null ? d : new ColorDrawable(Color.TRANSPARENT);
	}
	
	protected void stopAnimation() {
		if (frameAnimation != null) {
			frameAnimation.stop();
			frameAnimation = null;
		}
	}
	
	/**
	 * Starting from 3, the runs at 0 s, 1 s and 2 s show the images for 3, 2 and 1 and lower the
	 * count; the run at 3 s finds 0, starts the hide timer and the animation, and makes the icon
	 * tappable.
	 */
	protected void updateCountDown() {
		
		Logger.log("IconFloatView", "updateIconView [mCountDown=" + countDown + "]");
		
		if (activity == null)
			return;
		
		if (countDown <= 0) {
			stopCountDown();
			scheduleHide();
			
			startAnimation();
			
			// 设置点击事件
			if (iconImage != null)
				iconImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						
						if (activity == null)
							return;
						
						// The hide timer is paused while the tap is handled and restarted on each
						// early return, so a failed tap still lets the icon go away.
						cancelHide();
						
						if (! HttpParams2.isNetworkAvailable((Context) activity)) {
							ToastUtil.showToastAtGravity(activity, "网络环境不通，请检查后重试", Gravity.BOTTOM);
							scheduleHide();
							return;
						}
						
						if (! fetchHongbao()) {
							ToastUtil.showToastAtGravity(activity, "请求异常!", Gravity.BOTTOM);
							scheduleHide();
							return;
						}
						
						SuspendStatistics.recordEvent("360FloatSdk_hongbao_clicked", activity.getPackageName(), activity.getApplicationContext());
						
						// Disabling clicks after a fetch has started keeps each tap to one
						// request; on the early-return paths the icon stays tappable.
						if (iconImage != null)
							iconImage.setClickable(false);
					}
				});
		} else {
			if (handler != null)
				handler.postDelayed(countDownTask, 1000);
			
			ResourceLoader.getInstance(activity).setImageResource(iconImage, getFrameResource(countDown));
			
			countDown --;
		}
	}
}
