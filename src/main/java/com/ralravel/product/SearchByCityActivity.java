/*
 * Shows one city's details and a paged list of its products, fetching pages on worker threads and
 * applying them on the UI thread through two handlers. onCreate reads the city id and name from
 * the launching intent, wires the views, starts PullThread for the first page and shows a loading
 * dialog that respHandler dismisses. respHandler fills the city details, the result count and the
 * first rows. Later pages are requested by onScroll through loadMore and appended by
 * moreResultsHandler. The loading, hasMore and itemCount fields decide when another page may be
 * fetched.
 */
package com.ralravel.product;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.adapter.ProductListAdapter;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.util.MyScrollView;
import com.ralravel.webservice.endpoint.product.SearchProductsWS;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchByCityActivity extends ActivityBase implements MyScrollView.MyOnScrollListener {
	private final Context context = this;
	
	private Handler respHandler;
	private Handler moreResultsHandler;
	private ProductListAdapter adapter;
	public Dialog loadingDialog;
	
	private RelativeLayout backBtnBoxView;
	private TextView pageTitleView;
	
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	
	private RelativeLayout cityBoxDefaultView;
	private MyScrollView scrollBoxView;
	private RelativeLayout backBtnBoxInnerView;
	private RelativeLayout backBtnBoxHeaderView;
	private TextView cityNameView;
	private LinearLayout cityDetailsBoxView;
	private ImageView cityPicView;
	private TextView cityDetailsNameView;
	private TextView cityDetailsDescView;
	private TextView resultsHeaderView;
	private LinearLayout resultListBoxView;
	private LinearLayout resultListView;
	private View loadMoreView;
	
	private RelativeLayout bannerBoxView;
	private String cityId;
	private String cityName = "";
	
	/**
	 * Total result count from the first response; loadMore requests nothing more once the number
	 * of shown rows reaches it.
	 */
	private int itemCount = 0;
	/**
	 * Cleared by listItems when a page comes back shorter than the page size.
	 */
	private boolean hasMore = true;
	/**
	 * True from the moment loadMore starts a request until moreResultsHandler handles its reply,
	 * so scrolling cannot start overlapping page requests.
	 */
	private boolean loading = false;
	
	/**
	 * Measured in onWindowFocusChanged; together with bannerLayoutTop it gives the scroll offset
	 * where the city details box ends and the banner appears.
	 */
	private int bannerLayoutHeight;
	private int bannerLayoutTop;
	/**
	 * Top of the result list, also measured on focus; stays 0 until then.
	 */
	private int RESULTS_LIST_TOP = 0;
	/**
	 * Fixed per-row height estimate that onScroll uses to judge when the user nears the last
	 * loaded row, instead of measuring the real rows.
	 */
	private final int ROW_HEIGHT = 300;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_search_by_city);
        
        // Either extra may be absent; pullData then leaves city_id out of the query, and the title
        // views receive a null name.
        final Intent intent = getIntent();
		if( null != intent ) {
			this.cityId = intent.getStringExtra("city_id");
			this.cityName = intent.getStringExtra("city_name");
		}
		
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(this.activityListener);
        
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		pageTitleView.setText(cityName);
		
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(this.activityListener);
		
		cityBoxDefaultView = (RelativeLayout) findViewById(R.id.cityBoxDefault);
		
		scrollBoxView = (MyScrollView) findViewById(R.id.scrollBox);
		scrollBoxView.setOnScrollListener(this);
		
		backBtnBoxInnerView = (RelativeLayout) findViewById(R.id.backBtnBoxInner);
		backBtnBoxInnerView.setOnClickListener(this.activityListener);
		
		backBtnBoxHeaderView = (RelativeLayout) findViewById(R.id.backBtnBoxHeader);
		backBtnBoxHeaderView.setOnClickListener(this.activityListener);
	    
		cityNameView = (TextView) findViewById(R.id.cityName);
		cityNameView.setText(cityName);
		
		cityDetailsBoxView = (LinearLayout) findViewById(R.id.cityDetailsBox);
		cityPicView = (ImageView) findViewById(R.id.cityPic);
        cityDetailsNameView = (TextView) findViewById(R.id.cityDetailsName);
        cityDetailsNameView.setText(cityName);
        cityDetailsDescView = (TextView) findViewById(R.id.cityDetailsDesc);
        
        resultsHeaderView = (TextView) findViewById(R.id.resultsHeader);
        resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);
        resultListView = (LinearLayout) findViewById(R.id.resultList);
        
        loadMoreView = findViewById(R.id.loadingMore);
        // The spinner on the load-more footer is started once here; later code only toggles the
        // footer's visibility.
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		loadMoreView.findViewById(R.id.loadingImg).startAnimation(hyperspaceJumpAnimation);
        
        bannerBoxView = (RelativeLayout) findViewById(R.id.bannerBox);
        
        respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try{
					// The dialog is dismissed first so it closes on every outcome, including the
					// failure branches below.
					loadingDialog.cancel();
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					if( LesConst.YES == res ){
						String cityMeta = bundle.getString("city_meta");
						parseCityMeta(cityMeta);
						
						// The total is kept for loadMore and shown in the header by replacing '#'
						// in the string resource with LesDealer.getMin10Times of it.
						itemCount = LesDealer.toIntValue( bundle.getString(AppConst.RESULT_COUNT) );
						resultsHeaderView.setText(
							getResources()
							.getString(R.string.browse_product_count_tag)
							.replace("#", LesDealer.getMin10Times(itemCount))
						);
						resultsHeaderView.setVisibility(View.VISIBLE);
						
						if(null != adapter){
							// An earlier adapter, if any, is told to remove its views before
							// initAdapter replaces it.
							adapter.removeAllViews();
						}
						String itemsSet = bundle.getString(AppConst.RESULT_LIST);
						if( LesDealer.isNullOrEmpty(itemsSet) ){
							loadFailedTextView.setText(LesConst.DATA_EMPTY);
							loadFailedBoxView.setVisibility(View.VISIBLE);
							// An empty result is not a connection problem, so the refresh button
							// is hidden; the failure branch leaves it as it is.
							refreshBtnView.setVisibility(View.GONE);
						}
						else{
							loadFailedBoxView.setVisibility(View.GONE);
							initAdapter(itemsSet);
						}
					}
					else{
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				}
				catch(Exception e){
					// Any exception while filling the screen, such as a city meta string with
					// fewer than four fields, ends here with the not-loaded message.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		
        moreResultsHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try{
					loadMoreView.setVisibility(View.GONE);
					// Cleared before anything else so that a failed or empty page still lets a
					// later scroll try again.
					loading = false;
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					if( LesConst.YES == res ){
						String itemsSet = bundle.getString(AppConst.RESULT_LIST);
						// An empty page leaves hasMore and the row count unchanged, so the same
						// offset is asked for again on a later scroll while it is below itemCount.
						if( LesDealer.isNullOrEmpty(itemsSet) ){
							//do nothing
						}
						else{
							listItems(itemsSet);
						}
					}
					else{
						Toast.makeText(SearchByCityActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				}
				catch(Exception e){
					Toast.makeText(SearchByCityActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// Fetches the first page, offset 0, off the UI thread and posts the reply to respHandler.
		new PullThread().start();
		
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
    }
    
    /**
     * Runs on a worker thread: builds the query in insertion order (optional city_id, start offset
     * s, page size l), calls the search service and lets MsgWrapper.wrap copy the response into
     * msg. An exception is only printed; the caller still sends msg, so the handler sees whatever
     * state msg was left in.
     */
    private void pullData(Message msg, int start){
		try{
			Map<String, String> queryMapCons = new LinkedHashMap<String, String>();
			if( !LesDealer.isNullOrEmpty(this.cityId) ){
				queryMapCons.put("city_id", String.valueOf(this.cityId));
			}
			queryMapCons.put("s", String.valueOf(start));
			queryMapCons.put("l", new StringBuilder(String.valueOf(AppConst.userState.getResultPageSize())).toString());
			
			SearchProductsWS searchProductsWS = new SearchProductsWS();
			String res = searchProductsWS.request(context, queryMapCons);
			MsgWrapper.wrap(res, msg);
		}
		catch (Exception ex) {
		    ex.printStackTrace();
		}
	}
    
	/**
	 * Expects at least four fields split on LesConst.VALUE_SP: field 2 is the picture handed to
	 * loadImage and field 3 the UTF-8 encoded description. Fewer fields throw, which respHandler
	 * reports as data not loaded; a null or empty string keeps the default city box.
	 */
	private void parseCityMeta(String cityMeta){
		if( !LesDealer.isNullOrEmpty(cityMeta) ){
			String[] cityInfoArr = cityMeta.split(LesConst.VALUE_SP);
			String cityPic = cityInfoArr[2];
			String cityDesc = LesDealer.decodeUTF8(cityInfoArr[3]).trim();
			
			cityBoxDefaultView.setVisibility(View.GONE);
			cityDetailsBoxView.setVisibility(View.VISIBLE);
			loadImage(cityPicView, cityPic);
			cityDetailsDescView.setText(cityDesc);
		}
	}
	
	/**
	 * Builds the first page: splits the list on LesConst.OBJECT_SP, lets a new ProductListAdapter
	 * make one view per item, then wires each row to open ProductActivity with the product id from
	 * the row's tag and inserts it at position i.
	 */
	private void initAdapter(String items){
		String[] itemArr = null;
		if(items != null){
			itemArr = items.split(LesConst.OBJECT_SP);
		}
		adapter = new ProductListAdapter(context, itemArr, this.activityListener);
		adapter.addViews();
		List<View> views = adapter.getItems();
		if(views != null && views.size() > 0){
			for(int i=0; i<views.size(); i++){
				final View view = views.get(i);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String proId = (String) v.getTag();
						
						Bundle extras = new Bundle();
						extras.putString("pro_id", proId);
						
						final Intent productIntent = new Intent(SearchByCityActivity.this, ProductActivity.class);
						productIntent.putExtras(extras);
						
						startActivity(productIntent);
					}
				});
				Button wishBtnView = (Button) view.findViewById(R.id.wishBtn);
				// Outside the anonymous row listener, this is the activity, so wish taps reach
				// activityListener's wishBtn branch.
				wishBtnView.setOnClickListener(this.activityListener);
				resultListView.addView(view, i);
			}
		}
	}
	
	/**
	 * Appends a later page below the existing rows: the adapter drops its previous views, turns
	 * the new items into views, and each is wired as in initAdapter and added to the end of
	 * resultListView.
	 */
	private void listItems(String items){
		adapter.removeAllViews();
		String[] itemArr = items.split(LesConst.OBJECT_SP);
		adapter.addViews(itemArr);
		List<View> views = adapter.getItems();
		if(views != null && views.size() > 0){
			for(int i=0; i<views.size(); i++){
				final View view = views.get(i);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String proId = (String) v.getTag();
						
						Bundle extras = new Bundle();
						extras.putString("pro_id", proId);
						
						final Intent productIntent = new Intent(SearchByCityActivity.this, ProductActivity.class);
						productIntent.putExtras(extras);
						
						startActivity(productIntent);
					}
				});
				Button wishBtnView = (Button) view.findViewById(R.id.wishBtn);
				wishBtnView.setOnClickListener(this.activityListener);
				resultListView.addView(view);
			}
		}
		// A short page marks the end: with a page size of 20, a reply of 13 items clears hasMore
		// and loadMore stops asking.
		if(itemArr.length < AppConst.userState.getResultPageSize()){
			hasMore = false;
		}
	}
	
	/**
	 * Restarts the screen as a new instance carrying the city id, when known, and the page size
	 * from the base class.
	 */
	private void reloadPageNow(){
		final Bundle extras = new Bundle();
		if( !LesDealer.isNullOrEmpty(this.cityId) ){
			extras.putString("city_id", this.cityId);
		}
		extras.putString("l", String.valueOf(pageSize));
		final Intent searchIntent = new Intent(SearchByCityActivity.this, SearchByCityActivity.class);
		searchIntent.putExtras(extras);
		
		startActivity(searchIntent);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			bannerLayoutHeight = cityDetailsBoxView.getHeight();
			bannerLayoutTop = cityDetailsBoxView.getTop();
			RESULTS_LIST_TOP = resultListView.getTop();
		}
	}
	
	@Override
	public void onScroll(int scrollY) {
	    // Example: with the details box at top 0 and 400 high, the banner shows from scrollY 400
	    // on and hides above it.
	    if(scrollY >= bannerLayoutTop+bannerLayoutHeight){
	        showBannerBox(); //show banner
	    }else {
	        removeBannerBox(); //hide banner
	    }
	    //LoadMore
	    int resultsCount = resultListView.getChildCount();
	    // Example: with the list at top 600 and 10 rows loaded, passing scrollY 3600 (600 + 10 ×
	    // 300) asks for the page starting at offset 10.
	    if(scrollY > RESULTS_LIST_TOP+(resultsCount*ROW_HEIGHT)) {
	        loadMore(resultsCount);
	    }
	}
	
	private void showBannerBox(){
		bannerBoxView.setVisibility(View.VISIBLE);
	}
	
	private void removeBannerBox(){
		bannerBoxView.setVisibility(View.GONE);
	}
	
	class PullThread extends Thread {
        @Override
        public void run() {
        	//do net work thread
        	Message msg = new Message();
        	pullData(msg, 0);
        	respHandler.sendMessage(msg);
        }
    };
    
	/**
	 * start is the offset of the next page, passed as the current row count. A request starts only
	 * when none is in flight, rows remain per itemCount and the last page was full; the flag is
	 * set on the UI thread before the thread starts, so scroll events in between return at once.
	 */
	public void loadMore(final int start){
		if(!loading){
			if(start < itemCount && hasMore){
				loadMoreView.setVisibility(View.VISIBLE);
				loading = true;
				//do net work thread
	        	new Thread(){
	        		@Override
	        		public void run(){
	        			Message msg = new Message();
	                	pullData(msg, start);
	                	moreResultsHandler.sendMessage(msg);
	        		}
	        	}.start();
			}
			else{
				loading = false;
			}
		}
	}
	
	/**
	 * Shared by the three back areas, each row's wish button, whose tag holds the product id, and
	 * the refresh button on the failure box.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if ( R.id.backBtnBox == v.getId()
					|| R.id.backBtnBoxInner == v.getId()
					|| R.id.backBtnBoxHeader == v.getId() ) {
				SearchByCityActivity.this.back();
			}
			else if ( R.id.wishBtn == v.getId() ) {
				String proId = (String) v.getTag();
				wishProduct(proId);
			}
			else if ( R.id.refreshBtn == v.getId() ) {
				reloadPageNow();
			}
		}
	};
}
