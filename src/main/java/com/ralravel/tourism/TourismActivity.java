/*
 * Shows one tourism product: onCreate binds views and handlers, then PullThread fetches the
 * product through ShowTourismWS and hands the wrapped result to respHandler, whose success path
 * runs showProduct to fill text, prices, photos, article links and similar products and to update
 * the browsed-items file. Other worker threads (wish toggle, message to the adder, page titles,
 * add to cart) report to their own handlers, which update the views. The booking popups edit the
 * in-memory bookingBasket, keyed by type id and unit, and bookingBasketStats redraws counts and
 * totals from it. A non-empty basket makes leaving ask for confirmation and is passed as JSON to
 * the prepay checkout.
 */
package com.ralravel.tourism;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ralravel.ArticleActivity;
import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.box.CommonDialog;
import com.ralravel.tourism.checkout.TourismCheckoutPrepayActivity;
import com.ralravel.user.UserHomeActivity;
import com.ralravel.util.DateFormatter;
import com.ralravel.util.UrlLinker;
import com.ralravel.webservice.endpoint.profile.SendMsgWS;
import com.ralravel.webservice.endpoint.tourism.ShowTourismWS;
import com.ralravel.webservice.endpoint.tourism.WishTourismWS;
import com.ralravel.webservice.endpoint.tourism.buy.AddTourismToCartWS;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tourism product
 */
public class TourismActivity extends TourismActivityBase implements IWeiboHandler.Response {

	/**
	 * Held as a Context so the anonymous listeners, dialogs and worker threads below can pass the
	 * activity wherever a Context is needed without writing TourismActivity.this.
	 */
	private final Context context = this;

	/**
	 * Read from the "pro_id" intent extra; sent with the product, wish and checkout requests, and
	 * always written first into the browsed-items file.
	 */
	private String productId;

	private ScrollView scrollBoxView;

	/**
	 * Receives the product fetch result from PullThread; titleHandler receives each article page
	 * title and productWishHandler the wish-toggle result.
	 */
	private Handler respHandler;

	private Handler titleHandler;

	private Handler productWishHandler;

	private TextView pageTitleView;

	private TextView proGroupView;

	private TextView proTitleView;

	private TextView proPriceView;

	private TextView proUnitView;

	private TextView proDescView;

	private TextView moreAboutProView;

	private ImageView adderPhotoView;

	private TextView adderNameView;

	private TextView contactAdderView;

	private LinearLayout aboutProBoxView;

	private TextView aboutProTextView;

	private TextView buyItemView;

	private ImageView wishBtnView;

	private LinearLayout successBoxView;

	private RelativeLayout backBtnBoxView;

	private LinearLayout relProsView;

	private LinearLayout propertiesBoxView;

	private LinearLayout itemPhotoBox2View;

	private ImageView itemPhotoBox21View;

	private LinearLayout itemPhotoBox3View;

	private ImageView itemPhotoBox31View;

	private LinearLayout articlesView;

	/**
	 * Built in onCreate; dispatchTouchEvent feeds it every touch so that a fling anywhere on the
	 * screen can switch product photos.
	 */
	private GestureDetector gDetector = null;

	private ViewFlipper itemPhotosFlipperView;

	/**
	 * Index of the photo the carousel should show; both the three-second auto-advance runnable and
	 * onFling move it and wrap it around proPhotosCount.
	 */
	private int pos = 0;

	/**
	 * Passed as both width and height when the adder's photo is loaded through loadZoomedImage.
	 */
	private final int ADDER_PHOTO_WIDTH_HEIGHT = 80;

	private LinearLayout articlesBoxView;

	private TextView moreRelProsView;

	/**
	 * Relative photo paths from "pro_photos" followed by any "desc_photos"; proPhotosCount is its
	 * length and bounds pos.
	 */
	private String[] proPhotosArr = null;

	private int proPhotosCount = 0;

	private TextView photoCounterView;

	/**
	 * Created on the first long-description tap in the booking list and then reused, so only its
	 * text and close listener are set again on later taps.
	 */
	private CommonDialog moreDescDialogView;

	/**
	 * Compose dialog for writing to the product's adder; answerHandler closes it once the message
	 * is sent.
	 */
	private ActivityBase.FullScreenBgDialog answerMsgDialogView;

	private Handler answerHandler;

	private TextView proTypeTextView;

	/**
	 * Decoded price JSON of the product, kept after showProduct so popupBookingItems can rebuild
	 * the booking rows from it each time the list opens.
	 */
	private String price = null;

	/**
	 * JSON object from "pro_units" mapping a price entry's "code" to the unit text that is shown
	 * and that becomes part of each booking key.
	 */
	private String units = null;

	private FrameLayout mapBoxView;

	private TextView address1View;

	private TextView cityView;

	private LinearLayout relProsBoxView;

	private ImageView reviewsIconView;

	private TextView reviewsView;

	private RelativeLayout reviewsBoxView;

	private ImageView shareByBtnView;

	/**
	 * Outer booking list dialog, created on the first popupBookingItems call and reused;
	 * bookingBasketStats reads its title, list and pay box.
	 */
	private ActivityBase.FullScreenBgDialog bookingItemsDialog;

	public TourismActivity() {

	}

	/**
	 * Every handler is assigned before PullThread starts at the end, because the worker thread
	 * sends to respHandler as soon as its request returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tourism);

		// productId
		Intent intent = getIntent();
		if (intent != null) {
			productId = intent.getStringExtra("pro_id");
			// itemId in the base class is set to the same id, and the photo gallery intent reads
			// it from there.
			super.itemId = productId;
		}

		// share
		wxApi = WXAPIFactory.createWXAPI(context, AppConst.KVS.get(AppConst.WEIXIN_AK));

		// The share type falls back to 1 when the extra is absent.
		mShareType = getIntent().getIntExtra(
				"key_share_type", 1);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, AppConst.KVS.get(AppConst.WEIBO_AK));
		mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
		// Weibo replies are only handled when the activity is recreated from saved state;
		// onResponse then reports the share result.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
		// The QQ share client is built from mAppid and the token of this QQAuth instance.
		mQQAuth = QQAuth.createInstance(mAppid, getApplicationContext());
		mQQShare = new QQShare(this, mQQAuth.getQQToken());

		// back button
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		pageTitleView = (TextView) findViewById(R.id.pageTitle);

		// share button
		shareByBtnView = (ImageView) findViewById(R.id.shareByBtn);
		shareByBtnView.setOnClickListener(activityListener);

		scrollBoxView = (ScrollView) findViewById(R.id.scrollBox);

		// > product photos
		itemPhotosFlipperView = (ViewFlipper) findViewById(R.id.itemPhotosFlipper);

		gDetector = new GestureDetector(new MyGestureDetector());

		proUnitView = (TextView) findViewById(R.id.priceUnit);
		proPriceView = (TextView) findViewById(R.id.proPrice);
		wishBtnView = (ImageView) findViewById(R.id.wishBtn);
		wishBtnView.setOnClickListener(activityListener);

		photoCounterView = (TextView) findViewById(R.id.photoCounter);

		// > product title
		proTitleView = (TextView) findViewById(R.id.proTitle);

		// > product description
		proDescView = (TextView) findViewById(R.id.proDesc);

		// > reviews
		reviewsBoxView = (RelativeLayout) findViewById(R.id.reviewsBox);
		reviewsIconView = (ImageView) findViewById(R.id.reviewsIcon);
		reviewsView = (TextView) findViewById(R.id.reviews);

		// > mgt photo
		adderPhotoView = (ImageView) findViewById(R.id.adderPhoto);

		// > mgt name
		proGroupView = (TextView) findViewById(R.id.productGroup);
		adderNameView = (TextView) findViewById(R.id.adderName);

		// > contact mgt
		contactAdderView = (TextView) findViewById(R.id.contactAdder);
		contactAdderView.setOnClickListener(activityListener);

		// > product type name
		proTypeTextView = (TextView) findViewById(R.id.proTypeText);

		// Each price entry parsed in showProduct appends one row to this box.
		pricesBoxView = (LinearLayout) findViewById(R.id.pricesBox);

		// map
		mapBoxView = (FrameLayout) findViewById(R.id.mapBox);
		address1View = (TextView) findViewById(R.id.address1);
		cityView = (TextView) findViewById(R.id.city);

		// about pro
		aboutProBoxView = (LinearLayout) findViewById(R.id.aboutProBox);
		aboutProTextView = (TextView) findViewById(R.id.aboutProText);
		moreAboutProView = (TextView) findViewById(R.id.moreAboutPro);
		moreAboutProView.setOnClickListener(activityListener);

		itemPhotoBox2View = (LinearLayout) findViewById(R.id.itemPhotoBox2);
		itemPhotoBox21View = (ImageView) findViewById(R.id.itemPhotoBox21);

		// > pro attributes
		propertiesBoxView = (LinearLayout) findViewById(R.id.propertiesBox);

		itemPhotoBox3View = (LinearLayout) findViewById(R.id.itemPhotoBox3);
		itemPhotoBox31View = (ImageView) findViewById(R.id.itemPhotoBox31);

		articlesBoxView = (LinearLayout) findViewById(R.id.articlesBox);

		articlesView = (LinearLayout) findViewById(R.id.articles);

		relProsBoxView = (LinearLayout) findViewById(R.id.relProsBox);

		// > rel products
		relProsView = (LinearLayout) findViewById(R.id.relPros);

		// > more recommendations
		moreRelProsView = (TextView) findViewById(R.id.moreRelPros);
		moreRelProsView.setOnClickListener(activityListener);

		// buy this item
		buyItemView = (TextView) findViewById(R.id.buyItem);
		buyItemView.setOnClickListener(activityListener);

		successBoxView = (LinearLayout) findViewById(R.id.successBox);

		// ---------------" Handler "--------------------------
		// product details handler
		respHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {

				// Any exception while showProduct fills the page, such as a product record with
				// too few fields, ends here with only a DATA_UNLOADED toast; views already filled
				// before the failure stay as they are.
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();

					// On failure the 404 text is preferred, then the 500 text, and the generic
					// connection message is shown only when neither is present.
					if (res == LesConst.YES) {
						showProduct(bundle);
					} else {
						String errMsg404 = msg.getData().getString(
								LesConst.ERROR_404);
						if (!LesDealer.isNullOrEmpty(errMsg404)) {
							Toast.makeText(TourismActivity.this, errMsg404,
									Toast.LENGTH_SHORT).show();
						} else {
							String errMsg500 = msg.getData().getString(
									LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errMsg500)) {
								Toast.makeText(TourismActivity.this, errMsg500,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(TourismActivity.this,
										LesConst.CONN_NOT_AVAILABLE,
										Toast.LENGTH_SHORT).show();
							}
						}

					}
				} catch (Exception e) {
					Toast.makeText(TourismActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// article page title handler
		titleHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					Bundle bundle = msg.getData();
					String link = bundle.getString("link");

					// Article rows carry their link as tag; the loop stops at the first row whose
					// tag equals the link that getTourismPageTitle sent back.
					int linkCount = articlesView.getChildCount();
					View linkRow = null;
					for (int i = 0; i < linkCount; i++) {
						linkRow = articlesView.getChildAt(i);
						String key = (String) linkRow.getTag();
						if (link.equals(key)) {
							break;
						}
					}

					int res = msg.what;
					// A found title replaces the link text; otherwise the row shows the raw link
					// again.
					if (res == LesConst.YES) {
						String title = bundle.getString("title");
						if (linkRow != null) {
							TextView linkValueView = (TextView) linkRow
									.findViewById(R.id.linkValue);
							linkValueView.setText(title);
						}
					} else {
						if (linkRow != null) {
							TextView linkValueView = (TextView) linkRow
									.findViewById(R.id.linkValue);
							linkValueView.setText(link);
						}
					}
				} catch (Exception e) {
					Toast.makeText(TourismActivity.this,
							getResources().getString(R.string.data_unloaded),
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		// add to cart handler
		addProToCartHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;

					// Success flashes successBox for 1000 ms and then hides it with INVISIBLE,
					// which keeps its layout space reserved.
					if (res == LesConst.YES) {
						successBoxView.setVisibility(View.VISIBLE);
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								successBoxView.setVisibility(View.INVISIBLE);
							}

						}, 1000);

					} else {
						Toast.makeText(TourismActivity.this,
								LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(TourismActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		productWishHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					// The new wish state comes from the server in "faved": YES shows the rfav
					// drawable and any other value gfav, so the icon follows the server answer
					// rather than toggling locally.
					if (res == LesConst.YES) {
						int faved = LesDealer.toIntValue(bundle
								.getString("faved"));
						if (LesConst.YES == faved) {
							wishBtnView.setImageDrawable(getResources()
									.getDrawable(R.drawable.rfav));
						} else {
							wishBtnView.setImageDrawable(getResources()
									.getDrawable(R.drawable.gfav));
						}
					} else {
						// A LOGGED_IN message means the user must sign in, so the login popup
						// replaces any error toast.
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow();
						} else {
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(
										TourismActivity.this,
										getResources().getString(
												R.string.saving_failed),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(TourismActivity.this,
										LesConst.CONN_NOT_AVAILABLE,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(
							TourismActivity.this,
							getResources().getString(R.string.saving_failed),
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		// write message to offer adder
		answerHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					// Closed before the result is looked at, so the loading dialog goes away on
					// success and failure alike.
					loadingDialog.cancel();

					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// Only success closes the compose dialog; on failure it stays open with
						// the typed text so the user can retry.
						answerMsgDialogView.cancel();
						Toast.makeText(
								TourismActivity.this,
								getResources().getString(R.string.sended),
								Toast.LENGTH_SHORT).show();
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow();
						} else {
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(
										TourismActivity.this,
										errMsg,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(TourismActivity.this,
										LesConst.CONN_NOT_AVAILABLE,
										Toast.LENGTH_SHORT).show();
							}

						}
					}
				} catch (Exception e) {
					Toast.makeText(
							TourismActivity.this,
							getResources().getString(R.string.saving_failed),
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		// Started last so every handler and view field above is assigned before a result can
		// arrive.
		new PullThread().start();
	}

	/**
	 * pull product data
	 */
	private void pullData(Message msg) {
		// MsgWrapper.wrap turns the raw response into the message's what code and data bundle; if
		// the request or wrapping throws, the stack trace is printed and PullThread still sends
		// msg with whatever it holds by then.
		try {
			ShowTourismWS showProductWS = new ShowTourismWS();
			String res = showProductWS.request(context, productId);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * show product details
	 * 
	 * @param bundle
	 */
	private void showProduct(Bundle bundle) {
		// sharedProductId, like title and description below, is a base class field that the photo
		// gallery intent also receives.
		sharedProductId = bundle.getString("shared_pro_id");

		String browsedItemsFilePath = "browsed_tourism_items.ralravel.ini";
		String browsedItems = LesDealer.readFile(browsedItemsFilePath);
		// The file holds ids joined by OBJECT_SP. The current id goes first into a LinkedHashMap,
		// then up to LesConst.TOP_10 ids from the file; re-putting an existing key keeps its first
		// position, so the current product moves to the front without a duplicate. Example: stored
		// ids B, A, C while viewing A give A, B, C, which is saved back.
		if (!LesDealer.isNullOrEmpty(browsedItems)) {
			StringBuffer newBrowsedItems = new StringBuffer();
			// Linked HashMap to maintain insertion order
			Map<String, String> newBrowsedItemsMap = new LinkedHashMap<String, String>();
			newBrowsedItemsMap.put(productId, productId);
			String[] browsedItemsArr = browsedItems.split(LesConst.OBJECT_SP);
			for (int i = 0; i < LesConst.TOP_10 && i < browsedItemsArr.length; i++) {
				String proId = browsedItemsArr[i];
				newBrowsedItemsMap.put(proId, proId);
			}

			Iterator<String> iter = newBrowsedItemsMap.keySet().iterator();

			// The separator is only appended when another key follows, so the saved text never
			// ends with OBJECT_SP.
			while (iter.hasNext()) {
				String proId = iter.next();
				newBrowsedItems.append(proId);
				if (iter.hasNext()) {
					newBrowsedItems.append(LesConst.OBJECT_SP);
				}
			}

			LesDealer.saveFile("browsed_tourism_items.ralravel.ini",
					newBrowsedItems.toString());
		} else {
			// With no history yet the file starts with just this product.
			LesDealer.saveFile("browsed_tourism_items.ralravel.ini", productId);
		}

		scrollBoxView.setVisibility(View.VISIBLE);
		buyItemView.setVisibility(View.VISIBLE);
		shareByBtnView.setVisibility(View.VISIBLE);

		units = bundle.getString("pro_units");

		// Only the YES case changes the icon here; otherwise the wish button keeps the drawable
		// from the layout.
		int faved = LesDealer.toIntValue(bundle.getString("pro_faved"));
		if (LesConst.YES == faved) {
			wishBtnView.setImageDrawable(getResources().getDrawable(
					R.drawable.rfav));
		}

		String itemInfo = bundle.getString("pro_info");
		if (!LesDealer.isNullOrEmpty(itemInfo)) {
			// The product record is one string split on VALUE_SP and read by fixed index: 1 title,
			// 23 description, 20 price JSON, 4 unit, 5 group, 6 type ids, 8 review count, 12 adder
			// id, 13 adder name, 14 adder photo, 19, 10 and 11 province, city and address, 16
			// about text, 17 article links. A shorter record throws and ends in respHandler's
			// catch.
			String[] itemInfoArr = itemInfo.split(LesConst.VALUE_SP);

			// page title show product title
			String proTitle = LesDealer.decodeUTF8(itemInfoArr[1]).trim();
			pageTitleView.setText(proTitle);
			// title is a base class field that the photo gallery intent also receives.
			title = proTitle;
			proTitleView.setText(proTitle);

			// product description
			String proDesc = LesDealer.decodeUTF8(itemInfoArr[23]).trim();

			if (!LesDealer.isNullOrEmpty(proDesc)) {
				String websiteRoot = "";
				// cover relative source url
				proDesc = LesDealer.recoverText(proDesc, websiteRoot);
			}

			proDescView.setText(proDesc);

			// product price
			price = itemInfoArr[20].trim();
			// An empty price hides the buy and share buttons, so the booking list cannot be opened
			// for this product.
			if (LesDealer.isNullOrEmpty(price)) {
				buyItemView.setVisibility(View.GONE);
				shareByBtnView.setVisibility(View.GONE);
			} else {
				price = LesDealer.decodeUTF8(price);

				try {
					// The price JSON maps each type id to an array of entries with "price", "code"
					// and "desc"; non-array values are skipped. Example:
					// {"t1":[{"price":"100","code":"p","desc":""}]} with units {"p":"person"} adds
					// one row reading money_rmb plus "100" over "person", and puts 100.0 into
					// priceList, whose summary becomes the main price text.
					JSONObject activityPricesObj = new JSONObject(price);
					JSONArray namesArr = activityPricesObj.names();
					int len = namesArr != null ? namesArr.length() : 0;
					if (namesArr != null && len > 0) {

						List<Double> priceList = new ArrayList<Double>();

						JSONObject unitsObject = new JSONObject(units);

						for (int i = 0; i < len; i++) {
							String name = (String) namesArr.get(i);
							Object priceObj = activityPricesObj.get(name);
							if (priceObj instanceof JSONArray) {

								int pcLen = ((JSONArray) priceObj).length();

								LayoutInflater factory = LayoutInflater
										.from(context);

								for (int pc = 0; pc < pcLen; pc++) {
									String priceStr = LesDealer
											.toStringValue(((JSONObject) ((JSONArray) priceObj)
													.get(pc)).get("price"));
									String unitStr = LesDealer
											.toStringValue(((JSONObject) ((JSONArray) priceObj)
													.get(pc)).get("code"));
									String descStr = LesDealer
											.toStringValue(((JSONObject) ((JSONArray) priceObj)
													.get(pc)).get("desc"));

									// Codes found in the units object are shown by their mapped
									// text; unknown codes are shown as they are.
									if (unitsObject.has(unitStr)) {
										unitStr = unitsObject.getString(unitStr);
									}

									priceList.add(LesDealer
											.toDoubleValue(priceStr));

									// price item view
									View priceItemBoxView = factory.inflate(
											R.layout.tourism_activity_price_item,
											null);

									TextView priceView = (TextView) priceItemBoxView
											.findViewById(R.id.price);
									priceView.setText(getResources().getString(
											R.string.money_rmb)
											+ priceStr);

									TextView unitView = (TextView) priceItemBoxView
											.findViewById(R.id.unit);
									unitView.setText(unitStr);

									// desc
									if (!LesDealer.isNullOrEmpty(descStr)) {
										TextView descView = (TextView) priceItemBoxView
												.findViewById(R.id.desc);
										descView.setText(descStr);
										descView.setVisibility(View.VISIBLE);
									}

									pricesBoxView.addView(priceItemBoxView);
								}
							}
						}

						proPriceView.setText(LesDealer
								.getActivityPricesText(priceList));
					}
				} catch (JSONException e) {
					Toast.makeText(
							TourismActivity.this,
							getResources()
									.getString(R.string.prices_unloaded),
							Toast.LENGTH_SHORT).show();
				}
			}

			// product unit
			String unit = LesDealer.decodeUTF8(itemInfoArr[4]);
			// The unit is only kept as the tag of proUnitView, not shown as text.
			proUnitView.setTag(unit);

			// product type group
			String proGroup = LesDealer.getTourismGroupText(LesDealer
					.toIntValue(itemInfoArr[5]));
			proGroupView.setText(proGroup);

			// product type name
			StringBuffer proTypeBuf = new StringBuffer();
			// Field 6 holds type ids joined by OBJECT_SP; each is mapped through
			// getTourismTypeIdText and joined with "/", so two ids give "TextA/TextB" with no
			// trailing slash.
			String[] proTypeArr = itemInfoArr[6].split(LesConst.OBJECT_SP);
			for (int i = 0; i < proTypeArr.length; i++) {
				proTypeBuf.append(LesDealer
						.getTourismTypeIdText(proTypeArr[i]));
				if (i != proTypeArr.length - 1) {
					proTypeBuf.append("/");
				}
			}
			proTypeTextView.setText(proTypeBuf);

			// reviews
			String s = itemInfoArr[7];
			String reviewCount = itemInfoArr[8];
			reviewsView.setText(reviewCount);
			// The count text is always set, but the reviews box only becomes visible for a count
			// above zero.
			if (LesDealer.toIntValue(reviewCount) > 0) {
				reviewsBoxView.setVisibility(View.VISIBLE);
			}

			// mgt photo
			final String adderId = itemInfoArr[12];
			adderPhotoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Bundle extras = new Bundle();
					extras.putString("user_id", adderId);
					Intent userHomeActivity = new Intent(
							TourismActivity.this, UserHomeActivity.class);
					userHomeActivity.putExtras(extras);
					startActivity(userHomeActivity);
				}
			});
			contactAdderView.setTag(adderId);
			// mgt name
			String adderName = LesDealer.decodeUTF8(itemInfoArr[13]);
			adderNameView.setText(getResources().getString(
					R.string.farmer_title)
					+ adderName);

			// mgt photo
			String adderPhoto = LesConst.WEBSITE_ROOT + itemInfoArr[14];
			loadZoomedImage(adderPhotoView, adderPhoto,
					ADDER_PHOTO_WIDTH_HEIGHT, ADDER_PHOTO_WIDTH_HEIGHT);

			String provName = LesDealer.decodeUTF8(itemInfoArr[19]).trim();
			String cityName = LesDealer.decodeUTF8(itemInfoArr[10]).trim();
			String address = LesDealer.decodeUTF8(itemInfoArr[11]).trim();
			// The map box appears only when a city is present, and then shows the address plus
			// "city, province".
			if (!LesDealer.isNullOrEmpty(cityName)) {
				mapBoxView.setVisibility(View.VISIBLE);
				address1View.setText(address);
				cityView.setText(cityName + ", " + provName);
			}

			String about = LesDealer.decodeUTF8(itemInfoArr[16]).trim();
			aboutProTextView.setText(about);

			if (LesDealer.isNullOrEmpty(about)) {
				aboutProBoxView.setVisibility(View.GONE);
			}

			String articles = LesDealer.decodeUTF8(itemInfoArr[17]).trim();
			// Each link gets a row tagged with its decoded URL that shows the URL until
			// getTourismPageTitle's thread reports a page title; a tap opens ArticleActivity with
			// the link read from the tag.
			if (!LesDealer.isNullOrEmpty(articles)) {
				articlesBoxView.setVisibility(View.VISIBLE);
				String[] articleArr = articles.split(LesConst.OBJECT_SP);
				LayoutInflater factory = LayoutInflater.from(context);
				for (int i = 0; i < articleArr.length; i++) {
					String articleLink = LesDealer.decodeUTF8(articleArr[i]);

					View linkBoxView = factory.inflate(R.layout.outer_link,
							null);
					linkBoxView.setTag(articleLink);

					TextView linkValueView = (TextView) linkBoxView
							.findViewById(R.id.linkValue);
					linkValueView.setText(articleLink);

					getTourismPageTitle(articleLink);

					linkBoxView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String link = (String) v.getTag();
							Bundle extras = new Bundle();
							extras.putString("article_link", link);
							Intent articleActivity = new Intent(
									TourismActivity.this, ArticleActivity.class);
							articleActivity.putExtras(extras);
							startActivity(articleActivity);
						}
					});

					// Inserted at index i so the rows keep the order of the article field.
					articlesView.addView(linkBoxView, i);
				}
			}

			// The city text and group text are joined with no separator; when the city was empty,
			// cityView was not set above and keeps whatever it already shows.
			description = cityView.getText().toString()
					+ proGroupView.getText().toString() + "";

			// Photos and similar products come from the same bundle and are built after the text
			// fields.
			showPhotos(bundle);

			// 相关旅游线路
			showSimilars(bundle);
		}
	}

	/**
	 * Full photo URLs joined by OBJECT_SP, built in showPhotos; the gallery click listeners read
	 * this field at click time, so each receives the complete list even though it is still being
	 * extended while the listeners are attached.
	 */
	String photoItemsInfo = "";

	/**
	 * A single field handler for the carousel, so onDestroy can remove its pending runnable.
	 */
	private final Handler photoSwitchHandler = new Handler();

	/**
	 * show product photos
	 * 
	 * @param bundle
	 */
	private void showPhotos(final Bundle bundle) {

		String itemsInfo = bundle.getString("pro_photos");
		// Without "pro_photos" there is no carousel, counter update or auto-advance; "desc_photos"
		// are only appended when product photos exist.
		if (!LesDealer.isNullOrEmpty(itemsInfo)) {

			String descItemsInfo = bundle.getString("desc_photos");
			if (!LesDealer.isNullOrEmpty(descItemsInfo)) {
				itemsInfo += LesConst.OBJECT_SP;
				itemsInfo += descItemsInfo;
			}

			// product thumb
			imageUrl = bundle.getString("pro_photo_thumb");

			proPhotosArr = itemsInfo.split(LesConst.OBJECT_SP);
			proPhotosCount = proPhotosArr.length;

			setPhotoCounter();

			// Each photo becomes an ImageView in the flipper; a tap opens
			// TourismPhotosGalleryActivity with the full URL set, the tapped URL and the product,
			// title, description and thumb values.
			for (int i = 0; i < proPhotosArr.length; i++) {

				String itemPhoto = LesConst.WEBSITE_ROOT + proPhotosArr[i];

				photoItemsInfo += itemPhoto;
				if (i != proPhotosArr.length - 1) {
					photoItemsInfo += LesConst.OBJECT_SP;
				}

				// handle item photos of highlight item photos of product
				ImageView itemPhotoView = (ImageView) View.inflate(
						context,
						R.layout.pro_highlight_photo_item, null);
				loadImage(itemPhotoView, itemPhoto);
				itemPhotoView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Bundle extras = new Bundle();
						extras.putString("image_set", photoItemsInfo);
						extras.putString("image", itemPhoto);
						extras.putString("pro_id", itemId);
						extras.putString("shared_pro_id", sharedProductId);
						extras.putString("title", title);
						extras.putString("description", description);
						extras.putString("pro_photo_thumb", imageUrl);
						Intent tourismPhotosGalleryActivity = new Intent(
								TourismActivity.this,
								TourismPhotosGalleryActivity.class);
						tourismPhotosGalleryActivity.putExtras(extras);
						startActivity(tourismPhotosGalleryActivity);

					}
				});

				// add item photos to item photos flipper
				itemPhotosFlipperView.addView(itemPhotoView);
			}

			// 每三秒切换一张图片
			final Handler handler = photoSwitchHandler;
			// Advances pos and the flipper together and reschedules itself after 3000 ms. With 3
			// photos pos runs 0, 1, 2, 0 while showNext wraps the flipper the same way, and
			// onFling sets the flipper from pos, so both keep the same index.
			final Runnable runnable = new Runnable() {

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

			// The first switch comes three seconds after the photos load; the runnable then keeps
			// posting itself until onDestroy removes it.
			handler.postDelayed(runnable, 3000);
		}
	}

	/**
	 * set photo counter text
	 */
    private void setPhotoCounter() {
		// The counter reads the flipper's displayed child rather than the pos field; with the
		// third of five photos showing it reads "3/5".
		int pos = itemPhotosFlipperView.getDisplayedChild();
		photoCounterView.setText(new StringBuilder().append((pos + 1))
				.append("/").append(proPhotosCount));
	}

	/**
	 * show similar products
	 * 
	 * @param bundle
	 */
	private void showSimilars(Bundle bundle) {
		String itemsInfo = bundle.getString("similar_pros");
		// Items are joined by OBJECT_SP and each one is a VALUE_SP record read by index: 0 id, 1
		// name, 2 photo path, 15 price JSON, 5 group.
		if (!LesDealer.isNullOrEmpty(itemsInfo)) {
			relProsBoxView.setVisibility(View.VISIBLE);
			String[] itemsArr = itemsInfo.split(LesConst.OBJECT_SP);

			for (String item : itemsArr) {

				String[] itemInfoArr = item.split(LesConst.VALUE_SP);

				String itemId = itemInfoArr[0];
				String itemName = LesDealer.decodeUTF8(itemInfoArr[1]);
				String itemPhoto = itemInfoArr[2];
				String itemPrice = itemInfoArr[15].trim();

				String productGroup = itemInfoArr[5];

				View itemContainer = View.inflate(context,
						R.layout.rel_pro_list_item, null);
				// The tag holds the item's id; activityListener's productItem branch reads it to
				// open another TourismActivity for that product.
				itemContainer.setTag(itemId);
				itemContainer.setOnClickListener(activityListener);

				itemPhoto = LesConst.WEBSITE_ROOT + itemPhoto;
				ImageView itemPhotoView = (ImageView) itemContainer
						.findViewById(R.id.itemPhoto);
				loadImage(itemPhotoView, itemPhoto);

				TextView proTitleView = (TextView) itemContainer
						.findViewById(R.id.proTitle);
				proTitleView.setText(itemName);

				StringBuffer proTagBuf = new StringBuffer(getResources()
						.getString(R.string.money_rmb));
				// An empty price shows money_rmb followed by "0.00"; otherwise the price JSON is
				// walked as in showProduct, but only the "price" values are collected for the
				// summary.
				if (LesDealer.isNullOrEmpty(itemPrice)) {
					proTagBuf.append("0.00");
				} else {
					itemPrice = LesDealer.decodeUTF8(itemPrice);

					try {
						JSONObject activityPricesObj = new JSONObject(itemPrice);
						JSONArray namesArr = activityPricesObj.names();
						int len = namesArr != null ? namesArr.length() : 0;
						if (namesArr != null && len > 0) {

							List<Double> priceList = new ArrayList<Double>();

							for (int i = 0; i < len; i++) {
								String name = (String) namesArr.get(i);
								Object priceObj = activityPricesObj.get(name);
								if (priceObj instanceof JSONArray) {

									int pcLen = ((JSONArray) priceObj).length();

									for (int pc = 0; pc < pcLen; pc++) {
										priceList
												.add(LesDealer
														.toDoubleValue(((JSONObject) ((JSONArray) priceObj)
																.get(pc))
																.get("price")));
									}
								}
							}

							proTagBuf.append(LesDealer
									.getActivityPricesText(priceList));
						}
					} catch (JSONException e) {
						Toast.makeText(
								TourismActivity.this,
								getResources().getString(
										R.string.prices_unloaded),
								Toast.LENGTH_SHORT).show();
					}

				}

				// The tag line reads price summary, a bullet, then the group text.
				proTagBuf.append(" • ").append(
						LesDealer.getTourismGroupText(LesDealer
								.toIntValue(productGroup)));

				TextView proTagView = (TextView) itemContainer
						.findViewById(R.id.proTag);
				proTagView.setText(proTagBuf);

				// 单个相关 产品 显示完毕
				relProsView.addView(itemContainer);
			}
		}
	}

	/**
	 * wish tourism
	 */
	private void wishTourism() {
		// The wish request runs on its own thread; productWishHandler receives the wrapped result,
		// including the login-required case.
		try {
			new Thread() {
				public void run() {
					WishTourismWS wishProductWS = new WishTourismWS();
					String res = wishProductWS.request(context, productId);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					productWishHandler.sendMessage(msg);
				}
			}.start();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Assigned in answerMsg and closed by answerHandler when the send result arrives.
	 */
	public Dialog loadingDialog;

	/**
	 * post message to offer adder
	 * 
	 * @param msgId
	 * @param toId
	 * @param msgAnswer
	 */
	public void answerMsg(final String msgId, final String toId,
			final String msgAnswer) {
		// The request runs on a worker thread while the loading dialog is shown from the calling
		// thread; the contact dialog passes a null msgId, and the message is typed as USER_TO_BIZ.
		new Thread() {
			public void run() {
				try {
					SendMsgWS answerMsgWS = new SendMsgWS();
					String res = answerMsgWS.request(context, msgId, toId,
							msgAnswer, LesConst.USER_TO_BIZ + "");

					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					answerHandler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();

		loadingDialog = createLoadingDialog(context,
				LesConst.DATA_SAVING);
		loadingDialog.show();
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes 0, 1 and 2 are the Weibo share success, cancel and failure results; any other code
		// shows nothing.
		switch (baseResp.errCode) {
		case 0: // ok
			Toast.makeText(
					this,
					R.string.weibosdk_demo_toast_share_success,
					Toast.LENGTH_LONG).show();
			break;
		case 1: // canceled
			Toast.makeText(
					this,
					R.string.weibosdk_demo_toast_share_canceled,
					Toast.LENGTH_LONG).show();
			break;
		case 2: // failed
			Toast.makeText(
					this,
					getString(R.string.weibosdk_demo_toast_share_failed)
							+ "Error Message: " + baseResp.errMsg,
					Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * get article page title
	 * 
	 * @param url
	 */
	private void getTourismPageTitle(final String url) {
		// Reads the page title off the UI thread; msg.what is set to YES only when a non-empty
		// title was found, while "link" is always put so titleHandler can find the row either way.
		try {
			new Thread() {
				public void run() {
					String pageTitle = UrlLinker.readUrlPageTitle(url);
					Message msg = new Message();
					Bundle bundle = msg.getData();
					bundle.putString("link", url);
					if (!LesDealer.isNullOrEmpty(pageTitle)) {
						msg.what = LesConst.YES;
						bundle.putString("title", pageTitle);
					}
					titleHandler.sendMessage(msg);
				}
			}.start();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs pullData off the UI thread and always sends the message to respHandler, even when
	 * pullData caught an exception.
	 */
	class PullThread extends Thread {

		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

	/**
	 * 
	 * define gesture detector
	 * 
	 */
	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		/**
		 * 
		 * switch photos by swiping
		 * 
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// Photos only switch when there are at least two; with one or none the fling is not
			// handled.
			if (proPhotosCount > 1) {
				// A leftward swipe (start x greater than end x) shows the next photo and a
				// rightward swipe the previous one; pos wraps at both ends, so with 4 photos a
				// previous-swipe at index 0 goes to 3. Equal x values return false.
				if (e1.getX() > e2.getX()) {
					// next
					itemPhotosFlipperView.setInAnimation(
							getApplicationContext(), R.anim.push_right_in);
					itemPhotosFlipperView.setOutAnimation(
							getApplicationContext(), R.anim.push_right_out);

					if (pos < proPhotosCount - 1) {
						pos++;
					} else {
						pos = 0;
					}

					itemPhotosFlipperView.setDisplayedChild(pos);
					setPhotoCounter();

				} else if (e1.getX() < e2.getX()) {
					// previous
					itemPhotosFlipperView.setInAnimation(
							getApplicationContext(), R.anim.push_left_in);
					itemPhotosFlipperView.setOutAnimation(
							getApplicationContext(), R.anim.push_left_out);

					if (pos > 0) {
						pos--;
					} else {
						pos = proPhotosCount - 1;
					}

					itemPhotosFlipperView.setDisplayedChild(pos);
					setPhotoCounter();

				} else {
					return false;
				}
				// gesture handled
				return true;
			}

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public void onShowPress(MotionEvent e) {

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch reaches the gesture detector before normal dispatch, so flings over the
		// scroll view and other children still reach onFling; the detector's result is ignored and
		// the touch is dispatched as usual.
		gDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches no child consumed are also given to the detector, and its result becomes the
		// return value.
		return gDetector.onTouchEvent(event);
	}

	/**
	 * One listener, chosen by view id, serves the page buttons, the similar product rows and the
	 * booking list's pay button.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) {

				// With booked items the user must confirm before leaving, the same rule onKeyDown
				// applies to the back key.
				if (hasBookingItems()) {
					discardConfirm();
				} else {
					back();
				}

			} else if (R.id.contactAdder == v.getId()) {
				// showProduct put the adder id in this tag.
				final String userId = (String) v.getTag();

				LayoutInflater factory = LayoutInflater.from(context);
				final View msgAnswerPopupView = factory.inflate(
						R.layout.msg_answer_box, null);

				// run custom dialog
				answerMsgDialogView = new FullScreenBgDialog(context,
						msgAnswerPopupView);

				answerMsgDialogView.getWindow().setGravity(
						Gravity.FILL_HORIZONTAL | Gravity.FILL_VERTICAL);

				Button cancelBtnView = (Button) msgAnswerPopupView
						.findViewById(R.id.cancelBtn);
				cancelBtnView
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								answerMsgDialogView.cancel();
							}
						});

				Button finishBtnView = (Button) msgAnswerPopupView
						.findViewById(R.id.finishBtn);
				finishBtnView
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								EditText msgInpInp = (EditText) answerMsgDialogView
										.findViewById(R.id.msgInp);
								String msgAnswer = msgInpInp.getText()
										.toString();

								// An empty message keeps the dialog open and focuses the field
								// instead of sending.
								if (msgAnswer.equals("")) {
									msgInpInp.requestFocus();
								} else {
									answerMsg(null, userId, msgAnswer);
								}
							}
						});
				answerMsgDialogView.show();

			} else if ((R.id.moreAboutPro == v.getId())
					|| (R.id.moreRelPros == v.getId())) {

			} else if (R.id.shareByBtn == v.getId()) {

				shareProduct();

			} else if (R.id.wishBtn == v.getId()) {
				// Wishing and booking both need a logged-in user; otherwise the login popup is
				// shown.
				if (AppConst.userState.isLoggedIn()) {
					wishTourism();
				} else {
					popupLoginWindow();
				}

			} else if (R.id.productItem == v.getId()) {
				String proId = (String) v.getTag();

				Bundle extras = new Bundle();
				extras.putString("pro_id", proId);
				Intent productIntent = new Intent(
						TourismActivity.this, TourismActivity.class);
				productIntent.putExtras(extras);
				startActivity(productIntent);

			} else if (R.id.buyItem == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					popupBookingItems();
				} else {
					popupLoginWindow();
				}
			} else if (R.id.buyAndPay == v.getId()) {

				// Checkout only proceeds when hasBookingItems finds a positive count and amount;
				// the basket goes as its JSON text together with the note typed in the booking
				// list dialog.
				if (hasBookingItems()) {

					EditText descInpView = (EditText) bookingItemsDialog
							.findViewById(R.id.descInp);
					String note = descInpView.getText().toString();

					Bundle extras = new Bundle();
					extras.putString("tourism_id", productId);
					extras.putString("bookings", bookingBasket.toString());
					extras.putString("note", note);
					Intent tourismCheckoutPrepayActivity = new Intent(
							TourismActivity.this,
							TourismCheckoutPrepayActivity.class);
					tourismCheckoutPrepayActivity.putExtras(extras);
					startActivity(tourismCheckoutPrepayActivity);

				} else {
					Toast.makeText(
							TourismActivity.this,
							getResources().getString(R.string.invalid_booking),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private CommonDialog discardConfirmDialogView;

	/**
	 * Builds a new confirmation dialog on each call; confirming closes it and calls back(),
	 * cancelling only closes it.
	 */
	private void discardConfirm() {

		LayoutInflater factory = LayoutInflater.from(context);
		final View removeConfirmView = factory
				.inflate(R.layout.confirm_del, null);

		// run custom dialog
		discardConfirmDialogView = new CommonDialog(context,
				removeConfirmView);

		TextView pageTitleView = (TextView) discardConfirmDialogView
				.findViewById(R.id.pageTitle);
		pageTitleView.setText(getResources().getString(
				R.string.booking_cancelling_confirm));

		TextView confirmBtnView = (TextView) discardConfirmDialogView
				.findViewById(R.id.delConfirm);
		confirmBtnView
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						discardConfirmDialogView.cancel();
						back();
					}
				});

		TextView cancelBtnView = (TextView) discardConfirmDialogView
				.findViewById(R.id.delCancel);
		cancelBtnView
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						discardConfirmDialogView.cancel();
					}
				});
		discardConfirmDialogView.show();

	}

	private View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Runs for every key event on the quantity field and warns whenever the current text
			// is not a positive number per toIntValue; returning false lets the key still be
			// processed.
			EditText qInp = (EditText) v;
			String q = qInp.getText().toString();
			if (LesDealer.toIntValue(q) <= 0) {
				Toast.makeText(TourismActivity.this, "请输入数字", Toast.LENGTH_SHORT)
						.show();
			}
			return false;
		}
	};

	@Override
	public void addToCart(final String proId, final String price,
			final String qunit, final String quantity) {
		// Sends one booking change to the server on a worker thread, and addProToCartHandler
		// flashes successBox on success. The booking confirm passes the entry's own price, the
		// type-unit key as qunit and the new quantity.
		new Thread() {
			public void run() {
				AddTourismToCartWS addToCartWS = new AddTourismToCartWS();
				String res = addToCartWS.request(context, proId + "", price,
						qunit, quantity);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				addProToCartHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Per-entry booking dialog, created on the first item action tap and reused; each tap sets its
	 * title, fields and listeners again for the chosen entry.
	 */
	private ActivityBase.FullScreenBgDialog bookingBoxDialog;

	private ActivityBase.FullScreenBgDialog bookConfirm;

	private void popupBookingItems() {

		// Builds the booking list from the price JSON each time it opens: the outer dialog is
		// created once, its list is cleared, then one header per type id with entries and one row
		// per price entry are added.
		LayoutInflater factory = LayoutInflater.from(context);
		final View bookingItemsView = factory.inflate(
				R.layout.popup_booking_items_box, null);

		if (bookingItemsDialog == null) {
			// run custom dialog window
			bookingItemsDialog = new FullScreenBgDialog(context,
					bookingItemsView);
			bookingItemsDialog.getWindow().setGravity(
					Gravity.FILL_HORIZONTAL | Gravity.FILL_VERTICAL);
		}

		TextView closeBookingView = (TextView) bookingItemsDialog
				.findViewById(R.id.closeBooking);
		closeBookingView
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						bookingItemsDialog.cancel();
					}
				});

		TextView bookingItemsTitleView = (TextView) bookingItemsDialog
				.findViewById(R.id.popupTitle);
		bookingItemsTitleView.setText(getResources().getString(
				R.string.book_tourism));

		LinearLayout popupListView = (LinearLayout) bookingItemsDialog
				.findViewById(R.id.popupList);
		// Cleared because the outer dialog is reused; without this every opening would append
		// another copy of each row.
		popupListView.removeAllViews();

		TextView buyAndPayView = (TextView) bookingItemsDialog
				.findViewById(R.id.buyAndPay);
		buyAndPayView.setOnClickListener(activityListener);

		// With no price the list stays empty and only the basket stats and the dialog are shown.
		if (!LesDealer.isNullOrEmpty(price)) {

			try {
				JSONObject unitsObject = new JSONObject(units);

				JSONObject activityPricesObj = new JSONObject(price);
				JSONArray namesArr = activityPricesObj.names();
				int len = namesArr != null ? namesArr.length() : 0;
				if (namesArr != null && len > 0) {

					for (int i = 0; i < len; i++) {
						final String typeId = (String) namesArr.get(i);

						View typeIdBoxView = factory.inflate(
								R.layout.popup_booking_items_header_box, null);

						TextView typeIdView = (TextView) typeIdBoxView
								.findViewById(R.id.unitRowHeader);
						typeIdView.setText(LesDealer
								.getTourismTypeIdText(typeId));
						Object priceObj = activityPricesObj.get(typeId);
						if (priceObj instanceof JSONArray) {

							int pcLen = ((JSONArray) priceObj).length();

							// A header is only added for a type that has at least one entry.
							if (pcLen > 0) {
								popupListView.addView(typeIdBoxView);
							}

							for (int pc = 0; pc < pcLen; pc++) {
								JSONObject priceObject = (JSONObject) ((JSONArray) priceObj)
										.get(pc);

								// The parsed entry itself becomes the basket value on a new
								// booking, so the stored item keeps "price", "code" and "desc"
								// next to the num, date and time added later; bookingBasketStats
								// reads "price" from it.
								final JSONObject bookingItemObj = priceObject;

								String code = priceObject.getString("code");

								if (unitsObject.has(code)) {
									code = unitsObject.getString(code);
								}

								final String unitCode = code;
								// The basket key is the type id, a dash and the mapped unit text,
								// for example "t1-person"; the row's tag holds the same key so
								// bookingBasketStats can match rows to basket entries.
								final String key = typeId + "-" + unitCode;

								// This local price shadows the price field, so the booking confirm
								// sends this entry's own price to addToCart.
								final String price = priceObject
										.getString("price");
								final String desc = priceObject
										.getString("desc");

								final View bookingItemView = factory.inflate(
										R.layout.popup_booking_item_box, null);
								bookingItemView.setTag(key);

								// price
								TextView priceView = (TextView) bookingItemView
										.findViewById(R.id.price);
								// The row shows money_rmb, the price formatted by calculate2, "/"
								// and the mapped unit.
								priceView.setText(getResources().getString(
										R.string.money_rmb)
										+ LesDealer.calculate2(LesDealer
												.toDoubleValue(price))
										+ "/"
										+ code);

								// desc
								TextView descView = (TextView) bookingItemView
										.findViewById(R.id.desc);
								descView.setText(desc);

								final String descDetails = desc;
								// Only descriptions longer than LesConst.TOP_30 characters open
								// the details dialog when tapped.
								if (descDetails.length() > LesConst.TOP_30) {
									descView.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											if (moreDescDialogView == null) {

												LayoutInflater factory = LayoutInflater
														.from(context);
												final View descDetailsView = factory
														.inflate(
																R.layout.details_box,
																null);
												// run custom dialog window
												moreDescDialogView = new CommonDialog(
														context, descDetailsView);
											}

											ImageView closeBoxView = (ImageView) moreDescDialogView
													.findViewById(R.id.closeBox);
											closeBoxView
													.setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															moreDescDialogView
																	.cancel();
														}
													});

											// desc
											TextView detailsView = (TextView) moreDescDialogView
													.findViewById(R.id.details);
											detailsView
													.setText(descDetails);

											moreDescDialogView.show();
										}
									});
								}

								if (LesDealer.isNullOrEmpty(desc)) {
									descView.setVisibility(View.GONE);
								}

								TextView itemActionView = (TextView) bookingItemView
										.findViewById(R.id.itemAction);
								itemActionView
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {

												View bookingBoxView = factory
														.inflate(
																R.layout.popup_booking_box,
																null);

												// Created only once, so later taps reuse it and
												// every value and listener below is set again to
												// point at this entry's key.
												if (bookingBoxDialog == null) {

													// run custom dialog window
													bookingBoxDialog = new FullScreenBgDialog(
															context, bookingBoxView);
													bookingBoxDialog
															.getWindow()
															.setGravity(
																	Gravity.FILL_HORIZONTAL
																			| Gravity.FILL_VERTICAL);

												}

												TextView closeBookingView = (TextView) bookingBoxDialog
														.findViewById(R.id.closeBooking);
												closeBookingView
														.setOnClickListener(new View.OnClickListener() {

															@Override
															public void onClick(
																	View v) {
																bookingBoxDialog
																		.cancel();
															}
														});

												TextView popupTitleView = (TextView) bookingBoxDialog
														.findViewById(R.id.popupTitle);
												popupTitleView
														.setText(LesDealer
																.getTourismTypeIdText(typeId));

												TextView quantityMinusView = (TextView) bookingBoxDialog
														.findViewById(R.id.quantityMinus);
												quantityMinusView
														.setOnClickListener(bookingPopupListener);

												String quantityValue = "1";
												String arriveDateValue = "";
												String arriveTimeValue = "";
												// An existing basket entry prefills quantity, date
												// and time; a new entry starts at quantity "1", and
												// the date picker is only set when a stored date
												// exists.
												if (bookingBasket.has(key)) {
													try {
														JSONObject bookingObj = (JSONObject) bookingBasket
																.get(key);
														quantityValue = (String) bookingObj
																.get("num");
														arriveDateValue = (String) bookingObj
																.get("date");
														arriveTimeValue = (String) bookingObj
																.get("time");
													} catch (JSONException e) {
														Toast.makeText(
																TourismActivity.this,
																getResources()
																		.getString(
																				R.string.adding_failed),
																Toast.LENGTH_SHORT)
																.show();
													}
												}

												final EditText quantityView = (EditText) bookingBoxDialog
														.findViewById(R.id.quantity);
												quantityView
														.setText(quantityValue);

												// key listener
												quantityView
														.setOnKeyListener(keyListener);

												// focus change listener
												quantityView
														.setOnFocusChangeListener(focusListener);

												quantityView
														.setFocusableInTouchMode(true);

												TextView quantityPlusView = (TextView) bookingBoxDialog
														.findViewById(R.id.quantityPlus);
												quantityPlusView
														.setOnClickListener(bookingPopupListener);

												final DatePicker arriveDateView = (DatePicker) bookingBoxDialog
														.findViewById(R.id.arriveDate);
												if (!LesDealer
														.isNullOrEmpty(arriveDateValue)) {
													// Stored dates are year-month-day split on "-";
													// DatePicker months start at 0, so the stored month
													// is reduced by one and a stored month 3 is passed
													// as 2.
													String[] arriveDateValueArr = arriveDateValue
															.split("-");
													arriveDateView
															.init(LesDealer
																	.toIntValue(arriveDateValueArr[0]),
																	LesDealer
																			.toIntValue(arriveDateValueArr[1]) - 1,
																	LesDealer
																			.toIntValue(arriveDateValueArr[2]),
																	null);
												}

												final TimePicker arriveDateTimeView = (TimePicker) bookingBoxDialog
														.findViewById(R.id.arriveDateTime);
												arriveDateTimeView
														.setIs24HourView(true);

												if (!LesDealer
														.isNullOrEmpty(arriveTimeValue)) {
													// Stored times are split on ":" and only hour and
													// minute are used, so the seconds part is ignored.
													String[] arriveTimeValueArr = arriveTimeValue
															.split(":");

													arriveDateTimeView
															.setCurrentHour(LesDealer
																	.toIntValue(arriveTimeValueArr[0]));
													arriveDateTimeView
															.setCurrentMinute(LesDealer
																	.toIntValue(arriveTimeValueArr[1]));
												} else {
													arriveDateTimeView
															.setCurrentHour(24);
													arriveDateTimeView
															.setCurrentMinute(0);
												}

												TextView confirmBookingView = (TextView) bookingBoxDialog
														.findViewById(R.id.confirmBooking);
												confirmBookingView
														.setOnClickListener(new View.OnClickListener() {

															@Override
															public void onClick(
																	View v) {

																String num = quantityView
																		.getText()
																		.toString();

																// A quantity is rejected when empty, not an integer,
																// or zero or less for an entry not yet in the
																// basket; an existing entry may be set to 0, which
																// removes it below.
																if (LesDealer
																		.isNullOrEmpty(num)
																		|| !LesDealer
																				.isIntegerNumber(num)
																		|| (!bookingBasket
																				.has(key) && LesDealer
																				.toIntValue(num) <= 0)) {
																	Toast.makeText(
																			TourismActivity.this,
																			"数量无效",
																			Toast.LENGTH_SHORT)
																			.show();
																	quantityView
																			.requestFocus();
																} else {
																	// The date is rebuilt as year-month-day with the
																	// month raised by one and padded by DateFormatter;
																	// the time as hour:minute:00 through formatHourMin.
																	String arriveDate = new StringBuilder()
																			.append(arriveDateView
																					.getYear())
																			.append("-")
																			.append(DateFormatter
																					.formatMonth(arriveDateView
																							.getMonth() + 1))
																			.append("-")
																			.append(DateFormatter
																					.formatDay(arriveDateView
																							.getDayOfMonth()))
																			.toString();

																	String arriveTime = new StringBuilder()
																			.append(LesDealer
																					.formatHourMin(arriveDateTimeView
																							.getCurrentHour()))
																			.append(":")
																			.append(LesDealer
																					.formatHourMin(arriveDateTimeView
																							.getCurrentMinute()))
																			.append(":00")
																			.toString();

																	// action type
																	int actionType = -1;
																	// actionType only chooses the toast: 1 for an
																	// existing entry (updated), 0 for a new one (added).
																	if (bookingBasket
																			.has(key)) {
																		// 已预订: 更新, 数量为零则移除
																		actionType = 1;
																		try {

																			if (LesDealer
																					.toIntValue(num) == 0) {
																				bookingBasket
																						.remove(key);
																			} else {

																				JSONObject bookItemObj = bookingBasket
																						.getJSONObject(key);

																				bookItemObj
																						.put("num",
																								num);
																				bookItemObj
																						.put("date",
																								arriveDate);
																				bookItemObj
																						.put("time",
																								arriveTime);
																			}
																		} catch (JSONException e) {
																			Toast.makeText(
																					TourismActivity.this,
																					getResources()
																							.getString(
																									R.string.adding_failed),
																					Toast.LENGTH_SHORT)
																					.show();
																		}
																	} else {
																		// new
																		// booking
																		actionType = 0;

																		try {
																			if (LesDealer
																					.toIntValue(num) > 0) {
																				bookingItemObj
																						.put("num",
																								num);
																				bookingItemObj
																						.put("date",
																								arriveDate);
																				bookingItemObj
																						.put("time",
																								arriveTime);
																				bookingBasket
																						.put(key,
																								bookingItemObj);
																			}
																		} catch (JSONException e) {
																			Toast.makeText(
																					TourismActivity.this,
																					getResources()
																							.getString(
																									R.string.adding_failed),
																					Toast.LENGTH_SHORT)
																					.show();
																		}
																	}
																	// The local basket and list are refreshed first,
																	// then the change is sent to the server; the local
																	// update stands whether or not the server call
																	// succeeds.
																	bookingBasketStats();
																	addToCart(productId, price, key, num);

																	if (actionType == 0) {
																		Toast.makeText(
																				TourismActivity.this,
																				getResources()
																						.getString(
																								R.string.added),
																				Toast.LENGTH_SHORT)
																				.show();
																	} else {
																		Toast.makeText(
																				TourismActivity.this,
																				getResources()
																						.getString(
																								R.string.updated),
																				Toast.LENGTH_SHORT)
																				.show();
																	}

																	bookingBoxDialog
																			.cancel();
																}

															}
														});

												bookingBoxDialog.show();

											}
										});

								popupListView.addView(bookingItemView);
							}
						}
					}
				}
			} catch (JSONException e) {
				Toast.makeText(
						TourismActivity.this,
						getResources().getString(R.string.prices_unloaded),
						Toast.LENGTH_SHORT).show();
			}
		}

		// The stats pass marks rows already in the basket and sets the title before the dialog is
		// shown.
		bookingBasketStats();
		bookingItemsDialog.show();
	}

	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The quantity is checked only when the field loses focus; non-integer text is warned
			// about but left in place.
			if (!hasFocus) {
				EditText qInp = (EditText) v;
				String q = qInp.getText().toString();
				if (!LesDealer.isIntegerNumber(q)) {
					Toast.makeText(TourismActivity.this, "数字无效",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private View.OnClickListener bookingPopupListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Both buttons find the quantity field through their parent LinearLayout, so they must
			// sit in the same layout as it. Minus stops at 0 because it only decrements from 1
			// upward; plus has no upper bound.
			if (R.id.quantityMinus == v.getId()) {
				EditText qInp = (EditText) ((LinearLayout) v.getParent())
						.findViewById(R.id.quantity);
				int q = LesDealer.toIntValue(qInp.getText());
				if (q >= 1) {
					qInp.setText((--q) + "");
				}

			} else if (R.id.quantityPlus == v.getId()) {
				EditText qInp = (EditText) ((LinearLayout) v.getParent())
						.findViewById(R.id.quantity);
				int q = LesDealer.toIntValue(qInp.getText());

				qInp.setText((++q) + "");
			}
		}
	};

	private void bookingBasketStats() {

		// First totals every entry's num and num times price, then updates each tagged row with
		// its count and date or resets it, and finally shows the pay box and a filled-in title
		// when the total count is above zero.
		TextView bookingItemsTitleView = (TextView) bookingItemsDialog
				.findViewById(R.id.popupTitle);

		LinearLayout popupListView = (LinearLayout) bookingItemsDialog
				.findViewById(R.id.popupList);

		LinearLayout buyAndPayBoxView = (LinearLayout) bookingItemsDialog
				.findViewById(R.id.buyAndPayBox);

		int childLen = popupListView.getChildCount();

		int nums = 0;
		double amount = 0;
		try {
			JSONArray bookingItemsNames = bookingBasket.names();

			if (bookingItemsNames != null && bookingItemsNames.length() > 0) {
				for (int bn = 0; bn < bookingItemsNames.length(); bn++) {
					String bookingKey = (String) bookingItemsNames.get(bn);
					JSONObject bookingItem = bookingBasket
							.getJSONObject(bookingKey);
					if (bookingItem != null) {
						int bookingNum = LesDealer.toIntValue(bookingItem
								.get("num"));
						String s = (String) bookingItem.get("date");

						nums += bookingNum;
						amount += (LesDealer.toDoubleValue(bookingItem
								.get("price")) * bookingNum);
					}
				}

				for (int i = 0; i < childLen; i++) {
					int bookingNum = 0;
					String bookingDate = null;
					View childView = popupListView.getChildAt(i);

					// Rows without a tag, such as the type headers that are not tagged here, are
					// skipped.
					String childTag = (String) childView.getTag();
					if (childTag != null) {
						JSONObject bookingItem = null;
						if (bookingBasket.has(childTag)) {
							bookingItem = bookingBasket
									.getJSONObject(childTag);
						}

						if (bookingItem != null) {
							bookingNum = LesDealer.toIntValue(bookingItem
									.get("num"));
							bookingDate = (String) bookingItem.get("date");
						}

						TextView copiesView = (TextView) childView
								.findViewById(R.id.copies);
						TextView timeView = (TextView) childView
								.findViewById(R.id.time);

						TextView itemActionView = (TextView) childView
								.findViewById(R.id.itemAction);
						// Rows with a positive count show "X" and the count, the booked date and
						// the update label; rows at zero, including keys absent from the basket,
						// are reset to the add label.
						if (bookingNum > 0 && copiesView != null
								&& timeView != null && itemActionView != null) {
							copiesView.setText("X" + bookingNum);
							timeView.setText(getResources().getString(
									R.string.booked_date)
									+ bookingDate);
							timeView.setVisibility(View.VISIBLE);
							itemActionView.setText(getResources().getString(
									R.string.update));
						} else if (bookingNum == 0 && copiesView != null
								&& timeView != null && itemActionView != null) {
							copiesView.setText("");
							timeView.setText("");
							timeView.setVisibility(View.GONE);
							itemActionView.setText(getResources().getString(
									R.string.add));
						}

					}
				}
			} else {
				// With an empty basket the title goes back to book_tourism and every row is reset.
				bookingItemsTitleView.setText(getResources().getString(
						R.string.book_tourism));
				
				for (int i = 0; i < childLen; i++) {
					View childView = popupListView.getChildAt(i);
					TextView copiesView = (TextView) childView
							.findViewById(R.id.copies);
					TextView timeView = (TextView) childView
							.findViewById(R.id.time);
					TextView itemActionView = (TextView) childView
							.findViewById(R.id.itemAction);
					if (copiesView != null && timeView != null) {
						copiesView.setText("");
						timeView.setText("");
						timeView.setVisibility(View.GONE);
						itemActionView.setText(getResources().getString(
								R.string.add));
					}
				}
			}
		} catch (JSONException e) {
			Toast.makeText(this,
					getResources().getString(R.string.data_unloaded),
					Toast.LENGTH_SHORT).show();
		}

		// The tip string's "N" and "M" are replaced by the count and by calculate2 of the amount;
		// with entries of 2 at 100 and 1 at 50 that is 3 and calculate2(250.0). Every N and M in
		// the string is replaced.
		if (nums > 0) {
			buyAndPayBoxView.setVisibility(View.VISIBLE);
			String bookStat = getResources().getString(
					R.string.booking_basket_tip);
			// replace num & amount place holder

			bookingItemsTitleView.setText(bookStat.replace("N", nums + "")
					.replace("M", LesDealer.calculate2(amount)));
		} else {
			buyAndPayBoxView.setVisibility(View.GONE);
		}

	}

	private boolean hasBookingItems() {

		// True only when the basket holds a positive total count and a positive total amount; a
		// JSON error stops the summing and the totals gathered so far decide. One entry with num 2
		// and price "0" gives amount 0 and false.
		int nums = 0;
		double amount = 0;
		try {
			JSONArray bookingItemsNames = bookingBasket.names();

			if (bookingItemsNames != null && bookingItemsNames.length() > 0) {
				for (int bn = 0; bn < bookingItemsNames.length(); bn++) {
					String bookingKey = (String) bookingItemsNames.get(bn);
					JSONObject bookingItem = bookingBasket
							.getJSONObject(bookingKey);
					if (bookingItem != null) {
						int bookingNum = LesDealer.toIntValue(bookingItem
								.get("num"));

						nums += bookingNum;
						amount += (LesDealer.toDoubleValue(bookingItem
								.get("price")) * bookingNum);
					}
				}
			}
		} catch (JSONException e) {

		}

		if (nums > 0 && amount > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and home presses with booked items show the discard confirmation and are consumed;
		// other keys, and these keys with an empty basket, go to the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				|| (keyCode == KeyEvent.KEYCODE_HOME)) {

			if (hasBookingItems()) {
				discardConfirm();
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Removes the pending carousel runnable; without this it would keep reposting itself every
		// three seconds after the activity is gone.
		photoSwitchHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Lives only in this activity instance and starts empty on every launch; keys are type-unit
	 * keys and values are price entry objects with num, date and time added.
	 */
	final JSONObject bookingBasket = new JSONObject();

	private LinearLayout pricesBoxView;

}
