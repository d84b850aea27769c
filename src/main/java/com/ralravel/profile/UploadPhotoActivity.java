/*
 * Shows the user's current photo and uploads a replacement picked from storage or taken with the
 * camera. onCreate starts PullThread, whose ShowUserPhotoWS reply reaches respHandler, which loads
 * the photo at LesConst.WEBSITE_ROOT plus the returned path, scaled to PHOTO_WIDTH by
 * PHOTO_HEIGHT. The pick and camera buttons launch activities for a result; onActivityResult
 * stores the bytes to upload in mContent and a scaled preview in myBitmap. Submit writes mContent
 * to a timestamped file from createImageFile, which sets currentPhotoPath, then FileUploadTask
 * posts that file and treats the result "0" as success.
 */
package com.ralravel.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.util.ImageUtil;
import com.ralravel.util.MessageHelper;
import com.ralravel.util.PictureUtil;
import com.ralravel.webservice.endpoint.user.ShowUserPhotoWS;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UploadPhotoActivity extends ActivityBase {
	
	private final Context context = this;
	
	/**
	 * Request codes that onActivityResult uses to tell a gallery result from a camera result.
	 */
	private static final int PICK_PHOTO_REQUEST = 0;
	private static final int TAKE_PHOTO_REQUEST = 1;
	
	private ImageView backBtnView;
	private ImageView userPhotoView;
	private Button userPhotoPicker1View;
	private Button userPhotoPicker2View;
	private Button submitBtnView;
	private Button cancelBtnView;
	
	/**
	 * Shown in onPreExecute and dismissed in onPostExecute of FileUploadTask.
	 */
	public ProgressDialog progressDialog;
	
	private Handler respHandler;
	/**
	 * Set only by createImageFile; read by the submit check, uploadPhoto and the camera-cancel
	 * cleanup.
	 */
	private String currentPhotoPath;
	/**
	 * The exact bytes written to the upload file. Null until a pick or camera result succeeds, and
	 * submit refuses to proceed while it is null.
	 */
	private byte[] mContent;
	private Bitmap myBitmap;
	
	/**
	 * Target size for both the scaled preview of a new photo and the loaded remote photo.
	 */
	private int PHOTO_WIDTH = 150;
	private int PHOTO_HEIGHT = 150;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_profile_photo);
		
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		userPhotoView = (ImageView) findViewById(R.id.userPhoto);
		
		userPhotoPicker1View = (Button) findViewById(R.id.userPhotoPicker1);
		userPhotoPicker1View.setOnClickListener(activityListener);
		
		userPhotoPicker2View = (Button) findViewById(R.id.userPhotoPicker2);
		userPhotoPicker2View.setOnClickListener(activityListener);
		
		submitBtnView = (Button) findViewById(R.id.submit);
		submitBtnView.setOnClickListener(activityListener);
		
		cancelBtnView = (Button) findViewById(R.id.cancel);
		cancelBtnView.setOnClickListener(activityListener);
		
		// On success a photo is shown only when user_photo is non-empty; failures are checked in
		// the order login, 404, server error, then a generic connection toast.
		respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					
					Bundle bundle = msg.getData();
					
					if (res == LesConst.YES) {
						String userPhoto = bundle.getString("user_photo");
						if (!LesDealer.isNullOrEmpty(userPhoto)) {
							displayUserPhoto(userPhoto);
						}
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow();
						} else {
							String notFoundMsg = bundle.getString(
									LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(UploadPhotoActivity.this, 
										notFoundMsg, Toast.LENGTH_SHORT).show();
							} else {
								String errMsg = bundle.getString(
										LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(UploadPhotoActivity.this, 
											errMsg, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(UploadPhotoActivity.this, 
											LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(UploadPhotoActivity.this, 
						"个人照片加载失败.", 
						Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Started after respHandler is assigned, because PullThread sends its result to it.
		new PullThread().start();
    }
	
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
			ShowUserPhotoWS showUserPhotoWS = new ShowUserPhotoWS();
			String res = showUserPhotoWS.request(context);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void displayUserPhoto(String userPhoto) {
		// The returned path is concatenated onto WEBSITE_ROOT with no separator added.
		loadZoomedImage(userPhotoView, LesConst.WEBSITE_ROOT + userPhoto, PHOTO_WIDTH, PHOTO_HEIGHT);
	}
	
	private View.OnClickListener activityListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Back and cancel both simply leave the screen.
			if (R.id.backBtn == v.getId() || R.id.cancel == v.getId()) {
				back();
			} else if (R.id.userPhotoPicker1 == v.getId()) {
				pickAPhoto();
			} else if (R.id.userPhotoPicker2 == v.getId()) {
				takePhoto();
			} else if (R.id.submit == v.getId()) {
				// Submit first writes mContent to a fresh file. A write failure is only logged,
				// and the exists check below then stops the upload with a toast.
				if (mContent == null) {
					Toast.makeText(UploadPhotoActivity.this, 
							"请选择照片", 
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// Write the selected photo to a temp file before uploading
					try {
						createImageFile();
						OutputStream out = new BufferedOutputStream(new FileOutputStream(currentPhotoPath));
						out.write(mContent);
						out.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				File image = new File(currentPhotoPath);
				if (!image.exists()) {
					Toast.makeText(UploadPhotoActivity.this, 
						"请选择照片.", 
						Toast.LENGTH_SHORT).show();
					return;
				}
				
				uploadPhoto();
			}
		}
    };
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		ContentResolver resolver = getContentResolver();
		
		if (requestCode == PICK_PHOTO_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				try {
					// The full original bytes are kept for upload; only the preview bitmap is
					// scaled down. If decoding fails, the catch shows a load-failure toast.
					mContent = readStream(resolver.openInputStream(Uri.parse(uri.toString())));
					
					myBitmap = getPicFromBytes(mContent, null);
					
					myBitmap = ImageUtil.zoomBitmap(myBitmap, PHOTO_WIDTH, PHOTO_HEIGHT);
					userPhotoView.setImageBitmap(myBitmap);
				} catch (Exception e) {
					Toast.makeText(UploadPhotoActivity.this, 
						"照片加载失败.", 
						Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode == TAKE_PHOTO_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
            	try {
            		Bundle bundle = data.getExtras();
            		// Without an output location the camera returns a small bitmap in the data
            		// extra. It is re-encoded as JPEG at quality 100 to fill mContent, and then
            		// scaled for the preview.
            		myBitmap = (Bitmap) bundle.get("data");

            		ByteArrayOutputStream baos = new ByteArrayOutputStream();
            		myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            		mContent = baos.toByteArray();
            		
            		myBitmap = ImageUtil.zoomBitmap(myBitmap, PHOTO_WIDTH, PHOTO_HEIGHT);
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            	// Outside the try, so after an exception the view shows whatever myBitmap holds at
            	// that point.
            	userPhotoView.setImageBitmap(myBitmap);
            } else {
            	// On a cancelled capture, the file at the last path createImageFile produced is
            	// deleted.
            	PictureUtil.deleteTempFile(currentPhotoPath);
            }
        }
	}
	
	/**
	 * Returns null for null bytes; opts, when given, is passed through to BitmapFactory, which
	 * itself returns null for data it cannot decode.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		if (bytes != null) {
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		} else {
			return null;
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1. For instance, a 2500-byte stream could
	 * arrive as reads of 1024, 1024 and 452 bytes. Both streams are closed only after a complete
	 * read.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}
	
	/**
	 * Round-trips the bitmap in the data extra through a BitmapDrawable and drawableToBitmap, then
	 * applies getRoundedCornerBitmap with a radius of 0; it does nothing when the intent has no
	 * extras.
	 */
	private void setPicToView(Intent picData) {
		Bundle extras = picData.getExtras();

		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			
			Drawable drawable = new BitmapDrawable(photo);

			photo = ImageUtil.getRoundedCornerBitmap(
							ImageUtil.drawableToBitmap(drawable), 0f);
			
			userPhotoView.setImageBitmap(photo);
		}
	}
	
	private void pickAPhoto() {
		Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
		getImage.addCategory(Intent.CATEGORY_OPENABLE);
		getImage.setType("image/*");
		
		startActivityForResult(getImage, PICK_PHOTO_REQUEST);
	}
	
	private void takePhoto() {
		Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        
		startActivityForResult(getImageByCamera, TAKE_PHOTO_REQUEST);
	}
	
	@Override
	protected File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "photo_" + timeStamp + ".jpg";
		
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);
		currentPhotoPath = image.getAbsolutePath();
		return image;
	}
	
	private void uploadPhoto() {
		try {
			FileUploadTask task = new FileUploadTask();
			task.execute(currentPhotoPath, "0");
		} catch (Exception e) {
			Toast.makeText(UploadPhotoActivity.this, LesConst.ACTION_FAILED, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	private class FileUploadTask extends
			AsyncTask<String, Void, String> {

		/**
		 * Runs off the UI thread. It adds the logged-user parameters, posts the single file to
		 * /ws/upd_user_photo under WEB_SERVICE_ROOT through MessageHelper, and returns that call's
		 * string result.
		 */
		@Override
		protected String doInBackground(String... params) {
			String filePath = params[0];
			File f = new File(filePath);

			Map<String, String> paramsMap = new HashMap<String, String>();
			addLoggedUser(paramsMap);
			MessageHelper helper = new MessageHelper(UploadPhotoActivity.this);
			return helper.sendParamsPosts(LesConst.WEB_SERVICE_ROOT + "/ws/upd_user_photo", Arrays.asList(f), paramsMap, new ArrayList<String>());
		}

		/**
		 * Runs on the UI thread before doInBackground, so the dialog is up while the upload runs.
		 */
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(UploadPhotoActivity.this, null,
					LesConst.DATA_POSTING);
		}

		/**
		 * The dialog is dismissed for every result, but only "0" counts as success; any other
		 * result closes the dialog without a message. On success this activity is not finished and
		 * stays beneath ProfileHomeActivity.
		 */
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			
			if ("0".equals(result)) {
				Toast.makeText(UploadPhotoActivity.this, 
						"照片更新成功.", 
						Toast.LENGTH_SHORT).show();
				
				Intent profileHomeActivity = new Intent(UploadPhotoActivity.this, 
						ProfileHomeActivity.class);
				startActivity(profileHomeActivity);
			}
		}
	}
}
