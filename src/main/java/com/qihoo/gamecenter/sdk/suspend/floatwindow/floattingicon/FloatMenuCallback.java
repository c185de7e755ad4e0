package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import com.qihoo.gamecenter.sdk.suspend.manager.FloatShowRequest;

import java.util.List;

/** 浮标菜单项已备好（FloatWindowManager交给SuspendManager显示）。 */
public interface FloatMenuCallback {
	void onItemsLoaded(List items, FloatShowRequest request);
}
