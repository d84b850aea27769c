/*
 * Shows a product's photos and uploads new ones for it. On create, a PullThread fetches the photo
 * list through the web service and hands the result to respHandler, which fills the title, the
 * large preview and the thumbnail grid. New photos come from the camera or from
 * PhotoUploadDirsActivity and are queued as file paths in the shared static proPhotosBasket.
 * uploadPhotosRunnable then starts a looper thread that shows a saving dialog and runs
 * PhotoUploadTask. On success the basket is cleared and CompleteProductActivity is opened.
 */
package com.ralravel.product;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.adapter.GridImageAdapter;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.box.CommonDialog;
import com.ralravel.util.ImageUtil;
import com.ralravel.util.MessageHelper;
import com.ralravel.util.PictureUtil;
import com.ralravel.webservice.endpoint.product.ManageProductPhotosWS;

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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditProductPhotoActivity extends ActivityBase {

	private final Context context = this;

	private RelativeLayout backBtnBoxView;
	private TextView pageTitleView;
	private Button editBtnView;
	private Button finishBtnView;
	private TextView editTipView;
	private ImageView bigPicView;
	private GridView photosBoxView;
	private TextView addPhotoView;

	/**
	 * Pool of five threads for the large-preview downloads; onDestroy calls shutdownNow on it.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);

	private String[] photosArr;
	private String typeId;
	private String productId;
	private String cityId;
	/**
	 * Read from the "uploading" extra; when it equals LesConst.YES and the basket is non-empty,
	 * the queued photos are uploaded on create and when Finish is pressed.
	 */
	private int uploading = LesConst.NO;

	private Handler respHandler;
	private CommonDialog addPhotoDialogView;

	private static final int TAKE_PHOTO_REQUEST = 1;

	/**
	 * Set by createImageFile; onActivityResult writes the camera image to this path, or deletes it
	 * if the capture is cancelled.
	 */
	private String currentPhotoPath;

	private Bitmap myBitmap;
	private byte[] mContent;

	public Dialog loadingDialog;

	/**
	 * Static, so it is shared across instances and outlives this activity. Keys are local file
	 * paths, kept in insertion order, and that order is the upload order. It is cleared only after
	 * a successful upload.
	 */
	public static Map<String, String> proPhotosBasket = new LinkedHashMap<String, String>();
	public static String proPhotoIds;
	public static int MAX_PHOTO_COUNT = 9;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_product_photo);

		Intent intent = getIntent();
		if (intent != null) {
			typeId = intent.getStringExtra("type_id");
			productId = intent.getStringExtra("product_id");
			cityId = intent.getStringExtra("city_id");

			// The extra is a string, so it is parsed here; a missing or unparsable value falls
			// back to LesConst.NO.
			uploading = LesDealer.toIntValue(
					intent.getStringExtra("uploading"), LesConst.NO);
		}

		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);

		pageTitleView = (TextView) findViewById(R.id.pageTitle);

		editBtnView = (Button) findViewById(R.id.editBtn);
		editBtnView.setOnClickListener(activityListener);
		finishBtnView = (Button) findViewById(R.id.finishBtn);
		finishBtnView.setOnClickListener(activityListener);

		bigPicView = (ImageView) findViewById(R.id.bigPic);
		bigPicView.setOnClickListener(activityListener);

		editTipView = (TextView) findViewById(R.id.editTip);
		// The layout text holds an "@" placeholder, which is replaced by the text for the
		// product's type id.
		editTipView.setText(editTipView
				.getText()
				.toString()
				.replace("@", LesDealer.getProductTypeIdText(typeId)));

		photosBoxView = (GridView) findViewById(R.id.photosBox);

		addPhotoView = (TextView) findViewById(R.id.addPhoto);
		addPhotoView.setOnClickListener(activityListener);

		// what == LesConst.YES renders the photo list. Otherwise the first non-empty message is
		// shown, checked in order 404, then 500, then a generic connection message. Any exception
		// while handling shows the data-unloaded toast instead.
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();

					if (res == LesConst.YES) {
						manageProduct(bundle);
					} else {
						String errMsg404 = msg.getData().getString(
								LesConst.ERROR_404);
						if (!LesDealer.isNullOrEmpty(errMsg404)) {
							Toast.makeText(EditProductPhotoActivity.this,
									errMsg404, Toast.LENGTH_SHORT).show();
							return;
						}

						String errMsg500 = msg.getData().getString(
								LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg500)) {
							Toast.makeText(EditProductPhotoActivity.this,
									errMsg500, Toast.LENGTH_SHORT).show();
							return;
						}

						Toast.makeText(EditProductPhotoActivity.this,
								LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(EditProductPhotoActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// The handler must be assigned first, because PullThread posts to respHandler as soon as
		// the fetch ends.
		new PullThread().start();

		if (uploading == LesConst.YES && proPhotosBasket != null
				&& proPhotosBasket.size() > 0) {
			uploadPhotosRunnable();
		}
	}

	@Override
	protected void onDestroy() {
		executorService.shutdownNow();
		super.onDestroy();
	}

	private void takePhoto() {
		Intent getImageByCamera = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// startActivityForResult returns at once, so the path is recorded below before the camera
		// result can arrive in onActivityResult.
		startActivityForResult(getImageByCamera, TAKE_PHOTO_REQUEST);

		try {
			createImageFile();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected File createImageFile() throws IOException {
		// Create an image file name
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = format.format(new Date());
		String imageFileName = "photo_" + timeStamp + ".jpg";
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);
		currentPhotoPath = image.getAbsolutePath();

		return image;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == TAKE_PHOTO_REQUEST) {
			if (resultCode == RESULT_OK) {
				try {
					// No output URI is passed to the camera, so the image is read from the
					// result's "data" extra. It is written out as JPEG at quality 100.
					myBitmap = (Bitmap) data.getExtras().get("data");

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

					mContent = baos.toByteArray();

					OutputStream out = new BufferedOutputStream(
							new FileOutputStream(currentPhotoPath));
					out.write(mContent);
					out.close();

					// Path used as both key and value; re-adding the same path keeps a single
					// entry.
					proPhotosBasket.put(currentPhotoPath, currentPhotoPath);

					// A camera photo is uploaded straight away, whatever the uploading flag says.
					uploadPhotosRunnable();

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				PictureUtil.deleteTempFile(currentPhotoPath);
			}
		}
	}

	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The checks are separate ifs on the view id, so each click runs only the branch for
			// the view that fired it.
			if (R.id.backBtnBox == v.getId()) {
				EditProductPhotoActivity.this.back();
			}
			if (R.id.editBtn == v.getId()) {
				v.setVisibility(View.GONE);

				finishBtnView.setVisibility(View.VISIBLE);
			}
			if (R.id.finishBtn == v.getId()) {
				v.setVisibility(View.GONE);

				editBtnView.setVisibility(View.VISIBLE);

				if (uploading == LesConst.YES && proPhotosBasket != null
						&& proPhotosBasket.size() > 0) {
					uploadPhotosRunnable();
				}
			}
			if (R.id.addPhoto == v.getId()) {
				// The add-photo dialog is built on the first click only and reused after that;
				// each of its three options cancels it first.
				if (addPhotoDialogView == null) {
					View addPhotoView = LayoutInflater.from(context).inflate(
							R.layout.add_photo_panel, null);
					addPhotoDialogView = new CommonDialog(context, addPhotoView);

					TextView cameraPhotoView = (TextView) addPhotoDialogView
							.findViewById(R.id.cameraPhoto);
					cameraPhotoView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							addPhotoDialogView.cancel();

							takePhoto();
						}
					});
					TextView albumPhotoView = (TextView) addPhotoDialogView
							.findViewById(R.id.albumPhoto);
					albumPhotoView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							addPhotoDialogView.cancel();

							// Passes the same product, type and city ids on to the album picker.
							Bundle extras = new Bundle();
							extras.putString("product_id", productId);
							extras.putString("type_id", typeId);
							extras.putString("city_id", cityId);

							Intent photoUploadDirsActivity = new Intent(
									EditProductPhotoActivity.this,
									PhotoUploadDirsActivity.class);
							photoUploadDirsActivity.putExtras(extras);

							startActivity(photoUploadDirsActivity);
						}
					});
					TextView cancelPhotoView = (TextView) addPhotoDialogView
							.findViewById(R.id.cancelPhoto);
					cancelPhotoView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							addPhotoDialogView.cancel();
						}
					});
				}
				addPhotoDialogView.show();
			}
		}
	};

	private void pullData(Message msg) {
		try {
			ManageProductPhotosWS manageProductPhotosWS = new ManageProductPhotosWS();
			// Any exception is only printed, so msg is sent to respHandler without the response
			// data.
			String res = manageProductPhotosWS.request(context, productId);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void manageProduct(Bundle bundle) {
		String photosInfo = bundle.getString("pro_photos");
		if (!LesDealer.isNullOrEmpty(photosInfo)) {
			// Example: two paths joined by LesConst.OBJECT_SP give photosArr.length 2, so "#" in
			// the title becomes "2". The first path, prefixed with WEBSITE_ROOT, becomes the large
			// preview. An empty or null string leaves the page unchanged.
			photosArr = photosInfo.split(LesConst.OBJECT_SP);

			pageTitleView
					.setText(getResources().getString(R.string.edit_photo_tag)
							.replace("#", photosArr.length + ""));

			editBtnView.setVisibility(View.VISIBLE);

			editTipView.setVisibility(View.GONE);

			String bigPicUrl = LesConst.WEBSITE_ROOT + photosArr[0];
			setBigPhotoInfo(bigPicUrl);

			photosBoxView.setAdapter(new GridImageAdapter(context, photosArr,
					bigPicView));
		}
	}

	private void setBigPhotoInfo(String photoUrl) {
		final String proPhotoUrl = photoUrl;
		// Tags the view with the URL it is showing, so other code can read which photo is
		// displayed.
		bigPicView.setTag(proPhotoUrl);

		executorService.submit(new Runnable() {
			public void run() {
				try {
					// The download runs on the pool. The bitmap is set through post because views
					// may only be changed on the UI thread.
					final Bitmap bigBitmap = ((BitmapDrawable) ImageUtil
							.loadImageFromUrl(proPhotoUrl)).getBitmap();
					bigPicView.post(new Runnable() {
						public void run() {
							bigPicView.setImageBitmap(bigBitmap);
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Network calls can't run on the UI thread, so the fetch runs here and the result goes back
	 * through respHandler.
	 */
	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

	protected void uploadPhotosRunnable() {
		try {
			new Thread() {
				public void run() {
					// Gives the worker thread a message queue so the dialog and toasts created in
					// uploadPhotos have a looper. loop() blocks until the dialog's dismiss
					// listener quits it, which ends the thread.
					Looper.prepare(); // set up current thread loop
					uploadPhotos();
					Looper.loop();
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void uploadPhotos() {
		try {
			loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
			loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					// Quits this thread's looper, which lets the loop() call in
					// uploadPhotosRunnable return.
					Looper.myLooper().quit();
				}
			});
			loadingDialog.show();

			PhotoUploadTask task = new PhotoUploadTask();
			List<String> proPhotosList = new ArrayList<String>();

			// Copies the basket keys in insertion order so they can be indexed.
			Iterator<String> iter = proPhotosBasket.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				proPhotosList.add(key);
			}

			int photoSize = proPhotosBasket.size();
			// Each branch passes every queued path followed by a trailing "0", which
			// doInBackground skips. Example: 3 photos give (p0, p1, p2, "0"). More than 9 takes
			// the same shape through an array, and an empty basket starts no task.
			if (photoSize == 1) {
				task.execute(
						proPhotosList.get(0), "0");
			} else if (photoSize == 2) {
				task.execute(
						proPhotosList.get(0), proPhotosList.get(1), "0");
			} else if (photoSize == 3) {
				task.execute(
						proPhotosList.get(0), proPhotosList.get(1),
						proPhotosList.get(2), "0");
			} else if (photoSize == 4) {
				task.execute(
						proPhotosList.get(0), proPhotosList.get(1),
						proPhotosList.get(2), proPhotosList.get(3), "0");
			} else if (photoSize == 5) {
				task.execute(
						proPhotosList.get(0), proPhotosList.get(1),
						proPhotosList.get(2), proPhotosList.get(3),
						proPhotosList.get(4), "0");
			} else if (photoSize == 6) {
				task.execute(
						proPhotosList.get(0), proPhotosList.get(1),
						proPhotosList.get(2), proPhotosList.get(3),
						proPhotosList.get(4), proPhotosList.get(5), "0");
			} else if (photoSize == 7) {
				task.execute(
						proPhotosList.get(0), proPhotosList.get(1),
						proPhotosList.get(2), proPhotosList.get(3),
						proPhotosList.get(4), proPhotosList.get(5),
						proPhotosList.get(6), "0");
			} else if (photoSize == 8) {
				task.execute(
						proPhotosList.get(0), proPhotosList.get(1),
						proPhotosList.get(2), proPhotosList.get(3),
						proPhotosList.get(4), proPhotosList.get(5),
						proPhotosList.get(6), proPhotosList.get(7), "0");
			} else if (photoSize == 9) {
				task.execute(
						proPhotosList.get(0), proPhotosList.get(1),
						proPhotosList.get(2), proPhotosList.get(3),
						proPhotosList.get(4), proPhotosList.get(5),
						proPhotosList.get(6), proPhotosList.get(7),
						proPhotosList.get(8), "0");
			} else if (photoSize > 9) {
				proPhotosList.add("0");
				task.execute(proPhotosList.toArray(new String[proPhotosList
						.size()]));
			}
		} catch (Exception ex) {
			// On failure the saving dialog is cancelled, which also quits this thread's looper.
			Toast.makeText(this, LesConst.DATA_POSTING_FAILED,
					Toast.LENGTH_SHORT).show();
			loadingDialog.cancel();
		}
	}

	private class PhotoUploadTask extends AsyncTask<String, Void, String> {

		/**
		 * Filled by sendParamsPosts with the server's result data.
		 */
		private List<String> resultSet = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			List<File> files = new ArrayList<File>();
			// the last parameter is a flag, not a file path
			for (int i = 0; i < params.length - 1; i++) {
				String param = params[i];

				File f = new File(param);
				if (f.isFile()) {
					files.add(f);
				}
			}

			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("pro_id", productId);
			paramsMap.put("city_id", cityId);
			// Adds the logged-in user's fields to the form parameters along with the product and
			// city ids.
			addLoggedUser(paramsMap);

			MessageHelper helper = new MessageHelper(
					EditProductPhotoActivity.this);
			return helper.sendParamsPosts(LesConst.WEB_SERVICE_ROOT
					+ "/ws/products/upl_photos", files, paramsMap, resultSet);
		}

		@Override
		protected void onPostExecute(String result) {
			// A result of "0" means success. Any other value, including null, shows the
			// posting-failed toast and closes the dialog.
			if ("0".equals(result)) {
				if (resultSet.size() > 0) {
					String photosInfo = resultSet.get(0);
				}
				uploaded();
			} else {
				Toast.makeText(EditProductPhotoActivity.this,
						LesConst.DATA_POSTING_FAILED, Toast.LENGTH_SHORT)
						.show();
				loadingDialog.cancel();
			}
		}
	}

	private void uploaded() {
		try {
			loadingDialog.cancel();

			// Emptied only on success, so after a failed upload the same paths are sent again on
			// the next attempt.
			proPhotosBasket.clear();

			Toast.makeText(this, getResources().getString(R.string.saved),
					Toast.LENGTH_SHORT).show();

			Bundle extras = new Bundle();
			// Only the product id is passed on to the next screen.
			extras.putString("product_id", productId);

			Intent completeProductActivity = new Intent(this,
					CompleteProductActivity.class);
			completeProductActivity.putExtras(extras);

			startActivity(completeProductActivity);
		} catch (Exception e) {
			Toast.makeText(this,
					getResources().getString(R.string.saving_failed),
					Toast.LENGTH_SHORT).show();
		}
	}
}
