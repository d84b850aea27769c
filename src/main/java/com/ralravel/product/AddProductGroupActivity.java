/*
 * Shows a screen where the user picks one of two product groups for a product type received from
 * the launching intent. onCreate reads the type id, puts that type's label in place of the "@"
 * marker in the tip text, and attaches one shared click listener to the close button and both
 * group boxes. Tapping a box first checks that the user is logged in, then that their profile has
 * a photo and a phone number. If either is missing, it opens profile completion. Otherwise it
 * sends the chosen group id and the type id on to location editing.
 */
package com.ralravel.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.profile.CompleteProfileActivity;

public class AddProductGroupActivity extends ActivityBase {

    private RelativeLayout closeBtnBoxView;
    private TextView pageTip1View;
    private RelativeLayout box1View;
    private RelativeLayout box2View;

    // from the launching intent
    private String typeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product_group);

        Intent intent = getIntent();
        if (intent != null) {
            // typeId stays null when there is no intent or no "type_id" extra, and it is passed on
            // as it is.
            this.typeId = intent.getStringExtra("type_id");
        }

        this.closeBtnBoxView = findViewById(R.id.closeBtnBox);
        this.closeBtnBoxView.setOnClickListener(activityListener);

        this.pageTip1View = findViewById(R.id.pageTip1);
        String pageTip1Txt = this.pageTip1View.getText().toString();
        // String.replace swaps every "@" in the layout's text, not only the first one.
        this.pageTip1View.setText(pageTip1Txt.replace("@", LesDealer.getProductTypeIdText(this.typeId)));

        this.box1View = findViewById(R.id.box1);
        this.box1View.setOnClickListener(activityListener);

        this.box2View = findViewById(R.id.box2);
        this.box2View.setOnClickListener(activityListener);
    }

    /**
     * This field initializer runs before onCreate, so the listener already exists when onCreate
     * attaches it to the views.
     */
    private View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (R.id.closeBtnBox == v.getId()) {
                back();
            } else if (R.id.box1 == v.getId() || R.id.box2 == v.getId()) {
                if (AppConst.userState.isLoggedIn()) {
                    // requires photo and phone
                    if (AppConst.userState.getHasUserPhoto() == LesConst.NO
                            || LesDealer.isNullOrEmpty(AppConst.userState.getUserPhone())) {
                        // go to complete profile
                        Bundle bundle = new Bundle();
                        bundle.putString("from", AppConst.DATA_TYPE_PRODUCTS);
                        Intent innerIntent = new Intent(
                                AddProductGroupActivity.this,
                                CompleteProfileActivity.class);
                        innerIntent.putExtras(bundle);
                        startActivity(innerIntent);
                    } else {
                        // get into selection
                        String groupId = (String) v.getTag();
                        Bundle bundle = new Bundle();
                        bundle.putString("group_id", groupId);
                        bundle.putString("type_id", typeId);

                        Intent innerIntent = new Intent(
                                AddProductGroupActivity.this,
                                EditProductLocationActivity.class);
                        innerIntent.putExtras(bundle);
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
