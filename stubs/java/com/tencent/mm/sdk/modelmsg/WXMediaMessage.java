/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk): the message shared (title, text, object).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public String title;
	public String description;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject object) {
		this.mediaObject = object;
	}
}
