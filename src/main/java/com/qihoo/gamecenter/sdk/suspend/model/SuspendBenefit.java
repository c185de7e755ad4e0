package com.qihoo.gamecenter.sdk.suspend.model;

/** 个人中心（福利）列表的一条福利。 */
public class SuspendBenefit {
    private String id;
    private String icon;
    private String title;
    private String content;
    private String url;
    private String type;
    private boolean isSuper;
    private String flag;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public boolean isSuper() { return isSuper; }
    public void setSuper(boolean isSuper) { this.isSuper = isSuper; }
    public String getFlag() { return flag; }
    public void setFlag(String flag) { this.flag = flag; }
}
