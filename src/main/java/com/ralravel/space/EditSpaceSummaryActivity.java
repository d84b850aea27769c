/*
 * Shows the summary editing screen. It binds a back control, an edit button and an edit-tip image
 * to one shared click listener that dispatches on view id, and it keeps a word-counter text
 * without a listener. A click on the back control calls the base class back().
 */
package com.ralravel.space;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;

public class EditSpaceSummaryActivity extends ActivityBase {

	private RelativeLayout backBtnBoxView;
	private TextView pageTitleView;
	private Button editBtnView;
	private TextView wordsCounterView;
	private ImageView editTipView;

	/**
	 * Each branch compares v.getId() with one constant, and the first equal one wins. A registered
	 * view whose id has no branch produces no action.
	 */
	private OnClickListener activityListener = new OnClickListener() {
		public void onClick(View v) {
			if(R.id.backBtnBox == v.getId()) {
				back();
			} else if(R.id.editBtn == v.getId()) {
			} else if(R.id.step2Box == v.getId()) {
			} else if(R.id.step3Box == v.getId()) {
			} else if(R.id.step4Box == v.getId()) {
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_space_summary);

		// The lookups work only after activity_edit_space_summary is set, and each cast must match
		// the view type declared there.
		this.backBtnBoxView = (RelativeLayout)findViewById(R.id.backBtnBox);
		this.backBtnBoxView.setOnClickListener(this.activityListener);

		this.pageTitleView = (TextView)findViewById(R.id.pageTitle);

		this.editBtnView = (Button)findViewById(R.id.editBtn);
		this.editBtnView.setOnClickListener(this.activityListener);

		// The word counter is fetched but given no listener or text here.
		this.wordsCounterView = (TextView)findViewById(R.id.wordsCounter);

		this.editTipView = (ImageView)findViewById(R.id.editTip);
		this.editTipView.setOnClickListener(this.activityListener);
	}
}
