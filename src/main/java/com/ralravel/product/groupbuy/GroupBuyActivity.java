/*
 * Shows the group-buy order being assembled in the shared edit state, with one removable row per
 * added consignee and the running cost totals. Removing a row deletes it from both the view and
 * the edit state, updates the head count, and hides the finish button, count and totals once
 * nothing is left. The finish button goes on to payment selection and the add button opens the
 * address editor. Both buttons first send the user back to the main screen if no product id was
 * captured when the screen was created.
 */
package com.ralravel.product.groupbuy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.MainActivity;
import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.assistant.LesDealer;
import com.ralravel.state.DeliveryItem;

import java.util.List;

/**
 * 发起成团界面
 */
public class GroupBuyActivity extends ActivityBase {

	private final Context context = this;

	private RelativeLayout backBtnBoxView;
	private Button finishBtnView;
	private TextView addDelAddressTipView;
	private Button addDelAddressView;
	private TextView addrCountView;
	private String productId;
	private LinearLayout addressesBoxView;
	private LinearLayout statsBoxView;
	private TextView stats1View;
	private TextView stats2View;
	private TextView stats3View;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_start_product_group_buy);

		// The product id is read once here, and both buttons check this copy rather than the live
		// edit state.
		productId = groupBuyEditState.getProId();

		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);

		finishBtnView = (Button) findViewById(R.id.finishBtn);
		finishBtnView.setOnClickListener(activityListener);

		addressesBoxView = (LinearLayout) findViewById(R.id.addressesBox);
		statsBoxView = (LinearLayout) findViewById(R.id.statsBox);
		stats1View = (TextView) findViewById(R.id.stats1);
		stats2View = (TextView) findViewById(R.id.stats2);
		stats3View = (TextView) findViewById(R.id.stats3);
		// 填充已加的收货人地址
		List<DeliveryItem> groupBuyAddresses = groupBuyEditState
				.getAddresses();
		// With no addresses, no rows are built and the totals are not computed here.
		if (groupBuyAddresses != null && groupBuyAddresses.size() > 0) {
			LayoutInflater factory = LayoutInflater.from(context);

			for (final DeliveryItem deliveryItem : groupBuyAddresses) {
				View linkBoxView = factory.inflate(
						R.layout.text_item_row_h_45, null);
				// The item is stored as the row's tag so the remove handler can find this row
				// again by tag.
				linkBoxView.setTag(deliveryItem);
				TextView linkValueView = (TextView) linkBoxView
						.findViewById(R.id.linkValue);
				// The row text is consignee, phone and quantity, each separated by three spaces;
				// for example "A", "123" and 2 give "A   123   x2".
				linkValueView.setText(deliveryItem.getConsignee() + "   "
						+ deliveryItem.getPhone() + "   "
						+ "x" + deliveryItem.getGroupBuyNum());
				RelativeLayout removeItemBoxView = (RelativeLayout) linkBoxView
						.findViewById(R.id.removeItemBox);
				removeItemBoxView.setTag(deliveryItem);
				removeItemBoxView.setVisibility(View.VISIBLE);
				// 监听
				final DeliveryItem finalDeliveryItem = deliveryItem;
				removeItemBoxView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 移除显示
						int removingIndex = -1;
						// The row is found by searching tags rather than by a captured position,
						// because earlier removals shift the positions of later rows.
						int addressCount = addressesBoxView.getChildCount();
						for (int i = 0; i < addressCount; i++) {
							View addressView = addressesBoxView
									.getChildAt(i);
							if (finalDeliveryItem.equals(addressView.getTag())) {
								removingIndex = i;
								break;
							}
						}
						// The index stays -1 when no child's tag equals the item, and then no view
						// is removed.
						if (removingIndex >= 0) {
							addressesBoxView.removeViewAt(removingIndex);
						}
						// 状态移除
						groupBuyEditState.removeAddress(finalDeliveryItem);
						addressCount = groupBuyEditState.getAddressCount();
						// addrCountView is only assigned further down in onCreate, but it is read
						// here only on a click, which happens after onCreate has finished.
						addrCountView.setText(addressCount + " 人团");

						// At zero these views are only hidden; nothing in this handler shows them
						// again.
						if (addressCount == 0) {
							finishBtnView.setVisibility(View.GONE);
							addrCountView.setVisibility(View.GONE);
							statsBoxView.setVisibility(View.GONE);
						}
						// The totals are recomputed from the edit state, not from the remaining
						// rows.
						refreshStats();
					}
				});

				addressesBoxView.addView(linkBoxView);
			}
			refreshStats();
		}

		addrCountView = (TextView) findViewById(R.id.addrCount);
		addDelAddressTipView = (TextView) findViewById(R.id.addDelAddressTip);

		int addressCount = groupBuyEditState.getAddressCount();

		// The views are made visible only for a positive count; at zero they keep whatever
		// visibility the layout gives them.
		if (addressCount > 0) {
			finishBtnView.setVisibility(View.VISIBLE);
			addrCountView.setText(addressCount
					+ " 人团");
			addrCountView.setVisibility(View.VISIBLE);
			statsBoxView.setVisibility(View.VISIBLE);
		}

		String minGroups = groupBuyEditState.getMinGroups();
		// Every "@" in the tip text from the layout is replaced with the minimum group size from
		// the edit state.
		addDelAddressTipView.setText(addDelAddressTipView.getText().toString()
				.replace("@", minGroups));

		addDelAddressView = (Button) findViewById(R.id.addDelAddress);
		addDelAddressView.setOnClickListener(activityListener);

	}

	// listener
	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) { // 回退
				back();
			} else if (R.id.finishBtn == v.getId()) { // 成团
				// Without a product id, the user gets a toast and is sent to the main screen
				// instead of going on.
				if (LesDealer.isNullOrEmpty(productId)) {
					Toast.makeText(GroupBuyActivity.this, "请选择拼团产品", Toast.LENGTH_SHORT)
							.show();
					Intent mainActivity = new Intent(GroupBuyActivity.this,
							MainActivity.class);
					startActivity(mainActivity);
				} else {
					int addressCount = groupBuyEditState.getAddressCount();
					// Checkout is allowed only when the edit state holds at least one address.
					if (addressCount > 0) {
						Intent groupBuyCheckoutPrepayActivity = new Intent(
								GroupBuyActivity.this,
								GroupBuyCheckoutPrepayActivity.class);
						startActivity(groupBuyCheckoutPrepayActivity);
					} else {
						Toast.makeText(GroupBuyActivity.this, "请填写收货地址",
								Toast.LENGTH_SHORT).show();
					}

				}
			} else if (R.id.addDelAddress == v.getId()) { // 加收货人地址
				if (LesDealer.isNullOrEmpty(productId)) {
					Toast.makeText(GroupBuyActivity.this, "请选择拼团产品", Toast.LENGTH_SHORT)
							.show();
					Intent mainActivity = new Intent(GroupBuyActivity.this,
							MainActivity.class);
					startActivity(mainActivity);
				} else {

					Intent editProductGroupBuyAddressActivity = new Intent(
							GroupBuyActivity.this,
							EditProductGroupBuyAddressActivity.class);
					startActivity(editProductGroupBuyAddressActivity);
				}
			}
		}
	};

	/**
	 * 刷新
	 */
	private void refreshStats() {
		String price = groupBuyEditState.getPrice();
		List<DeliveryItem> groupBuyAddresses = groupBuyEditState
				.getAddresses();
		// 运费
		double deliverFee = 0f;
		// 商品费
		double amount = 0f;
		int buyNums = 0;
		for (DeliveryItem deliveryItem : groupBuyAddresses) {
			buyNums += deliveryItem.getGroupBuyNum();
		}
		amount += LesDealer.toDoubleValue(price) * buyNums;

		// 总费用
		double totalAmount = amount + deliverFee;

		// Each amount is formatted by LesDealer.calculate2 and prefixed with the money_rmb string
		// resource.
		stats1View.setText(getResources().getString(R.string.money_rmb)
				+ LesDealer.calculate2(deliverFee));
		stats2View.setText(getResources().getString(R.string.money_rmb)
				+ LesDealer.calculate2(amount));
		stats3View.setText(getResources().getString(R.string.money_rmb)
				+ LesDealer.calculate2(totalAmount));

	}
}
