/*
 * Shows the signed-in user's profile and lets them replace its photo. A PullThread fetches the
 * profile off the UI thread and posts the outcome to respHandler, which either fills the page or
 * shows a login prompt, a toast or the load-failed box. A camera capture or an incoming
 * "uploading" extra leads to uploadPhotosRunnable, which shows a loading dialog and runs
 * PhotoUploadTask. The static uploadingPhoto path connects the steps: createImageFile sets it,
 * onActivityResult writes the JPEG there, the task uploads it, and onPostExecute clears it.
 */
package com.ralravel.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.box.CommonDialog;
import com.ralravel.user.UserPhotoGalleryActivity;
import com.ralravel.util.MessageHelper;
import com.ralravel.util.PictureUtil;
import com.ralravel.webservice.endpoint.profile.ShowProfileWS;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileHomeActivity extends ActivityBase {
	
	private Handler respHandler;
	public Dialog loadingDialog;
	private final Context context = this;
	private CommonDialog addPhotoDialogView;
	/**
	 * Set from the "uploading" intent extra in onCreate; LesConst.YES means a photo path already
	 * waits in uploadingPhoto to be sent.
	 */
	private int uploading = LesConst.NO;
	
	private RelativeLayout closeBtnBoxView;
	private Button editBtnView;
	private LinearLayout loadFailedBoxView;
	private ImageView refreshBtnView;
	private ScrollView pageBodyView;
	private ImageView userPhotoView;
	private ImageView addProfilePicView;
	private TextView userNameView;
	private TextView signupTimeView;
	private TextView aboutUserHeaderView;
	private LinearLayout genderBoxView;
	private TextView genderView;
	private TextView loadFailedTextView;
	
	// variables for camera
	private static final int TAKE_PHOTO_REQUEST = 1;
	private Bitmap myBitmap;
	private byte[] mContent;
	/**
	 * Static, so the path is shared by every instance of this activity and outlives any single one
	 * until onPostExecute resets it to null.
	 */
	public static String uploadingPhoto = null;

	@Override
	protected File createImageFile() throws IOException {
		// The file name follows the pattern photo_yyyyMMdd_HHmmss.jpg. Only a File object is built
		// here; nothing is written to disk until onActivityResult writes the capture.
		SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = timeStampFormat.format(new Date());
		String imageFileName = "photo_" + timeStamp + ".jpg";
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);
		uploadingPhoto = image.getAbsolutePath();
		return image;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case TAKE_PHOTO_REQUEST:
				if (resultCode == RESULT_OK) {
					try {
						// The camera's result bitmap comes from the "data" extra. A null intent or
						// bitmap throws, and the catch below only prints it, so no upload starts.
						Bundle extras = data.getExtras();
						myBitmap = (Bitmap) extras.get("data");
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// Compresses to JPEG at quality 100 and writes the bytes to the path
						// createImageFile stored. The upload reads that file back.
						myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
						mContent = bos.toByteArray();
						
						OutputStream pathOS = new BufferedOutputStream(new FileOutputStream(ProfileHomeActivity.uploadingPhoto));
						pathOS.write(mContent);
						pathOS.close();
						uploadPhotosRunnable();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// On cancel or failure the placeholder file at uploadingPhoto is passed to
					// PictureUtil.deleteTempFile.
					PictureUtil.deleteTempFile(uploadingPhoto);
				}
				break;
		}
	}
	
	/**
	 * One listener serves all clickable views and branches on the view id. Editing, viewing the
	 * photo gallery and adding a photo each require login, otherwise the login window pops up.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.closeBtnBox == v.getId()) {
				back();
			} else if (R.id.editBtn == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					Intent profileSettingsActivity = new Intent(ProfileHomeActivity.this, ProfileSettingsActivity.class);
					startActivity(profileSettingsActivity);
				} else {
					popupLoginWindow();
				}
			} else if (R.id.userPhoto == v.getId()) {
				if (!AppConst.userState.isLoggedIn()) 
					popupLoginWindow();
				else
					startActivity(new Intent(ProfileHomeActivity.this, UserPhotoGalleryActivity.class).putExtra("pro", LesConst.YES + ""));
			} else if (R.id.addProfilePic == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					// The add-photo dialog is inflated and wired once, then reused on later
					// clicks.
					if (addPhotoDialogView == null) {
						LayoutInflater inflater = LayoutInflater.from(context);
						View addPhotoView = inflater.inflate(R.layout.add_photo_panel, null);
						addPhotoDialogView = new CommonDialog(context, addPhotoView);
						
						TextView cameraPhotoView = (TextView) addPhotoDialogView.findViewById(R.id.cameraPhoto);
						cameraPhotoView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								addPhotoDialogView.cancel();
								takePhoto();
							}
						});
						
						TextView albumPhotoView = (TextView) addPhotoDialogView.findViewById(R.id.albumPhoto);
						albumPhotoView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								addPhotoDialogView.cancel();
								Intent uPhotoUploadDirsActivity = new Intent(ProfileHomeActivity.this, UserPhotoUploadDirsActivity.class);
								startActivity(uPhotoUploadDirsActivity);
							}
						});
						
						TextView cancelPhotoView = (TextView) addPhotoDialogView.findViewById(R.id.cancelPhoto);
						cancelPhotoView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								addPhotoDialogView.cancel();
							}
						});
					}
					addPhotoDialogView.show();
				} else {
					popupLoginWindow();
				}
			} else if (R.id.refreshBtn == v.getId()) {
				// Refresh starts a new instance of this activity, which runs onCreate and pulls
				// the profile again.
				Intent profileHomeActivity = new Intent(ProfileHomeActivity.this, ProfileHomeActivity.class);
				startActivity(profileHomeActivity);
			}
		}
	};
	
	private void takePhoto() {
		// The capture intent is started first, and createImageFile then records the target path.
		// onActivityResult runs only after the camera returns, so uploadingPhoto is already set by
		// then.
		Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
		startActivityForResult(getImageByCamera, TAKE_PHOTO_REQUEST);
		try {
			createImageFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_home);
		
		Intent intent = this.getIntent();
		if (intent!=null) {
			// A missing or non-numeric "uploading" extra falls back to LesConst.NO.
			uploading = LesDealer.toIntValue(intent.getStringExtra("uploading"), LesConst.NO);
		}
		
		closeBtnBoxView = (RelativeLayout) findViewById(R.id.closeBtnBox);
		closeBtnBoxView.setOnClickListener(activityListener);
		editBtnView = (Button) findViewById(R.id.editBtn);
		editBtnView.setOnClickListener(activityListener);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		pageBodyView = (ScrollView) findViewById(R.id.pageBody);
		userPhotoView = (ImageView) findViewById(R.id.userPhoto);
		userPhotoView.setOnClickListener(activityListener);
		addProfilePicView = (ImageView) findViewById(R.id.addProfilePic);
		addProfilePicView.setOnClickListener(activityListener);
		userNameView = (TextView) findViewById(R.id.userName);
		signupTimeView = (TextView) findViewById(R.id.signupTime);
		aboutUserHeaderView = (TextView) findViewById(R.id.aboutUserHeader);
		genderBoxView = (LinearLayout) findViewById(R.id.genderBox);
		genderView = (TextView) findViewById(R.id.gender);
		
		// A failed response is checked in a fixed order: a login message, then a 404 text, then a
		// 500 text, then a generic connection message. Any exception, including one thrown inside
		// showBody, shows DATA_UNLOADED in the failure box.
		respHandler = new MessageHandler() {
			@Override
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
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(ProfileHomeActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
							} else {
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(ProfileHomeActivity.this, errMsg, Toast.LENGTH_SHORT).show();
								} else {
									loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
									loadFailedBoxView.setVisibility(View.VISIBLE);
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
		
		new PullThread().start();
		
		// Starts the pending upload only when the caller asked for it and a path is actually
		// recorded.
		if (uploading == LesConst.YES && uploadingPhoto != null) {
			uploadPhotosRunnable();
		}
	}
	
	/**
	 * Does the network request off the UI thread. The message is sent even when pullData caught an
	 * exception and left it unfilled.
	 */
	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}
	
	private void pullData(Message msg) {
		try {
			ShowProfileWS showUser = new ShowProfileWS();
			String res = showUser.request(context);
			// MsgWrapper fills msg from the raw response, and the handler then reads its what code
			// and data bundle.
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void showBody(Bundle bundle) {
		pageBodyView.setVisibility(View.VISIBLE);
		String userInfo = bundle.getString("user_info");
		if (!LesDealer.isNullOrEmpty(userInfo)) {
			// Fields are read by position: 1 name, 2 photo path, 3 signup time, 4 gender. Index 0
			// is not used here. A record with fewer than five parts throws, and the handler's
			// catch turns that into DATA_UNLOADED.
			String[] userInfoArr = userInfo.split(LesConst.VALUE_SP);
			String userName = LesDealer.decodeUTF8(userInfoArr[1]);
			userNameView.setText(userName);
			
			// The "#" placeholder in the about_user string is replaced with the decoded user name.
			String aboutUserText = this.getResources().getString(R.string.about_user).replace("#", userName);
			aboutUserHeaderView.setText(aboutUserText);
			
			String profilePhoto = userInfoArr[2].trim();
			// An empty photo path after trimming leaves the existing image in place. Otherwise the
			// path is appended to WEBSITE_ROOT.
			if (!LesDealer.isNullOrEmpty(profilePhoto)) {
				String profilePhotoUrl = LesConst.WEBSITE_ROOT + profilePhoto;
				loadImage(userPhotoView, profilePhotoUrl);
			}

			String signUpTime = userInfoArr[3];
			signupTimeView.setText(signUpTime);
			
			int gender = LesDealer.toIntValue(userInfoArr[4]);
			// With gender equal to LesConst.NONE the gender box stays hidden.
			if (gender != LesConst.NONE) {
				genderBoxView.setVisibility(View.VISIBLE);
				genderView.setText(LesDealer.getGenderText(gender));
			}
		} else {
			loadFailedTextView.setText(LesConst.DATA_UNLOADED);
			loadFailedBoxView.setVisibility(View.VISIBLE);
		}
	}
	
	private void uploadPhotosRunnable() {
		try {
			new Thread() {
				public void run() {
					// Looper.prepare gives the worker thread a message queue, which the Toast in
					// uploadPhotos' failure branch needs. Looper.loop then blocks that thread.
					Looper.prepare();
					uploadPhotos();
					Looper.loop();
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The dialog is created on the caller's side right after the thread starts and is
		// cancelled in onPostExecute. The task therefore relies on this field being set.
		loadingDialog = createLoadingDialog(context, LesConst.UPLOADING);
		loadingDialog.show();
	}
	
	private void uploadPhotos() {
		try {
			PhotoUploadTask task = new PhotoUploadTask();
			// The trailing "0" is not a file; doInBackground skips the last argument.
			task.execute(new String[] { uploadingPhoto, "0" });
		} catch (Exception e) {
			Toast.makeText(this, LesConst.ACTION_FAILED, Toast.LENGTH_SHORT).show();
		}
	}
	
	private class PhotoUploadTask extends AsyncTask<String, Void, String> {
		private List<String> resultSet = new ArrayList<String>();
		@Override
		protected String doInBackground(String... params) {
			List<File> files = new ArrayList<File>();
			// The loop stops before the last element. With {path, "0"} only index 0 is checked,
			// and it is added only if it names an existing regular file.
			for (int i = 0; i < params.length - 1; i++) {
				String param = params[i];
				File f = new File(param);
				if (f.isFile()) {
					files.add(f);
				}
			}
			Map<String, String> paramsMap = new HashMap<String, String>();
			addLoggedUser(paramsMap);
			MessageHelper helper = new MessageHelper(ProfileHomeActivity.this);
			// The returned status string is compared with "0" in onPostExecute, where resultSet is
			// read for the new photo path.
			return helper.sendParamsPosts(LesConst.WEB_SERVICE_ROOT + "/ws/upl_user_photo", files, paramsMap, resultSet);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			loadingDialog.cancel();
			// Cleared on every outcome, so a later onCreate with uploading=YES will not send the
			// same file again.
			ProfileHomeActivity.uploadingPhoto = null;
			if ("0".equals(result)) {
				String userPhotoUrl = null;
				// Success also needs at least one entry in resultSet. A "0" status with an empty
				// result set is reported as a failed upload.
				if (resultSet.size() > 0)
					userPhotoUrl = resultSet.get(0);
				if (userPhotoUrl == null) {
					Toast.makeText(ProfileHomeActivity.this, LesConst.PIC_UPLOADING_FAILED, Toast.LENGTH_SHORT).show();
				} else {
					// The server path is UTF-8 decoded and prefixed with WEBSITE_ROOT. The
					// resulting URL is shown at once and stored in the shared user state.
					userPhotoUrl = LesConst.WEBSITE_ROOT + LesDealer.decodeUTF8(userPhotoUrl);
					loadImage(userPhotoView, userPhotoUrl);
					userPhotoView.setClickable(true);
					AppConst.userState.setHasUserPhoto(LesConst.YES);
					AppConst.userState.setUserPhoto(userPhotoUrl);
				}
			} else {
				Toast.makeText(ProfileHomeActivity.this, LesConst.PIC_UPLOADING_FAILED, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
