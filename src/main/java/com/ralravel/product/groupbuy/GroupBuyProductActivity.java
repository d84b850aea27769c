/*
 * Shows one group-buy product page. onCreate wires the views and the WeChat, Weibo and QQ share
 * clients, then PullThread fetches the product named by the "pro_id" extra and hands the wrapped
 * reply to respHandler, which calls showProduct on success. showProduct records the id in a
 * recent-items file, fills the page from a delimited field array, and then calls showPhotos and
 * showSimilars. Article titles, wish toggles and sent questions each come back from their own
 * worker thread through a dedicated Handler. The photo flipper is moved both by a
 * self-rescheduling runnable and by fling gestures, which share the pos index. The buy button
 * passes the product id, group price and minimum group size to GroupBuyActivity through
 * groupBuyEditState.
 */
package com.ralravel.product.groupbuy;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ralravel.ArticleActivity;
import com.ralravel.R;
import com.ralravel.ShareProductByEmailActivity;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.box.CommonDialog;
import com.ralravel.user.UserHomeActivity;
import com.ralravel.util.ImageUtil;
import com.ralravel.util.UrlLinker;
import com.ralravel.webservice.endpoint.product.ShowProductWS;
import com.ralravel.webservice.endpoint.product.WishProductWS;
import com.ralravel.webservice.endpoint.profile.SendMsgWS;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线团购, 团购商品. 
 */
public class GroupBuyProductActivity extends ActivityBase implements IWeiboHandler.Response {
	
	/**
	 * Activity reference reused as the Context for web-service requests, inflaters and dialogs,
	 * including from worker threads and inner listeners.
	 */
	private final Context context = GroupBuyProductActivity.this;
	
	// loads share thumbnails in the background
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	
	private ScrollView scrollBoxView;
	private RelativeLayout backBtnBoxView;
	private TextView pageTitleView;
	private ImageView shareBtnView;
	private ImageView wishBtnView;
	
	private ViewFlipper itemPhotosFlipperView;
	private TextView photoCounterView;
	private TextView proTitleView;
	private TextView proUnitView;
	private TextView proPriceView;
	
	private RelativeLayout reviewsBoxView;
	private ImageView reviewsIconView;
	private TextView reviewsView;
	
	private ImageView adderPhotoView;
	private TextView adderNameView;
	private TextView productTypeView;
	private TextView contactAdderView;
	private ImageView saleTypeIconView;
	private TextView saleTypeTextView;
	private FrameLayout mapBoxView;
	private TextView address1View;
	private TextView cityView;
	
	private LinearLayout aboutProBoxView;
	private TextView aboutProTextView;
	private TextView moreAboutProView;
	private LinearLayout propertiesBoxView;
	private LinearLayout articlesView;
	private LinearLayout articlesBoxView;
	
	private LinearLayout relProsView;
	private LinearLayout relProsBoxView;
	private TextView moreRelProsView;
	
	private LinearLayout itemPhotoBox2View;
	private ImageView itemPhotoBox21View;
	
	private LinearLayout itemPhotoBox3View;
	private ImageView itemPhotoBox31View;
	
	private TextView buyItemView;
	private LinearLayout successBoxView;
	
	/**
	 * Created by answerMsg each time a question is sent, and cancelled by answerHandler when the
	 * reply arrives.
	 */
	public Dialog loadingDialog;
	/**
	 * Rebuilt on every tap of the contact view; answerHandler closes it only after a successful
	 * send, so the typed text survives a failed one.
	 */
	private FullScreenBgDialog answerMsgDialogView;
	/**
	 * Share panel, rebuilt on every tap of the share button; each platform button dismisses or
	 * cancels it before acting.
	 */
	private FullScreenDialog shareDialogView;
	/**
	 * Created on the first WeChat tap and then reused, so its listeners are attached once.
	 */
	private CommonDialog shareToWeixinDialogView;
	
	// all responses in this page
	private Handler respHandler;
	/**
	 * Receives the toggled wish state produced by wishProduct.
	 */
	private Handler productWishHandler;
	/**
	 * Receives the result of answerMsg.
	 */
	private Handler answerHandler;
	
	private Handler titleHandler;// when get more article titles
	
	/**
	 * Taken from the "pro_id" intent extra in onCreate; every request, share link and the
	 * recent-items file use it.
	 */
	private String productId;
	
	// the group price and the fewest people of a group, handed on to GroupBuyActivity
	private String specialPrice = null;
	private String minGroups = null;
	
	/**
	 * Paths of the product photos followed by the description photos, relative to
	 * LesConst.WEBSITE_ROOT; filled by showPhotos.
	 */
	private String[] proPhotosArr = null;
	/**
	 * Stays 0 until showPhotos runs, which keeps onFling from acting before any photos exist.
	 */
	private int proPhotosCount = 0;
	/**
	 * Relative path of the share thumbnail; while it is null, the WeChat and Weibo shares skip the
	 * thumbnail download.
	 */
	private String proPhotoThumb = null;
	
	private GestureDetector gDetector = null;
	/**
	 * Index of the flipper child on show; the auto-scroll runnable and onFling both move it, which
	 * keeps them in step with the flipper.
	 */
	private int pos = 0;
	
	// drives the automatic photo scrolling
	private final Handler photoScrollHandler = new Handler();
	
    //arguments for qq share
    private int mExtarFlag = 0x00;
    /**
     * Passed to QQ as "req_type"; doShareToQQ also skips the cancel toast when it equals 5.
     */
    private int shareType = 1;
    public String mAppid = "YOUR_QQ_APP_ID";
    public QQAuth mQQAuth; //created in onCreate via QQAuth.createInstance
    private QQShare mQQShare = null;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_buy_product);

		Intent intent = this.getIntent();
		if (intent != null) {
			this.productId = intent.getStringExtra("pro_id");
		}
		
		//1. wechat share SDK related codes.
		wxApi = WXAPIFactory.createWXAPI(context, AppConst.KVS.get(AppConst.WEIXIN_AK));
		// Registers the app with the WeChat client under the same key the API object was created
		// with, before any wechatShare call sends a request.
		wxApi.registerApp(AppConst.KVS.get(AppConst.WEIXIN_AK));
		// Share type from the "key_share_type" extra, 1 when the extra is absent.
		this.mShareType = getIntent().getIntExtra("key_share_type", 1);
		
		//2. sina weibo share SDK related codes.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, AppConst.KVS.get(AppConst.WEIBO_AK));
        mWeiboShareAPI.registerApp();
        if (savedInstanceState != null) {
            // When the activity is being re-created, the launching intent may carry a Weibo share
            // result; passing it here routes that result to onResponse.
            mWeiboShareAPI.handleWeiboResponse(this.getIntent(), this);
        }
		
		//3. QQ share SDK related codes
		mQQAuth = QQAuth.createInstance(mAppid, GroupBuyProductActivity.this.getApplicationContext());
		// The QQ share client is bound to the token of the QQAuth instance created on the line
		// above, so the two lines must keep this order.
		mQQShare = new QQShare(this, mQQAuth.getQQToken());
		
		backBtnBoxView = (RelativeLayout) this.findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(this.activityListener);
		
		pageTitleView = (TextView) this.findViewById(R.id.pageTitle);
		shareBtnView = (ImageView) this.findViewById(R.id.shareBtn);
		shareBtnView.setOnClickListener(this.activityListener);
		
		scrollBoxView = (ScrollView) this.findViewById(R.id.scrollBox);
		
		itemPhotosFlipperView = (ViewFlipper) this.findViewById(R.id.itemPhotosFlipper);
		// Detector whose callbacks come from MyGestureDetector; dispatchTouchEvent feeds it every
		// touch on the page.
		gDetector = new GestureDetector(new MyGestureDetector());
		
		proUnitView = (TextView) this.findViewById(R.id.priceUnit);
		proPriceView = (TextView) this.findViewById(R.id.proPrice);
		wishBtnView = (ImageView) this.findViewById(R.id.wishBtn);
		wishBtnView.setOnClickListener(this.activityListener);
		
		photoCounterView = (TextView) this.findViewById(R.id.photoCounter);
		proTitleView = (TextView) this.findViewById(R.id.proTitle);
		
		reviewsBoxView = (RelativeLayout) this.findViewById(R.id.reviewsBox);
		reviewsIconView = (ImageView) this.findViewById(R.id.reviewsIcon);
		reviewsView = (TextView) this.findViewById(R.id.reviews);
		
		adderPhotoView = (ImageView) this.findViewById(R.id.adderPhoto);
		productTypeView = (TextView) this.findViewById(R.id.productType);
		adderNameView = (TextView) this.findViewById(R.id.adderName);
		contactAdderView = (TextView) this.findViewById(R.id.contactAdder);
		contactAdderView.setOnClickListener(this.activityListener);
		
		saleTypeIconView = (ImageView) this.findViewById(R.id.saleTypeIcon);
		saleTypeTextView = (TextView) this.findViewById(R.id.saleTypeText);
		
		mapBoxView = (FrameLayout) this.findViewById(R.id.mapBox);
		address1View = (TextView) this.findViewById(R.id.address1);
		cityView = (TextView) this.findViewById(R.id.city);
		
		aboutProBoxView = (LinearLayout) this.findViewById(R.id.aboutProBox);
		aboutProTextView = (TextView) this.findViewById(R.id.aboutProText);
		moreAboutProView = (TextView) this.findViewById(R.id.moreAboutPro);
		moreAboutProView.setOnClickListener(this.activityListener);
		
		this.itemPhotoBox2View = (LinearLayout) this.findViewById(R.id.itemPhotoBox2);
		this.itemPhotoBox21View = (ImageView) this.findViewById(R.id.itemPhotoBox21);
		
		propertiesBoxView = (LinearLayout) this.findViewById(R.id.propertiesBox);
		
		this.itemPhotoBox3View = (LinearLayout) this.findViewById(R.id.itemPhotoBox3);
		this.itemPhotoBox31View = (ImageView) this.findViewById(R.id.itemPhotoBox31);
		
		articlesBoxView = (LinearLayout) this.findViewById(R.id.articlesBox);
		articlesView = (LinearLayout) this.findViewById(R.id.articles);
		
		relProsBoxView = (LinearLayout) this.findViewById(R.id.relProsBox);
		relProsView = (LinearLayout) this.findViewById(R.id.relPros);
		moreRelProsView = (TextView) this.findViewById(R.id.moreRelPros);
		moreRelProsView.setOnClickListener(this.activityListener);
		
		buyItemView = (TextView) findViewById(R.id.buyItem);
		buyItemView.setOnClickListener(this.activityListener);
		
		successBoxView = (LinearLayout) findViewById(R.id.successBox);
		
		
		//handlers
		this.respHandler = new MessageHandler() {
			
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// A successful reply renders the whole page from the wrapped bundle.
						showProduct(bundle);
					} else {
						// On failure the toast text is chosen by priority: the 404 text, then the
						// 500 text, then a generic connection message when neither is present.
						String errMsg404 = msg.getData().getString(LesConst.ERROR_404);
						if (!LesDealer.isNullOrEmpty(errMsg404)) {
							Toast.makeText(GroupBuyProductActivity.this, errMsg404, Toast.LENGTH_SHORT).show();
						} else {
							String errMsg500 = msg.getData().getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errMsg500)) {
								Toast.makeText(GroupBuyProductActivity.this, errMsg500, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(GroupBuyProductActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					// Any exception while rendering ends here with a data-not-loaded toast, for
					// example a pro_info record with fewer fields than showProduct indexes.
					Toast.makeText(GroupBuyProductActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		this.titleHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					Bundle bundle = msg.getData();
					String link = bundle.getString("link");
					
					View linkRow = null;
					int linkCount = articlesView.getChildCount();
					// Looks for the article row whose tag equals the returned link, since
					// showProduct tagged each row with its link and the titles can return in any
					// order.
					for (int i = 0; i < linkCount; i++) {
						linkRow = articlesView.getChildAt(i);
						String key = (String) linkRow.getTag();
						if (link.equals(key)) {
							break;
						}
					}
					int res = msg.what;
					// what equals LesConst.YES only when getProductPageTitle read a non-empty
					// title; otherwise the row keeps showing the raw link.
					if (res == LesConst.YES) {
						String title = bundle.getString("title");
						if (linkRow != null) {
							TextView linkValueView = (TextView) linkRow.findViewById(R.id.linkValue);
							linkValueView.setText(title);
						}
						return;
					} else {
						if (linkRow != null) {
							TextView linkValueView = (TextView) linkRow.findViewById(R.id.linkValue);
							linkValueView.setText(link);
						}
						return;
					}
				} catch (Exception e) {
					Toast.makeText(GroupBuyProductActivity.this,
							getResources().getString(R.string.data_unloaded), Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		this.productWishHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// The reply carries the wish state after the toggle, and the icon switches
						// between the two drawables to match it.
						int faved = LesDealer.toIntValue(bundle.getString("faved"));
						if (LesConst.YES == faved) {
							wishBtnView.setImageDrawable(getResources().getDrawable(R.drawable.rfav));
						} else {
							wishBtnView.setImageDrawable(getResources().getDrawable(R.drawable.gfav));
						}
					} else {
						// A non-empty LOGGED_IN entry means the request needs a login, so the
						// login window is shown instead of an error toast.
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow();
						} else {
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(GroupBuyProductActivity.this,
										getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(GroupBuyProductActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(GroupBuyProductActivity.this,
							getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		this.answerHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// The loading dialog was opened by answerMsg; it is cancelled first so that it
					// closes on every outcome.
					loadingDialog.cancel();
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// Only a successful send closes the question dialog; on failure it stays
						// open with the typed text.
						answerMsgDialogView.cancel();
						Toast.makeText(GroupBuyProductActivity.this, getResources().getString(R.string.sended), Toast.LENGTH_SHORT).show();
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow();
						} else {
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(GroupBuyProductActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(GroupBuyProductActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(GroupBuyProductActivity.this,
							getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		//do all pull work.
		new PullThread().start();
	}
    
    @Override
	protected void onDestroy() {
		// Removes the pending auto-scroll runnable, which would otherwise repost itself every 3
		// seconds and keep touching the flipper after the page is gone.
		photoScrollHandler.removeCallbacksAndMessages(null);
		// Drops queued thumbnail loads and interrupts running ones.
		executorService.shutdownNow();
		super.onDestroy();
	}
    
    /**
     * Runs on PullThread, off the UI thread; MsgWrapper.wrap sets msg.what and the data that
     * respHandler reads. If the request throws, the exception is only printed and msg is sent
     * unchanged.
     */
    private void pullData(Message msg) {
		try {
			ShowProductWS showProductWS = new ShowProductWS();
			String res = showProductWS.request(this.context, this.productId);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
    
    private void showProduct(Bundle bundle) {
    	
    	//->before all, first save browsed items file.
    	String browsedItemsFilePath = "browsed_items.ralravel.ini";
    	//read old value first.
		String browsedItems = LesDealer.readFile(browsedItemsFilePath);
    	// The recent-items file keeps product ids newest first, with no duplicates.
    	if (!LesDealer.isNullOrEmpty(browsedItems)) {
    		StringBuffer newBrowsedItems = new StringBuffer();
    		// A LinkedHashMap keeps insertion order and ignores a repeated key, so with current id
    		// 42 and stored ids 7, 42, 9 the saved list becomes 42, 7, 9, joined with
    		// LesConst.OBJECT_SP.
    		Map<String, String> newBrowsedItemsMap = new LinkedHashMap<String, String>();
    		//put current item.
    		newBrowsedItemsMap.put(this.productId, this.productId);
    		//then put previous ones.
    		String[] browsedItemsArr = browsedItems.split(LesConst.OBJECT_SP);
    		// Reads at most LesConst.TOP_10 stored ids, so the saved list holds the current id
    		// plus at most that many earlier ones.
    		for (int i = 0; i < LesConst.TOP_10 && i < browsedItemsArr.length; i++) {
    			String proId = browsedItemsArr[i];
    			newBrowsedItemsMap.put(proId, proId);
    		}
			Iterator<String> iter = newBrowsedItemsMap.keySet().iterator();
			while (iter.hasNext()) {
				String proId = iter.next();
				newBrowsedItems.append(proId);
				// The separator goes only between ids, never after the last one.
				if (iter.hasNext()) {
					newBrowsedItems.append(LesConst.OBJECT_SP);
				}
			}
			LesDealer.saveFile(browsedItemsFilePath, newBrowsedItems.toString());
    	} else {
    		// When the file is empty or missing, the list starts with just this product.
    		LesDealer.saveFile(browsedItemsFilePath, this.productId);
    	}
    	
		// Content, buy button and share button become visible only once a product reply has
		// arrived.
		this.scrollBoxView.setVisibility(View.VISIBLE);
		this.buyItemView.setVisibility(View.VISIBLE);
		this.shareBtnView.setVisibility(View.VISIBLE);
		
		// Only the wished state changes the icon; otherwise the layout default stays.
		int faved = LesDealer.toIntValue(bundle.getString("pro_faved"));
		if (LesConst.YES == faved) {
			this.wishBtnView.setImageDrawable(getResources().getDrawable(R.drawable.rfav));
		}
		
		String itemInfo = bundle.getString("pro_info");
		if (!LesDealer.isNullOrEmpty(itemInfo)) {
			// pro_info is one record split by LesConst.VALUE_SP and read by fixed position up to
			// index 25; a shorter record throws here and is caught in respHandler.
			String[] itemInfoArr = itemInfo.split(LesConst.VALUE_SP);
			
			String proTitle = LesDealer.decodeUTF8(itemInfoArr[1]).trim();
			this.pageTitleView.setText(proTitle);
			this.proTitleView.setText(proTitle);
			//here get price [3]
			String price = itemInfoArr[3];
			this.proPriceView.setText(price);
			//here get the group price [23] and the fewest people (SCMG of the constraints [25])
			this.specialPrice = itemInfoArr[23].trim();
			try {
				this.minGroups = new JSONObject(LesDealer.decodeUTF8(itemInfoArr[25]).trim()).optString("SCMG");
			} catch (JSONException e) {
				this.minGroups = "";
			}
			//here get Unit value [4]
			String unit = LesDealer.decodeUTF8(itemInfoArr[4]);
			// The unit is only stored as the view's tag and is not shown as text.
			this.proUnitView.setTag(unit);
			//here get product type [5]
			String proType = LesDealer.getProductTypeIdText(itemInfoArr[5]);
			this.productTypeView.setText(proType);
			
			//here get sale type [6]
			String saleType = LesDealer.getSaleType(LesDealer.toIntValue(itemInfoArr[6]));
			// getSaleType turns the numeric field into a string, which is parsed back to an int to
			// pick one of three icons.
			this.setSaleTypeIcon(LesDealer.toIntValue(saleType));
			this.saleTypeTextView.setText(saleType);
			
			//here get saleCount [7]
			String saleCount = itemInfoArr[7];
			//here get reviewCount [8]
			String reviewCount = itemInfoArr[8];
			this.reviewsView.setText(reviewCount);
			// The reviews box is shown only for a positive count; otherwise it keeps its layout
			// visibility.
			if (LesDealer.toIntValue(reviewCount) > 0) {
				this.reviewsBoxView.setVisibility(View.VISIBLE);
			}
			
			//here get AdderId [12]
			final String adderId = itemInfoArr[12];
			this.adderPhotoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("user_id", adderId);
					Intent userHomeActivity = new Intent(GroupBuyProductActivity.this, UserHomeActivity.class);
					userHomeActivity.putExtras(bundle);
					startActivity(userHomeActivity);
				}
			});
			//在线下面"提问"按钮;
			this.contactAdderView.setTag(adderId);
			
			//here get AdderName[13]
			String adderName = LesDealer.decodeUTF8(itemInfoArr[13]);
			this.adderNameView.setText(getResources().getString(R.string.farmer_title) + adderName);
			
			//here get AdderThumb[14]
			String adderPhoto = LesConst.WEBSITE_ROOT + itemInfoArr[14];
			// Every image URL on this page is the site root plus the relative path from the reply.
			this.loadImage(adderPhotoView, adderPhoto);
			
			//here get ProvName[19], CityName[10], Address1[11]
			String provName = LesDealer.decodeUTF8(itemInfoArr[19]).trim();
			String cityName = LesDealer.decodeUTF8(itemInfoArr[10]).trim();
			String address1 = LesDealer.decodeUTF8(itemInfoArr[11]).trim();
			
			// The address box appears only when a city is present, and the city line reads "city,
			// province".
			if (!LesDealer.isNullOrEmpty(cityName)) {
				this.mapBoxView.setVisibility(View.VISIBLE);
				this.address1View.setText(address1);
				this.cityView.setText(cityName + ", " + provName);
			}
			
			//here get AboutPro [16]
			String about = LesDealer.decodeUTF8(itemInfoArr[16]).trim();
			this.aboutProTextView.setText(about);
			
			// An empty description hides the whole about box.
			if (LesDealer.isNullOrEmpty(about)) {
				this.aboutProBoxView.setVisibility(View.GONE);
			}
			
			//here get ARTICLES [17]
			String articles = LesDealer.decodeUTF8(itemInfoArr[17]).trim();
			// Each article link gets a row tagged with the link that first shows the raw link;
			// getProductPageTitle then fetches the page title in the background, and titleHandler
			// puts it in place.
			if (!LesDealer.isNullOrEmpty(articles)) {
				articlesBoxView.setVisibility(View.VISIBLE);
				String[] articleArr = articles.split(LesConst.OBJECT_SP);
				
				LayoutInflater factory = LayoutInflater.from(context);
				for (int i = 0; i < articleArr.length; i++) {
					final String articleLink = LesDealer.decodeUTF8(articleArr[i]);
					View linkBoxView = factory.inflate(R.layout.outer_link, null);
					linkBoxView.setTag(articleLink);
					
					TextView linkValueView = (TextView) linkBoxView.findViewById(R.id.linkValue);
					linkValueView.setText(articleLink);
					
					getProductPageTitle(articleLink);
					
					linkBoxView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String link = (String) v.getTag();
							Bundle bundle = new Bundle();
							bundle.putString("article_link", link);
							Intent articleActivity = new Intent(GroupBuyProductActivity.this, ArticleActivity.class);
							articleActivity.putExtras(bundle);
							startActivity(articleActivity);
						}
					});
					
					// Inserting at index i keeps the rows in the order of the reply.
					articlesView.addView(linkBoxView, i);
				}
			}
			
			// Photos and similar products are rendered only when pro_info was present.
			this.showPhotos(bundle);
			
			this.showSimilars(bundle);
		}
	}
    
    /**
     * Description photos are appended after the product photos, so the flipper and the counter
     * cover both sets: 3 product photos and 2 description photos give proPhotosCount 5.
     */
    private void showPhotos(Bundle bundle) {
		String itemsInfo = bundle.getString("pro_photos");
		if (!LesDealer.isNullOrEmpty(itemsInfo)) {
			String descItemsInfo = bundle.getString("desc_photos");
			if (!LesDealer.isNullOrEmpty(descItemsInfo)) {
				itemsInfo = itemsInfo + LesConst.OBJECT_SP + descItemsInfo;
			}
			proPhotoThumb = bundle.getString("pro_photo_thumb");
			proPhotosArr = itemsInfo.split(LesConst.OBJECT_SP);
			proPhotosCount = proPhotosArr.length;//count for view flipper here.
			setPhotoCounter();
			
			for (int i = 0; i < proPhotosArr.length; i++) {
				
				String itemPhoto = LesConst.WEBSITE_ROOT + proPhotosArr[i];
				ImageView itemPhotoView = (ImageView) View.inflate(context, R.layout.pro_highlight_photo_item, null);
				loadImage(itemPhotoView, itemPhoto);
				
				itemPhotosFlipperView.addView(itemPhotoView);
			}
			
			//automatically scroll images
			final Handler handler = photoScrollHandler;
			// Moves pos forward with wrap-around and calls showNext, which also wraps, so pos
			// keeps matching the flipper's child; with 3 photos pos goes 0, 1, 2, 0. It reposts
			// itself every 3000 ms until onDestroy clears the handler.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (pos < proPhotosCount - 1) {
						pos++;
					} else {
						pos = 0;
					}
					
					itemPhotosFlipperView.showNext();
					setPhotoCounter();
					
					handler.postDelayed(this, 3000);
				}
			};
			handler.postDelayed(runnable, 3000);
		}
    }
    
    /**
     * The counter is read from the flipper itself rather than from pos, and shown one-based: child
     * 0 of 5 reads "1/5".
     */
    private void setPhotoCounter() {
    	int pos = itemPhotosFlipperView.getDisplayedChild();
    	photoCounterView.setText(String.valueOf(pos + 1) + "/" + proPhotosCount);
    }
	
	/**
	 * Each similar-product record is split by LesConst.VALUE_SP and read by position: 0 id, 1
	 * name, 2 photo path, 3 price, 5 product type.
	 */
	private void showSimilars(Bundle bundle) {
		String itemsInfo = bundle.getString("similar_pros");
		if (!LesDealer.isNullOrEmpty(itemsInfo)) {
			
			this.relProsBoxView.setVisibility(View.VISIBLE);
			
			String[] itemsArr = itemsInfo.split(LesConst.OBJECT_SP);
			for (String item : itemsArr) {
				String[] itemInfoArr = item.split(LesConst.VALUE_SP);
				String itemId = itemInfoArr[0];
				String itemName = LesDealer.decodeUTF8(itemInfoArr[1]);
				String itemPhoto = itemInfoArr[2];
				String itemPrice = itemInfoArr[3];
				String productType = itemInfoArr[5];
				
				View itemContainer = View.inflate(context, R.layout.rel_pro_list_item, null);
				// activityListener's productItem branch reads this tag as the pro_id of the
				// product page it opens.
				itemContainer.setTag(itemId);
				itemContainer.setOnClickListener(this.activityListener);
				
				itemPhoto = LesConst.WEBSITE_ROOT + itemPhoto;
				ImageView itemPhotoView = (ImageView) itemContainer.findViewById(R.id.itemPhoto);
				loadImage(itemPhotoView, itemPhoto);
				
				TextView proTitleView = (TextView) itemContainer.findViewById(R.id.proTitle);
				proTitleView.setText(itemName);
				
				// Tag line is the currency text, a space, the price, then " • " and the type text,
				// e.g. currency + " 12.5 • " + type.
				StringBuffer proTagBuf = new StringBuffer(getResources().getString(R.string.money_rmb));
				proTagBuf.append(" ").append(itemPrice);
				proTagBuf.append(" • ").append(LesDealer.getProductTypeIdText(productType));
				TextView proTagView = (TextView) itemContainer.findViewById(R.id.proTag);
				proTagView.setText(proTagBuf);
				
				relProsView.addView(itemContainer);
			}
		}
	}
	
	private void setSaleTypeIcon(int saleTypeIconToken) {
		// Token values other than 0, 1 and 2 leave the current drawable in place.
		if (saleTypeIconToken == 0) {
			this.saleTypeIconView.setImageDrawable(getResources().getDrawable(R.drawable.sale_type_0_grey));
		} else if (saleTypeIconToken == 1) {
			this.saleTypeIconView.setImageDrawable(getResources().getDrawable(R.drawable.sale_type_1_grey));
		} else if (saleTypeIconToken == 2) {
			this.saleTypeIconView.setImageDrawable(getResources().getDrawable(R.drawable.sale_type_2_grey));
		}
	}
    
    /**
     * Sends the toggle request on a new thread and routes the wrapped reply to productWishHandler,
     * which updates the icon or asks for a login.
     */
    private void wishProduct() {
		try {
			new Thread() {
				@Override
				public void run() {
					WishProductWS wishProductWS = new WishProductWS();
					String res = wishProductWS.request(GroupBuyProductActivity.this.context, GroupBuyProductActivity.this.productId);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					GroupBuyProductActivity.this.productWishHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
    /**
	 * 向指定用户发送消息
	 * 
	 * @param msgId
	 * @param toId
	 * @param msgAnswer
	 */
	public void answerMsg(final String msgId, final String toId, final String msgAnswer) {
		// Sends on a new thread with the caller's msgId (null from this page's contact dialog) and
		// LesConst.USER_TO_BIZ as a string; the reply goes to answerHandler.
		new Thread() {
			@Override
			public void run() {
				try {
					SendMsgWS answerMsgWS = new SendMsgWS();
					String res = answerMsgWS.request(GroupBuyProductActivity.this.context, msgId, 
							toId, msgAnswer, LesConst.USER_TO_BIZ + "");
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					GroupBuyProductActivity.this.answerHandler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
		// The loading dialog is shown right after the thread starts, and answerHandler cancels it
		// when the reply arrives.
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}
	
	//1.
	private void wechatShare(final int flag) {
		// The share links to the product page on the site; flag 0 sends to a chat session, and any
		// other value posts to the timeline.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = LesConst.WEBSITE_ROOT + "products/" + productId;
		
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "拼团：" + this.pageTitleView.getText().toString();
		msg.description = this.cityView.getText().toString() + this.productTypeView.getText().toString();
		
		if (proPhotoThumb != null) {
			final String thumbPhoto = LesConst.WEBSITE_ROOT + proPhotoThumb;
			// The thumbnail is downloaded on the executor pool and set on msg from that thread;
			// the request below is sent without waiting for this task.
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					try {
						Bitmap thumb = ((BitmapDrawable) ImageUtil.loadImageFromUrl(thumbPhoto)).getBitmap();
						msg.setThumbImage(thumb);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}
	
	//2.
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		// Text form of the share: the group-buy label, the product title, a space and the product
		// URL.
		textObject.text = "Pntar拼团：" + this.pageTitleView.getText() + " " + LesConst.WEBSITE_ROOT + "products/" + this.productId;
		return textObject;
	}
	
	private WebpageObject getWebpageObj() {
		final WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID on each call serves as the Weibo object identifier.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = "拼团：" + this.pageTitleView.getText().toString();
		mediaObject.description = this.cityView.getText().toString() + this.productTypeView.getText();
		
		if (proPhotoThumb != null) {
			final String thumbPhoto = LesConst.WEBSITE_ROOT + proPhotoThumb;
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					try {
						Bitmap thumb = ((BitmapDrawable) ImageUtil.loadImageFromUrl(thumbPhoto)).getBitmap();
						mediaObject.setThumbImage(thumb);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		mediaObject.actionUrl = LesConst.WEBSITE_ROOT + "products/" + this.productId;
		// The default text joins the title, city text and type text, the same parts the
		// description uses.
		mediaObject.defaultText = this.pageTitleView.getText().toString() + " " + this.cityView.getText().toString() + this.productTypeView.getText();
		return mediaObject;
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Weibo result codes: 0 success, 1 cancelled, 2 failed with the SDK's errMsg appended; any
		// other code shows nothing.
		switch (baseResp.errCode) {
        case 0:
            Toast.makeText(this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
            break;
        case 1:
        	Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
            break;
        case 2:
        	Toast.makeText(this, 
        			this.getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg, 
        			Toast.LENGTH_LONG).show();
            break;
		}
	}
	
	/**
	 * Reads the page title on a new thread. The message carries the link so titleHandler can find
	 * the row, and gets what = LesConst.YES plus a title only when the title is non-empty.
	 */
	private void getProductPageTitle(final String url) {
		try {
			new Thread() {
				@Override
				public void run() {
					
					String pageTitle = UrlLinker.readUrlPageTitle(url);
					
					Message msg = new Message();
					Bundle bundle = msg.getData();
					bundle.putString("link", url);
					
					if (!LesDealer.isNullOrEmpty(pageTitle)) {
						msg.what = LesConst.YES;
						bundle.putString("title", pageTitle);
					}
					GroupBuyProductActivity.this.titleHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Every touch reaches the gesture detector before normal dispatch, so flings over the
		// scroll view and the flipper reach onFling even when a child view handles the touch; the
		// return value is that of normal dispatch.
		gDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches that no view consumed are passed to the detector here, and its result says
		// whether they were consumed.
		return gDetector.onTouchEvent(event);
	}
    
    /**
	 * 内部类 手势判断
	 */
	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			itemPhotosFlipperView.getChildAt(pos);
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			// Swipes act only with more than one photo; before photos load proPhotosCount is 0, so
			// flings are ignored.
			if (proPhotosCount > 1) {
				
				// A finger moving left (start x greater than end x) shows the next photo and wraps
				// from the last to the first: with 4 photos pos 3 becomes 0.
				if (e1.getX() > e2.getX()) {
					itemPhotosFlipperView.setInAnimation(getApplicationContext(), R.anim.push_right_in);
					itemPhotosFlipperView.setOutAnimation(getApplicationContext(), R.anim.push_right_out);
					if (pos < proPhotosCount - 1) {
						pos++;
					} else {
						pos = 0;
					}
					
					itemPhotosFlipperView.setDisplayedChild(pos);
					setPhotoCounter();
					
					return true;
				} else if (e1.getX() < e2.getX()) {
					itemPhotosFlipperView.setInAnimation(getApplicationContext(), R.anim.push_left_in);
					itemPhotosFlipperView.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
					if (pos > 0) {
						pos--;
					} else {
						pos = proPhotosCount - 1;
					}
					
					itemPhotosFlipperView.setDisplayedChild(pos);
					setPhotoCounter();
					
					return true;
				}
			}
			// A fling with equal start and end x falls through and is not consumed.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}
	}
	
	//############# LISTENERS HERE #############
	
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// One listener serves every clickable view on the page and branches on the view id.
			if (R.id.backBtnBox == v.getId()) {
				back();
			}
			else if (R.id.contactAdder == v.getId()) {
				// userId is the adder id that showProduct stored as this view's tag.
				final String userId = (String) v.getTag();
				
				// 实例化
				LayoutInflater factory = LayoutInflater.from(context);
				// 获取布局
				View msgAnswerPopupView = factory.inflate(R.layout.msg_answer_box, null);
				// The question dialog is built anew on each tap and kept in answerMsgDialogView,
				// so answerHandler can close it after a successful send.
				answerMsgDialogView = new FullScreenBgDialog(context, msgAnswerPopupView);
				answerMsgDialogView.getWindow().setGravity(Gravity.FILL);
				
				Button cancelBtnView = (Button) msgAnswerPopupView.findViewById(R.id.cancelBtn);
				cancelBtnView.setOnClickListener((new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						answerMsgDialogView.cancel();
					}
				}));
				
				Button finishBtnView = (Button) msgAnswerPopupView.findViewById(R.id.finishBtn);
				finishBtnView.setOnClickListener((new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						EditText msgInpInp = (EditText) answerMsgDialogView.findViewById(R.id.msgInp);
						String msgAnswer = msgInpInp.getText().toString();
						// An empty message only moves focus back to the input, and nothing is
						// sent.
						if (msgAnswer.equals("")) {
							msgInpInp.requestFocus();
						} else {
							answerMsg(null, userId, msgAnswer);
						}
					}
				}));
				
				answerMsgDialogView.show();
			}
			else if (R.id.moreAboutPro == v.getId() || R.id.moreRelPros == v.getId()) {
				//no action for these yet
			}
			else if (R.id.shareBtn == v.getId()) {
				// 实例化
				LayoutInflater factory = LayoutInflater.from(context);
				// 获取布局
				View shareProductPopupView = factory.inflate(R.layout.product_share_panel, null);
				shareDialogView = new FullScreenDialog(context, shareProductPopupView);
				shareDialogView.getWindow().setGravity(Gravity.FILL);
				
				Button weixinBtnView = (Button) shareProductPopupView.findViewById(R.id.weixinBtn);
				weixinBtnView.setOnClickListener((new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						
						// The WeChat choice dialog is built on first use and reused, so its three
						// actions are wired only once.
						if (shareToWeixinDialogView == null) {
							View shareToWeixinView = LayoutInflater.from(context).inflate(R.layout.share_to_weixin, null);
							shareToWeixinDialogView = new CommonDialog(context, shareToWeixinView);
							
							TextView msgActionView = (TextView) shareToWeixinDialogView.findViewById(R.id.msgAction);
							msgActionView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									shareToWeixinDialogView.cancel();
									shareDialogView.cancel();
									// Both dialogs close before sharing; 0 sends to a chat session
									// and 1 posts to the timeline.
									wechatShare(0);
								}
							});
							TextView circleActionView = (TextView) shareToWeixinDialogView.findViewById(R.id.circleAction);
							circleActionView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									shareToWeixinDialogView.cancel();
									shareDialogView.cancel();
									wechatShare(1);
								}
							});
							TextView cancelActionView = (TextView) shareToWeixinDialogView.findViewById(R.id.cancelAction);
							cancelActionView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									shareToWeixinDialogView.cancel();
								}
							});
						}
						shareToWeixinDialogView.show();
					}
				}));
				Button weiboBtnView = (Button) shareProductPopupView.findViewById(R.id.weiboBtn);
				weiboBtnView.setOnClickListener((new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						
						shareDialogView.dismiss();
						
						WeiboMessage weiboMessage = new WeiboMessage();
				        weiboMessage.mediaObject = getTextObj();
				        weiboMessage.mediaObject = getWebpageObj();
				        
				        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
						request.transaction = String.valueOf(System.currentTimeMillis());
						request.message = weiboMessage;
						// Sends through the Weibo client; the result comes back through
						// onResponse.
						mWeiboShareAPI.sendRequest(GroupBuyProductActivity.this, request);
					}
				}));
				Button qqBtnView = (Button) shareProductPopupView.findViewById(R.id.qqBtn);
				qqBtnView.setOnClickListener((new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						shareDialogView.dismiss();
						
						// QQ share parameters: title and summary match the WeChat share, the link
						// is the product page, and the image is the thumbnail URL.
						final Bundle params = new Bundle();
						String title = "拼团：" + pageTitleView.getText().toString();
						String description = cityView.getText().toString() + productTypeView.getText().toString();
						String targetUrl = LesConst.WEBSITE_ROOT + "products/" + productId;
						String imageUrl = LesConst.WEBSITE_ROOT + proPhotoThumb;
						
						params.putString("title", title);
						params.putString("targetUrl", targetUrl);
						params.putString("summary", description);
						params.putString("imageUrl", imageUrl);
						params.putString("imageUrl", imageUrl);
						params.putString("appName", getResources().getString(R.string.app_name).toString());
						// req_type comes from shareType and cflag from mExtarFlag.
						params.putInt("req_type", shareType);
						params.putInt("cflag", mExtarFlag);
						
						doShareToQQ(params);
					}
				}));
				Button emailBtnView = (Button) shareProductPopupView.findViewById(R.id.emailBtn);
				emailBtnView.setOnClickListener((new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						shareDialogView.dismiss();
						
						String title = "拼团：" + pageTitleView.getText().toString();
						
						Bundle bundle = new Bundle();
						// The email share opens ShareProductByEmailActivity with the product id,
						// the labelled title and an empty body text.
						bundle.putString("product_id", productId);
						bundle.putString("title", title);
						bundle.putString("text", "");
						
						Intent shareProductByEmailActivity = new Intent(GroupBuyProductActivity.this, ShareProductByEmailActivity.class);
						shareProductByEmailActivity.putExtras(bundle);
						startActivity(shareProductByEmailActivity);
					}
				}));
				Button copyLinkBtnView = (Button) shareProductPopupView.findViewById(R.id.copyLinkBtn);
				copyLinkBtnView.setOnClickListener((new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						shareDialogView.dismiss();
						
						String url = LesConst.WEBSITE_ROOT + "products/" + productId;
						
						// The copied link is the same product URL that every share target uses.
						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(url);
						Toast.makeText(GroupBuyProductActivity.this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
					}
				}));
				
				ImageView closeBtnView = (ImageView) shareProductPopupView.findViewById(R.id.closeBtn);
				closeBtnView.setOnClickListener((new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						shareDialogView.cancel();
					}
				}));
				
				shareDialogView.show();
			}
			else if (R.id.wishBtn == v.getId()) {
				wishProduct();
			}
			else if (R.id.productItem == v.getId()) {
				String proId = (String) v.getTag();
				
				Bundle bundle = new Bundle();
				bundle.putString("pro_id", proId);
				
				// Similar products open in a new instance of this same activity, stacked on top of
				// the current one.
				Intent productIntent = new Intent(GroupBuyProductActivity.this, GroupBuyProductActivity.class);
				productIntent.putExtras(bundle);
				startActivity(productIntent);
			}
			else if (R.id.buyItem == v.getId()) {
				// The buy flow gets the product id, minimum group size and group price through
				// groupBuyEditState, and the intent carries no extras; the last two values are set
				// in showProduct and stay null until it has run.
				groupBuyEditState.setProId(GroupBuyProductActivity.this.productId);
				groupBuyEditState.setMinGroups(GroupBuyProductActivity.this.minGroups);
				groupBuyEditState.setPrice(GroupBuyProductActivity.this.specialPrice);
				
				Intent startGroupBuyActivity = new Intent(GroupBuyProductActivity.this, GroupBuyActivity.class);
				startActivity(startGroupBuyActivity);
			}
		}
	};
	
	private void doShareToQQ(final Bundle params) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The QQ share call runs on a new thread. The listener shows a toast on
				// completion, on error or on cancel, and the cancel toast is skipped when
				// shareType is 5.
				mQQShare.shareToQQ(GroupBuyProductActivity.this, params, new IUiListener() {
					@Override
					public void onCancel() {
						if (shareType != 5) {
							Toast.makeText(GroupBuyProductActivity.this, "你已取消QQ分享", Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onComplete(Object response) {
						Toast.makeText(GroupBuyProductActivity.this, "已分享", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onError(UiError e) {
						Toast.makeText(GroupBuyProductActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}
	
	/**
	 * Fetches the product off the UI thread, then posts the message to respHandler even when the
	 * request failed, so the page gets a reply either way.
	 */
	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg);
			GroupBuyProductActivity.this.respHandler.sendMessage(msg);
		}
	}
}
