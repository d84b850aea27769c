/*
 * Lets the user pick which of twelve tourism types apply to a product, then either carries the
 * choice forward or saves it. Each type is a clickable box whose tag is its type id and whose
 * selected state marks the choice; ids passed in as "type_id" preselect boxes on entry. getTypeIds
 * joins the tags of the selected boxes, and that string goes either to AddTourismLocationActivity
 * for a new product or to saveTourism for an existing one. saveTourism calls the web service off
 * the UI thread and posts the wrapped result to postHandler, which closes the loading dialog and
 * opens the next screen.
 */
package com.ralravel.tourism;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.webservice.endpoint.tourism.SaveTourismTypeWS;

public class EditTourismTypeActivity extends ActivityBase {

	private final Context context = this;

	public Dialog loadingDialog;

	private Handler postHandler;

	private String productId;
	private String groupId;
	private String typeId;
	private String from;

	private RelativeLayout closeBtnBoxView;
	private Button nextStepView;

	private TextView pageTip1View;

	private RelativeLayout box1View;
	private RelativeLayout box2View;
	private RelativeLayout box3View;
	private RelativeLayout box4View;
	private RelativeLayout box5View;
	private RelativeLayout box6View;
	private RelativeLayout box7View;
	private RelativeLayout box8View;
	private RelativeLayout box9View;
	private RelativeLayout box10View;
	private RelativeLayout box11View;
	private RelativeLayout box12View;

	private RelativeLayout moreOptionsBtnView;
	private LinearLayout moreOptionsBoxView;

	/**
	 * One listener serves the close button, all twelve boxes, the next-step button and the
	 * more-options button, switching on the clicked view's id.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.closeBtnBox == v.getId()) {
				// When the screen was reached from the import flow, closing goes to
				// CompleteTourismActivity for the same product instead of going back.
				if ("import".equals(from)) {
					Bundle bundle = new Bundle();
					bundle.putString("product_id", productId);

					Intent intent = new Intent(EditTourismTypeActivity.this, CompleteTourismActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else
					back();

			} else if (R.id.box1 == v.getId() || R.id.box2 == v.getId() || R.id.box3 == v.getId() || R.id.box4 == v.getId() || R.id.box5 == v.getId() || R.id.box6 == v.getId()
					|| R.id.box7 == v.getId() || R.id.box8 == v.getId() || R.id.box9 == v.getId() || R.id.box10 == v.getId() || R.id.box11 == v.getId() || R.id.box12 == v.getId()) {
				// Each box must contain a TextView tagged "text" and an ImageView tagged "check";
				// a tap flips the box's selected flag and repaints both, red with a tick when
				// selected and grey when not.
				TextView textView = (TextView) v.findViewWithTag("text");
				ImageView imageView = (ImageView) v.findViewWithTag("check");
				boolean selected = v.isSelected();
				if (selected) {
					textView.setTextColor(getResources().getColor(R.color.dark_grey));
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.box_grey));
					v.setSelected(false);
				} else {
					textView.setTextColor(getResources().getColor(R.color.mred));
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.box_red_ok));
					v.setSelected(true);
				}
			} else if (R.id.nextStep == v.getId()) { // 下一步
				// The selection is read from the boxes' selected state at click time, so an empty
				// string means no box is on and the user is only warned.
				String typeIds = getTypeIds();
				if (LesDealer.isNullOrEmpty(typeIds)) {
					Toast.makeText(EditTourismTypeActivity.this, "请选择至少一个项目", Toast.LENGTH_SHORT).show();
				} else {
					// No product id means a product is still being created, so the chosen ids and
					// the group travel on to the location step; with an id, the types are saved on
					// the server right away.
					if (productId == null) {
						Bundle bundle = new Bundle();
						bundle.putString("group_id", groupId);
						bundle.putString("type_id", typeIds.toString());
						Intent intent = new Intent(EditTourismTypeActivity.this, AddTourismLocationActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						saveTourism(typeIds.toString());
					}
				}
			} else if (R.id.moreOptionsBtn == v.getId()) {
				// Reveals the section holding the hidden boxes and removes the button, which
				// cannot be shown again from this screen.
				moreOptionsBoxView.setVisibility(View.VISIBLE);
				moreOptionsBtnView.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tourism_type);

		Intent intent = getIntent();
		if (intent != null) {
			productId = intent.getStringExtra("product_id");
			groupId = intent.getStringExtra("group_id");
			typeId = intent.getStringExtra("type_id");
			from = intent.getStringExtra("from");
		}

		closeBtnBoxView = (RelativeLayout) findViewById(R.id.closeBtnBox);
		closeBtnBoxView.setOnClickListener(activityListener);

		nextStepView = (Button) findViewById(R.id.nextStep);
		nextStepView.setOnClickListener(activityListener);

		pageTip1View = (TextView) findViewById(R.id.pageTip1);
		// The "@" in the tip text is replaced by the group's display text, worked out from groupId
		// as an int.
		pageTip1View.setText(pageTip1View.getText().toString().replace("@", LesDealer.getTourismGroupText(LesDealer.toIntValue(groupId))));

		box1View = (RelativeLayout) findViewById(R.id.box1);
		box1View.setOnClickListener(activityListener);
		box2View = (RelativeLayout) findViewById(R.id.box2);
		box2View.setOnClickListener(activityListener);
		box3View = (RelativeLayout) findViewById(R.id.box3);
		box3View.setOnClickListener(activityListener);
		box4View = (RelativeLayout) findViewById(R.id.box4);
		box4View.setOnClickListener(activityListener);
		box5View = (RelativeLayout) findViewById(R.id.box5);
		box5View.setOnClickListener(activityListener);
		box6View = (RelativeLayout) findViewById(R.id.box6);
		box6View.setOnClickListener(activityListener);
		box7View = (RelativeLayout) findViewById(R.id.box7);
		box7View.setOnClickListener(activityListener);
		box8View = (RelativeLayout) findViewById(R.id.box8);
		box8View.setOnClickListener(activityListener);
		box9View = (RelativeLayout) findViewById(R.id.box9);
		box9View.setOnClickListener(activityListener);
		box10View = (RelativeLayout) findViewById(R.id.box10);
		box10View.setOnClickListener(activityListener);
		box11View = (RelativeLayout) findViewById(R.id.box11);
		box11View.setOnClickListener(activityListener);
		box12View = (RelativeLayout) findViewById(R.id.box12);
		box12View.setOnClickListener(activityListener);

		moreOptionsBtnView = (RelativeLayout) findViewById(R.id.moreOptionsBtn);
		moreOptionsBtnView.setOnClickListener(activityListener);
		moreOptionsBoxView = (LinearLayout) findViewById(R.id.moreOptionsBox);

		// Stays null when no type ids were passed in, so no box is preselected.
		String[] typeIdArr = null;
		if (!LesDealer.isNullOrEmpty(typeId))
			typeIdArr = typeId.split(LesConst.OBJECT_SP);

		if (typeIdArr != null) {
			boolean showMoreOpts = false;

			RelativeLayout[] boxArr = { box1View, box2View, box3View, box4View, box5View, box6View, box7View, box8View, box9View, box10View, box11View, box12View };
			// The label lets a matched box skip the rest of the ids at once; each box is checked
			// against every passed id, so ids that match no box's tag are ignored.
			DL: for (int i = 0; i < boxArr.length; i++) {
				RelativeLayout rl = boxArr[i];
				String tg = (String) rl.getTag();

				TextView textView = (TextView) rl.findViewWithTag("text");
				ImageView imageView = (ImageView) rl.findViewWithTag("check");

				for (String typeIdObj : typeIdArr) {
					if (typeIdObj.equals(tg)) {
						// A preselected box at index 3 or above sits inside the collapsed section,
						// so it is opened below to keep that choice visible.
						if (i >= 3)// 除前三个外，其余均为隐藏项目
							showMoreOpts = true;

						rl.setSelected(true);
						textView.setTextColor(getResources().getColor(R.color.mred));
						imageView.setImageDrawable(getResources().getDrawable(R.drawable.box_red_ok));

						continue DL;
					}
				}
			}

			if (showMoreOpts) {
				moreOptionsBtnView.setVisibility(View.GONE);
				moreOptionsBoxView.setVisibility(View.VISIBLE);
			}
		}

		// 保存
		postHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				// Any exception here, such as a missing result bundle, ends in the generic failure
				// toast.
				try {
					loadingDialog.cancel();

					Context c = EditTourismTypeActivity.this;
					int res = msg.what;
					Bundle data = msg.getData();
					if (res == LesConst.YES) {// 保存成功
						Toast.makeText(EditTourismTypeActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
						if ("import".equals(from)) {
							Bundle bundle = new Bundle();
							bundle.putString("product_id", productId);
							Intent intent = new Intent(c, EditTourismPriceActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							// The selection is read again when the save succeeds, so the next
							// screen gets the boxes as they are now.
							String typeIds = getTypeIds();

							Bundle bundle = new Bundle();
							bundle.putString("product_id", productId);
							bundle.putString("type_id", typeIds); // 传递类型ID
							bundle.putString("group_id", groupId); // 传递群组ID
							Intent intent = new Intent(c, EditTourismAddiInfoActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					} else {
						// A server error text under ERROR_500 gets the creation-failed message; a
						// failure without it is reported as a lost connection.
						String msgExp = data.getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(msgExp)) {
							Toast.makeText(EditTourismTypeActivity.this, getResources().getString(R.string.product_creating_failed), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EditTourismTypeActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(EditTourismTypeActivity.this, getResources().getString(R.string.product_creating_failed), Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * Builds the id list by putting the separator before each selected tag and then removing the
	 * first character. With boxes tagged A and C selected the buffer holds SP A SP C, and dropping
	 * one character leaves A SP C, which works only while the separator is one character long.
	 * With nothing selected the result is an empty string.
	 */
	private String getTypeIds() {
		StringBuffer typeIds = new StringBuffer();

		RelativeLayout[] boxArr = { box1View, box2View, box3View, box4View, box5View, box6View, box7View, box8View, box9View, box10View, box11View, box12View };
		for (RelativeLayout rl : boxArr) {
			if (rl.isSelected())
				typeIds.append(LesConst.OBJECT_SP).append(rl.getTag());
		}
		if (typeIds.length() > 0)
			typeIds.deleteCharAt(0);

		return typeIds.toString();
	}

	/**
	 * The thread sends exactly one message to postHandler, whose handler cancels loadingDialog, so
	 * the dialog has to exist by the time that message is handled.
	 */
	private void saveTourism(final String typeId) {
		try {
			new Thread() {
				@Override
				public void run() {
					SaveTourismTypeWS editTourismWS = new SaveTourismTypeWS();
					String postResult = editTourismWS.request(context, productId, typeId);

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

}
