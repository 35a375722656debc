/* Stand-in for the WeChat SDK (not served by any registry): the message of a share: its content object and a thumbnail. */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** The content of a message, e.g. WXImageObject. */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public byte[] thumbData;
	public String title;
	public String description;
}
