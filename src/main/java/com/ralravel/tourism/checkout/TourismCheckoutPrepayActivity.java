/*
 * Lets the user pick one of three payment methods before paying. Each method has a wrapper row and
 * a radio button; both a row click and a button's checked listener uncheck the other two buttons,
 * so at most one stays checked. The next-step button reads the checked button's tag as the pay_by
 * value and forwards it to TourismCheckoutPayActivity, together with the tourism_id, bookings and
 * note extras received here.
 */
package com.ralravel.tourism.checkout;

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

public class TourismCheckoutPrepayActivity extends ActivityBase {

	private RelativeLayout backBtnBoxView;

	private TextView nextStepBtnView;

	private RelativeLayout alipayWrapperView;

	private RadioButton alipayView;

	private RelativeLayout wechatWrapperView;

	private RadioButton wechatpayView;

	private RelativeLayout tenpayWrapperView;

	private RadioButton tenpayView;

	private String tourismId;
	private String bookings;
	private String note;

	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) {
				back();
			} else if (R.id.nextStepBtn == v.getId()) {
				// The checks run in a fixed order, so if more than one button were checked, the
				// first wins. If none is checked or its tag is empty, payBy stays empty and a
				// toast asks for a choice instead of moving on.
				String payBy = "";
				if (alipayView.isChecked()) {
					payBy = (String) alipayView.getTag();
				} else if (wechatpayView.isChecked()) {
					payBy = (String) wechatpayView.getTag();
				} else if (tenpayView.isChecked()) {
					payBy = (String) tenpayView.getTag();
				}
				if (LesDealer.isNullOrEmpty(payBy)) {
					Toast.makeText(TourismCheckoutPrepayActivity.this, 
							"请选择支付方式", Toast.LENGTH_SHORT).show();
				} else {
					Bundle extras = new Bundle();
					extras.putString("pay_by", payBy);
					extras.putString("tourism_id", tourismId);
					extras.putString("bookings", bookings);
					// The three order extras are forwarded unchanged, including null when they
					// were absent from the incoming intent.
					extras.putString("note", note);

					Intent checkoutPayActivity = new Intent(TourismCheckoutPrepayActivity.this, 
							TourismCheckoutPayActivity.class);
					checkoutPayActivity.putExtras(extras);
					startActivity(checkoutPayActivity);
				}
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout_prepay);

		Intent intent = getIntent();
		if (intent != null) {
			tourismId = intent.getStringExtra("tourism_id");
			bookings = intent.getStringExtra("bookings");
			note = intent.getStringExtra("note");
		}

		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);

		nextStepBtnView = (TextView) findViewById(R.id.nextStepBtn);
		nextStepBtnView.setOnClickListener(activityListener);

		alipayWrapperView = (RelativeLayout) findViewById(R.id.alipayWrapper);
		// This listener uses radio buttons that are looked up further down. That works because it
		// only runs on a click, after onCreate has assigned all of them.
		alipayWrapperView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checking the button also fires its checked listener below, which unchecks the
				// other two as well, so the result is the same either way.
				alipayView.setChecked(true);
				tenpayView.setChecked(false);
				wechatpayView.setChecked(false);
			}
		});

		alipayView = (RadioButton) findViewById(R.id.alipay);
		// Reacts only to becoming checked. Unchecking the others calls their listeners with false,
		// which do nothing, so the calls don't loop.
		alipayView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					wechatpayView.setChecked(false);
					tenpayView.setChecked(false);
				}
			}
		});

		wechatWrapperView = (RelativeLayout) findViewById(R.id.wechatWrapper);
		wechatWrapperView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				wechatpayView.setChecked(true);
				alipayView.setChecked(false);
				tenpayView.setChecked(false);
			}
		});

		wechatpayView = (RadioButton) findViewById(R.id.wechatpay);
		wechatpayView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					alipayView.setChecked(false);
					tenpayView.setChecked(false);
				}
			}
		});

		tenpayWrapperView = (RelativeLayout) findViewById(R.id.tenpayWrapper);
		tenpayWrapperView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tenpayView.setChecked(true);
				alipayView.setChecked(false);
				wechatpayView.setChecked(false);
			}
		});

		tenpayView = (RadioButton) findViewById(R.id.tenpay);
		tenpayView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					alipayView.setChecked(false);
					wechatpayView.setChecked(false);
				}
			}
		});
	}

}
