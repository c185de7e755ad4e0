/*
 * Shares one set of content (url, title, description, pictures) through Weixin timeline, Weixin
 * friends, Weibo, SMS and the clipboard, and reports each outcome through a ShareCallback and
 * QHStatDo events. Each public share method first claims the single callback slot, then passes a
 * channel-specific Runnable to runWhenReady. runWhenReady runs that Runnable at once when the
 * content is ready; otherwise it parks it in pendingAction while initShareInfo fills missing
 * fields from a ShareInfoRequest. The integer state, pendingAction, the content fields and
 * callback are shared by every path, and none of it is synchronized. Every outcome goes through
 * notifyResult, which posts to the Handler, calls the callback and then clears callback and
 * shareWay so another share can start.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sharelogic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.ConnectivityUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.support.share3rd.ClipboardHelper;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareAvailability;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareDefaults;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareInfoRequest;
import com.qihoo.gamecenter.sdk.support.share3rd.SmsHelper;
import com.qihoo.gamecenter.sdk.support.share3rd.WeixinApi;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.WeiboShareClient;
import com.qihoo.gamecenter.sdk.support.utils.AppConfig;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.stat.QHStatDo;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance holds one content set and at most one share in flight; the callback field also
 * serves as the busy flag that each share method checks.
 */
public class ShareLogic {
    /**
     * Receives at most one ShareResult per accepted share, delivered on the Handler's thread,
     * after which the slot is cleared.
     */
    public interface ShareCallback {
        void onResult(ShareResult result);
    }

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that built
     * this object; that thread needs a Looper or construction throws.
     */
    private Handler handler;
    /**
     * Non-null while a share is pending; the share methods return false instead of starting a
     * second share, and notifyResult resets it to null.
     */
    private ShareCallback callback;
    /**
     * Channel tag sent as social_way in events; set by the share methods or by a click event in
     * reportEvent, read by scheduleTimeout, and cleared in notifyResult.
     */
    private String shareWay;

    public ShareLogic() {
        this.handler = new Handler();
    }

    /**
     * Content fields; initShareInfo stores the caller's values, and the request callback fills
     * only the ones still empty from the server's default entry.
     */
    private String url;
    private String title;
    private String desc;
    private String picUrl;
    private String iconUrl;

    /**
     * slot is parsed by parseSlotType for the info request and by parseSlotId for event reports;
     * shareId goes into the request unchanged.
     */
    private String slot;
    private String shareId;

    // 0 = not loaded, 1 = loading, 2 = ready, 3 = loading failed
    private int state = 0;
    /**
     * Single slot for the action waiting on share info; a later runWhenReady during loading
     * replaces the earlier action without notifying it.
     */
    private Runnable pendingAction = null;

    /**
     * Every share passes through here: it fails fast with a network error result, runs the action
     * when state is 2, and otherwise queues it, starting a fresh load from states 0 and 3 with the
     * content already stored.
     */
    private void runWhenReady(final Context context, Runnable action) {
        if (action == null) {
            return;
        }
        // The network check comes first, so an offline device reports failure even when content is
        // already loaded.
        if (!AppConfig.checkNetwork(context, "无法连接到网络，请检查您的手机网络设置！")) {
            Logger.info("ShareLogic", "net work unavailable return");
            notifyResult(ShareResult.create(-1, "网络不通", ""));
        } else if (2 == state) {
            action.run();
        } else {
            if (1 == state) {
                // A load is already in flight; its callback will run this action if it succeeds.
                this.pendingAction = action;
            } else if (0 == state || 3 == state) {
                this.pendingAction = action;
                // Reuses the stored fields, so a retry after state 3 asks the server only for
                // whatever is still empty.
                initShareInfo(context, url, title, desc, picUrl, iconUrl, slot, shareId);
            } else {
                notifyResult(ShareResult.create(-1, "get info failed!", "获取分享信息失败"));
            }
        }
    }

    /**
     * Posting instead of calling directly delivers the result on the Handler's thread, even from a
     * network callback, and only after the current method returns.
     */
    private void notifyResult(final ShareResult shareResult) {
        this.handler.post(new Runnable() {
            public void run() {
                if (ShareLogic.this.callback != null) {
                    ShareLogic.this.callback.onResult(shareResult);
                }
                // Cleared after the call so the next share method is accepted; this also happens
                // when no callback was set.
                ShareLogic.this.callback = null;
                ShareLogic.this.shareWay = null;
            }
        });
    }

    /**
     * If url, title and desc were all supplied, it marks state 2 at once; otherwise, when
     * connected, it sets state 1 and fetches the missing pieces. Without a connection and with a
     * field missing, it returns with state and pendingAction untouched.
     */
    private void initShareInfo(final Context context, String url, String title, String desc, String pic, String icon, String slot, String id) {
        Logger.info("ShareLogic", "initShareInfo: url: ", url, " title: ", title, " desc: ", desc,
                " pic: ", pic, " icon: ", icon, " slot: ", slot, " id: ", id);
        this.url = url;
        this.title = title;
        this.desc = desc;
        this.picUrl = pic;
        this.iconUrl = icon;

        this.slot = slot;
        this.shareId = id;

        // Example: url and title given but desc empty skips this branch and, if connected, goes to
        // the server for desc.
        if (!(TextUtils.isEmpty(this.url) || TextUtils.isEmpty(this.title) || TextUtils.isEmpty(this.desc))) {
            Logger.info("ShareLogic", "key info getted from params");
            // State becomes 2 before the action runs, so a runWhenReady made from inside the
            // action runs directly instead of queueing.
            this.state = 2;
            if (this.pendingAction != null) {
                // The slot is cleared before running, so the action runs once.
                Runnable action = this.pendingAction;
                this.pendingAction = null;
                action.run();
            }
        } else if (ConnectivityUtils.isConnected(context)) {
            this.state = 1;
            // The type segment of slot (for example "3" from "sdklocalslot:3:77") and shareId form
            // the request.
            ShareInfoRequest siRequest = new ShareInfoRequest(parseSlotType(this.slot), this.shareId);
            IDispatcherCallback asyncCallback = new IDispatcherCallback() {
                public void onFinished(String data) {
                    try {
                        JSONObject jsonObj = new JSONObject(data);
                        // Any errno other than 0, including a missing one that defaults to -1,
                        // falls through to state 3.
                        if (jsonObj.optInt("errno", -1) == 0) {
                            // getJSONObject and getJSONArray throw if data or urllist is missing;
                            // the catch below turns that into state 3.
                            JSONArray jsonArray = jsonObj.getJSONObject("data").getJSONArray("urllist");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                // Only the first item whose way is "default" is used; the break
                                // skips the rest.
                                if ("default".equals(item.optString("way", ""))) {
                                    // Caller-supplied values win; server values fill only empty
                                    // fields.
                                    if (TextUtils.isEmpty(ShareLogic.this.url)) {
                                        ShareLogic.this.url = item.optString("url", "");
                                    }
                                    if (TextUtils.isEmpty(ShareLogic.this.desc)) {
                                        ShareLogic.this.desc = item.optString("desc", "");
                                        // desc and title fall back to ShareDefaults when the
                                        // server leaves them empty, but url has no fallback.
                                        if (TextUtils.isEmpty(ShareLogic.this.desc)) {
                                            ShareLogic.this.desc = ShareDefaults.getDefaultDesc(context);
                                        }
                                    }
                                    if (TextUtils.isEmpty(ShareLogic.this.title)) {
                                        ShareLogic.this.title = item.optString("title", "");
                                        if (TextUtils.isEmpty(ShareLogic.this.title)) {
                                            ShareLogic.this.title = ShareDefaults.getDefaultTitle(context);
                                        }
                                    }
                                    break;
                                }
                            }
                            // Only url decides success: if no default item matched but the caller
                            // gave a url, this path still marks the content ready even with an
                            // empty title or desc.
                            if (!TextUtils.isEmpty(ShareLogic.this.url)) {
                                if (ShareLogic.this.pendingAction != null) {
                                    // Here the pending action runs before state becomes 2, the
                                    // reverse of the order in the branch that needs no request.
                                    ShareLogic.this.pendingAction.run();
                                    ShareLogic.this.pendingAction = null;
                                }
                                ShareLogic.this.state = 2;
                                return;
                            }
                        }
                    } catch (Throwable th) {
                        Logger.error("ShareLogic", "parse share info error!", th);
                    }
                    // Reached on a non-zero errno, an empty url, or a parse error.
                    ShareLogic.this.state = 3;
                    // A failure result is sent only when an action was waiting; a load started
                    // without one just records state 3, and the next runWhenReady retries.
                    if (ShareLogic.this.pendingAction != null) {
                        ShareLogic.this.notifyResult(ShareResult.create(-1, "get info failed", "获取分享信息失败"));
                        ShareLogic.this.pendingAction = null;
                    }
                }
            };
            // The string handed to onFinished is parsed as JSON; a null or malformed string lands
            // in the catch.
            siRequest.request(context, null, asyncCallback);
        }
    }

    /**
     * Registers a WeixinApi callback for the app id that turns the Weixin response into a
     * ShareResult plus success or failure events; with no app id nothing is registered.
     */
    private void sendWeixinShare(final Context context) {
        String appId = AppConfig.getAppId(context);
        if (!TextUtils.isEmpty(appId)) {
            WeixinApi.register(context, appId, new WeixinApi.WeixinCallback() {
                public void onReq(BaseReq baseReq) {
                }

                public void onResp(BaseResp baseResp) {
                    // code stays -1 for every non-success outcome; only errCode 0 raises it to 1.
                    int code = -1;
                    String errMsg = "";
                    // A null response reports failure without sending any event.
                    if (baseResp == null) {
                        ShareLogic.this.notifyResult(ShareResult.create(code, errMsg, "分享失败"));
                    } else if (baseResp.errCode == 0) {
                        ShareLogic.this.reportEvent("360sdk_social_share_success", ShareLogic.this.shareWay, "0", null);
                        code = 1;
                        String msg = "分享成功";
                        ShareLogic.this.notifyResult(ShareResult.create(code, "", msg));
                    } else {
                        // -2 means the user cancelled, no message shown
                        if (-2 == baseResp.errCode) {
                            errMsg = "";
                        } else {
                            // Example: errCode -3 gives a message ending in 错误码：-3.
                            errMsg = "分享失败，错误码：" + baseResp.errCode;
                        }
                        // The failure event carries errCode and errStr even for a cancellation.
                        ShareLogic.this.reportEvent("360sdk_social_share_failed", ShareLogic.this.shareWay, "" + baseResp.errCode, baseResp.errStr);
                        ShareLogic.this.notifyResult(ShareResult.create(code, "", errMsg));
                    }
                }
            });
        }
    }

    /**
     * Returns false only when another share is pending; otherwise it returns true, even when the
     * result is an immediate access error delivered through the callback.
     */
    public boolean shareWeixinTimeline(final Context context, ShareCallback cb) {
        if (this.callback != null) {
            return false;
        }
        this.callback = cb;
        this.shareWay = "weixin_timeline";
        // Without the entry activity that WeixinApi checks for, the share is refused with an
        // access-error result.
        if (WeixinApi.hasEntryActivity(context)) {
            runWhenReady(context, new Runnable() {
                public void run() {
                    WeixinApi api = WeixinApi.getInstance();
                    if (api == null) {
                        ShareLogic.this.notifyResult(ShareResult.create(-1, "微信接口调用失败", "微信接口调用失败"));
                        return;
                    }
                    // A true return sends no result here; the outcome comes later through the
                    // callback registered in sendWeixinShare or the timer from scheduleTimeout.
                    if (!api.shareTimeline(ShareLogic.this.url, ShareLogic.this.title, ShareLogic.this.desc, ShareLogic.this.iconUrl)) {
                        String errInfo = "微信接口调用失败";
                        // Checks run in order and the first failing one picks the message: not
                        // installed, then no share support, then no timeline support; if all pass,
                        // the generic message stays.
                        if (!api.isInstalled()) {
                            errInfo = "未检测到微信客户端，请安装后重试~";
                        } else if (!api.supportsShare()) {
                            errInfo = "当前版本微信客户端不支持分享";
                        } else if (!api.supportsTimeline()) {
                            errInfo = "当前版本微信客户端不支持分享到朋友圈";
                        }
                        ShareLogic.this.notifyResult(ShareResult.create(-1, errInfo, errInfo));
                        ShareLogic.this.reportEvent("360sdk_social_share_failed", "weixin_timeline", "-1", errInfo);
                    }
                }
            });
            return true;
        }
        notifyResult(ShareResult.create(-1, "weixin access error", "接入错误，未找到WXEntryActivity"));
        return true;
    }

    /**
     * True only when a WeixinApi instance exists, it supports timeline, and ShareAvailability
     * allows it.
     */
    public boolean isTimelineAvailable(Context context) {
        WeixinApi api = WeixinApi.getInstance();
        return api != null && api.supportsTimeline() && ShareAvailability.timelineAvailable(context);
    }

    /**
     * Same flow as shareWeixinTimeline, with a friends share and no timeline-support check in the
     * error diagnosis.
     */
    public boolean shareWeixinFriends(final Context context, ShareCallback cb) {
        if (this.callback != null) {
            return false;
        }
        this.callback = cb;
        this.shareWay = "weixin_friends";
        if (WeixinApi.hasEntryActivity(context)) {
            runWhenReady(context, new Runnable() {
                public void run() {
                    WeixinApi api = WeixinApi.getInstance();
                    if (api == null) {
                        ShareLogic.this.notifyResult(ShareResult.create(-1, "微信接口调用失败", "微信接口调用失败"));
                        return;
                    }
                    if (!api.shareFriends(ShareLogic.this.url, ShareLogic.this.title, ShareLogic.this.desc, ShareLogic.this.iconUrl)) {
                        String errInfo = "微信接口调用失败";
                        if (!api.isInstalled()) {
                            errInfo = "未检测到微信客户端，请安装后重试~";
                        } else if (!api.supportsShare()) {
                            errInfo = "当前版本微信客户端不支持分享";
                        }
                        ShareLogic.this.notifyResult(ShareResult.create(-1, errInfo, errInfo));
                        ShareLogic.this.reportEvent("360sdk_social_share_failed", "weixin_friends", "-1", errInfo);
                    }
                }
            });
            return true;
        }
        notifyResult(ShareResult.create(-1, "weixin access error", "接入错误，未找到WXEntryActivity"));
        return true;
    }

    public boolean isFriendsAvailable(Context context) {
        WeixinApi api = WeixinApi.getInstance();
        return api != null && api.supportsFriends() && ShareAvailability.friendsAvailable(context);
    }

    /**
     * Unlike the other share methods, it leaves shareWay unchanged, so the events sent from here
     * name sina_weibo explicitly.
     */
    public boolean shareWeibo(final Context context, ShareCallback cb) {
        if (this.callback != null) {
            return false;
        }
        this.callback = cb;
        runWhenReady(context, new Runnable() {
            public void run() {
                Intent weiboIntent = new Intent();
                weiboIntent.putExtra("function_code", 519);
                // The post text is desc, a space and url; the picture extra is added only when
                // picUrl is non-empty.
                weiboIntent.putExtra("weibo_content", ShareLogic.this.desc + " " + ShareLogic.this.url);
                weiboIntent.putExtra("is_in_sdk_call", true);
                if (!TextUtils.isEmpty(ShareLogic.this.picUrl)) {
                    weiboIntent.putExtra("weibo_content_pic", ShareLogic.this.picUrl);
                }
                final WeiboShareClient weiboClient = new WeiboShareClient(context);
                IDispatcherCallback cb = new IDispatcherCallback() {
                    public void onFinished(String data) {
                        Logger.info("ShareLogic", "weibo share res is : ", data);
                        // An empty string or the literal "null" is taken as the user cancelling.
                        if (TextUtils.isEmpty(data) || "null".equals(data)) {
                            ShareLogic.this.reportEvent("360sdk_social_share_failed", "sina_weibo", "-1", "user canceled");
                            ShareLogic.this.notifyResult(ShareResult.create(-1, "user canceled", ""));
                        } else if (weiboClient.getStatus() == 1) {
                            ShareLogic.this.reportEvent("360sdk_social_share_failed", "sina_weibo", "status_" + 1001, "微博帐号绑定失败，请检查微博是否已经绑定到了其他账号");
                            ShareLogic.this.notifyResult(ShareResult.create(-1, "微博帐号绑定失败，请检查微博是否已经绑定到了其他账号", "微博帐号绑定失败，请检查微博是否已经绑定到了其他账号"));
                        } else {
                            try {
                                JSONObject jObj = new JSONObject(data);
                                // With errno 0, the data.status string picks the outcome: "1"
                                // succeeds; "1001", "-1", "-2" and "-3" map to fixed messages; any
                                // other value uses statusmsg when present.
                                int errno = jObj.optInt("errno", -1);
                                if (errno == 0) {
                                    JSONObject jData = jObj.getJSONObject("data");
                                    String status = jData.optString("status", "");
                                    if ("1".equals(status)) {
                                        ShareLogic.this.reportEvent("360sdk_social_share_success", "sina_weibo", "0", null);
                                        ShareLogic.this.notifyResult(ShareResult.create(1, "分享成功", "分享成功"));
                                    } else if ("1001".equals(status)) {
                                        ShareLogic.this.reportEvent("360sdk_social_share_failed", "sina_weibo", "status_" + status, "微博帐号绑定失败，请检查微博是否已经绑定到了其他账号");
                                        ShareLogic.this.notifyResult(ShareResult.create(-1, "微博帐号绑定失败，请检查微博是否已经绑定到了其他账号", "微博帐号绑定失败，请检查微博是否已经绑定到了其他账号"));
                                    } else if ("-1".equals(status)) {
                                        ShareLogic.this.reportEvent("360sdk_social_share_failed", "sina_weibo", "status_" + status, "分享的内容为空");
                                        ShareLogic.this.notifyResult(ShareResult.create(-1, "分享的内容为空", "分享的内容为空"));
                                    } else if ("-2".equals(status)) {
                                        ShareLogic.this.reportEvent("360sdk_social_share_failed", "sina_weibo", "status_" + status, "分享的图片太大，建议不要超过5M");
                                        ShareLogic.this.notifyResult(ShareResult.create(-1, "分享的图片太大，建议不要超过5M", "分享的图片太大，建议不要超过5M"));
                                    } else if ("-3".equals(status)) {
                                        ShareLogic.this.reportEvent("360sdk_social_share_failed", "sina_weibo", "status_" + status, "不支持的图片类型，微博分享仅支持JPG、GIF、PNG");
                                        ShareLogic.this.notifyResult(ShareResult.create(-1, "不支持的图片类型，微博分享仅支持JPG、GIF、PNG", "不支持的图片类型，微博分享仅支持JPG、GIF、PNG"));
                                    } else {
                                        String errMsg = "分享失败";
                                        String statusMsg = jData.optString("statusmsg", "");
                                        if (!TextUtils.isEmpty(statusMsg)) {
                                            // Example: status "9" with statusmsg "x" reports
                                            // 分享失败，错误码：x under code status_9.
                                            errMsg = "分享失败，错误码：" + statusMsg;
                                        }
                                        ShareLogic.this.reportEvent("360sdk_social_share_failed", "sina_weibo", "status_" + status, errMsg);
                                        ShareLogic.this.notifyResult(ShareResult.create(-1, errMsg, errMsg));
                                    }
                                } else {
                                    // The event gets the raw errmsg, possibly empty; only the
                                    // user-facing result falls back to the generic message.
                                    String errMsg2 = jObj.optString("errmsg", "");
                                    ShareLogic.this.reportEvent("360sdk_social_share_failed", "sina_weibo", "" + errno, errMsg2);
                                    if (TextUtils.isEmpty(errMsg2)) {
                                        errMsg2 = "分享失败";
                                    }
                                    ShareLogic.this.notifyResult(ShareResult.create(-1, errMsg2, errMsg2));
                                }
                            } catch (Throwable th) {
                                Logger.error("ShareLogic", "share weibo check res error!", th);
                                // Any parse error puts the whole server reply into the event.
                                ShareLogic.this.reportEvent("360sdk_social_share_failed", "sina_weibo", "-1", "server_ret=" + data);
                                ShareLogic.this.notifyResult(ShareResult.create(-1, "分享失败", "分享失败"));
                            }
                        }
                    }
                };
                // execute gets the intent built above and reports back through cb; context is the
                // one passed to shareWeibo.
                weiboClient.execute(context, weiboIntent, cb);
            }
        });
        return true;
    }

    public boolean isSmsAvailable(Context context) {
        return ShareAvailability.smsAvailable(context);
    }

    /**
     * Success reports code 2 rather than 1, and failure reports -1.
     */
    public boolean shareBySms(final Context context, ShareCallback cb) {
        if (this.callback != null) {
            return false;
        }
        this.callback = cb;
        this.shareWay = "sms";
        runWhenReady(context, new Runnable() {
            public void run() {
                // Example: title "A", desc "B" and url "u" give the text "A：B u".
                boolean ret = SmsHelper.send(context, ShareLogic.this.title + "：" + ShareLogic.this.desc + " " + ShareLogic.this.url);
                int result = -1;
                String info = ret ? "" : "短信分享调用失败";
                if (ret) {
                    result = 2;
                }
                ShareLogic.this.notifyResult(ShareResult.create(result, info, info));
            }
        });
        return true;
    }

    public boolean isClipboardAvailable(Context context) {
        // Needs both ShareAvailability's clipboard check and HttpParams2.isSupported.
        return ShareAvailability.clipboardAvailable(context) && HttpParams2.isSupported(context);
    }

    public boolean shareByClipboard(final Context context, ShareCallback cb) {
        if (this.callback != null) {
            return false;
        }
        this.callback = cb;
        this.shareWay = "clipboard";
        runWhenReady(context, new Runnable() {
            public void run() {
                boolean ret = ClipboardHelper.copyText(context, ShareLogic.this.title + "：" + ShareLogic.this.desc + " " + ShareLogic.this.url);
                String info = ret ? "复制成功" : "复制失败";
                // The code is 2 whether the copy succeeded or not; only the message tells the two
                // apart.
                ShareLogic.this.notifyResult(ShareResult.create(2, info, info));
            }
        });
        return true;
    }

    public boolean isSystemShareAvailable(Context context) {
        return ShareAvailability.systemShareAvailable(context);
    }

    /**
     * Sends a QHStatDo event with social_way and the slot id; error number and message are
     * attached only when errno is non-empty and not "0", and the message only alongside a number.
     */
    public void reportEvent(String event, String socialWay, String errno, String errmsg) {
        // A click event is where the channel is recorded for later events, including those of
        // shareWeibo.
        if ("360sdk_social_share_click".equals(event)) {
            this.shareWay = socialWay;
        }
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("social_way", socialWay);
        if (!TextUtils.isEmpty(errno) && !"0".equals(errno)) {
            data.put("social_error_no", "" + errno);
            if (!TextUtils.isEmpty(errmsg)) {
                data.put("social_error_msg", errmsg);
            }
        }
        // Example: slot "sdklocalslot:3:77" reports social_slot "77"; a null or empty slot reports
        // "0".
        data.put("social_slot", parseSlotId(this.slot));
        QHStatDo.event(event, data);
    }

    public String getShareWay() {
        return this.shareWay;
    }

    // Local slots look like "sdklocalslot:<type>:<id>"; returns the id part
    public String parseSlotId(String slot) {
        // Example trace: "sdklocalslot:3:77" splits into three parts and returns "77";
        // "sdklocalslot:3" has only two, so the whole string comes back; "abc" returns unchanged.
        if (TextUtils.isEmpty(slot)) {
            return "0";
        }
        if (slot.startsWith("sdklocalslot:")) {
            String[] ss = slot.split(":");
            if (ss != null && ss.length >= 3) {
                slot = ss[2];
            }
        }
        return slot;
    }

    // Local slots look like "sdklocalslot:<type>:<id>"; returns the type part
    public String parseSlotType(String slot) {
        // Example trace: "sdklocalslot:3:77" returns "3", "sdklocalslot:3" also returns "3", and a
        // slot without the prefix is returned whole.
        if (TextUtils.isEmpty(slot)) {
            return "0";
        }
        if (slot.startsWith("sdklocalslot:")) {
            String[] ss = slot.split(":");
            if (!(ss == null || ss.length < 2)) {
                slot = ss[1];
            }
        }
        return slot;
    }

    /**
     * Arms a 3000 ms failure only for the two Weixin ways; other channels and a null shareWay do
     * nothing.
     */
    public void scheduleTimeout(final Context context) {
        if (!TextUtils.isEmpty(this.shareWay) && ("weixin_friends".equals(this.shareWay) || "weixin_timeline".equals(this.shareWay))) {
            // Nothing here cancels this runnable; when it fires it reads shareWay and callback as
            // they stand then, so after an earlier result notifyResult finds no callback to call.
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    ShareLogic.this.reportEvent("360sdk_social_share_failed", ShareLogic.this.shareWay, "-1", "回调等待超时");
                    ShareLogic.this.notifyResult(ShareResult.create(-1, "timeout", "分享失败"));
                }
            }, 3000);
        }
    }

    /**
     * Stores the content and loads any missing parts, then registers the Weixin response handler
     * at once, without waiting for the load to finish.
     */
    public void shareWithInfo(Context context, String url, String title, String desc, String picUrl, String iconUrl, String slot, String id) {
        initShareInfo(context, url, title, desc, picUrl, iconUrl, slot, id);
        sendWeixinShare(context);
    }

    /**
     * Access is denied only when an app id is configured but the entry activity is missing; with
     * no app id the status comes back as constructed.
     */
    public AccessStatus checkAccess(Context context) {
        AccessStatus status = new AccessStatus();
        String appId = AppConfig.getAppId(context);
        if (!TextUtils.isEmpty(appId) && !WeixinApi.hasEntryActivity(context)) {
            status.denied = true;
            status.message = "接入错误，未找到WXEntryActivity";
        }
        return status;
    }
}
