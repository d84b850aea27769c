/*
 * Shows the "me" menu as a full-screen panel aligned to the right. Each menu entry starts its
 * target activity and then finishes the panel, while "how to" and "why sell" only finish it.
 * Touching the background calls back(). The switch entry passes "switching" = LesConst.YES so that
 * the target can show its loading box, the way MainActivity reads that extra. At the end, a
 * logged-in user's photo is passed to showProfile when it is non-empty.
 */
package com.ralravel;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.farmer.MyProductsActivity;
import com.ralravel.product.EditProductTypeActivity;

/**
 * the activity of me function menu
 *
 */
public class MeActivity extends ActivityBase
{	
	/**
	 * override the base method
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_panel);
		
		// go back on blank touch
		TextView bgBoxView= (TextView) findViewById(R.id.bgBox);
		bgBoxView.setOnTouchListener
		(
			new View.OnTouchListener() 
			{	
				public boolean onTouch(View v, MotionEvent event) 
				{
					back();
					// Returning false leaves the touch unconsumed after back() runs.
					return false;
				}
			}
		);
		
		// settings
		TextView settingsView= (TextView) findViewById(R.id.settings);
		settingsView.setOnClickListener
		(
			new OnClickListener()
			{
				public void onClick(View v)
				{
					Intent settingsActivity= new Intent(MeActivity.this, SettingsActivity.class);
					startActivity(settingsActivity);
					// Finishing after the start closes the panel, so going back from the new
					// screen skips it.
					finish();
				}
			}
		);
		
		// how to
		TextView howToView= (TextView) findViewById(R.id.howTo);
		howToView.setOnClickListener
		(
			new OnClickListener()
			{
				public void onClick(View v)
				{
					finish();
				}
			}
		);
		
		// why sell
		TextView whySellView= (TextView) findViewById(R.id.whySell);
		whySellView.setOnClickListener
		(
			new OnClickListener()
			{
				public void onClick(View v)
				{
					finish();
				}
			}
		);
		
		// post product
		TextView postProductView= (TextView) findViewById(R.id.postProduct);
		postProductView.setOnClickListener
		(
			new OnClickListener()
			{
				public void onClick(View v)
				{
					Intent addProductActivity= new Intent(MeActivity.this, EditProductTypeActivity.class);
					startActivity(addProductActivity);
					finish();
				}
			}
		);
		
		// help info
		TextView helpView= (TextView) findViewById(R.id.help);
		helpView.setOnClickListener
		(
			new OnClickListener()
			{
				public void onClick(View v)
				{
					Intent helpActivity= new Intent(MeActivity.this, HelpActivity.class);
					startActivity(helpActivity);
					finish();
				}
			}
		);
		
		// login or sign up
		RelativeLayout loginOrSignupBoxView= (RelativeLayout) findViewById(R.id.loginOrSignupBox);
		loginOrSignupBoxView.setOnClickListener
		(
			new OnClickListener()
			{
				public void onClick(View v)
				{
					Intent loginSignUpActivity= new Intent(MeActivity.this, LoginSignUpActivity.class);
					startActivity(loginSignUpActivity);
					finish();
				}
			}
		);
		
		// switch to my products
		RelativeLayout switchBoxView= (RelativeLayout) findViewById(R.id.switchBox);
		switchBoxView.setOnClickListener
		(
			new OnClickListener()
			{
				public void onClick(View v)
				{
					Bundle extras= new Bundle();
					// The flag is sent as a string, e.g. "1" if LesConst.YES is 1, and the
					// receiver converts it back to an int.
					extras.putString("switching", LesConst.YES + "");
					Intent myProductsActivity= new Intent(MeActivity.this, MyProductsActivity.class);
					myProductsActivity.putExtras(extras);
					startActivity(myProductsActivity);
					finish();
				}
			}
		);
		
		// set dialog window
		Window panelWindow= getWindow();
		// Right gravity anchors the panel to the right edge before fitFullScreen sizes the window.
		panelWindow.setGravity(Gravity.RIGHT);
		fitFullScreen(panelWindow);
		
		// check if need load user icon
		if(AppConst.userState.isLoggedIn())
		{
			// Reached only for a logged-in user; a null or empty photo path leaves the profile
			// view untouched.
			String userPhoto= AppConst.userState.getUserPhoto();
			if(!LesDealer.isNullOrEmpty(userPhoto))
			{
				showProfile(userPhoto, null);
			}
		}
	}
}
