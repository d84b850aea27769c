/*
 * Loads the signed-in user's profile into an editable form and posts edits back to the server.
 * onCreate binds the views and starts PullThread, whose pullData call to ShowProfileInfoWS is
 * wrapped into a Message for respHandler; on success showBody splits the record into the fields.
 * The save button runs pushData on a fresh thread, which validates the form, posts through
 * UpdateProfileInfoWS and hands the reply to postHandler. The gender and products fields are
 * shared: showBody and the click listener write them, and pushData reads them. Successful saves
 * cache the phone in AppConst.userState and open ProfileHomeActivity.
 */
package com.ralravel.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.webservice.endpoint.profile.ShowProfileInfoWS;
import com.ralravel.webservice.endpoint.profile.UpdateProfileInfoWS;

import java.util.HashMap;
import java.util.Map;

public class ProfileSettingsActivity extends ActivityBase {
	
	private final Context context = this;
	
	/**
	 * Both handlers are created in onCreate on the UI thread, and their handleMessage bodies
	 * update views, so worker threads reach the UI only by sending messages to them.
	 */
	private Handler respHandler;
	private Handler postHandler;
	
	private RelativeLayout backBtnBoxView;
	private TextView saveBtnView;
	
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	
	private EditText emailView;
	private EditText firstNameView;
	private EditText lastNameView;
	private TextView maleView;
	private TextView femaleView;
	private TextView othersView;
	private EditText birthdayView;
	private EditText phoneView;
	
	/**
	 * Stays LesConst.NONE when the loaded code matches none of the three options and the user taps
	 * none; pushData then posts it unchanged.
	 */
	private int gender = LesConst.NONE;
	/**
	 * Null until showBody fills it; when non-empty, pushData makes the phone number mandatory.
	 */
	private String products = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_profile_settings);
		
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		
		saveBtnView = (TextView) findViewById(R.id.saveBtn);
		saveBtnView.setOnClickListener(activityListener);
		
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		
		firstNameView = (EditText) findViewById(R.id.firstName);
		lastNameView = (EditText) findViewById(R.id.lastName);
		
		maleView = (TextView) findViewById(R.id.male);
		maleView.setOnClickListener(activityListener);
		
		femaleView = (TextView) findViewById(R.id.female);
		femaleView.setOnClickListener(activityListener);
		
		othersView = (TextView) findViewById(R.id.others);
		othersView.setOnClickListener(activityListener);
		
		birthdayView = (EditText) findViewById(R.id.birthday);
		birthdayView.setOnClickListener(activityListener);
		
		emailView = (EditText) findViewById(R.id.email);
		phoneView = (EditText) findViewById(R.id.phone);
		
		// A failed load is checked under LesConst.LOGGED_IN, then ERROR_404, then ERROR_500, and
		// the first non-empty one wins; with none present the connection message is shown in the
		// failure box. Any exception, such as a short record in showBody, shows DATA_UNLOADED
		// instead.
		respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					Bundle bundle = msg.getData();
					
					int res = msg.what;
					if (res == LesConst.YES) {
						showBody(bundle);
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow();
						} else {
							String notFoundMsg = bundle.getString(
									LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(ProfileSettingsActivity.this, 
										notFoundMsg, Toast.LENGTH_SHORT).show();
							} else {
								String errMsg = bundle.getString(
										LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(ProfileSettingsActivity.this, 
											errMsg, Toast.LENGTH_SHORT).show();
								} else {
									loadFailedTextView.setText(
											LesConst.CONN_NOT_AVAILABLE);
									loadFailedBoxView.setVisibility(
											View.VISIBLE);
								}
							}
						}
					}
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		// Started only after respHandler is assigned, because PullThread dereferences it when
		// posting its result.
		new PullThread().start();
		
		// Mirrors respHandler but has no 404 branch: a login prompt comes first, then the server
		// error text, then a generic connection toast.
		postHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					Bundle bundle = msg.getData();
					
					int res = msg.what;
					if (res == LesConst.YES) {
						Toast.makeText(ProfileSettingsActivity.this, 
								LesConst.DATA_SAVED, 
								Toast.LENGTH_SHORT).show();
						
						// The phone is read again from the field when the reply arrives, not taken
						// from the posted parameters.
						String userPhone = phoneView.getText().toString().trim();
						AppConst.userState.setUserPhone(userPhone);
						
						Intent profileHomeActivity = new Intent(
								ProfileSettingsActivity.this, 
								ProfileHomeActivity.class);
						startActivity(profileHomeActivity);
						// Closing this form means going back from ProfileHomeActivity does not
						// return to the edited screen.
						finish();
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow();
						} else {
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(ProfileSettingsActivity.this, 
										errMsg, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ProfileSettingsActivity.this, 
										LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(ProfileSettingsActivity.this, 
							LesConst.DATA_POSTING_FAILED, 
							Toast.LENGTH_SHORT).show();
				}
			}
		};
    }
	
	/**
	 * Keeps the network call off the UI thread. The Message is sent even when pullData throws,
	 * carrying whatever MsgWrapper.wrap set before the failure, or nothing.
	 */
	class PullThread extends Thread {

		public PullThread() {
		}

		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}
	
	private void pullData(Message msg) {
		try {
			ShowProfileInfoWS showUser = new ShowProfileInfoWS();
			String res = showUser.request(context);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void showBody(Bundle bundle) {
		// Read under the key user_info from the bundle filled by MsgWrapper.wrap.
		String userInfo = bundle.getString("user_info");
		if (LesDealer.isNullOrEmpty(userInfo)) {
			loadFailedTextView.setText(LesConst.DATA_UNLOADED);
			loadFailedBoxView.setVisibility(View.VISIBLE);
		} else {
			// Fields: 1 e-mail, 2 first name, 3 last name, 4 gender, 5 birthday, 6 phone, 7 products
			String[] userInfoArr = userInfo.split(LesConst.VALUE_SP, -1);
			
			// Set even when empty, unlike the name, birthday and phone fields, which keep their
			// layout text when the trimmed value is empty.
			String userName = LesDealer.decodeUTF8(userInfoArr[1]);
			emailView.setText(userName);
			
			String firstName = LesDealer.decodeUTF8(userInfoArr[2]).trim();
			if (!LesDealer.isNullOrEmpty(firstName)) {
				firstNameView.setText(firstName);
			}
			
			String lastName = LesDealer.decodeUTF8(userInfoArr[3]).trim();
			if (!LesDealer.isNullOrEmpty(lastName)) {
				lastNameView.setText(lastName);
			}
			
			// Only the matching option is coloured mred; an unknown code leaves all three in their
			// layout colour.
			gender = LesDealer.toIntValue(userInfoArr[4]);
			if (gender == LesConst.MALE) {
				maleView.setTextColor(getResources().getColor(R.color.mred));
			} else if (gender == LesConst.FEMALE) {
				femaleView.setTextColor(getResources().getColor(R.color.mred));
			} else if (gender == LesConst.OTHERS) {
				othersView.setTextColor(getResources().getColor(R.color.mred));
			}
			
			// Birthday and phone are only trimmed, not passed through decodeUTF8 like the names.
			String birthday = userInfoArr[5].trim();
			if (!LesDealer.isNullOrEmpty(birthday)) {
				birthdayView.setText(birthday);
			}
			
			String phone = userInfoArr[6].trim();
			if (!LesDealer.isNullOrEmpty(phone)) {
				phoneView.setText(phone);
			}
			
			products = userInfoArr[7].trim();
		}
	}
	
	View.OnClickListener activityListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Tapping a gender option greys all three and then highlights the tapped one, so
			// exactly one stays highlighted. The gender code comes from the view's tag, so each
			// option's tag must parse to its numeric code.
			if (R.id.backBtnBox == v.getId()) {
				back();
			} else if (R.id.male == v.getId() || R.id.female == v.getId() 
					|| R.id.others == v.getId()) {
				maleView.setTextColor(getResources().getColor(R.color.middle_grey));
				femaleView.setTextColor(getResources().getColor(R.color.middle_grey));
				othersView.setTextColor(getResources().getColor(R.color.middle_grey));
				
				((TextView) v).setTextColor(getResources().getColor(R.color.mred));
				gender = LesDealer.toIntValue(v.getTag());
			} else if (R.id.saveBtn == v.getId()) {
				save();
			} else if (R.id.refreshBtn == v.getId()) {
				Intent profileSettingsActivity = new Intent(
						ProfileSettingsActivity.this, 
						ProfileSettingsActivity.class);
				// Starts a new instance of this activity, which reloads through its own
				// PullThread; this instance is not finished.
				startActivity(profileSettingsActivity);
			}
		}
    };
    
    private void save() {
    	// An arg1 of -1 is set by pushData only when validation fails and a toast has already been
    	// shown; every other outcome, including a swallowed request exception, is passed to
    	// postHandler.
    	new Thread() {
			public void run() {
				Message msg = new Message();
				pushData(msg);
				if (msg.arg1 != -1) {
					postHandler.sendMessage(msg);
				}
			}
    	}.start();
    }
    
    private void pushData(Message msg) {
    	String firstName = firstNameView.getText().toString().trim();
    	String lastName = lastNameView.getText().toString().trim();
    	
    	String email = emailView.getText().toString().trim();
    	// pushData runs on the worker thread, so the toast and focus change go through
    	// runOnUiThread.
    	if (LesDealer.isNullOrEmpty(email)) {
			runOnUiThread(new Runnable() { public void run() {
			Toast.makeText(ProfileSettingsActivity.this, 
					"请填写电子邮件", 
					Toast.LENGTH_SHORT).show();
			emailView.requestFocus();
			}});
			msg.arg1 = -1;
			return;
		}
    	
    	String phone = phoneView.getText().toString().trim();
    	// The phone is required only when the loaded products value is non-empty; with products
    	// still null, a blank phone is allowed.
    	if (LesDealer.isNullOrEmpty(phone) && !LesDealer.isNullOrEmpty(products)) {
			runOnUiThread(new Runnable() { public void run() {
			Toast.makeText(ProfileSettingsActivity.this, 
					"请填写电话号码", 
					Toast.LENGTH_SHORT).show();
			phoneView.requestFocus();
			}});
			msg.arg1 = -1;
			return;
		}
    	
		Map<String, String> params = new HashMap<String, String>();
		params.put("first_name", firstName);
		params.put("last_name", lastName);
		// The gender code is posted as its decimal string, e.g. an int code of 2 becomes "2".
		params.put("gender", String.valueOf(gender));
		params.put("email", email);
		params.put("phone", phone);
		
		// A failing request is only logged, so msg keeps its default fields and postHandler
		// receives it.
		try {
			UpdateProfileInfoWS updateProfileInfoWS = new UpdateProfileInfoWS();
			String res = updateProfileInfoWS.request(context, params);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
}
