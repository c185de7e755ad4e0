package com.qihoo.gamecenter.sdk.support.gift;

import com.qihoo.gamecenter.sdk.support.pages.SupportWebLayer;

/**
 * 2074：礼包页，显示意图里url的网页，关闭时回答调用方；同SupportWebLayer。
 */
public class GiftLayer extends SupportWebLayer {
}
