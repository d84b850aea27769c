/*
 * Shows the email sign-up form, which also finishes a social sign-up. It reads the social fields
 * passed by SignUpActivity and prefills the real-name field with the nickname. signUp sends the
 * form and social fields to SignUpWS on a background thread. On success it saves the credentials
 * and posts the result to popUpSignUpHandler, which logs in and opens MainActivity or shows the
 * joined field errors. A text watcher on each input shows the submit mask while any trimmed field
 * is empty.
 */
package com.ralravel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.box.CommonDialog;
import com.ralravel.webservice.endpoint.SignUpWS;

/**
 * RALRAVEL Signup Activity
 * Action when new user signup by email
 * 
 */
public class SignUpByEmailActivity extends ActivityBase {
	
	/**
	 * Alias for the activity, so the anonymous classes below can pass a Context.
	 */
	private final Context context = this;
	/**
	 * Assigned in onCreate before the sign-up button gets its listener, so the worker thread
	 * always has a handler to post to.
	 */
	private Handler popUpSignUpHandler;
	
	/**
	 * These stay null, with nickname null, when no extras arrive, and are passed to SignUpWS as
	 * they are.
	 */
	private String snsType = null;
	private String openId = null;
	private String nickname = null;
	private String additionalInfo = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_by_email_panel);
		
		final EditText realNameInpView;
		//get social account info passed from the previous page
		Intent intent = getIntent();
		if (intent != null) {
			// The second argument is the fallback for each extra: nickname falls back to ""
			// because it goes into the text field, and the others fall back to null.
			snsType = LesDealer.toStringValue(intent.getStringExtra("sns_type"), null);
			openId = LesDealer.toStringValue(intent.getStringExtra("open_id"), null);
			nickname = LesDealer.toStringValue(intent.getStringExtra("nickname"), "");			
			additionalInfo = LesDealer.toStringValue(intent.getStringExtra("additional_info"), null);			
		}

		// Only for WeChat, a dialog shows on entry; its cancel button closes the screen, while
		// confirm only dismisses the dialog.
		if (AppConst.SNS_WEIXIN.equals(snsType)) {
			//show instruction
			final View confirmPopupView = LayoutInflater.from(context).inflate(R.layout.confirm_dialog_social, null);			
			final CommonDialog confirmDialogView = new CommonDialog(context, confirmPopupView);
			
			TextView cancelItView = (TextView) confirmPopupView.findViewById(R.id.cancelIt);
			cancelItView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					confirmDialogView.cancel();
					finish();
				}
			});
			
			TextView confirmItView = (TextView) confirmPopupView.findViewById(R.id.confirmIt);
			confirmItView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					confirmDialogView.cancel();
				}
			});
			
			confirmDialogView.show();
		}
		
		//handle response messages
		popUpSignUpHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {

					int res = msg.what;

					// On success the screen shows a toast, calls silentLogin, opens MainActivity
					// and then finishes.
					if (res == LesConst.YES) {
						
						//log the user in and go to the main page
						Toast.makeText(SignUpByEmailActivity.this, getResources().getString(R.string.signup_congras), Toast.LENGTH_SHORT).show();
						
						silentLogin();
						Intent mainIntent = new Intent(SignUpByEmailActivity.this, MainActivity.class);
						startActivity(mainIntent);						
						finish();
					} else {
						// wrap response view
						StringBuffer errMsgs = new StringBuffer();
						String errMsg = msg.getData().getString(LesConst.REAL_NAME);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							errMsgs.append(" ").append(errMsg);
						}
						
						errMsg = msg.getData().getString(LesConst.USER_NAME);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							errMsgs.append(" ").append(errMsg);
						}
						
						errMsg = msg.getData().getString(LesConst.PASS);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							errMsgs.append(" ").append(errMsg);
						}

						if (!LesDealer.isNullOrEmpty(errMsgs.toString())) {
							Toast.makeText(SignUpByEmailActivity.this, errMsgs.toString(),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(SignUpByEmailActivity.this,
									LesConst.CONN_NOT_AVAILABLE,
									Toast.LENGTH_SHORT).show();
						}
					}
					
				} catch (Exception e) {
					//show error					
					Toast.makeText(SignUpByEmailActivity.this, "很抱歉，注册失败！", Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		RelativeLayout backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		//go to signup page only
		backBtnBoxView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent signUpActivity = new Intent(SignUpByEmailActivity.this, SignUpActivity.class);
				startActivity(signUpActivity);
				finish();
			}
		});
		
		ImageView closeBtnView = (ImageView) findViewById(R.id.closeSignupEmailBtn);
		closeBtnView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		realNameInpView = (EditText) findViewById(R.id.realNameInp);
		// Prefills the real-name field with the social nickname, or "" for a plain email sign-up.
		realNameInpView.setText(nickname);
		final EditText userNameInpView = (EditText) findViewById(R.id.userNameInp);
		final EditText passInpView = (EditText) findViewById(R.id.passInp);
		
		TextView signupBtnView = (TextView) findViewById(R.id.signupBtn);
		signupBtnView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Values are trimmed and passed on with no check here; the mask toggled below only
				// reflects whether all three are filled.
				String realName = realNameInpView.getText().toString().trim();
				String userName = userNameInpView.getText().toString().trim();
				String pass = passInpView.getText().toString().trim();

				signUp(realName, userName, pass);
			}
		});

		final TextView submitBtnMaskView = (TextView)findViewById(R.id.submitBtnMask);
		// The same watcher logic reads all three fields on each edit, so a change to any one of
		// them re-evaluates the mask.
		EditText[] inputs = {realNameInpView, userNameInpView, passInpView};
		
		for(int i=0; i<inputs.length; i++){
			inputs[i].addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					String realName = realNameInpView.getText().toString().trim();
					String userName = userNameInpView.getText().toString().trim();
					String pass = passInpView.getText().toString().trim();
					
					// The mask's visibility is first set on the first edit; before any typing it
					// keeps its layout state.
					if(LesDealer.isNullOrEmpty(realName) || LesDealer.isNullOrEmpty(userName)
							|| LesDealer.isNullOrEmpty(pass)){
						submitBtnMaskView.setVisibility(View.VISIBLE);
					}else{
						submitBtnMaskView.setVisibility(View.GONE);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}
		
		Window signupPanelWindow = this.getWindow();
		this.fitFullScreen(signupPanelWindow);
	}

	/**
	 * sign up a user
	 * 
	 * @param realName
	 * @param email
	 * @param password
	 */
	private void signUp(final String realName, final String email,
			final String password) {

		try {
			new Thread() {
				public void run() {
					SignUpWS signUp = new SignUpWS();
					String res = signUp.request(context, realName, email, password, 
							snsType, openId, nickname, additionalInfo);
					
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					
					//save user logon info
					if(msg.what == LesConst.YES){
						// Email and password are each UTF-8 encoded and joined with OBJECT_SP,
						// then written to the file before the message is posted, so the file
						// exists by the time the handler runs silentLogin.
						String userCookie = LesDealer.encodeUTF8(email) + LesConst.OBJECT_SP +
								LesDealer.encodeUTF8(password);
						LesDealer.saveFile("log_ui.ralravel.ini", userCookie);
					}
					
					// The message is posted whether or not sign-up succeeded; the handler decides
					// from msg.what.
					popUpSignUpHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
