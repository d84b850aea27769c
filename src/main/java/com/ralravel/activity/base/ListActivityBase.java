/*
 * Base activity for list screens that wires up the shared bottom navigation bars, pop-up panels
 * and background web service calls. onCreate builds four main-thread handlers, then starts a
 * thread that fetches the new-message count and posts it to msgHandler, which lights the badge in
 * whichever nav bar has been inflated. wishProduct, wishTourism and logout run their requests on
 * new threads and post the wrapped replies to their handlers. silentLogin and addLoggedUser read
 * saved credentials from log_ui.ralravel.ini, and a successful logout blanks that file. The
 * handlers exist only after super.onCreate returns, so subclasses must call these helpers after
 * it.
 */
package com.ralravel.activity.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.HelpActivity;
import com.ralravel.LoginActivity;
import com.ralravel.LoginSignUpActivity;
import com.ralravel.MainActivity;
import com.ralravel.R;
import com.ralravel.SettingsActivity;
import com.ralravel.SignUpActivity;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.box.CommonDialog;
import com.ralravel.farmer.FarmerMeActivity;
import com.ralravel.farmer.MyInboxActivity;
import com.ralravel.farmer.MyIncomesActivity;
import com.ralravel.farmer.MyProductsActivity;
import com.ralravel.farmer.MyTourismListActivity;
import com.ralravel.product.EditProductTypeActivity;
import com.ralravel.product.ProductsMeActivity;
import com.ralravel.product.SearchHintActivity;
import com.ralravel.profile.MyMsgsActivity;
import com.ralravel.profile.MyBookingsActivity;
import com.ralravel.profile.MyOrdersActivity;
import com.ralravel.profile.MyProductWishesActivity;
import com.ralravel.profile.MyTourismWishesActivity;
import com.ralravel.profile.ProfileHomeActivity;
import com.ralravel.state.ProductEditState;
import com.ralravel.TourismHomeActivity;
import com.ralravel.tourism.AddTourismActivity;
import com.ralravel.tourism.TourismSearchHintActivity;
import com.ralravel.util.AsyncImageLoader;
import com.ralravel.util.ImageUtil;
import com.ralravel.util.PictureUtil;
import com.ralravel.webservice.endpoint.SilentLoginWS;
import com.ralravel.webservice.endpoint.product.WishProductWS;
import com.ralravel.webservice.endpoint.profile.LogoutWS;
import com.ralravel.webservice.endpoint.profile.MyNewMsgCountWS;
import com.ralravel.webservice.endpoint.tourism.WishTourismWS;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class ListActivityBase extends ListActivity {

	private final Context context = this;
	/**
	 * Read once when the instance is built, so a later change to the user's page size does not
	 * affect a screen that already exists.
	 */
	protected int pageSize = AppConst.userState.getResultPageSize();
	
	/**
	 * Icons of the farmer nav bar. Each is assigned only for the highlighted tab in
	 * inflateFarmerBottomNavBar and stays null otherwise.
	 */
	protected ImageView productBtnView;
	protected ImageView tourismBtnView;
	protected ImageView incomeBtnView;
	protected ImageView meBtnView;
	
	/**
	 * Home-tab icons and the two badge views. msgHandler null-checks the badge views before it
	 * touches them.
	 */
	protected ImageView homeBtnView;
	protected ImageView homeTab2BtnView;
	protected ImageView homeTab3BtnView;
	protected TextView msgCountView;
	protected TextView newMsgCountView;
	
	/**
	 * Farmer tab containers. rootActivityListener reads their tags at click time to tell whether
	 * the tab is the current screen.
	 */
	protected RelativeLayout farmerTab1View;
	protected RelativeLayout farmerTab2View;
	protected RelativeLayout farmerTab3View;
	protected RelativeLayout farmerTab4View;
	
	/**
	 * The products and tourism bars both store their tabs here, so these fields always point at
	 * the bar that was inflated last.
	 */
	protected RelativeLayout homeTab1View;
	protected RelativeLayout homeTab2View;
	protected RelativeLayout homeTab3View;
	protected RelativeLayout homeTab4View;
	protected RelativeLayout homeTab5View;
	
	protected ImageView homeTab4BtnView;
	
	protected ImageView homeTab5BtnView;
	
	/**
	 * Assigned in onCreate; null until then.
	 */
	protected Handler silentLoginHandler;
	
	protected Handler productWishHandler;
	
	protected Handler logoutHandler;
		
	/**
	 * Each of these holds the most recent dialog of its kind. Every show method replaces it, and
	 * the listeners inside a panel cancel whatever dialog the field holds when they are clicked.
	 */
	private FullScreenDialog farmerDialogView;
	private FullScreenDialog meDialogView;
	private FullScreenDialog loginSignupDialogView;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	
	protected Handler msgHandler;
	
	/**
	 * Image source for Html.fromHtml. It opens the source string as a URL and reads it on the
	 * calling thread. Any failure, such as a malformed URL or an IO error, returns null, which the
	 * caller receives as "no image".
	 */
	protected Html.ImageGetter imageGetter = new Html.ImageGetter() {  
        @Override  
        public Drawable getDrawable(String source) {  
            Drawable drawable = null;  
            //建立网络URL对象  
            try 
            {  
                URL url = new URL(source);
                //建立与Url的InputStream  
                InputStream is = url.openStream();  
                //如果是网络图片链接，可以创建为网络Drawable对象；  
                drawable = Drawable.createFromStream(is, "");  
            } 
            catch (Exception e) 
            {  
                return drawable;  
            }  
            if(drawable!=null)
            {
            	// Gives the drawable its intrinsic size. A drawable made from a stream starts with
            	// empty bounds and would draw nothing inside the text.
            	drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            
            return drawable;  
        }
    };
	
	/**
	 * confirmDialogView is replaced by popupConfirmWindow and closed by the confirm button through
	 * rootActivityListener.
	 */
	protected CommonDialog confirmDialogView;
	protected CommonDialog exitDialogView;
	
    /**
     * Static, so every instance and subclass in the process shares it. This file only initialises
     * it.
     */
    public static ProductEditState proEditStateSaved = null;
    
	/**
	 * One listener for the confirm button, the four farmer tabs and the tourism bar's five tabs,
	 * dispatched by view id. A tab tagged "on" is the current screen and does not restart its own
	 * activity. For home tabs 1 to 4 the tag test sits in the condition itself, so an "on" tab
	 * falls through every later branch and nothing happens. homeTab5 ignores the tag and always
	 * opens the tourism me panel.
	 */
	protected OnClickListener rootActivityListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (R.id.confirmDialogBtn == v.getId())
			{
				confirmDialogView.cancel();
			}
			else if (R.id.farmerTab1 == v.getId())
			{
				String tag = (String) farmerTab1View.getTag();
				if(!"on".equals(tag))
				{
					Intent myProductsActivity = new Intent(ListActivityBase.this, MyProductsActivity.class);
					startActivity(myProductsActivity);
				}
			}
			else if (R.id.farmerTab2 == v.getId())
			{
				String tag = (String) farmerTab2View.getTag();
				if(!"on".equals(tag))
				{
					Intent myTourismListActivity = new Intent(ListActivityBase.this, MyTourismListActivity.class);
					startActivity(myTourismListActivity);
				}
			}
			else if (R.id.farmerTab3 == v.getId())
			{
				// Farmer tabs 3 and 4 need a logged-in user; otherwise the login/sign-up panel is
				// shown instead.
				if(AppConst.userState.isLoggedIn())
				{
					String tag = (String) farmerTab3View.getTag();
					if(!"on".equals(tag))
					{
						Intent myIncomesActivity = new Intent(ListActivityBase.this, MyIncomesActivity.class);
						startActivity(myIncomesActivity);
					}
				}
				else
				{
					popupLoginWindow();
				}
			}
			else if (R.id.farmerTab4 == v.getId())
			{
				if(AppConst.userState.isLoggedIn())
				{
					showFarmerPanelActivity();
				}
				else
				{
					popupLoginWindow();
				}
			}
			else if (R.id.homeTab1 == v.getId() && !"on".equals(v.getTag()))
			{
				// the tourism bottom nav bar's tabs
				startActivity(new Intent(ListActivityBase.this, TourismHomeActivity.class));
			}
			else if (R.id.homeTab2 == v.getId() && !"on".equals(v.getTag()))
			{
				startActivity(new Intent(ListActivityBase.this, TourismSearchHintActivity.class));
			}
			else if (R.id.homeTab3 == v.getId() && !"on".equals(v.getTag()))
			{
				startActivity(new Intent(ListActivityBase.this, MyMsgsActivity.class));
			}
			else if (R.id.homeTab4 == v.getId() && !"on".equals(v.getTag()))
			{
				startActivity(new Intent(ListActivityBase.this, MyBookingsActivity.class));
			}
			else if (R.id.homeTab5 == v.getId())
			{
				showTourismMePanel();
			}
		}
    	
    };
     
	/**
	 * Returns the platform API level from Build.VERSION.SDK_INT, for example 21 on Android 5.0.
	 */
	protected int getPhoneAndroidSDK() {
		int version = 0;
		try 
		{
			version = Integer.valueOf(Build.VERSION.SDK_INT);
		} 
		catch (NumberFormatException e) 
		{
			e.printStackTrace();
		}
		
		return version;
    }
    
    /**
     * Reads versionName from this package's PackageInfo. Returns null when the lookup throws, for
     * example on NameNotFoundException.
     */
    protected String getVersionName() 
    {
        // 获取packagemanager的实例
        String versionName;
		try 
		{
			PackageManager packageManager = this.getPackageManager();
	        // getPackageName()是你当前类的包名，0代表是获取版本信息
	        PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(),0);
	        versionName = packInfo.versionName;
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
			versionName = null;
		}
        return versionName;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{    
		// The handlers below are created on the main thread, so Handler's no-argument constructor
		// binds them to the main looper and their handleMessage runs on the UI thread.
		super.onCreate(savedInstanceState);
		
		// Shows the unread badge when the reply succeeded and "mc" parses to more than 0. For
		// example, "3" makes both badge views visible and puts "3" in the text view. A zero count
		// leaves the badge as it was, and this handler never hides it.
		msgHandler = new MessageHandler()
		{
			@Override
            public void handleMessage(Message msg) 
            {
				try
				{
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					if(res == LesConst.YES)
					{
						String msgCount = bundle.getString("mc");
						if(LesDealer.toIntValue(msgCount) > 0)
						{
							if(msgCountView!=null)
							{
								msgCountView.setVisibility(View.VISIBLE);
							}
							
							if(newMsgCountView!=null)
							{
								newMsgCountView.setText(msgCount);
								newMsgCountView.setVisibility(View.VISIBLE);
							}
						}
					}
				}
				catch(Exception e)
				{
				}
			}
		};
		
		// On success, copies the user fields from the reply into the global user state. A uid that
		// cannot be parsed falls back to 0L. Other results and any exception are ignored, so the
		// user simply stays logged out.
		silentLoginHandler = new MessageHandler()
		{
			@Override
            public void handleMessage(Message msg) 
            {
				try
				{
					int res = msg.what;
					
					if(res == LesConst.YES)
					{
						Bundle bundle = msg.getData();
						long userId = LesDealer.toLongValue(bundle.getString("uid"), 0L);
						String userName = bundle.getString("uname");
						String userPhoto = bundle.getString("uphoto");
						int hasUserPhoto = LesDealer.toIntValue(bundle.getString("hasuphoto"));
						String userPhone = bundle.getString("uphone");
	
						AppConst.userState.setLoggedIn(true, userId, userName, userPhoto, hasUserPhoto, userPhone);
					}
				}
				catch(Exception e)
				{
					
				}
			}
		};
		
		// Shared by wishProduct and wishTourism. On success, it walks the list and recolours each
		// wishBtn whose tag equals "pro_id": rfav when "faved" equals YES, gfav otherwise. Each
		// item is cast to View, so a non-View item throws ClassCastException; the catch turns that
		// into the saving_failed toast.
		productWishHandler = new MessageHandler()
		{
			@Override
            public void handleMessage(Message msg) 
            {
				try
				{
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					if(res == LesConst.YES)
					{
						String proId = bundle.getString("pro_id");
						int faved = LesDealer.toIntValue(bundle.getString("faved"));
						ListView resultsList = getListView();
						int resultCount = resultsList.getChildCount();
						
						for(int i = 0; i < resultCount; i++)
						{
							View item = (View) resultsList.getItemAtPosition(i);
							if(item!=null)
							{
								Button wishBtn = (Button) item.findViewById(R.id.wishBtn);
								
								if(wishBtn!=null)
								{
									String wishBtnProId = (String) wishBtn.getTag();
									if(proId.equals(wishBtnProId))
									{
										if(faved == LesConst.YES)
										{
											wishBtn.setBackgroundResource(R.drawable.rfav);
										}
										else
										{
											wishBtn.setBackgroundResource(R.drawable.gfav);
										}
									}
								}
							}
						}
					}
					else
					{
						// The server's message under the ERROR_500 key wins. With no message, the
						// generic connection text is shown.
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if(!LesDealer.isNullOrEmpty(errMsg))
						{
							Toast.makeText(ListActivityBase.this, errMsg, Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(ListActivityBase.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
				}
				catch(Exception e)
				{
					Toast.makeText(ListActivityBase.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// On success, resets the user to logged-out defaults and blanks the saved credential file.
		logoutHandler = new MessageHandler()
		{
			@Override
            public void handleMessage(Message msg) 
            {
				try
				{
					int res = msg.what;
					
					if(res == LesConst.YES)
					{
						AppConst.userState.setLoggedIn(false, 0L, "", "", LesConst.NO, "");   
						// Once the file is blank, silentLogin and addLoggedUser find no
						// credentials and send none.
						LesDealer.saveFile("log_ui.ralravel.ini","");
					}
					else
					{
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if(!LesDealer.isNullOrEmpty(errMsg))
						{
							Toast.makeText(ListActivityBase.this, errMsg, Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(ListActivityBase.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
						}
					}
				}
				catch(Exception e)
				{
					Toast.makeText(ListActivityBase.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// The message-count fetch runs once per onCreate, off the main thread.
		MessageThread serverThread = new MessageThread();
		serverThread.start();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// A global exit flag set elsewhere makes each of these activities finish as it comes back
		// to the front, which unwinds the back stack one screen at a time.
		if(AppConst.userState.isExit())
		{
			finish();
		}
	}
	
	/**
	 * Sends the message whether or not the request succeeded. msgHandler acts only when what
	 * equals LesConst.YES.
	 */
	class MessageThread extends Thread 
    {
		@Override
		public void run() 
		{
			Message msg = new Message();
			pullMsgData(msg);
			msgHandler.sendMessage(msg);
		}
    }
	
	/**
	 * MsgWrapper.wrap fills msg from the raw reply text. Exceptions are printed and swallowed, so
	 * msg may stay empty.
	 */
	private void pullMsgData(Message msg)
	{
		try 
		{
			MyNewMsgCountWS myNewMsgCountWS = new MyNewMsgCountWS();

			String res = myNewMsgCountWS.request(context);
			
			MsgWrapper.wrap(res, msg);
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	public void back()
	{
		finish();
	}
	
	/**
	 * Inflates the products bar and attaches it to root. LayoutInflater.inflate then returns root
	 * itself, not the bar. navOn picks the tab to highlight: 1 to 5 swaps that tab's icon and tags
	 * it "on"; any other value highlights none. Unlike the other bars, these tabs have their own
	 * listeners, and tab 5 always opens the products me screen.
	 */
	protected View inflateProductsBottomNavBar(int navOn, ViewGroup root)
	{
		View bottomNavBarView = LayoutInflater.from(context).inflate(R.layout.products_bottom_nav_bar,root);
		
		homeTab1View = (RelativeLayout) bottomNavBarView.findViewById(R.id.homeTab1);
		homeTab1View.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String tag = (String) homeTab1View.getTag();
				if(!"on".equals(tag))
				{
					Intent mainActivity = new Intent(ListActivityBase.this, MainActivity.class);
					ListActivityBase.this.startActivity(mainActivity);
				}
			}
		});
		// Example: with navOn = 2, only tab 2 gets the search_new icon and the "on" tag; the other
		// tabs keep the icons from the layout.
		if(navOn == 1)
		{
			homeBtnView = (ImageView) bottomNavBarView.findViewById(R.id.homeBtn);
			homeBtnView.setImageResource(R.drawable.home);
			homeTab1View.setTag("on");
		}
		
		homeTab2View = (RelativeLayout) bottomNavBarView.findViewById(R.id.homeTab2);
		homeTab2View.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String tag = (String) homeTab2View.getTag();
				if(!"on".equals(tag))
				{
					Intent searchActivity = new Intent(ListActivityBase.this, SearchHintActivity.class);
					ListActivityBase.this.startActivity(searchActivity);
				}
			}
		});
		if(navOn == 2)
		{
			homeTab2BtnView = (ImageView) bottomNavBarView.findViewById(R.id.homeTab2Btn);
			homeTab2BtnView.setImageResource(R.drawable.search_new);
			homeTab2View.setTag("on");
		}
		
		homeTab3View = (RelativeLayout) bottomNavBarView.findViewById(R.id.homeTab3);
		homeTab3View.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String tag = (String) homeTab3View.getTag();
				if(!"on".equals(tag))
				{
					Intent myMsgsActivity = new Intent(ListActivityBase.this, MyMsgsActivity.class);
					ListActivityBase.this.startActivity(myMsgsActivity);
				}
			}
		});
		if(navOn == 3)
		{
			homeTab3BtnView = (ImageView) bottomNavBarView.findViewById(R.id.homeTab3Btn);
			homeTab3BtnView.setImageResource(R.drawable.message);
			homeTab3View.setTag("on");
		}
		
		// Badge views are fetched here so msgHandler can fill them. If the count arrives before
		// any bar is inflated, both fields are null and the badge is skipped.
		msgCountView = (TextView) bottomNavBarView.findViewById(R.id.msgCount);
		// This lookup searches the activity's whole view hierarchy rather than the bar, so it
		// finds the first msgCount view in the content and is null if root is not yet part of it.
		newMsgCountView = (TextView) findViewById(R.id.msgCount);
		
		homeTab4View = (RelativeLayout) bottomNavBarView.findViewById(R.id.homeTab4);
		homeTab4View.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String tag = (String) homeTab4View.getTag();
				if(!"on".equals(tag))
				{
					Intent myOrdersActivity = new Intent(ListActivityBase.this, MyOrdersActivity.class);
					ListActivityBase.this.startActivity(myOrdersActivity);
				}
			}
		});
		if(navOn == 4)
		{
			homeTab4BtnView = (ImageView) bottomNavBarView.findViewById(R.id.homeTab4Btn);
			homeTab4BtnView.setImageResource(R.drawable.order);
			homeTab4View.setTag("on");
		}
		
		homeTab5View = (RelativeLayout) bottomNavBarView.findViewById(R.id.homeTab5);
		homeTab5View.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//我的窗口
				showMePanel();
			}
		});
		if(navOn == 5)
		{
			homeTab5BtnView = (ImageView) bottomNavBarView.findViewById(R.id.homeTab5Btn);
			homeTab5BtnView.setImageResource(R.drawable.me);
			homeTab5View.setTag("on");
		}
    	
		return bottomNavBarView;
	}
	
	/**
	 * Same highlighting scheme as the products bar, but every tab goes to rootActivityListener.
	 * Tab 4's highlight icon is travel_home_green.
	 */
	protected View inflateTourismBottomNavBar(int navOn, ViewGroup root)
	{
		View bottomNavBarView = LayoutInflater.from(context).inflate(R.layout.tourism_bottom_nav_bar,root);
		
		homeTab1View = (RelativeLayout) bottomNavBarView.findViewById(R.id.homeTab1);
		homeTab1View.setOnClickListener(rootActivityListener);
		if(navOn == 1)
		{
			homeBtnView = (ImageView) bottomNavBarView.findViewById(R.id.homeBtn);
			homeBtnView.setImageResource(R.drawable.home);
			homeTab1View.setTag("on");
		}
		
		homeTab2View = (RelativeLayout) bottomNavBarView.findViewById(R.id.homeTab2);
		homeTab2View.setOnClickListener(rootActivityListener);
		if(navOn == 2)
		{
			homeTab2BtnView = (ImageView) bottomNavBarView.findViewById(R.id.homeTab2Btn);
			homeTab2BtnView.setImageResource(R.drawable.search_new);
			homeTab2View.setTag("on");
		}
		
		homeTab3View = (RelativeLayout) bottomNavBarView.findViewById(R.id.homeTab3);
		homeTab3View.setOnClickListener(rootActivityListener);
		if(navOn == 3)
		{
			homeTab3BtnView = (ImageView) bottomNavBarView.findViewById(R.id.homeTab3Btn);
			homeTab3BtnView.setImageResource(R.drawable.message);
			homeTab3View.setTag("on");
		}
		
		msgCountView = (TextView) bottomNavBarView.findViewById(R.id.msgCount);
		newMsgCountView = (TextView) findViewById(R.id.msgCount);
		
		homeTab4View = (RelativeLayout) bottomNavBarView.findViewById(R.id.homeTab4);
		homeTab4View.setOnClickListener(rootActivityListener);
		if(navOn == 4)
		{
			homeTab4BtnView = (ImageView) bottomNavBarView.findViewById(R.id.homeTab4Btn);
			homeTab4BtnView.setImageResource(R.drawable.travel_home_green);
			homeTab4View.setTag("on");
		}
		
		homeTab5View = (RelativeLayout) bottomNavBarView.findViewById(R.id.homeTab5);
		homeTab5View.setOnClickListener(rootActivityListener);
		if(navOn == 5)
		{
			homeTab5BtnView = (ImageView) bottomNavBarView.findViewById(R.id.homeTab5Btn);
			homeTab5BtnView.setImageResource(R.drawable.me);
			homeTab5View.setTag("on");
		}
    	
		return bottomNavBarView;
	}
	
	/**
	 * Four tabs only, so navOn values 1 to 4 highlight one tab; tabs 1 and 2 both use the order
	 * icon when active.
	 */
	protected View inflateFarmerBottomNavBar(int navOn, ViewGroup root)
	{
		View bottomNavBarView = LayoutInflater.from(context).inflate(R.layout.farmer_bottom_nav_bar,root);
		
		farmerTab1View = (RelativeLayout) bottomNavBarView.findViewById(R.id.farmerTab1);
		farmerTab1View.setOnClickListener(rootActivityListener);
		if(navOn == 1)
		{
			productBtnView = (ImageView) bottomNavBarView.findViewById(R.id.productBtn);
			productBtnView.setImageResource(R.drawable.order);
			farmerTab1View.setTag("on");
		}
		
		farmerTab2View = (RelativeLayout) bottomNavBarView.findViewById(R.id.farmerTab2);
		farmerTab2View.setOnClickListener(rootActivityListener);
		if(navOn == 2)
		{
			tourismBtnView = (ImageView) bottomNavBarView.findViewById(R.id.tourismBtn);
			tourismBtnView.setImageResource(R.drawable.order);
			farmerTab2View.setTag("on");
		}
		
		farmerTab3View = (RelativeLayout) bottomNavBarView.findViewById(R.id.farmerTab3);
		farmerTab3View.setOnClickListener(rootActivityListener);
		if(navOn == 3)
		{
			incomeBtnView = (ImageView) bottomNavBarView.findViewById(R.id.incomeBtn);
			incomeBtnView.setImageResource(R.drawable.income_new);
			farmerTab3View.setTag("on");
		}
		
		farmerTab4View = (RelativeLayout) bottomNavBarView.findViewById(R.id.farmerTab4);
		farmerTab4View.setOnClickListener(rootActivityListener);
		if(navOn == 4)
		{
			meBtnView = (ImageView) bottomNavBarView.findViewById(R.id.meBtn);
			meBtnView.setImageResource(R.drawable.me);
			farmerTab4View.setTag("on");
		}
    	
		return bottomNavBarView;
	}
	
	/**
	 * Cancels any confirm dialog that is still open before making a new one, so at most one is
	 * held. A null or empty title keeps the layout's default tip text.
	 */
	protected void popupConfirmWindow(String popTitle)
	{
		View confirmPopupView = LayoutInflater.from(context).inflate(R.layout.confirm_dialog,null);
		
		TextView tipTextView = (TextView) confirmPopupView.findViewById(R.id.tipText);
		if(!LesDealer.isNullOrEmpty(popTitle))
		{
			tipTextView.setText(popTitle);
		}
	     
		TextView confirmBtnView = (TextView) confirmPopupView.findViewById(R.id.confirmDialogBtn);
		confirmBtnView.setOnClickListener(rootActivityListener);
		
		if(confirmDialogView!=null)
		{
			confirmDialogView.cancel();
		}
		confirmDialogView = new CommonDialog(context,confirmPopupView);
		
		confirmDialogView.show();
	}

	/**
	 * If the loader returns a cached drawable right away, it is set as is. Otherwise the callback
	 * later sets a bitmap passed through getRoundedCornerBitmap with radius 0.0F.
	 */
	public void loadImage(final ImageView imageView, String url) {
		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable) {
						Bitmap bitmap = ImageUtil.drawableToBitmap(imageDrawable);
						Bitmap roundedCornerbitMap = ImageUtil.getRoundedCornerBitmap(bitmap, 0.0F);
						imageView.setImageBitmap(roundedCornerbitMap);
					}
				});
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}
	
	/**
	 * Builds a name like photo_yyyyMMdd_HHmmss.png from the local time, inside the album
	 * directory. It only forms the File path and creates nothing on disk; two calls in the same
	 * second give the same name.
	 */
	protected File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "photo_" + timeStamp+".png";
        File image = new File(PictureUtil.getAlbumDir(),imageFileName);
        return image;
    }
	
	/**
	 * Maps 1 to 4 to visible_1 through visible_4. Any other value, including 0 and negatives,
	 * gives visible_0.
	 */
	protected String visibleText(int vTag)
	{
		String visibleText = getResources().getString(R.string.visible_0);
		
		if(vTag == 1)
		{
			visibleText = getResources().getString(R.string.visible_1);
		}
		else if(vTag == 2)
		{
			visibleText = getResources().getString(R.string.visible_2);
		}
		else if(vTag == 3)
		{
			visibleText = getResources().getString(R.string.visible_3);
		}
		else if(vTag == 4)
		{
			visibleText = getResources().getString(R.string.visible_4);
		}
		
		return visibleText;
	}
	
	/**
	 * Uses only the first field before OBJECT_SP as the activity type. For example, "2" +
	 * OBJECT_SP + "x" gives act_2. Null or empty input, or a type outside 0 to 3, returns "".
	 */
	protected String activityText(String actValue)
	{
		String actText = "";
		int actType = -1;
		String[] actParam = null;
		
		if(!LesDealer.isNullOrEmpty(actValue))
		{
			actParam = actValue.split(LesConst.OBJECT_SP);
		}
		
		if(actParam!=null&&actParam.length>0)
		{
			actType = LesDealer.toIntValue(actParam[0]);
		}

		if(actType == 0)
		{
			actText = getResources().getString(R.string.act_0);
		}
		else if(actType == 1)
		{
			actText = getResources().getString(R.string.act_1);
		}
		else if(actType == 2)
		{
			actText = getResources().getString(R.string.act_2);
		}
		else if(actType == 3)
		{
			actText = getResources().getString(R.string.act_3);
		}
		
		return actText;
	}
	
	/**
	 * Always adds "log_ui" with the current user id. The saved file holds the user name and then
	 * the password, separated by OBJECT_SP. Both go through decodeUTF8 with "" as the fallback,
	 * and cookie_un and cookie_up are added only when both come out non-empty.
	 */
	protected void addLoggedUser(Map<String, String> paramsMap)
	{
		String cookieUN = "";
		String cookiePass = "";
		long userId = AppConst.userState.getUserId();
		paramsMap.put("log_ui", userId+"");
		
		String logUi = LesDealer.readTxtFile("log_ui.ralravel.ini");
		
		if(!LesDealer.isNullOrEmpty(logUi))
		{
			String[] uArr = logUi.split(LesConst.OBJECT_SP);
			cookieUN = LesDealer.decodeUTF8(uArr[0],"");
			
			if(uArr.length>1)
			{
				cookiePass = LesDealer.decodeUTF8(uArr[1],"");
			}
		}  
		
		if(!LesDealer.isNullOrEmpty(cookieUN) && !LesDealer.isNullOrEmpty(cookiePass))
		{
			paramsMap.put("cookie_un",cookieUN);
			paramsMap.put("cookie_up",cookiePass);
		}
	}
	
	protected void showShortToast(String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	protected void showLongToast(String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Uses the context argument rather than this activity. The spinner animation starts before the
	 * dialog is shown. setCancelable(false) stops the back key from closing it, so the caller must
	 * dismiss it. The decor background is made transparent so only the custom layout shows.
	 */
	protected Dialog createLoadingDialog(Context context,String msg) 
	{
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        // 加载动画
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.loadingImg);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);   
        // 使用ImageView显示动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg);

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        // 不可以用“返回键”取消
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        loadingDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        
        return loadingDialog;
    }
	
	/**
	 * Sends a request only when the saved file yields both a user name and a password. The request
	 * runs on the calling thread; the reply is delivered to silentLoginHandler on the main thread.
	 * Exceptions are printed and swallowed.
	 */
	@SuppressLint("HandlerLeak") 
	protected void silentLogin()
	{
		String cookieUN = null;
		String cookiePass = null;
		
		try 
		{
			String logUi = LesDealer.readTxtFile("log_ui.ralravel.ini");
			if(!LesDealer.isNullOrEmpty(logUi))
			{
				String[] logUiArr = logUi.split(LesConst.OBJECT_SP);
				cookieUN = LesDealer.decodeUTF8(logUiArr[0]);
				
				if(logUiArr.length>1)
				{
					cookiePass = LesDealer.decodeUTF8(logUiArr[1]);
				}
			}    

			SilentLoginWS silentLoginWS = new SilentLoginWS();
			if(!LesDealer.isNullOrEmpty(cookieUN) && !LesDealer.isNullOrEmpty(cookiePass))
			{
				String res = silentLoginWS.request(context, cookieUN, cookiePass);
				Message msg = new Message();
				
				MsgWrapper.wrap(res, msg);
				silentLoginHandler.sendMessage(msg);
			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	/**
     * 显示登录面板
     */
	@SuppressLint("InflateParams") 
    public void popupLoginWindow() {
		View loginSignupPanelPopupView = LayoutInflater.from(context).inflate(R.layout.login_signup_panel, null);
		loginSignupDialogView = new FullScreenDialog(context, loginSignupPanelPopupView);
		loginSignupDialogView.getWindow().setGravity(Gravity.FILL);
		
		ImageView closeBtnView = (ImageView) loginSignupPanelPopupView.findViewById(R.id.closeLoginSignupBtn);
		closeBtnView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loginSignupDialogView.cancel();
			}

		});

		Button signupBtnView = (Button) loginSignupPanelPopupView.findViewById(R.id.signupBtn);
		signupBtnView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent signUpActivity = new Intent(ListActivityBase.this, SignUpActivity.class);
				ListActivityBase.this.startActivity(signUpActivity);
				loginSignupDialogView.cancel();
			}

		});

		Button loginBtnView = (Button) loginSignupPanelPopupView.findViewById(R.id.loginBtn);
		loginBtnView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent loginActivity = new Intent(ListActivityBase.this, LoginActivity.class);
				ListActivityBase.this.startActivity(loginActivity);
				loginSignupDialogView.cancel();
			}

		});
        loginSignupDialogView.show();
    }

	/**
	 * Logged in: calls WishProductWS on a new thread and posts the reply to productWishHandler.
	 * Logged out: shows the login panel and sends nothing.
	 */
	@SuppressLint("HandlerLeak") 
	protected void wishProduct(final String proId)
	{
		if(AppConst.userState.isLoggedIn())
		{
			new Thread() 
			{
				public void run() 
				{
					WishProductWS wishProductWS = new WishProductWS();
					
					String res = wishProductWS.request(context, proId);
					Message msg = new Message();
					
					MsgWrapper.wrap(res, msg);
					productWishHandler.sendMessage(msg);
				}
			}.start();
		}
		else
		{
			popupLoginWindow();
		}
	}
	
	/**
	 * Same flow as wishProduct but calls WishTourismWS. It reuses productWishHandler, which
	 * matches list rows by the wishBtn tag, so tourism rows must carry their id there.
	 */
	@SuppressLint("HandlerLeak") 
	protected void wishTourism(final String proId)
	{
		if(AppConst.userState.isLoggedIn())
		{
			new Thread() 
			{
				public void run() 
				{
					WishTourismWS wishProductWS = new WishTourismWS();
					String res = wishProductWS.request(context, proId);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					productWishHandler.sendMessage(msg);
				}
			}.start();
		}
		else
		{
			popupLoginWindow();
		}
	}
	
	/**
	 * The try covers only starting the thread. The request and its reply are handled inside the
	 * thread, and the result reaches logoutHandler.
	 */
	@SuppressLint("HandlerLeak") 
	protected void logout()
	{
		try 
		{
			new Thread() 
			{
				public void run() 
				{
					LogoutWS logout = new LogoutWS();
					String res = logout.request();
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					logoutHandler.sendMessage(msg);
				}
			}.start();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * 显示种植者信息面板
	 */
	protected void showFarmerPanelActivity()
	{
		Intent farmerMeActivity = new Intent(ListActivityBase.this, FarmerMeActivity.class);
		startActivity(farmerMeActivity);
	}
	
	/**
	 * 显示种植者信息面板
	 */
	@SuppressLint("InflateParams") 
	protected void showFarmerPanelPop()
	{
		View farmerPanelPopupView = LayoutInflater.from(context).inflate(R.layout.farmer_panel, null);
		farmerDialogView = new FullScreenDialog(context, farmerPanelPopupView);
		farmerDialogView.getWindow().setGravity(Gravity.FILL);
		
		TextView bgBoxView = (TextView) farmerPanelPopupView.findViewById(R.id.bgBox);
		bgBoxView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				farmerDialogView.cancel();
			}

		});
		
		
		// The photo is loaded whether or not the user is logged in; the me panels load it only
		// when logged in.
		String userPhoto = AppConst.userState.getUserPhoto();
		ImageView mePicView = (ImageView) farmerPanelPopupView.findViewById(R.id.mePic);
		loadImage(mePicView,userPhoto);
		
		FrameLayout profilePicBoxView =  (FrameLayout) farmerPanelPopupView.findViewById(R.id.profilePicBox);
		profilePicBoxView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(AppConst.userState.isLoggedIn())
				{
					Intent profileHomeActivity = new Intent(ListActivityBase.this, ProfileHomeActivity.class);
					ListActivityBase.this.startActivity(profileHomeActivity);
				}
				else
				{
					Toast.makeText(ListActivityBase.this, "你已退出登录！", Toast.LENGTH_SHORT).show();
					Intent mainActivity = new Intent(ListActivityBase.this, MainActivity.class);
					ListActivityBase.this.startActivity(mainActivity);
				}
				
				farmerDialogView.cancel();
			}

		});
		
		TextView inboxView = (TextView) farmerPanelPopupView.findViewById(R.id.inbox);
		inboxView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(AppConst.userState.isLoggedIn())
				{
					Intent myInboxActivity = new Intent(ListActivityBase.this, MyInboxActivity.class);
					ListActivityBase.this.startActivity(myInboxActivity);
				}
				else
				{
					Toast.makeText(ListActivityBase.this, "你已退出登录！", Toast.LENGTH_SHORT).show();
					Intent mainActivity = new Intent(ListActivityBase.this, MainActivity.class);
					ListActivityBase.this.startActivity(mainActivity);
				}
				
				farmerDialogView.cancel();
			}

		});
		
		TextView settingsView = (TextView) farmerPanelPopupView.findViewById(R.id.settings);
		settingsView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(AppConst.userState.isLoggedIn())
				{
					Intent settingsActivity = new Intent(ListActivityBase.this, SettingsActivity.class);
					ListActivityBase.this.startActivity(settingsActivity);
				}
				else
				{
					Toast.makeText(ListActivityBase.this, "你已退出登录！", Toast.LENGTH_SHORT).show();
					Intent mainActivity = new Intent(ListActivityBase.this, MainActivity.class);
					ListActivityBase.this.startActivity(mainActivity);
				}
				
				farmerDialogView.cancel();
			}

		});
		
		TextView helpView = (TextView) farmerPanelPopupView.findViewById(R.id.help);
		helpView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(AppConst.userState.isLoggedIn())
				{
					Intent helpActivity = new Intent(ListActivityBase.this, HelpActivity.class);
					ListActivityBase.this.startActivity(helpActivity);
				}
				else
				{
					Toast.makeText(ListActivityBase.this, "你已退出登录！", Toast.LENGTH_SHORT).show();
					Intent mainActivity = new Intent(ListActivityBase.this, MainActivity.class);
					ListActivityBase.this.startActivity(mainActivity);
				}
				
				farmerDialogView.cancel();
			}

		});
		
		RelativeLayout switchBoxView = (RelativeLayout) farmerPanelPopupView.findViewById(R.id.switchBox);
		switchBoxView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				farmerDialogView.cancel();
				Bundle extras = new Bundle();
				// "switching" is sent as a string, LesConst.YES + "", so the receiver must read it
				// with getString.
				extras.putString("switching", LesConst.YES + "");
				Intent mainActivity = new Intent(ListActivityBase.this, MainActivity.class);
				mainActivity.putExtras(extras);
				ListActivityBase.this.startActivity(mainActivity);
			}

		});
        farmerDialogView.show();
	}
	
	/**
	 * Products me panel. The background uses a touch listener rather than a click listener, so the
	 * first touch event of any kind closes the panel. Returning false leaves the event unconsumed.
	 * "how to" and "why sell" only close the panel.
	 */
	@SuppressLint("InflateParams") 
	private  void showProductsMePanel()
	{
		View mePanelPopupView = LayoutInflater.from(context).inflate(R.layout.products_me_panel, null);
		meDialogView = new FullScreenDialog(context, mePanelPopupView);
		meDialogView.getWindow().setGravity(Gravity.FILL);
		
		TextView bgBoxView = (TextView) mePanelPopupView.findViewById(R.id.bgBox);
		bgBoxView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				meDialogView.cancel();
				return false;
			}

		});
		
		TextView settingsView = (TextView) mePanelPopupView.findViewById(R.id.settings);
		settingsView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				meDialogView.cancel();
				Intent settingsActivity = new Intent(ListActivityBase.this, SettingsActivity.class);
				ListActivityBase.this.startActivity(settingsActivity);
			}

		});
		
		TextView howToView = (TextView) mePanelPopupView.findViewById(R.id.howTo);
		howToView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				meDialogView.cancel();
			}

		});
		
		TextView whySellView = (TextView) mePanelPopupView.findViewById(R.id.whySell);
		whySellView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				meDialogView.cancel();
			}

		});
		
		TextView wishesListView = (TextView) mePanelPopupView.findViewById(R.id.wishesList);
		wishesListView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				meDialogView.cancel();
				Intent myProductWishesActivity = new Intent(ListActivityBase.this, MyProductWishesActivity.class);
				ListActivityBase.this.startActivity(myProductWishesActivity);
			}

		});
		
		TextView postProductView = (TextView) mePanelPopupView.findViewById(R.id.postProduct);
		postProductView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				meDialogView.cancel();
				Intent addProductActivity = new Intent(ListActivityBase.this, EditProductTypeActivity.class);
				ListActivityBase.this.startActivity(addProductActivity);
			}

		});
		
		TextView helpView = (TextView) mePanelPopupView.findViewById(R.id.help);
		helpView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				meDialogView.cancel();
				Intent helpActivity = new Intent(ListActivityBase.this, HelpActivity.class);
				ListActivityBase.this.startActivity(helpActivity);
			}

		});
		
		RelativeLayout loginOrSignupBoxView = (RelativeLayout) mePanelPopupView.findViewById(R.id.loginOrSignupBox);
		loginOrSignupBoxView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				meDialogView.cancel();
				Intent loginSignUpActivity = new Intent(ListActivityBase.this, LoginSignUpActivity.class);
				ListActivityBase.this.startActivity(loginSignUpActivity);
			}

		});
		
		RelativeLayout switchBoxView = (RelativeLayout) mePanelPopupView.findViewById(R.id.switchBox);
		switchBoxView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				meDialogView.cancel();
				Bundle extras = new Bundle();
				extras.putString("switching", LesConst.YES + "");
				Intent myProductsActivity = new Intent(ListActivityBase.this, MyProductsActivity.class);
				myProductsActivity.putExtras(extras);
				ListActivityBase.this.startActivity(myProductsActivity);
			}

		});
		
		// Only a logged-in user with a non-empty photo gets the profile view; everyone else keeps
		// the login/sign-up box.
		if(AppConst.userState.isLoggedIn())
		{
			String userPhoto = AppConst.userState.getUserPhoto();
			if(!LesDealer.isNullOrEmpty(userPhoto))
			{
				showProfile(userPhoto,mePanelPopupView);	
			}
		}
		
		meDialogView.show();
	}
	
	/**
	 * Same layout logic as the products me panel, but the wishes and post entries open the tourism
	 * screens. The switch entry still goes to MyProductsActivity.
	 */
	@SuppressLint("InflateParams") 
	private  void showTourismMePanel()
	{
		View mePanelPopupView = LayoutInflater.from(context).inflate(R.layout.tourism_me_panel, null);
		meDialogView = new FullScreenDialog(context, mePanelPopupView);
		meDialogView.getWindow().setGravity(Gravity.FILL);
		
		TextView bgBoxView = (TextView) mePanelPopupView.findViewById(R.id.bgBox);
		bgBoxView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				meDialogView.cancel();
				return false;
			}

		});
		
		TextView settingsView = (TextView) mePanelPopupView.findViewById(R.id.settings);
		settingsView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				meDialogView.cancel();
				Intent settingsActivity = new Intent(ListActivityBase.this, SettingsActivity.class);
				ListActivityBase.this.startActivity(settingsActivity);
			}

		});
		
		TextView howToView = (TextView) mePanelPopupView.findViewById(R.id.howTo);
		howToView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				meDialogView.cancel();
			}

		});
		
		TextView whySellView = (TextView) mePanelPopupView.findViewById(R.id.whySell);
		whySellView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				meDialogView.cancel();
			}

		});
		
		TextView wishesListView = (TextView) mePanelPopupView.findViewById(R.id.wishesList);
		wishesListView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				meDialogView.cancel();
				Intent myTourismWishesActivity = new Intent(ListActivityBase.this, MyTourismWishesActivity.class);
				ListActivityBase.this.startActivity(myTourismWishesActivity);
			}

		});
		
		TextView postTourismView = (TextView) mePanelPopupView.findViewById(R.id.postTourism);
		postTourismView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				meDialogView.cancel();
				Intent addTourismActivity = new Intent(ListActivityBase.this, AddTourismActivity.class);
				ListActivityBase.this.startActivity(addTourismActivity);
			}

		});
		
		TextView helpView = (TextView) mePanelPopupView.findViewById(R.id.help);
		helpView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				meDialogView.cancel();
				Intent helpActivity = new Intent(ListActivityBase.this, HelpActivity.class);
				ListActivityBase.this.startActivity(helpActivity);
			}

		});
		
		RelativeLayout loginOrSignupBoxView = (RelativeLayout) mePanelPopupView.findViewById(R.id.loginOrSignupBox);
		loginOrSignupBoxView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				meDialogView.cancel();
				Intent loginSignUpActivity = new Intent(ListActivityBase.this, LoginSignUpActivity.class);
				ListActivityBase.this.startActivity(loginSignUpActivity);
			}

		});
		
		RelativeLayout switchBoxView = (RelativeLayout) mePanelPopupView.findViewById(R.id.switchBox);
		switchBoxView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				meDialogView.cancel();
				Bundle extras = new Bundle();
				extras.putString("switching", LesConst.YES + "");
				Intent myProductsActivity = new Intent(ListActivityBase.this, MyProductsActivity.class);
				myProductsActivity.putExtras(extras);
				ListActivityBase.this.startActivity(myProductsActivity);
			}

		});
		
		if(AppConst.userState.isLoggedIn())
		{
			String userPhoto = AppConst.userState.getUserPhoto();
			if(!LesDealer.isNullOrEmpty(userPhoto))
			{
				showProfile(userPhoto,mePanelPopupView);	
			}
		}
		
		meDialogView.show();
	}
	
	/**
	 * Opens ProductsMeActivity rather than a dialog; used by products tab 5.
	 */
	private  void showMePanel()
	{
		Intent productsMeActivity = new Intent(this, ProductsMeActivity.class);
		startActivity(productsMeActivity);
	}
	
	/**
	 * With a null view, looks up the boxes in the activity's own content; otherwise looks inside
	 * the given panel. It hides the logo and the login box and shows the profile and switch boxes.
	 * The profile click cancels whatever dialog meDialogView holds, not necessarily the passed
	 * panel.
	 */
	protected void showProfile(String userPhoto,View mePanelPopupView)
	{
		ImageView logoPicBoxView;
		
		if(mePanelPopupView==null)
		{
			logoPicBoxView = (ImageView) findViewById(R.id.logoPicBox);	
		}
		else
		{
			logoPicBoxView = (ImageView) mePanelPopupView.findViewById(R.id.logoPicBox);
		}
		
		logoPicBoxView.setVisibility(View.GONE);
		
		RelativeLayout loginOrSignupBoxView; 
		
		if(mePanelPopupView==null)
		{
			loginOrSignupBoxView = (RelativeLayout) findViewById(R.id.loginOrSignupBox);	
		}
		else
		{
			loginOrSignupBoxView = (RelativeLayout) mePanelPopupView.findViewById(R.id.loginOrSignupBox);	
		}
		
		loginOrSignupBoxView.setVisibility(View.GONE);
		
		FrameLayout profilePicBoxView;
		
		if(mePanelPopupView==null)
		{
			profilePicBoxView = (FrameLayout) findViewById(R.id.profilePicBox);	
		}
		else
		{
			profilePicBoxView = (FrameLayout) mePanelPopupView.findViewById(R.id.profilePicBox);	
		}
		
		profilePicBoxView.setVisibility(View.VISIBLE);
		
		
		profilePicBoxView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent profileHomeActivity = new Intent(ListActivityBase.this, ProfileHomeActivity.class);
				startActivity(profileHomeActivity);
				meDialogView.cancel();
			}

		});
		
		ImageView mePicView = (ImageView) profilePicBoxView.findViewById(R.id.mePic);
		loadImage(mePicView,userPhoto);
		
		RelativeLayout switchBoxView;
		
		if(mePanelPopupView==null)
		{
			switchBoxView = (RelativeLayout) findViewById(R.id.switchBox);	
		}
		else
		{
			switchBoxView = (RelativeLayout) mePanelPopupView.findViewById(R.id.switchBox);
		}
		
		switchBoxView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Dialog with the mydialog style and a transparent decor background. It builds WRAP_CONTENT
	 * layout params at the top left, which setParams then resizes.
	 */
	public class FullScreenDialog extends Dialog
	{
		public FullScreenDialog(Context context,View view) 
		{
			super(context,R.style.mydialog);
			this.setContentView(view);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 
	                LayoutParams.TYPE_SYSTEM_ERROR,
	        		LayoutParams.FLAG_LAYOUT_INSET_DECOR|LayoutParams.FLAG_FULLSCREEN,
	                PixelFormat.TRANSLUCENT);

			params.gravity =  Gravity.LEFT|Gravity.TOP;
	        params.y = 0;  
	        params.x = 0;
	        this.setParams(params);
	        this.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		}
		
		/**
		 * Width becomes the screen width, and height becomes the screen height minus the top of
		 * the visible frame. Example: 1920 pixels high with the frame top at 72 gives 1848.
		 */
		private void setParams(LayoutParams lay) 
	    {
	        DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        Rect rect = new Rect();
	        View view = getWindow().getDecorView();
	        view.getWindowVisibleDisplayFrame(rect);
	        lay.height = dm.heightPixels - rect.top;
	        lay.width = dm.widthPixels;
	    }
	}
	
	/**
	 * Same sizing as FullScreenDialog, but with the mydialog_bg style, MATCH_PARENT height,
	 * FLAG_LAYOUT_IN_SCREEN, and the decor background left as the style sets it.
	 */
	protected class FullScreenBgDialog extends Dialog
	{
		public FullScreenBgDialog(Context context,View view) 
		{
			super(context,R.style.mydialog_bg);
			this.setContentView(view);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 
	                LayoutParams.TYPE_SYSTEM_ERROR,
	        		LayoutParams.FLAG_FULLSCREEN|LayoutParams.FLAG_LAYOUT_IN_SCREEN,
	                PixelFormat.TRANSLUCENT);

			params.gravity =  Gravity.LEFT|Gravity.TOP;
	        params.y = 0;  
	        params.x = 0;
	        this.setParams(params);
		}
		
		private void setParams(LayoutParams lay) 
	    {
	        DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        Rect rect = new Rect();
	        View view = getWindow().getDecorView();
	        view.getWindowVisibleDisplayFrame(rect);
	        lay.height = dm.heightPixels - rect.top;
	        lay.width = dm.widthPixels;
	    }
	}
	
	/**
	 * Handler base with an empty handleMessage. The four handlers in onCreate are anonymous
	 * subclasses that override it.
	 */
	public static class MessageHandler extends Handler
	{
		protected MessageHandler()
		{
		}

		@Override
		public void handleMessage(Message msg) {
		}
	}
	
	/**
	 * Returns null when the file does not exist, when BitmapFactory cannot decode it, or when any
	 * exception occurs while checking or reading it.
	 */
	protected Bitmap getDiskBitmap(String pathString)
	{  
	    Bitmap bitmap = null;  
	    try
	    {  
	        File file = new File(pathString);  
	          
	        if(file.exists())
	        {  
	            bitmap = BitmapFactory.decodeFile(pathString);  
	        }  
	    }
	    catch (Exception e)
	    {  
	          
	    }  
	      
	    return bitmap;  
	}
}
