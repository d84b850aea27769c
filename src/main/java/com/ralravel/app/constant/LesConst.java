/*
 * Holds the application's shared constants as static fields of one class: fixed codes, keys,
 * separators and user-facing messages in Chinese, alongside sizes, root paths and photo bases read
 * from Configuration. The JVM runs the initializers from top to bottom on the first access to any
 * non-constant field, so each Configuration lookup happens exactly once, at that moment, and later
 * configuration changes do not reach these fields. Apart from the eight final fields at the top,
 * every field is a plain public static, so any caller can reassign it and every other reader then
 * sees the new value.
 */
package com.ralravel.app.constant;

import com.ralravel.assistant.LesDealer;
import com.ralravel.util.Configuration;

public class LesConst {
	/**
	 * The eight final fields are compile-time constants: javac copies their values into the code
	 * that reads them, so such reads do not initialize the class or trigger any Configuration
	 * lookup, and a changed value only takes effect in callers once they are recompiled. The four
	 * int SPECIAL_CONSTRAINT codes take the distinct values 0 to 3.
	 */
	public static final int SPECIAL_CONSTRAINT_BUY_WITH_GIFT = 3;

	public static final int SPECIAL_CONSTRAINT_DELIVER_FEE_FREE_AMOUNT = 0;

	public static final int SPECIAL_CONSTRAINT_DISCOUNT_AMOUNT = 2;

	/**
	 * The two SPECIAL_CONSTRAINT string codes are text, not ints, so they are compared with equals
	 * rather than ==.
	 */
	public static final String SPECIAL_CONSTRAINT_MIN_GROUPS = "SCMG";

	public static final int SPECIAL_CONSTRAINT_MONEY_RETURN_AMOUNT = 1;

	public static final String SPECIAL_CONSTRAINT_PRIVILEGE = "SCP";

	/**
	 * SPECIAL_GROUP_BUY (2) and SPECIAL_SPECIAL (1) form a separate set whose numbers overlap the
	 * int SPECIAL_CONSTRAINT codes, so a stored 2 means one or the other only by the context it
	 * was stored in.
	 */
	public static final int SPECIAL_GROUP_BUY = 2;

	public static final int SPECIAL_SPECIAL = 1;

	/**
	 * Both roots are relative and end in "/", so a file name can be appended directly:
	 * PROMOTION_IMAGE_ROOT + "a.png" gives "promotion_image/a.png".
	 */
	public static String PROMOTION_IMAGE_ROOT = "promotion_image/";

	public static String DYN_IMAGE_ROOT = "com/les/drawable/resource/";

	/**
	 * If a Configuration lookup throws during initialization, the first access to the class fails
	 * with ExceptionInInitializerError and every later access with NoClassDefFoundError, so one
	 * bad entry disables all of these constants.
	 */
	public static String WEBSITE_ROOT = Configuration
			.getString("website_root");

	public static String WEB_SERVICE_ROOT = Configuration.getString("ws_root");

	public static String VIDEO_WEB_SERVICE_ROOT = Configuration
			.getString("video_ws_root");

	/**
	 * The text is converted by LesDealer.toIntValue once, at class initialization, and the result
	 * is kept; the conversion is not repeated on later reads.
	 */
	public static int DEFAULT_LIST_SIZE = LesDealer.toIntValue(Configuration
			.getString("default_list_size"));

	public static int DEFAULT_CAT_SET_SIZE = LesDealer.toIntValue(Configuration
			.getString("default_cat_set_size"));

	public static int LIST_PAGE_SIZE = LesDealer.toIntValue(Configuration
			.getString("list_page_size"));

	public static int MAX_REPLY_LEN = LesDealer.toIntValue(Configuration
			.getString("max_reply_len"));

	public static int COMMON_APP_COLUMN_SIZE = LesDealer.toIntValue(Configuration
			.getString("common_app_column_size"));

	public static int PAGER_BAR_SIZE = LesDealer.toIntValue(Configuration
			.getString("pager_bar_size"));

	/**
	 * Kept as the raw configured text; nothing here splits or checks it, so each reader parses it
	 * in its own way.
	 */
	public static String NEARBY_CAT_LIST = Configuration
			.getString("nearby_cat_list");

	public static String POPULAR_RATING_RANGE = Configuration
			.getString("popular_rating_range");

	public static int DEFAULT_PHOTO_LIST_SIZE = LesDealer.toIntValue(Configuration
			.getString("default_photo_list_size"));

	public static String GAME1_URL = Configuration.getString("g_url");

	/**
	 * Filled from the key upload_file_size_max, whose name differs from the field's; nothing here
	 * converts the number, so it carries whatever unit the configured value uses.
	 */
	public static int UPLOADING_VIDEO_MAX_SIZE = LesDealer.toIntValue(Configuration
			.getString("upload_file_size_max"));

	/**
	 * Each business photo size has its own configured base, from 20 up to 250, plus normal,
	 * original and normal thumb variants; BLANK_BIZ_PHOTO is configured separately.
	 */
	public static String BIZ_PHOTO_20_BASE = Configuration
			.getString("biz_photo_20_base");

	public static String BIZ_PHOTO_30_BASE = Configuration
			.getString("biz_photo_30_base");

	public static String BIZ_PHOTO_40_BASE = Configuration
			.getString("biz_photo_40_base");

	public static String BIZ_PHOTO_60_BASE = Configuration
			.getString("biz_photo_60_base");

	public static String BIZ_PHOTO_100_BASE = Configuration
			.getString("biz_photo_100_base");

	public static String BIZ_PHOTO_120_BASE = Configuration
			.getString("biz_photo_120_base");

	public static String BIZ_PHOTO_250_BASE = Configuration
			.getString("biz_photo_250_base");

	public static String BIZ_PHOTO_NORMAL_BASE = Configuration
			.getString("biz_photo_normal_base");

	public static String BIZ_PHOTO_ORIGINAL_BASE = Configuration
			.getString("biz_photo_original_base");

	public static String BIZ_PHOTO_NORMAL_THUMB_BASE = Configuration
			.getString("biz_photo_normal_thumb_base");

	public static String BLANK_BIZ_PHOTO = Configuration
			.getString("blank_biz_photo");

	/**
	 * The user photo bases mirror the business ones except that there is no original base: only
	 * sizes 20 to 250, normal and normal thumb.
	 */
	public static String USER_PHOTO_20_BASE = Configuration
			.getString("user_photo_20_base");

	public static String USER_PHOTO_30_BASE = Configuration
			.getString("user_photo_30_base");

	public static String USER_PHOTO_40_BASE = Configuration
			.getString("user_photo_40_base");

	public static String USER_PHOTO_60_BASE = Configuration
			.getString("user_photo_60_base");

	public static String USER_PHOTO_100_BASE = Configuration
			.getString("user_photo_100_base");

	public static String USER_PHOTO_120_BASE = Configuration
			.getString("user_photo_120_base");

	public static String USER_PHOTO_250_BASE = Configuration
			.getString("user_photo_250_base");

	public static String USER_PHOTO_NORMAL_BASE = Configuration
			.getString("user_photo_normal_base");

	public static String USER_PHOTO_NORMAL_THUMB_BASE = Configuration
			.getString("user_photo_normal_thumb_base");

	public static String BLANK_USER_EXTRA_SMALL = Configuration
			.getString("blank_user_extra_small");

	public static String BLANK_USER_SMALL = Configuration
			.getString("blank_user_small");

	public static String BLANK_USER_MEDIUM = Configuration
			.getString("blank_user_medium");

	public static String BLANK_USER_NORMAL = Configuration
			.getString("blank_user_normal");

	/**
	 * Default friend-confirmation text, "Nice to meet you.".
	 */
	public static String FRIEND_CONFIRM_MESSAGE = "很高兴认识你.";

	/**
	 * The three visibility codes take the distinct values 1, 2 and 3; 0 is not one of them.
	 */
	public static int VISIBLE_OWNER = 1;

	public static int VISIBLE_FRIENDS = 2;

	public static int VISIBLE_EVERYONE = 3;

	// 默认生日
	public static String DEFAULT_BIRTHDAY = "1980-12-31";

	public static String LOG_ATG_DEFAULT = "lad";

	public static String BODY = "body";

	public static String ERROR_MSG = "err";

	public static String SUCCEED_MSG = "success";

	public static String LOGGED_IN = "logged_in";

	public static String NOT_LOGGED_IN = "请先登录你的账户.";

	/**
	 * TRUE and FALSE match the text of Boolean.toString, so Boolean.parseBoolean(TRUE) returns
	 * true and Boolean.parseBoolean(FALSE) returns false.
	 */
	public static String TRUE = "true";

	public static String FALSE = "false";

	public static String THREAD_TAG = "tt";

	/**
	 * None of the four separators contain regex metacharacters, so each can be passed to
	 * String.split unchanged; a value that itself contains the separator text cannot be told apart
	 * from a split point.
	 */
	public static String VALUE_SP = "<@>";

	public static String OBJECT_SP = ",";

	public static String PAIR_VALUE_SP = ":";

	public static String PAIR_SP = " ";

	public static String EMPTY_VALUE = "";

	/**
	 * ALL and NONE share the value -1, so a comparison with either one also matches the other.
	 */
	public static int ALL = -1;

	public static int NONE = -1;

	public static int NO = 0;

	public static int YES = 1;

	/**
	 * NO0 and NO1 equal NO and YES, and NO2 continues the same sequence with 2.
	 */
	public static int NO0 = 0;

	public static int NO1 = 1;

	public static int NO2 = 2;

	/**
	 * ERROR (9999) and CONN_UNAVAILABLE (10001) lie far above the small codes before them, so they
	 * cannot collide with NO, YES or NO2.
	 */
	public static int ERROR = 9999;

	public static int CONN_UNAVAILABLE = 10001;

	public static String BR_TAG = "<br/>";
	public static String HTTP_TAG = "http://";
	public static String HTTPS_TAG = "https://";
	public static String UTF_8 = "utf-8";
	/**
	 * CODE_200 is a String, so compare it with equals; an int status of 200 will not match it.
	 */
	public static String CODE_200 = "200";
	public static String UTF8 = "utf8";
	public static String TEXT_HTML = "text/html";

	/**
	 * These five use Integer.valueOf, which throws NumberFormatException for null or non-numeric
	 * text and so aborts initialization of the whole class; the Integer result is auto-unboxed
	 * into the int field.
	 */
	public static int COMMON_PAGE_SIZE = Integer.valueOf(Configuration
			.getString("common_page_size"));
	public static int COMMON_LIST_COUNT = Integer.valueOf(Configuration
			.getString("common_list_count"));
	public static int COMMON_TOP_COUNT = Integer.valueOf(Configuration
			.getString("common_top_count"));
	public static int DATA_SET_IN_OWN_PAGE_COUNT = Integer
			.valueOf(Configuration.getString("data_set_in_own_page_count"));
	public static int COMMON_GALLERY_SIZE = Integer.valueOf(Configuration
			.getString("common_gallery_size"));

	/**
	 * Sort keys are lowercase strings, in most cases a field name followed by _desc, for example
	 * "rating_desc".
	 */
	public static String SORT_BY_RELEVANCE = "relevance";

	public static String ADD_TIME_DESC = "addtime_desc";

	public static String RATNG_DESC = "rating_desc";

	public static String VIEW_COUNT_DESC = "viewcount_desc";

	public static String HOT_COUNT_DESC = "hotcount_desc";

	/**
	 * Short two-letter keys; PAGE_HREF and PAGE_SIZE must stay distinct from each other and from
	 * the other keys that share their namespace.
	 */
	public static String PAGE_HREF = "ph";

	public static String PAGE_SIZE = "ps";

	public static String ERROR_404 = "404";

	public static String ERROR_500 = "500";

	public static String REPLY_COUNT = "reply_count";

	public static String PASS_RESETED = "密码设置完成";

	public static String ACTION_SUCCEED = "已提交";

	public static String UPDATE_SUCCEED = "已更新";

	public static String UPDATE_FAILED = "更新失败";

	public static String FOLLOW_SUCCEED = "关注成功";

	/**
	 * FOLLOW_FAILED holds the same text as FAN_OF_REMOVED, which reads "unfollowed".
	 */
	public static String FOLLOW_FAILED = "已取消关注";

	public static String ACTION_FAILED = "操作失败";

	public static String FAV_SUCCEED = "已收藏";

	public static String LIKED = "已赞";

	public static String DOWNLOAD_FAILED = "下载失败";

	public static String ADDED = "已添加";

	public static String ADDING_FAILED = "添加失败";

	public static String REPLIED = "已回复";

	public static String SUBSCRIBED = "已订阅";

	public static String JOINED = "已加入";

	public static String REMOVED = "已删除";

	public static String REMOVING_FAILED = "删除失败";

	public static String CLEARING_FAILED = "清空失败";

	public static String FAV_CANCELED = "已取消收藏";

	public static String FAV_FAILED = "收藏失败";

	public static String VOTE_SUCCEED = "投票已成功";

	public static String POST_FAILED = "发送失败";

	public static String POST_SUCCEED = "已发送";

	/**
	 * Full-sentence messages for session expiry, empty results and load failures; progress
	 * messages such as "加载中..." end with three dots.
	 */
	public static String SESSION_INVALID = "会话已过期，请重新登录。";

	public static String DATA_EMPTY = "没有符合条件的搜索结果。";

	public static String DATA_UNLOADED = "加载失败！";

	public static String PHOTO_UNLOADED = "图片加载失败，请稍候重试！";

	public static String NO_MORE = "抱歉，找不到更多结果。";

	public static String DATA_POSTING = "提交中...";

	public static String DATA_SAVING = "保存中...";

	public static String DATA_CREATING = "创建中...";

	public static String DATA_SAVED = "已保存！";

	public static String SENDING = "发送中...";

	public static String UPLOADING = "上传中...";

	public static String PIC_UPLOADING = "图片上传中，请稍候...";

	public static String PIC_UPLOADING_FAILED = "照片上传失败，请稍候重试！";

	public static String UPLOADING_FAILED = "图片上传失败，请稍候重试！";

	public static String DATA_POSTING_FAILED = "提交失败！";

	public static String DATA_INVALID = "数据无效，请检查。";

	public static String DATA_LOADING = "加载中...";

	public static String VALIDATING = "验证中...";

	public static String PAYING = "支付中...";

	public static String DATA_POSTED = "已发送！";

	public static String FRIEND_ADDED = "好友添加成功";

	public static String FRIEND_REMOVED = "好友删除成功";

	public static String FAN_REMOVED = "粉丝删除成功";
	/**
	 * Same text as FOLLOW_FAILED, so a message string alone cannot tell which of the two a caller
	 * meant.
	 */
	public static String FAN_OF_REMOVED = "已取消关注";

	public static String MSG_POSTED = "消息已发送";

	public static String DATA_DELETING = "删除中...";

	public static String PHOTO_FINISHED = "照片浏览结束";

	public static String EMAIL_NOT_VALID = "邮箱格式错误";

	public static String SERVER_NOT_AVAILABLE = "服务器连接不可用，请稍候重试。";

	public static String CONN_NOT_AVAILABLE = "连接不可用，请稍候重试。";

	/**
	 * Lowercase keys for categories, nearby businesses, neighbours and places, several of them
	 * short forms such as "hb_lst" and "fc".
	 */
	public static String CATEGORIES = "categories";

	public static String HOT_BIZ_LIST = "hb_lst";

	public static String BIZS_NEARBY = "bizs_nearby";

	public static String POP_CATEGORIES = "pop_categories";

	public static String ALL_CATEGORIES = "all_categories";

	public static String NEIGHBORS = "neighbors";

	public static String PROPERTIES = "properties";

	public static String CITIES = "cities";

	public static String COUNTIES = "counties";

	public static String FILTER_BY_CATEGORY = "fc";

	public static String LAST_ITEM = "li";

	public static String EVERYTHING = "everything";

	public static String FACET_CITY = "cityid";

	public static String FACET_COUNTY = "countyid";

	public static String FACET_CFLT = "cflt";

	public static String FACET_CATEGORY = "category";

	public static String SIGNIN = "signin";

	public static String REAL_NAME = "real_name";

	public static String INTEREST = "interest";

	public static String USER_NAME = "user_name";

	public static String PASS = "pass";

	public static String SUBMIT = "submit";

	public static String CAT = "cat";

	public static String BEST_OF = "最好的";

	public static String PRO_BROWING_HISTORY = "pro_bh";

	public static String LOGIN_EMAIL = "login_email";

	public static String LOGIN_PASS = "login_pass";

	/**
	 * REVIEW_TYPE_BIZ_PRODUCT holds the same text as ITEM_TYPE_BIZ_PRODUCT, so values of the two
	 * kinds compare equal.
	 */
	public static String REVIEW_TYPE_BIZ = "BIZ";
	public static String REVIEW_TYPE_BIZ_PRODUCT = "BIZ_PRODUCT";
	public static String REVIEW_TYPE_BIZ_PHOTO = "BIZ_PHOTO";

	public static String PHOTO_100 = "100";
	public static String PHOTO_NORMAL = "normal";
	public static String PHOTO_ORIGINAL = "original";
	/**
	 * The display name (Beijing) and its code go together; changing one without the other leaves
	 * them out of step.
	 */
	public static String DEFAULT_LOCATION = "北京";
	public static String DEFAULT_LOCATION_CODE = "beijing";
	public static String LOC = "loc";
	public static String LOC_CODE = "loc_code";

	/**
	 * PICK_ONE (-1) lies outside the two delivery choices, DELIVERY (1) and PICK_UP (2).
	 */
	public static int PICK_ONE = -1;
	public static int DELIVERY = 1;
	public static int PICK_UP = 2;

	public static int PAY_BY_CASH = 0;
	public static int PAY_ONLINE = 1;

	/**
	 * Timing codes run from 0 to 3; OTHER (3) is distinct from the int OTHERS (3) further down
	 * only by name, since both hold 3.
	 */
	public static int AS_SOON_AS_POSSIBLE = 0;
	public static int WORK_DAY = 1;
	public static int WEEKEND = 2;
	public static int OTHER = 3;

	/**
	 * Most TOP_n sizes come from configuration, so a TOP_n value need not equal n.
	 */
	public static int TOP_1 = LesDealer.toIntValue(Configuration
			.getString("top_1"));

	public static int TOP_2 = LesDealer.toIntValue(Configuration
			.getString("top_2"));

	public static int TOP_3 = LesDealer.toIntValue(Configuration
			.getString("top_3"));

	public static int TOP_4 = LesDealer.toIntValue(Configuration
			.getString("top_4"));

	public static int TOP_5 = LesDealer.toIntValue(Configuration
			.getString("top_5"));

	public static int TOP_6 = LesDealer.toIntValue(Configuration
			.getString("top_6"));

	public static int TOP_7 = LesDealer.toIntValue(Configuration
			.getString("top_7"));

	public static int TOP_8 = LesDealer.toIntValue(Configuration
			.getString("top_8"));

	/**
	 * Unlike its configured neighbours, TOP_9 is fixed in code, as are TOP_16, TOP_24, TOP_30,
	 * TOP_36 and TOP_90.
	 */
	public static int TOP_9 = 9;

	public static int TOP_10 = LesDealer.toIntValue(Configuration
			.getString("top_10"));

	public static int TOP_14 = LesDealer.toIntValue(Configuration
			.getString("top_14"));

	public static int TOP_15 = LesDealer.toIntValue(Configuration
			.getString("top_15"));

	public static int TOP_20 = LesDealer.toIntValue(Configuration
			.getString("top_20"));

	public static int TOP_16 = 16;

	public static int TOP_24 = 24;

	public static int TOP_30 = 30;

	public static int TOP_36 = 36;

	public static int TOP_25 = LesDealer.toIntValue(Configuration
			.getString("top_25"));

	public static int TOP_90 = 90;

	public static int TOP_100 = LesDealer.toIntValue(Configuration
			.getString("top_100"));

	public static int TOP_500 = LesDealer.toIntValue(Configuration
			.getString("top_500"));

	/**
	 * Order status codes run from 0 to 5 in the order listed, with 4 for finished and 5 for
	 * canceled.
	 */
	public static int ORDER_UNACCEPTED = 0;
	public static int ORDER_ACCEPTED = 1;
	public static int ORDER_PREPARING = 2;
	public static int ORDER_DELIVERING = 3;
	public static int ORDER_FINISHED = 4;
	public static int ORDER_CANCELED = 5;

	/**
	 * This set overlaps the one below: 3, 4 and 5 also mean SYS_TO_USER, USER_TO_SYS and
	 * USER_TO_BIZ, so a stored direction code can only be read against the set its context uses.
	 */
	public static int BIZ_TO_BIZ = 3;
	public static int USER_TO_USER = 4;
	public static int USER_TO_USER_FRIEND = 5;

	public static int SYS_TO_BIZ = 1;
	public static int BIZ_TO_SYS = 2;
	public static int SYS_TO_USER = 3;
	public static int USER_TO_SYS = 4;
	public static int USER_TO_BIZ = 5;
	public static int BIZ_TO_USER = 6;

	/**
	 * Starts at 0 and is shared by the whole process, so a value assigned by any caller is seen by
	 * every other reader.
	 */
	public static int windowWidth = 0;

	/**
	 * Read state codes: 0 for unread, 1 for read.
	 */
	public static int UN_READ = 0;

	public static int READ = 1;

	public static String LOGO_IMG = "favicon_m";

	public static String USER_TO_USER_MSG = "user_to_user";

	public static String BIZ_TO_USER_MSG = "biz_to_user";

	public static String SYS_TO_USER_MSG = "sys_to_user";

	public static String SOURCE_FROM_APP = "app";

	public static String SOURCE_FROM_ANDROID = "android";

	public static String SOURCE_FROM_IOS = "ios";

	public static String DATA_INSERTED = "d_i";

	public static String DATA_DELETED = "d_d";

	public static String MEMBER = "user";

	public static String BIZ = "biz";

	public static String BIZ_OWNER = "biz_owner";

	public static String TAG = "tag";

	public static String RALRAVEL = "ralravel";

	public static String RALRAVEL_EMBED = "ralravel_embed";

	/**
	 * Product group, type and sale codes are digit strings, not ints, so compare them with equals:
	 * "1" never equals the int 1.
	 */
	public static String PRODUCT_GROUP_0 = "0";

	public static String PRODUCT_GROUP_1 = "1";

	public static String PRODUCT_GROUP_2 = "2";

	public static String PRODUCT_GROUP_3 = "3";

	/**
	 * Product type ids run from "1" to "10", listed here in descending order.
	 */
	public static String PRODUCT_TYPE_ID_FLOWERS = "10";

	public static String PRODUCT_TYPE_ID_PERSONAL = "9";

	public static String PRODUCT_TYPE_ID_FAMILY = "8";

	public static String PRODUCT_TYPE_ID_FARM = "7";

	public static String PRODUCT_TYPE_ID_OTHERS = "6";

	public static String PRODUCT_TYPE_ID_EGGS = "5";

	public static String PRODUCT_TYPE_ID_GRAINS = "4";

	public static String PRODUCT_TYPE_ID_SPECIAL = "3";

	public static String PRODUCT_TYPE_ID_NUTS = "2";

	public static String PRODUCT_TYPE_ID_FRUIT = "1";

	public static String SALE_TYPE_0 = "0";

	public static String SALE_TYPE_1 = "1";

	public static String SALE_TYPE_2 = "2";

	/**
	 * Two-letter uppercase codes; the four ABOUT codes all start with "A".
	 */
	public static String UNIT_CODE_OTHERS = "UO";

	public static String CODE_OTHERS = "CO";

	public static String ABOUT_PRODUCT = "AP";

	public static String ABOUT_DELIVERY = "AD";

	public static String ABOUT_CAUTION = "AC";

	public static String ABOUT_LOCATION = "AL";

	/**
	 * Gender codes skip 2: MALE is 0, FEMALE is 1 and OTHERS is 3.
	 */
	public static int MALE = 0;

	public static int FEMALE = 1;

	public static int OTHERS = 3;

	public static String ITEM_TYPE_BIZ_PRODUCT = "BIZ_PRODUCT";

	public static String ITEM_TYPE_BIZ_TOURISM = "BIZ_TOURISM";

}
