/*
 * Turns the gift list JSON response into a list of GiftItem, reading the array at content.data.
 * The string overload returns null for empty input. The object overload returns an empty list when
 * data is absent.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.gift;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftListParser
{
    public static List parseList(String json) throws JSONException
    {
        List list = null;
        if (!TextUtils.isEmpty(json)) {
            list = parseList(new JSONObject(json));
        }
        return list;
    }

    public static List parseList(JSONObject jsonObject) throws JSONException
    {
        ArrayList aryList = new ArrayList();
        // The response must contain a content object: content is used without a null check, while
        // a missing data array just gives an empty list.
        JSONObject content = jsonObject.optJSONObject("content");
        JSONArray dataArr = content.optJSONArray("data");
        GiftItem giftItem = null;
        if (dataArr != null)
        {
            int i = 0;
            for (int length = dataArr.length(); i < length; i++)
            {
                // getJSONObject throws JSONException for an element that is not an object, which
                // ends the whole parse.
                JSONObject gift = dataArr.getJSONObject(i);
                giftItem = new GiftItem();
                if (gift != null) {
                    giftItem.setId(gift.optInt("giftid"));
                    giftItem.setName(gift.optString("name"));
                    giftItem.setNum(gift.optInt("num"));
                    giftItem.setType(gift.optString("type"));
                    giftItem.setPrice(gift.optString("price"));
                    // optString gives "" for a missing key. For example, price "" with num 5 gives
                    // label "5", and price "10" gives label "10".
                    if (TextUtils.isEmpty(giftItem.getPrice()))
                        giftItem.setLabel((new StringBuilder()).append(giftItem.getNum()).append("").toString());
                    else
                        giftItem.setLabel((new StringBuilder()).append(giftItem.getPrice()).append("").toString());
                }
                aryList.add(giftItem);
            }

        }
        return aryList;
    }
}
