/*
 * Offers a login screen with Weibo, QQ and Weixin buttons plus a link to email login, and turns a
 * social login into an app session. For Weibo and QQ, the button sets snsType, the SDK result is
 * routed back through onActivityResult, and a profile lookup yields openId and additionalInfo.
 * checkAccount then sends openId to a web service on a worker thread. The reply returns through
 * checkAccountHandler, which either marks the user logged in or offers email sign-up carrying the
 * social identity. From this class, the Weixin button only sends an authorization request.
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

public class LoginActivity extends ActivityBase {

	private final Context context = this;
	private Handler checkAccountHandler;
	
	/**
	 * Shared by every QQ login attempt; its onComplete starts the profile lookup and the account
	 * check.
	 */
	private IUiListener mTencentListener = new BaseUIListener();
	private Tencent mTencent;

	/**
	 * Social identity gathered during login and passed on as sign-up extras. Only the QQ profile
	 * reply sets nickname, so a Weibo sign-up sends the initial empty string unless an earlier QQ
	 * attempt filled it.
	 */
	private String nickname = "";
	private String openId = null;
	/**
	 * Set by the Weibo and QQ buttons; onActivityResult uses it to choose which SDK gets the
	 * result, and the Weixin button leaves it unchanged.
	 */
	private String snsType = null; //QQ, SINA_WEIBO
	private String additionalInfo = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// The SDK clients are built here, before any button can be clicked, so the click handlers
		// can use them directly.
		wxApi = WXAPIFactory.createWXAPI(this, AppConst.KVS.get(AppConst.WEIXIN_AK));
				
		mAuthInfo = new AuthInfo(this, AppConst.KVS.get(AppConst.WEIBO_AK), "http://www.sample-host.example/login",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(LoginActivity.this, mAuthInfo);
		
		mTencent = Tencent.createInstance(AppConst.QQ_APP_ID, getApplicationContext());
		
		RelativeLayout backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent loginSignUpActivity = new Intent(LoginActivity.this,
						LoginSignUpActivity.class);
				startActivity(loginSignUpActivity);
				// Finishing removes this screen from the back stack, so the panel it opens does
				// not lead back here.
				finish();
			}
		});
		
		ImageView closeBtnView = (ImageView) findViewById(R.id.closeLoginBtn);
		closeBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//"Weibo"
		Button weiboBtnView = (Button) findViewById(R.id.weiboBtn);
		weiboBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				snsType = AppConst.SNS_SINA_WEIBO;
				// SSO authorization replies through onActivityResult, which forwards it to
				// mSsoHandler so that AuthListener runs.
				mSsoHandler.authorizeClientSso(new AuthListener());
				// Loads any token saved earlier; AuthListener.onComplete replaces it once
				// authorization completes.
				mAccessToken = AccessTokenKeeper.readAccessToken(context);
			}
		});
		
		//"QQ"
		Button qqBtnView = (Button) findViewById(R.id.qqBtn);
		qqBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				snsType = AppConst.SNS_QQ;
				// A new Tencent instance is created before login whenever the current one has no
				// valid session.
				if (!mTencent.isSessionValid()) {
					mTencent = Tencent.createInstance(AppConst.QQ_APP_ID, getApplicationContext());
				}
				qqLogin();
			}
		});
		
		//"Weixin"
		Button weixinBtnView = (Button) findViewById(R.id.weixinBtn);
		weixinBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (wxApi.isWXAppInstalled()) {
					// The request state is the LesDealer session id followed by the user-state
					// session id when one exists; e.g. "s1" and "r9" give "s1r9", while a null rid
					// leaves "s1".
					String uuid = LesDealer.getSessionId();
		            String rid = AppConst.userState.getSessionId();
		            if (rid != null)
		            	uuid += rid;

					final SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = uuid;
					wxApi.sendReq(req);
				} else {
					Toast.makeText(LoginActivity.this, R.string.weixin_not_installed, Toast.LENGTH_SHORT).show();
				}

			}
		});
		
		//click "Input"
		EditText userNameInpView = (EditText) findViewById(R.id.userNameInp);
		// Tapping the user name field does not start typing here; it opens the email login screen
		// and closes this one.
		userNameInpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent loginByEmailActivity = new Intent(LoginActivity.this,
						LoginByEmailActivity.class);
				startActivity(loginByEmailActivity);
				finish();	
			}
		});
	     
		Window loginPanelWindow = getWindow();
		fitFullScreen(loginPanelWindow);	
		
		// Receives the wrapped web-service reply from checkAccount. A what equal to LesConst.YES
		// means the call succeeded; any other value shows the ERROR_500 text from the bundle, or
		// the connection-unavailable text when that is null or empty.
		checkAccountHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					Bundle bundle = msg.getData();
					int res = msg.what;
					if (res == LesConst.YES) {
						
						long userId = LesDealer.toLongValue(bundle.getString(AppConst.USER_ID));						
						// A user id of 0 opens a dialog offering sign-up instead of logging in;
						// cancelling it also closes this activity.
						if (userId == 0) {
		
							LayoutInflater factory = LayoutInflater.from(context);
							final View confirmPopupView = factory.inflate(R.layout.confirm_dialog_social, null);
							final CommonDialog confirmDialogView;
							confirmDialogView = new CommonDialog(context, confirmPopupView);
							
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
									// The extras are read when confirm is tapped, so they carry
									// whatever the asynchronous QQ profile callback has stored by
									// then.
									Bundle extras = new Bundle();
									extras.putString("sns_type", snsType);
									extras.putString("open_id", openId);
									extras.putString("nickname", nickname);	
									extras.putString("additional_info", additionalInfo);	
									Intent signupIntent = new Intent(LoginActivity.this, SignUpByEmailActivity.class);
									signupIntent.putExtras(extras);
									startActivity(signupIntent);	
									finish();
								}
							});
							
							confirmDialogView.show();

						} else {		
							// Any non-zero id logs the user in with the profile fields from the
							// reply and closes the screen.
							String userName = bundle.getString("uname");
							String userPhoto = bundle.getString("uphoto");
							int hasUserPhoto = LesDealer.toIntValue(bundle.getString("hasuphoto"));
							String userPhone = bundle.getString("uphone");		
							AppConst.userState.setLoggedIn(true, userId, userName, userPhoto, hasUserPhoto, userPhone);
							Toast.makeText(
									LoginActivity.this,
									getResources().getString(
											R.string.login_congras),
									Toast.LENGTH_SHORT).show();
							finish();			
						}
					} else {
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg))
							Toast.makeText(LoginActivity.this, errMsg, Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(
									LoginActivity.this,
									LesConst.CONN_NOT_AVAILABLE,
									Toast.LENGTH_SHORT).show();
					}
					
				} catch (Exception e) {
					// Any exception in this handler ends in one generic failure toast, and the
					// activity stays open.
					Toast.makeText(LoginActivity.this, "很抱歉，登录失败！",
							Toast.LENGTH_SHORT).show();
				}
			}
		};		
		
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// QQ results go only to the Tencent SDK and skip super. Every other result reaches super
    	// first, and Weibo results then go to the SSO handler; without that call AuthListener
    	// never fires for SSO.
    	if (AppConst.SNS_QQ.equals(snsType) && mTencent != null) {
    		mTencent.onActivityResult(requestCode, resultCode, data);
    	}
    	else {
    		super.onActivityResult(requestCode, resultCode, data);
            // SSO 授权回调
            // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults
            if (AppConst.SNS_SINA_WEIBO.equals(snsType) && mSsoHandler != null) {
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
    	}
    }
	
	private void qqLogin() {
		// Completion goes to the shared mTencentListener, whose doComplete continues with
		// getQQUserInfo.
		mTencent.login(this,
				"get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,upload_photo,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo",
				mTencentListener);
	} 

	private void getQQUserInfo() {
		// The profile request and the account check start one after the other without waiting.
		// openId is read from the SDK and checked at once, while nickname and additionalInfo are
		// filled whenever UserInfoUiListener gets its reply.
		UserInfo info = new UserInfo(context, mTencent.getQQToken());
		info.getUserInfo(new UserInfoUiListener());
		openId = mTencent.getOpenId();
		checkAccount(openId);
	}
	
	private void checkAccount(final String openId){
		try {
            // The request runs on a new thread to keep the UI thread free; the result goes back as
            // a Message instead of touching views here.
            new Thread() {
                public void run() {
                	CheckSocialIdWS checkSocialIdWS = new CheckSocialIdWS();
                	String res = checkSocialIdWS.request(context, openId);
                 	
                	Message msg = new Message();
                	// MsgWrapper.wrap fills the message from the raw reply; the handler then reads
                	// what, USER_ID and the profile keys from it.
                	MsgWrapper.wrap(res, msg);
                	checkAccountHandler.sendMessage(msg);
                }
            }.start();
	       } catch (Exception ex) {
	            // This block only catches failures in creating or starting the thread; exceptions
	            // thrown inside run are not caught here.
	            ex.printStackTrace();
	       }
	}
	
	
    /**
     * 微博认证授权回调类。
     * 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用
     * {@link SsoHandler#authorizeCallBack} 后， 该回调才会被执行。
     * 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。
     * 当授权成功后，请保存该 access_token、expires_in、uid 等信息到 SharedPreferences 中。
     */
    class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // The token is parsed and mUsersAPI is built before the validity check. Only a valid
            // token is saved, announced and used to fetch the profile; an invalid one shows
            // nothing.
            mUsersAPI = new UsersAPI(context, AppConst.KVS.get(AppConst.WEIBO_AK), mAccessToken);

            if (mAccessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(LoginActivity.this, mAccessToken);
                Toast.makeText(LoginActivity.this, R.string.weibosdk_toast_auth_success, Toast.LENGTH_SHORT).show();
                //此处获取用户基本信息 -- START
                long uid = Long.parseLong(mAccessToken.getUid());
                // The profile reply arrives in mListener, which stores openId and additionalInfo
                // and then calls checkAccount.
                mUsersAPI.show(uid, mListener);
                //此处获取用户基本信息 -- END
            } 
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, R.string.weibosdk_toast_auth_canceled, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(LoginActivity.this, "微博认证失败：" + e.getMessage(), Toast.LENGTH_LONG).show();

        }
    }
    
	/**
	 * QQ login callback: onComplete casts the response to JSONObject and continues with
	 * getQQUserInfo, and any exception there becomes a toast.
	 */
	private class BaseUIListener implements IUiListener {

		protected void doComplete(JSONObject values) {
			try {
				getQQUserInfo();
			} catch (Exception e) {
				Toast.makeText(LoginActivity.this, "信息提取失败", Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(LoginActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this, "操作已取消", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}
	}
	
	/**
	 * QQ profile callback that stores the nickname and the whole profile JSON for the sign-up
	 * extras. A missing nickname key throws JSONException before either field is assigned, so both
	 * keep their old values.
	 */
	private class UserInfoUiListener implements IUiListener {

		protected void doComplete(JSONObject values) {

		      try {
		    	  nickname = values.getString("nickname");
		    	  additionalInfo = values.toString();
		      } catch (JSONException e) {
		          Toast.makeText(LoginActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
		      }

		}

		@Override
		public void onError(UiError e) {
            Toast.makeText(LoginActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this, "操作已取消", Toast.LENGTH_LONG).show();			
		}

		@Override
		public void onComplete(Object response) {
			doComplete( (JSONObject)response);
		}
	}
	
	//微博监听器
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
	        // An empty response, or one that User.parse turns into null, does nothing, so no
	        // account check is made.
	        if (!TextUtils.isEmpty(response)) {
	              User user = User.parse(response);
	              if (user != null) {
	            	  // The Weibo user id becomes openId, the value checkAccount sends to the web
	            	  // service.
	            	  openId = user.id;
	            	  additionalInfo = user.toString();
	            	  checkAccount(openId);
	              }
	        }
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(LoginActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
		}
	};
	
    /** 微博 Web 授权接口类，提供登陆等功能 */
    private AuthInfo mAuthInfo;

    /** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
    private SsoHandler mSsoHandler;

    /** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
    private Oauth2AccessToken mAccessToken;

    /** 用于获取用户信息的接口  */
    private UsersAPI mUsersAPI;

}
