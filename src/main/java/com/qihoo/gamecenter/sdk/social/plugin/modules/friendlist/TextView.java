package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;
import android.text.TextUtils;

/**
 * 列表行里的文字：内容没变时不再setText，免得重新布局。
 */
public class TextView extends android.widget.TextView {

	public TextView(Context context) {
		super(context);
	}

	public void setTextOptimized(CharSequence text) {
		if (!TextUtils.equals(getText(), text)) {
			setText(text);
		}
	}
}
