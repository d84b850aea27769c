/*
 * Shows the contact-us layout and wires the close box to the base class's back(). It also makes
 * the website and weibo text views follow the links they contain when tapped.
 */
package com.ralravel;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravel.activity.base.ActivityBase;

public class ContactUsActivity extends ActivityBase
{

    private RelativeLayout closeBtnBoxView;
    private TextView websiteView;
    private TextView weiboView;


    /**
     * Only the close box is registered with this listener.
     */
    private OnClickListener activityListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if ( R.id.closeBtnBox == v.getId() )
            {
                ContactUsActivity.this.back();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_us);

        this.closeBtnBoxView = (RelativeLayout)findViewById(R.id.closeBtnBox);
        this.closeBtnBoxView.setOnClickListener(this.activityListener);

        this.weiboView = (TextView)findViewById(R.id.weibo);
        // LinkMovementMethod lets the link spans in this text respond to taps; without it the text
        // renders but the links do not react.
        this.weiboView.setMovementMethod(LinkMovementMethod.getInstance());

        this.websiteView = (TextView)findViewById(R.id.website);
        this.websiteView.setMovementMethod(LinkMovementMethod.getInstance());
    }


}
