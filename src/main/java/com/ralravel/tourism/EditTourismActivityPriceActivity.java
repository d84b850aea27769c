/*
 * Edits one tourism type's price entry for a product: a unit chosen from a bottom dialog, a price
 * and a description. onCreate reads the product id, type id, optional JSON of existing prices and
 * a JSON map of unit codes to labels from the Intent. fillPrice then prefills the fields from the
 * entry for this type. saveData checks the unit code held in the unit input's tag and the price,
 * then builds a JSON object and sends it with the original price JSON on a worker thread.
 * postHandler reports the result and, on success, replaces this screen with
 * EditTourismPriceActivity.
 */
package com.ralravel.tourism;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.webservice.endpoint.tourism.SaveTourismActivityPriceWS;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *产品(属性)价格编辑
 *
 */
public class EditTourismActivityPriceActivity extends ActivityBase
{
	private String			productId;	
	private String			typeId;
	/**
	 * JSON text keyed by type id, each entry holding code, price and desc; null or empty when the
	 * Intent carries none, in which case fillPrice does nothing.
	 */
	private String			priceReplacing;
	/**
	 * JSON text mapping a unit code to the label shown in unitInpView.
	 */
	private String			units;
	public Dialog			loadingDialog;

	private final Context context = this;
	private Handler			postHandler;
	
	private RelativeLayout	backBtnBoxView;


	private Button			saveBtnView;
	/**
	 * Shows the unit label while its tag holds the unit code; saveData reads only the tag, so both
	 * are set together.
	 */
	private EditText		unitInpView;
	private TextView		addUnitBtnView;
	private EditText		priceInpView;
	private EditText		descInpView;
	private TextView		priceEditTipView;
	/**
	 * Recreated by every popupUnits call; the two click guards test it so a second dialog is not
	 * opened over one that is showing.
	 */
	private FullScreenBgDialog	editTourismUnitDialogView;

	private View.OnClickListener	activityListener	= new View.OnClickListener()
														{
															public void onClick(View v)
															{
																if(R.id.backBtnBox == v.getId())
																{
																	back();
																}
																else if(R.id.saveBtn == v.getId())
																{
																	saveData();
																}
															}
														};

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tourism_activity_price);

		Intent intent = getIntent();
		if(intent != null)
		{
			productId = intent.getStringExtra("product_id");
			typeId = intent.getStringExtra("type_id");
			priceReplacing = intent.getStringExtra("price_rep");
			units = intent.getStringExtra("units");
		}
		
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		saveBtnView = (Button) findViewById(R.id.saveBtn);
		saveBtnView.setOnClickListener(activityListener);

		unitInpView = (EditText) findViewById(R.id.unitInp);
		unitInpView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				if(editTourismUnitDialogView == null || !editTourismUnitDialogView.isShowing())
				{
					popupUnits();
				}
			}
		});
		
		addUnitBtnView = (TextView) findViewById(R.id.addUnitBtn);
		addUnitBtnView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				if(editTourismUnitDialogView == null || !editTourismUnitDialogView.isShowing())
				{
					popupUnits();
				}
			}
		});
		
		priceInpView = (EditText) findViewById(R.id.priceInp);
		
		// The type label replaces '@' in both the description hint and the tip text.
		String typeIdText = LesDealer.getTourismTypeIdText(typeId);
		
		descInpView = (EditText) findViewById(R.id.descInp);
		descInpView.setHint(descInpView.getHint().toString().replace("@", typeIdText));
		
		priceEditTipView = (TextView) findViewById(R.id.priceEditTip);
		priceEditTipView.setText(priceEditTipView.getText().toString().replace("@", typeIdText));
		
		// The tip is hidden while the description has focus and shown again when it loses focus.
		descInpView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
	        public void onFocusChange(View v, boolean hasFocus)
	        {
	            if(hasFocus){
	            	priceEditTipView.setVisibility(View.GONE);
	            }
	            else{
	            	priceEditTipView.setVisibility(View.VISIBLE);
	            }
	        }
	    });

		postHandler = new MessageHandler(){
			public void handleMessage(Message msg){
				try {

					// Cancelled before anything else so the dialog closes on every outcome.
					loadingDialog.cancel();

					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						Toast.makeText(EditTourismActivityPriceActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();

						Bundle bd = new Bundle();
						bd.putString("product_id", productId);

						Intent editTourismPriceActivity = new Intent(EditTourismActivityPriceActivity.this,EditTourismPriceActivity.class);
						editTourismPriceActivity.putExtras(bd);
						startActivity(editTourismPriceActivity);
						// finish() removes this screen, so going back from the price list does not
						// return to the filled-in form.
						finish();

					} else {

						// Non-empty ERROR_500 text gives not_saved; otherwise CONN_NOT_AVAILABLE
						// is shown.
						String errMsg = bundle.getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(EditTourismActivityPriceActivity.this, getResources().getString(R.string.not_saved), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EditTourismActivityPriceActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}

				} catch(Exception e){
					Toast.makeText(EditTourismActivityPriceActivity.this, getResources().getString(R.string.not_saved), Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// Called once the views and handler are set up, since it writes into the inputs and may
		// show the save button.
		fillPrice();
		
	}
	
	private void popupUnits()
	{
		LayoutInflater factory = LayoutInflater.from(context);
		// A fresh layout is inflated on each call, so the radio selections start from the layout's
		// own state, not from the last choice.
		View editTourismUnitView = factory.inflate(R.layout.activity_edit_tourism_unit, null);
		
		editTourismUnitDialogView = new FullScreenBgDialog(context, editTourismUnitView);
		// BOTTOM | FILL anchors the dialog to the bottom of the screen and stretches it across the
		// window.
		editTourismUnitDialogView.getWindow().setGravity(Gravity.BOTTOM | Gravity.FILL);
		
		RelativeLayout backBtnBoxView = (RelativeLayout)editTourismUnitView.findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				editTourismUnitDialogView.cancel();
			}
		});
		
		// Tapping more-options reveals the box of extra unit rows and hides the button itself.
		final LinearLayout moreOptionsBoxView = (LinearLayout)editTourismUnitView.findViewById(R.id.moreOptionsBox);
		final RelativeLayout moreOptionsBtnView = (RelativeLayout)editTourismUnitView.findViewById(R.id.moreOptionsBtn);
		moreOptionsBtnView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				moreOptionsBoxView.setVisibility(View.VISIBLE);
				moreOptionsBtnView.setVisibility(View.GONE);
			}
		});
		
		final RelativeLayout unit0RowView = (RelativeLayout)editTourismUnitView.findViewById(R.id.unit_0_Row);
		final RelativeLayout unit1RowView = (RelativeLayout)editTourismUnitView.findViewById(R.id.unit_1_Row);
		final RelativeLayout unit2RowView = (RelativeLayout)editTourismUnitView.findViewById(R.id.unit_2_Row);
		final RelativeLayout unit3RowView = (RelativeLayout)editTourismUnitView.findViewById(R.id.unit_3_Row);
		
		final RelativeLayout unit10RowView = (RelativeLayout)editTourismUnitView.findViewById(R.id.unit_1_0_Row);
		final RelativeLayout unit11RowView = (RelativeLayout)editTourismUnitView.findViewById(R.id.unit_1_1_Row);
		final RelativeLayout unit12RowView = (RelativeLayout)editTourismUnitView.findViewById(R.id.unit_1_2_Row);
		final RelativeLayout unit13RowView = (RelativeLayout)editTourismUnitView.findViewById(R.id.unit_1_3_Row);

		
		TextView finishBtnView = (TextView)editTourismUnitView.findViewById(R.id.finishBtn);
		
		View.OnClickListener unitsClickListener = new View.OnClickListener(){
			public void onClick(View v)
			{
				// The eight rows act as one radio group: tapping any row clears every row's 'chk'
				// RadioButton, then checks the tapped row's one.
				RelativeLayout[] unitsRowArrViews = {unit0RowView, unit1RowView, unit2RowView, unit3RowView,
													 unit10RowView, unit11RowView, unit12RowView, unit13RowView};
				
				if(R.id.unit_0_Row == v.getId() || R.id.unit_1_Row == v.getId() || R.id.unit_2_Row == v.getId()||
				   R.id.unit_3_Row == v.getId() || R.id.unit_1_0_Row == v.getId() || R.id.unit_1_1_Row == v.getId() ||
				   R.id.unit_1_2_Row == v.getId() || R.id.unit_1_3_Row == v.getId())
				{					
					for(int i = 0;i < unitsRowArrViews.length; i++)
					{
						RadioButton chkView = (RadioButton) unitsRowArrViews[i].findViewWithTag("chk");
						chkView.setChecked(false);
					}
					
					RadioButton chkView = (RadioButton) v.findViewWithTag("chk");
					chkView.setChecked(true);
				}
				else if(R.id.finishBtn == v.getId())
				{
					
					// Finish scans all eight rows and keeps the label (child tagged 'text') and
					// code (the row's own tag) of the last checked row in array order. For
					// example, if only unit_1_2_Row is checked, its label goes into unitInpView
					// and its tag becomes the code that saveData sends.
					RelativeLayout chkBoxView;
					TextView chkTextView;
					RadioButton chkView;
					
					boolean chked = false;
					
					String chkedText = null;
					String chkedValue = null;
					
					for(int i = 0;i < unitsRowArrViews.length; i++)
					{
						chkBoxView = unitsRowArrViews[i];
						chkTextView = (TextView)chkBoxView.findViewWithTag("text");
						chkView = (RadioButton) chkBoxView.findViewWithTag("chk");
						
						if(chkView.isChecked())
						{
							chkedText = (String)chkTextView.getText();
							chkedValue = (String)chkBoxView.getTag();
							chked = true;
						}
					}
					
					// With nothing checked the dialog stays open so a unit can still be chosen.
					if(!chked)
					{
						Toast.makeText(EditTourismActivityPriceActivity.this, "请填写单位", Toast.LENGTH_SHORT).show();
						return;
					}
					
					unitInpView.setText(chkedText);
					unitInpView.setTag(chkedValue);
					
					// Picking a unit is enough to show the save button; the price is checked only
					// in saveData.
					saveBtnView.setVisibility(View.VISIBLE);
					
					editTourismUnitDialogView.cancel();
				}
			}
		};
		
		unit0RowView.setOnClickListener(unitsClickListener);
		unit1RowView.setOnClickListener(unitsClickListener);
		unit2RowView.setOnClickListener(unitsClickListener);
		unit3RowView.setOnClickListener(unitsClickListener);
		
		unit10RowView.setOnClickListener(unitsClickListener);
		unit11RowView.setOnClickListener(unitsClickListener);
		unit12RowView.setOnClickListener(unitsClickListener);
		unit13RowView.setOnClickListener(unitsClickListener);
		
		finishBtnView.setOnClickListener(unitsClickListener);
		
		editTourismUnitDialogView.show();
	}
	
	private void fillPrice()
	{
		if(!LesDealer.isNullOrEmpty(priceReplacing))
		{
			try
			{
				// Both strings must parse as JSON. Any JSONException, including a missing typeId
				// entry or key, shows DATA_UNLOADED and leaves the inputs unchanged, since every
				// read comes before the first setText.
				JSONObject unitsObject = new JSONObject(units);
				
				JSONObject priceReplacingObj = (JSONObject)(new JSONObject(priceReplacing)).get(typeId);
				String code = priceReplacingObj.getString("code");
				
				// The displayed label is the mapped value when units has the code, e.g. units
				// {'c1':'label'} with code c1 shows label; an unmapped code is shown as is. The
				// tag always keeps the raw code.
				if(unitsObject.has(code))
				{
					code = unitsObject.getString(code);
				}
				
				String price = priceReplacingObj.getString("price");
				String desc = priceReplacingObj.getString("desc");
				
				// The stored price goes through calculate2, the same formatting saveData applies
				// before sending.
				priceInpView.setText(LesDealer.calculate2(LesDealer.toDoubleValue(price)));
				unitInpView.setText(code);
				unitInpView.setTag(priceReplacingObj.getString("code"));
				descInpView.setText(desc);
				
				saveBtnView.setVisibility(View.VISIBLE);
			}
			catch(JSONException e)
			{
				Toast.makeText(this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void saveData()
	{
		// The code comes from the tag set by the unit dialog or fillPrice, so only a unit picked
		// there or prefilled passes this check.
		String unitCode = (String)unitInpView.getTag();
		if(LesDealer.isNullOrEmpty(unitCode))
		{
			Toast.makeText(this, "请填写单位", Toast.LENGTH_SHORT).show();
			unitInpView.requestFocus();
			
			return;
		}
		
		String priceRaw = priceInpView.getText().toString();
		// Rejected when empty or when isPositiveNumber fails, with focus moved to the price input;
		// only then is the text formatted.
		if(LesDealer.isNullOrEmpty(priceRaw) || !LesDealer.isPositiveNumber(priceRaw))
		{
			Toast.makeText(this, "价格无效", Toast.LENGTH_SHORT).show();
			priceInpView.requestFocus();
			
			return;
		}
		
		final String price = LesDealer.calculate2(LesDealer.toDoubleValue(priceRaw));
		final String desc = descInpView.getText().toString().trim();
		
		try{
			
			JSONObject priceObj = new JSONObject();
			priceObj.put("type_id", typeId);
			priceObj.put("code", unitCode);
			priceObj.put("price", price);
			priceObj.put("desc", desc);
			
			// Serialized on the UI thread. The worker thread sends it together with the unchanged
			// priceReplacing string, which is null when the Intent had no price_rep extra.
			final String priceInfoSet = priceObj.toString();
			
			new Thread() {
				public void run() 
				{			
					SaveTourismActivityPriceWS saveTourismActivityPriceWS = new SaveTourismActivityPriceWS();
					String res = saveTourismActivityPriceWS.request(context, productId, priceInfoSet, priceReplacing);

					Message msg = new Message();
					MsgWrapper.wrap(res,msg);
					
					postHandler.sendMessage(msg);
				}
			}.start();
		}catch(Exception ex){
			// Failures while building the JSON or starting the thread are only printed.
			ex.printStackTrace();
		}
		
		// postHandler cancels this dialog when the result arrives.
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}

}
