/*
 * Collects an email address and a description, then sends them through FeedbackWS on a background
 * thread. The send button's listener validates both fields, starts feedback(), shows a sending
 * label and reveals a cancel box. The worker wraps the service reply into a Message with
 * MsgWrapper and posts it to popUpFeedbackHandler. That handler restores the button, then either
 * shows the success box or toasts an error. The back box opens SettingsActivity and finishes this
 * screen, while the close button only finishes it.
 */
package com.ralravel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.webservice.endpoint.FeedbackWS;

public class FeedbackActivity extends ActivityBase
{

    /**
     * Held as a final field so that the worker thread can pass this activity to FeedbackWS as its
     * Context.
     */
    private final Context context = this;
    private Handler popUpFeedbackHandler;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback_panel);

        RelativeLayout backBtnBoxView = (RelativeLayout)this.findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent settingsActivity = new Intent( FeedbackActivity.this, SettingsActivity.class );
                FeedbackActivity.this.startActivity(settingsActivity);
                FeedbackActivity.this.finish();
            }
        });

        ImageView closeBtnView = (ImageView)this.findViewById(R.id.closeBtn);
        closeBtnView.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FeedbackActivity.this.finish();
            }
        });

        final EditText emailView = (EditText)this.findViewById(R.id.email);
        final EditText descView = (EditText)this.findViewById(R.id.desc);

        final FrameLayout cancelBoxView = (FrameLayout)this.findViewById(R.id.cancelBox);
        // The cancel box is shown only while a send is in flight.
        cancelBoxView.setVisibility(View.GONE);

        final Button sendFeedbackView = (Button)this.findViewById(R.id.sendFeedback);

        sendFeedbackView.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The fields are checked in order, email first. The first one that is empty after
                // trimming gets focus and nothing is sent; for example, a blank email focuses the
                // email field even when the description is also blank.
                String email = emailView.getText().toString().trim();
                if ( true == LesDealer.isNullOrEmpty(email) )
                {
                    emailView.requestFocus();
                }
                else
                {
                    String desc = descView.getText().toString().trim();
                    if ( true == LesDealer.isNullOrEmpty(desc) )
                    {
                        descView.requestFocus();
                    }
                    else
                    {
                        FeedbackActivity.this.feedback(email, desc);
                        sendFeedbackView.setText( "发送中..." );
                        cancelBoxView.setVisibility(View.VISIBLE);
                        // Cancelling only restores the button label and hides this box. The worker
                        // thread already started keeps running, and its reply still reaches
                        // popUpFeedbackHandler later.
                        cancelBoxView.setOnClickListener( new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                sendFeedbackView.setText( "发送反馈" );
                                cancelBoxView.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        });


        // Each reply first resets the button label to "Send feedback" and hides the cancel box, so
        // the in-flight state ends before the outcome is shown.
        this.popUpFeedbackHandler = new MessageHandler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                try
                {
                    Button sendFeedbackView =
                        (Button)findViewById(R.id.sendFeedback);
                    sendFeedbackView.setText("发送反馈");

                    FrameLayout cancelBoxView =
                        (FrameLayout)findViewById(R.id.cancelBox);
                    cancelBoxView.setVisibility(View.GONE);

                    int res = msg.what;

                    // On success the send button is hidden and the success box takes its place, so
                    // the form cannot be sent again from this screen.
                    if ( LesConst.YES == res )
                    {
                        Toast.makeText( FeedbackActivity.this, FeedbackActivity.this.getResources().getString( R.string.sended ), Toast.LENGTH_SHORT ).show();
                        sendFeedbackView.setVisibility(View.GONE);
                        FrameLayout successBoxView = (FrameLayout)findViewById(R.id.successBox);
                        successBoxView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        Bundle msgData = msg.getData();
                        // An error text stored under LesConst.ERROR_500 is shown as is. When it is
                        // absent, the failure is reported as LesConst.CONN_NOT_AVAILABLE.
                        String errMsg = msgData.getString(LesConst.ERROR_500);
                        if ( false == LesDealer.isNullOrEmpty(errMsg) )
                        {
                            Toast.makeText( FeedbackActivity.this, errMsg, Toast.LENGTH_SHORT ).show();
                        }
                        else
                        {
                            Toast.makeText( FeedbackActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT ).show();
                        }
                    }
                }
                catch (Exception ex)
                {
                    // Any exception while handling the reply falls back to a generic "Sorry,
                    // sending failed!" toast.
                    Toast.makeText( FeedbackActivity.this, "很抱歉，发送失败！", Toast.LENGTH_SHORT ).show();
                }
            }
        };
    }


    /**
     * Runs the request off the UI thread. The handler is the only path back to the screen, so this
     * method touches no views.
     */
    private void feedback( final String email,
                           final String desc )
    {
        try
        {
            Thread th = new Thread()
            {
                @Override
                public void run()
                {
                    FeedbackWS feedbackWS = new FeedbackWS();
                    String res = feedbackWS.request( FeedbackActivity.this.context, email, desc );
                    Message msg = new Message();
                    MsgWrapper.wrap(res, msg);
                    popUpFeedbackHandler.sendMessage(msg);
                }
            };

            th.start();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


}
