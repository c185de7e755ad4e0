/*
 * Draws one carousel page dot as two stacked ImageViews, a 4dp one and a 6dp one, and switches
 * between them by visibility.
 */
package com.qihoo.gamecenter.sdk.wukong.home.banner;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader;

/*
 * 轮播图分页组件
 */
public class Points extends FrameLayout {
	ImageView selectedIcon = null;
	ImageView normalIcon = null;

	public Points(Context context) {
		super(context);
		
		initViews();
	}
	
	/**
	 * Both icons are added to the same FrameLayout, so the dot's measured size follows whichever
	 * one is visible.
	 */
	protected void initViews() {
		final Context context = getContext();
		if (context == null) {
			return;
		}
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				AppInfoUtils.dip2px(context, 4.0F), AppInfoUtils.dip2px(context, 4.0F));
		selectedIcon = new ImageView(context);
		selectedIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		selectedIcon.setLayoutParams(params);
		ResourceLoader.getInstance(context).setImageResource(selectedIcon, 
				4195148);
		addView(selectedIcon);
		
		params = new FrameLayout.LayoutParams(
				AppInfoUtils.dip2px(context, 6.0F), AppInfoUtils.dip2px(context, 6.0F));
		normalIcon = new ImageView(context);
		normalIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		normalIcon.setLayoutParams(params);
		ResourceLoader.getInstance(context).setImageResource(normalIcon, 
				4195149);
		addView(normalIcon);
	}
	
	public void setCheck(boolean check) {
		// Checked shows the 6dp icon and hides the 4dp one; unchecked does the reverse.
		final int selectedVisibility = check ? View.GONE : View.VISIBLE;
		final int normalVisibility = check ? View.VISIBLE : View.GONE;
		
		// Both icons are created together in initViews, so checking one for null covers the other;
		// with a null context neither exists and the call does nothing.
		if (selectedIcon != null) {
			selectedIcon.setVisibility(selectedVisibility);
			normalIcon.setVisibility(normalVisibility);
		}
	}
}
