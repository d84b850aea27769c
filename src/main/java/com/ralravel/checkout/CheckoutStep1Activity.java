/*
 * Shows the shopping cart as the first checkout step. A background thread loads the cart through
 * CheckoutStep1WS and hands the result to respHandler, which fills the totals and builds one row
 * per item. Four TextViews (proIdsView, pricesView, qunitsView, quantitiesView) hold parallel
 * lists joined by LesConst.OBJECT_SP, and every edit rewrites them: quantity changes, item removal
 * and clearing update them, then restatsCartInfo recomputes the totals from them. Favouring,
 * removing and clearing each run a web request on a new thread and report back through their own
 * handler, while confirming passes the four lists to CheckoutStep2Activity.
 */
package com.ralravel.checkout;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.MainActivity;
import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.adapter.CheckoutItemListAdapter;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.box.CommonDialog;
import com.ralravel.webservice.endpoint.buy.ClearCartWS;
import com.ralravel.webservice.endpoint.checkout.CheckoutStep1WS;
import com.ralravel.webservice.endpoint.checkout.RemoveOrderItemWS;
import com.ralravel.webservice.endpoint.product.WishProductWS;

import java.util.List;

public class CheckoutStep1Activity extends ActivityBase {
	/**
	 * Kept so inner listeners and worker threads can pass this activity wherever a Context is
	 * needed.
	 */
	private final Context context = this;
	/**
	 * Created and shown at the end of onCreate; respHandler cancels it when the cart response
	 * arrives.
	 */
	public Dialog loadingDialog;

	private Handler respHandler;

	private RelativeLayout backBtnBoxView;
	
	private TextView confirmOrderBtnView;

	private ImageView refreshBtnView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;

	private ScrollView scrollBoxView;
	private Button exploreView;
	private LinearLayout resultListBoxView;
	private TextView cartTQView;
	private TextView cartTAView;
	private Button clearCartView;
	private TextView continueShopView;

	private Handler addProToFavHandler;
	private Handler removeItemHandler;
	private Handler clearCartHandler;

	/**
	 * Storage for the cart's parallel lists, one entry per item separated by LesConst.OBJECT_SP.
	 * Position i in each list describes the same item, so every edit must keep all four the same
	 * length and order. They are filled from the load response and sent on to
	 * CheckoutStep2Activity.
	 */
	private TextView proIdsView;
	private TextView pricesView;
	private TextView qunitsView;
	private TextView quantitiesView;

	/**
	 * Each dialog is created on first use and reused for later clicks; its button listeners are
	 * replaced each time it is shown.
	 */
	private CommonDialog removeCartItemDialogView; 
	private CommonDialog clearCartDialogView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_checkout_step1);

		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);

		confirmOrderBtnView = (TextView) findViewById(R.id.confirmOrderBtn);
		confirmOrderBtnView.setOnClickListener(activityListener);
		
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);

		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);

		scrollBoxView = (ScrollView) findViewById(R.id.scrollBox);

		exploreView = (Button) findViewById(R.id.explore);
		exploreView.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent mainActivity = new Intent(CheckoutStep1Activity.this, MainActivity.class);
				startActivity(mainActivity);
			}
		});
		
		resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);

		cartTQView = (TextView) findViewById(R.id.cartTQ);
		cartTAView = (TextView) findViewById(R.id.cartTA);

		clearCartView = (Button) findViewById(R.id.clearCart);
		clearCartView.setOnClickListener(activityListener);

		continueShopView = (TextView) findViewById(R.id.continueShop);
		continueShopView.setOnClickListener(activityListener);

		proIdsView = (TextView) findViewById(R.id.productIds);
		pricesView = (TextView) findViewById(R.id.prices);
		qunitsView = (TextView) findViewById(R.id.qunits);
		quantitiesView = (TextView) findViewById(R.id.quantities);

		// Runs when PullThread posts the load result. On success the counts are appended to the
		// label text already in cartTQView and cartTAView. Items and the checkout buttons appear
		// only when the item count parses above zero; otherwise the explore button is shown. On
		// failure, a server message hides the refresh button, while a missing message keeps it so
		// the user can retry.
		respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					int res = msg.what;
					Bundle bundle = msg.getData();
					if(res == LesConst.YES) {
						scrollBoxView.setVisibility(View.VISIBLE);

						String tq = bundle.getString("i_c");
						cartTQView.setText(cartTQView.getText() + tq);
						String ta = bundle.getString("t_a");
						cartTAView.setText(cartTAView.getText() + ta);
						
						if(LesDealer.toIntValue(tq) > 0) {
							confirmOrderBtnView.setVisibility(View.VISIBLE);
							clearCartView.setVisibility(View.VISIBLE);
							
							String proIds = bundle.getString("pro_ids");
							proIdsView.setText(proIds);
							String prices = bundle.getString("prices");
							pricesView.setText(prices);
							String qunits = bundle.getString("qunits");
							qunitsView.setText(qunits);
							String quantities = bundle.getString("quantities");
							quantitiesView.setText(quantities);

							listItems(bundle);
						}else{
							exploreView.setVisibility(View.VISIBLE);
						}
					}else {
						String errMsg = msg.getData().getString(LesConst.ERROR_MSG);
						if(!LesDealer.isNullOrEmpty(errMsg)) { 
							loadFailedTextView.setText(errMsg);
							loadFailedBoxView.setVisibility(View.VISIBLE);
							refreshBtnView.setVisibility(View.GONE);
						}else {
							loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						}
					}
				} catch(Exception e) {
					// Any exception while filling the views, such as a missing bundle key, falls
					// back to the generic unloaded text.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};

		// The load starts before the other handlers and loadingDialog are created. respHandler
		// cancels loadingDialog, which is only assigned at the end of onCreate, so the dialog has
		// to exist by the time the result is handled.
		PullThread pt = new PullThread();
		pt.start();

		// Handles the result of favProduct. When the server reports the product as favourited,
		// every row whose addToFav tag equals the returned pro_id loses its button, so a product
		// listed twice is hidden in both rows. When the request succeeded but faved is not YES,
		// another request is made for the same product. Exceptions show whatever ERROR_MSG the
		// message carries.
		addProToFavHandler = new ActivityBase.MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if(res == LesConst.YES) {
						String orderItemFaved = bundle.getString("pro_id");
						int wished = LesDealer.toIntValue(bundle.getString("faved"));
						if(wished == LesConst.YES) {
							Toast.makeText(CheckoutStep1Activity.this, LesConst.ADDED, Toast.LENGTH_SHORT).show();

							int orderItemsCount = resultListBoxView.getChildCount();
							for(int i = 0; i < orderItemsCount; i++) {
								View orderItemView = resultListBoxView.getChildAt(i);
								
								Button favItemView = (Button)orderItemView.findViewById(R.id.addToFav);
								String orderItemTag = (String)favItemView.getTag();
								if(orderItemFaved.equals(orderItemTag)) {
									favItemView.setVisibility(View.GONE);
								}
							}

						}else {
							favProduct(orderItemFaved);
						}
					}else {
						Toast.makeText(CheckoutStep1Activity.this, LesConst.ADDING_FAILED, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e) {
					String errMsg = msg.getData().getString(LesConst.ERROR_MSG);
					Toast.makeText(CheckoutStep1Activity.this, errMsg, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// Handles the result of removeItem. The order_item string is the removeItem tag of the
		// clicked row, so the loop finds that row and drops it. Only the first match is removed,
		// and if none matches the rows are left as they are. updateRemoveItem then runs either
		// way, so the stored lists and totals follow the server.
		removeItemHandler = new ActivityBase.MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					if(res == LesConst.YES) {
						String orderItemRemoved = msg.getData().getString("order_item");

						int orderItemsCount = resultListBoxView.getChildCount();
						int removeItemViewIndex = -1;
						for(int i = 0; i < orderItemsCount; i++) {
							View orderItemView = resultListBoxView.getChildAt(i);
							
							TextView removeItemView = (TextView)orderItemView.findViewById(R.id.removeItem);
							String orderItemTag = (String)removeItemView.getTag();
							if(orderItemRemoved.equals(orderItemTag)) {
								removeItemViewIndex = i;
								break;
							}
						}
						if(removeItemViewIndex >= 0) {
							resultListBoxView.removeViewAt(removeItemViewIndex);
						}

						updateRemoveItem(orderItemRemoved);
					}else {
						String errMsg = msg.getData().getString(LesConst.ERROR_MSG);
						if(!LesDealer.isNullOrEmpty(errMsg)) { 
							Toast.makeText(CheckoutStep1Activity.this, errMsg, Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(CheckoutStep1Activity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
				}catch(Exception e) {
					Toast.makeText(CheckoutStep1Activity.this, LesConst.REMOVING_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// On success, empties the row list and resets the stored lists, totals and buttons.
		// Failures only show a toast and leave the cart on screen.
		clearCartHandler = new ActivityBase.MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					if(res == LesConst.YES) {
						resultListBoxView.removeAllViews();
						updateClearCartItems();
					}else {
						String errMsg = msg.getData().getString(LesConst.ERROR_MSG);
						if(!LesDealer.isNullOrEmpty(errMsg)) { 
							Toast.makeText(CheckoutStep1Activity.this, errMsg, Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(CheckoutStep1Activity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
				}catch(Exception e) {
					Toast.makeText(CheckoutStep1Activity.this, LesConst.CLEARING_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show(); 
	}

	/**
	 * Fills msg from the web response through MsgWrapper. If the request or wrapping throws, the
	 * trace is printed and msg is sent on as created, so respHandler still runs and treats it by
	 * its what value.
	 */
	private void pullData(Message msg) {
		try {
			CheckoutStep1WS checkoutStep1WS = new CheckoutStep1WS();
			String res = checkoutStep1WS.request(context);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Keeps the network request off the UI thread; the result reaches the UI only through
	 * respHandler.
	 */
	class PullThread extends Thread {
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Builds the rows through CheckoutItemListAdapter from the same bundle. It passes this
	 * activity's listeners so each row's quantity box, buttons and remove link report back here.
	 * Nothing is added when the adapter returns null or no views.
	 */
	private void listItems(Bundle bundle) {
		CheckoutItemListAdapter checkoutItemListAdapter = new CheckoutItemListAdapter(context, keyListener, focusListener, activityListener, bundle);
		List<View> items = checkoutItemListAdapter.getViews();
		if(items == null || items.size() == 0) {
			return;
		}
		for(View view : items) {
			resultListBoxView.addView(view);
		}
	}
	
	/**
	 * Fires for each key event on a quantity box whose tag holds the product id. A value that
	 * parses to zero or less only shows a toast and leaves the stored quantity unchanged.
	 * Otherwise the stored quantity is replaced and the row subtotal is set to unit price times
	 * quantity; for example, tag 12.5 with quantity 3 gives 37.5 after calculate2. Totals are then
	 * recomputed.
	 */
	private OnKeyListener keyListener = new OnKeyListener() {  
		public boolean onKey(View v, int arg1, KeyEvent arg2) {
			EditText qInp = (EditText)v;
			String proId = qInp.getTag().toString();
			String q = qInp.getText().toString();
			if(LesDealer.toIntValue(q) <= 0) {
				Toast.makeText(CheckoutStep1Activity.this, "请输入数字", Toast.LENGTH_SHORT).show();
			}else {
				recalculateCartItems(proId, LesDealer.toIntValue(q));

				// The box sits two levels below the row layout that holds subAmount, whose tag
				// carries the unit price.
				RelativeLayout pq = (RelativeLayout)(v.getParent().getParent());
				TextView subAmountView = (TextView)pq.findViewById(R.id.subAmount);
				String price = subAmountView.getTag().toString();
				subAmountView.setText(context.getResources().getString(R.string.price_unit) + LesDealer.calculate2(LesDealer.toDoubleValue(price) * LesDealer.toIntValue(q)));

				restatsCartInfo();
			}

			// Returning false leaves the key for the EditText to handle as usual.
			return false;
		}
	};
	
	/**
	 * Applies the same update when a quantity box loses focus, so a typed value is saved even
	 * without further keys. Totals are refreshed here through recalculateCartItems.
	 */
	private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus) {
				EditText qInp = (EditText)v;
				String proId = qInp.getTag().toString();
				String q = qInp.getText().toString();
				if(LesDealer.toIntValue(q) <= 0) {
					Toast.makeText(CheckoutStep1Activity.this, "请输入数字", Toast.LENGTH_SHORT).show();
					return;
				}
				recalculateCartItems(proId, LesDealer.toIntValue(q));

				RelativeLayout pq = (RelativeLayout)(v.getParent().getParent());
				TextView subAmountView = (TextView)pq.findViewById(R.id.subAmount);
				String price = subAmountView.getTag().toString();
				subAmountView.setText(context.getResources().getString(R.string.price_unit)+ LesDealer.calculate2(LesDealer.toDoubleValue(price) * LesDealer.toIntValue(q)));
			}
		}
	};
	
	/**
	 * One click listener shared by the header, the footer and every row, choosing its action by
	 * view id. Row views carry their product id or item info in the tag.
	 */
	private OnClickListener activityListener = new OnClickListener() {  
		public void onClick(View v) {
			if(R.id.backBtnBox == v.getId()) {
				back();
			}else if(R.id.addToFav == v.getId()) {
				if(AppConst.userState.isLoggedIn()) {
					String proId = v.getTag().toString();
					favProduct(proId);
				}else {
					popupLoginWindow();
				}
			}else if(R.id.removeItem == v.getId()) {
				// The tag holds the product id, price and quantity unit joined by OBJECT_SP, which
				// is the form removeItem splits.
				final String orderItemToRemove = (String)v.getTag();

				LayoutInflater factory = LayoutInflater.from(context);
				final View confirmView = factory.inflate(R.layout.confirm_del, null);  
				// The dialog is built only once, so on later clicks the freshly inflated view goes
				// unused. Listeners are set again on every click so that confirming removes the
				// item captured here, not one clicked earlier.
				if(removeCartItemDialogView == null) {
					removeCartItemDialogView = new CommonDialog(context, confirmView);
				}

				TextView removeText = (TextView)removeCartItemDialogView.findViewById(R.id.pageTitle);
				removeText.setText("你确认要删除这个商品吗？");

				TextView delConfirmBtn = (TextView)removeCartItemDialogView.findViewById(R.id.delConfirm);
				delConfirmBtn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						removeCartItemDialogView.cancel();

						removeItem(orderItemToRemove);
					}
				});
				TextView delCancelBtn = (TextView)removeCartItemDialogView.findViewById(R.id.delCancel);
				delCancelBtn.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						removeCartItemDialogView.cancel();
					}
				});
				removeCartItemDialogView.show();
			}else if(R.id.clearCart == v.getId()) {
				LayoutInflater factory = LayoutInflater.from(context);
				final View confirmView = factory.inflate(R.layout.confirm_del, null);  
				if(clearCartDialogView == null) {
					clearCartDialogView = new CommonDialog(context, confirmView);
				}

				TextView removeText = (TextView)clearCartDialogView.findViewById(R.id.pageTitle);
				removeText.setText("你确认要清空购物车吗？");
				
				TextView delConfirmBtn = (TextView)clearCartDialogView.findViewById(R.id.delConfirm);
				delConfirmBtn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						clearCartDialogView.cancel();

						clearCart();
					}
				});
				TextView delCancelBtn = (TextView)clearCartDialogView.findViewById(R.id.delCancel);
				delCancelBtn.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						clearCartDialogView.cancel();
					}
				});
				clearCartDialogView.show();
			}else if(R.id.continueShop == v.getId()) {
				Intent mainActivity = new Intent(CheckoutStep1Activity.this, MainActivity.class);
				startActivity(mainActivity);
			}else if(R.id.confirmOrderBtn == v.getId()) {
				// Only logged-in users move on. The four stored lists travel as extras under the
				// same keys they were loaded with.
				if(AppConst.userState.isLoggedIn()) {
					Bundle extras = new Bundle();
					extras.putString("pro_ids", proIdsView.getText().toString());
					extras.putString("prices", pricesView.getText().toString());
					extras.putString("qunits", qunitsView.getText().toString());
					extras.putString("quantities", quantitiesView.getText().toString());
			        //Start CheckoutStep2Activity.
					Intent checkoutStep2Activity = new Intent(CheckoutStep1Activity.this, CheckoutStep2Activity.class);
					checkoutStep2Activity.putExtras(extras);
					startActivity(checkoutStep2Activity);
				}else {
					popupLoginWindow();
				}
			}else if(R.id.minusBtn == v.getId()) {
				String proId = v.getTag().toString();
				
				// The button's parent holds the quantity box, and its grandparent row holds
				// subAmount.
				LinearLayout pqb = (LinearLayout)(v.getParent());
				EditText qInp = (EditText)pqb.findViewById(R.id.quantity);
				int q = LesDealer.toIntValue(qInp.getText());
				if(q > 1) {
					qInp.setText(String.valueOf(--q));

					recalculateCartItems(proId, q);

					RelativeLayout pq = (RelativeLayout)(v.getParent().getParent());
					TextView subAmountView = (TextView)pq.findViewById(R.id.subAmount);
					String price = subAmountView.getTag().toString();
					subAmountView.setText(context.getResources().getString(R.string.price_unit) + LesDealer.calculate2(LesDealer.toDoubleValue(price) * q));
				}
			}else if(R.id.plusBtn == v.getId()) {
				String proId = v.getTag().toString();
				
				LinearLayout pqb = (LinearLayout)(v.getParent());
				EditText qInp = (EditText)pqb.findViewById(R.id.quantity);
				int q = LesDealer.toIntValue(qInp.getText());
				qInp.setText(String.valueOf(++q));

				recalculateCartItems(proId, q);

				RelativeLayout pq = (RelativeLayout)(v.getParent().getParent());
				TextView subAmountView = (TextView)pq.findViewById(R.id.subAmount);
				String price = subAmountView.getTag().toString();
				subAmountView.setText(context.getResources().getString(R.string.price_unit) + LesDealer.calculate2(LesDealer.toDoubleValue(price) * q));
			}else if(R.id.refreshBtn == v.getId()) {
		        //Start CheckoutStep1Activity again to reload the cart.
				Intent checkoutStep1Activity = new Intent(CheckoutStep1Activity.this, CheckoutStep1Activity.class);
				startActivity(checkoutStep1Activity);
			}
		}
    };
	
    /**
     * Runs WishProductWS for one product on a new thread and posts the wrapped response to
     * addProToFavHandler; the handler, not this method, updates the rows.
     */
    private void favProduct(final String proId) {
		new Thread() {
			public void run() {
				WishProductWS addProToFavWS = new WishProductWS();
				String res = addProToFavWS.request(context, proId);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				addProToFavHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Expects at least three OBJECT_SP fields, in the order product id, price, quantity unit.
	 * Fewer fields throw ArrayIndexOutOfBoundsException on the calling UI thread before any
	 * request is made.
	 */
	private void removeItem(final String orderItemInfo) {
		String[] proInfoArr = orderItemInfo.split(LesConst.OBJECT_SP);
		final String proId = proInfoArr[0];
		final String price = proInfoArr[1];
		final String qunit = proInfoArr[2];

		new Thread() {
			public void run() {
				RemoveOrderItemWS removeOrderItemWS = new RemoveOrderItemWS();
				String res = removeOrderItemWS.request(context, proId, price, qunit);
				Message msg = new Message();
				// The full item string is put in the message data so removeItemHandler can match
				// it against the row tags afterwards.
				msg.getData().putString("order_item", orderItemInfo);
				MsgWrapper.wrap(res, msg);
				removeItemHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Sends ClearCartWS on a new thread; the screen is emptied only when clearCartHandler sees
	 * success.
	 */
	private void clearCart() {
		new Thread() {
			public void run() {
				ClearCartWS clearCartWS = new ClearCartWS();
				String res = clearCartWS.request(context);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				clearCartHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Rewrites the quantity list, putting newQ at every position whose product id matches and
	 * copying the rest. For example, ids a,b with quantities 1,4, proId b and newQ 2 give 1,2.
	 * Returns without touching the totals when either list is empty.
	 */
	private void recalculateCartItems(String proId, int newQ) {
		String proIds = proIdsView.getText().toString();
		String quantities = quantitiesView.getText().toString();
		if(LesDealer.isNullOrEmpty(proIds) || LesDealer.isNullOrEmpty(quantities)) {
			return;
		}
		
		StringBuffer newQuantities = new StringBuffer();

		String[] proIdArr = proIds.split(LesConst.OBJECT_SP);
		String[] quantityArr = quantities.split(LesConst.OBJECT_SP);
		for (int i = 0; i < proIdArr.length; i++) {
			if(proIdArr[i].equals(proId)) {
				newQuantities.append(LesConst.OBJECT_SP).append(newQ);
			}else {
				newQuantities.append(LesConst.OBJECT_SP).append(quantityArr[i]);
			}
		}
		// Each entry is appended after a separator, and deleteCharAt(0) trims the leading one.
		// This holds when OBJECT_SP is a single character.
		if(newQuantities.length() > 0) {
			newQuantities.deleteCharAt(0);
		}

		quantitiesView.setText(newQuantities);
		
		restatsCartInfo();
	}
	
	/**
	 * Recomputes both totals position by position from the stored price and quantity lists, so the
	 * quantity list must have at least as many entries as the price list. For example, prices 10.0
	 * and 2.5 with quantities 1 and 4 give a total quantity of 5 and an amount of 20.0. The totals
	 * replace the whole text of cartTQView and cartTAView, including the label text respHandler
	 * appended to.
	 */
	private void restatsCartInfo() {
		String prices = pricesView.getText().toString();
		String quantities = quantitiesView.getText().toString();

		int totalQuantity = 0;
		double totalAmount = 0f;
		String[] priceArr = prices.split(LesConst.OBJECT_SP);
		String[] quantityArr = quantities.split(LesConst.OBJECT_SP);
		for(int i = 0; i < priceArr.length; i++) {
			int quantity = LesDealer.toIntValue(quantityArr[i]);
			totalQuantity += quantity;
			totalAmount += LesDealer.toDoubleValue(priceArr[i]) * quantity;
		}
		cartTQView.setText(String.valueOf(totalQuantity));
		cartTAView.setText(LesDealer.calculate2(totalAmount));
		
		// An empty price list means no items. split still returns one empty element, so the loop
		// runs once, and the explore button replaces the clear and confirm buttons.
		if("".equals(prices)) {
			exploreView.setVisibility(View.VISIBLE);
			clearCartView.setVisibility(View.GONE);
			confirmOrderBtnView.setVisibility(View.GONE);
		}else {
			exploreView.setVisibility(View.GONE);
			clearCartView.setVisibility(View.VISIBLE);
			confirmOrderBtnView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Drops every position whose product id equals the first field of itemInfo from all four lists
	 * together, keeping them aligned. For example, ids a,b,c with b removed leave a,c plus the
	 * matching prices, units and quantities. The lists are left unchanged when ids or quantities
	 * are empty, but totals are recomputed either way.
	 */
	private void updateRemoveItem(String itemInfo) {
		String itemRemoved = itemInfo.split(LesConst.OBJECT_SP)[0];
		
		String proIds = proIdsView.getText().toString();
		String prices = pricesView.getText().toString();
		String qunits = qunitsView.getText().toString();
		String quantities = quantitiesView.getText().toString();
		if(!LesDealer.isNullOrEmpty(proIds) && !LesDealer.isNullOrEmpty(quantities)) {
			StringBuffer newProIds = new StringBuffer();
			StringBuffer newPrices = new StringBuffer();
			StringBuffer newQunits = new StringBuffer();
			StringBuffer newQuantities = new StringBuffer();

			String[] proIdArr = proIds.split(LesConst.OBJECT_SP);
			String[] priceArr = prices.split(LesConst.OBJECT_SP);
			String[] qunitArr = qunits.split(LesConst.OBJECT_SP);
			String[] quantityArr = quantities.split(LesConst.OBJECT_SP);
			for (int i = 0; i < proIdArr.length; i++) {
				if(!proIdArr[i].equals(itemRemoved)) {
					newProIds.append(LesConst.OBJECT_SP).append(proIdArr[i]);
					newPrices.append(LesConst.OBJECT_SP).append(priceArr[i]);
					newQunits.append(LesConst.OBJECT_SP).append(qunitArr[i]);
					newQuantities.append(LesConst.OBJECT_SP).append(quantityArr[i]);
				}
			}
			// Only the id buffer is checked, since all four buffers grow together.
			if(newProIds.length() > 0) {
				newProIds.deleteCharAt(0);
				newPrices.deleteCharAt(0);
				newQunits.deleteCharAt(0);
				newQuantities.deleteCharAt(0);
			}

			proIdsView.setText(newProIds);
			pricesView.setText(newPrices);
			qunitsView.setText(newQunits);
			quantitiesView.setText(newQuantities);
		}

		restatsCartInfo();
	}
	
	/**
	 * Resets the storage and totals directly, without going through restatsCartInfo, and shows the
	 * empty-cart buttons.
	 */
	private void updateClearCartItems() {
		proIdsView.setText("");
		pricesView.setText("");
		qunitsView.setText("");
		quantitiesView.setText("");
		cartTQView.setText("0");
		cartTAView.setText(LesDealer.calculate2(0.0));

		exploreView.setVisibility(View.VISIBLE);
		clearCartView.setVisibility(View.GONE);
		confirmOrderBtnView.setVisibility(View.GONE);
	}
}
