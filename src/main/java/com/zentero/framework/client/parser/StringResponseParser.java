package com.zentero.framework.client.parser;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * 返回内容按UTF-8读成字符串
 */
public class StringResponseParser implements ResponseParser {

	public Object parse(HttpEntity entity) throws IOException {
		return entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
	}
}
