/*
 * Lets the user type a search key and start a product search with it. As the text changes, the
 * watcher mirrors it into a tappable search row and shows that row and the suggestions box only
 * while the text is non-empty. Tapping the row opens SearchActivity, and the cancel button goes
 * back.
 */
package com.ralravel.product;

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

public class SearchHintActivity extends ActivityBase{
	private RelativeLayout searchRowBoxView;
	private TextView searchRowView;
	private LinearLayout searchSuggestsBoxView;
	private EditText searchInpView;
	private TextView cancelBtnView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_hint);
		//search row
		searchRowBoxView = (RelativeLayout) findViewById(R.id.searchRowBox);
		searchRowBoxView.setOnClickListener(this.activityListener);
		
		searchRowView = (TextView) findViewById(R.id.searchRow);
		
		searchSuggestsBoxView = (LinearLayout) findViewById(R.id.searchSuggestsBox);
		
		searchInpView = (EditText) findViewById(R.id.searchInp);
		//set action
		searchInpView.addTextChangedListener(new TextWatcher() {
			// Runs after every edit, so the row always shows the current text and both boxes hide
			// as soon as the field is cleared.
			public void afterTextChanged(Editable s) {
				String searchKeyVal = searchInpView.getText().toString();
				searchRowView.setText(searchKeyVal);
				if ( LesDealer.isNullOrEmpty(searchKeyVal) ) {
					searchRowBoxView.setVisibility(View.GONE);
					searchSuggestsBoxView.setVisibility(View.GONE);
				}
				else{
					searchRowBoxView.setVisibility(View.VISIBLE);
					searchSuggestsBoxView.setVisibility(View.VISIBLE);
				}
			}

			// Left empty because only the final text is needed.
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

		});
		//cancel btn
		cancelBtnView = (TextView) findViewById(R.id.cancelBtn);
		cancelBtnView.setOnClickListener(this.activityListener);
    }
    
    //CLICK
 	private View.OnClickListener activityListener = new View.OnClickListener() {
 		@Override
 		public void onClick(View v) {
 			if ( R.id.cancelBtn == v.getId() ) {
 				SearchHintActivity.this.back();
 			}
 			else if ( R.id.searchRowBox == v.getId() ) {
 				// The key is trimmed before the check, so a search starts only for a non-empty
 				// trimmed key; it goes to SearchActivity with the base class page size as extras
 				// key and l.
 				String key = searchInpView.getText().toString().trim();
 				if( !LesDealer.isNullOrEmpty( key ) ){
 					Bundle extras = new Bundle();
 					extras.putString("key", key);
 					extras.putString("l", String.valueOf(pageSize));
 					
 					Intent searchIntent = new Intent(SearchHintActivity.this, SearchActivity.class);
 					searchIntent.putExtras(extras);
 					
 					startActivity(searchIntent);
 				}
 			}
 		}
 	};
}
