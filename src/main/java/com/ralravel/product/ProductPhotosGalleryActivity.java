/*
 * Shows a product's photos full screen in a ViewFlipper, one ImageView per URL split from the
 * "image_set" extra, opening on the entry equal to the "image" extra. Touches the views don't
 * consume reach a GestureDetector whose fling handler flips to the next or previous photo and
 * keeps pos, the shown index, in step with the flipper, wrapping at both ends and refreshing the
 * "n / total" counter. Sharing goes through shareTo, which writes a drawable to a PNG file and
 * offers it in an ACTION_SEND chooser. URLImageGetter's task downloads and scales an image off the
 * UI thread and hands it to shareTo.
 */
package com.ralravel.product;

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
import android.text.Html;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ralravel.R;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

public class ProductPhotosGalleryActivity extends ProductsActivityBase {
	private final Context context = this;
    private ViewFlipper photoGalleryView;
    private RelativeLayout backBtnBoxView;
    private RelativeLayout bannerBoxView;
    private ImageView opPicOptsView;
    private TextView picCounterView;
    /**
     * Index into photoList of the photo being shown; it must stay equal to the flipper's displayed
     * child, within 0..photoList.length-1.
     */
    private int pos = 0;
    /**
     * Stays null until parsePhotos splits a non-empty imageSet; printCalculateInfo and onFling
     * check for that case.
     */
    private String[] photoList = null;
    private String imageSet = null;
    private String imagePath = null;
    GestureDetector gDetector = null;
    
	/**
	 * Dispatches on the clicked view's id, so this one listener can be attached to several views.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		    if (R.id.backBtnBox == view.getId() ) {
		    	back();
		    } else if (R.id.opPicOpts == view.getId() ) {
		    	shareProduct();
		    } else if (R.id.bigPic == view.getId() ) {
		    	// Banner and counter are always shown or hidden together.
		    	if (bannerBoxView.getVisibility() == View.VISIBLE) {
		    		bannerBoxView.setVisibility(View.INVISIBLE);
		    		picCounterView.setVisibility(View.INVISIBLE);
		    	} else {
		    		bannerBoxView.setVisibility(View.VISIBLE);
		    		picCounterView.setVisibility(View.VISIBLE);
		    	}
		    }
		}
	};
	
	private void shareTo(Drawable drawable) {
        final String shareTitle = "分享图片";
    	String msgb = context.getResources().getString(R.string.app_name) + "图片分享 ";

    	final Intent sendIntent = new Intent(Intent.ACTION_SEND); 
    	sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
    	sendIntent.putExtra(Intent.EXTRA_TEXT, msgb);
    	sendIntent.putExtra("sms_body", msgb);
    	// FLAG_GRANT_READ_URI_PERMISSION is set so the receiving app can read the attached image
    	// URI.
    	sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    	sendIntent.putExtra("Kdescription", msgb);
        sendIntent.setType("image/*");
        
        try {
            Bitmap imageBitmap = ImageUtil.drawableToBitmap(drawable);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 0 has no effect on the output.
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bitmapdata = bos.toByteArray();

            File f = createImageFile();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.close();

            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f) );
	        ProductPhotosGalleryActivity.this.startActivity(Intent.createChooser(sendIntent, shareTitle));
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_photos_gallery);
		Intent intent = getIntent();
		if (intent != null) {
			// An extra that is absent leaves its field null.
			imageSet = intent.getStringExtra("image_set");
			imagePath = intent.getStringExtra("image");
			itemId = intent.getStringExtra("pro_id");
			title = intent.getStringExtra("title");
			description = intent.getStringExtra("description");
			imageUrl = intent.getStringExtra("pro_photo_thumb");
		}
		backBtnBoxView = (RelativeLayout)findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		opPicOptsView = (ImageView)findViewById(R.id.opPicOpts);
		opPicOptsView.setOnClickListener(activityListener);
		photoGalleryView = (ViewFlipper)findViewById(R.id.viewPager);
		picCounterView = (TextView)findViewById(R.id.picCounter);
		
		// Must run after photoGalleryView and picCounterView are found, because it adds flipper
		// children and sets the counter text.
		parsePhotos();

		gDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// With no photos or only one, the fling is not consumed and no flip happens.
				if (photoList==null || photoList.length <= 1) {
					return false;
				}
				// A fling whose start x is greater than its end x moves to the next photo. The
				// animations set just after showNext are used by the following flip.
				if (e1.getX() > e2.getX()) {
					photoGalleryView.showNext();
					photoGalleryView.setInAnimation(getApplicationContext(), R.anim.push_right_in);
					photoGalleryView.setOutAnimation(getApplicationContext(), R.anim.push_right_out);
					// Wraps in step with the flipper: with 3 photos, pos 2 becomes 0.
					if (photoList == null || pos >= photoList.length - 1) {
						pos = 0;
					} else {
						pos++;
					}
					printCalculateInfo();
					return true;
				} else if (e1.getX() < e2.getX()) {
					photoGalleryView.showPrevious();
					photoGalleryView.setInAnimation(getApplicationContext(), R.anim.push_left_in);
					photoGalleryView.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
					// Wraps the other way: with 3 photos, pos 0 becomes 2.
					if (pos > 0) {
						pos--;
					} else {
						pos = photoList.length - 1;
					}
					printCalculateInfo();
					return true;
				}
				// A fling with no horizontal movement is not consumed.
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			public boolean onDoubleTap(MotionEvent e) {
				if (photoGalleryView.isFlipping()) {
					photoGalleryView.stopFlipping();
				} else {
					photoGalleryView.startFlipping();
				}
				return true;
			}
		});
	}
    
    /**
     * 解析图片
     */
    private void parsePhotos() {
		// With a null or empty set, the code shows a toast, photoList stays null and the flipper
		// gets no children.
		if (LesDealer.isNullOrEmpty(imageSet)) {
			Toast.makeText(this, getResources().getString(R.string.no_photos), Toast.LENGTH_SHORT).show();
		} else {
			// String.split treats OBJECT_SP as a regular expression and drops trailing empty
			// entries. A set without the separator gives a single photo.
			photoList = imageSet.split(LesConst.OBJECT_SP);
			if (photoList != null && photoList.length > 0) {
				for (int i = 0; i < photoList.length; i++) {
					String photoUrl = photoList[i];
					// If no entry matches imagePath, including when imagePath is null, pos keeps
					// its initial 0.
					if (photoUrl.equals(imagePath)) {
						pos = i;
						break;
					}
				}
				parsePhotoInfo(photoList);
				// Only valid after parsePhotoInfo has added the children. Child index equals list
				// index.
				photoGalleryView.setDisplayedChild(pos);
	    		printCalculateInfo();	
			}
		}
	}
    
    private void printCalculateInfo() {
    	// For example, pos 0 with 5 photos reads "1 / 5".
    	picCounterView.setText((pos+1) + " / " + (photoList==null ? "1": photoList.length) );
    }
    
    /**
     * Adds one ImageView per URL in list order, so child i shows photos[i]. The tag keeps each
     * view's URL.
     */
    private void parsePhotoInfo(String[] photos) {
		for (int i = 0; i < photos.length; i++) {
			String photoUrl = photos[i];
			ImageView bigPicView = (ImageView)View.inflate(context, R.layout.gallery_photo_item, null);
			bigPicView.setTag(photoUrl);
			photoGalleryView.addView(bigPicView);
			loadGalleryImage(bigPicView, photoUrl);
		}
    }
    
	@Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The menu key starts sharing, and the event still goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			shareProduct();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, so flings over a
        // child that consumes touches never reach the detector.
        return gDetector.onTouchEvent(event);
	}
	
	/**
	 * getDrawable returns null at once, so text rendered with this getter gets no image. The
	 * download started there ends in shareTo instead.
	 */
	protected class URLImageGetter implements Html.ImageGetter {
		TextView textView;
		Context context;

		public URLImageGetter(Context contxt) {
			this.context = contxt;
		}

		@Override
		public Drawable getDrawable(String paramString) {
			ImageGetterAsyncTask getterTask = new ImageGetterAsyncTask();
			getterTask.execute(paramString);
			return null;
		}
		
		/**
		 * The box is the screen width by three quarters of it: 1080 wide gives 1080x810. The
		 * context must be an Activity, or the cast throws.
		 */
		public Rect getDefaultImageBounds(Context context) {
			
			Display localDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
			int width = localDisplay.getWidth();
			int height = width * 3 / 4;
			Rect bounds = new Rect(0, 0, width, height);
			return bounds;

		}

		public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
			@Override
			protected void onPostExecute(Drawable result) {
				// Runs on the UI thread. A null result from a failed download shares nothing.
				if (result != null)
					shareTo(result);
			}

			@Override
			protected Drawable doInBackground(String... params) {
				String source = params[0];
				return fetchDrawable(source);
			}

			public Drawable fetchDrawable(String url) {
				Drawable drawable = null;
				try {
					URL Url = new URL(url);
					
					Bitmap bmp = ImageUtil.drawableToBitmap(Drawable.createFromResourceStream(context.getResources(), null,
							Url.openStream(), "", null));
					maxZoom(bmp);
					drawable = new BitmapDrawable(getResources(), bmp);
				} catch (Exception e) {
					return drawable;
				}
				int newwidth;
				int newheight;

				final Rect bounds = URLImageGetter.this.getDefaultImageBounds(context);
				newwidth = bounds.width();
				newheight = bounds.height();
				double fx, fy, factor;
				fx = (double)drawable.getIntrinsicWidth() / (double)newwidth;
				fy = (double)drawable.getIntrinsicHeight() / (double)newheight;
				// Takes the larger ratio so both sides fit the box. For a 2160x1080 image in
				// 1080x810, fx=2 and fy≈1.33, so factor 2 gives 1080x540.
				if (fx > fy) {
					factor = fx;
				} else {
					factor = fy;
				}
				// Small images are never enlarged: 400x300 in 1080x810 keeps factor 1 and stays
				// 400x300.
				if (factor < 1.0) {	factor = 1.0;}
				newwidth = (int) ((double)drawable.getIntrinsicWidth() / factor);
				newheight = (int) ((double)drawable.getIntrinsicHeight() / factor);
				drawable.setBounds(0, 0, newwidth, newheight);
				return drawable;
			}
		}
		
	}
	
}
