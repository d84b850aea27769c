/*
 * Lets the user edit a tourism product's descriptive text and save it remotely. onCreate reads the
 * product, type and group ids and any existing text from the launching Intent. It prefills the
 * input or a group-specific hint, and keeps a remaining-character counter and the save button's
 * visibility in step with the text. Saving runs the web request on a worker thread and posts the
 * wrapped result to postHandler. On success, and on back, the screen opens
 * EditTourismAddiInfoActivity with the same three ids.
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
import com.ralravel.webservice.endpoint.tourism.SaveTourismDetailWS;

/**
 *产品描述编辑页
 *
 */
public class EditTourismAboutActivity extends ActivityBase
{
	/**
	 * Held as a field so the anonymous Thread and the loading-dialog code can reach this Activity
	 * as a Context.
	 */
	private final Context context = this;

	private String					typeId;
	private String					groupId;
	/**
	 * Created by save() right after the request thread starts, and cancelled by postHandler when
	 * the result arrives.
	 */
	public Dialog					loadingDialog;
	private String					productId;
	/**
	 * Receives the Message that the worker thread in save() fills through MsgWrapper.wrap.
	 */
	private Handler					postHandler;						//保存请求结果Handler
	
	private RelativeLayout			backBtnBoxView;
	

	private Button					saveBtnView;
	private TextView				wordsCounterView;
	private EditText				aboutInpView;
	private ImageView				editTipView;
	private String					productAbout;

	private View.OnClickListener	activityListener		= new View.OnClickListener()
															{
																public void onClick(View v)
																{
																	// Back does not finish this screen; it starts
																	// EditTourismAddiInfoActivity with the ids this
																	// screen was opened with.
																	if(R.id.backBtnBox == v.getId())
																	{
																		Bundle bundle = new Bundle();
																		bundle.putString("product_id", productId);
																		bundle.putString("type_id", typeId);
																		bundle.putString("group_id",groupId);

																		Intent editProductAddiInfoActivity = new Intent(EditTourismAboutActivity.this, EditTourismAddiInfoActivity.class);
																		editProductAddiInfoActivity.putExtras(bundle);
																		startActivity(editProductAddiInfoActivity);

																	}else if(R.id.saveBtn == v.getId()){
																		save();
																	}else if(R.id.editTip == v.getId()){

																	}
																}
															};


	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tourism_about);

		Intent intent = getIntent();
		if(intent != null)
		{
			typeId = intent.getStringExtra("type_id");
			groupId = intent.getStringExtra("group_id");
			productId = intent.getStringExtra("product_id");
			productAbout = intent.getStringExtra("product_about");
		}
		
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		
		saveBtnView = (Button) findViewById(R.id.saveBtn);
		saveBtnView.setOnClickListener(activityListener);
		
		wordsCounterView = (TextView) findViewById(R.id.wordsCounter);
		
		aboutInpView = (EditText) findViewById(R.id.aboutInp);
		aboutInpView.addTextChangedListener(new TextWatcher(){
		    public void afterTextChanged(Editable s) {}
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		    // Runs on every edit. The save button is shown only while the trimmed text is
		    // non-empty. The counter puts max_desc_len minus the trimmed length in place of '@';
		    // e.g. with a limit of 500 and 120 characters it shows 380.
		    public void onTextChanged(CharSequence s, int start, int before, int count) 
		    {
		    	String about = aboutInpView.getText().toString().trim();
		    	
				if(LesDealer.isNullOrEmpty(about))
				{
					saveBtnView.setVisibility(View.GONE);
				}else{
					saveBtnView.setVisibility(View.VISIBLE);
				}
				
				int maxLen = LesDealer.toIntValue(getResources().getString(R.string.max_desc_len));
				wordsCounterView.setText(getResources().getString(R.string.edit_words_left_tip).replace("@", (maxLen - about.length())+ ""));
		    }
		});
		// With no existing text, the hint's '@' is replaced by the text for the numeric group id.
		// Otherwise setText prefills the input, which also fires the watcher added above, so the
		// counter and save button start out matching the text.
		if(LesDealer.isNullOrEmpty(productAbout))
		{
			String groupIdText = LesDealer.getTourismGroupText(LesDealer.toIntValue(groupId));
			aboutInpView.setHint(aboutInpView.getHint().toString().replace("@", groupIdText));
		}else{
			aboutInpView.setText(productAbout);
		}
		
		editTipView = (ImageView) findViewById(R.id.editTip);
		editTipView.setOnClickListener(activityListener);

		postHandler = new MessageHandler(){
			public void handleMessage(Message msg){
				try {

					// Cancelled first so the dialog closes on every outcome; msg.what and the
					// ERROR_500 entry in its data come from MsgWrapper.wrap in save().
					loadingDialog.cancel();
					int res = msg.what;
					if (res == LesConst.YES) {
						Toast.makeText(EditTourismAboutActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
						Bundle bundle = new Bundle();
						bundle.putString("product_id", productId);
						bundle.putString("type_id", typeId);
						bundle.putString("group_id", groupId);

						Intent editProductAddiInfoActivity = new Intent(EditTourismAboutActivity.this,EditTourismAddiInfoActivity.class);
						editProductAddiInfoActivity.putExtras(bundle);
						startActivity(editProductAddiInfoActivity);

					} else {
						// A non-empty ERROR_500 entry gives the saving_failed message; without one
						// the CONN_NOT_AVAILABLE text is shown.
						Bundle bundle = msg.getData();
						String errMsg = bundle.getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(EditTourismAboutActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EditTourismAboutActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}

				} catch(Exception e){
					// Any exception while handling the result is reported as saving_failed.
					Toast.makeText(EditTourismAboutActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	private void save(){
		// Trimmed so whitespace-only text counts as empty, matching the watcher that hides the
		// save button.
		final String about = aboutInpView.getText().toString().trim();
		if(about.equals(""))
		{
			String groupIdText = LesDealer.getTourismGroupText(LesDealer.toIntValue(groupId));
			Toast.makeText(this, getResources().getString(R.string.complete_about_this_prod_tip).replace("@", groupIdText), Toast.LENGTH_SHORT).show();
		}
		else
		{
			try{
				// The web request runs off the UI thread; about is final so the anonymous Thread
				// can capture it, and the result reaches the views only through postHandler.
				new Thread() {
					public void run() {
						SaveTourismDetailWS saveProductDetailWS = new SaveTourismDetailWS();
						String res = saveProductDetailWS.request(context,productId, LesConst.ABOUT_PRODUCT,about);
						Message msg = new Message();
						MsgWrapper.wrap(res,msg);
						postHandler.sendMessage(msg);
					}
				}.start();
			}catch(Exception ex){
				ex.printStackTrace();
			}

			// Shown right after the thread is started; postHandler cancels it when the result
			// comes back.
			loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
			loadingDialog.show();
		}
	}
}
