/*
 * Shows a help menu whose entries each lead away from this screen. About-us and contact-us open
 * in-app activities, while terms and privacy open web links from string resources with a VIEW
 * intent. Every branch except close calls finish after starting its target, so going back from the
 * target does not return to this menu.
 */
package com.ralravel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralravel.activity.base.ActivityBase;

public class HelpActivity extends ActivityBase
{
	private RelativeLayout closeBtnBoxView;
	private RelativeLayout aboutUsBoxView;
	private RelativeLayout contactUsBoxView;
	private RelativeLayout termsBoxView;
	private RelativeLayout privacyBoxView;

	private View.OnClickListener activityListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			// All five boxes share one listener, which tells them apart by view id.
			if (R.id.closeBtnBox == v.getId())
			{
				back();
			}
			else if (R.id.aboutUsBox == v.getId())
			{
				Intent aboutUsIntent = new Intent(HelpActivity.this, AboutUsActivity.class);
				startActivity(aboutUsIntent);
				finish();
			}
			else if (R.id.contactUsBox == v.getId())
			{
				Intent contactUsActivity = new Intent(HelpActivity.this, ContactUsActivity.class);
				startActivity(contactUsActivity);
				finish();
			}
			else if (R.id.termsBox == v.getId())
			{
				// The address comes from a string resource, so it can change without code changes;
				// the system picks the app that handles the URI.
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(getResources().getString(R.string.terms_web_link)));
				startActivity(intent);
				finish();
			}
			else if (R.id.privacyBox == v.getId())
			{
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(getResources().getString(R.string.privacy_web_link)));
				startActivity(intent);
				finish();
			}
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		closeBtnBoxView = (RelativeLayout) findViewById(R.id.closeBtnBox);
		closeBtnBoxView.setOnClickListener(activityListener);

		aboutUsBoxView = (RelativeLayout) findViewById(R.id.aboutUsBox);
		aboutUsBoxView.setOnClickListener(activityListener);

		contactUsBoxView = (RelativeLayout) findViewById(R.id.contactUsBox);
		contactUsBoxView.setOnClickListener(activityListener);

		termsBoxView = (RelativeLayout) findViewById(R.id.termsBox);
		termsBoxView.setOnClickListener(activityListener);

		privacyBoxView = (RelativeLayout) findViewById(R.id.privacyBox);
		privacyBoxView.setOnClickListener(activityListener);
	}
}
