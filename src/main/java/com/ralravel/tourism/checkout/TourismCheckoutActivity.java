/*
 * Shows the result of submitting a paid tourism order. onCreate reads the payment and booking
 * extras, then a PullThread sends them to the checkout web service and posts the wrapped reply to
 * respHandler. The handler cancels the loading dialog and shows one of three things: the submitted
 * box with recommended products, a login popup, or an error text. The handled reply is kept in
 * resultWhat and resultData, so onSaveInstanceState can store it and a recreated activity replays
 * it through the same handler instead of sending the order again.
 */
package com.ralravel.tourism.checkout;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.adapter.DetailedTourismListAdapter;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.profile.MyBookingsActivity;
import com.ralravel.tourism.TourismActivity;
import com.ralravel.tourism.TourismSearchActivity;
import com.ralravel.webservice.endpoint.tourism.checkout.TourismCheckoutWS;

import java.util.List;

public class TourismCheckoutActivity extends ActivityBase {

	private final Context context = this;
	
	private DetailedTourismListAdapter adapter;
	
	public Dialog loadingDialog;
	
	private RelativeLayout backBtnBoxView;
	
	private LinearLayout orderSubmittedBox;
	
	private TextView loadError;
	
	private TextView seeAllOrdersView;
	
	private Button exploreView;
	
	private LinearLayout recommendsBoxView;
	
	private LinearLayout resultListBoxView;
	
	private String paymentId;
	private String tourismId;
	private String bookings;
	private String note;
	
	private Handler respHandler;
	
	// 结算结果，界面重建时恢复展示
	private Bundle resultData;
	private int resultWhat;
	
	/**
	 * One listener serves the back button, both follow-up links and every recommended row;
	 * listResults passes it to the adapter, and a row is recognised by the listProItem id, with
	 * its product id held in the view tag.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) {
				back();
			} else if (R.id.seeAllOrders == v.getId()) {
				Intent myBookingsActivity = new Intent(TourismCheckoutActivity.this, 
						MyBookingsActivity.class);
				startActivity(myBookingsActivity);
			} else if (R.id.explore == v.getId()) {
				Intent tourismSearchActivity = new Intent(TourismCheckoutActivity.this, 
						TourismSearchActivity.class);
				startActivity(tourismSearchActivity);
			} else if (R.id.listProItem == v.getId()) {
				final String proId = (String)v.getTag();
				Bundle extras = new Bundle();
				extras.putString("pro_id", proId);
				Intent tourismIntent = new Intent(TourismCheckoutActivity.this, 
						TourismActivity.class);
				tourismIntent.putExtras(extras);
				startActivity(tourismIntent);
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tourism_checkout);
        
        // A missing extra leaves its field null, and that null is passed on to the web service
        // request.
        Intent intent = getIntent();
        if (intent != null) {
        	paymentId = intent.getStringExtra("payment_id");
        	tourismId = intent.getStringExtra("tourism_id");
        	bookings = intent.getStringExtra("bookings");
        	note = intent.getStringExtra("note");
        }
        
        backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);
        
        orderSubmittedBox = (LinearLayout) findViewById(R.id.orderSubmittedBox);

        loadError = (TextView) findViewById(R.id.loadError);
        
        seeAllOrdersView = (TextView) findViewById(R.id.seeAllOrders);
        seeAllOrdersView.setOnClickListener(activityListener);
        
        exploreView = (Button) findViewById(R.id.explore);
        exploreView.setOnClickListener(activityListener);
        
        recommendsBoxView = (LinearLayout) findViewById(R.id.recommendsBox);
        resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);
        
        
        // Handles both a fresh reply from PullThread and a replayed one; it stores what and data
        // before branching so the result survives a later recreation.
        respHandler = new MessageHandler() {
    		public void handleMessage(Message msg) {
    			try {
    				loadingDialog.cancel();
    				final int res = msg.what;
    				resultWhat = res;
    				resultData = msg.getData();
    				if (res == LesConst.YES) {
    					orderSubmittedBox.setVisibility(View.VISIBLE);
    					final String prosRecommend = msg.getData().getString("recommend_pros");
    					if (!LesDealer.isNullOrEmpty(prosRecommend))
    						listResults(prosRecommend);
    				} else {
    					// A failed reply with a non-empty LOGGED_IN value gets the login popup
    					// instead of the error text.
    					final String loginMsg = msg.getData().getString(LesConst.LOGGED_IN);
    					if (!LesDealer.isNullOrEmpty(loginMsg)) {
    		            	popupLoginWindow();
    					} else {
    						loadError.setVisibility(View.VISIBLE);
    						final String errMsg = msg.getData().getString(LesConst.ERROR_MSG);
	   	    				if (!LesDealer.isNullOrEmpty(errMsg))
	   	    					loadError.setText(errMsg);
	   	    				else
	   	    					loadError.setText(LesConst.DATA_UNLOADED);
    					}
    				}
    			} catch(Exception e) {
    				;
    			}
    		}
    	};
    	
    	// A fresh start sends the order once; a recreation after a reply rebuilds the message from
    	// the saved what and bundle; a recreation with no saved reply, such as one while the
    	// request was still pending, shows the unloaded text and returns without a dialog or a new
    	// request.
    	if (savedInstanceState == null) {
    		new PullThread().start();
    	} else if (savedInstanceState.containsKey("result_what")) {
    		Message msg = new Message();
    		msg.what = savedInstanceState.getInt("result_what");
    		msg.setData(savedInstanceState.getBundle("result_data"));
    		// sendMessage queues the message rather than calling handleMessage directly, so
    		// onCreate still goes on to create the loadingDialog that the handler cancels.
    		respHandler.sendMessage(msg);
    	} else {
    		loadError.setVisibility(View.VISIBLE);
    		loadError.setText(LesConst.DATA_UNLOADED);
    		return;
    	}
    	
        loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
        loadingDialog.show();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// resultData is set only in the handler, so state saved before any reply stores neither
		// key and leads to the unloaded branch in onCreate.
		if (resultData != null) {
			outState.putInt("result_what", resultWhat);
			outState.putBundle("result_data", resultData);
		}
	}
	
	/**
	 * Runs the blocking web service call off the main thread and posts one message whether or not
	 * pullData filled it.
	 */
	class PullThread extends Thread {
		public void run() {
			final Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}
		
	private void pullData(Message msg) {
		try {
			TourismCheckoutWS tourismCheckoutWS = new TourismCheckoutWS();
			final String res = tourismCheckoutWS.request(context, paymentId, tourismId, bookings, note, LesConst.PAY_ONLINE+"");
			MsgWrapper.wrap(res, msg);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Splitting on LesConst.OBJECT_SP turns two entries joined by that separator into an array of
	 * two, and the adapter builds one view per entry.
	 */
	private void listResults(final String resultsInfo) {
		recommendsBoxView.setVisibility(View.VISIBLE);
		resultListBoxView.setVisibility(View.VISIBLE);
		String[] resultInfoArr = resultsInfo.split(LesConst.OBJECT_SP);
		adapter = new DetailedTourismListAdapter(context, activityListener, resultInfoArr);
		adapter.addViews();
		List<View> views = adapter.getItems();
		if (views != null && views.size() > 0) {
			for(int i=0;i<views.size(); i++) {
				final View view = views.get(i);
				// Inserting each view at its index keeps the adapter's order ahead of any children
				// already in the box.
				resultListBoxView.addView(view, i);
			}
		}
	}

}
