package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.util.TypedValue;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * 2073：一条赛事公告。从bulletin_url取 {"error_code":0,"bulletin":{id,title,content}}，显示标题和正文。
 */
public class CompetitionDetailLayer extends CompetitionBulletinLayer {

	@Override
	protected String getTitle() {
		return "公告详情";
	}

	@Override
	protected void onLoaded(JSONObject data) {
		JSONObject bulletin = data.optJSONObject("bulletin");
		if (bulletin == null) {
			statusView.setText("公告不存在");
			return;
		}
		statusView.setText(bulletin.optString("title"));
		statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		TextView content = new TextView(activity);
		content.setText(bulletin.optString("content"));
		body.addView(content);
	}
}
