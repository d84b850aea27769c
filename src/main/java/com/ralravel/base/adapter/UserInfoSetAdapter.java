/*
 * Adapter that serves info_item rows built in advance from an array of user-info strings. addViews
 * splits each string on LesConst.VALUE_SP into a header and a value, decodes both with
 * LesDealer.decodeUTF8, and stores the inflated row. Until addViews has run, items is null and
 * getCount reports 0.
 */
package com.ralravel.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;

import java.util.ArrayList;
import java.util.List;

public class UserInfoSetAdapter extends ImageLoader
{
	private Context context;
	private List<View> items;
	private String[] userInfoArr;

	public UserInfoSetAdapter(Context c, String[] userInfoArr)
	{
		context = c;
		this.userInfoArr = userInfoArr;
	}
	
	public int getCount()
	{
		// A null check is needed because items is only created on the first pass of addViews.
		return items != null ? items.size() : 0;
	}

	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View view, ViewGroup parent)
	{
		// convertView is ignored; the prebuilt row for the position is returned.
		return items.get(position);
	}

	public void addViews()
	{
		for (String userInfoObj : userInfoArr)
		{
			// A limit of -1 keeps trailing empty strings, so an entry that ends in the separator
			// still has an empty part 1. An entry with no separator has only part 0, and reading
			// infoSet[1] throws.
			String[] infoSet = userInfoObj.split(LesConst.VALUE_SP, -1);
			
			LinearLayout infoItemV = (LinearLayout) View.inflate(context, R.layout.info_item, null);
			TextView infoHeaderV = (TextView) infoItemV.findViewById(R.id.infoHeader);
			infoHeaderV.setText(LesDealer.decodeUTF8(infoSet[0]));
			TextView infoV = (TextView) infoItemV.findViewById(R.id.info);
			infoV.setText(LesDealer.decodeUTF8(infoSet[1]));
			
			if (items == null)
			{
				items = new ArrayList<View>();
			}
			
			// Calling addViews a second time appends another full set of rows.
			items.add(infoItemV);
		}
	}
}
