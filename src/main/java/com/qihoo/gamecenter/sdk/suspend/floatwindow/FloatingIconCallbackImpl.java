/*
 * Handles taps on the floating icon's menu. onMenuButtonClick records which pending suspend items
 * become visible when the menu opens or expands, and onMenuItemClick acts on the chosen item. A
 * tapped item either opens the live feature through openWukong or starts an activity through
 * launchActivity, passing a JSON payload built from the screen orientation and the item's button
 * text. The tapped item is kept in menuItem, which openWukong reads later, so onMenuItemClick must
 * set it first. openWukong shows the home float at once when logged in; otherwise it dispatches a
 * login and shows the float from the callback if the login then succeeded.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.stat.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.suspend.util.DebugLog;
import com.qihoo.gamecenter.sdk.suspend.util.SuspendStatistics;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatMenuListener;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager2;
import com.qihoo.gamecenter.sdk.suspend.model.SuspendItem;
import com.qihoo.gamecenter.sdk.suspend.settings.FloatSettings;
import com.qihoo.gamecenter.sdk.wukong.WukongSdk;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Description:浮标菜单点击事件的处理类
 * 
 */
public class FloatingIconCallbackImpl implements FloatMenuListener {
	
	private final Context context;
	/**
	 * Last item tapped in onMenuItemClick; openWukong reads its title, so it stays null until a
	 * SuspendItem has been tapped.
	 */
	private SuspendItem menuItem;

	/**
	 * 为浮动图标设置的事件处理类对象
	 * 
	 * @param c 上下文
	 */
	public FloatingIconCallbackImpl(Context c) {
		context = c;
	}

	@Override
	public void onMenuButtonClick(int showMore) {
		// Value 1 records the first visible items as shown, value 4 records the overflow items
		// beyond them, and any other value does nothing.
		if (1 == showMore) {
			ErrorReporter.report(context, "360sdk_support_base_floaticon_click");
			List<SuspendItem> l = SuspendManager.getInstance().getPendingItems();
            Logger.debug("GameUnionFloatingIconCallbackImpl" , "mList is null : " , l == null);
			if (l != null && l.size() > 0) {
				SuspendItem item = null;
				int size = l.size();
				int maxVisibleMenuCount = 5;
				// With more than five pending items only four get their own slot, so 7 items give
				// size 4 and record indices 0 to 3; with five or fewer, all of them are recorded.
				size = size > maxVisibleMenuCount ? maxVisibleMenuCount - 1 : size;
				for (int i = 0; i < size; i++) {
					item = l.get(i);
					SuspendStatistics.record("360FloatSdk_show_after_click_" + item.getIconUrl(), item.getTitle(),
							context);

                    if("float_live".compareToIgnoreCase(item.getIconUrl()) == 0) {
                        ErrorReporter.report(context, "360sdk_wukong_icon_menu_show_wukong");
                    }
				}
			}
		} else if (4 == showMore) {
			List<SuspendItem> l = SuspendManager.getInstance().getPendingItems();
			if (l != null && l.size() > 0) {
				SuspendItem item = null;
				int size = l.size();
				int maxVisibleMenuCount = 5;
				if (size > maxVisibleMenuCount) {
					// Starts at index 4, the first item the branch for 1 skips, so 7 items record
					// indices 4 to 6 here; with five or fewer, nothing is recorded.
					for (int i = maxVisibleMenuCount - 1; i < size; i++) {
						item = l.get(i);
						SuspendStatistics.record("360FloatSdk_show_after_click_" + item.getIconUrl(), item.getTitle(),
								context);
					}
				}
			}
		}
	}

	@Override
	public void onMenuItemClick(FloatMenuItem menuData) {
		if (context == null || menuData == null) {
			return;
		}

		if (menuData.item != null && menuData.item instanceof SuspendItem) {

			menuItem = (SuspendItem) menuData.item;
			boolean isNetworkAvailable = HttpParams2.isNetworkAvailable(context);

			// The settings entry returns before the network check and is never recorded in
			// statistics.
			if("float_setting".equals(menuItem.getIconUrl())){
				// 设置页
				return;
			}
			
			// Offline taps stop here unless the icon URL is a suffix of "alarm_clock", such as
			// "alarm_clock" itself.
			if (!isNetworkAvailable && !"alarm_clock".endsWith(menuItem.getIconUrl())) {
				ToastUtil.showToastAtGravity(context, "网络环境不通，请检查后重试", Gravity.BOTTOM);
				return;
			} 
			
			// 重置福利二级菜单的角标
			if ("float_personal".equals(menuItem.getIconUrl())) {
				try {
					// A failure while clearing the badge is only printed, so the tap still goes on
					// to open its target.
					FloatSettings.setPersonalFlag(context, menuItem.getTitle(), false);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}

			// The match ignores case, so "FLOAT_LIVE" also opens the live feature.
			if("float_live".compareToIgnoreCase(menuItem.getIconUrl()) == 0) {
				// 是悟空的点击
				openWukong();
			}else {
				JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject();
                    // True means landscape; the started activity receives this together with the
                    // item's parameters.
                    jsonObject.put("screen_orientation", (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
                    // Button text is parsed as a JSON object; if it is not valid JSON, the
                    // exception is caught after screen_orientation was already put, so the payload
                    // lacks params.
                    jsonObject.put("params", TextUtils.isEmpty(menuItem.getButtonText()) ? "" : new JSONObject(menuItem.getButtonText()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                DebugLog.log("GameUnionFloatingIconCallbackImpl", "JSON:[" + jsonObject.toString() + "]");
                try {
                    // Arguments map title to packageName, action to title and content to
                    // activityName, so the component is built from action and content while
                    // pkg_name carries the title; launch failures are printed and swallowed.
                    launchActivity(menuItem.getTitle(), menuItem.getAction(), menuItem.getContent(), jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}

			
			// Recorded for each tap that passed the early returns, whether it opened the live
			// feature or an activity.
			SuspendStatistics.record("360FloatSdk_click_" + menuItem.getIconUrl(), menuItem.getTitle(), context);
		} else {
            DebugLog.log("GameUnionFloatingIconCallbackImpl" , "menuData.objParam   is null or not the instance of CurrgameConfigEntity!!");
        }
	}
	
	/**
	 * 拉起相关Activity
	 */
	public void launchActivity(String packageName,String title, String activityName ,String params) {
		// Nothing launches if any of the three strings is empty.
		if (!TextUtils.isEmpty(packageName)&&!TextUtils.isEmpty(title) && !TextUtils.isEmpty(activityName)) {
			DebugLog.log("GameUnionFloatingIconCallbackImpl", "packgename:[" + packageName + "] .activityName:[" + activityName + "] ."
					+ " paramJson:[" + params + "]");
			Intent intent = new Intent();
			// Starting an activity from a context that is not an Activity requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("params", params);
			intent.putExtra("pkg_name", packageName);
			intent.putExtra("pkg_qt", SuspendManager2.getInstance(context).getAppKey());
			intent.setComponent(new ComponentName(title, activityName));
			context.startActivity(intent);
		}
	}

    // 判断是否已登录
    protected boolean isLoggedIn() {
        String uId = AccountManager.getAccountId();
        String token = AccountManager.getAccessToken();
        String uName = AccountManager.getUserName();
        // Counts as logged in only when the account id, access token and user name are all
        // non-empty.
        return  !TextUtils.isEmpty(uId) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(uName);
    }

    protected void openWukong() {
        if(context != null) {
            ErrorReporter.report(context, "360sdk_wukong_icon_menu_click_wukong");
            if(isLoggedIn()) {
                // 1. 已经登录, 直接拉起悬浮窗
                WukongSdk.showHomeFloat();

                // 同时关闭FloatMenu的直播小点
                FloatSettings.setLiveFlag(context, menuItem.getTitle(), false);
                FloatSettings.setRemindToday(context, true);
            }else {
                // 2. 如果没登录，就进行登录
                Intent intent = new Intent();
                intent.putExtra("function_code", 257);
                intent.putExtra("screen_orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
                intent.putExtra("is_in_sdk_call", true);
                // The callback ignores data and re-checks the login state, so the live window
                // opens only if the login left all three account values set; any error inside it
                // is printed and dropped.
                HttpParams2.dispatch(context, intent, new IDispatcherCallback() {
                    @Override
                    public void onFinished(String data) {
                        try {
                            if(FloatingIconCallbackImpl.this.isLoggedIn()) {
                                ErrorReporter.report(FloatingIconCallbackImpl.this.context, "360sdk_wukong_login_auto_wukong_show");
                                // 登录成功， 直接拉起悬浮窗
                                WukongSdk.showHomeFloat();
                            }
                        }catch(Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
