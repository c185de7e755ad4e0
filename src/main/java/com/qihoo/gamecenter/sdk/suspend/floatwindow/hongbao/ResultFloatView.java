/*
 * Shows the prize won by a hongbao fetch in a centred overlay window with a close button. show()
 * builds the view and keeps it only if the window add succeeds. hide() removes it, and isShowing()
 * reports whether it is on screen. Tapping the close button hides the window and then calls the
 * ReadyListener, which is how the owner learns the result was dismissed; hide() on its own does
 * not call the listener.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.suspend.ui.DrawableManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao.FloatIconHongbaoManager.ReadyListener;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao.HongbaoFetcher.HongbaoResult;
import com.qihoo.gamecenter.sdk.support.resource.ResourceLoader;

public class ResultFloatView extends FloatWindowHelper {
	private View resultView = null;
	private ReadyListener listener = null;
	private HongbaoResult result = null;
	/**
	 * Close-button edge length in pixels (28 dp), used for the button, the window padding and the
	 * panel margins.
	 */
	private int iconSize = 0;
	
	public ResultFloatView(Activity activity, ReadyListener listener, HongbaoResult result) {
		super(activity);
		this.listener = listener;
		this.result = result;
		iconSize = AppInfoUtils.dpToPx(this.activity, 28f);
	}
	
	public void show() {
		if (activity == null)
			return;
		
		// Repeated show() calls keep the existing window.
		if (resultView != null)
			return;
		
		View view = createLayout();
		if (addView(view, createLayoutParams())) {
			resultView = view;
		}
	}
	
	public void hide() {
		if (resultView != null) {
			removeView(resultView);
			this.resultView = null;
		}
	}
	
	public boolean isShowing() {
		return resultView != null;
	}
	
	protected WindowManager.LayoutParams createLayoutParams() {
		
		if (activity == null)
			return null;
		
		DisplayMetrics metrics = activity.getResources()
				.getDisplayMetrics();
		// Sizing uses the shorter screen side, so the window has the same size in portrait and
		// landscape.
		int width = metrics.widthPixels;
		if (width > metrics.heightPixels)
			width = metrics.heightPixels;
		
		WindowManager.LayoutParams params = null;
		// The panel keeps a 620:430 shape and the window adds one icon size on each side; a short
		// side of 1080 px with 84 px icons gives 1080 - 168 - 100 = 812 wide and 430 * 812 / 620 =
		// 563 high, so the window is 980 x 731.
		int windowWidth = width - iconSize * 2 - 100;
		int windowHeight = 430;
		windowHeight = windowHeight * windowWidth / 620;
		// NOT_TOUCH_MODAL passes touches outside the window to the windows behind it, and
		// NOT_FOCUSABLE keeps key input out of it; the TRANSPARENT format given here is replaced
		// by RGBA_8888 below.
		params = new WindowManager.LayoutParams(windowWidth + iconSize * 2, windowHeight + iconSize * 2, 1000,
			WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
			| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
			| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
			PixelFormat.TRANSPARENT);
		
		params.format = PixelFormat.RGBA_8888;
		params.gravity = Gravity.CENTER;
		params.x = 0;
		params.y = 0;
		
		return params;
	}
	
	protected View createLayout() {
		if (activity == null)
			return null;
		
		FrameLayout contentLayout = new FrameLayout(activity);

		FrameLayout.LayoutParams _1 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Insetting the panel by a quarter icon makes the close button, pinned top-right in the
		// frame, overlap the panel's corner.
		int p = iconSize / 4;
		_1.setMargins(p, p, p, p);
		
		LinearLayout view = new LinearLayout(activity);
		view.setLayoutParams(_1);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		ResourceLoader.getInstance(activity).setBackgroundResource(view, 67108957);
		
		contentLayout.addView(view);
		
		FrameLayout.LayoutParams _2 = new FrameLayout.LayoutParams(
				iconSize, iconSize);
		_2.gravity = Gravity.RIGHT | Gravity.TOP;
		
		ImageView icon = new ImageView(activity);
		icon.setLayoutParams(_2);
		
		DrawableManager.getInstance(activity).setStateBackground(icon, 4194504, 4194505, 4194504);
		
		contentLayout.addView(icon);
		
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hides before notifying, so a listener that checks isShowing() sees false.
				hide();
				if (listener != null)
					listener.onReady();
			}
		});
		
		LinearLayout.LayoutParams _3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		_3.topMargin = AppInfoUtils.dpToPx(activity, 20f);
		
		TextView text1 = new TextView(activity);
		text1.setLayoutParams(_3);
		text1.setTextColor(0xFFFC3723);
		text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.scaleTextSize(activity, 35f));
		text1.setText("恭喜您");
		
		view.addView(text1);
		
		LinearLayout.LayoutParams _5 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		TextView text2 = new TextView(activity);
		text2.setLayoutParams(_5);
		text2.setTextColor(0xFFFC3723);
		text2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.scaleTextSize(activity, 20f));
		// Type 0 reads as a voucher amount; any other type shows customName and the code held in
		// value. IconFloatView only creates this view with a non-null result.
		text2.setText(result.type == 0 ? 
				"抢到了" + result.value + "元代金券" : "抢到" + result.customName + "兑换码：" + result.value);
		
		view.addView(text2);
		
		LinearLayout.LayoutParams _6 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		TextView text3 = new TextView(activity);
		text3.setLayoutParams(_6);
		text3.setTextColor(0xFFFC3723);
		text3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.scaleTextSize(activity, 12f));
		text3.setText(result.type == 0 ? 
				"已放置至您的360钱包" : "已放置在您的个人中心卡包内");
		
		view.addView(text3);
		
		return contentLayout;
	}
}
