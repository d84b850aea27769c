/*
 * Shows the signed-in user's messages as a paged list, with two tabs that switch the message type,
 * and lets the user answer or skip each message. Every server call runs on a new thread: the web
 * service reply is packed into a Message by MsgWrapper.wrap and sent to one of four handlers,
 * which update the views. respHandler rebuilds the list from the first page, moreResultsHandler
 * appends the next page, and answerHandler and skipHandler remove the handled message by id. The
 * handlers and request methods share messageType, itemCount, the loading flag, the scroll
 * positions, the adapter and the current loadingDialog.
 */
package com.ralravel.profile;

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

/**
 * Implements the scroll listener itself so that it can detect when the user has scrolled to the
 * footer row and then request the next page.
 */
public class MyMsgsActivity extends ListActivityBase implements AbsListView.OnScrollListener {
	
	/**
	 * The activity itself, captured so that background threads and dialog builders can use it as
	 * their Context.
	 */
	private final Context context = this;
	
	private FrameLayout noLoginGuideBoxView;
	private Button loginView;
	private Button exploreView;
	
	private LinearLayout homeTabsWrapView;
	private Button tab1BtnView;
	private Button tab2BtnView;
	private LinearLayout resultListBoxView;
	private ListView listViewView;
	private View loadMoreView;
	
	private LinearLayout noMsgsBoxView;
	
	private ImageView refreshBtnView;
	
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	
	/**
	 * Replaced by a new dialog on every request, so each handler cancels the one created by the
	 * most recent request.
	 */
	public Dialog loadingDialog;
	
	private FullScreenDialog answerMsgDialogView;
	
	/**
	 * Sent as the type parameter of every list request; a tab click replaces it with the tag of
	 * the tab button.
	 */
	private String messageType = String.valueOf(LesConst.SYS_TO_USER);
	
	private MsgListAdapter adapter;
	/**
	 * Total number of messages reported by the server, not the number already loaded; loadMore
	 * compares the adapter count against it.
	 */
	private int itemCount = 0;// count of dynamic objects
	/**
	 * Set when a next-page request starts and cleared by moreResultsHandler or loadMore, so that
	 * only one page request runs at a time.
	 */
	private boolean loading = false;// is loading more results
	private int visibleLastIndex = 0;// last visible item in list
	private int visibleItemCount;// count of visible items on the screen
	
	private Handler respHandler;
	private Handler moreResultsHandler;
	private Handler answerHandler;
	private Handler skipHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_my_msgs);
		
		noLoginGuideBoxView = (FrameLayout) this.findViewById(R.id.noLoginGuideBox);
		
		loginView = (Button) this.findViewById(R.id.login);
		loginView.setOnClickListener(activityListener);
		
		tab1BtnView = (Button) this.findViewById(R.id.tab1Btn);
		tab1BtnView.setOnClickListener(activityListener);
		
		tab2BtnView = (Button) this.findViewById(R.id.tab2Btn);
		tab2BtnView.setOnClickListener(activityListener);
		
		resultListBoxView = (LinearLayout) this.findViewById(R.id.resultListBox);
		// listView
		listViewView = getListView();
		// Footer row with the spinner, inflated once and then attached or detached by
		// readInitialResults according to the total count.
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		// add spinner effect on the more data loading icon
		Animation hyperspaceJumpAnimation = 
				AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		loadMoreView.findViewById(R.id.loadingImg).startAnimation(hyperspaceJumpAnimation);
		listViewView.setOnScrollListener(this);
		
		refreshBtnView = (ImageView) this.findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		
		loadFailedBoxView = (LinearLayout) this.findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) this.findViewById(R.id.loadFailedText);
		
		noMsgsBoxView = (LinearLayout) this.findViewById(R.id.noMsgsBox);
		
		exploreView = (Button) this.findViewById(R.id.explore);
		exploreView.setOnClickListener(activityListener);
		
		// inflate bottom nav bar
		homeTabsWrapView = (LinearLayout) this.findViewById(R.id.homeTabsWrap);
		inflateProductsBottomNavBar(3, homeTabsWrapView);
		
		
		// Handles the first page: a YES result rebuilds the list, otherwise the bundle is checked
		// in order for a login notice (shows the guide box), a server error text (toast), and
		// finally falls back to the load-failed box.
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Cancelled first so the loading dialog closes whatever the outcome.
					loadingDialog.cancel();
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					if(res == LesConst.YES) {
						readInitialResults(bundle);
					} else {
						// server communicated messages
						// notify user if not logged in
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if(!LesDealer.isNullOrEmpty(loginMsg)) {
							
							noLoginGuideBoxView.setVisibility(View.VISIBLE);
							
						} else {
							
							// notify 500
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if(!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(MyMsgsActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							} else {
								// notify connection not available
								loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
								loadFailedBoxView.setVisibility(View.VISIBLE);
							}
							
						}
						
					}
					
				} catch(Exception e) {
					// Any exception while reading the reply is shown as the data-unloaded message
					// in the same failure box.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}				
		};
		
		// Handles a next page; unlike respHandler, a login notice here opens the login popup, and
		// errors are shown as toasts so the list already on screen stays visible.
		moreResultsHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// The spinner is hidden and the flag cleared before the reply is read, so a
					// failed page does not block later scroll-triggered loads.
					loadMoreView.setVisibility(View.GONE);// hide loading more
					loading = false;
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					if(res == LesConst.YES) {
						readResults(bundle);
					} else {
						// server communicated messages
						// notify user if not logged in
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if(!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow();
						} else {
							
							// notify 500
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if(!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(MyMsgsActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							} else {
								// notify connection not available
								Toast.makeText(MyMsgsActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
							
						}
						
					}
					
				} catch(Exception e) {
					Toast.makeText(MyMsgsActivity.this, 
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// Handles the reply to an answer: on success it closes the answer dialog, confirms with a
		// toast and removes the message whose id came back as msg_id.
		answerHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				
				try {
					loadingDialog.cancel();
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					if(res == LesConst.YES) {
						
						answerMsgDialogView.cancel();
						Toast.makeText(MyMsgsActivity.this, 
								getResources().getString(R.string.saved), 
								Toast.LENGTH_SHORT).show();
						
						String msgId = bundle.getString("msg_id");
						doAnsweredActions(msgId);
						
					} else {
						// server communicated messages
						// notify user if not logged in
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if(!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow();
						} else {
							
							// notify 500
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if(!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(MyMsgsActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							} else {
								// notify connection not available
								Toast.makeText(MyMsgsActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
							
						}
						
					}
				} catch(Exception e) {

					Toast.makeText(MyMsgsActivity.this, 
							getResources().getString(R.string.saving_failed), 
							Toast.LENGTH_SHORT).show();
				}
				
			}
		};
		
		// Same flow as answerHandler for a skipped message, except there is no answer dialog to
		// close.
		skipHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				
				try {
					loadingDialog.cancel();
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					if(res == LesConst.YES) {
						
						Toast.makeText(MyMsgsActivity.this, 
								getResources().getString(R.string.saved), 
								Toast.LENGTH_SHORT).show();
						
						String msgId = bundle.getString("msg_id");
						doAnsweredActions(msgId);
						
					} else {
						// server communicated messages
						// notify user if not logged in
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if(!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow();
						} else {
							
							// notify 500
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if(!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(MyMsgsActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							} else {
								// notify connection not available
								Toast.makeText(MyMsgsActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
							
						}
						
					}
					
				} catch(Exception e) {

					Toast.makeText(MyMsgsActivity.this, 
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
				
			}
		};
				
		// load messages list
		new PullThread().start();
		// loading dialog
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
		
	}
			
	/**
	 * Loads the first page (offset 0) when the activity is created and hands the result to
	 * respHandler.
	 */
	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Fills msg from the web service reply for the page starting at offset start with pageSize
	 * items; if the request throws, the trace is printed and the caller still sends msg, so its
	 * handler is always called.
	 */
	private void pullData(Message msg, int start) {
		try {
			
			MyMsgsWS myMsgsWS = new MyMsgsWS();
			String res = myMsgsWS.request(context, messageType, start, pageSize);
			MsgWrapper.wrap(res, msg);
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same first-page load as PullThread, used after a tab switch so the list is rebuilt for the
	 * new messageType.
	 */
	private void repullData() {
		// start new thread for messages pull
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				pullData(msg, 0);
				respHandler.sendMessage(msg);
			}
		}.start();
		
		// loading dialog
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}
	
	/**
	 * Replaces the whole list with the first page: empties the old adapter, stores the total count
	 * and decides whether the load-more footer is needed.
	 */
	private void readInitialResults(Bundle bundle) {
		resultListBoxView.setVisibility(View.VISIBLE);
		
		// empty adapter
		if(adapter != null) {
			if(adapter.removeAllItems()) {
				adapter.notifyDataSetChanged();
			}
		}
		
		// message count
		itemCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
		// Removed before the check so that repeated reloads never attach the footer twice.
		listViewView.removeFooterView(loadMoreView);
		// if message count is more than page-size then add loading more item
		if(itemCount > pageSize) {
			listViewView.addFooterView(loadMoreView);
		}
		
		String itemsSet = bundle.getString(AppConst.RESULT_LIST);
		if(!LesDealer.isNullOrEmpty(itemsSet)) {
			// hide no msgs box
			noMsgsBoxView.setVisibility(View.GONE);
			
			// init messages adapter and list items
			initAdapter(itemsSet);
			// The footer has already been added at this point, before the adapter is set on the
			// list.
			adapter.notifyDataSetChanged();
			setListAdapter(adapter);
		} else {
			// show no msgs box
			noMsgsBoxView.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * init messages adapter and list items
	 * @param items
	 */
	private void initAdapter(String items) {
		String[] itemArr = null;
		if(items != null) itemArr = items.split(LesConst.OBJECT_SP);
		adapter = new MsgListAdapter(context, itemArr, activityListener);
		adapter.addViews();
	}

	/**
	 * Appends a further page and keeps the reader near their previous position.
	 */
	private void readResults(Bundle bundle) {
		String itemsSet = bundle.getString(AppConst.RESULT_LIST);	
		if(!LesDealer.isNullOrEmpty(itemsSet)) {
			listItems(itemsSet);
			// move to the last position on the last scroll
			listViewView.setSelection(visibleLastIndex - visibleItemCount + 2);
		}
	}

	/**
	 * insert message items in list 
	 * @param items
	 */
	private void listItems(String items) {
		// Each piece between OBJECT_SP separators is one message record passed to the adapter.
		String[] itemArr = items.split(LesConst.OBJECT_SP);
		// add views and update ui
		adapter.addViews(itemArr);
		adapter.notifyDataSetChanged();
	}
	
	// click listener for the activity views
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(R.id.login == v.getId()) {
				
				popupLoginWindow();
				
			} else if(R.id.explore == v.getId()) {
				
				Intent mainActivity = new Intent(MyMsgsActivity.this, MainActivity.class);
				// start new activity
				startActivity(mainActivity);
				
			} else if(R.id.tab1Btn == v.getId()) {
				
				tab1BtnView.setBackgroundColor(getResources().getColor(R.color.green));
				tab1BtnView.setTextColor(getResources().getColor(R.color.white));
    			tab1BtnView.setClickable(false);
    			
    			tab2BtnView.setBackgroundResource(R.drawable.list_item_clickable_white_bg);
    			tab2BtnView.setTextColor(getResources().getColor(R.color.green));
    			tab2BtnView.setClickable(true);
    			
    			// The tab button's tag holds the message type to request; the clicked tab is made
    			// unclickable so it cannot trigger a duplicate reload.
    			messageType = (String) v.getTag();
    			repullData();
								
			} else if(R.id.tab2Btn == v.getId()) {
	
				tab2BtnView.setBackgroundColor(getResources().getColor(R.color.green));
				tab2BtnView.setTextColor(getResources().getColor(R.color.white));
    			tab2BtnView.setClickable(false);
    			
    			tab1BtnView.setBackgroundResource(R.drawable.list_item_clickable_white_bg);
    			tab1BtnView.setTextColor(getResources().getColor(R.color.green));
    			tab1BtnView.setClickable(true);
    			
    			messageType = (String) v.getTag();
    			repullData();
				
			} else if(R.id.answerMsg == v.getId()) {
				
				// The answer button's tag holds the message id and the recipient id joined by
				// OBJECT_SP, and it is copied onto the finish button for use there.
				String msgInfo = v.getTag().toString();
				
			    LayoutInflater layoutInflater = LayoutInflater.from(context);
				View msgAnswerPopupView = layoutInflater.inflate(R.layout.msg_answer_box, null);
				answerMsgDialogView = new FullScreenDialog(context, msgAnswerPopupView);
				
				// cancel button
				Button cancelBtnView = (Button) msgAnswerPopupView.findViewById(R.id.cancelBtn);
				cancelBtnView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						answerMsgDialogView.cancel();
					}
				});
				
				// finish button
				Button finishBtnView = (Button) msgAnswerPopupView.findViewById(R.id.finishBtn);
				finishBtnView.setTag(msgInfo);
				finishBtnView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Index 0 is the message id and index 1 the id of the user the answer is
						// sent to.
						String[] msgInfoArr = v.getTag().toString().split(LesConst.OBJECT_SP);
						EditText msgInpInp = (EditText) answerMsgDialogView.findViewById(R.id.msgInp);
						String msgAnswer = msgInpInp.getText().toString();
						
						// An empty answer only moves focus back to the input and sends nothing.
						if(msgAnswer.equals("")) {
							msgInpInp.requestFocus();
						} else {
							// send new message to server
							answerMsg(msgInfoArr[0], msgInfoArr[1], msgAnswer);
						}
					}
				});
				
				answerMsgDialogView.show();
				
			} else if(R.id.skipMsg == v.getId()) {
				
				String msgId = (String) v.getTag();
				// tell server to skip the message
				skipMsg(msgId);
				
			} else if(R.id.refreshBtn == v.getId()) {
				
				// Reload is done by starting this activity again, not by refreshing the current
				// list.
				reloadCurrentPage();
			}
		}
	};
	
	/**
	 * Sends the answer as a USER_TO_USER message on a background thread; the reply goes to
	 * answerHandler, which takes msg_id from it to drop the message from the list.
	 */
	public void answerMsg(final String msgId, 
			final String toId, final String msgAnswer) { 
		// start new thread for sending message to user
		new Thread() {
			@Override
			public void run() {
				try {
					
					SendMsgWS answerMsgWS = new SendMsgWS();
					String res = answerMsgWS.request(context, msgId, toId, msgAnswer, 
								String.valueOf(LesConst.USER_TO_USER));
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
							
					// Only reached when the request succeeds; if it throws, the trace is printed
					// and no message is sent to answerHandler.
					answerHandler.sendMessage(msg);
					
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
		// loading dialog
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}
	
	/**
	 * Asks the server to skip one message on a background thread and routes the reply to
	 * skipHandler.
	 */
	public void skipMsg(final String msgId) { 
		// start new thread for skipping the message
		new Thread() {
			@Override
			public void run() {
				try {
					
					SkipMsgWS skipMsgWS = new SkipMsgWS();
					String res = skipMsgWS.request(context, msgId);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
							
					skipHandler.sendMessage(msg);
					
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
		// loading dialog
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}
	
	/**
	 * Scans the adapter's item views for the one whose id matches, reading the id from a
	 * MsgListHolder tag or from a plain String tag, and removes only the first match.
	 */
	private void doAnsweredActions(String msgIdAnswered) {
		int msgsCount = adapter.getCount();
		for(int i = 0; i < msgsCount; i++) {
			Object item = adapter.getItem(i);
			if(item instanceof LinearLayout) {
				LinearLayout msgItem = (LinearLayout) item;
				Object msgTag = msgItem.getTag();
				String msgId;
				if(msgTag instanceof MsgListHolder) {
					msgId = ((MsgListHolder)msgItem.getTag()).itemId;
				} else {
					msgId = (String) msgItem.getTag();
				}
				if(msgId.equals(msgIdAnswered)) {
					// hide answered msg from list
					adapter.removeItem(i);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
	
	/**
	 * Records the index of the last visible row; for example, first visible 4 with 6 visible gives
	 * 9.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer row follows the items, so its index equals the adapter count: with 10 items
		// the footer is row 10.
		int itemsLastIndex = adapter.getCount() - 1;
	    int lastIndex = itemsLastIndex + 1;
	    // A next page is requested only once scrolling has stopped with the footer row visible as
	    // the last row and no page request already running.
	    if(scrollState == SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !loading) {
	        loading = true;
	        loadMore(lastIndex);
	    }
	}
	
	/**
	 * start is the offset of the first message to fetch, equal to the number already loaded; when
	 * every message counted by the server is loaded, the flag is simply cleared.
	 */
	public void loadMore(final int start) {
		if(adapter != null && adapter.getCount() < itemCount) {
			// show loading more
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
	 * Starts a fresh instance of this activity, which reloads the first page of messages from the
	 * server.
	 */
	private void reloadCurrentPage() {
		Intent myMsgsActivity = new Intent(this, MyMsgsActivity.class);
	    startActivity(myMsgsActivity);
	}
	
}
