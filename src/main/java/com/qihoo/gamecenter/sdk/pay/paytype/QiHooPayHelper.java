/*
 * Helps the payment flow talk to the rest of the SDK. It maps pay result codes to result strings
 * and builds the signed pay request URL from the extras on the caller's Intent. It also launches
 * other SDK screens by cloning that Intent and adding a function_code plus the is_in_sdk_call
 * flag. buildPayUrl combines the endpoint chosen by getPayDomain with the query built by
 * buildPayParams, and both read the same order_source extra.
 */
package com.qihoo.gamecenter.sdk.pay.paytype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.common.res.ResourceStrings;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.pay.cache.PayCacheUtils;

import java.util.TreeMap;

import org.json.JSONObject;

public class QiHooPayHelper {

    /**
     * Codes -2, -1, 0 and 1 map to resource strings, and 4010201 maps to a fixed text. Any other
     * code keeps the unknown-error message.
     */
    public static String getResultMessage(int resultCode) {
        String msg = ResourceStrings.getString(ResourceStrings.StringKey.unknown_error);
        if (resultCode == -2)
            msg = ResourceStrings.getString(ResourceStrings.StringKey.pay_proceeding);
        else if (resultCode == -1)
            msg = ResourceStrings.getString(ResourceStrings.StringKey.pay_cancel);
        else if (resultCode == 0)
            msg = ResourceStrings.getString(ResourceStrings.StringKey.pay_succeed);
        else if (resultCode == 1)
            msg = ResourceStrings.getString(ResourceStrings.StringKey.pay_fail);
        else if (resultCode == 4010201) {
            msg = "token已失效";
        }

        String result = JsonUtils.buildResult(resultCode, msg, null);
        return result.toString();
    }

    // 360bi requests and order_source "1" go to the order creation endpoint
    private static String getPayDomain(Intent data, boolean isReq360bi) {
        return (!isReq360bi && !"1".equals(data.getStringExtra("order_source"))) ?
                "https://mgame.example/internal/mobile_pay.json?" : "https://mgame.example/recharge/create_order.json?";
    }

    public static String buildPayUrl(Context ctx, Intent data, boolean isReq360bi) {
        // Both endpoints end in "?", so the signed query is appended directly.
        return getPayDomain(data, isReq360bi) + buildPayParams(ctx, data, isReq360bi);
    }

    /**
     * Function code 1032 selects the pay screen, and its result comes back to the activity under
     * request code 108. Cloning leaves the caller's Intent unchanged.
     */
    public static void startPay(Activity activity, Intent data) {
        Bundle bundle = new Bundle();
        bundle.putInt("function_code", 1032);
        bundle.putBoolean("is_in_sdk_call", true);

        Intent intent = (Intent) data.clone();
        intent.putExtras(bundle);
        PayLogger.debug("QiHooPayHelper", "payamount:" + intent.getStringExtra("pay_amount"));
        activity.startActivityForResult(intent, 108);
    }

    public static void startCustomerService(Activity activity, Intent data, String tab) {
        int customerTab = 0;
        try {
            // A tab that is empty or not numeric leaves customerTab at 0, because the parse
            // exception is swallowed.
            if (!TextUtils.isEmpty(tab)) {
                customerTab = Integer.valueOf(tab).intValue();
            }
        } catch (Exception localException) {
        }
        PayLogger.debug("QiHooPayHelper", "startCustomerService --> tab = ", Integer.valueOf(customerTab));
        Bundle bundle = new Bundle();
        bundle.putInt("function_code", 2057);
        bundle.putInt("custom_service_default_tab", customerTab);
        bundle.putBoolean("is_in_sdk_call", true);

        Intent intent = (Intent) data.clone();
        intent.putExtras(bundle);
        // The result returns under request code 107.
        activity.startActivityForResult(intent, 107);
    }

    private static String buildPayParams(Context ctx, Intent data, boolean isReq360bi) {
        // A TreeMap walks its keys in alphabetical order, so the query is built in that order
        // whatever order the puts happen in.
        TreeMap params = new TreeMap();
        params.put("access_token", data.getStringExtra("access_token"));
        params.put("amount", data.getStringExtra("amount"));
        params.put("app_ext1", data.getStringExtra("app_ext_1"));
        params.put("app_ext2", data.getStringExtra("app_ext_2"));
        params.put("app_key", AppInfoUtils.getAppKey(ctx));
        params.put("app_order_id", data.getStringExtra("app_order_id"));
        params.put("app_uid", data.getStringExtra("app_user_id"));
        params.put("app_uname", data.getStringExtra("app_user_name"));
        params.put("bank_code", data.getStringExtra("bank_code"));
        params.put("pay_mode", "21");
        params.put("notify_uri", data.getStringExtra("notify_uri"));
        params.put("order_source", data.getStringExtra("order_source"));
        String returnUri = data.getStringExtra("return_uri");
        if (!TextUtils.isEmpty(returnUri)) {
            params.put("return_uri", returnUri);
        }
        params.put("platform_id", "2");
        params.put("product_id", data.getStringExtra("product_id"));
        params.put("product_name", data.getStringExtra("product_name"));
        params.put("sign_type", "md5");
        params.put("user_id", data.getStringExtra("qihoo_user_id"));
        params.put("src", AppInfoUtils.getSrc(ctx));
        params.put("sign_attr", "1");
        params.put("ret_orderid", "1");
        params.put("crypt_type", "rsa");
        params.put("is_qiku", ChannelConfig.isQiku() ? "1" : "0");
        params.put("channel", AppInfoUtils.getChannel(ctx));

        // Coupon and 360-coin fields are sent only when a bank_code is set and the request goes to
        // the mobile_pay endpoint, which is the same condition getPayDomain tests. The 360-coin
        // amount and pay token are added only when use_qihoobi is true.
        if ((!TextUtils.isEmpty(data.getStringExtra("bank_code"))) && (!isReq360bi) &&
                (!"1".equals(data.getStringExtra("order_source")))) {
            params.put("coupon_code", data.getStringExtra("coupon_id"));
            params.put("coupon_amount", data.getStringExtra("coupon_amount"));
            if (data.getBooleanExtra("use_qihoobi", false)) {
                params.put("qcoin_amount", data.getStringExtra("qihoo_amount"));
                params.put("yaphonepwd_token", data.getStringExtra("pay_token"));
            }
        }

        String deviceInfo = AppInfoUtils.getDeviceInfo(ctx);
        // Each optional field is added only when it is non-empty, so an empty value never appears
        // in the query.
        if (!TextUtils.isEmpty(deviceInfo)) {
            params.put("device_info", deviceInfo);
        }

        String quickInfo = PayCacheUtils.getQuickInfo(ctx);
        if (!TextUtils.isEmpty(quickInfo)) {
            params.put("quick_info", quickInfo);
        }
        String riskInfo = PayCacheUtils.getRiskControl(ctx);
        if (!TextUtils.isEmpty(riskInfo)) {
            params.put("risk_control", riskInfo);
        }

        // Adds timing stats tagged with ui "1".
        params.put("st", StatParams.buildStatParams("1"));
        return AppInfoUtils.buildSignedQuery(params, AppInfoUtils.getAppSecret(ctx));
    }

    public static void openCheckedMenu(Activity activity, Intent data, String checkedMenu) {
        Bundle bundle = new Bundle();
        bundle.putInt("function_code", 1028);
        bundle.putString("checked_menu", checkedMenu);
        bundle.putBoolean("is_in_sdk_call", true);
        Intent intent = (Intent) data.clone();
        intent.putExtras(bundle);
        // Starts the activity without asking for a result, unlike startPay and
        // startCustomerService.
        activity.startActivity(intent);
    }
}
