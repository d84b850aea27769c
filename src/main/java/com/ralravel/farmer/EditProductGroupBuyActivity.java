/*
 * Lets a user edit the group-buy settings of one product, identified by the product_id intent
 * extra: minimum group size, price, delivery fee, a reason, a list of privileges, a list of date
 * ranges and a note. onCreate wires the views, then starts PullThread, which fetches the current
 * settings through ManageProductGroupBuyWS off the UI thread and posts them to respHandler, whose
 * showSpecialInfo fills the form. Each privilege and date range is kept twice, and the two copies
 * must stay in step: as a row view in privilegesBox or timesBox, and as a key in the ordered maps
 * privilegesList or timesList, which save() reads. save() validates the form and sends it through
 * SaveProductGroupBuyWS on a worker thread, and postHandler reports the outcome and opens
 * CompleteProductActivity on success.
 */
package com.ralravel.farmer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.KvObj;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.product.CompleteProductActivity;
import com.ralravel.util.DateFormatter;
import com.ralravel.webservice.endpoint.product.groupbuy.ManageProductGroupBuyWS;
import com.ralravel.webservice.endpoint.product.groupbuy.SaveProductGroupBuyWS;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View references are looked up once in onCreate, while the two popup dialogs are created only on
 * first use and then kept.
 */
public class EditProductGroupBuyActivity extends ActivityBase 
{
	/**
	 * The activity itself as a Context, captured so anonymous listeners and worker threads can
	 * inflate views and call the web services without qualifying this.
	 */
	private final Context context = EditProductGroupBuyActivity.this;
	private RelativeLayout backBtnBoxView;
	private Button saveBtnView;
	private TextView quantityMinusView;
	private EditText quantityView;
	private TextView quantityPlusView;
	private EditText priceInpView;
	private EditText delFeeInpView;
	private Spinner groupBuyReasonInpView;
	/**
	 * Reason labels in spinner order; showSpecialInfo matches a loaded reason against this array
	 * by exact string equality to pick the spinner position.
	 */
	public String[] groupBuyReasonArr = null;
	/**
	 * Privilege type labels; the index of each label is also the numeric type prefix that the
	 * add-privilege dialog writes into each privilege string, so reordering this array changes the
	 * encoding.
	 */
	public String[] groupBuyPrivilegeArr = null;
	private LinearLayout privilegesBoxView;
	private LinearLayout addPrivilegeBoxView;
	private LinearLayout timesBoxView;
	private LinearLayout addTimeBoxView;
	private EditText groupBuyNoteView;
	/**
	 * Read from the launching intent; it stays null when there is no intent or extra, and it is
	 * passed as-is to both web services.
	 */
	private String productId;
	
	/**
	 * respHandler receives the single result of the initial fetch; postHandler receives the result
	 * of each save thread.
	 */
	private Handler respHandler;
	private Handler postHandler;
	/**
	 * Created and shown by save() after the worker thread starts; postHandler cancels it when the
	 * save result arrives.
	 */
	public Dialog loadingDialog;
	/**
	 * Each dialog is built on the first tap of its add box and reused afterwards, so typed values
	 * and picker positions persist between openings.
	 */
	private FullScreenDialog addPrivilegeDialogView;
	private FullScreenDialog addTimeBoxDialogView;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_product_group_buy);
		
		// The product id has to be read before PullThread starts, because pullData sends it to the
		// server.
		Intent intent = getIntent();
		if (intent != null) 
		{
			this.productId = intent.getStringExtra("product_id");
		}
		
		this.backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		this.backBtnBoxView.setOnClickListener(this.activityListener);
		
		this.saveBtnView = (Button) findViewById(R.id.saveBtn);
		this.saveBtnView.setOnClickListener(this.activityListener);
		
		// The steppers change quantityView by one through activityListener; typed text is also
		// accepted and is only validated in save().
		this.quantityMinusView = (TextView) findViewById(R.id.quantityMinus);
		this.quantityMinusView.setOnClickListener(this.activityListener);
		
		this.quantityView = (EditText) findViewById(R.id.quantity);
		
		this.quantityPlusView = (TextView) findViewById(R.id.quantityPlus);
		this.quantityPlusView.setOnClickListener(this.activityListener);
		
		this.priceInpView = (EditText) findViewById(R.id.priceInp);
		
		// Save button visibility follows the price field: the button shows only while the trimmed
		// text passes isPositiveNumber, and empty text hides it.
		this.priceInpView.addTextChangedListener
		(
			new TextWatcher() 
			{
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) 
				{
					String price = priceInpView.getText().toString().trim();
					if (LesDealer.isNullOrEmpty(price) || !LesDealer.isPositiveNumber(price)) 
					{
						saveBtnView.setVisibility(View.GONE);
					} 
					else
					{
						saveBtnView.setVisibility(View.VISIBLE);
					}
					
				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			}
		);
		
		this.delFeeInpView = (EditText) findViewById(R.id.delFeeInp);
		
		this.groupBuyReasonInpView = (Spinner) findViewById(R.id.groupBuyReasonInp);
		
		// Each label serves as both key and value of its KvObj, so save() sends the visible label
		// itself as the reason.
		String[] groupBuyReasonArr = new String[]
		{
			"促销", "滞销", "其他"
		};
		this.groupBuyReasonArr = groupBuyReasonArr;
		// Options are wrapped as KvObj so that save() can read the selected value back through
		// getSelectedItem().
		KvObj[] groupBuyReasonOptsData = new KvObj[groupBuyReasonArr.length];
		for (int i = 0; i < groupBuyReasonArr.length; i ++) 
		{
			KvObj kv = new KvObj(groupBuyReasonArr[i], groupBuyReasonArr[i]);
			groupBuyReasonOptsData[i] = kv;
		}
		// spinner_item styles the closed spinner, and the platform dropdown layout styles the open
		// list.
		ArrayAdapter<KvObj> adapter = new ArrayAdapter<KvObj>(this,
				R.layout.spinner_item, groupBuyReasonOptsData);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.groupBuyReasonInpView.setAdapter(adapter);
		// Defaults to the first reason; showSpecialInfo overrides this only when the loaded reason
		// matches one of the labels.
		this.groupBuyReasonInpView.setSelection(0);
		
		// The order must match the four value boxes in the privilege popup: position 0 uses one
		// value, and positions 1 to 3 use two.
		String[] groupBuyPrivilegeArr = new String[]
		{
			"包邮", "满减", 
			"折扣", "赠送"
		};
		this.groupBuyPrivilegeArr = groupBuyPrivilegeArr;
		
		this.privilegesBoxView = (LinearLayout) findViewById(R.id.privilegesBox);
		this.addPrivilegeBoxView = (LinearLayout) findViewById(R.id.addPrivilegeBox);
		this.addPrivilegeBoxView.setOnClickListener(this.activityListener);
		
		this.timesBoxView = (LinearLayout) findViewById(R.id.timesBox);
		this.addTimeBoxView = (LinearLayout) findViewById(R.id.addTimeBox);
		this.addTimeBoxView.setOnClickListener(this.activityListener);
		this.groupBuyNoteView = (EditText) findViewById(R.id.groupBuyNote);
		
		// Handles the fetch result. On success the form is filled. Otherwise the toast uses the
		// 404 text if present, then the 500 text, then a generic connection message. Any exception
		// while filling the form, such as a record with too few fields, ends in the
		// data-not-loaded toast.
		this.respHandler = new MessageHandler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				try
				{
					int res = msg.what;
		            Bundle bundle = msg.getData();
		            if (res == LesConst.YES) 
		            {
		            	showSpecialInfo(bundle);
		            }
		            else
		            {
		            	String errMsg404 = msg.getData().getString(LesConst.ERROR_404);
		            	if (!LesDealer.isNullOrEmpty(errMsg404)) 
		            	{
		            		Toast.makeText(EditProductGroupBuyActivity.this, errMsg404, Toast.LENGTH_SHORT).show();
		            	}
		            	else
		            	{
		            		String errMsg500 = msg.getData().getString(LesConst.ERROR_500);
		            		if (!LesDealer.isNullOrEmpty(errMsg500)) 
		            		{
		            			Toast.makeText(EditProductGroupBuyActivity.this, errMsg500, Toast.LENGTH_SHORT).show();
		            		}
		            		else
		            		{
		            			Toast.makeText(EditProductGroupBuyActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
		            		}
		            	}
		            }
				}
				catch(Exception ex)
				{
					 Toast.makeText(EditProductGroupBuyActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// Handles a save result. On success it toasts and opens CompleteProductActivity for the
		// same product id, without finishing this activity. On failure, a present 500 text
		// produces the generic saving-failed string rather than showing the server text.
		this.postHandler = new MessageHandler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				try
				{
					// Cancelled before the result is inspected, so the dialog closes on success
					// and failure alike.
					loadingDialog.cancel();
					int res = msg.what;
		            if (res == LesConst.YES) 
		            {
		            	Toast.makeText(EditProductGroupBuyActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
		            	
		            	// The product id is passed on so the next screen works on the same
		            	// product.
		            	Bundle extras = new Bundle();
		            	extras.putString("product_id", productId);
		            	
		            	Intent completeProductActivity = new Intent(EditProductGroupBuyActivity.this, CompleteProductActivity.class);
		            	completeProductActivity.putExtras(extras);
		            	
		            	startActivity(completeProductActivity);
		            }
		            else
		            {
		            	String errMsg = msg.getData().getString(LesConst.ERROR_500);
		                if (!LesDealer.isNullOrEmpty(errMsg)) 
		                {
		                	Toast.makeText(EditProductGroupBuyActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
		                }
		                else
		                {
		                	Toast.makeText(EditProductGroupBuyActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
		                }
		            }
				}
				catch(Exception ex)
				{
					 Toast.makeText(EditProductGroupBuyActivity.this, 
							 getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// Fetching starts only after both handlers exist, because PullThread posts to respHandler.
		new PullThread().start();
	}

	/**
	 * Runs on PullThread, not the UI thread. MsgWrapper fills msg from the raw response; if the
	 * request throws, the trace is printed and msg is still sent as it was created.
	 */
	private void pullData(Message msg)
	{
		try 
		{
			ManageProductGroupBuyWS showProductGroupBuyWS = new ManageProductGroupBuyWS();
			String res = showProductGroupBuyWS.request(this.context, this.productId);
			
			MsgWrapper.wrap(res, msg);
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Parses the 'item' record, split on LesConst.VALUE_SP into positional fields: 1 is the
	 * encoded JSON constraints, 2 the reason, 3 the price, 4 the delivery fee, 5 the date ranges
	 * and 6 the encoded note; field 0 is not read. A missing or empty item leaves the form
	 * untouched. A record with fewer than seven fields makes an index throw; respHandler turns
	 * this into a toast, and the fields before it stay filled.
	 */
	private void showSpecialInfo(Bundle bundle)
	{
		String itemInfo = bundle.getString("item");
		if (!LesDealer.isNullOrEmpty(itemInfo))
		{
			// For example, a record with seven fields gives indexes 0 to 6; fields 1 and 6 go
			// through decodeUTF8, and the other fields are only trimmed.
			String[] itemInfoArr = itemInfo.split(LesConst.VALUE_SP);
			
			String specialConstraints = LesDealer.decodeUTF8(itemInfoArr[1]).trim();
			if (!LesDealer.isNullOrEmpty(specialConstraints))
			{
				try
				{
					JSONObject proSpecialConstraints = new JSONObject(specialConstraints);
					// SCMG holds the minimum group size and SCP the joined privilege strings,
					// which are the same keys save() writes.
					if (proSpecialConstraints.has("SCMG"))
					{
						String minGroups = proSpecialConstraints.getString("SCMG");
						this.quantityView.setText(minGroups);
					}
					
					if (proSpecialConstraints.has("SCP"))
					{
						String privilegeSet = proSpecialConstraints.getString("SCP");
						if (!LesDealer.isNullOrEmpty(privilegeSet))
						{
							// Each entry is rebuilt into a row and a privilegesList key exactly as
							// the add dialog would create it, so loaded and newly added privileges
							// are saved the same way.
							String[] privilegeArr = privilegeSet.split(LesConst.OBJECT_SP);
							for (String privilege : privilegeArr)
							{
								// each privilege is "type:value" or "type:value-value"
								String[] privilegeInfoArr = privilege.split(":");
								// Example: '1:100-10' gives type 1 and the values '100' and '10',
								// and '0:99' gives type 0 and the single value '99'. An entry
								// without ':' makes index 1 throw, which passes the JSONException
								// catch and reaches respHandler.
								int privilegeType = LesDealer.toIntValue(privilegeInfoArr[0]);
								
								String privilegeValues = privilegeInfoArr[1];
								String[] privilegeValueInfoArr = privilegeValues.split("-");
								// The delivery-fee-free type is accepted with any number of dash
								// parts. Every other type is shown only when exactly two
								// dash-separated values exist; other entries are skipped and get
								// neither a row nor a map entry.
								if (privilegeType == LesConst.SPECIAL_CONSTRAINT_DELIVER_FEE_FREE_AMOUNT || privilegeValueInfoArr.length == 2)
								{
									String privilegeText = "";
									
									if (privilegeType == LesConst.SPECIAL_CONSTRAINT_DELIVER_FEE_FREE_AMOUNT) 
									{
										privilegeText = LesDealer.getDeliverFeeFreeText(privilegeValues);
									}
									else if (privilegeType == LesConst.SPECIAL_CONSTRAINT_MONEY_RETURN_AMOUNT) 
									{
										privilegeText = LesDealer.getMoneyReturnText(privilegeValueInfoArr[0], privilegeValueInfoArr[1]);
									}
									else if (privilegeType == LesConst.SPECIAL_CONSTRAINT_DISCOUNT_AMOUNT) 
									{
										privilegeText = LesDealer.getDiscountText(privilegeValueInfoArr[0], privilegeValueInfoArr[1]);
									}
									else if (privilegeType == LesConst.SPECIAL_CONSTRAINT_BUY_WITH_GIFT)
									{
										privilegeText = LesDealer.getBuyWithGiftText(privilegeValueInfoArr[0], privilegeValueInfoArr[1]);
									}
									
									// Here the row label comes from getSpecialConstraintTitle,
									// whereas the add dialog uses the spinner label.
									String newPrivilegeTextRow = 
											LesDealer.getSpecialConstraintTitle(privilegeType) + "：" + privilegeText; 
									
									// The raw entry string is used as the map key and as the view
									// tag; the remove handler relies on this to find both the row
									// and the key.
									EditProductGroupBuyActivity.this.privilegesList.put(privilege, privilege);
									
									LayoutInflater factory = LayoutInflater.from(context);
									View linkBoxView = factory.inflate(R.layout.text_item_row_h_45, null);
									linkBoxView.setTag(privilege);
									TextView linkValueView = (TextView) linkBoxView.findViewById(R.id.linkValue);
									linkValueView.setText(newPrivilegeTextRow);
									
									RelativeLayout removeItemBoxView = (RelativeLayout) linkBoxView.findViewById(R.id.removeItemBox);
									removeItemBoxView.setTag(privilege);
									removeItemBoxView.setVisibility(View.VISIBLE);
									// Removes the first privilegesBox child whose tag equals the
									// clicked entry, then removes the map key; if no child
									// matches, only the key is removed.
									removeItemBoxView.setOnClickListener(new OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											String privilege = (String) v.getTag();
											
											int removingIndex = -1;
											int privilegeCount = EditProductGroupBuyActivity.this.privilegesBoxView.getChildCount();
											for (int i = 0; i < privilegeCount; i ++) 
											{
												View privilegeView = EditProductGroupBuyActivity.this.privilegesBoxView.getChildAt(i);
												if (privilege.equals(privilegeView.getTag())) 
												{
													removingIndex = i;
													break;
												}
											}
									        if (removingIndex >= 0) 
									        {
									        	EditProductGroupBuyActivity.this.privilegesBoxView.removeViewAt(removingIndex);
									        }
									        
									        EditProductGroupBuyActivity.this.privilegesList.remove(privilege);
										}	
									});
									
									this.privilegesBoxView.addView(linkBoxView);
								}
							}
						}
					}
				}
				catch(JSONException ex)
				{
					Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			String specialReason = itemInfoArr[2].trim();
			if (!LesDealer.isNullOrEmpty(specialReason))
			{
				// The loop does not stop at a match, but the labels are distinct, so at most one
				// index is picked; an unknown reason keeps the default first selection.
				int pickedIndex = -1;
				for (int i = 0; i < this.groupBuyReasonArr.length; i ++)
				{
					String reason = this.groupBuyReasonArr[i];
					if (reason.equals(specialReason)) 
					{
						pickedIndex = i;
					}
				}
				if (pickedIndex >= 0) 
				{
					this.groupBuyReasonInpView.setSelection(pickedIndex);
				}
			}
			
			// Setting the price text fires the price watcher, so the save button appears when the
			// loaded price is positive.
			String specialPrices = itemInfoArr[3].trim();
			if (!LesDealer.isNullOrEmpty(specialPrices)) 
			{
				this.priceInpView.setText(specialPrices);
			}
			
			// The fee field is written only when the loaded value is non-empty.
			String deliverFees = itemInfoArr[4].trim();
			if (!LesDealer.isNullOrEmpty(deliverFees)) 
			{
				this.delFeeInpView.setText(deliverFees);
			}
			
			// Date ranges are joined with LesConst.OBJECT_SP, the same separator save() uses; each
			// range becomes a row and a timesList key.
			String specialTime = itemInfoArr[5].trim();
			if (!LesDealer.isNullOrEmpty(specialTime)) 
			{
				String[] timeArr = specialTime.split(LesConst.OBJECT_SP);
				LayoutInflater factory = LayoutInflater.from(this.context);
				for (String time : timeArr)
				{
					View linkBoxView = factory.inflate(R.layout.text_item_row_h_45, null);
					linkBoxView.setTag(time);
					TextView linkValueView = (TextView) linkBoxView.findViewById(R.id.linkValue);
					linkValueView.setText(time);
					
					RelativeLayout removeItemBoxView = (RelativeLayout) linkBoxView.findViewById(R.id.removeItemBox);
					removeItemBoxView.setTag(time);
					removeItemBoxView.setVisibility(View.VISIBLE);
					removeItemBoxView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							String time = (String) v.getTag();
							
							int removingIndex = -1;
							int timeCount = EditProductGroupBuyActivity.this.timesBoxView.getChildCount();
							for (int i = 0; i < timeCount; i ++) 
							{
								View timeView = EditProductGroupBuyActivity.this.timesBoxView.getChildAt(i);
								if (time.equals(timeView.getTag())) 
								{
									removingIndex = i;
									break;
								}
							}
					        if (removingIndex >= 0) 
					        {
					        	EditProductGroupBuyActivity.this.timesBoxView.removeViewAt(removingIndex);
					        }
					        
					        EditProductGroupBuyActivity.this.timesList.remove(time);
						}	
					});
					
					this.timesBoxView.addView(linkBoxView);
					
					this.timesList.put(time, time);
				}
			}
			
			// The note is decoded like the constraints field and is set even when empty, which
			// replaces any text already in the field.
			String specialNote = LesDealer.decodeUTF8(itemInfoArr[6]).trim();
			this.groupBuyNoteView.setText(specialNote);
		}
	}
	
	/**
	 * Each run posts exactly one message to respHandler, after pullData returns.
	 */
	class PullThread extends Thread 
	{
		@Override
		public void run() 
		{
			// A fresh Message is handed to pullData, so the handler receives whatever MsgWrapper
			// wrote into it.
			Message msg = new Message();
			EditProductGroupBuyActivity.this.pullData(msg);
			EditProductGroupBuyActivity.this.respHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Insertion-ordered maps, so save() sends entries in the order they were added. The key and
	 * value are the same string, and putting an equal string again keeps a single key.
	 */
	private Map<String, String> privilegesList = new LinkedHashMap<String, String>();
	private Map<String, String> timesList = new LinkedHashMap<String, String>();
	
	/**
	 * Checks the fields in a fixed order and stops at the first failure with a toast. The minimum
	 * group size must be a non-zero integer, the price a positive non-zero number and the delivery
	 * fee an integer. A reason must be selected and non-empty, and the note may have at most 500
	 * characters. Only then is the request built, so an invalid form never starts a thread.
	 */
	private void save() throws JSONException
	{
		String minGroupNum = this.quantityView.getText().toString().trim();
		if (minGroupNum.equals("")) 
		{
			Toast.makeText(this, "请输入最少拼团人数", Toast.LENGTH_SHORT).show();
		} 
		else if (!LesDealer.isIntegerNumber(minGroupNum) || LesDealer.toIntValue(minGroupNum) == 0) 
		{
			Toast.makeText(this, "请正确填写最少拼团人数", Toast.LENGTH_SHORT).show();
		} 
		else 
		{
			final String price  = this.priceInpView.getText().toString().trim();
			if (price.equals("")) 
			{
				Toast.makeText(this, "请输入拼团价格", Toast.LENGTH_SHORT).show();
			}
			else if (!LesDealer.isPositiveNumber(price) || LesDealer.toDoubleValue(price) == 0) 
			{
				Toast.makeText(this, "请正确填写拼团价格", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The fee must pass isIntegerNumber, while the price may be any positive number.
				final String delFee = this.delFeeInpView.getText().toString().trim();
				if (delFee.equals("")) 
				{
					Toast.makeText(this, "请输入运费", Toast.LENGTH_SHORT).show();
				}
				else if (!LesDealer.isIntegerNumber(delFee)) 
				{
					Toast.makeText(this, "请正确填写运费", Toast.LENGTH_SHORT).show();
				}
				else
				{
					KvObj groupBuyReasonInpObj = (KvObj) this.groupBuyReasonInpView.getSelectedItem();
					if (groupBuyReasonInpObj == null)
					{
						Toast.makeText(this, "请选择拼团原因", Toast.LENGTH_SHORT).show();
					}
					else
					{
						final String reason = groupBuyReasonInpObj.getValue();
						if ("".equals(reason)) 
						{
							Toast.makeText(this, "请选择拼团原因", Toast.LENGTH_SHORT).show();
						}
						else
						{
							// Joins the timesList keys with LesConst.OBJECT_SP and no trailing
							// separator; for example, keys A and B give A, separator, B, and an
							// empty map gives an empty string.
							final StringBuffer timesBuf = new StringBuffer();
							if (timesList.size() > 0) 
							{
								Iterator<String> iter = timesList.keySet().iterator();
								while(iter.hasNext())
								{
									String time = iter.next();
									timesBuf.append(time);
									if (iter.hasNext()) 
									{
										timesBuf.append(LesConst.OBJECT_SP);
									}
								}
							}
							
							// The same join for privileges produces the SCP value that
							// showSpecialInfo later splits on the same separator.
							final StringBuffer privilegesBuf = new StringBuffer();
							if (privilegesList.size() > 0) 
							{
								Iterator<String> iter = privilegesList.keySet().iterator();
								while(iter.hasNext())
								{
									String privilege = iter.next();
									privilegesBuf.append(privilege);
									if (iter.hasNext()) 
									{
										privilegesBuf.append(LesConst.OBJECT_SP);
									}
								}
							}

							// Length is counted in chars after trimming, so leading and trailing
							// spaces do not count toward the 500 limit.
							final String note = this.groupBuyNoteView.getText().toString().trim();
							if (note.length() > 500) 
							{
								Toast.makeText(this, "拼团描述最多可输入500 字符", Toast.LENGTH_SHORT).show();
							}
							else
							{
								// The minimum group size and the privileges travel inside this
								// JSON under SCMG and SCP, not as separate request arguments.
								final JSONObject proSpecialConstraints = new JSONObject();
								proSpecialConstraints.put("SCMG", minGroupNum);
								proSpecialConstraints.put("SCP", privilegesBuf);
								
								final String specialConstraints = proSpecialConstraints.toString();
								
								try
								{
									// The request runs off the UI thread; its result reaches
									// postHandler as a message, and the UI is updated there.
									Thread thread = new Thread()
									{
										@Override 
										public void run() 
										{
											SaveProductGroupBuyWS saveProductDetailWS = new SaveProductGroupBuyWS();
											String res = saveProductDetailWS.request
											(
												context, EditProductGroupBuyActivity.this.productId, price, delFee, 
												reason, timesBuf.toString(), specialConstraints, note
											);
											Message msg = new Message();
											
											MsgWrapper.wrap(res, msg);
									
											EditProductGroupBuyActivity.this.postHandler.sendMessage(msg);
										}
									};
						
									thread.start();
								} 
								catch (Exception ex) 
								{
									ex.printStackTrace();
								}
								
								// The dialog is shown after the thread has been started;
								// postHandler is what cancels it.
								loadingDialog = this.createLoadingDialog(context, LesConst.DATA_SAVING);
								loadingDialog.show();
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * A shared click listener that dispatches on view id for back, save, the quantity steppers and
	 * the two add boxes.
	 */
	private OnClickListener activityListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			if (R.id.backBtnBox == v.getId())
			{
				back();
			}
			else if (R.id.saveBtn == v.getId()) 
			{
				// The JSONException can only come from building the constraints object inside
				// save().
				try 
				{
					save();
				} 
				catch (JSONException e) 
				{
					Toast.makeText(EditProductGroupBuyActivity.this, "数据保存失败", Toast.LENGTH_SHORT).show();
				}
			}
			else if (R.id.quantityMinus == v.getId()) 
			{
				// Minus never goes below 1: 3 becomes 2, and 1 stays 1. Plus has no upper limit.
				int q = LesDealer.toIntValue(quantityView.getText());
				if (q > 1) 
				{
					quantityView.setText((--q) + "");
				}
			} 
			else if (R.id.quantityPlus == v.getId()) 
			{
				int q = LesDealer.toIntValue(quantityView.getText());
				quantityView.setText((++q) + "");
			}
			else if (R.id.addPrivilegeBox == v.getId()) 
			{
				// The dialog, spinner, value boxes and listeners are built once; later taps only
				// call show().
				if (addPrivilegeDialogView == null) 
				{
					LayoutInflater factory = LayoutInflater.from(context);
					
					final View groupBuyPrivilegePopupView = factory.inflate(R.layout.popup_edit_group_buy_privilege_box, null);
					addPrivilegeDialogView = new FullScreenDialog(context, groupBuyPrivilegePopupView);

					addPrivilegeDialogView.getWindow().setGravity(Gravity.FILL);
					
					TextView closePopupView = (TextView) groupBuyPrivilegePopupView.findViewById(R.id.closePopup);
					closePopupView.setOnClickListener(new OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							addPrivilegeDialogView.cancel(); 
						}
					});
					
					final Spinner groupBuyPrivilegeInpView = (Spinner) groupBuyPrivilegePopupView.findViewById(R.id.groupBuyPrivilegeInp);
					
					// The options reuse groupBuyPrivilegeArr with each label as key and value, so
					// a spinner position equals the array index.
					KvObj[] groupBuyPrivilegeOptsData = new KvObj[EditProductGroupBuyActivity.this.groupBuyPrivilegeArr.length];
					for (int i = 0; i < EditProductGroupBuyActivity.this.groupBuyPrivilegeArr.length; i++) 
					{
						KvObj kv = new KvObj(EditProductGroupBuyActivity.this.groupBuyPrivilegeArr[i], EditProductGroupBuyActivity.this.groupBuyPrivilegeArr[i]);
						groupBuyPrivilegeOptsData[i] = kv;
					}
					
					ArrayAdapter<KvObj> adapter = new ArrayAdapter<KvObj>(context,
							R.layout.spinner_item, groupBuyPrivilegeOptsData);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					groupBuyPrivilegeInpView.setAdapter(adapter);
					
					groupBuyPrivilegeInpView.setSelection(0);
					
					final LinearLayout value0BoxView = (LinearLayout) groupBuyPrivilegePopupView.findViewById(R.id.value0Box);
					final EditText value0View = (EditText) groupBuyPrivilegePopupView.findViewById(R.id.value0);
					
					final LinearLayout value1BoxView = (LinearLayout) groupBuyPrivilegePopupView.findViewById(R.id.value1Box);
					final EditText value10View = (EditText) groupBuyPrivilegePopupView.findViewById(R.id.value10);
					final EditText value11View = (EditText) groupBuyPrivilegePopupView.findViewById(R.id.value11);
					
					final LinearLayout value2BoxView = (LinearLayout) groupBuyPrivilegePopupView.findViewById(R.id.value2Box);
					final EditText value20View = (EditText) groupBuyPrivilegePopupView.findViewById(R.id.value20);
					final EditText value21View = (EditText) groupBuyPrivilegePopupView.findViewById(R.id.value21);
					
					final LinearLayout value3BoxView = (LinearLayout) groupBuyPrivilegePopupView.findViewById(R.id.value3Box);
					final EditText value30View = (EditText) groupBuyPrivilegePopupView.findViewById(R.id.value30);
					final EditText value31View = (EditText) groupBuyPrivilegePopupView.findViewById(R.id.value31);
					
					// Only the value box for the selected type is visible. The other boxes keep
					// any typed text, and saving ignores it.
					groupBuyPrivilegeInpView.setOnItemSelectedListener(new OnItemSelectedListener() 
					{
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
						{
							if (position == 0)
							{
								value0BoxView.setVisibility(View.VISIBLE);
								value1BoxView.setVisibility(View.GONE);
								value2BoxView.setVisibility(View.GONE);
								value3BoxView.setVisibility(View.GONE);
							} 
							else if (position == 1)
							{
								value1BoxView.setVisibility(View.VISIBLE);
								value0BoxView.setVisibility(View.GONE);
								value2BoxView.setVisibility(View.GONE);
								value3BoxView.setVisibility(View.GONE);
							}
							else if (position == 2)
							{
								value2BoxView.setVisibility(View.VISIBLE);
								value0BoxView.setVisibility(View.GONE);
								value1BoxView.setVisibility(View.GONE);
								value3BoxView.setVisibility(View.GONE);
							}
							else if (position == 3)
							{
								value3BoxView.setVisibility(View.VISIBLE);
								value0BoxView.setVisibility(View.GONE);
								value1BoxView.setVisibility(View.GONE);
								value2BoxView.setVisibility(View.GONE);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) 
						{
						}
					});
					
					TextView saveBtnView = (TextView) groupBuyPrivilegePopupView.findViewById(R.id.saveBtn);
					saveBtnView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Validates only the inputs of the selected type, in the same cascade
							// style as save(); the contents of the other boxes never block saving.
							final KvObj groupBuyPrivilegeInpObj = (KvObj) groupBuyPrivilegeInpView.getSelectedItem();
							if (groupBuyPrivilegeInpObj == null) 
							{
								Toast.makeText(EditProductGroupBuyActivity.this, "请选择优惠类型", Toast.LENGTH_SHORT).show();
							}
							else
							{
								final int selectedPos = groupBuyPrivilegeInpView.getSelectedItemPosition();
								
								String value0 = value0View.getText().toString().trim();
								if (selectedPos == 0 && (value0.equals("") || !LesDealer.isPositiveNumber(value0)))
								{
									Toast.makeText(EditProductGroupBuyActivity.this, "请填写包邮金额", Toast.LENGTH_SHORT).show();
								}
								else
								{
									String value10 = value10View.getText().toString().trim();
									String value11 = value11View.getText().toString().trim();
									if (selectedPos == 1 && 
										(value10.equals("") || value11.equals("") || 
											!LesDealer.isPositiveNumber(value10) || 
											!LesDealer.isPositiveNumber(value11)))
									{
										Toast.makeText(EditProductGroupBuyActivity.this, "请正确填写满减信息", Toast.LENGTH_SHORT).show();
									}
									else
									{
										String value20 = value20View.getText().toString().trim();
										String value21 = value21View.getText().toString().trim();
										if (selectedPos == 2 && 
											(value20.equals("") || value21.equals("") || 
													!LesDealer.isPositiveNumber(value20) || 
													!LesDealer.isPositiveNumber(value21)))
										{
											Toast.makeText(EditProductGroupBuyActivity.this, "请正确填写满折信息", Toast.LENGTH_SHORT).show();
										}
										else
										{
											String value30 = value30View.getText().toString().trim();
											String value31 = value31View.getText().toString().trim();
											if (selectedPos == 3 && 
												(value30.equals("") || value31.equals("") || 
														!LesDealer.isPositiveNumber(value30) || 
														!LesDealer.isPositiveNumber(value31)))
											{
												Toast.makeText(EditProductGroupBuyActivity.this, "请正确填写买送信息", Toast.LENGTH_SHORT).show();
											}
											else
											{
												// Encodes the entry as the position, ':', then one
												// value or two dash-joined values. For example,
												// position 2 with 8 and 9 gives '2:8-9', the form
												// showSpecialInfo parses back.
												String privilegeValue = "";
												String privilegeText = "";
												if (selectedPos == 0)
												{
													privilegeValue = selectedPos + ":" + value0;
													privilegeText = LesDealer.getDeliverFeeFreeText(value0);
												}
												else if (selectedPos == 1)
												{
													privilegeValue = selectedPos + ":" + 
															value10 + "-" + value11;
													privilegeText = LesDealer.getMoneyReturnText(value10, value11);
												} 
												else if (selectedPos == 2)
												{
													privilegeValue = selectedPos + ":" + 
															value20 + "-" + value21;
													privilegeText = LesDealer.getDiscountText(value20, value21);
												}
												else if (selectedPos == 3)
												{
													privilegeValue = selectedPos + ":" + 
															value30 + "-" + value31;
													privilegeText = LesDealer.getBuyWithGiftText(value30, value31);
												}
												
												// The row text pairs the spinner label with the
												// formatted value, separated by a full-width colon.
												String newPrivilegeTextRow = 
														groupBuyPrivilegeInpObj.getValue() + "：" + privilegeText; 
												
												EditProductGroupBuyActivity.this.privilegesList.put(privilegeValue, privilegeValue);
												
												LayoutInflater factory = LayoutInflater.from(context);
												View linkBoxView = factory.inflate(R.layout.text_item_row_h_45, null);
												linkBoxView.setTag(privilegeValue);
												TextView linkValueView = (TextView) linkBoxView.findViewById(R.id.linkValue);
												linkValueView.setText(newPrivilegeTextRow);
												
												// The lookup uses the captured value, so the row
												// found is the one whose tag equals this entry.
												final String privilegeValueFinal = privilegeValue;
												RelativeLayout removeItemBoxView = (RelativeLayout) linkBoxView.findViewById(R.id.removeItemBox);
												removeItemBoxView.setTag(privilegeValue);
												removeItemBoxView.setVisibility(View.VISIBLE);
												removeItemBoxView.setOnClickListener(new OnClickListener()
												{
													@Override
													public void onClick(View v)
													{
														String privilege = (String) v.getTag();
														
														int removingIndex = -1;
														int privilegeCount = EditProductGroupBuyActivity.this.privilegesBoxView.getChildCount();
														for (int i = 0; i < privilegeCount; i ++) 
														{
															View privilegeView = EditProductGroupBuyActivity.this.privilegesBoxView.getChildAt(i);
															if (privilegeValueFinal.equals(privilegeView.getTag())) 
															{
																removingIndex = i;
																break;
															}
														}
												        if (removingIndex >= 0) 
												        {
												        	EditProductGroupBuyActivity.this.privilegesBoxView.removeViewAt(removingIndex);
												        }
												        
												        EditProductGroupBuyActivity.this.privilegesList.remove(privilege);
													}	
												});
												
												EditProductGroupBuyActivity.this.privilegesBoxView.addView(linkBoxView);
												
												// The dialog closes only after a successful add; the
												// typed values stay in the fields for the next
												// opening.
												addPrivilegeDialogView.cancel();
											}
										}
									}
									
								}
							}
						}
					});
				}
				
				addPrivilegeDialogView.show();
			}
			else if (R.id.addTimeBox == v.getId()) 
			{
				// Built once like the privilege dialog; the date pickers keep their last selection
				// between openings.
				if (addTimeBoxDialogView == null) 
				{
					LayoutInflater factory = LayoutInflater.from(context);
					
					final View groupBuyAddTimePopupView = factory.inflate(R.layout.popup_edit_group_buy_time_box, null);
					addTimeBoxDialogView = new FullScreenDialog(context, groupBuyAddTimePopupView);

					addTimeBoxDialogView.getWindow().setGravity(Gravity.FILL);
					
					TextView closePopupView = (TextView) groupBuyAddTimePopupView.findViewById(R.id.closePopup);
					closePopupView.setOnClickListener(new OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							addTimeBoxDialogView.cancel(); 
						}
					});
					
					final DatePicker startDateView = (DatePicker) groupBuyAddTimePopupView.findViewById(R.id.startDate);
					final DatePicker endDateView = (DatePicker) groupBuyAddTimePopupView.findViewById(R.id.endDate);
					
					TextView saveBtnView = (TextView) groupBuyAddTimePopupView.findViewById(R.id.saveBtn);
					saveBtnView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// DatePicker months are zero-based, hence the +1 before formatting;
							// each range reads year/month/day-year/month/day.
							String startDate = 
								startDateView.getYear() + "/" + 
									DateFormatter.formatMonth(startDateView.getMonth() + 1) + "/" + 
										DateFormatter.formatDay(startDateView.getDayOfMonth());
							
							String endDate = 
								endDateView.getYear() + "/" + 
									DateFormatter.formatMonth(endDateView.getMonth() + 1) + "/" +
										DateFormatter.formatDay(endDateView.getDayOfMonth());
							
							final String newTimeRow = startDate + "-" + endDate; 
							// The range string is both the timesList key and the row tag, as for
							// privileges; start and end are stored in the order the pickers give
							// them.
							EditProductGroupBuyActivity.this.timesList.put(newTimeRow, newTimeRow);
							
							LayoutInflater factory = LayoutInflater.from(context);
							View linkBoxView = factory.inflate(R.layout.text_item_row_h_45, null);
							linkBoxView.setTag(newTimeRow);
							TextView linkValueView = (TextView) linkBoxView.findViewById(R.id.linkValue);
							linkValueView.setText(newTimeRow);
							
							RelativeLayout removeItemBoxView = (RelativeLayout) linkBoxView.findViewById(R.id.removeItemBox);
							removeItemBoxView.setTag(newTimeRow);
							removeItemBoxView.setVisibility(View.VISIBLE);
							// Removes the first timesBox row tagged with this range, then its
							// timesList key.
							removeItemBoxView.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									String time = (String) v.getTag();
									
									int removingIndex = -1;
									int timeCount = EditProductGroupBuyActivity.this.timesBoxView.getChildCount();
									for (int i = 0; i < timeCount; i ++) 
									{
										View timeView = EditProductGroupBuyActivity.this.timesBoxView.getChildAt(i);
										if (newTimeRow.equals(timeView.getTag())) 
										{
											removingIndex = i;
											break;
										}
									}
							        if (removingIndex >= 0) 
							        {
							        	EditProductGroupBuyActivity.this.timesBoxView.removeViewAt(removingIndex);
							        }
							        
							        EditProductGroupBuyActivity.this.timesList.remove(time);
								}	
							});
							
							EditProductGroupBuyActivity.this.timesBoxView.addView(linkBoxView);
							
							addTimeBoxDialogView.cancel();
						}
					});
				}
				
				addTimeBoxDialogView.show();
			}
		}
	};

}
