/*
 * Shows a product's completion checklist and lets the user publish it. onCreate binds the views,
 * starts a background request for the product, and shows a loading dialog. The reply reaches
 * respHandler on the main thread, and manageProduct parses it. It then marks each finished item,
 * counts the unfinished ones, and stores the type, sale and location values that the click
 * listener forwards to the editor screens. publish runs its own background request, and
 * publishHandler switches the page to the published layout when it succeeds.
 */
package com.ralravel.product;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.ContactUsActivity;
import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.farmer.MyProductsActivity;
import com.ralravel.webservice.endpoint.product.ManageProductWS;
import com.ralravel.webservice.endpoint.product.PublishProductWS;

public class CompleteProductActivity extends ActivityBase{
	/**
	 * Kept as a field so the anonymous threads and handlers can pass the activity to web-service
	 * calls and dialog creation.
	 */
	private final Context context = this;

	/**
	 * Replaced on each request: onCreate sets it for loading and publish sets it for saving. Both
	 * handlers cancel whichever one is current.
	 */
	public Dialog loadingDialog;

	/**
	 * Taken from the "product_id" extra. It stays null if the activity was started without an
	 * intent, and it is sent unchanged to both web services and to every editor screen.
	 */
	private String productId;

	// Views
	private RelativeLayout backBtnBoxView;
	private TextView pageTitleView;
	private Button viewBtnView;
	private Button previewBtnView;
	private Button publishBtnView;

	private TextView step1View;
	private TextView step2View;
	private TextView step3View;
	private TextView step4View;
	private TextView step5View;

	private LinearLayout addPicBoxView;
	private ImageView guide0IconView;
	private ImageView addPicChkView;

	private FrameLayout step1BoxView;
	private TextView step1SubtitleView;
	private ImageView titleChkView;

	private FrameLayout step2BoxView;
	private TextView step2SubtitleView;
	private ImageView summaryChkView;

	private FrameLayout step3BoxView;
	private TextView step3SubtitleView;
	private ImageView priceChkView;

	private FrameLayout step4BoxView;
	private TextView step4SubtitleView;
	private ImageView locChkView;

	private RelativeLayout optionalBoxView;
	private RelativeLayout helpBoxView;

	/**
	 * respHandler receives the product-load reply and publishHandler the publish reply. Each is
	 * built as an anonymous handler in onCreate and fed by a worker thread.
	 */
	private Handler respHandler;
	private Handler publishHandler;

	/**
	 * Filled only by manageProduct from the loaded record. Until that reply arrives they are null,
	 * and tapping an editor box passes those nulls as extras.
	 */
	private String typeId;
	private String saleType;
	private String prepayPercent;
	private String provinceId;
	private String cityId;
	private String countyId;
	private String address1;
	private String address2;
	private String zip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_product);

		// Data
		Intent intent = getIntent();
		if (intent != null) {
			productId = intent.getStringExtra("product_id");
		}

		// View
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		viewBtnView = (Button) findViewById(R.id.viewBtn);
		viewBtnView.setOnClickListener(activityListener);
		previewBtnView = (Button) findViewById(R.id.previewBtn);
		previewBtnView.setOnClickListener(activityListener);
		publishBtnView = (Button) findViewById(R.id.publishBtn);
		publishBtnView.setOnClickListener(activityListener);

		step1View = (TextView) findViewById(R.id.step1);
		step2View = (TextView) findViewById(R.id.step2);
		step3View = (TextView) findViewById(R.id.step3);
		step4View = (TextView) findViewById(R.id.step4);
		step5View = (TextView) findViewById(R.id.step5);

		guide0IconView = (ImageView) findViewById(R.id.guide0Icon);

		addPicBoxView = (LinearLayout) findViewById(R.id.addPicBox);
		addPicBoxView.setOnClickListener(activityListener);
		addPicChkView = (ImageView) findViewById(R.id.addPicChk);

		step1BoxView = (FrameLayout) findViewById(R.id.step1Box);
		step1BoxView.setOnClickListener(activityListener);

		step1SubtitleView = (TextView) findViewById(R.id.step1Subtitle);
		titleChkView = (ImageView) findViewById(R.id.titleChk);

		step2BoxView = (FrameLayout) findViewById(R.id.step2Box);
		step2BoxView.setOnClickListener(activityListener);
		step2SubtitleView = (TextView) findViewById(R.id.step2Subtitle);
		summaryChkView = (ImageView) findViewById(R.id.summaryChk);

		step3BoxView = (FrameLayout) findViewById(R.id.step3Box);
		step3BoxView.setOnClickListener(activityListener);
		step3SubtitleView = (TextView) findViewById(R.id.step3Subtitle);
		priceChkView = (ImageView) findViewById(R.id.priceChk);

		step4BoxView = (FrameLayout) findViewById(R.id.step4Box);
		step4BoxView.setOnClickListener(activityListener);
		step4SubtitleView = (TextView) findViewById(R.id.step4Subtitle);
		locChkView = (ImageView) findViewById(R.id.locChk);
		optionalBoxView = (RelativeLayout) findViewById(R.id.optionalBox);
		optionalBoxView.setOnClickListener(activityListener);

		helpBoxView = (RelativeLayout) findViewById(R.id.helpBox);
		helpBoxView.setOnClickListener(activityListener);

		// Cancels the dialog first, so any reply, successful or not, dismisses it. Any exception,
		// including a malformed record that fails parsing in manageProduct, ends in the
		// DATA_UNLOADED toast.
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();

					int res = msg.what;
					Bundle bundle = msg.getData();
					// On success the whole bundle filled by MsgWrapper is handed to manageProduct,
					// which reads the item record and photo list from it.
					if (res == LesConst.YES) {
						manageProduct(bundle);
					} else {
						// Error text is checked in a fixed order. A 404 message wins, then a 500
						// message, and if neither is present a generic connection message is
						// shown.
						String errMsg404 = msg.getData().getString(LesConst.ERROR_404);
						if (!LesDealer.isNullOrEmpty(errMsg404)) {
							Toast.makeText(CompleteProductActivity.this, errMsg404, Toast.LENGTH_SHORT).show();
						} else {
							String errMsg500 = msg.getData().getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errMsg500)) {
								Toast.makeText(CompleteProductActivity.this, errMsg500, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(CompleteProductActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(CompleteProductActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// On success it shows the published toast and switches the layout through published().
		// Unlike respHandler, a server 500 message here is replaced by the saving_failed string
		// instead of being shown.
		publishHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();

					int res = msg.what;
					if (res == LesConst.YES) {
						Toast.makeText(CompleteProductActivity.this, getResources().getString(R.string.published), Toast.LENGTH_SHORT).show();
						published();
					} else {
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(CompleteProductActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(CompleteProductActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(CompleteProductActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			}
		};

		// UI Composition
		new PullThread().start();
		// The worker thread is already running at this point. This dialog is what respHandler
		// later cancels.
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}

	/**
	 * One listener serves every clickable view and branches on the view id. Each editor screen
	 * receives the product id plus only the stored values it needs, as string extras.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) {
				Intent myProductsActivity = new Intent(CompleteProductActivity.this, MyProductsActivity.class);
				startActivity(myProductsActivity);
			} else if (R.id.step1Box == v.getId()) {
				// The tag was set by manageProduct to the trimmed title. A tag that was never set
				// yields null, which is forwarded as is.
				String productTitle = (String) v.getTag();
				Bundle extras = new Bundle();
				extras.putString("type_id", typeId);
				extras.putString("product_id", productId);
				extras.putString("product_title", productTitle);
				Intent editProductTitleActivity = new Intent(CompleteProductActivity.this, EditProductTitleActivity.class);
				editProductTitleActivity.putExtras(extras);
				startActivity(editProductTitleActivity);
			} else if (R.id.step2Box == v.getId()) {
				String productSummary = (String) v.getTag();
				Bundle extras = new Bundle();
				extras.putString("type_id", typeId);
				extras.putString("product_id", productId);
				extras.putString("product_summary", productSummary);
				Intent editProductSummaryActivity = new Intent(CompleteProductActivity.this, EditProductSummaryActivity.class);
				editProductSummaryActivity.putExtras(extras);
				startActivity(editProductSummaryActivity);
			} else if (R.id.step3Box == v.getId()) {
				// The tag holds price, encoded unit name and unit code joined by VALUE_SP. It is
				// unset, so null, when the price was empty.
				String price = (String) v.getTag();
				Bundle extras = new Bundle();
				extras.putString("type_id", typeId);
				extras.putString("product_id", productId);
				extras.putString("price", price);
				Intent editProductPriceActivity = new Intent(CompleteProductActivity.this, EditProductPriceActivity.class);
				editProductPriceActivity.putExtras(extras);
				startActivity(editProductPriceActivity);
			} else if (R.id.step4Box == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("product_id", productId);
				extras.putString("province_id", provinceId);
				extras.putString("city_id", cityId);
				extras.putString("county_id", countyId);
				extras.putString("address1", address1);
				extras.putString("address2", address2);
				extras.putString("zip", zip);
				Intent editProductLocationActivity = new Intent(CompleteProductActivity.this, EditProductLocationActivity.class);
				editProductLocationActivity.putExtras(extras);
				startActivity(editProductLocationActivity);
			} else if (R.id.optionalBox == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("product_id", productId);
				extras.putString("type_id", typeId);
				extras.putString("sale_type", saleType);
				extras.putString("prepay_percent", prepayPercent);
				Intent editProductAddiInfoActivity = new Intent(CompleteProductActivity.this, EditProductAddiInfoActivity.class);
				editProductAddiInfoActivity.putExtras(extras);
				startActivity(editProductAddiInfoActivity);
			} else if (R.id.helpBox == v.getId()) {
				Intent contactUsActivity = new Intent(CompleteProductActivity.this, ContactUsActivity.class);
				startActivity(contactUsActivity);
			} else if (R.id.addPicBox == v.getId()) {
				// Photos need a city. When the city id converts to 0, a toast is shown and the
				// location editor opens with the same extras as the step4Box branch instead of the
				// photo editor.
				if (LesDealer.toLongValue(cityId) == 0) {
					Toast.makeText(CompleteProductActivity.this, "请先设置地址", Toast.LENGTH_SHORT).show();
					Bundle extras = new Bundle();
					extras.putString("product_id", productId);
					extras.putString("province_id", provinceId);
					extras.putString("city_id", cityId);
					extras.putString("county_id", countyId);
					extras.putString("address1", address1);
					extras.putString("address2", address2);
					extras.putString("zip", zip);
					Intent editProductLocationActivity = new Intent(CompleteProductActivity.this, EditProductLocationActivity.class);
					editProductLocationActivity.putExtras(extras);
					startActivity(editProductLocationActivity);
				} else {
					Bundle extras = new Bundle();
					extras.putString("product_id", productId);
					extras.putString("type_id", typeId);
					extras.putString("city_id", cityId);
					Intent editProductPhotoActivity = new Intent(CompleteProductActivity.this, EditProductPhotoActivity.class);
					editProductPhotoActivity.putExtras(extras);
					startActivity(editProductPhotoActivity);
				}
			} else if (R.id.viewBtn == v.getId() || R.id.previewBtn == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("pro_id", productId);
				Intent productActivity = new Intent(CompleteProductActivity.this, ProductActivity.class);
				productActivity.putExtras(extras);
				startActivity(productActivity);
			} else if (R.id.publishBtn == v.getId()) {
				publish();
			}
		}
	};

	/**
	 * Substitutes the text for the product type into the "@" placeholder of each of the four step
	 * subtitles. Nothing changes when typeId is null or empty.
	 */
	private void replaceTypeIdText(String typeId) {
		if (!LesDealer.isNullOrEmpty(typeId)) {
			String typeIdText = LesDealer.getProductTypeIdText(typeId);

			step1SubtitleView.setText(step1SubtitleView.getText().toString().replace("@", typeIdText));
			step2SubtitleView.setText(step2SubtitleView.getText().toString().replace("@", typeIdText));
			step3SubtitleView.setText(step3SubtitleView.getText().toString().replace("@", typeIdText));
			step4SubtitleView.setText(step4SubtitleView.getText().toString().replace("@", typeIdText));
		}
	}

	// Web Service Invocation
	class PullThread extends Thread {
		/**
		 * Runs off the main thread. The reply always reaches respHandler, even when pullData
		 * failed, so the loading dialog still gets cancelled.
		 */
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

	/**
	 * Fills msg in place from the ManageProductWS reply. A failure is only logged, leaving msg
	 * with whatever MsgWrapper had set before it.
	 */
	private void pullData(Message msg) {
		try {
			ManageProductWS manageProductWS = new ManageProductWS();
			final String res = manageProductWS.request(context, productId);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Parses the VALUE_SP-separated item record by fixed position. It reads indexes 1–5, 7–15 and
	 * 20, so a record with fewer than 21 fields throws, and the exception is caught by
	 * respHandler. Nothing happens when the item string is null or empty.
	 */
	private void manageProduct(Bundle bundle) {
		String itemInfo = bundle.getString(AppConst.ITEM);
		if (!LesDealer.isNullOrEmpty(itemInfo)) {
			// Counts the unfinished items among five checks: photo, title, summary, price and
			// city.
			int steps = 0;

			// Photo
			String proPhotos = bundle.getString("pro_photos");
			if (!LesDealer.isNullOrEmpty(proPhotos)) {
				// Each step indicator is coloured by the item before it. step1View reflects the
				// photo, step2View the title, and so on through step5View for the location.
				step1View.setBackgroundColor(getResources().getColor(R.color.mred));
				addPicChkView.setImageDrawable(getResources().getDrawable(R.drawable.box_white_ok));

				// The full photo list goes in the tag. Only its first OBJECT_SP entry is shown:
				// for "a.jpg" then "b.jpg" the icon loads WEBSITE_ROOT + "a.jpg".
				addPicBoxView.setTag(proPhotos);
				String itemPhoto = LesConst.WEBSITE_ROOT + proPhotos.split(LesConst.OBJECT_SP)[0];
				loadImage(guide0IconView, itemPhoto);
			} else {
				steps++;
			}

			String[] itemInfoArr = itemInfo.split(LesConst.VALUE_SP);

			//Product Title
			String productTitle = LesDealer.decodeUTF8(itemInfoArr[1]).trim();
			step1BoxView.setTag(productTitle);

			if (!LesDealer.isNullOrEmpty(productTitle)) {
				step2View.setBackgroundColor(getResources().getColor(R.color.mred));
				titleChkView.setImageDrawable(getResources().getDrawable(R.drawable.box_red_ok));
			} else {
				steps++;
			}

			//Product Summary
			String productSummary = LesDealer.recoverText(LesDealer.decodeUTF8(itemInfoArr[2]).trim(), "");
			step2BoxView.setTag(productSummary);

			if (!LesDealer.isNullOrEmpty(productSummary)) {
				step3View.setBackgroundColor(getResources().getColor(R.color.mred));
				summaryChkView.setImageDrawable(getResources().getDrawable(R.drawable.box_red_ok));
			} else {
				steps++;
			}

			//Price
			String price = itemInfoArr[3].trim();
			String unitName = LesDealer.decodeUTF8(itemInfoArr[4]).trim();
			String unitCode = LesDealer.decodeUTF8(itemInfoArr[5]).trim();

			if (!LesDealer.isNullOrEmpty(price)) {
				step4View.setBackgroundColor(getResources().getColor(R.color.mred));

				// The unit name is re-encoded because it was decoded above. This rebuilds the same
				// three-part string the price editor receives from step3Box.
				step3BoxView.setTag(price + LesConst.VALUE_SP + LesDealer.encodeUTF8(unitName) + LesConst.VALUE_SP + unitCode);
				priceChkView.setImageDrawable(getResources().getDrawable(R.drawable.box_red_ok));
			} else {
				steps++;
			}

			//Location
			typeId = itemInfoArr[7];
			replaceTypeIdText(typeId);

			saleType = itemInfoArr[8];

			prepayPercent = itemInfoArr[9];
			provinceId = itemInfoArr[10];
			cityId = itemInfoArr[11];
			countyId = itemInfoArr[12];
			address1 = LesDealer.decodeUTF8(itemInfoArr[13]).trim();
			address2 = LesDealer.decodeUTF8(itemInfoArr[14]).trim();
			zip = LesDealer.decodeUTF8(itemInfoArr[15]).trim();

			// Location completion is judged by the raw city id being non-empty. This differs from
			// the photo gate, which converts the id to a number.
			if (!LesDealer.isNullOrEmpty(cityId)) {
				step5View.setBackgroundColor(getResources().getColor(R.color.mred));
				locChkView.setImageDrawable(getResources().getDrawable(R.drawable.box_red_ok));
			} else {
				steps++;
			}

			// The publish button is made visible only when all five checks passed. Otherwise the
			// title shows the count: with photo and price missing, steps is 2 and "#" becomes "2".
			if (steps == 0) {
				pageTitleView.setText(getResources().getString(R.string.ready));
				publishBtnView.setVisibility(View.VISIBLE);
			} else {
				pageTitleView.setText(getResources().getString(R.string.n_steps_left).replace("#", steps + ""));
			}

			// An on-shelf flag equal to LesConst.YES switches straight to the published layout,
			// overriding the title and buttons set just above.
			int onShelf = LesDealer.toIntValue(itemInfoArr[20]);
			if (onShelf == LesConst.YES) {
				published();
			}
		}
	}

	/**
	 * Used both after a successful publish and for products already on shelf. It hides all five
	 * step indicators plus the preview and publish buttons, and shows the view button.
	 */
	private void published() {
		pageTitleView.setText(getResources().getString(R.string.product_managing_published));
		previewBtnView.setVisibility(View.GONE);
		publishBtnView.setVisibility(View.GONE);
		viewBtnView.setVisibility(View.VISIBLE);

		step1View.setVisibility(View.GONE);
		step2View.setVisibility(View.GONE);
		step3View.setVisibility(View.GONE);
		step4View.setVisibility(View.GONE);
		step5View.setVisibility(View.GONE);
	}

	/**
	 * The request and message wrapping run on a new thread and the result goes to publishHandler.
	 * The catch here only guards creating and starting the thread, not the request itself.
	 */
	private void publish() {
		try {
			new Thread() {
				@Override
				public void run() {
					PublishProductWS publishProductWS = new PublishProductWS();
					final String res = publishProductWS.request(context, productId);

					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					publishHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// This saving dialog replaces the field's earlier value, so publishHandler cancels this
		// one.
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}
}
