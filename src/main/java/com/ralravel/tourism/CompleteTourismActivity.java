/*
 * Shows the completion checklist for one tourism product, whose id arrives as the "product_id"
 * extra, and lets the owner open an editor for each part or publish the product. onCreate binds
 * the views, builds two handlers and starts PullThread, which calls ManageTourismWS off the main
 * thread and posts the wrapped reply to respHandler. manageProduct then marks each finished step,
 * counts the missing ones and stores the group, type and address fields that the click listener
 * later passes to the editors. Publishing runs PublishTourismWS on another thread and reports
 * through publishHandler, which switches the page to its published look. Both handlers close the
 * shared loadingDialog.
 */
package com.ralravel.tourism;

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
import com.ralravel.farmer.MyTourismListActivity;
import com.ralravel.webservice.endpoint.tourism.ManageTourismWS;
import com.ralravel.webservice.endpoint.tourism.PublishTourismWS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteTourismActivity extends ActivityBase {
	private final Context context = this;
	/**
	 * Window width and height, read in onCreate and used as the target size when the main product
	 * photo is loaded into guide0IconView.
	 */
	private int PHOTO_WIDTH_WINDOW = 0;
	private int PHOTO_HEIGHT_WINDOW = 0; 
	private TextView pageTitleView;
	private Button viewBtnView;
	private Button previewBtnView;
	private Button publishBtnView;
	private TextView step1View;
	private TextView step2View;
	private TextView step3View;
	private TextView step4View;
	private TextView step5View;
	private ImageView guide0IconView;
	private LinearLayout addPicBoxView;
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
	
	private RelativeLayout backBtnBoxView;
	
	/**
	 * productId comes from the launching intent. The other fields stay null until manageProduct
	 * has parsed a successful reply, and the click listener forwards them to the editors.
	 */
	private String productId;
	private String groupId;
	private String typeId;
	private String provinceId;
	private String cityId;
	private String countyId;
	private String address1;
	private String address2;
	private String zip;
	
	private Handler respHandler;
	private Handler publishHandler;
	/**
	 * Replaced each time a load or save starts, so the handlers cancel whichever dialog was shown
	 * last.
	 */
	public Dialog loadingDialog;

	/**
	 * One listener serves every clickable view in the layout and dispatches on the view id; each
	 * branch starts a different screen with the fields it needs.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener(){
		public void onClick(View v) {
			if(R.id.backBtnBox == v.getId()) {
				Intent myTourismListActivity = new Intent(CompleteTourismActivity.this, MyTourismListActivity.class);
				startActivity(myTourismListActivity);
			} else if(R.id.step1Box == v.getId()) {
				// The tag holds the decoded title that manageProduct stored, so the title editor
				// opens prefilled; before the reply arrives the tag is null.
				String productTitle = (String) v.getTag();
				Bundle extras = new Bundle();
				extras.putString("group_id", groupId); 
				extras.putString("product_id", productId); 
				extras.putString("product_title", productTitle);
				Intent editProductTitleActivity = new Intent(CompleteTourismActivity.this, EditTourismTitleActivity.class);
				editProductTitleActivity.putExtras(extras);
				startActivity(editProductTitleActivity);
			} else if(R.id.step2Box == v.getId()) {
				String productSummary = (String) v.getTag();				
				Bundle extras = new Bundle();
				extras.putString("group_id", groupId); 
				extras.putString("product_id", productId); 
				extras.putString("product_summary", productSummary);
				Intent editProductSummaryActivity = new Intent(CompleteTourismActivity.this, EditTourismSummaryActivity.class);
				editProductSummaryActivity.putExtras(extras);				
				startActivity(editProductSummaryActivity);
			} else if(R.id.step3Box == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("product_id", productId);				
				Intent editProductPriceActivity = new Intent(CompleteTourismActivity.this, EditTourismPriceActivity.class);
				editProductPriceActivity.putExtras(extras);	
				startActivity(editProductPriceActivity);				
			} else if(R.id.step4Box == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("product_id", productId); 
				extras.putString("province_id", provinceId); 
				extras.putString("city_id", cityId); 
				extras.putString("county_id", countyId); 
				extras.putString("address1", address1); 
				extras.putString("address2", address2); 
				extras.putString("zip", zip);
				Intent editProductLocationActivity = new Intent(CompleteTourismActivity.this, EditTourismLocationActivity.class);
				editProductLocationActivity.putExtras(extras);				
				startActivity(editProductLocationActivity);				
			} else if(R.id.optionalBox == v.getId()) {		
				Bundle extras = new Bundle();
				extras.putString("product_id", productId);
				extras.putString("type_id", typeId);
				extras.putString("group_id", groupId);
				Intent editProductAddiInfoActivity = new Intent(CompleteTourismActivity.this, EditTourismAddiInfoActivity.class);
				editProductAddiInfoActivity.putExtras(extras);					
				startActivity(editProductAddiInfoActivity);
			} else if(R.id.helpBox == v.getId()) {
				Intent contactUsActivity = new Intent(CompleteTourismActivity.this, ContactUsActivity.class);
				startActivity(contactUsActivity);
			} else if(R.id.addPicBox == v.getId()) {
				//判断cityId有否设置
				if(LesDealer.toLongValue(cityId) == 0) {
					// A cityId whose long value is 0 means no city is set yet. Photos need a city,
					// so the user is sent straight to the location editor with the current address
					// fields instead.
					Toast.makeText(CompleteTourismActivity.this, "请先设置地址", Toast.LENGTH_SHORT).show();
					//调用本地址编辑界面
					Bundle extras = new Bundle();
					extras.putString("product_id", productId); 
					extras.putString("province_id", provinceId); 
					extras.putString("city_id", cityId); 
					extras.putString("county_id", countyId); 
					extras.putString("address1", address1); 
					extras.putString("address2", address2); 
					extras.putString("zip", zip);
					Intent editProductLocationActivity = new Intent(CompleteTourismActivity.this, EditTourismLocationActivity.class);
					editProductLocationActivity.putExtras(extras);				
					startActivity(editProductLocationActivity);	
				} else {
					//非得cityId是不可以设置图片。
					Bundle extras = new Bundle();		
					// The photo editor also receives city_id, which the check above has already
					// found to be non-zero.
					extras.putString("product_id", productId); 
					extras.putString("group_id", groupId); 
					extras.putString("city_id", cityId);					
					Intent editProductPhotoActivity = new Intent(CompleteTourismActivity.this, EditTourismPhotoActivity.class);
					editProductPhotoActivity.putExtras(extras);
					startActivity(editProductPhotoActivity);				
				}
			} else if(R.id.viewBtn == v.getId() || R.id.previewBtn == v.getId()) {
				// View and preview both open the same product page, and that page takes the id
				// under "pro_id", not "product_id".
				Bundle extras = new Bundle();
				extras.putString("pro_id", productId);				
				Intent productActivity = new Intent(CompleteTourismActivity.this, TourismActivity.class);
				productActivity.putExtras(extras);				
				startActivity(productActivity);
			} else if(R.id.publishBtn == v.getId()) {
				//publish
				publish();
			} 
		}};		

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_tourism);
		
		PHOTO_WIDTH_WINDOW = LesDealer.getWindowWidth(this);
		PHOTO_HEIGHT_WINDOW = LesDealer.getWindowHeight(this);
		
		//获取传递过来的产品号
		Intent intent = getIntent();		
		// If the extra is missing, productId stays null and is still passed to the web service
		// request.
		if(intent != null) {			
			productId = intent.getStringExtra("product_id");
		}
		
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
		
		// The handler is built in onCreate on the main thread, so handleMessage runs there and may
		// touch views. It is assigned before PullThread starts because that thread posts to it.
		respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					// The dialog is cancelled first so it closes on success, on error and when an
					// exception is thrown below.
					loadingDialog.cancel();
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						manageProduct(bundle);
					} else {
						// Error text is chosen in order: the ERROR_404 message, then the ERROR_500
						// message, then the generic connection message when neither is set.
						String errMsg404 = msg.getData().getString(LesConst.ERROR_404);
						if (!LesDealer.isNullOrEmpty(errMsg404)) {
							Toast.makeText(CompleteTourismActivity.this, errMsg404, Toast.LENGTH_SHORT).show();
						} else {
							String errMsg500 = msg.getData().getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errMsg500)) {
								Toast.makeText(CompleteTourismActivity.this, errMsg500, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(CompleteTourismActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
						}
					}
					
				} catch(Exception ex) {
					// Any exception while filling the page ends here, for example a reply with too
					// few fields for the indexes read in manageProduct.
					Toast.makeText(CompleteTourismActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};		

		publishHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					
					int res = msg.what;
					if (res == LesConst.YES) {
						// On success the page switches at once to its published look, without
						// reloading the product.
						Toast.makeText(CompleteTourismActivity.this, getResources().getString(R.string.published), Toast.LENGTH_SHORT).show();
						published();
					} else {
						// Only ERROR_500 is checked here. When it is present a generic
						// saving-failed text is shown rather than the server message.
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(CompleteTourismActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(CompleteTourismActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}				
					}				
				} catch(Exception ex) {
					Toast.makeText(CompleteTourismActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			}
		};		
		new PullThread().start();
		
		//显示装载条。
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();		
	}
	
	/**
	 * Each subtitle holds an "@" placeholder that is replaced by the text for this group id. After
	 * the first call the placeholder is gone, so later calls find nothing to replace unless the
	 * group text itself contains "@".
	 */
	private void replaceGroupIdText(String groupId) {
		String groupIdText = LesDealer.getTourismGroupText(LesDealer.toIntValue(groupId));
		
		step1SubtitleView.setText(step1SubtitleView.getText().toString().replace("@", groupIdText));
		step2SubtitleView.setText(step2SubtitleView.getText().toString().replace("@", groupIdText));
		step3SubtitleView.setText(step3SubtitleView.getText().toString().replace("@", groupIdText));
		step4SubtitleView.setText(step4SubtitleView.getText().toString().replace("@", groupIdText));		
	}
	
	/**
	 * Runs on PullThread. If the request or wrapping throws, the trace is printed and msg is still
	 * sent unwrapped, so respHandler still runs and closes the dialog.
	 */
	private void pullData(Message msg) {
		try{
			ManageTourismWS manageTourismWS = new ManageTourismWS();
			String res = manageTourismWS.request(context, productId);
			MsgWrapper.wrap(res, msg);
		}catch(Exception ex){
			ex.printStackTrace();
		}		
	}
	
	/**
	 * Does nothing when the ITEM entry is null or empty. The page then keeps its initial state,
	 * and the dialog has already been closed by the handler.
	 */
	private void manageProduct(Bundle bundle) {
		String itemInfo = bundle.getString(AppConst.ITEM);
		if (!LesDealer.isNullOrEmpty(itemInfo)) {	
			// Counts the missing parts among five checks: photos, title, summary, prices and
			// location. For example, with no photos and no prices steps ends at 2, and the title
			// reads n_steps_left with "#" replaced by "2".
			int steps = 0;
			// pro_photos
			String proPhotos = bundle.getString("pro_photos");
			// The step indicators are offset by one from the boxes: step1View marks photos,
			// step2View the title, and so on up to step5View for the location. The photo list is
			// also kept as the tag on the photo box.
			if(!LesDealer.isNullOrEmpty(proPhotos)) {
				step1View.setBackgroundColor(getResources().getColor(R.color.mred));
				addPicChkView.setImageDrawable(getResources().getDrawable(R.drawable.box_white_ok));				
				addPicBoxView.setTag(proPhotos);
				
				//显示主图片
				String itemPhoto = LesConst.WEBSITE_ROOT + proPhotos.split(LesConst.OBJECT_SP)[0];
				// The main image is the first entry of the OBJECT_SP-separated photo list,
				// prefixed with WEBSITE_ROOT.
				loadZoomedImage(guide0IconView, itemPhoto, PHOTO_WIDTH_WINDOW, PHOTO_HEIGHT_WINDOW);				
			} else {
				steps++;
			}

			// item_title, item_summary, pro_id, pro_group_id, pro_type_id, pro_province_id, pro_city_id, pro_county_id, pro_address1, pro_address2, pro_zip
			String[] itemInfoArr = itemInfo.split(LesConst.VALUE_SP);
			
			// The VALUE_SP-separated item string is read by fixed position: 1 title, 2 summary, 7
			// to 11 group, type, province, city and county, 12 to 14 address lines and zip, 19
			// on-shelf flag, 20 prices. It must split into at least 21 parts.
			String productTitle = LesDealer.decodeUTF8(itemInfoArr[1]).trim();
			step1BoxView.setTag(productTitle);
			if(!LesDealer.isNullOrEmpty(productTitle)) {
				step2View.setBackgroundColor(getResources().getColor(R.color.mred));
				titleChkView.setImageDrawable(getResources().getDrawable(R.drawable.box_red_ok));
			} else {
				steps++;
			}
			
			// The summary is stored as the box tag even when empty, so the summary editor always
			// receives the current value.
			String productSummary = LesDealer.recoverText(LesDealer.decodeUTF8(itemInfoArr[2]).trim(), "");
			step2BoxView.setTag(productSummary);
			if(!LesDealer.isNullOrEmpty(productSummary)) {
				step3View.setBackgroundColor(getResources().getColor(R.color.mred));
				summaryChkView.setImageDrawable(getResources().getDrawable(R.drawable.box_red_ok));				
			} else {
				steps++;
			}
			
			//item_activity_prices
			String activityPrice = itemInfoArr[20].trim();
			if(!LesDealer.isNullOrEmpty(activityPrice)) {
				try {
					int priceSize = 0;
					
					// Every key of the prices object counts: an array value adds its length and
					// any other value adds one. So {"a":[x,y],"b":z} gives 3, while an empty
					// object gives 0 and counts as a missing step.
					JSONObject activityPricesObj = new JSONObject(LesDealer.decodeUTF8(activityPrice));
					JSONArray namesArr = activityPricesObj.names();
					int len = namesArr == null ? 0 : namesArr.length();
					if(namesArr != null && len > 0) {
						for(int i = 0; i < len; i ++) {
							String name = (String) namesArr.get(i);
							Object priceObj = activityPricesObj.get(name);
							
							if(priceObj instanceof JSONArray){
								priceSize += ((JSONArray) priceObj).length();
							} else {
								priceSize ++;							
							}
						}
					}
					if(priceSize == 0) {
						steps++;
					}
					if(priceSize > 0) {
						step4View.setBackgroundColor(getResources().getColor(R.color.mred));
						priceChkView.setImageDrawable(getResources().getDrawable(R.drawable.box_red_ok));	
					}				
				} catch (JSONException e) {
					steps++;
					//如果没有可以忽略。
					Toast.makeText(CompleteTourismActivity.this, getResources().getString(R.string.prices_unloaded), Toast.LENGTH_SHORT).show();					
				}				
			} else {
				steps++;
			}
			
			//pro_group_id
			groupId = itemInfoArr[7];
			// groupId is stored in the field before the subtitles are rewritten, and the editors
			// opened later read it from there.
			replaceGroupIdText(groupId);
			
			//pro_type_id
			typeId = itemInfoArr[8];

			//pro_province_id, pro_city_id, pro_county_id
			provinceId = itemInfoArr[9];
			// Ids are kept as raw strings. The photo box tests cityId through its long value,
			// while the location check below only tests it for emptiness.
			cityId = itemInfoArr[10];
			countyId = itemInfoArr[11];
			
			// pro_address1, pro_address2, pro_zip
			address1 = LesDealer.decodeUTF8(itemInfoArr[12]).trim();
			address2 = LesDealer.decodeUTF8(itemInfoArr[13]).trim();
			zip = LesDealer.decodeUTF8(itemInfoArr[14]).trim();
			// The location counts as complete only with a non-empty city id, first address line
			// and zip. The second address line and the county are not required.
			if(!LesDealer.isNullOrEmpty(cityId) && !LesDealer.isNullOrEmpty(address1) && !LesDealer.isNullOrEmpty(zip)) {
				step5View.setBackgroundColor(getResources().getColor(R.color.mred));
				locChkView.setImageDrawable(getResources().getDrawable(R.drawable.box_red_ok));
			} else {
				steps++;
			}
		
			// The publish button appears only when all five parts are present.
			if(steps == 0) {
				//显示发布按钮
				pageTitleView.setText(getResources().getString(R.string.ready));	
				publishBtnView.setVisibility(View.VISIBLE);
			} else {
				pageTitleView.setText(getResources().getString(R.string.n_steps_left).replace("#", "" + steps));
			}
			
			//pro_onshelf
			int onShelf = LesDealer.toIntValue(itemInfoArr[19]);
			// The on-shelf check comes after the step title is set, so published() overrides that
			// title for a product already on sale.
			if(onShelf == LesConst.YES) {
				published();
			}
		}		
	}
	
	/**
	 * Switches to the published look: the title changes, preview and publish are hidden, view is
	 * shown and all five step indicators disappear.
	 */
	private void published() {
		pageTitleView.setText(getResources().getString(R.string.tourism_managing_published));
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
	 * The request runs on a new thread and its reply goes to publishHandler. The saving dialog is
	 * created and shown on the calling thread.
	 */
	private void publish() {
		try{
			new Thread(){ 
				public void run() { 
					PublishTourismWS publishTourismWS = new PublishTourismWS();
					String res = publishTourismWS.request(context, productId);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					// publishHandler was created on the main thread, so the reply is handled
					// there.
					publishHandler.sendMessage(msg);
				} 
			}.start();			
		}catch(Exception ex){
			ex.printStackTrace();
		}		
	
		//显示装载条。
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}
		
	/**
	 * Fetches the product once per onCreate and hands the filled message to respHandler.
	 */
	class PullThread extends Thread {
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}		
	}
	
}
