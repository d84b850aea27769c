/*
 * Payment-method screen with three radio buttons, alipay, wechatpay and tenpay, each inside a
 * clickable wrapper row. Clicking a row checks its button and unchecks the other two. Each
 * button's change listener also unchecks the others when it becomes checked, so at most one stays
 * checked. The next-step button takes the checked button's tag as the payment code and starts
 * CheckoutPayActivity with it under "pay_by". It shows a toast when nothing is checked or the tag
 * is empty.
 */
package com.ralravel.checkout;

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

public class CheckoutPrepayActivity extends ActivityBase
{
	// UI 控件
	private RelativeLayout backBtnBoxView;
	private RelativeLayout alipayWrapperView;
	private RadioButton alipayView;
	private RelativeLayout wechatWrapperView;
	private RadioButton wechatpayView;
	private RelativeLayout tenpayWrapperView;
	private RadioButton tenpayView;
	private TextView nextStepBtnView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_checkout_prepay);
		
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		
		nextStepBtnView = (TextView) findViewById(R.id.nextStepBtn);
		nextStepBtnView.setOnClickListener(activityListener);
		
		alipayWrapperView = (RelativeLayout) findViewById(R.id.alipayWrapper);
		// This listener refers to alipayView, tenpayView and wechatpayView, which are assigned
		// further down. That works because a click can only arrive after onCreate has finished
		// assigning them.
		alipayWrapperView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				alipayView.setChecked(true);
				
				tenpayView.setChecked(false);
				wechatpayView.setChecked(false);
			}
		});
		
		alipayView = (RadioButton) findViewById(R.id.alipay);
		// Unchecking the other two buttons fires their listeners with isChecked false, and those
		// listeners do nothing in that case, so the calls do not loop.
		alipayView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					wechatpayView.setChecked(false);
					tenpayView.setChecked(false);
				}
			}
		});
		
		wechatWrapperView = (RelativeLayout) findViewById(R.id.wechatWrapper);
		wechatWrapperView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				wechatpayView.setChecked(true);
				
				alipayView.setChecked(false);
				tenpayView.setChecked(false);
			}
		});
		
		wechatpayView = (RadioButton) findViewById(R.id.wechatpay);
		// This listener mirrors the alipay one: becoming checked clears the other two buttons.
		wechatpayView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					alipayView.setChecked(false);
					tenpayView.setChecked(false);
				}
			}
		});
		
		tenpayWrapperView = (RelativeLayout) findViewById(R.id.tenpayWrapper);
		tenpayWrapperView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tenpayView.setChecked(true);
				
				alipayView.setChecked(false);
				wechatpayView.setChecked(false);
			}
		});
		
		tenpayView = (RadioButton) findViewById(R.id.tenpay);
		// This listener mirrors the alipay one: becoming checked clears the other two buttons.
		tenpayView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					alipayView.setChecked(false);
					wechatpayView.setChecked(false);
				}
			}
		});
	}
	
	/**
	 * As a field initializer, this listener already exists when onCreate attaches it to the back
	 * and next-step views.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			int id = v.getId();
			
			if(R.id.backBtnBox == id)
			{
				back();
			}
			else if (R.id.nextStepBtn == id)
			{
				// payBy stays empty when no button is checked, which leads to the toast branch
				// below.
				String payBy = "";
				if(alipayView.isChecked())
				{
					// The payment code is not in this code; it is read from the button's tag and
					// cast to String.
					payBy = (String) alipayView.getTag();
				}
				else if(wechatpayView.isChecked())
				{
					payBy = (String) wechatpayView.getTag();
				}
				else if(tenpayView.isChecked())
				{
					payBy = (String) tenpayView.getTag();
				}
				
				if(LesDealer.isNullOrEmpty(payBy))
				{
					Toast.makeText(CheckoutPrepayActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Bundle extras = new Bundle();
					// CheckoutPayActivity receives the chosen code under the key "pay_by".
					extras.putString("pay_by", payBy);
					
					Intent checkoutPayActivity = new Intent(CheckoutPrepayActivity.this, CheckoutPayActivity.class);
					checkoutPayActivity.putExtras(extras);
					startActivity(checkoutPayActivity);
				}
			}
		}
	};
}
