/*
 * Shows one image as a small floating window for the folded mode. The user can drag it on screen
 * or tap it to unfold. setMoveParams attaches a DragTouchListener that holds the WindowManager and
 * the window's layout params. During a move it rewrites the params, clamps them to screen bounds
 * and calls updateViewLayout. On release it calls the unfold listener with imageView only if the
 * summed movement stayed under 10 px on both axes.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;

/**
 * 折叠模式View
 */
public class FoldedModeView extends FrameLayout{
	
	private static String logTag = "FoldedModeView";
	
	private ImageView imageView;
	/** 点击的回调事件 */
	private OnClickListener unFoldListener = null;
	
	public FoldedModeView(Context context){
		super(context);
		initView(context);
	}
	
	/**
	 * initView
	 * @param context
	 */
	private void initView(Context context){
		this.setBackgroundColor(Color.TRANSPARENT);
		imageView = new ImageView(context);
		@SuppressWarnings("deprecation")
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		imageView.setLayoutParams(layoutParams);
		imageView.setScaleType(ScaleType.FIT_XY);
		ResourceLoader.getInstance(context).setImageResource(imageView,4195194);
		this.addView(imageView);
	}

	/**
	 * onTouch passes imageView to the unfold listener, so that listener can identify its argument
	 * with this check.
	 */
	public final boolean isImageView(View view) {
		return imageView == view;
	}
	
	/**
	 * 设置移动的相关参数
	 * @param windowManager
	 * @param params
	 */
	public void setMoveParams(WindowManager windowManager, WindowManager.LayoutParams params){
		if(windowManager != null && params != null){
			// With either argument null nothing is installed, and the view can then neither be
			// dragged nor unfolded by touch.
			this.setOnTouchListener(new DragTouchListener(this.getContext(), this, windowManager, params));
		}
	}
	
	/**
	 * 监听展开的事件
	 * @param listener
	 */
	public final void setUnFoldClickListener(OnClickListener listener) {
		// Stored only; DragTouchListener calls it on ACTION_UP instead of going through View click
		// handling.
		this.unFoldListener = listener;
	}
	
	/**
	 * 控制折叠模式下的View拖动
	 *
	 */
	protected class DragTouchListener implements View.OnTouchListener{
		
		//原参数
		private View mView = null;
		private WindowManager mWindowManager = null;
		private WindowManager.LayoutParams mParams = null;
		//当前的浮点位置
		private float mDownLeftX = 0;
		private float mDownTopY = 0;
		//点击后的当前位置
		private float mLastRawX = 0;
		private float mLastRawY = 0;
		// 总共移动
		private float mMoveCountX = 0;
		private float mMoveCountY = 0;
		//最小及最大的X及Y
		private int mMinX = 0;
		private int mMaxX = 0;
		private int mMinY = 0;
		private int mMaxY = 0;
		
		/**
		 * 构造函数
		 * @param view  view
		 * @param windowManager
		 * @param params
		 */
		public DragTouchListener(Context context, View view, WindowManager windowManager, WindowManager.LayoutParams params){
			// With any null argument the fields stay null, and onTouch returns false for every
			// event.
			if (context == null || view == null || windowManager == null || params == null) {
				return;
			}
			this.mView = view;
			this.mParams = params;
			this.mWindowManager = windowManager;
			
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			mMinX = 0;
			// Bounds come from the screen size at construction and from params.width and
			// params.height. For example, a 1080 px wide screen and a 150 px wide window allow x
			// from 0 to 930. y stays 50 dp below the top and 30 dp above the bottom.
			mMaxX = dm.widthPixels - params.width;
			
			mMinY = AppInfoUtils.dpToPx(context, 50);
			mMaxY = dm.heightPixels - params.height - AppInfoUtils.dpToPx(context, 30);
		}

		protected void clampPosition(){
			if (mParams.x < mMinX) {
				mParams.x = mMinX;
			}
			if (mParams.x > mMaxX) {
				mParams.x = mMaxX;
			}
			if (mParams.y < mMinY) {
				mParams.y = mMinY;
			}
			if (mParams.y > mMaxY) {
				mParams.y = mMaxY;
			}
		}
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (mView == null || mWindowManager == null || mParams == null) {
				return false;
			}
			int action = event.getAction();
			if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
				// Records the finger's offset from the window origin so that point stays under the
				// finger. For example, a down at raw x 400 with params.x at 300 gives an offset of
				// 100, and a move to 520 then sets x to 420.
				mDownLeftX = event.getRawX() - mParams.x;
				mDownTopY = event.getRawY() - mParams.y;
				mLastRawX = event.getRawX();
				mLastRawY = event.getRawY();
				mMoveCountX = 0;
				mMoveCountY = 0;
				WukongLog.info(logTag, "mDownLeftX="+mDownLeftX+", mDownTopY="+mDownTopY);
			}
			if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
				mParams.x = (int) (event.getRawX() - mDownLeftX);
				mParams.y = (int) (event.getRawY() - mDownTopY);
				// 防止拖出屏幕
				clampPosition();
				WukongLog.info(logTag, "mParams.x="+mParams.x+", mParams.y="+mParams.y);
				if(mWindowManager != null){
					mWindowManager.updateViewLayout(mView, mParams);
				}
				
				// 记录已经移动的距离
				float moveX = Math.abs(event.getRawX() - mLastRawX);
				float moveY = Math.abs(event.getRawY() - mLastRawY);
				mMoveCountX += moveX;
				mMoveCountY += moveY;
				mLastRawX = event.getRawX();
				mLastRawY = event.getRawY();
			}
			if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
				// The window still follows small moves, but a gesture whose summed movement stays
				// under 10 px on both axes also counts as an unfold tap.
				if(mMoveCountX < 10 && mMoveCountY < 10
						&& unFoldListener != null){
					// 当总共移动的距离小于10（以防用户会一压就出现微移效果）
					unFoldListener.onClick(imageView);
				}
			}
			// Always returns false, so this listener never consumes the event.
			return false;
		}
	}
}
