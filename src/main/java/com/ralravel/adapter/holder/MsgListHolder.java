/*
 * Plain public fields: an item ID string and two buttons, with no logic.
 */
package com.ralravel.adapter.holder;

import android.widget.Button;

public class MsgListHolder {

	public String itemId;
	
	public Button answerMsgBtn;
	
	public Button skipMsgBtn;

}
