/*
 * Base activity that the app's screens extend to share navigation, popups, image handling, in-app
 * updates and background web-service calls. Worker threads call a web-service endpoint, pack the
 * reply into a Message with MsgWrapper.wrap and post it to one of the Handlers built in onCreate,
 * so all view changes happen back on the main thread. Three bottom navigation bars (products,
 * tourism, farmer) mark the current tab with the tag "on" so tapping it does nothing; most clicks
 * go through the single rootActivityListener. Static fields hold update info and edit state shared
 * by every activity instance, while dm and matrix are per instance and are used by the zoom and
 * centring helpers.
 */
package com.ralravel.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.ralravel.assistant.AppTagHandler;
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
import com.ralravel.state.DeliveryItem;
import com.ralravel.state.GroupBuyEditState;
import com.ralravel.state.ProductEditState;
import com.ralravel.TourismHomeActivity;
import com.ralravel.tourism.AddTourismActivity;
import com.ralravel.tourism.TourismSearchHintActivity;
import com.ralravel.util.AsyncImageLoader;
import com.ralravel.util.ImageUtil;
import com.ralravel.util.PictureUtil;
import com.ralravel.webservice.endpoint.SilentLoginWS;
import com.ralravel.webservice.endpoint.buy.AddToCartWS;
import com.ralravel.webservice.endpoint.product.WishProductWS;
import com.ralravel.webservice.endpoint.profile.LogoutWS;
import com.ralravel.webservice.endpoint.profile.MyNewMsgCountWS;
import com.ralravel.webservice.endpoint.tourism.WishTourismWS;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActivityBase extends Activity {
	/**
	 * Holds this activity so anonymous listeners, handlers and worker threads can reach it without
	 * a qualified this.
	 */
	private final Context context = this;
	/**
	 * Pool of five threads; imageGetter is the only code here that submits to it.
	 */
	private ExecutorService executorService = Executors
			.newFixedThreadPool(5);
	/**
	 * Filled by showUpdataDialog and read by rootActivityListener when the update dialog's buttons
	 * are tapped; static, so the last dialog shown in any activity decides which URL and interval
	 * apply.
	 */
	private static int newAppVersionChkInterval;
	private static String newAppVersion = null;
	private static String newAppVersionUrl = null;
	private static String newVersionDesc = null;
	/**
	 * Replaced on every popupConfirmWindow call, after the previous dialog is cancelled, so only
	 * the newest confirm dialog is referenced.
	 */
	protected CommonDialog confirmDialogView;
	protected CommonDialog exitDialogView;
	private FullScreenDialog loginSignupDialogView;
	private FullScreenDialog farmerDialogView;
	private FullScreenDialog meDialogView;
	/**
	 * Filled with the default display metrics in onCreate; minZoom, maxZoom and both center
	 * overloads read it, so they must not run before onCreate.
	 */
	private DisplayMetrics dm;
	/**
	 * Holds the last scale computed by minZoom or maxZoom.
	 */
	private float minScaleR;
	/**
	 * Read once, when the activity object is constructed, from the current user state.
	 */
	protected int pageSize = AppConst.userState.getResultPageSize();
	/**
	 * Target of addToCart's result; this class does not assign it, and getCartHandler builds a
	 * handler of the matching kind that a subclass can store here.
	 */
	protected Handler addProToCartHandler;
	protected TextView msgCountView;
	protected TextView newMsgCountView;
	protected LinearLayout resultListBoxView;
	/**
	 * Transform shared by maxZoom, minZoom and center; each call post-multiplies onto the current
	 * value and nothing here resets it, so the final transform depends on every earlier call.
	 */
	protected Matrix matrix = new Matrix();
	/**
	 * Set in onCreate: YES from downloadNewApp finishes the activity, anything else shows a toast.
	 */
	protected Handler versionUdpHandler;
	protected Handler msgHandler;
	protected Handler silentLoginHandler;
	/**
	 * Used by both wishProduct and wishTourism, so one result path updates the wish buttons for
	 * products and for tourism items.
	 */
	protected Handler productWishHandler;
	protected Handler logoutHandler;
	/**
	 * Sharing mode constants; mShareType below starts as SHARE_CLIENT.
	 */
	protected static final String KEY_SHARE_TYPE = "key_share_type";
	protected static final int SHARE_CLIENT = 1;
	protected static final int SHARE_ALL_IN_ONE = 2;
	protected static IWXAPI wxApi;
	/**
	 * The homeTab and farmerTab views are filled by the inflate*BottomNavBar methods; a tab tagged
	 * "on" is the current screen and its click is ignored.
	 */
	protected RelativeLayout homeTab1View;
	protected ImageView homeBtnView;
	protected RelativeLayout homeTab2View;
	protected ImageView homeTab2BtnView;
	protected RelativeLayout homeTab3View;
	protected ImageView homeTab3BtnView;
	protected RelativeLayout homeTab4View;
	protected ImageView homeTab4BtnView;
	protected RelativeLayout homeTab5View;
	protected RelativeLayout farmerTab1View;
	protected ImageView productBtnView;
	protected RelativeLayout farmerTab2View;
	protected ImageView tourismBtnView;
	protected RelativeLayout farmerTab3View;
	protected ImageView incomeBtnView;
	protected RelativeLayout farmerTab4View;
	protected ImageView meBtnView;
	protected ImageView homeTab5BtnView;
	/**
	 * The callers treat a non-null return from loadDrawable as an image already in hand, and rely
	 * on the ImageCallback to deliver it otherwise.
	 */
	protected AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	protected CommonDialog loginDialogView;
	protected CommonDialog versionUdpDialogView;
	protected CommonDialog addedToCartDialog;
	/**
	 * Static, so an edit in progress survives moving between activities until some code clears it.
	 */
	public static ProductEditState proEditStateSaved = null;
	protected static DeliveryItem deliveryItemSaved = null;
	protected static GroupBuyEditState groupBuyEditState = GroupBuyEditState
			.getInstance();
	/**
	 * Html.ImageGetter that submits a load to the pool and then holds the calling thread, reading
	 * the ImageView once per second for up to ten reads; it returns null if nothing arrives in
	 * that time.
	 */
	protected Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(final String source) {
			// Never shown on screen; it only carries the drawable from the loader callback to the
			// polling loop below.
			final ImageView imageView = new ImageView(context);
			executorService.submit(new Runnable() {

				@Override
				public void run() {
					try {
						asyncImageLoader.loadDrawable(source,
								new AsyncImageLoader.ImageCallback() {

									@Override
									public void imageLoaded(
											Drawable imageDrawable) {
										imageView.setImageDrawable(imageDrawable);
									}
								});
					} catch (Exception e) {
						// The Future from submit is discarded, so this exception ends only the
						// task; the loop below then runs out and returns null.
						throw new RuntimeException(e);
					}
				}
			});
			// Poll up to 10 seconds for the image to be loaded
			Drawable drawableAsync = null;
			// Counts one-second sleeps. Example: if the drawable appears 2.5 s after submission,
			// the reads happen at 0, 1, 2 and 3 s and the loop breaks on the fourth read with
			// loopTimes equal to 3.
			int loopTimes = 0;
			while (loopTimes < 10) {
				drawableAsync = imageView.getDrawable();
				if (drawableAsync != null)
					break;
				loopTimes++;

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Bounds at the intrinsic size make Html lay the image out at its natural pixel size;
			// a null result skips this and Html gets no image.
			if (drawableAsync != null)
				drawableAsync.setBounds(0, 0,
						drawableAsync.getIntrinsicWidth(),
						drawableAsync.getIntrinsicHeight());
			return drawableAsync;
		}
	};
	protected static IWeiboShareAPI mWeiboShareAPI = null;
	protected static int mShareType = SHARE_CLIENT;
	/**
	 * One click dispatcher keyed on view id, shared by the update dialog, the confirm dialog, the
	 * farmer bar, the tourism bar and the cart dialog; a tab whose tag is "on" is skipped so the
	 * current screen is not started again.
	 */
	protected View.OnClickListener rootActivityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (R.id.actCancel == v.getId()) {
				// Cancelling postpones the next prompt: the time newAppVersionChkInterval later
				// (via LesDealer.dateAfter) is saved as epoch milliseconds text, which
				// isNewVersion and updateVersion compare with the current time.
				versionUdpDialogView.cancel();
				Date nextTime = new Date();
				nextTime = LesDealer.dateAfter(nextTime,
						newAppVersionChkInterval);
				LesDealer.saveFile("appv.ralravel.ini", nextTime.getTime() + "");
			} else if (R.id.actConfirm == v.getId()) {
				// Confirming downloads the package from the URL parsed by the last
				// showUpdataDialog call.
				downloadNewApp(newAppVersionUrl);
			}else if (R.id.confirmDialogBtn == v.getId()) {
				confirmDialogView.cancel();
			}else if (R.id.farmerTab1 == v.getId()) {
				String tag = (String) farmerTab1View.getTag();
				if (!"on".equals(tag)) {
					Intent myProductsActivity = new Intent(
							ActivityBase.this, MyProductsActivity.class);
					startActivity(myProductsActivity);
				}
			}else if (R.id.farmerTab2 == v.getId()) {
				String tag = (String) farmerTab2View.getTag();
				if (!"on".equals(tag)) {
					Intent myTourismListActivity = new Intent(
							ActivityBase.this, MyTourismListActivity.class);
					startActivity(myTourismListActivity);
				}
			}else if (R.id.farmerTab3 == v.getId()) {
				// The income tab needs a logged-in user; otherwise the login popup opens instead.
				if (AppConst.userState.isLoggedIn()) {
					String tag = (String) farmerTab3View.getTag();
					if (!"on".equals(tag)) {
						Intent myIncomesActivity = new Intent(
								ActivityBase.this,
								MyIncomesActivity.class);
						startActivity(myIncomesActivity);
					}
				}else{
					popupLoginWindow();
				}
				
			}else if (R.id.farmerTab4 == v.getId()) {
				// The farmer me tab opens FarmerMeActivity, not the popup from showFarmerPanelPop.
				if (AppConst.userState.isLoggedIn()) {
					showFarmerPanelActivity();
				}else{
					popupLoginWindow();
				}
			}else if (R.id.homeTab1 == v.getId() && !"on".equals(v.getTag())) {
				// the tourism bottom nav bar's tabs (the products bar sets its own listeners)
				startActivity(new Intent(ActivityBase.this, TourismHomeActivity.class));
			}else if (R.id.homeTab2 == v.getId() && !"on".equals(v.getTag())) {
				startActivity(new Intent(ActivityBase.this, TourismSearchHintActivity.class));
			}else if (R.id.homeTab3 == v.getId() && !"on".equals(v.getTag())) {
				startActivity(new Intent(ActivityBase.this, MyMsgsActivity.class));
			}else if (R.id.homeTab4 == v.getId() && !"on".equals(v.getTag())) {
				startActivity(new Intent(ActivityBase.this, MyBookingsActivity.class));
			}else if (R.id.homeTab5 == v.getId()) {
				showTourismMePanel();
			}
		}
	};

	/**
	 * Returns Build.VERSION.SDK_INT, or 0 if the boxing conversion throws.
	 */
	protected int getPhoneAndroidSDK() {
		int version = 0;
		try {
			version = Integer.valueOf(Build.VERSION.SDK_INT);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Returns this package's versionName, or null on any failure; isNewVersion and updateVersion
	 * compare it with the server's version by plain string equality.
	 */
	protected String getVersionName() {
		String versionName;
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return versionName;
	}

	/**
	 * Expects at least four fields split by LesConst.VALUE_SP: version, download URL, HTML
	 * description, check interval. Example: "2.1", a URL, "<b>fixes</b>" and "7" give title
	 * version 2.1 and interval 7. Fewer fields throw ArrayIndexOutOfBoundsException, which
	 * updateVersion's catch absorbs.
	 */
	protected void showUpdataDialog(String newAppVer) {
		String[] newAppVerInfoArr = newAppVer.split(LesConst.VALUE_SP);
		newAppVersion = newAppVerInfoArr[0];
		newAppVersionUrl = newAppVerInfoArr[1];
		newVersionDesc = newAppVerInfoArr[2];
		newAppVersionChkInterval = LesDealer.toIntValue(newAppVerInfoArr[3]);
		// Inflated on every call, but only the first call builds the dialog from it; later calls
		// reuse that dialog and rewrite its texts.
		View comfirmView = LayoutInflater.from(context).inflate(
				R.layout.confirm_dialog_cc, null);
		if (versionUdpDialogView == null) {
			versionUdpDialogView = new CommonDialog(context, comfirmView);
		}
		TextView pageTitleView = (TextView) versionUdpDialogView
				.findViewById(R.id.pageTitle);
		pageTitleView.setText("发现" + getResources().getString(R.string.app_name)
				+ "新版本V" + newAppVersion);
		String tipText = "<h5>新版本更新了：</h5>" + newVersionDesc;
		TextView tipTextView = (TextView) versionUdpDialogView
				.findViewById(R.id.tipText);
		// The description is rendered as HTML, with AppTagHandler handling tags Html does not
		// know.
		tipTextView.setText(Html.fromHtml(tipText, null, new AppTagHandler()));
		TextView actCancelView = (TextView) versionUdpDialogView
				.findViewById(R.id.actCancel);
		actCancelView.setText(getResources().getString(R.string.no_udp));
		actCancelView.setOnClickListener(rootActivityListener);
		TextView actConfirmView = (TextView) versionUdpDialogView
				.findViewById(R.id.actConfirm);
		actConfirmView.setText(getResources().getString(R.string.udp));
		actConfirmView.setOnClickListener(rootActivityListener);
		versionUdpDialogView.show();
	}

	/**
	 * Shows a horizontal progress dialog, then on a new thread downloads the package, waits three
	 * seconds, starts the installer and dismisses the dialog, finally posting YES or NO to
	 * versionUdpHandler. When storage is not mounted getFileFromServer returns null;
	 * isSignedAsInstalledApp then returns false, file.delete() throws, and the catch posts NO.
	 */
	protected void downloadNewApp(final String url) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {
			public void run() {
				try {
					// The same ProgressDialog is passed in so the download loop can update its
					// maximum and progress.
					File file = getFileFromServer(url, pd);
					sleep(3000);
					installApk(file);
					pd.dismiss();
					Message msg = new Message();
					msg.what = LesConst.YES;
					versionUdpHandler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = LesConst.NO;
					versionUdpHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Streams the URL into RalravelUdp.apk at the external storage root in 1 KB chunks, using the
	 * Content-Length as the progress maximum; returns null at once, without connecting, when
	 * storage is not mounted.
	 */
	public static File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Five-second limit on establishing the connection.
			conn.setConnectTimeout(5000);
			// 获取到文件的大小
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(),
					"RalravelUdp.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				// Progress is the running byte total. Example: a 3000-byte body read as 1024, 1024
				// and 952 bytes sets progress to 1024, 2048 and 3000.
				pd.setProgress(total);
			}
			fos.close();
			bis.close();
			is.close();
			return file;
		} else {
			return null;
		}
	}

	/**
	 * Refuses any file that isSignedAsInstalledApp rejects: the file is deleted and the
	 * SecurityException reaches downloadNewApp's catch, which reports NO. Otherwise a VIEW intent
	 * with a file URI and the package-archive MIME type hands the file to the system installer.
	 */
	protected void installApk(File file) {
		if (!isSignedAsInstalledApp(file)) {
			file.delete();
			throw new SecurityException("Update package does not match the installed application");
		}
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.parse("file://" + file.toString()),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Reads the signatures of the downloaded archive and of the installed package. It returns
	 * false when the archive cannot be parsed, has no signatures, the installed package has none,
	 * or the package names differ; any exception also gives false.
	 */
	private boolean isSignedAsInstalledApp(File apkFile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(
					apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null
					|| archiveInfo.signatures.length == 0
					|| installedInfo.signatures == null
					|| !getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			// Compared as sets, so order and duplicates do not matter. Example: archive {A, B}
			// against installed {B, A} is true; {A} against {A, B} is false.
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * True only when the info is non-empty, its first field differs from the current versionName,
	 * and either no postponement time is stored or the current time is past it. Any different
	 * string counts, so a server version of "2.0" against an installed "2.1" also gives true.
	 */
	protected boolean isNewVersion(String latestVersionInfo){
		boolean	 result = false;
		if (!LesDealer.isNullOrEmpty(latestVersionInfo)) {
			String curVersion = getVersionName();
			String[] latestVersionInfoArr = latestVersionInfo
					.split(LesConst.VALUE_SP);
			String nextChkTime = LesDealer.readTxtFile("appv.ralravel.ini");
			if (!latestVersionInfoArr[0].equals(curVersion)
					&& (LesDealer.isNullOrEmpty(nextChkTime) || (new Date()
							.getTime()) > LesDealer.toLongValue(nextChkTime))){
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Runs the same test as isNewVersion and shows the update dialog when it passes; every
	 * exception, including malformed info, is swallowed, so a bad reply shows nothing.
	 */
	protected void updateVersion(String latestVersionInfo) {
		if (!LesDealer.isNullOrEmpty(latestVersionInfo)) {
			try {
				String curVersion = getVersionName();
				String[] latestVersionInfoArr = latestVersionInfo
						.split(LesConst.VALUE_SP);
				String nextChkTime = LesDealer.readTxtFile("appv.ralravel.ini");
				if (!latestVersionInfoArr[0].equals(curVersion)
						&& (LesDealer.isNullOrEmpty(nextChkTime) || (new Date()
								.getTime()) > LesDealer.toLongValue(nextChkTime))) {
					showUpdataDialog(latestVersionInfo);
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Stores three VALUE_SP fields in AppConst.KVS in order. With only two fields, the first two
	 * puts happen and index 2 throws ArrayIndexOutOfBoundsException, which the catch logs.
	 */
	protected void storeWeiboApi(String weiboApiInfo) {
		try {
			String[] weiboApiInfoArr = weiboApiInfo.split(LesConst.VALUE_SP);
			if (weiboApiInfoArr.length > 0) {
				AppConst.KVS.put(AppConst.WEIBO_TOKEN_URL, weiboApiInfoArr[0]);
				AppConst.KVS.put(AppConst.WEIBO_AK, weiboApiInfoArr[1]);
				AppConst.KVS.put(AppConst.WEIBO_AS, weiboApiInfoArr[2]);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Stores two VALUE_SP fields; a single field stores WEIXIN_AK and then index 1 throws, which
	 * the catch logs.
	 */
	protected void storeWeixinApi(String weixinApiInfo) {
		try {
			String[] weiboApiInfoArr = weixinApiInfo.split(LesConst.VALUE_SP);
			if (weiboApiInfoArr.length > 0) {
				AppConst.KVS.put(AppConst.WEIXIN_AK, weiboApiInfoArr[0]);
				AppConst.KVS.put(AppConst.WEIXIN_AS, weiboApiInfoArr[1]);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * No-op Handler base that every handler in this class subclasses anonymously; the no-argument
	 * Handler constructor binds it to the Looper of the creating thread, so those made in onCreate
	 * run on the main thread.
	 */
	public static class MessageHandler extends Handler {
		protected MessageHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
		}
	}
	/**
	 * Turns on JavaScript, DOM storage, plugins and the wide viewport, installs the given chrome
	 * client or a MyWebChromeClient, then injects a ResizeImages script and calls it. Each image
	 * gets max-width windowWidth − 20 px; for example, 720 gives 700px. The two javascript: loads
	 * act on the page loaded at the moment of the call.
	 */
	protected void initWebView(WebView mWebView, WebChromeClient client,int windowWidth) {
		WebSettings settings =  mWebView.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebChromeClient(client == null ? new MyWebChromeClient()
				: client);
		
		// Inject a script that limits image width to the window width
		mWebView.loadUrl("javascript:(function(){var script = document.createElement('script');"
						+ "script.type = 'text/javascript';"
						+ "script.text = \"function ResizeImages() { "
						+ "var myimg;"
						+ "for(i=0;i <document.images.length;i++){"
						+ "myimg = document.images[i];"
						+ "myimg.setAttribute('style','max-width:"+(windowWidth - 20)+"px;height:auto');"
						+ "}" + "}\";" + "document.getElementsByTagName('head')[0]"
						+ ".appendChild(script);" + "})()");
		mWebView.loadUrl("javascript:ResizeImages()");
	}
	/**
	 * Same image-width injection as initWebView, but with a single-column layout and app cache,
	 * the view made clickable and visible, and no chrome client set.
	 */
	protected void initCommonWebView(WebView mWebView,int windowWidth) {
		WebSettings settings =  mWebView.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		mWebView.setClickable(true);
		mWebView.setLongClickable(true);
		mWebView.setVisibility(View.VISIBLE);
		mWebView.setHorizontalScrollBarEnabled(false);
		
		mWebView.loadUrl("javascript:(function(){var script = document.createElement('script');"
				+ "script.type = 'text/javascript';"
				+ "script.text = \"function ResizeImages() { "
				+ "var myimg;"
				+ "for(i=0;i <document.images.length;i++){"
				+ "myimg = document.images[i];"
				+ "myimg.setAttribute('style','max-width:"+(windowWidth - 20)+"px;height:auto');"
				+ "}" + "}\";" + "document.getElementsByTagName('head')[0]"
				+ ".appendChild(script);" + "})()");
		mWebView.loadUrl("javascript:ResizeImages()");
	}
	/**
	 * Builds only a File path in the album directory named from the current time to the second, so
	 * two calls in the same second give the same name; nothing is created on disk.
	 */
	protected File createImageFile() throws IOException {
		// Create an image file name
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = format.format(new Date());
		String imageFileName = "photo_" + timeStamp + ".png";
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);
		return image;
	}
	/**
	 * Captures the display metrics, builds the five result handlers, then starts MessageThread.
	 * The handlers must exist before that thread starts, because it posts straight to msgHandler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		versionUdpHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					if (res == LesConst.YES) {
						// Finishing after a YES leaves the installer in front once the install
						// intent has been started.
						finish();
					} else {
						Toast.makeText(ActivityBase.this,
								LesConst.UPDATE_FAILED, Toast.LENGTH_SHORT)
								.show();
					}

				} catch (Exception e) {
					Toast.makeText(ActivityBase.this, LesConst.UPDATE_FAILED,
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		// On YES reads the "mc" count; only a count above zero makes the msgCount badge visible
		// with that text, so zero or a failed reply leaves the badge as the layout set it.
		msgHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						TextView msgCountView = (TextView) findViewById(R.id.msgCount);
						String msgCount = bundle.getString("mc");
						if (LesDealer.toIntValue(msgCount) > 0) {
							if(msgCountView!=null)
								msgCountView.setVisibility(View.VISIBLE);
							TextView newMsgCountView = (TextView) findViewById(R.id.msgCount);
							if (newMsgCountView != null) {
								newMsgCountView.setText(msgCount);
								newMsgCountView.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (Exception e) {
				}
			}
		};

		// On YES copies uid, uname, uphoto, hasuphoto and uphone from the reply into
		// AppConst.userState as a logged-in user, passing 0L as the fallback for the id; other
		// replies and exceptions change nothing.
		silentLoginHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					if (res == LesConst.YES) {
						Bundle bundle = msg.getData();
						long userId = LesDealer.toLongValue(
								bundle.getString("uid"), 0L);
						String userName = bundle.getString("uname");
						String userPhoto = bundle.getString("uphoto");
						int hasUserPhoto = LesDealer.toIntValue(bundle
								.getString("hasuphoto"));
						String userPhone = bundle.getString("uphone");
						AppConst.userState.setLoggedIn(true, userId, userName,
								userPhoto, hasUserPhoto, userPhone);
					}
				} catch (Exception e) {
				}
			}
		};

		// Finds the first child of resultListBox and, for a ListView or a LinearLayout, walks its
		// items looking for a wishBtn whose tag equals the reply's pro_id; a match turns red
		// (rfav) when faved is YES and grey (gfav) otherwise. A missing resultListBox throws and
		// ends in the saving_failed toast.
		productWishHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String proId = bundle.getString("pro_id");
						int faved = LesDealer.toIntValue(bundle
								.getString("faved"));
						View resultsBox = ((LinearLayout) findViewById(R.id.resultListBox))
								.getChildAt(0);
						if (resultsBox instanceof ListView) {
							ListView resultsList = (ListView) resultsBox;
							int resultCount = resultsList.getChildCount();
							View item = null;
							Button wishBtn = null;
							String wishBtnProId = null;
							for (int i = 0; i < resultCount; i++) {
								item = (View) resultsList
										.getItemAtPosition(i);
								if (item != null) {
									wishBtn = (Button) item
											.findViewById(R.id.wishBtn);
									if (wishBtn != null) {
										wishBtnProId = (String) wishBtn
												.getTag();
										if (proId.equals(wishBtnProId)) {
											if (faved == LesConst.YES) {
												wishBtn.setBackgroundResource(R.drawable.rfav);
											} else {
												wishBtn.setBackgroundResource(R.drawable.gfav);
											}
										}
									}
								}
							}
						} else if (resultsBox instanceof LinearLayout) {
							LinearLayout resultsList = (LinearLayout) resultsBox;
							int resultCount = resultsList.getChildCount();
							View item = null;
							Button wishBtn = null;
							String wishBtnProId = null;
							for (int i = 0; i < resultCount; i++) {
								item = resultsList.getChildAt(i);
								if (item != null) {
									wishBtn = (Button) item
											.findViewById(R.id.wishBtn);
									if (wishBtn != null) {
										wishBtnProId = (String) wishBtn
												.getTag();
										if (proId.equals(wishBtnProId)) {
											if (faved == LesConst.YES) {
												wishBtn.setBackgroundResource(R.drawable.rfav);
											} else {
												wishBtn.setBackgroundResource(R.drawable.gfav);
											}
										}
									}
								}
							}
						}
					} else {
						// Failure replies show the server's ERROR_500 text when present, else a
						// connection-unavailable toast.
						String errMsg = msg.getData().getString(
								LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(ActivityBase.this, errMsg,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ActivityBase.this,
									LesConst.CONN_NOT_AVAILABLE,
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(
							ActivityBase.this,
							getResources().getString(R.string.saving_failed),
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		// On YES clears the user state and empties log_ui.ralravel.ini, so silentLogin and
		// addLoggedUser find no stored credentials, then opens MainActivity; failures show the
		// server text or DATA_UNLOADED.
		logoutHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					if (res == LesConst.YES) {
						AppConst.userState.setLoggedIn(false, 0L, "", "",
								LesConst.NO, "");
						LesDealer.saveFile("log_ui.ralravel.ini", "");
						Intent mainActivity = new Intent(ActivityBase.this,
								MainActivity.class);
						startActivity(mainActivity);
					} else {
						String errMsg = msg.getData().getString(
								LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(ActivityBase.this, errMsg,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ActivityBase.this,
									LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
									.show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(ActivityBase.this, LesConst.DATA_UNLOADED,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Every activity built on this class fetches the unread-message count once on creation.
		new MessageThread().start();
	}
	/**
	 * When the user state's exit flag is set, each activity finishes as it comes back to the
	 * foreground, so one flag unwinds the back stack as the activities restart.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (AppConst.userState.isExit()) {
			finish();
		}
	}
	
	/**
	 * Empty hook for subclasses that can reload their content.
	 */
	protected void reloadPage(){
		
	}

	/**
	 * Loads every link in the same WebView and returns true, so navigation stays inside the app.
	 */
	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

	}
	/**
	 * Hands a download link to a VIEW intent, so another app handles the file.
	 */
	public class MyWebViewDownLoadListener implements DownloadListener {
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
	/**
	 * At 100 % it hides videoIconBox, looked up in the WebView's grandparent FrameLayout; a
	 * different view tree throws and is only logged. The window progress runs from 0 to 10000, so
	 * a page progress of 45 becomes 4500.
	 */
	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			if(progress == 100){
				try {
					FrameLayout mWebLayout = (FrameLayout) (view.getParent()
							.getParent());
					View videoIconBox = mWebLayout
							.findViewById(R.id.videoIconBox);
					videoIconBox.setVisibility(View.GONE);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			ActivityBase.this.setProgress(progress * 100);
			super.onProgressChanged(view, progress);
		}
	}
	/**
	 * Placeholder that draws whatever inner drawable it holds; it starts as the launcher icon in a
	 * box of screen width by three quarters of that width, and ImageGetterAsyncTask later swaps in
	 * the downloaded image.
	 */
	protected class URLDrawable extends BitmapDrawable {
        protected Drawable drawable;
        protected boolean loaded = false;
  
        public URLDrawable(Context context) {
            // set a default drawable until we actually download the image
              //设置的是图片的大小
            setBounds(getDefaultImageBounds(context));
            drawable = context.getResources().getDrawable(R.drawable.ic_launcher);
            drawable.setBounds(getDefaultImageBounds(context));
        }  
        @Override
        public void draw(Canvas canvas) {
            if(drawable != null)
                drawable.draw(canvas);
        }
        public Rect getDefaultImageBounds(Context context){   
        	//获取手机屏幕宽度，然后设置图片的宽度，高度根据宽度成比例放大或缩小
        	Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        	int width = display.getWidth();
        	// Example: a screen 1080 px wide gives a 1080 × 810 box.
        	int height = width * 3 / 4;
        	Rect bounds = new Rect(0,0,width,height);
        	return bounds;
        }
        public Drawable getDrawable() {
             return this.drawable;
        }  
          
        public boolean isLoaded() {
             return this.loaded;
        }     
     }
	
	/**
	 * Returns a URLDrawable placeholder at once and downloads the real image in an AsyncTask; when
	 * the image arrives it is placed inside the placeholder and the TextView is asked to lay out
	 * again.
	 */
	protected class URLImageGetter implements Html.ImageGetter {
		Context context;
		TextView textView;

		public URLImageGetter(Context contxt, TextView textView) {
			context = contxt;
			this.textView = textView;
		}

		@Override
		public Drawable getDrawable(String source) {
			URLDrawable urlDrawable = new URLDrawable(context);
			ImageGetterAsyncTask getterTask = new ImageGetterAsyncTask(
					urlDrawable);
			getterTask.execute(source);
			return urlDrawable;
		}
		public Rect getDefaultImageBounds(Context context){   
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay(); 
            int width = display.getWidth();
            int height = width * 3 / 4;
            Rect bounds = new Rect(0,0,width,height);
         return bounds;
        }
		public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
			URLDrawable urlDrawable;

			public ImageGetterAsyncTask(URLDrawable d) {
				this.urlDrawable = d;
			}

			@Override
			protected void onPostExecute(Drawable result) {
				// A null result, meaning the download or decode failed, leaves the launcher-icon
				// placeholder in place.
				if (result != null) {
					urlDrawable.drawable = result;
					urlDrawable.loaded = true;
					URLImageGetter.this.textView.requestLayout();
				}
			}

			@Override
			protected Drawable doInBackground(String... params) {
				String source = params[0];
				return fetchDrawable(source);
			}

			/**
			 * Opens the URL, decodes it into a bitmap, post-scales the activity's shared matrix
			 * through maxZoom, wraps the bitmap, then sizes the bounds to fit the default box
			 * without enlarging. Any exception before sizing returns null.
			 */
			public Drawable fetchDrawable(String urlString) {
				Drawable drawable = null;
				try {
					URL url = new URL(urlString);
					Bitmap bmp = ImageUtil.drawableToBitmap(Drawable
							.createFromResourceStream(
									URLImageGetter.this.context.getResources(),
									null, url.openStream(), "", null));
					maxZoom(bmp);
					drawable = new BitmapDrawable(getResources(), bmp);
				} catch (Exception e) {
					return drawable;
				}
				Rect bounds = getDefaultImageBounds(URLImageGetter.this.context);
				int newwidth = bounds.width();
				int newheight = bounds.height();
				double factor;
				// The larger ratio decides the scale. Example: a 2000 × 1000 image in a 1080 × 810
				// box gives fx ≈ 1.85 and fy ≈ 1.23, so factor 1.85 and bounds 1080 × 540.
				double fx = ((double) drawable.getIntrinsicWidth())/newwidth;
				double fy = ((double) drawable.getIntrinsicHeight())/newheight;
				if (fx > fy) {
					factor = fx;
				} else {
					factor = fy;
				}
				// Clamping to 1 keeps small images at natural size: a 500 × 300 image gives
				// factors 0.46 and 0.37 and stays 500 × 300.
				if (factor < 1) {
					factor = 1;
				}
				newwidth = (int) (((double) drawable.getIntrinsicWidth()) / factor);
				newheight = (int) (((double) drawable.getIntrinsicHeight()) / factor);
				drawable.setBounds(0, 0, newwidth, newheight);
				return drawable;
			}
		}
	}
	/**
	 * Calls doInBackground directly, so getDrawable downloads on the calling thread and returns
	 * the sized drawable, or null on failure; onPostExecute stays empty because the task is never
	 * executed.
	 */
	protected class ShareToImageGetter implements Html.ImageGetter {
		public ShareToImageGetter() {
		}

		@Override
		public Drawable getDrawable(String source) {
			ImageGetterAsyncTask getterTask = new ImageGetterAsyncTask();
			return getterTask.doInBackground(source);
		}
		
		public Rect getDefaultImageBounds(Context context){   
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay(); 
            int width = display.getWidth();
            int height = width * 3 / 4;
            Rect bounds = new Rect(0,0,width,height);
         return bounds;
        }
		public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {

			@Override
			protected void onPostExecute(Drawable result) {
			}

			@Override
			protected Drawable doInBackground(String... params) {
				String source = params[0];
				return fetchDrawable(source);
			}

			public Drawable fetchDrawable(String urlString) {
				Drawable drawable = null;
				try {
					URL url = new URL(urlString);
					Bitmap bmp = ImageUtil.drawableToBitmap(Drawable
							.createFromResourceStream(
									ActivityBase.this.context.getResources(),
									null, url.openStream(), "", null));
					maxZoom(bmp);
					drawable = new BitmapDrawable(getResources(), bmp);
				} catch (Exception e) {
					return drawable;
				}
				// Sizing matches URLImageGetter, using this activity's display width and a 3:4
				// box.
				Rect bounds = getDefaultImageBounds(ActivityBase.this.context);
				int newwidth = bounds.width();
				int newheight = bounds.height();				
				double factor;
				double fx = ((double) drawable.getIntrinsicWidth())/newwidth;
				double fy = ((double) drawable.getIntrinsicHeight())/newheight;
				if (fx > fy) {
					factor = fx;
				} else {
					factor = fy;
				}
				if (factor < 1) {
					factor = 1;
				}
				newwidth = (int) (((double) drawable.getIntrinsicWidth()) / factor);
				newheight = (int) (((double) drawable.getIntrinsicHeight()) / factor);
				drawable.setBounds(0, 0, newwidth, newheight);
				return drawable;
			}
		}
	}
	/**
	 * One-shot fetch of the new-message count; the Message is sent even when the request threw,
	 * carrying only what MsgWrapper set, if anything.
	 */
	class MessageThread extends Thread {
		public void run() {
			Message msg = new Message();
			pullMsgData(msg);
			msgHandler.sendMessage(msg);
		}
	}
	/**
	 * Exceptions are only logged, leaving msg as it was, and msgHandler then ignores it unless its
	 * what is YES.
	 */
	private void pullMsgData(Message msg) {
		try {
			MyNewMsgCountWS myNewMsgCountWS = new MyNewMsgCountWS();
			String res = myNewMsgCountWS.request(context);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Shares a product link as "title url", where the url is WEBSITE_ROOT + "product/" + tuiId;
	 * for example, id 42 ends in product/42. The drawable is written as a PNG file in the album
	 * directory and attached as EXTRA_STREAM, and a chooser is shown. The quality argument is
	 * ignored for PNG. Any failure is only logged and no chooser appears.
	 */
	private void shareTo(String tuiId,String itemTitle,Drawable imageDrawable) {
		String url = LesConst.WEBSITE_ROOT + "product/"
				+ tuiId;
		String content = itemTitle +" " + url;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, itemTitle);
		shareIntent.putExtra(Intent.EXTRA_TEXT, content);
		shareIntent.putExtra("sms_body", content);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION); 
		shareIntent.putExtra("Kdescription", content);
		shareIntent.setType("image/*");  
		try {
			Bitmap imageBitmap = ImageUtil.drawableToBitmap(imageDrawable);
			ByteArrayOutputStream bos=new ByteArrayOutputStream();
			imageBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
			byte[] btbitmap=bos.toByteArray();
			File imageFile = createImageFile();
			FileOutputStream fos = new FileOutputStream(imageFile);
			fos.write(btbitmap);
			fos.close();
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
			startActivity(Intent.createChooser(shareIntent,"分享到"));
		} catch (Exception e) {
			e.printStackTrace();
		}   
	}
	public void back() {
		finish();
	}

	/**
	 * Inflates the products bar into root, gives each tab its own listener, and for navOn 1 to 5
	 * swaps in the highlighted icon of that tab and tags it "on" so its own click is ignored.
	 * Values outside 1 to 5 highlight nothing. Tab 5 always opens ProductsMeActivity through
	 * showMePanel.
	 */
	protected View inflateProductsBottomNavBar(int navOn, ViewGroup root) {
		View bottomNavBarView = LayoutInflater.from(context).inflate(
				R.layout.products_bottom_nav_bar, root);
		homeTab1View = (RelativeLayout) bottomNavBarView
				.findViewById(R.id.homeTab1);
		homeTab1View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = (String) homeTab1View.getTag();
				if (!"on".equals(tag)) {
					Intent mainActivity = new Intent(ActivityBase.this,
							MainActivity.class);
					startActivity(mainActivity);
				}
			}
		});
		if (navOn == 1) {
			homeBtnView = (ImageView) bottomNavBarView
					.findViewById(R.id.homeBtn);
			homeBtnView.setImageResource(R.drawable.home);
			homeTab1View.setTag("on");
		}
		homeTab2View = (RelativeLayout) bottomNavBarView
				.findViewById(R.id.homeTab2);
		homeTab2View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = (String) homeTab2View.getTag();
				if (!"on".equals(tag)) {
					Intent searchActivity = new Intent(ActivityBase.this,
							SearchHintActivity.class);
					startActivity(searchActivity);
				}
			}
		});
		if (navOn == 2) {
			homeTab2BtnView = (ImageView) bottomNavBarView
					.findViewById(R.id.homeTab2Btn);
			homeTab2BtnView.setImageResource(R.drawable.search_new);
			homeTab2View.setTag("on");
		}
		homeTab3View = (RelativeLayout) bottomNavBarView
				.findViewById(R.id.homeTab3);
		homeTab3View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = (String) homeTab3View.getTag();
				if (!"on".equals(tag)) {
					Intent myMsgsActivity = new Intent(ActivityBase.this,
							MyMsgsActivity.class);
					startActivity(myMsgsActivity);
				}
			}
		});
		if (navOn == 3) {
			homeTab3BtnView = (ImageView) bottomNavBarView
					.findViewById(R.id.homeTab3Btn);
			homeTab3BtnView.setImageResource(R.drawable.message);
			homeTab3View.setTag("on");
		}
		// msgCountView is taken from the bar itself; newMsgCountView comes from the activity's
		// view tree and is found only if root is already part of the content view.
		msgCountView = (TextView) bottomNavBarView.findViewById(R.id.msgCount);
		newMsgCountView = (TextView) findViewById(R.id.msgCount);
		homeTab4View = (RelativeLayout) bottomNavBarView
				.findViewById(R.id.homeTab4);
		homeTab4View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = (String) homeTab4View.getTag();
				if (!"on".equals(tag)) {
					Intent myOrdersActivity = new Intent(
							ActivityBase.this,
							MyOrdersActivity.class);
					startActivity(myOrdersActivity);
				}
			}
		});
		if (navOn == 4) {
			homeTab4BtnView = (ImageView) bottomNavBarView
					.findViewById(R.id.homeTab4Btn);
			homeTab4BtnView.setImageResource(R.drawable.order);
			homeTab4View.setTag("on");
		}
		homeTab5View = (RelativeLayout) bottomNavBarView
				.findViewById(R.id.homeTab5);
		homeTab5View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {								
				showMePanel();
			}
		});
		if (navOn == 5) {
			homeTab5BtnView = (ImageView) bottomNavBarView
					.findViewById(R.id.homeTab5Btn);
			homeTab5BtnView.setImageResource(R.drawable.me);
			homeTab5View.setTag("on");
		}
		return bottomNavBarView;
	}
	
	/**
	 * Same tab ids and highlighting as the products bar, but every tab routes through
	 * rootActivityListener, which opens the tourism screens; tab 4 uses the travel_home_green
	 * icon.
	 */
	protected View inflateTourismBottomNavBar(int navOn, ViewGroup root) {
		View bottomNavBarView = LayoutInflater.from(context).inflate(
				R.layout.tourism_bottom_nav_bar, root);
		homeTab1View = (RelativeLayout) bottomNavBarView
				.findViewById(R.id.homeTab1);
		homeTab1View.setOnClickListener(rootActivityListener);
		if (navOn == 1) {
			homeBtnView = (ImageView) bottomNavBarView
					.findViewById(R.id.homeBtn);
			homeBtnView.setImageResource(R.drawable.home);
			homeTab1View.setTag("on");
		}
		homeTab2View = (RelativeLayout) bottomNavBarView
				.findViewById(R.id.homeTab2);
		homeTab2View.setOnClickListener(rootActivityListener);
		if (navOn == 2) {
			homeTab2BtnView = (ImageView) bottomNavBarView
					.findViewById(R.id.homeTab2Btn);
			homeTab2BtnView.setImageResource(R.drawable.search_new);
			homeTab2View.setTag("on");
		}
		homeTab3View = (RelativeLayout) bottomNavBarView
				.findViewById(R.id.homeTab3);
		homeTab3View.setOnClickListener(rootActivityListener);
		if (navOn == 3) {
			homeTab3BtnView = (ImageView) bottomNavBarView
					.findViewById(R.id.homeTab3Btn);
			homeTab3BtnView.setImageResource(R.drawable.message);
			homeTab3View.setTag("on");
		}
		msgCountView = (TextView) bottomNavBarView.findViewById(R.id.msgCount);
		newMsgCountView = (TextView) findViewById(R.id.msgCount);
		homeTab4View = (RelativeLayout) bottomNavBarView
				.findViewById(R.id.homeTab4);
		homeTab4View.setOnClickListener(rootActivityListener);
		if (navOn == 4) {
			homeTab4BtnView = (ImageView) bottomNavBarView
					.findViewById(R.id.homeTab4Btn);
			homeTab4BtnView.setImageResource(R.drawable.travel_home_green);
			homeTab4View.setTag("on");
		}
		homeTab5View = (RelativeLayout) bottomNavBarView
				.findViewById(R.id.homeTab5);
		homeTab5View.setOnClickListener(rootActivityListener);
		if (navOn == 5) {
			homeTab5BtnView = (ImageView) bottomNavBarView
					.findViewById(R.id.homeTab5Btn);
			homeTab5BtnView.setImageResource(R.drawable.me);
			homeTab5View.setTag("on");
		}
		return bottomNavBarView;
	}
	/**
	 * Four farmer tabs, all routed through rootActivityListener; tabs 1 and 2 both use the order
	 * icon when current.
	 */
	protected View inflateFarmerBottomNavBar(int navOn, ViewGroup root) {
		View bottomNavBarView = LayoutInflater.from(context).inflate(
				R.layout.farmer_bottom_nav_bar, root);
		farmerTab1View = (RelativeLayout) bottomNavBarView
				.findViewById(R.id.farmerTab1);
		farmerTab1View.setOnClickListener(rootActivityListener);
		if (navOn == 1) {
			productBtnView = (ImageView) bottomNavBarView
					.findViewById(R.id.productBtn);
			productBtnView.setImageResource(R.drawable.order);
			farmerTab1View.setTag("on");
		}
		farmerTab2View = (RelativeLayout) bottomNavBarView
				.findViewById(R.id.farmerTab2);
		farmerTab2View.setOnClickListener(rootActivityListener);
		if (navOn == 2) {
			tourismBtnView = (ImageView) bottomNavBarView
					.findViewById(R.id.tourismBtn);
			tourismBtnView.setImageResource(R.drawable.order);
			farmerTab2View.setTag("on");
		}
		farmerTab3View= (RelativeLayout) bottomNavBarView
				.findViewById(R.id.farmerTab3);
		farmerTab3View.setOnClickListener(rootActivityListener);
		if (navOn == 3) {
			incomeBtnView = (ImageView) bottomNavBarView
					.findViewById(R.id.incomeBtn);
			incomeBtnView.setImageResource(R.drawable.income_new);
			farmerTab3View.setTag("on");
		}
		farmerTab4View= (RelativeLayout) bottomNavBarView
				.findViewById(R.id.farmerTab4);
		farmerTab4View.setOnClickListener(rootActivityListener);
		if (navOn == 4) {
			meBtnView = (ImageView) bottomNavBarView
					.findViewById(R.id.meBtn);
			meBtnView.setImageResource(R.drawable.me);
			farmerTab4View.setTag("on");
		}
		return bottomNavBarView;
	}
	/**
	 * Shows a one-button dialog with tipStr, or the layout's default text when tipStr is null or
	 * empty; the button's id makes rootActivityListener cancel it.
	 */
	protected void popupConfirmWindow(String tipStr) {
		View confirmPopupView = LayoutInflater.from(context).inflate(
				R.layout.confirm_dialog, null);
		TextView tipTextView = (TextView) confirmPopupView
				.findViewById(R.id.tipText);
		if (!LesDealer.isNullOrEmpty(tipStr)) {
			tipTextView.setText(tipStr);
		}
		TextView confirmBtnView = (TextView) confirmPopupView
				.findViewById(R.id.confirmDialogBtn);
		confirmBtnView.setOnClickListener(rootActivityListener);

		if (confirmDialogView != null) {
			confirmDialogView.cancel();
		}
		confirmDialogView = new CommonDialog(context, confirmPopupView);
		confirmDialogView.show();
	}
	/**
	 * A cached drawable is set directly; a fresh download goes through the callback, which
	 * converts it to a bitmap and applies getRoundedCornerBitmap with radius 0 before setting it.
	 */
	public void loadImage(final ImageView imageView, String url) {
		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {

					// 请参见实现：如果第一次加载url时下面方法会执行
					public void imageLoaded(Drawable imageDrawable) {
						Bitmap bitmap = ImageUtil
								.drawableToBitmap(imageDrawable);
						bitmap = ImageUtil.getRoundedCornerBitmap(bitmap, 0);
						imageView.setImageBitmap(bitmap);
					}
				});
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}
	/**
	 * As loadImage, but the fresh bitmap is first zoomed to w × h with ImageUtil.zoomBitmap before
	 * rounding.
	 */
	public void loadZoomedImage(final ImageView imageView, String url, final int w, final int h) {
		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {

					// 请参见实现：如果第一次加载url时下面方法会执行
					public void imageLoaded(Drawable imageDrawable) {
						Bitmap bitmap = ImageUtil
								.drawableToBitmap(imageDrawable);
						bitmap = ImageUtil.zoomBitmap(bitmap, w, h);
						bitmap = ImageUtil.getRoundedCornerBitmap(bitmap, 0);
						imageView.setImageBitmap(bitmap);
					}
				});
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}
	/**
	 * Fresh images are fitted with maxZoom and centred on screen through the shared matrix, then
	 * the matrix is set on the view; a cached drawable is set without touching the matrix.
	 */
	public void loadGalleryImage(final ImageView imageView, String url) {
		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {

					// 请参见实现：如果第一次加载url时下面方法会执行
					public void imageLoaded(Drawable imageDrawable) {
						Bitmap bitmap = ImageUtil
								.drawableToBitmap(imageDrawable);
						imageView.setImageBitmap(bitmap);
						maxZoom(bitmap);
						center(imageView, bitmap, true, true);
						imageView.setImageMatrix(matrix);
					}
				});
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}
	/**
	 * Same steps as loadGalleryImage; the url is passed to the same loader.
	 */
	public void loadLocalGalleryImage(final ImageView imageView, String url) {
		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {

					// 请参见实现：如果第一次加载url时下面方法会执行
					public void imageLoaded(Drawable imageDrawable) {
						Bitmap bitmap = ImageUtil
								.drawableToBitmap(imageDrawable);
						imageView.setImageBitmap(bitmap);
						maxZoom(bitmap);
						center(imageView, bitmap, true, true);
						imageView.setImageMatrix(matrix);
					}
				});
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}
	/**
	 * Uses the image as the view's background, from the cache at once or from the callback later.
	 */
	public void loadBackgroundImage(final View view, String url) {
		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {

					// 请参见实现：如果第一次加载url时下面方法会执行
					public void imageLoaded(Drawable imageDrawable) {
						view.setBackgroundDrawable(imageDrawable);
					}
				});
		if (cacheImage != null) {
			view.setBackgroundDrawable(cacheImage);
		}
	}
	/**
	 * Scale is the smaller of screen width ÷ bitmap width and screen height ÷ bitmap height,
	 * applied only below 1, so it only shrinks. Example on 1080 × 1920: a 2160 × 1920 bitmap gives
	 * min(0.5, 1.0) = 0.5 and is halved; a 540 × 960 bitmap gives 2.0 and is left alone.
	 */
	public void minZoom(Bitmap bitmap) {
		if (bitmap != null) {
			minScaleR = Math.min((float) dm.widthPixels
					/ (float) bitmap.getWidth(), (float) dm.heightPixels
					/ (float) bitmap.getHeight());

			if (minScaleR < 1.0) {
				matrix.postScale(minScaleR, minScaleR);
			}
		}
	}
	/**
	 * Same ratio as minZoom but always applied, so it also enlarges: a 540 × 960 bitmap on 1080 ×
	 * 1920 is scaled by 2.0.
	 */
	public void maxZoom(Bitmap bitmap) {
		if (bitmap != null) {
			minScaleR = Math.min((float) dm.widthPixels
					/ (float) bitmap.getWidth(), (float) dm.heightPixels
					/ (float) bitmap.getHeight());
			matrix.postScale(minScaleR, minScaleR);
		}
	}
	/**
	 * Maps the bitmap's rectangle through a copy of the matrix and adds a translation. An image
	 * smaller than the screen is centred; otherwise a gap at the top or left is pulled to zero, or
	 * a short bottom or right edge is pushed outward. The bottom case uses the view's height, the
	 * right case the screen width. Example: 1080 × 960 on a 1080 × 1920 screen gives deltaY 480
	 * and deltaX 0.
	 */
	protected void center(ImageView imgView, Bitmap bitmap, boolean horizontal,boolean vertical) { 
		if (bitmap != null){
			Matrix m = new Matrix(); 
		    m.set(matrix); 
		    RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()); 
		    m.mapRect(rect); 
		    float height = rect.height(); 
		    float width = rect.width();  
		      
		    float deltaX = 0;
		    float deltaY = 0;  
		    if (vertical) { 
		        int screenHeight = dm.heightPixels; 
		        if(height < screenHeight) { 
		        	deltaY = (screenHeight - height)/2 - rect.top; 
		        }else if (rect.top > 0) {
		        	deltaY = -rect.top; 
		        } else if (rect.bottom < screenHeight) { 
		        	deltaY = imgView.getHeight() - rect.bottom; 
		        } 
		    } 
		      
		    if (horizontal) { 
		        int screenWidth = dm.widthPixels; 
		        if (width < screenWidth) { 
		        	deltaX = (screenWidth - width)/2 - rect.left; 
		        } else if (rect.left > 0) { 
		        	deltaX = -rect.left; 
		        } else if (rect.right < screenWidth) { 
		        	deltaX = screenWidth - rect.right; 
		        } 
		    } 
		    matrix.postTranslate(deltaX, deltaY);
		}
	} 
	/**
	 * Same computation as the ImageView overload, for any View.
	 */
	protected void center(View imgView, Bitmap bitmap, boolean horizontal,boolean vertical) { 
		if (bitmap != null){
			Matrix m = new Matrix(); 
		    m.set(matrix); 
		    RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()); 
		    m.mapRect(rect); 
		    float height = rect.height(); 
		    float width = rect.width();  
		      
		    float deltaX = 0;
		    float deltaY = 0;  
		    if (vertical) { 
		        int screenHeight = dm.heightPixels; 
		        if(height < screenHeight) { 
		        	deltaY = (screenHeight - height)/2 - rect.top; 
		        }else if (rect.top > 0) {
		        	deltaY = -rect.top; 
		        } else if (rect.bottom < screenHeight) { 
		        	deltaY = imgView.getHeight() - rect.bottom; 
		        } 
		    } 
		      
		    if (horizontal) { 
		        int screenWidth = dm.widthPixels; 
		        if (width < screenWidth) { 
		        	deltaX = (screenWidth - width)/2 - rect.left; 
		        } else if (rect.left > 0) { 
		        	deltaX = -rect.left; 
		        } else if (rect.right < screenWidth) { 
		        	deltaX = screenWidth - rect.right; 
		        } 
		    } 
		    matrix.postTranslate(deltaX, deltaY);
		}
	} 
	/**
	 * Maps 1 to 4 to their visible_ strings; every other value, including 0, gives visible_0.
	 */
	protected String visibleText(int vTag){
		String visibleText = getResources().getString(
				R.string.visible_0);
		if (vTag == 1) {
			visibleText = getResources().getString(
					R.string.visible_1);
		} else if (vTag == 2) {
			visibleText = getResources().getString(
					R.string.visible_2);
		} else if (vTag == 3) {
			visibleText = getResources().getString(
					R.string.visible_3);
		} else if (vTag == 4) {
			visibleText = getResources().getString(
					R.string.visible_4);
		}
		return visibleText;
	}
	/**
	 * Reads the type from the first OBJECT_SP field and maps 0 to 3 to act_ strings; null or empty
	 * input leaves the type at −1 and returns "". Example: "2" followed by OBJECT_SP and other
	 * fields gives act_2.
	 */
	protected String activityText(String actValue) {
		String actText = "";
		int actType = -1;
		String[] actParam = null;
		if (!LesDealer.isNullOrEmpty(actValue)) {
			actParam = actValue.split(LesConst.OBJECT_SP);
		}
		if (actParam != null && actParam.length > 0) {
			actType = LesDealer.toIntValue(actParam[0]);
		}

		if (actType == 0) {
			actText = getResources().getString(R.string.act_0);
		} else if (actType == 1) {
			actText = getResources().getString(R.string.act_1);
		} else if (actType == 2) {
			actText = getResources().getString(R.string.act_2);
		} else if (actType == 3) {
			actText = getResources().getString(R.string.act_3);
		}
		return actText;
	}
	/**
	 * Ratings 1 to 5 give their tip string; anything else gives "".
	 */
	protected String reviewTip(int rating) {
		String ratingTip = "";
		if (rating == 1) {
			ratingTip = getResources().getString(R.string.rating_1_tip);
		} else if (rating == 2) {
			ratingTip = getResources().getString(R.string.rating_2_tip);
		} else if (rating == 3) {
			ratingTip = getResources().getString(R.string.rating_3_tip);
		} else if (rating == 4) {
			ratingTip = getResources().getString(R.string.rating_4_tip);
		} else if (rating == 5) {
			ratingTip = getResources().getString(R.string.rating_5_tip);
		}
		return ratingTip;
	}
	/**
	 * Always adds log_ui with the current user id, for example "0" when logged out. It adds
	 * cookie_un and cookie_up only when both stored fields in log_ui.ralravel.ini decode to
	 * non-empty text, with "" as the decode fallback.
	 */
	protected void addLoggedUser(Map<String, String> paramsMap) {
		long userId = AppConst.userState.getUserId();
		paramsMap.put("log_ui", userId + "");

		String cookieUN = "";
		String cookiePass = "";
		String logUi = LesDealer.readTxtFile("log_ui.ralravel.ini");
		if (!LesDealer.isNullOrEmpty(logUi)) {
			String[] uArr = logUi.split(LesConst.OBJECT_SP);
			cookieUN = LesDealer.decodeUTF8(uArr[0],"");
			if (uArr.length > 1)
				cookiePass = LesDealer.decodeUTF8(uArr[1],"");
		}
		if (!LesDealer.isNullOrEmpty(cookieUN)
				&& !LesDealer.isNullOrEmpty(cookiePass)) {
			paramsMap.put("cookie_un", cookieUN);
			paramsMap.put("cookie_up", cookiePass);
		}
	}
	/**
	 * Drops every result whose first VALUE_SP field matches an id in is.ralravel.ini (ids split by
	 * OBJECT_SP). Example: results with ids 7 and 9 and a stored id 9 leave only the 7 entry. With
	 * no stored ids, the same array is returned unchanged.
	 */
	protected String[] filterSkippedItems(String[] resultsArr) {
		List<String> resultsListClean = new ArrayList<String>();
		String itemsSkipped = LesDealer.readFile("is.ralravel.ini");
		if (!LesDealer.isNullOrEmpty(itemsSkipped)) {
			boolean isSkip = false; 
			String[] skippedItemArr = itemsSkipped.split(LesConst.OBJECT_SP);
			String itemId = null;
			String[] infoArr = null;
			for (String result : resultsArr) {
				infoArr = result.split(LesConst.VALUE_SP);
				itemId = infoArr[0];
				isSkip = false;
				for (String skippedItem : skippedItemArr) {
					if (skippedItem.equals(itemId)) {
						isSkip = true;
						break;
					}
				}
				if (!isSkip) {
					resultsListClean.add(result);
				}
			}
			resultsArr = new String[resultsListClean.size()];
			resultsListClean.toArray(resultsArr);
		}
		return resultsArr;
	}

	// 自定义Dialog
	protected Dialog createLoadingDialog(Context context, String msg) {
		// Builds the loading dialog without showing it; the caller must show and dismiss it.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.loadingImg);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);

		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// Not cancelable, so the back key cannot close it; only code can dismiss it.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		
		// A transparent decor background lets only the layout's own box show over the activity.
		loadingDialog.getWindow().getDecorView()
				.setBackgroundResource(android.R.color.transparent);
		return loadingDialog;
	}

	public void showLongToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	public void showShortToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	// 自定义Dialog
	public class FullScreenDialog extends Dialog {

		/**
		 * Dialog with the mydialog style and a transparent background. setParams fills the local
		 * layout params with the screen width and the screen height minus the top of the visible
		 * frame; for example, 1920 − 72 = 1848.
		 */
		public FullScreenDialog(Context context, View view) {
			super(context, R.style.mydialog);
			setContentView(view);
			WindowManager.LayoutParams lay = new WindowManager.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_FULLSCREEN,
					PixelFormat.TRANSLUCENT);
			lay.gravity = Gravity.TOP | Gravity.LEFT;
			lay.y = 0; // 要设置的偏移
			lay.x = 0;
			setParams(lay);
			getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		}

		private void setParams(ViewGroup.LayoutParams lay) {
			DisplayMetrics dm = new DisplayMetrics();
			ActivityBase.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			Rect rect = new Rect();
			View view = getWindow().getDecorView();
			view.getWindowVisibleDisplayFrame(rect);
			lay.height = dm.heightPixels - rect.top;
			lay.width = dm.widthPixels;
		}
	}
	// 自定义Dialog
	public class FullScreenBgDialog extends Dialog {

		/**
		 * Same construction as FullScreenDialog but with the mydialog_bg style, both sizes
		 * FILL_PARENT, and the style's background kept.
		 */
		public FullScreenBgDialog(Context context, View view) {
			super(context, R.style.mydialog_bg);
			setContentView(view);
			WindowManager.LayoutParams lay = new WindowManager.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_FULLSCREEN,
					PixelFormat.TRANSLUCENT);
			lay.gravity = Gravity.TOP | Gravity.LEFT;
			lay.y = 0; // 要设置的偏移
			lay.x = 0;
			setParams(lay);
		}

		private void setParams(ViewGroup.LayoutParams lay) {
			DisplayMetrics dm = new DisplayMetrics();
			ActivityBase.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			Rect rect = new Rect();
			View view = getWindow().getDecorView();
			view.getWindowVisibleDisplayFrame(rect);
			lay.height = dm.heightPixels - rect.top;
			lay.width = dm.widthPixels;
		}
	}
	/**
	 * Writes the screen width and the screen height minus the visible frame's top into the
	 * window's attributes object, then sets the dialogWindowAnim animation and the vifrification
	 * background; any exception is logged.
	 */
	protected void fitFullScreen(Window fullScreenWindow) {
		try {
			ViewGroup.LayoutParams lay = fullScreenWindow.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			Rect rect = new Rect();
			View view = getWindow().getDecorView();
			view.getWindowVisibleDisplayFrame(rect);
			lay.height = dm.heightPixels - rect.top;
			lay.width = dm.widthPixels;
			fullScreenWindow.setWindowAnimations(R.style.dialogWindowAnim);
			fullScreenWindow.setBackgroundDrawableResource(R.color.vifrification);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Swaps the activity's logo and login box for the profile picture box, loads the photo, and
	 * shows switchBox and viewProfile; tapping the picture opens ProfileHomeActivity. Each id must
	 * exist in the content view or a NullPointerException is thrown.
	 */
	protected void showProfile(String userPhoto) {
		ImageView logoPicBoxView = (ImageView) findViewById(R.id.logoPicBox);
		logoPicBoxView.setVisibility(View.GONE);
		RelativeLayout loginOrSignupBoxView = (RelativeLayout) findViewById(R.id.loginOrSignupBox);
		loginOrSignupBoxView.setVisibility(View.GONE);
		FrameLayout profilePicBoxView = (FrameLayout) findViewById(R.id.profilePicBox);
		profilePicBoxView.setVisibility(View.VISIBLE);
		profilePicBoxView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent profileHomeActivity = new Intent(ActivityBase.this,
						ProfileHomeActivity.class);
				startActivity(profileHomeActivity);
			}
		});

		ImageView mePicView = (ImageView) profilePicBoxView
				.findViewById(R.id.mePic);
		loadImage(mePicView, userPhoto);
		RelativeLayout switchBoxView = (RelativeLayout) findViewById(R.id.switchBox);
		switchBoxView.setVisibility(View.VISIBLE);
		TextView viewProfileView = (TextView) findViewById(R.id.viewProfile);
		viewProfileView.setVisibility(View.VISIBLE);
	}
	/**
	 * Same swap, searching mePanelPopupView when given and the activity otherwise; a picture tap
	 * also cancels meDialogView, and viewProfile is left untouched.
	 */
	protected void showProfile(String userPhoto,View mePanelPopupView) {
		ImageView logoPicBoxView;
		if(mePanelPopupView == null){
			logoPicBoxView = (ImageView) findViewById(R.id.logoPicBox);
		}else{
			logoPicBoxView = (ImageView) mePanelPopupView.findViewById(R.id.logoPicBox);
		}
		logoPicBoxView.setVisibility(View.GONE);
		RelativeLayout loginOrSignupBoxView;
		if(mePanelPopupView == null){
			loginOrSignupBoxView = (RelativeLayout) findViewById(R.id.loginOrSignupBox);
		}else{
			loginOrSignupBoxView = (RelativeLayout) mePanelPopupView.findViewById(R.id.loginOrSignupBox);
		}
		loginOrSignupBoxView.setVisibility(View.GONE);
		FrameLayout profilePicBoxView;
		if(mePanelPopupView == null){
			  profilePicBoxView = (FrameLayout) findViewById(R.id.profilePicBox);
	      }else{
	    	  profilePicBoxView = (FrameLayout) mePanelPopupView.findViewById(R.id.profilePicBox);
	      }
		profilePicBoxView.setVisibility(View.VISIBLE);
		profilePicBoxView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent profileHomeActivity = new Intent(ActivityBase.this,
						ProfileHomeActivity.class);
				startActivity(profileHomeActivity);
				if (meDialogView != null)
					meDialogView.cancel();
			}
		});

		ImageView mePicView = (ImageView) profilePicBoxView
				.findViewById(R.id.mePic);
		loadImage(mePicView, userPhoto);
		RelativeLayout switchBoxView;
		if(mePanelPopupView == null){
			switchBoxView = (RelativeLayout) findViewById(R.id.switchBox);
	      }else{
	    	  switchBoxView = (RelativeLayout) mePanelPopupView.findViewById(R.id.switchBox);
	      }
		switchBoxView.setVisibility(View.VISIBLE);
		
	}
	/**
	 * Reads the stored credentials and, only when both decode to non-empty text, calls
	 * SilentLoginWS and posts the wrapped reply to silentLoginHandler. The request runs on
	 * whichever thread calls this method.
	 */
	protected void silentLogin(){
		String cookieUN = null;
		String cookiePass = null;
		try{
			String logUi = LesDealer.readTxtFile("log_ui.ralravel.ini");
			if (!LesDealer.isNullOrEmpty(logUi)) {
				String[] logUiArr = logUi.split(LesConst.OBJECT_SP);
				cookieUN = LesDealer.decodeUTF8(logUiArr[0]);
				if (logUiArr.length > 1)
					cookiePass = LesDealer.decodeUTF8(logUiArr[1]);
			}
			SilentLoginWS silentLoginWS = new SilentLoginWS();
			if (!LesDealer.isNullOrEmpty(cookieUN)
					&& !LesDealer.isNullOrEmpty(cookiePass)) {
				String res = silentLoginWS.request(context,
						cookieUN, cookiePass);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				silentLoginHandler.sendMessage(msg);
			} 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Builds a fresh full-screen panel on each call; sign-up and login both start their activity
	 * and close the panel.
	 */
	public void popupLoginWindow() {
		View loginSignupPanelPopupView = LayoutInflater.from(context).inflate(
				R.layout.login_signup_panel, null);
		loginSignupDialogView = new FullScreenDialog(context,
				loginSignupPanelPopupView);
		loginSignupDialogView.getWindow().setGravity(Gravity.FILL);
		ImageView closeBtnView = (ImageView) loginSignupPanelPopupView
				.findViewById(R.id.closeLoginSignupBtn);
		closeBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginSignupDialogView.cancel();
			}
		});
		Button signupBtnView = (Button) loginSignupPanelPopupView
				.findViewById(R.id.signupBtn);
		signupBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent signUpActivity = new Intent(ActivityBase.this,
						SignUpActivity.class);
				startActivity(signUpActivity);
				loginSignupDialogView.cancel();
			}
		});
		Button loginBtnView = (Button) loginSignupPanelPopupView
				.findViewById(R.id.loginBtn);
		loginBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent loginActivity = new Intent(ActivityBase.this,
						LoginActivity.class);
				startActivity(loginActivity);
				loginSignupDialogView.cancel();
			}
		});
		loginSignupDialogView.show();
	}
	/**
	 * Logged in: sends the request on a new thread and lets productWishHandler recolour the
	 * button. Logged out: opens the login popup and sends nothing.
	 */
	protected void wishProduct(final String proId) {
		if (AppConst.userState.isLoggedIn()) {
			new Thread() {
				public void run() {
					WishProductWS wishProductWS = new WishProductWS();
					String res = wishProductWS.request(context, proId);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					productWishHandler.sendMessage(msg);
				}
			}.start();
		} else {
			popupLoginWindow();
		}
	}
	/**
	 * Same flow as wishProduct but with WishTourismWS; the reply goes to the same
	 * productWishHandler.
	 */
	protected void wishTourism(final String proId) {
		if (AppConst.userState.isLoggedIn()) {
			new Thread() {
				public void run() {
					WishTourismWS wishProductWS = new WishTourismWS();
					String res = wishProductWS.request(context, proId);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					productWishHandler.sendMessage(msg);
				}
			}.start();
		} else {
			popupLoginWindow();
		}
	}
	/**
	 * Sends the logout request whether or not the user is logged in; the try covers only starting
	 * the thread, not the request.
	 */
	protected void logout() {
		try {
			new Thread() {
				public void run() {
					LogoutWS logout = new LogoutWS();
					String res = logout.request();
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					logoutHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void showFarmerPanelActivity() {
		Intent farmerMeActivity = new Intent(
				ActivityBase.this,
				FarmerMeActivity.class);
		startActivity(farmerMeActivity);
	}
	/**
	 * Each panel entry checks login at click time; a logged-out user gets a toast and MainActivity
	 * instead. switchBox opens MainActivity with the extra "switching" set to LesConst.YES as
	 * text.
	 */
	protected void showFarmerPanelPop() {
		View farmerPanelPopupView = LayoutInflater.from(context).inflate(
				R.layout.farmer_panel, null);
		farmerDialogView = new FullScreenDialog(context,farmerPanelPopupView);
		farmerDialogView.getWindow().setGravity(Gravity.FILL);
		TextView bgBoxView = (TextView) farmerPanelPopupView
				.findViewById(R.id.bgBox);
		bgBoxView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				farmerDialogView.cancel();
			}
		});
		String userPhoto = AppConst.userState.getUserPhoto();
		ImageView mePicView = (ImageView) farmerPanelPopupView
				.findViewById(R.id.mePic);
		loadImage(mePicView, userPhoto);
		FrameLayout profilePicBoxView = (FrameLayout) farmerPanelPopupView
				.findViewById(R.id.profilePicBox);
		profilePicBoxView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppConst.userState.isLoggedIn()){
					Intent profileHomeActivity = new Intent(ActivityBase.this,
							ProfileHomeActivity.class);
					startActivity(profileHomeActivity);
				}else{
					Toast.makeText(ActivityBase.this, "你已退出登录！", Toast.LENGTH_SHORT)
					.show();
					Intent mainActivity = new Intent(ActivityBase.this,
							MainActivity.class);
					startActivity(mainActivity);
				}
				farmerDialogView.cancel();
			}
		});
		TextView inboxView = (TextView) farmerPanelPopupView
				.findViewById(R.id.inbox);
		inboxView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppConst.userState.isLoggedIn()){
					Intent myInboxActivity = new Intent(ActivityBase.this,
							MyInboxActivity.class);
					startActivity(myInboxActivity);
				}else{
					Toast.makeText(ActivityBase.this, "你已退出登录！", Toast.LENGTH_SHORT)
					.show();
					Intent mainActivity = new Intent(ActivityBase.this,
							MainActivity.class);
					startActivity(mainActivity);
				}
				farmerDialogView.cancel();
			}
		});
		TextView settingsView = (TextView) farmerPanelPopupView
				.findViewById(R.id.settings);
		settingsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppConst.userState.isLoggedIn()){
					Intent settingsActivity = new Intent(ActivityBase.this,
							SettingsActivity.class);
					startActivity(settingsActivity);
				}else{
					Toast.makeText(ActivityBase.this, "你已退出登录！", Toast.LENGTH_SHORT)
					.show();
					Intent mainActivity = new Intent(ActivityBase.this,
							MainActivity.class);
					startActivity(mainActivity);
				}
				farmerDialogView.cancel();
			}
		});
		TextView helpView = (TextView) farmerPanelPopupView
				.findViewById(R.id.help);
		helpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppConst.userState.isLoggedIn()){
					Intent helpActivity = new Intent(ActivityBase.this,
							HelpActivity.class);
					startActivity(helpActivity);
				}else{
					Toast.makeText(ActivityBase.this, "你已退出登录！", Toast.LENGTH_SHORT)
					.show();
					Intent mainActivity = new Intent(ActivityBase.this,
							MainActivity.class);
					startActivity(mainActivity);
				}
				farmerDialogView.cancel();
			}
		});
		RelativeLayout switchBoxView = (RelativeLayout) farmerPanelPopupView
				.findViewById(R.id.switchBox);
		switchBoxView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				farmerDialogView.cancel();
				Bundle extras = new Bundle();
				extras.putString("switching", LesConst.YES + "");
				Intent mainActivity = new Intent(ActivityBase.this,
						MainActivity.class);
				mainActivity.putExtras(extras);
				startActivity(mainActivity);
			}
		});
		farmerDialogView.show();
	}
	/**
	 * The background box cancels the panel on the first touch event and returns false. howTo and
	 * whySell only close the panel, and the other entries close it before starting their activity.
	 * A logged-in user with a non-empty photo gets the profile header through showProfile on this
	 * panel's view.
	 */
	protected void showTourismMePanel() {
		View mePanelPopupView = LayoutInflater.from(context).inflate(
				R.layout.tourism_me_panel, null);
		meDialogView = new FullScreenDialog(context, mePanelPopupView);
		meDialogView.getWindow().setGravity(Gravity.FILL);
		TextView bgBoxView = (TextView) mePanelPopupView
				.findViewById(R.id.bgBox);
		bgBoxView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				meDialogView.cancel();
				return false;
			}
		});
		TextView settingsView = (TextView) mePanelPopupView
				.findViewById(R.id.settings);
		settingsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meDialogView.cancel();
				Intent settingsActivity = new Intent(
						ActivityBase.this, SettingsActivity.class);
				startActivity(settingsActivity);
			}
		});
		TextView howToView  = (TextView) mePanelPopupView
				.findViewById(R.id.howTo);
		howToView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meDialogView.cancel();
			}
		});
		TextView whySellView  = (TextView) mePanelPopupView
				.findViewById(R.id.whySell);
		whySellView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meDialogView.cancel();
			}
		});
		TextView wishesListView  = (TextView) mePanelPopupView
				.findViewById(R.id.wishesList);
		wishesListView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meDialogView.cancel();
				Intent myTourismWWishesActivity = new Intent(
						ActivityBase.this,
						MyTourismWishesActivity.class);
				startActivity(myTourismWWishesActivity);
			}
		});
		TextView postTourismView  = (TextView) mePanelPopupView
				.findViewById(R.id.postTourism);
		postTourismView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meDialogView.cancel();
				Intent addTourismActivity = new Intent(
						ActivityBase.this, AddTourismActivity.class);
				startActivity(addTourismActivity);
			}
		});
		TextView helpView = (TextView) mePanelPopupView
				.findViewById(R.id.help);
		helpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meDialogView.cancel();
				Intent helpActivity = new Intent(
						ActivityBase.this, HelpActivity.class);
				startActivity(helpActivity);
			}
		});
		RelativeLayout loginOrSignupBoxView = (RelativeLayout) mePanelPopupView
				.findViewById(R.id.loginOrSignupBox);
		loginOrSignupBoxView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meDialogView.cancel();
				Intent loginSignUpActivity = new Intent(
						ActivityBase.this, LoginSignUpActivity.class);
				startActivity(loginSignUpActivity);
			}
		});
		
		RelativeLayout switchBoxView = (RelativeLayout) mePanelPopupView
				.findViewById(R.id.switchBox);
		switchBoxView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meDialogView.cancel();
				Bundle extras = new Bundle();
				extras.putString("switching", LesConst.YES + "");
				Intent myProductsActivity = new Intent(
						ActivityBase.this,
						MyProductsActivity.class);
				myProductsActivity.putExtras(extras);
				startActivity(myProductsActivity);
			}
		});
	      if(AppConst.userState.isLoggedIn()){
	            String userPhoto = AppConst.userState.getUserPhoto();
	            if(!LesDealer.isNullOrEmpty(userPhoto)){
	            	showProfile(userPhoto,mePanelPopupView);
	            }
	      }
		meDialogView.show();
	}
	/**
	 * Same panel logic as showTourismMePanel, with product wishes and EditProductTypeActivity in
	 * place of the tourism entries.
	 */
	protected void showProductsMePanel() {
		View mePanelPopupView = LayoutInflater.from(context).inflate(
				R.layout.products_me_panel, null);
		meDialogView = new FullScreenDialog(context, mePanelPopupView);
		meDialogView.getWindow().setGravity(Gravity.FILL);
		TextView bgBoxView = (TextView) mePanelPopupView
				.findViewById(R.id.bgBox);
		bgBoxView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				meDialogView.cancel();
				return false;
			}
		});
		TextView settingsView = (TextView) mePanelPopupView
				.findViewById(R.id.settings);
		settingsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meDialogView.cancel();
				Intent settingsActivity = new Intent(
						ActivityBase.this, SettingsActivity.class);
				startActivity(settingsActivity);
			}
		});
		TextView howToView  = (TextView) mePanelPopupView
				.findViewById(R.id.howTo);
		howToView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meDialogView.cancel();
			}
		});
		TextView whySellView  = (TextView) mePanelPopupView
				.findViewById(R.id.whySell);
		whySellView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meDialogView.cancel();
			}
		});
		TextView wishesListView  = (TextView) mePanelPopupView
				.findViewById(R.id.wishesList);
		wishesListView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meDialogView.cancel();
				Intent myProductWishesActivity = new Intent(
						ActivityBase.this,
						MyProductWishesActivity.class);
				startActivity(myProductWishesActivity);
			}
		});
		TextView postProductView  = (TextView) mePanelPopupView
				.findViewById(R.id.postProduct);
		postProductView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meDialogView.cancel();
				Intent addProductActivity = new Intent(
						ActivityBase.this, EditProductTypeActivity.class);
				startActivity(addProductActivity);
			}
		});
		TextView helpView = (TextView) mePanelPopupView
				.findViewById(R.id.help);
		helpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meDialogView.cancel();
				Intent helpActivity = new Intent(
						ActivityBase.this, HelpActivity.class);
				startActivity(helpActivity);
			}
		});
		RelativeLayout loginOrSignupBoxView = (RelativeLayout) mePanelPopupView
				.findViewById(R.id.loginOrSignupBox);
		loginOrSignupBoxView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meDialogView.cancel();
				Intent loginSignUpActivity = new Intent(
						ActivityBase.this, LoginSignUpActivity.class);
				startActivity(loginSignUpActivity);
			}
		});
		
		RelativeLayout switchBoxView = (RelativeLayout) mePanelPopupView
				.findViewById(R.id.switchBox);
		switchBoxView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meDialogView.cancel();
				Bundle extras = new Bundle();
				extras.putString("switching", LesConst.YES + "");
				Intent myProductsActivity = new Intent(
						ActivityBase.this,
						MyProductsActivity.class);
				myProductsActivity.putExtras(extras);
				startActivity(myProductsActivity);
			}
		});
	      if(AppConst.userState.isLoggedIn()){
	            String userPhoto = AppConst.userState.getUserPhoto();
	            if(!LesDealer.isNullOrEmpty(userPhoto)){
	            	showProfile(userPhoto,mePanelPopupView);
	            }
	      }
		meDialogView.show();
	}
	/**
	 * The products bar's tab 5 opens ProductsMeActivity rather than a popup.
	 */
	private void showMePanel() {
		Intent productsMeActivity = new Intent(this,ProductsMeActivity.class);                       
		startActivity(productsMeActivity);
	}
	/**
	 * Sends the cart request on a new thread and posts the wrapped reply to the
	 * addProToCartHandler field, which must already hold a handler, for example one from
	 * getCartHandler.
	 */
	public void addToCart(final String proId, final String price, final String qunit, final String quantity){
		new Thread() {
			public void run() {
				AddToCartWS addToCartWS = new AddToCartWS();
				String res = addToCartWS.request(
						context, proId + "", price, qunit, quantity);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				addProToCartHandler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Builds a new handler bound to the calling thread's Looper; the local variable shadows the
	 * field, so the field is unchanged. On YES it fills a new added-to-cart dialog from the
	 * reply's keys and shows it; any missing key that is dereferenced, or a non-YES reply, ends in
	 * the DATA_UNLOADED toast.
	 */
	public Handler getCartHandler(){
		MessageHandler addProToCartHandler = new MessageHandler (){
			@Override
			public void handleMessage (Message msg) {
				try {
					int res=msg.what;
					Bundle bundle = msg.getData();
					if(res == LesConst.YES){
						String tq = bundle
								.getString("i_c");
						String ta = bundle
								.getString("t_a");
						String proPhoto = bundle
								.getString("pro_p");
						String proName = bundle
								.getString("pro_n");
						String proTag = bundle
								.getString("pro_t_p");
						String price = bundle
								.getString("p");
						String priceOri = bundle
								.getString("p_o");
						String quantity = bundle
								.getString("q");
						LayoutInflater factory = LayoutInflater.from(context); 
						View confirmView = factory.inflate(R.layout.pro_added_to_cart, null);
						addedToCartDialog = new CommonDialog(context, confirmView);
						TextView successWords = (TextView)addedToCartDialog.findViewById(R.id.successWords);
						// String.replace swaps every "N" in the layout text for the quantity.
						successWords.setText(successWords.getText().toString().replace("N", quantity));
						
						LinearLayout closeBuyPopupWrapperView = (LinearLayout) addedToCartDialog
								.findViewById(R.id.closeBuyPopupWrapper);
						closeBuyPopupWrapperView.setOnClickListener(rootActivityListener);
						
						ImageView proImg = (ImageView)addedToCartDialog.findViewById(R.id.proImg);
						loadImage(proImg, LesConst.WEBSITE_ROOT + proPhoto);
						
						TextView proNameView = (TextView)addedToCartDialog.findViewById(R.id.proName);
						proNameView.setText(proName);
						
						TextView proTagView = (TextView)addedToCartDialog.findViewById(R.id.proTag);
						// A tag equal to EMPTY_VALUE after trimming hides the tag row; otherwise
						// the value is appended to the layout's label, as are the price and cart
						// totals below.
						if(LesConst.EMPTY_VALUE.equals(proTag.trim())){
							proTagView.setVisibility(View.GONE);
						}else{
							proTagView.setText(proTagView.getText() +proTag);
						}
						
						TextView proQuantity = (TextView)addedToCartDialog.findViewById(R.id.proQuantity);
						proQuantity.setText("X"+ quantity);
						
						TextView proPrice = (TextView)addedToCartDialog.findViewById(R.id.proPrice);
						proPrice.setText(proPrice.getText() + price);

						TextView proPriceOri = (TextView)addedToCartDialog.findViewById(R.id.proPriceOri);
						proPriceOri.setText(proPriceOri.getText() + priceOri);
						// Strike-through marks the original price beside the current one.
						proPriceOri.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);  
						
						 TextView cartTQ = (TextView)addedToCartDialog.findViewById(R.id.cartTQ);
						 cartTQ.setText(cartTQ.getText() + tq);
						 
						TextView cartTA = (TextView)addedToCartDialog.findViewById(R.id.cartTA);
						cartTA.setText(cartTA.getText() + ta);
						
						Button checkoutBtn = (Button)addedToCartDialog.findViewById(R.id.checkout);
						checkoutBtn.setOnClickListener(rootActivityListener);
						
						Button confirmBtn = (Button)addedToCartDialog.findViewById(R.id.addedConfirm);
						confirmBtn.setOnClickListener(rootActivityListener);
						
						addedToCartDialog.show();
					}else{
						Toast.makeText(ActivityBase.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
						.show();
					}
				}catch(Exception e){
					Toast.makeText(ActivityBase.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
					.show();
				}
			}
		} ;
		return addProToCartHandler;
	}
	/**
	 * Draws the drawable at its intrinsic size into a new bitmap, using ARGB_8888 unless the
	 * drawable reports OPAQUE, in which case RGB_565. A drawable with no intrinsic size reports
	 * −1, and createBitmap then throws IllegalArgumentException.
	 */
	protected static Bitmap drawableToBitmap(Drawable drawable) 
	{ 
		int w = drawable.getIntrinsicWidth(); 
		int h = drawable.getIntrinsicHeight(); 
		Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap); 
		drawable.setBounds(0, 0, w, h); 
		drawable.draw(canvas); 
		return bitmap; 
	} 
	/**
	 * Returns null when the file does not exist or decoding fails; exceptions are swallowed.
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
	   } catch (Exception e)
	   {
	   }
	   
	   return bitmap;
	  }
}
