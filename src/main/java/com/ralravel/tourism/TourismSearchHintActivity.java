/*
 * Search entry screen that echoes the typed text into a tappable search row and opens
 * TourismSearchActivity with that query. The TextWatcher shows or hides the search row and
 * suggestions box as the input changes, and the click listener handles cancel and the search row
 * tap.
 */
package com.ralravel.tourism;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.assistant.LesDealer;

public class TourismSearchHintActivity extends ActivityBase {

	private RelativeLayout searchRowBoxView;
	private TextView searchRowView;
	private LinearLayout searchSuggestsBoxView;
	private EditText searchInpView;
	private TextView cancelBtnView;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tourism_search_hint);
		searchRowBoxView = (RelativeLayout) findViewById(R.id.searchRowBox);
		searchRowBoxView.setOnClickListener(activityListener);
		searchRowView = (TextView) findViewById(R.id.searchRow);
		searchSuggestsBoxView = (LinearLayout) findViewById(R.id.searchSuggestsBox);
		searchInpView = (EditText) findViewById(R.id.searchInp);
		searchInpView.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(final Editable s) {
				// Reads the field's current text, which matches the edited Editable passed in.
				String key = searchInpView.getText().toString();
				searchRowView.setText(key);
				// Empty input hides both the search row and the suggestions box; any text shows
				// both again.
				if (LesDealer.isNullOrEmpty(key)) {
					searchRowBoxView.setVisibility(View.GONE);
					searchSuggestsBoxView.setVisibility(View.GONE);
				} else {
					searchRowBoxView.setVisibility(View.VISIBLE);
					searchSuggestsBoxView.setVisibility(View.VISIBLE);
				}
			}

			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}

			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			}
		});
		cancelBtnView = (TextView) findViewById(R.id.cancelBtn);
		cancelBtnView.setOnClickListener(activityListener);
	}

	private final View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// exit browsing
			if (R.id.cancelBtn == v.getId()) {
				back();
			} else if (R.id.searchRowBox == v.getId()) {
				// Trimmed before the empty check and before being sent as the "key" extra, unlike
				// the untrimmed text echoed in the row.
				String key = searchInpView.getText().toString().trim();
				if (!LesDealer.isNullOrEmpty(key)) {
					Bundle extras = new Bundle();
					extras.putString("key", key);
					// Passes the page size as "l" so the results screen can page with it.
					extras.putString("l", String.valueOf(pageSize));
					Intent searchIntent = new Intent(TourismSearchHintActivity.this, TourismSearchActivity.class);
					searchIntent.putExtras(extras);
					startActivity(searchIntent);
				}
			}
		}
	};
}
