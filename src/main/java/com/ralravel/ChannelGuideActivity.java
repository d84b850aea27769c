/*
 * Runs a two-step guide screen in which the previous and next arrows switch the header between two
 * string resources. They also toggle which of two guide text views is visible and which arrow is
 * visible. Step one shows guide1 with only the next arrow, and step two shows guide2 with only the
 * previous arrow. onCreate also calls LesDealer.readFile on a picked-channel file but keeps
 * nothing from it.
 */
package com.ralravel;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravel.activity.base.ActivityBase;
import com.ralravel.assistant.LesDealer;

public class ChannelGuideActivity extends ActivityBase
{

    private ImageView prevBtnView;
    private TextView guide1View;
    private TextView guide2View;
    private ImageView nextBtnView;
    private TextView getStartedHeaderView;


    /**
     * Dispatches by view id. The guide text views register this listener too but match neither
     * branch, so tapping them does nothing.
     */
    private OnClickListener activityListener =
        new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if ( R.id.prevBtn == v.getId() )
                {
                    ChannelGuideActivity.this.movePrev();
                }
                else if ( R.id.nextBtn == v.getId() )
                {
                    ChannelGuideActivity.this.moveNext();
                }
            }
        };


    /**
     * Hiding the previous arrow here means it can be tapped only from step two, and the next arrow
     * only from step one, so the two methods alternate.
     */
    private void movePrev()
    {
        this.getStartedHeaderView.setText(
                this.getResources()
                    .getString(R.string.get_started_1)
            );
        this.prevBtnView.setVisibility(View.INVISIBLE);
        this.nextBtnView.setVisibility(View.VISIBLE);
        this.guide1View.setVisibility(View.VISIBLE);
        this.guide2View.setVisibility(View.INVISIBLE);
    }


    private void moveNext()
    {
        this.getStartedHeaderView.setText(
                this.getResources()
                    .getString(R.string.get_started_2)
            );
        this.nextBtnView.setVisibility(View.INVISIBLE);
        this.prevBtnView.setVisibility(View.VISIBLE);
        this.guide1View.setVisibility(View.INVISIBLE);
        this.guide2View.setVisibility(View.VISIBLE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channel_guide);

        // The return value is discarded; only the call's side effects, if any, matter here.
        LesDealer.readFile("picked_channel.ralravel.ini");

        // No visibility is set in onCreate, so which step shows first comes from the layout.
        this.getStartedHeaderView = (TextView)findViewById(R.id.getStartedHeader);

        this.prevBtnView = (ImageView)findViewById(R.id.prevBtn);
        this.prevBtnView.setOnClickListener(
                this.activityListener
            );

        this.guide1View = (TextView)findViewById(R.id.guide1);
        this.guide1View.setOnClickListener(
                this.activityListener
            );

        this.guide2View = (TextView)findViewById(R.id.guide2);
        this.guide2View.setOnClickListener(
                this.activityListener
            );

        this.nextBtnView = (ImageView)findViewById(R.id.nextBtn);
        this.nextBtnView.setOnClickListener(
                this.activityListener
            );
    }


}
