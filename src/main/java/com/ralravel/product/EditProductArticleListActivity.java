/*
 * Lists a product's article links and lets the user open, add or remove them. onCreate reads
 * product_id and type_id, fills the hint text and starts PullThread behind a loading dialog.
 * respHandler passes the reply to fillArticles, which adds one numbered row per link. Each row,
 * and its remove box, is tagged with the link string, which serves as the key for opening the
 * editor, deleting and matching page-title results. A per-row worker thread reads the page title
 * and titleHandler swaps it in. Edit and save buttons toggle edit mode, which shows the per-row
 * actions. A confirmed removal goes through remove() and removeHandler, which drops the row and
 * renumbers the rest.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.box.CommonDialog;
import com.ralravel.util.UrlLinker;
import com.ralravel.webservice.endpoint.product.ManageProductLinksWS;
import com.ralravel.webservice.endpoint.product.RemoveProductLinkWS;

/**
 * 编辑文章列表
 */
public class EditProductArticleListActivity extends ActivityBase {
	/**
	 * Kept as a field so the anonymous threads and dialogs can use the activity.
	 */
	private final Context context = this; // 上下文
	
	private String typeId; // 类型编号
	private String productId; // 商品编号
	
	private RelativeLayout backBtnBoxView; // 返回按钮视图
	private TextView editTipView; // 编辑提示视图
	private Button editBtnView; // 编辑按钮视图
	private Button saveBtnView; // 保存按钮视图
	private LinearLayout articlesRowView; // 文章项行视图
	private TextView addArticleView; // 添加文章视图

	/**
	 * Each handler serves one kind of worker: the link list pull, deletion and page titles.
	 */
	private Handler respHandler;
	private Handler removeHandler;
	private Handler titleHandler;

	/** 加载中对话框 */
	public Dialog loadingDialog;
	/**
	 * A new dialog is built on every remove click, and the confirm button's listener captures that
	 * click's key.
	 */
	private CommonDialog removeConfirmDialogView; // 删除确认对话框视图
	
	/**
	 * 活动的监听器
	 * */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		/**
		 * 重载单击事件
		 * */
		public void onClick(View v) {
			// Back returns to EditProductAddiInfoActivity with the same ids.
			if (R.id.backBtnBox == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("product_id", productId);
				extras.putString("type_id", typeId);
				
				Intent editProductAddiInfoActivity = new Intent(EditProductArticleListActivity.this, EditProductAddiInfoActivity.class);
                editProductAddiInfoActivity.putExtras(extras);
				
				EditProductArticleListActivity.this.startActivity(editProductAddiInfoActivity);
			} else if (R.id.editBtn == v.getId()) {
				// Edit mode means the save button is visible and the edit button hidden;
				// addLinkRow checks the edit button being GONE to decide whether new rows show
				// their actions.
				saveBtnView.setVisibility(View.VISIBLE);
				editBtnView.setVisibility(View.GONE);
				
				// 输出操作
				int linkCount = articlesRowView.getChildCount();
				// Actions are shown on the rows present now; rows added later get the same state
				// from addLinkRow.
				for (int i = 0; i < linkCount; i ++) {
					articlesRowView.getChildAt(i).findViewById(R.id.linkActions).setVisibility(View.VISIBLE);
				}
			} else if (R.id.saveBtn == v.getId()) {
				editBtnView.setVisibility(View.VISIBLE);
				saveBtnView.setVisibility(View.GONE);
				
				// 收回操作
				int linkCount = articlesRowView.getChildCount();
				for (int i = 0; i < linkCount; i ++) {
					articlesRowView.getChildAt(i).findViewById(R.id.linkActions).setVisibility(View.GONE);
				}
			} else if (R.id.addArticle == v.getId()) { // 添加新文章
				Bundle extras = new Bundle();
				extras.putString("product_id", productId);
				extras.putString("type_id", typeId);
				
				Intent editProductArticleActivity = new Intent(EditProductArticleListActivity.this, EditProductArticleActivity.class);
                editProductArticleActivity.putExtras(extras);
				
				EditProductArticleListActivity.this.startActivity(editProductArticleActivity);
			} else if (R.id.linkItem == v.getId()) { // 编辑文章
				// The row's tag is the link set in addLinkRow, so the editor opens prefilled with
				// it.
				String link = (String) v.getTag();
				
				Bundle extras = new Bundle();
				extras.putString("product_id", productId);
				extras.putString("type_id", typeId);
				extras.putString("article_link", link);
				
				Intent editProductArticleActivity = new Intent(EditProductArticleListActivity.this, EditProductArticleActivity.class);
                editProductArticleActivity.putExtras(extras);
				
				EditProductArticleListActivity.this.startActivity(editProductArticleActivity);
			} else if (R.id.removeItemBox == v.getId()) {
				// The remove box carries the same link tag as its row. That link is the key sent
				// to the server and later used to find the row.
				final String key = (String) v.getTag();
				
				View removeConfirmView = LayoutInflater.from(context).inflate(R.layout.confirm_del, null);
		        
		        // 删除确认对话框
		        removeConfirmDialogView = new CommonDialog(context, removeConfirmView);
		        
		        TextView pageTitleView = (TextView)removeConfirmDialogView.findViewById(R.id.pageTitle);
		        pageTitleView.setText(getResources().getString(R.string.article_removing_confirm));
		        
		        TextView confirmBtnView = (TextView)removeConfirmDialogView.findViewById(R.id.delConfirm);
		        confirmBtnView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The dialog closes before the removal request starts.
						removeConfirmDialogView.cancel();
						
						// 移除
						remove(key);
					}
				});
		        TextView cancelBtnView = (TextView) removeConfirmDialogView.findViewById(R.id.delCancel);
		        cancelBtnView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						removeConfirmDialogView.cancel();
					}
				});
		        
		        removeConfirmDialogView.show();
			}
		}
	};
	
	/**
	 * The three handlers must be assigned before PullThread starts, because its run() posts to
	 * respHandler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_article_list);
		
		// 获得传过来的参数
		Intent intent = getIntent();
		if (intent != null) {
			productId = intent.getStringExtra("product_id");
			typeId = intent.getStringExtra("type_id");
		}
		
		// 返回按钮
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		
		// 编辑按钮
		editBtnView = (Button) findViewById(R.id.editBtn);
		editBtnView.setOnClickListener(activityListener);
		// 保存按钮
		saveBtnView = (Button) findViewById(R.id.saveBtn);
		saveBtnView.setOnClickListener(activityListener);
		
		// 编辑提示视图
		editTipView = (TextView) findViewById(R.id.editTip);
		// An "@" in the hint text is replaced with the product type names from getTypeIdText.
		String typeIdText = getTypeIdText();
		editTipView.setText(editTipView.getText().toString().replace("@", typeIdText));
		
		// 文章项行视图
		articlesRowView = (LinearLayout) findViewById(R.id.articlesRow);
		
		// 添加文章视图
		addArticleView = (TextView) findViewById(R.id.addArticle);
		addArticleView.setOnClickListener(activityListener);

		// 回复信息的句柄
		respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					// The loading dialog from onCreate is closed before the reply is read.
					loadingDialog.cancel();
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					if (res == LesConst.YES) { // 成功
						fillArticles(bundle);
					} else {
                    	// Error messages are checked in order: a 404 text is shown as is, then a
                    	// 500 text as is, and with neither the reply is treated as no connection.
                    	String errMsg404 = msg.getData().getString(LesConst.ERROR_404); // No Data
                    	if (!LesDealer.isNullOrEmpty(errMsg404)) {
                    		Toast.makeText(EditProductArticleListActivity.this, errMsg404, Toast.LENGTH_SHORT).show();
                    	}
                    	else {
                    		String errMsg500 = msg.getData().getString(LesConst.ERROR_500); // Error
                    		if (!LesDealer.isNullOrEmpty(errMsg500))
                    			Toast.makeText(EditProductArticleListActivity.this, errMsg500, Toast.LENGTH_SHORT).show();
                    		else // Connection not available
                    			Toast.makeText(EditProductArticleListActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                    	}
                   	}
				} catch (Exception e) {
					// Any exception while handling the reply shows the data-not-loaded toast.
					Toast.makeText(EditProductArticleListActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// 移除的句柄
		removeHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					
					int res = msg.what;
					if (res == LesConst.YES) {
						Toast.makeText(EditProductArticleListActivity.this, getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show();
						
						// The deleted link is read from the outer_link entry of the reply and used
						// to find the row by its tag.
						String id = msg.getData().getString("outer_link"); // key
						
						// 界面处理
						removeLinkRow(id);
					}
					else {
                    	String errMsg = msg.getData().getString(LesConst.ERROR_500);
                    	if (!LesDealer.isNullOrEmpty(errMsg)) // Error
                    		Toast.makeText(EditProductArticleListActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
                    	else { // Connection not available
                    		Toast.makeText(EditProductArticleListActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                    	}
                    }
				} catch (Exception e) {
					Toast.makeText(EditProductArticleListActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// 标题信息的句柄
		titleHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					Bundle bundle = msg.getData();
					// The link is always put in the message by getProductPageTitle, so the row can
					// be found even when no title was read.
					String link = bundle.getString("link"); // key
					
					int linkCount = articlesRowView.getChildCount();
					View linkRow = null;
					// The row is found by comparing each row's tag with the link, stopping at the
					// first match.
					for (int i = 0; i < linkCount; i ++) {
						View row = articlesRowView.getChildAt(i);
						String key = (String) row.getTag();
						
						if (link.equals(key)) {
							linkRow = row;
							break;
						}
					}
					
					int res = msg.what;
					// getProductPageTitle sets what to YES only when a non-empty title was read.
					// Otherwise the row keeps the link text.
					if (res == LesConst.YES) {
						String title = bundle.getString("title");
						if (linkRow != null) {
	        				TextView linkValueView = (TextView) linkRow.findViewById(R.id.linkValue);
							linkValueView.setText(title);
						}
					} else {
						if (linkRow != null) {
	        				TextView linkValueView = (TextView) linkRow.findViewById(R.id.linkValue);
							linkValueView.setText(link);
						}
					}
				} catch (Exception e) {
					// A failure while updating a row's title shows the data-not-loaded toast.
					Toast.makeText(EditProductArticleListActivity.this, getResources().getString(R.string.data_unloaded), Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// The pull starts only after the handlers above exist, and respHandler closes the dialog
		// created next.
		new PullThread().start(); // 拉取数据
		
		// 加载中等待框
		loadingDialog = this.createLoadingDialog(context, LesConst.DATA_LOADING);  
		loadingDialog.show();
	}
	
	// 拉数据
	private void pullData(Message msg) {
		// If the request or unwrapping throws, msg is sent to respHandler as far as it was filled.
		try {
			ManageProductLinksWS manageProductLinksWS = new ManageProductLinksWS();
            String res = manageProductLinksWS.request(context, productId);

            MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// 填充文章
	private void fillArticles(Bundle bundle) {
		// The links arrive as one string joined by OBJECT_SP. Each piece is UTF-8 decoded and
		// trimmed, then becomes a row whose number is its position; for example, two pieces give
		// rows numbered 1、 and 2、.
		String links = bundle.getString("outer_links");
		if (!LesDealer.isNullOrEmpty(links)) {
			// An empty or missing list leaves the edit button and hint untouched.
			editBtnView.setVisibility(View.VISIBLE);

			String[] linksArr = links.split(LesConst.OBJECT_SP);
			for (int i = 0; i < linksArr.length; i ++) {
				String link = linksArr[i];
				link = LesDealer.decodeUTF8(link).trim();
				
				addLinkRow(link, i);
			}
		}
	}
	
	/**
	 * 添加链接行
	 * 
	 * */
	private void addLinkRow(String link, int index) {
		// The hint is hidden as soon as any row exists.
		editTipView.setVisibility(View.GONE);
		
		// The edit button is shown only when neither mode button is visible, so rows added in edit
		// mode leave the save button in place.
		if (editBtnView.getVisibility() == View.GONE && 
				saveBtnView.getVisibility() == View.GONE)
			editBtnView.setVisibility(View.VISIBLE);
		
		View linkBoxView = LayoutInflater.from(context).inflate(R.layout.outer_link_item, null);
		// The link itself is the row's key, matched later by titleHandler and removeLinkRow.
		linkBoxView.setTag(link); // key
		linkBoxView.setOnClickListener(activityListener); // 关联事件
		
		TextView linkKeyView = (TextView) linkBoxView.findViewById(R.id.linkKey);
		// The shown number is the 1-based index followed by "、", so index 0 shows "1、".
		linkKeyView.setText(new StringBuilder().append(index + 1).append("、").toString());
		
		// 获得页面标题
		TextView linkValueView = (TextView) linkBoxView.findViewById(R.id.linkValue);
		linkValueView.setText(link);
		// The raw link stays visible until the title thread reports back through titleHandler.
		getProductPageTitle(link);
		
		// 链接
		linkValueView.setTag(link);
		
		// 链接操作
		LinearLayout linkActionsView = (LinearLayout) linkBoxView.findViewById(R.id.linkActions);
		
		// 处于编辑模式时显示操作
		if (editBtnView.getVisibility() == View.GONE)
			linkActionsView.setVisibility(View.VISIBLE);
		
		// 删除条目按钮
		RelativeLayout removeItemBoxView = (RelativeLayout) linkBoxView.findViewById(R.id.removeItemBox);
		removeItemBoxView.setTag(link); // key
		removeItemBoxView.setOnClickListener(activityListener); // 关联事件
		
		// fillArticles passes 0, 1, 2… in order, so each row is inserted at the end.
		articlesRowView.addView(linkBoxView, index);
	}
	
	/**
	 * 移除链接行
	 * 
	 * */
	private void removeLinkRow(String id) {
		// -1 means no row's tag matched the removed link.
		int removeIndex = -1; // 移除的序号
		
		int linkCount = articlesRowView.getChildCount();
		for (int i = 0; i < linkCount; i ++) {
			String key = (String) articlesRowView.getChildAt(i).getTag();
			
			if (id.equals(key)) {
				removeIndex = i;
				break;
			}
		}
		
		// If nothing matched, no row is removed, but the remaining rows are still counted and
		// renumbered.
		if (removeIndex >= 0)
			articlesRowView.removeViewAt(removeIndex);
		
		linkCount = articlesRowView.getChildCount();
		
		// When the last row goes, the hint returns and both buttons hide, which also leaves edit
		// mode.
		if (linkCount <= 0) {
			editTipView.setVisibility(View.VISIBLE);
			
			saveBtnView.setVisibility(View.GONE);
			editBtnView.setVisibility(View.GONE);
		} else { // 顺序号排序
			// Numbers are rewritten from the new order; removing the second of three rows makes
			// the old third row show "2、".
			for (int i = 0; i < linkCount; i ++) {
				TextView linkKeyView = (TextView) articlesRowView.getChildAt(i).findViewById(R.id.linkKey);
				linkKeyView.setText(new StringBuilder().append(i + 1).append("、").toString());
			}
		}
	}
	
	/**
	 * 提取获得产品类型名称
	 *
	 * @return 产品类型名称
	 */
	private String getTypeIdText(){
		// type_id may hold several ids joined by OBJECT_SP. Each id is mapped to its name and the
		// names are joined with "/" and no trailing separator, so three ids give "A/B/C".
		StringBuffer typeIdBuf  = new StringBuffer();
		String[] typeIdArr = typeId.split(LesConst.OBJECT_SP);
		for (int i= 0; i < typeIdArr.length; i ++){
			String typeIdText =  LesDealer.getProductTypeIdText(typeIdArr[i]) ;
			typeIdBuf.append(typeIdText);
			if (i !=  typeIdArr.length - 1)
			typeIdBuf.append("/");
		}
		
		return typeIdBuf.toString();
	}
	
	/**
	 * Runs pullData off the UI thread and hands the filled message to respHandler.
	 */
	class PullThread extends Thread {
		public void run() {
			Message msg = new Message();
			pullData(msg);
			
			respHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 移除
	 */
	private void remove(final String key) {
		try {
			new Thread() {
				public void run() {
					RemoveProductLinkWS removeProductLinkWS = new RemoveProductLinkWS();
	                // The key is the row's link string; productId is read from the field when the
	                // thread runs.
	                String res = removeProductLinkWS.request(context, productId, key);

	                Message msg = new Message();
	                MsgWrapper.wrap(res, msg);
	                removeHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			// This catch covers only creating and starting the thread, not failures inside run().
			ex.printStackTrace();
		}
		
		// The saving dialog is shown after the thread starts, and removeHandler closes it.
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}
	
	// 获得产品页面标题
	private void getProductPageTitle(final String url) {
		// One thread is started per row. Its result is matched back to the row by the link string.
		try {
			new Thread() {
				public void run() {
					// The page is read on this worker thread rather than the UI thread.
					String pageTitle = UrlLinker.readUrlPageTitle(url);
					Message msg = new Message();
					Bundle bundle = msg.getData();
					bundle.putString("link", url); // key
					if (!LesDealer.isNullOrEmpty(pageTitle)) {
						msg.what = LesConst.YES;
						bundle.putString("title", pageTitle);
					}
					
					titleHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
