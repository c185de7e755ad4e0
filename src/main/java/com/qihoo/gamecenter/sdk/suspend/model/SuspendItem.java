/*
 * Holds one menu item's display data through plain getters and setters. A second group of setters,
 * used for float window menu items, writes into the same fields under other names, so a value set
 * one way is read back through the generic getter; for example, getIconUrl returns a menu key
 * stored by setMenuKey.
 */
package com.qihoo.gamecenter.sdk.suspend.model;

public class SuspendItem {
    private String action;
    private String buttonText;
    private String content;
    private String iconUrl;
    private int order;
    /**
     * Starts at -1 rather than 0, so an item whose priority was never set reads back as -1.
     */
    private int priority = -1;
    private String tag;
    private String title;
    private int type;
    private String url;
    /**
     * iconResId and highlightColor are outside the menu-key field mapping and stay 0 until set.
     */
    private int iconResId;
    private int highlightColor;

    /**
     * Returns whatever setText or setLabel stored last, since both write desc.
     */
    public String getDesc() {
        return this.desc;
    }

    private String desc;

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getAction() {
        return this.action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getButtonText() {
        return this.buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOrder() {
        return this.order;
    }

    public String getUrl() {
        return this.url;
    }

    public String getTitle() {
        return this.title;
    }

    // 浮标菜单项（FloatWindowManager）的写法：菜单键存于iconUrl，参数于buttonText，包名于title/action，Activity于content
    public void setMenuKey(String menuKey) {
        this.iconUrl = menuKey;
    }

    public void setParams(String params) {
        this.buttonText = params;
    }

    public void setText(String text) {
        this.desc = text;
    }

    public void setLabel(String label) {
        this.desc = label;
    }

    /**
     * Writes the same order field as setOrder, so getOrder returns whichever of the two ran last.
     */
    public void setSortOrder(int order) {
        this.order = order;
    }

    public void setPackageName(String packageName) {
        this.title = packageName;
    }

    public void setAppPackage(String appPackage) {
        this.action = appPackage;
    }

    public void setActivityName(String activityName) {
        this.content = activityName;
    }

    public int getIconResId() {
        return this.iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getHighlightColor() {
        return this.highlightColor;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }
}
