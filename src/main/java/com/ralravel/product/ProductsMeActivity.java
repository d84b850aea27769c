/*
 * Builds the "me" panel of the products section. onCreate inflates the layout, attaches one shared
 * click listener to each entry row, adds the bottom navigation bar, and switches between the
 * login-or-signup box and the switch box according to login state. The listener dispatches on the
 * clicked view's id and opens the matching screen, so every row wired in onCreate needs a branch
 * there.
 */
package com.ralravel.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravel.HelpActivity;
import com.ralravel.LoginSignUpActivity;
import com.ralravel.R;
import com.ralravel.SettingsActivity;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.farmer.MyProductsActivity;
import com.ralravel.profile.MyProductWishesActivity;
import com.ralravel.profile.ProfileHomeActivity;

public class ProductsMeActivity extends ActivityBase {
	private RelativeLayout settingsView;
	private RelativeLayout wishesListView;
	private RelativeLayout postProductView;
	private RelativeLayout helpView;
	private RelativeLayout loginOrSignupBoxView;
	private RelativeLayout switchBoxView;
	private TextView viewProfileView;
	private LinearLayout homeTabsWrapView;
	
	//事件监听 
	private android.view.View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//设置
			if(R.id.settings == v.getId()){
				Intent settingsActivity = new Intent(ProductsMeActivity.this, SettingsActivity.class);
				startActivity(settingsActivity);
			}
			//心愿单
			else if(R.id.wishesList == v.getId()){
				Intent myProductWishesActivity = new Intent(ProductsMeActivity.this, MyProductWishesActivity.class);
				startActivity(myProductWishesActivity);
			}
			else if(R.id.postProduct == v.getId()){
				// Posting a product starts at product type selection in EditProductTypeActivity.
				Intent addProductActivity = new Intent(ProductsMeActivity.this, EditProductTypeActivity.class);
			
				startActivity(addProductActivity);
			}
			//帮助
			else if(R.id.help == v.getId()){
				Intent helpActivity = new Intent(ProductsMeActivity.this, HelpActivity.class);
				startActivity(helpActivity);
			}
			//登录或注册
			else if(R.id.loginOrSignupBox == v.getId()){
				// Unlike the other branches, this one finishes the panel after starting login, so
				// going back from the login screen does not return here.
				Intent loginSignUpActivity = new Intent(ProductsMeActivity.this, LoginSignUpActivity.class);
				startActivity(loginSignUpActivity);
				finish();
			}
			//我的农场
			else if(R.id.switchBox == v.getId()){
				Bundle extras = new Bundle();
				// The flag travels as text, the string form of LesConst.YES, so the receiving
				// screen has to read it with getString.
				extras.putString("switching", LesConst.YES + "");
				Intent myProductsActivity = new Intent(ProductsMeActivity.this, MyProductsActivity.class);
				myProductsActivity.putExtras(extras);
				startActivity(myProductsActivity);
			}
			else if(R.id.viewProfile == v.getId()){
				Intent profileHomeActivity = new Intent(ProductsMeActivity.this, ProfileHomeActivity.class);
				startActivity(profileHomeActivity);
			}
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_me_panel);
        
        // Each of these ids must exist in activity_products_me_panel; a missing one makes
        // findViewById return null, and the following setOnClickListener call throws.
        viewProfileView = (TextView) findViewById(R.id.viewProfile);
		viewProfileView.setOnClickListener(activityListener);
        
        settingsView = (RelativeLayout) findViewById(R.id.settings);
        settingsView.setOnClickListener(activityListener);
        
        wishesListView = (RelativeLayout) findViewById(R.id.wishesList);
        wishesListView.setOnClickListener(activityListener);
        
        postProductView = (RelativeLayout) findViewById(R.id.postProduct);
        postProductView.setOnClickListener(activityListener);
        
        helpView = (RelativeLayout) findViewById(R.id.help);
        helpView.setOnClickListener(activityListener);
        
        loginOrSignupBoxView = (RelativeLayout) findViewById(R.id.loginOrSignupBox);
        loginOrSignupBoxView.setOnClickListener(activityListener);
        
        switchBoxView = (RelativeLayout) findViewById(R.id.switchBox);
        switchBoxView.setOnClickListener(activityListener);
        
        homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
        //底部导航栏，当前页序号为 5
        inflateProductsBottomNavBar(5, homeTabsWrapView);
        
        //如果登录了，隐藏登录注册入口，显示切换入口
        if(AppConst.userState.isLoggedIn()){
        	loginOrSignupBoxView.setVisibility(View.GONE);
        	switchBoxView.setVisibility(View.VISIBLE);
        	
        	// The photo is passed to showProfile only for a logged-in user with a non-empty stored
        	// value; otherwise the layout's default stays in place.
        	String userPhoto = AppConst.userState.getUserPhoto();
			if(!LesDealer.isNullOrEmpty(userPhoto)){
				showProfile(userPhoto);
			}
        }else{
        	// Logged-out users see only the login entry; the switch box is gone, so its click
        	// branch cannot fire. This check runs in onCreate, so the boxes reflect the login
        	// state at creation time.
        	loginOrSignupBoxView.setVisibility(View.VISIBLE);
        	switchBoxView.setVisibility(View.GONE);
        }
    }
}
