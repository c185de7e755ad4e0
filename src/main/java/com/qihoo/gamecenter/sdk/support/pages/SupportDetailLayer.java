package com.qihoo.gamecenter.sdk.support.pages;

/**
 * 2068：悬浮窗菜单"加速"项的页面（参数url、sms、app_name）：显示url的网页，关闭时回答调用方；同SupportWebLayer。
 */
public class SupportDetailLayer extends SupportWebLayer {
}
