/*
 * Lets the user collect photos, taken with the camera or chosen through
 * UserPhotoUploadDirsActivity, and shows them as 100x100 thumbnails laid out three per row. Chosen
 * photos live in the public static userPhotos map keyed by file path, so they outlive this
 * activity instance. Camera flow: takePhoto launches the capture intent and sets a timestamped
 * target path through createImageFile. onActivityResult writes the returned bitmap to that path,
 * records it and rebuilds the grid. Tapping a thumbnail opens EditUserPhotoGalleryActivity with
 * its index, and submit opens ProfileHomeActivity with the "add_photo" flag.
 */
package com.ralravel.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.box.CommonDialog;
import com.ralravel.util.ImageUtil;
import com.ralravel.util.PictureUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AddUserPhotoActivity extends ActivityBase {
	
	private final Context context = this;
	/**
	 * Static cache: the window width is fetched only while the field is still zero, so at most
	 * once while the class stays loaded.
	 */
	private static int windowWidth = 0;
	
	private ImageView backBtnView;
	private ImageView picPickerView;
	
	private Button submitView;
	
	private CommonDialog insertsDialogView;
	
	/**
	 * A LinkedHashMap keeps insertion order, and that order decides each photo's grid position and
	 * the index stored in its tag. Key and value are both the file path.
	 */
	public static Map<String, String> userPhotos = new LinkedHashMap<String, String>();
	/**
	 * The camera branch checks this limit; the folder-picker branch does not check it here.
	 */
	public static int MAX_PHOTO_COUNT = 9;
	private static final int PHOTO_WIDTH = 100;
	private static final int PHOTO_HEIGHT = 100;
	
	private LinearLayout photosInsertedBoxView;
	
	public static String userPhotoIds;
	
	/**
	 * Set by createImageFile and used in onActivityResult as the file to write, so it must be set
	 * before the camera result is delivered.
	 */
	private String currentPhotoPath;
	private static final int TAKE_PHOTO_REQUEST = 1;
	
	private byte[] mContent;
    private Bitmap myBitmap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_user_photo);
		if (windowWidth == 0) {
			windowWidth = LesDealer.getWindowWidth(this);
		}
		backBtnView = (ImageView)findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		submitView = (Button)findViewById(R.id.submit);
		submitView.setOnClickListener(activityListener);
		
		picPickerView = (ImageView)findViewById(R.id.picPicker);
		picPickerView.setOnClickListener(activityListener);
		
		photosInsertedBoxView = (LinearLayout)findViewById(R.id.photosInsertedBox);
		listPhotos();
	}
	
	private View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View v) {
        	
        	if(R.id.backBtn == v.getId()) {
        		back();
        	} else if(R.id.picPicker == v.getId()) {
        		popupInsertPicDialog();
        	} else if(R.id.pic == v.getId()) {
        		insertsDialogView.cancel();
        		Intent uPhotoUploadDirsActivity = new Intent(AddUserPhotoActivity.this, UserPhotoUploadDirsActivity.class);
        		startActivity(uPhotoUploadDirsActivity);
        	} else if(R.id.camera == v.getId()) {
        		insertsDialogView.cancel();
        		// When the limit is reached no capture is started and only a toast is shown.
        		if(userPhotos.size() < MAX_PHOTO_COUNT) {
        			takePhoto();
        		} else {
        			Toast.makeText(AddUserPhotoActivity.this, getResources().getString(R.string.photo_max), Toast.LENGTH_SHORT).show();
        		}
        	} else if(R.id.itemPhoto1 == v.getId() || R.id.itemPhoto2 == v.getId() || R.id.itemPhoto3 == v.getId()) {
        		// The tag is the Integer index set in listPhotos, so the "pos" extra is its
        		// decimal string, such as "4".
        		String pos = v.getTag().toString();
        		Bundle extras = new Bundle();
        		extras.putString("pos", pos);
        		Intent editUserPhotoGalleryActivity = new Intent(AddUserPhotoActivity.this, EditUserPhotoGalleryActivity.class);
        		editUserPhotoGalleryActivity.putExtras(extras);
        		startActivity(editUserPhotoGalleryActivity);
        	} else if(R.id.submit == v.getId()) {
        		Bundle extras = new Bundle();
        		extras.putString("add_photo", LesConst.YES + "");
        		Intent profileActivity = new Intent(AddUserPhotoActivity.this, ProfileHomeActivity.class);
        		profileActivity.putExtras(extras);
        		startActivity(profileActivity);
        	}
        }
    };
    
    private void popupInsertPicDialog() {
		LayoutInflater factory = LayoutInflater.from(context);
		View insertsBoxView = factory.inflate(R.layout.inserts_box, null);
		
		// The dialog and its two option listeners are built on the first call only; later calls
		// show that same dialog again.
		if (insertsDialogView == null) {
			insertsDialogView = new CommonDialog(context, insertsBoxView);
			TextView picView = (TextView) insertsBoxView.findViewById(R.id.pic);
			picView.setOnClickListener(activityListener);

			TextView cameraView = (TextView) insertsBoxView.findViewById(R.id.camera);
			cameraView.setOnClickListener(activityListener);
		}
		insertsDialogView.show();
	}
    
	/** 生成我的照片列表 */
	private void listPhotos() {
		// All rows are removed first, so each call rebuilds the grid from the current map.
		photosInsertedBoxView.removeAllViews();
		List<String> userPhotoList = new ArrayList<String>();
		// The keys are copied into a list so photos can be reached by index.
		Iterator<String> iter = userPhotos.keySet().iterator();
        while (iter.hasNext()) {
        	userPhotoList.add(iter.next());
        }
        if(userPhotoList.size() > 0) {
        	LayoutInflater factory = LayoutInflater.from(context);
        	// Example with 7 photos: ROW_COUNT is 2 and PHOTO_COUNT_LEFTED is 1, giving full rows
        	// for indices 0–2 and 3–5, then a one-column row for index 6 added at position 2.
        	int ROW_COUNT = userPhotoList.size()/3;
        	int PHOTO_COUNT_LEFTED = userPhotoList.size()%3;
        	
        	for(int i=0;i<ROW_COUNT;i++) {
        		View userPhotoBoxView = factory.inflate(R.layout.row_3cols_box, null);
        		
        		for(int j=i*3;j<(i+1)*3;j++) {
        			if(j>=userPhotoList.size()) {
        				break;
        			}
        			ImageView userPhotoView = null;
        			// j%3 picks the cell within the row: 0 maps to itemPhoto1, 1 to itemPhoto2 and
        			// 2 to itemPhoto3.
        			if(j%3==0) {
        				userPhotoView = (ImageView)userPhotoBoxView.findViewById(R.id.itemPhoto1);
        			} else if(j%3==1) {
        				userPhotoView = (ImageView)userPhotoBoxView.findViewById(R.id.itemPhoto2);
        			} else if(j%3==2) {
        				userPhotoView = (ImageView)userPhotoBoxView.findViewById(R.id.itemPhoto3);
        			}
        			// Each thumbnail is decoded from its path, then scaled to PHOTO_WIDTH by
        			// PHOTO_HEIGHT.
        			Bitmap bm = LesDealer.decodeFile(userPhotoList.get(j));
        			bm = ImageUtil.zoomBitmap(bm, PHOTO_WIDTH, PHOTO_HEIGHT);
        			
        			userPhotoView.setImageBitmap(bm);
        			// The tag holds the photo's overall index, not its cell index, which is what
        			// the click handler forwards as "pos".
        			userPhotoView.setTag(j);
        			userPhotoView.setOnClickListener(activityListener);
        		}
        		
        		photosInsertedBoxView.addView(userPhotoBoxView, i);
        	}
        	
    		// One or two leftover photos get a narrower row layout holding the last one or two
    		// entries of the list.
    		if(PHOTO_COUNT_LEFTED == 1) {
    			View userPhotoBoxView = factory.inflate(R.layout.row_1cols_box, null);
    			ImageView userPhotoView = null;
    			
    			userPhotoView = (ImageView)userPhotoBoxView.findViewById(R.id.itemPhoto1);
    			
    			Bitmap bm = LesDealer.decodeFile(userPhotoList.get(userPhotoList.size()-1));
    			bm = ImageUtil.zoomBitmap(bm, PHOTO_WIDTH, PHOTO_HEIGHT);
    			
    			userPhotoView.setImageBitmap(bm);
    			userPhotoView.setTag(userPhotoList.size()-1);
    			userPhotoView.setOnClickListener(activityListener);
    			
    			photosInsertedBoxView.addView(userPhotoBoxView, ROW_COUNT);
    		} else if(PHOTO_COUNT_LEFTED == 2) {
    			View userPhotoBoxView = factory.inflate(R.layout.row_2cols_box, null);
    			
    			Bitmap bm1 = LesDealer.decodeFile(userPhotoList.get(userPhotoList.size()-2));
    			bm1 = ImageUtil.zoomBitmap(bm1, PHOTO_WIDTH, PHOTO_HEIGHT);
    			
    			ImageView userPhoto1View = (ImageView)userPhotoBoxView.findViewById(R.id.itemPhoto1);
    			userPhoto1View.setImageBitmap(bm1);
    			userPhoto1View.setTag(userPhotoList.size()-2);
    			userPhoto1View.setOnClickListener(activityListener);
    			
    			Bitmap bm2 = LesDealer.decodeFile(userPhotoList.get(userPhotoList.size()-1));
    			bm2 = ImageUtil.zoomBitmap(bm2, PHOTO_WIDTH, PHOTO_HEIGHT);
    			
    			ImageView userPhoto2View = (ImageView)userPhotoBoxView.findViewById(R.id.itemPhoto2);
    			userPhoto2View.setImageBitmap(bm2);
    			userPhoto2View.setTag(userPhotoList.size()-1);
    			userPhoto2View.setOnClickListener(activityListener);
    			
    			photosInsertedBoxView.addView(userPhotoBoxView, ROW_COUNT);
    		}
    		
        }
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored here once the superclass has handled them.
        if (requestCode == TAKE_PHOTO_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                	// The capture intent sets no output file, so the camera returns a small bitmap
                	// in the "data" extra. It is compressed to JPEG at quality 100 in memory, then
                	// written to currentPhotoPath.
                	Bundle extras = data.getExtras();
                    myBitmap = (Bitmap) extras.get("data");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    mContent = baos.toByteArray();
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(currentPhotoPath));
                    out.write(mContent);
        			out.close();
        			// Because the path is the key, saving a path that is already present replaces
        			// the entry instead of adding a duplicate.
        			userPhotos.put(currentPhotoPath, currentPhotoPath);
        			listPhotos();
                } catch(Exception e) {
                	e.printStackTrace();
                }
            } else {
            	// A cancelled or failed capture deletes the file at the prepared path through
            	// PictureUtil.
            	PictureUtil.deleteTempFile(currentPhotoPath);
            }
        }
        
    }
	
	/**
	 * startActivityForResult returns at once, and createImageFile runs before the result can
	 * arrive, so currentPhotoPath is set by the time onActivityResult reads it.
	 */
	private void takePhoto() {
		Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");  
        startActivityForResult(getImageByCamera, TAKE_PHOTO_REQUEST);
        try {
			createImageFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected File createImageFile() throws IOException {
    	// The name is precise only to the second, so two captures within the same second get the
    	// same path and one map entry.
    	SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss"); 
        String timeStamp = format.format(new Date());
        
        String imageFileName = "photo_" + timeStamp + ".jpg";
        // Only the path is computed here; the file itself is written in onActivityResult.
        File image = new File(PictureUtil.getAlbumDir(), imageFileName);
        currentPhotoPath = image.getAbsolutePath();  
        return image;
    }
}
