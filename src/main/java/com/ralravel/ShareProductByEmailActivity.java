/*
 * Email form for sharing a product. The intent extras product_id, title and text supply the id and
 * prefill the title and body fields. send checks that recipients and title are filled, posts all
 * form fields to ShareProductByEmailWS on a worker thread and shows a loading dialog. mailHandler
 * then dismisses the dialog, shows a result toast and leaves the screen on success.
 */
package com.ralravel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.webservice.endpoint.ShareProductByEmailWS;

import java.util.HashMap;
import java.util.Map;

public class ShareProductByEmailActivity extends ActivityBase {
	private Handler mailHandler;
	private RelativeLayout backBtnBoxView;
	private TextView sendBtnView;
	private EditText emailToView;
	private EditText ccView;
	private	EditText titleView;
	private	EditText detailView;
	public Dialog loadingDialog;
	private final Context context = this;
	private String productId;
	private String title;
	private String text;

	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (R.id.backBtnBox == view.getId()) {
				back();
			} else if (R.id.sendBtn == view.getId()) {
				send();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_email);
		
		Intent intent = getIntent();
		if (intent != null) {
			productId = intent.getStringExtra("product_id");
			title = intent.getStringExtra("title");
			// A missing text extra becomes an empty string through toStringValue, while title is
			// passed to the field as it is.
			text = LesDealer.toStringValue(intent.getStringExtra("text"), "");
		}

		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		sendBtnView = (TextView) findViewById(R.id.sendBtn);
		sendBtnView.setOnClickListener(activityListener);
		emailToView = (EditText) findViewById(R.id.emailTo);
		ccView = (EditText) findViewById(R.id.cc);
		titleView = (EditText) findViewById(R.id.title);
		titleView.setText(title);
		detailView = (EditText) findViewById(R.id.detail);
		detailView.setText(text);

		// Dismisses loadingDialog before checking the result. YES toasts success and goes back;
		// any other code, or an exception while reporting, toasts POST_FAILED and keeps the form
		// open for another try.
		this.mailHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					loadingDialog.dismiss();
					int res = msg.what;
					if (res == LesConst.YES) {
						Toast.makeText(ShareProductByEmailActivity.this, LesConst.POST_SUCCEED,
								Toast.LENGTH_SHORT).show();
						back();
					} else {
						Toast.makeText(ShareProductByEmailActivity.this,
								LesConst.POST_FAILED, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(ShareProductByEmailActivity.this, LesConst.POST_FAILED,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * Only recipients and title are required, so cc and detail may be empty. The field values are
	 * copied into finals so the worker thread sends what was on screen at the moment of the click.
	 */
	private void send() {
		final String emailTos = this.emailToView.getText().toString();
		final String ccs = this.ccView.getText().toString();
		final String title = this.titleView.getText().toString();
		final String detail = this.detailView.getText().toString();
		if (LesDealer.isNullOrEmpty(emailTos)) {
			Toast.makeText(this, "请填写收件人", Toast.LENGTH_SHORT).show();
		} else if (LesDealer.isNullOrEmpty(title)) {
			Toast.makeText(this, "请填写标题", Toast.LENGTH_SHORT).show();
		} else {
			// If the request throws, the exception is printed and no message reaches mailHandler.
			new Thread() {
				public void run() {
					try {
						Map<String, String> conds = new HashMap<String, String>();
						conds.put("product_id", productId);
						conds.put("title", title);
						conds.put("detail", detail);
						conds.put("email_tos", emailTos);
						conds.put("ccs", ccs);
						
						ShareProductByEmailWS shareProductByEmailWS = new ShareProductByEmailWS();
						String shareProductByEmailResp = shareProductByEmailWS.request(context, conds);
						Message msg = new Message();
						MsgWrapper.wrap(shareProductByEmailResp, msg);
						mailHandler.sendMessage(msg);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}.start();

			// The loading dialog stays up until mailHandler dismisses it when the response
			// arrives.
			this.loadingDialog = createLoadingDialog(this.context,
					LesConst.SENDING);
			this.loadingDialog.show();
		}
	}
}
