/* Stand-in for the Sina Weibo SDK: the text part of a share (see BaseMediaObject). */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
	public String text;
}
