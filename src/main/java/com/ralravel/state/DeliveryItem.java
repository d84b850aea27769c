/*
 * Holds the delivery and payment choices of an order as plain fields, all unset (null, or 0 for
 * the group buy count) until a setter fills them.
 */
package com.ralravel.state;

public class DeliveryItem {
	/**
	 * Every text field is kept as given, with no validation or trimming.
	 */
	private String deliveryAddressId = null;
	/**
	 * provinceId, cityId and countyId are separate fields, with no check that they belong
	 * together.
	 */
	private String provinceId = null;
	private String cityId = null;
	private String countyId = null;
	private String address = null;
	private String consignee = null;
	private String phone = null;
	private String deliverWay = null;
	private String deliverTimeOption = null;
	private String otherDeliverTime = null;
	private String payWay = null;
	private String note = null;
	/**
	 * A plain int with no range check, so zero or negative counts are stored as given.
	 */
	private int groupBuyNum = 0;

	/**
	 * Leaves every field at its default; values arrive only through setters.
	 */
	public DeliveryItem() {
		
	}

	public String getDeliveryAddressId() {
		return deliveryAddressId;
	}

	/**
	 * Setters store the value as given, and null sets a field back to unset.
	 */
	public void setDeliveryAddressId(String deliveryAddressId) {
		this.deliveryAddressId = deliveryAddressId;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCountyId() {
		return countyId;
	}

	public void setCountyId(String countyId) {
		this.countyId = countyId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDeliverWay() {
		return deliverWay;
	}

	public void setDeliverWay(String deliverWay) {
		this.deliverWay = deliverWay;
	}

	public String getDeliverTimeOption() {
		return deliverTimeOption;
	}

	public void setDeliverTimeOption(String deliverTimeOption) {
		this.deliverTimeOption = deliverTimeOption;
	}

	public void setOtherDeliverTime(String otherDeliverTime) {
		this.otherDeliverTime = otherDeliverTime;
	}

	public String getPayWay() {
		return payWay;
	}

	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getGroupBuyNum() {
		return groupBuyNum;
	}

	public void setGroupBuyNum(int groupBuyNum) {
		this.groupBuyNum = groupBuyNum;
	}
}
