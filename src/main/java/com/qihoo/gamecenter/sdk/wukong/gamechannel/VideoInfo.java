/*
 * Holds one live-stream entry and fills it from a server JSON object. parseJson copies the
 * top-level keys, then the nested userinfo and pictures objects, into public fields that the list
 * views read directly. toString joins the fields into a single log line.
 */
package com.qihoo.gamecenter.sdk.wukong.gamechannel;

import com.qihoo.gamecenter.sdk.wukong.util.WukongUtils;

import org.json.JSONObject;

public class VideoInfo {

	public String title; // 直播标题
	public String author; // 主播昵称
	public String authorId;
	public String authorQid;
	public String authorAvatar;
	public boolean isMale;
	public String audienceCount; // 观看人数
	public String thumbnailUrl;
	public String sourceId;
	public String roomKey; // 房间号
	public String streamStatus; // 直播状态

	/**
	 * A null json leaves every field as it was. Missing top-level keys become empty strings. When
	 * userinfo or pictures is absent, their fields keep their earlier values, which are null on a
	 * fresh instance. isMale is true only when sex is exactly "0"; an absent sex falls back to "1"
	 * and gives false.
	 */
	public final void parseJson(JSONObject json) {
		if (json != null) {
			title = json.optString("name", "");
			sourceId = json.optString("id", "");
			authorId = json.optString("hostid", "");
			audienceCount = json.optString("person_num", "");
			// The raw person_num text is replaced by the result of WukongUtils.formatNumber, so
			// audienceCount holds the formatted text rather than the server value.
			audienceCount = WukongUtils.formatNumber(audienceCount);
			JSONObject userInfo = json.optJSONObject("userinfo");
			if (userInfo != null) {
				authorQid = userInfo.optString("qid", "");
				authorAvatar = userInfo.optString("avatar", "");
				author = userInfo.optString("nickname", "");
				isMale = userInfo.optString("sex", "1").equals("0");
			}

			JSONObject pictures = json.optJSONObject("pictures");
			if (pictures != null) {
				thumbnailUrl = pictures.optString("img", "");
			}

			streamStatus = json.optString("stream_status", "");
			roomKey = json.optString("room_key", "");
		}
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();

		sb.append("").append(sourceId).append(",");

		sb.append("title=").append(title).append(",");
		sb.append("author=").append(author).append(",");
		sb.append("autonid=").append(authorId).append(",");
		sb.append("authorQid=").append(authorQid).append(",");
		sb.append("authorAvatar=").append(authorAvatar).append(",");
		sb.append("isMale=").append(isMale).append(",");

		sb.append("audienceCount=").append(audienceCount).append(",");

		sb.append("thumbnailUrl=").append(thumbnailUrl).append(",");

		sb.append("videoRoomKey").append(roomKey);

		sb.append("streamStatus").append(streamStatus).append(",");

		return sb.toString();
	}
}
