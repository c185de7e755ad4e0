/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk): a web page shared by its address.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
