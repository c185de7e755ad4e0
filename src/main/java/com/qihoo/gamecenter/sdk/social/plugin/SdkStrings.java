package com.qihoo.gamecenter.sdk.social.plugin;

import com.qihoo.gamecenter.sdk.common.res.ResourceStrings;

/**
 * 社交模块对ResourceStrings的称呼：同一套提示文字。
 */
public class SdkStrings extends ResourceStrings {
}
