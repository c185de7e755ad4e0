/*
 * Builds or updates a SuspendConfig from a JSON response: parse copies the rank flag, the user
 * block, the module list, the benefit list and the two skin strings into the object through its
 * setters, and fills in per-module defaults where keys are missing. Each section is written only
 * when its top-level key is present, so passing an existing config merges the response into it and
 * absent keys keep their old values. The rest of the class is plain getters and setters; index and
 * gameName are set only by callers, never by parse.
 */
package com.qihoo.gamecenter.sdk.suspend.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.login.plugin.zalrelor.ZalreLorLoginManager;

public class SuspendConfig {
    /**
     * Holds SuspendBenefit objects when filled by parse; because the list is a raw type, callers
     * must cast its elements.
     */
    private ArrayList benefits;
    private boolean hasRank;
    private int index;
    private String packName;
    private String skinHorizontal;
    private String skinVertical;
    private UserInfo2 user;
    /**
     * Holds SuspendModule objects when filled by parse; each parse that sees a module key replaces
     * the whole list rather than appending to it.
     */
    private ArrayList modules;
    private String gameName;

    /**
     * Returns config unchanged, possibly null, when response is null or empty; otherwise a null
     * config is replaced by a new one. A JSONException, such as a module entry that isn't an
     * object, stops parsing at that point and is only printed, so sections before it stay applied,
     * later ones are skipped, and the config is still returned.
     */
    public static SuspendConfig parse(String response, SuspendConfig config, String packName) {
        if (!TextUtils.isEmpty(response)) {
            if (config == null) {
                config = new SuspendConfig();
            }
            // Set before the JSON is read, so packName is stored even when the response fails to
            // parse.
            config.setPackName(packName);
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("hasrank")) {
                    // Only the integer 1 counts as having a rank: 1 gives true, while 0 or 2 give
                    // false.
                    config.setHasRank(1 == jsonObject.optInt("hasrank"));
                }
                if (jsonObject.has("user")) {
                    // getJSONObject throws if user is not an object, which aborts the rest of the
                    // parse; the optString calls below give an empty string for missing keys.
                    JSONObject userJson = jsonObject.getJSONObject("user");
                    UserInfo2 user = new UserInfo2();
                    user.setQid(userJson.optString("qid"));
                    user.setNick(userJson.optString("nick"));
                    user.setAvatar(userJson.optString("avatar"));
                    user.setAvatarLarge(userJson.optString("avatar_large"));
                    user.setWordScore(userJson.optString("word_score"));
                    user.setWordInvite(userJson.optString("word_invite"));
                    user.setMobile(userJson.optString("mobile"));
                    user.setVipLevel(userJson.optInt("vip_level", 0));
                    user.setVipUrl(userJson.optString("vip_url", ""));
                    // With this login manager enabled, non-empty channel values replace the
                    // server's: the avatar URL goes to both avatar sizes and the nickname to nick,
                    // while an empty channel value keeps the server value.
                    if (ZalreLorLoginManager.getInstance().isEnabled()) {
                        String imageUrl = ChannelConfig.getAvatarUrl();
                        String channelNick = ChannelConfig.getNickName();
                        if (!TextUtils.isEmpty(imageUrl)) {
                            user.setAvatar(imageUrl);
                            user.setAvatarLarge(imageUrl);
                        }
                        if (!TextUtils.isEmpty(channelNick)) {
                            user.setNick(channelNick);
                        }
                    }
                    config.setUser(user);
                }
                if (jsonObject.has("module")) {
                    JSONArray modulesJson = jsonObject.getJSONArray("module");
                    ArrayList<SuspendModule> modules = new ArrayList();
                    for (int i = 0; i < modulesJson.length(); i++) {
                        SuspendModule module;
                        JSONObject moduleJson = modulesJson.getJSONObject(i);
                        module = new SuspendModule();
                        module.setKey(moduleJson.optString("key"));
                        module.setValue(moduleJson.optString("value"));
                        // Each module falls back to defaults: the packName argument when packname
                        // is missing, the container activity name when activityname is missing,
                        // and function code 2049 when function_code is missing.
                        if (moduleJson.has("packname")) {
                            module.setPackName(moduleJson.optString("packname"));
                        } else {
                            module.setPackName(packName);
                        }
                        if (moduleJson.has("activityname")) {
                            module.setActivityName(moduleJson.optString("activityname"));
                        } else {
                            module.setActivityName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                        }
                        if (moduleJson.has("function_code")) {
                            module.setFunctionCode(moduleJson.optInt("function_code"));
                        } else {
                            module.setFunctionCode(2049);
                        }
                        // app_name and sms are copied only when present; otherwise they stay as
                        // the new module has them.
                        if (moduleJson.has("app_name")) {
                            module.setAppName(moduleJson.optString("app_name"));
                        }
                        if (moduleJson.has("sms")) {
                            module.setSms(moduleJson.optString("sms"));
                        }
                        modules.add(module);

                    }
                    config.setModules(modules);
                }
                if (jsonObject.has("benefit")) {
                    JSONArray benefitsJson = jsonObject.getJSONArray("benefit");
                    ArrayList<SuspendBenefit> benefits = new ArrayList();
                    for (int i = 0; i < benefitsJson.length(); i++) {
                        SuspendBenefit benefit;
                        JSONObject to = benefitsJson.getJSONObject(i);
                        benefit = new SuspendBenefit();
                        benefit.setId(to.optString("id"));
                        benefit.setIcon(to.optString("icon"));
                        benefit.setTitle(to.optString("title"));
                        benefit.setContent(to.optString("content"));
                        benefit.setUrl(to.optString("url"));
                        benefit.setType(to.optString("type"));
                        String superV = to.optString("super");
                        // Only a string equal to 1 marks a benefit as super: "1" or the number 1
                        // give true, while "true", "0" or a missing key give false.
                        benefit.setSuper(!TextUtils.isEmpty(superV) && superV.compareToIgnoreCase("1") == 0);
                        benefit.setFlag(to.optString("flag"));
                        benefits.add(benefit);
                    }
                    config.setBenefits(benefits);
                }
                // Skins are overwritten only when their keys exist, so a reused config otherwise
                // keeps its older skins.
                if (jsonObject.has("skin_vertical")) {
                    config.setSkinVertical(jsonObject.optString("skin_vertical"));
                }
                if (jsonObject.has("skin_horizontal")) {
                    config.setSkinHorizontal(jsonObject.optString("skin_horizontal"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return config;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    public String getPackName() {
        return this.packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public void setBenefits(ArrayList benefits) {
        this.benefits = benefits;
    }

    public ArrayList getBenefits() {
        return this.benefits;
    }

    public void setSkinVertical(String skinVertical) {
        this.skinVertical = skinVertical;
    }

    public void setSkinHorizontal(String skinHorizontal) {
        this.skinHorizontal = skinHorizontal;
    }

    public boolean isHasRank() {
        return this.hasRank;
    }

    public void setHasRank(boolean hasRank) {
        this.hasRank = hasRank;
    }

    public void setUser(UserInfo2 user) {
        this.user = user;
    }

    public UserInfo2 getUser() {
        return this.user;
    }

    public String getSkinVertical() {
        return this.skinVertical;
    }

    public String getSkinHorizontal() {
        return this.skinHorizontal;
    }

    public ArrayList getModules() {
        return modules;
    }

    public void setModules(ArrayList modules) {
        this.modules = modules;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }
}
