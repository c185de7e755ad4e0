package com.qihoo.sdk.report.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON合并：把对象追加到指定键的数组（没有时新建）。
 */
public class JsonMerger {

    public static void appendObject(JSONObject to, String key, JSONObject object) throws JSONException {
        JSONArray array = to.optJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            to.put(key, array);
        }
        array.put(object);
    }
}
