/*
 * Holds payment settings in static fields and fills them from the server's config JSON in
 * parseConfig. A response is applied only when its error_code is 0; then SMS, credit-verify and
 * multi-card refresh settings are read with defaults, the mobile password values are read when
 * their nested objects exist, and the bind-card result is pushed into CreditManager. Getters and
 * setters let other code read or override single values afterwards.
 */
package com.qihoo.gamecenter.sdk.pay.config;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DebugConfig;
import com.qihoo.gamecenter.sdk.pay.model.BindCard;
import com.qihoo.gamecenter.sdk.pay.paytype.PayLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayConfig {
    private static boolean sSmsPayEnable = false;
    private static boolean sDebugMode = DebugConfig.DEBUG;

    /**
     * 20000 holds until a config is applied; parseConfig also falls back to 20000 when the key is
     * missing.
     */
    private static int sCreditVerifyAmount = 20000;
    /**
     * Read by CreditManager when deciding whether to reload cards after a successful credit query.
     */
    private static boolean sShouldRefreshMultiBind = true;

    private static boolean sMobilePwdEnabled = false;
    private static boolean sMobilePwdLimitSwitch = false;
    private static int sHasMobilePwd = 0; // 是否设了手机支付密码
    private static int sHasQcoinPwd = 0; // 是否设了360币支付密码

    public static int getCreditVerifyAmount() {
        return sCreditVerifyAmount;
    }

    public static void parseConfig(String data) {
        PayLogger.info("PayConfig", "data:" + data);

        try {
            // Null or empty input changes nothing.
            if (!TextUtils.isEmpty(data)) {
                // 解析参数

                JSONObject jo = new JSONObject(data);
                // Default -1 so a body without error_code is ignored rather than taken as success;
                // any non-zero code likewise leaves every setting untouched.
                int errorCode = jo.optInt("error_code", -1);
                if (errorCode == 0) {
                    
                    // These three fields are overwritten on every applied response, with missing
                    // keys resetting them: no can_use_sms gives false, no credit_reload_multi
                    // gives true.
                    sSmsPayEnable = jo.optInt("can_use_sms", 0) == 1;
                    PayLogger.info("PayConfig", "sSmsPayEnable=", sSmsPayEnable);
                    sCreditVerifyAmount = jo.optInt("credit_verify_amount", 20000);
                    PayLogger.info("PayConfig", "sCreditVerifyAmount=", sCreditVerifyAmount);
                    sShouldRefreshMultiBind = jo.optInt("credit_reload_multi", 1) == 1;
                    PayLogger.info("PayConfig", "sShouldRefreshMultiBind=", sShouldRefreshMultiBind);
                    
                    JSONObject moduleo = jo.optJSONObject("module_config");
                    if (moduleo != null) {
                        JSONObject switcho = moduleo.optJSONObject("switch");
                        if (switcho != null) {
                            JSONObject mpo = switcho.optJSONObject("mobilepwd");
                            // The four password values change only when
                            // module_config.switch.mobilepwd exists; inside it, a missing key
                            // reads as 0.
                            if (mpo != null) {
                                sMobilePwdEnabled = mpo.optInt("is_on") == 1;
                                sMobilePwdLimitSwitch = mpo.optInt("limit_switch") == 1;
                                sHasMobilePwd = mpo.optInt("hasmobilepwd"); // 是否设了手机支付密码
                                sHasQcoinPwd = mpo.optInt("hasqcoinpwd"); // 是否设了360币支付密码
                            }
                        }
                    }

                    // 绑卡查询结果
                    JSONArray cardsArray = null;
                    boolean sBindQuerySucc = false; 
                    ArrayList cards = null;
                    JSONObject bindCardo = jo.optJSONObject("bind_cards");
                    if (bindCardo != null) {
                        // Only succ equal to 1 counts; without a bind_cards block the flag stays
                        // false and the list stays null.
                        sBindQuerySucc = bindCardo.optInt("succ", 0) == 1;
                        cardsArray = bindCardo.optJSONArray("cards");
                        if (cardsArray != null) {
                            int size = cardsArray.length();
                            cards = new ArrayList(size);
                            for (int i = 0; i < size; i++) {
                                // Entries that fromJson returns null for are skipped, so cards can
                                // be shorter than the JSON array.
                                BindCard card = BindCard.fromJson(cardsArray.optJSONObject(i));
                                if (card != null) {
                                    cards.add(card);
                                    PayLogger.info("PayConfig", card.toString());
                                }
                            }
                            
                        }
                    }
                    PayLogger.info("PayConfig", "sBindQuerySucc=", sBindQuerySucc);
                    
                    // Both calls run on every applied response: without bind_cards the flag
                    // becomes false and setBindCards(null) empties the cached list.
                    CreditManager.setBindQuerySucc(sBindQuerySucc);
                    CreditManager.setBindCards(cards);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON throws from the JSONObject constructor before any field is written,
            // so the previous settings stay.
            PayLogger.error("PayConfig", e.toString());
        }
    }
    public static void setMobilePwdLimitSwitch(boolean sMobilePwdLimitSwitch) {
        PayConfig.sMobilePwdLimitSwitch = sMobilePwdLimitSwitch;
    }
    public static void setCreditVerifyAmount(int sCreditVerifyAmount) {
        PayConfig.sCreditVerifyAmount = sCreditVerifyAmount;
    }

    public static boolean isShouldRefreshMultiBind() {
        return sShouldRefreshMultiBind;
    }
    public static void setHasQcoinPwd(int sHasQcoinPwd) {
        PayConfig.sHasQcoinPwd = sHasQcoinPwd;
    }

    public static boolean isMobilePwdEnabled() {
        return sMobilePwdEnabled;
    }
    public static boolean isMobilePwdLimitSwitch() {
        return sMobilePwdLimitSwitch;
    }

    /**
     * 是否设定了手机支付密码
     */
    public static int getHasMobilePwd() {
        // Raw integer from the config, 0 until a mobilepwd block or setHasMobilePwd sets it.
        return sHasMobilePwd;
    }
    /**
     * 是否设定了手机支付密码
     */
    public static void setHasMobilePwd(int hasPwd) {
        sHasMobilePwd = hasPwd;
    }

}
