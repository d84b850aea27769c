/*
 * Offers five choice boxes for picking a product source, plus a close button that goes back. One
 * shared listener handles every tap. Before moving on it requires a logged-in user with a photo
 * and a phone number: a guest gets the login popup, and a user missing either is sent to profile
 * completion. Otherwise the tapped box's tag is sent as the group id to the type editing screen.
 */
package com.ralravel.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.profile.CompleteProfileActivity;

public class AddProductSourceActivity extends ActivityBase {

    private RelativeLayout closeBtnBoxView;
    private RelativeLayout box1View;
    private RelativeLayout box2View;
    private RelativeLayout box3View;
    private RelativeLayout box4View;
    /**
     * All five boxes behave the same and differ only in the group id tag each one carries from the
     * layout.
     */
    private RelativeLayout box5View;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product_source);

        this.closeBtnBoxView = findViewById(R.id.closeBtnBox);
        this.closeBtnBoxView.setOnClickListener(activityListener);

        this.box1View = findViewById(R.id.box1);
        this.box1View.setOnClickListener(activityListener);

        this.box2View = findViewById(R.id.box2);
        this.box2View.setOnClickListener(activityListener);

        this.box3View = findViewById(R.id.box3);
        this.box3View.setOnClickListener(activityListener);

        this.box4View = findViewById(R.id.box4);
        this.box4View.setOnClickListener(activityListener);

        this.box5View = findViewById(R.id.box5);
        this.box5View.setOnClickListener(activityListener);
    }

    /**
     * Initialized at construction, so it is set before onCreate registers it on all six views.
     */
    private View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (R.id.closeBtnBox == v.getId()) {
                // Any view id other than the six registered ones is ignored.
                back();
            } else if (R.id.box1 == v.getId() ||
                    R.id.box2 == v.getId() ||
                    R.id.box3 == v.getId() ||
                    R.id.box4 == v.getId() ||
                    R.id.box5 == v.getId()) {
                // Checking login before the profile fields means a guest's photo and phone values
                // are never consulted.
                if (AppConst.userState.isLoggedIn()) {
                    // requires photo and phone
                    if (AppConst.userState.getHasUserPhoto() == LesConst.NO
                            || LesDealer.isNullOrEmpty(AppConst.userState.getUserPhone())) {
                        // go to complete profile
                        Bundle bundle = new Bundle();
                        // Uses the same "from" value as the other add-product screens, so profile
                        // completion is reached the same way from each of them.
                        bundle.putString("from", AppConst.DATA_TYPE_PRODUCTS);
                        Intent innerIntent = new Intent(
                                AddProductSourceActivity.this,
                                CompleteProfileActivity.class);
                        innerIntent.putExtras(bundle);
                        startActivity(innerIntent);
                    } else {
                        // get into selection
                        String groupId = (String) v.getTag();
                        Bundle bundle = new Bundle();
                        // Unlike the group screen, no type id is sent, because the type is chosen
                        // on the next screen. The tag must be a String or the cast fails, and a
                        // box without a tag sends a null group id.
                        bundle.putString("group_id", groupId);

                        Intent innerIntent = new Intent(
                                AddProductSourceActivity.this,
                                EditProductTypeActivity.class);
                        innerIntent.putExtras(bundle);
                        // Starting the next screen leaves this one on the back stack.
                        startActivity(innerIntent);
                    }

                } else {
                    // not logged in
                    popupLoginWindow();
                }
            }
        }
    };
}
