package com.zentero.framework.client;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求参数：只有文本参数时为表单，带文件时为multipart
 */
public class RequestParams {
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	public RequestParams(HashMap map) {
		if (map != null) {
			for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
			}
		}
	}

	public void add(String name, String value) {
		params.put(name, value);
	}

	public void addFile(String name, File file) {
		files.put(name, file);
	}

	private List<NameValuePair> pairs() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return list;
	}

	String toQueryString() {
		return URLEncodedUtils.format(pairs(), Consts.UTF_8);
	}

	HttpEntity getEntity(ResponseSender progressListener) {
		if (files.isEmpty()) {
			return new UrlEncodedFormEntity(pairs(), Consts.UTF_8);
		}
		MultipartEntity entity = new MultipartEntity(progressListener);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			entity.addTextParam(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<String, File> entry : files.entrySet()) {
			File file = entry.getValue();
			entity.addFile(entry.getKey(), file, file.getName(), MultipartEntity.DEFAULT_CONTENT_TYPE);
		}
		return entity;
	}
}
