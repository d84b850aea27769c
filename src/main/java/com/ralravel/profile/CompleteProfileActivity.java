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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.box.CommonDialog;
import com.ralravel.product.EditProductTypeActivity;
import com.ralravel.tourism.AddTourismActivity;
import com.ralravel.util.MessageHelper;
import com.ralravel.util.PictureUtil;
import com.ralravel.webservice.endpoint.profile.CompleteProfileInfoWS;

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

/**
 * Activity to complete simple profile.
 * 
 */
public class CompleteProfileActivity extends ActivityBase {
	/**
	 * Keeps a reference to the activity so anonymous listeners and dialogs can use it without
	 * qualifying this.
	 */
	private final Context context = this;
	
	private RelativeLayout backBtnBoxView;
	
	private TextView saveBtnView;
	
	public Dialog loadingDialog;
	
	private Handler postHandler;
	
	private ImageView userPhotoView;
	  
	private Button userPhotoPickerView;
	  
	private static final int TAKE_PHOTO_REQUEST = 1;
	
	/**
	 * Set by createImageFile, read when the camera bitmap is written and when the upload starts,
	 * then reset to null in onPostExecute whatever the upload result.
	 */
	public static String uploadingPhotoFilePath = null;
	
	private CommonDialog addPhotoDialogView;
	
	private Bitmap myBitmap;
	
    private byte[] mContent;
    
    private String from;
    
    private EditText phoneInpView;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_complete_profile);
		
		// Params from intent
		Intent intent = getIntent();
		if (intent != null) {
			from = intent.getStringExtra("from");
		}
		
		// Get the back button box view
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		
		// Get the submit button view
		saveBtnView = (TextView) findViewById(R.id.saveBtn);
		saveBtnView.setOnClickListener(activityListener);
		
		// Get user photo view
        userPhotoView = (ImageView) findViewById(R.id.userPhoto);
        
        // Get user photo picker view
        userPhotoPickerView = (Button) findViewById(R.id.userPhotoPicker);
        userPhotoPickerView.setOnClickListener(activityListener);
		
        // Get the phone input view and handle the input event
        phoneInpView = (EditText) findViewById(R.id.phoneInp);
		// The save button is shown only while the trimmed phone text is non-empty, so whitespace
		// alone keeps it hidden.
		phoneInpView.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            	
            	String phoneInp = phoneInpView.getText().toString().trim();
                
            	// Only show the save button when a phone number is entered.
                if (LesDealer.isNullOrEmpty(phoneInp)) {                	
                	saveBtnView.setVisibility(View.GONE);
                } else {
                	saveBtnView.setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {

            }
        });
		
		// Set the profile
		setProfile();
		
		// Get the post handler which can handle the saving result and messages.
		postHandler = new MessageHandler() {
			// msg.what carries the status and the bundle carries the server messages, as filled by
			// MsgWrapper.wrap in pushData.
			@Override
			public void handleMessage(Message msg) {
				// Any exception while handling the result is reported as a posting failure toast.
				try {
					// Cancel the loading dialog
					loadingDialog.cancel();
					
					// Get the returned data
					Bundle bundle = msg.getData();

					// Get the status
					int res = msg.what;
					if (res == LesConst.YES) {
						// Saving successfully, then do something.
						Toast.makeText(CompleteProfileActivity.this,
								LesConst.DATA_SAVED, Toast.LENGTH_SHORT).show();
						
						// Set the user phone
						String userPhone = phoneInpView.getText().toString().trim();
						// On success the stored phone comes from the input field, not from the
						// server reply.
						AppConst.userState.setUserPhone(userPhone);
						
						// Go to next step according to where the user came from
						if (AppConst.DATA_TYPE_PRODUCTS.equals(from)) {
							Intent addProductActivity = new Intent(CompleteProfileActivity.this, EditProductTypeActivity.class);
							startActivity(addProductActivity);
						} else if (AppConst.DATA_TYPE_TOURISM.equals(from)) {
							Intent addTourismActivity = new Intent(CompleteProfileActivity.this, AddTourismActivity.class);
							startActivity(addTourismActivity);
						}
						finish();
					} else {
						// Check if user has logged into system
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						// A non-empty LOGGED_IN entry takes precedence over ERROR_500, and with
						// neither present the connection message is shown.
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow();
						} else {
							// Get the error information
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(CompleteProfileActivity.this, errMsg,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(CompleteProfileActivity.this,
										LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(CompleteProfileActivity.this,
							LesConst.DATA_POSTING_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};
    }
    
    /**
     * Set the profile
     */
    private void setProfile() {
    	String userPhoto = AppConst.userState.getUserPhoto();
    	int hasUserPhoto = AppConst.userState.getHasUserPhoto();
    	String userPhone = AppConst.userState.getUserPhone();
    	
    	// The stored photo is loaded only when the flag equals YES; the picker label then switches
    	// to pic_udp.
    	if (hasUserPhoto == LesConst.YES) {
    		loadImage(userPhotoView, userPhoto);
    		
    		userPhotoPickerView.setText(getResources().getString(R.string.pic_udp));
    	}
    	
    	// The watcher is already attached, so setting the stored phone here also sets the save
    	// button's visibility.
    	phoneInpView.setText(userPhone);
    }
    
    /**
     * Action user clicking on camera button.
     */
    private void takePhoto() {
        // No output file is passed with the capture intent, so the camera returns only a small
        // bitmap in the "data" extra.
        Intent getImageByCamera= new Intent("android.media.action.IMAGE_CAPTURE");
        startActivityForResult(getImageByCamera, TAKE_PHOTO_REQUEST);
        
        // startActivityForResult returns at once, so the path is set here before onActivityResult
        // can read it.
        try {
			createImageFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    @Override
    protected File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // With yyyyMMdd_HHmmss, two captures within the same second get the same name.
        String imageFileName = "photo_" + timeStamp + ".jpg";
        
        // Only the path is built here; no file is created on disk.
        File image = new File(PictureUtil.getAlbumDir(), imageFileName);
        
        // Save the path
        uploadingPhotoFilePath = image.getAbsolutePath();
        
        return image;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){          
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAKE_PHOTO_REQUEST) {
            if (resultCode == RESULT_OK) {
                try {
                	// NOTICE: To access data field, must put 'data' in the extra data
                    myBitmap = (Bitmap) data.getExtras().get("data");
                    
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                	// The bitmap is re-encoded as JPEG at quality 100 before being written to the
                	// saved path.
                	myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                	mContent = baos.toByteArray();
                	
                	// Save the bitmap to file
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(uploadingPhotoFilePath));
                    out.write(mContent);
                    
                    out.close();
            		
                    // Start the runnable to upload the photo in the background
                    uploadPhotosRunnable();
            	} catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
            	// Clean the photo if failed to store
            	PictureUtil.deleteTempFile(uploadingPhotoFilePath);
            }
        }
    }
    
    /*
     * Start the runnable thread to upload photos.
     */
    private void uploadPhotosRunnable() {
    	try {
            // Get the threads to upload photos and content in background
			new Thread() {
				@Override
				public void run() {
					// The prepared Looper lets the Toast in uploadPhotos be created on this
					// background thread.
					Looper.prepare();
	
					// Upload pictures
					uploadPhotos();
	
					Looper.loop();
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// The dialog is shown on the calling thread and cancelled in onPostExecute.
		loadingDialog = createLoadingDialog(context, LesConst.UPLOADING);
		loadingDialog.show();
    }
    
    /**
	 * Upload the taken user photo.
	 */
	private void uploadPhotos() {
		try {
            // Upload photos using AsyncTask
			PhotoUploadTask task = new PhotoUploadTask();
	        // The trailing "0" is skipped by doInBackground, so it must stay last or the photo
	        // path would be dropped.
	        task.execute(uploadingPhotoFilePath, "0");
		} catch (Exception e) {
			Toast.makeText(CompleteProfileActivity.this, LesConst.ACTION_FAILED,
					Toast.LENGTH_SHORT).show();
		}
	}
    
    /**
     * Task to upload the user photo in the background.
     */
    private class PhotoUploadTask extends AsyncTask<String, Void, String> {
		/**
		 * Filled by sendParamsPosts; the first entry is taken as the uploaded photo's relative
		 * URL.
		 */
		private List<String> resultSet = new ArrayList<String>();
    	
		@Override
    	protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
        	List<File> files = new ArrayList<File>();
        	
        	// The last param is not a file path
        	for (int i=0; i<params.length-1; i++) {
        		String param = params[i];
        		File f = new File(param);
            	if (f.isFile()) {
            		files.add(f);
            	}
        	}
        	
        	// Add user info (and more if they are needed)
    		Map<String, String> paramsMap = new HashMap<String, String>();
    		addLoggedUser(paramsMap);
        	
        	// Post files and params key/values.
        	MessageHelper helper = new MessageHelper(CompleteProfileActivity.this);
        	
        	return helper.sendParamsPosts(LesConst.WEB_SERVICE_ROOT+"/ws/upl_user_photo",
        			files, paramsMap, resultSet);
        }
        
        @Override
        protected void onPostExecute(final String result) {
        	loadingDialog.cancel();
        	
        	// Clear the uploading path
        	uploadingPhotoFilePath = null;
        	
        	// "0" means the post succeeded, but an empty resultSet is still reported as a failed
        	// upload.
        	if ("0".equals(result)) {
        		String userPhotoUrl = null;
        		if (resultSet.size() > 0) {
        			userPhotoUrl = resultSet.get(0);
        		}
        		
    			if (userPhotoUrl == null) {
    				Toast.makeText(CompleteProfileActivity.this, LesConst.PIC_UPLOADING_FAILED,
    	                	Toast.LENGTH_SHORT).show();
    			} else {
    				// The full URL is WEBSITE_ROOT followed by the decoded relative path returned
    				// by the server.
    				userPhotoUrl = LesConst.WEBSITE_ROOT+LesDealer.decodeUTF8(userPhotoUrl);
    				loadImage(userPhotoView, userPhotoUrl);
    				
    				userPhotoPickerView.setText(getResources().getString(R.string.pic_udp));					                    				
    				
    				// Store the photo url
    				AppConst.userState.setHasUserPhoto(LesConst.YES);
    				AppConst.userState.setUserPhoto(userPhotoUrl);
    			}
        	} else {
        		Toast.makeText(CompleteProfileActivity.this, LesConst.PIC_UPLOADING_FAILED,
	                	Toast.LENGTH_SHORT).show();
        	}
        }
	}
	
	/**
	 * To save the data if user updates.
	 */
	private void save() {
		// The network call runs off the main thread; the message is always sent to postHandler,
		// even when pushData throws before filling it.
		new Thread() {
			@Override
			public void run() {
				// Create a message to return
				Message msg = new Message();

				// Call the WS to push the data
				pushData(msg);

				// Send the message to the handler
				postHandler.sendMessage(msg);
			}
		}.start();

		// Show the saving-data dialog
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);

		// Created after the thread starts; postHandler cancels it when the result arrives.
		loadingDialog.show();
	}
	
	/**
	 * Post the data to remote.
	 */
	private void pushData(Message msg) {
		String phone = phoneInpView.getText().toString().trim();
		
		if (LesDealer.isNullOrEmpty(phone)) {
			Toast.makeText(this, "请填写电话号码", Toast.LENGTH_SHORT).show();
			
			phoneInpView.requestFocus();
		}
		
		// Create the params
		Map<String,String> params = new HashMap<String,String>();
		
		// Phone param
		params.put("phone", phone);
		
		String res = null;
		try {
			CompleteProfileInfoWS completeProfileInfoWS = new CompleteProfileInfoWS(); 
			// res is turned into the status and bundle of msg; on an exception msg stays as
			// created.
			res = completeProfileInfoWS.request(context, params);
			
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
    
	/**
     * The method be called when activity event happens.
     */
	View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// Not part of the else chain, but the ids differ, so at most one branch acts.
        	if (R.id.backBtnBox == v.getId()) {
        		back();
        	}
        	if (R.id.saveBtn == v.getId()) {
				save();
			} else if (R.id.userPhotoPicker == v.getId()) {
				// Picking a photo requires login; the choice dialog is built once and reused.
				if (AppConst.userState.isLoggedIn()) {
					if (addPhotoDialogView == null) {
		            	LayoutInflater inflater = LayoutInflater.from(context);
						View addPhotoView = inflater.inflate(R.layout.add_photo_panel, null);
						
						addPhotoDialogView = new CommonDialog(context, addPhotoView);
						
						TextView cameraPhotoView = (TextView) addPhotoDialogView.findViewById(R.id.cameraPhoto);
						cameraPhotoView.setOnClickListener(new View.OnClickListener() {
				           public void onClick(View v) {
				        	   // The dialog is closed before the camera or album screen opens.
				        	   addPhotoDialogView.cancel();
				        	   
				        	   takePhoto();
				           }
						});
						
						TextView albumPhotoView = (TextView) addPhotoDialogView.findViewById(R.id.albumPhoto);
						albumPhotoView.setOnClickListener(new View.OnClickListener() {
				           public void onClick(View v) {
				        	   addPhotoDialogView.cancel();
				        	   
				        	   Intent uPhotoUploadDirsActivity = new Intent(CompleteProfileActivity.this, UserPhotoUploadDirsActivity.class);
				        	   startActivity(uPhotoUploadDirsActivity);
				           }
						});
						
						TextView cancelPhotoView = (TextView) addPhotoDialogView.findViewById(R.id.cancelPhoto);
						cancelPhotoView.setOnClickListener(new View.OnClickListener() {
				           public void onClick(View v) {
				        	   addPhotoDialogView.cancel();
				           }
						});
		            }
		        	
		            addPhotoDialogView.show();
				} else {
					popupLoginWindow();
				}
			}
        }
    };
}
