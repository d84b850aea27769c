/*
 * Edits a tourism product's caution text and saves it to the server. onCreate reads the ids and
 * any existing caution from the intent. It then prefills the input, or, when no caution was given,
 * puts the group's text into the hint. A text watcher keeps the save button's visibility and the
 * remaining-character counter in step with the input. save() sends the trimmed text on a worker
 * thread under LesConst.ABOUT_CAUTION, and postHandler reports the result, returning to
 * EditTourismAddiInfoActivity with the same ids on success.
 */
package com.ralravel.tourism;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.webservice.endpoint.tourism.SaveTourismDetailWS;

public class EditTourismCautionActivity extends ActivityBase {

    private final Context context = this;

    private String productId;
    private String groupId;
    private String typeId;
    /**
     * Existing caution passed by the caller; null or empty means there is none yet, and the hint
     * is shown instead.
     */
    private String productCaution;

    private RelativeLayout backBtnBoxView;
    private ImageView editTipView;
    private TextView wordsCounterView;
    private EditText cautionInpView;
    private Button saveBtnView;

    /**
     * Replaced on each save; postHandler cancels the current one when the reply arrives.
     */
    public Dialog loadingDialog;

    private Handler postHandler;

    /**
     * Dispatches on the clicked view's id; back reopens EditTourismAddiInfoActivity with the three
     * ids without saving.
     */
    private OnClickListener activityListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.backBtnBox == v.getId()) {
                Bundle param = new Bundle();
                param.putString("product_id", productId);
                param.putString("type_id", typeId);
                param.putString("group_id", groupId);
                Intent intent = new Intent(EditTourismCautionActivity.this, EditTourismAddiInfoActivity.class);
                intent.putExtras(param);
                startActivity(intent);
            } else if (R.id.saveBtn == v.getId()) {
                save();
            } else if (R.id.editTip == v.getId()) {
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tourism_caution);
        Intent intent = getIntent();
        if (intent != null) {
            typeId = intent.getStringExtra("type_id");
            groupId = intent.getStringExtra("group_id");
            productId = intent.getStringExtra("product_id");
            productCaution = intent.getStringExtra("product_caution");
        }
        backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);
        saveBtnView = (Button) findViewById(R.id.saveBtn);
        saveBtnView.setOnClickListener(activityListener);
        wordsCounterView = (TextView) findViewById(R.id.wordsCounter);
        cautionInpView = (EditText) findViewById(R.id.cautionInp);
        // Added before the prefill below, so setting the existing caution also runs this watcher
        // and sets the button and counter.
        cautionInpView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty and hides the save button.
                String caution = cautionInpView.getText().toString().trim();
                if (LesDealer.isNullOrEmpty(caution)) {
                    saveBtnView.setVisibility(View.GONE);
                } else {
                    saveBtnView.setVisibility(View.VISIBLE);
                }
                // The counter shows max_desc_len minus the trimmed length in place of '@'; for
                // example, a limit of 500 and 120 characters shows 380.
                int maxLen = LesDealer.toIntValue(getResources().getString(R.string.max_desc_len));
                wordsCounterView.setText(getResources().getString(R.string.edit_words_left_tip).replace("@",
                        String.valueOf(maxLen - caution.length())));
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Only when there is no caution, the group's display text replaces '@' in the layout's
        // hint.
        if (LesDealer.isNullOrEmpty(productCaution)) {
            String groupText = LesDealer.getTourismGroupText(LesDealer.toIntValue(groupId));
            cautionInpView.setHint(cautionInpView.getHint().toString().replace("@", groupText));
        } else {
            cautionInpView.setText(productCaution);
        }
        editTipView = (ImageView) findViewById(R.id.editTip);
        editTipView.setOnClickListener(activityListener);
        // Handles the save reply: what equal to LesConst.YES shows the saved toast and returns to
        // the additional-info screen; otherwise an error toast is chosen.
        postHandler = new MessageHandler() {
            @Override
            public void handleMessage(final Message msg) {
                try {
                    loadingDialog.cancel();
                    int res = msg.what;
                    if (res == LesConst.YES) {
                        Toast.makeText(EditTourismCautionActivity.this, getResources().getString(R.string.saved),
                                Toast.LENGTH_SHORT).show();
                        Bundle param = new Bundle();
                        param.putString("product_id", productId);
                        param.putString("type_id", typeId);
                        param.putString("group_id", groupId);
                        Intent intent = new Intent(EditTourismCautionActivity.this, EditTourismAddiInfoActivity.class);
                        intent.putExtras(param);
                        startActivity(intent);
                    } else {
                        // A 500 message shows the generic saving-failed text; with none, the
                        // connection text is shown instead.
                        String errMsg = msg.getData().getString(LesConst.ERROR_500);
                        if (!LesDealer.isNullOrEmpty(errMsg)) {
                            Toast.makeText(EditTourismCautionActivity.this,
                                    getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(EditTourismCautionActivity.this, LesConst.CONN_NOT_AVAILABLE,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(EditTourismCautionActivity.this,
                            getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Rejects empty trimmed input with a group-specific prompt instead of sending it; the watcher
     * hides the save button in that case.
     */
    private void save() {
        final String caution = cautionInpView.getText().toString().trim();
        if (caution.equals("")) {
            String groupText = LesDealer.getTourismGroupText(LesDealer.toIntValue(groupId));
            Toast.makeText(this,
                    getResources().getString(R.string.complete_other_concerns_tip).replace("@", groupText),
                    Toast.LENGTH_SHORT).show();
        } else {
            try {
                new Thread() {
                    public void run() {
                        SaveTourismDetailWS saveProductDetailWS = new SaveTourismDetailWS();
                        // LesConst.ABOUT_CAUTION tells the detail-saving request which product
                        // field the text is stored in.
                        String res = saveProductDetailWS.request(context, productId, LesConst.ABOUT_CAUTION, caution);
                        Message msg = new Message();
                        MsgWrapper.wrap(res, msg);
                        postHandler.sendMessage(msg);
                    };
                }.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The saving dialog is shown only on the sending path and stays until postHandler
            // cancels it.
            loadingDialog = this.createLoadingDialog(context, LesConst.DATA_SAVING);
            loadingDialog.show();
        }
    }

}
