package com.zentero.framework.client;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求参数：只有文本参数时为表单，带文件或字节数据时为multipart
 */
public class RequestParams {
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();
	private final Map<String, byte[]> data = new LinkedHashMap<String, byte[]>();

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

	public void addData(String name, byte[] bytes) {
		data.put(name, bytes);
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
		if (files.isEmpty() && data.isEmpty()) {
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
		for (Map.Entry<String, byte[]> entry : data.entrySet()) {
			entity.addStream(entry.getKey(), entry.getKey(), new ByteArrayInputStream(entry.getValue()), MultipartEntity.DEFAULT_CONTENT_TYPE);
		}
		return entity;
	}
}
