/*
 * Shows the outer article links stored for a tourism product and lets the user open, add or remove
 * them. onCreate reads the product, type and group ids from the launching intent and wires one
 * shared click listener. It also builds three handlers and starts PullThread, which fetches the
 * links off the main thread and posts them to respHandler; fillArticles then adds one row per link
 * through addLinkRow. Each new row starts its own page-title lookup, and titleHandler matches the
 * result back to that row by its link tag. Removal goes through a confirm dialog, then remove() on
 * a worker thread, then removeHandler, which drops the row and renumbers the rest.
 */
package com.ralravel.tourism;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.box.CommonDialog;
import com.ralravel.util.UrlLinker;
import com.ralravel.webservice.endpoint.tourism.ManageTourismLinksWS;
import com.ralravel.webservice.endpoint.tourism.RemoveTourismLinkWS;

public class EditTourismArticleListActivity extends ActivityBase {

    /**
     * Kept so the anonymous listeners and worker threads can pass the activity as a Context
     * without qualifying this.
     */
    private final Context context = this;

    /**
     * Ids from the launching intent, forwarded unchanged in every intent this screen starts;
     * productId also keys the list and remove requests.
     */
    private String productId;
    private String typeId;
    private String groupId;

    private RelativeLayout backBtnBoxView;
    private Button editBtnView;
    private Button saveBtnView;
    private TextView editTipView;
    private TextView addArticleView;
    private LinearLayout articlesRowView;

    /**
     * Replaced on every load or remove, so each handler cancels whichever dialog is current when
     * its result arrives.
     */
    public Dialog loadingDialog;

    private Handler respHandler;
    private Handler removeHandler;
    private Handler titleHandler;

    private CommonDialog removeConfirmDialogView;

    /**
     * A single listener serves the header buttons, the add link, every row and every row's remove
     * box, dispatching on the clicked view's id; rows and remove boxes carry their link string as
     * the view tag.
     */
    private OnClickListener activityListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back starts EditTourismAddiInfoActivity again with the three ids rather than
            // finishing this activity.
            if (R.id.backBtnBox == v.getId()) {
                Bundle param = new Bundle();
                param.putString("product_id", productId);
                param.putString("group_id", groupId);
                param.putString("type_id", typeId);
                Intent intent = new Intent(EditTourismArticleListActivity.this, EditTourismAddiInfoActivity.class);
                intent.putExtras(param);
                startActivity(intent);
            } else if (R.id.editBtn == v.getId()) {
                // Entering edit mode swaps the edit button for save and reveals the action strip
                // of each row currently in the list.
                saveBtnView.setVisibility(View.VISIBLE);
                editBtnView.setVisibility(View.GONE);
                int linkCount = articlesRowView.getChildCount();
                for (int i = 0; i < linkCount; i++) {
                    articlesRowView.getChildAt(i).findViewById(R.id.linkActions).setVisibility(View.VISIBLE);
                }
            } else if (R.id.saveBtn == v.getId()) {
                // Save only leaves edit mode on screen; nothing is sent here, because each removal
                // is already sent on its own when confirmed.
                editBtnView.setVisibility(View.VISIBLE);
                saveBtnView.setVisibility(View.GONE);
                int count = articlesRowView.getChildCount();
                for (int i = 0; i < count; i++) {
                    articlesRowView.getChildAt(i).findViewById(R.id.linkActions).setVisibility(View.GONE);
                }
            } else if (R.id.addArticle == v.getId()) {
                // Opens the article editor without an article_link, which is how it is told to add
                // rather than edit.
                Bundle param = new Bundle();
                param.putString("product_id", productId);
                param.putString("group_id", groupId);
                param.putString("type_id", typeId);
                Intent intent = new Intent(EditTourismArticleListActivity.this, EditTourismArticleActivity.class);
                intent.putExtras(param);
                startActivity(intent);
            } else if (R.id.linkItem == v.getId()) {
                // The tag is the trimmed, decoded link set in addLinkRow, passed as article_link
                // so the editor opens that entry.
                String link = (String) v.getTag();
                Bundle param = new Bundle();
                param.putString("product_id", productId);
                param.putString("group_id", groupId);
                param.putString("type_id", typeId);
                param.putString("article_link", link);
                Intent intent = new Intent(EditTourismArticleListActivity.this, EditTourismArticleActivity.class);
                intent.putExtras(param);
                startActivity(intent);
            } else if (R.id.removeItemBox == v.getId()) {
                // Final so the confirm listener below can pass the same link to remove().
                final String key = (String) v.getTag();
                LayoutInflater factory = LayoutInflater.from(context);
                View view = factory.inflate(R.layout.confirm_del, null);
                // A new dialog is built on every click; the field is reassigned so the inner
                // listeners cancel this one.
                removeConfirmDialogView = new CommonDialog(context, view);
                TextView pageTitleView = (TextView) removeConfirmDialogView.findViewById(R.id.pageTitle);
                pageTitleView.setText(getResources().getString(R.string.article_removing_confirm));
                TextView confirmBtnView = (TextView) removeConfirmDialogView.findViewById(R.id.delConfirm);
                confirmBtnView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm dialog is closed before remove() shows its saving dialog.
                        removeConfirmDialogView.cancel();
                        remove(key);
                    }
                });
                TextView cancelBtnView = (TextView) removeConfirmDialogView.findViewById(R.id.delCancel);
                cancelBtnView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeConfirmDialogView.cancel();
                    }
                });
                removeConfirmDialogView.show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_article_list);
        Intent intent = getIntent();
        if (intent != null) {
            productId = intent.getStringExtra("product_id");
            typeId = intent.getStringExtra("type_id");
            groupId = intent.getStringExtra("group_id");
        }
        backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);
        editBtnView = (Button) findViewById(R.id.editBtn);
        editBtnView.setOnClickListener(activityListener);
        saveBtnView = (Button) findViewById(R.id.saveBtn);
        saveBtnView.setOnClickListener(activityListener);

        editTipView = (TextView) findViewById(R.id.editTip);
        // Replaces each '@' in the layout's tip text with the group's display text; the tip stays
        // visible only while no rows exist.
        String groupText = LesDealer.getTourismGroupText(LesDealer.toIntValue(groupId));
        editTipView.setText(editTipView.getText().toString().replace("@", groupText));

        articlesRowView = (LinearLayout) findViewById(R.id.articlesRow);
        addArticleView = (TextView) findViewById(R.id.addArticle);
        addArticleView.setOnClickListener(activityListener);

        // Receives PullThread's message: what equal to LesConst.YES means the bundle holds the
        // links; otherwise an error toast is chosen.
        respHandler = new MessageHandler() {
            @Override
            public void handleMessage(final Message msg) {
                try {
                    loadingDialog.cancel();
                    int res = msg.what;
                    Bundle data = msg.getData();
                    if (res == LesConst.YES) {
                        fillArticles(data);
                    } else {
                        // Error text is checked in order: the 404 message, then the 500 message,
                        // then the generic connection text when both are null or empty.
                        String errMsg404 = msg.getData().getString(LesConst.ERROR_404);
                        if (!LesDealer.isNullOrEmpty(errMsg404)) {
                            Toast.makeText(EditTourismArticleListActivity.this, errMsg404, Toast.LENGTH_SHORT).show();
                        } else {
                            String errMsg500 = msg.getData().getString(LesConst.ERROR_500);
                            if (!LesDealer.isNullOrEmpty(errMsg500)) {
                                Toast.makeText(EditTourismArticleListActivity.this, errMsg500,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(EditTourismArticleListActivity.this, LesConst.CONN_NOT_AVAILABLE,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling, including from fillArticles, cancels nothing
                    // further and only shows the data-unloaded toast.
                    Toast.makeText(EditTourismArticleListActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };

        removeHandler = new MessageHandler() {
            @Override
            public void handleMessage(final Message msg) {
                try {
                    loadingDialog.cancel();
                    int res = msg.what;
                    if (res == LesConst.YES) {
                        Toast.makeText(EditTourismArticleListActivity.this,
                                getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show();
                        Bundle data = msg.getData();
                        // The server's reply names the removed link under outer_link;
                        // removeLinkRow matches it against each row's tag.
                        String id = data.getString("outer_link");
                        removeLinkRow(id);
                    } else {
                        // A 500 message shows the generic saving-failed text rather than the
                        // server's text; with no 500 message the connection text is shown.
                        String errMsg = msg.getData().getString(LesConst.ERROR_500);
                        if (!LesDealer.isNullOrEmpty(errMsg)) {
                            Toast.makeText(EditTourismArticleListActivity.this,
                                    getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(EditTourismArticleListActivity.this, LesConst.CONN_NOT_AVAILABLE,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(EditTourismArticleListActivity.this,
                            getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Receives one message per title lookup; it shows no dialog, since lookups run without
        // one.
        titleHandler = new MessageHandler() {
            @Override
            public void handleMessage(final Message msg) {
                try {
                    Bundle data = msg.getData();
                    String link = data.getString("link");
                    int linkCount = articlesRowView.getChildCount();
                    View linkRow = null;
                    // Walks the rows until one's tag equals the looked-up link; tags are set in
                    // addLinkRow to the same string the lookup was started with.
                    for (int i = 0; i < linkCount; i++) {
                        linkRow = articlesRowView.getChildAt(i);
                        String key = (String) linkRow.getTag();
                        if (link.equals(key)) {
                            break;
                        }
                    }
                    int res = msg.what;
                    // With a title the row shows it; otherwise the row shows the raw link.
                    if (res == LesConst.YES) {
                        String title = data.getString("title");
                        if (linkRow != null) {
                            TextView linkValueView = (TextView) linkRow.findViewById(R.id.linkValue);
                            linkValueView.setText(title);
                        }
                    } else {
                        if (linkRow != null) {
                            TextView linkValueView = (TextView) linkRow.findViewById(R.id.linkValue);
                            linkValueView.setText(link);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(EditTourismArticleListActivity.this,
                            getResources().getString(R.string.data_unloaded), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // The list fetch starts here, and the loading dialog shown just after stays up until
        // respHandler cancels it.
        new PullThread().start();

        loadingDialog = this.createLoadingDialog(context, LesConst.DATA_LOADING);
        loadingDialog.show();
    }

    /**
     * Runs the fetch off the main thread and posts to respHandler even when pullData catches an
     * exception, leaving the message unfilled, so the handler still runs and cancels the loading
     * dialog.
     */
    class PullThread extends Thread {
        @Override
        public void run() {
            Message msg = new Message();
            pullData(msg);
            respHandler.sendMessage(msg);
        }
    }

    private void pullData(Message msg) {
        try {
            ManageTourismLinksWS manageTourismLinksWS = new ManageTourismLinksWS();
            String res = manageTourismLinksWS.request(context, productId);
            // Copies the raw response into msg's what and data, which respHandler reads.
            MsgWrapper.wrap(res, msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Splits outer_links on LesConst.OBJECT_SP and adds each part, UTF-8 decoded and trimmed, at
     * its own position; for "a", separator, "b" this gives rows "1、a" at index 0 and "2、b" at
     * index 1. Null or empty text adds no rows and leaves the tip showing.
     */
    private void fillArticles(final Bundle data) {
        String links = data.getString("outer_links");
        if (!LesDealer.isNullOrEmpty(links)) {
            editBtnView.setVisibility(View.VISIBLE);
            String[] linksArr = links.split(LesConst.OBJECT_SP);
            for (int i = 0; i < linksArr.length; i++) {
                String link = LesDealer.decodeUTF8(linksArr[i]).trim();
                addLinkRow(link, i);
            }
        }
    }

    /**
     * Builds one row for link and inserts it at index; index must not exceed the current child
     * count or addView throws.
     */
    private void addLinkRow(final String link, final int index) {
        editTipView.setVisibility(View.GONE);
        // Shows the edit button only when neither button is visible, so a row added in edit mode
        // keeps the save button showing.
        if (editBtnView.getVisibility() == View.GONE && saveBtnView.getVisibility() == View.GONE) {
            editBtnView.setVisibility(View.VISIBLE);
        }
        LayoutInflater factory = LayoutInflater.from(context);
        View linkBoxView = factory.inflate(R.layout.outer_link_item, null);
        linkBoxView.setTag(link);
        linkBoxView.setOnClickListener(activityListener);
        TextView linkKeyView = (TextView) linkBoxView.findViewById(R.id.linkKey);
        // Display number is one-based: index 0 is shown as "1、".
        linkKeyView.setText((index + 1) + "、");
        TextView linkValueView = (TextView) linkBoxView.findViewById(R.id.linkValue);
        linkValueView.setText(link);
        // 获取标题
        getTourismPageTitle(link);
        // The value view carries the link too, while its text may later be replaced by the page
        // title.
        linkValueView.setTag(link);
        LinearLayout linkActionsView = (LinearLayout) linkBoxView.findViewById(R.id.linkActions);
        // A hidden edit button means edit mode is on, so the new row shows its actions right away.
        if (editBtnView.getVisibility() == View.GONE) {
            linkActionsView.setVisibility(View.VISIBLE);
        }
        RelativeLayout removeItemBoxView = (RelativeLayout) linkBoxView.findViewById(R.id.removeItemBox);
        // The remove box carries the link so the click handler can pass it to remove().
        removeItemBoxView.setTag(link);
        removeItemBoxView.setOnClickListener(activityListener);
        articlesRowView.addView(linkBoxView, index);
    }

    /**
     * Removes the first row whose tag equals id, then renumbers. An id with no matching row
     * removes nothing but still renumbers. Removing the second of three rows leaves the others
     * numbered "1、" and "2、".
     */
    private void removeLinkRow(final String id) {
        int removeIndex = -1;
        int linkCount = articlesRowView.getChildCount();
        for (int i = 0; i < linkCount; i++) {
            View linkBoxView = articlesRowView.getChildAt(i);
            String key = (String) linkBoxView.getTag();
            if (id.equals(key)) {
                removeIndex = i;
                break;
            }
        }
        if (removeIndex >= 0) {
            articlesRowView.removeViewAt(removeIndex);
        }
        linkCount = articlesRowView.getChildCount();
        // With no rows left, the tip returns and both buttons hide, leaving edit mode.
        if (linkCount <= 0) {
            editTipView.setVisibility(View.VISIBLE);
            saveBtnView.setVisibility(View.GONE);
            editBtnView.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < linkCount; i++) {
                View linkBoxView = articlesRowView.getChildAt(i);
                TextView linkKeyView = (TextView) linkBoxView.findViewById(R.id.linkKey);
                linkKeyView.setText((i + 1) + "、");
            }
        }
    }

    /**
     * Sends the removal of key for productId on a worker thread and posts the reply to
     * removeHandler, which cancels the saving dialog shown below.
     */
    private void remove(final String key) {
        try {
            new Thread() {
                public void run() {
                    RemoveTourismLinkWS removeTourismLinkWS = new RemoveTourismLinkWS();
                    String res = removeTourismLinkWS.request(context, productId, key);
                    Message msg = new Message();
                    MsgWrapper.wrap(res, msg);
                    removeHandler.sendMessage(msg);
                };
            }.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        loadingDialog = this.createLoadingDialog(context, LesConst.DATA_SAVING);
        loadingDialog.show();
    }

    /**
     * Starts one background thread per link to read the page title. The link is always put in the
     * message so titleHandler can find its row. what is set to LesConst.YES only when a non-empty
     * title was read.
     */
    private void getTourismPageTitle(final String url) {
        try {
            new Thread() {
                public void run() {
                    String pageTitle = UrlLinker.readUrlPageTitle(url);
                    Message msg = new Message();
                    Bundle data = msg.getData();
                    data.putString("link", url);
                    if (!LesDealer.isNullOrEmpty(pageTitle)) {
                        msg.what = LesConst.YES;
                        data.putString("title", pageTitle);
                    }
                    titleHandler.sendMessage(msg);
                };
            }.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
