package com.qihoo.gamecenter.sdk.social.plugin.stat;

import com.qihoo.gamecenter.sdk.common.util.PrefsHelper;

/**
 * 社交模块对PrefsHelper的称呼：同一套偏好设置。
 */
public class PrefUtil extends PrefsHelper {
}
