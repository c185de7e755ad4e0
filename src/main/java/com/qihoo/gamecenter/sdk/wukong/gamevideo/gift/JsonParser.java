/*
 * Base for the parsers. The string overload wraps the text in a JSONObject, which throws
 * JSONException on invalid text, and passes it to the subclass's parse(JSONObject).
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.gift;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParser
{
    public abstract Object parse(JSONObject jsonObject);

    public Object parse(String json) throws JSONException
    {
        return parse(new JSONObject(json));
    }
}
