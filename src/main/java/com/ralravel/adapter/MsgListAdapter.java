/*
 * Keeps message rows as a list of pre-built views. addViews splits each delimited message into id,
 * sender id, name, photo, HTML text, type, status and time, inflates a msg_item, and sets tags and
 * button visibility. getView later swaps the row's message-id tag for a MsgListHolder holding the
 * answer and skip buttons bound to the activity's listener. isEnabled returns false, so the list's
 * own item clicks are off and interaction goes through the buttons and links inside each row.
 * removeItem, removeAllItems and addViews all change the list that getCount reads.
 */
package com.ralravel.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.adapter.holder.MsgListHolder;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.AppTagHandler;
import com.ralravel.assistant.LesDealer;
import com.ralravel.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MsgListAdapter extends ImageLoader {

	/**
	 * Passed as both width and height to loadZoomedImage, so poster photos are requested square.
	 */
	private final int PHOTO_WIDTH = 60;
	
	private Context context;
	private String[] msgArr;
	private OnClickListener activityListener;
	private List<View> items;
	
	public MsgListAdapter(Context context, String[] msgArr, OnClickListener activityListener) {
		this.context = context;
		this.msgArr = msgArr;
		this.activityListener = activityListener;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * False for every position, so the list's item click never fires; buttons and links inside
	 * rows still take taps.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	/**
	 * Returns the removed view, or null when no list exists yet; an out-of-range position throws.
	 */
	public Object removeItem(int position) {
		return items != null ? items.remove(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MsgListHolder holder;
		
		// The recycled view passed in is ignored, and the stored view for this position is always
		// returned, so each message keeps its own row.
		convertView = items.get(position);
		// On the first call for a row the tag is the message id string from addViews; later calls
		// find the holder stored below.
		if (convertView.getTag() instanceof MsgListHolder) {
			holder = (MsgListHolder) convertView.getTag();
		} else {
			holder = new MsgListHolder();
			convertView = items.get(position);
			holder.answerMsgBtn = (Button) convertView.findViewById(R.id.answerMsg);
			holder.skipMsgBtn = (Button) convertView.findViewById(R.id.skipMsg);
			// Here the tag is the id string set in addViews, so the string branch supplies itemId.
			holder.itemId = convertView.getTag() instanceof MsgListHolder ? ((MsgListHolder) convertView.getTag()).itemId : (String) convertView.getTag();
			holder.answerMsgBtn.setOnClickListener(activityListener);
			holder.skipMsgBtn.setOnClickListener(activityListener);
		}
		
		// Storing the holder makes later calls for this row take the first branch and skip
		// rewiring the buttons.
		convertView.setTag(holder);
		
		return convertView;
	}
	
	public List<View> getItems() {
		return items;
	}

	public boolean removeAllItems() {
		// False means nothing has been added yet. Otherwise the list is cleared rather than
		// nulled, so a later addViews appends to it.
		if (items == null) {
			return false;
		} else {
			items.clear();
			return true;
		}
	}
	
	public void addViews() {
		addViews(this.msgArr);
	}
	
	public void addViews(String[] msgArr) {
		// A null or empty array leaves the list untouched, including leaving it null.
		if (msgArr != null && msgArr.length > 0) {
			if (items == null) {
				items = new ArrayList<View>();
			}
			
			for (int i = 0; i < msgArr.length; i++) {
				try {
					// Eight fields are needed. Any failure while parsing or building one message
					// is caught per entry, so the other messages are still added.
					String[] msgInfoArr = msgArr[i].split(LesConst.VALUE_SP);
					String msgId = msgInfoArr[0];
					String msgFromId = msgInfoArr[1];
					String posterName = LesDealer.decodeUTF8(msgInfoArr[2]);
					String posterPhoto = LesConst.WEBSITE_ROOT + msgInfoArr[3];
					String msgText = LesDealer.decodeUTF8(msgInfoArr[4]);
					String msgType = msgInfoArr[5];
					int msgStatus = LesDealer.toIntValue(msgInfoArr[6]);
					String msgTime = msgInfoArr[7];
					
					// Message id and sender id are joined with OBJECT_SP, so one listener can
					// recover both from a single tag.
					String msgIdFromId = msgId + LesConst.OBJECT_SP + msgFromId;  
					
					View msgItemView = View.inflate(context, R.layout.msg_item, null);
					msgItemView.setTag(msgId);

					ImageView posterPhotoView = (ImageView) msgItemView.findViewById(R.id.posterPhoto);
					
					TextView posterNameView = (TextView) msgItemView.findViewById(R.id.posterName);
					TextView msgTimeView = (TextView) msgItemView.findViewById(R.id.postTime);
					TextView msgTextView = (TextView) msgItemView.findViewById(R.id.msgText);
					
					// quick add-friend button
					TextView addFriendView = (TextView) msgItemView.findViewById(R.id.addFriend);
					addFriendView.setTag(msgIdFromId);

					// answer a message
					Button answerMsgView = (Button) msgItemView.findViewById(R.id.answerMsg);
					answerMsgView.setTag(msgId + LesConst.OBJECT_SP + msgFromId);
					
					//skip a message
					Button skipMsgView = (Button) msgItemView.findViewById(R.id.skipMsg); 
					// Skipping needs only the message id, so this tag leaves out the sender.
					skipMsgView.setTag(msgId);
					
					// Answer and skip are shown only for unread messages that are not system
					// messages; otherwise they keep the layout's visibility.
					if (msgStatus == LesConst.UN_READ
						//不是系统消息
						&& LesDealer.toIntValue(msgType) != LesConst.SYS_TO_USER) {
						answerMsgView.setVisibility(View.VISIBLE);
						skipMsgView.setVisibility(View.VISIBLE);
					} 
					
					loadZoomedImage(posterPhotoView, posterPhoto, PHOTO_WIDTH, PHOTO_WIDTH);
					posterPhotoView.setTag(msgFromId);
					
					posterNameView.setText(posterName);
					posterNameView.setTag(msgFromId);

					// For an unread friend message, add-friend is shown and answer is hidden. Skip
					// keeps whatever the check above gave it, so it stays visible when that check
					// passed.
					if (LesDealer.toIntValue(msgType) == LesConst.USER_TO_USER_FRIEND
						&& msgStatus == LesConst.UN_READ) {
						addFriendView.setVisibility(View.VISIBLE);
						answerMsgView.setVisibility(View.GONE);
					}
					
					msgTimeView.setText(msgTime);
					
					// The text is rendered as HTML, with AppTagHandler handling tags that Html
					// does not. LinkMovementMethod makes its links respond to taps.
					msgTextView.setText(Html.fromHtml(msgText, null, new AppTagHandler()));
					msgTextView.setClickable(true);
					msgTextView.setMovementMethod(LinkMovementMethod.getInstance());
					
					// The row is added only after every step above succeeds, so a failing message
					// leaves no partial row.
					items.add(msgItemView);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
