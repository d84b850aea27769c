/*
 * Lets the user gather local photo files, preview them, then create an imported tourism item from
 * the shared edit state and upload the photos to it. Photo paths live in the static
 * proPhotosBasket, filled from the camera here and by the album picker; listPhotos redraws preview
 * and grid from it. Publishing runs in order: createItem validates and posts on a worker thread,
 * postHandler receives the new item id, uploadPhotosRunnable starts PhotoUploadTask with every
 * basket path, and finished clears shared state and opens EditTourismTypeActivity. loadingDialog
 * stays up from the post until a step ends the chain.
 */
package com.ralravel.tourism;

import android.annotation.SuppressLint;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.adapter.GridLocalImageAdapter;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.box.CommonDialog;
import com.ralravel.util.MessageHelper;
import com.ralravel.util.PictureUtil;
import com.ralravel.webservice.endpoint.tourism.ImportTourismWS;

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

public class ImportTourismPhotoActivity extends ActivityBase {

	private final Context context = this;
	public Dialog loadingDialog;

	private RelativeLayout backBtnBoxView;
	private TextView pageTitleView;
	private Button finishBtnView;
	private ImageView bigPicView;
	private TextView editTipView;
	private GridView photosBoxView;
	private TextView addPhotoView;
	private CommonDialog addPhotoDialogView;

	public static String proPhotoIds;
	/**
	 * Keyed and valued by file path, so adding the same path twice keeps one entry. LinkedHashMap
	 * keeps insertion order, which decides the large preview (first entry) and the upload order.
	 * It is static so the album picker activity can add to it, and entries stay until finished
	 * clears them.
	 */
	public static Map<String, String> proPhotosBasket = new LinkedHashMap<String, String>();
	private String[] photosArr;
	public static int MAX_PHOTO_COUNT = 9;

	private String productId;
	private Handler postHandler;

	private static final int TAKE_PHOTO_REQUEST = 1;
	/**
	 * Set by createImageFile when the camera is launched, then read in onActivityResult to write
	 * or delete that file.
	 */
	private String currentPhotoPath;
	private byte[] mContent;
	private Bitmap myBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.activity_edit_tourism_photo);

		this.backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		this.backBtnBoxView.setOnClickListener(activityListener);

		this.pageTitleView = (TextView) findViewById(R.id.pageTitle);
		this.finishBtnView = (Button) findViewById(R.id.finishBtn);
		this.finishBtnView.setOnClickListener(activityListener);

		this.bigPicView = (ImageView) findViewById(R.id.bigPic);

		// 编辑提示
		this.editTipView = (TextView) findViewById(R.id.editTip);
		// The tip text holds an "@" placeholder that is replaced by the display text for the
		// chosen group id.
		String typeId = AppConst.tourismEditState.getGroupId();
		String typeText = LesDealer.getTourismGroupText(LesDealer.toIntValue(typeId));
		String text = this.editTipView.getText().toString().replace("@", typeText);
		this.editTipView.setText(text);

		// 图片区域
		this.photosBoxView = (GridView) findViewById(R.id.photosBox);
		this.addPhotoView = (TextView) findViewById(R.id.addPhoto);
		this.addPhotoView.setOnClickListener(activityListener);
		// Redraws from the static basket, so photos added on the picker screen appear when this
		// activity is created again.
		this.listPhotos();

		// 保存回调
		postHandler = new MessageHandler() {

			public void handleMessage(Message msg) {

				try {

					int res = msg.what;

					Bundle bundle = msg.getData();

					// On success the server's "item_id" becomes productId, which PhotoUploadTask
					// sends as pro_id, so the upload can only start from this point.
					if (res == LesConst.YES) {
						productId = bundle.getString("item_id");

						uploadPhotosRunnable();
					} else {
						loadingDialog.cancel();
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						// A non-empty ERROR_500 entry is treated as a server error; an empty one
						// is reported as no connection.
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(ImportTourismPhotoActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
						} else {

							Toast.makeText(ImportTourismPhotoActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e) {

					loadingDialog.cancel();
					Toast.makeText(ImportTourismPhotoActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	private void takePhoto() {

		// 关联系统摄像头
		Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
		startActivityForResult(getImageByCamera, TAKE_PHOTO_REQUEST);

		// startActivityForResult returns at once, so the path is recorded before onActivityResult
		// can read it.
		try {
			this.createImageFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	protected File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "photo_" + timeStamp + ".jpg";
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);

		// Remember where the captured photo will be written
		currentPhotoPath = image.getAbsolutePath();

		return image;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PHOTO_REQUEST) {
			if (resultCode == RESULT_OK) {
				try {
					// The bitmap comes from the "data" extra of the camera result. It is
					// re-encoded as JPEG at quality 100 and written to currentPhotoPath, and only
					// then is the path added to the basket.
					myBitmap = (Bitmap) data.getExtras().get("data");

					// 要保存的图像数据
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					mContent = baos.toByteArray();

					OutputStream out = new BufferedOutputStream(new FileOutputStream(currentPhotoPath));
					out.write(mContent);
					out.close();

					proPhotosBasket.put(currentPhotoPath, currentPhotoPath);
					// 展示图片区
					this.listPhotos();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// On a cancelled capture, the file at the recorded path is removed through
				// PictureUtil.
				PictureUtil.deleteTempFile(currentPhotoPath);
			}
		}
	}

	private void listPhotos() {

		// With an empty basket only the tip is shown, and the title and finish button keep their
		// layout state.
		if (proPhotosBasket == null || proPhotosBasket.size() == 0) {
			this.editTipView.setVisibility(View.VISIBLE);
			return;
		}

		// "#" in the title is replaced by the photo count; for example, three photos give "3".
		this.pageTitleView.setText(getResources().getString(R.string.edit_photo_tag).replace("#", proPhotosBasket.size() + ""));
		this.editTipView.setVisibility(View.GONE);
		this.finishBtnView.setVisibility(View.VISIBLE);

		// The first key in insertion order becomes the large preview.
		String bigPicUrl = proPhotosBasket.keySet().iterator().next();
		Bitmap bitmap = this.getDiskBitmap(bigPicUrl);
		this.bigPicView.setImageBitmap(bitmap);

		StringBuffer proPhotosBasketBuf = new StringBuffer();
		for (Iterator<String> it = proPhotosBasket.keySet().iterator(); it.hasNext();) {

			proPhotosBasketBuf.append(it.next());

			if (it.hasNext()) {
				proPhotosBasketBuf.append(LesConst.OBJECT_SP);
			}
		}

		// Joins the keys with OBJECT_SP and splits them back. For example, keys a and b become a,
		// OBJECT_SP, b and then the array [a, b], which the grid adapter takes.
		photosArr = proPhotosBasketBuf.toString().split(LesConst.OBJECT_SP);

		this.photosBoxView.setAdapter(new GridLocalImageAdapter(context, photosArr, bigPicView));
	}

	private View.OnClickListener activityListener = new View.OnClickListener() {

		public void onClick(View view) {

			if (R.id.backBtnBox == view.getId()) {

				back();

			} else if (R.id.finishBtn == view.getId()) {
				// Logged-out users get the login popup before the basket is checked at all.
				if (AppConst.userState.isLoggedIn()) {
					if (proPhotosBasket == null || proPhotosBasket.size() == 0) {
						Toast.makeText(ImportTourismPhotoActivity.this, getResources().getString(R.string.at_least_one_photo), Toast.LENGTH_SHORT).show();
					} else {
						createItem();
					}
				} else {
					popupLoginWindow();
				}
			} else if (R.id.addPhoto == view.getId()) {

				// The add-photo dialog is inflated once and reused on later taps.
				if (addPhotoDialogView == null) {

					View wrap = LayoutInflater.from(context).inflate(R.layout.add_photo_panel, null);
					addPhotoDialogView = new CommonDialog(context, wrap);

					// 拍照
					TextView cameraPhotoView = (TextView) addPhotoDialogView.findViewById(R.id.cameraPhoto);
					cameraPhotoView.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							takePhoto();
							addPhotoDialogView.cancel();
						}
					});

					// 从相册中选择
					TextView albumPhotoView = (TextView) addPhotoDialogView.findViewById(R.id.albumPhoto);
					albumPhotoView.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// The album flow leaves this screen; selected photos come back through
							// the static basket.
							Intent photoUploadDirsActivity = new Intent(ImportTourismPhotoActivity.this, ImportTourismPhotoUploadDirsActivity.class);
							startActivity(photoUploadDirsActivity);
							addPhotoDialogView.cancel();
						}
					});

					// 取消
					TextView cancelPhotoView = (TextView) addPhotoDialogView.findViewById(R.id.cancelPhoto);
					cancelPhotoView.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							addPhotoDialogView.cancel();
						}
					});
				}

				addPhotoDialogView.show();
			}
		}
	};

	private void createItem() {

		final String articleLink = AppConst.tourismEditState.getArticleLink();
		final String groupId = AppConst.tourismEditState.getGroupId();
		final String cityId = AppConst.tourismEditState.getCityId();
		final String typeId = AppConst.tourismEditState.getTypeId();

		final String price = AppConst.tourismEditState.getPrices();
		final String title = AppConst.tourismEditState.getTitle();

		// Checks run in this order and stop at the first empty value, sending the user to the
		// screen that fills it. typeId, price and title are sent without a check.
		if (LesDealer.isNullOrEmpty(articleLink)) {
			Toast.makeText(ImportTourismPhotoActivity.this, "请填写要导入的文章的链接", Toast.LENGTH_SHORT).show();

			Intent importTourismActivity = new Intent(this, ImportTourismActivity.class);
			startActivity(importTourismActivity);

		} else if (LesDealer.isNullOrEmpty(groupId)) {
			Toast.makeText(ImportTourismPhotoActivity.this, "请选择要发布的旅游类型", Toast.LENGTH_SHORT).show();

			Intent importTourismGroupActivity = new Intent(this, ImportTourismGroupActivity.class);
			startActivity(importTourismGroupActivity);

		} else if (LesDealer.isNullOrEmpty(cityId)) {
			Toast.makeText(ImportTourismPhotoActivity.this, "请选择要发布的旅游地点", Toast.LENGTH_SHORT).show();

			Intent importTourismLocationActivity = new Intent(this, ImportTourismLocationActivity.class);
			startActivity(importTourismLocationActivity);
		} else {
			try {

				// The network call runs off the UI thread; MsgWrapper turns the raw response into
				// the Message that postHandler handles.
				new Thread() {
					@Override
					public void run() {

						ImportTourismWS importTourismWS = new ImportTourismWS();
						String res = importTourismWS.request(context, groupId, typeId, cityId, articleLink, price, title);

						Message msg = new Message();
						MsgWrapper.wrap(res, msg);
						postHandler.sendMessage(msg);
					}
				}.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// 显示加载动画
			loadingDialog = createLoadingDialog(context, LesConst.DATA_CREATING);
			loadingDialog.show();
		}
	}

	protected void uploadPhotosRunnable() {
		try {

			Thread task = new Thread() {
				@Override
				public void run() {
					// Looper.prepare gives this worker thread a message queue, which the Toast in
					// the catch of uploadPhotos needs. Looper.loop then blocks the thread and does
					// not return unless its looper quits.
					Looper.prepare();
					uploadPhotos();
					Looper.loop();
				}
			};
			task.start();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private class PhotoUploadTask extends AsyncTask<String, Void, String> {

		private List<String> resultSet = new ArrayList<String>();

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {

			List<File> files = new ArrayList<File>();

			// Stops one short of the end because every caller appends "0" as the last argument;
			// for example, (a, b, "0") yields files a and b. Paths that are not existing files are
			// dropped.
			for (int i = 0; i < params.length - 1; i++) {
				String param = params[i];
				File f = new File(param);

				if (f.isFile()) {
					files.add(f);
				}
			}

			Map<String, String> paramsMap = new HashMap<String, String>();
			// pro_id is the item id set in postHandler; city_id is read from the shared edit
			// state, which finished clears only after this upload succeeds.
			paramsMap.put("pro_id", productId);

			String cityId = AppConst.tourismEditState.getCityId();
			paramsMap.put("city_id", cityId);
			addLoggedUser(paramsMap);

			MessageHelper helper = new MessageHelper(ImportTourismPhotoActivity.this);
			return helper.sendParamsPosts(LesConst.WEB_SERVICE_ROOT + "/ws/tourism/upl_photos", files, paramsMap, resultSet);
		}

		@Override
		protected void onPostExecute(String result) {

			// A server result of "0" counts as success; any other value shows the failure toast
			// and ends the loading dialog.
			if ("0".equals(result)) {
				finished();
			} else {
				Toast.makeText(ImportTourismPhotoActivity.this, LesConst.DATA_POSTING_FAILED, Toast.LENGTH_SHORT).show();
				loadingDialog.cancel();
			}
		}
	}

	private void uploadPhotos() {
		try {

			PhotoUploadTask task = new PhotoUploadTask();
			List<String> proPhotosList = new ArrayList<String>();
			Iterator<String> iter = proPhotosBasket.keySet().iterator();

			while (iter.hasNext()) {
				proPhotosList.add(iter.next());
			}

			// Sizes 1 to 9 pass each path plus "0" as explicit arguments. Larger baskets append
			// "0" to the list and pass it as an array, which gives the same argument list. An
			// empty basket starts no task.
			int photoSize = proPhotosBasket.size();
			if (photoSize == 1) {
				task.execute(proPhotosList.get(0), "0");
			} else if (photoSize == 2) {
				task.execute(proPhotosList.get(0), proPhotosList.get(1), "0");
			} else if (photoSize == 3) {
				task.execute(proPhotosList.get(0), proPhotosList.get(1), proPhotosList.get(2), "0");
			} else if (photoSize == 4) {
				task.execute(proPhotosList.get(0), proPhotosList.get(1), proPhotosList.get(2), proPhotosList.get(3), "0");
			} else if (photoSize == 5) {
				task.execute(proPhotosList.get(0), proPhotosList.get(1), proPhotosList.get(2), proPhotosList.get(3), proPhotosList.get(4), "0");
			} else if (photoSize == 6) {
				task.execute(proPhotosList.get(0), proPhotosList.get(1), proPhotosList.get(2), proPhotosList.get(3), proPhotosList.get(4),proPhotosList.get(5), "0");
			} else if (photoSize == 7) {
				task.execute(proPhotosList.get(0), proPhotosList.get(1), proPhotosList.get(2), proPhotosList.get(3), proPhotosList.get(4),proPhotosList.get(5), proPhotosList.get(6),"0");
			} else if (photoSize == 8) {
				task.execute(proPhotosList.get(0), proPhotosList.get(1), proPhotosList.get(2), proPhotosList.get(3), proPhotosList.get(4),proPhotosList.get(5), proPhotosList.get(6),proPhotosList.get(7), "0");
			} else if (photoSize == 9) {
				task.execute(proPhotosList.get(0), proPhotosList.get(1), proPhotosList.get(2), proPhotosList.get(3), proPhotosList.get(4),proPhotosList.get(5), proPhotosList.get(6),proPhotosList.get(7), proPhotosList.get(8), "0");
			} else if (photoSize > 9) {
				proPhotosList.add("0");
				task.execute(proPhotosList.toArray(new String[proPhotosList.size()]));
			}

		} catch (Exception e) {

			Toast.makeText(ImportTourismPhotoActivity.this, LesConst.DATA_POSTING_FAILED, Toast.LENGTH_SHORT).show();
			loadingDialog.cancel();
		}
	}

	/*
	 * 完成
	 */
	private void finished() {

		try {

			// Read before the edit state is cleared below, because the next screen receives it as
			// group_id.
			String groupId = AppConst.tourismEditState.getGroupId();

			loadingDialog.cancel();

			// Clearing the static basket and edit state ends this import, so the next one starts
			// empty.
			proPhotosBasket.clear();
			AppConst.tourismEditState.clear();

			Toast.makeText(ImportTourismPhotoActivity.this, getResources().getString(R.string.created), Toast.LENGTH_SHORT).show();

			Bundle extras = new Bundle();
			extras.putString("product_id", productId);
			extras.putString("group_id", groupId);
			extras.putString("from", "import");

			Intent editTourismTypeActivity = new Intent(this, EditTourismTypeActivity.class);
			editTourismTypeActivity.putExtras(extras);
			startActivity(editTourismTypeActivity);

		} catch (Exception e) {

			Toast.makeText(ImportTourismPhotoActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
			loadingDialog.cancel();
		}
	}
}
