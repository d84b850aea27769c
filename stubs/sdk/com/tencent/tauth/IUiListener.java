/* Stand-in for the Tencent QQ SDK: the app's listener of a sign-in, user look-up or share (see Tencent). */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
