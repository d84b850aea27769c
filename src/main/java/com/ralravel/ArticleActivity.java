/*
 * Shows the web page named by the intent's "article_link" extra and puts that page's title into
 * the header. onCreate reads the link, hooks the back button and enables JavaScript and plugins.
 * It then starts a background thread that reads the title while the WebView loads the same URL.
 * The thread posts its result to titleHandler, which sets the header text only when the message's
 * what equals LesConst.YES.
 */
package com.ralravel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.util.UrlLinker;

public class ArticleActivity extends ActivityBase
{

    private RelativeLayout backBtnBoxView;
    private TextView pageTitleView;
    private WebView articlePreviewView;


    private String articleLink;
    private Handler titleHandler;


    private OnClickListener activityListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if ( R.id.backBtnBox == v.getId() )
            {
                ArticleActivity.this.back();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_article);

        Intent intent = getIntent();
        // With no intent, articleLink stays null.
        if ( null != intent )
        {
            this.articleLink =
                intent.getStringExtra( "article_link" );
        }

        this.backBtnBoxView = (RelativeLayout)findViewById(R.id.backBtnBox);
        this.backBtnBoxView.setOnClickListener(this.activityListener);

        this.pageTitleView = (TextView)findViewById(R.id.pageTitle);
        this.articlePreviewView = (WebView)findViewById(R.id.articlePreview);
        WebSettings articleWebSettings =
            this.articlePreviewView.getSettings();

        articleWebSettings.setJavaScriptEnabled(true);
        articleWebSettings.setPluginState(PluginState.ON);
        this.articlePreviewView.setHorizontalScrollBarEnabled(false);

        // titleHandler must be assigned before getArticlePageTitle runs, because the worker thread
        // sends through it. Any exception while handling the message is swallowed, so the header
        // simply keeps its old text.
        this.titleHandler = new MessageHandler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                try
                {
                    Bundle msgData = msg.getData();

                    int res = msg.what;

                    if ( LesConst.YES == res )
                    {
                        String title = msgData.getString( "title" );

                        pageTitleView.setText(title);
                    }
                }
                catch (Exception ex) { }
            }
        };

        // The title fetch and the page load both start only when LesDealer reports the link as not
        // null or empty.
        if ( false == LesDealer.isNullOrEmpty(this.articleLink) )
        {
            this.getArticlePageTitle(this.articleLink);
            this.articlePreviewView.loadUrl(this.articleLink);
        }
    }


    private void getArticlePageTitle( final String url )
    {
        try
        {
            Thread th = new Thread()
            {
                @Override
                public void run()
                {

                    // The page is read on this worker thread, and the result is passed back
                    // through a Message rather than touching the views.
                    String pageTitle = UrlLinker.readUrlPageTitle(url);

                    Message msg = new Message();

                    Bundle msgData = msg.getData();
                    // The "link" key is stored, but the handler reads only "title".
                    msgData.putString( "link", url );

                    // When no title is read, what keeps Message's default of 0 and no "title" key
                    // is put.
                    if ( false == LesDealer.isNullOrEmpty(pageTitle) )
                    {
                        msg.what = LesConst.YES;
                        msgData.putString( "title", pageTitle );
                    }

                    titleHandler.sendMessage(msg);
                }
            };

            th.start();
        }
        catch (Exception ex)
        {
            // A failure to start the thread is only printed, leaving the header unchanged.
            ex.printStackTrace();
        }
    }


}
