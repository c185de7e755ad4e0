package com.qihoo.gamecenter.sdk.support.pages;

/**
 * 2059：显示意图里url的网页，关闭时回答调用方；同SupportWebLayer。
 */
public class SupportPageLayer extends SupportWebLayer {
}
