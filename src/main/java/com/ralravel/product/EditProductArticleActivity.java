/*
 * Edits one article link of a product. The launching intent supplies type_id, product_id and, when
 * an existing link is being edited, article_link; a given link is prefilled into the input and
 * previewed in the WebView. The save button is visible only while the trimmed input is non-empty.
 * Tapping it hides the keyboard, loads the text into the preview and calls save(), which sends the
 * link from a worker thread and shows a loading dialog. postHandler receives the result, closes
 * the dialog and, on success, opens the article list with product_id and type_id, which is also
 * what the back button does without saving.
 */
package com.ralravel.product;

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
import com.ralravel.webservice.endpoint.product.SaveProductLinkWS;

/**
 * 编辑文章
 */
public class EditProductArticleActivity extends ActivityBase {
	/**
	 * Kept as a field so the anonymous worker thread in save() can pass the activity to the web
	 * service and the dialog factory.
	 */
	private final Context context = this; // 上下文
	
	private String typeId; // 类型编号
	private String productId; // 商品编号
	/**
	 * Null or empty when the list opened this screen through its add entry; then nothing is
	 * prefilled or previewed.
	 */
	private String articleLink; // 文章链接
	
	private RelativeLayout backBtnBoxView; // 返回按钮视图
	private Button saveBtnView; // 保存按钮视图
	private EditText linkInpView; // 链接输入视图
	private LinearLayout previewRowView; // 预览项视图
	private WebView articlePreviewView; // 文章预览视图

	/**
	 * Assigned at the end of onCreate; the thread started by save() posts its result here instead
	 * of touching views from the background.
	 */
	private Handler postHandler;
	
	/** 加载中对话框 */
	public Dialog loadingDialog;
	
	/**
	 * 活动的监听器
	 * */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		/**
		 * 重载单击事件
		 * */
		public void onClick(View v) {
			// Back opens the list with the same ids and sends nothing to the server; this activity
			// is not finished here.
			if (R.id.backBtnBox == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("product_id", productId);
				extras.putString("type_id", typeId);
				
				Intent editProductArticleListActivity = new Intent(EditProductArticleActivity.this, EditProductArticleListActivity.class);
                editProductArticleListActivity.putExtras(extras);
				
				EditProductArticleActivity.this.startActivity(editProductArticleListActivity);
			} else if (R.id.saveBtn == v.getId()) {
				// 收起键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
				// The keyboard is hidden only when the input method reports itself active, so the
				// preview is not covered.
				if (imm.isActive())
					imm.hideSoftInputFromWindow(linkInpView.getWindowToken(), 0);
				
				String linkText = linkInpView.getText().toString().trim();
				// The preview is reloaded with the typed text before save() checks it.
				articlePreviewView.loadUrl(linkText);
				
				save();
			}
		}
	};
	
	/**
	 * The link is prefilled before the TextWatcher is attached, so prefilling does not change the
	 * save button's visibility; it keeps whatever state the layout gives it until the user edits
	 * the text.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_article);
		
		// 获得传过来的参数
		Intent intent = getIntent();
		// Without an intent the three fields stay null, so the save request would carry a null
		// productId.
		if (intent != null) {
			typeId = intent.getStringExtra("type_id");
			productId = intent.getStringExtra("product_id");
			articleLink = intent.getStringExtra("article_link");
		}
		
		// 返回按钮
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		
		// 保存按钮
		saveBtnView = (Button) findViewById(R.id.saveBtn);
		saveBtnView.setOnClickListener(activityListener);
		
		// 链接输入
		linkInpView = (EditText) findViewById(R.id.linkInp);
		
		previewRowView = (LinearLayout) findViewById(R.id.previewRow);
		articlePreviewView = (WebView) findViewById(R.id.articlePreview);
		// 设置wenView要支持 javascript
		WebSettings settings = articlePreviewView.getSettings();
    	// JavaScript and plugins are enabled so article pages can render in the preview.
    	settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        // 去掉横向滚动条
        articlePreviewView.setHorizontalScrollBarEnabled(false);
        
        // 初始填写文章链接
		if (!LesDealer.isNullOrEmpty(articleLink)) {
			linkInpView.setText(articleLink);
			// 收起键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
			if (imm.isActive())
				imm.hideSoftInputFromWindow(linkInpView.getWindowToken(), 0);
			
			// The preview row is made visible only on this path, when an existing link was passed
			// in.
			previewRowView.setVisibility(View.VISIBLE);
			articlePreviewView.loadUrl(articleLink);
		}
		
        // 添加文本框输入事件
        linkInpView.addTextChangedListener(new TextWatcher() {
        	/**
        	 * 重载方法before
        	 * */
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        	}
        	
        	/**
        	 * 重载方法
        	 * */
        	public void onTextChanged(CharSequence s, int start, int before, int count) {
        		// Trimming means input of only spaces counts as empty and hides the save button.
        		String linkText = linkInpView.getText().toString().trim();
        		if (LesDealer.isNullOrEmpty(linkText)) {
        			saveBtnView.setVisibility(View.GONE);
        		} else 
        			saveBtnView.setVisibility(View.VISIBLE);
        	}
        	
        	/**
        	 * 重载方法after
        	 * */
        	public void afterTextChanged(Editable s) {
        	}
        });
        
        // 提交信息的句柄
		postHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					// The loading dialog is closed first, whatever the outcome.
					loadingDialog.cancel();
					
					int res = msg.what;
					// On success the list activity is started again, and it fetches the product's
					// links anew in its onCreate.
					if (res == LesConst.YES) {
						Toast.makeText(EditProductArticleActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
						
						Bundle extras = new Bundle();
						extras.putString("product_id", productId);
						extras.putString("type_id", typeId);
						
						Intent editProductArticleListActivity = new Intent(EditProductArticleActivity.this, EditProductArticleListActivity.class);
	                    editProductArticleListActivity.putExtras(extras);
						
						EditProductArticleActivity.this.startActivity(editProductArticleListActivity);
					}
					else {
                    	// A non-YES result with an ERROR_500 text shows the generic failure
                    	// message. Without that text it is treated as no connection.
                    	String errMsg = msg.getData().getString(LesConst.ERROR_500);
                    	if (!LesDealer.isNullOrEmpty(errMsg)) // Error
                    		Toast.makeText(EditProductArticleActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
                    	else // Connection not available
                    		Toast.makeText(EditProductArticleActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                    }
				} catch (Exception e) {
					// Any exception while handling the result falls back to the failure toast.
					Toast.makeText(EditProductArticleActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	/**
	 * 保存
	 */
	private void save() {
		// The text is trimmed again, so "  " is rejected here with a prompt and no request is
		// sent.
		final String linkUrl = linkInpView.getText().toString().trim();
		if (linkUrl.equals(""))
			Toast.makeText(this, "请填写文章链接", Toast.LENGTH_SHORT).show();
		else {
			try {
				new Thread() {
					public void run() {
						SaveProductLinkWS saveProductLinkWS = new SaveProductLinkWS();
		                // This runs on the worker thread. linkUrl is captured at click time, while
		                // productId is read from the field when the thread runs.
		                String res = saveProductLinkWS.request(context, productId, linkUrl);

		                Message msg = new Message();
		                MsgWrapper.wrap(res, msg);
		                // The reply string is unpacked into msg by MsgWrapper, and postHandler
		                // reads what and the ERROR_500 entry from it.
		                postHandler.sendMessage(msg);
					}
				}.start();
			} catch (Exception ex) {
				// This catch covers only creating and starting the thread. Exceptions thrown
				// inside run() are not caught here.
				ex.printStackTrace();
			}
			
			// The dialog is shown after the thread starts, and postHandler cancels it when the
			// result arrives.
			loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
			loadingDialog.show();
		}
	}
}
