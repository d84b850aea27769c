/*
 * Shows the about-us layout and wires its close box so that a tap returns through the base class's
 * back(). Nothing else is loaded or kept.
 */
package com.ralravel;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.ralravel.activity.base.ActivityBase;

public class AboutUsActivity extends ActivityBase
{

    private RelativeLayout closeBtnBoxView;


    /**
     * One shared listener chooses its action from the clicked view's id. Only the close box
     * registers it, so no other id reaches it.
     */
    private OnClickListener activityListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if ( R.id.closeBtnBox == v.getId() )
            {
                AboutUsActivity.this.back();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_us);

        this.closeBtnBoxView = (RelativeLayout)findViewById(R.id.closeBtnBox);
        this.closeBtnBoxView.setOnClickListener(this.activityListener);
    }


}
