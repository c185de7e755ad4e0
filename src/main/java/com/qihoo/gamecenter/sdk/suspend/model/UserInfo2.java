/*
 * Holds the user fields that SuspendConfig.parse reads from the user block of the response, with
 * plain getters and setters and no logic of its own.
 */
package com.qihoo.gamecenter.sdk.suspend.model;

public class UserInfo2 {
    private String avatar;
    private String avatarLarge;
    private String mobile;
    private String nick;
    private String qid;
    /**
     * As filled by SuspendConfig.parse, vipLevel is 0 and vipUrl is empty when the response omits
     * them, and the string fields are empty rather than null for missing keys.
     */
    private int vipLevel;
    private String vipUrl;
    private String wordInvite;
    private String wordScore;

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getQid() {
        return this.qid;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getNick() {
        return this.nick;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatarLarge(String avatarLarge) {
        this.avatarLarge = avatarLarge;
    }

    public String getAvatarLarge() {
        return this.avatarLarge;
    }

    public void setWordScore(String wordScore) {
        this.wordScore = wordScore;
    }

    public void setWordInvite(String wordInvite) {
        this.wordInvite = wordInvite;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getVipLevel() {
        return this.vipLevel;
    }

    public void setVipUrl(String vipUrl) {
        this.vipUrl = vipUrl;
    }

    public String getVipUrl() {
        return this.vipUrl;
    }
}
