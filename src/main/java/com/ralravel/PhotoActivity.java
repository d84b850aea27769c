/*
 * Shows one full-size photo whose address arrives in the "photo_url" intent extra, and offers
 * share, save and favorite actions from a popup list. onCreate wires the views and builds three
 * Handlers. It then starts a background thread that loads the image and posts the Bitmap to
 * respHandler, which puts it into the zoomable view on the UI thread. The options popup opens from
 * the options box or the menu key and dispatches by list position to sharing, saving or
 * favoriting. The saving and favoriting threads report back by Message to their own Handler, which
 * shows a Toast.
 */
package com.ralravel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.util.ImageUtil;
import com.ralravel.util.PictureUtil;
import com.ralravel.util.ZoomableImageView;
import com.ralravel.webservice.endpoint.product.FavPhotoWS;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class PhotoActivity extends ActivityBase {
	private Handler respHandler;
	private Handler downloadPhotoHandler;
	private Handler addPhotoToFavHandler;
	private String photoUrl;
	private LinearLayout opPicOptsBoxView;
	private FrameLayout videoIconBoxView;
	private ImageView backBtnView;
	/**
	 * Kept as a field so the anonymous listeners, the image getter and the adapter can inflate
	 * layouts and reach resources without qualifying the outer instance.
	 */
	private final Context context = this;
	private PopupWindow settingsWindow;
	private ListView settingsOptItemsView;
	private String[] settingsOptItemList;
	/**
	 * Evaluated once when the class loads and ends in a slash, so saveFile can append a bare file
	 * name; the save success message shows the same path.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/ralravel/download/";
	private ZoomableImageView bigPicView;

	/**
	 * Positions follow the order of R.array.pic_settings_items, and each branch dismisses the
	 * popup before acting. Sharing starts an async fetch: getDrawable returns null at once and the
	 * image reaches shareTo later from onPostExecute.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (position == 0) {// 分享
				settingsWindow.dismiss();
				PhotoActivity.URLImageGetter imageGetter = new PhotoActivity.URLImageGetter(
						PhotoActivity.this.context);
				imageGetter.getDrawable(photoUrl);
			} else if (position == 1) {// 下载图片
				settingsWindow.dismiss();
				// Compressing and writing the bitmap blocks, so it runs on a worker thread and
				// reports through downloadPhotoHandler.
				new Thread(saveFileRunnable).start();
			} else if (position == 2) {// 收藏
				settingsWindow.dismiss();
				// Favoriting needs a logged-in user; otherwise the base class login popup is shown
				// instead of calling the web service.
				if (AppConst.userState.isLoggedIn()) {
					favPhoto();
				} else {
					popupLoginWindow();
				}
			}
		}
	};

	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (R.id.backBtn == view.getId()) {
				back();
			} else if (R.id.opPicOptsBox == view.getId()) {
				popupSettings();
			}
		}
	};

	/**
	 * Saves the bitmap currently held by the zoomable view. It posts YES with a message naming
	 * ALBUM_PATH, or NO with DOWNLOAD_FAILED when an IOException occurs. For NO, the handler shows
	 * CONN_NOT_AVAILABLE rather than the carried text.
	 */
	private Runnable saveFileRunnable = new Runnable() {
		public void run() {
			try {
				Bitmap currentPic = bigPicView.getImageBitmap();
				saveFile(currentPic, PictureUtil.createImageFile());
				Message msg = new Message();
				msg.what = LesConst.YES;
				msg.getData().putString("res_msg", "图片已保存到" + ALBUM_PATH);
				downloadPhotoHandler.sendMessage(msg);
			} catch (IOException e) {
				Message msg = new Message();
				msg.what = LesConst.NO;
				msg.getData().putString("res_msg", LesConst.DOWNLOAD_FAILED);
				downloadPhotoHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Serves here only as a way to start an async download for sharing; context must be the
	 * activity, because getDefaultImageBounds casts it to Activity to read the display.
	 */
	protected class URLImageGetter implements Html.ImageGetter {
		TextView textView;
		Context context;

		public URLImageGetter(Context contxt) {
			this.context = contxt;
		}

		@Override
		public Drawable getDrawable(String paramString) {
			PhotoActivity.URLImageGetter.ImageGetterAsyncTask getterTask = new ImageGetterAsyncTask();
			getterTask.execute(paramString);
			return null;
		}

		/**
		 * The target box is the full screen width with a 4:3 height, e.g. a 1080 px wide display
		 * gives 1080 x 810.
		 */
		public Rect getDefaultImageBounds(Context c) {
			Display display = ((Activity) c).getWindowManager()
					.getDefaultDisplay();
			int width = display.getWidth();
			int height = width * 3 / 4;
			Rect bounds = new Rect(0, 0, width, height);
			return bounds;
		}

		public class ImageGetterAsyncTask extends
				AsyncTask<String, Void, Drawable> {
			@Override
			protected void onPostExecute(Drawable result) {
				if (result != null) {
					shareTo(result);
				}
			}

			@Override
			protected Drawable doInBackground(String... params) {
				String source = params[0];
				return fetchDrawable(source);
			}

			/**
			 * Opens the URL stream, decodes it through createFromResourceStream, converts to a
			 * Bitmap, passes it to maxZoom and wraps it again. Any exception on the way returns
			 * null, so onPostExecute skips sharing.
			 */
			public Drawable fetchDrawable(String url) {
				Drawable drawable = null;
				Bitmap bmp;
				try {
					URL Url = new URL(url);
					bmp = ImageUtil
							.drawableToBitmap(Drawable.createFromResourceStream(
									context.getResources(), null,
									Url.openStream(), "", null));
					maxZoom(bmp);
					drawable = new BitmapDrawable(getResources(), bmp);
				} catch (Exception e) {
					return drawable;
				}
				Rect bounds = getDefaultImageBounds(context);
				int newwidth = bounds.width();
				int newheight = bounds.height();
				// Takes the larger of the width and height ratios so both sides fit, and clamps it
				// at 1 so images only shrink. Example: 2160 x 1080 against 1080 x 810 gives fx 2.0
				// and fy 1.33, so factor 2 and bounds 1080 x 540. A 540 x 300 image gives a factor
				// below 1 and keeps its size.
				double fx = (double) drawable.getIntrinsicWidth() / newwidth;
				double fy = (double) drawable.getIntrinsicHeight() / newheight;
				double factor = fx > fy ? fx : fy;
				if (factor < 1.0)
					factor = 1.0;
				newwidth = (int) (drawable.getIntrinsicWidth() / factor);
				newheight = (int) (drawable.getIntrinsicHeight() / factor);
				drawable.setBounds(0, 0, newwidth, newheight);
				return drawable;
			}
		}
	}

	/**
	 * Encodes the drawable as PNG, for which the quality argument has no effect, writes the bytes
	 * to a file from createImageFile and attaches it as EXTRA_STREAM to an ACTION_SEND chooser.
	 * Any exception is only printed, and no chooser opens.
	 */
	private void shareTo(Drawable imageDrawable) {
		String shareTitle = "分享图片";
		String content = getResources().getString(R.string.app_name) + "图片分享";
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.putExtra("sms_body", content);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("Kdescription", content);
		intent.setType("image/*");
		try {
			Bitmap imageBitmap = ImageUtil.drawableToBitmap(imageDrawable);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			imageBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
			byte[] bitmapData = bos.toByteArray();
			// create a file to write bitmap data
			File imageFile = createImageFile();
			// write the bytes in file
			FileOutputStream fos = new FileOutputStream(imageFile);
			fos.write(bitmapData);
			fos.close();
			Uri u = Uri.fromFile(imageFile);
			intent.putExtra(Intent.EXTRA_STREAM, u);
			startActivity(Intent.createChooser(intent, shareTitle));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The popup, its list and its adapter are built only on the first call, while settingsWindow
	 * is null; later calls reuse them and only reshow the window.
	 */
	private void popupSettings() {
		String[] picSettings = getResources().getStringArray(
				R.array.pic_settings_items);
		View settingsOptsView = LayoutInflater.from(context).inflate(
				R.layout.popup_opts, null);
		if (settingsWindow == null) {
			settingsOptItemsView = (ListView) settingsOptsView
					.findViewById(R.id.popupOptItems);
			settingsOptItemsView.setOnItemClickListener(itemClickListener);

			settingsOptItemList = picSettings;
			settingsOptItemsView
					.setAdapter(new PhotoActivity.SettingsOptItemsAdapter());

			settingsWindow = new PopupWindow(settingsOptsView, 240,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable together with focusable and outside-touchable lets a tap
			// outside the popup dismiss it.
			settingsWindow.setBackgroundDrawable(new BitmapDrawable());
			settingsWindow.setFocusable(true);
			settingsWindow.setOutsideTouchable(true);
		}
		// The width 240 and the offset -165 are raw pixels, so the popup's placement beside the
		// options box changes with screen density.
		settingsWindow.showAsDropDown(opPicOptsBoxView, -165, 0);
		settingsWindow.update();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);

		Intent intent = getIntent();
		// photoUrl stays null when the extra is missing; the loader thread, sharing and favoriting
		// all read it.
		if (intent != null) {
			photoUrl = intent.getStringExtra("photo_url");
		}

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		opPicOptsBoxView = (LinearLayout) findViewById(R.id.opPicOptsBox);
		opPicOptsBoxView.setOnClickListener(activityListener);

		bigPicView = (ZoomableImageView) findViewById(R.id.bigPic);
		videoIconBoxView = (FrameLayout) findViewById(R.id.videoIconBox);

		// On YES the message carries the loaded Bitmap; showing it also hides the video icon box.
		// Any other result toasts CONN_NOT_AVAILABLE.
		this.respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				int res = msg.what;
				try {
					if (res == LesConst.YES) {
						Bitmap photoBitmap = (Bitmap) msg.obj;
						bigPicView.setImageBitmap(photoBitmap);
						videoIconBoxView.setVisibility(View.GONE);
					} else {
						Toast.makeText(PhotoActivity.this,
								LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(PhotoActivity.this,
							LesConst.PHOTO_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// The loader catches only IOException and posts only on success, so a failed load leaves
		// the view as laid out, with no toast.
		new Thread() {
			public void run() {
				try {
					Drawable d = ImageUtil.loadImageFromUrl(photoUrl);
					Bitmap bmap = ((BitmapDrawable) d).getBitmap();
					Message msg = new Message();
					msg.what = LesConst.YES;
					msg.obj = bmap;
					respHandler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();

		// Created after the loader thread starts, but only saveFileRunnable uses it, and that
		// cannot run before the user opens the popup.
		this.downloadPhotoHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				int res = msg.what;
				String resMsg = msg.getData().getString("res_msg");
				try {
					if (res == LesConst.YES) {
						Toast.makeText(PhotoActivity.this, resMsg,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(PhotoActivity.this,
								LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(PhotoActivity.this, resMsg, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};

		// Receives the web service result after MsgWrapper has set msg.what.
		this.addPhotoToFavHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					if (res == LesConst.YES) {
						Toast.makeText(PhotoActivity.this, LesConst.FAV_SUCCEED,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(PhotoActivity.this,
								LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(PhotoActivity.this, LesConst.FAV_FAILED, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
	}

	/**
	 * The request runs off the UI thread; MsgWrapper.wrap translates the response string into the
	 * Message that addPhotoToFavHandler reads.
	 */
	private void favPhoto() {
		new Thread() {
			public void run() {
				FavPhotoWS favPhotoWS = new FavPhotoWS();
				String res = favPhotoWS.request(context, photoUrl);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				addPhotoToFavHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Creates ALBUM_PATH if needed and writes bm there as JPEG at quality 80. IOException
	 * propagates to saveFileRunnable, which reports the failure.
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		File dirFile = new File(ALBUM_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File myCaptureFile = new File(ALBUM_PATH + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}

	/**
	 * The menu key opens the options popup and still falls through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			popupSettings();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads settingsOptItemList, which popupSettings assigns before attaching this adapter.
	 */
	private final class SettingsOptItemsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return settingsOptItemList.length;
		}

		@Override
		public Object getItem(int position) {
			return settingsOptItemList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no view is offered for reuse; its TextView is cached
			// in a ViewHolder set as the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.popup_opt_item, null);
				ViewHolder holder = new ViewHolder();
				holder.popupOptItem = (TextView) convertView
						.findViewById(R.id.popupOptItem);
				holder.popupOptItem.setText(settingsOptItemList[position]);

				convertView.setTag(holder);
			} else {
				ViewHolder holder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}

		private final class ViewHolder {
			TextView popupOptItem;
		}
	}
}
