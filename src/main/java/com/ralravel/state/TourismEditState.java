/*
 * Holds the fields of a tourism item being edited in one lazily made process-wide instance, so
 * several screens can share them; clear() resets every field to null for the next edit.
 */
package com.ralravel.state;

public class TourismEditState {
	private static TourismEditState tourismEditState = null;
	private String groupId = null;
	private String typeId = null;
	private String cityId = null;
	private String articleLink = null;
	private String prices = null;
	private String title = null;

	private TourismEditState() {
		
	}
	
	/**
	 * synchronized keeps two threads' first calls from creating separate instances; later calls
	 * return the same object.
	 */
	public static synchronized TourismEditState getInstance(){
		if (null == tourismEditState) {
			tourismEditState = new TourismEditState();
		}
		
		return tourismEditState; 
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getArticleLink() {
		return articleLink;
	}

	public void setArticleLink(String articleLink) {
		this.articleLink = articleLink;
	}

	public String getPrices() {
		return prices;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * The instance itself stays in place, so references held by callers see the reset values.
	 */
	public void clear() {
		groupId = null;
		typeId = null;
		cityId = null;
		articleLink = null;
		prices = null;
		title = null;
	}
}
