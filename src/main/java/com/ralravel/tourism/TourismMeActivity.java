/*
 * Builds the tourism profile panel: onCreate loads the layout, looks up each row and points every
 * row at the single activityListener, which maps the clicked view id to the screen to open. Login
 * state from AppConst.userState decides which of two boxes is visible, the login/sign-up box or
 * the switch box. When the user is logged in and has a non-empty stored photo, the avatar is shown
 * through showProfile. The bottom tab bar is inflated into homeTabsWrap by the inherited
 * inflateTourismBottomNavBar. Only the login/sign-up row closes this panel after starting its
 * target.
 */
package com.ralravel.tourism;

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
import com.ralravel.profile.MyTourismWishesActivity;
import com.ralravel.profile.ProfileHomeActivity;

public class TourismMeActivity extends ActivityBase
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 载入界面
        this.setContentView(R.layout.activity_tourism_me_panel);

        // Each row is looked up and wired the same way; activityListener is a field initialized at
        // construction, so it already exists when these setOnClickListener calls run.
        this.viewProfileView = (TextView)this.findViewById(R.id.viewProfile);
        this.viewProfileView.setOnClickListener(this.activityListener);

        this.settingsView = (RelativeLayout)this.findViewById(R.id.settings);
        this.settingsView.setOnClickListener(this.activityListener);

        this.wishesListView = (RelativeLayout)this.findViewById(R.id.wishesList);
        this.wishesListView.setOnClickListener(this.activityListener);

        this.postTourismView = (RelativeLayout)this.findViewById(R.id.postTourism);
        this.postTourismView.setOnClickListener(this.activityListener);

        this.helpView = (RelativeLayout)this.findViewById(R.id.help);
        this.helpView.setOnClickListener(this.activityListener);

        this.loginOrSignupBoxView = (RelativeLayout)this.findViewById(R.id.loginOrSignupBox);
        this.loginOrSignupBoxView.setOnClickListener(this.activityListener);

        this.switchBoxView = (RelativeLayout)this.findViewById(R.id.switchBox);
        this.switchBoxView.setOnClickListener(this.activityListener);

        // The two boxes are exclusive: a logged-in user sees only the switch box and a guest sees
        // only the login/sign-up box, so exactly one of them is clickable.
        if(AppConst.userState.isLoggedIn() == true)
        {
            this.loginOrSignupBoxView.setVisibility(View.GONE);
            this.switchBoxView.setVisibility(View.VISIBLE);
        }
        else
        {
            this.loginOrSignupBoxView.setVisibility(View.VISIBLE);
            this.switchBoxView.setVisibility(View.GONE);
        }

        // 底部菜单栏
        this.homeTabsWrapView = (LinearLayout)this.findViewById(R.id.homeTabsWrap);

        this.inflateTourismBottomNavBar(5, this.homeTabsWrapView);

        // 已登录时显示头像
        if(AppConst.userState.isLoggedIn() == true)
        {
            String userPhoto = AppConst.userState.getUserPhoto();

            // A null or empty photo path skips showProfile, leaving the avatar view as the layout
            // defines it.
            if(LesDealer.isNullOrEmpty(userPhoto) == false)
            {
                this.showProfile(userPhoto);
            }
        }
    }

    // ---------------------------------------- 分界线 ----------------------------------------

    private View.OnClickListener activityListener = new View.OnClickListener()
    {
        // Dispatches on the clicked view's id; each matched branch builds an explicit Intent to
        // one screen, and an id with no branch does nothing.
        @Override
        public void onClick(View v)
        {
            if(R.id.settings == v.getId())
            {
                Intent activityIntent = new Intent(TourismMeActivity.this, SettingsActivity.class);
                TourismMeActivity.this.startActivity(activityIntent);
            }
            else if(R.id.wishesList == v.getId())
            {
                Intent activityIntent = new Intent(TourismMeActivity.this, MyTourismWishesActivity.class);
                TourismMeActivity.this.startActivity(activityIntent);
            }
            else if(R.id.postTourism == v.getId())
            {
                Intent activityIntent = new Intent(TourismMeActivity.this, AddTourismActivity.class);
                TourismMeActivity.this.startActivity(activityIntent);
            }
            else if(R.id.help == v.getId())
            {
                Intent activityIntent = new Intent(TourismMeActivity.this, HelpActivity.class);
                TourismMeActivity.this.startActivity(activityIntent);
            }
            else if(R.id.loginOrSignupBox == v.getId())
            {
                Intent activityIntent = new Intent(TourismMeActivity.this, LoginSignUpActivity.class);
                TourismMeActivity.this.startActivity(activityIntent);
                // Finishing here removes this panel from the back stack, so leaving the login
                // screen with Back does not return to it; every other row keeps the panel open
                // underneath.
                TourismMeActivity.this.finish();
            }
            else if(R.id.switchBox == v.getId())
            {
                Bundle bundle = new Bundle();
                // The flag travels as a String made by concatenating LesConst.YES with an empty
                // string, so the receiver must read it with getString, not as a number or boolean.
                bundle.putString("switching", "" + LesConst.YES);

                Intent activityIntent = new Intent(TourismMeActivity.this, MyProductsActivity.class);
                activityIntent.putExtras(bundle);
                TourismMeActivity.this.startActivity(activityIntent);
            }
            else if(R.id.viewProfile == v.getId())
            {
                Intent activityIntent = new Intent(TourismMeActivity.this, ProfileHomeActivity.class);
                TourismMeActivity.this.startActivity(activityIntent);
            }
        }
    };

    // ---------------------------------------- 分界线 ----------------------------------------

    private TextView viewProfileView;
    private RelativeLayout settingsView;
    private RelativeLayout wishesListView;
    private RelativeLayout postTourismView;
    private RelativeLayout helpView;
    private RelativeLayout loginOrSignupBoxView;
    private RelativeLayout switchBoxView;
    private LinearLayout homeTabsWrapView;
}
