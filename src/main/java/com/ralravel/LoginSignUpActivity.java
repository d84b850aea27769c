/*
 * Entry panel that sends the user to sign-up or to login and replaces itself with the chosen
 * screen.
 */
package com.ralravel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralravel.activity.base.ActivityBase;

public class LoginSignUpActivity extends ActivityBase {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_signup_panel);
		
		ImageView closeBtnView = (ImageView) findViewById(R.id.closeLoginSignupBtn);
		closeBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		//click "signup"
		Button signupBtnView = (Button) findViewById(R.id.signupBtn);
		signupBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent signUpActivity = new Intent(LoginSignUpActivity.this,
						SignUpActivity.class);
				startActivity(signUpActivity);
				// Finishing removes this panel from the back stack, so backing out of the next
				// screen does not return here.
				finish();
			}
		});
		
		//click "login"
		Button loginBtnView = (Button) findViewById(R.id.loginBtn);
		loginBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent loginActivity = new Intent(LoginSignUpActivity.this,
						LoginActivity.class);
				startActivity(loginActivity);
				finish();
			}
		});
		
	}
	
}
