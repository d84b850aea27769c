/*
 * Shows and edits the key/value properties of one tourism product, whose id and group arrive in
 * the launching intent. onCreate wires the views and four handlers. PullThread then fetches the
 * current list off the UI thread, and respHandler turns it into rows through fillProperties and
 * addPropertyRow. Adding or editing opens a shared dialog whose key field can be filled from a
 * picker built from the property list. save and remove run their requests on new threads and post
 * results to postHandler and removeHandler, which patch single rows by id in propertiesRowView.
 */
package com.ralravel.tourism;

import android.annotation.SuppressLint;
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
import com.ralravel.webservice.endpoint.tourism.ListTourismPropertiesWS;
import com.ralravel.webservice.endpoint.tourism.ManageTourismPropertiesWS;
import com.ralravel.webservice.endpoint.tourism.RemoveTourismPropertyWS;
import com.ralravel.webservice.endpoint.tourism.SaveTourismPropertyWS;

/**
 * Extends ActivityBase, whose createLoadingDialog supplies the wait dialog for the initial load
 * and for each save and remove.
 */
public class EditTourismPropertyActivity extends ActivityBase {
	private final Context context = this;
	/**
	 * Read from the launching intent. groupId only picks the tip text, while productId is sent
	 * with every fetch, save and remove request; both stay null when there is no intent.
	 */
	private String groupId, productId;

	private RelativeLayout backBtnBoxView;
	/**
	 * Holds one inflated property_item per property, each tagged with its id. removePropertyRow
	 * finds rows by that tag, and postHandler inserts saved rows at index 0.
	 */
	private LinearLayout propertiesRowView;

	private Button editBtnView, saveBtnView;
	private TextView editTipView, addPropertyView;

	/**
	 * Receives the initial property list that PullThread fetched.
	 */
	private Handler respHandler;

	/**
	 * Carries save results from the worker thread back to the views; propertiesHandler and
	 * removeHandler do the same for the picker list and for deletions.
	 */
	private Handler postHandler;
	private Handler propertiesHandler;
	/**
	 * Stays null until a non-empty list arrives. Until then, each click or focus on the key field
	 * starts a new fetch, unless its tag is CODE_OTHERS.
	 */
	private CommonDialog propertiesPickerDialogView;

	/**
	 * Created lazily by addProperty and reused for every add and edit. Its key field's tag carries
	 * the id or code that the save sends.
	 */
	private CommonDialog addPropertyDialogView;

	private Handler removeHandler;
	/**
	 * Rebuilt on each remove click, so the confirm button captures that row's id.
	 */
	private CommonDialog removeConfirmDialogView;

	/**
	 * Replaced on each save or remove. The load, save and remove handlers cancel whichever dialog
	 * this field holds when their result arrives.
	 */
	public Dialog loadingDialog;

	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) {
				back();

			} else if (R.id.editBtn == v.getId()) {
				// Enters edit mode: swaps the toolbar button and reveals the edit/remove actions
				// on every current row. Rows added later copy this mode in addPropertyRow.
				editBtnView.setVisibility(View.GONE);
				saveBtnView.setVisibility(View.VISIBLE);
				// -----------------------------------------------------------------------------------
				int propertyCount = propertiesRowView.getChildCount();
				for (int i = 0; i < propertyCount; i++) {
					View propertyActions = (View) propertiesRowView
							.getChildAt(i).findViewById(R.id.propertyActions);
					propertyActions.setVisibility(View.VISIBLE);
				}

			} else if (R.id.saveBtn == v.getId()) {
				// Leaves edit mode only. Nothing is sent here, because each change is saved from
				// its own dialog.
				saveBtnView.setVisibility(View.GONE);
				editBtnView.setVisibility(View.VISIBLE);
				// -----------------------------------------------------------------------------------
				int propertyCount = propertiesRowView.getChildCount();
				for (int i = 0; i < propertyCount; i++) {
					View propertyActions = (View) propertiesRowView
							.getChildAt(i).findViewById(R.id.propertyActions);
					propertyActions.setVisibility(View.GONE);
				}

			} else if (R.id.addProperty == v.getId()) {
				// Null arguments open the dialog blank with no id tag, so saving uses the typed
				// key as the id.
				addProperty(null, null, null);

			} else if (R.id.optItem == v.getId()) {
				// A picker option: its tag holds the property code from the list, which becomes
				// the key field's tag for the save, and its shown name fills the key text.
				EditText keyInpView = (EditText) addPropertyDialogView
						.findViewById(R.id.keyInp);
				String propertyCode = (String) v.getTag();
				keyInpView.setTag(propertyCode);

				TextView optTxtView = (TextView) v.findViewById(R.id.optTxt);
				String propertyName = (String) optTxtView.getText();
				keyInpView.setText(propertyName);

				propertiesPickerDialogView.cancel();

			} else if (R.id.editItemBox == v.getId()) {
				// addPropertyRow built this tag as id, encoded key and encoded value joined by
				// VALUE_SP. Index 0 is therefore the id, and indexes 1 and 2 are decoded back to
				// text before the dialog opens.
				String idKey = (String) v.getTag();
				String[] idKeyArr = idKey.split(LesConst.VALUE_SP);
				addProperty(idKeyArr[0], LesDealer.decodeUTF8(idKeyArr[1]),
						LesDealer.decodeUTF8(idKeyArr[2]));

			} else if (R.id.removeItemBox == v.getId()) {
				// The tag is the row's id, which remove sends as the key to delete.
				String key = (String) v.getTag();
				LayoutInflater factory = LayoutInflater.from(context);
				View removeConfirmView = factory.inflate(R.layout.confirm_del, null);
				removeConfirmDialogView = new CommonDialog(context, removeConfirmView);

				TextView pageTitleView = (TextView) removeConfirmDialogView.findViewById(R.id.pageTitle);
				pageTitleView.setText(getResources().getString(R.string.property_removing_confirm));

				TextView confirmBtnView = (TextView) removeConfirmDialogView.findViewById(R.id.delConfirm);
				confirmBtnView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes the confirm dialog before remove shows its loading dialog.
						removeConfirmDialogView.cancel();
						remove(key);
					}
				});
				TextView cancelBtnView = (TextView) removeConfirmDialogView.findViewById(R.id.delCancel);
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tourism_property);
		// ---------------------------------------------------------
		Intent intent = getIntent();
		if (intent != null) {
			groupId = intent.getStringExtra("group_id");
			productId = intent.getStringExtra("product_id");
		}
		// ---------------------------------------------------------
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		// -----------------------------------------------------------------------------------
		editBtnView = (Button) findViewById(R.id.editBtn);
		editBtnView.setOnClickListener(activityListener);
		saveBtnView = (Button) findViewById(R.id.saveBtn);
		saveBtnView.setOnClickListener(activityListener);
		editTipView = (TextView) findViewById(R.id.editTip);
		// The group's text replaces the '@' placeholder in the tip's layout text.
		String groupIdText = LesDealer.getTourismGroupText(LesDealer.toIntValue(groupId));
		editTipView.setText(editTipView.getText().toString().replace("@", groupIdText));
		// -----------------------------------------------------------------------------------
		propertiesRowView = (LinearLayout) findViewById(R.id.propertiesRow);
		// -----------------------------------------------------------------------------------
		addPropertyView = (TextView) findViewById(R.id.addProperty);
		addPropertyView.setOnClickListener(activityListener);
		// ---------------------------------------------------------
		respHandler = new MessageHandler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				try {
					// Cancels the loading dialog first, so it closes on success, on error, and
					// when filling the rows throws.
					loadingDialog.cancel();
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						fillProperties(bundle);

					} else {
						// Errors are reported in order: a 404 message, else a 500 message, else
						// the generic connection text. The first non-empty one wins and ends the
						// handler.
						String errMsg404 = msg.getData().getString(LesConst.ERROR_404);
						if (!LesDealer.isNullOrEmpty(errMsg404)) {
							Toast.makeText(EditTourismPropertyActivity.this, errMsg404, Toast.LENGTH_SHORT).show();
							return;
						}
						String errMsg500 = msg.getData().getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg500)) {
							Toast.makeText(EditTourismPropertyActivity.this, errMsg500, Toast.LENGTH_SHORT).show();
							return;
						}

						// Default
						Toast.makeText(EditTourismPropertyActivity.this,
								LesConst.CONN_NOT_AVAILABLE,
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					// Any failure while filling rows, such as a record with too few fields, ends
					// in this toast. Rows appended before the failure stay.
					Toast.makeText(EditTourismPropertyActivity.this,
							LesConst.DATA_UNLOADED,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		// ---------------------------------------------------------
		propertiesHandler = new MessageHandler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					if (res == LesConst.YES) {
						Bundle bundle = msg.getData();
						// Holds OBJECT_SP-separated records, each a VALUE_SP-separated name and
						// code. The name is decoded for display, and the code is kept raw as the
						// option's tag.
						String properties = bundle.getString("properties");
						if (!LesDealer.isNullOrEmpty(properties)) {
							LayoutInflater factory = LayoutInflater.from(context);
							// -------------------------------------------------
							View propertiesPickerBoxView = factory.inflate(
									R.layout.properties_box, null);
							LinearLayout propertiesPickerView = (LinearLayout) propertiesPickerBoxView
									.findViewById(R.id.rowsBox);
							propertiesPickerDialogView = new CommonDialog(
									context, propertiesPickerBoxView);
							// -------------------------------------------------
							final EditText keyInpView = (EditText) addPropertyDialogView
									.findViewById(R.id.keyInp);
							Button closeBtnView = (Button) propertiesPickerBoxView
									.findViewById(R.id.closeBtn);
							// Closing without a pick marks the key as CODE_OTHERS, a custom name.
							// The key field's click listener then stops opening the picker, and
							// saving uses the typed text as the id.
							closeBtnView
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											keyInpView
													.setTag(LesConst.CODE_OTHERS);
											propertiesPickerDialogView.cancel();
										}
									});
							// -------------------------------------------------
							String[] propertiesArr = properties
									.split(LesConst.OBJECT_SP);
							for (int i = 0; i < propertiesArr.length; i++) {
								String[] kv = propertiesArr[i]
										.split(LesConst.VALUE_SP);
								String key = LesDealer.decodeUTF8(kv[0]);
								String value = kv[1];

								LinearLayout optsItemView = (LinearLayout) factory
										.inflate(R.layout.opts_item, null);
								optsItemView
										.setOnClickListener(activityListener);
								optsItemView.setTag(value);
								TextView optTxtView = (TextView) optsItemView
										.findViewById(R.id.optTxt);
								optTxtView.setText(key);

								// Inserting at i keeps the options in the order received.
								propertiesPickerView.addView(optsItemView, i);
							}
							// -------------------------------------------------
							propertiesPickerDialogView.show();

						} else {
							// A reply with no properties leaves the picker null, so the next click
							// fetches again.
							Toast.makeText(
									EditTourismPropertyActivity.this,
									getResources().getString(
											R.string.data_unloaded),
									Toast.LENGTH_SHORT).show();
						}

					} else {
						// Unlike respHandler, a 500 here shows the fixed data_unloaded text rather
						// than the server's message.
						String errMsg500 = msg.getData().getString(
								LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg500)) {
							Toast.makeText(
									EditTourismPropertyActivity.this,
									getResources().getString(
											R.string.data_unloaded),
									Toast.LENGTH_SHORT).show();
							return;
						}

						// Default
						Toast.makeText(EditTourismPropertyActivity.this,
								LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
								.show();
					}

				} catch (Exception e) {
					Toast.makeText(
							EditTourismPropertyActivity.this,
							getResources().getString(R.string.data_unloaded),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		// ---------------------------------------------------------
		postHandler = new MessageHandler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				try {
					// Both dialogs close before the outcome is checked, so a failed save also
					// discards the typed input.
					loadingDialog.cancel();
					addPropertyDialogView.cancel();
					// -------------------------------------------------
					int res = msg.what;
					if (res == LesConst.YES) {
						Bundle bundle = msg.getData();
						String id = bundle.getString("id");
						String key = bundle.getString("key");
						String value = bundle.getString("value");

						// Moves the saved row to the top: any row with the same id is dropped and
						// the new one inserted at index 0, so an edit is not duplicated. If the
						// edited row was the only one, removePropertyRow hides both toolbar
						// buttons, and addPropertyRow then shows the edit button, so the page
						// returns to view mode.
						removePropertyRow(id);
						addPropertyRow(id, key, value, 0);

					} else {
						// Shows saving_failed when a 500 message exists, else the connection text.
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(
									EditTourismPropertyActivity.this,
									getResources().getString(R.string.saving_failed),
									Toast.LENGTH_SHORT).show();
							return;
						}

						// Default
						Toast.makeText(EditTourismPropertyActivity.this, LesConst.CONN_NOT_AVAILABLE,
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					Toast.makeText(
							EditTourismPropertyActivity.this,
							getResources().getString(R.string.saving_failed),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		// ---------------------------------------------------------
		removeHandler = new MessageHandler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					// -------------------------------------------------
					int res = msg.what;
					if (res == LesConst.YES) {
						Toast.makeText(EditTourismPropertyActivity.this, getResources().getString(R.string.removed),
								Toast.LENGTH_SHORT).show();
						// -----------------------------------------
						String id = msg.getData().getString("id");
						removePropertyRow(id);
					} else {
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(
									EditTourismPropertyActivity.this,
									getResources().getString(R.string.saving_failed),
									Toast.LENGTH_SHORT).show();
							return;
						}

						// Default
						Toast.makeText(EditTourismPropertyActivity.this, LesConst.CONN_NOT_AVAILABLE,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(
							EditTourismPropertyActivity.this,
							getResources().getString(R.string.saving_failed),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		// ---------------------------------------------------------
		new PullThread().start();
		// ---------------------------------------------------------
		loadingDialog = createLoadingDialog(
				context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}

	// Data Processor
	private void pullData(Message msg) {
		try {
			ManageTourismPropertiesWS manageProductPropertiesWS = new ManageTourismPropertiesWS();
			String res = manageProductPropertiesWS.request(context, productId);
			// --------------------------------------------------
			MsgWrapper.wrap(res, msg);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Data Processor
	private void fillProperties(Bundle bundle) {
		// Each record is id, encoded key and encoded value. Key and value are decoded and trimmed,
		// and rows are appended in server order; an empty or null list changes nothing.
		String properties = bundle.getString("properties");
		if (!LesDealer.isNullOrEmpty(properties)) {
			editBtnView.setVisibility(View.VISIBLE);
			// -------------------------------------------------
			String[] propertiesArr = properties.split(LesConst.OBJECT_SP);
			for (int i = 0; i < propertiesArr.length; i++) {
				String[] propertyArr = propertiesArr[i].split(LesConst.VALUE_SP);
				String id = propertyArr[0];
				String key = LesDealer.decodeUTF8(propertyArr[1]).trim();
				String value = LesDealer.decodeUTF8(propertyArr[2]).trim();
				// -------------------------------------------------
				addPropertyRow(id, key, value, -1);
			}
		}
	}

	/**
	 * Index 0 inserts at the top, as after a save, and a negative index appends, as on the initial
	 * load. The new row's actions follow the current mode: a hidden edit button means edit mode is
	 * on, so they are shown.
	 */
	private void addPropertyRow(String id, String key, String value, int index) {
		editTipView.setVisibility(View.GONE);
		// Both buttons hidden means the list was empty, so the first row brings back the edit
		// button.
		if (editBtnView.getVisibility() == View.GONE
				&& saveBtnView.getVisibility() == View.GONE) {
			editBtnView.setVisibility(View.VISIBLE);
		}
		// -------------------------------------------------
		View propertyBoxView = LayoutInflater.from(context).inflate(
				R.layout.property_item, null);
		propertyBoxView.setTag(id);

		TextView propertyKeyView = (TextView) propertyBoxView.findViewById(R.id.propertyKey);
		propertyKeyView.setText(key);
		TextView propertyValueView = (TextView) propertyBoxView
				.findViewById(R.id.propertyValue);
		propertyValueView.setText(value);
		LinearLayout propertyActionsView = (LinearLayout) propertyBoxView
				.findViewById(R.id.propertyActions);
		if (editBtnView.getVisibility() == View.GONE) {
			propertyActionsView.setVisibility(View.VISIBLE);
		}
		// -------------------------------------------------
		RelativeLayout editItemBoxView = (RelativeLayout) propertyBoxView
				.findViewById(R.id.editItemBox);
		// The encoded key and value here are decoded by the editItemBox branch, which splits this
		// tag into id, key and value.
		editItemBoxView.setTag(id + LesConst.VALUE_SP
				+ LesDealer.encodeUTF8(key) + LesConst.VALUE_SP
				+ LesDealer.encodeUTF8(value));
		editItemBoxView.setOnClickListener(activityListener);
		// -------------------------------------------------
		RelativeLayout removeItemBoxView = (RelativeLayout) propertyBoxView.findViewById(R.id.removeItemBox);
		removeItemBoxView.setTag(id);
		removeItemBoxView.setOnClickListener(activityListener);
		// -------------------------------------------------
		if (index >= 0) {
			propertiesRowView.addView(propertyBoxView, index);

		} else {
			propertiesRowView.addView(propertyBoxView);
		}
	}

	/**
	 * Searches the rows by tag and removes only the first match; an unknown id removes nothing.
	 * Whenever no rows remain, the tip returns and both toolbar buttons hide, which also ends edit
	 * mode.
	 */
	private void removePropertyRow(String id) {
		int removeIndex = -1;
		int propertyCount = propertiesRowView.getChildCount();
		for (int i = 0; i < propertyCount; i++) {
			View propertyView = propertiesRowView.getChildAt(i);
			String key = (String) propertyView.getTag();
			if (id.equals(key)) {
				removeIndex = i;
				break;
			}
		}
		if (removeIndex >= 0) {
			propertiesRowView.removeViewAt(removeIndex);
		}

		if (propertiesRowView.getChildCount() <= 0) {
			editTipView.setVisibility(View.VISIBLE);
			saveBtnView.setVisibility(View.GONE);
			editBtnView.setVisibility(View.GONE);
		}
	}

	/**
	 * A null id means a new property, and a null key or value clears that field. Because the
	 * dialog is reused, the texts, tag and listeners are set again on each call before it is
	 * shown.
	 */
	private void addProperty(String id, String key, String value) {
		if (addPropertyDialogView == null) {
			View addPropertyBoxView = LayoutInflater.from(context).inflate(
					R.layout.add_property_box, null);
			addPropertyDialogView = new CommonDialog(context, addPropertyBoxView);
		}
		// -------------------------------------------------
		final EditText keyInpView = (EditText) addPropertyDialogView
				.findViewById(R.id.keyInp);
		keyInpView.setHint(getResources().getText(R.string.tourism_property_key_tip));
		// The key field's tag carries what save sends as the id: a row id when editing, a picker
		// code after a pick, CODE_OTHERS for custom text, or null or empty for a fresh entry.
		if (id != null) {
			keyInpView.setTag(id);

		} else {
			keyInpView.setTag(null);
		}
		if (key != null) {
			keyInpView.setText(key);

		} else {
			keyInpView.setText("");
		}
		keyInpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String propertyCode = (String) v.getTag();
				// A CODE_OTHERS tag means a custom name is being typed, so clicks no longer open
				// the picker.
				if (!LesConst.CODE_OTHERS.equals(propertyCode)) {
					if (propertiesPickerDialogView == null) {
						// Fetches the list on a new thread; propertiesHandler then builds and
						// shows the picker.
						new Thread() {
							@Override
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
				String propertyCode = (String) v.getTag();
				String propertyName = keyInpView.getText().toString().trim();
				// Four cases. Losing focus with an empty custom name resets the tag to "" so the
				// picker opens again. Gaining focus with a custom name closes the picker. Gaining
				// focus otherwise shows or fetches it. Losing focus otherwise closes it.
				if (LesConst.CODE_OTHERS.equals(propertyCode)
						&& !hasFocus) {
					// is others && !hasFocus
					if (LesDealer.isNullOrEmpty(propertyName)) {
						keyInpView.setTag("");
					}
					// -------------------------------------------------
				} else if (LesConst.CODE_OTHERS.equals(propertyCode)) {
					propertiesPickerDialogView.cancel();
					// -------------------------------------------------
				} else if (hasFocus) {
					if (propertiesPickerDialogView == null) {
						new Thread() {
							@Override
							public void run() {
								pullProperties();
							}
						}.start();
					} else {
						propertiesPickerDialogView.show();
					}
					// -------------------------------------------------
				} else {
					if (propertiesPickerDialogView != null) {
						propertiesPickerDialogView.cancel();
					}
				}
			}
		});
		// -------------------------------------------------
		final EditText valueInpView = (EditText) addPropertyDialogView
				.findViewById(R.id.valueInp);
		valueInpView.setHint(getResources().getText(R.string.tourism_property_value_tip));
		if (value != null) {
			valueInpView.setText(value);
		} else {
			valueInpView.setText("");
		}
		// -------------------------------------------------
		Button cancelBtnView = (Button) addPropertyDialogView
				.findViewById(R.id.cancelBtn);
		cancelBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addPropertyDialogView.cancel();
			}
		});
		// -------------------------------------------------
		Button saveBtnView = (Button) addPropertyDialogView
				.findViewById(R.id.saveBtn);
		// Both fields are required: an empty one takes focus and nothing is sent.
		saveBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String key = keyInpView.getText().toString().trim();
				if (LesDealer.isNullOrEmpty(key)) {
					// Check 属性名称输入情况
					keyInpView.requestFocus();
					return;
				}
				// ---------------------------------------------------
				String value = valueInpView.getText().toString().trim();
				if (LesDealer.isNullOrEmpty(value)) {
					// Check 属性值输入情况
					valueInpView.requestFocus();
					return;
				}
				// ---------------------------------------------------
				String id = (String) keyInpView.getTag();
				// With no id or a custom name, the trimmed key text is sent as the id. For
				// example, typing Parking with a CODE_OTHERS tag saves under Parking.
				if (LesDealer.isNullOrEmpty(id)
						|| LesConst.CODE_OTHERS.equals(id)) {
					// 属性自定义输入
					id = key;
				}
				save(id, value);
			}
		});
		// -------------------------------------------------
		addPropertyDialogView.show();
	}

	/**
	 * Called only from worker threads started by the key field listeners. The reply is wrapped and
	 * handed to propertiesHandler; on an exception nothing is sent, so the picker stays null.
	 */
	private void pullProperties() {
		try {
			ListTourismPropertiesWS listProductPropertiesWS = new ListTourismPropertiesWS();
			String res = listProductPropertiesWS.request(context, 0, LesConst.TOP_100);
			// --------------------------------------------------------------------------------------------------------------
			Message msg = new Message();
			MsgWrapper.wrap(res, msg);
			// --------------------------------------------------------------------------------------------------------------
			propertiesHandler.sendMessage(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The request runs on a new thread while the UI thread shows the saving dialog, which
	 * postHandler closes. key is the id chosen in the dialog's save listener.
	 */
	private void save(final String key, final String value) {
		try {
			new Thread() {
				@Override
				public void run() {
					SaveTourismPropertyWS saveProductPropertyWS = new SaveTourismPropertyWS();
					String res = saveProductPropertyWS.request(context, productId, key, value);
					// --------------------------------------------------
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					postHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}

	/**
	 * Works like save, with RemoveTourismPropertyWS and removeHandler. key is the row id passed
	 * from the confirm dialog.
	 */
	private void remove(final String key) {
		try {
			new Thread() {
				@Override
				public void run() {
					RemoveTourismPropertyWS removeProductPropertyWS = new RemoveTourismPropertyWS();
					String res = removeProductPropertyWS.request(context,productId, key);
					// --------------------------------------------------
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					removeHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}

	/**
	 * Fetches the product's current properties at startup and hands the filled message to
	 * respHandler.
	 */
	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}
}
