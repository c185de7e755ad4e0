package com.zentero.framework.client.parser;

import org.apache.http.HttpEntity;

import java.io.IOException;

/**
 * 把返回内容解析成结果对象
 */
public interface ResponseParser {

	Object parse(HttpEntity entity) throws IOException;
}
