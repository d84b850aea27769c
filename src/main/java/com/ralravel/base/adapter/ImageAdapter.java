/*
 * Gallery adapter that makes one 120×120 ImageView for each string in photoInfoArr. It splits each
 * entry on LesConst.PAIR_VALUE_SP into an id (part 0) and a photo path (part 1), and loads the
 * image from the full URL through the inherited loadImage. The view whose id equals photoId is
 * marked selected, and its id and URL are appended to the caller's photoPicked list. When photoId
 * is 0, the first view is selected instead.
 */
package com.ralravel.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralravel.app.constant.LesConst;

import java.util.List;

public class ImageAdapter extends ImageLoader
{
	private Context context;
	private String[] photoInfoArr = null;
	private long photoId;
	private String[] photoInfo = null;
	private List<String> photoPicked = null;
	
	public ImageAdapter()
	{
		super();
	}
	
	public ImageAdapter(Context c, String[] pl, long id, List<String> proPicked)
	{
		super();
		
		context = c;
		photoInfoArr = pl;
		photoId = id;
		photoPicked = proPicked;
	}

	public int getCount()
	{
		return photoInfoArr.length;
	}

	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView imageView = new ImageView(context);
		
		// photoInfo is a shared field that is overwritten on every getView call, so it only holds
		// the entry for the current position.
		photoInfo = photoInfoArr[position].split(LesConst.PAIR_VALUE_SP);
		
		try
		{
			loadImage(imageView, LesConst.WEBSITE_ROOT + LesConst.BIZ_PHOTO_NORMAL_BASE + photoInfo[1]);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// The tag holds the raw, unsplit entry, not the parsed id.
		imageView.setTag(photoInfoArr[position]);
		imageView.setLayoutParams(new Gallery.LayoutParams(120, 120));
		imageView.setPadding(15, 15, 15, 15);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// A photoId of 0 selects position 0 without touching photoPicked, and the else branch is
		// skipped.
		if (position == 0 && photoId == 0)
		{
			imageView.setSelected(true);
		}
		else if (photoInfo[0].equals(photoId + ""))
		{
			imageView.setSelected(true);
			
			// The id goes in first and the URL second. Each time getView runs for the matching
			// entry, another such pair is appended.
			photoPicked.add(photoId + "");
			photoPicked.add(LesConst.WEBSITE_ROOT + LesConst.BIZ_PHOTO_NORMAL_BASE + photoInfo[1]);
		}
		
		return imageView;
	}
}
