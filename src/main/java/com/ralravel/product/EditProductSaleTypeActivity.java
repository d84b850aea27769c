/*
 * Lets the user pick one of three sale types for a product, plus a prepay percentage for
 * SALE_TYPE_1, then saves the choice through SaveSaleTypeWS and opens EditProductAddiInfoActivity.
 * onCreate reads the product, type, sale type and prepay percent from the launching intent, marks
 * the matching checkbox and fills the percentage spinner. The click listener keeps at most one
 * checkbox tagged with its sale type, and save reads those tags and validates them. saveProduct
 * runs the request on a background thread, and postHandler gets the result as a Message, closes
 * the loading dialog, and either moves on or shows a toast.
 */
package com.ralravel.product;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.KvObj;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.webservice.endpoint.product.SaveSaleTypeWS;

public class EditProductSaleTypeActivity extends ActivityBase {
	private final Context context = this;

	private RelativeLayout cancelBtnBoxView;
	private Button saveBtnView;

	/**
	 * Each box view carries a sale type in its tag, and its chk view's tag holds that sale type
	 * while checked and an empty string while unchecked; save reads only the chk tags.
	 */
	private RelativeLayout box1View;
	private ImageView chk1View;
	private RelativeLayout box2View;
	private ImageView chk2View;
	private RelativeLayout box3View;
	private ImageView chk3View;
	private RelativeLayout prepayPercentBoxView;
	private Spinner prepayPercentsView;

	private String productId;
	/**
	 * These start as the values passed in and are overwritten by saveProduct with what was sent,
	 * so the success handler forwards the saved values.
	 */
	private String saleType;
	private String prepayPercent;

	public Dialog loadingDialog;
	private Handler postHandler;
	private String typeId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_product_sale_type);

		Intent intent = this.getIntent();
		// Missing extras leave the fields null; a null saleType matches no box tag, so no checkbox
		// is marked and the prepay box keeps its layout visibility.
		if (intent != null) {
			productId = intent.getStringExtra("product_id");
			typeId = intent.getStringExtra("type_id");
			saleType = intent.getStringExtra("sale_type");
			prepayPercent = intent.getStringExtra("prepay_percent");
		}

		cancelBtnBoxView = (RelativeLayout) findViewById(R.id.cancelBtnBox);
		cancelBtnBoxView.setOnClickListener(activityListener);

		saveBtnView = (Button) findViewById(R.id.saveBtn);
		saveBtnView.setOnClickListener(activityListener);

		box1View = (RelativeLayout) findViewById(R.id.box1);
		chk1View = (ImageView) findViewById(R.id.chk1);
		chk1View.setOnClickListener(activityListener);
		// The chk tag set here is what save reads if the user saves without clicking any checkbox.
		if (box1View.getTag().toString().equals(saleType)) {
			chk1View.setImageResource(R.drawable.box_red_ok);
			chk1View.setTag(saleType);
		}

		box2View = (RelativeLayout) findViewById(R.id.box2);
		chk2View = (ImageView) findViewById(R.id.chk2);
		chk2View.setOnClickListener(activityListener);
		if (box2View.getTag().toString().equals(saleType)) {
			chk2View.setImageResource(R.drawable.box_red_ok);
			chk2View.setTag(saleType);
		}

		box3View = (RelativeLayout) findViewById(R.id.box3);
		chk3View = (ImageView) findViewById(R.id.chk3);
		chk3View.setOnClickListener(activityListener);
		if (box3View.getTag().toString().equals(saleType)) {
			chk3View.setImageResource(R.drawable.box_red_ok);
			chk3View.setTag(saleType);
		}

		prepayPercentBoxView = (RelativeLayout) findViewById(R.id.prepayPercentBox);
		prepayPercentsView = (Spinner) findViewById(R.id.prepayPercents);
		if (LesConst.SALE_TYPE_1.equals(saleType)) {
			prepayPercentBoxView.setVisibility(View.VISIBLE);
		}
		fillSaleTypes();

		// Receives the Message that MsgWrapper filled in saveProduct's thread. A what of
		// LesConst.YES means success; otherwise a non-empty ERROR_500 entry gives the
		// creation-failed toast, and its absence gives the no-connection message.
		postHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();

					int res = msg.what;
					if (res == LesConst.YES) {
						Bundle extras = new Bundle();
						extras.putString("product_id", productId);
						extras.putString("type_id", typeId);
						extras.putString("sale_type", saleType);
						extras.putString("prepay_percent", prepayPercent);
						Intent editProductAddiInfoActivity = new Intent(
								EditProductSaleTypeActivity.this,
								EditProductAddiInfoActivity.class);
						editProductAddiInfoActivity.putExtras(extras);
						startActivity(editProductAddiInfoActivity);
					} else {
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if(!LesDealer.isNullOrEmpty(errMsg)){
							Toast
								.makeText(
										EditProductSaleTypeActivity.this,
										EditProductSaleTypeActivity.this
												.getResources()
												.getString(
														R.string.product_creating_failed),
										Toast.LENGTH_SHORT).show();
						} else {
							Toast
								.makeText(
										EditProductSaleTypeActivity.this,
										LesConst.CONN_NOT_AVAILABLE,
										Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast
							.makeText(
									EditProductSaleTypeActivity.this,
									EditProductSaleTypeActivity.this
											.getResources()
											.getString(R.string.product_creating_failed),
									Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * Builds spinner options from the sale_types array by splitting each entry on
	 * LesConst.OBJECT_SP, so an entry "k" + OBJECT_SP + "30" becomes KvObj("k", "30"). Every entry
	 * needs at least two parts, or kv[1] throws. The selection is the option whose value equals
	 * prepayPercent when the type is SALE_TYPE_1, with the last match winning. It falls back to
	 * index 0 when nothing matches.
	 */
	private void fillSaleTypes() {
		String[] saleTypesArr = getResources().getStringArray(R.array.sale_types);
		KvObj[] saleTypeOptsData = new KvObj[saleTypesArr.length];
		int optSelected = 0;
		for (int i = 0; i < saleTypesArr.length; i++) {
			String[] kv = saleTypesArr[i].split(LesConst.OBJECT_SP);
			String key = kv[0];
			String value = kv[1];
			if(LesConst.SALE_TYPE_1.equals(saleType) && value.equals(prepayPercent)){
				optSelected = i;
			}
			KvObj kvObj = new KvObj(key, value);
			saleTypeOptsData[i] = kvObj;
		}

		ArrayAdapter<KvObj> adapter = new ArrayAdapter<KvObj>(this, R.layout.spinner_item,
				saleTypeOptsData);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		prepayPercentsView.setAdapter(adapter);
		prepayPercentsView.setSelection(optSelected);
	}

	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.cancelBtnBox == v.getId()) {
				back();
			} else if (R.id.chk1 == v.getId() || R.id.chk2 == v.getId() || R.id.chk3 == v.getId()) {
				// The clicked tag is read before all three are cleared. An empty tag means the box
				// was unchecked and now gets checked. A non-empty tag means the user unchecked it,
				// which leaves no type selected. Each chk tag must be a String for this cast and
				// the equals call.
				String saleType = (String) v.getTag();
				chk1View.setTag("");
				chk1View.setImageResource(R.drawable.box_grey);
				chk2View.setTag("");
				chk2View.setImageResource(R.drawable.box_grey);
				chk3View.setTag("");
				chk3View.setImageResource(R.drawable.box_grey);
				if(saleType.equals("")){
					// the sale type is kept in the tag of the box holding the checkbox
					RelativeLayout pBox;
					String parentTag;
					// chk2 sits two levels below its tagged box, while chk1 and chk3 sit directly
					// inside theirs, so the tag is read at different depths.
					if(R.id.chk2 == v.getId()){
						pBox = (RelativeLayout)v.getParent().getParent();
						parentTag = pBox.getTag().toString();
						prepayPercentBoxView.setVisibility(View.VISIBLE);
					} else {
						pBox = (RelativeLayout)v.getParent();
						parentTag = pBox.getTag().toString();
						prepayPercentBoxView.setVisibility(View.GONE);
					}
					v.setTag(parentTag);
					((ImageView) v).setImageResource(R.drawable.box_red_ok);
					// This shows the prepay box for SALE_TYPE_1 whichever checkbox carries it,
					// overriding the GONE set above.
					if(parentTag.equals(LesConst.SALE_TYPE_1)){
						prepayPercentBoxView.setVisibility(View.VISIBLE);
					}
				} else {
					// Every tag is now empty, so save rejects until a type is picked again.
					prepayPercentBoxView.setVisibility(View.GONE);
				}
			} else if (R.id.saveBtn == v.getId()) {
				// Nothing is sent unless the user is logged in; otherwise only the login popup
				// appears.
				if (AppConst.userState.isLoggedIn()) {
					save();
				} else {
					popupLoginWindow();
				}
			}
		}
	};

	/**
	 * Takes the first non-empty chk tag. Because the click handler keeps at most one, the order is
	 * only a tie-break. Other types are sent with the def_prepay_percent resource, while
	 * SALE_TYPE_1 needs a spinner value different from the empty_value resource.
	 */
	private void save() {
		String saleType1 = (String) chk1View.getTag();
		String saleType2 = (String) chk2View.getTag();
		String saleType3 = (String) chk3View.getTag();
		String saleType = null;
		if(!LesDealer.isNullOrEmpty(saleType1)){
			saleType = saleType1;
		} else if(!LesDealer.isNullOrEmpty(saleType2)){
			saleType = saleType2;
		} else if(!LesDealer.isNullOrEmpty(saleType3)){
			saleType = saleType3;
		}
		if(LesDealer.isNullOrEmpty(saleType)){
			Toast.makeText(this, getResources().getString(R.string.sale_type)+"无效！", Toast.LENGTH_SHORT).show();
			return;
		}
		String prepayPercent = getResources().getString(R.string.def_prepay_percent);
		KvObj prepayPercentObj = (KvObj) prepayPercentsView.getSelectedItem();
		if (LesConst.SALE_TYPE_1.equals(saleType)) {
			if(prepayPercentObj == null || prepayPercentObj.getValue().equals(getResources().getString(R.string.empty_value))){
				Toast.makeText(this, "支付比例无效！", Toast.LENGTH_SHORT).show();
				prepayPercentBoxView.setVisibility(View.VISIBLE);
				prepayPercentsView.requestFocus();
				return;
			} else {
				prepayPercent = prepayPercentObj.getValue();
			}
		}

		saveProduct(saleType, prepayPercent);
	}

	/**
	 * The web-service call runs on a new thread, and its result reaches the UI only through
	 * postHandler. The fields are overwritten after start so the handler forwards what was sent.
	 * The loading dialog is created here and cancelled by the handler.
	 */
	private void saveProduct(final String saleType, final String prepayPercent) {
		try {
			new Thread() {
				public void run() {
					SaveSaleTypeWS saveSaleTypeWS = new SaveSaleTypeWS();
					String res = saveSaleTypeWS.request(context, productId, saleType, prepayPercent);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					postHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		this.saleType = saleType;
		this.prepayPercent = prepayPercent;

		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}

}
