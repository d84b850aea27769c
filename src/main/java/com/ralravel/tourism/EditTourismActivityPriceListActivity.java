/*
 * Screen that lists one tourism product type's price entries and lets the user edit, add or delete
 * them. onCreate reads the product and type ids, wires one shared click listener and starts
 * PullThread, which fetches prices through the web service and posts the result to respHandler.
 * That handler closes the loading dialog and calls fillPrices, which inflates one row per entry.
 * Deleting asks for confirmation, then removePrice calls the remove service on a new thread and
 * removeHandler drops the row whose tag matches the returned price text.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.box.CommonDialog;
import com.ralravel.webservice.endpoint.tourism.ManageTourismPriceWS;
import com.ralravel.webservice.endpoint.tourism.RemoveTourismActivityPriceWS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditTourismActivityPriceListActivity extends ActivityBase {

	private final Context context = this;
	private Handler respHandler;
	private Handler removeHandler;
	private String productId;
	/**
	 * Type id from the intent; it keys the price JSON and is forwarded to the edit screens.
	 */
	private String typeId = null;

	private RelativeLayout backBtnBoxView;
	private RelativeLayout addPriceBtnView;
	private TextView pageTitleView;
	private LinearLayout itemListView;
	private CommonDialog removeConfirmDialogView;
	public Dialog loadingDialog;
	/**
	 * Raw JSON text mapping unit codes to display names, kept after fillPrices so the edit button
	 * can pass it on.
	 */
	private String units;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_tourism_activity_price_list);

		Intent intent = getIntent();

		// Without an intent both ids stay null and are still sent to the service.
		if (null != intent) {
			productId = intent.getStringExtra("product_id");
			typeId = intent.getStringExtra("type_id");
		}

		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);

		addPriceBtnView = (RelativeLayout) findViewById(R.id.addPriceBtn);
		addPriceBtnView.setOnClickListener(activityListener);

		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		pageTitleView.setText(LesDealer.getTourismTypeIdText(typeId)
				+ getResources().getString(R.string.price));

		itemListView = (LinearLayout) findViewById(R.id.itemList);

		// On success the bundle becomes list rows; otherwise the 404 text wins, then the 500 text,
		// then a generic connection message. Any exception, including one thrown while building
		// rows, shows the data-unloaded toast instead.
		respHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {

				try {
					loadingDialog.cancel();

					int res = msg.what;

					Bundle bundle = msg.getData();

					if (res == LesConst.YES) {
						fillPrices(bundle);
					} else {
						String errMsg404 = msg.getData().getString(
								LesConst.ERROR_404);

						if (!LesDealer.isNullOrEmpty(errMsg404)) {
							Toast.makeText(EditTourismActivityPriceListActivity.this, errMsg404, Toast.LENGTH_SHORT).show();
						} else {
							String errMsg500 = msg.getData().getString(
									LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errMsg500)) {
								Toast.makeText(EditTourismActivityPriceListActivity.this, errMsg500, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										EditTourismActivityPriceListActivity.this,
										LesConst.CONN_NOT_AVAILABLE,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(EditTourismActivityPriceListActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}

			}
		};

		// On success the matching row is removed after the toast. A 500 error shows the local
		// saving-failed text rather than the server message. An exception inside removeItemView
		// also lands in the catch, so a success toast can be followed by a failure toast.
		removeHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {

				try {
					loadingDialog.cancel();
					int res = msg.what;

					Bundle bundle = msg.getData();

					if (res == LesConst.YES) {
						Toast.makeText(
								EditTourismActivityPriceListActivity.this,
								getResources().getString(R.string.item_cancelled),
								Toast.LENGTH_SHORT).show();
						removeItemView(bundle);
					} else {
						String errMsg = msg.getData().getString(
								LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(
									EditTourismActivityPriceListActivity.this,
									getResources().getString(R.string.saving_failed),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									EditTourismActivityPriceListActivity.this,
									LesConst.CONN_NOT_AVAILABLE,
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(
							EditTourismActivityPriceListActivity.this,
							getResources().getString(R.string.saving_failed),
							Toast.LENGTH_SHORT).show();
				}

			}
		};

		// The fetch runs off the main thread; its result returns only through respHandler.
		new PullThread().start();

		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}

	/**
	 * MsgWrapper.wrap turns the service response into the Message; if the call throws, msg is left
	 * as created and PullThread still sends it.
	 */
	private void pullData(Message msg) {

		try {
			ManageTourismPriceWS manageTourismPriceWS = new ManageTourismPriceWS();

			String res = manageTourismPriceWS.request(context, productId, typeId);

			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Expects "price" as a JSON object keyed by type id whose value is an array of entries with
	 * code, price and desc. Nothing is drawn if either string is null or empty.
	 */
	private void fillPrices(Bundle bundle) {
		String itemInfo = bundle.getString("price");
		units = bundle.getString("pro_units");
		if (!LesDealer.isNullOrEmpty(itemInfo) && !LesDealer.isNullOrEmpty(units)) {
			try {
				JSONObject priceObject = new JSONObject(itemInfo);
				final JSONObject unitsObject = new JSONObject(units);

				// A missing type key throws JSONException, which is caught below and reported as
				// unloaded data.
				Object priceObj = priceObject.get(typeId);

				if (priceObj instanceof JSONArray) {
					
					JSONArray priceObjs = (JSONArray)priceObj;
					
					LayoutInflater factory = LayoutInflater.from(context);
					for (int i=0; i<priceObjs.length(); i++) {
						JSONObject priceObjArr = (JSONObject) priceObjs.get(i);
						// Wraps the single price entry under its type id for the edit screen
						final JSONObject priceObjArrObj = new JSONObject();
						priceObjArrObj.put(typeId, priceObjArr);
						
					String code = priceObjArr.getString("code");
					// Codes found in the units map are shown by name, e.g. code "p1" with units
					// {"p1":"person"} shows "person"; an unknown code is shown as is.
					if(unitsObject.has(code)){
						code = unitsObject.getString(code);
					}
					String price = priceObjArr.getString("price");
					String desc = priceObjArr.getString("desc");

					final LinearLayout activityPriceItemView = (LinearLayout) factory.inflate(R.layout.edit_tourism_activity_price_details, null);
					// The row's tag is the entry's exact JSON text; removeItemView finds the row
					// by comparing it with the "price" string the remove service returns.
					activityPriceItemView.setTag(priceObjArr.toString());

					TextView priceView = (TextView) activityPriceItemView
							.findViewById(R.id.price);
					// The price string is converted to a double and formatted by calculate2 behind
					// the currency sign.
					priceView.setText(getResources().getString(R.string.money_rmb)
							+ LesDealer.calculate2(LesDealer.toDoubleValue(price)));

					TextView unitView = (TextView) activityPriceItemView
							.findViewById(R.id.unit);
					unitView.setText(code);

					TextView descView = (TextView) activityPriceItemView
							.findViewById(R.id.desc);
					descView.setText(desc);

					if (LesDealer.isNullOrEmpty(desc)) {
						descView.setVisibility(View.GONE);
					}

					ImageView editBtnView = (ImageView) activityPriceItemView
							.findViewById(R.id.editBtn);
					// The edit button carries the entry wrapped under the type id, the shape sent
					// to the edit screen as price_rep.
					editBtnView.setTag(priceObjArrObj.toString());
					editBtnView.setOnClickListener(activityListener);

					ImageView delBtnView = (ImageView) activityPriceItemView
							.findViewById(R.id.delBtn);
					// The delete button carries the bare entry text, which is what the remove
					// service receives.
					delBtnView.setTag(priceObjArr.toString());
					delBtnView.setOnClickListener(activityListener);

					// Inserting at index i keeps the rows in the server's array order.
					itemListView.addView(activityPriceItemView, i);

					}
				} else {
					JSONObject object = (JSONObject)priceObj;
				}
			} catch (JSONException e) {
				Toast.makeText(EditTourismActivityPriceListActivity.this,
						LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Back returns to the product price screen with only the product id and closes this
			// list.
			if (R.id.backBtnBox == v.getId()) {
				Bundle bundle = new Bundle();
				bundle.putString("product_id", productId);
				Intent intent = new Intent(EditTourismActivityPriceListActivity.this,
						EditTourismPriceActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			} else if (R.id.editBtn == v.getId()) {
				String priceObj = (String) v.getTag();
				Bundle bundle = new Bundle();
				bundle.putString("product_id",
						productId);
				bundle.putString("type_id", typeId);
				bundle.putString("price_rep", priceObj);
				bundle.putString("units", units);
				Intent intent = new Intent(EditTourismActivityPriceListActivity.this,
						EditTourismActivityPriceActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (R.id.delBtn == v.getId()) {
				// Captured as final so the confirm button's listener sends this row's entry.
				final String priceObj = (String) v.getTag();
				View removeConfirmView = LayoutInflater.from(context).inflate(
						R.layout.confirm_del, null);

				removeConfirmDialogView = new CommonDialog(context,
						removeConfirmView);
				TextView pageTitleView = (TextView) removeConfirmDialogView
						.findViewById(R.id.pageTitle);
				pageTitleView.setText(getResources().getString(
						R.string.price_cancelling_confirm));

				TextView confirmBtnView = (TextView) removeConfirmDialogView
						.findViewById(R.id.delConfirm);
				confirmBtnView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The dialog closes before the request starts, so a second tap cannot
						// reach the same confirm button.
						removeConfirmDialogView.cancel();
						removePrice(priceObj);
					}
				});

				TextView cancelBtnView = (TextView) removeConfirmDialogView
						.findViewById(R.id.delCancel);
				cancelBtnView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						removeConfirmDialogView.cancel();
					}
				});

				removeConfirmDialogView.show();
			} else if (R.id.addPriceBtn == v.getId()) {
				
				Bundle bundle = new Bundle();
				bundle.putString("product_id",
						productId);
				bundle.putString("type_id", typeId);
				Intent intent = new Intent(EditTourismActivityPriceListActivity.this,
						EditTourismActivityPriceActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		}
	};

	/**
	 * Runs the remove request on a new thread and reports back only through removeHandler.
	 */
	private void removePrice(final String priceObj) {

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {

					RemoveTourismActivityPriceWS removeTourismActivityPriceWS = new RemoveTourismActivityPriceWS();

					String res = removeTourismActivityPriceWS.request(context, productId,
							priceObj);

					MsgWrapper.wrap(res, msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Sent even after an exception, so the handler always runs and closes the loading
				// dialog.
				removeHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Fetches on a background thread, then hands the filled Message to respHandler.
	 */
	class PullThread extends Thread {
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

	/**
	 * Linear scan that removes only the first row whose tag equals the returned price text; if no
	 * tag matches, the list is unchanged.
	 */
	private void removeItemView(Bundle bundle) {
		final String itemInfo = bundle.getString("price");

		int childLen = itemListView.getChildCount();
		View itemView = null;
		for (int i = 0; i < childLen; i++) {
			itemView = itemListView.getChildAt(i);
			if (itemInfo.equals(itemView.getTag())) {
				itemListView.removeViewAt(i);
				break;
			}
		}
	}

}
