/*
 * Edits a product's summary text, saves it through SaveProductSummaryWS, then opens
 * CompleteProductActivity for the same product. onCreate reads the type, product id and current
 * summary from the intent, wires the buttons, and attaches a TextWatcher. The watcher hides the
 * save button while the trimmed text is empty and shows how many characters remain. save checks
 * the text, sends it on a background thread and shows a loading dialog. postHandler receives the
 * wrapped result, closes the dialog, and either navigates on or shows a failure toast.
 */
package com.ralravel.product;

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
import com.ralravel.webservice.endpoint.product.SaveProductSummaryWS;

public class EditProductSummaryActivity extends ActivityBase {
	private final Context context = this;

	private RelativeLayout backBtnBoxView;
	private ImageView editTipView;
	private TextView wordsCounterView ;
	private EditText summaryInpView;
	private Button saveBtnView;

	private String productId;
	private String productSummary;
	private String typeId;

	public Dialog loadingDialog;
	private Handler postHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_product_summary);

		Intent intent = this.getIntent();
		if (intent != null) {
			typeId = intent.getStringExtra("type_id");
			productId = intent.getStringExtra("product_id");
			productSummary = intent.getStringExtra("product_summary");
		}

		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);

		saveBtnView = (Button) findViewById(R.id.saveBtn);
		saveBtnView.setOnClickListener(activityListener);

		wordsCounterView = (TextView) findViewById(R.id.wordsCounter);
		summaryInpView = (EditText) findViewById(R.id.summaryInp);
		// The watcher is added before the setText below, so a preloaded summary already updates
		// the counter and save button. With no summary, both stay as the layout sets them until
		// the first edit.
		summaryInpView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String summary = summaryInpView.getText().toString().trim();
				if(LesDealer.isNullOrEmpty(summary)){
					saveBtnView.setVisibility(View.GONE);
				} else {
					saveBtnView.setVisibility(View.VISIBLE);
				}
				// The remaining count is max_summary_len minus the trimmed length, put in place of
				// "@" in the tip. With a limit of 200 and text " abc " it shows 197, and it goes
				// negative once the text passes the limit.
				int maxLen = LesDealer.toIntValue(getResources().getString(R.string.max_summary_len));
				wordsCounterView.setText(getResources().getString(R.string.edit_words_left_tip).replace("@", String.valueOf(maxLen - summary.length())));
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		if(LesDealer.isNullOrEmpty(productSummary)){
			// Every "@" in the layout hint is replaced by the text LesDealer gives for the type
			// id.
			summaryInpView.setHint(summaryInpView.getHint().toString().replace("@", LesDealer.getProductTypeIdText(typeId)));
		} else {
			summaryInpView.setText(productSummary);
		}

		editTipView = (ImageView) findViewById(R.id.editTip);
		editTipView.setOnClickListener(activityListener);

		// On success only product_id is forwarded. On failure, a non-empty ERROR_500 entry gives
		// the saving-failed toast, and its absence gives the no-connection message.
		postHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();

					int res = msg.what;
					if (res == LesConst.YES) {
						Toast
								.makeText(
										EditProductSummaryActivity.this,
										EditProductSummaryActivity.this
												.getResources()
												.getString(R.string.saved),
										Toast.LENGTH_SHORT).show();
						Bundle extras = new Bundle();
						extras.putString("product_id", productId);
						Intent completeProductActivity = new Intent(
								EditProductSummaryActivity.this,
								CompleteProductActivity.class);
						completeProductActivity.putExtras(extras);
						startActivity(completeProductActivity);
					} else {
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if(!LesDealer.isNullOrEmpty(errMsg)){
							Toast
								.makeText(EditProductSummaryActivity.this,
										getResources().getString(R.string.saving_failed),
										Toast.LENGTH_SHORT).show();
						} else {
							Toast
								.makeText(EditProductSummaryActivity.this,
										LesConst.CONN_NOT_AVAILABLE,
										Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast
							.makeText(EditProductSummaryActivity.this,
									EditProductSummaryActivity.this
											.getResources()
											.getString(R.string.saving_failed),
									Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	private View.OnClickListener activityListener = new View.OnClickListener() {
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
	 * The save button is hidden for blank input, but save still checks the trimmed text and shows
	 * the type-specific tip instead of sending it. The text is final so the background thread can
	 * capture it. The dialog is shown after the thread starts, and postHandler cancels it.
	 */
	private void save() {
		final String summary = summaryInpView.getText().toString().trim();
		if(summary.equals("")){
			Toast.makeText(this,
					getResources().getString(R.string.complete_summary_tip).replace("@", LesDealer.getProductTypeIdText(typeId)),
					Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			new Thread() {
				public void run() {
					SaveProductSummaryWS saveProductSummaryWS = new SaveProductSummaryWS();
					String res = saveProductSummaryWS.request(context, productId, summary);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					postHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}
}
