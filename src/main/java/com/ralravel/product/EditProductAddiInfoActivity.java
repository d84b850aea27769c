/*
 * Shows a product's additional-info menu. Each row opens a sub-editor activity with the product
 * and type ids, and a remove action deletes the product after a confirmation dialog. onCreate
 * reads the ids from the intent, starts PullThread to fetch the product details and shows a
 * loading dialog. respHandler closes that dialog and, on success, caches the description and
 * caution text for the About and Caution editors. remove() sends the delete on another thread, and
 * removeHandler reports the result and opens the product list. Both request paths share
 * loadingDialog: each background request creates and shows it, and the matching handler cancels
 * it.
 */
package com.ralravel.product;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.box.CommonDialog;
import com.ralravel.farmer.EditProductGroupBuyActivity;
import com.ralravel.farmer.MyProductsActivity;
import com.ralravel.webservice.endpoint.product.ManageProductDetailsWS;
import com.ralravel.webservice.endpoint.product.RemoveProductWS;

/**
 * 商品详情
 */
public class EditProductAddiInfoActivity extends ActivityBase {
	
	/**
	 * Final reference so PullThread, the remove thread and the confirmation dialog can use the
	 * activity as a context.
	 */
	private final Context context = this;
	
	/**
	 * Reassigned by each request, in onCreate for loading and in remove() for deleting. The
	 * handler for that request cancels it.
	 */
	public Dialog loadingDialog;
	
	/**
	 * Handles the delete result sent by the thread started in remove().
	 */
	private Handler removeHandler;
	
	/**
	 * Handles the details result sent by PullThread.
	 */
	private Handler respHandler;
	
	private String typeId;
	
	private String productId;
	
	/**
	 * Filled only by manageProduct after a successful load. If About or Caution is tapped before
	 * that, these are passed as null and the editor shows its hint.
	 */
	private String productAbout;
	private String productCaution;
	
	/**
	 * Taken from the intent and forwarded only to the sale-type editor.
	 */
	private String saleType;
	private String prepayPercent;
	
	//返回按钮
	private RelativeLayout backBtnBoxView;
	
	//商品相关
	private RelativeLayout box11View;
	
	//物品信息
	private RelativeLayout box12View;
	
	// 种养殖栏目
	private RelativeLayout box13View;

	//拼团信息
	private RelativeLayout box21View;
	
	//About
	private RelativeLayout box31View;
	
	//Caution
	private RelativeLayout box32View;
	
	/**
	 * Built on the first remove tap and reused for later taps.
	 */
	private CommonDialog removeConfirmDialogView;
	
	//取消商品
	private TextView removeItemView;
	
	//监听器
	private View.OnClickListener activityListener = new View.OnClickListener(){
		public void onClick(View v) {
			// Goes to CompleteProductActivity with only the product id and finishes this screen.
			// The sub-editor branches below leave it on the back stack.
			if(R.id.backBtnBox == v.getId()){
				//返回上一页
				Bundle bundle = new Bundle();
				bundle.putString("product_id", productId);
				Intent completeProductIntent = new Intent(EditProductAddiInfoActivity.this, CompleteProductActivity.class);
				completeProductIntent.putExtras(bundle);
				startActivity(completeProductIntent);
				EditProductAddiInfoActivity.this.finish();
			}else if(R.id.box11 == v.getId()){
				//商品相关
				Bundle bundle = new Bundle();
        		bundle.putString("type_id", typeId);
				bundle.putString("product_id", productId);
				bundle.putString("sale_type", saleType);
				bundle.putString("prepay_percent", prepayPercent);
				Intent saleTypeIntent = new Intent(EditProductAddiInfoActivity.this, EditProductSaleTypeActivity.class);
				saleTypeIntent.putExtras(bundle);
				startActivity(saleTypeIntent);
			}else if(R.id.box12 == v.getId()){
				//物品信息
				Bundle bundle = new Bundle();
        		bundle.putString("type_id", typeId);
				bundle.putString("product_id", productId);
				Intent propertyIntent = new Intent(EditProductAddiInfoActivity.this, EditProductPropertyActivity.class);
				propertyIntent.putExtras(bundle);
				startActivity(propertyIntent);
			}else if(R.id.box13 == v.getId()){
				// 种养殖栏目
				Bundle bundle = new Bundle();
        		bundle.putString("product_id", productId);
        		bundle.putString("type_id", typeId);
        		
				Intent articleTableCreateIntent = new Intent(EditProductAddiInfoActivity.this, EditProductArticleListActivity.class);
				articleTableCreateIntent.putExtras(bundle);                			
        		startActivity(articleTableCreateIntent);
			}else if(R.id.box21 == v.getId()){
				//拼团信息
				Bundle bundle = new Bundle();
				bundle.putString("product_id", productId);
				Intent groupBuyIntent = new Intent(EditProductAddiInfoActivity.this, EditProductGroupBuyActivity.class);
				groupBuyIntent.putExtras(bundle);
				startActivity(groupBuyIntent);
			}else if(R.id.box31 == v.getId()){
				//About
				Bundle bundle = new Bundle();
        		bundle.putString("type_id", typeId);
				bundle.putString("product_id", productId);
				// Passes the cached text so the description editor can prefill it.
				bundle.putString("product_about", productAbout);
				Intent storePaymentIntent = new Intent(EditProductAddiInfoActivity.this, EditProductAboutActivity.class);
				storePaymentIntent.putExtras(bundle);
				startActivity(storePaymentIntent);
			}else if(R.id.box32 == v.getId()){
				//Caution
				Bundle bundle = new Bundle();
        		bundle.putString("type_id", typeId);
				bundle.putString("product_id", productId);
				bundle.putString("product_caution", productCaution);
				Intent storePaymentIntent = new Intent(EditProductAddiInfoActivity.this, EditProductCautionActivity.class);
				storePaymentIntent.putExtras(bundle);
				startActivity(storePaymentIntent);
			}else if(R.id.removeItem == v.getId()){
        		//取消商品
        		if(removeConfirmDialogView == null){
    				LayoutInflater inflaterDl = LayoutInflater.from(context);
    				View removeConfirmView = inflaterDl.inflate(R.layout.confirm_del, null);
    				removeConfirmDialogView = new CommonDialog(context, removeConfirmView);
    				TextView pageTitleView = (TextView) removeConfirmDialogView.findViewById(R.id.pageTitle);
    				pageTitleView.setText(getResources().getString(R.string.product_cancelling_confirm));
    				
    				//确定按钮
    	            TextView confirmBtnView = (TextView) removeConfirmDialogView.findViewById(R.id.delConfirm);
    	            confirmBtnView.setOnClickListener(new View.OnClickListener() {
	            		public void onClick(View v) {
	            			// Closes the confirmation before remove() shows the loading dialog.
	            			removeConfirmDialogView.cancel();
	            			remove();
	            		}
	            	});
    				
    				//取消按钮
    				TextView cancelBtnView = (TextView) removeConfirmDialogView.findViewById(R.id.delCancel);
    				cancelBtnView.setOnClickListener(new View.OnClickListener() {
	            		public void onClick(View v) {
	            			removeConfirmDialogView.cancel();
	            		}
	            	});
    			}
        		removeConfirmDialogView.show();
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_edit_product_addi_info);
      
        Intent intent = getIntent();
        if (intent != null) {
            productId = intent.getStringExtra("product_id");
            typeId = intent.getStringExtra("type_id");
            saleType = intent.getStringExtra("sale_type");
            prepayPercent = intent.getStringExtra("prepay_percent");
        }
        
        backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);
        
        //商品相关
        box11View = (RelativeLayout) findViewById(R.id.box11);
    	box11View.setOnClickListener(activityListener);
    	
    	//物品信息
	    box12View = (RelativeLayout) findViewById(R.id.box12);
    	box12View.setOnClickListener(activityListener);
    	
    	// 种养殖栏目
    	box13View = (RelativeLayout) findViewById(R.id.box13);
        box13View.setOnClickListener(activityListener);
    	
        //拼团信息
        box21View = (RelativeLayout) findViewById(R.id.box21);
    	box21View.setOnClickListener(activityListener);
    	
    	//About
    	box31View = (RelativeLayout) findViewById(R.id.box31);
    	box31View.setOnClickListener(activityListener);
    	
    	//Caution
    	box32View = (RelativeLayout) findViewById(R.id.box32);
    	box32View.setOnClickListener(activityListener);
	    
    	//取消商品
        removeItemView = (TextView) findViewById(R.id.removeItem);
    	removeItemView.setOnClickListener(activityListener);
	    
    	// On failure, a non-empty 404 text is shown first, then a non-empty 500 text, both exactly
    	// as received. Only when both are empty is the connection message shown.
    	respHandler = new MessageHandler(){
    		public void handleMessage(Message msg) {
    			try{
    				// 关闭弹出窗
		        	loadingDialog.cancel();
					int result = msg.what;
					
					//解析返回数据
					Bundle data = msg.getData();
					
					//显示内容
					if(result == LesConst.YES){
						//处理信息数据
				    	manageProduct(data);                                   			
					}else{
						String connRcvDataErr404 = msg.getData().getString(LesConst.ERROR_404);
						if(!LesDealer.isNullOrEmpty(connRcvDataErr404)){
							//显示提示信息
							Toast.makeText(EditProductAddiInfoActivity.this, connRcvDataErr404, Toast.LENGTH_SHORT).show();
						}else{
							String connRcvDataErr500 = msg.getData().getString(LesConst.ERROR_500);
							if(!LesDealer.isNullOrEmpty(connRcvDataErr500)){
								//显示提示信息
								Toast.makeText(EditProductAddiInfoActivity.this, connRcvDataErr500, Toast.LENGTH_SHORT).show();
							}else{
								//显示提示信息
								Toast.makeText(EditProductAddiInfoActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
						}
					}
    			}catch(Exception e){
    				//显示提示信息
    				Toast.makeText(EditProductAddiInfoActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
    			}
    	}};
    	
    	// On success it toasts and opens the product list without finishing this screen. On
    	// failure it follows the same 500-versus-connection rule as the description editor.
    	removeHandler = new MessageHandler(){
    		public void handleMessage(Message msg) {
    			try{
    				//关闭弹出窗
		        	loadingDialog.cancel();
					int result = msg.what;
					if(result == LesConst.YES){
						//显示提示信息
						Toast.makeText(EditProductAddiInfoActivity.this, getResources().getString(R.string.item_cancelled), Toast.LENGTH_SHORT).show();
                		//返回商品列表
    	        		Intent myProdIntent = new Intent(EditProductAddiInfoActivity.this, MyProductsActivity.class);
    	        		startActivity(myProdIntent);
                	}else{
                		String connRcvDataErr500 = msg.getData().getString(LesConst.ERROR_500);
    					if(LesDealer.isNullOrEmpty(connRcvDataErr500)){
    						//显示提示信息
    						Toast.makeText(EditProductAddiInfoActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
    					}else{
    						//显示提示信息
    						Toast.makeText(EditProductAddiInfoActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
    					}
                	}
    			}catch(Exception e){
    				//显示提示信息
    				Toast.makeText(EditProductAddiInfoActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
    			}
    	}};
        
        // The thread starts before loadingDialog is assigned below, and respHandler cancels the
        // dialog when the result comes back.
        Thread pullThread = new PullThread();
        pullThread.start();  
        //显示加载窗
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}
	
	/**
	 * Always sends the message, even when pullData failed. In that case only the fields
	 * MsgWrapper.wrap managed to set are present.
	 */
	class PullThread extends Thread{
		public void run(){
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Exceptions are printed and swallowed, so the caller gets a partially filled or empty
	 * Message.
	 */
	private void pullData(Message msg){
		try {
			ManageProductDetailsWS manageProductDetailsWS = new ManageProductDetailsWS();
    		String json = manageProductDetailsWS.request(context, productId);
			
			// package msg
			MsgWrapper.wrap(json, msg);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
	}
	
	/**
	 * Splits the details on LesConst.VALUE_SP and ignores part 0. Part 1 becomes the description
	 * and part 2 the caution, each UTF-8 decoded and trimmed. For example, three parts "x", "y",
	 * "z" give description "y" and caution "z". An empty value leaves both fields unchanged.
	 */
	private void manageProduct(Bundle data){
		 //处理信息数据
		String productDetails = data.getString("details");
		String[] productDetailsArray = null;
		if(!LesDealer.isNullOrEmpty(productDetails)){
			// Fewer than three parts makes the index access throw, which respHandler catches and
			// reports as data not loaded.
			productDetailsArray = productDetails.split(LesConst.VALUE_SP);
			productAbout = LesDealer.decodeUTF8(productDetailsArray[1]).trim();
			productCaution = LesDealer.decodeUTF8(productDetailsArray[2]).trim();
        }
	}
	
	private void remove() {
    	try {
    		// The blocking delete request runs off the UI thread, and its result reaches the UI
    		// only through removeHandler.
    		new Thread(){ public void run() {
    			RemoveProductWS removeProductWS = new RemoveProductWS();
				String json = removeProductWS.request(context, productId);
				
				// package msg
				Message msg = new Message();
				MsgWrapper.wrap(json, msg);
				
				// send to handler
				removeHandler.sendMessage(msg);
			}}.start();
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	//显示加载窗
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}
}
