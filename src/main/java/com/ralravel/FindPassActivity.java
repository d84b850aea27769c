/*
 * Starts password recovery: the user enters a user name, and a background thread sends it with
 * FindPassWS. MsgWrapper wraps the reply into a Message that is delivered to popUpForgotHandler.
 * That handler restores the send button and, on success, shows the success box and opens
 * FindPassCodeActivity with the entered name as "user_name". Failures toast a server error text or
 * a connection message. The back box returns to LoginByEmailActivity and finishes this screen,
 * while the close button only finishes it.
 */
package com.ralravel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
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
import com.ralravel.webservice.endpoint.FindPassWS;

public class FindPassActivity extends ActivityBase
{

    /**
     * Held as a final field so that the worker thread can hand this activity to FindPassWS as its
     * Context.
     */
    private final Context context = this;
    private Handler popUpForgotHandler;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_pass);

        // Created before any view is wired, so it already exists by the time a send can start.
        this.popUpForgotHandler = new MessageHandler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                try
                {
                    Button sendEmailView =
                        (Button)findViewById(R.id.sendEmail);
                    // Each reply first restores the idle label "Send email" and hides the cancel
                    // box.
                    sendEmailView.setText( "发送电子邮件" );

                    FrameLayout cancelBoxView =
                        (FrameLayout)findViewById(R.id.cancelBox);
                    cancelBoxView.setVisibility(View.GONE);

                    int res = msg.what;

                    if ( LesConst.YES == res )
                    {
                        Toast.makeText( FindPassActivity.this, FindPassActivity.this.getResources().getString( R.string.sended ), Toast.LENGTH_SHORT ).show();
                        sendEmailView.setVisibility(View.GONE);
                        FrameLayout successBoxView = (FrameLayout)findViewById(R.id.successBox);
                        successBoxView.setVisibility(View.VISIBLE);
                        Intent findPassCodeActivity = new Intent( FindPassActivity.this, FindPassCodeActivity.class );
                        // The name is read from the input again at reply time, so an edit made
                        // while the request was running is what FindPassCodeActivity receives.
                        findPassCodeActivity.putExtra( "user_name", ((EditText)findViewById(R.id.userNameInp)).getText().toString().trim() );
                        // This activity is not finished here, so backing out of the code screen
                        // returns to this one with its success box showing.
                        FindPassActivity.this.startActivity( findPassCodeActivity );
                    }
                    else
                    {
                        Bundle msgData = msg.getData();
                        // A server error text stored under LesConst.ERROR_500 is shown first;
                        // otherwise the failure is reported as LesConst.CONN_NOT_AVAILABLE.
                        String errMsg = msgData.getString(LesConst.ERROR_500);
                        if ( false == LesDealer.isNullOrEmpty(errMsg) )
                        {
                            Toast.makeText( FindPassActivity.this, errMsg, Toast.LENGTH_SHORT ).show();
                        }
                        else
                        {
                            Toast.makeText( FindPassActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT ).show();
                        }
                    }

                }
                catch (Exception ex)
                {
                    Toast.makeText( FindPassActivity.this, "很抱歉，发送失败！", Toast.LENGTH_SHORT ).show();
                }

            }

        };

        RelativeLayout backBtnBoxView = (RelativeLayout)this.findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent loginByEmailActivity = new Intent( FindPassActivity.this, LoginByEmailActivity.class );
                FindPassActivity.this.startActivity(loginByEmailActivity);
                FindPassActivity.this.finish();
            }
        });

        ImageView closeBtnView = (ImageView)this.findViewById(R.id.closeForgotBtn);
        closeBtnView.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FindPassActivity.this.finish();
            }
        });

        final EditText userNameInpView = (EditText)this.findViewById(R.id.userNameInp);

        final Button sendEmailView = (Button)this.findViewById(R.id.sendEmail);

        final FrameLayout cancelBoxView = (FrameLayout)this.findViewById(R.id.cancelBox);
        cancelBoxView.setVisibility(View.GONE);

        // Both status boxes start hidden, and only a successful reply makes the success box
        // visible.
        FrameLayout successBoxView = (FrameLayout)this.findViewById(R.id.successBox);
        successBoxView.setVisibility(View.GONE);

        sendEmailView.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The trimmed user-name input is what gets sent. An empty value refocuses the
                // field and sends nothing.
                String email = userNameInpView.getText().toString().trim();
                if ( true == LesDealer.isNullOrEmpty(email) )
                {
                    userNameInpView.requestFocus();
                }
                else
                {
                    FindPassActivity.this.forgot(email);
                    sendEmailView.setText( "发送中..." );
                    cancelBoxView.setVisibility(View.VISIBLE);
                    // Cancelling only resets the label and hides the box. The running request is
                    // not stopped, and its reply is still handled, which can still open the code
                    // screen.
                    cancelBoxView.setOnClickListener( new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            sendEmailView.setText( "发送电子邮件" );
                            cancelBoxView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

        Window forgotPanelWindow = this.getWindow();
        // fitFullScreen is inherited from ActivityBase and is applied to this activity's window
        // after the content has been set.
        this.fitFullScreen(forgotPanelWindow);
    }


    /**
     * Splits the work so that this thread only calls the service and posts the wrapped result,
     * while all handling of the reply happens in popUpForgotHandler.
     */
    private void forgot( final String email )
    {
        try
        {
            Thread th = new Thread()
            {
                @Override
                public void run()
                {
                    FindPassWS findPassWS = new FindPassWS();
                    String res = findPassWS.request( FindPassActivity.this.context, email );
                    Message msg = new Message();
                    MsgWrapper.wrap(res, msg);
                    popUpForgotHandler.sendMessage(msg);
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
