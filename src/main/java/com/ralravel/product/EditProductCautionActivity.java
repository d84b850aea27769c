/*
 * Lets the user edit a product's caution text and save it remotely. onCreate reads the product id,
 * type id and any existing caution from the launching intent, routes back, save and tip clicks to
 * one listener, and keeps the save button and a characters-left counter in step with the input.
 * save() sends the trimmed text from a background thread and shows a loading dialog, and the
 * thread posts the wrapped response to postHandler. postHandler closes the dialog, reports the
 * outcome and, on success, opens EditProductAddiInfoActivity with the same ids.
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
import com.ralravel.webservice.endpoint.product.SaveProductDetailWS;

public class EditProductCautionActivity extends ActivityBase {
	/**
	 * The activity itself, used from the save thread for the web service call and for building the
	 * loading dialog.
	 */
	private final Context context = this;

	/**
	 * Created in save() and cancelled by postHandler once the reply arrives.
	 */
	public Dialog loadingDialog;

	private Button saveBtnView;

	private RelativeLayout backBtnBoxView;

	private TextView wordsCounterView;

	private EditText cautionInpView;

	private ImageView editTipView;

	private String productId;

	private String typeId;

	/**
	 * Caution passed in by the caller; when null or empty the input shows a hint instead of
	 * prefilled text.
	 */
	private String productCaution;

	/**
	 * Receives the Message that the save thread builds from the web service response.
	 */
	private Handler postHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_edit_product_caution);

		Intent intent = this.getIntent();
		if (null != intent) {
			this.typeId = intent.getStringExtra("type_id");
			this.productId = intent.getStringExtra("product_id");
			this.productCaution = intent.getStringExtra("product_caution");
		}

		this.backBtnBoxView = (RelativeLayout) this
				.findViewById(R.id.backBtnBox);
		this.backBtnBoxView.setOnClickListener(activityListener);

		this.saveBtnView = (Button) this.findViewById(R.id.saveBtn);
		this.saveBtnView.setOnClickListener(activityListener);

		wordsCounterView = (TextView) this.findViewById(R.id.wordsCounter);
		cautionInpView = (EditText) this.findViewById(R.id.cautionInp);
		cautionInpView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The trimmed text decides both outputs, so whitespace-only input hides the save
				// button and spaces at either end are not counted.
				String inputContent = cautionInpView.getText().toString().trim();
				if (LesDealer.isNullOrEmpty(inputContent)) {
					saveBtnView.setVisibility(View.GONE);
				} else {
					saveBtnView.setVisibility(View.VISIBLE);
				}

				// "@" in the tip is replaced by the number of characters left
				int descMaxLen = LesDealer.toIntValue(getResources().getString(
						R.string.max_desc_len));
				// For example, if the limit resource parses to 200 and the trimmed input has 30
				// characters, the tip shows 170 in place of "@".
				wordsCounterView.setText(getResources().getString(
						R.string.edit_words_left_tip)
						.replace("@",
								String.valueOf(descMaxLen
										- inputContent.length())));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The watcher is already attached, so setText on a prefilled caution also runs
		// onTextChanged and sets the button and counter for that text.
		if (LesDealer.isNullOrEmpty(this.productCaution)) {
			this.cautionInpView.setHint(this.cautionInpView.getHint()
					.toString()
					.replace("@", LesDealer.getProductTypeIdText(this.typeId)));
		} else {
			this.cautionInpView.setText(this.productCaution);
		}

		this.editTipView = (ImageView) this.findViewById(R.id.editTip);
		this.editTipView.setOnClickListener(activityListener);

		this.postHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					int res = msg.what;
					// A what equal to LesConst.YES counts as a successful save; any other value is
					// a failure.
					if (res == LesConst.YES) {
						Toast.makeText(
								EditProductCautionActivity.this,
								getResources().getString(R.string.saved),
								Toast.LENGTH_SHORT).show();
						Bundle bundle = new Bundle();
						bundle.putString("product_id", productId);
						bundle.putString("type_id", typeId);
						Intent intent = new Intent(
								EditProductCautionActivity.this,
								EditProductAddiInfoActivity.class);
						intent.putExtras(bundle);
						EditProductCautionActivity.this.startActivity(intent);
					} else {
						// A non-empty ERROR_500 entry is reported as a failed save; a missing or
						// empty one gets the connection-unavailable text.
						String expeMsg = msg.getData().getString(
								LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(expeMsg)) {
							Toast.makeText(
									EditProductCautionActivity.this,
									getResources().getString(
											R.string.saving_failed),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EditProductCautionActivity.this,
									LesConst.CONN_NOT_AVAILABLE,
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception ex) {
					// Any exception while handling the reply is reported as a failed save too.
					Toast.makeText(
							EditProductCautionActivity.this,
							getResources().getString(R.string.saving_failed),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (R.id.backBtnBox == view.getId()) {
				// Only the ids are passed back; the edited caution is not carried to the previous
				// screen.
				Bundle bundle = new Bundle();
				bundle.putString("product_id", productId);
				bundle.putString("type_id", typeId);
				Intent intent = new Intent(
						EditProductCautionActivity.this,
						EditProductAddiInfoActivity.class);
				intent.putExtras(bundle);
				EditProductCautionActivity.this.startActivity(intent);
			} else if (R.id.saveBtn == view.getId()) {
				save();
			} else if (R.id.editTip == view.getId()) {
				
			}
		}
	};

	private void save() {
		final String caution = cautionInpView.getText().toString().trim();
		// Empty input sends nothing and shows the tip with the product type label in place of "@".
		if (caution.equals("")) {
			Toast.makeText(
					this,
					getResources()
							.getString(R.string.complete_other_concerns_tip)
							.replace("@",
									LesDealer.getProductTypeIdText(this.typeId)),
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				new Thread() {
					@Override
					public void run() {
						// The network request runs here, off the UI thread; MsgWrapper turns the
						// response string into the Message fields that handleMessage reads.
						SaveProductDetailWS saveProductDetailWS = new SaveProductDetailWS();
						String responseMsg = saveProductDetailWS.request(
								context, productId, LesConst.ABOUT_CAUTION,
								caution);
						Message msg = new Message();
						MsgWrapper.wrap(responseMsg, msg);
						postHandler.sendMessage(msg);
					}
				}.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The dialog stays up until handleMessage cancels it.
			this.loadingDialog = createLoadingDialog(context,
					LesConst.DATA_SAVING);
			loadingDialog.show();
		}
	}
}
