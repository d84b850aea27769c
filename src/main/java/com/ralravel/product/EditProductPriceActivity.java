/*
 * Lets the user edit one product's price and price unit, prefilled from an intent extra and saved
 * through a web service. Typing in the price field shows or hides the save button and unit row,
 * and the unit field opens a picker dialog that is built once, from a unit list fetched on a
 * worker thread and delivered to unitsHandler. Choosing the "others" unit turns the field into
 * free text. The unit field's tag holds the chosen unit code, which the picker, the focus listener
 * and save() all share. Saving validates the input, posts it from a worker thread and hands the
 * result to postHandler, which dismisses the loading dialog and opens the completion screen on
 * success.
 */
package com.ralravel.product;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.ralravel.box.CommonDialog;
import com.ralravel.webservice.endpoint.product.ListPriceUnitsWS;
import com.ralravel.webservice.endpoint.product.SaveProductPriceWS;

public class EditProductPriceActivity extends ActivityBase
{
	/**
	 * Activity reference that the anonymous listeners, handlers and worker threads below can use
	 * as a Context.
	 */
	private final Context context = this;

	private RelativeLayout backBtnBoxView;
	private Button saveBtnView;
	private EditText priceInpView;
	private LinearLayout unitRowView;
	private EditText unitInpView;
	private CommonDialog unitsPickerDialogView;
	private TextView priceEditTipView;
	private ImageView editTipView;

	private String typeId;
	private String productId;
	private String price;

	private Handler unitsHandler;
	private Handler postHandler;

	public Dialog loadingDialog;

	/**
	 * One listener handles the back button, the save button, the edit tip and every picker option
	 * row, and tells them apart by view id.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (R.id.backBtnBox == v.getId())
			{
				back();
			}
			else if (R.id.saveBtn == v.getId())
			{
				save();
			}
			else if (R.id.optItem == v.getId())
			{
				// Each option row carries its unit code as a tag, set in unitsHandler, so the code
				// moves to the unit field's tag where save() reads it.
				String unitCode = (String) v.getTag();
				unitInpView.setTag(unitCode);

				TextView optTxtView = (TextView) v.findViewById(R.id.optTxt);
				String unitName = (String) optTxtView.getText();

				// For "others" the text is cleared and the field focused so the user types a unit
				// name; the tag stays "others", so the click listener stops opening the picker.
				if (LesConst.UNIT_CODE_OTHERS.equals(unitCode))
				{
					unitInpView.setHint(getResources().getString(R.string.write_price_unit));
					unitInpView.setText("");
					unitInpView.requestFocus();
				}
				else
					unitInpView.setText(unitName);

				unitsPickerDialogView.cancel();
			}
			else if (R.id.closeBtn == v.getId())
			{
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_product_price);

		// The price extra is an encoded value, name and code string that fillPrice() splits; any
		// extra may be null.
		Intent intent = getIntent();
		if (intent != null)
		{
			typeId = intent.getStringExtra("type_id");
			productId = intent.getStringExtra("product_id");
			price = intent.getStringExtra("price");
		}

		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		
		saveBtnView = (Button) findViewById(R.id.saveBtn);
		saveBtnView.setOnClickListener(activityListener);
		
		priceInpView = (EditText) findViewById(R.id.priceInp);
		unitRowView = (LinearLayout) findViewById(R.id.unitRow);
		unitInpView = (EditText) findViewById(R.id.unitInp);

		priceInpView.addTextChangedListener(new TextWatcher()
		{
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			// Runs on every edit: the save button and unit row stay hidden until the trimmed text
			// is non-empty and passes LesDealer.isPositiveNumber.
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String price = priceInpView.getText().toString().trim();
				if (LesDealer.isNullOrEmpty(price) || !LesDealer.isPositiveNumber(price))
				{
					saveBtnView.setVisibility(View.GONE);
					unitRowView.setVisibility(View.GONE);
				}
				else
				{
					saveBtnView.setVisibility(View.VISIBLE);
					unitRowView.setVisibility(View.VISIBLE);
				}
			}

			public void afterTextChanged(Editable s)
			{
			}
		});
		// Outside free-text mode, the first click fetches units off the UI thread and builds the
		// dialog; later clicks reuse the dialog already built.
		unitInpView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String unitCode = (String) v.getTag();
				if (!LesConst.UNIT_CODE_OTHERS.equals(unitCode))
				{
					if (null == unitsPickerDialogView)
					{
						new Thread()
						{
							public void run()
							{
								pullPriceUnits();
							}
						}.start();
					}
					else
						unitsPickerDialogView.show();
				}
			}
		});
		// In "others" mode, losing focus with an empty name clears the tag so the picker works
		// again, and gaining focus closes any open picker; otherwise focus gain opens the picker
		// and focus loss closes it.
		unitInpView.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				String unitCode = (String) v.getTag();
				String unitName = unitInpView.getText().toString().trim();
				if (LesConst.UNIT_CODE_OTHERS.equals(unitCode) && !hasFocus)
				{
					if (LesDealer.isNullOrEmpty(unitName))
						unitInpView.setTag("");
				}
				else if (LesConst.UNIT_CODE_OTHERS.equals(unitCode))
				{
					// 写
					if (null != unitsPickerDialogView)
						unitsPickerDialogView.cancel();
				}
				else
				{
					// 拾
					if (hasFocus)
					{
						if (null == unitsPickerDialogView)
						{
							new Thread()
							{
								public void run()
								{
									pullPriceUnits();
								}
							}.start();
						}
						else
							unitsPickerDialogView.show();
					}
					else if (null != unitsPickerDialogView)
					{
						unitsPickerDialogView.cancel();
					}
				}
			}
		});
		
		priceEditTipView = (TextView) findViewById(R.id.priceEditTip);
		// Replaces the "@" placeholder in the tip text with the text LesDealer gives for typeId.
		priceEditTipView.setText(priceEditTipView.getText().toString().replace("@", LesDealer.getProductTypeIdText((typeId))));
		
		editTipView = (ImageView) findViewById(R.id.editTip);
		editTipView.setOnClickListener(activityListener);

		// Setting the prefilled price fires the TextWatcher, so a valid stored price shows the
		// save button and unit row at once.
		fillPrice();

		// unitsHandler
		unitsHandler = new MessageHandler()
		{
			// The units payload is a list of entries split by OBJECT_SP, each a UTF-8 encoded
			// display name and a unit code joined by VALUE_SP.
			public void handleMessage(Message msg)
			{
				try
				{
					int res = msg.what;
					if (res == LesConst.YES)
					{
						Bundle bundle = msg.getData();
						String units = bundle.getString("units");
						if (!LesDealer.isNullOrEmpty(units))
						{
							LayoutInflater factory = LayoutInflater.from(context);
							View unitsPickerBoxView = factory.inflate(R.layout.price_units_box, null);
							LinearLayout unitsPickerView = (LinearLayout) unitsPickerBoxView.findViewById(R.id.rowsBox);
							// Assigning the field here makes later clicks and focus changes show
							// this dialog instead of fetching again.
							unitsPickerDialogView = new CommonDialog(context, unitsPickerBoxView);

							Button closeBtnView = (Button) unitsPickerBoxView.findViewById(R.id.closeBtn);
							closeBtnView.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									unitsPickerDialogView.cancel();
								}
							});

							String[] unitsArr = units.split(LesConst.OBJECT_SP);
							for (int i = 0; i < unitsArr.length; i++)
							{
								// An entry without a VALUE_SP part makes kv[1] throw, and the
								// catch below shows the data_unloaded toast.
								String[] kv = unitsArr[i].split(LesConst.VALUE_SP);

								String key = LesDealer.decodeUTF8(kv[0]);
								String value = kv[1];

								LinearLayout optsItemView = (LinearLayout) factory.inflate(R.layout.opts_item, null);
								optsItemView.setOnClickListener(activityListener);
								optsItemView.setTag(value);
								((TextView) optsItemView.findViewById(R.id.optTxt)).setText(key);
								// Inserting at index i keeps the rows in the order the server
								// sent.
								unitsPickerView.addView(optsItemView, i);
							}
							unitsPickerDialogView.show();
						}
						else
						{
							Toast.makeText(EditProductPriceActivity.this, getResources().getString(R.string.data_unloaded),
									Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						// A message stored under ERROR_500 marks a server-side failure; with none,
						// the failure is reported as no connection.
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg))
						{
							Toast.makeText(EditProductPriceActivity.this, getResources().getString(R.string.data_unloaded),
									Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(EditProductPriceActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
				}
				catch (Exception e)
				{
					Toast.makeText(EditProductPriceActivity.this, getResources().getString(R.string.data_unloaded), Toast.LENGTH_SHORT).show();
				}
			}
		};

		// postHandler
		postHandler = new MessageHandler()
		{
			public void handleMessage(Message msg)
			{
				// The loading dialog is dismissed before anything else, so it closes on success,
				// on failure and on an exception.
				if (null != loadingDialog)
					loadingDialog.dismiss();
				try
				{
					int res = msg.what;
					if (res == LesConst.YES)
					{
						Toast.makeText(EditProductPriceActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
						
						// Only the product id goes on to the completion screen; this activity is
						// left on the back stack.
						Bundle extras = new Bundle();
						extras.putString("product_id", productId);
						Intent completeProductActivity = new Intent(EditProductPriceActivity.this, CompleteProductActivity.class);
						completeProductActivity.putExtras(extras);

						startActivity(completeProductActivity);
					}
					else
					{
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg))
						{
							Toast.makeText(EditProductPriceActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT)
									.show();
						}
						else
						{
							Toast.makeText(EditProductPriceActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
				}
				catch (Exception e)
				{
					Toast.makeText(EditProductPriceActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * FILL PRICE
	 */
	private void fillPrice()
	{
		if (!LesDealer.isNullOrEmpty(price))
		{
			try
			{
				// Expects at least three parts: price, encoded unit name and encoded unit code.
				// With fewer parts the price is shown, then the missing index throws and the toast
				// asks for re-entry.
				String[] priceArr = price.split(LesConst.VALUE_SP);

				// This local shadows the price field, which keeps the whole encoded string.
				String price = priceArr[0];
				priceInpView.setText(price);

				String unitName = LesDealer.decodeUTF8(priceArr[1]);
				unitInpView.setText(unitName);

				String unitCode = LesDealer.decodeUTF8(priceArr[2]);
				unitInpView.setTag(unitCode);
			}
			catch (Exception e)
			{
				Toast.makeText(this, "价格信息无效，请重新填写！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * UNITS
	 */
	private void pullPriceUnits()
	{
		// Runs on a worker thread. On an exception the trace is only printed, no message reaches
		// unitsHandler, and no picker appears.
		try
		{
			ListPriceUnitsWS listPriceUnitsWS = new ListPriceUnitsWS();
			String res = listPriceUnitsWS.request(context, 0, LesConst.TOP_100);

			Message msg = new Message();
			// MsgWrapper turns the raw response into the what code and data bundle that
			// unitsHandler reads.
			MsgWrapper.wrap(res, msg);
			unitsHandler.sendMessage(msg);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * SAVE
	 */
	private void save()
	{
		// Checks the price first, then the unit name, and focuses the first field that fails.
		final String price = priceInpView.getText().toString().trim();
		String unitName = unitInpView.getText().toString().trim();
		Object unitTag = unitInpView.getTag();
		// The tag is null until a unit is picked or prefilled, so it is read as an empty code.
		String unitCode = unitTag == null ? "" : unitTag.toString();

		if (LesDealer.isNullOrEmpty(price) || !LesDealer.isPositiveNumber(price))
		{
			Toast.makeText(this, getResources().getString(R.string.number_needed), Toast.LENGTH_SHORT).show();
			priceInpView.requestFocus(); // PRICE
		}
		else if (LesDealer.isNullOrEmpty(unitName))
		{
			Toast.makeText(this, getResources().getString(R.string.unit_needed), Toast.LENGTH_SHORT).show();
			unitInpView.requestFocus(); // UNIT
		}
		else
		{
			// Free-text units send the typed name, while picked units send their code; for
			// example, a row tagged with code "kg" sends "kg" whatever name it shows.
			final String unitToSave = (LesConst.UNIT_CODE_OTHERS.equals(unitCode)) ? unitName : unitCode;
			try
			{
				// The request runs off the UI thread and its result comes back through
				// postHandler.
				new Thread()
				{
					public void run()
					{
						// SAVE
						SaveProductPriceWS saveProductPriceWS = new SaveProductPriceWS();
						String res = saveProductPriceWS.request(context, productId, price, unitToSave);

						Message msg = new Message();
						MsgWrapper.wrap(res, msg);
						postHandler.sendMessage(msg);
					}
				}.start();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			// LOADING
			loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
			loadingDialog.show();
		}
	}
}
