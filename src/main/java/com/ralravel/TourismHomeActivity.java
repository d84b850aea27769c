/*
 * Builds the tourism home screen from one web-service response and keeps its wish buttons in sync.
 * onCreate looks up the section views and creates two handlers, then starts PullThread, which
 * calls pullData off the main thread and passes the wrapped result to respHandler. respHandler
 * fills each section from delimited strings and, two seconds later, calls showPage, which reveals
 * the page and starts a three-second highlight-image rotation. Every item, city, story and wish
 * click goes through the shared activityListener, which dispatches on the view id and reads the
 * target id from the view tag. Wish requests run on their own thread and report back through
 * tourismWishHandler; onDestroy cancels the rotation.
 */
package com.ralravel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.activity.base.ActivityBase;
import com.ralravel.adapter.ListsListNavAdapter;
import com.ralravel.adapter.StoriesNavAdapter;
import com.ralravel.adapter.TourismListNavAdapter;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.tourism.TourismActivity;
import com.ralravel.tourism.TourismListActivity;
import com.ralravel.tourism.TourismSearchActivity;
import com.ralravel.tourism.TourismSearchByCityActivity;
import com.ralravel.webservice.endpoint.TourismHomeWS;
import com.ralravel.webservice.endpoint.tourism.WishTourismWS;

import java.util.ArrayList;
import java.util.List;

public class TourismHomeActivity extends ActivityBase {

	/**
	 * Holds the activity itself, so adapters, inflation and web-service calls on worker threads
	 * can all use one Context reference.
	 */
	private final Context context = this;
	private RelativeLayout mainPageView;
	private LinearLayout browsedItemsView, groupBuyItemsView, popularItemsView, listsListView, hotCitiesView;
	private LinearLayout farmStoryItemsView, travelStoryItemsView;
	private LinearLayout browsedItemsSectionView, groupBuyItemsSectionView, popularItemsSectionView, farmStoryItemsSectionView, travelStoryItemsSectionView, listsListSectionView, hotCitiesSectionView;
	private LinearLayout switchLoadingBoxView;
	private RelativeLayout guide0BoxView;
	private LinearLayout homeTabsWrapView;
	private ImageView highlightImageView;
	/**
	 * Read from the launching intent; when it equals LesConst.YES, onCreate shows the switch
	 * loading box until showPage hides it.
	 */
	private int switching;

	/**
	 * respHandler receives the home-page result from PullThread, and tourismWishHandler receives
	 * the wish-toggle result from the thread that wishTourism starts.
	 */
	private Handler respHandler, tourismWishHandler;
	/**
	 * Stays null until showPage runs, so onDestroy must check it before removing the repeating
	 * rotation callbacks.
	 */
	private Handler highlightHandler;
	
	/**
	 * Target width and height passed to loadZoomedImage for each popular-city icon.
	 */
	private final int PHOTO_WIDTH = 250;
	private final int PHOTO_HEIGHT = 200;
	
	/**
	 * Static and overwritten with the application package name on every onCreate.
	 */
	public static String PACKAGE_NAME = "";
	
    @SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tourism_home);

    	PACKAGE_NAME = getApplicationContext().getPackageName();
    	
    	// Resets the shared exit flag, which onKeyDown sets to true when back is pressed.
    	AppConst.userState.setExit(false);
		// Window width is cached in a static field, and zero means it has not been measured yet,
		// so the measurement runs only once per process.
		if(LesConst.windowWidth == 0){
	    	LesConst.windowWidth = LesDealer.getWindowWidth(this);		
		}

		Intent intent = getIntent();  
		if(intent != null) {  
			// LesConst.NO is passed as the fallback for a missing or non-numeric "switching"
			// extra.
			switching = LesDealer.toIntValue(intent.getStringExtra("switching"), LesConst.NO);
		}
		
		switchLoadingBoxView = (LinearLayout)findViewById(R.id.switchLoadingBox);
		if(switching == LesConst.YES){
			switchLoadingBoxView.setVisibility(View.VISIBLE);
		}
		
		guide0BoxView = (RelativeLayout)findViewById(R.id.guide0Box);
		
		mainPageView = (RelativeLayout)findViewById(R.id.mainPage);
		
		highlightImageView = (ImageView)findViewById(R.id.highlightImage);
		// A highlight click goes to activityListener, which opens a search for the type matching
		// the image currently shown.
		highlightImageView.setOnClickListener(activityListener);
		
		browsedItemsSectionView = (LinearLayout)findViewById(R.id.browsedItemsSection);
		browsedItemsView = (LinearLayout)findViewById(R.id.browsedItems);
		

		groupBuyItemsSectionView = (LinearLayout)findViewById(R.id.groupBuyItemsSection);
		groupBuyItemsView = (LinearLayout)findViewById(R.id.groupBuyItems);
		
		popularItemsSectionView = (LinearLayout)findViewById(R.id.popularItemsSection);
		popularItemsView = (LinearLayout)findViewById(R.id.popularItems);
		
		travelStoryItemsSectionView = (LinearLayout)findViewById(R.id.travelStoryItemsSection);
		travelStoryItemsView = (LinearLayout)findViewById(R.id.travelStoryItems);
		
		farmStoryItemsSectionView = (LinearLayout)findViewById(R.id.farmStoryItemsSection);
		farmStoryItemsView = (LinearLayout)findViewById(R.id.farmStoryItems);
		
		listsListSectionView = (LinearLayout)findViewById(R.id.listsItemsSection);
		listsListView = (LinearLayout)findViewById(R.id.listsItems);
		
		hotCitiesSectionView = (LinearLayout)findViewById(R.id.hotCitiesSection);
		hotCitiesView = (LinearLayout)findViewById(R.id.hotCities);
		
		homeTabsWrapView = (LinearLayout)findViewById(R.id.homeTabsWrap);
		
    	inflateTourismBottomNavBar(1, homeTabsWrapView);

    	// On success, each show method is handed its string and makes its section visible only
    	// when that string is non-empty, so keys absent from the response leave their sections
    	// unchanged.
    	respHandler = new MessageHandler(){
			@Override
			public void handleMessage(Message msg){
				try {
				int res = msg.what;
				final Bundle bundle = msg.getData();
				
				if(res == LesConst.YES){
					final String browsedItemsInfo = bundle.getString("browsed_items");
					showBrowsedItems(browsedItemsInfo);

					final String popularItemsInfo = bundle.getString("top_popular_items");
					showPopularItems(popularItemsInfo);

					final String groupBuyItemsInfo = bundle.getString("top_group_buy_items");
					showGroupBuyItems(groupBuyItemsInfo);

					final String travelStoriesInfo = bundle.getString(AppConst.STORY_TOURISM);
					showTravelStories(travelStoriesInfo);

					final String farmStoriesInfo = bundle.getString(AppConst.STORY_FARM);
					showFarmStories(farmStoriesInfo);

					final String listsListInfo = bundle.getString("lists_list");
					showListsList(listsListInfo);

					final String popularCitiesInfo = bundle.getString("popular_cities");
					showPopularCities(popularCitiesInfo);
				
					final String latestVersionInfo = bundle.getString(AppConst.LATEST_VERSION);
					updateVersion(latestVersionInfo);
					

					// The Weibo and Weixin API values are stored only when their keys are present
					// in the bundle.
					final String weiboApiInfo = bundle.getString(AppConst.WEIBO_API);
					if(weiboApiInfo != null){
						storeWeiboApi(weiboApiInfo);
					}

					final String weixinApiInfo = bundle.getString(AppConst.WEIXIN_API);
					if(weixinApiInfo != null){
						storeWeixinApi(weixinApiInfo);
					}
				}
				else{
					// An error text under LesConst.ERROR_500 is shown when present; otherwise the
					// generic connection-unavailable message is used.
					String errMsg500 = msg.getData().getString(LesConst.ERROR_500);
					if(!LesDealer.isNullOrEmpty(errMsg500)){
						Toast.makeText(TourismHomeActivity.this, errMsg500, Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(TourismHomeActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				}

				// keep the loading screen up briefly before revealing the page
				Handler handler = new Handler();
				// showPage is scheduled after 2000 ms in both the success and the error branch; if
				// anything above throws, control jumps to the catch and showPage is not scheduled.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showPage(bundle);
			    	}
			    }, 2000L);

				}
				catch(Exception e){
					Toast.makeText(TourismHomeActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// Receives the wish-toggle result and repaints every matching wish button so that all
		// copies of a product on screen show the same state.
		tourismWishHandler = new MessageHandler(){
			@Override
			public void handleMessage(Message msg){
				try {
					
					int res = msg.what;
					Bundle bundle = msg.getData();

					if(res == LesConst.YES){
						String proId = bundle.getString("pro_id");
						int faved = LesDealer.toIntValue(bundle.getString("faved"));
	

						// Only the popular, browsed and lists containers are scanned; group-buy
						// and story items are not repainted here.
						List<LinearLayout> scanningList = new ArrayList<LinearLayout>();

						scanningList.add(popularItemsView);
						scanningList.add(browsedItemsView);
						scanningList.add(listsListView);
						
						// update the wish button of every displayed item matching the product
						for(LinearLayout scanningView: scanningList){
							int itemsCount = scanningView.getChildCount();

							for(int i = 0; i < itemsCount; i ++){
								// Item layouts use one of two button ids, so the lookup tries
								// wishBtn first and then wishTourismBtn.
								Button wishBtn = (Button)scanningView.getChildAt(i).findViewById(R.id.wishBtn);
								
								if(wishBtn == null){
									wishBtn = (Button)scanningView.getChildAt(i).findViewById(R.id.wishTourismBtn);
								}

								if(wishBtn != null){
									String wishBtnProId = (String)wishBtn.getTag();
									// The tag on each button holds its product id; a null proId
									// would throw here and land in the catch, which shows the
									// saving-failed toast.
									if(proId.equals(wishBtnProId)){
										// faved equal to YES paints the rfav background; any other
										// value paints gfav.
										if(faved == LesConst.YES){
											wishBtn.setBackgroundResource(R.drawable.rfav);
										}
										else{
											wishBtn.setBackgroundResource(R.drawable.gfav);
										}
									}
								}
							}
						}
					}
					else{
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if(!LesDealer.isNullOrEmpty(errMsg)){
							Toast.makeText(TourismHomeActivity.this, errMsg, Toast.LENGTH_SHORT).show();
						}
						else{
							Toast.makeText(TourismHomeActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
					
				} catch (Exception e) {
					Toast.makeText(TourismHomeActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		(new PullThread()).start();
	}
	
	/**
	 * Runs on PullThread; the response string from TourismHomeWS is wrapped into msg by
	 * MsgWrapper. If the request or the wrap throws, the exception is only printed, and the caller
	 * still sends msg as it was created, with what 0 and no data.
	 */
	private void pullData(Message msg){
		try { 
			TourismHomeWS homeWS = new TourismHomeWS();

        	String res = homeWS.request(context, AppConst.TOURISM_LISTS_00, AppConst.TOURISM_STORIES_TYPES);

			MsgWrapper.wrap(res, msg); 
			
 		} catch (Exception ex) { 
 			ex.printStackTrace(); 
 		} 
	}

	/**
	 * The home data is sent to respHandler before silentLogin runs, so the page can render without
	 * waiting for login.
	 */
	class PullThread extends Thread { 
		@Override
		public void run() { 

			Message msg = new Message();

			pullData(msg);
			respHandler.sendMessage(msg); 

			silentLogin();
		}
	}

	/**
	 * Hides the guide and switch-loading boxes, shows the main page, then starts the highlight
	 * rotation; it runs on respHandler's delayed post.
	 */
	private void showPage(Bundle bundle){
		guide0BoxView.setVisibility(View.GONE);

		mainPageView.setVisibility(View.VISIBLE);
		switchLoadingBoxView.setVisibility(View.GONE);

        // rotate the highlight image every 3 seconds
        final Handler handler = new Handler();
        highlightHandler = handler;
        // The runnable reposts itself every 3000 ms, so the rotation continues until onDestroy
        // removes the handler's callbacks.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
            	switchHighlightImage();
                handler.postDelayed(this, 3000);
            }
        };
        
        handler.postDelayed(runnable, 3000);
	}
	
	/**
	 * The image tag stores the index currently shown; the next index wraps to 0 after the last
	 * image, e.g. tag "2" gives 3, which exceeds 2 and becomes 0, so header_4 is shown.
	 */
	private void switchHighlightImage(){

		int[] highlightImages = {R.drawable.header_4, R.drawable.header_5, R.drawable.header_6};

		int nextIndex = LesDealer.toIntValue(highlightImageView.getTag()) + 1;
		
		if(nextIndex > highlightImages.length - 1){
			nextIndex = 0;
		}

		highlightImageView.setImageResource(highlightImages[nextIndex]);
		// Stored as a string so that activityListener's highlight branch can read the same index
		// to pick the search type.
		highlightImageView.setTag(nextIndex + "");

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.from_to_alpha);
		highlightImageView.startAnimation(animation);
	}
	
	/**
	 * Splits the string on OBJECT_SP, lets TourismListNavAdapter build one view per item wired to
	 * activityListener, and appends the views in order. Any exception is swallowed, which leaves
	 * the section visible but possibly empty.
	 */
	private void showBrowsedItems(String browsedItemsInfo){
		if(!LesDealer.isNullOrEmpty(browsedItemsInfo)){
			browsedItemsSectionView.setVisibility(View.VISIBLE);

			String[] itemArr = browsedItemsInfo.split(LesConst.OBJECT_SP);
			
			try{
				TourismListNavAdapter adapter = new TourismListNavAdapter(context, itemArr, activityListener);
				adapter.addViews();

				List<View> browsedItems = adapter.getItems();
				for (int i = 0; i < browsedItems.size(); i ++) { 
					browsedItemsView.addView(browsedItems.get(i)); 
				}
			}
			catch(Exception ex){
				
			}
		}
	}

	/**
	 * Same flow as showBrowsedItems, filling the popular-items container.
	 */
	private void showPopularItems(String popularItemsInfo){
		if(!LesDealer.isNullOrEmpty(popularItemsInfo)){
			popularItemsSectionView.setVisibility(View.VISIBLE);

			String[] itemArr = popularItemsInfo.split(LesConst.OBJECT_SP);
			
			try{
				TourismListNavAdapter adapter = new TourismListNavAdapter(context, itemArr, activityListener);
				adapter.addViews();

				List<View> popularItems = adapter.getItems();
				for (int i = 0; i < popularItems.size(); i ++) { 
					popularItemsView.addView(popularItems.get(i)); 
				}
			}
			catch(Exception ex){
				
			}
		}
	}

	/**
	 * Same flow as showBrowsedItems, filling the group-buy container.
	 */
	private void showGroupBuyItems(String groupBuyItemsInfo){
		if(!LesDealer.isNullOrEmpty(groupBuyItemsInfo)){
			groupBuyItemsSectionView.setVisibility(View.VISIBLE);

			String[] itemArr = groupBuyItemsInfo.split(LesConst.OBJECT_SP);
			
			try{
				TourismListNavAdapter adapter = new TourismListNavAdapter(context, itemArr, activityListener);
				adapter.addViews();

				List<View> groupBuyItems = adapter.getItems();
				for (int i = 0; i < groupBuyItems.size(); i ++) { 
					groupBuyItemsView.addView(groupBuyItems.get(i)); 
				}
			}
			catch(Exception ex){
				
			}
		}
	}
	
	/**
	 * Fills the travel-story container from the string passed in, using StoriesNavAdapter; its
	 * item clicks reach the storyItem branch of activityListener.
	 */
	private void showTravelStories(String foodStories){
		if(!LesDealer.isNullOrEmpty(foodStories)){
			travelStoryItemsSectionView.setVisibility(View.VISIBLE);

			String[] itemArr = foodStories.split(LesConst.OBJECT_SP);
			
			try{
				StoriesNavAdapter adapter = new StoriesNavAdapter(context, itemArr, activityListener);
				adapter.addViews();

				List<View> listsItems = adapter.getItems();

				for (int i = 0; i < listsItems.size(); i ++) { 
					travelStoryItemsView.addView(listsItems.get(i)); 
				}
			}
			catch(Exception ex){
				
			}			
		}
	}

	/**
	 * Same flow as showTravelStories, filling the farm-story container.
	 */
	private void showFarmStories(String farmStories){
		if(!LesDealer.isNullOrEmpty(farmStories)){
			farmStoryItemsSectionView.setVisibility(View.VISIBLE);

			String[] itemArr = farmStories.split(LesConst.OBJECT_SP);
			
			try{
				StoriesNavAdapter adapter = new StoriesNavAdapter(context, itemArr, activityListener);
				adapter.addViews();

				List<View> listsItems = adapter.getItems();

				for (int i = 0; i < listsItems.size(); i ++) { 
					farmStoryItemsView.addView(listsItems.get(i)); 
				}
			}
			catch(Exception ex){
				
			}			
		}
	}
	
	/**
	 * Uses ListsListNavAdapter with DATA_TYPE_TOURISM; the resulting views go into listsListView,
	 * which tourismWishHandler also scans.
	 */
	private void showListsList(String listsListInfo){
		if(!LesDealer.isNullOrEmpty(listsListInfo)){
			listsListSectionView.setVisibility(View.VISIBLE);

			String[] itemArr = listsListInfo.split(LesConst.OBJECT_SP);
			
			try{
				ListsListNavAdapter adapter = new ListsListNavAdapter(context, itemArr, activityListener, AppConst.DATA_TYPE_TOURISM);
				adapter.addViews();

				List<View> listsItems = adapter.getItems();

				for (int i = 0; i < listsItems.size(); i ++) { 
					listsListView.addView(listsItems.get(i)); 
				}
			}
			catch(Exception ex){
				
			}			
		}
	}

	/**
	 * Builds each city view by hand, with no adapter. An item with fewer than three VALUE_SP
	 * fields throws, which stops the loop, leaves the cities already added in place, and skips the
	 * rest.
	 */
	private void showPopularCities(String popularCitiesInfo){
		if(!LesDealer.isNullOrEmpty(popularCitiesInfo)){
			hotCitiesSectionView.setVisibility(View.VISIBLE);

			String[] itemArr = popularCitiesInfo.split(LesConst.OBJECT_SP);
			
			try{
				for(String item: itemArr){
					// fields: city id, encoded city name, photo path
					String[] itemInfoArr = item.split(LesConst.VALUE_SP);

					View itemContainer = View.inflate(context, R.layout.popular_city_item, null);

					// The city id goes in the tag so that the click listener can read it back
					// without any lookup.
					itemContainer.setTag(itemInfoArr[0]);
					itemContainer.setOnClickListener(activityListener);
					
					// The photo field is a relative path joined to WEBSITE_ROOT.
					String itemPhoto = LesConst.WEBSITE_ROOT + itemInfoArr[2];
					ImageView cityIconView = (ImageView)itemContainer.findViewById(R.id.cityIcon);
					loadZoomedImage(cityIconView, itemPhoto, PHOTO_WIDTH, PHOTO_HEIGHT);

					TextView cityTextView = (TextView)itemContainer.findViewById(R.id.cityText);
					cityTextView.setText(LesDealer.decodeUTF8(itemInfoArr[1]));
					
					hotCitiesView.addView(itemContainer); 
				}
			}
			catch(Exception ex){
				
			}
		}
	}

	/**
	 * Shared by every clickable view on this screen; each branch matches the view id and treats
	 * the view tag as a String id, so the builders above must set a string tag on each view.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	if(R.id.cityItem == v.getId()){
        		String cityId = (String)v.getTag();

        		// The city name is read back from the decoded text shown on screen instead of
        		// being kept separately.
        		TextView cityTextView = (TextView)v.findViewById(R.id.cityText);
        		String cityName = cityTextView.getText().toString();

        		Bundle bundle = new Bundle();
        		bundle.putString("city_id", cityId);
        		bundle.putString("city_name", cityName);

    			Intent searchByCityActivity = new Intent(TourismHomeActivity.this, TourismSearchByCityActivity.class); 
    			searchByCityActivity.putExtras(bundle);
    			startActivity(searchByCityActivity);
        	}
        	else if(R.id.productItem == v.getId()){
        		String proId = (String)v.getTag();

        		Bundle bundle = new Bundle();
        		bundle.putString("pro_id", proId);

    			Intent productIntent = new Intent(TourismHomeActivity.this, TourismActivity.class); 
    			productIntent.putExtras(bundle);
    			startActivity(productIntent);
        	}
        	else if(R.id.storyItem == v.getId()){
        		String storyId = (String)v.getTag();

        		// Story pages are opened as web articles, with the link built as WEBSITE_ROOT +
        		// "astory/" + the story id.
        		String articleLink =  LesConst.WEBSITE_ROOT + "astory/" + storyId;

    			Bundle bundle = new Bundle();
    			bundle.putString("article_link", articleLink);
    			Intent articleActivity = new Intent(TourismHomeActivity.this, ArticleActivity.class); 
    			articleActivity.putExtras(bundle);
    			startActivity(articleActivity);
        	}
        	else if(R.id.listsItem == v.getId()){
        		String listId = (String)v.getTag();

        		Bundle bundle = new Bundle();
        		bundle.putString("list_id", listId);

        		Intent listIntent = new Intent(TourismHomeActivity.this, TourismListActivity.class); 
    			listIntent.putExtras(bundle);
    			startActivity(listIntent);
        	}
        	else if(R.id.tourismItem == v.getId()){
        		String proId = (String)v.getTag();

        		Bundle bundle = new Bundle();
        		bundle.putString("pro_id", proId);

    			Intent tourismIntent = new Intent(TourismHomeActivity.this, TourismActivity.class); 
    			tourismIntent.putExtras(bundle);
    			startActivity(tourismIntent);
        	}
        	else if(R.id.wishTourismBtn == v.getId()){
        		String proId = (String)v.getTag();
				wishTourism(proId);
        	}
        	else if(R.id.highlightImage == v.getId()){
        		// highlight image index is zero-based, type ids start at 1
        		String typeId = (LesDealer.toIntValue(v.getTag()) + 1) + "";
        		
        		// For example, tag "2" (header_6 showing) sends type_id "3".
        		Bundle bundle = new Bundle();
        		bundle.putString("type_id", typeId);

    			Intent searchActivity = new Intent(TourismHomeActivity.this, TourismSearchActivity.class); 
    			searchActivity.putExtras(bundle);
    			startActivity(searchActivity);
        	}
        }
	};

	/**
	 * When the user is logged in, the request runs on a new thread and its wrapped result goes to
	 * tourismWishHandler; otherwise only the login popup is shown and no request is made.
	 */
	@Override
	protected void wishTourism(final String proId){
		if(AppConst.userState.isLoggedIn()){
    	    new Thread(){
                @Override
                public void run() {	
                	
                	WishTourismWS wishProductWS = new WishTourismWS();
                	    				
                	String res = wishProductWS.request(context, proId);

    				Message msg = new Message();
    				MsgWrapper.wrap(res, msg);
    				
    				tourismWishHandler.sendMessage(msg); 
                }  
                
        	 }.start();
		}
		else{
			popupLoginWindow();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Removes the pending rotation runnable so that it stops reposting itself after the
		// activity is destroyed.
		if(highlightHandler != null){
			highlightHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back sets the shared exit flag, finishes the activity and consumes the event by
		// returning true; every other key goes to the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			AppConst.userState.setExit(true);
			finish();
	        
		} 
		else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
