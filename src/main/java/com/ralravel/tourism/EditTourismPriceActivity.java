/*
 * Lists the price types of a tourism product and links each one to its price screens. A PullThread
 * fetches the data through ManageTourismPricesWS and sends the wrapped reply to respHandler. The
 * handler closes the loading dialog and passes success to fillPrices, which inflates one row per
 * type id. Each row's edit and add links carry the type id as their tag. activityListener uses
 * that tag to open the list or add screen for that type; back opens CompleteTourismActivity.
 */
package com.ralravel.tourism;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.webservice.endpoint.tourism.ManageTourismPricesWS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditTourismPriceActivity extends ActivityBase {
	private final Context context = this;
	private String productId;
	private RelativeLayout backBtnBoxView;
	private LinearLayout itemListView;
	private Handler respHandler;
	public Dialog loadingDialog;
	private String typeIds = null;

	private OnClickListener activityListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Back does not call finish; it starts CompleteTourismActivity with the product id.
			if (R.id.backBtnBox == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("product_id", productId);
				Intent completeTourismActivity = new Intent(
						EditTourismPriceActivity.this,
						CompleteTourismActivity.class);
				completeTourismActivity.putExtras(extras);
				startActivity(completeTourismActivity);
			} else if (R.id.editUnit == v.getId()) {
				// The tag is the type id that fillPrices set on this row's link.
				String typeId = (String) v.getTag();
				Bundle extras = new Bundle();
				extras.putString("product_id", productId);
				extras.putString("type_id", typeId);
				Intent editTourismActivityPriceListActivity = new Intent(
						EditTourismPriceActivity.this,
						EditTourismActivityPriceListActivity.class);
				editTourismActivityPriceListActivity.putExtras(extras);
				startActivity(editTourismActivityPriceListActivity);
			} else if (R.id.addUnit == v.getId()) {
				String typeId = (String) v.getTag();
				Bundle extras = new Bundle();
				extras.putString("product_id", productId);
				extras.putString("type_id", typeId);
				Intent editTourismActivityPriceActivity = new Intent(
						EditTourismPriceActivity.this,
						EditTourismActivityPriceActivity.class);
				editTourismActivityPriceActivity.putExtras(extras);
				startActivity(editTourismActivityPriceActivity);
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tourism_activities_price_list);
		Intent intent = getIntent();
		if (intent != null) {
			productId = intent.getStringExtra("product_id");
		}

		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);

		itemListView = (LinearLayout) findViewById(R.id.itemList);

		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// The dialog is cancelled first so it closes on success, on error and when
					// handling throws. This depends on loadingDialog having been assigned before
					// any message is handled.
					loadingDialog.cancel();
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						fillPrices(bundle);
					} else {
						String errMsg404 = msg.getData().getString(
								LesConst.ERROR_404);
						if (!LesDealer.isNullOrEmpty(errMsg404)) {
							Toast.makeText(EditTourismPriceActivity.this,
									errMsg404, Toast.LENGTH_SHORT).show();
						} else {
							String errMsg500 = msg.getData().getString(
									LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errMsg500)) {
								Toast.makeText(EditTourismPriceActivity.this,
										errMsg500, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(EditTourismPriceActivity.this,
										LesConst.CONN_NOT_AVAILABLE,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(EditTourismPriceActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		// The thread starts before loadingDialog is created just below, and the handler cancels
		// that dialog when it handles the reply.
		new PullThread().start();

		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}

	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

	private void pullData(Message msg) {
		try {
			ManageTourismPricesWS manageTourismPricesWS = new ManageTourismPricesWS();
			String res = manageTourismPricesWS.request(context, productId);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void fillPrices(Bundle bundle) {
		// Type ids arrive joined by OBJECT_SP; an empty value adds no rows.
		typeIds = bundle.getString("type_id");
		if (!LesDealer.isNullOrEmpty(typeIds)) {
			String activityPrices = bundle.getString("prices");
			JSONObject activityPricesObject = null;
			if (!LesDealer.isNullOrEmpty(activityPrices)) {
				try {
					// The prices string is UTF-8 decoded and then parsed as JSON. If parsing fails
					// the object stays null, so no row shows a count.
					activityPricesObject = new JSONObject(LesDealer.decodeUTF8(activityPrices));
				} catch (JSONException e) {
				}
			}
			LayoutInflater factory = LayoutInflater.from(context);
			String[] typeIdArr = typeIds.split(LesConst.OBJECT_SP);
			String typeId = null;
			for (int i = 0; i < typeIdArr.length; i++) {
				typeId = typeIdArr[i];
				LinearLayout activityPriceItemView = (LinearLayout) factory
						.inflate(R.layout.edit_tourism_activity_price, null);
				TextView unitHeaderView = (TextView) activityPriceItemView.findViewById(R.id.unitHeader);
				unitHeaderView.setText(LesDealer.getTourismTypeIdText(typeId));
				TextView editUnitView = (TextView) activityPriceItemView
						.findViewById(R.id.editUnit);
				editUnitView.setTag(typeId);
				editUnitView.setOnClickListener(activityListener);
				// The count is the array length when the type's value is a JSONArray, and 1 for
				// any other value; for example, an array of three replaces "N" in the tip with 3.
				// The edit link is made visible only when the count is above 0; otherwise it keeps
				// the visibility it was inflated with.
				if (activityPricesObject != null && activityPricesObject.has(typeId)) {
					int nameSize = 0;
					try {
						Object priceObj = activityPricesObject.get(typeId);
						if (priceObj instanceof JSONArray) {
							nameSize = ((JSONArray) priceObj).length();
						} else {
							nameSize = 1;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String activityPriceText = getResources().getString(R.string.add_price_tip);
					activityPriceText = activityPriceText.replace("N", nameSize+"");
					editUnitView.setText(activityPriceText);
					if (nameSize > 0) {
						editUnitView.setVisibility(View.VISIBLE);
					}
				}
				TextView addUnitView = (TextView) activityPriceItemView
						.findViewById(R.id.addUnit);
				addUnitView.setTag(typeId);
				addUnitView.setOnClickListener(activityListener);
				// Inserting at index i places the rows in the same order as the type ids.
				itemListView.addView(activityPriceItemView, i);
			}
		}
	}

}
