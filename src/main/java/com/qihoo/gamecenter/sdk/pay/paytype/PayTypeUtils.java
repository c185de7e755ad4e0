/*
 * Builds, caches and parses the list of payment types that the pay screen offers. loadPayTypes
 * reads a JSON string cached in preferences under a channel-specific key and turns it into PayType
 * objects through parsePayTypes, or falls back to a built-in list when nothing is cached.
 * updatePayType fetches a fresh list over HTTP, parses it, and hands it to savePayTypes, which
 * keeps only types matching the built-in list and writes them back in the same JSON shape
 * parsePayTypes reads. The static typeLoader is shared state that lets at most one fetch run at a
 * time.
 */
package com.qihoo.gamecenter.sdk.pay.paytype;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsHelper;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.request.PayTypeLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayTypeUtils {

    /**
     * Non-null only while a fetch started by updatePayType is pending; the HTTP callback sets it
     * back to null.
     */
    private static PayTypeLoader typeLoader;

    /**
     * Returns null for a null or empty list, so savePayTypes writes nothing and any earlier cache
     * stays in place.
     */
    private static String buildTypesJson(List list) {
        if (list == null || list.isEmpty()) {
            return null;
        }

        List<PayType> defaultPayTypes = defaultPayTypes();
        JSONArray records = new JSONArray();
        // Only entries that the built-in list contains, judged by PayType's equals, are written;
        // the rest are dropped.
        for (Object obj : list) {
            PayType type = (PayType) obj;
            if (defaultPayTypes.contains(type)) {
                JSONObject json = PayTypeUtils.payTypeToJson(type);
                if (json != null) {
                    records.put(json);
                }
            }
        }

        JSONObject root = new JSONObject();
        try {
            // These values are strings, but parsePayTypes reads them with optInt and optLong,
            // which turn "0" into 0. A cached string therefore passes the error_code check.
            // Because last_modified is 0, its records are always parsed whatever the cached
            // timestamp is.
            root.put("last_modified", "0");
            root.put("error_code", "0");
            root.put("records", records);
        } catch (JSONException e) {
            PayLogger.warn("PayTypeUtils", e.toString());
            return null;
        }

        return root.toString();
    }

    /**
     * Always returns a list and never null. The list is empty when the string is not JSON, when
     * error_code is missing or not 0, or when there are no records. It is also empty when a
     * non-zero last_modified equals the saved one.
     */
    public static ArrayList parsePayTypes(Context ctx, String resultStr) {
        ArrayList PayTypeList = new ArrayList();
        JSONObject root = JsonUtils.parseJson(resultStr);
        if (root == null) {
            return PayTypeList;
        }

        if (root.optInt("error_code", -1) != 0) {  // error while requesting pay type info.
            return PayTypeList;
        }

        long last_modified = root.optLong("last_modified");
        JSONObject rechargeJobj = root.optJSONObject("recharge");
        if (rechargeJobj != null) {
            JSONArray options = rechargeJobj.optJSONArray("options");
            // Joins the recharge options with a trailing "#" for each one; for example
            // ["100","500"] becomes "100#500#". An empty options array stores an empty string.
            String str = "";
            if (options != null) {
                for (int i = 0; i < options.length(); i++) {
                    String optionStr = options.optString(i);
                    str = str + optionStr;
                    str = str + "#";
                }
                PrefsHelper.putString(ctx, "qihubinums", str);
            }
        }
        JSONArray records = root.optJSONArray("records");
        // A last_modified of 0 always forces parsing, while a non-zero value is parsed only when
        // it differs from the saved timestamp. This means an unchanged list from the server comes
        // back empty and is not written over the cache.
        if (((last_modified == 0L) || (last_modified != PayTypeCache.getLastModified(ctx))) &&
                (records != null) && (records.length() > 0)) {
            int num = records.length();
            for (int i = 0; i < num; i++) {
                JSONObject record = records.optJSONObject(i);
                PayType PayType = new PayType();
                PayType.setBankCode(record.optString("bank_code").trim());
                PayType.setName(record.optString("name"));

                PayType.setMoneyType(record.optInt("money_type"));
                PayType.setMinMoney(record.optInt("min_money"));
                PayType.setMaxMoney(record.optInt("max_money"));
                PayType.setTip(record.optString("tip"));
                PayType.setActionText(record.optString("action_text"));
                PayType.setTpl(record.optString("tpl"));
                PayType.setMoreTip(record.optInt("more_tip", 0));
                // A rate that is missing defaults to 1.
                PayType.setRate((float) record.optDouble("rate", 1));
                PayType.setDefaultMoney(record.optInt("default_money"));
                PayType.setCouponSwitch(record.optInt("coupon_switch"));
                PayType.setQcoinSwitch(record.optInt("qcoin_switch"));
                PayLogger.debug("PayTypeUtils", "parse payType_name+couponswitch:" + record.optString("name") + record.optInt("coupon_switch"));
                JSONArray opArr = record.optJSONArray("options");
                String[] options;
                if (opArr != null) {
                    int opNum = opArr.length();
                    if (opNum > 0) {
                        // Empty option strings are skipped, and setOptions is not called when the
                        // array is missing or has no entries.
                        List opList = new ArrayList();
                        for (int j = 0; j < opNum; j++) {
                            String opStr = opArr.optString(j);
                            if (!TextUtils.isEmpty(opStr)) {
                                opList.add(opStr);
                            }
                        }

                        options = (String[]) opList.toArray(new String[opList.size()]);
                        PayType.setOptions(options);
                    }
                }
                JSONArray bankArr = record.optJSONArray("banks");
                String[] banks;
                if (bankArr != null) {
                    int bankNum = bankArr.length();
                    if (bankNum > 0) {
                        List bankList = new ArrayList();
                        for (int j = 0; j < bankNum; j++) {
                            JSONObject bankObj = bankArr.optJSONObject(j);
                            if (bankObj != null) {
                                String code = bankObj.optString("code");
                                String name = bankObj.optString("name");
                                if ((!TextUtils.isEmpty(code)) &&
                                        (!TextUtils.isEmpty(name))) {
                                    // Each bank is packed as "code~name", the format payTypeToJson
                                    // splits back into an object. Banks missing either field are
                                    // left out.
                                    bankList.add(code + "~" + name);
                                }
                            }
                        }

                        banks = (String[]) bankList.toArray(new String[bankList.size()]);
                        PayType.setBanks(banks);
                    }
                }

                // In the Qiku channel the 360bi and MOBILE_CARD types are skipped even when the
                // server sends them.
                if (ChannelConfig.isQiku() &&
                        (("360bi".equalsIgnoreCase(PayType.getBankCode())) ||
                                ("MOBILE_CARD".equalsIgnoreCase(PayType.getBankCode())))) {
                    continue;
                }
                PayTypeList.add(PayType);
            }

            // A timestamp is saved only when it is non-zero, so the cached JSON, which has
            // last_modified "0", never replaces the saved server timestamp.
            if (last_modified != 0L) {
                PayTypeCache.saveLastModified(ctx, last_modified);
            }
        }
        return PayTypeList;
    }

    /**
     * Builds new PayType objects on every call, each with its own recharge array. The Qiku channel
     * gets only the first three types; other channels get all six.
     */
    private static List defaultPayTypes() {
        List list = new ArrayList();
        String[] recharge = {
                "500", "1000", "2000",
                "5000", "10000", "20000",
                "50000", "100000"
        };
        PayType bankPayType = new PayType(
                "BANK_QUICKPAY", "银行卡", 0, 100, 500000,
                null, "立即支付", 1,
                "360bi", recharge, null, 0, 5000, 1, 1
        );

        recharge = new String[]{
                "500", "1000", "2000",
                "5000", "10000", "20000",
                "50000", "100000"
        };
        PayType alipayPayType = new PayType(
                "zfb", "支付宝", 0, 100, 10000000,
                "确认无误后去支付宝付款", "去支付宝付款", 1,
                "360bi", recharge, null, 0, 5000, 1, 1
        );

        recharge = new String[]{
                "500", "1000", "2000",
                "5000", "10000", "20000",
                "50000", "100000"
        };
        PayType wxPayType = new PayType(
                "MOBILE_WEIXIN", "微信", 0, 100, 300000,
                "确认无误后去微信付款", "去微信付款", 1,
                "360bi", recharge, null, 0, 5000, 1, 1
        );

        recharge = new String[]{
                "1000", "2000", "3000",
                "5000", "10000", "30000", "50000"
        };
        PayType mobilePayType = new PayType(
                "MOBILE_CARD", "充值卡", 0, 100, 50000,
                "所选面值与卡实际面值不符时，卡内余额将充入360币",
                "立即付款", 1,
                "CARD", recharge,
                null, 1, 5000, 0, 0
        );

        recharge = new String[]{
                "500", "1000", "2000",
                "5000", "10000", "20000",
                "50000", "100000"
        };
        PayType jCardPay = new PayType(
                "JCARD", "骏网卡", 0, 100, 300000000,
                null, "立即付款", 1,
                "JCARD", recharge, null, 0, 5000, 0, 0
        );

        recharge = new String[]{
                "500", "1000", "2000",
                "5000", "10000", "20000",
                "50000", "100000"
        };
        PayType bi360Pay = new PayType(
                "360bi", "360币", 1, 100, 9999900,
                "若余额不足，请去电脑上充值：https://pay.example",
                "用360币支付", 1,
                "360bi", recharge, null, 0, 5000, 1, 1
        );

        list.add(bankPayType);
        list.add(alipayPayType);
        list.add(wxPayType);
        if (!ChannelConfig.isQiku()) {
            list.add(mobilePayType);
            list.add(jCardPay);
            list.add(bi360Pay);
        }

        return list;
    }

    /**
     * Reads the same preference key that savePayTypes writes, so the two key expressions must stay
     * identical.
     */
    public static List loadPayTypes(Context ctx, Intent data) {
        String prefKey = ChannelConfig.isQiku() ? "com.qihoo.gamecenter.sdk.pay.qiku.types_v105" : "com.qihoo.gamecenter.sdk.pay.types_v105";
        String resultStr = PrefsHelper.getString(ctx, prefKey);
        return TextUtils.isEmpty(resultStr) ? defaultPayTypes() : parsePayTypes(ctx, resultStr);
    }

    /**
     * Returns null when payType is null or a JSONException occurs, and buildTypesJson then skips
     * that entry. Options and banks are written only when they are non-empty.
     */
    private static JSONObject payTypeToJson(PayType payType) {
        if (payType == null) {
            return null;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("bank_code", payType.getBankCode());
            json.put("name", payType.getName());
            json.put("money_type", payType.getMoneyType());
            json.put("rate", payType.getRate());
            json.put("tpl", payType.getTpl());
            json.put("min_money", payType.getMinMoney());
            json.put("max_money", payType.getMaxMoney());
            json.put("tip", payType.getTip());
            json.put("action_text", payType.getActionText());
            json.put("more_tip", payType.getMoreTip());
            json.put("coupon_switch", payType.getCouponSwitch());
            json.put("qcoin_switch", payType.getQcoinSwitch());
            json.put("default_money", payType.getDefaultMoney());

            String[] options = payType.getOptions();
            if ((options != null) && (options.length > 0)) {
                JSONArray optionArray = new JSONArray();
                String[] optionStrings = options;
                int len = optionStrings.length;
                for (int i = 0; i < len; i++) {
                    String option = optionStrings[i];
                    if (!TextUtils.isEmpty(option))
                        optionArray.put(option);
                }
                json.put("options", optionArray);
            }

            String[] banks = payType.getBanks();
            if ((banks != null) && (banks.length > 0)) {
                JSONArray bankArray = new JSONArray();
                String[] bankStrings = banks;
                int len = bankStrings.length;
                for (int i = 0; i < len; i++) {
                    String bankStr = bankStrings[i];
                    if (!TextUtils.isEmpty(bankStr)) {
                        // Only entries that split into exactly two parts are kept. For example,
                        // "ICBC~Bank" becomes {"code":"ICBC","name":"Bank"}, while an entry with
                        // no "~" or with two of them is dropped.
                        String[] bankStrs = bankStr.split("~");
                        if (bankStrs.length == 2) {
                            JSONObject bankJson = new JSONObject();
                            bankJson.put("code", bankStrs[0]);
                            bankJson.put("name", bankStrs[1]);
                            bankArray.put(bankJson);
                        }
                    }
                }
                json.put("banks", bankArray);
            }

            return json;
        } catch (JSONException e) {
            PayLogger.error("PayTypeUtils", e.toString());
        }
        return null;
    }

    /**
     * Does nothing while an earlier request is still pending. The loader gets the application
     * context, while the callback keeps ctx for parsing and saving.
     */
    public static void updatePayType(final Context ctx, Intent data, String statParam) {
        PayLogger.debug("PayTypeUtils", " --> updatePayType --> statParam", statParam);
        if (typeLoader == null) {
            typeLoader = new PayTypeLoader(ctx.getApplicationContext(), data);
            HttpCallback loaderCallback = new HttpCallback() {
                @Override
                public void onResult(int ret, String msg, JSONObject response) {
                    // A failed request leaves the cache as it was, and typeLoader is cleared in
                    // every case so that a later call can fetch again.
                    if ((ret == 0) && (response != null)) {
                        String resultStr = response.toString();
                        savePayTypes(ctx, parsePayTypes(ctx, resultStr));
                    }
                    typeLoader = null;
                }
            };
            typeLoader.request(loaderCallback, statParam);
        }
    }

    /**
     * Writes only when buildTypesJson yields text, so an empty or unmatched list never clears the
     * stored types.
     */
    public static void savePayTypes(Context ctx, List payTypeList) {
        String str = buildTypesJson(payTypeList);
        if (!TextUtils.isEmpty(str)) {
            String prefKey = ChannelConfig.isQiku() ? "com.qihoo.gamecenter.sdk.pay.qiku.types_v105" : "com.qihoo.gamecenter.sdk.pay.types_v105";
            PrefsHelper.putString(ctx, prefKey, str);
        }
    }
}
