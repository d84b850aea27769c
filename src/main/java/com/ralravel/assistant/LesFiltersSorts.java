/*
 * Turns sort keys, filter values, status codes, message types and compliment ids into Chinese
 * display labels, and compliment ids into style names. The keyed lookups build a static Hashtable
 * on their first call with a non-null key and reuse it after that; a key missing from the table
 * yields null. The if-chain methods instead fall back to a generic label or an empty string.
 * getOrderStatus goes the other way, turning a status word into a LesConst order code that
 * getOrderStatusText can turn into a label.
 */
package com.ralravel.assistant;

import com.ralravel.app.constant.LesConst;

import java.util.Hashtable;

public class LesFiltersSorts {
	
	/**
	 * complimentTypes and complimentTexts use the same keys "1" to "11", so one compliment id
	 * yields both a style name and a label.
	 */
	private static Hashtable complimentTypes = null;
	private static Hashtable complimentTexts = null;
	
	/**
	 * The three review tables use different key styles (plain words, time_desc style, and
	 * addtime/count column style) but give the same labels, so each caller must use the getter
	 * that matches its key style.
	 */
	private static Hashtable reviewOrderTexts = null;
	private static Hashtable userReviewOrderTexts = null;
	private static Hashtable profileReviewOrderTexts = null;
	
	private static Hashtable friendOrderTexts = null;
	private static Hashtable profileFriendOrderTexts = null;
	/**
	 * These values follow a column_direction pattern, the same form as the keys of the profile
	 * tables.
	 */
	public static String COUPON_POPULAR_SORT_BY = "downloads_desc";
	public static String SHARING_POPULAR_SORT_BY = "replycount_desc";
	
	public static String SORT_BY_RELEVANCE = "relevance";
	public static String SORT_BY_DATE = "addtime_desc";
	public static String START_DATE = "start_date";
	public static String END_DATE = "end_date";
	public static String CAT = "c";
	public static String SORT = "sort";
	public static String AUDIENCE = "audience";
	
	/**
	 * Only getEventBrowsingTitle reads these; EVENT_SORT_BY_ADD_TIME has the same value as
	 * SORT_BY_DATE.
	 */
	public static String EVENT_SORT_BY_DATE = "startdate_asc";
	public static String EVENT_SORT_BY_INTERESTED = "interestedcount_desc";
	public static String EVENT_SORT_BY_ADD_TIME = "addtime_desc";
	public static String EVENT_SORT_BY_COST = "costmin_asc";
	
	/**
	 * A null key returns null before the table is built. Any unknown key also returns null: for
	 * example "rating" gives null here, while getReviewOrderColumnText("rating") gives a label.
	 */
	public static String getUserReviewOrderColumnText(String orderIndex) {
		if(orderIndex == null) {
			return null;
		}
		// The table is filled once and then kept for the life of the class, so entries added here
		// only take effect on the first call.
		if(userReviewOrderTexts == null) {
			userReviewOrderTexts = new Hashtable();
			userReviewOrderTexts.put("recordid_asc", "字典顺序");
			userReviewOrderTexts.put("rating_desc", "评分");
			userReviewOrderTexts.put("time_desc", "日期");
			userReviewOrderTexts.put("useful_desc", "有用的");
			userReviewOrderTexts.put("funny_desc", "有趣的");
			userReviewOrderTexts.put("cool_desc", "很棒的");
		}
		return (String)userReviewOrderTexts.get(orderIndex);
	}
	
	public static String getProfileReviewOrderColumnText(String orderIndex) {
		if(orderIndex == null) {
			return null;
		}
		if(profileReviewOrderTexts == null) {
			profileReviewOrderTexts = new Hashtable();
			profileReviewOrderTexts.put("recordid_asc", "字典顺序");
			profileReviewOrderTexts.put("rating_desc", "评分");
			profileReviewOrderTexts.put("addtime_desc", "日期");
			profileReviewOrderTexts.put("usefulcount_desc", "有用的");
			profileReviewOrderTexts.put("funnycount_desc", "有趣的");
			profileReviewOrderTexts.put("coolcount_desc", "很棒的");
		}
		return (String)profileReviewOrderTexts.get(orderIndex);
	}
	
	public static String getReviewOrderColumnText(String orderIndex) {
		if(orderIndex == null) {
			return null;
		}
		if(reviewOrderTexts == null) {
			reviewOrderTexts = new Hashtable();
			reviewOrderTexts.put("alphabetical", "字典顺序");
			reviewOrderTexts.put("rating", "评分");
			reviewOrderTexts.put("time", "日期");
			reviewOrderTexts.put("useful", "有用的");
			reviewOrderTexts.put("funny", "有趣的");
			reviewOrderTexts.put("cool", "很棒的");
		}
		return (String)reviewOrderTexts.get(orderIndex);
	}
	
	public static String getFriendOrderColumnText(String orderIndex) {
		if(orderIndex == null) {
			return null;
		}
		if(friendOrderTexts == null) {
			friendOrderTexts = new Hashtable();
			friendOrderTexts.put("alphabetical", "字典顺序");
			friendOrderTexts.put("time_last_active", "近期活跃的");
		}
		return (String)friendOrderTexts.get(orderIndex);
	}
	
	/**
	 * These keys sort descending, and "recordid_desc" gets the same label as "alphabetical" in
	 * getFriendOrderColumnText.
	 */
	public static String getProfileFriendOrderColumnText(String orderIndex) 
	{
		if(orderIndex == null) {
			return null;
		}
		if(profileFriendOrderTexts == null) {
			profileFriendOrderTexts = new Hashtable();
			profileFriendOrderTexts.put("recordid_desc", "字典顺序");
			profileFriendOrderTexts.put("lastlogintime_desc", "近期活跃的");
		}
		return (String)profileFriendOrderTexts.get(orderIndex);
	}
	
	/**
	 * Any sort other than "amount", null included, yields the date label; the "time" branch sets
	 * the same value as the default.
	 */
	public static String getOrderSortText(String sort)
	{
		String sortText = "日期";
		if("amount".equals(sort))
		{
			sortText = "订单金额";
		}
		else if("time".equals(sort))
		{
			sortText = "日期";
		}
		return sortText;
	}
	
	/**
	 * This works like getOrderSortText but matches column-style keys, so "amount" here gives the
	 * date label.
	 */
	public static String getBizOwnerOrderSortText(String sort)
	{			
		String sortText = "日期";
		if("totalamount_desc".equals(sort)) //AMOUNT_DESC                                 
		{
			sortText = "订单金额";
		}
		else if("addtime_desc".equals(sort)) //ADDTIME_DESC
		{
			sortText = "日期";
		}
		return sortText;
	}
	
	/**
	 * Keys are decimal strings, not numbers: "10" maps to "cool", while "010" or " 10" give null.
	 */
	public static String getComplimentClass(String complimentType) {
		if(complimentType == null)
			return null;
		if(complimentTypes == null) {
			complimentTypes = new Hashtable();
			complimentTypes.put("1", "profile");
			complimentTypes.put("2", "funny");
			complimentTypes.put("3", "cute");
			complimentTypes.put("4", "plain");
			complimentTypes.put("5", "writer");
			complimentTypes.put("6", "list");
			complimentTypes.put("7", "note");
			complimentTypes.put("8", "photos");
			complimentTypes.put("9", "hot");
			complimentTypes.put("10", "cool");
			complimentTypes.put("11", "more");
		}
		return (String)complimentTypes.get(complimentType);
	}
	
	public static String getComplimentText(String complimentType) {
		if(complimentType == null)
			return null;
		if(complimentTexts == null) {
			complimentTexts = new Hashtable();
			complimentTexts.put("1","喜欢你的主页");
			complimentTexts.put("2","你很有趣");
			complimentTexts.put("3","个人照片很可爱");
			complimentTexts.put("4","谢谢你");
			complimentTexts.put("5","好写手");
			complimentTexts.put("6","好清单");
			complimentTexts.put("7","支持一下");
			complimentTexts.put("8","好照片");
			complimentTexts.put("9","不错的东西");
			complimentTexts.put("10","你很棒");
			complimentTexts.put("11","写多一些");
		}
		return (String)complimentTexts.get(complimentType);
	}
	
	/**
	 * status must not be null, because equals is called on status itself here, unlike the other
	 * status methods. Any other word keeps the generic label.
	 */
	public static String getMessageStatusText(String status)
	{
		String text = "状态";
		
		if(status.equals("read"))
		{
			text = "已回复";
		}
		else if(status.equals("unread"))
		{
			text = "未回复";
		}
		else if(status.equals("all"))
		{
			text = "全部";
		}
		
		return text;
	}
	
	/**
	 * This is null-safe because the literals call equals; null or an unknown value keeps the
	 * generic label.
	 */
	public static String getCouponStatusText(String status)
	{
		String text = "状态";
		
		if("valid".equals(status))
		{
			text = "未过期的";
		}
		else if("invalid".equals(status))
		{
			text = "已过期的";
		}else if("all".equals(status))
		{
			text = "全部";
		}
		
		return text;
	}
	
	
	/**
	 * Null or any key other than the two below returns an empty string, not null.
	 */
	public static String getSpecialSortText(String sort) {
		String text = "";
		
		if("specialstart_asc".equals(sort))
		{
			text = "日期";
		}
		else if("price_asc".equals(sort))
		{
			text = "价格";
		}
		
		return text;
	}
	
	public static String getEventBrowsingTitle(String sort)
	{
		String title = "";
		
		if(EVENT_SORT_BY_ADD_TIME.equals(sort))
		{
			title = "最近添加";
		}
		else if(EVENT_SORT_BY_DATE.equals(sort))
		{
			title = "最近";
		}
		else if(EVENT_SORT_BY_COST.equals(sort))
		{
			title = "免费";
		}
		else if(EVENT_SORT_BY_INTERESTED.equals(sort))
		{
			title = "最受欢迎";
		}
		
		return title;
	}
	
	/**
	 * A null sort counts as relevance, which makes relevance the default; other unknown keys give
	 * an empty string.
	 */
	public static String getCommonSortText(String sort)
	{
		String text = "";
		
		if(sort == null || SORT_BY_RELEVANCE.equals(sort))
		{
			text = "相关性";
		}
		else if(SORT_BY_DATE.equals(sort))
		{
			text = "日期";
		}
		
		return text;
	}
	
	/**
	 * Codes are compared with the LesConst constants in order. A code matching none of them keeps
	 * the generic order-status label. For example, "preparing" goes through getOrderStatus to
	 * ORDER_PREPARING and comes back here as its label.
	 */
	public static String getOrderStatusText(int status) {
		String statusText = "订单状态";
		
		if(status == LesConst.ORDER_UNACCEPTED) {
			statusText = "新订单";
		} else if(status == LesConst.ORDER_ACCEPTED) {
			statusText = "已接受";
		} else if(status == LesConst.ORDER_PREPARING) {
			statusText = "准备中";
		} else if(status == LesConst.ORDER_DELIVERING) {
			statusText = "配送中";
		} else if(status == LesConst.ORDER_FINISHED) {
			statusText = "送货完毕";
		} else if(status == LesConst.ORDER_CANCELED) {
			statusText = "已取消";
		}
		
		return statusText;
	}
	
	/**
	 * The word is checked case-sensitively against each status in turn; null, "Finished" or any
	 * other unknown word gives -1.
	 */
	public static int getOrderStatus(String status) {
		return ("unaccepted".equals(status)?LesConst.ORDER_UNACCEPTED:
				("accepted".equals(status)?LesConst.ORDER_ACCEPTED:
				("preparing".equals(status)?LesConst.ORDER_PREPARING:
				("delivering".equals(status)?LesConst.ORDER_DELIVERING:
				("finished".equals(status)?LesConst.ORDER_FINISHED:
				("canceled".equals(status)?LesConst.ORDER_CANCELED:-1))))));
	}
	
	/**
	 * A type matching none of the four LesConst message types returns an empty string.
	 */
	public static String getMsgTypeText(int type) {
		return (LesConst.BIZ_TO_USER == type?"农场主消息":
			(LesConst.SYS_TO_USER == type?"消息中心":
			(LesConst.USER_TO_USER == type?"用户消息":
			(LesConst.USER_TO_USER_FRIEND == type?"好友请求":""))));
	}
	
	/**
	 * Only UN_READ and READ get labels; any other status returns an empty string.
	 */
	public static String getMsgStatusText(int status) {
		return (LesConst.UN_READ == status?"新消息":
			(LesConst.READ == status?"已读":""));
	}
}
