/*
 * Runs an alternate account login: it decides whether that login is enabled, shows a login screen
 * inside an ActivityHost, checks a stored token, and re-dispatches intents under different
 * function codes. init must run first, because it sets the enabled flag and, only when enabled,
 * creates qikuAccount, userInfo and handler, which checkQikuToken and showLoginUi use. showLoginUi
 * installs an activity control whose onCreateControl runs ZalreLorLogin. Each outcome of that
 * login finishes the activity and then returns a JSON result to the host, re-dispatches a retry,
 * or hands over to launchQihooLogin. A successful login stores the token that checkQikuToken later
 * authenticates, and writes the preference that updateFuncCodes reads to choose the code each
 * launch method sends.
 */
package com.qihoo.gamecenter.sdk.login.plugin.zalrelor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.qiku.QikuAccount;
import com.zalrelor.uac.android.api.support.UserInfo;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.SystemPropertyUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.UIBackgroundBitmapManager;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.ErrorTips;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginPrefs;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class ZalreLorLoginManager
{
  /**
   * Created eagerly, so every caller of getInstance shares the same fields.
   */
  private static ZalreLorLoginManager instance = new ZalreLorLoginManager();
  
  /**
   * Stays null until init runs with the feature enabled.
   */
  private QikuAccount qikuAccount = null;
  private UserInfo userInfo = null;
  private Handler handler = null;
  /**
   * Set only by updateEnabledState, and read through isEnabled.
   */
  private boolean zalreLorEnabled = false;
  
  /**
   * Set only on a successful login; checkQikuToken treats null or invalid as having no token to
   * check.
   */
  private ZalreLorLogin.QikuTokenInfo qikuTokenInfo = null;
  /**
   * Codes that launchQikuLogin and launchQihooLogin put into function_code; updateFuncCodes may
   * swap them.
   */
  private int qikuFuncCode = 257;
  private int qihooFuncCode = 268;
  
  public static ZalreLorLoginManager getInstance()
  {
    return instance;
  }
  
  /**
   * Produces {"errno":n,"errmsg":m,"data":{"access_token":data}}; for example (-1, cancel text,
   * "") gives an empty access_token. If building throws, a fixed string with errno -1 and an empty
   * access_token is returned instead, so the host still gets JSON.
   */
  private String buildResultJson(int errno, String errmsg, String data)
  {
    String ret;
    try
    {
      JSONObject json = new JSONObject();
      json.put("errno", errno);
      json.put("errmsg", errmsg);
      JSONObject result = new JSONObject();
      result.put("access_token", data);
      json.put("data", result);
      ret = json.toString();
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      ret = "{\"data\":{\"state\":\"test_state111\",\"access_token\":\"\"},\"errno\":-1}";
    }
    return ret;
  }
  
  private void reportLoginFailed(int errno, String errmsg)
  {
    HashMap<String, String> statMap = new HashMap<>();
    statMap.put("login_account_type", "qiku_account");
    statMap.put("login_error_no", errno + "");
    // A null or empty message is stored as "", and errno is stored as its decimal text.
    statMap.put("login_error_msg", TextUtils.isEmpty(errmsg) ? "" : errmsg);
    QHStatDo.event("360sdk_login_failed", statMap);
  }
  
  private void retryLogin(Context context, Intent intent)
  {
    LoginLog.logArgs("ZalreLorLoginManager", new Object[] { "loginRetry Entry!" });
    // The copy leaves the caller's intent untouched; function_code is removed and then set to 258,
    // and the copy is dispatched with no callback.
    Intent newIntent = new Intent(intent);
    newIntent.removeExtra("function_code");
    newIntent.putExtra("function_code", 258);
    HttpParams2.dispatch(context, newIntent, null);
  }
  
  private void updateEnabledState(Context context)
  {
    LoginLog.logArgs("ZalreLorLoginManager", new Object[] { "init enable zalrelor login" });
    boolean isIn360OS = isIn360OS();
    if (isIn360OS)
    {
      LoginLog.logArgs("ZalreLorLoginManager", new Object[] { "in 360OS" });
      QHStatDo.event("360sdk_common_qiku_device_init", null);
    }
    Set<String> cfgChannels = ZalreLorChannels.getChannels(context);
    LoginLog.logArgs("ZalreLorLoginManager", new Object[] { "channel cfg: ", cfgChannels });
    boolean isContainChannel = false;
    // A null or empty channel set leaves isContainChannel false without reading the app's channel.
    if ((cfgChannels != null) && (!cfgChannels.isEmpty())) {
      isContainChannel = cfgChannels.contains(AppInfoUtils.getChannel(context));
    }
    if (isContainChannel)
    {
      LoginLog.logArgs("ZalreLorLoginManager", new Object[] { "in channel config" });
      QHStatDo.event("360sdk_common_qiku_channel_init", null);
    }
    // Either check enables the login; the two stat events above are sent independently, so one
    // call can send both.
    this.zalreLorEnabled = ((isIn360OS) || (isContainChannel));
    LoginLog.logArgs("ZalreLorLoginManager", new Object[] { "zalrelor login enable: ", Boolean.valueOf(this.zalreLorEnabled), " !" });
  }
  
  private boolean isIn360OS()
  {
    String uiProp = SystemPropertyUtils.get("ro.build.uiversion");
    // An absent or empty property gives false; otherwise any value containing "360" anywhere
    // counts.
    return (!TextUtils.isEmpty(uiProp)) && (uiProp.contains("360"));
  }
  
  private void reportLoginSuccess()
  {
    HashMap<String, String> statMap = new HashMap<>();
    statMap.put("login_account_type", "qiku_account");
    QHStatDo.event("360sdk_login_success", statMap);
  }
  
  private void reportLoginStart()
  {
    HashMap<String, String> statMap = new HashMap<>();
    statMap.put("login_account_type", "qiku_account");
    QHStatDo.event("360sdk_login_start", statMap);
  }
  
  public void init(Context context)
  {
    LoginLog.logArgs("ZalreLorLoginManager", new Object[] { "init called!" });
    updateEnabledState(context);
    // When disabled, qikuAccount, userInfo and handler stay null.
    if (!isEnabled())
    {
      LoginLog.logArgs("ZalreLorLoginManager", new Object[] { "need not init return!" });
      return;
    }
    this.qikuAccount = QikuAccount.get(context, "YOUR_QIKU_APP_ID");
    this.userInfo = this.qikuAccount.getUserInfo();
    // Handler() binds to the calling thread's Looper, so init must run on a thread that has one;
    // the token check results are posted back to that thread.
    this.handler = new Handler();
    LoginLog.logArgs("ZalreLorLoginManager", new Object[] { "init call e" });
  }
  
  public void launchQihooLogin(Context context, Intent intent)
  {
    // The same copy-and-replace as retryLogin, and call_from is also forced to login_ui.
    Intent newIntent = new Intent(intent);
    newIntent.removeExtra("function_code");
    newIntent.putExtra("function_code", this.qihooFuncCode);
    newIntent.removeExtra("call_from");
    newIntent.putExtra("call_from", "login_ui");
    HttpParams2.dispatch(context, newIntent, null);
  }
  
  public void launchQikuLogin(Context context, Intent intent, IDispatcherCallback callback)
  {
    Intent newIntent = new Intent(intent);
    newIntent.removeExtra("function_code");
    newIntent.putExtra("function_code", this.qikuFuncCode);
    newIntent.removeExtra("call_from");
    newIntent.putExtra("call_from", "login_ui");
    // This is the only launch method that passes a callback on to dispatch.
    HttpParams2.dispatch(context, newIntent, callback);
  }
  
  public void checkQikuToken(Context context, final QikuTokenCallback callback)
  {
    LoginLog.logArgs("ZalreLorLoginManager", new Object[] { "checkQikuToken entry! qikutoken: ", this.qikuTokenInfo });
    // No authenticate call is made here, and the callback gets onCheckResult(false) at once on the
    // caller's thread; every other path posts through handler.
    if ((this.qikuTokenInfo == null) || (!this.qikuTokenInfo.isValid()))
    {
      if (callback != null) {
        callback.onCheckResult(false);
      }
      return;
    }
    final Context tokenContext = context;
    final QikuTokenCallback tokenCallback = callback;
    Bundle authBundle = new Bundle();
    authBundle.putString("authenticateType", "accessToken");
    authBundle.putString("accessToken", this.qikuTokenInfo.accessToken);
    authBundle.putString("openId", this.qikuTokenInfo.openId);
    this.qikuAccount.authenticate(tokenContext, authBundle, this.handler, new OnResultListener()
    {
      private int getErrorCode(ErrInfo errInfo)
      {
        // Without error info the code is -1 and the message is the fixed text in getErrorMessage.
        return errInfo != null ? errInfo.getError() : -1;
      }
      
      private String getErrorMessage(ErrInfo errInfo)
      {
        return errInfo != null ? errInfo.getMessage() : "校验奇酷token失败";
      }
      
      @Override
      public void onCancel()
      {
        LoginLog.logArgs("ZalreLorLoginManager", new Object[] { "check qiku token onCancel entry!" });
        if (tokenCallback != null) {
          ZalreLorLoginManager.this.handler.post(new Runnable()
          {
            @Override
            public void run()
            {
              tokenCallback.onCheckFailed(-1, "验证取消");
            }
          });
        }
      }
      
      @Override
      public void onError(final ErrInfo errInfo)
      {
        LoginLog.logArgs("ZalreLorLoginManager", new Object[] { "check qiku token onError entry! ", errInfo });
        if (errInfo != null) {
          LoginLog.logArgs("ZalreLorLoginManager", new Object[] { "check qiku token errInfo: [", Integer.valueOf(errInfo.getError()), "] ", errInfo.getMessage() });
        }
        if (tokenCallback != null)
        {
          final int errorCode = getErrorCode(errInfo);
          final String errorMsg = getErrorMessage(errInfo);
          // Posting to handler runs tokenCallback on init's thread, whatever thread the listener
          // fires on.
          ZalreLorLoginManager.this.handler.post(new Runnable()
          {
            @Override
            public void run()
            {
              // codes 1035 and 1051 are reported as a not valid token instead of an error
              if ((1035 == errorCode) || (1051 == errorCode)) {
                tokenCallback.onCheckResult(false);
              } else {
                tokenCallback.onCheckFailed(errorCode, errorMsg);
              }
            }
          });
        }
      }
      
      @Override
      public void onResult(Bundle bundle)
      {
        LoginLog.logArgs("ZalreLorLoginManager", new Object[] { "check qiku token onResult entry! ", bundle });
        if (tokenCallback != null) {
          ZalreLorLoginManager.this.handler.post(new Runnable()
          {
            @Override
            public void run()
            {
              // Any result bundle counts as a valid token; its contents are only logged.
              tokenCallback.onCheckResult(true);
            }
          });
        }
      }
    });
  }
  
  public void showLoginUi(ActivityHost host, Intent intent)
  {
    final ActivityHost finalHost = host;
    // The host must be an Activity; this cast sits outside the try, while the ActivityControlHost
    // cast below is inside it.
    final Activity activity = (Activity)finalHost;
    final Intent finalIntent = intent;
    HttpParams2.setScreenOrientation(intent.getBooleanExtra("screen_orientation", true), activity);
    // requestWindowFeature must come before content is set; setContentView runs later, in
    // onCreateControl.
    activity.requestWindowFeature(1);
    LoginLog.logArgs("ZalreLorLoginManager", new Object[] { "设置横竖屏" });
    try
    {
      ((ActivityControlHost)finalHost).setActivityControl(new BaseActivityControl(finalHost)
      {
        private ManualLoginProgress loginProgress;
        
        // The empty body means back presses are ignored while login is in progress.
        @Override
        public void onBackPressedControl() {}
        
        @Override
        public void onCreateControl(Bundle savedInstanceState)
        {
          super.onCreateControl(savedInstanceState);
          LoginLog.logArgs("ZalreLorLoginManager", new Object[] { "onCreateControl entry!" });
          // XOR with true negates the flag, so the background is applied unless ui_bg_invalid is
          // true; a missing extra reads as false, which turns the background on.
          boolean isEnableBg = finalIntent.getBooleanExtra("ui_bg_invalid", false) ^ true;
          if (isEnableBg) {
            UIBackgroundBitmapManager.setCurrentPath(finalIntent.getStringExtra("ui_background_pictrue"));
          }
          this.loginProgress = new ManualLoginProgress(activity, null);
          activity.setContentView(this.loginProgress);
          this.loginProgress.showProgress("正在登录...");
          // Every branch hides the progress view and finishes the activity. Only cancel and an
          // accepted success call execCallback; errors and rejected successes re-dispatch through
          // retryLogin.
          ZalreLorLogin.LoginCallback loginCallback = new ZalreLorLogin.LoginCallback()
          {
            @Override
            public void onLoginCancel()
            {
              ((ActivityControlHost)finalHost).execCallback(ZalreLorLoginManager.this.buildResultJson(-1, "登录取消", ""));
              loginProgress.hideProgress();
              activity.finish();
              ZalreLorLoginManager.this.reportLoginFailed(-1, "登录取消");
            }
            
            @Override
            public void onLoginClick360()
            {
              QHStatDo.event("360sdk_login_qiku_360login_click", null);
              ZalreLorLoginManager.getInstance().launchQihooLogin(activity, finalIntent);
              loginProgress.hideProgress();
              activity.finish();
            }
            
            @Override
            public void onLoginError(int errnoCode, String title, String errorMsg)
            {
              LoginLog.logArgs("ZalreLorLoginManager", new Object[] { "qiku onLoginError: [", Integer.valueOf(errnoCode), " ", title, "] ", errorMsg });
              ToastUtil.showToast(activity, "[" + errnoCode + title + "] " + errorMsg);
              ZalreLorLoginManager.this.retryLogin(activity, finalIntent);
              loginProgress.hideProgress();
              activity.finish();
              ZalreLorLoginManager.this.reportLoginFailed(errnoCode, errorMsg);
            }
            
            @Override
            public void onLoginSuccess(int errno, String title, String errmsg, String userId, String laccessToken, String openId, Bundle userInfo, ZalreLorLogin.QikuTokenInfo tokenInfo)
            {
              // All seven checks must pass; for example, errno 0 with an empty openId falls to the
              // else branch and triggers a retry.
              if ((errno == 0) && (!TextUtils.isEmpty(userId)) && (!TextUtils.isEmpty(laccessToken)) && (!TextUtils.isEmpty(openId)) && (userInfo != null) && (tokenInfo != null) && (tokenInfo.isValid()))
              {
                // The outside-SDK flag is the inverse of is_in_sdk_call, so a missing extra
                // (false) sets it true.
                ChannelConfig.setOutsideSdkCall(!finalIntent.getBooleanExtra("is_in_sdk_call", false));
                AccountManager.setSocialShareDebug(finalIntent.getBooleanExtra("social_share_debug", false));
                AccountManager.setUserId((Context)finalHost, userId);
                AccountManager.setOpenId(openId);
                AccountManager.setAccessToken(laccessToken);
                ChannelConfig.setQikuLogin(true);
                String headimage = KVUtils.get(userInfo, "headimage");
                String nickname = KVUtils.get(userInfo, "nickname");
                ChannelConfig.setHeadImage(headimage);
                ChannelConfig.setNickname(nickname);
                // Saved so that a later checkQikuToken can authenticate this token.
                ZalreLorLoginManager.this.qikuTokenInfo = tokenInfo;
                // Storing false here makes the next updateFuncCodes pick qikuFuncCode 257 and
                // qihooFuncCode 268.
                LoginPrefs.setLastLogin360Account(activity, false);
                ((ActivityControlHost)finalHost).execCallback(ZalreLorLoginManager.this.buildResultJson(errno, errmsg, laccessToken));
                ZalreLorLoginManager.this.reportLoginSuccess();
              }
              else
              {
                ToastUtil.showToast(activity, "登录失败，请稍后再试~");
                ZalreLorLoginManager.this.retryLogin(activity, finalIntent);
              }
              loginProgress.hideProgress();
              activity.finish();
            }
          };
          // Uses the qikuAccount, userInfo and handler that init created.
          ZalreLorLogin cloudLogin = new ZalreLorLogin(ZalreLorLoginManager.this.qikuAccount, ZalreLorLoginManager.this.userInfo, ZalreLorLoginManager.this.handler, loginCallback);
          // The start event comes before login begins; cancel and error later report failure, and
          // an accepted success reports success.
          ZalreLorLoginManager.this.reportLoginStart();
          cloudLogin.login(activity, finalIntent);
        }
      });
    }
    catch (Exception e)
    {
      // If the control cannot be installed, the error is logged and the method goes on to the
      // network tip.
      LoginLog.logWarnWithError("ZalreLorLoginManager", "set control in run error!", e);
    }
    LoginLog.logArgs("ZalreLorLoginManager", new Object[] { "转移控制权" });
    // The network tip is shown whether or not installing the control succeeded.
    HttpParams2.showNetworkTip(activity, ErrorTips.getMessage(ErrorTips.ErrorType.network_not_connected), null);
    LoginLog.logArgs("ZalreLorLoginManager", new Object[] { "网络检查提示" });
  }
  
  public int getQihooFuncCode()
  {
    return this.qihooFuncCode;
  }
  
  public void updateFuncCodes(Context context)
  {
    // The preference defaults to true when it has never been written, which gives qiku 268 and
    // qihoo 257; after a successful login here writes false, the codes return to 257 and 268.
    if (LoginPrefs.isLastLogin360Account(context, true))
    {
      this.qikuFuncCode = 268;
      this.qihooFuncCode = 257;
    }
    else
    {
      this.qikuFuncCode = 257;
      this.qihooFuncCode = 268;
    }
    LoginLog.logArgs("ZalreLorLoginManager", new Object[] { "qiku func code: ", Integer.valueOf(this.qikuFuncCode), " qihoo func code: ", Integer.valueOf(this.qihooFuncCode) });
  }
  
  public boolean isEnabled()
  {
    // Stays false until init has run and one of its checks matched.
    return this.zalreLorEnabled;
  }
}
