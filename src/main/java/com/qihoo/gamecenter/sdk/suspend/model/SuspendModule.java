package com.qihoo.gamecenter.sdk.suspend.model;

/** 个人中心（福利）的一个功能入口：打开它的包名、Activity与function_code。 */
public class SuspendModule {
    private String key;
    private String value;
    private String packName;
    private String activityName;
    private int functionCode;
    private String appName;
    private String sms;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getPackName() { return packName; }
    public void setPackName(String packName) { this.packName = packName; }
    public String getActivityName() { return activityName; }
    public void setActivityName(String activityName) { this.activityName = activityName; }
    public int getFunctionCode() { return functionCode; }
    public void setFunctionCode(int functionCode) { this.functionCode = functionCode; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getSms() { return sms; }
    public void setSms(String sms) { this.sms = sms; }
}
