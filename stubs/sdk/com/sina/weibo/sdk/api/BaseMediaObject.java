/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.*), which is not served by any public repository.
 * Written from the app's calls only: sharing answers as when the Weibo app is not installed (nothing is sent),
 * sign-in reports that the person cancelled.
 * This class: the common type of what a WeiboMessage carries.
 */
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
