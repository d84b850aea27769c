/*
 * Lets the user enter or change the article link of a tourism product, preview it in a WebView and
 * save it to the server. onCreate reads the ids and an optional existing link from the intent and,
 * if a link is present, fills the input and loads the preview. A text watcher shows the save
 * button only while the trimmed input is non-empty. Tapping save hides the keyboard, loads the
 * typed link into the preview and calls save; its worker thread posts the result to postHandler,
 * which returns to the article list on success.
 */
package com.ralravel.tourism;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.webservice.endpoint.tourism.SaveTourismLinkWS;

public class EditTourismArticleActivity extends ActivityBase {

	/**
	 * Holds this activity for use as a Context inside anonymous listeners and the worker thread.
	 */
	private final Context context = this;
	
	private RelativeLayout backBtnBoxView;
	private EditText linkInpView;
	private LinearLayout previewRowView;
	private WebView articlePreviewView;
	private Button saveBtnView;
	
	private String groupId;
	private String typeId;
	private String productId;
	
	/**
	 * Link passed by the caller; when it is null or empty the input starts blank and the preview
	 * row keeps its layout visibility.
	 */
	private String articleLink;
	
	private Handler postHandler;
	public Dialog loadingDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_article);
				
		Intent intent = getIntent();
		if(intent != null) {
			groupId = intent.getStringExtra("group_id");
			typeId = intent.getStringExtra("type_id");
			productId = intent.getStringExtra("product_id");
			
			articleLink = intent.getStringExtra("article_link");
		}
		
		backBtnBoxView = (RelativeLayout)findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		
		saveBtnView = (Button)findViewById(R.id.saveBtn);
		saveBtnView.setOnClickListener(activityListener);
				
		linkInpView = (EditText)findViewById(R.id.linkInp);
		previewRowView = (LinearLayout)findViewById(R.id.previewRow);
		
		articlePreviewView = (WebView)findViewById(R.id.articlePreview);
		
		// JavaScript and plugins are turned on so the linked page can run its scripts in the
		// preview.
		WebSettings settings = articlePreviewView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		articlePreviewView.setHorizontalScrollBarEnabled(false);
		
		// Prefill path: puts the existing link in the input, hides the soft keyboard, reveals the
		// preview row and loads the page.
		if(!LesDealer.isNullOrEmpty(articleLink)) {
			linkInpView.setText(articleLink);
			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(linkInpView.getWindowToken(), 0);
			}
			
			previewRowView.setVisibility(View.VISIBLE);
			
			articlePreviewView.loadUrl(articleLink);
		}
		
		linkInpView.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			// Reads the whole field rather than the changed range and trims it, so input of only
			// spaces, for example "   ", hides the save button.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String linkText = linkInpView.getText().toString().trim();
				if(LesDealer.isNullOrEmpty(linkText)) {
					saveBtnView.setVisibility(View.GONE);
					
				} else {
					saveBtnView.setVisibility(View.VISIBLE);
				}
			}

			public void afterTextChanged(Editable s) {}
		});
		
		// On success shows saved and reopens EditTourismArticleListActivity with the three ids,
		// without finishing this activity. On failure a non-empty ERROR_500 shows saving_failed
		// and an empty one the connection text; any exception also shows saving_failed.
		postHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();

					int res = msg.what;
					if (res == LesConst.YES) {
						Toast.makeText(EditTourismArticleActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();

						Bundle extras = new Bundle();
						extras.putString("product_id", productId);
						extras.putString("type_id", typeId);
						extras.putString("group_id", groupId);

						Intent editTourismArticleListActivity = new Intent(EditTourismArticleActivity.this, EditTourismArticleListActivity.class);
						editTourismArticleListActivity.putExtras(extras);
						startActivity(editTourismArticleListActivity);
						
					} else {
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(EditTourismArticleActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(EditTourismArticleActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e) {
					Toast.makeText(EditTourismArticleActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	/**
	 * Reads the trimmed input again; when it is empty a prompt toast is shown and no request is
	 * sent. linkUrl is final so the worker thread can capture it.
	 */
	private void save() {
		final String linkUrl = linkInpView.getText().toString().trim();
		
		if(linkUrl.equals("")) {
			Toast.makeText(this, "请填写文章链接", Toast.LENGTH_SHORT).show();
			
		} else {
			try {
				new Thread() {
					public void run() {
						SaveTourismLinkWS saveTourismLinkWS = new SaveTourismLinkWS();
						String res = saveTourismLinkWS.request(context, productId, linkUrl);
						
						Message msg = new Message();
						MsgWrapper.wrap(res, msg);
						postHandler.sendMessage(msg);
					}
				}.start();
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// Shown after the thread starts; postHandler cancels it when the reply arrives.
			loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
			loadingDialog.show();
		}
	}
	
	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Back opens the article list with the three ids but does not finish this activity.
			if(R.id.backBtnBox == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("product_id", productId);
				extras.putString("type_id", typeId);
				extras.putString("group_id", groupId);
				
				Intent editTourismArticleListActivity = new Intent(EditTourismArticleActivity.this, EditTourismArticleListActivity.class);
				editTourismArticleListActivity.putExtras(extras);
				startActivity(editTourismArticleListActivity);
			
			} else if(R.id.saveBtn == v.getId()) {
				// Hides the keyboard before saving so the preview and loading dialog stay visible.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(linkInpView.getWindowToken(), 0);
				}
				
				// The preview loads the same trimmed text that save sends, before the request is
				// made.
				String linkText = linkInpView.getText().toString().trim();
				articlePreviewView.loadUrl(linkText);
				
				save();
				
			}
		}
	};
}
