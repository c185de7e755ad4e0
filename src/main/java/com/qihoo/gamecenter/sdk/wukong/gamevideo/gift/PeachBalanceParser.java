/*
 * Reads the peach and coin counts from content.data of a balance response, and returns null when
 * content or data is missing.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.gift;

import org.json.JSONObject;

/**
 * 油桃余额Parser
 *
 */
public final class PeachBalanceParser extends JsonParser
{
    @Override
    public Object parse(JSONObject jsonobject)
    {
        return parsePeach(jsonobject);
    }

    public PeachBalance parsePeach(JSONObject jsonobject)
    {
        PeachBalance pb = null;
        JSONObject content = jsonobject.optJSONObject("content");
        JSONObject jsonobject1 = content == null ? null : content.optJSONObject("data");

        if (jsonobject1 != null) {
            pb = new PeachBalance();
            pb.setPeach(jsonobject1.optInt("peach"));
            // coins is read as text. A missing key defaults to "0", giving 0, while non-integer
            // text makes Integer.parseInt throw NumberFormatException.
            String coins = jsonobject1.optString("coins", "0");
            pb.setCoins(Integer.parseInt(coins));
        }

        return pb;
    }
}
