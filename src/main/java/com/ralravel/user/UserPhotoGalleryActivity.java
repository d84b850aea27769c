/*
 * Shows one user's photos in a swipeable full-screen gallery, with a popup menu to share,
 * download, favorite or remove the photo on screen. onCreate starts a PullThread that fetches the
 * photo list from a web service and posts it to respHandler, which builds one zoomable view per
 * entry, opens the entry matching the passed image URL and loads bitmaps on a five-thread pool.
 * Flings move `pos`, and printCalculateInfo copies the id, URL and bitmap of the view at `pos`
 * into the current-photo fields that the menu actions read. Each action does its network or file
 * work on a background thread and reports through its own Handler, which shows a Toast.
 */
package com.ralravel.user;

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
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.box.CommonDialog;
import com.ralravel.util.ImageUtil;
import com.ralravel.util.PictureUtil;
import com.ralravel.util.ZoomableSlideImageView;
import com.ralravel.webservice.endpoint.product.FavPhotoWS;
import com.ralravel.webservice.endpoint.profile.RemoveUserPhotoWS;
import com.ralravel.webservice.endpoint.user.ShowUserPhotosWS;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserPhotoGalleryActivity extends ActivityBase {

	/**
	 * Download folder under the external storage root; saveFile writes here and the download
	 * success message names this path.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/ralravel/download/";
	private final Context context = this;
	/**
	 * Set when the intent carries any non-null "pro" extra; it only selects which menu string
	 * array popupSettings uses.
	 */
	private boolean profile = false;
	/**
	 * Index of the displayed child of photoGalleryView; the fling handler and the delete handler
	 * keep it in step with the flipper.
	 */
	private int pos = 0;
	/**
	 * Raw service entries, each split by VALUE_SP into an id at [0] and a path relative to
	 * WEBSITE_ROOT at [1]; null until the list arrives, which printCalculateInfo uses to show "1"
	 * as the total.
	 */
	private String[] photoList = null;
	private String userId = null;
	private String imagePath = null;
	/**
	 * The current-photo fields are set only by printCalculateInfo from the displayed view's tag,
	 * and stay null until a view exists at pos.
	 */
	private String currentPicId = null;
	private String currentPicUrl = null;
	private Bitmap currentPic = null;
	
	private Handler respHandler;
	private Handler downloadPhotoHandler;
	private Handler addPhotoToFavHandler;
	private Handler delPhotoHandler;
	
	private ImageView backBtnView;
	private RelativeLayout backBtnBoxView;
	private TextView pageTitleView;
	private LinearLayout opPicOptsBoxView;
	private RelativeLayout bannerBoxView;
	private ViewFlipper photoGalleryView;
	
    private ListView settingsOptItemsView;
    private String[] settingsOptItemList;
    private PopupWindow settingsWindow;
	
    private CommonDialog delComfirmDialogView;
    
    /**
     * Runs the gallery image loads; onDestroy calls shutdownNow on it, which interrupts loads
     * still running.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(5);
    /**
     * Receives every activity touch from onTouchEvent; of its callbacks only onFling changes
     * anything.
     */
    GestureDetector gDetector = null;

	/**
	 * The options list item listener.
	 */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions map to actions by index for both the profile and the normal string arrays,
            // so both arrays must list share, download, favorites, remove in that order; each
            // branch dismisses the popup first.
            if(position == 0) { //To Share
            	settingsWindow.dismiss();
            	// getDrawable returns null at once and starts an async fetch; the share chooser
            	// opens later from onPostExecute, and only if the fetch produced a drawable.
            	new URLImageGetter(context).getDrawable(LesConst.WEBSITE_ROOT + currentPicUrl);
            } else if(position == 1) { //Download
            	settingsWindow.dismiss();
            	// Refreshes currentPic from the displayed view before the save thread reads it.
            	printCalculateInfo();
            	new Thread(saveFileRunnable).start();
            } else if(position == 2) { //To Favorites
            	settingsWindow.dismiss();
            	// Favorites and remove both need a logged-in user; otherwise the login popup is
            	// shown instead.
            	if(AppConst.userState.isLoggedIn()) {
		        	favPhoto();
		        } else {
		        	popupLoginWindow();
		        }
            } else if(position == 3) { //Remove
            	settingsWindow.dismiss();
            	if(AppConst.userState.isLoggedIn()) {
            		popupComfirmDialog();
		        } else {
		        	popupLoginWindow();
		        }
            }
        }
    };
    
	/**
	 * One listener serves the back button, the menu box, the two delete-dialog buttons and the big
	 * picture, dispatching on view id.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(R.id.backBtn == v.getId()) { 
				back();
			} else if(R.id.opPicOptsBox == v.getId()) {
				popupSettings();
			} else if(R.id.delCancel == v.getId()) {
				delComfirmDialogView.cancel();
			} else if(R.id.delConfirm == v.getId()) {
				// The dialog is closed before the delete request thread is started.
				delComfirmDialogView.cancel();
				removePhoto();
			} else if(R.id.bigPic == v.getId()) {
				// A tap on the picture toggles the banner; INVISIBLE keeps its layout space, so
				// the picture does not shift.
				if(bannerBoxView.getVisibility()==View.VISIBLE){
					bannerBoxView.setVisibility(View.INVISIBLE);
				}else{
					bannerBoxView.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	/**
	 * Popup the settings options.
	 */
	private void popupSettings() {
		String[] picSettings;
		
		// The array is chosen on every call, but it only takes effect the first time, because the
		// list, adapter and window built below are reused afterwards.
		if (profile) {
			picSettings = getResources().getStringArray(R.array.pro_pic_settings_items);
		} else {
			picSettings = getResources().getStringArray(R.array.pic_settings_items);
		}
		
		// Inflated on each call, yet used only when the window is first built.
		View settingsOptsView = LayoutInflater.from(context).inflate(R.layout.popup_opts, null);
		if(settingsWindow == null) {
			settingsOptItemsView = (ListView) settingsOptsView.findViewById(R.id.popupOptItems);
			settingsOptItemsView.setOnItemClickListener(itemClickListener);
			settingsOptItemList = picSettings;
			settingsOptItemsView.setAdapter(new SettingsOptItemsAdapter());
			// Fixed width of 240 px; focusable and outside-touchable with a background so a tap
			// outside or the back key closes it.
			settingsWindow = new PopupWindow(settingsOptsView, 240, ViewGroup.LayoutParams.WRAP_CONTENT);
			settingsWindow.setBackgroundDrawable(new BitmapDrawable());
			settingsWindow.setFocusable(true);
			settingsWindow.setOutsideTouchable(true);
		}
		
		// The negative x offset shifts the popup left of the anchor's left edge so it lines up
		// under the options box.
		int widthOffset = -165;
		settingsWindow.showAsDropDown(opPicOptsBoxView, widthOffset, 0);
		settingsWindow.update();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_photo_gallery);
        
        Intent intent = this.getIntent();
        // Extras: "user_id" selects whose photos are pulled, "image" is the full URL to open
        // first, compared with WEBSITE_ROOT plus each entry's path.
        if (intent != null) {
        	userId = intent.getStringExtra("user_id");
        	imagePath = intent.getStringExtra("image");
	        String pro = intent.getStringExtra("pro");
	        if(pro != null) {
	        	profile = true;
	        }
        }

        //find layout components
        backBtnView = (ImageView) findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);
        backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);
        pageTitleView = (TextView) findViewById(R.id.pageTitle);
        opPicOptsBoxView = (LinearLayout) findViewById(R.id.opPicOptsBox);
        opPicOptsBoxView.setOnClickListener(activityListener);
        
        gDetector = new GestureDetector(new GestureDetector.OnGestureListener(){
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				boolean b = false;
				// Flings are ignored until the list has arrived and the flipper holds at least two
				// views.
				if(photoList != null && photoGalleryView.getChildCount() > 1) {
					// A right-to-left fling (start x greater than end x) shows the next view; pos
					// wraps like the flipper, so with 5 views pos 4 becomes 0.
					if(e1.getX() > e2.getX()){
						photoGalleryView.showNext();
						photoGalleryView.setInAnimation(getApplicationContext(), R.anim.push_right_in);   
						photoGalleryView.setOutAnimation(getApplicationContext(), R.anim.push_right_out);
						if(photoList != null && pos < photoGalleryView.getChildCount() -1) {
							pos++;
						} else {
							pos = 0;
						}
						printCalculateInfo();
						b = true;
					}else if(e1.getX() < e2.getX()){
						photoGalleryView.showPrevious();
						photoGalleryView.setInAnimation(getApplicationContext(), R.anim.push_left_in);  
						photoGalleryView.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
						// The previous direction wraps the other way: with 5 views pos 0 becomes
						// 4.
						if(pos > 0) {
							pos--;
						} else {
							pos = photoGalleryView.getChildCount() -1;
						}
						printCalculateInfo();
						b = true;
					}
				}
				// Returns true only when a flip happened, so unhandled gestures report false.
				return b;
			}
			@Override
			public void onLongPress(MotionEvent e) {
			}
			@Override
			public void onShowPress(MotionEvent e) {
			}
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
			public boolean onDoubleTap(MotionEvent e) {
				if(photoGalleryView.isFlipping()){
					photoGalleryView.stopFlipping();
				}else{
					photoGalleryView.startFlipping();
				}
				return true;
			}
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}
        });
        // Assigned after the detector is built; that is fine because onFling reads the field only
        // when a gesture arrives.
        photoGalleryView = (ViewFlipper) findViewById(R.id.viewPager);
        
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					// On YES the list is split by OBJECT_SP; pos becomes the first entry whose
					// full URL equals imagePath and stays 0 if none matches.
					if (res == LesConst.YES) {
						String photos = bundle.getString(AppConst.RESULT_LIST);
						if(LesDealer.isNullOrEmpty(photos)) {
							Toast.makeText(UserPhotoGalleryActivity.this, LesConst.DATA_EMPTY, Toast.LENGTH_SHORT).show();
						} else {
							photoList = photos.split(LesConst.OBJECT_SP);
							if(photoList == null || photoList.length <= 0) {
								return ;
							}
	
							for (int i = 0; i < photoList.length; i++){
								String[] photoInfo = photoList[i].split(LesConst.VALUE_SP);
								// Example: if the third entry's WEBSITE_ROOT plus path equals
								// imagePath, pos becomes 2 and the title shows "3 / N".
								if((LesConst.WEBSITE_ROOT + photoInfo[1]).equals(imagePath)){
									pos = i;
									break;
								}
							}
							
							// Views are added before setDisplayedChild so the chosen index already
							// exists in the flipper.
							fillPhotos(photoList);
							
							photoGalleryView.setDisplayedChild(pos);
							printCalculateInfo();
						}
					} else {
						Toast.makeText(UserPhotoGalleryActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(UserPhotoGalleryActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		//pull data thread
		PullThread pullThread = new PullThread();
		// Started only after respHandler is assigned, since the thread posts to it; the handlers
		// built below serve the menu actions that follow.
		pullThread.start();
        
		// On success shows res_msg; on failure shows res_msg, or CONN_NOT_AVAILABLE when none was
		// given.
		downloadPhotoHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				int res = msg.what;
				Bundle bundle = msg.getData();
				String resMsg = bundle.getString("res_msg");
				
				try {
					if (res == LesConst.YES) {
						Toast.makeText(UserPhotoGalleryActivity.this, resMsg, Toast.LENGTH_SHORT).show();
					} else {
						if(resMsg != null) {
							Toast.makeText(UserPhotoGalleryActivity.this, resMsg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(UserPhotoGalleryActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(UserPhotoGalleryActivity.this, resMsg, Toast.LENGTH_SHORT).show();
				}
			}
		};

		addPhotoToFavHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					
					if (res == LesConst.YES) {
						Toast.makeText(UserPhotoGalleryActivity.this, LesConst.FAV_SUCCEED, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(UserPhotoGalleryActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(UserPhotoGalleryActivity.this, LesConst.FAV_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// On success removes the view at pos, then re-reads the displayed child, since the flipper
		// chooses the view left showing; the title total falls by one, for example from "x / 5" to
		// "y / 4".
		delPhotoHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				int res = msg.what;
				
				try {
					if (res == LesConst.YES) {
						Toast.makeText(UserPhotoGalleryActivity.this, LesConst.REMOVED, Toast.LENGTH_SHORT).show();
						photoGalleryView.removeViewAt(pos);
						pos = photoGalleryView.getDisplayedChild();
						printCalculateInfo();
					} else {
						Toast.makeText(UserPhotoGalleryActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
					
				} catch (Exception e) {
					Toast.makeText(UserPhotoGalleryActivity.this, LesConst.ACTION_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};
    }

    @Override
    protected void onDestroy() {
        executorService.shutdownNow();
        super.onDestroy();
    }
    
	/**
	 * Settings options list item adapter.
	 * @see android.widget.BaseAdapter
	 */
    private final class SettingsOptItemsAdapter extends BaseAdapter {

        /**
         * Backs the options list with settingsOptItemList; one row per menu string, with the
         * position as the id.
         */
        public int getCount() {
            return settingsOptItemList.length;
        }

        public Object getItem(int position) {
            return settingsOptItemList[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses row views through the ViewHolder kept in the view tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.popup_opt_item, null);

                holder = new ViewHolder();
                holder.popupOptItem = (TextView) convertView.findViewById(R.id.popupOptItem);
                holder.popupOptItem.setText(settingsOptItemList[position]);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            return convertView;
        }
        
        private final class ViewHolder {
            TextView popupOptItem;
        }
    }
    
    class PullThread extends Thread {
		@Override
		public void run() {
			// The message is sent even if pullData threw, carrying only what pullData managed to
			// fill in.
			Message msg = new Message();
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}
    
	/**
	 * Pull the user's photos.
	 * @param msg
	 * @param start
	 */
	private void pullData(Message msg, int start) {
		// Requests up to TOP_100 photos from offset start; MsgWrapper.wrap fills msg from the
		// response, which respHandler reads through what and RESULT_LIST.
		try {
			ShowUserPhotosWS showUserPhotosWS = new ShowUserPhotosWS();
			String res = showUserPhotosWS.request(context, userId, start, LesConst.TOP_100);
         
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Refresh the current page number.
	 */
	private void printCalculateInfo() {
		// Shows the 1-based position over the view count; pos 2 with 7 views gives "3 / 7", and
		// before the list arrives the total reads "1".
		pageTitleView.setText((pos+1) +" / "+ (photoList==null?"1":photoGalleryView.getChildCount()));
		
		// getChildAt yields null when pos has no view, and the current-photo fields then keep
		// their old values.
		ZoomableSlideImageView zimg = (ZoomableSlideImageView) photoGalleryView.getChildAt(pos);
		if(zimg != null) {
			// The tag is the raw service entry set in parsePhotoInfo, so [0] is the id and [1] the
			// relative path.
			String[] photoInfo = zimg.getTag().toString().split(LesConst.VALUE_SP);
			currentPicId = photoInfo[0];
			currentPicUrl = photoInfo[1];
			currentPic = zimg.getImageBitmap();
		}
	}
	
	/**
	 * Save to favor.
	 */
	private void favPhoto() {
		new Thread() {
			@Override
			public void run() {
				FavPhotoWS favPhotoWS = new FavPhotoWS();
				// Sends the relative path, without WEBSITE_ROOT, as the photo to favorite.
				String res = favPhotoWS.request(context, currentPicUrl);
				
				Message msg = new Message();
		    	MsgWrapper.wrap(res, msg);
		    	//send message to handler
		    	addPhotoToFavHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Delete the photo.
	 */
	private void removePhoto() {
		new Thread() {
			@Override
			public void run() {
				RemoveUserPhotoWS removeUserPhotoWS = new RemoveUserPhotoWS();
				// The delete handler removes whichever view is at pos when the reply arrives, so
				// it relies on pos still pointing at this photo.
				String res = removeUserPhotoWS.request(context, currentPicId);
				
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
		    	delPhotoHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Add the photos to the gallery.
	 * @param photos
	 */
	private void fillPhotos(String[] photos) {
		// Views are added in entry order, so child i corresponds to photoList[i], which the
		// start-index search relies on.
		List<ZoomableSlideImageView> images = parsePhotoInfo(photos);
		if(images == null || images.size() <= 0) {
			return;
		}
		
		for(final ZoomableSlideImageView image : images) {
			photoGalleryView.addView(image);
		}
	}
	
	/**
	 * Create the gallery views and load their images in the background.
	 * @param photos
	 * @return
	 */
	private List<ZoomableSlideImageView> parsePhotoInfo(String[] photos) {
		// Returns one view per entry at once; bitmaps arrive later from the pool, and each view
		// stays empty until its load finishes.
		List<ZoomableSlideImageView> images = new ArrayList<ZoomableSlideImageView>();
		final List<Integer> uploaders = new ArrayList<Integer>();
		
		for (int i = 0; i < photos.length; i++){
			final ZoomableSlideImageView bigPicView;
			String[] photoInfo = photos[i].split(LesConst.VALUE_SP);
			// Full URL is WEBSITE_ROOT plus the entry's relative path.
			final String proPhotoUrl = LesConst.WEBSITE_ROOT + photoInfo[1];
			
			bigPicView = (ZoomableSlideImageView)View.inflate(context, R.layout.photo_gallery_item, null);
			bigPicView.setTag(photos[i]);
			images.add(bigPicView);
			uploaders.add(1);
			
			//add task
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					try {
						// The bitmap is set through runOnUiThread because views must only be
						// touched on the UI thread; a failed load or a non-bitmap drawable is
						// logged and leaves the view empty.
						final Bitmap bitmap = ((BitmapDrawable)ImageUtil.loadImageFromUrl(proPhotoUrl)).getBitmap();
						runOnUiThread(new Runnable() { public void run() { bigPicView.setImageBitmap(bitmap); } });
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		int checkTimes = 0;
		while(uploaders.size() != photos.length) {
			if (checkTimes >= 20) {
				break;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			checkTimes++;
		}
		return images;
	}
	
	/**
	 * Save the picture as a file.
	 */
	private Runnable saveFileRunnable = new Runnable() {
		@Override
        public void run() {
            // The name comes from PictureUtil and the file is written under ALBUM_PATH; any
            // exception, including a null currentPic, reports DOWNLOAD_FAILED.
            try {
                String fileName = PictureUtil.createImageFile();
                saveFile(currentPic, fileName);
                Message msg = new Message();
                msg.what = LesConst.YES;
                msg.getData().putString("res_msg", "图片已保存到" + ALBUM_PATH);
                downloadPhotoHandler.sendMessage(msg);
            } catch (Exception e) {
            	Message msg = new Message();
                msg.what = LesConst.NO;
                msg.getData().putString("res_msg", LesConst.DOWNLOAD_FAILED);
                downloadPhotoHandler.sendMessage(msg);
            }
        }
    };
	
	/**
	 * Share the picture.
	 * @param imageDrawable
	 */
    private void shareTo(Drawable imageDrawable) {
    	String shareTitle = "分享图片";
    	String content = getResources().getString(R.string.app_name) + "图片分享 ";
    	
        Intent sendSMS = new Intent(Intent.ACTION_SEND);
        sendSMS.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        sendSMS.putExtra(Intent.EXTRA_TEXT, content);
        sendSMS.putExtra("sms_body", content);
        
        // NEW_TASK plus a read-permission grant for the attached file Uri.
        sendSMS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendSMS.putExtra("Kdescription", content);
        sendSMS.setType("image/*");
        try {
        	Bitmap imageBitmap = ImageUtil.drawableToBitmap(imageDrawable);
        	ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
        	// PNG is lossless and ignores the quality argument, so 0 does not reduce quality.
        	imageBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos); 
        	byte[] bitmapData = bos.toByteArray();
        	File imageFile = createImageFile();
        	FileOutputStream fos = new FileOutputStream(imageFile);
        	fos.write(bitmapData);
        	fos.close();
        	
            Uri uri = Uri.fromFile(imageFile);
            sendSMS.putExtra(Intent.EXTRA_STREAM, uri);
        	startActivity(Intent.createChooser(sendSMS, shareTitle));
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
	/**
	 * Fetches the image at a URL in the background and shares it.
	 */
    protected class URLImageGetter implements Html.ImageGetter {
    	TextView textView;
    	Context context;

        public URLImageGetter(Context contxt){
        	context = contxt;
        }

        public Drawable getDrawable(String source) {
            ImageGetterAsyncTask getterTask = new ImageGetterAsyncTask();
            getterTask.execute(source);
            return null;
        }	
        
        /**
         * Width of the default display with a 4:3 height; a 1080 px display gives 1080 by 810.
         */
        public  Rect getDefaultImageBounds(Context context){
        	Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
    		int width = display.getWidth();// 获取Activity的宽度
    		int height = width * 3 / 4;
    		Rect bounds = new Rect(0, 0, width, height);
        	return bounds;
        }
        
        public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
            @Override
            protected void onPostExecute(Drawable result) {
                if(result != null){
                	shareTo(result);
                }
            }

            @Override
            protected Drawable doInBackground(String... params) {
                String source = params[0];
                return fetchDrawable(source);
            }

            /**
             * Returns null on any fetch or decode error, so onPostExecute skips sharing; otherwise
             * the drawable's bounds are scaled down to fit the default bounds.
             */
            public Drawable fetchDrawable(String url) {
            	Drawable drawable = null;
            	try {
            		URL Url = new URL(url);
	    			Bitmap bmp = ImageUtil.drawableToBitmap(Drawable.createFromResourceStream(context.getResources(), 
	    					null, Url.openStream(), "", null));
	    			maxZoom(bmp);
	            	drawable = new BitmapDrawable(getResources(), bmp);
            	}			
          		catch (Exception e) {
        			return drawable;
        		}
            	
            	Rect bounds = getDefaultImageBounds(context);
            	// 设置显示大小
            	int newwidth = bounds.width();
            	int newheight = bounds.height();
            	double fx = drawable.getIntrinsicWidth() / (double) newwidth;
            	double fy = drawable.getIntrinsicHeight() / (double) newheight;
            	// Worked case: a 2160 by 1080 image against 1080 by 810 gives fx 2 and fy 1.33, so
            	// factor 2 and bounds 1080 by 540; a 500 by 400 image gets factor 1 and keeps its
            	// size.
            	double factor = Math.max(fx, fy);
            	if (factor < 1) {
            		factor = 1;
            	}

            	newwidth = (int)(drawable.getIntrinsicWidth() / factor);
            	newheight = (int)(drawable.getIntrinsicHeight() / factor);
            	// Only the bounds change; the bitmap itself keeps its pixel size.
            	drawable.setBounds(0, 0, newwidth, newheight);
                return drawable;
            }
        }
    };
    
	/**
	 * Save the picture as a file.
	 * @param bm
	 * @param fileName
	 * @throws IOException
	 * @see android.graphics.Bitmap
	 */
	public void saveFile(final Bitmap bm, final String fileName) throws IOException {
        // 判断文件夹是否存在,如果不存在则创建文件夹
		File dirFile = new File(ALBUM_PATH);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        
        // Writes the bitmap as JPEG at quality 80, creating the folder first if it does not exist.
        File myCaptureFile = new File(ALBUM_PATH + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
	}
	
	/**
	 * Popup the delete confirm window.
	 */
	private void popupComfirmDialog() {
		View delComfirmView = LayoutInflater.from(context).inflate(R.layout.confirm_del, null);
		// The dialog is built once and reused; the view inflated above is only used on that first
		// build, while the title and listeners are set again each time.
		if(delComfirmDialogView==null) {
			delComfirmDialogView = new CommonDialog(context, delComfirmView);
		}

		TextView pageTitleView = (TextView)delComfirmDialogView.findViewById(R.id.pageTitle);
		pageTitleView.setText(getResources().getString(R.string.remove_pic_confirm));
		
		TextView delCancelView = (TextView)delComfirmDialogView.findViewById(R.id.delCancel);
		delCancelView.setOnClickListener(activityListener);
		TextView delConfirmView = (TextView)delComfirmDialogView.findViewById(R.id.delConfirm);
		delConfirmView.setOnClickListener(activityListener);
		delComfirmDialogView.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens the same popup, and the event still goes to super.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			popupSettings();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch the activity receives goes to the gesture detector, and its result is
		// returned.
		return gDetector.onTouchEvent(event);
	}
}
