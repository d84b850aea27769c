/*
 * Holds the web service's request paths as public static final String constants, grouped under
 * section comments. There are no methods, instances or changing state, so callers read each value
 * through the class name, for example UniqueParams.LOGIN. All but two values start with "/ws/",
 * and some groups add a further segment such as "/ws/products/", "/ws/tourism/" or
 * "/ws/ralravel/". Each field is a compile-time constant built from a literal, so the compiler
 * copies its value into every class that reads it. Callers see a changed path only after they are
 * recompiled too.
 */
package com.ralravel.webservice;

/**
 * No value carries a scheme, a host or a trailing slash. Each is a bare path, except one relative
 * path that already ends in a query string.
 */
public class UniqueParams {
    
    public static final String LOGIN = "/ws/login";
    public static final String SIGNUP = "/ws/signup";
    public static final String FINISH_SIGNUP = "/ws/finish_signup";
    public static final String CHECK_SOCIAL_ID = "/ws/check_social_id";
    /**
     * The constant name and its path segment are often spelled differently here and below. Look up
     * a path by its string value, not by its field name.
     */
    public static final String SILENT_LOGIN = "/ws/slogin";
    public static final String LOGOUT = "/ws/logout";
    /**
     * These three paths share the prefix "/ws/f_pass". A test such as path.startsWith(FIND_PASS)
     * is true for "/ws/f_pass", "/ws/f_pass_code" and "/ws/f_pass_reset", so compare whole strings
     * to tell them apart.
     */
    public static final String FIND_PASS = "/ws/f_pass";
    public static final String FIND_PASS_CODE = "/ws/f_pass_code";
    public static final String FIND_PASS_RESET = "/ws/f_pass_reset";
    public static final String RESET_PASS = "/ws/reset_pass";
    public static final String COMPLETE_PROFILE_INFO = "/ws/compl_profile_info";
    
    //global
    public static final String GLOBAL_PROVINCES = "/ws/g_provinces";
    public static final String GLOBAL_CITIES = "/ws/g_cities";
    public static final String GLOBAL_COUNTIES = "/ws/g_counties";
    /**
     * The other values in this group use a "g_" segment prefix, but this one uses "cc_". A prefix
     * test on "/ws/g_" matches only the three values above it.
     */
    public static final String GLOBAL_NEIGHBORS = "/ws/cc_neighbors";
    
    //user
    public static final String SEARCH_FRIEND = "/ws/gsch_friends";
    public static final String USER_INFO = "/ws/user_info";
    public static final String PROFILE_CORE_TAGS = "/ws/profile_core_tags";
    public static final String SHOW_PROFILE_INFO = "/ws/show_profile_info";
    public static final String UPDATE_PROFILE_INFO = "/ws/upd_profile_info";
    /**
     * The add and remove pairs below differ only in their "plus_" or "minus_" prefix, followed by
     * the same noun.
     */
    public static final String ADD_PROFESSION = "/ws/plus_prof";
    public static final String REMOVE_PROFESSION = "/ws/minus_prof";
    public static final String ADD_SKILL = "/ws/plus_skill";
    public static final String REMOVE_SKILL = "/ws/minus_skill";
    public static final String ADD_INTEREST = "/ws/plus_interest";
    public static final String REMOVE_INTEREST = "/ws/minus_interest";
    public static final String NEW_MSG_COUNT = "/ws/new_msg_count";
    
    //user fancy
    public static final String USER_THUMB = "/ws/thumb_user";
    public static final String SHOW_USER = "/ws/show_user";
    public static final String PROFILE = "/ws/profile";
    public static final String BOOKMARK_BIZ = "/ws/bm_biz";
    public static final String MY_FANS = "/ws/my_fans";
    /**
     * The "my_" paths and the "u" paths in this group follow no single pattern. "/ws/my_fans"
     * pairs with "/ws/ufans", but USER_FANS_OF is "/ws/uof_fans", not "/ws/ufans_of".
     */
    public static final String USER_FANS = "/ws/ufans";
    public static final String MY_FRIENDS = "/ws/my_friends";
    public static final String MY_FANS_OF = "/ws/my_fans_of";
    public static final String USER_FANS_OF = "/ws/uof_fans";
    public static final String USER_FRIENDS = "/ws/ufriends";
    public static final String MY_INTERESTS = "/ws/my_interests";
    public static final String MY_FAVS = "/ws/my_favs";
    public static final String FOLLOW_BIZ = "/ws/fol_biz";
    public static final String FOLLOW_USER = "/ws/follow_user";
    /**
     * "/ws/lik_user" is a suffix of "/ws/unlik_user". A check with endsWith("lik_user") is true
     * for both LIKE_USER and UNLIKE_USER.
     */
    public static final String UNLIKE_USER = "/ws/unlik_user";
    public static final String LIKE_USER = "/ws/lik_user";
    public static final String REMOVE_FAN = "/ws/remove_fan";
    public static final String FLAG = "/ws/flag";
    public static final String UNPROMOTE_BIZ = "/ws/unpromo_biz";
    public static final String ADD_FRIEND = "/ws/add_friend";
    public static final String REMOVE_FRIEND = "/ws/remove_friend";
    public static final String REMOVE_FAV = "/ws/remove_fav";
    /**
     * The path has no "add" part even though the field name does; callers get "/ws/feedback".
     */
    public static final String ADD_FEEDBACK = "/ws/feedback";
    
    //upload user photo
    public static final String UPLOAD_USER_PHOTO = "/ws/upl_user_photo";
    public static final String REMOVE_USER_PHOTO = "/ws/del_user_photo";
    public static final String UPD_USER_PHOTO = "/ws/upd_user_photo";
    public static final String UPDATE_USER_PHOTO_INFO = "/ws/upho_info_upd";
    /**
     * FAV_PHOTO and REMOVE_PHOTO_FAV differ by a single leading letter: "/ws/fphoto" and
     * "/ws/dfphoto".
     */
    public static final String FAV_PHOTO = "/ws/fphoto";
    public static final String USER_PHOTOS = "/ws/uphotos";
    public static final String USER_PHOTO = "/ws/mp_photo";
    public static final String REMOVE_PHOTO_FAV = "/ws/dfphoto";
    public static final String MY_PHOTO_FAVS = "/ws/my_photo_favs";
    public static final String LIKE_PHOTO = "/ws/like_photo";
    
    //search & recommend
    public static final String SEARCH = "/ws/search"; //normal search
    public static final String LIST_BIZS = "/ws/lst_bizs";
    public static final String SHOW_BIZ_FILTERS = "/ws/bfilters";
    /**
     * Both this value and LIST_BIZS hold "biz" and "lst", but in a different order: "/ws/blst_biz"
     * and "/ws/lst_bizs".
     */
    public static final String SEARCH_BIZS = "/ws/blst_biz";
    public static final String SHOW_BIZS_NEARBY = "/ws/bizs_nearby";
    public static final String RECOMMENDS = "/ws/recommends";
    public static final String BASE_BIZ = "/ws/base_biz";
    
    //single biz base
    public static final String SHOW_BIZ = "/ws/biz";
    public static final String SHOW_BIZOWNER_BIZ = "/ws/bo_biz";
    public static final String SHOW_BIZOWNER_BIZS = "/ws/bo_lstbiz";
    public static final String LIKE_BIZ = "/ws/lik_biz";
    public static final String SHOW_BIZ_FOLLOWERS = "/ws/bfollowers";
    public static final String SHOW_BIZ_PROMOTERS = "/ws/bpromoters";
    public static final String UNFOLLOW_BIZ = "/ws/unfol_biz";
    public static final String PROMOTE_BIZ = "/ws/promo_biz";
    public static final String SHOW_BIZ_PHOTOS = "/ws/bphotos";
    public static final String SHOW_SH_TOPICS = "/ws/tlst_topic";
    public static final String SHOW_SH_ACTIVITIES = "/ws/alst_act";
    
    //brand biz
    public static final String VERIFY_BIZ = "/ws/app_v_biz";
    
    //add anything to biz
    public static final String ADD_SHARED_PRODUCT = "/ws/asp";
    /**
     * Many paths here use the "bo_" segment prefix, but not all of them. DEL_BIZ, in the owner
     * group just below, is "/ws/tdel_biz", so a "/ws/bo_" prefix test does not match it.
     */
    public static final String ADD_BIZ_ANNO = "/ws/bo_addbizanno";
    
    //biz owner
    public static final String DEL_BIZ = "/ws/tdel_biz";
    
    //user managed promoted biz, managed followed biz
    public static final String SHOW_USER_PROMOTING_BIZS = "/ws/u_pbizs";
    public static final String SHOW_USER_FOLLOWING_BIZS = "/ws/u_fbizs";
    
    //my msg
    public static final String MY_MSGS = "/ws/my_msgs";
    public static final String LIST_SHS = "/ws/lst_shs";
    
    //V2
    public static final String PNATAR_HOME = "/ws/ralravel";
    /**
     * This value has no leading slash and no "/ws/" prefix, and it already contains a query
     * string. Any further parameters appended to it must be joined with "&". A second "?" would be
     * read as part of the stories_t value.
     */
    public static final String HOME_V2 = "mob?stories_t=s00";
    
    /**
     * Each of these extends PNATAR_HOME's path "/ws/ralravel" by one segment. A prefix test on
     * "/ws/ralravel" matches exactly the five values of this group and nothing else in the class.
     */
    public static final String PNATAR_PRODUCTS_HOME = "/ws/ralravel/products";
    public static final String PNATAR_PRODUCTS_HOME_V2 = "/ws/ralravel/v2products";
    public static final String PNATAR_TOURISM_HOME = "/ws/ralravel/tourism";
    public static final String MORE_PNATAR_HOME = "/ws/ralravel/more";
    
    //promote
    public static final String LIST_PROMOTES = "/ws/lst_proms";
    public static final String SHOW_BIZ_PROMOTIONS = "/ws/bproms";
    public static final String ANSWER_MSG = "/ws/answer_msg";
    public static final String SKIP_MSG = "/ws/skip_msg";
    
    //biz promote info
    public static final String SHOW_BIZOWNER_UDPORDER = "/ws/bo_udporder";
    public static final String REMOVE_SH_FROM_BIZ = "/ws/rtf_biz";
    public static final String PUSH_SH_TO_BIZ = "/ws/ptt_biz";
    public static final String UPDATE_SH = "/ws/udp_sh";
    public static final String SHELF_PRODUCT = "/ws/tshelf_pro";
    public static final String MANAGE_ORDER = "/ws/udp_order";
    public static final String MANAGE_BOOKING = "/ws/udp_booking";
    
    //search products
    public static final String SEARCH_BIZ_PROS = "/ws/bpros";
    /**
     * Search lives under the "/ws/products/" and "/ws/tourism/" subtrees. SEARCH_BIZ_PROS above
     * stays flat at "/ws/bpros".
     */
    public static final String SEARCH_PRODUCTS = "/ws/products/search";
    public static final String SEARCH_TOURISM = "/ws/tourism/search";
    
    //my product wishes
    public static final String MY_PRODUCT_WISHES = "/ws/products/my_wishes";
    
    //product
    public static final String SHOW_FARM = "/ws/farm";
    /**
     * This path's segment is "thumb_product", not a "products/" subpath, so it falls outside the
     * "/ws/products/" prefix.
     */
    public static final String SHOW_BASE_PRODUCT = "/ws/thumb_product";
    public static final String CREATE_USER_CONNECTIONS = "/ws/cuconns";
    public static final String USER_CONNECTIONS = "/ws/uconns";
    
    //browsing history
    public static final String BROWSING_HISTORY = "/ws/browsing_history";
    
    //biz owner review notice
    public static final String SHOW_BIZOWNER_BIZ_REVIEWS = "/ws/bo_lstbizreviews";
    public static final String SHOW_BIZOWNER_BIZ_REVIEW = "/ws/bo_bizreview";
    
    //biz owner view
    public static final String SHOW_BIZOWNER_PRODUCT = "/ws/bo_pro";
    /**
     * "/ws/bo_pro" is a prefix of "/ws/bo_proreview" and of the three "/ws/bo_pro_stepN" values
     * further down. A prefix test on SHOW_BIZOWNER_PRODUCT matches five values in all.
     */
    public static final String SHOW_BIZOWNER_PRODUCTS = "/ws/bo_lstpro";
    public static final String SHOW_BIZOWNER_ORDER = "/ws/bo_order";
    public static final String SHOW_BIZOWNER_ORDERS = "/ws/bo_lstorder";
    public static final String SHOW_BIZOWNER_ORDER_ITEMS = "/ws/bo_lstoi";
    public static final String SHOW_BIZOWNER_PRODUCT_REVIEWS = "/ws/bo_lstproreviews";
    public static final String SHOW_BIZOWNER_PRODUCT_REVIEW = "/ws/bo_proreview";
    
    //biz submit review
    public static final String SUBMIT_BIZ_REVIEW = "/ws/submit_review";
    /**
     * "/ws/breview" is a prefix of "/ws/breviews". Matching the single-review path by startsWith
     * would also catch the list path.
     */
    public static final String SHOW_BIZ_REVIEW = "/ws/breview";
    public static final String SHOW_BIZ_REVIEWS = "/ws/breviews";
    public static final String VOTE_BIZ_REVIEW = "/ws/vote_review";
    public static final String REMOVE_REVIEW = "/ws/remove_review";
    
    //product
    public static final String SHOW_PRODUCT_INFO = "/ws/pro_info";
    /**
     * "/ws/pro_review" and "/ws/pro_reviews" below have the same prefix relation as the biz review
     * pair. This value also equals SHOW_SECONDHAND_PHOTOS.
     */
    public static final String SHOW_PRODUCT_PHOTOS = "/ws/pro_photos";
    public static final String SHOW_PRODUCT_REVIEWS = "/ws/pro_reviews";
    public static final String SHOW_PRODUCT_REVIEW = "/ws/pro_review";
    /**
     * The same last segment "lst_price_units" appears under both "/ws/products/" and
     * "/ws/tourism/". Only the full path tells the product and tourism lists apart.
     */
    public static final String LIST_PRICE_UNITS = "/ws/products/lst_price_units";
    public static final String SHOW_PRODUCT_LIST = "/ws/products/list";
    public static final String SHOW_PRODUCT = "/ws/products/item";
    /**
     * This value is flat under "/ws/", unlike MY_PRODUCT_WISHES, so it is not matched by a
     * "/ws/products/" prefix.
     */
    public static final String MY_PRODUCTS = "/ws/my_products";
    /**
     * The leading underscore in "_lst_properties" is part of the literal path. The same form
     * appears in the tourism list, the activity price, and the detail and delete paths below.
     */
    public static final String LIST_PRODUCT_PROPERTIES = "/ws/products/_lst_properties";
    public static final String CREATE_PRODUCT = "/ws/products/create";
    public static final String IMPORT_TOURISM = "/ws/tourism/import";
    public static final String CREATE_TOURISM = "/ws/tourism/create";
    /**
     * This holds the same string as SHOW_PRODUCT_PHOTOS, "/ws/pro_photos". A switch over these
     * values cannot use both as case labels, and equals cannot tell which constant a caller used.
     */
    public static final String SHOW_SECONDHAND_PHOTOS = "/ws/pro_photos";
    public static final String MANAGE_PRODUCT = "/ws/products/manage_product";
    public static final String MANAGE_PRODUCT_DETAILS = "/ws/products/manage_details";
    public static final String SAVE_PRODUCT_TITLE = "/ws/products/save_product_title";
    public static final String SAVE_PRODUCT_PRICE = "/ws/products/save_product_price";
    public static final String SAVE_PRODUCT_LOCATION = "/ws/products/save_product_location";
    public static final String SAVE_PRODUCT_TYPE = "/ws/products/save_product_type";
    public static final String SAVE_SALE_TYPE = "/ws/products/save_sale_type";
    public static final String SAVE_PRODUCT_SUMMARY = "/ws/products/save_product_summary";
    public static final String SAVE_PRODUCT_GROUP_BUY = "/ws/products/save_product_group_buy";
    /**
     * Although it sits among product management paths, this value is flat under "/ws/" rather than
     * under "/ws/products/".
     */
    public static final String MAIL_PRODUCT = "/ws/mail_product";
    public static final String MANAGE_PRODUCT_PROPERTIES = "/ws/products/manage_properties";
    public static final String SAVE_PRODUCT_PROPERTY = "/ws/products/save_product_property";
    public static final String DELETE_PRODUCT_PROPERTY = "/ws/products/del_product_property";
    public static final String MANAGE_PRODUCT_PHOTOS = "/ws/products/manage_photos";
    public static final String REMOVE_PRODUCT_PHOTO = "/ws/products/del_photo";
    public static final String UPLOAD_PRODUCT_PHOTOS = "/ws/products/upl_photos";
    public static final String SAVE_PRODUCT_PHOTOS = "/ws/products/save_product_photos";
    public static final String MANAGE_PRODUCT_LINKS = "/ws/products/manage_links";
    public static final String SAVE_PRODUCT_LINK = "/ws/products/save_product_link";
    public static final String DELETE_PRODUCT_LINK = "/ws/products/del_product_link";
    public static final String LIST_TOURISM_PRICE_UNITS = "/ws/tourism/lst_price_units";
    /**
     * The tourism list segment is "llist", while the product list is "list". The two subtrees are
     * not exact mirrors, so build neither path from the other.
     */
    public static final String SHOW_TOURISM_LIST = "/ws/tourism/llist";
    public static final String SHOW_TOURISM = "/ws/tourism/item";
    public static final String LIST_TOURISM_PROPERTIES = "/ws/tourism/_lst_properties";
    public static final String LIST_MY_TOURISM = "/ws/tourism/lst_my_tourism";
    public static final String MANAGE_TOURISM = "/ws/tourism/manage_tourism";
    public static final String MANAGE_TOURISM_DETAILS = "/ws/tourism/manage_details";
    public static final String SAVE_TOURISM_TITLE = "/ws/tourism/save_tourism_title";
    public static final String SAVE_TOURISM_PRICE = "/ws/tourism/save_tourism_price";
    public static final String SAVE_TOURISM_LOCATION = "/ws/tourism/save_tourism_location";
    public static final String SAVE_TOURISM_TYPE = "/ws/tourism/save_tourism_type";
    public static final String SAVE_TOURISM_SUMMARY = "/ws/tourism/save_tourism_summary";
    public static final String MANAGE_TOURISM_PROPERTIES = "/ws/tourism/manage_properties";
    public static final String SAVE_TOURISM_PROPERTY = "/ws/tourism/save_tourism_property";
    public static final String DELETE_TOURISM_PROPERTY = "/ws/tourism/del_tourism_property";
    public static final String MANAGE_TOURISM_ACTIVITY_PRICES = "/ws/tourism/manage_activity_prices";
    public static final String MANAGE_TOURISM_ACTIVITY_PRICE = "/ws/tourism/_manage_activity_price";
    public static final String SAVE_TOURISM_ACTIVITY_PRICES = "/ws/tourism/save_activity_prices";
    /**
     * The segment starts with "adel_" here, while the other tourism delete paths use "del_".
     */
    public static final String DELETE_TOURISM_ACTIVITY_PRICE = "/ws/tourism/adel_tourism_activity_price";
    public static final String MANAGE_TOURISM_PHOTOS = "/ws/tourism/manage_photos";
    public static final String UPLOAD_TOURISM_PHOTOS = "/ws/tourism/upl_photos";
    public static final String SAVE_TOURISM_PHOTOS = "/ws/tourism/save_tourism_photos";
    public static final String MANAGE_TOURISM_LINKS = "/ws/tourism/manage_links";
    public static final String SAVE_TOURISM_LINK = "/ws/tourism/save_tourism_link";
    public static final String DELETE_TOURISM_LINK = "/ws/tourism/del_tourism_link";
    /**
     * Declared among the tourism entries, yet its value is under "/ws/products/".
     */
    public static final String MANAGE_PRODUCT_GROUP_BUY = "/ws/products/manage_info_group_buy";
    public static final String PUBLISH_TOURISM = "/ws/tourism/publish_tourism";
    public static final String PUBLISH_PRODUCT = "/ws/products/publish_product";
    public static final String WISH_TOURISM = "/ws/tourism/wish";
    public static final String WISH_PRODUCT = "/ws/products/wish";
    public static final String MY_TOURISM_WISHES = "/ws/tourism/my_wishes";
    public static final String SAVE_TOURISM_DETAIL = "/ws/tourism/save_tourism_detail";
    /**
     * This product detail path has a leading underscore, "_save_product_detail", while the tourism
     * one on the line above has none.
     */
    public static final String SAVE_PRODUCT_DETAIL = "/ws/products/_save_product_detail";
    public static final String REMOVE_TOURISM = "/ws/tourism/_del_tourism";
    public static final String REMOVE_PRODUCT = "/ws/products/_del_product";
    
    public static final String MID_AUTUMN_DAY = "/ws/mid_autumn_day";
    
    public static final String PROFILE_REVIEWS = "/ws/profile_reviews";
    public static final String USER_REVIEWS = "/ws/user_reviews";
    
    //my order
    public static final String MY_ORDERS = "/ws/my_orders";
    public static final String MY_BOOKINGS = "/ws/my_bookings";
    /**
     * Several order paths end in "order_item": "/ws/order_item", "/ws/remove_order_item" and
     * "/ws/remove_my_order_item". An endsWith("order_item") test matches all three, but not
     * "/ws/morder_items".
     */
    public static final String MY_ORDER = "/ws/order_item";
    public static final String MY_BOOKING = "/ws/booking_item";
    public static final String MY_ORDER_ITEMS = "/ws/morder_items";
    public static final String REMOVE_ORDER_ITEM = "/ws/remove_order_item";
    public static final String REMOVE_MY_ORDER_ITEM = "/ws/remove_my_order_item";
    public static final String CANCEL_ORDER = "/ws/cancel_order";
    public static final String CANCEL_BOOKING = "/ws/cancel_booking";
    
    public static final String DISCOVER_BY_INTEREST = "/ws/dis_by_interest";
    
    //verify
    public static final String VERIFY_LIST = "/ws/verify_list";
    public static final String ADD_USER_VERIFY = "/ws/add_user_verify";
    public static final String ADD_USER_VERIFY_CHECK = "/ws/chk_user_verify";
    
    //cart and payment
    public static final String ADD_TO_CART = "/ws/add_to_cart";
    public static final String ADD_TOURISM_TO_CART = "/ws/add_tourism_to_cart";
    public static final String CLEAR_CART = "/ws/clear_cart";
    public static final String CLEAR_BOOKING_CART = "/ws/clear_booking_cart";
    public static final String CHECKOUT_SHOW_CART = "/ws/chk_show_cart";
    public static final String TOURISM_CHECKOUT_SHOW_CART = "/ws/tourism/t_chk_show_cart";
    public static final String GROUP_BUY_CHECKOUT = "/ws/gb_chk";
    /**
     * The general checkout steps are flat "/ws/chk_stepN" paths. The tourism steps are
     * "/ws/tourism/t_chk_stepN". Step constants are not declared in step order, and that order has
     * no effect.
     */
    public static final String CHECKOUT_STEP1 = "/ws/chk_step1";
    public static final String TOURISM_CHECKOUT = "/ws/tourism/t_chk";
    /**
     * Each notice path here, for tenpay, alipay and wechatpay, has a flat counterpart without
     * "/ws/tourism/" and "t_". An endsWith("_syn_notice") test matches six values: these three and
     * the three flat ones below.
     */
    public static final String TOURISM_TENPAY_NOTICE = "/ws/tourism/t_tenpay_syn_notice";
    public static final String TOURISM_CHECKOUT_ALIPAY_NOTICE = "/ws/tourism/t_chk_alipay_syn_notice";
    public static final String TOURISM_CHECKOUT_WECHATPAY_NOTICE = "/ws/tourism/t_chk_wechatpay_syn_notice";
    public static final String TOURISM_CHECKOUT_STEP1 = "/ws/tourism/t_chk_step1";
    public static final String TOURISM_CHECKOUT_STEP2 = "/ws/tourism/t_chk_step2";
    public static final String TOURISM_CHECKOUT_STEP3 = "/ws/tourism/t_chk_step3";
    public static final String CHECKOUT_STEP2 = "/ws/chk_step2";
    public static final String CHECKOUT_STEP3 = "/ws/chk_step3";
    /**
     * Unlike the other checkout paths, this segment starts with "g_", so a "/ws/chk_" prefix test
     * does not match it.
     */
    public static final String CHECKOUT_SHOW_PAY_INFO = "/ws/g_chk_show_pay_info";
    public static final String CHECKOUT_ALIPAY_NOTICE = "/ws/chk_alipay_syn_notice";
    public static final String TENPAY_NOTICE = "/ws/tenpay_syn_notice";
    public static final String CHECKOUT_WECHATPAY_NOTICE = "/ws/chk_wechatpay_syn_notice";
    public static final String CHECKOUT_WECHATPREPAY = "/ws/chk_wechatprepay";
    public static final String CHECKOUT_ALIPAY_SIGN = "/ws/chk_alipay_sign";
    public static final String CHECKOUT_WECHATPAY_SIGN = "/ws/chk_wechatpay_sign";
    
    //delivery address
    public static final String MY_DELIVERY_ADDRS = "/ws/deliv_addrs";
    public static final String SHOW_DELIVERY_ADDR = "/ws/show_deliv_addr";
    /**
     * This delivery-related path uses "dn_udp_order" and shares no "deliv" text with the two
     * address paths above.
     */
    public static final String UPDATE_ORDER_DELIVERY_INFO = "/ws/dn_udp_order";
    
    //submit review: base product review & product photo review. base biz review & biz photo review
    public static final String SUBMIT_BIZ_STEP1 = "/ws/b_biz_step1";
    public static final String SUBMIT_BIZ_STEP2 = "/ws/b_biz_step2";
    public static final String SUBMIT_BIZ_STEP3 = "/ws/b_biz_step3";
    /**
     * These product step paths start with "/ws/bo_pro", the same text as SHOW_BIZOWNER_PRODUCT.
     * Prefix tests on that value match them too.
     */
    public static final String SUBMIT_PRODUCT_STEP1 = "/ws/bo_pro_step1";
    public static final String SUBMIT_PRODUCT_STEP2 = "/ws/bo_pro_step2";
    public static final String SUBMIT_PRODUCT_STEP3 = "/ws/bo_pro_step3";
    public static final String UPLOAD_BIZ_PHOTOS = "/ws/bo_upl_bphotos";
    /**
     * Besides HOME_V2, this is the only value without the "/ws/" prefix. It is a root-level
     * "/bp_upload", so code that selects service paths by "/ws/" skips it.
     */
    public static final String UPLOAD_BIZ_PHOTO = "/bp_upload";
    
    //wechat
    public static final String WECHAT_ACCESS_TOKEN = "/ws/ac_wechat";
    public static final String WECHAT_USER_INFO = "/ws/ui_wechat";
    
    //group buy
    public static final String UPDATE_CURRENT_CRUSH = "/ws/update_current_crush";
    
    //user video - product video
    public static final String UPLOAD_SH_VIDEOS = "/ws/a_sh_videos";
    
}
