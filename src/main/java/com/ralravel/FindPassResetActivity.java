/*
 * Lets a user set a new password after a reset code was issued. onCreate reads the code and user
 * name from the launching intent, wires the back and submit controls, and builds the result
 * handler. On submit, resetPass checks both fields on the UI thread, then calls FindPassResetWS on
 * a worker thread, packs the reply into a Message with MsgWrapper and posts it to postHandler,
 * which shows a success or failure toast. code and userName are read by that worker thread, so
 * they must be set in onCreate before any submit.
 */
package com.ralravel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.util.Validator;
import com.ralravel.webservice.endpoint.FindPassResetWS;

public class FindPassResetActivity extends ActivityBase
{
	/**
	 * Held so the anonymous worker thread can pass the activity to the web service as its context.
	 */
	private final Context context = this;

	private Button submitBtnView;
	private EditText newPassInpView;
	private EditText newPassInpConfirmView;
	private RelativeLayout backBtnBoxView;

	private Handler postHandler;

	/**
	 * Stays null when the activity starts without an intent, and is then sent to the service as
	 * null.
	 */
	private String code;
	private String userName;

	private View.OnClickListener activityListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			if (R.id.backBtnBox == v.getId())
			{
				back();
			}
			else if (R.id.submitBtn == v.getId())
			{
				resetPass();
			}
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pass_reset);

		Intent intent = getIntent();
		if (intent != null)
		{
			code = LesDealer.toStringValue(intent.getStringExtra("code"), null);
			userName = LesDealer.toStringValue(intent.getStringExtra("user_name"), null);
		}

		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);

		submitBtnView = (Button) findViewById(R.id.submitBtn);
		submitBtnView.setOnClickListener(activityListener);

		newPassInpView = (EditText) findViewById(R.id.newPassInp);
		newPassInpConfirmView = (EditText) findViewById(R.id.newPassInpConfirm);

		// Built in onCreate so it exists before any submit click can start a worker that posts to
		// it.
		postHandler = new MessageHandler()
		{
			@Override
			public void handleMessage(final Message msg)
			{
				try
				{
					int res = msg.what;

					if (LesConst.YES == res)
					{
						Toast.makeText(FindPassResetActivity.this, LesConst.PASS_RESETED, Toast.LENGTH_SHORT).show();
					}
					else
					{
						// A failed reply may carry a server message under the ERROR_500 key. When
						// that message is absent or empty, the user sees the generic connection
						// notice instead.
						String errMsg = msg.getData().getString(LesConst.ERROR_500);

						if (!LesDealer.isNullOrEmpty(errMsg))
						{
							Toast.makeText(FindPassResetActivity.this, errMsg, Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(FindPassResetActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
				}
				catch (Exception e)
				{
					Toast.makeText(FindPassResetActivity.this, LesConst.POST_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	private void resetPass()
	{
		final String newPass = newPassInpView.getText().toString();
		final String newPassConfirm = newPassInpConfirmView.getText().toString();

		// The checks run in the order empty, format, match. An empty field never reaches the
		// validator, and only the first failing rule is shown.
		if (newPass != null && newPass.equals(""))
		{
			Toast.makeText(FindPassResetActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
		}
		else if (!Validator.validatePassword(newPass))
		{
			Toast.makeText(FindPassResetActivity.this, "密码必须5-15位的数字、字母或'_'组合", Toast.LENGTH_SHORT).show();
		}
		else if (!newPass.equals(newPassConfirm))
		{
			Toast.makeText(FindPassResetActivity.this, "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
		}
		else
		{
			try
			{
				// The network call runs off the UI thread, and its result reaches the views only
				// through postHandler.
				Thread resultThread = new Thread()
				{
					public void run()
					{
						FindPassResetWS findPassResetWS = new FindPassResetWS();
						String res = findPassResetWS.request(context, code, userName, newPass, newPassConfirm);

						Message msg = new Message();
						MsgWrapper.wrap(res, msg);

						postHandler.sendMessage(msg);
					}
				};

				resultThread.start();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
