/*
 * Runs the second checkout screen. It collects receiver, region, payment and address details and
 * passes them on as a DeliveryItem to CheckoutPrepayActivity. onCreate starts a background request
 * with the cart strings from the intent. The UI handler for that request fills the three linked
 * region spinners and the fields of the latest saved address. Province and city selections fetch
 * the next level of regions on worker threads, whose handlers rebuild the lower spinners. A popup
 * of saved addresses lets the user load another address the same way.
 */
package com.ralravel.checkout;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.KvObj;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.box.CommonDialog;
import com.ralravel.state.DeliveryItem;
import com.ralravel.webservice.endpoint.GlobalCitiesWS;
import com.ralravel.webservice.endpoint.GlobalCountiesWS;
import com.ralravel.webservice.endpoint.checkout.CheckoutStep2WS;
import com.ralravel.webservice.endpoint.profile.MyDeliveryAddrsWS;
import com.ralravel.webservice.endpoint.profile.ShowDeliveryAddrWS;

public class CheckoutStep2Activity extends ActivityBase {
	
	/**
	 * Kept so the anonymous threads and listeners can pass the activity wherever a Context is
	 * needed.
	 */
	private final Context context = this;
	
	/**
	 * One handler per background request. Each worker thread wraps its web-service result into a
	 * Message and sends it to the matching handler, which updates the views.
	 */
	private Handler respHandler;
	private Handler cityLocHandler;
	private Handler countyLocHandler;
	private Handler deliAddrOptionsHandler;
	private Handler pickDeliAddrHandler;
	
	/**
	 * Comma-free cart data taken as strings from the launching intent and forwarded unchanged to
	 * CheckoutStep2WS.
	 */
	private String proIds;
	private String prices;
	private String qunits;
	private String quantities;
	/**
	 * Starts at 0 as a long field default. It is overwritten from the latest or the picked saved
	 * address, sent with the checkout request, and copied into the DeliveryItem on submit.
	 */
	private long deliveryAddressId;
	
	private RelativeLayout backBtnBoxView;
	private TextView pickDeliveryAddrView;	
	private ScrollView scrollBoxView;	
	private EditText receiverNameView;
	private EditText receiverPhoneView;
	private Spinner payWayOptsView;
	private Spinner deliveryAddrOpts1View;	
	private Spinner deliveryAddrOpts2View;	
	private Spinner deliveryAddrOpts3View;
	private EditText deliveryAddrDetailView;
	private EditText deliveryNoteView;	
	private TextView cartTQView;
	private TextView cartTAView;
	private TextView submitOrderBtnView;
	
	public Dialog loadingDialog;
	
	private CommonDialog delAddrsDialogView;
	
	/**
	 * Both listeners start with init set to true, so each ignores its first selection callback.
	 */
	private SpinnerSelectedListener provLocSpinner 
		= new SpinnerSelectedListener("prov", true);
	private SpinnerSelectedListener cityLocSpinner 
		= new SpinnerSelectedListener("city", true);	
    
    /**
     * Region ids chosen by the server in the last response. They preselect entries whenever a
     * region spinner is rebuilt, including the city and county rebuilds that follow a province
     * change.
     */
    private String provPicked = null;
    private String cityIdPicked = null;	
	private String countyIdPicked = null;
	
	private View.OnClickListener activityListener = new View.OnClickListener() {

		public void onClick(View v) {
			//////////////////////////////////////////////
			//click back button
			//////////////////////////////////////////////			
			if (R.id.backBtnBox == v.getId()) {
				back();
			} 			
			//////////////////////////////////////////////
			//click submit order button
			//////////////////////////////////////////////
			else if (R.id.submitOrderBtn == v.getId()) {				
				// Validation runs in a fixed order: name, phone, province, city, county, payment
				// way, then detail address. The first failure shows a toast and stops the submit,
				// and only the text fields get focus back.
				String receiverName 
					= receiverNameView.getText().toString().trim();
				
				if ("".equals(receiverName)) {
					Toast.makeText(CheckoutStep2Activity.this
						, "\u8bf7\u586b\u5199\u6536\u8d27\u4eba\u59d3\u540d", Toast.LENGTH_SHORT)
						.show();
					receiverNameView.requestFocus();
					
					return;
				}
				
				String receiverPhone 
					= receiverPhoneView.getText().toString().trim();
				
				if ("".equals(receiverPhone)) {
					Toast.makeText(CheckoutStep2Activity.this
						, "\u8bf7\u586b\u5199\u8054\u7cfb\u7535\u8bdd", Toast.LENGTH_SHORT)
						.show();
					receiverPhoneView.requestFocus();
					
					return;
				}			
				
				// Each region spinner's first entry is the placeholder whose value is "0", so a
				// "0" value means no real region was chosen.
				KvObj deliveryAddrOpts1Obj = (KvObj)deliveryAddrOpts1View
					.getSelectedItem();
				
				String deliveryAddrOpts1 = deliveryAddrOpts1Obj.getValue();
				
				if ("0".equals(deliveryAddrOpts1)) {
					Toast.makeText(CheckoutStep2Activity.this
						, "\u8bf7\u9009\u62e9\u7701\u4efd", Toast.LENGTH_SHORT)
						.show();					
					return;
				}
				
				KvObj deliveryAddrOpts2Obj = (KvObj)deliveryAddrOpts2View
					.getSelectedItem();
				
				String deliveryAddrOpts2 = deliveryAddrOpts2Obj.getValue();
				
				if ("0".equals(deliveryAddrOpts2)) {
					Toast.makeText(CheckoutStep2Activity.this
						, "\u8bf7\u9009\u62e9\u57ce\u5e02", Toast.LENGTH_SHORT)
						.show();					
					return;
				}
				
				KvObj deliveryAddrOpts3Obj = (KvObj)deliveryAddrOpts3View
					.getSelectedItem();
				
				String deliveryAddrOpts3 = deliveryAddrOpts3Obj.getValue();
				
				if ("0".equals(deliveryAddrOpts3)) {
					Toast.makeText(CheckoutStep2Activity.this
						, "\u8bf7\u9009\u62e9\u5730\u533a", Toast.LENGTH_SHORT)
						.show();					
					return;
				}
				
				KvObj payWayOptsObj = (KvObj)payWayOptsView
					.getSelectedItem();
				
				String payWayOpts = payWayOptsObj.getValue();
				
				// The payment check rejects the value "-1". Any other selected value is accepted
				// as the payment way.
				if ("-1".equals(payWayOpts)) {
					Toast.makeText(CheckoutStep2Activity.this
						, "\u8bf7\u9009\u62e9\u4ed8\u6b3e\u65b9\u5f0f", Toast.LENGTH_SHORT)
						.show();
					
					return;
				}
				
				String deliveryAddrDetail = deliveryAddrDetailView
					.getText().toString().trim();
				
				if ("".equals(deliveryAddrDetail)) {
					Toast.makeText(CheckoutStep2Activity.this
						, "\u8bf7\u586b\u5199\u8be6\u7ec6\u5730\u5740", Toast.LENGTH_SHORT)
						.show();
					deliveryAddrDetailView.requestFocus();
					
					return;
				}				
				
				String deliveryNote = deliveryNoteView.getText().toString().trim();
				
		        // The deliver time option is fixed to LesConst.OTHER with an empty other-time, and
		        // the deliver way is fixed to LesConst.DELIVERY. Only the form values vary.
		        DeliveryItem deliveryItem = new DeliveryItem();
		        deliveryItem.setAddress(deliveryAddrDetail);
		        deliveryItem.setProvinceId(deliveryAddrOpts1);
		        deliveryItem.setCityId(deliveryAddrOpts2);
		        deliveryItem.setConsignee(receiverName);
		        deliveryItem.setCountyId(deliveryAddrOpts3);
		        deliveryItem.setDeliverTimeOption(String.valueOf(LesConst.OTHER));
		        deliveryItem.setDeliverWay(String.valueOf(LesConst.DELIVERY));
		        deliveryItem.setDeliveryAddressId(String.valueOf(deliveryAddressId));
		        deliveryItem.setNote(deliveryNote);
		        deliveryItem.setOtherDeliverTime("");
		        deliveryItem.setPayWay(payWayOpts);
		        deliveryItem.setPhone(receiverPhone);	        
		        
		        // The new intent carries no extras. The delivery details for the next step are
		        // left in deliveryItemSaved.
		        deliveryItemSaved = deliveryItem;
		        
				Intent checkoutPrepayActivity 
					= new Intent(CheckoutStep2Activity.this
						, CheckoutPrepayActivity.class);
				startActivity(checkoutPrepayActivity);
			}
			//////////////////////////////////////////////
			//click pick delivery address button
			//////////////////////////////////////////////
			else if (R.id.pickDeliveryAddr == v.getId()) {
				// The popup is built once and then reused. If it was never built, or the address
				// list came back empty, the list is fetched again.
				if (delAddrsDialogView != null) {
					delAddrsDialogView.show();
					
					LinearLayout delAddrsBox 
						= (LinearLayout)delAddrsDialogView.findViewById(R.id.popupList);
					
					int delAddrsSize = delAddrsBox.getChildCount();
					
					// Every toggle is unchecked before use, so checking any entry, even the one
					// chosen last time, fires toggleListener again.
					for (int i = 0; i < delAddrsSize; i++) {
						ToggleButton deliveryAddrChkView 
							= (ToggleButton)delAddrsBox.getChildAt(i).findViewById(R.id.deliveryAddrChk);
						deliveryAddrChkView.setChecked(false);
					}
				}
				else {
					// The popup is built and shown by parseDelivAddrsData when the list arrives.
					pullDeliveryAddrs();
				}
			}
		}
	};
	
	private CompoundButton.OnCheckedChangeListener toggleListener 
		= new CompoundButton.OnCheckedChangeListener() {

		// Only a change to checked acts. The unchecking done when the popup reopens reaches here
		// with chk false and is ignored.
		public void onCheckedChanged(CompoundButton v, boolean chk) {
			if (chk == true) {
				delAddrsDialogView.cancel();
					
				// The tag holds the address id that parseDelivAddrsData stored from the first
				// field of each record.
				String delAddrId = v.getTag().toString();
				pullDeliveryAddr(delAddrId);
			}
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Launching intent, view wiring and all handlers are set up here. The checkout data
        // request starts before the handlers for region and address lookups are assigned; those
        // lookups are only triggered later by user actions.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_step2);
        
        //get parameters
        Intent intent = this.getIntent();
        // Each extra passes through LesDealer.toStringValue with null as the fallback. Without an
        // intent, all four stay null and are sent that way.
        if (intent != null) {
        	proIds = LesDealer.toStringValue(intent.getStringExtra("pro_ids"), null);
        	prices = LesDealer.toStringValue(intent.getStringExtra("prices"), null);
        	qunits = LesDealer.toStringValue(intent.getStringExtra("qunits"), null);
        	quantities = LesDealer.toStringValue(intent.getStringExtra("quantities"), null);        	
        }        
        
        backBtnBoxView = (RelativeLayout)findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);
        
        pickDeliveryAddrView = (TextView)findViewById(R.id.pickDeliveryAddr);
        pickDeliveryAddrView.setOnClickListener(activityListener);
        
        scrollBoxView = (ScrollView)findViewById(R.id.scrollBox);
        
        receiverNameView = (EditText)findViewById(R.id.receiverName);
        
        receiverPhoneView = (EditText)findViewById(R.id.receiverPhone);
        
        payWayOptsView = (Spinner)findViewById(R.id.payWayOpts);
        
        // The keys become the KvObj values read at submit, and optValues are the matching display
        // texts, paired by index.
        String[] optKeys = {String.valueOf(LesConst.PICK_ONE)
        	, String.valueOf(LesConst.PAY_ONLINE)};
        
        String[] optValues = {"\u9009\u62e9\u4ed8\u6b3e\u65b9\u5f0f", "\u5728\u7ebf\u652f\u4ed8"};
        
        KvObj deliveryOptsData[] = new KvObj[optKeys.length];
        for (int i = 0; i < optKeys.length; i++) {
        	KvObj kv = new KvObj(optValues[i], optKeys[i]);
        	deliveryOptsData[i] = kv;
        }
        
        ArrayAdapter<KvObj> adapter 
        	= new ArrayAdapter<KvObj>(this, R.layout.spinner_item, deliveryOptsData);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        payWayOptsView.setAdapter(adapter);
        // Index 1 is the PAY_ONLINE entry, so online payment is preselected instead of the prompt
        // entry.
        payWayOptsView.setSelection(1);
        
        deliveryAddrOpts1View = (Spinner)findViewById(R.id.deliveryAddrOpts1);
        // The tags mirror the locTag each listener was built with.
        deliveryAddrOpts1View.setTag("prov");
        deliveryAddrOpts1View.setOnItemSelectedListener(provLocSpinner);
        
        deliveryAddrOpts2View = (Spinner)findViewById(R.id.deliveryAddrOpts2);
        deliveryAddrOpts2View.setTag("city");
        deliveryAddrOpts2View.setOnItemSelectedListener(cityLocSpinner);
        
        deliveryAddrOpts3View = (Spinner)findViewById(R.id.deliveryAddrOpts3);
        
        deliveryAddrDetailView = (EditText)findViewById(R.id.deliveryAddrDetail);
        
        deliveryNoteView = (EditText)findViewById(R.id.deliveryNote);
        
        cartTQView = (TextView)findViewById(R.id.cartTQ);	
        
        cartTAView = (TextView)findViewById(R.id.cartTA);
        
        submitOrderBtnView = (TextView)findViewById(R.id.submitOrderBtn);
        submitOrderBtnView.setOnClickListener(activityListener);
        
        // Handles the first checkout response. It runs on the UI thread and calls
        // loadingDialog.cancel(), which relies on the dialog assigned at the end of onCreate.
        respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					
					// The form is made visible as soon as this response arrives, whatever its
					// result.
					scrollBoxView.setVisibility(View.VISIBLE);
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					if (res == LesConst.YES) {
						setSpinnerOptions(bundle);						
						
						// The latest address is one VALUE_SP-separated record. Field 0 is the id,
						// fields 1 to 3 are name, phone and detail address, each passed through
						// decodeUTF8. A missing or empty record leaves the fields blank and the id
						// at 0.
						String delAddrLatest = bundle.getString("del_addr_latest");
						if (!LesDealer.isNullOrEmpty(delAddrLatest)) {
							String[] delAddrInfo = delAddrLatest.split(LesConst.VALUE_SP);
							deliveryAddressId = LesDealer.toLongValue(delAddrInfo[0]);
							receiverNameView.setText(LesDealer.decodeUTF8(delAddrInfo[1]));
							receiverPhoneView.setText(LesDealer.decodeUTF8(delAddrInfo[2]));
							deliveryAddrDetailView.setText(LesDealer.decodeUTF8(delAddrInfo[3]));
						}
						
						// A missing or non-numeric size counts as 0. The pick button is shown only
						// when there are two or more saved addresses, since one address is already
						// filled in.
						int delAddrSize = LesDealer.toIntValue(bundle.getString("del_addr_list_size"), 0);
						if (delAddrSize > 1) {
							pickDeliveryAddrView.setVisibility(View.VISIBLE);
						}						
						
						String tq = bundle.getString("i_c");	
						// The returned count and amount are appended to the text the views already
						// hold, so each reads as its existing label followed by the value.
						cartTQView.setText(cartTQView.getText() + tq);
						
						String ta = bundle.getString("t_a");
						cartTAView.setText(cartTAView.getText() + ta);				
					}
					else {
						// A non-empty LOGGED_IN entry in a failed response opens the login popup.
						// Otherwise, the server's error message or the generic DATA_UNLOADED text
						// is toasted.
						String loginMsg = msg.getData().getString(LesConst.LOGGED_IN);
						//not logged in
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow();
						}					
						else {
							String errMsg = msg.getData().getString(LesConst.ERROR_MSG);
							if (!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(CheckoutStep2Activity.this, errMsg
									, Toast.LENGTH_SHORT).show();
							}
							else {
								Toast.makeText(CheckoutStep2Activity.this, LesConst.DATA_UNLOADED
									, Toast.LENGTH_SHORT).show();							
							}
						}
					}
				}
				catch (Exception ex) {
					
				}
			}
        };
        
        // The result is delivered to respHandler, so no view is touched from this thread.
        new PullThread().start();
        
        // Handles the city list after a province change. City and county are both reset to their
        // placeholder, then the city spinner is refilled, with cityIdPicked preselected when it is
        // in the list.
        cityLocHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;					
					Bundle bundle = msg.getData();
					
					if (res == LesConst.YES) {
						String cityInfo = bundle.getString("cities");
						KvObj kvObj = new KvObj("\u9009\u62e9\u57ce\u5e02", "0");
						
						// The reset first clears any city list from the earlier province. If the
						// new city list is empty, parseLocSelData leaves only the placeholder.
						resetLocSelData(deliveryAddrOpts2View, kvObj);
						
						parseLocSelData(cityInfo, cityIdPicked
							, deliveryAddrOpts2View, kvObj);
						
						KvObj kvObj1 = new KvObj("\u9009\u62e9\u5730\u533a", "0");
						
						resetLocSelData(deliveryAddrOpts3View, kvObj1);
					}
					else {
						Toast.makeText(CheckoutStep2Activity.this, LesConst.DATA_UNLOADED
							, Toast.LENGTH_SHORT).show();						
					}
				}
				catch (Exception ex) {					
					Toast.makeText(CheckoutStep2Activity.this, LesConst.DATA_UNLOADED
						, Toast.LENGTH_SHORT).show();
				}
			}   	
        };
        
        // Fills the county spinner for the chosen city, preselecting countyIdPicked when it
        // matches. An empty list leaves the spinner as it was, holding only the placeholder set by
        // the city step.
        countyLocHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;					
					Bundle bundle = msg.getData();
					
					if (res == LesConst.YES) {
						String cityInfo = bundle.getString("counties");						
						KvObj kvObj = new KvObj("\u9009\u62e9\u5730\u533a", "0");
						
						parseLocSelData(cityInfo, countyIdPicked
							, deliveryAddrOpts3View, kvObj);
					}
					else {
						Toast.makeText(CheckoutStep2Activity.this, LesConst.DATA_UNLOADED
							, Toast.LENGTH_SHORT).show();						
					}
				}
				catch (Exception ex) {					
					Toast.makeText(CheckoutStep2Activity.this, LesConst.DATA_UNLOADED
						, Toast.LENGTH_SHORT).show();
				}
			}
        };
        
        // Turns the saved-address list into the popup built by parseDelivAddrsData. Failures only
        // toast.
        deliAddrOptionsHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {						
						String delAddrsInfo = bundle.getString("del_addr_list");
						parseDelivAddrsData(delAddrsInfo);	
					}
					else {
						Toast.makeText(CheckoutStep2Activity.this, LesConst.DATA_UNLOADED
							, Toast.LENGTH_SHORT).show();						
					}
				}
				catch (Exception ex) {
					Toast.makeText(CheckoutStep2Activity.this, LesConst.DATA_UNLOADED
						, Toast.LENGTH_SHORT).show();
				}
			}      	
        };
        
        // Loads one picked address. The loading dialog is cancelled before the try, so it closes
        // even when the response cannot be parsed.
        pickDeliAddrHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				loadingDialog.cancel();
				
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {						
						// Only the province spinner is rebuilt here. When it reports its new
						// selection, the province listener fetches cities; cityLocHandler then
						// selects cityIdPicked, whose city selection fetches counties, and
						// countyLocHandler selects countyIdPicked.
						setPickedSpinnerOptions(bundle);
						
						String delAddrPicked = bundle.getString("del_addr");
						
						// The record has the same layout as del_addr_latest: id, then name, phone
						// and detail address.
						String[] delAddrInfo = delAddrPicked.split(LesConst.VALUE_SP);
						deliveryAddressId = LesDealer.toLongValue(delAddrInfo[0]);
						receiverNameView.setText(LesDealer.decodeUTF8(delAddrInfo[1]));
						receiverPhoneView.setText(LesDealer.decodeUTF8(delAddrInfo[2]));
						deliveryAddrDetailView.setText(LesDealer.decodeUTF8(delAddrInfo[3]));
					}
					else {
						Toast.makeText(CheckoutStep2Activity.this, LesConst.DATA_UNLOADED
							, Toast.LENGTH_SHORT).show();						
					}
				}
				catch (Exception ex) {
					Toast.makeText(CheckoutStep2Activity.this, LesConst.DATA_UNLOADED
						, Toast.LENGTH_SHORT).show();
				}
			}      	
        };
        
		// The dialog covers the screen until respHandler cancels it.
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
    }
	
	/**
	 * Runs on PullThread. It fills msg from the checkout web-service reply, and if the request
	 * throws, msg is sent on unfilled.
	 */
	private void pullData(Message msg) {
		try {
			CheckoutStep2WS checkout2WS = new CheckoutStep2WS();
			String res = checkout2WS.request(context, proIds, prices
				, qunits, quantities, deliveryAddressId);
			MsgWrapper.wrap(res, msg);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds a region spinner from "id VALUE_SP name" records joined by OBJECT_SP, with firstOpt
	 * always at index 0. Example: records 11/Alpha and 12/Beta with locPicked "12" give
	 * [placeholder, Alpha, Beta] and select index 2. A null locPicked never matches, so index 0
	 * stays selected.
	 */
	private void parseLocSelData(String locInfo, String locPicked
			, Spinner locSel, KvObj firstOpt) {
		// An empty or null list leaves the spinner's current adapter in place.
		if (LesDealer.isNullOrEmpty(locInfo) == false) {			
			try {				
        		String[] locOptsArr = locInfo.split(LesConst.OBJECT_SP);
        		// One extra slot holds the placeholder, which shifts each record to index i + 1.
        		KvObj deliveryOptsData[] = new KvObj[locOptsArr.length + 1];
        		
        		deliveryOptsData[0] = firstOpt;
        		
        		int optSelected = 0;
        		
        		for (int i = 0; i < locOptsArr.length; i++) {
        			String[] kv = locOptsArr[i].split(LesConst.VALUE_SP);
        			if (kv.length == 2) {
        				// A record that does not split into exactly two parts is not stored, so
        				// its slot stays null.
        				if (kv[0].equals(locPicked)) {
        					optSelected = i + 1;
        				}
        				
        				KvObj kvObj = new KvObj(LesDealer.decodeUTF8(kv[1]), kv[0]);
        				deliveryOptsData[i+1] = kvObj;
        			}
        		}
        		
        		ArrayAdapter<KvObj> adapter 
            		= new ArrayAdapter<KvObj>(this, R.layout.spinner_item, deliveryOptsData);
        		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		// A new adapter replaces the old list, and the matched index, or 0, is then
        		// selected.
        		locSel.setAdapter(adapter);        		
        		
        		//select index
        		locSel.setSelection(optSelected);
			}
			catch (Exception ex) {			
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Replaces a spinner's list with just the placeholder, so entries from an earlier province or
	 * city do not stay selectable.
	 */
	private void resetLocSelData(Spinner locSel, KvObj firstOpt) {
		try {
			KvObj deliveryOptsData[] = new KvObj[1];
			deliveryOptsData[0] = firstOpt;
				
			ArrayAdapter<KvObj> adapter 
				= new ArrayAdapter<KvObj>(this, R.layout.spinner_item, deliveryOptsData);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			locSel.setAdapter(adapter);        		
				
			//select index
			locSel.setSelection(0);
		}
		catch (Exception ex) {			
			ex.printStackTrace();
		}		
	}
	
	/**
	 * Builds the saved-address popup once from OBJECT_SP-separated records. Each record's VALUE_SP
	 * fields are id, name, phone, three region names and the detail address. Nothing is built for
	 * an empty list, so delAddrsDialogView stays null and the next click fetches again.
	 */
	private void parseDelivAddrsData(String delAddrsInfo) {
		if (LesDealer.isNullOrEmpty(delAddrsInfo) == false) {
        	LayoutInflater factory = LayoutInflater.from(context);
        	
        	LinearLayout delAddrsBoxView 
        		= (LinearLayout)factory
	    		.inflate(R.layout.popup_inner_box, null);
        	LinearLayout closePopupInnerWrapperView 
				= (LinearLayout)delAddrsBoxView.findViewById(R.id.closePopupInnerWrapper);
			// The close area only cancels the dialog. It stays stored and is reshown by the pick
			// button.
			closePopupInnerWrapperView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					delAddrsDialogView.cancel();
				}
			});
        	
			LinearLayout delAddrsView 
				= (LinearLayout)delAddrsBoxView.findViewById(R.id.popupList);
			
            String[] delivAddrArr = delAddrsInfo.split(LesConst.OBJECT_SP);
            
            for (String delivAddr : delivAddrArr) {
	    		String[] delivAddrSet = delivAddr.split(LesConst.VALUE_SP);            	
	            	
	            View delAddrItemView 
		        	= factory.inflate(R.layout.delivery_addr_item, null);
				
	            ToggleButton deliveryAddrChkView = (ToggleButton)delAddrItemView
	            	.findViewById(R.id.deliveryAddrChk);
	            // The id travels on the toggle's tag, and toggleListener reads it back to fetch
	            // the full address.
	            deliveryAddrChkView.setTag(delivAddrSet[0]);
	            deliveryAddrChkView.setOnCheckedChangeListener(toggleListener);
	            
	            TextView receiverNameView = (TextView)delAddrItemView
	            	.findViewById(R.id.receiverName);	 
	            receiverNameView.setText(receiverNameView.getText() 
            		+ LesDealer.decodeUTF8(delivAddrSet[1]));	            
	    		
	            TextView receiverPhoneView = (TextView)delAddrItemView
	            	.findViewById(R.id.receiverPhone);
	            receiverPhoneView.setText(receiverPhoneView.getText() 
            		+ LesDealer.decodeUTF8(delivAddrSet[2]));
	            
	            String locInfo = LesDealer.decodeUTF8(delivAddrSet[3]);
	            
	            String cityInfo = LesDealer.decodeUTF8(delivAddrSet[4]);
	            // The second region name is skipped when it equals the first. For example, fields
	            // "A" and "A" give "A" rather than "AA". County and detail are appended only when
	            // non-empty.
	            if (!locInfo.equals(cityInfo)) {
	            	locInfo = locInfo + cityInfo;
	            }
	            
	            String countyInfo = LesDealer.decodeUTF8(delivAddrSet[5]);
	            if (!LesDealer.isNullOrEmpty(countyInfo)) {
	            	locInfo = locInfo + countyInfo;
	            }
	            
	            String deliveryAddrDetailInfo = LesDealer.decodeUTF8(delivAddrSet[6]);
	            if (!LesDealer.isNullOrEmpty(deliveryAddrDetailInfo)) {
	            	locInfo = locInfo + deliveryAddrDetailInfo;
	            }
	            
	            TextView locInfoView = (TextView)delAddrItemView.findViewById(R.id.locInfo);
	            locInfoView.setText(locInfoView.getText() + locInfo);
	            
	            delAddrsView.addView(delAddrItemView);
            }
        	
        	// Storing the dialog here makes later clicks reuse it rather than fetch the list
        	// again.
        	delAddrsDialogView = new CommonDialog(context, delAddrsBoxView);
        	delAddrsDialogView.show();
		}
	}
	
	/**
	 * Fetches cities for a province id off the UI thread and posts the wrapped reply to
	 * cityLocHandler. If the request throws, only the stack trace is printed and no message is
	 * sent.
	 */
	private void pullCities(final String provId) {
		new Thread() {
			public void run() {
				try {
					GlobalCitiesWS cityWS = new GlobalCitiesWS();
					String res = cityWS.request(context, provId);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					cityLocHandler.sendMessage(msg);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Same pattern for counties of a city id, posting to countyLocHandler.
	 */
	private void pullCounties(final String cityId) {
		new Thread() {
			public void run() {
				try {
					GlobalCountiesWS countyWS = new GlobalCountiesWS();
					String res = countyWS.request(context, cityId);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					countyLocHandler.sendMessage(msg);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Fetches all saved addresses and posts them to deliAddrOptionsHandler. No loading dialog is
	 * shown for this request.
	 */
	private void pullDeliveryAddrs() {		
		new Thread() {
			public void run() {
				try {
					MyDeliveryAddrsWS myDeliveryAddrWS = new MyDeliveryAddrsWS();
					String res = myDeliveryAddrWS.request(context);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					deliAddrOptionsHandler.sendMessage(msg);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Fetches one saved address by id for pickDeliAddrHandler. A fresh loading dialog replaces the
	 * field, and the handler later cancels whichever dialog the field holds.
	 */
	private void pullDeliveryAddr(final String delAddId) {		
		new Thread() {
			public void run() {
				try {
					ShowDeliveryAddrWS showDeliveryAddrWS = new ShowDeliveryAddrWS();
					String res = showDeliveryAddrWS.request(context, delAddId);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					pickDeliAddrHandler.sendMessage(msg);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
		
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}
	
	/**
	 * Used for the first checkout response. It records the server's chosen ids and fills all three
	 * spinners at once, each preselecting its id.
	 */
	private void setSpinnerOptions(Bundle bundle) {
		provPicked = bundle.getString("prov_sel");
		cityIdPicked = bundle.getString("city_sel");	
		countyIdPicked = bundle.getString("county_sel");	
		
		//build deliver address option 1
		String provsInfo = bundle.getString("prov_info");		
		KvObj kvObj = new KvObj("\u9009\u62e9\u7701\u4efd", "0");
		
		parseLocSelData(provsInfo, provPicked, deliveryAddrOpts1View, kvObj);
		
		//build deliver address option 2
		String citiesInfo = bundle.getString("cities_info");
		KvObj kvObj1 = new KvObj("\u9009\u62e9\u57ce\u5e02", "0");
		
		parseLocSelData(citiesInfo, cityIdPicked, deliveryAddrOpts2View, kvObj1);

		//build deliver address option 3
		String countiesInfo = bundle.getString("counties_info");
		KvObj kvObj2 = new KvObj("\u9009\u62e9\u5730\u533a", "0");
		
		parseLocSelData(countiesInfo, countyIdPicked, deliveryAddrOpts3View, kvObj2);
	}
	
	/**
	 * Used for a picked address. It records the ids but fills only provinces, leaving the city and
	 * county spinners to be rebuilt through the selection chain.
	 */
	private void setPickedSpinnerOptions(Bundle bundle) {		
		provPicked = bundle.getString("prov_sel");
		cityIdPicked = bundle.getString("city_sel");	
		countyIdPicked = bundle.getString("county_sel");	
		
		//build deliver address option 1
		String provsInfo = bundle.getString("prov_info");		
		KvObj kvObj = new KvObj("\u9009\u62e9\u7701\u4efd", "0");
		
		parseLocSelData(provsInfo, provPicked, deliveryAddrOpts1View, kvObj);
	}
	
	/**
	 * Carries the first checkout request off the UI thread. pullData fills the message before it
	 * is handed to respHandler.
	 */
	class PullThread extends Thread {
		@Override
		public void run() {

			Message msg = new Message();

			pullData(msg);

			respHandler.sendMessage(msg);
		}
	}
	
	//////////////////////////////////////////////
	//province, city, and county spinner listener
	//////////////////////////////////////////////
	private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		
		/**
		 * locTag chooses which lookup a selection triggers, and init marks that the next callback
		 * should be ignored.
		 */
		private String locTag = null;	
		private boolean init = false;
		
		public SpinnerSelectedListener(String locTag, boolean init) {
			this.locTag = locTag;
			this.init = init;
		}

		public void onItemSelected(AdapterView<?> arg0, View v, int arg2,
				long arg3) {
			
			// The first callback, such as the one a Spinner delivers when it first gets its
			// adapter, and any callback without a view, only clear init. Later selections trigger
			// lookups.
			if (v == null || init == true) {		
				init = false;
				
				return;
			}
			
			//build city
			if ("prov".equals(locTag)) {
				// The selected province's id, read from the spinner, goes to pullCities.
				KvObj locObj = (KvObj)deliveryAddrOpts1View.getSelectedItem();		
				String locPicked = locObj.getValue();
	        	
				pullCities(locPicked);
			}
			//build county
			else if ("city".equals(locTag)) {
				// The selected city's id goes to pullCounties, which refills the county spinner.
				KvObj locObj = (KvObj)deliveryAddrOpts2View.getSelectedItem();		
				String locPicked = locObj.getValue();
	        	
				pullCounties(locPicked);
			}
		}

		/**
		 * Clearing a selection triggers no lookup.
		 */
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	}
}
