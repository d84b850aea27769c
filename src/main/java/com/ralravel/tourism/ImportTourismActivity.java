/*
 * Takes an article link from the user, checks it by reading the page title, and then either starts
 * a new imported product or saves the link to an existing one. The link field is filled first from
 * the "article_link" extra and otherwise from the link kept in AppConst.tourismEditState. The
 * import button shows only while the field holds non-blank text. getTourismPageTitle reads the
 * title off the UI thread and hands it to titleHandler. With no product id, titleHandler stores
 * the link and title in the shared edit state and opens group selection; otherwise it calls save,
 * whose result postHandler uses to open EditTourismAddiInfoActivity.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.util.UrlLinker;
import com.ralravel.webservice.endpoint.tourism.SaveTourismLinkWS;

public class ImportTourismActivity extends ActivityBase {

	private final Context context = this;

	public Dialog loadingDialog;

	private Handler postHandler;
	private Handler titleHandler;

	private String productId;
	private String articleLink;

	private RelativeLayout closeBtnBoxView;
	private EditText linkInpView;
	private Button importBtnView;

	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.closeBtnBox == v.getId()) {
				back();
			} else if (R.id.importBtn == v.getId()) {
				// The link is trimmed, so a field holding only spaces counts as empty and gets the
				// warning instead of a network request.
				String linkUrl = linkInpView.getText().toString().trim();
				if (linkUrl.equals("")) {
					Toast.makeText(ImportTourismActivity.this, "请填写文章链接", Toast.LENGTH_SHORT).show();
				} else {
					getTourismPageTitle(linkUrl);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_tourism);

		Intent intent = getIntent();
		if (intent != null) {
			productId = intent.getStringExtra("product_id");
			articleLink = intent.getStringExtra("article_link");
		}

		closeBtnBoxView = (RelativeLayout) findViewById(R.id.closeBtnBox);
		closeBtnBoxView.setOnClickListener(activityListener);

		importBtnView = (Button) findViewById(R.id.importBtn);
		importBtnView.setOnClickListener(activityListener);

		linkInpView = (EditText) findViewById(R.id.linkInp);

		if (!LesDealer.isNullOrEmpty(articleLink)) {
			linkInpView.setText(articleLink);
			importBtnView.setVisibility(View.VISIBLE);
		} else {
			String articleLinkSaved = AppConst.tourismEditState.getArticleLink(); // 已保存文章链接
			if (!LesDealer.isNullOrEmpty(articleLinkSaved)) {
				linkInpView.setText(articleLinkSaved);
				importBtnView.setVisibility(View.VISIBLE);
			}
		}

		linkInpView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The field is read again rather than taking s, and it is trimmed, so
				// whitespace-only text hides the button just as empty text does.
				String linkText = linkInpView.getText().toString().trim();
				if (LesDealer.isNullOrEmpty(linkText))
					importBtnView.setVisibility(View.GONE);
				else
					importBtnView.setVisibility(View.VISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 保存
		postHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();

					int res = msg.what;
					if (res == LesConst.YES) {
						Toast.makeText(ImportTourismActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();

						Bundle bundle = new Bundle();
						bundle.putString("product_id", productId);
						Intent intent = new Intent(ImportTourismActivity.this, EditTourismAddiInfoActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						// An error text under ERROR_500 means the server refused the save;
						// otherwise the failure is shown as no connection.
						String msgExp = msg.getData().getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(msgExp)) {
							Toast.makeText(ImportTourismActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ImportTourismActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(ImportTourismActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			}
		};

		// 获取文章链接标题
		titleHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				// The validating dialog is kept in a local because save() replaces loadingDialog
				// with a new saving dialog; the finally block then closes only the validating one,
				// and the saving dialog stays open until postHandler cancels it.
				final Dialog validatingDialog = loadingDialog;
				try {
					Bundle bundle = msg.getData();
					int res = msg.what;
					// If no title was read, nothing happens here except closing the dialog, and
					// the user stays on the page.
					if (res == LesConst.YES) {
						String title = bundle.getString("title");
						if (productId == null) {
							String linkUrl = linkInpView.getText().toString().trim();
							// The link and title are kept in the shared edit state instead of
							// intent extras, and ImportTourismGroupActivity reads the title back
							// from there.
							AppConst.tourismEditState.setArticleLink(linkUrl);
							AppConst.tourismEditState.setTitle(title);

							Intent intent = new Intent(ImportTourismActivity.this, ImportTourismGroupActivity.class);
							startActivity(intent);
						} else {
							save();
						}
					}
				} catch (Exception e) {
					Toast.makeText(ImportTourismActivity.this, getResources().getString(R.string.validating_failed), Toast.LENGTH_SHORT).show();
				} finally {
					validatingDialog.cancel();
				}
			}
		};
	}

	private void save() {
		final String linkUrl = linkInpView.getText().toString().trim();
		try {
			new Thread() {
				@Override
				public void run() {
					SaveTourismLinkWS editTourismWS = new SaveTourismLinkWS();
					String postResult = editTourismWS.request(context, productId, linkUrl);

					Message msg = new Message();
					MsgWrapper.wrap(postResult, msg);

					postHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}

	private void getTourismPageTitle(final String url) {
		try {
			new Thread() {
				@Override
				public void run() {
					String pageTitle = UrlLinker.readUrlPageTitle(url);

					Message msg = new Message();
					// msg.what stays at its default and the bundle stays empty unless a non-empty
					// title was read, so titleHandler treats an empty title as a failed check.
					Bundle bundle = msg.getData();
					if (!LesDealer.isNullOrEmpty(pageTitle)) {
						msg.what = LesConst.YES;
						bundle.putString("title", pageTitle);
					}
					titleHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		loadingDialog = createLoadingDialog(context, LesConst.VALIDATING);
		loadingDialog.show();
	}

}
