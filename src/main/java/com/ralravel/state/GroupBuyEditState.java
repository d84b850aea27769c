/*
 * Holds one shared draft of a group-buy being edited: a product id, a unit price kept as text, a
 * minimum group count and a list of delivery items. Callers get it through getInstance, build the
 * address list with the add, set and remove methods, and read back the summed group-buy numbers
 * and the price-weighted total. clear puts every field back to its starting value.
 */
package com.ralravel.state;

import com.ralravel.assistant.LesDealer;

import java.util.ArrayList;
import java.util.List;

public class GroupBuyEditState {
	private static GroupBuyEditState groupBuyState = null;	
	private String proId = null;
	private String price = "0.00";
	private List<DeliveryItem> addresses = null;
	private String minGroups = null;

	private GroupBuyEditState() {
		
	}
	
	/**
	 * Creates the instance on the first call. Only this method is synchronized; the field
	 * accessors take no lock.
	 */
	public static synchronized GroupBuyEditState getInstance(){
		if (null == groupBuyState) {
			groupBuyState = new GroupBuyEditState();
		}
		
		return groupBuyState; 
	}
	
	public String getProId() {
		return proId;
	}

	public void setProId(String proId) {
		this.proId = proId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public List<DeliveryItem> getAddresses() {
		return addresses;
	}
	
	public void removeAddress(DeliveryItem address) {
		if (null != addresses) {
			addresses.remove(address);
		}
	}
	
	public void addAddress(DeliveryItem address) {
		if (null == addresses) {
			addresses = new ArrayList<DeliveryItem>();
		}
		
		addresses.add(address);
	}
	
	/**
	 * Returns null while the list is absent or empty. Otherwise index must lie in 0..count-1, or
	 * ArrayList throws.
	 */
	public DeliveryItem getAddress(int index) {
		DeliveryItem address = null;
		if (null != addresses && addresses.size() > 0) {
			address = addresses.get(index);
		}
		
		return address;
	}
	
	/**
	 * Replaces the item when index is below the size and inserts otherwise, so index must not
	 * exceed the size. With two items, index 1 replaces the second and index 2 appends.
	 */
	public void setAddress(int index, DeliveryItem address) {
		if (null == addresses) {
			addresses = new ArrayList<DeliveryItem>();
		}
		
		if (index < addresses.size()) {
			addresses.set(index, address);
		} else {
			addresses.add(index, address);
		}
	}
	
	public int getAddressCount() {
		return null == addresses ? 0 : addresses.size();
	}
	
	/**
	 * The price goes back to "0.00", its initial value, rather than to null.
	 */
	public void clear() {
		proId = null;
		addresses = null;
		minGroups = null;
		price = "0.00";
	}

	public String getMinGroups() {
		return minGroups;
	}

	public void setMinGroups(String minGroups) {
		this.minGroups = minGroups;
	}
	
	public int getGroupBuyNums() {
		int groupBuyNums = 0;
		if (null != addresses && addresses.size() > 0) {
			for (DeliveryItem address : addresses) {
				groupBuyNums += address.getGroupBuyNum();
			}	
			
			return groupBuyNums;
		}
		

		return groupBuyNums;
	}
	
	/**
	 * Sums each address's group-buy number times the price parsed by LesDealer. Price "12.50" with
	 * numbers 2 and 3 gives 62.5, and an absent or empty list gives 0.
	 */
	public double getGroupBuyTotalAmount() {
		double groupBuyTotalAmount = 0.00d;
		if (null != addresses && addresses.size() > 0) {
			for (DeliveryItem address : addresses) {
				groupBuyTotalAmount += ((address.getGroupBuyNum()) * LesDealer.toDoubleValue(price));
			}	
			
			return groupBuyTotalAmount;
		}
		

		return groupBuyTotalAmount;
	}
}
