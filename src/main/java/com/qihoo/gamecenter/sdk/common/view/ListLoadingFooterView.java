package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 列表底部的"加载中"/"加载失败，点击重试"，重试时回调onLoadMore。
 */
public class ListLoadingFooterView extends FrameLayout {

	public interface Callback {
		void onLoadMore();
	}

	private final TextView textView;
	private Callback callback;

	public ListLoadingFooterView(Context context, int width, int height) {
		super(context);
		setLayoutParams(new AbsListView.LayoutParams(width, height));
		textView = new TextView(context);
		textView.setTextColor(0xff9b9b9b);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		textView.setGravity(Gravity.CENTER);
		addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null && isClickable()) {
					callback.onLoadMore();
				}
			}
		});
		showLoading();
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void showLoading() {
		textView.setText("正在加载...");
		setClickable(false);
	}

	public void showRetry() {
		textView.setText("加载失败，点击重试");
		setClickable(true);
	}
}
