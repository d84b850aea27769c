/*
 * Lets a user report an item. The item id and type come from intent extras, and the typed reason
 * is checked on the UI thread. FlagWS is then called on a worker thread, whose reply MsgWrapper
 * wraps and sends to postHandler. On success the handler shows a toast and closes the screen;
 * otherwise it shows the error text the reply carried.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.webservice.endpoint.product.FlagWS;

public class FlagActivity extends ActivityBase
{
	private final Context context = this;

	private EditText flagDescView;
	private Button submitView;
	private ImageView backBtnView;
	private Handler postHandler;

	private String itemId;
	private String type;

	private View.OnClickListener activityListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			if (R.id.backBtn == v.getId())
			{
				back();
			}
			else if (R.id.submit == v.getId())
			{
				submitData();
			}
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flag);

		Intent intent = getIntent();
		if (intent != null)
		{
			itemId = LesDealer.toStringValue(intent.getStringExtra("item_id"), null);
			type = LesDealer.toStringValue(intent.getStringExtra("type"), null);
		}

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		submitView = (Button) findViewById(R.id.submit);
		submitView.setOnClickListener(activityListener);

		flagDescView = (EditText) findViewById(R.id.flagDesc);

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
						Toast.makeText(FlagActivity.this, LesConst.DATA_POSTED, Toast.LENGTH_SHORT).show();
						back();
					}
					else
					{
						// There is no fallback text here: the toast shows whatever the reply
						// stored under the SUBMIT key.
						String errMsg = msg.getData().getString(LesConst.SUBMIT);
						Toast.makeText(FlagActivity.this, errMsg, Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
					// Any exception while reading the reply falls back to the DATA_UNLOADED
					// notice.
					Toast.makeText(FlagActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	private void submitData()
	{
		String detail = flagDescView.getText().toString();

		if (LesDealer.isNullOrEmpty(detail))
		{
			Toast.makeText(this, "请输入举报理由", Toast.LENGTH_SHORT).show();
			flagDescView.requestFocus();
			return;
		}
		// The limit is checked on the raw input: 2000 characters pass, while 2001 are rejected and
		// focus returns to the field.
		if (detail.length() > 2000)
		{
			Toast.makeText(this, "举报理由最多2000 字符", Toast.LENGTH_SHORT).show();
			flagDescView.requestFocus();
			return;
		}

		// Filtering happens after the length check, so the filtered text, not the checked text, is
		// what gets sent.
		detail = LesDealer.filterText(detail, "");

		// The anonymous thread can only capture an effectively final local, so the reassigned
		// detail is copied first.
		final String detailTemp = detail;
		Thread resultThread = new Thread()
		{
			public void run()
			{
				FlagWS flagWS = new FlagWS();

				// itemId and type are null when the activity was started without an intent, and
				// are passed on unchanged.
				String res = flagWS.request(context, itemId, type, detailTemp);

				Message msg = new Message();
				MsgWrapper.wrap(res, msg);

				postHandler.sendMessage(msg);
			}
		};

		resultThread.start();
	}
}
