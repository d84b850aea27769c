/*
 * Untitled dialog showing the given layout on a transparent window background; the window feature
 * is requested before setContentView.
 */
package com.ralravel.box;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class ReplyDialog extends Dialog
{
	public ReplyDialog(Context context, View layout)
	{
		super(context);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(layout);
		
		getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
	}
}
