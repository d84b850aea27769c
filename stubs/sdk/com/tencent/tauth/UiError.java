/* Stand-in for the Tencent QQ SDK: a failure reported to an IUiListener (see Tencent). */
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
