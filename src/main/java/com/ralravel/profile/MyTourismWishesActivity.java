/*
 * Shows the signed-in user's wished-for tourism products as a paged list. onCreate wires the
 * views, starts a worker thread that fetches the first page from offset 0, and shows a loading
 * dialog. The reply reaches respHandler, which fills the adapter or shows a login guide, an error
 * toast or a failure box. Scrolling onto the footer row calls loadMore, which fetches the next
 * page on another thread and hands it to moreResultsHandler to append. The loading flag, itemCount
 * and the adapter are read and written in scroll callbacks and handler code, not in the worker
 * threads.
 */
package com.ralravel.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.MainActivity;
import com.ralravel.R;
import com.ralravel.activity.base.ListActivityBase;
import com.ralravel.adapter.TourismListAdapter;
import com.ralravel.adapter.holder.ProductListHolder;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.tourism.TourismActivity;
import com.ralravel.webservice.endpoint.profile.MyTourismWishesWS;

public class MyTourismWishesActivity extends ListActivityBase implements AbsListView.OnScrollListener {

    private final Context context = this;

    private TourismListAdapter adapter;
    /**
     * Total number of wishes reported in the first reply; loadMore stops fetching once the adapter
     * holds this many rows.
     */
    private int itemCount = 0;
    /**
     * True while a next-page request is in flight, so repeated idle scroll events at the bottom
     * don't start duplicate requests; moreResultsHandler clears it.
     */
    private boolean loading = false;
    /**
     * Index of the last visible list row, footer included, as cached by onScroll.
     */
    private int visibleLastIndex = 0;
    private int visibleItemCount;

    private FrameLayout    noLoginGuideBoxView;
    private RelativeLayout bannerBoxView;
    private RelativeLayout backBtnBoxView;
    private Button         loginView;
    private ImageView      refreshBtnView;
    private LinearLayout   loadFailedBoxView;
    private TextView       loadFailedTextView;
    private LinearLayout   resultListBoxView;
    private ListView       listViewView;
    private View           loadMoreView;
    private LinearLayout   noWishesBoxView;
    private Button         exploreView;
    private LinearLayout   homeTabsWrapView;

    /**
     * Shown at the end of onCreate and cancelled by respHandler when the first page answers.
     */
    public Dialog loadingDialog;

    /**
     * Both handlers are created in onCreate on the main thread, so their handleMessage runs there
     * and may touch views; the worker threads only post messages to them.
     */
    private Handler respHandler;
    private Handler moreResultsHandler;

    /**
     * Shared click handler for the back box, login, refresh and explore buttons, and for each
     * row's wish button, since initAdapter hands it to the adapter.
     */
    private View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (R.id.backBtnBox == v.getId()) {
                back();
            } else if (R.id.explore == v.getId()) {
                Intent mainActivity = new Intent(MyTourismWishesActivity.this, MainActivity.class);
                startActivity(mainActivity);
            } else if (R.id.login == v.getId()) {
                popupLoginWindow();
            } else if (R.id.refreshBtn == v.getId()) {
                reloadCurrentPage();
            } else if (R.id.wishBtn == v.getId()) {
                // The wish button is expected to carry the product id as its tag.
                String proId = (String) v.getTag();
                wishTourism(proId);
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> p, View v, int position, long id) {
            // Rows without a holder tag are ignored; otherwise the holder's item id is passed to
            // the product detail screen under the pro_id extra.
            ProductListHolder holder = (ProductListHolder) v.getTag();
            if (holder == null) {
                return;
            }
            String proId = holder.itemId;
            Bundle extras = new Bundle();
            extras.putString("pro_id", proId);
            Intent tourismIntent = new Intent(MyTourismWishesActivity.this, TourismActivity.class);
            tourismIntent.putExtras(extras);
            MyTourismWishesActivity.this.startActivity(tourismIntent);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_tourism_wishes);

        noLoginGuideBoxView = (FrameLayout) findViewById(R.id.noLoginGuideBox);

        bannerBoxView = (RelativeLayout) findViewById(R.id.bannerBox);

        backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);

        loginView = (Button) findViewById(R.id.login);
        loginView.setOnClickListener(activityListener);

        refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
        refreshBtnView.setOnClickListener(activityListener);

        loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
        loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);

        // config layout
        resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);

        // config listview
        listViewView = getListView();

        // add loading view
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);

        // create rotate animation
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        loadMoreView.findViewById(R.id.loadingImg).startAnimation(hyperspaceJumpAnimation);

        // attach loading view
        listViewView.addFooterView(loadMoreView);

        // add OnScrollListener
        listViewView.setOnScrollListener(this);

        // add OnItemClickListener
        listViewView.setOnItemClickListener(itemClickListener);

        noWishesBoxView = (LinearLayout) findViewById(R.id.noWishesBox);
        exploreView = (Button) findViewById(R.id.explore);
        exploreView.setOnClickListener(activityListener);

        homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
        inflateTourismBottomNavBar(5, homeTabsWrapView);

        // initialize message handler
        respHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // The dialog is dismissed before the reply is inspected, whatever the outcome.
                    loadingDialog.cancel();

                    int res = msg.what;
                    Bundle bundle = msg.getData();

                    // A non-YES reply is classified in order: a LOGGED_IN message shows the login
                    // guide, an ERROR_500 message is toasted, and anything else is shown as no
                    // connection.
                    if (res == LesConst.YES) {
                        readInitialResults(bundle);
                    } else {
                        String loginMsg = bundle.getString(LesConst.LOGGED_IN);
                        if (!LesDealer.isNullOrEmpty(loginMsg)) {
                            noLoginGuideBoxView.setVisibility(View.VISIBLE);
                        } else {
                            String errMsg = bundle.getString(LesConst.ERROR_500);
                            if (!LesDealer.isNullOrEmpty(errMsg)) {
                                Toast.makeText(MyTourismWishesActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                            } else {
                                loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
                                loadFailedBoxView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply falls back to the generic failure box.
                    loadFailedTextView.setText(LesConst.DATA_UNLOADED);
                    loadFailedBoxView.setVisibility(View.VISIBLE);
                }
            }
        };

        moreResultsHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Footer and flag are reset before the reply is read, so a failed page still
                    // lets the next scroll to the bottom try again.
                    loadMoreView.setVisibility(View.GONE);
                    loading = false;

                    int res = msg.what;
                    Bundle bundle = msg.getData();

                    if (res == LesConst.YES) {
                        readResults(bundle);
                    } else {
                        String loginMsg = bundle.getString(LesConst.LOGGED_IN);
                        if (!LesDealer.isNullOrEmpty(loginMsg)) {
                            // Unlike the first load, a LOGGED_IN message here opens the login
                            // popup instead of the guide box.
                            popupLoginWindow();
                        } else {
                            String errMsg = bundle.getString(LesConst.ERROR_500);
                            if (!LesDealer.isNullOrEmpty(errMsg)) {
                                Toast.makeText(MyTourismWishesActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MyTourismWishesActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(MyTourismWishesActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                }
            }
        };

        new PullThread().start();

        loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
        loadingDialog.show();
    }

    /**
     * Worker for the first page; it always requests offset 0 and reports to respHandler.
     */
    class PullThread extends Thread {
        public void run() {
            Message msg = new Message();
            pullData(msg, 0);
            respHandler.sendMessage(msg);
        }
    }

    /**
     * Pull data from internet
     *
     * @param msg
     * @param start
     */
    private void pullData(Message msg, int start) {
        // Asks the wishes service for pageSize items starting at the given offset and lets
        // MsgWrapper fill msg's what and data from the raw reply; if the call throws, the caller
        // still posts msg as it was created.
        try {
            MyTourismWishesWS myProductWishesWS = new MyTourismWishesWS();
            String res = myProductWishesWS.request(context, start, pageSize);

            MsgWrapper.wrap(res, msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Read the initial result
     *
     * @param bundle
     */
    private void readInitialResults(Bundle bundle) {
        resultListBoxView.setVisibility(View.VISIBLE);
        // The total count is taken only from the first page and limits all later paging.
        itemCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));

        String itemsSet = bundle.getString(AppConst.RESULT_LIST);

        if (!LesDealer.isNullOrEmpty(itemsSet)) {
            bannerBoxView.setVisibility(View.VISIBLE);
            initAdapter(itemsSet);

            setListAdapter(adapter);
            adapter.notifyDataSetChanged();
            // When the first page already holds every item, e.g. itemCount 6 with 6 rows, the
            // footer is hidden so no loading row remains.
            if (adapter.getCount() >= itemCount) {
                loadMoreView.setVisibility(View.GONE);
            }
        } else {
            noWishesBoxView.setVisibility(View.VISIBLE);
            // With no items, the list area shows the empty-state box and a background image
            // instead of rows.
            resultListBoxView.setBackgroundResource(R.drawable.farm_tourism_icon);
        }
    }

    /**
     * Initialize adapter
     *
     * @param items
     */
    private void initAdapter(String items) {
        String[] itemArr = null;
        if (items != null) {
            itemArr = items.split(LesConst.OBJECT_SP);
        }
        // The adapter receives activityListener so clicks on its rows' wish buttons reach the same
        // handler as the screen's buttons.
        adapter = new TourismListAdapter(context, itemArr, activityListener);
        adapter.addViews();
    }

    /**
     * Read the results
     *
     * @param bundle
     */
    private void readResults(Bundle bundle) {
        String itemsSet = bundle.getString(AppConst.RESULT_LIST);

        if (!LesDealer.isNullOrEmpty(itemsSet)) {
            listItems(itemsSet);
            adapter.notifyDataSetChanged();
            // Since visibleLastIndex equals first visible plus visibleItemCount minus 1, this
            // selects the row just after the previously first visible one; e.g. rows 6 to 10
            // visible gives 10 - 5 + 2 = 7, keeping the view near where the user was after rows
            // are appended.
            listViewView.setSelection(visibleLastIndex - visibleItemCount + 2);
        }
    }

    /**
     * List the items for the other pages.
     *
     * @param items
     */
    private void listItems(String items) {
        String[] itemArr = items.split(LesConst.OBJECT_SP);
        adapter.addViews(itemArr);
        adapter.notifyDataSetChanged();
    }

    /**
     * Basic scrolling operations
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Cached here because onScrollStateChanged receives no position data.
        this.visibleItemCount = visibleItemCount;
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (adapter == null) {
            return;
        }
        // The footer sits right after the adapter's rows, so its list index equals
        // adapter.getCount(); e.g. with 10 rows (0 to 9) the footer is index 10, and reaching it
        // while idle requests the page starting at offset 10.
        int itemsLastIndex = adapter.getCount() - 1;
        int lastIndex = itemsLastIndex + 1;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !loading) {
            loadMore(lastIndex);
            loading = true;
        }
    }

    /**
     * Load more items
     *
     * @param start
     */
    public void loadMore(final int start) {
        // Nothing is fetched before the first page has built the adapter, or once all itemCount
        // rows are present.
        if ((adapter == null) || (adapter.getCount() >= itemCount)) {
            loading = false;
            return;
        }

        loadMoreView.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                pullData(msg, start);
                moreResultsHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Reload current page
     */
    private void reloadCurrentPage() {
        // Starts a new instance of this screen, which repeats the whole first-page load, rather
        // than refreshing this one in place.
        Intent myProductWishesActivity = new Intent(this, MyTourismWishesActivity.class);
        startActivity(myProductWishesActivity);
    }
}
