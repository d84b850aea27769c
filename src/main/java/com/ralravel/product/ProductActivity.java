/*
 * Shows one product's detail page. On creation it reads the product id from the launching intent,
 * sets up the WeChat, Weibo and QQ share clients, binds the views and starts a background thread
 * that fetches the product. The reply reaches respHandler, which calls showProduct to fill the
 * page, record the product in the browsed-items file, build the photo flipper and list similar
 * products. Wishing, adding to the cart, messaging the seller and fetching article page titles
 * each run on their own thread and post a Message to a matching handler that updates the views. A
 * timer and horizontal flings both move the photo flipper through the shared pos field, and
 * several click actions read view tags that showProduct sets, so they rely on the product having
 * loaded first.
 */
package com.ralravel.product;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.checkout.CheckoutStep1Activity;
import com.ralravel.product.groupbuy.GroupBuyActivity;
import com.ralravel.user.UserHomeActivity;
import com.ralravel.util.UrlLinker;
import com.ralravel.webservice.endpoint.buy.AddToCartWS;
import com.ralravel.webservice.endpoint.product.ShowProductWS;
import com.ralravel.webservice.endpoint.product.WishProductWS;
import com.ralravel.webservice.endpoint.profile.SendMsgWS;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Weibo share response callback so that share results from the Weibo client are
 * reported through onResponse.
 */
public class ProductActivity extends ProductsActivityBase implements IWeiboHandler.Response
{
	/**
	 * Kept as a field so anonymous listeners and worker threads can pass the activity as a Context
	 * without qualifying this.
	 */
	private final Context context = this;

	/**
	 * Created in bindViewsAndEvents and given messages built by worker threads: respHandler for
	 * the product fetch, productWishHandler for the wish toggle, titleHandler for article page
	 * titles and answerHandler for the seller message.
	 */
	private Handler respHandler;
	private Handler productWishHandler;
	private Handler titleHandler;
	private Handler answerHandler;

	private ScrollView scrollBoxView;
	private RelativeLayout backBtnBoxView;
	private RelativeLayout reviewsBoxView;
	private LinearLayout articlesBoxView;
	private LinearLayout propertiesBoxView;
	private LinearLayout aboutProBoxView;
	private LinearLayout relProsBoxView;

	private LinearLayout relProsView;
	private LinearLayout articlesView;

	private TextView moreAboutProView;
	private TextView moreRelProsView;

	private FrameLayout mapBoxView;

	private LinearLayout successBoxView;
	private LinearLayout unfinishedOrderChkBoxView;

	private TextView pageTitleView;
	private TextView proTitleView;
	private TextView proDescView;
	private TextView aboutProTextView;
	
	private TextView adderNameView;
	private TextView productTypeView;
	private TextView saleTypeTextView;
	private TextView reviewsView;
	private TextView contactAdderView;
	private TextView address1View;
	private TextView cityView;
	private TextView buyItemView;

	private ImageView adderPhotoView;
	private ImageView itemPhotoBox21View;
	private ImageView itemPhotoBox31View;
	private ImageView saleTypeIconView;
	private ImageView reviewsIconView;
	private ImageView shareByBtnView;
	private ImageView wishBtnView;

	private LinearLayout itemPhotoBox2View;
	private LinearLayout itemPhotoBox3View;

	private ViewFlipper itemPhotosFlipperView;
	private TextView photoCounterView;
	private TextView proUnitView;
	private TextView proPriceView;
	private TextView proSpecialPriceView;
	public Dialog loadingDialog;
	/**
	 * Message dialog, rebuilt on every contact click; answerHandler closes it after a successful
	 * send.
	 */
	private FullScreenBgDialog answerMsgDialogView;
	/**
	 * Group-buy info dialog, built on the first click of the group-buy button and reused on later
	 * clicks.
	 */
	private FullScreenDialog groupBuyInfoDialogView;
	private TextView groupBuyBtnView;

	/**
	 * Relative photo paths for the flipper, set by showPhotos. proPhotosCount stays 0 when the
	 * product has no photos, which turns off flinging.
	 */
	private String[] proPhotosArr = null;
	private int proPhotosCount = 0;
	
	private String productId;

	private GestureDetector gDetector = null;

	/**
	 * Index of the photo the auto-flip timer and fling handling move between; it wraps from the
	 * last index back to 0 and the other way.
	 */
	private int pos = 0;

	/**
	 * Keeps the timer's Handler so onDestroy can drop its pending runnable.
	 */
	private Handler photoFlipHandler;

	/**
	 * Set from the response's "shared_pro_id" value in showProduct.
	 */
	String sharedProductId = "";
	/**
	 * Full photo URLs joined with LesConst.OBJECT_SP, passed to the gallery screen as "image_set".
	 */
	String photoItemsInfo = "";
	
	/**
	 * One listener shared by many views that branches on the clicked view's id; rows for similar
	 * products reuse it through the productItem id.
	 */
	private OnClickListener activityListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			if (R.id.backBtnBox == v.getId())
			{
				back();
			}
			else if (R.id.contactAdder == v.getId())
			{
				// The tag is the seller id that showProduct stores, so it is null until the
				// product has loaded.
				final String userId = (String) v.getTag();

				LayoutInflater inflater = LayoutInflater.from(context);
				final View msgAnswerPopupView = inflater.inflate(R.layout.msg_answer_box, null);

				// A new dialog is built on every click, so text typed earlier is not kept once the
				// dialog is dismissed.
				answerMsgDialogView = new FullScreenBgDialog(context, msgAnswerPopupView);
				answerMsgDialogView.getWindow().setGravity(Gravity.FILL);

				Button cancelBtnView = (Button) msgAnswerPopupView.findViewById(R.id.cancelBtn);
				cancelBtnView.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						answerMsgDialogView.cancel();
					}
				});

				Button finishBtnView = (Button) msgAnswerPopupView.findViewById(R.id.finishBtn);
				finishBtnView.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						EditText msgInpInp = (EditText) answerMsgDialogView.findViewById(R.id.msgInp);
						String msgAnswer = msgInpInp.getText().toString();
						// An empty message is not sent; focus goes back to the input and the
						// dialog stays open.
						if (msgAnswer.equals(""))
						{
							msgInpInp.requestFocus();
						}
						else
						{
							// Passes no message id, with the seller as recipient; the reply goes
							// to answerHandler, which closes this dialog on success.
							answerMsg(null, userId, msgAnswer);
						}
					}
				});

				answerMsgDialogView.show();
			}
			else if (R.id.moreAboutPro == v.getId() || R.id.moreRelPros == v.getId())
			{

			}
			else if (R.id.shareByBtn == v.getId())
			{
				shareProduct();
			}
			else if (R.id.wishBtn == v.getId())
			{
				wishProduct();
			}
			else if (R.id.productItem == v.getId())
			{
				// The tag is the similar product's id set in showSimilars; the same activity opens
				// again for that product.
				String proId = (String) v.getTag();

				Bundle bundle = new Bundle();
				bundle.putString("pro_id", proId);
				Intent productIntent = new Intent(ProductActivity.this, ProductActivity.class);
				productIntent.putExtras(bundle);
				startActivity(productIntent);
			}
			else if (R.id.buyItem == v.getId())
			{
				// Price is read from the shown text and the unit from the tag that showProduct
				// stored. Quantity is fixed at one.
				String price = proPriceView.getText().toString();
				String qunit = proUnitView.getTag().toString();
				String quantity = "1";
				addToCart(productId, price, qunit, quantity);
			}
			else if (R.id.unfinishedOrderChkBox == v.getId())
			{
				// Opens the first checkout step. The box is only visible after an add to cart
				// succeeds or the response reports an unfinished order.
				Intent checkoutStep1Activity = new Intent(ProductActivity.this, CheckoutStep1Activity.class);
				startActivity(checkoutStep1Activity);
			}

		}
	};

	/**
	 * Reads the product id, prepares the share clients, and only then binds views and starts the
	 * fetch.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);

		Intent intent = getIntent();
		if (null != intent)
		{
			productId = intent.getStringExtra("pro_id");
			// Also copied to itemId, which the photo gallery receives as "pro_id".
			this.itemId = productId;
		}

		wxApi = WXAPIFactory.createWXAPI(context, AppConst.KVS.get(AppConst.WEIXIN_AK));

		// Defaults to 1 when the intent has no "key_share_type" extra.
		mShareType = getIntent().getIntExtra("key_share_type", 1);

		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, AppConst.KVS.get(AppConst.WEIBO_AK));
		mWeiboShareAPI.registerApp();
		// The Weibo response is only handled when the activity is being recreated with saved
		// state.
		if (savedInstanceState != null)
		{
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}

		mQQAuth = QQAuth.createInstance(mAppid, getApplicationContext());
		mQQShare = new QQShare(this, mQQAuth.getQQToken());

		// Must come before the fetch thread starts, because PullThread sends its result to
		// respHandler, which is assigned in bindViewsAndEvents.
		bindViewsAndEvents();
		new PullThread().start();
	}

	@Override
	protected void onDestroy()
	{
		// Clears every pending callback on the photo timer's Handler so the three-second loop
		// stops after the activity is destroyed.
		if (null != photoFlipHandler)
		{
			photoFlipHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * Looks up views, attaches activityListener to the clickable ones, and creates the handlers
	 * that the worker threads post to.
	 */
	private void bindViewsAndEvents()
	{
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		shareByBtnView = (ImageView) findViewById(R.id.shareByBtn);
		shareByBtnView.setOnClickListener(activityListener);

		scrollBoxView = (ScrollView) findViewById(R.id.scrollBox);
		itemPhotosFlipperView = (ViewFlipper) findViewById(R.id.itemPhotosFlipper);
		// Touches reach this detector through dispatchTouchEvent, and its flings drive the photo
		// flipper.
		gDetector = new GestureDetector(new MyGestureDetector());

		proUnitView = (TextView) findViewById(R.id.priceUnit);
		proPriceView = (TextView) findViewById(R.id.proPrice);
		proSpecialPriceView = (TextView) findViewById(R.id.proSpecialPrice);

		wishBtnView = (ImageView) findViewById(R.id.wishBtn);
		wishBtnView.setOnClickListener(activityListener);

		groupBuyBtnView = (TextView) findViewById(R.id.groupBuyBtn);
		photoCounterView = (TextView) findViewById(R.id.photoCounter);

		proTitleView = (TextView) findViewById(R.id.proTitle);
	    proDescView = (TextView) findViewById(R.id.proDesc);
	    reviewsBoxView = (RelativeLayout) findViewById(R.id.reviewsBox);
		reviewsIconView = (ImageView) findViewById(R.id.reviewsIcon);
		reviewsView = (TextView) findViewById(R.id.reviews);
		adderPhotoView = (ImageView) findViewById(R.id.adderPhoto);
		productTypeView = (TextView) findViewById(R.id.productType);
		adderNameView = (TextView) findViewById(R.id.adderName);
		contactAdderView = (TextView) findViewById(R.id.contactAdder);
		contactAdderView.setOnClickListener(activityListener);
		saleTypeIconView = (ImageView) findViewById(R.id.saleTypeIcon);
		saleTypeTextView = (TextView) findViewById(R.id.saleTypeText);
		mapBoxView = (FrameLayout) findViewById(R.id.mapBox);
		address1View = (TextView) findViewById(R.id.address1);
		cityView = (TextView) findViewById(R.id.city);

		aboutProBoxView = (LinearLayout) findViewById(R.id.aboutProBox);
		aboutProTextView = (TextView) findViewById(R.id.aboutProText);
		moreAboutProView = (TextView) findViewById(R.id.moreAboutPro);
		moreAboutProView.setOnClickListener(activityListener);

		itemPhotoBox2View = (LinearLayout) findViewById(R.id.itemPhotoBox2);
		itemPhotoBox21View = (ImageView) findViewById(R.id.itemPhotoBox21);

		propertiesBoxView = (LinearLayout) findViewById(R.id.propertiesBox);

		itemPhotoBox3View = (LinearLayout) findViewById(R.id.itemPhotoBox3);
		itemPhotoBox31View = (ImageView) findViewById(R.id.itemPhotoBox31);

		articlesBoxView = (LinearLayout) findViewById(R.id.articlesBox);
		articlesView = (LinearLayout) findViewById(R.id.articles);
		
		relProsBoxView = (LinearLayout) findViewById(R.id.relProsBox);
		relProsView = (LinearLayout) findViewById(R.id.relPros);
		moreRelProsView = (TextView) findViewById(R.id.moreRelPros);
		moreRelProsView.setOnClickListener(activityListener);

		unfinishedOrderChkBoxView = (LinearLayout) findViewById(R.id.unfinishedOrderChkBox);
		unfinishedOrderChkBoxView.setOnClickListener(activityListener);

		buyItemView = (TextView) findViewById(R.id.buyItem);
		buyItemView.setOnClickListener(activityListener);
		successBoxView = (LinearLayout) findViewById(R.id.successBox);

		// Fills the page when the fetch succeeds. On failure it shows the 404 error text if
		// present, else the 500 text, else a connection message.
		respHandler = new MessageHandler()
		{
			public void handleMessage(Message msg)
			{
				try
				{
					int res = msg.what;
					Bundle bundle = msg.getData();

					if (res == LesConst.YES)
					{
						showProduct(bundle);
					}
					else
					{
						String errMsg404 = msg.getData().getString(LesConst.ERROR_404);
						if (!(LesDealer.isNullOrEmpty(errMsg404)))
						{
							Toast.makeText(ProductActivity.this, errMsg404, Toast.LENGTH_SHORT).show();
						}
						else
						{
							String errMsg500 = msg.getData().getString(LesConst.ERROR_500);
							if (!(LesDealer.isNullOrEmpty(errMsg500)))
							{
								Toast.makeText(ProductActivity.this, errMsg500, Toast.LENGTH_SHORT).show();
							}
							else
							{
								Toast.makeText(ProductActivity.this, LesConst.CONN_NOT_AVAILABLE,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				catch (Exception e)
				{
					// Any exception while filling the page is reduced to a data-not-loaded toast.
					Toast.makeText(ProductActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// On success shows the success box and the unfinished-order box, then hides only the
		// success box 1000 ms later, so the checkout link stays visible.
		addProToCartHandler = new MessageHandler()
		{
			public void handleMessage(Message msg)
			{
				try
				{
					int res = msg.what;
					if (res == LesConst.YES)
					{
						successBoxView.setVisibility(LinearLayout.VISIBLE);
						unfinishedOrderChkBoxView.setVisibility(LinearLayout.VISIBLE);
						Handler handler = new Handler();
						handler.postDelayed(new Runnable()
						{
							public void run()
							{
								successBoxView.setVisibility(LinearLayout.INVISIBLE);
							}
						}, 1000);
					}
					else
					{
						Toast.makeText(ProductActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
					Toast.makeText(ProductActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}

			}
		};

		// Puts a fetched page title into the matching article row, or the raw link when no title
		// came back.
		titleHandler = new MessageHandler()
		{
			public void handleMessage(Message msg)
			{
				try
				{
					Bundle bundle = msg.getData();
					String link = bundle.getString("link");

					// Finds the row whose tag equals the link; the break leaves linkRow pointing
					// at the match.
					int linkCount = articlesView.getChildCount();
					View linkRow = null;
					for (int i = 0; i < linkCount; i++)
					{
						linkRow = articlesView.getChildAt(i);
						String key = (String) linkRow.getTag();
						if (link.equals(key))
						{
							break;
						}
					}

					// what is set to YES only when a non-empty title was read, so any other value
					// means no title.
					int res = msg.what;
					if (res == LesConst.YES)
					{
						String title = bundle.getString("title");
						if (null != linkRow)
						{
							TextView linkValueView = (TextView) linkRow.findViewById(R.id.linkValue);
							linkValueView.setText(title);
						}
					}
					else
					{
						if (null != linkRow)
						{
							TextView linkValueView = (TextView) linkRow.findViewById(R.id.linkValue);
							linkValueView.setText(link);
						}
					}
				}
				catch (Exception e)
				{
					Toast.makeText(ProductActivity.this, getResources().getString(R.string.data_unloaded),
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		// The "faved" value in the reply picks the red or grey wish icon, so the icon follows the
		// server's state rather than flipping locally.
		productWishHandler = new MessageHandler()
		{
			public void handleMessage(Message msg)
			{
				try
				{
					int res = msg.what;
					Bundle bundle = msg.getData();

					if (res == LesConst.YES)
					{
						int faved = LesDealer.toIntValue(bundle.getString("faved"));
						if (LesConst.YES == faved)
						{
							wishBtnView.setImageDrawable(getResources().getDrawable(R.drawable.rfav));
						}
						else
						{
							wishBtnView.setImageDrawable(getResources().getDrawable(R.drawable.gfav));
						}
					}
					else
					{
						// A LOGGED_IN value in the reply opens the login popup; otherwise a 500
						// error shows a save-failed toast and anything else a connection toast.
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!(LesDealer.isNullOrEmpty(loginMsg)))
						{
							popupLoginWindow();
						}
						else
						{
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if (!(LesDealer.isNullOrEmpty(errMsg)))
							{
								Toast
										.makeText(
												ProductActivity.this,
												ProductActivity.this.getResources().getString(R.string.saving_failed),
												Toast.LENGTH_SHORT).show();
							}
							else
							{
								Toast.makeText(ProductActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				}
				catch (Exception e)
				{
					Toast.makeText(ProductActivity.this,
							ProductActivity.this.getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT)
							.show();
				}
			}
		};

		// Handles the reply to a seller message sent by answerMsg. It always cancels the loading
		// dialog that answerMsg showed.
		answerHandler = new MessageHandler()
		{
			public void handleMessage(Message msg)
			{
				try
				{
					loadingDialog.cancel();
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES)
					{
						// The message dialog is closed only on success, so the typed text stays
						// available after a failed send.
						answerMsgDialogView.cancel();
						Toast.makeText(ProductActivity.this, getResources().getString(R.string.sended),
								Toast.LENGTH_SHORT).show();
					}
					else
					{
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!(LesDealer.isNullOrEmpty(loginMsg)))
						{
							popupLoginWindow();
						}
						else
						{
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if (!(LesDealer.isNullOrEmpty(errMsg)))
							{
								Toast.makeText(ProductActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							}
							else
							{
								Toast.makeText(ProductActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
										.show();
							}
						}

					}
				}
				catch (Exception e)
				{
					Toast.makeText(ProductActivity.this,
							ProductActivity.this.getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT)
							.show();
				}
			}
		};

		// Share results are received here, but neither success nor failure changes the page.
		sharedHandler = new MessageHandler()
		{
			public void handleMessage(Message msg)
			{
				try
				{
					int what = msg.what;
					if (LesConst.YES == what)
					{
					}
				}
				catch (Exception e)
				{
				}
			}
		};
	}

	/**
	 * Runs on PullThread. It fills msg from the product service's response through MsgWrapper; if
	 * the request throws, msg is sent unfilled.
	 */
	private void pullData(Message msg)
	{
		try
		{
			ShowProductWS showProductWS = new ShowProductWS();
			String res = showProductWS.request(context, productId);
			MsgWrapper.wrap(res, msg);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Fills the page from the fetched product. The positional fields in "pro_info", split by
	 * LesConst.VALUE_SP, feed the title, price, seller, address, articles and group-buy details.
	 */
	private void showProduct(Bundle bundle)
	{
		sharedProductId = bundle.getString("shared_pro_id");
		String browsedItemsFilePath = "browsed_items.ralravel.ini";
		// Browsed-items file: product ids joined with LesConst.OBJECT_SP, most recent first.
		String browsedItems = LesDealer.readFile(browsedItemsFilePath);
		if (!LesDealer.isNullOrEmpty(browsedItems))
		{
			StringBuffer newBrowsedItems = new StringBuffer();
			Map<String, String> newBrowsedItemsMap = new LinkedHashMap<String, String>();
			// The current id goes in first. LinkedHashMap keeps first-insertion order and ignores
			// repeat keys, so opening 7 with stored "3,7,5" gives "7,3,5".
			newBrowsedItemsMap.put(productId, productId);
			String[] browsedItemsArr = browsedItems.split(LesConst.OBJECT_SP);
			// Reads at most LesConst.TOP_10 stored ids, so the file holds up to that many plus the
			// current one.
			for (int i = 0; i < LesConst.TOP_10 && i < browsedItemsArr.length; i++)
			{
				String proId = browsedItemsArr[i];
				newBrowsedItemsMap.put(proId, proId);
			}

			Iterator<String> iter = newBrowsedItemsMap.keySet().iterator();
			while (iter.hasNext())
			{
				String proId = iter.next();
				newBrowsedItems.append(proId);
				if (iter.hasNext())
				{
					newBrowsedItems.append(LesConst.OBJECT_SP);
				}
			}
			LesDealer.saveFile("browsed_items.ralravel.ini", newBrowsedItems.toString());
		}
		else
		{
			// With no stored history, the file starts with this product alone.
			LesDealer.saveFile("browsed_items.ralravel.ini", productId);
		}

		// These views are only shown once data has arrived.
		scrollBoxView.setVisibility(View.VISIBLE);
		buyItemView.setVisibility(View.VISIBLE);
		shareByBtnView.setVisibility(View.VISIBLE);
		
		// Only the favoured case changes the icon; otherwise the layout's default wish icon stays.
		int faved = LesDealer.toIntValue(bundle.getString("pro_faved"));
		if(LesConst.YES == faved){
			wishBtnView.setImageDrawable(getResources().getDrawable(R.drawable.rfav));
		}
		
		String itemInfo = bundle.getString("pro_info");
		if(!LesDealer.isNullOrEmpty(itemInfo))
		{
			String[] itemInfoArr = itemInfo.split(LesConst.VALUE_SP);
		    
		    // Field 1 is the title; it also becomes the title field used when sharing and passed
		    // to the gallery.
		    String proTitle = LesDealer.decodeUTF8(itemInfoArr[1]).trim();
		    pageTitleView.setText(proTitle);
		    proTitleView.setText(proTitle);
		    this.title=proTitle;
		    
		    String proDesc = LesDealer.decodeUTF8(itemInfoArr[29]).trim();
		    if(!LesDealer.isNullOrEmpty(proDesc))
		    {
		    	// Non-empty descriptions from field 29 go through LesDealer.recoverText before
		    	// display.
		    	proDesc = LesDealer.recoverText(proDesc,"");
		    }
		    proDescView.setText(proDesc);
		    
		    String price = itemInfoArr[3];
		    proPriceView.setText(price);
		    
		    String unit = LesDealer.decodeUTF8(itemInfoArr[4]);
		    // The decoded unit is stored as a tag, not shown, so the buy click can send it with
		    // the order.
		    proUnitView.setTag(unit);
		    
		    String proType = LesDealer.getProductTypeIdText(itemInfoArr[5]);
		    productTypeView.setText(proType);
		    
		    // Field 6 is turned into sale-type text, and that text, converted back to an int,
		    // picks the icon.
		    String saleType = LesDealer.getSaleType(LesDealer.toIntValue(itemInfoArr[6]));
		    setSaleTypeIcon(LesDealer.toIntValue(saleType));
		    saleTypeTextView.setText(saleType);
		    
		    String s = itemInfoArr[7];
		    String reviewCount = itemInfoArr[8];
		    reviewsView.setText(new StringBuilder(reviewCount).append(getResources().getString(R.string.nreviews)).toString());
		    // The reviews box appears only when field 8 parses to a positive count.
		    if(LesDealer.toIntValue(reviewCount)>0)
		    {
		    	reviewsBoxView.setVisibility(View.VISIBLE);
		    }
		    
		    // Field 12 is the seller id, used for the photo click to the user page and as the
		    // contact button's tag.
		    final String adderId = itemInfoArr[12];
		    adderPhotoView.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
			   	    Bundle bundle = new Bundle();
					bundle.putString("user_id", adderId);
					Intent userHomeActivity = new Intent(ProductActivity.this, UserHomeActivity.class);
					userHomeActivity.putExtras(bundle);
					startActivity(userHomeActivity);
				}
			});
		    
		    contactAdderView.setTag(adderId);
		    
		    String adderName = LesDealer.decodeUTF8(itemInfoArr[13]);
		    adderNameView.setText(new StringBuilder(getResources().getString(R.string.farmer_title)).append(adderName).toString());
		    // Field 14 is a path relative to LesConst.WEBSITE_ROOT.
		    String adderPhoto = new StringBuilder(LesConst.WEBSITE_ROOT).append(itemInfoArr[14]).toString();
		    loadImage(adderPhotoView, adderPhoto);

		    String provName = LesDealer.decodeUTF8(itemInfoArr[19]).trim();
		    String cityName = LesDealer.decodeUTF8(itemInfoArr[10]).trim();
		    String address1 = LesDealer.decodeUTF8(itemInfoArr[11]).trim();
		    // The map box and address appear only when the city (field 10) is set; the line reads
		    // "city, province" with the province from field 19.
		    if(!LesDealer.isNullOrEmpty(cityName))
		    {
		    	this.mapBoxView.setVisibility(View.VISIBLE);
		    	this.address1View.setText(address1);
		    	this.cityView.setText(new StringBuilder(cityName).append(", ").append(provName).toString());
		    }
		    
		    String about = LesDealer.decodeUTF8(itemInfoArr[16]).trim();
		    aboutProTextView.setText(about);
		    // The about box is hidden when field 16 is empty.
		    if(LesDealer.isNullOrEmpty(about))
		    {
		    	aboutProBoxView.setVisibility(View.GONE);
		    }
		    
		    String articles = LesDealer.decodeUTF8(itemInfoArr[17]).trim();
		    // Field 17 holds article links joined with LesConst.OBJECT_SP; each becomes a row
		    // tagged with its link, which titleHandler later uses to find it.
		    if(!LesDealer.isNullOrEmpty(articles))
		    {
		    	articlesBoxView.setVisibility(View.VISIBLE);
		    	String[] articleArr = articles.split(LesConst.OBJECT_SP);
		    	LayoutInflater factory = LayoutInflater.from(context);
		    	for(int i=0; i<articleArr.length; i++)
		    	{
		    		String articleLink = LesDealer.decodeUTF8(articleArr[i]);
		    		
		    		View linkBoxView = factory.inflate(R.layout.outer_link, null);
		    		linkBoxView.setTag(articleLink);
		    		TextView linkValueView = (TextView) linkBoxView.findViewById(R.id.linkValue);
		    		linkValueView.setText(articleLink);
		    		
		    		// Each link gets its own title-fetch thread; the row shows the raw link until
		    		// titleHandler replaces it.
		    		getProductPageTitle(articleLink);
		    		
		    		linkBoxView.setOnClickListener(new OnClickListener()
		    		{
		    			public void onClick(View v)
						{
		    				String link = (String) v.getTag();
		    				Bundle bundle = new Bundle();
							bundle.putString("article_link", link);
							Intent articleActivity = new Intent(ProductActivity.this, ArticleActivity.class);
							articleActivity.putExtras(bundle);
							startActivity(articleActivity);
						}
		    		});
		    				    		
		    		articlesView.addView(linkBoxView, i);
		    	}
		    }
		    
		    // The group-buy button and price appear only when field 20 equals
		    // LesConst.SPECIAL_GROUP_BUY; fields 21 to 26 then hold the group-buy details.
		    int special = LesDealer.toIntValue(itemInfoArr[20]);
		    if(special==LesConst.SPECIAL_GROUP_BUY)
		    {
		    	String specialReson = LesDealer.decodeUTF8(itemInfoArr[21]).trim();
		    	String specialNote = LesDealer.decodeUTF8(itemInfoArr[22]).trim();
		    	String specialPrice = itemInfoArr[23];
		    	String specialTime = LesDealer.decodeUTF8(itemInfoArr[24]).trim();
		    	String specialConstraints = LesDealer.decodeUTF8(itemInfoArr[25]).trim();
		    	String specialDeliverFee = itemInfoArr[26].trim();

			    // The special price is shown after a fixed prefix.
			    proSpecialPriceView.setText("拼团价￥" + specialPrice);
			    proSpecialPriceView.setVisibility(TextView.VISIBLE);
			    
			    groupBuyBtnView.setVisibility(TextView.VISIBLE);
			    groupBuyBtnView.setOnClickListener(new OnClickListener()
			    {
			    	public void onClick(View v)
			    	{
				    	// The dialog is built on the first click only; later clicks show it with
				    	// the contents already filled.
				    	if(null == groupBuyInfoDialogView)
				    	{	    		
					    	LayoutInflater factory = LayoutInflater.from(context);
					    	final View groupBuyInfoPopupView = factory.inflate(R.layout.popup_group_buy_info_box, null);	    
					    	
					    	groupBuyInfoDialogView = new FullScreenDialog(context, groupBuyInfoPopupView);
							groupBuyInfoDialogView.getWindow().setGravity(Gravity.FILL);
							
							TextView closePopupView = (TextView) groupBuyInfoDialogView.findViewById(R.id.closePopup);
							closePopupView.setOnClickListener(new OnClickListener()
							{
								public void onClick(View v)
								{
									groupBuyInfoDialogView.cancel();
								}
							});
					    	
					    	LinearLayout privilegesBoxView = (LinearLayout) groupBuyInfoDialogView.findViewById(R.id.privilegesBox);
					    	LinearLayout timesBoxView = (LinearLayout) groupBuyInfoDialogView.findViewById(R.id.timesBox);
					    	TextView minGroupsView = (TextView) groupBuyInfoDialogView.findViewById(R.id.minGroups);
					    	// Declared final so the continue button's listener can read the parsed
					    	// minimum after this block ends.
					    	final StringBuffer minGroups = new StringBuffer();
					    	try
					    	{
					    	    // Field 25 is a JSON object: "SCMG" holds the minimum group size
					    	    // and "SCP" a list of privileges.
					    	    JSONObject proSpecialConstraints = new JSONObject(specialConstraints);
					    	    if(proSpecialConstraints.has("SCMG"))
					    	    {
					    	    	minGroups.append(proSpecialConstraints.getString("SCMG"));
					    	    	minGroupsView.setText(new StringBuilder().append(minGroups).append(" 人").toString());
					    	    }
						    	if(proSpecialConstraints.has("SCP"))
						    	{
						    		String privilegeSet = proSpecialConstraints.getString("SCP");
						    		if(!LesDealer.isNullOrEmpty(privilegeSet))
						    		{
						    		    String[] privilegeArr = privilegeSet.split(LesConst.OBJECT_SP);
						    		    for(String privilege : privilegeArr)
						    		    {
						    		    	// Each privilege is "type:values", with values split
						    		    	// on "-"; an entry with no colon throws here.
						    		    	String[] privilegeInfoArr = privilege.split(":");
						    		    	int privilegeType = LesDealer.toIntValue(privilegeInfoArr[0]);
						    		    	String privilegeValues = privilegeInfoArr[1];
						    		    	String[] privilegeValueInfoArr = privilegeValues.split("-");
						    		    	// A row is added for the free-delivery type, or for
						    		    	// any type whose values split into exactly two parts,
						    		    	// such as "a-b". A two-part value of an unlisted type
						    		    	// gets an empty description.
						    		    	if(privilegeType==LesConst.SPECIAL_CONSTRAINT_DELIVER_FEE_FREE_AMOUNT||privilegeValueInfoArr.length==2)
									    	{
						    		    	    String privilegeText = "";
						    		    	    if(privilegeType==LesConst.SPECIAL_CONSTRAINT_DELIVER_FEE_FREE_AMOUNT)
						    		    	    {
						    		    	    	privilegeText = LesDealer.getDeliverFeeFreeText(privilegeValues);
						    		    	    }
						    		    	    else if(privilegeType==LesConst.SPECIAL_CONSTRAINT_MONEY_RETURN_AMOUNT)
						    		    	    {
						    		    	    	privilegeText = LesDealer.getMoneyReturnText(privilegeValueInfoArr[0], privilegeValueInfoArr[1]);
						    		    	    }
						    		    	    else if(privilegeType==LesConst.SPECIAL_CONSTRAINT_DISCOUNT_AMOUNT)
						    		    	    {
						    		    	    	privilegeText = LesDealer.getDiscountText(privilegeValueInfoArr[0], privilegeValueInfoArr[1]);
						    		    	    }
						    		    	    else if(privilegeType==LesConst.SPECIAL_CONSTRAINT_BUY_WITH_GIFT)
						    		    	    {
						    		    	    	privilegeText = LesDealer.getBuyWithGiftText(privilegeValueInfoArr[0], privilegeValueInfoArr[1]);
						    		    	    }
						    		    	    String newPrivilegeTextRow = new StringBuilder(LesDealer.getSpecialConstraintTitle(privilegeType)).append("：").append(privilegeText).toString();
						    				    
						    		    	    View linkBoxView = factory.inflate(R.layout.text_item_h_45, null);
						    		    	    linkBoxView.setTag(privilege);
						    		    	    TextView linkValueView = (TextView) linkBoxView.findViewById(R.id.linkValue);
						    		    	    linkValueView.setText(newPrivilegeTextRow);
						    		    	    privilegesBoxView.addView(linkBoxView);
									    	}
						    		    }
						    		}

						    	}
					    	}
					    	catch(JSONException e)
					    	{
					    		// A JSON failure only shows a toast; the price, reason, fee, times
					    		// and note are still filled below.
					    		Toast.makeText(ProductActivity.this, getResources().getString(R.string.data_unloaded), Toast.LENGTH_SHORT).show();
					    	}
					    	
					    	TextView priceView = (TextView) groupBuyInfoDialogView.findViewById(R.id.price);
					    	if(!LesDealer.isNullOrEmpty(specialPrice))
					    	{
					    		priceView.setText("￥ "+specialPrice);
					    	}
					    	
					    	TextView reasonView = (TextView) groupBuyInfoDialogView.findViewById(R.id.reason);
					    	reasonView.setText(specialReson);
					    	
					    	TextView deliverFeeView = (TextView) groupBuyInfoDialogView.findViewById(R.id.deliverFee);
					    	if(!LesDealer.isNullOrEmpty(specialDeliverFee))
					    	{
					    		deliverFeeView.setText("￥ "+specialDeliverFee);
					    	}

					    	if(!LesDealer.isNullOrEmpty(specialTime))
					    	{
					    		// Time slots are joined with LesConst.OBJECT_SP; each gets a row.
					    		String[] timeArr = specialTime.split(LesConst.OBJECT_SP);
					    		for(String time : timeArr)
					    		{
						    		View linkBoxView = factory.inflate(R.layout.text_item_h_45, null);
						    		linkBoxView.setTag(time);
						    		TextView linkValueView = (TextView) linkBoxView.findViewById(R.id.linkValue);
						    		linkValueView.setText(time);
						    		timesBoxView.addView(linkBoxView);
					    		}
					    	}
							
					    	TextView noteView = (TextView) groupBuyInfoDialogView.findViewById(R.id.note);
					    	noteView.setText(specialNote);

					    	TextView continueBtnView = (TextView) groupBuyInfoDialogView.findViewById(R.id.continueBtn);
					    	continueBtnView.setOnClickListener(new OnClickListener(){
								public void onClick(View v)
								{
									// Stores the product id, minimum groups and special price on
									// groupBuyEditState before starting GroupBuyActivity, then
									// closes this dialog.
									groupBuyEditState.setProId(productId);
									groupBuyEditState.setMinGroups(minGroups.toString());
									groupBuyEditState.setPrice(specialPrice);
									Intent startGroupBuyActivity = new Intent(ProductActivity.this, GroupBuyActivity.class);
									startActivity(startGroupBuyActivity);
									groupBuyInfoDialogView.cancel();
								}
					    	});
				    	}
						
						groupBuyInfoDialogView.show();
			    	}
			    });		    	
		    }
		    
		    //构建新分享时的文字信息
		    description = new StringBuilder(cityView.getText().toString()).append(productTypeView.getText().toString()).toString();
		    
		    // The photo and similar-product lists come from separate keys of the same response,
		    // not from "pro_info".
		    showPhotos(bundle);
		    showSimilars(bundle);
		    
		    // A missing or unparseable "unfinished_order" value counts as 0 and leaves the
		    // checkout box hidden.
		    int unfinishedOrder = LesDealer.toIntValue(bundle.getString("unfinished_order"), 0);
		    if(unfinishedOrder>0)
		    {
		    	unfinishedOrderChkBoxView.setVisibility(View.VISIBLE);
		    }
		}
	}
	
	/**
	 * Builds the photo flipper from "pro_photos" followed by "desc_photos" and starts a
	 * three-second auto-flip. Nothing happens when "pro_photos" is empty.
	 */
	private void showPhotos(Bundle bundle)
	{
		String itemsInfo = bundle.getString("pro_photos");
	    if(null!=itemsInfo && !LesDealer.isNullOrEmpty(itemsInfo))
	    {
	    	String descItemsInfo = bundle.getString("desc_photos");
	    	if(null!=descItemsInfo && !LesDealer.isNullOrEmpty(descItemsInfo))
	    	{
	    		// Description photos are appended after product photos, so both follow one another
	    		// in the flipper and the counter.
	    		itemsInfo = new StringBuilder(itemsInfo).append(LesConst.OBJECT_SP).append(descItemsInfo).toString();
	    	}
	
	    	// The thumbnail is kept in imageUrl and handed to the gallery.
	    	imageUrl = bundle.getString("pro_photo_thumb");
	    	
	    	proPhotosArr = itemsInfo.split(LesConst.OBJECT_SP);
			proPhotosCount = proPhotosArr.length;
			setPhotoCounter();
			// Each relative path is prefixed with LesConst.WEBSITE_ROOT. The full URLs are joined
			// into photoItemsInfo with no trailing separator after the last one.
			for(int j=0; j<proPhotosArr.length; j++)
			{
				final String itemPhoto = new StringBuilder(LesConst.WEBSITE_ROOT).append(proPhotosArr[j]).toString();
				photoItemsInfo += itemPhoto;
				if(j!=proPhotosArr.length-1)
				{
					photoItemsInfo += LesConst.OBJECT_SP;
				}
			    
			    ImageView itemPhotoView = (ImageView) View.inflate(context, R.layout.pro_highlight_photo_item, null);
			    itemPhotoView.setTag(itemPhoto);
			    loadImage(itemPhotoView, itemPhoto);
			    
			    itemPhotoView.setOnClickListener(new OnClickListener()
			    {
					public void onClick(View v)
					{
				   	    Bundle bundle = new Bundle();
				   	    // The gallery receives every URL, the tapped one, and the product id,
				   	    // title, description and thumbnail, which it can use for sharing.
				   	    bundle.putString("image_set", photoItemsInfo);
				   	    bundle.putString("image", itemPhoto);
				   	    bundle.putString("pro_id", itemId);
				   	    bundle.putString("title", title);
				   	    bundle.putString("description", description);
				   	    bundle.putString("pro_photo_thumb", imageUrl);
				   	    
						Intent productPhotosGalleryActivity = new Intent(ProductActivity.this, ProductPhotosGalleryActivity.class);
						productPhotosGalleryActivity.putExtras(bundle);
						startActivity(productPhotosGalleryActivity);
					}
				});
			    
			    itemPhotosFlipperView.addView(itemPhotoView);
			}
			// The Handler is stored so onDestroy can remove the runnable, which re-posts itself
			// every 3000 ms.
			final Handler handler = new Handler();
			photoFlipHandler = handler;
			final Runnable runnable = new Runnable()
			{
				public void run()
				{
					// Advances pos with wrap-around: with 3 photos, pos 2 becomes 0.
					if(pos<proPhotosCount-1)
		    		{
		    			pos++;
		    		}
		    		else
		    		{
		    			pos=0;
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
	 * Builds the counter text from the flipper's displayed child: index 0 of 4 photos shows "1/4".
	 */
	private void setPhotoCounter()
	{
		int pos = itemPhotosFlipperView.getDisplayedChild();
		photoCounterView.setText(new StringBuilder(String.valueOf(pos+1)).append("/").append(proPhotosCount).toString());
	}
	
	/**
	 * Lists similar products from "similar_pros": entries joined with LesConst.OBJECT_SP, fields
	 * joined with LesConst.VALUE_SP.
	 */
	private void showSimilars(Bundle bundle)
	{
		String itemsInfo = bundle.getString("similar_pros");
	    if(!LesDealer.isNullOrEmpty(itemsInfo))
	    {
	    	relProsBoxView.setVisibility(View.VISIBLE);
	    	
	    	String[] itemsArr = itemsInfo.split(LesConst.OBJECT_SP);    	
		    for(String item : itemsArr)
		    {
		    	// Fields 0, 1, 2, 3 and 5 are the id, encoded name, photo path, price and product
		    	// type; fewer than six fields throws.
		    	String[] itemInfoArr = item.split(LesConst.VALUE_SP);
		    	String itemId = itemInfoArr[0];
		    	String itemName = LesDealer.decodeUTF8(itemInfoArr[1]);
		    	String itemPhoto = itemInfoArr[2];
		    	String itemPrice = itemInfoArr[3];
		    	String productType = itemInfoArr[5];
		    	
		    	View itemContainer = View.inflate(context, R.layout.rel_pro_list_item, null);
		    	// Tagged with the id and handled by activityListener, which opens that product.
		    	itemContainer.setTag(itemId);
		    	itemContainer.setOnClickListener(activityListener);   	
		    	
		    	String itemPhotoTemp = new StringBuilder(LesConst.WEBSITE_ROOT).append(itemPhoto).toString();
		    	ImageView itemPhotoView = (ImageView) itemContainer.findViewById(R.id.itemPhoto);
		    	loadImage(itemPhotoView, itemPhotoTemp);
		    	
		    	TextView proTitleView = (TextView) itemContainer.findViewById(R.id.proTitle);
		    	proTitleView.setText(itemName);
		    	
			    // Tag line reads currency symbol, space, price, a bullet, then the product type
			    // text.
			    StringBuffer proTagBuf = new StringBuffer(getResources().getString(R.string.money_rmb));
		    	proTagBuf.append(" ").append(itemPrice);
		    	proTagBuf.append(" • ").append(LesDealer.getProductTypeIdText(productType));
		    	TextView proTagView = (TextView) itemContainer.findViewById(R.id.proTag);
		    	proTagView.setText(proTagBuf);
		    	
		    	relProsView.addView(itemContainer);
		    }
	    }

	}
	
	/**
	 * Only values 0, 1 and 2 set an icon; any other value leaves the current icon.
	 */
	private void setSaleTypeIcon(int saleType)
	{
		if(saleType == 0)
		{
			saleTypeIconView.setImageDrawable(getResources().getDrawable(R.drawable.sale_type_0_grey));
		}
		else if(saleType == 1)
		{
			saleTypeIconView.setImageDrawable(getResources().getDrawable(R.drawable.sale_type_1_grey));
		}
		else if(saleType == 2)
		{
			saleTypeIconView.setImageDrawable(getResources().getDrawable(R.drawable.sale_type_2_grey));
		}
	}
	
	/**
	 * Sends the wish request on a new thread; productWishHandler sets the icon from the reply.
	 */
	private void wishProduct()
	{
		try
		{			
			new Thread()
			{
				public void run()
				{
					WishProductWS wishProductWS = new WishProductWS();
					String res = wishProductWS.request(context, productId);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					productWishHandler.sendMessage(msg);
				}
			}.start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
    
    @Override
    public void onResponse(BaseResponse baseResp)
    {
        // Code 0 shows success, 1 canceled and 2 failed with the SDK's message; other codes show
        // nothing.
        switch (baseResp.errCode)
        {
            case 0:
                Toast.makeText(this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(this,
                        getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg,
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

	/**
	 * Sends the message on a worker thread, then shows a loading dialog on the calling thread;
	 * answerHandler cancels that dialog when the reply arrives.
	 */
	public void answerMsg(final String msgId, final String toId, final String msgAnswer)
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					SendMsgWS answerMsgWS = new SendMsgWS();
					// Sent with LesConst.USER_TO_BIZ as the direction value.
					String res = answerMsgWS.request(context, msgId, toId, msgAnswer, String.valueOf(LesConst.USER_TO_BIZ));
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					answerHandler.sendMessage(msg);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}.start();

		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}
	
	/**
	 * Reads the page title of one article link on a new thread and posts the result to
	 * titleHandler tagged with the link.
	 */
	private void getProductPageTitle(final String url)
	{
		try
		{			
			new Thread()
			{
				public void run()
				{
					String pageTitle = UrlLinker.readUrlPageTitle(url);
					Message msg = new Message();
					Bundle bundle = msg.getData();
					bundle.putString("link", url);
					// what stays at its default unless a non-empty title was read, which
					// titleHandler treats as failure.
					if(!LesDealer.isNullOrEmpty(pageTitle))
					{
						msg.what = LesConst.YES;
						bundle.putString("title", pageTitle);
					}
					titleHandler.sendMessage(msg);
				}
			}.start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Keeps the product fetch off the UI thread and passes the filled message to respHandler.
	 */
	class PullThread extends Thread
	{
		public void run()
		{
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

	/**
	 * Posts the cart request from a worker thread; addProToCartHandler shows the success box or a
	 * toast.
	 */
	@Override
	public void addToCart(final String proId, final String price, final String qunit, final String quantity)
	{
		new Thread()
		{
			public void run()
			{
				AddToCartWS addToCartWS = new AddToCartWS();
				String res = addToCartWS.request(context, String.valueOf(proId), price, qunit, quantity);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				addProToCartHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Every touch goes to the gesture detector before normal dispatch, so flings over the
	 * scrolling content still reach the flipper, while children get the event as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		gDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches that no child consumed are judged by the detector alone.
		return gDetector.onTouchEvent(event);
	}

	public class MyGestureDetector extends SimpleOnGestureListener
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// With zero or one photo a fling does nothing and reports it as unhandled.
			if (proPhotosCount > 1)
			{
				// A right-to-left swipe moves forward, wrapping from the last photo to the first.
				if (e1.getX() > e2.getX())
				{
					itemPhotosFlipperView.setInAnimation(getApplicationContext(), R.anim.push_right_in);
					itemPhotosFlipperView.setOutAnimation(getApplicationContext(), R.anim.push_right_out);
					if(pos<proPhotosCount-1)
		    		{
		    			pos++;
		    		}
		    		else
		    		{
		    			pos=0;
		    		}
					itemPhotosFlipperView.setDisplayedChild(pos);
					setPhotoCounter();
					return true;
				}
				else if (e1.getX() < e2.getX())
				{
					// A left-to-right swipe moves back, wrapping from the first photo to the last.
					itemPhotosFlipperView.setInAnimation(getApplicationContext(), R.anim.push_left_in);
					itemPhotosFlipperView.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
					if(pos>0)
		    		{
		    			pos--;
		    		}
		    		else
		    		{
		    			pos=proPhotosCount-1;
		    		}
					itemPhotosFlipperView.setDisplayedChild(pos);
					setPhotoCounter();
					return true;
				}
				// A fling with no horizontal movement is left unhandled.
				return false;
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{

		}

		@Override
		public void onShowPress(MotionEvent e)
		{
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return false;
		}
	}
}
