/*
 * Builds the home screen: onCreate finds the section views, installs two message handlers, then
 * starts a PullThread that requests home data from ProductsHomeV2WS off the UI thread, posts the
 * wrapped result to respHandler and then calls silentLogin. respHandler fills each product section
 * from separator-joined strings in the message bundle, stores version and share-API info or shows
 * a toast on failure, and finally hides the loading box through showPage. A shared switchHandler
 * drives a 3-second rotation of highlight photos and a 2-second repost loop, and onDestroy clears
 * both. Product views built by ProductListNavAdapter send clicks to activityListener, which opens
 * product details or wishes a product.
 */
package com.ralravel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralravel.activity.base.ActivityBase;
import com.ralravel.adapter.ProductListNavAdapter;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.product.ProductActivity;
import com.ralravel.webservice.endpoint.ProductsHomeV2WS;

import java.util.List;

/**
 * the main activity
 *
 */
public class MainActivity extends ActivityBase
{
	private final Context context= this;
	/**
	 * Static and set in onCreate from the application context, so it holds an empty string until
	 * the first MainActivity is created.
	 */
	public static String PACKAGE_NAME= "";
	private FrameLayout highlightSectionView;
	private LinearLayout itemPhotosBoxView;
	private LinearLayout welcomeSectionView;
	private LinearLayout browsedItemsSectionView;
	private LinearLayout browsedItemsView;
	private LinearLayout wholesaleProductsSectionView;
	private LinearLayout wholesaleProductsView;
	private LinearLayout hotProductsSectionView;
	private LinearLayout hotProductsView;
	private LinearLayout freebieProductsSectionView;
	private LinearLayout freebieProductsView;
	private LinearLayout homeTabsWrapView;
	private LinearLayout switchLoadingBoxView;
	private Handler respHandler;
	/**
	 * Shared by the highlight rotation and the showPage loop; onDestroy removes every callback and
	 * message queued on it.
	 */
	private final Handler switchHandler= new Handler();
	/**
	 * Number of highlight photos parsed in showHighlightItems; the rotation uses it as the
	 * wrap-around bound.
	 */
	private int itemPhotosCount= 0;
	/**
	 * Index of the highlight photo left visible by the rotation; it cycles from 0 to
	 * itemPhotosCount - 1.
	 */
	private int pos= 0;
	/**
	 * Stays at the int default of 0 when no intent is present; it is compared with LesConst.YES to
	 * decide whether the loading box shows.
	 */
	private int switching;
	
	/**
	 * override the base method
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		PACKAGE_NAME= getApplicationContext().getPackageName();
		
		// mark app not exiting
		AppConst.userState.setExit(false);
		
		// get phone window width
		if(LesConst.windowWidth == 0)
		{
			// The width is stored in a static field, so after the first nonzero value later
			// creations skip the measurement.
			LesConst.windowWidth= LesDealer.getWindowWidth(this);
		}
		
		// show the loading box when switching to this page
		Intent intent= getIntent();
		if(intent != null)
		{
			// The extra arrives as a string, as MeActivity sends LesConst.YES + "", and is
			// converted to an int before the comparison below.
			switching= LesDealer.toIntValue(intent.getStringExtra("switching"), LesConst.NO);
		}
		switchLoadingBoxView= (LinearLayout) findViewById(R.id.switchLoadingBox);
		if(switching == LesConst.YES)
		{
			// The box stays visible until showPage hides it after the server response is handled.
			switchLoadingBoxView.setVisibility(View.VISIBLE);
		}
		
		// get home menu views
		highlightSectionView= (FrameLayout) findViewById(R.id.highlightSection);
		itemPhotosBoxView= (LinearLayout) findViewById(R.id.itemPhotosBox);
		welcomeSectionView= (LinearLayout) findViewById(R.id.welcomeSection);
		browsedItemsSectionView= (LinearLayout) findViewById(R.id.browsedItemsSection);
		browsedItemsView= (LinearLayout) findViewById(R.id.browsedItems);
		wholesaleProductsSectionView= (LinearLayout) findViewById(R.id.wholesaleProductsSection);
		wholesaleProductsView= (LinearLayout) findViewById(R.id.wholesaleProducts);
		hotProductsSectionView= (LinearLayout) findViewById(R.id.hotProductsSection);
		hotProductsView= (LinearLayout) findViewById(R.id.hotProducts);
		freebieProductsSectionView= (LinearLayout) findViewById(R.id.freebieProductsSection);
		freebieProductsView= (LinearLayout) findViewById(R.id.freebieProducts);
		homeTabsWrapView= (LinearLayout) findViewById(R.id.homeTabsWrap);
		
		// show bottom nav bar
		this.inflateProductsBottomNavBar(1, homeTabsWrapView);
		
		// handle the home data returned by the service
		respHandler= new MessageHandler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				try
				{
					int res= msg.what;
					Bundle bundle= msg.getData();
					// Each section method returns early on a null or empty string, so a missing
					// bundle key only leaves that section hidden.
					if(res == LesConst.YES)
					{
						// welcome small banner section
						welcomeSectionView.setVisibility(View.VISIBLE);
						
						// highlight displays
						showHighlightItems();
						
						// browsed products
						String browsedItemsInfo= bundle.getString("browsed_items");
						showBrowsedItems(browsedItemsInfo);
						
						// wholesale products
						String wholesaleItemsInfo= bundle.getString("top_wholesale_items");
						showWholesaleProducts(wholesaleItemsInfo);
						
						// hot products
						String popularItemsInfo= bundle.getString("top_popular_items");
						showHotProducts(popularItemsInfo);
						
						// freebie products
						String freebieItemsInfo= bundle.getString("top_freebie_items");
						showFreebieProducts(freebieItemsInfo);
						
						// update latest version
						String latestVersionInfo= bundle.getString(AppConst.LATEST_VERSION);
						updateVersion(latestVersionInfo);
						
						// weibo api
						String weiboApiInfo= bundle.getString(AppConst.WEIBO_API);
						// Share-API info is stored only when the server includes it; otherwise any
						// value stored earlier is left as it is.
						if(weiboApiInfo != null)
						{
							storeWeiboApi(weiboApiInfo);
						}
						
						// weixin api
						String weixinApiInfo= bundle.getString(AppConst.WEIXIN_API);
						if(weixinApiInfo != null)
						{
							storeWeixinApi(weixinApiInfo);
						}
					}
					else
					{
						// A server 500 message is preferred; if it is empty, the generic
						// connection message is shown instead.
						String errMsg500= msg.getData().getString(LesConst.ERROR_500);
						if(!LesDealer.isNullOrEmpty(errMsg500))
						{
							Toast.makeText(MainActivity.this, errMsg500, Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(MainActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
					
					// Runs on both the success and failure paths, so the loading box is hidden
					// either way; an exception thrown earlier skips it and shows DATA_UNLOADED
					// instead.
					showPage(bundle);
				}
				catch(Exception ex)
				{
					Toast.makeText(MainActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		// On success, copies id, name, photo, photo flag and phone into the shared user state; a
		// uid that cannot be converted gives 0L, and any exception is swallowed.
		silentLoginHandler= new MessageHandler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				try
				{
					int res= msg.what;
					if(res == LesConst.YES)
					{
						Bundle bundle= msg.getData();
						long userId= LesDealer.toLongValue(bundle.getString("uid"), 0L);
						String userName= bundle.getString("uname");
						String userPhoto= bundle.getString("uphoto");
						int hasUserPhoto= LesDealer.toIntValue(bundle.getString("hasuphoto")); 
						String userPhone= bundle.getString("uphone");
						AppConst.userState.setLoggedIn(true, userId, userName, userPhoto, hasUserPhoto, userPhone);
					}
				}
				catch(Exception ex)
				{
					
				}
			}
		};
		// Started only after both handlers are assigned, so the thread never sends to a null
		// handler.
		new PullThread().start();
	}
	
	/**
	 * pull data from server
	 * @param msg
	 */
	private void pullData(Message msg)
	{
		try
		{
			ProductsHomeV2WS homeWS= new ProductsHomeV2WS();
			// Runs on the worker thread; if the request throws, the trace is printed and msg is
			// sent as it stands.
			String res= homeWS.request(context);
			MsgWrapper.wrap(res, msg);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * show relative info
	 * @param bundle
	 */
	private void showPage(Bundle bundle)
	{
		// hide check loading view
		switchLoadingBoxView.setVisibility(View.GONE);
		
		// The runnable reposts itself every 2000 ms and keeps running until onDestroy clears
		// switchHandler.
		final Handler handler= switchHandler;
		final Runnable runnable= new Runnable() 
		{
			public void run() 
			{
				handler.postDelayed(this, 2000);
			}
		};
		handler.postDelayed(runnable, 2000);
	}
	
	/**
	 * pull highlight items
	 */
	private void showHighlightItems()
	{
		highlightSectionView.setVisibility(View.VISIBLE);
		try
		{
			String midPhotosStr= this.getResources().getString(R.string.highlight_photos);
			// The resource string holds drawable names joined by OBJECT_SP; each name is resolved
			// to a drawable id through getIdentifier below.
			final String[] midPhotos= midPhotosStr.split(LesConst.OBJECT_SP);
			itemPhotosCount= midPhotos.length;
			for(int i= 0; i < itemPhotosCount; i++)
			{
				String photo= midPhotos[i];
				ImageView itemPhotoView= (ImageView) View.inflate(context, R.layout.pro_highlight_photo_item, null);
				int resID=getResources().getIdentifier(photo , "drawable", getPackageName());
				itemPhotoView.setImageResource(resID);
				// pos is still 0 on the first call, so no photo is hidden here; after the first
				// rotation tick, 3000 ms later, only one stays visible.
				if(pos != 0) itemPhotoView.setVisibility(View.GONE);
				
				// item view click listener
				itemPhotoView.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						
					}
				});
				itemPhotosBoxView.addView(itemPhotoView);
			}
		}
		catch(Exception ex)
		{
			
		}
		
		// switch middle photos
		final Handler handler= switchHandler;
		final Runnable runnable= new Runnable() 
		{
			public void run() 
			{
				// With 3 photos, pos goes 1, 2, then 3 > 2 wraps it to 0, so each photo shows for
				// 3000 ms in turn.
				pos++;
				if(pos > itemPhotosCount - 1)
					pos = 0;

				// make only one middle photo visible
				for(int i= 0; i < itemPhotosCount; i++)
				{
					if(i == pos)
					{
						// Child i matches photo i because only the inflated photos are added to
						// itemPhotosBoxView, in order.
						itemPhotosBoxView.getChildAt(i).setVisibility(View.VISIBLE);
					}
					else
					{
						itemPhotosBoxView.getChildAt(i).setVisibility(View.GONE);
					}
				}
				handler.postDelayed(this, 3000);
			}
		};
		handler.postDelayed(runnable, 3000);
	}
	
	/**
	 * show browsed products
	 */
	private void showBrowsedItems(String browsedItemsInfo)
	{
		if(LesDealer.isNullOrEmpty(browsedItemsInfo)) return;
		
		browsedItemsSectionView.setVisibility(View.VISIBLE);
		// Each separator-delimited entry becomes one product view; the adapter attaches
		// activityListener so item and wish taps come back here.
		final String[] itemArr= browsedItemsInfo.split(LesConst.OBJECT_SP);
		try
		{
			// The views returned by getItems are appended in list order, so the server order is
			// the order on screen.
			ProductListNavAdapter adapter= new ProductListNavAdapter(context, itemArr, activityListener);
			adapter.addViews();
			List<View> browsedItems= adapter.getItems();
			for(int i= 0; i < browsedItems.size(); i++)
			{
				browsedItemsView.addView(browsedItems.get(i));
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * show wholesale products
	 */
	private void showWholesaleProducts(String wholesaleProductsInfo)
	{
		if(LesDealer.isNullOrEmpty(wholesaleProductsInfo)) return;
		
		wholesaleProductsSectionView.setVisibility(View.VISIBLE);
		// Same flow as showBrowsedItems, filling the wholesale section.
		final String[] itemArr= wholesaleProductsInfo.split(LesConst.OBJECT_SP);
		try
		{
			ProductListNavAdapter adapter= new ProductListNavAdapter(context, itemArr, activityListener);
			adapter.addViews();
			List<View> popularItems= adapter.getItems();
			for(int i= 0; i < popularItems.size(); i++)
			{
				wholesaleProductsView.addView(popularItems.get(i));
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * show hot products
	 */
	private void showHotProducts(String hotProductsInfo)
	{
		if(LesDealer.isNullOrEmpty(hotProductsInfo)) return;
		
		hotProductsSectionView.setVisibility(View.VISIBLE);
		// Same flow as showBrowsedItems, filling the hot products section.
		final String[] itemArr= hotProductsInfo.split(LesConst.OBJECT_SP);
		try
		{
			ProductListNavAdapter adapter= new ProductListNavAdapter(context, itemArr, activityListener);
			adapter.addViews();
			List<View> popularItems= adapter.getItems();
			for(int i= 0; i < popularItems.size(); i++)
			{
				hotProductsView.addView(popularItems.get(i));
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * show freebie products
	 */
	private void showFreebieProducts(String freebieProductsInfo)
	{
		if(LesDealer.isNullOrEmpty(freebieProductsInfo)) return;
		
		freebieProductsSectionView.setVisibility(View.VISIBLE);
		// Same flow as showBrowsedItems, filling the freebie section.
		final String[] itemArr= freebieProductsInfo.split(LesConst.OBJECT_SP);
		try
		{
			ProductListNavAdapter adapter= new ProductListNavAdapter(context, itemArr, activityListener);
			adapter.addViews();
			List<View> freebieItems= adapter.getItems();
			for(int i= 0; i < freebieItems.size(); i++)
			{
				freebieProductsView.addView(freebieItems.get(i));
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * product view click listener
	 */
	private OnClickListener activityListener= new OnClickListener()
	{
		public void onClick(View v)
		{
			// view product details
			if(R.id.productItem == v.getId())
			{
				// The view tag holds the product id string, which ProductActivity receives as the
				// "pro_id" extra.
				String proId= (String) v.getTag();
				Bundle extras= new Bundle();
				extras.putString("pro_id", proId);
				Intent productIntent= new Intent(MainActivity.this, ProductActivity.class);
				productIntent.putExtras(extras);
				startActivity(productIntent);
			}
			// wish product
			else if(R.id.wishBtn == v.getId())
			{
				String proId= (String) v.getTag();
				wishProduct(proId);
			}
		}
	};
	
	@Override
	protected void onDestroy()
	{
		// Clearing the shared handler stops both self-reposting runnables, so they no longer run
		// after the activity is destroyed.
		switchHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * exit app by tapping back
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{ 
		boolean flag= true;
		// Only the back key-down is handled here: it marks the app as exiting, closes the activity
		// and returns true to consume the event; other keys go to the base class.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// mark exiting
			AppConst.userState.setExit(true);
			
			finish();
		}
		else
		{
			flag= super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * a thread to pull data from server
	 */
	class PullThread extends Thread
	{
		public void run()
		{
			Message msg= new Message();
			pullData(msg);
			// The home response is sent before silentLogin runs, so the page fills without waiting
			// on login.
			respHandler.sendMessage(msg);
			
			// read user informations, and do login if it hasn't
			silentLogin();
		}
	}
}
