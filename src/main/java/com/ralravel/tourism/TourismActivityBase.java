/*
 * Offers subclasses a share panel for one tourism item, sending its title, description, image URL
 * and a link built as LesConst.WEBSITE_ROOT + "tourism/" + itemId to WeChat, Weibo, QQ, an email
 * screen or the clipboard. Subclasses fill the protected itemId, title, imageUrl and description
 * fields and then call shareProduct, which shows the panel only to logged-in users. WeChat and
 * Weibo sends first download a thumbnail, so they run on the shared executorService, which
 * onDestroy stops. addSharedProduct posts a share record on its own thread and delivers the reply
 * to sharedHandler, which exists only after onCreate has run.
 */
package com.ralravel.tourism;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.ShareProductByEmailActivity;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.box.CommonDialog;
import com.ralravel.util.ImageUtil;
import com.ralravel.webservice.endpoint.profile.AddSharedProductWS;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TourismActivityBase extends ActivityBase{
	/**
	 * Last path segment of every share link; with the empty default the link ends in "tourism/".
	 */
	protected String itemId = "";
	protected String title = "";
	protected String imageUrl = "";
	protected String description = "";
	protected String sharedProductId = "";
	
	private final Context context = this;
	protected FullScreenDialog shareDialogView;
	protected CommonDialog shareToWeixinDialogView;
	/**
	 * Ten-thread pool for the thumbnail-downloading share jobs; after shutdownNow in onDestroy,
	 * any further submit throws RejectedExecutionException.
	 */
	protected ExecutorService executorService = Executors.newFixedThreadPool(10); 
	protected Handler sharedHandler;
	//QQ分享需要
	protected int mExtarFlag = 0x00;
	/**
	 * Passed to QQ as SHARE_TO_QQ_KEY_TYPE and also read in the cancel callback, which stays
	 * silent for image shares.
	 */
	protected int shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
	protected String mAppid = "YOUR_QQ_APP_ID";
	/**
	 * Created lazily by doShareToQQ on the first QQ share and reused afterwards, together with
	 * mQQShare.
	 */
	protected QQAuth mQQAuth;
	protected QQShare mQQShare = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // Receives the wrapped web-service reply from addSharedProduct on the handler's thread;
        // any exception while reading it is swallowed.
        sharedHandler = new MessageHandler() {
	        public void handleMessage(Message msg) { 
	        	try{
	        		int res = msg.what;
	        		if(res == LesConst.YES){
	        			
	        		} 	            	
	            } catch (Exception e){
	            } 	            
	        }
		};
		
    }

    @Override
    protected void onDestroy() {
        // Interrupts running share jobs and drops queued ones, so thumbnail downloads stop working
        // for a finished activity.
        executorService.shutdownNow();
        super.onDestroy();
    }
	
	protected void shareProduct(){
		// Logged-out users get the login window and no panel.
		if(AppConst.userState.isLoggedIn()){
			View shareProductPopupView = LayoutInflater.from(context).inflate(R.layout.product_share_panel, null);
			// A new panel dialog is built on every call, so its listeners always capture the
			// current field values when clicked.
			shareDialogView = new FullScreenDialog(context, shareProductPopupView);
		  	
			Window window = shareDialogView.getWindow();
	    	
			// FILL stretches the dialog window over the whole screen.
			window.setGravity(Gravity.FILL);
			
			Button weixinBtnView = (Button)shareProductPopupView.findViewById(R.id.weixinBtn);
			weixinBtnView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					// Without the WeChat app installed, only a toast is shown.
					if(wxApi.isWXAppInstalled()){						
						// The WeChat chat/moments chooser is built once and reused; its listeners
						// cancel whatever panel shareDialogView holds at click time.
						if(shareToWeixinDialogView == null){
							View shareToWeixinView = LayoutInflater.from(context).inflate(R.layout.share_to_weixin, null);
							shareToWeixinDialogView = new CommonDialog(context,shareToWeixinView);
						  	
							TextView msgActionView = (TextView)shareToWeixinDialogView.findViewById(R.id.msgAction);
							msgActionView.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v){
									shareToWeixinDialogView.cancel();
									shareDialogView.cancel();
									// 0 selects the chat-session scene in wechatShare.
									wechatShare(0);
								}
							});
							
							TextView circleActionView = (TextView)shareToWeixinDialogView.findViewById(R.id.circleAction);
							circleActionView.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v){
									shareToWeixinDialogView.cancel();
									shareDialogView.cancel();
									// Any non-zero flag selects the moments timeline in
									// wechatShare.
									wechatShare(1);
								}
							});
							
							TextView cancelActionView = (TextView)shareToWeixinDialogView.findViewById(R.id.cancelAction);
							cancelActionView.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v){ 
									shareToWeixinDialogView.cancel();
								}
							});
						}
						shareToWeixinDialogView.show();
					}else{
						Toast.makeText(TourismActivityBase.this, R.string.weixin_not_installed, Toast.LENGTH_SHORT).show();
					} 
				}
			});
			
			Button weiboBtnView = (Button)shareProductPopupView.findViewById(R.id.weiboBtn);
			weiboBtnView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){  
					shareDialogView.dismiss();
					// Nothing is sent when imageUrl is null or empty.
					setWebpageObj();
				}
			});
			
			Button qqBtnView = (Button)shareProductPopupView.findViewById(R.id.qqBtn);
			qqBtnView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){ 
					shareDialogView.dismiss();
					Bundle params = new Bundle();	
		            // Same link format as the WeChat, Weibo and clipboard paths.
		            String targetUrl = LesConst.WEBSITE_ROOT + "tourism/" + itemId;
		           
		            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
		            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
		            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
		            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
					params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getResources().getString(R.string.app_name));
					params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType);
					params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag);
					doShareToQQ(params);
				}
			});
			
			Button emailBtnView = (Button)shareProductPopupView.findViewById(R.id.emailBtn);
			emailBtnView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){ 
					shareDialogView.dismiss();
					Bundle extras = new Bundle();			
	        		// The email screen gets the item id and title with an empty text body.
	        		extras.putString("product_id", itemId);
	        		extras.putString("title", title);
	        		extras.putString("text", "");
					
					Intent shareProductByEmailActivity = new Intent(TourismActivityBase.this, ShareProductByEmailActivity.class);			
					shareProductByEmailActivity.putExtras(extras);					
					startActivity(shareProductByEmailActivity);
				}
			});
			
			Button copyLinkBtnView = (Button)shareProductPopupView.findViewById(R.id.copyLinkBtn);
			copyLinkBtnView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){ 
					shareDialogView.dismiss();
					String url = LesConst.WEBSITE_ROOT + "tourism/" + itemId;					
					 
					// Uses the older android.text ClipboardManager, which copies the link as plain
					// text.
					ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					clipboard.setText(url);
					  
					Toast.makeText(TourismActivityBase.this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
				}
			});
			
			ImageView closeBtnView = (ImageView)shareProductPopupView.findViewById(R.id.closeBtn);
			closeBtnView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					shareDialogView.cancel();
				}
			});
						
			shareDialogView.show();
		}else{
			popupLoginWindow();
		} 
	}
	
	protected void addSharedProduct(){
		// Runs on a plain thread, not the pool; if the request throws, the error is only printed
		// and sharedHandler receives no message.
		new Thread(){
			public void run(){
				try{
					AddSharedProductWS addSharedProductWS = new AddSharedProductWS();
        			String res = addSharedProductWS.request(context, itemId, sharedProductId, LesConst.ITEM_TYPE_BIZ_PRODUCT);            			
        			
    				Message msg = new Message();
    				MsgWrapper.wrap(res, msg);
    				
    				sharedHandler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
    }
	
	protected void wechatShare(final int flag){
    	// With a null or empty imageUrl, the whole WeChat share is skipped silently.
    	if(!LesDealer.isNullOrEmpty(imageUrl)){
	  		executorService.submit(new Runnable () {  
	            public void run() {  
	           	 	try{
	    	       		WXWebpageObject webpage = new WXWebpageObject();
	    	       		webpage.webpageUrl = LesConst.WEBSITE_ROOT + "tourism/" + itemId;
	    	       		WXMediaMessage msg = new WXMediaMessage(webpage);
	    	       		msg.title = title;
	    	       	
	    	       		msg.description = description;
	    	       			    	       	
	    	        	// The thumbnail is fetched on the pool thread; a failed download or a
	    	        	// non-BitmapDrawable result throws, and the catch below drops the share.
	    	        	Bitmap thumb = ((BitmapDrawable)ImageUtil.loadImageFromUrl(imageUrl)).getBitmap();
	    	       		msg.setThumbImage(thumb);
	    	        	
	    	       		SendMessageToWX.Req req = new SendMessageToWX.Req();
	    	       		// The current time in milliseconds, as a string, tags this request.
	    	       		req.transaction = String.valueOf(System.currentTimeMillis());
	    	       		req.message = msg;
	    	       		// flag 0 gives WXSceneSession; any other value, e.g. 1, gives
	    	       		// WXSceneTimeline.
	    	       		req.scene = (flag == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
	    	       		wxApi.sendReq(req);
	    	       	} catch (Exception ex) {
	    	       		ex.printStackTrace();
	    	       	}  
	            } 
	        });
    	}
	}
	
	protected TextObject getTextObj(){
		TextObject textObject = new TextObject();
        // Builds the plain-text post: fixed prefix, title, a space, then the item link.
        textObject.text = "Pntar旅游分享：" + title + " " + LesConst.WEBSITE_ROOT + "tourism/" + itemId;
        return textObject;
	}
	
	protected void setWebpageObj(){
		// As with WeChat, no Weibo request is made without an image URL.
		if(!LesDealer.isNullOrEmpty(imageUrl)){
			executorService.submit(new Runnable(){
				public void run(){
					try{
						WeiboMessage weiboMessage = new WeiboMessage();
						weiboMessage.mediaObject = getTextObj();
							
						WebpageObject mediaObject = new WebpageObject();
						// A fresh GUID identifies this web-page object in the request.
						mediaObject.identify = Utility.generateGUID();
						mediaObject.title = title;
						mediaObject.description = description;
							
						Bitmap thumb = ((BitmapDrawable)ImageUtil.loadImageFromUrl(imageUrl)).getBitmap();
						mediaObject.setThumbImage(thumb);
			    		
						mediaObject.actionUrl = LesConst.WEBSITE_ROOT + "tourism/" + itemId;
						// Example: title "Lake" and description "Day trip" give the default text
						// "Lake Day trip".
						mediaObject.defaultText = title + " " + description;
			    		
			    		weiboMessage.mediaObject = mediaObject;
						SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
						request.transaction = String.valueOf(System.currentTimeMillis());
						request.message = weiboMessage;

						mWeiboShareAPI.sendRequest(TourismActivityBase.this, request);
					} catch (Exception ex) {
						ex.printStackTrace();
					} 
				}
			});
		}
	}
	
	protected void doShareToQQ(final Bundle params){
		// QQAuth and QQShare are created once from mAppid and the application context, then reused
		// for later shares.
		if (mQQShare == null) {
			if (mQQAuth == null) {
				mQQAuth = QQAuth.createInstance(mAppid, getApplicationContext());
			}
			mQQShare = new QQShare(context, mQQAuth.getQQToken());
		}
		// shareToQQ runs on a new thread; its listener reports cancel, success or failure as short
		// toasts.
		new Thread(new Runnable() {
			public void run() {
		    	mQQShare.shareToQQ(TourismActivityBase.this, params, new IUiListener() {
            		public void onCancel() {
            			if (shareType != QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
            				Toast.makeText(TourismActivityBase.this, "你已取消QQ分享", Toast.LENGTH_SHORT).show();
            			}                  
            		}
            		public void onComplete(Object response) {
            			Toast.makeText(TourismActivityBase.this, "已分享", Toast.LENGTH_SHORT).show();
            		}
            		public void onError(UiError e) {
            			Toast.makeText(TourismActivityBase.this, "分享失败", Toast.LENGTH_SHORT).show();
            		}  
            	});
			}
		}).start();
	}
}
