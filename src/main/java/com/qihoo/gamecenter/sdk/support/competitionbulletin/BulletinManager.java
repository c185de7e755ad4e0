package com.qihoo.gamecenter.sdk.support.competitionbulletin;

/**
 * 活动弹窗（PlanningManager）带出的公告是否还在显示：弹窗显示时show，用户看完（确认、打开的页面关闭）时dismiss。
 * 显示期间SystemMessageHelper不打扰。
 */
public class BulletinManager {

	private static final BulletinManager sInstance = new BulletinManager();

	private volatile boolean showing;

	public static BulletinManager getInstance() {
		return sInstance;
	}

	public void show() {
		showing = true;
	}

	public void dismiss() {
		showing = false;
	}

	public boolean isShowing() {
		return showing;
	}
}
