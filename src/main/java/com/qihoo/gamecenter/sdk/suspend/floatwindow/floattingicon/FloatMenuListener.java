package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

/**
 * 浮标菜单的点击：展开菜单（1）、点“更多”（4），以及点某一项。
 */
public interface FloatMenuListener {

	void onMenuButtonClick(int showMore);

	void onMenuItemClick(FloatMenuItem item);

	/** 菜单的一项：item是它的SuspendItem；“更多”一项isMore为true。 */
	public static class FloatMenuItem {
		public int order;
		public String desc;
		public int type;
		public Object item;
		public String url;
		public int priority;
		public String title;
		public boolean isMore;
	}
}
