/*
 * Second step of password recovery: it checks the verification code the user typed with
 * FindPassCodeWS, for the user name passed in as "user_name". submitCode runs the request on a
 * background thread and posts the Message that MsgWrapper fills to postHandler. On success the
 * handler opens FindPassResetActivity carrying both the code and the user name. Otherwise it
 * toasts the server's error text or a connection message. The back box returns through the base
 * class's back().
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.webservice.endpoint.FindPassCodeWS;

public class FindPassCodeActivity extends ActivityBase
{

    private RelativeLayout backBtnBoxView;
    private Button submitBtnView;
    private EditText codeInpView;


    /**
     * Set once in onCreate from the intent. It stays null when there is no intent and is then sent
     * to the service as is.
     */
    private String userName;
    private Handler postHandler;

    /**
     * Final self-reference so that the worker thread can pass this activity to FindPassCodeWS as
     * its Context.
     */
    private final Context context = this;


    /**
     * One listener serves both registered views and picks the action from the clicked view's id.
     */
    private OnClickListener activityListener =
        new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if ( R.id.backBtnBox == v.getId() )
                {
                    FindPassCodeActivity.this.back();
                }
                else if ( R.id.submitBtn == v.getId() )
                {
                    FindPassCodeActivity.this.submitCode();
                }
            }
        };


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_pass_code);

        Intent intent = getIntent();

        if ( null != intent )
        {
            this.userName =
                LesDealer.toStringValue(
                        intent.getStringExtra( "user_name" ),
                        null
                    );
        }

        this.backBtnBoxView = (RelativeLayout)findViewById(R.id.backBtnBox);
        this.backBtnBoxView.setOnClickListener(this.activityListener);

        this.submitBtnView = (Button)findViewById(R.id.submitBtn);
        this.submitBtnView.setOnClickListener(this.activityListener);

        this.codeInpView = (EditText)findViewById(R.id.codeInp);

        this.postHandler = new MessageHandler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                try
                {
                    int res = msg.what;

                    if ( LesConst.YES == res )
                    {
                        // The code is read from the input again at reply time instead of being
                        // taken from what was sent, so an edit made during the request is what
                        // gets passed on.
                        String code = codeInpView.getText().toString().trim();
                        Bundle extras = new Bundle();
                        extras.putString( "code", code );
                        extras.putString( "user_name", FindPassCodeActivity.this.userName );
                        Intent findPassResetActivity = new Intent( FindPassCodeActivity.this, FindPassResetActivity.class );
                        // This screen is not finished, so it stays on the stack under the reset
                        // screen.
                        findPassResetActivity.putExtras( extras );
                        FindPassCodeActivity.this.startActivity( findPassResetActivity );
                    }
                    else
                    {
                        Bundle msgData = msg.getData();
                        // A server error text stored under LesConst.ERROR_500 is preferred; when
                        // it is empty, the failure is reported as LesConst.CONN_NOT_AVAILABLE.
                        String errMsg = msgData.getString( LesConst.ERROR_500 );
                        if ( false == LesDealer.isNullOrEmpty(errMsg) )
                        {
                            Toast.makeText( FindPassCodeActivity.this, errMsg, Toast.LENGTH_SHORT ).show();
                        }
                        else
                        {
                            Toast.makeText( FindPassCodeActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT ).show();
                        }
                    }

                }
                catch (Exception ex)
                {
                    // Any exception while handling the reply shows LesConst.POST_FAILED instead.
                    Toast.makeText( FindPassCodeActivity.this, LesConst.POST_FAILED, Toast.LENGTH_SHORT ).show();
                }
            }
        };
    }


    private void submitCode()
    {
        final String code = this.codeInpView.getText().toString().trim();

        // A code that is empty after trimming only shows a "Please enter the verification code"
        // toast, and no request is made.
        if ( true == LesDealer.isNullOrEmpty(code) )
        {
            Toast.makeText( this, "请输入验证码", Toast.LENGTH_SHORT ).show();
        }
        else
        {
            try
            {
                // Each tap with a non-empty code starts a new thread, so repeated taps send
                // repeated requests, and each one is answered by its own message.
                Thread th = new Thread()
                {
                    @Override
                    public void run()
                    {
                        FindPassCodeWS findPassCodeWS = new FindPassCodeWS();
                        String res = findPassCodeWS.request( FindPassCodeActivity.this.context, FindPassCodeActivity.this.userName, code );
                        Message msg = new Message();
                        MsgWrapper.wrap(res, msg);
                        FindPassCodeActivity.this.postHandler.sendMessage(msg);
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


}
