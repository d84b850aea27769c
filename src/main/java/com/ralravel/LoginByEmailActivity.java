/*
 * Runs email-and-password login. Both fields control the submit mask, the login button starts a
 * LoginWS request on a worker thread, and popUpLoginHandler turns the wrapped reply into a
 * logged-in state or an error toast. On success the credentials are also written to a local file
 * before the handler is notified. Back returns to LoginActivity, close only finishes, and the
 * forgot link opens FindPassActivity.
 */
package com.ralravel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.ralravel.webservice.endpoint.LoginWS;

public class LoginByEmailActivity extends ActivityBase {

	/**
	 * Assigned in onCreate before any listener can fire, so the worker thread in login always
	 * finds it set.
	 */
	private Handler popUpLoginHandler;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_by_email_panel);
		
		popUpLoginHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					if (res == LesConst.YES) {
						Toast.makeText(
								LoginByEmailActivity.this,
								getResources().getString(
										R.string.login_congras),
								Toast.LENGTH_SHORT).show();	
						
						Bundle bundle = msg.getData();
						// The uid is read with 0 as the explicit fallback, and unlike
						// LoginActivity there is no separate branch for 0.
						long userId = LesDealer.toLongValue(bundle.getString("uid"), 0);						
						String userName = bundle.getString("uname");
						String userPhoto = bundle.getString("uphoto");
						int hasUserPhoto = LesDealer.toIntValue(bundle.getString("hasuphoto"));
						String userPhone = bundle.getString("uphone");		
						AppConst.userState.setLoggedIn(true, userId, userName, userPhoto, hasUserPhoto, userPhone);
						finish();
					} else {
						// Error text is read under LesConst.SIGNIN; a null or empty value falls
						// back to the connection-unavailable text.
						String errMsg = msg.getData().getString(LesConst.SIGNIN);
						if (!LesDealer.isNullOrEmpty(errMsg))
							Toast.makeText(LoginByEmailActivity.this, errMsg, Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(
									LoginByEmailActivity.this,
									LesConst.CONN_NOT_AVAILABLE,
									Toast.LENGTH_SHORT).show();
					}
					
				} catch (Exception e) {
					Toast.makeText(LoginByEmailActivity.this, "很抱歉，登录失败！",
							Toast.LENGTH_SHORT).show();
				}
			}
		};		

		RelativeLayout backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent loginActivity = new Intent(LoginByEmailActivity.this,
						LoginActivity.class);
				startActivity(loginActivity);
				// Finishing here keeps this screen out of the back stack.
				finish();
			}
		});
		
		
		ImageView closeBtnView = (ImageView) findViewById(R.id.closeLoginEmailBtn);
		closeBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		final EditText userNameInpView = (EditText) findViewById(R.id.userNameInp);
		final EditText passInpView = (EditText) findViewById(R.id.passInp);
		final TextView submitBtnMaskView = (TextView) findViewById(R.id.submitBtnMask);	
		
		TextView loginBtnView = (TextView) findViewById(R.id.loginBtn);
		loginBtnView.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  // Trimmed values are sent as they are; this click does no empty check itself.
				  String email = userNameInpView.getText().toString().trim();
				  String password  = passInpView.getText().toString().trim();
				  login(email, password);
			  }
		});
			
		// Each field gets its own watcher, and every watcher re-reads both fields, so typing in
		// either one updates the mask.
		EditText[] inputs = {userNameInpView, passInpView};
		
		for (int i = 0; i < inputs.length; i++) {
			inputs[i].addTextChangedListener(new TextWatcher() {
				  public void beforeTextChanged(CharSequence s, int start, int count,
						  int after) {}
				  
				  public void onTextChanged(CharSequence s, int start, int before,
						  int count) {
					  String userName = userNameInpView.getText().toString().trim();
					  String pass = passInpView.getText().toString().trim();
					  if (!LesDealer.isNullOrEmpty(userName) && !LesDealer.isNullOrEmpty(pass)) {
						  submitBtnMaskView.setVisibility(View.GONE);
					  } else {
						  submitBtnMaskView.setVisibility(View.VISIBLE);
					  }
				  }
				  
				  public void afterTextChanged(Editable s) {}
				  
			});			
		}

		
		TextView findPassView = (TextView) findViewById(R.id.forgot);
		findPassView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent findPassActivity = new Intent(LoginByEmailActivity.this, FindPassActivity.class);
				startActivity(findPassActivity);
				finish();	
			}
		});		
		
		Window signupPanelWindow = getWindow();
		fitFullScreen(signupPanelWindow);			
		
	}
	

	private void login(final String email, final String password){
		try {
            new Thread() {
                public void run() {

                	LoginWS login = new LoginWS();
                	String res = login.request(email, password);
                                      
                	Message msg = new Message();
                	MsgWrapper.wrap(res, msg);
                	// Credentials are saved only on success and before the message is sent, so the
                	// file is written by the time the handler runs. Each value is UTF-8 encoded,
                	// and the two are joined with LesConst.OBJECT_SP.
                	if (msg.what == LesConst.YES) {
                    	// 写入登陆信息
                    	String userCookie = LesDealer.encodeUTF8(email) + LesConst.OBJECT_SP + LesDealer.encodeUTF8(password);
                    	LesDealer.saveFile("log_ui.ralravel.ini", userCookie);                		
                	}
                	popUpLoginHandler.sendMessage(msg);
                }
            }.start();
	       } catch (Exception ex) {
	            ex.printStackTrace();
	       }
		
	}
	
}
