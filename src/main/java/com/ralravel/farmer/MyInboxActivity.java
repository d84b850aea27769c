/*
 * Shows the user's messages in a paged list, with two tabs for the two message directions, and
 * lets the user answer or skip each message. Each network call runs on its own thread, wraps the
 * reply into a Message and posts it to one of four handlers, which then update the views.
 * respHandler takes first pages, moreResultsHandler takes appended pages, and answerHandler and
 * skipHandler take the results of writes. onScroll tracks the last visible row, and stopping on
 * the footer asks for the next page, guarded by the loading and hasMore flags. Switching tabs
 * changes messageType and restarts paging from offset zero.
 */
package com.ralravel.farmer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.MainActivity;
import com.ralravel.R;
import com.ralravel.activity.base.ListActivityBase;
import com.ralravel.adapter.MsgListAdapter;
import com.ralravel.adapter.holder.MsgListHolder;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.webservice.endpoint.profile.MyMsgsWS;
import com.ralravel.webservice.endpoint.profile.SendMsgWS;
import com.ralravel.webservice.endpoint.profile.SkipMsgWS;

public class MyInboxActivity extends ListActivityBase implements AbsListView.OnScrollListener {
	
	private final Context context = this;
	
	public Dialog loadingDialog;
	private MsgListAdapter adapter;
	private Handler respHandler;
	private Handler moreResultsHandler;
	private Handler answerHandler;
	private Handler skipHandler;
	private FullScreenDialog answerMsgDialogView;
	/**
	 * Message direction sent with each fetch and used to pick the empty view; it is kept as text
	 * and compared after LesDealer.toIntValue.
	 */
	private String messageType = LesConst.USER_TO_BIZ + "";
	
	/**
	 * Total result count taken from the first-page reply; loadMore stops once the next offset
	 * reaches it.
	 */
	private int itemCount = 0;
	/**
	 * Turns false when a page comes back shorter than LesConst.DEFAULT_LIST_SIZE, which marks it
	 * as the last page.
	 */
	private boolean hasMore = true;
	/**
	 * True while a next-page request is in flight, so repeated idle scroll events do not start
	 * duplicate requests.
	 */
	private boolean loading = false;
	/**
	 * Written by onScroll and read by onScrollStateChanged to detect the footer, and by
	 * readResults to restore the scroll position.
	 */
	private int visibleLastIndex = 0; // visible Last Index
	private int visibleItemCount;// visible Data Count
	private View loadMoreView;
	
	private ImageView refreshBtnView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private LinearLayout resultListBoxView;
	private ListView listViewView;
	private RelativeLayout closeBtnBoxView;
	private Button tab1BtnView;
	private Button tab2BtnView;
	private FrameLayout emptyItems1View;
	private FrameLayout emptyItems2View;
	private Button loginView;
	private Button exploreView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_inbox);
		
		closeBtnBoxView = (RelativeLayout) findViewById(R.id.closeBtnBox);
		closeBtnBoxView.setOnClickListener(activityListener);
		
		tab1BtnView = (Button) findViewById(R.id.tab1Btn);
		tab1BtnView.setOnClickListener(activityListener);
		
		tab2BtnView = (Button) findViewById(R.id.tab2Btn);	
		tab2BtnView.setOnClickListener(activityListener);
		
		emptyItems1View = (FrameLayout) findViewById(R.id.emptyItems1);	
		emptyItems2View = (FrameLayout) findViewById(R.id.emptyItems2);
		
		loginView = (Button) findViewById(R.id.login);	
		loginView.setOnClickListener(activityListener);
		
		exploreView = (Button) findViewById(R.id.explore);	
		exploreView.setOnClickListener(activityListener);
		
		// A logged-in user sees explore instead of login; readInitialResults makes the same swap
		// when a reply carries a LOGGED_IN value.
		if(AppConst.userState.isLoggedIn()) {
			loginView.setVisibility(View.GONE);
			exploreView.setVisibility(View.VISIBLE);
		}
		
		resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);
		
		listViewView = this.getListView();
		
		// Spinner footer; readInitialResults attaches it only when there is more than one page,
		// and it is shown and hidden around each next-page request.
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		loadMoreView.findViewById(R.id.loadingImg).startAnimation(	hyperspaceJumpAnimation);
		listViewView.setOnScrollListener(this);
		
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		
		// All four handlers test a failed reply in the same order. A non-empty LOGGED_IN value
		// opens the login popup; otherwise a non-empty ERROR_500 text is toasted; otherwise the
		// failure counts as no connection. Here and in moreResultsHandler, a lost connection hides
		// both empty views and shows the failure box, while an exception while reading the reply
		// shows the data-unloaded text instead.
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						readInitialResults(bundle);
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (LesDealer.isNullOrEmpty(loginMsg)) {
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if(!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(MyInboxActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							}
							else {
								loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
								loadFailedBoxView.setVisibility(View.VISIBLE);
								emptyItems1View.setVisibility(View.GONE);
								emptyItems2View.setVisibility(View.GONE);
							}
						} else {
							popupLoginWindow();
						} 
					}
				} catch(Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
					emptyItems1View.setVisibility(View.GONE);
					emptyItems2View.setVisibility(View.GONE);
				}
			}
		};
		
		moreResultsHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Hides the footer and clears loading before checking the result, so a failed
					// page can be asked for again on the next idle stop at the footer.
					loadMoreView.setVisibility(View.GONE);
					loading = false;
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						readResults(bundle);
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (LesDealer.isNullOrEmpty(loginMsg)) {
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if(!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(MyInboxActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							}
							else {
								loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
								loadFailedBoxView.setVisibility(View.VISIBLE);
								emptyItems1View.setVisibility(View.GONE);
								emptyItems2View.setVisibility(View.GONE);
							}
						} else {
							popupLoginWindow();
						}
					}
				} catch(Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
					emptyItems1View.setVisibility(View.GONE);
					emptyItems2View.setVisibility(View.GONE);
				}
			}
		};
		
		answerHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// The answer dialog closes only on success, so on failure the typed text
						// is still there for another try.
						answerMsgDialogView.cancel();		
						
						Toast.makeText(MyInboxActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show(); 
						String msgId = bundle.getString("msg_id");
						doAnsweredActions(msgId);		
					}
					else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if(LesDealer.isNullOrEmpty(loginMsg)) {
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if(!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(MyInboxActivity.this, errMsg, Toast.LENGTH_SHORT).show();	
							}
							else {
								Toast.makeText(MyInboxActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();				    		
							}
						}
						else {
							popupLoginWindow();
						}
					}
				} catch(Exception e) {
					Toast.makeText(MyInboxActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		skipHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						Toast.makeText(MyInboxActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show(); 
						String msgId = bundle.getString("msg_id");
						// A skipped message leaves the list the same way an answered one does.
						doAnsweredActions(msgId);		
					}
					else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if(LesDealer.isNullOrEmpty(loginMsg)) {
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if(!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(MyInboxActivity.this, errMsg, Toast.LENGTH_SHORT).show();	
							}
							else {
								Toast.makeText(MyInboxActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();				    		
							}
						}
						else {
							popupLoginWindow();
						}
					}
				} catch(Exception e) {
					Toast.makeText(MyInboxActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// The fetch thread starts before loadingDialog is assigned; the dialog is shown right
		// after, and respHandler cancels it when the reply arrives.
		new PullThread().start();
		loadingDialog = this.createLoadingDialog(this.context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}
	
	/**
	 * Runs on a worker thread. It asks for pageSize items of the current messageType from offset
	 * start, and MsgWrapper fills in the message's what and data. Exceptions are only printed; the
	 * caller still sends msg with whatever it holds.
	 */
	private void pullData(Message msg, int start) {
		try {
			MyMsgsWS myMsgsWS = new MyMsgsWS();
			String res = myMsgsWS.request(this.context, messageType, start, pageSize);
						
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	class PullThread extends Thread {
		@Override
        public void run() {
			Message msg = new Message();
			pullData(msg, 0);
			
			respHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Resets the paging flags so the new tab starts like a first load. It then fetches offset 0
	 * through respHandler, which rebuilds the adapter instead of appending to it.
	 */
	private void repullData() {
		hasMore = true;
		loading = false;
		new Thread() {
			@Override
            public void run() {
				Message msg = new Message();
				pullData(msg, 0);
				
				respHandler.sendMessage(msg); 
			}
		}.start();
		
		loadingDialog = this.createLoadingDialog(this.context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}
	
	private void readInitialResults(Bundle bundle) {
		String loginMsg = bundle.getString(LesConst.LOGGED_IN);
		itemCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
		
		// For example, a count of 25 with a pageSize of 10 adds the footer. The footer-count check
		// keeps repeated first loads, such as tab switches, from stacking a second footer.
		if(itemCount > pageSize && listViewView.getFooterViewsCount() == 0) {
			listViewView.addFooterView(loadMoreView);
		}
		
		String itemsSet = bundle.getString(AppConst.RESULT_LIST);
		if (!LesDealer.isNullOrEmpty(itemsSet)) {
			emptyItems1View.setVisibility(View.GONE);
			emptyItems2View.setVisibility(View.GONE);
			resultListBoxView.setVisibility(View.VISIBLE);
			listViewView.setVisibility(View.VISIBLE);
			loadFailedBoxView.setVisibility(View.GONE);
			
			// Builds a new adapter from this page, so a tab switch drops the previous tab's rows.
			initAdapter(itemsSet);			
			adapter.notifyDataSetChanged();
	    	this.setListAdapter(adapter);
		}
		else {
			// The empty state depends on the tab: USER_TO_BIZ shows emptyItems2, and any other
			// type shows emptyItems1.
			if(LesDealer.toIntValue(messageType) == LesConst.USER_TO_BIZ) {
				emptyItems1View.setVisibility(View.GONE);
				emptyItems2View.setVisibility(View.VISIBLE);
			}
			else {
				emptyItems1View.setVisibility(View.VISIBLE);
				emptyItems2View.setVisibility(View.GONE);
			}
			resultListBoxView.setVisibility(View.GONE);
			loadFailedBoxView.setVisibility(View.GONE);
		}
		if (!LesDealer.isNullOrEmpty(loginMsg)) {
			loginView.setVisibility(View.GONE);
			exploreView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Items in the reply are joined by LesConst.OBJECT_SP; a null string hands a null array to the
	 * adapter.
	 */
	private void initAdapter(String items) {
		String[] itemArr = null;
		if(items != null) {
			itemArr = items.split(LesConst.OBJECT_SP);
		}		
		adapter = new MsgListAdapter(this.context, itemArr, activityListener);
		adapter.addViews();
	}
	
	private void readResults(Bundle bundle) {
		String itemsSet = bundle.getString(AppConst.RESULT_LIST);
		if (!LesDealer.isNullOrEmpty(itemsSet)) {
			listItems(itemsSet);
			// Keeps the list near where the user was. With visibleLastIndex 19 and
			// visibleItemCount 8, the first visible row was 12, and row 13 is selected.
			listViewView.setSelection(visibleLastIndex - visibleItemCount + 2);
		}
	}
	
	private void listItems(String items) {
		String[] itemArr = items.split(LesConst.OBJECT_SP);
		// Append to the list
		adapter.addViews(itemArr);
		adapter.notifyDataSetChanged();
		// A page shorter than DEFAULT_LIST_SIZE is taken as the last one, so later scrolls to the
		// footer no longer fetch.
		if(itemArr.length < LesConst.DEFAULT_LIST_SIZE) { 
			hasMore = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// For example, first visible row 12 with 8 rows in view gives a last visible index of 19.
		visibleLastIndex = (firstVisibleItem + visibleItemCount) - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer comes right after the data rows, so its position equals the adapter count.
		// With 20 rows the footer sits at 20, and that same value is passed to loadMore as the
		// next page's offset.
		int itemsLastIndex = adapter.getCount() - 1; // Index of the last data item(except footer)
		int lastIndex = itemsLastIndex + 1; // Index of the footer
		
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !loading) {
			loadMore(lastIndex);
			loading = true;
		}
	}
	
	public void loadMore(int start) {
		// Both checks must pass. Otherwise loading is reset at once, because onScrollStateChanged
		// sets it to true after this call and would block later attempts.
		if (start < itemCount && hasMore) {
			loadMoreView.setVisibility(View.VISIBLE);
			
			new Thread() {
				@Override
                public void run() {
					Message msg = new Message();
					pullData(msg, start);
					
					moreResultsHandler.sendMessage(msg);
				}
			}.start();
		} else {
			loading = false;
		}
	}
	
	/**
	 * Refresh starts a fresh instance of this activity on top of the current one instead of
	 * pulling again in place.
	 */
	private void reloadCurrentPage() {
		Intent myMsgsActivity = new Intent(MyInboxActivity.this, MyInboxActivity.class);
    	startActivity(myMsgsActivity);
	}
	
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.closeBtnBox == v.getId()) {
				MyInboxActivity.this.back();
			}
			else if (R.id.login == v.getId()) {
				popupLoginWindow();
			}
			else if (R.id.explore == v.getId()) {
				Intent mainActivity = new Intent(MyInboxActivity.this, MainActivity.class);
				startActivity(mainActivity);
			}
			else if (R.id.tab1Btn == v.getId()) {
				tab1BtnView.setBackgroundColor(getResources().getColor(R.color.mred));
				tab1BtnView.setTextColor(getResources().getColor(R.color.white));
				tab1BtnView.setClickable(false);
				tab2BtnView.setBackgroundResource(R.drawable.list_item_clickable_white_bg);
				tab2BtnView.setTextColor(getResources().getColor(R.color.mred));
				tab2BtnView.setClickable(true);
				
				// The tapped tab's tag becomes the new message type. The selected tab is made
				// non-clickable so tapping it again does not fetch again.
				messageType = (String) v.getTag();
				repullData();
			}
			else if (R.id.tab2Btn == v.getId()) {
				tab2BtnView.setBackgroundColor(getResources().getColor(R.color.mred));
				tab2BtnView.setTextColor(getResources().getColor(R.color.white));
				tab2BtnView.setClickable(false);
				tab1BtnView.setBackgroundResource(R.drawable.list_item_clickable_white_bg);
				tab1BtnView.setTextColor(getResources().getColor(R.color.mred));
				tab1BtnView.setClickable(true);
				
				messageType = (String) v.getTag();
				repullData();
			}
			else if (R.id.answerMsg == v.getId()) {
				// The answer button's tag holds the message id and the recipient id joined by
				// OBJECT_SP. The reply goes the opposite way to the current tab: USER_TO_BIZ
				// becomes BIZ_TO_USER, and any other type becomes USER_TO_BIZ.
				String msgInfo = v.getTag().toString();
				final String msgType;
				if(LesDealer.toIntValue(messageType) == LesConst.USER_TO_BIZ) {
					msgType = LesConst.BIZ_TO_USER + "";
				}
				else {
					msgType = LesConst.USER_TO_BIZ + "";
				}
				
				LayoutInflater layoutInflater = LayoutInflater.from(context);
				View msgAnswerPopupView = layoutInflater.inflate(R.layout.msg_answer_box, null);
				answerMsgDialogView = new FullScreenDialog(context, msgAnswerPopupView);
				Button cancelBtnView = (Button)msgAnswerPopupView.findViewById(R.id.cancelBtn);
				cancelBtnView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						answerMsgDialogView.cancel();	
					}
				});
				Button finishBtnView = (Button)msgAnswerPopupView.findViewById(R.id.finishBtn);
				finishBtnView.setTag(msgInfo);
				finishBtnView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String[] msgInfoArr = v.getTag().toString().split(LesConst.OBJECT_SP);
						
						EditText msgInpInp = (EditText)(answerMsgDialogView.findViewById(R.id.msgInp));
						String msgAnswer = msgInpInp.getText().toString();
						// An empty answer is not sent; focus goes back to the input.
						if(msgAnswer.equals("")) {
							msgInpInp.requestFocus();
						}
						else {
							// The first field is the message id and the second the recipient id,
							// in the order answerMsg takes them.
							answerMsg(msgInfoArr[0], msgInfoArr[1], msgAnswer, msgType);
						}
					}
				});
				answerMsgDialogView.show(); 
			}
			else if (R.id.skipMsg == v.getId()) {
				// The skip button's tag holds only the message id.
				String msgId = (String) v.getTag();
				skipMsg(msgId);
			}
			else if (R.id.refreshBtn == v.getId()) {
				reloadCurrentPage();
			}
		}
	};
	
	/**
	 * Sends the answer on a worker thread and shows a saving dialog that answerHandler cancels
	 * when the reply comes. If the request throws, the exception is only printed and no message is
	 * posted.
	 */
	public void answerMsg(final String msgId, final String toId, final String msgAnswer, final String msgType) {
		new Thread() {
			@Override
	        public void run() {
				try {
					SendMsgWS answerMsgWS = new SendMsgWS();
					String res = answerMsgWS.request(context, msgId, toId, msgAnswer, msgType);
					
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					
					answerHandler.sendMessage(msg); 
				} catch (Exception ex) { 
					ex.printStackTrace();
				}
			}
		}.start();
		
		loadingDialog = this.createLoadingDialog(this.context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}
	
	/**
	 * Same pattern as answerMsg, but it uses SkipMsgWS and reports to skipHandler.
	 */
	public void skipMsg(final String msgId) {
		new Thread() {
			@Override
	        public void run() {
				try {
					SkipMsgWS skipMsgWS = new SkipMsgWS();
					String res = skipMsgWS.request(context, msgId);
					
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					
					skipHandler.sendMessage(msg); 
				} catch (Exception ex) { 
					ex.printStackTrace();
				}
			}
		}.start();
		
		loadingDialog = this.createLoadingDialog(this.context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}
	
	/**
	 * Rows that are LinearLayouts carry either a MsgListHolder holding itemId or the id string
	 * itself as their tag. The first row that matches is removed and the loop stops; an id with no
	 * match leaves the list unchanged.
	 */
	private void doAnsweredActions(String msgIdAnswered) {
		String msgId;
		int msgsCount = adapter.getCount();
		for(int i = 0; i < msgsCount; i++) {
			Object item = adapter.getItem(i);
			if(item instanceof LinearLayout) {
				LinearLayout msgItem = (LinearLayout)item;
				Object msgTag = msgItem.getTag();
				if(msgTag instanceof MsgListHolder) {
					msgId = ((MsgListHolder)msgItem.getTag()).itemId;
				}
				else {
					msgId = (String)msgItem.getTag();
				}
				if(msgId.equals(msgIdAnswered)) {
					adapter.removeItem(i);
					adapter.notifyDataSetChanged();		
					break;
				}
			}
		}
	}
}
