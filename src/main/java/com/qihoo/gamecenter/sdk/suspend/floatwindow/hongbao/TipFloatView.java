/*
 * Shows a one-line message in a window near the top centre, and the window removes itself after
 * five seconds. show() adds the view and starts the timer on its Handler. hideTask calls hide(),
 * which removes the view and cancels any pending timer, so calling hide() early also stops the
 * later run. The text scrolls as a marquee when it does not fit.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.support.resource.ResourceLoader;

public class TipFloatView extends FloatWindowHelper {
	private View tipView = null;
	private Handler handler = new Handler();
	private String message = null;
	
	public TipFloatView(Activity activity, String message) {
		super(activity);
		this.message = message;
	}
	
	public void show() {
		if (activity == null)
			return;
		
		if (tipView != null)
			return;
		
		View view = createTipView();
		if (addView(view, createLayoutParams())) {
			tipView = view;
		}
		
		// The timer starts even when the window add failed; in that case hide() only cancels the
		// timer.
		scheduleHide();
	}
	
	public void hide() {
		if (tipView != null) {
			removeView(tipView);
			tipView = null;
		}
		// Cancelling here leaves no task to run after an early hide(); when hideTask itself calls
		// hide(), this does nothing.
		cancelHide();
	}
	
	protected WindowManager.LayoutParams createLayoutParams() {
		
		if (activity == null)
			return null;
		
		DisplayMetrics metrics = activity.getResources()
				.getDisplayMetrics();
		int width = metrics.widthPixels;
		if (width > metrics.heightPixels)
			width = metrics.heightPixels;
		
		WindowManager.LayoutParams params = null;
		// 200 dp wide, capped by the shorter screen side: at density 3 that is 600 px, and on a
		// 480 px short side it becomes 480 - 50 = 430 px.
		int windowWidth = AppInfoUtils.dpToPx(activity, 200f);
		
		if (windowWidth > width)
			windowWidth = width - 50;
		
		params = new WindowManager.LayoutParams(windowWidth, WindowManager.LayoutParams.WRAP_CONTENT, 1000,
			WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
			| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
			| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
			PixelFormat.TRANSPARENT);
		
		params.format = PixelFormat.RGBA_8888;
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		params.x = 0;
		// Centred horizontally and 50 dp below the top; the height follows the text.
		params.y = AppInfoUtils.dpToPx(activity, 50f);
		
		return params;
	}
	
	protected View createTipView() {
		if (activity == null)
			return null;
		
		TextView textView = new TextView(activity) {  
		    // The window is not focusable, and a marquee only scrolls on a focused or selected
		    // view, so reporting focus lets the text scroll.
		    @Override  
		    public boolean isFocused() {  
		        return true;  
		    }  
		};  
		
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.scaleTextSize(activity, 15f));
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine();
		
		ResourceLoader.getInstance(activity).setBackgroundResource(textView, 201326681);
		textView.setPadding(AppInfoUtils.dpToPx(activity, 10f), AppInfoUtils.dpToPx(activity, 5f), 
				AppInfoUtils.dpToPx(activity, 10f), AppInfoUtils.dpToPx(activity, 5f));
		// -1 repeats the marquee without end; the single-line mode set above is needed for it to
		// scroll.
		textView.setMarqueeRepeatLimit(-1);
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		
		textView.setText(message);
		
		return textView;
	}
	
	protected void scheduleHide() {
		if (handler != null)
			handler.postDelayed(hideTask, 5000);
	}
	
	protected void cancelHide() {
		if (handler != null)
			handler.removeCallbacks(hideTask);
	}
	
	private Runnable hideTask = new Runnable() {
		public void run() {
			hide();
		}
	};
}
