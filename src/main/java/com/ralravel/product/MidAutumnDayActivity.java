/*
 * Loads a page of mid-autumn gift box products from a web service and shows them in a scrollable
 * list with a banner that appears on scroll. onCreate wires the views, installs respHandler,
 * starts PullThread to fetch the first page off the main thread, and shows a loading dialog. The
 * handler cancels that dialog, parses the JSON reply, fills the count header and builds row views
 * through JsonProductListAdapter. A failed call, empty data and a parse error each show the
 * load-failed box with its own message. Once the details box has been measured on window focus,
 * scrolling past its bottom shows the banner box.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.adapter.JsonProductListAdapter;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.util.MyScrollView;
import com.ralravel.webservice.endpoint.product.MidAutumnDayWS;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MidAutumnDayActivity extends ActivityBase implements
		MyScrollView.MyOnScrollListener {

	/**
	 * Held as a field so the anonymous listeners, the handler and the worker thread can pass the
	 * activity as a Context.
	 */
	private final Context context = this;

	private RelativeLayout backBtnBoxView;
	private RelativeLayout backBtnBoxInnerView;
	private RelativeLayout backBtnBoxHeaderView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private RelativeLayout festivalBoxDefaultView;
	private MyScrollView scrollBoxView;
	private TextView festivalNameView;
	private LinearLayout festivalDetailsBoxView;
	private TextView festivalDetailsNameView;
	private TextView resultsHeaderView;
	private LinearLayout resultListView;
	private RelativeLayout bannerBoxView;
	private Handler respHandler;
	public Dialog loadingDialog;

	private JsonProductListAdapter adapter;
	/**
	 * Set in onWindowFocusChanged; until the window first gains focus both stay 0, so any scrollY
	 * of 0 or more shows the banner.
	 */
	private int bannerLayoutHeight;
	private int bannerLayoutTop;

	/**
	 * Total taken from the reply's "items_count", falling back to 0 when that value cannot be read
	 * as an int.
	 */
	private int itemCount = 0;

	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Three separate back views (plain page, inner scroll content, header) all lead to
			// back().
			if (R.id.backBtnBox == v.getId()
					|| R.id.backBtnBoxInner == v.getId()
					|| R.id.backBtnBoxHeader == v.getId()) {
				back();
			} else if (R.id.wishBtn == v.getId()) {
				// The wish button's tag is read as the product id.
				String productId = (String) v.getTag();
				wishProduct(productId);
			} else if (R.id.refreshBtn == v.getId()) {
				reloadPageNow();
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mid_autumn_day);

		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);

		festivalBoxDefaultView = (RelativeLayout) findViewById(R.id.festivalBoxDefault);
		scrollBoxView = (MyScrollView) findViewById(R.id.scrollBox);
		scrollBoxView.setOnScrollListener(this);
		backBtnBoxInnerView = (RelativeLayout) findViewById(R.id.backBtnBoxInner);
		backBtnBoxInnerView.setOnClickListener(activityListener);
		backBtnBoxHeaderView = (RelativeLayout) findViewById(R.id.backBtnBoxHeader);
		backBtnBoxHeaderView.setOnClickListener(activityListener);
		festivalNameView = (TextView) findViewById(R.id.festivalName);
		festivalNameView.setText(this.getResources().getString(
				R.string.mid_autumn_gift_box));
		festivalDetailsBoxView = (LinearLayout) findViewById(R.id.festivalDetailsBox);
		festivalDetailsNameView = (TextView) findViewById(R.id.festivalDetailsName);
		festivalDetailsNameView.setText(this.getResources().getString(
				R.string.mid_autumn_gift_box));
		resultsHeaderView = (TextView) findViewById(R.id.resultsHeader);
		resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);
		resultListView = (LinearLayout) findViewById(R.id.resultList);
		bannerBoxView = (RelativeLayout) findViewById(R.id.bannerBox);

		respHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					// Cancelled first so the dialog closes on every outcome, including the
					// exception path below.
					loadingDialog.cancel();

					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String itemsInfo = bundle
								.getString(AppConst.RESULT_LIST);
						// An empty reply also hides the refresh button, while the
						// connection-failure branch below leaves the button as it was.
						if (LesDealer.isNullOrEmpty(itemsInfo)) {
							loadFailedTextView.setText(LesConst.DATA_EMPTY);
							loadFailedBoxView.setVisibility(View.VISIBLE);
							refreshBtnView.setVisibility(View.GONE);
						} else {
							loadFailedBoxView.setVisibility(View.GONE);
							festivalBoxDefaultView.setVisibility(View.GONE);
							festivalDetailsBoxView.setVisibility(View.VISIBLE);

							// The payload is UTF-8 decoded before parsing; malformed JSON or a
							// missing "items_count" throws and lands in the catch, which shows
							// DATA_UNLOADED.
							JSONObject itemsSet = new JSONObject(
									LesDealer.decodeUTF8(itemsInfo));
							itemCount = LesDealer.toIntValue(
									itemsSet.getString("items_count"), 0);
							// The "#" placeholder in the header string is replaced by
							// LesDealer.getMin10Times(itemCount).
							resultsHeaderView.setText(getResources()
									.getString(R.string.browse_gift_box_count_tag)
									.replace("#", LesDealer.getMin10Times(itemCount)));
							resultsHeaderView.setVisibility(View.VISIBLE);

							// Views of any earlier adapter are removed before a new adapter is
							// built, so a later reply does not leave its rows behind.
							if (adapter != null) {
								adapter.removeAllViews();
							}
							initAdapter(itemsSet);
						}
					} else {
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		// The thread starts before loadingDialog is created, and the handler cancels that dialog,
		// so the field must be set by the time the message is handled.
		new PullThread().start();

		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}

	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			// Always requests the first page, offset 0.
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}

	/**
	 * The query keeps insertion order: "s" is the start offset and "l" the page size from the user
	 * state. MsgWrapper.wrap fills msg from the raw reply; an exception is only printed, so
	 * PullThread still sends msg as filled so far.
	 */
	private void pullData(Message msg, int start) {
		try {
			Map<String, String> queryMapCons = new LinkedHashMap<String, String>();
			queryMapCons.put("s", String.valueOf(start));
			queryMapCons.put("l", String.valueOf(AppConst.userState.getResultPageSize()));

			MidAutumnDayWS webServiceProxy = new MidAutumnDayWS();
			String res = webServiceProxy.request(context, queryMapCons);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A null JSONObject leaves the list untouched.
	 */
	private void initAdapter(JSONObject items) {
		if (items != null) {
			adapter = new JsonProductListAdapter(context, items,
					activityListener);
			adapter.addViews();
			List<View> views = adapter.getItems();

			if (views != null && views.size() > 0) {
				for (int i = 0; i < views.size(); i++) {
					View view = views.get(i);
					// Tapping a row opens ProductActivity with the row's tag as "pro_id", while
					// the wish button inside the row goes to the shared activityListener instead.
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String proId = (String) v.getTag();
							Bundle bundle = new Bundle();
							bundle.putString("pro_id", proId);

							Intent intent = new Intent(
									MidAutumnDayActivity.this,
									ProductActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});

					Button wishBtnView = (Button) view
							.findViewById(R.id.wishBtn);
					wishBtnView.setOnClickListener(activityListener);

					// Inserted at index i so rows keep the order the adapter returned.
					resultListView.addView(view, i);
				}
			}
		}
	}

	/**
	 * Refresh starts a new instance of this activity, passing the page size under "l", instead of
	 * re-running PullThread in this one.
	 */
	private void reloadPageNow() {
		Bundle bundle = new Bundle();
		bundle.putString("l", String.valueOf(pageSize));

		Intent intent = new Intent(MidAutumnDayActivity.this,
				MidAutumnDayActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Sizes are only valid after layout, so they are read when focus arrives rather than
			// in onCreate.
			bannerLayoutHeight = festivalDetailsBoxView.getHeight();
			bannerLayoutTop = festivalDetailsBoxView.getTop();
		}
	}

	@Override
	public void onScroll(int scrollY) {
		// Example: with top 120 and height 400 the banner shows from scrollY 520 and hides below
		// it.
		if (scrollY >= (bannerLayoutTop + bannerLayoutHeight)) {
			showBannerBox();
		} else {
			removeBannerBox();
		}
	}

	private void showBannerBox() {
		bannerBoxView.setVisibility(View.VISIBLE);
	}

	private void removeBannerBox() {
		bannerBoxView.setVisibility(View.GONE);
	}

}
