/*
 * Builds the entries of a game's floating menu and decides, from a cached switch and a server
 * status request, whether to hand them to a menu callback. init stores the callback and context,
 * shows the menu at once when the cached switch is 1, then starts a status request. The request's
 * callback saves the new switch and delivers items itself only when nothing was shown from cache.
 * handleServerResult builds the items, wraps each in a FloatMenuItem, records a show statistic,
 * stores the built list as pending items and passes the menu list to the callback. State is shared
 * through SuspendManager2.stateCode and the single instance's listener, context and status
 * requester.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.suspend.util.DebugLog;
import com.qihoo.gamecenter.sdk.suspend.util.SuspendStatistics;
import com.qihoo.gamecenter.sdk.suspend.util.net.download.LoadCallback;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatMenuCallback;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatMenuListener.FloatMenuItem;
import com.qihoo.gamecenter.sdk.suspend.task.StatusCallback;
import com.qihoo.gamecenter.sdk.suspend.task.StatusRequester;
import com.qihoo.gamecenter.sdk.suspend.manager.FloatShowRequest;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager2;
import com.qihoo.gamecenter.sdk.suspend.model.SuspendItem;
import com.qihoo.gamecenter.sdk.suspend.settings.FloatSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatWindowManager {
	private static final String TAG = "FloatInitConf";
	/**
	 * Created lazily by the first getInstance call and reused afterwards.
	 */
	private static FloatWindowManager instance;
	public static int showFloatFlag = 1;
	/**
	 * Set only by init; until then handleServerResult only logs.
	 */
	private FloatMenuCallback listener;
	/**
	 * Stored by init; before that buildMenuItems returns just the two fixed entries.
	 */
	private Context context;
	
	public static FloatWindowManager getInstance() {
		if (instance == null) {
			instance = new FloatWindowManager();
		}
		return instance;
	}
	
	private FloatWindowManager() {
		//don't allow user to use it directly;
	}
	
	/**
	 * Always returns the speed-up and welfare entries, then adds a live entry and a forum entry
	 * only when their conditions hold; each entry gets the same activity, a menu key, texts, a
	 * sort order and an icon.
	 */
	public List buildMenuItems(String packageName) {
		List<SuspendItem> list = new ArrayList<SuspendItem>();
		SuspendItem item = new SuspendItem();
        	item.setActivityName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        	item.setMenuKey("float_speedup");
        	// If a put throws, params stay unset but the item is still added to the list.
        	try{
	        	JSONObject jo = new JSONObject();
	        	jo.put("sms", "");
	        	jo.put("app_name", "");
	        	jo.put("url", "");
	        	jo.put("function_code", 2068);
	        	item.setParams(jo.toString());
        	} catch(JSONException e) {
        		e.printStackTrace();
        	}
        	item.setText("加速");
        	item.setSortOrder(264);
        	item.setLabel("加速");
        	item.setPackageName(packageName);
        	item.setAppPackage(packageName);
        	item.setIconResId(67108979);
        	list.add(item);
        	
		item = new SuspendItem();
        item.setActivityName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        item.setMenuKey("float_personal");
        try{
	        	JSONObject jo = new JSONObject();
	        	jo.put("sms", "");
	        	jo.put("app_name", "");
	        	jo.put("url", "");
	        	jo.put("function_code", 2081);
	        	item.setParams(jo.toString());
        	} catch(JSONException e) {
        		e.printStackTrace();
        	}
        item.setText("福利");
        item.setSortOrder(269);
        item.setLabel("福利");
        item.setPackageName(packageName);
        item.setAppPackage(packageName);
        item.setIconResId(67108974);
        list.add(item);

        // 判断是否显示悟空菜单
        if(context != null) {
            // The live entry carries no JSON params, unlike the other entries.
            int wukongMenuOpen = FloatSettings.getWukongMenuOpen(context);
            DebugLog.log(TAG, "wukong menu openFlag = " + wukongMenuOpen);
            if(wukongMenuOpen > 0) {
                item = new SuspendItem();
                item.setActivityName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                item.setMenuKey("float_live");

                item.setText("直播"); // 文本
                item.setSortOrder(271); // 排序
                item.setLabel("直播");
                item.setPackageName(packageName);
                item.setAppPackage(packageName);

                // Flag 1 gives icon 67108975 with no highlight; flag 2 gives 67108976 plus the
                // highlight colour; 0 or below omits the entry.
                item.setIconResId(wukongMenuOpen == 1 ? 67108975
                        : 67108976);
                if (wukongMenuOpen == 2) {
                    item.setHighlightColor(0xFFF5A623);
                }
                list.add(item);
            }
        }

        // The forum entry needs a context, a full login and a non-empty stored forum URL, which is
        // passed in the params url field.
        if( context != null && hasLoginInfo() ) {
	        	String bbsUrl = FloatSettings.getBbsUrl(context);
	        	if(!TextUtils.isEmpty(bbsUrl)) {
	        		item = new SuspendItem();
			    item.setActivityName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
			    item.setMenuKey("float_bbs");
			    try{
				 	JSONObject jo = new JSONObject();
					jo.put("sms", "");
					jo.put("app_name", "");
					jo.put("url", bbsUrl);
					jo.put("function_code", 2049);
					item.setParams(jo.toString());
				} catch(JSONException e) {
					e.printStackTrace();
				}
				item.setText("论坛");
				item.setSortOrder(261);
				item.setLabel("论坛");
				item.setPackageName(packageName);
				item.setAppPackage(packageName);
				item.setIconResId(67108972);
				list.add(item);
	        	}
	    }
			
		
		return list;
	}
	
	/**
	 * The full path runs only for state 1 with a listener set; every other case just logs the
	 * code.
	 */
	public void handleServerResult(int stateCode, FloatShowRequest request, Context context) {
		if (listener != null && 1 == stateCode) {
			if (request == null || TextUtils.isEmpty(request.getPackageName())) {
				DebugLog.log(TAG, "Server result code:" + stateCode);
				return;
			}
			// Returns before building anything when SuspendManager reports the menu is not
			// showing.
			if (!SuspendManager.getInstance().isMenuShowing()) {
				DebugLog.log(TAG, "in localMenuItem need show ui is false!");
				return;
			}
			
			List<FloatMenuItem> menuList = new ArrayList<FloatMenuItem>();
			List<SuspendItem> l = buildMenuItems(request.getPackageName());
			SuspendItem m = null;
			int size = l.size();
			for (int i = 0; i < size; i++) {
				m = l.get(i);
				m.setPackageName(request.getPackageName());
				// Items skipped here are left out of the callback list and statistics but stay in
				// the pending list set below.
				if ("float_setting".equals(m.getIconUrl())) {
					continue;
				}
				FloatMenuItem menuItem = new FloatMenuItem();
				menuItem.order = m.getOrder();
				menuItem.desc = m.getDesc();
				menuItem.type = m.getType();
				menuItem.item = m;
				menuItem.url = m.getUrl();
				menuItem.priority = m.getPriority();
				menuList.add(menuItem);
				// Uses the context stored by init, not the context parameter.
				SuspendStatistics.record("360FloatSdk_show_" + m.getIconUrl(), m.getTitle(), this.context);
			}
			SuspendManager.getInstance().setPendingItems(l);
			if (listener != null) {
				listener.onItemsLoaded(menuList, request);
			}
			
		} else {
			DebugLog.log(TAG, "Server result code:" + stateCode);
		}
	}
	
	public void init(Context context, FloatShowRequest msg, FloatMenuCallback l) {
		// If any argument is null or the package name is empty, nothing is stored and no request
		// is made.
		if (context != null && msg != null && !TextUtils.isEmpty(msg.getPackageName()) && l != null) {
			listener = l;
			this.context = context;
			// The cached switch becomes the shared state; 1 shows the menu immediately, before the
			// server answers.
			SuspendManager2.stateCode = FloatSettings.getFloatSwitch(context);
            
            DebugLog.log(TAG, "QLocalService.mIsShowFloat:" + SuspendManager2.stateCode);
            if(1 == SuspendManager2.stateCode) {
                // 存在缓存的开关, 直接显示吧
                handleServerResult(SuspendManager2.stateCode, msg, context);
            }

			// Runs whether or not the menu was shown from cache, so the switch is refreshed each
			// time.
			requestStatus(msg, context);
		} 
	}

    /**
     * Counts no-network retries; it is not reset here, so the instance makes at most three over
     * its lifetime.
     */
    private int retryCount;
    private final int msgRetryStatus = 1;
    private final int msgShowMenu = 2;
    /**
     * The default Handler constructor binds to the looper of the thread that creates the
     * singleton.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgRetryStatus:
                case msgShowMenu:
                    // While a status request runs, this re-posts a show message with the same
                    // request every 2000 ms; once the request has finished it calls requestStatus
                    // again.
                    if ((statusTask != null) && statusTask.isRunning()) {
                        final FloatShowRequest request = (FloatShowRequest) msg.obj;
                        DebugLog.log(TAG, "mTask.isExcuting() ---" + statusTask.isRunning());

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = msgShowMenu;
                                msg.obj = request;
                                handler.sendMessage(msg);
                            }
                        }, 2000);
                    } else {
                        requestStatus((FloatShowRequest) msg.obj, context);
                    }
                    break;
            }
        }
    };

    StatusRequester statusTask;
    public void requestStatus(final FloatShowRequest msg, final Context context) {
        final String TAG = "FloatInitConf";
        DebugLog.log(TAG, "prepare to getStatusFromServer.");
        if(HttpParams2.isNetworkAvailable(context)) {
            // The requester is built once, and its callback captures the request and context of
            // that first call; later calls reuse it.
            if(statusTask == null) {
                statusTask = new StatusRequester(context, new StatusCallback() {
                    @Override
                    public void onStatusResult(int errno, String errmsg, int result) {
                        // The switch is persisted only when errno is 0, but the shared state below
                        // takes the result either way.
                        if(errno == 0) {
                            FloatSettings.setFloatSwitch(context, result);
                        }
                        DebugLog.log(TAG, "onFloatStatusCallback: errno=" + errno + ", errmsg=" + errmsg + ",result=" + result);
                        // Example: cached 1 means init already showed the menu, so the result only
                        // updates the state; cached 0 with server result 1 shows the menu here.
                        boolean shownFromCache = 1 == SuspendManager2.stateCode;
                        SuspendManager2.stateCode = result;
                        if (!shownFromCache) {
                            handleServerResult(result, msg, context);
                        }
                    }
                });
            }else{
                // A request already in flight makes this call return without a new request.
                if(statusTask.isRunning()) {
                    return;
                }
            }
            statusTask.request(msg.getPackageName());
        } else {
            DebugLog.log(TAG, "has  no network.");
            // The post-increment allows counts 0, 1 and 2, giving three retries 15000 ms apart,
            // each sent through the handler as msgRetryStatus.
            if (retryCount++ < 3) {
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Message retry = new Message();
                        retry.what = msgRetryStatus;
                        retry.obj = msg;
                        FloatWindowManager.this.handler.sendMessage(retry);
                    }
                }, 15000);
            }
        }
    }

    LoadCallback menuFilter = new LoadCallback() {
		@Override
		public boolean onLoaded(String s1, String s2, int i) {
			// Accepts a load only when the int is 0 and the first string is non-empty.
			return 0 == i && !TextUtils.isEmpty(s1);
		}
	};
	
	boolean hasLoginInfo() {
		String uId = AccountManager.getAccountId();
		String token = AccountManager.getAccessToken();
		String uName = AccountManager.getUserName();
		// True only when account id, access token and user name are all non-empty.
		return !TextUtils.isEmpty(uId) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(uName);
	}
	
}
