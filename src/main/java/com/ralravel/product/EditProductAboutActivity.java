/*
 * Edits a product's description text and saves it to the server. onCreate reads the product id,
 * type id and current text from the launching intent and wires the back, save and tip views to one
 * shared click listener. A text watcher hides the save button while the trimmed text is empty and
 * keeps a remaining-character counter up to date. save() runs the request on a background thread
 * and shows a loading dialog. The thread posts the wrapped result to postHandler, which closes the
 * dialog and either returns to the additional-info screen or shows an error toast.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.webservice.endpoint.product.SaveProductDetailWS;

/**
 * 商品详情
 */
public class EditProductAboutActivity extends ActivityBase {
	
	/**
	 * Kept as a final field so the anonymous worker thread in save() can pass the activity to the
	 * web service.
	 */
	private final Context context = this;
	
	// 弹出窗
	public Dialog loadingDialog;
	
	/**
	 * Receives the Message built by the save thread. It is created in onCreate, before any save
	 * can start.
	 */
	private Handler postHandler;
	
	private String productId;
	private String typeId;
	/**
	 * Used only to prefill the input. A null or empty value shows a hint instead.
	 */
	private String productAbout;
	
	//返回按钮
	private RelativeLayout backBtnBoxView;
	
	private Button saveBtnView;
	
	//提示
	private TextView wordsCounterView;
	
	//内容
	private EditText aboutInpView;
	
	//编辑提示
	private ImageView editTipView;
	
	//监听器
	private View.OnClickListener activityListener = new View.OnClickListener(){
		public void onClick(View v) {
			if(R.id.backBtnBox == v.getId()){
				// Opens the additional-info screen with only the two ids and does not finish this
				// activity. That screen reloads the description from the server in its own
				// onCreate.
				Bundle bundle = new Bundle();
				bundle.putString("product_id", productId);
				bundle.putString("type_id", typeId);
				Intent addiInfoIntent = new Intent(EditProductAboutActivity.this, EditProductAddiInfoActivity.class);
				addiInfoIntent.putExtras(bundle);
				startActivity(addiInfoIntent);
			}else if(R.id.saveBtn == v.getId()){
				save();
			}else if(R.id.editTip == v.getId()){

			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.activity_edit_product_about);
		
        // Any missing extra leaves its field null.
        Intent intent = getIntent();
        if (intent != null) {
            typeId = intent.getStringExtra("type_id");
            productId = intent.getStringExtra("product_id");
            productAbout = intent.getStringExtra("product_about");
        }
        
        backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);
        
        saveBtnView = (Button) findViewById(R.id.saveBtn);
    	saveBtnView.setOnClickListener(activityListener);
    	
        //字数统计
        wordsCounterView = (TextView) findViewById(R.id.wordsCounter);
        
        //内容
        aboutInpView = (EditText) findViewById(R.id.aboutInp);
        // Registered before the prefill below, so the setText call there already fires this
        // watcher and sets the button and counter for the initial text.
        aboutInpView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// Reads the whole field, trimmed, rather than the changed range, so leading and
            	// trailing spaces neither count nor enable saving.
            	String about = aboutInpView.getText().toString().trim();
            	
                boolean isEmpty = LesDealer.isNullOrEmpty(about);
            	if(isEmpty){
                	saveBtnView.setVisibility(View.GONE);
                }else{
                	saveBtnView.setVisibility(View.VISIBLE);
                }
            	
                // The limit is a string resource parsed to an int. With a limit of 500 and 120
                // trimmed characters, wordsLeft is 380, and that number replaces "@" in the tip.
                int maxDescLen = LesDealer.toIntValue(getResources().getString(R.string.max_desc_len));
            	int wordsLeft = maxDescLen - about.length();
            	wordsCounterView.setText(getResources().getString(R.string.edit_words_left_tip).replace("@", "" + wordsLeft));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // With no existing text, the watcher never fires here, so the counter and save button keep
        // their layout state until the user types.
        if(LesDealer.isNullOrEmpty(productAbout)){
        	aboutInpView.setHint(aboutInpView.getHint().toString().replace("@", LesDealer.getProductTypeIdText(typeId)));
        }else{
        	aboutInpView.setText(productAbout);
        }
        
        //编辑提示
        editTipView = (ImageView) findViewById(R.id.editTip);
        editTipView.setOnClickListener(activityListener);
        
        postHandler = new MessageHandler(){
				public void handleMessage(Message msg) {
					try{
						//关闭弹出窗
			        	loadingDialog.cancel();
	                    // what is set by MsgWrapper.wrap and compared with LesConst.YES to tell
	                    // success.
	                    int result = msg.what;
	                    if(result == LesConst.YES){
	                		//显示提示信息
	                		Toast.makeText(EditProductAboutActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
	                		//返回上一页
	                		Bundle bundle = new Bundle();
	        				bundle.putString("product_id", productId);
	        				bundle.putString("type_id", typeId);
	        				Intent addiInfoIntent = new Intent(EditProductAboutActivity.this, EditProductAddiInfoActivity.class);
	        				addiInfoIntent.putExtras(bundle);
	        				startActivity(addiInfoIntent);
	                	}else{
	                		// An empty ERROR_500 entry is treated as no server reply and gets the
	                		// connection message. Any other value gets the generic saving-failed
	                		// text.
	                		String connRcvDataErr500 = msg.getData().getString(LesConst.ERROR_500);
	    					if(LesDealer.isNullOrEmpty(connRcvDataErr500)){
	    						//显示提示信息
	    						Toast.makeText(EditProductAboutActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
	    					}else{
	    						//显示提示信息
	    						Toast.makeText(EditProductAboutActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
	    					}
	                	}
					}catch(Exception e){
						//显示提示信息
						Toast.makeText(EditProductAboutActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
					}
                }};
	}
	
	/**
	 * @Title: save
	 * @Description: saves the product description
	 * @return: void
	 */
	private void save() {
		final String about = aboutInpView.getText().toString().trim();
    	// Still checked here although the watcher hides the save button for empty text.
    	if(about.equals("")){
			//显示提示信息
    		Toast.makeText(this, this.getResources().getString(R.string.complete_about_this_prod_tip).replace("@", LesDealer.getProductTypeIdText(typeId)), Toast.LENGTH_SHORT).show();
    	}else{
    		try {
    			// The request blocks, so it runs off the UI thread, and the result reaches the UI
    			// only through postHandler.
    			new Thread(){ public void run() {
    				SaveProductDetailWS saveProductDetailWS = new SaveProductDetailWS();
    		    	String json = saveProductDetailWS.request(context, productId, LesConst.ABOUT_PRODUCT, about);
    				
    				// package msg
    				Message msg = new Message();
    				MsgWrapper.wrap(json, msg);
    				
    				// send to handler
    				postHandler.sendMessage(msg);
    			}}.start();
        	} catch (Exception ex) {
        		// Only covers creating and starting the thread. Exceptions inside run() are not
        		// caught here.
        		ex.printStackTrace();
        	}
        	//显示加载窗
    		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
    		loadingDialog.show();
    	}
	}
}
