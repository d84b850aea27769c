/*
 * Shows a mail form whose subject and body fields are prefilled from the "title" and "text" intent
 * extras, and mails that subject and body to the space-separated addresses typed in the first two
 * fields. Tapping submit calls send, which shows progressDialog and starts a background thread.
 * That thread sends one MailSender message per address, then posts a Message whose what is
 * LesConst.YES or LesConst.NO to mailHandler. The handler, built in onCreate, dismisses the same
 * progressDialog, shows a toast and goes back on success, so send relies on onCreate having run
 * first.
 */
package com.ralravel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.util.MailSender;

/**
 * @Description: Send the Email.
 * 
 */
public class WriteEmailActivity extends ActivityBase
{
	public ProgressDialog progressDialog;
	private ImageView backBtnView;
	private Button submitView;
	private EditText inp1View;
	private EditText inp2View;
	private EditText inp3View;
	private EditText inp4View;
	private String title;
	private String text;
	
	// activity listener
	private View.OnClickListener activityListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
	        if (R.id.backBtn == v.getId())
            {
            	back();
            }
	        else if (R.id.submit == v.getId())
            {
            	send();
            }
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_email);
		Intent intent=getIntent();
		if (intent!=null)
		{
			title=LesDealer.toStringValue(intent.getStringExtra("title"),"");
			text=LesDealer.toStringValue(intent.getStringExtra("text"),"");
		}
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		submitView = (Button) findViewById(R.id.submit);
		submitView.setOnClickListener(activityListener);
		inp1View=(EditText) findViewById(R.id.inp1);
		inp2View=(EditText) findViewById(R.id.inp2);
		
		inp3View=(EditText) findViewById(R.id.inp3);
		inp3View.setText(title);
		inp4View=(EditText) findViewById(R.id.inp4);		
		inp4View.setText(text);
		
		// Receives the result posted by the send thread; an exception while reacting to it is
		// shown as the failure toast too.
		mailHandler = new MessageHandler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					progressDialog.dismiss();
					int res = msg.what;
					if (res == LesConst.YES)
						{Toast.makeText(WriteEmailActivity.this, LesConst.POST_SUCCEED, Toast.LENGTH_SHORT).show(); back();}
					else
						{Toast.makeText(WriteEmailActivity.this, LesConst.POST_FAILED, Toast.LENGTH_SHORT).show();}
				} catch (Exception e)
					{Toast.makeText(WriteEmailActivity.this, LesConst.POST_FAILED, Toast.LENGTH_SHORT).show();}
			}
		};
	}
	
	private Handler mailHandler;
	
	private void send()
	{
		String inp1=inp1View.getText().toString();
		String inp2=inp2View.getText().toString();
		final String inp3=inp3View.getText().toString();
		final String inp4=inp4View.getText().toString();
		// When the first field is empty nothing is sent and no dialog appears, while the second
		// field may be left empty.
		if (!LesDealer.isNullOrEmpty(inp1))
		{
			progressDialog = ProgressDialog.show(WriteEmailActivity.this, null, LesConst.SENDING);
			new Thread()
			{
				public void run()
				{
						Message msg = new Message();
						// Splitting on single spaces turns "a@x b@y" into two sends; double spaces
						// yield empty entries, which the loops skip after trimming.
						String[] toArr=inp1.split(" ");
						String[] ssArr=null;
						if (!LesDealer.isNullOrEmpty(inp2))
							ssArr=inp2.split(" ");
						try
						{
							// Each address gets its own MailSender with the same subject and HTML
							// body; an exception on any address skips the remaining sends and
							// reports NO, even though earlier messages already went out.
							for (String to:toArr)
							{
								if (to.trim().equals(""))continue;
								{
									MailSender mailSender = new MailSender();
									mailSender.setEmailType(LesConst.TEXT_HTML);
									mailSender.setTo(to.trim());	
									mailSender.setSubject(inp3);
									mailSender.setContent(inp4);
									mailSender.send();
								}
							}			
							// Addresses from the second field are mailed as separate messages with
							// each one as the TO recipient, not added as copies to one message.
							if (ssArr!=null)
							for (String ss:ssArr)
							{
								if (ss.trim().equals(""))continue;
								MailSender mailSender = new MailSender();
								mailSender.setEmailType(LesConst.TEXT_HTML);
								mailSender.setTo(ss.trim());	
								mailSender.setSubject(inp3);
								mailSender.setContent(inp4);
								mailSender.send();
							}
							msg.what = LesConst.YES;
						} catch (Exception e)
						{
							msg.what = LesConst.NO;
							e.printStackTrace();
						}
						// Posted on both the success and the failure path, so the handler can
						// dismiss the dialog either way.
						mailHandler.sendMessage(msg);
				}
			}.start();
		}
	}
}
