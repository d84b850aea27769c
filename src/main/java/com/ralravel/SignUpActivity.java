/*
 * Runs the sign-up screen, which offers Weibo, QQ and WeChat sign-in plus a route to email
 * sign-up. For Weibo and QQ, the SDK callbacks collect a social id (openId) and profile text.
 * checkAccount then sends that id to CheckSocialIdWS on a background thread and posts the wrapped
 * reply to checkAccountHandler. A zero user id opens a confirmation dialog that forwards snsType,
 * openId, nickname and additionalInfo to SignUpByEmailActivity. Any other id marks the user as
 * logged in and closes the screen. Each social button click sets snsType, and onActivityResult
 * uses it to pick which SDK gets the result.
 */
package com.ralravel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.ralravel.util.api.weibo.AccessTokenKeeper;
import com.ralravel.webservice.endpoint.profile.CheckSocialIdWS;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RALRAVEL Signup Activity
 * Action when new user signup
 * 
 */
public class SignUpActivity extends ActivityBase {

	/**
	 * Alias for the activity, so the anonymous listeners and inner classes below can pass a
	 * Context where their own `this` would not be one.
	 */
	private final Context context = this;
	
	/**
	 * Created in onCreate. The checkAccount thread posts its reply here, and that can only happen
	 * after a button click, so onCreate has already set it.
	 */
	private Handler checkAccountHandler;
	
	/** 记录认证用户的AccessToken的类，可以用于后续查询等操作 */
	private Oauth2AccessToken mAccessToken;
	
	private AuthInfo mAuthInfo;
	/** 认证Handler */
	private SsoHandler mSsoHandler;
	/** 用于获取用户信息的类 */
	private UsersAPI mUsersAPI;
	
	private Tencent mTencent;
	
	/**
	 * Receives the QQ login result; a successful login leads to getQQUserInfo and then to the
	 * account check.
	 */
	private IUiListener mTencentListener = new BaseUIListener();
	
	/**
	 * Starts as "" and is set only by the QQ profile callback, so the Weibo path forwards an empty
	 * nickname.
	 */
	private String nickname = "";
	
	/**
	 * These three start as null and are filled by whichever social flow last ran; the confirmation
	 * dialog forwards their current values.
	 */
	private String openId = null;
	private String snsType = null;
	private String additionalInfo = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		// WeChat API bound to the app key looked up in AppConst.KVS; it is used by the WeChat
		// button below.
		wxApi = WXAPIFactory.createWXAPI(context, AppConst.KVS.get(AppConst.WEIXIN_AK));
		// Weibo auth configuration: the app key from KVS, a redirect address, and the
		// comma-separated list of permission scopes to request.
		mAuthInfo = new AuthInfo(context, AppConst.KVS.get(AppConst.WEIBO_AK), "http://www.app-host.example/login",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(this, mAuthInfo);		        
		// The QQ instance is made once here; the QQ button makes a new one only when the current
		// session is not valid.
		mTencent = Tencent.createInstance(AppConst.QQ_APP_ID, this.getApplicationContext());
		
		RelativeLayout backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		//go to login signup screen only
		backBtnBoxView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent loginSignUpActivity = new Intent(SignUpActivity.this, LoginSignUpActivity.class);
				startActivity(loginSignUpActivity);
				finish();
			}
		});
		
		ImageView closeBtnView = (ImageView) findViewById(R.id.closeSignupBtn);
		closeBtnView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button weiboBtnView = (Button) findViewById(R.id.weiboBtn);
		weiboBtnView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				snsType = AppConst.SNS_SINA_WEIBO;
				// snsType is set before authorizing because the SSO result returns through
				// onActivityResult, which forwards it to authorizeCallBack only when snsType is
				// Weibo; AuthListener then receives it.
				mSsoHandler.authorizeClientSso(new AuthListener());
				// 从 SharedPreferences 中读取上次已保存好 AccessToken 等信息，第一次启动本应用，AccessToken 不可用
	            mAccessToken = AccessTokenKeeper.readAccessToken(context);
			}
		});		
		
		Button qqBtnView = (Button) findViewById(R.id.qqBtn);
		qqBtnView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Set before qqLogin so that onActivityResult hands the login result to mTencent.
				snsType = AppConst.SNS_QQ;
				
				if (!mTencent.isSessionValid()) {
		            mTencent = Tencent.createInstance(AppConst.QQ_APP_ID, getApplicationContext());
		        }
				qqLogin();
			}
		});
		
		Button weixinBtnView = (Button) findViewById(R.id.weixinBtn);
		weixinBtnView.setOnClickListener(new View.OnClickListener() {			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// check if wechat installed
				if (!wxApi.isWXAppInstalled()) {
	                Toast.makeText(SignUpActivity.this, R.string.weixin_not_installed, Toast.LENGTH_SHORT).show();
	                return;
	            }
				
				// OAuth state is the LesDealer session id followed by the user-state session id
				// when one exists, e.g. "A" + "B" gives "AB", and just "A" when the second is
				// null.
				String sessionIdStr = LesDealer.getSessionId();
				String sessionId = AppConst.userState.getSessionId();
				if(sessionId != null) sessionIdStr += sessionId;
				
				// send oauth request				
				final SendAuth.Req req = new SendAuth.Req();
		        req.scope = "snsapi_userinfo";
		        req.state = sessionIdStr;
		        wxApi.sendReq(req);
			}
		});		
		
		// The user-name field acts as a link: tapping it opens the email sign-up screen instead of
		// taking input here.
		EditText userNameInpView = (EditText) findViewById(R.id.userNameInp);
		userNameInpView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent signUpByEmailActivity = new Intent(SignUpActivity.this, SignUpByEmailActivity.class);
				startActivity(signUpByEmailActivity);
				finish();
			}
		});
		
		Window signupPanelWindow = this.getWindow();
		this.fitFullScreen(signupPanelWindow);
		
		//handle response messages
		checkAccountHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				
				try {
					Bundle bundle = msg.getData();
					int res = msg.what;

					if (res == LesConst.YES) {
						// A user id of 0 means no account is linked to this social id yet, so the
						// user is offered a sign-up; any other id is an existing account.
						long userId = LesDealer.toLongValue(bundle.getString(AppConst.USER_ID));
						
						if(userId == 0){
							// show signup confirmation
							LayoutInflater factory = LayoutInflater.from(context);
							final View confirmPopupView = factory.inflate(R.layout.confirm_dialog_social, null);
							
							final CommonDialog confirmDialogView = new CommonDialog(context, confirmPopupView);
							
							TextView cancelItView = (TextView) confirmPopupView.findViewById(R.id.cancelIt);
							cancelItView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									confirmDialogView.cancel();
									// Cancelling closes both the dialog and this screen.
									finish();
								}
							});
							
							TextView confirmItView = (TextView) confirmPopupView.findViewById(R.id.confirmIt);
							confirmItView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									confirmDialogView.cancel();
									
									Bundle extras = new Bundle();	
									// These keys must match the extras read in
									// SignUpByEmailActivity.onCreate (sns_type, open_id, nickname,
									// additional_info).
									extras.putString("sns_type", snsType);
									extras.putString("open_id", openId);
									extras.putString("nickname", nickname);
									extras.putString("additional_info", additionalInfo);
									
									Intent signupIntent = new Intent(SignUpActivity.this, SignUpByEmailActivity.class);
									signupIntent.putExtras(extras);
									startActivity(signupIntent);
									finish();
								}
							});
							
							confirmDialogView.show();							
						}else{
							// For an existing account, the name, photo, photo flag and phone from
							// the reply are stored as the logged-in state.
							String userName = bundle.getString("uname");
							String userPhoto = bundle.getString("uphoto");
							int hasUserPhoto = LesDealer.toIntValue(bundle.getString("hasuphoto"));
							String userPhone = bundle.getString("uphone");
							
							AppConst.userState.setLoggedIn(true, userId, userName, userPhoto, hasUserPhoto, userPhone);
							
							// wrap response view
							Toast.makeText(SignUpActivity.this, getResources().getString(R.string.login_congras), Toast.LENGTH_SHORT).show();
							
							finish();
						}
					} else {
						// On failure, the server error text under ERROR_500 is shown if present;
						// otherwise the generic connection message is shown. Any exception thrown
						// while reading the reply falls to the catch and shows a generic
						// login-failed toast.
						String errMsg = msg.getData().getString(LesConst.ERROR_500);

						if (!LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(SignUpActivity.this, errMsg,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(SignUpActivity.this,
									LesConst.CONN_NOT_AVAILABLE,
									Toast.LENGTH_SHORT).show();
						}
					}
					
				} catch (Exception e) {
					//show error
					Toast.makeText(SignUpActivity.this, "很抱歉，登录失败！", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // When snsType is QQ, the result goes only to the Tencent SDK and super is skipped.
        // Otherwise super runs, and the SsoHandler also gets the result when snsType is Weibo.
        if(AppConst.SNS_QQ.equals(snsType) && mTencent != null){
        	mTencent.onActivityResult(requestCode, resultCode, data);
        }else{
        	super.onActivityResult(requestCode, resultCode, data);
        	
        	if(AppConst.SNS_SINA_WEIBO.equals(snsType) && mSsoHandler != null)
        	{ 
        		mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        	}
        }
        
    }
	
	/**
     * start QQ login with the required permissions
     */
    private void qqLogin() {
    	// Requests this comma-separated permission list; the outcome reaches mTencentListener.
    	mTencent.login(this, "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends," +
    			"upload_photo,add_share,add_topic,list_album,upload_pic,add_album,set_user_face," +
    			"get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo", mTencentListener);
    }
    
    private void getQQUserInfo(){
    	// The profile request returns later through UserInfoUiListener, but checkAccount runs
    	// right away, so nickname and additionalInfo are set only if that callback finishes before
    	// the user confirms.
    	UserInfo info = new UserInfo(context, mTencent.getQQToken());
        info.getUserInfo(new UserInfoUiListener());
        openId = mTencent.getOpenId();
        
        checkAccount(openId);
    }
    
    /**
	 * Inner class to process QQData. after get
	 * 
	 */
	private class BaseUIListener implements IUiListener {

		/**
		 * The login payload itself is ignored; the openId is read from mTencent. Any exception
		 * while starting the profile fetch or the check shows a toast.
		 */
		protected void doComplete(JSONObject values) {
			try{
				getQQUserInfo();
			}catch(Exception e) {
				Toast.makeText(SignUpActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(SignUpActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(SignUpActivity.this, "操作已取消", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}
	}
	
	private class UserInfoUiListener implements IUiListener{

		protected void doComplete(JSONObject values) {
			try{
				// getString throws if "nickname" is missing, and then neither field changes; on
				// success the whole profile JSON is kept as additionalInfo.
				nickname = values.getString("nickname");
				additionalInfo = values.toString();
			}catch(JSONException e) {
				Toast.makeText(SignUpActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(SignUpActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(SignUpActivity.this, "操作已取消", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}		
	}
	
	/**
	 * Sends the social id to CheckSocialIdWS off the main thread. The outer try covers only
	 * creating and starting the thread, so exceptions thrown inside run are not caught here.
	 */
	private void checkAccount(final String openId){

		try {
			new Thread() {
				public void run() {
					
					CheckSocialIdWS checkSocialIdWS = new CheckSocialIdWS();
						
					String res = checkSocialIdWS.request(context, openId);
					
					//handle response
					Message msg = new Message();
					// Copies the result code and fields from the response string into msg before
					// it is posted to checkAccountHandler.
					MsgWrapper.wrap(res, msg);
					checkAccountHandler.sendMessage(msg);	
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
     * Inner class to process WeiboData. after get
     * 
     */
    class AuthListener implements WeiboAuthListener {
        
        @Override
        public void onComplete(Bundle values) {          
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);

            // The users API uses the same Weibo app key plus the new token, so it must be built
            // after parsing.
            mUsersAPI = new UsersAPI(context, AppConst.KVS.get(AppConst.WEIBO_AK), mAccessToken);
            
            // With an invalid token nothing else happens: no token is saved, no toast is shown and
            // no profile is fetched.
            if (mAccessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(SignUpActivity.this, mAccessToken);
                Toast.makeText(SignUpActivity.this, 
                        R.string.weibosdk_toast_auth_success, Toast.LENGTH_SHORT).show();
                
                // The token uid is a string; a non-numeric value would throw
                // NumberFormatException, which this callback does not catch.
                long uid = Long.parseLong(mAccessToken.getUid());
                //go get user info
                
                mUsersAPI.show(uid, mListener);
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(SignUpActivity.this, 
                    R.string.weibosdk_toast_auth_canceled, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(SignUpActivity.this, 
                    "微博认证失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }
    
    /**
	* when WEIBO get data back
	* 
	* capture user info
	*
	*/
	private RequestListener mListener = new RequestListener() {
		
		@Override
		public void onComplete(String response) {
			
			// An empty response, or one that User.parse turns into null, is dropped silently and
			// no account check runs.
			if (!TextUtils.isEmpty(response)) {
				User user = User.parse(response);

				if (user != null) {					
					// The Weibo user id becomes the openId for the account check, and the user's
					// string form is kept as additionalInfo.
					openId = user.id;
					additionalInfo = user.toString();

					checkAccount(openId);					
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(SignUpActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
		}
	};
	
}
