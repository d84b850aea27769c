/*
 * Central holder of string keys, storage file names, service endpoints and code values, plus a few
 * shared objects, all as public static fields with no methods. Initializing the class calls
 * getInstance on the four state types and creates the KVS HashMap. Reading a final String constant
 * is inlined by the compiler and does not initialize the class, but the first use of any other
 * member does. Many fields lack final, so any code can reassign them, and every later reader sees
 * the new value.
 */
package com.ralravel.app.constant;

import com.ralravel.state.ProductEditState;
import com.ralravel.state.TourismEditState;
import com.ralravel.state.UserState;
import com.ralravel.state.WechatPayState;

import java.util.HashMap;
import java.util.Map;

public class AppConst {
	/**
	 * FAULT, ERROR and SUCCESS are capitalized values, unlike the camel-case key names such as
	 * SUCCESS_FLAG that follow; equals is case-sensitive, so a lowercase success will not match.
	 */
	public static final String FAULT = "Fault";
	public static final String ERROR = "Error";
	public static final String SUCCESS = "Success";
	public static final String SUCCESS_FLAG = "successFlag";
	public static final String USER_NAME = "userName";
	public static final String REAL_NAME = "realName";
	public static final String BIZ = "biz";
	public static final String BIZ_LIST = "bizs";
	/**
	 * Short abbreviated key strings; changing one changes the literal that every reader and writer
	 * of that key must agree on.
	 */
	public static final String ITEM_COUNT = "i_c";
	
	public static final String START_INDEX = "si";
	public static final String MSG_COUNT = "mc";
	
	/**
	 * Storage file names: most end in .ralravel.ini, but PACKAGE_INI and RALRAVEL_INI end in
	 * .app.ini, so code matching on a suffix must handle both forms.
	 */
	public static final String PACKAGE_INI = "package.app.ini";
	public static final String RALRAVEL_INI = "ralravel.app.ini";
	public static final String APP_VERSION_INI = "appv.ralravel.ini";
	public static final String CURRENT_CHANNEL_INI = "picked_channel.ralravel.ini";
	public static final String MAIN_LOADED_INI = "ml.ralravel.ini";
	
	/**
	 * Unlike the constants around them, LATEST_VERSION and NEXT_CHECK_TIME are not final, so an
	 * assignment anywhere replaces the key for every later reader.
	 */
	public static String LATEST_VERSION = "lv";
	public static String NEXT_CHECK_TIME = "nct";
	public static final String APP_DOWNLOAD_PIC_URL = "http://www.shop.example/image/app_android.png";
	
	public static final String SOURCE_APP = "app";
	/**
	 * ITEM and COMMON_ITEM both hold item, but only COMMON_ITEM is final; reassigning ITEM leaves
	 * COMMON_ITEM unchanged, and the two stop agreeing.
	 */
	public static String ITEM = "item";
	public static final String COMMON_ITEM = "item";
	/**
	 * These special kinds are the strings 1 and 2, not ints, so they must be compared with equals,
	 * and an int 1 never matches them.
	 */
	public static final String SPECIAL_SPECIAL = "1";
	public static final String SPECIAL_GROUP_BUY = "2";
	
	public static final String INFO_MAP = "infoMap";
	public static final String ERROR_MAP = "errorMap";
	public static String RESULT_COUNT = "rc";
	public static String RESULT_LIST = "rl";
	
	public static final String TOP_POPULAR_ITEMS = "top_popular_items";
	public static final String TOP_GROUP_BUY_ITEMS = "top_group_buy_items";
	public static final String TOP_FREEBIE_ITEMS = "top_freebie_items";
	public static final String TOP_WHOLESALE_ITEMS = "top_wholesale_items";
	
	public static final String TOP_TOURISM_ITEMS = "top_tourism_items";
	
	public static final String HOT_ITEMS = "hot_items";
	
	public static final String PAGENATION = "pagenation";
	public static final String CATEGORY_NAV = "cat_nav";
	public static final String CATEGORY_TEXT = "cats_text";
	public static final String USER = "user";
	public static final String PRODUCT = "pro";
	public static final String PRODUCT_LIST = "products";
	
	public static final String REPLY_LIST = "replies";
	public static final String PHOTO_LIST = "photos";
	
	public static final String LISTS_LIST = "lists_list";
	public static final String REVIEW_LIST = "reviews";
	public static final String NEIGHBORHOOD_LIST = "neighbors";
	/**
	 * CAT_IMG_PREFIX is joined with a suffix, e.g. cat_ plus 12 gives cat_12; because it is
	 * mutable, a change alters every key built afterwards.
	 */
	public static String CAT_IMG_PREFIX = "cat_";
	public static final String HOME = "home";
	
	public static final String PROFILE = "profile";
	/**
	 * ON and OFF are lowercase, so On or ON from elsewhere will not equal them.
	 */
	public static final String OFF = "off";
	public static final String ON = "on";
	
	//user login
	public static UserState userState = UserState.getInstance();
	/**
	 * The four state fields are filled once, when AppConst initializes, each from its own
	 * getInstance; none is final, so reassigning one leaves any reference read earlier pointing at
	 * the old object.
	 */
	public static ProductEditState proEditState = ProductEditState.getInstance();
	public static TourismEditState tourismEditState = TourismEditState.getInstance();
	public static WechatPayState wechatPayState = WechatPayState.getInstance();
	/**
	 * The platform tags share the _ralravel suffix with the SNS_* user types further down, so they
	 * differ only by their first part.
	 */
	public static String T_ANDROID = "android_ralravel";
	public static String T_IOS = "ios_ralravel";
	
	//Key Values
	public static Map<String,String> KVS = new HashMap<String,String>();

	/**
	 * HTTP method names are lowercase get and post; an equals check against GET or POST would
	 * fail.
	 */
	public static String HTTP_GET = "get";
	public static String HTTP_POST = "post";
	
	//qq sns
	public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static String QQ_AD1_POST_ID = "YOUR_QQ_AD_POST_ID";
	public static String QQ_GRAPH_SIMPLE_USER_INFO = "https://graph.qq.com/user/get_user_info";
	
	
	/**
	 * All scopes form one comma-separated string with no spaces; adding a permission means
	 * appending a comma and its name.
	 */
	public static final String QQ_SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,upload_photo,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";
	/**
	 * QQ_PARAM_* hold camel-case parameter names and, unlike QQ_SCOPE, are not final.
	 */
	public static String QQ_PARAM_TITLE = "title";
	public static String QQ_PARAM_IMAGE_URL = "imageUrl";
	public static String QQ_PARAM_TARGET_URL = "targetUrl";
	public static String QQ_PARAM_SUMMARY = "summary";
	public static String QQ_PARAM_APP_NAME = "appName";
	//end qq sns
	
	//weibo
	public static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
	/**
	 * The Weibo redirect and the two API endpoints are final, while the WEIBO_* and WEIXIN_* names
	 * after them are mutable and hold short key strings such as wb_ak, not the values those keys
	 * refer to.
	 */
	public static final String WEIBO_REDIRECT_URL = "http://www.shop.example/login";
	
	public static final String WEIBO_USER_URL = "https://api.weibo.com/2/users/show.json";
	public static final String WEIBO_POST_URL = "https://upload.api.weibo.com/2/statuses/upload.json";
	public static String WEIBO_API = "wb_api";
	public static String WEIBO_TOKEN_URL = "wb_tu";
	public static String WEIBO_AK = "wb_ak";
	public static String WEIBO_AS = "wb_as";
	//end weibo


	//weixin
	public static String WEIXIN_API = "wx_api";
	public static String WEIXIN_AK = "wx_ak";
	public static String WEIXIN_AS = "wx_as";
	//end weixin
	
	//linkedin
	public static String LINKEDIN_PROFILE_URL = "https://api.linkedin.com/v1/people/~:(first-name,last-name,picture-url,email-address,public-profile-url)";
	//end linkedin
	
	//cookie
	public static final String COOKIE_UN = "cookie_un";
	public static final String COOKIE_UP = "cookie_up";
	//end cookie
	
	//key
	public static String USER_ID = "user_id";
	
	/**
	 * MAX_PHOTO_COUNT is an int that is not final, so assigning it changes the limit for every
	 * reader at run time.
	 */
	public static int MAX_PHOTO_COUNT = 9;
	
	//SNS User Type
	public static String SNS_QQ = "qzone_ralravel";
	/**
	 * Each SNS type is a platform word plus _ralravel, e.g. qzone_ralravel for SNS_QQ, so matching
	 * must use equals on the whole value.
	 */
	public static String SNS_SINA_WEIBO = "sina_ralravel";
	public static String SNS_RENREN = "renren_ralravel";
	public static String SNS_KAIXIN = "kaixin_ralravel";
	public static String SNS_WEIXIN = "weixin_ralravel";
	
	//list type
	public static String LISTS_TYPE = "lists_t";
	/**
	 * The list and story type names end in _t, while the data types are the uppercase words
	 * PRODUCTS and TOURISM.
	 */
	public static String STORIES_TYPE = "stories_t";
	
	public static String DATA_TYPE_PRODUCTS = "PRODUCTS";
	public static String DATA_TYPE_TOURISM = "TOURISM";
	
	//for products search page
	public static String PRODUCTS_LISTS_00 = "p_00";
	
	
	//for tourism search page
	public static String TOURISM_LISTS_00 = "t_00";
	
	//stories option
	
	public static String PRODUCTS_STORIES_TYPES = "s03,s00";
	/**
	 * The story-type lists repeat STORY_* codes as literals. PRODUCTS_STORIES_TYPES s03,s00 is
	 * STORY_FOOD then STORY_FARM, and TOURISM_STORIES_TYPES s01,s00 is STORY_TOURISM then
	 * STORY_FARM, so changing a STORY_* code means editing these lists as well.
	 */
	public static String TOURISM_STORIES_TYPES = "s01,s00";
	
	public static String STORY_FARM = "s00";
	public static String STORY_TOURISM = "s01";
	public static String STORY_SHOPPING = "s02";
	public static String STORY_FOOD = "s03";
	/**
	 * STORY_OTHERS, s0, is a prefix of every other story code, so a startsWith test on it would
	 * also match s00 through s03.
	 */
	public static String STORY_OTHERS = "s0";
	
	//Logged User Information
	public static final String LOGGED_USER = "log_ui";
	/**
	 * LOGGED_USER_INI and BROWSED_ITEMS_INI are their keys plus .ralravel.ini, e.g. log_ui gives
	 * log_ui.ralravel.ini, but the names are written out, so renaming a key does not rename its
	 * file.
	 */
	public static final String LOGGED_USER_INI = "log_ui.ralravel.ini";
	public static final String BROWSED_ITEMS = "browsed_items";
	public static final String BROWSED_ITEMS_INI = "browsed_items.ralravel.ini";
	public static final String BROWSED_TOURISM_ITEMS_INI = "browsed_tourism_items.ralravel.ini";
	public static final String ITEM_SKIPPED_INI = "is.ralravel.ini";
	//End Logged User Information

	//Product Item Attributes Area
	public static final String PRO_ID_P = "pro_id";
	/**
	 * Product attribute keys are one to three letters, and q, p, qu and p_o must stay distinct,
	 * since two attributes sharing a key would overwrite each other in any map keyed by them.
	 */
	public static final String PRO_NAME_P = "pro_n";
	public static final String PRO_PHOTO_P = "pro_p";
	public static final String PRO_TAG_P = "pro_t_p";
	public static final String QUNTITY_P = "q";
	public static final String PRICE_P = "p";
	public static final String QUNIT_P = "qu";
	public static final String PRICE_ORI_P = "p_o";
	//End Product Item Attributes Area
	
	//Special Constraint
	public static final String SPECIAL_CONSTRAINT_PRIVILEGE = "SCP";
	/**
	 * Constraint kinds are the int codes 1 to 4, while SPECIAL_CONSTRAINT_PRIVILEGE and
	 * SPECIAL_CONSTRAINT_MIN_GROUPS are string keys, so an int code never equals either of them.
	 */
	public static final int SPECIAL_CONSTRAINT_DELIVER_FEE_FREE_AMOUNT = 1;
	public static final int SPECIAL_CONSTRAINT_MONEY_RETURN_AMOUNT = 2;
	public static final int SPECIAL_CONSTRAINT_DISCOUNT_AMOUNT = 3;
	public static final int SPECIAL_CONSTRAINT_BUY_WITH_GIFT = 4;
	public static final String SPECIAL_CONSTRAINT_MIN_GROUPS = "SCMG";
	//End Special Constraint
	
	public static final String TOTAL_AMOUNT = "t_a";
	
	public static final String BODY = "body";
	
	public static final String va = "1";
	public static final String vv = "0";
	
}
