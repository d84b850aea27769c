/*
 * Lets the user edit one tourism product's title and save it through a web service, following the
 * same flow as the summary editor. onCreate takes the group id, product id and current title from
 * the intent, wires the views and creates the result handler. A text watcher keeps a
 * remaining-characters counter current and shows save only for non-empty trimmed input. save()
 * runs the request on a worker thread behind a loading dialog; the handler closes it and either
 * shows the error or moves to CompleteTourismActivity.
 */
package com.ralravel.tourism;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.webservice.endpoint.tourism.SaveTourismTitleWS;

public class EditTourismTitleActivity extends ActivityBase {
	private final Context context = this;
	/**
	 * Receives the result message that save()'s worker thread sends after calling
	 * SaveTourismTitleWS.
	 */
	private Handler postHandler;
	public Dialog loadingDialog;
	
	private TextView wordsCounterView;
	private EditText titleInpView;
	private ImageView editTipView;
	private Button saveBtnView;
	private RelativeLayout backBtnBoxView;
	
	/**
	 * Values read from intent extras; null when the intent or the extra is absent.
	 */
	private String groupId;
	private String productId;
	private String productTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tourism_title);

		Intent intent = getIntent();
		if (intent != null) {
			this.groupId = intent.getStringExtra("group_id");
			this.productId = intent.getStringExtra("product_id");
			this.productTitle = intent.getStringExtra("product_title");
		}
		
		this.backBtnBoxView = (RelativeLayout)findViewById(R.id.backBtnBox);
		this.backBtnBoxView.setOnClickListener(this.activityListener);

		this.saveBtnView = (Button)findViewById(R.id.saveBtn);
		this.saveBtnView.setOnClickListener(this.activityListener);

		this.wordsCounterView = (TextView)findViewById(R.id.wordsCounter);

		this.titleInpView = (EditText)findViewById(R.id.titleInp);
		this.titleInpView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// max long of title 
				final String title = titleInpView.getText().toString().trim();
				if (LesDealer.isNullOrEmpty(title)) {
					saveBtnView.setVisibility(View.GONE);
				} else {
					saveBtnView.setVisibility(View.VISIBLE);
				}
				// The limit is read from the max_title_len resource; with a limit of 30 and a
				// 12-character title, the tip shows 18, and it goes negative past the limit.
				final int maxLen = LesDealer.toIntValue(getResources().getString(R.string.max_title_len));
				wordsCounterView.setText(getResources().getString(R.string.edit_words_left_tip).replace("@", "" + (maxLen - title.length())));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// Setting the text triggers the watcher, which sets the counter and save visibility for an
		// existing title; when there is none, the hint gets the group text in place of "@".
		if (LesDealer.isNullOrEmpty(this.productTitle)) {
			String groupIdText = LesDealer.getTourismGroupText(LesDealer.toIntValue(this.groupId));
			titleInpView.setHint(titleInpView.getHint().toString().replace("@", groupIdText));
		} else {
			titleInpView.setText(this.productTitle);
		}

		this.editTipView = (ImageView)findViewById(R.id.editTip);
		this.editTipView.setOnClickListener(this.activityListener);

		this.postHandler = new MessageHandler() {
			public void handleMessage(final Message msg) {
				try {
					// Closes the dialog that save() shows after starting the request thread.
					loadingDialog.cancel();
					if (msg.what == LesConst.YES) {
						Toast.makeText(EditTourismTitleActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
			
						// Only product_id is forwarded to the completion screen.
						Bundle b = new Bundle();
						b.putString("product_id", productId);
						final Intent tourismActivity = new Intent(EditTourismTitleActivity.this, CompleteTourismActivity.class);
						tourismActivity.putExtras(b);
						startActivity(tourismActivity);
					} else {
						// A non-empty text under the ERROR_500 key means a server-side failure;
						// otherwise the message is treated as a missing connection.
						String myMsg = msg.getData().getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(myMsg)) {
							Toast.makeText(EditTourismTitleActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EditTourismTitleActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(EditTourismTitleActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * Routes clicks by view id: back, save, or nothing for the edit tip.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) {
				back();
			} else if (R.id.saveBtn == v.getId()) {
				save();
			} else if (R.id.editTip == v.getId()) {
				
			}
		}
	};

	/**
	 * The empty check repeats the watcher's rule, because the button could be clicked before any
	 * text change.
	 */
	private void save() {
		final String title = titleInpView.getText().toString().trim();
		if (title.equals("")) {
			String groupIdText = LesDealer.getTourismGroupText(LesDealer.toIntValue(this.groupId));
			Toast.makeText(this, getResources().getString(R.string.complete_title_tip).replace("@", groupIdText), Toast.LENGTH_SHORT).show();
		} else {
			try {
				new Thread() {
					// Runs the network call off the UI thread and sends the wrapped response to
					// postHandler.
					public void run() {
						final SaveTourismTitleWS saveTourismTitleWS = new SaveTourismTitleWS();
						final String res = saveTourismTitleWS.request(context, productId, title);
						final Message msg = new Message();
						MsgWrapper.wrap(res, msg);
						postHandler.sendMessage(msg);
					}
				}.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			this.loadingDialog = this.createLoadingDialog(this.context, LesConst.DATA_SAVING);
			this.loadingDialog.show();
		}
	}
}
