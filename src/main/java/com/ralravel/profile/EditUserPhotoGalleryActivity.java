/*
 * Shows one photo from the map shared with AddUserPhotoActivity, picked by the "pos" intent extra,
 * and lets the user delete it after a confirmation dialog. Position is an index into the map's key
 * iteration order, and display and deletion both walk the keys in that order. Removal changes the
 * shared map directly, then AddUserPhotoActivity is started again.
 */
package com.ralravel.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.assistant.LesDealer;
import com.ralravel.box.CommonDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Activity to let user view the photos of the current user photo gallery
 * and delete one of them.
 * 
 */
public class EditUserPhotoGalleryActivity extends ActivityBase {
	private final Context context = this;
	
	private RelativeLayout bannerBoxView;
	
	private ImageView backBtnView;
	 
	private RelativeLayout backBtnBoxView;
	
	private TextView pageTitleView;
	
	private RelativeLayout delPicBoxView;
	
	private ImageView bigPicView;
	
	private CommonDialog delComfirmDialogView;
	
	/**
	 * This is the same map object as AddUserPhotoActivity's static field, so removing an entry
	 * here changes that map too. Only the keys are used, and they are decoded as image files.
	 */
	private Map<String, String> userPhotos = AddUserPhotoActivity.userPhotos;
	
	/**
	 * Zero-based index into the key order of userPhotos. It is read from the "pos" string extra,
	 * with 0 as the fallback value.
	 */
	private int pos = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_user_photo_edit_gallery);
        
        // Params from intent
      	Intent intent = getIntent();
      	if (intent != null) {
      		pos = LesDealer.toIntValue(intent.getStringExtra("pos"), 0);
      	}
      	
      	// Get the banner box view
		bannerBoxView = (RelativeLayout) findViewById(R.id.bannerBox);
		
		// Get the back button view
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		// Get the back button box view
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		
		// Get the page title view
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		// The title counts from one, so pos 2 with five photos shows "3 / 5".
		pageTitleView.setText((pos+1)+" / "+userPhotos.size());
		
		// Get the delete button box view
		delPicBoxView = (RelativeLayout) findViewById(R.id.delPicBox);
		delPicBoxView.setOnClickListener(activityListener);
		
		// Get the big picture view
		bigPicView = (ImageView) findViewById(R.id.bigPic);
		// Tapping the big picture shows or hides the banner.
		bigPicView.setOnClickListener(activityListener);
		
		// Show the selected photo
        parsePhotoInfo();
    }
    
    /**
	 * Load the selected photo into the big picture view.
	 */
	private void parsePhotoInfo() {
		// The keys are copied in iteration order so that pos can index them. List.get throws if
		// pos is not below the number of photos.
		List<String> userPhotoList = new ArrayList<String>();
		
		Set<String> keys = userPhotos.keySet();
        for (Iterator<String> it = keys.iterator(); it.hasNext();) {
        	userPhotoList.add(it.next());
        }
		
        String file = userPhotoList.get(pos);
        
	    Bitmap bm = LesDealer.decodeFile(file);
	 	
	    // maxZoom and center both run on this bitmap before the inherited matrix is applied to the
	    // view.
	    maxZoom(bm);
        
        center(bigPicView, bm, true, true);
        
        bigPicView.setImageMatrix(matrix);
	    bigPicView.setImageBitmap(bm);
	}
	
	/**
     * Action user clicking on the delete button.
     */
    private void popupComfirmDialog() {
    	LayoutInflater inflater = LayoutInflater.from(context);
		View delComfirmView = inflater.inflate(R.layout.confirm_del, null);
    	
		// The dialog is built once and reused, so later calls skip construction and only rebind
		// the listeners. A view inflated on a later call is never used.
		if (delComfirmDialogView == null) {
			delComfirmDialogView = new CommonDialog(context, delComfirmView);
		}
    	
    	// Get the description view
		TextView pageTitleView = (TextView) delComfirmDialogView.findViewById(R.id.pageTitle);
		
		pageTitleView.setText(getResources().getString(R.string.remove_pic_confirm));
    	
    	TextView delCancelView = (TextView) delComfirmDialogView.findViewById(R.id.delCancel);
		delCancelView.setOnClickListener(activityListener);
		
		TextView delConfirmView = (TextView) delComfirmDialogView.findViewById(R.id.delConfirm);
		delConfirmView.setOnClickListener(activityListener);
		
		delComfirmDialogView.show();
    }
    
    /**
     * The method be called when activity event happens.
     */
	private View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View v) {
        	if (R.id.backBtn == v.getId()) {
        		back();
			} else if (R.id.delPicBox == v.getId()) {
        		popupComfirmDialog();
			} else if (R.id.delCancel == v.getId()) {
				delComfirmDialogView.cancel();
        	} else if (R.id.delConfirm == v.getId()) {
				delComfirmDialogView.cancel();
				
				// Remove the wanted photo
				if (userPhotos.size() > 0) {
					// The keys are walked in the same order as in parsePhotoInfo, so pos picks the
					// photo being shown. For example, pos 1 stops at the second key and removes
					// it.
					String delKey = null;
					Set<String> keys = userPhotos.keySet();
					int i=0;
			        for (Iterator<String> it = keys.iterator(); it.hasNext();) {
			        	String valStr = it.next();
			        	
			        	if (i == pos) {
			        		delKey = valStr;
			        		
			        		break;
			        	}
			        	
			        	i++;
			        }
			        
					// delKey stays null when pos is at or beyond the map size, and then nothing is
					// removed.
					if (delKey != null) {
			        	userPhotos.remove(delKey);
					}
		        }
				
				// AddUserPhotoActivity is started after the removal. This activity is not finished
				// here.
				Intent addUserPhotoActivity = new Intent(EditUserPhotoGalleryActivity.this, AddUserPhotoActivity.class);
	        	startActivity(addUserPhotoActivity);
        	} else if (R.id.bigPic == v.getId()) {
				// Only VISIBLE is checked, so a banner that is INVISIBLE or GONE is made VISIBLE.
				if (bannerBoxView.getVisibility() == View.VISIBLE) {
					bannerBoxView.setVisibility(View.INVISIBLE);
				} else {
					bannerBoxView.setVisibility(View.VISIBLE);
				}
			}
        }
    };
}
