package com.qihoo.gamecenter.sdk.wukong.userprofile;

import org.json.JSONObject;

/**
 * 主播资料。
 */
public class UserProfile {
    public String uid;
    public String nickName;
    public String avatarUrl;
    public String notice;
    public String fans;
    public boolean isVip;
    public boolean followed;

    static UserProfile parse(JSONObject data) {
        UserProfile profile = new UserProfile();
        profile.uid = data.optString("qid", "");
        profile.nickName = data.optString("nickname", "");
        profile.avatarUrl = data.optString("avatar", "");
        profile.notice = data.optString("notice", "");
        profile.fans = data.optString("fans", "0");
        profile.isVip = data.optInt("is_vip", 0) == 1;
        profile.followed = data.optInt("is_followed", 0) == 1;
        return profile;
    }

    public String getDescription() {
        return "粉丝：" + fans;
    }
}
