/*
 * Lets the user pick one of three payment methods and then moves on to payment. Each method has a
 * wrapper row and a radio button, and checking either one unchecks the other two, so at most one
 * stays checked. The next-step button passes the tag of the checked button as the "pay_by" extra
 * to GroupBuyCheckoutPayActivity, or shows a toast if no method is chosen.
 */
package com.ralravel.product.groupbuy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.assistant.LesDealer;

/**
 * 拼团提交－选支付方式
 */
public class GroupBuyCheckoutPrepayActivity extends ActivityBase {

	private RelativeLayout backBtnBoxView;
	private TextView nextStepBtnView;
	private RelativeLayout alipayWrapperView;
	private RadioButton alipayView;
	private RelativeLayout wechatWrapperView;
	private RadioButton wechatpayView;
	private RelativeLayout tenpayWrapperView;
	private RadioButton tenpayView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout_prepay);

		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		nextStepBtnView = (TextView) findViewById(R.id.nextStepBtn);
		nextStepBtnView.setOnClickListener(activityListener);

		// 支付宝
		alipayWrapperView = (RelativeLayout) findViewById(R.id.alipayWrapper);
		// The click handler uses radio button fields that are assigned further down; this works
		// because clicks arrive only after onCreate has finished.
		alipayWrapperView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alipayView.setChecked(true);
				tenpayView.setChecked(false);
				wechatpayView.setChecked(false);
			}
		});
		alipayView = (RadioButton) findViewById(R.id.alipay);
		alipayView
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						// Unchecking the other buttons fires their listeners with isChecked false.
						// Those listeners do nothing, so the calls do not chain.
						if (isChecked) {
							wechatpayView.setChecked(false);
							tenpayView.setChecked(false);
						}
					}
				});
		// wechat
		wechatWrapperView = (RelativeLayout) findViewById(R.id.wechatWrapper);
		wechatWrapperView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wechatpayView.setChecked(true);
				alipayView.setChecked(false);
				tenpayView.setChecked(false);
			}
		});
		wechatpayView = (RadioButton) findViewById(R.id.wechatpay);
		wechatpayView
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							alipayView.setChecked(false);
							tenpayView.setChecked(false);
						}
					}
				});
		// tenpay
		tenpayWrapperView = (RelativeLayout) findViewById(R.id.tenpayWrapper);
		tenpayWrapperView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tenpayView.setChecked(true);
				alipayView.setChecked(false);
				wechatpayView.setChecked(false);
			}
		});
		tenpayView = (RadioButton) findViewById(R.id.tenpay);
		tenpayView
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							alipayView.setChecked(false);
							wechatpayView.setChecked(false);
						}
					}
				});
	}

	// listener
	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) { // 回退
				back();
			} else if (R.id.nextStepBtn == v.getId()) { // 下一步(付款)

				// payBy stays empty when nothing is checked, and a checked button with a null or
				// empty tag is treated the same way.
				String payBy = "";
				// The buttons are tested in the order alipay, wechat, tenpay, and the first
				// checked one supplies the tag.
				if (alipayView.isChecked()) {
					payBy = (String) alipayView.getTag();
				} else if (wechatpayView.isChecked()) {
					payBy = (String) wechatpayView.getTag();
				} else if (tenpayView.isChecked()) {
					payBy = (String) tenpayView.getTag();
				}

				if (LesDealer.isNullOrEmpty(payBy)) {
					Toast.makeText(GroupBuyCheckoutPrepayActivity.this, "请选择支付方式",
							Toast.LENGTH_SHORT).show();
				} else {
					Bundle extras = new Bundle();
					extras.putString("pay_by", payBy);

					Intent groupBuyCheckoutPayActivity = new Intent(
							GroupBuyCheckoutPrepayActivity.this,
							GroupBuyCheckoutPayActivity.class);
					groupBuyCheckoutPayActivity.putExtras(extras);
					startActivity(groupBuyCheckoutPayActivity);
				}
			}
		}
	};

}
