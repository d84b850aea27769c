/*
 * Lets a signed-in user change the password: the submit button checks the new password's format
 * and that both entries match, then resetPass sends it to the reset service on a background
 * thread. On success that thread rewrites the stored login record with the new password before
 * posting the reply. postHandler, created on the main thread, then confirms and opens the profile
 * home screen, or reports a login, not-found, server or connection problem.
 */
package com.ralravel.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.webservice.endpoint.profile.ResetPasswordWS;

public class PassActivity extends ActivityBase {
    private final Context context = this;

    private ImageView backBtnView;
    private Button    submitBtnView;

    private EditText passInpView;
    private EditText repassInpView;

    private Handler postHandler;

    View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (R.id.backBtn == v.getId()) {
                back();
            } else if (R.id.submit == v.getId()) {
                String pass = passInpView.getText().toString();
                String repass = repassInpView.getText().toString();
                // The format check runs before the match check, so an invalid password is reported
                // even when both fields agree.
                if (!LesDealer.validatePassword(pass)) {
                    Toast.makeText(PassActivity.this, "密码必须为5-15位的数字、字母或'_'组合.", Toast.LENGTH_SHORT).show();
                } else if (!pass.equals(repass)) {
                    Toast.makeText(PassActivity.this, "两次密码输入不一致.", Toast.LENGTH_SHORT).show();
                } else {
                    resetPass(pass);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_pass);

        backBtnView = (ImageView) findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);

        submitBtnView = (Button) findViewById(R.id.submit);
        submitBtnView.setOnClickListener(activityListener);

        passInpView = (EditText) findViewById(R.id.passInp);
        repassInpView = (EditText) findViewById(R.id.repassInp);

        // initialize message handlers
        postHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    int res = msg.what;
                    Bundle bundle = msg.getData();

                    if (res == LesConst.YES) {
                        Toast.makeText(PassActivity.this, "密码修改成功.", Toast.LENGTH_SHORT).show();
                        Intent homeIntent = new Intent(PassActivity.this, ProfileHomeActivity.class);
                        startActivity(homeIntent);
                    } else {
                        // Failure replies are checked in order: a LOGGED_IN message opens the
                        // login popup, then an ERROR_404 text is toasted, then an ERROR_500 text,
                        // else a generic connection message.
                        String loginMsg = bundle.getString(LesConst.LOGGED_IN);
                        if (!LesDealer.isNullOrEmpty(loginMsg)) {
                            popupLoginWindow();
                        } else {
                            String notFoundMsg = bundle.getString(LesConst.ERROR_404);
                            if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
                                Toast.makeText(PassActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
                            } else {
                                String errMsg = bundle.getString(LesConst.ERROR_500);
                                if (!LesDealer.isNullOrEmpty(errMsg)) {
                                    Toast.makeText(PassActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(PassActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply shows the data-unloaded message.
                    Toast.makeText(PassActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Reset the password
     *
     * @param newPass
     */
    private void resetPass(final String newPass) {
        // The try covers only creating and starting the thread; exceptions thrown inside run are
        // not caught here.
        try {
            new Thread() {
                public void run() {
                    ResetPasswordWS resetPassword = new ResetPasswordWS();
                    String res = resetPassword.request(context, newPass);

                    Message msg = new Message();
                    MsgWrapper.wrap(res, msg);
                    // The stored record is updated only on a YES reply and before the message is
                    // posted, so the home screen opened by the handler finds the new value already
                    // saved.
                    if (msg.what == LesConst.YES) {
                        // 写入登陆信息
                        String userCookie = LesDealer.readTxtFile("log_ui.ralravel.ini").split(LesConst.OBJECT_SP)[0] + LesConst.OBJECT_SP + LesDealer.encodeUTF8(newPass);
                        LesDealer.saveFile("log_ui.ralravel.ini", userCookie);
                    }

                    postHandler.sendMessage(msg);
                }
            }.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
