package com.qihoo.gamecenter.sdk.support.notice.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

/**
 * 游戏上方的公告条：标题、正文和关闭按钮，位置由setNoticeGravity定。
 */
public class NoticeView extends FrameLayout {

	public interface OnNoticeClosedListener {
		void onNoticeClosed();
	}

	private final LinearLayout box;
	private final TextView titleView;
	private final TextView contentView;
	private OnNoticeClosedListener closedListener;

	public NoticeView(Context context) {
		super(context);
		int pad = AppInfoUtils.dpToPx(context, 10);
		box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundColor(0xe0333333);
		box.setPadding(pad, pad, pad, pad);
		LinearLayout head = new LinearLayout(context);
		head.setGravity(Gravity.CENTER_VERTICAL);
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		head.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		TextView close = new TextView(context);
		close.setText("关闭");
		close.setTextColor(Color.LTGRAY);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (closedListener != null) {
					closedListener.onNoticeClosed();
				}
			}
		});
		head.addView(close);
		box.addView(head);
		contentView = new TextView(context);
		contentView.setTextColor(Color.WHITE);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		box.addView(contentView);
		addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setNoticeGravity(int gravity) {
		((LayoutParams) box.getLayoutParams()).gravity = gravity;
		box.requestLayout();
	}

	public void setNoticeClosedListener(OnNoticeClosedListener listener) {
		closedListener = listener;
	}

	public void setContent(String title, String content) {
		titleView.setText(title);
		contentView.setText(content);
	}
}
