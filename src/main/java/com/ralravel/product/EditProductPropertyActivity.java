/*
 * Shows a product's properties, loaded from a web service, and lets the user add, change or remove
 * them through dialogs. Every network call runs on its own background thread; the string reply is
 * wrapped into a Message by MsgWrapper and sent to one of four handlers, which update the UI on
 * the main thread. The shared loadingDialog is opened around each load, save or remove request and
 * cancelled by the matching handler. Each row in propertiesRowView is tagged with its property id,
 * so later saves and removals can find and replace that row. An edit mode, switched by the edit
 * and save buttons, shows or hides the edit and remove actions on every row.
 */
package com.ralravel.product;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.ralravel.webservice.endpoint.product.ListProductPropertiesWS;
import com.ralravel.webservice.endpoint.product.ManageProductPropertiesWS;
import com.ralravel.webservice.endpoint.product.RemoveProductPropertyWS;
import com.ralravel.webservice.endpoint.product.SaveProductPropertyWS;

public class EditProductPropertyActivity extends ActivityBase {
	
	/**
	 * The activity itself, used to inflate layouts, build dialogs and pass to every web service
	 * request.
	 */
	private final Context context=this;
	/**
	 * Replaced by a new dialog on each save or remove; the response handlers cancel whichever
	 * dialog is current.
	 */
	public Dialog loadingDialog;
	private Handler respHandler;
	/**
	 * typeId only fills the placeholder in the edit tip, while productId is sent with every load,
	 * save and remove request.
	 */
	private String typeId;
	private String productId;
		
	private Button saveBtnView, editBtnView;
	private RelativeLayout backBtnBoxView;
	private TextView editTipView;
	private LinearLayout propertiesRowView;
	private TextView addPropertyView;
	
	/**
	 * Receives the list of known properties and builds the picker dialog from it.
	 */
	private Handler propertiesHandler;
	/**
	 * Built once, by propertiesHandler, when the first list arrives; while it is null, the key
	 * input fetches the list instead of showing the picker.
	 */
	private CommonDialog propertiesPickerDialogView;
	
	private Handler postHandler;
	/**
	 * Created lazily in addProperty and then reused. propertiesHandler and the optItem click both
	 * look up keyInp inside it, so addProperty must have run first.
	 */
	private CommonDialog addPropertyDialogView;
	
	private Handler removeHandler;
	private CommonDialog removeConfirmDialogView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_product_property);
		
		Intent intent=getIntent();
		if (intent!=null) {
			// If the extras are absent, both ids stay null.
			typeId=intent.getStringExtra("type_id");
			productId=intent.getStringExtra("product_id");
		}
		
		backBtnBoxView=(RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		editBtnView=(Button) findViewById(R.id.editBtn);
		editBtnView.setOnClickListener(activityListener);
		saveBtnView=(Button) findViewById(R.id.saveBtn);
		saveBtnView.setOnClickListener(activityListener);
		
		editTipView=(TextView) findViewById(R.id.editTip);
		// The layout text holds an "@" placeholder, which is replaced by the label for the product
		// type.
		editTipView.setText(editTipView.getText().toString().replace("@", LesDealer.getProductTypeIdText(typeId)));
		propertiesRowView=(LinearLayout) findViewById(R.id.propertiesRow);
		addPropertyView=(TextView) findViewById(R.id.addProperty);
		addPropertyView.setOnClickListener(activityListener);
		
		// Handles the result of the first load, sent by PullThread.
		respHandler=new MessageHandler() {
			@Override
	        public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					int res=msg.what;
					Bundle bundle=msg.getData();
					// Errors are tried in order: the 404 text, then the 500 text, then a generic
					// connection message.
					if (LesConst.YES==res) {//success
						fillProperties(bundle);
					} else { //error
						String errMsg404=msg.getData().getString(LesConst.ERROR_404);
						if (!LesDealer.isNullOrEmpty(errMsg404)) {
							Toast.makeText(EditProductPropertyActivity.this, errMsg404, Toast.LENGTH_SHORT).show();
						} else {
							String errMsg500=msg.getData().getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errMsg500)) {
								Toast.makeText(EditProductPropertyActivity.this, errMsg500, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(EditProductPropertyActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
						}
					}			
				} catch (Exception e) {
					// Any exception while building rows, such as an entry with too few parts, ends
					// here with a data-not-loaded toast.
					Toast.makeText(EditProductPropertyActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();	
				}
	        }
		};
		
		propertiesHandler=new ActivityBase.MessageHandler() {
			@Override
	        public void handleMessage(Message msg) {
				try {
					int res=msg.what;
					if (LesConst.YES==res) {
						Bundle bundle=msg.getData();
						// Entries are separated by OBJECT_SP, and each one splits on VALUE_SP into
						// an encoded display name and a property code.
						String properties=bundle.getString("properties");
						if (!LesDealer.isNullOrEmpty(properties)) {						
							LayoutInflater factory=LayoutInflater.from(context);
							View propertiesPickerBoxView=factory.inflate(R.layout.properties_box, null);
							LinearLayout propertiesPickerView=(LinearLayout) propertiesPickerBoxView.findViewById(R.id.rowsBox);
							propertiesPickerDialogView=new CommonDialog(context, propertiesPickerBoxView);
							// The key input of the add dialog. Closing the picker tags it
							// CODE_OTHERS, which marks free typing: clicks no longer open the
							// picker, and saving uses the typed text as the id.
							final EditText keyInpView=(EditText) addPropertyDialogView.findViewById(R.id.keyInp);
							Button closeBtnView=(Button) propertiesPickerBoxView.findViewById(R.id.closeBtn);
							closeBtnView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									keyInpView.setTag(LesConst.CODE_OTHERS);
									propertiesPickerDialogView.cancel();
								}
							});
							String[] propertiesArr=properties.split(LesConst.OBJECT_SP);
							int pl=propertiesArr.length;
							for (int i=0;i<pl;i++) {
								String[] kv=propertiesArr[i].split(LesConst.VALUE_SP);
								// Only the name is decoded. The code is kept raw as the item's
								// tag, and the optItem branch of activityListener, matched by view
								// id, copies it into the key input's tag.
								String key=LesDealer.decodeUTF8(kv[0]);
								String value=kv[1];
								LinearLayout optsItemView=(LinearLayout) factory.inflate(R.layout.opts_item, null);
								optsItemView.setOnClickListener(activityListener);
								optsItemView.setTag(value);
								((TextView)optsItemView.findViewById(R.id.optTxt)).setText(key);
								// Each item is inserted at index i, so the picker keeps the
								// server's order.
								propertiesPickerView.addView(optsItemView, i);
							}
							propertiesPickerDialogView.show();
						} else {
							Toast.makeText(EditProductPropertyActivity.this, 
									getResources().getString(R.string.data_unloaded), Toast.LENGTH_SHORT).show();
						}
					} else { //error
						// Unlike respHandler, the 500 text is not shown; a generic data-not-loaded
						// message is shown instead.
						String errMsg500=msg.getData().getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg500)) {
							Toast.makeText(EditProductPropertyActivity.this, 
									getResources().getString(R.string.data_unloaded), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EditProductPropertyActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(EditProductPropertyActivity.this, 
							getResources().getString(R.string.data_unloaded), Toast.LENGTH_SHORT).show();
				}
	        }
		};
		
		// Handles the reply to save; it closes the loading and add dialogs before looking at the
		// result.
		postHandler=new ActivityBase.MessageHandler() {
			@Override
	        public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					addPropertyDialogView.cancel();
					int res=msg.what;
					if (LesConst.YES==res) {
						Bundle bundle=msg.getData();
						String id=bundle.getString("id");
						String key=bundle.getString("key");
						String value=bundle.getString("value");
						// The row with this id is removed and then inserted again at the top.
						// Editing the row tagged "7" in third place leaves it, with its new text,
						// in first place. A new property has no old row, so only the insert takes
						// effect.
						removePropertyRow(id);
						addPropertyRow(id, key, value, 0);
					} else { //error
						String errMsg=msg.getData().getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(EditProductPropertyActivity.this, 
									getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EditProductPropertyActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}			
				} catch (Exception e) {
					Toast.makeText(EditProductPropertyActivity.this, 
							getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();	
				}
	        }
		};
		
		// Handles the reply to remove; on success the reply is expected to carry the removed
		// property's "id".
		removeHandler=new ActivityBase.MessageHandler() {
			@Override
	        public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					int res=msg.what;
					if (LesConst.YES==res) {//success
						Toast.makeText(EditProductPropertyActivity.this, getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show();
						String id=msg.getData().getString("id");
						removePropertyRow(id);
					} else { //error
						String errMsg=msg.getData().getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(EditProductPropertyActivity.this, 
									getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EditProductPropertyActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}			
				} catch (Exception e) {
					Toast.makeText(EditProductPropertyActivity.this, 
							getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();	
				}
	        }
		};
		
		// Starts the first load; PullThread fills a message in the background and posts it to
		// respHandler.
		new PullThread().start();
		loadingDialog=createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
		
	}
	
	/**
	 * Runs on PullThread. If the request throws, the message is sent unfilled, and respHandler
	 * treats any what other than YES as an error.
	 */
	private void pullData(Message msg) {
		try {
			ManageProductPropertiesWS manageProductPropertiesWS=new ManageProductPropertiesWS();
			String res=manageProductPropertiesWS.request(context,productId);
			MsgWrapper.wrap(res,msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Each entry holds an id, an encoded key and an encoded value, split on VALUE_SP. Rows are
	 * appended in order (index -1). On an empty or null list nothing is added, so the edit tip
	 * stays visible.
	 */
	private void fillProperties(Bundle bundle){
		String properties=bundle.getString("properties");
		if (!LesDealer.isNullOrEmpty(properties)) {
			editBtnView.setVisibility(View.VISIBLE);
			String[] propertiesArr=properties.split(LesConst.OBJECT_SP);
			int pl=propertiesArr.length;
			for (int i=0;i<pl;i++){
				String[] propertyArr=propertiesArr[i].split(LesConst.VALUE_SP);
				String id=propertyArr[0];
				String key=LesDealer.decodeUTF8(propertyArr[1]).trim();
				String value=LesDealer.decodeUTF8(propertyArr[2]).trim();
				addPropertyRow(id,key,value,-1);
			}
		}
	}
	
	/**
	 * An index of 0 or more inserts the row at that position; a negative index appends it. The
	 * root view is tagged with the id for removePropertyRow. The edit box carries id, key and
	 * value, with key and value encoded, and the editItemBox branch of activityListener decodes
	 * them again.
	 */
	private void addPropertyRow(String id, String key,String value,int index) {
		editTipView.setVisibility(View.GONE);
		// Both toggles are hidden only when the list was empty, so the first new row starts in
		// view mode with the edit button shown.
		if ((editBtnView.getVisibility()==View.GONE)
				&&(saveBtnView.getVisibility()==View.GONE)) {
			editBtnView.setVisibility(View.VISIBLE);
		}
			
		LayoutInflater factory=LayoutInflater.from(context);
		View propertyBoxView=factory.inflate(R.layout.property_item, null);
		propertyBoxView.setTag(id);
		TextView propertyKeyView=(TextView) propertyBoxView.findViewById(R.id.propertyKey);
		propertyKeyView.setText(key);
		TextView propertyValueView=(TextView) propertyBoxView.findViewById(R.id.propertyValue);
		propertyValueView.setText(value);
		LinearLayout propertyActionsView=(LinearLayout) propertyBoxView.findViewById(R.id.propertyActions);
		// A hidden edit button means edit mode is on (save is showing), so the new row shows its
		// actions at once.
		if (editBtnView.getVisibility()==View.GONE) {
			propertyActionsView.setVisibility(View.VISIBLE);
		}
		RelativeLayout editItemBoxView=(RelativeLayout) propertyBoxView.findViewById(R.id.editItemBox);
		editItemBoxView.setTag(id + LesConst.VALUE_SP 
				+ LesDealer.encodeUTF8(key) + LesConst.VALUE_SP 
				+ LesDealer.encodeUTF8(value));
		editItemBoxView.setOnClickListener(activityListener);
		RelativeLayout removeItemBoxView=(RelativeLayout) propertyBoxView.findViewById(R.id.removeItemBox);
		removeItemBoxView.setTag(id);
		removeItemBoxView.setOnClickListener(activityListener);
		
		if (index>=0) {
			propertiesRowView.addView(propertyBoxView, index);
		} else {
			propertiesRowView.addView(propertyBoxView);
		}
	}
	
	/**
	 * Finds the first child whose tag equals id, so id must be non-null. An unknown id removes
	 * nothing. When no rows are left, the screen goes back to its empty state: tip shown, both
	 * toggles hidden.
	 */
	private void removePropertyRow(String id) {
		int removeIndex=-1;
		int rpl=propertiesRowView.getChildCount();
		for(int i=0;i<rpl;i++) {
			String key=(String) propertiesRowView.getChildAt(i).getTag();
			if (id.equals(key)) {
				removeIndex=i;
				break;
			}
		}
		if (removeIndex>=0) {
			propertiesRowView.removeViewAt(removeIndex);
		}
		
		if (propertiesRowView.getChildCount()<=0) {
			editTipView.setVisibility(View.VISIBLE);
			saveBtnView.setVisibility(View.GONE);
			editBtnView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * All null arguments mean a new property; an edit passes the row's id, key and value. The key
	 * input's tag holds the property code: null for a new property, the row id for an edit, a
	 * picker code, or CODE_OTHERS for free text. Listeners are set again on every call, replacing
	 * the previous ones.
	 */
	private void addProperty(final String defaultId, String defaultKey, String defaultValue) {
		
		if (addPropertyDialogView==null) {
			LayoutInflater factory=LayoutInflater.from(context);
			View addPropertyBoxView=factory.inflate(R.layout.add_property_box, null);
			addPropertyDialogView=new CommonDialog(context, addPropertyBoxView);
		}
		
		final EditText keyInpView=(EditText) addPropertyDialogView.findViewById(R.id.keyInp);
		if (defaultId!=null) {
			keyInpView.setTag(defaultId);
		} else {
			keyInpView.setTag(null);
		}
		if (defaultKey!=null) {
			keyInpView.setText(defaultKey);
		} else {
			keyInpView.setText("");
		}
		// Outside free-text mode, a click opens the picker. The first time, it fetches the list on
		// a worker thread, and propertiesHandler builds and shows the dialog.
		keyInpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String propertyCode=(String)v.getTag();
				if (!LesConst.CODE_OTHERS.equals(propertyCode)) {
					if (propertiesPickerDialogView==null) {
						new Thread() {
							public void run() {
								pullProperties();
							}
						}.start();
					} else {
						propertiesPickerDialogView.show();
					}
				}
				
			}
		});
		keyInpView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String propertyCode=(String)v.getTag();
				String propertyName=keyInpView.getText().toString().trim();
				// When focus leaves free-text mode with an empty name, the tag is cleared to "",
				// so the next click opens the picker again.
				if (LesConst.CODE_OTHERS.equals(propertyCode)&& !hasFocus){
					if (LesDealer.isNullOrEmpty(propertyName)){
						keyInpView.setTag("");
					}
				} else if (LesConst.CODE_OTHERS.equals(propertyCode)){
					propertiesPickerDialogView.cancel();
				} else if (hasFocus){
					if (propertiesPickerDialogView==null) {
						new Thread() {
							public void run() {
								pullProperties();
							}
						}.start();
					} else {
						propertiesPickerDialogView.show();
					}
				} else if (propertiesPickerDialogView!=null){
					propertiesPickerDialogView.cancel();
				}
			}
		});
		
		final EditText valueInpView=(EditText) addPropertyDialogView.findViewById(R.id.valueInp);
		if (defaultValue!=null) {
			valueInpView.setText(defaultValue);
		} else {
			valueInpView.setText("");
		}
		
		Button cancelBtnView=(Button) addPropertyDialogView.findViewById(R.id.cancelBtn);
		cancelBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addPropertyDialogView.cancel();
			}
		});
		Button saveBtnView=(Button) addPropertyDialogView.findViewById(R.id.saveBtn);
		saveBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String key=keyInpView.getText().toString().trim();
				if (LesDealer.isNullOrEmpty(key)) {
					keyInpView.requestFocus();
				} else {
					String value=valueInpView.getText().toString().trim();
					if (LesDealer.isNullOrEmpty(value)) {
						valueInpView.requestFocus();
					} else {
						// A picker code or an edited row's id is sent as is. An empty tag or
						// CODE_OTHERS falls back to the typed name: closing the picker and typing
						// "Color" sends "Color" as the id.
						String id=(String)keyInpView.getTag();
						if (LesDealer.isNullOrEmpty(id)
							|| LesConst.CODE_OTHERS.equals(id)) {
							id=key;
						}
						save(id, value);			
					}
				}
			}
		});
		
		addPropertyDialogView.show();
	}
	
	/**
	 * Runs on a worker thread. If the request throws, the trace is printed and no message is sent,
	 * so neither the picker nor a toast appears.
	 */
	private void pullProperties() {
		try {
			ListProductPropertiesWS listProductPropertiesWS=new ListProductPropertiesWS();
			String res=listProductPropertiesWS.request(context,0,LesConst.TOP_100);
			Message msg=new Message();	
			MsgWrapper.wrap(res,msg);
			propertiesHandler.sendMessage(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * The request runs on a new thread and its reply goes to postHandler, which closes the loading
	 * dialog and the add dialog.
	 */
	private void save(final String key,final String value) {
		try {
			new Thread() {
				@Override
				public void run() {
					SaveProductPropertyWS saveProductPropertyWS=new SaveProductPropertyWS();
					String res=saveProductPropertyWS.request(context,productId,key,value);
					Message msg=new Message();	
					MsgWrapper.wrap(res,msg);
					postHandler.sendMessage(msg);
				}
				
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		loadingDialog=createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
		
	}
	
	/**
	 * key is the row id taken from the remove box's tag; the reply goes to removeHandler.
	 */
	private void remove(final String key) {
		try {
			new Thread() {
				@Override
				public void run() {
					RemoveProductPropertyWS removeProductPropertyWS=new RemoveProductPropertyWS();
					String res=removeProductPropertyWS.request(context,productId,key);
					Message msg=new Message();	
					MsgWrapper.wrap(res,msg);
					removeHandler.sendMessage(msg);
				}
				
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		loadingDialog=createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
		
	}
	
	/**
	 * One listener for every clickable view; it dispatches on the view id.
	 */
	private View.OnClickListener activityListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtnBox==v.getId()) {
				back();
			} else if (R.id.editBtn==v.getId()) {
				// Entering edit mode swaps the toggles and shows the actions on every row. The
				// save button only leaves edit mode, because each change was already sent on its
				// own.
				editBtnView.setVisibility(View.GONE);
				saveBtnView.setVisibility(View.VISIBLE);
				int pl=propertiesRowView.getChildCount();
				for(int i=0;i<pl;i++) {
					View propertyActions=propertiesRowView.getChildAt(i).findViewById(R.id.propertyActions);
					propertyActions.setVisibility(View.VISIBLE);
				}
			} else if (R.id.saveBtn==v.getId()) {
				saveBtnView.setVisibility(View.GONE);
				editBtnView.setVisibility(View.VISIBLE);
				int pl=propertiesRowView.getChildCount();
				for(int i=0;i<pl;i++) {
					View propertyActions=propertiesRowView.getChildAt(i).findViewById(R.id.propertyActions);
					propertyActions.setVisibility(View.GONE);
				}
			} else if (R.id.addProperty==v.getId()) {
				addProperty(null,null,null);
			} else if (R.id.optItem==v.getId()) {
				// A picker item copies its code into the key input's tag and its label into the
				// text, then closes the picker.
				EditText keyInpView=(EditText) addPropertyDialogView.findViewById(R.id.keyInp);
				String propertyCode=(String)v.getTag();
				keyInpView.setTag(propertyCode);
				TextView optTxtView=(TextView) v.findViewById(R.id.optTxt);
				String propertyName=(String)optTxtView.getText();
				keyInpView.setText(propertyName);
				
				propertiesPickerDialogView.cancel();
			} else if (R.id.editItemBox==v.getId()) {
				// tag holds id, encoded key and encoded value
				String idKey=(String)v.getTag();
				// Splits the tag back into id, key and value; the key and value are decoded before
				// the dialog is filled.
				String[] idKeyArr=idKey.split(LesConst.VALUE_SP);
				addProperty(idKeyArr[0],
						LesDealer.decodeUTF8(idKeyArr[1]),
						LesDealer.decodeUTF8(idKeyArr[2]));
			} else if (R.id.removeItemBox==v.getId()) {
				// The remove box's tag is the property id; a new confirm dialog is built on each
				// click.
				final String key=(String)v.getTag();
				
				LayoutInflater factory=LayoutInflater.from(context);
				View removeConfirmView=factory.inflate(R.layout.confirm_del, null);
				removeConfirmDialogView=new CommonDialog(context, removeConfirmView);
				TextView pageTitleView=(TextView) removeConfirmDialogView.findViewById(R.id.pageTitle);
				pageTitleView.setText(getResources().getString(R.string.property_removing_confirm));
				
				TextView confirmBtnView=(TextView) removeConfirmDialogView.findViewById(R.id.delConfirm);
				confirmBtnView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						removeConfirmDialogView.cancel();
						remove(key);
					}
				});
				TextView cancelBtnView=(TextView) removeConfirmDialogView.findViewById(R.id.delCancel);
				cancelBtnView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						removeConfirmDialogView.cancel();
					}
				});
				
				removeConfirmDialogView.show();
				
			}
			
		}
	};
	
	/**
	 * Runs pullData off the main thread and always posts the message, filled or not, to
	 * respHandler.
	 */
	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg=new Message();	
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}
}
