/*
 * Shows one user's profile page. onCreate reads the "user_id" extra, binds the views and starts
 * PullThread, which calls ShowUserWS off the main thread and lets MsgWrapper pack the reply into a
 * Message for respHandler. The handler either renders the body from that Message's Bundle or
 * reports the failure with a toast or the load-failed box. Rendering splits delimited strings into
 * profile fields and product rows, and each product photo is downloaded on a shared pool and
 * posted back to its ImageView. One click listener serves three views, and onDestroy stops the
 * pool.
 */
package com.ralravel.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.product.ProductActivity;
import com.ralravel.util.ImageUtil;
import com.ralravel.webservice.endpoint.user.ShowUserWS;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserHomeActivity extends ActivityBase {
    /**
     * The activity itself, kept as a Context for ShowUserWS.request and View.inflate.
     */
    private final Context context = this;
    private RelativeLayout backBtnBoxView;

    private LinearLayout loadFailedBoxView;
    private TextView loadFailedTextView;
    private ImageView refreshBtnView;
    private ScrollView pageBodyView;

    private ImageView userPhotoView;
    private TextView userNameView;
    private TextView locationView;
    private TextView signupTimeView;
    private TextView aboutUserHeaderView;
    private TextView aboutUserView;
    private RelativeLayout emailVerifyBoxView;
    private RelativeLayout phoneVerifyBoxView;
    private TextView productsHeaderView;
    private LinearLayout productsBoxView;

    private Handler respHandler;

    /**
     * Stays null when the "user_id" extra is absent; it is passed on unchanged to the request, the
     * photo gallery and the refresh launch.
     */
    private String userId;

    /**
     * Shared by every product photo download, so at most five downloads run at once; it is shut
     * down in onDestroy.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(5);

    final int PHOTO_HEIGHT = 250;

    /**
     * Order matters here: the views are bound and respHandler is assigned before PullThread
     * starts, because the thread sends its result to respHandler and the handler writes to those
     * views. activityListener is already set by its field initializer, which runs before onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home);

        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getStringExtra("user_id");
        }

        backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);

        loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
        loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);

        refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
        refreshBtnView.setOnClickListener(activityListener);

        pageBodyView = (ScrollView) findViewById(R.id.pageBody);
        userPhotoView = (ImageView) findViewById(R.id.userPhoto);
        userPhotoView.setOnClickListener(activityListener);

        userNameView = (TextView) findViewById(R.id.userName);
        locationView = (TextView) findViewById(R.id.location);
        signupTimeView = (TextView) findViewById(R.id.signupTime);
        aboutUserHeaderView = (TextView) findViewById(R.id.aboutUserHeader);
        aboutUserView = (TextView) findViewById(R.id.aboutUser);
        emailVerifyBoxView = (RelativeLayout) findViewById(R.id.emailVerifyBox);
        phoneVerifyBoxView = (RelativeLayout) findViewById(R.id.phoneVerifyBox);
        productsHeaderView = (TextView) findViewById(R.id.productsHeader);
        productsBoxView = (LinearLayout) findViewById(R.id.productsBox);

        respHandler = new ActivityBase.MessageHandler() {
            public void handleMessage(Message msg) {
                try {
                    Bundle bundle = msg.getData();
                    int res = msg.what;
                    // Dispatch order: LesConst.YES renders the page; otherwise a 404 text is
                    // preferred over a 500 text, and only when both are null or empty is the
                    // connection-unavailable text shown in the load-failed box.
                    if (res == LesConst.YES) {
                        showBody(bundle);
                    } else {
                        String notFoundMsg = msg.getData().getString(LesConst.ERROR_404);
                        if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
                            Toast toast = Toast.makeText(UserHomeActivity.this, notFoundMsg,
                                    Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            String errorMsg = msg.getData().getString(LesConst.ERROR_500);
                            if (!LesDealer.isNullOrEmpty(errorMsg)) {
                                Toast toast = Toast.makeText(UserHomeActivity.this, errorMsg,
                                        Toast.LENGTH_SHORT);
                                toast.show();
                            } else {
                                loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
                                loadFailedBoxView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while rendering ends here, for example an index past the end
                    // when a split string has fewer fields than the code reads. The handler then
                    // shows DATA_UNLOADED in the load-failed box, and fields already set stay set.
                    loadFailedTextView.setText(LesConst.DATA_UNLOADED);
                    loadFailedBoxView.setVisibility(View.VISIBLE);
                }
            }
        };

        new PullThread().start();
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts running photo downloads and drops queued ones, so no download
        // starts after the activity is gone.
        executorService.shutdownNow();
        super.onDestroy();
    }

    /**
     * Runs the network request away from the main thread. The Message is sent even when pullData
     * caught an Exception, and it carries whatever was set before the failure.
     */
    class PullThread extends Thread {
        public void run() {
            Message msg = new Message();
            pullData(msg);
            respHandler.sendMessage(msg);
        }
    }

    private void pullData(Message msg) {
        try {
            ShowUserWS showUser = new ShowUserWS();
            String res = showUser.request(context, userId, 0,
                    LesConst.TOP_5);
            // In this class msg is filled only by MsgWrapper.wrap; respHandler then reads its what
            // code and its data Bundle.
            MsgWrapper.wrap(res, msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The body is made visible before its fields are filled. If showUserInfo throws, the body and
     * the failure box both end up visible.
     */
    private void showBody(Bundle bundle) {
        pageBodyView.setVisibility(View.VISIBLE);
        showUserInfo(bundle);
        showTopProducts(bundle);
    }

    private void showUserInfo(Bundle bundle) {
        // Fields are read by fixed position after splitting on VALUE_SP, so the server's field
        // order is part of the contract. A reply with fewer than ten fields throws, and the
        // handler catches it.
        String userInfo = bundle.getString("user_info");
        if (!LesDealer.isNullOrEmpty(userInfo)) {
            // Fields used: [1] user_name; [2] profilePhoto; [3] signup_time;
            // [5] short_intro; [6] location; [7] pro_count;
            // [8] email_verify; [9] phone_verify
            String[] userInfoArr = userInfo.split(LesConst.VALUE_SP);
            String userName = LesDealer.decodeUTF8(userInfoArr[1]);
            userNameView.setText(userName);
            // The "#" in the about_user string is replaced by the name, so a template "About #"
            // with name "N" gives "About N".
            aboutUserHeaderView.setText(getResources().getString(R.string.about_user)
                    .replace("#", userName));
            // The photo path is relative and is appended to WEBSITE_ROOT. When it is blank, the
            // layout's default image stays.
            String profilePhoto = userInfoArr[2].trim();
            if (!LesDealer.isNullOrEmpty(profilePhoto)) {
                loadImage(userPhotoView, LesConst.WEBSITE_ROOT + profilePhoto);
            }

            String signUpTime = userInfoArr[3];
            signupTimeView.setText(signUpTime);
            String story = LesDealer.decodeUTF8(userInfoArr[5]).trim();
            // An empty story leaves aboutUserView with its layout text.
            if (!LesDealer.isNullOrEmpty(story)) {
                aboutUserView.setText(story);
            }

            String location = LesDealer.decodeUTF8(userInfoArr[6]).trim();
            locationView.setText(location);
            String productCount = userInfoArr[7];
            // The product count replaces "#" as raw text, with no number parsing.
            productsHeaderView.setText(getResources().getString(R.string.product_count_tag)
                    .replace("#", productCount));

            // The verify boxes are only shown here, never hidden. The email box needs the value to
            // convert to LesConst.YES, while the phone box needs only non-blank decoded text.
            int emailVerifying = LesDealer.toIntValue(userInfoArr[8]);
            if (emailVerifying == LesConst.YES) {
                emailVerifyBoxView.setVisibility(View.VISIBLE);
            }

            String phoneVerifying = LesDealer.decodeUTF8(userInfoArr[9]).trim();
            if (!LesDealer.isNullOrEmpty(phoneVerifying)) {
                phoneVerifyBoxView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showTopProducts(Bundle bundle) {
        String itemsInfo = bundle.getString("top_pros");

        if (!LesDealer.isNullOrEmpty(itemsInfo)) {
            // Format: pro_id;pro_name;photo;address;
            String[] itemsArr = itemsInfo.split(LesConst.OBJECT_SP);
            // OBJECT_SP separates products and VALUE_SP separates the fields within one product.
            // String.split drops trailing empty strings, so a separator at the very end adds no
            // empty product.
            for (String item : itemsArr) {
                String[] itemInfoArr = item.split(LesConst.VALUE_SP);
                // Final so that the row's click listener captures this row's id and opens
                // ProductActivity for it.
                final String itemId = itemInfoArr[0];
                String itemName = LesDealer.decodeUTF8(itemInfoArr[1]);
                String itemPhoto = itemInfoArr[2];
                String itemLoc = LesDealer.decodeUTF8(itemInfoArr[3]);
                View itemContainer = View.inflate(context, R.layout.user_pro_list_item, null);
                itemContainer.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Bundle extras = new Bundle();
                        extras.putString("pro_id", itemId);
                        Intent productActivity = new Intent(UserHomeActivity.this,
                                ProductActivity.class);
                        productActivity.putExtras(extras);
                        startActivity(productActivity);
                    }
                });

                final String itemPhotoTemp = LesConst.WEBSITE_ROOT + itemPhoto;
                final ImageView itemPhotoView = (ImageView) itemContainer
                        .findViewById(R.id.itemPhoto);
                {
                    // Each photo is fetched on the pool, so the loop never waits on the network.
                    // The result is cast to BitmapDrawable, and any failure, including a different
                    // drawable type, is printed and leaves the layout's default image.
                    executorService.submit(new Runnable() {
                        public void run() {
                            try {
                                final Bitmap bitmap = ((BitmapDrawable) ImageUtil
                                        .loadImageFromUrl(itemPhotoTemp)).getBitmap();
                                // The bitmap goes back through post, so setImageBitmap runs on the
                                // view's UI thread.
                                itemPhotoView.post(new Runnable() {
                                    public void run() {
                                        itemPhotoView.setImageBitmap(bitmap);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                ((TextView) itemContainer.findViewById(R.id.proTitle)).setText(itemName);
                ((TextView) itemContainer.findViewById(R.id.proTag)).setText(itemLoc);
                // Rows are appended in the server's order, before their photos arrive.
                productsBoxView.addView(itemContainer);
            }
        }
    }

    /**
     * One listener for three views, chosen by view id; any other id is ignored.
     */
    private View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (R.id.backBtnBox == v.getId()) {
                back();
            } else if (R.id.userPhoto == v.getId()) {
                Intent userPhotoGalleryActivity = new Intent(UserHomeActivity.this, UserPhotoGalleryActivity.class);
                // The gallery receives the same user_id extra that this page was opened with.
                userPhotoGalleryActivity.putExtra("user_id", userId);
                startActivity(userPhotoGalleryActivity);
            } else if (R.id.refreshBtn == v.getId()) {
                // Refresh launches a new UserHomeActivity for the same user instead of reloading
                // this one, so the new instance repeats the whole load.
                Bundle extras = new Bundle();
                extras.putString("user_id", userId);
                Intent userActivity = new Intent(UserHomeActivity.this, UserHomeActivity.class);
                userActivity.putExtras(extras);
                startActivity(userActivity);
            }
        }
    };
}
