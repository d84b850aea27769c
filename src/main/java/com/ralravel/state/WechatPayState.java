/*
 * Keeps the ids, source and extra data of a WeChat payment in one lazily made process-wide
 * instance, so values set on one screen can be read on another.
 */
package com.ralravel.state;

import java.util.Map;

public class WechatPayState {
	private static WechatPayState wechatPayState = null;
	private String partnerId = null;
	private String paymentId = null;
	private String source = null;
	private Map<String, String> extData = null;

	private WechatPayState() {
		
	}
	
	public static synchronized WechatPayState getInstance(){
		if (null == wechatPayState) {
			wechatPayState = new WechatPayState();
		}
		
		return wechatPayState; 
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public Map<String, String> getExtData() {
		return extData;
	}

	/**
	 * The map is stored by reference, so later changes by the caller show through getExtData.
	 */
	public void setExtData(Map<String, String> extData) {
		this.extData = extData;
	}
}
