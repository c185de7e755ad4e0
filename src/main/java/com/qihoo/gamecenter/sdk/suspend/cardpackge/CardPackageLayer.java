package com.qihoo.gamecenter.sdk.suspend.cardpackge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.share3rd.ClipboardHelper;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao.ExchangeCodeStorage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 2086：卡包。列出红包抢到的兑换码（ExchangeCodeStorage，当前用户的，最新的在前），没有时显示空状态；
 * 点“复制”把兑换码放到剪贴板。
 */
public class CardPackageLayer implements ActivityLauncher.LaunchCallback {

	private Activity activity;

	@Override
	public void run(ActivityHost host, Intent intent) {
		activity = (Activity) host;
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		((ActivityControlHost) activity).setActivityControl(new BaseActivityControl(host) {
			@Override
			public void onCreateControl(Bundle savedInstanceState) {
				super.onCreateControl(savedInstanceState);
				initView();
			}
		});
	}

	private void initView() {
		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.WHITE);
		TextView title = new TextView(activity);
		title.setText("我的卡包");
		title.setGravity(Gravity.CENTER);
		list.addView(title, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		JSONArray codes = ExchangeCodeStorage.getReversedExchangeArray(activity);
		for (int i = 0; codes != null && i < codes.length(); i++) {
			list.addView(codeRow(codes.optJSONObject(i)));
		}
		if (codes == null || codes.length() == 0) {
			TextView empty = new TextView(activity);
			empty.setText("卡包里还没有兑换码，抢到的红包兑换码会放在这里");
			list.addView(empty);
		}
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(list);
		activity.setContentView(scroll);
	}

	private View codeRow(JSONObject code) {
		LinearLayout row = new LinearLayout(activity);
		row.setGravity(Gravity.CENTER_VERTICAL);
		TextView text = new TextView(activity);
		final String value = code.optString("value");
		text.setText(code.optString("name") + "\n兑换码：" + value);
		row.addView(text, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button copy = new Button(activity);
		copy.setText("复制");
		copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ClipboardHelper.copyText(activity, value)) {
					ToastUtil.showToast(activity, "兑换码已复制");
				}
			}
		});
		row.addView(copy);
		return row;
	}
}
