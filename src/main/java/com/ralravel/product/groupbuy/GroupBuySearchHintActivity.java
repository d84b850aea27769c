/*
 * Mirrors whatever is typed in the search box into a single tappable row, and shows or hides that
 * row and the suggestions box depending on whether the text is empty. Tapping the row opens
 * GroupBuySearchActivity with the trimmed text as "key" and pageSize as "l". The cancel button
 * calls back(). Both clickable views share one listener field that dispatches on view id.
 */
package com.ralravel.product.groupbuy;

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

public class GroupBuySearchHintActivity extends ActivityBase {
	
	private EditText searchInpView;
	private TextView searchRowView;
	
	private TextView cancelBtnView;
	
	private RelativeLayout searchRowBoxView;
	
	private LinearLayout searchSuggestsBoxView;
	
	/**
	 * Field initializers run before onCreate, so this listener already exists when onCreate
	 * attaches it to the row box and the cancel button.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View v) {
        	
        	if(R.id.cancelBtn == v.getId()) {
        		back();
        	} else if(R.id.searchRowBox == v.getId()) {
        		// The text is trimmed here before the emptiness check, so surrounding spaces are
        		// never sent in the key, while the row display below keeps them.
        		String key = searchInpView.getText().toString().trim();
        		if(!LesDealer.isNullOrEmpty(key)) {
        			Bundle extras = new Bundle();
            		extras.putString("key", key);
            		// pageSize is not declared in this class; it is turned into a String because
            		// the extra is stored with putString and read back as one.
            		extras.putString("l", pageSize + "");
            		Intent groupBuySearchActivity = new Intent(GroupBuySearchHintActivity.this, GroupBuySearchActivity.class);
            		groupBuySearchActivity.putExtras(extras);
            		startActivity(groupBuySearchActivity);
        		}
        	}
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_buy_search_hint);
		// The listener goes on the whole row box rather than on the inner text view, which is why
		// the tap handler matches R.id.searchRowBox.
		searchRowBoxView = (RelativeLayout)findViewById(R.id.searchRowBox);
		searchRowBoxView.setOnClickListener(activityListener);
		searchRowView = (TextView)findViewById(R.id.searchRow);
		searchSuggestsBoxView = (LinearLayout)findViewById(R.id.searchSuggestsBox);
		
		searchInpView = (EditText)findViewById(R.id.searchInp);
		searchInpView.addTextChangedListener(
	            new TextWatcher() {
	                @Override
	                public void beforeTextChanged(CharSequence s, int start, int count,
	                        int after) {
	                }

	                @Override
	                public void onTextChanged(CharSequence s, int start, int before,
	                        int count) {
	                }

	                @Override
	                public void afterTextChanged(Editable s) {
	                	// Visibility here is decided on the untrimmed text, unlike the trimmed key
	                	// used on tap, so the row and suggestions follow the raw contents of the
	                	// box.
	                	String key = searchInpView.getText().toString();
	                	searchRowView.setText(key);
	                    if(LesDealer.isNullOrEmpty(key)) {
	                    	searchRowBoxView.setVisibility(View.GONE);
	        				searchSuggestsBoxView.setVisibility(View.GONE);
	                    } else {
	    					searchRowBoxView.setVisibility(View.VISIBLE);
	    					searchSuggestsBoxView.setVisibility(View.VISIBLE);
	                    }
	                }
	            }
	    );
		cancelBtnView = (TextView)findViewById(R.id.cancelBtn);
		cancelBtnView.setOnClickListener(activityListener);
    }
}
