/*
 * Shows a menu of edit entries for one tourism product, identified by the product_id, group_id and
 * type_id intent extras. It also loads the product's about and caution texts in the background,
 * and lets the user cancel the product. onCreate starts PullThread, which calls pullData and posts
 * the wrapped response to respHandler. That handler cancels the loading dialog and, on success,
 * lets manageProduct store the two texts that the box21 and box22 entries later forward.
 * Cancelling goes through a confirm dialog and then remove, whose worker thread reports to
 * removeHandler.
 */
package com.ralravel.tourism;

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
import com.ralravel.farmer.MyTourismListActivity;
import com.ralravel.webservice.endpoint.tourism.ManageTourismDetailsWS;
import com.ralravel.webservice.endpoint.tourism.RemoveTourismWS;

public class EditTourismAddiInfoActivity extends ActivityBase {
	
	/**
	 * Holds this activity so that anonymous listeners and worker threads can pass the activity as
	 * a Context, because "this" inside them refers to the inner object.
	 */
	private final Context context = this;
	
	private RelativeLayout backBtnBoxView;
	private RelativeLayout box11View;
	private RelativeLayout box12View;
	private RelativeLayout box13View;
	private RelativeLayout box21View;
	private RelativeLayout box22View;
	
	private TextView removeItemView;
	
	/**
	 * Copied from the launching intent's extras and forwarded unchanged to the edit screens; they
	 * stay null if the intent carries none.
	 */
	private String productId;
	private String groupId;
	private String typeId;
			
	/**
	 * Built on the first tap of removeItem and reused for every later tap, so the listeners are
	 * attached only once.
	 */
	private CommonDialog removeConfirmDialogView;
	
	/**
	 * Set only by manageProduct after a successful load; until then they are null, and box21 or
	 * box22 forward null.
	 */
	private String productAbout;
	private String productCaution;
	
	/**
	 * respHandler receives the details load result and removeHandler the removal result; both are
	 * filled by MsgWrapper.wrap on a worker thread.
	 */
	private Handler respHandler;
	private Handler removeHandler;
	
	/**
	 * Reassigned each time a load or removal starts; whichever handler answers cancels the
	 * instance current at that moment.
	 */
	public Dialog loadingDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tourism_addi_info);
		
		Intent intent = getIntent();
		if(intent != null) {
			productId = intent.getStringExtra("product_id");
			groupId = intent.getStringExtra("group_id");
			typeId = intent.getStringExtra("type_id");
		}
				
		backBtnBoxView = (RelativeLayout)findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		
		box11View = (RelativeLayout)findViewById(R.id.box11);
		box11View.setOnClickListener(activityListener);
		
		box12View = (RelativeLayout) findViewById(R.id.box12);
		box12View.setOnClickListener(activityListener);
		
		box13View = (RelativeLayout)findViewById(R.id.box13);
		box13View.setOnClickListener(activityListener);
		
		box21View = (RelativeLayout)findViewById(R.id.box21);
		box21View.setOnClickListener(activityListener);
		
		box22View = (RelativeLayout)findViewById(R.id.box22);
		box22View.setOnClickListener(activityListener);
		
		removeItemView = (TextView)findViewById(R.id.removeItem);
		removeItemView.setOnClickListener(activityListener);
		
		// On success the bundle goes to manageProduct. Otherwise the first non-empty message wins,
		// in order: ERROR_404 text, then ERROR_500 text, then the generic connection text. Any
		// exception thrown here, including one from manageProduct, shows DATA_UNLOADED instead.
		respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();

					int res = msg.what;
					Bundle bundle = msg.getData();

					if (res == LesConst.YES) {
						manageProduct(bundle);
						
					} else {
						String errMsg404 = msg.getData().getString(LesConst.ERROR_404);
						if (!LesDealer.isNullOrEmpty(errMsg404)) {
							Toast.makeText(EditTourismAddiInfoActivity.this, errMsg404, Toast.LENGTH_SHORT).show();

						} else {
							String errMsg500 = msg.getData().getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errMsg500)) {
								Toast.makeText(EditTourismAddiInfoActivity.this, errMsg500, Toast.LENGTH_SHORT).show();

							} else {
								Toast.makeText(EditTourismAddiInfoActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
						}
					}

				} catch (Exception e) {
					Toast.makeText(EditTourismAddiInfoActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// On success it shows item_cancelled and opens MyTourismListActivity, without finishing
		// this activity. On failure a non-empty ERROR_500 shows the generic saving_failed text
		// rather than the server message, and an empty one shows the connection text.
		removeHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();

					int res = msg.what;
					if (res == LesConst.YES) {
						Toast.makeText(EditTourismAddiInfoActivity.this, getResources().getString(R.string.item_cancelled), Toast.LENGTH_SHORT).show();

						Intent myProductsActivity = new Intent(EditTourismAddiInfoActivity.this, MyTourismListActivity.class);
						startActivity(myProductsActivity);

					} else {
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(EditTourismAddiInfoActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(EditTourismAddiInfoActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e) {
					Toast.makeText(EditTourismAddiInfoActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// The request runs off the UI thread; respHandler cancels the dialog shown next when the
		// result arrives.
		new PullThread().start();

		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}
		
	/**
	 * The message is sent even when pullData swallowed an exception, so respHandler always gets a
	 * reply and can close the dialog.
	 */
	class PullThread extends Thread {
        @Override
        public void run() {
        	Message msg = new Message();
            pullData(msg);
            respHandler.sendMessage(msg);
        }
    }
	
	/**
	 * Asks ManageTourismDetailsWS for the details of productId and lets MsgWrapper fill msg; an
	 * exception is only printed, leaving msg as it was at that point.
	 */
	private void pullData(Message msg) {
		try {
			ManageTourismDetailsWS manageProductDetailsWS = new ManageTourismDetailsWS();
			String res = manageProductDetailsWS.request(context, productId);
			
			MsgWrapper.wrap(res, msg);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * A null or empty details value leaves both fields unchanged. For a value with parts "a", "b"
	 * and "c" joined by VALUE_SP, part 0 is ignored, "b" is decoded and trimmed into productAbout,
	 * and "c" into productCaution.
	 */
	private void manageProduct(Bundle bundle) {
		String itemInfo = bundle.getString("details");
        if (!LesDealer.isNullOrEmpty(itemInfo)) {
        	// fields are separated by VALUE_SP: index 1 holds the about text, index 2 the caution text
        	String[] itemInfoArr = itemInfo.split(LesConst.VALUE_SP);
        	
        	productAbout = LesDealer.decodeUTF8(itemInfoArr[1]).trim();
    		productCaution = LesDealer.decodeUTF8(itemInfoArr[2]).trim();
        }
	}
	
	/**
	 * Sends the removal request for productId on a new thread, then shows the DATA_SAVING dialog
	 * that removeHandler later cancels.
	 */
	private void remove() {
		try {
			new Thread() {
				public void run() {
					RemoveTourismWS removeProductWS = new RemoveTourismWS();
					String res = removeProductWS.request(context, productId);
					
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					removeHandler.sendMessage(msg);
				}
			}.start();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}
	
	/**
	 * One listener serves every clickable view and dispatches on the view id.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Back reopens CompleteTourismActivity with only product_id and finishes this screen;
			// the other entries leave it on the back stack.
			if(R.id.backBtnBox == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("product_id", productId);
				
				Intent completeProductActivity = new Intent(EditTourismAddiInfoActivity.this, CompleteTourismActivity.class);
				completeProductActivity.putExtras(extras);
				startActivity(completeProductActivity);
				
				EditTourismAddiInfoActivity.this.finish();
				
			} else if(R.id.box11 == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("product_id", productId);
				extras.putString("group_id", groupId);
				extras.putString("type_id", typeId);
				
				Intent editTourismTypeActivity = new Intent(EditTourismAddiInfoActivity.this, EditTourismTypeActivity.class);
				editTourismTypeActivity.putExtras(extras);
				startActivity(editTourismTypeActivity);
				
			} else if(R.id.box12 == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("group_id", groupId);
				extras.putString("product_id", productId);
				
				Intent editProductPropertyActivity = new Intent(EditTourismAddiInfoActivity.this, EditTourismPropertyActivity.class);
				editProductPropertyActivity.putExtras(extras);
				startActivity(editProductPropertyActivity);
				
			} else if(R.id.box13 == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("product_id", productId);
				extras.putString("group_id", groupId);
				extras.putString("type_id", typeId);
				
				Intent editTourismArticleListActivity = new Intent(EditTourismAddiInfoActivity.this, EditTourismArticleListActivity.class);
				editTourismArticleListActivity.putExtras(extras);
				startActivity(editTourismArticleListActivity);
				
			} else if(R.id.box21 == v.getId()) {
				// Along with the ids it forwards the loaded about text, which is null if the
				// details load has not succeeded.
				Bundle extras = new Bundle();
				extras.putString("type_id", typeId);
				extras.putString("group_id", groupId);
				extras.putString("product_id", productId);
				extras.putString("product_about", productAbout);
			
				Intent editProductAboutActivity = new Intent(EditTourismAddiInfoActivity.this, EditTourismAboutActivity.class);
				editProductAboutActivity.putExtras(extras);
				startActivity(editProductAboutActivity);
				
			} else if(R.id.box22 == v.getId()) {
				// Same as box21, but forwards the loaded caution text.
				Bundle extras = new Bundle();
				extras.putString("type_id", typeId);
				extras.putString("group_id", groupId);
				extras.putString("product_id", productId);
				extras.putString("product_caution", productCaution);
			
				Intent editProductCautionActivity = new Intent(EditTourismAddiInfoActivity.this, EditTourismCautionActivity.class);
				editProductCautionActivity.putExtras(extras);
				startActivity(editProductCautionActivity);
				
			} else if(R.id.removeItem == v.getId()) {
				// First tap only: sets the title, makes confirm close the dialog and then call
				// remove, and makes cancel just close it.
				if(removeConfirmDialogView == null) {
					View removeConfirmView = LayoutInflater.from(context).inflate(R.layout.confirm_del, null);
					removeConfirmDialogView = new CommonDialog(context, removeConfirmView);
					
					TextView pageTitleView = (TextView)removeConfirmDialogView.findViewById(R.id.pageTitle);
					pageTitleView.setText(getResources().getString(R.string.tourism_cancelling_confirm));
					
					TextView confirmBtnView = (TextView)removeConfirmDialogView.findViewById(R.id.delConfirm);
					confirmBtnView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							removeConfirmDialogView.cancel();
							
							remove();
						}
					});

					TextView cancelBtnView = (TextView)removeConfirmDialogView.findViewById(R.id.delCancel);
					cancelBtnView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							removeConfirmDialogView.cancel();
						}
					});
				}
				
				removeConfirmDialogView.show();
				
			}
		}
	};
}
