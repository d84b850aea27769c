/*
 * Collects one group-buy delivery entry (quantity, receiver, phone, payment method, province,
 * city, county, detail address and note) and stores it as a DeliveryItem in groupBuyEditState
 * before opening GroupBuyActivity. Location lists come from web service calls run on background
 * threads; each thread wraps the response into a Message with MsgWrapper and posts it to a Handler
 * field created in onCreate, whose handleMessage rebuilds the spinners. Selecting a province or
 * city fetches the next level down, and that cascade clears the levels below it. A saved-address
 * list fetched at start enables a popup, and checking one of its entries fetches that address and
 * fills the form. Save validates the fields in a fixed order, then either calls setAddress at
 * deliveryAddressIndex or calls addAddress.
 */
package com.ralravel.product.groupbuy;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.KvObj;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.box.CommonDialog;
import com.ralravel.state.DeliveryItem;
import com.ralravel.webservice.endpoint.GlobalCitiesWS;
import com.ralravel.webservice.endpoint.GlobalCountiesWS;
import com.ralravel.webservice.endpoint.GlobalProvincesWS;
import com.ralravel.webservice.endpoint.profile.MyDeliveryAddrsWS;
import com.ralravel.webservice.endpoint.profile.ShowDeliveryAddrWS;

/**
 * 编辑产品团购地址的界面。
 */
public class EditProductGroupBuyAddressActivity extends ActivityBase {

	/**
	 * 上下文环境。
	 */
	private final Context context = this;

	/**
	 * 后退按钮。
	 */
	private RelativeLayout backBtnBoxView;

	/**
	 * 保存按钮。
	 */
	private Button saveBtnView;

	/**
	 * 减去团购产品数量。
	 */
	private TextView quantityMinusView;

	/**
	 * 输入团购产品数量。
	 */
	private EditText quantityView;

	/**
	 * 加上团购产品数量。
	 */
	private TextView quantityPlusView;

	/**
	 * 输入收货人姓名。
	 */
	private EditText receiverNameView;

	/**
	 * 输入收货人电话。
	 */
	private EditText receiverPhoneView;

	/**
	 * 选择付款方式。
	 */
	private Spinner payWayOptsView;

	/**
	 * 选择省份。
	 */
	private Spinner provinceInpView;

	/**
	 * 选择城市。
	 */
	private Spinner cityInpView;

	/**
	 * 选择地区。
	 */
	private Spinner countyInpView;

	/**
	 * 填写详细地址。
	 */
	private EditText deliveryAddrDetailView;

	/**
	 * 填写备注。
	 */
	private EditText deliveryNoteView;

	/**
	 * 选择已有地址。
	 */
	private TextView pickDeliveryAddrView;

	/**
	 * 加载数据的对话框。
	 */
	public Dialog loadingDialog;

	/**
	 * 选择已有地址的对话框。
	 */
	private CommonDialog delAddrsDialogView;

	/**
	 * 省份选择事件。
	 */
	@SuppressWarnings("rawtypes")
	private SpinnerSelectedListener provLocSpinner =  
    		new SpinnerSelectedListener("prov", true);  

	/**
	 * 城市选择事件。
	 */
	@SuppressWarnings("rawtypes")
	private SpinnerSelectedListener cityLocSpinner =  
    		new SpinnerSelectedListener("city", true);  

	/**
	 * 选中的省份。
	 */
	private String provPicked = null;

	/**
	 * 选中的城市。
	 */
	private String cityIdPicked = null;

	/**
	 * 选中的地区。
	 */
	private String countyIdPicked = null;

	/**
	 * 地址选项数据。
	 */
	private String delAddrsInfo = null;

	/**
	 * 所编辑地址的ID。
	 */
	private String deliveryAddressId;

	/**
	 * 所编辑的地址在组中的索引。
	 */
	private int deliveryAddressIndex = -1;

	/**
	 * Wires views and listeners, builds the payment spinner, starts the province fetch, seeds the
	 * city and county spinners, creates a Handler for each kind of background result, and starts
	 * the saved-address fetch. A thread reads its Handler field only when it calls sendMessage, so
	 * that field must already be assigned by then; provincesHandler, for example, is created
	 * before ProvincesThread is started.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 布局。
		setContentView(R.layout.activity_edit_product_group_buy_address);

		// 从活动间传递的参数。
		Intent intent = getIntent();
		if (intent != null) {
			// Both extras are read as strings; the index is parsed with -1 as the fallback. A
			// negative index makes save append a new entry instead of replacing one.
			deliveryAddressId = LesDealer.toStringValue(intent.getStringExtra("del_addr_id"), null);
			deliveryAddressIndex = LesDealer.toIntValue(
					intent.getStringExtra("del_addr_index"), -1);
		}

		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);

		saveBtnView = (Button) findViewById(R.id.saveBtn);
		saveBtnView.setOnClickListener(activityListener);

		// The save button is made visible here only when an existing entry is being edited,
		// meaning an ID or a non-negative index was passed. Otherwise it is made visible later in
		// pickDeliAddrHandler, once a saved address has been picked.
		if (deliveryAddressId != null || deliveryAddressIndex >= 0) {
			saveBtnView.setVisibility(View.VISIBLE);
		}

		quantityMinusView = (TextView) findViewById(R.id.quantityMinus);
		quantityMinusView.setOnClickListener(activityListener);

		quantityView = (EditText) findViewById(R.id.quantity);

		quantityPlusView = (TextView) findViewById(R.id.quantityPlus);
		quantityPlusView.setOnClickListener(activityListener);

		receiverNameView = (EditText) findViewById(R.id.receiverName);
		receiverPhoneView = (EditText) findViewById(R.id.receiverPhone);
		payWayOptsView = (Spinner) findViewById(R.id.payWayOpts);

		// 设置付款方式选项。
		String[] optKeys = new String[] { LesConst.PICK_ONE + "",
				LesConst.PAY_ONLINE + "" };
		// Keys and labels are paired by index: the first label, "pick a payment method", carries
		// LesConst.PICK_ONE, and the second, "online payment", carries LesConst.PAY_ONLINE. KvObj
		// takes the label first and the value second, which matches how getValue is read back on
		// save.
		String[] optValues = new String[] { "选择付款方式", "在线支付" };
		KvObj[] deliveryOptsData = new KvObj[optKeys.length];
		for (int i = 0; i < optKeys.length; i++) {
			KvObj kv = new KvObj(optValues[i], optKeys[i]);
			deliveryOptsData[i] = kv;
		}
		@SuppressWarnings("unchecked")
		ArrayAdapter<KvObj> adapter = new ArrayAdapter<KvObj>(this,
				R.layout.spinner_item, deliveryOptsData);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		payWayOptsView.setAdapter(adapter);
		// Preselects index 1, the online-payment entry, rather than the heading at index 0.
		payWayOptsView.setSelection(1);

		provinceInpView = (Spinner) findViewById(R.id.deliveryAddrOpts1);
		// The spinner tags are set here, but each selection listener decides its level from its
		// own locTag and not from the view's tag.
		provinceInpView.setTag("prov");
		// The province and city listeners are built with init true, so each one ignores the first
		// selection callback the spinner delivers for its initial item and fetches nothing for it.
		provinceInpView.setOnItemSelectedListener(provLocSpinner);  

		cityInpView = (Spinner) findViewById(R.id.deliveryAddrOpts2);
		provinceInpView.setTag("city");
		cityInpView.setOnItemSelectedListener(cityLocSpinner);  

		countyInpView = (Spinner) findViewById(R.id.deliveryAddrOpts3);

		deliveryAddrDetailView = (EditText) findViewById(R.id.deliveryAddrDetail);
		deliveryNoteView = (EditText) findViewById(R.id.deliveryNote);
		pickDeliveryAddrView = (TextView) findViewById(R.id.pickDeliveryAddr);
		pickDeliveryAddrView.setOnClickListener(activityListener);

		// 省份选项的处理器。
		provincesHandler = new MessageHandler() {

			// When msg.what equals LesConst.YES, the bundle holds the "provinces" string and
			// fillProvinces rebuilds the spinner. Otherwise the ERROR_500 text is shown if there
			// is any, or a connection-unavailable toast if not. A malformed record that throws
			// during filling ends in a data-unloaded toast.
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						fillProvinces(bundle);
					} else {
						String errMsg500 = msg.getData().getString(
								LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg500)) {
							Toast.makeText(context, errMsg500,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context,
									LesConst.CONN_NOT_AVAILABLE,
									Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e) {
					Toast.makeText(context, LesConst.DATA_UNLOADED,
							Toast.LENGTH_SHORT).show();
				}
			}

		};

		// 城市选项的处理器。
		citiesHandler = new MessageHandler() {

			// Same branching as the province handler, but it passes the bundle to fillCities,
			// which also shows or hides the city and county spinners.
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						fillCities(bundle);
					} else {
						String errMsg500 = msg.getData().getString(
								LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg500)) {
							Toast.makeText(context, errMsg500,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context,
									LesConst.CONN_NOT_AVAILABLE,
									Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e) {
					Toast.makeText(context, LesConst.DATA_UNLOADED,
							Toast.LENGTH_SHORT).show();
				}
			}

		};

		// 地区选项的处理器。
		countiesHandler = new MessageHandler() {

			// Same branching again, passing the bundle to fillCounties.
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						fillCounties(bundle);
					} else {
						String errMsg500 = msg.getData().getString(
								LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg500)) {
							Toast.makeText(context, errMsg500,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context,
									LesConst.CONN_NOT_AVAILABLE,
									Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e) {
					Toast.makeText(context, LesConst.DATA_UNLOADED,
							Toast.LENGTH_SHORT).show();
				}
			}

		};

		// 省份选项。
		new ProvincesThread().start();

		// 城市选项。
		if (cityIdPicked == null) {
			// With no city chosen yet, the city spinner gets a one-item adapter holding only the
			// pick-a-city heading, so it shows a prompt until the province cascade fills it.
			KvObj[] cityOptsData = new KvObj[1];
			KvObj locTitleObj = new KvObj(
					getResources()
							.getString(R.string.pick_a_city), getResources()
							.getString(R.string.empty_value));
			cityOptsData[0] = locTitleObj;
			int optSelected = 0;
			@SuppressWarnings("unchecked")
			ArrayAdapter<KvObj> cityAdapter = new ArrayAdapter<KvObj>(this,
					R.layout.spinner_item, cityOptsData);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			cityInpView.setAdapter(cityAdapter);
			cityInpView.setSelection(optSelected);
		} else {
			// Otherwise the cities of provPicked are fetched by CitiesThread, and citiesHandler
			// fills them in, preselecting cityIdPicked.
			new CitiesThread(provPicked).start();
		}

		// 地区选项。
		if (countyIdPicked == null) {
			// Mirrors the city case: a lone pick-a-county heading, or a CountiesThread fetch for
			// cityIdPicked.
			KvObj[] countyOptsData = new KvObj[1];
			KvObj locTitleObj = new KvObj(
					getResources()
							.getString(R.string.pick_a_county), getResources()
							.getString(R.string.empty_value));
			countyOptsData[0] = locTitleObj;
			int optSelected = 0;
			@SuppressWarnings("unchecked")
			ArrayAdapter<KvObj> cityAdapter = new ArrayAdapter<KvObj>(this,
					R.layout.spinner_item, countyOptsData);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			countyInpView.setAdapter(cityAdapter);
			countyInpView.setSelection(optSelected);
		} else {
			new CountiesThread(cityIdPicked).start();
		}

		// 城市选项的处理器。
		cityLocHandler = new MessageHandler() {

			// Handles the result of pullCities(String), which a province pick triggers. The city
			// spinner is rebuilt with a heading whose value is "0" first. The county spinner is
			// cut back to its heading so that a county from the previous province cannot stay
			// selected.
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String cityInfo = bundle.getString("cities");
						KvObj kvObj = new KvObj("\u8bf7\u9009\u62e9\u57ce\u5e02", "0");
						// Resetting before parsing matters because parseLocSelData leaves a
						// spinner untouched when the data string is null or empty. Without this
						// reset, a province with no cities would keep showing the previous
						// province's cities.
						resetLocSelData(cityInpView, kvObj);
						parseLocSelData(cityInfo, cityIdPicked, cityInpView, kvObj);
						KvObj kvObj1 = new KvObj("\u8bf7\u9009\u62e9\u5730\u533a", "0");
						resetLocSelData(countyInpView, kvObj1);
					} else {
						Toast.makeText(context, LesConst.DATA_UNLOADED,
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					Toast.makeText(context, LesConst.DATA_UNLOADED,
							Toast.LENGTH_SHORT).show();
				}
			}

		};

		// 地区选项的处理器。
		countyLocHandler = new MessageHandler() {

			// Handles the result of pullCounties(String) after a city pick. It rebuilds the county
			// spinner with a "0" heading and selects countyIdPicked if that ID is in the new list,
			// or the heading if it is not.
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String cityInfo = bundle.getString("counties");
						KvObj kvObj = new KvObj("\u8bf7\u9009\u62e9\u5730\u533a", "0");
						parseLocSelData(cityInfo, countyIdPicked, countyInpView, kvObj);
					} else {
						Toast.makeText(context, LesConst.DATA_UNLOADED,
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					Toast.makeText(context, LesConst.DATA_UNLOADED,
							Toast.LENGTH_SHORT).show();
				}
			}

		};

		// 填充收货地址。
		pullDeliveryAddrs();

		// 处理器。
		deliAddrOptionsHandler = new MessageHandler() {

			// Keeps the raw saved-address string in delAddrsInfo and reveals the pick link only
			// when that string is non-empty. The popup itself is built from this string on the
			// first tap of the link.
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						delAddrsInfo = bundle.getString("del_addr_list");
						if (!LesDealer.isNullOrEmpty(delAddrsInfo)) {
							pickDeliveryAddrView.setVisibility(View.VISIBLE);
						}
					} else {
						Toast.makeText(context, LesConst.DATA_UNLOADED,
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					Toast.makeText(context, LesConst.DATA_UNLOADED,
							Toast.LENGTH_SHORT).show();
				}
			}

		};

		// 选择地址处理器。
		pickDeliAddrHandler = new MessageHandler() {

			// Handles the ShowDeliveryAddrWS result for a picked address. It closes the loading
			// dialog, points the province spinner at the address's province through
			// setPickedSpinnerOptions, and copies the address fields into the form.
			@Override
			public void handleMessage(Message msg) {
				loadingDialog.cancel();
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						setPickedSpinnerOptions(bundle);
						String delAddrPicked = bundle.getString("del_addr");
						// "del_addr" splits by VALUE_SP into: 0 the ID, 1 the name, 2 the phone, 3
						// the detail address, with the last three UTF-8 decoded. A null string, or
						// one with fewer than four fields, throws and ends in the data-unloaded
						// toast below.
						String[] delAddrInfo = delAddrPicked.split(LesConst.VALUE_SP);
						// Keeping the ID makes the DeliveryItem built on save refer to this saved
						// address.
						deliveryAddressId = LesDealer.toStringValue(delAddrInfo[0]);
						receiverNameView.setText(LesDealer.decodeUTF8(delAddrInfo[1]));
						receiverPhoneView.setText(LesDealer.decodeUTF8(delAddrInfo[2]));
						deliveryAddrDetailView.setText(LesDealer.decodeUTF8(delAddrInfo[3]));
						saveBtnView.setVisibility(View.VISIBLE);
					} else {
						Toast.makeText(context, LesConst.DATA_UNLOADED,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(context, LesConst.DATA_UNLOADED,
							Toast.LENGTH_SHORT).show();
				}
			}
			
		};

	}

	/**
	 * 启动按钮监听器。
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {

		@SuppressWarnings("rawtypes")
		@Override
		public void onClick(View view) {
			// Dispatches on the clicked view's ID: back, save, pick a saved address, decrease
			// quantity, increase quantity.
			if (R.id.backBtnBox == view.getId()) {
				// 后退。
				back();
			} else if (R.id.saveBtn == view.getId()) {
				// 保存团购收货地址。
				int groupBuyNum = LesDealer.toIntValue(quantityView.getText()
						.toString().trim());
				// Save checks fields in this order and stops at the first failure with a toast:
				// quantity, name, phone, province, city, county, payment, detail address. The note
				// is optional. For example, a quantity of 0 fails here and puts focus back on the
				// quantity field.
				if (groupBuyNum <= 0) {
					Toast.makeText(EditProductGroupBuyAddressActivity.this, "请填写"
							+ getResources().getString(R.string.buy_num),
							Toast.LENGTH_SHORT).show();
					quantityView.requestFocus();
					return;
				} else {
					String receiverName = receiverNameView.getText()
							.toString().trim();
					if ("".equals(receiverName)) {
						Toast.makeText(EditProductGroupBuyAddressActivity.this, "请填写收货人姓名",
								Toast.LENGTH_SHORT).show();
						receiverNameView.requestFocus();
						return;
					} else {
						String receiverPhone = receiverPhoneView.getText()
								.toString().trim();
						if ("".equals(receiverPhone)) {
							Toast.makeText(EditProductGroupBuyAddressActivity.this, "请填写联系电话",
									Toast.LENGTH_SHORT).show();
							receiverPhoneView.requestFocus();
							return;
						} else {
							// Each location spinner is checked by the KvObj value of its selected
							// item; "0" is the value of the headings built in the location
							// handlers and in the set*SpinnerOptions methods.
							KvObj deliveryAddrOpts1Obj = (KvObj) provinceInpView
									.getSelectedItem();
							String deliveryAddrOpts1 = deliveryAddrOpts1Obj
									.getValue();
							if ("0".equals(deliveryAddrOpts1)) {
								Toast.makeText(EditProductGroupBuyAddressActivity.this,
										"请选择省份", Toast.LENGTH_SHORT).show();
								return;
							} else {
								KvObj deliveryAddrOpts2Obj = (KvObj) cityInpView
										.getSelectedItem();
								String deliveryAddrOpts2 = deliveryAddrOpts2Obj
										.getValue();
								if ("0".equals(deliveryAddrOpts2)) {
									Toast.makeText(EditProductGroupBuyAddressActivity.this,
											"请选择城市", Toast.LENGTH_SHORT).show();
									return;
								} else {
									KvObj deliveryAddrOpts3Obj = (KvObj) countyInpView
											.getSelectedItem();
									String deliveryAddrOpts3 = deliveryAddrOpts3Obj
											.getValue();
									if ("0".equals(deliveryAddrOpts3)) {
										Toast.makeText(EditProductGroupBuyAddressActivity.this,
												"请选择地区", Toast.LENGTH_SHORT).show();
										return;
									} else {
										KvObj payWayOptsObj = (KvObj) payWayOptsView
												.getSelectedItem();
										String payWayOpts = payWayOptsObj
												.getValue();
										// The payment selection is rejected when its value is the
										// string "-1".
										if ("-1".equals(payWayOpts)) {
											Toast.makeText(EditProductGroupBuyAddressActivity.this, "请选择付款方式",
													Toast.LENGTH_SHORT).show();
											return;
										} else {
											String deliveryAddrDetail = deliveryAddrDetailView
													.getText().toString().trim();
											if ("".equals(deliveryAddrDetail)) {
												Toast.makeText(EditProductGroupBuyAddressActivity.this, "请填写详细地址",
														Toast.LENGTH_SHORT)
														.show();
												deliveryAddrDetailView
														.requestFocus();
												return;
											} else {
												// The note is taken as typed, trimmed, and may be
												// empty.
												String deliveryNote = deliveryNoteView
														.getText().toString()
														.trim();

												// 生成交货地址。
												DeliveryItem deliveryItem = new DeliveryItem();
												deliveryItem.setGroupBuyNum(groupBuyNum);
												deliveryItem.setAddress(deliveryAddrDetail);
												deliveryItem.setProvinceId(deliveryAddrOpts1);
												deliveryItem.setCityId(deliveryAddrOpts2);
												deliveryItem.setConsignee(receiverName);
												deliveryItem.setCountyId(deliveryAddrOpts3);
												// Delivery time option, delivery way and the empty
												// other-time string are fixed values; only the
												// remaining fields come from the form.
												deliveryItem.setDeliverTimeOption(LesConst.OTHER + "");
												deliveryItem.setDeliverWay(LesConst.DELIVERY + "");
												deliveryItem.setDeliveryAddressId(deliveryAddressId);
												deliveryItem.setNote(deliveryNote);
												deliveryItem.setOtherDeliverTime("");
												deliveryItem.setPayWay(payWayOpts);
												deliveryItem.setPhone(receiverPhone);

												// A non-negative index passes the item to setAddress
												// with that index; any other index adds it with
												// addAddress.
												if (deliveryAddressIndex >= 0) {
													groupBuyEditState
															.setAddress(
																	deliveryAddressIndex,
																	deliveryItem);
												} else {
													groupBuyEditState
															.addAddress(deliveryItem);
												}

												// 跳转换回团购界面。
												Intent groupBuyActivity = new Intent(
														EditProductGroupBuyAddressActivity.this,
														GroupBuyActivity.class);
												// Opens GroupBuyActivity with a fresh Intent that
												// carries no extras; the entry reaches it only
												// through groupBuyEditState.
												startActivity(groupBuyActivity);
											}
										}
									}
								}
							}
						}
					}

				}
			} else if (R.id.pickDeliveryAddr == view.getId()) {
				// 选择常用地址。
				if (delAddrsDialogView != null) {
					// When the popup already exists it is reused, and every ToggleButton in it is
					// unchecked. Unchecking calls toggleListener with false, which it ignores, and
					// it lets a later check of the same entry fire with true again.
					delAddrsDialogView.show();
					LinearLayout delAddrsBox = (LinearLayout) delAddrsDialogView
							.findViewById(R.id.popupList);
					int delAddrsSize = delAddrsBox.getChildCount();
					for (int i = 0; i < delAddrsSize; i++) {
						View childView = delAddrsBox.getChildAt(i);
						ToggleButton deliveryAddrChkView = (ToggleButton) childView
								.findViewById(R.id.deliveryAddrChk);
						deliveryAddrChkView.setChecked(false);
					}
				} else {
					// On the first tap the popup is built from delAddrsInfo and shown.
					parseDelivAddrsData();
				}
			} else if (R.id.quantityMinus == view.getId()) {
				// Decreases only while the value is above 1, so the buttons never go below 1: 2
				// becomes 1, and 1 stays 1. A typed 0 is still caught by the save check.
				int q = LesDealer.toIntValue(quantityView.getText());
				if (q > 1) {
					quantityView.setText(--q + "");
				}
			} else if (R.id.quantityPlus == view.getId()) {
				int q = LesDealer.toIntValue(quantityView.getText());
				// Increase has no upper bound.
				quantityView.setText(++q + "");
			}
		}

	};

	/**
	 * 处理器。
	 */
	private Handler provincesHandler;
	/**
	 * citiesHandler and countiesHandler receive the results of CitiesThread and CountiesThread,
	 * which run from onCreate.
	 */
	private Handler citiesHandler;
	private Handler countiesHandler;
	/**
	 * cityLocHandler and countyLocHandler receive the results of pullCities(String) and
	 * pullCounties(String), which the spinner listeners trigger.
	 */
	private Handler cityLocHandler;
	private Handler countyLocHandler;
	/**
	 * deliAddrOptionsHandler receives the saved-address list; pickDeliAddrHandler receives one
	 * picked address.
	 */
	private Handler deliAddrOptionsHandler;
	private Handler pickDeliAddrHandler;

	/**
	 * 提取省份线程。
	 */
	class ProvincesThread extends Thread {
		/**
		 * Calls the service off the UI thread and always posts the message. If pullProvinces
		 * caught an exception, the message holds whatever was set before the failure, and the
		 * handler takes its error branch unless what equals LesConst.YES.
		 */
		@Override
		public void run() {
			Message msg = new Message();
			pullProvinces(msg);
			provincesHandler.sendMessage(msg);
		}
	}

	/**
	 * 提取城市线程。
	 */
	class CitiesThread extends Thread {
		private String provinceId;

		public CitiesThread(String provinceId) {
			this.provinceId = provinceId;
		}

		@Override
		public void run() {
			// Same pattern as ProvincesThread, for the cities of the province ID given to the
			// constructor.
			Message msg = new Message();
			pullCities(msg, provinceId);
			citiesHandler.sendMessage(msg);
		}
	}

	/**
	 * 提取地区线程。
	 */
	class CountiesThread extends Thread {
		private String cityId;

		public CountiesThread(String cityId) {
			this.cityId = cityId;
		}

		@Override
		public void run() {
			// Same pattern, for the counties of the given city ID.
			Message msg = new Message();
			pullCounties(msg, cityId);
			countiesHandler.sendMessage(msg);
		}
	}

	/**
	 * 提取省份。
	 */
	private void pullProvinces(Message msg) {
		// Requests the province list and lets MsgWrapper fill what and the data bundle of the
		// caller's Message. Exceptions are printed and swallowed, so the caller still sends the
		// message.
		try {
			GlobalProvincesWS globalProvincesWS = new GlobalProvincesWS();
			String res = globalProvincesWS.request(context);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 提取城市。
	 */
	private void pullCities(Message msg, String provinceId) {
		// Same as pullProvinces, but for one province's cities; this overload fills a Message
		// given by the caller.
		try {
			GlobalCitiesWS globalCitiesWS = new GlobalCitiesWS();
			String res = globalCitiesWS.request(context, provinceId);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * 提取地区。
	 */
	private void pullCounties(Message msg, String cityId) {
		// Same as pullProvinces, but for one city's counties.
		try {
			GlobalCountiesWS globalCountiesWS = new GlobalCountiesWS();
			String res = globalCountiesWS.request(context, cityId);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 填充省份。
	 * 
	 * @param bundle
	 *            数据包。
	 */
	private void fillProvinces(Bundle bundle) {
		String provinces = bundle.getString("provinces");
		// A null or empty string leaves the province spinner exactly as it was.
		if (!LesDealer.isNullOrEmpty(provinces)) {
			// Records split by OBJECT_SP, and fields split by VALUE_SP into the ID and an encoded
			// name. For example, with 3 records the array has 4 slots with the heading at 0; if
			// the third record's ID equals provPicked, optSelected is 3. A record without a
			// VALUE_SP throws on kv[1], and the handler turns that into a toast.
			String[] provincesArr = provinces.split(LesConst.OBJECT_SP);
			KvObj[] provinceOptsData = new KvObj[provincesArr.length + 1];
			KvObj locTitleObj = new KvObj(
					getResources()
							.getString(R.string.pick_a_province),
					getResources().getString(R.string.empty_value));
			provinceOptsData[0] = locTitleObj;
			int optSelected = 0;
			for (int i = 0; i < provincesArr.length; i++) {
				String[] kv = provincesArr[i].split(LesConst.VALUE_SP);
				// 省份ID;
				String value = kv[0];
				// 省份名称。
				String key = LesDealer.decodeUTF8(kv[1]);
				if (value.equals(provPicked)) {
					optSelected = i + 1;
				}
				KvObj kvObj = new KvObj(key, value);
				provinceOptsData[i + 1] = kvObj;
			}
			@SuppressWarnings("unchecked")
			ArrayAdapter<KvObj> adapter = new ArrayAdapter<KvObj>(this,
					R.layout.spinner_item, provinceOptsData);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			provinceInpView.setAdapter(adapter);
			provinceInpView.setSelection(optSelected);
		}
	}

	/**
	 * 填充城市。
	 * 
	 * @param bundle
	 *            数据包。
	 */
	private void fillCities(Bundle bundle) {
		String cities = bundle.getString("cities");
		// When the province has cities, both the city and county spinners are shown. When it has
		// none, both are hidden, because no county can be picked without a city.
		if (!LesDealer.isNullOrEmpty(cities)) {
			cityInpView.setVisibility(View.VISIBLE);
			countyInpView.setVisibility(View.VISIBLE);
			String[] citiesArr = cities.split(LesConst.OBJECT_SP);
			KvObj[] cityOptsData = new KvObj[citiesArr.length + 1];
			KvObj locTitleObj = new KvObj(
					getResources()
							.getString(R.string.pick_a_city), getResources()
							.getString(R.string.empty_value));
			cityOptsData[0] = locTitleObj;
			int optSelected = 0;
			for (int i = 0; i < citiesArr.length; i++) {
				String[] kv = citiesArr[i].split(LesConst.VALUE_SP);
				// 城市ID;
				String value = kv[0];
				// 城市名称。
				String key = LesDealer.decodeUTF8(kv[1]);
				if (value.equals(cityIdPicked)) {
					optSelected = i + 1;
				}
				KvObj kvObj = new KvObj(key, value);
				cityOptsData[i + 1] = kvObj;
			}
			@SuppressWarnings("unchecked")
			ArrayAdapter<KvObj> adapter = new ArrayAdapter<KvObj>(this,
					R.layout.spinner_item, cityOptsData);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			cityInpView.setAdapter(adapter);
			cityInpView.setSelection(optSelected);
		} else {
			cityInpView.setVisibility(View.GONE);
			countyInpView.setVisibility(View.GONE);
		}
	}

	/**
	 * 填充地区。
	 * 
	 * @param bundle
	 *            数据包。
	 */
	private void fillCounties(Bundle bundle) {
		String counties = bundle.getString("counties");
		// Same parsing as fillProvinces, preselecting countyIdPicked; an empty result hides only
		// the county spinner.
		if (!LesDealer.isNullOrEmpty(counties)) {
			countyInpView.setVisibility(View.VISIBLE);
			String[] countiesArr = counties.split(LesConst.OBJECT_SP);
			KvObj[] countyOptsData = new KvObj[countiesArr.length + 1];
			KvObj locTitleObj = new KvObj(
					getResources()
							.getString(R.string.pick_a_county), getResources()
							.getString(R.string.empty_value));
			countyOptsData[0] = locTitleObj;
			int optSelected = 0;
			for (int i = 0; i < countiesArr.length; i++) {
				String[] kv = countiesArr[i].split(LesConst.VALUE_SP);
				// 地区ID;
				String value = kv[0];
				// 地区名称。
				String key = LesDealer.decodeUTF8(kv[1]);
				if (value.equals(countyIdPicked)) {
					optSelected = i + 1;
				}
				KvObj kvObj = new KvObj(key, value);
				countyOptsData[i + 1] = kvObj;
			}
			@SuppressWarnings("unchecked")
			ArrayAdapter<KvObj> adapter = new ArrayAdapter<KvObj>(this,
					R.layout.spinner_item, countyOptsData);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			countyInpView.setAdapter(adapter);
			countyInpView.setSelection(optSelected);
		} else {
			countyInpView.setVisibility(View.GONE);
		}
	}

	/**
	 * 填写地点选择数据。
	 * 
	 * @param locInfo
	 *            地点信息。
	 * @param locPicked
	 *            选中的值。
	 * @param locSel
	 *            地点选择控件。
	 * @param firstOpt
	 *            第一选项。
	 */
	private void parseLocSelData(String locInfo, String locPicked, Spinner locSel, KvObj firstOpt) {
		// Shared builder for the cascade handlers and the set*SpinnerOptions methods. Unlike
		// fill*, it builds a KvObj only for records that split into exactly two fields, uses the
		// caller's first option as the heading, and prints and swallows any exception.
		if (!LesDealer.isNullOrEmpty(locInfo)) {
			try {
				String[] locOptsArr = locInfo.split(LesConst.OBJECT_SP);
				KvObj[] deliveryOptsData = new KvObj[locOptsArr.length + 1];
				deliveryOptsData[0] = firstOpt;
				int optSelected = 0;
				for (int i = 0; i < locOptsArr.length; i++) {
					String[] kv = locOptsArr[i].split(LesConst.VALUE_SP);
					if (kv.length == 2) {
						if (kv[0].equals(locPicked)) {
							optSelected = i + 1;
						}
						KvObj kvObj = new KvObj(LesDealer.decodeUTF8(kv[1]),
								kv[0]);
						deliveryOptsData[i + 1] = kvObj;
					}
				}
				@SuppressWarnings("unchecked")
				ArrayAdapter<KvObj> adapter = new ArrayAdapter<KvObj>(this,
						R.layout.spinner_item, deliveryOptsData);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				locSel.setAdapter(adapter);
				locSel.setSelection(optSelected);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 重置地点选择数据，只保留第一选项。
	 * 
	 * @param locSel
	 *            地点选择控件。
	 * @param firstOpt
	 *            第一选项。
	 */
	private void resetLocSelData(Spinner locSel, KvObj firstOpt) {
		// Replaces the adapter with one holding only firstOpt and selects it, which clears any
		// earlier choice at that level.
		try {
			KvObj[] deliveryOptsData = new KvObj[1];
			deliveryOptsData[0] = firstOpt;
			@SuppressWarnings("unchecked")
			ArrayAdapter<KvObj> adapter = new ArrayAdapter<KvObj>(this,
					R.layout.spinner_item, deliveryOptsData);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			locSel.setAdapter(adapter);
			locSel.setSelection(0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 解析送货地址数据。
	 */
	private void parseDelivAddrsData() {
		// Builds the saved-address popup once. It inflates one row per record split by OBJECT_SP;
		// each record's VALUE_SP fields are 0 the ID, 1 the name, 2 the phone, and 3 to 6 the
		// province, city, county and detail text.
		if (!LesDealer.isNullOrEmpty(delAddrsInfo)) {
			LayoutInflater factory = LayoutInflater.from(context);
			LinearLayout delAddrsBoxView = (LinearLayout) factory.inflate(
					R.layout.popup_inner_box, null);
			LinearLayout closePopupInnerWrapperView = (LinearLayout) delAddrsBoxView
					.findViewById(R.id.closePopupInnerWrapper);
			closePopupInnerWrapperView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Closing cancels the dialog but keeps it for reuse on the next tap.
					delAddrsDialogView.cancel();
				}

			});
			LinearLayout delAddrsView = (LinearLayout) delAddrsBoxView
					.findViewById(R.id.popupList);
			String[] delivAddrArr = delAddrsInfo.split(LesConst.OBJECT_SP);
			for (String delivAddr : delivAddrArr) {
				String[] delivAddrSet = delivAddr.split(LesConst.VALUE_SP);
				View delAddrItemView = factory.inflate(
						R.layout.delivery_addr_item, null);

				ToggleButton deliveryAddrChkView = (ToggleButton) delAddrItemView
						.findViewById(R.id.deliveryAddrChk);
				// The row's ToggleButton carries the address ID as its tag, which toggleListener
				// reads to fetch that address.
				deliveryAddrChkView.setTag(delivAddrSet[0]);
				deliveryAddrChkView.setOnCheckedChangeListener(toggleListener);

				TextView receiverNameView = (TextView) delAddrItemView
						.findViewById(R.id.receiverName);
				// Appends the decoded value to the label text already in the row layout rather
				// than replacing it.
				receiverNameView.setText(receiverNameView.getText()
						+ LesDealer.decodeUTF8(delivAddrSet[1]));

				TextView receiverPhoneView = (TextView) delAddrItemView
						.findViewById(R.id.receiverPhone);
				receiverPhoneView.setText(receiverPhoneView.getText()
						+ LesDealer.decodeUTF8(delivAddrSet[2]));

				String locInfo = LesDealer.decodeUTF8(delivAddrSet[3]);
				String cityInfo = LesDealer.decodeUTF8(delivAddrSet[4]);
				// Province and city text are joined only when they differ, so a record whose two
				// are equal shows that name once; county and detail are appended only when
				// non-empty. For example, parts "A", "A", "", "D" give "AD".
				if (!locInfo.equals(cityInfo)) {
					locInfo += cityInfo;
				}
				String countyInfo = LesDealer.decodeUTF8(delivAddrSet[5]);
				if (!LesDealer.isNullOrEmpty(countyInfo)) {
					locInfo += countyInfo;
				}
				String deliveryAddrDetailInfo = LesDealer
						.decodeUTF8(delivAddrSet[6]);
				if (!LesDealer.isNullOrEmpty(deliveryAddrDetailInfo)) {
					locInfo += deliveryAddrDetailInfo;
				}
				TextView locInfoView = (TextView) delAddrItemView
						.findViewById(R.id.locInfo);
				locInfoView.setText(locInfoView.getText() + locInfo);
				delAddrsView.addView(delAddrItemView);
			}
			// Storing the dialog makes later taps reuse it instead of parsing delAddrsInfo again.
			delAddrsDialogView = new CommonDialog(context, delAddrsBoxView);
			delAddrsDialogView.show();
		}
	}

	/**
	 * 提取城市选项。
	 * 
	 * @param provId
	 *            省份ID。
	 */
	private void pullCities(final String provId) {
		// This overload runs its own thread and posts to cityLocHandler. If the request throws, no
		// message is sent, so the city spinner stays as it was.
		new Thread() {
			@Override
			public void run() {
				try {
					GlobalCitiesWS cityWS = new GlobalCitiesWS();
					String res = cityWS.request(context, provId);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					cityLocHandler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 提取地区选项。
	 * 
	 * @param cityId
	 *            城市ID。
	 */
	private void pullCounties(final String cityId) {
		// Posts to countyLocHandler; if the request throws, nothing is sent and the county spinner
		// is unchanged.
		new Thread() {
			@Override
			public void run() {
				try {
					GlobalCountiesWS countyWS = new GlobalCountiesWS();
					String res = countyWS.request(context, cityId);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					countyLocHandler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 提取地址选项。
	 */
	private void pullDeliveryAddrs() {
		// Posts the saved-address list to deliAddrOptionsHandler; if the request throws, nothing
		// is sent and the pick link stays hidden.
		new Thread() {
			@Override
			public void run() {
				try {
					MyDeliveryAddrsWS myDeliveryAddrWS = new MyDeliveryAddrsWS();
					String res = myDeliveryAddrWS.request(context);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					deliAddrOptionsHandler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 提取选中的地址。
	 */
	private void pullDeliveryAddr(final String delAddId) {
		// Starts the fetch for one saved address, then creates and shows the loading dialog, which
		// pickDeliAddrHandler closes when the result arrives.
		new Thread() {
			@Override
			public void run() {
				try {
					ShowDeliveryAddrWS showDeliveryAddrWS = new ShowDeliveryAddrWS();
					String res = showDeliveryAddrWS.request(context, delAddId);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					pickDeliAddrHandler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		// 显示视图。
		loadingDialog.show();
	}

	/**
	 * 地址选择监听器。
	 */
	private CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// Only a check reacts: it closes the popup and fetches the address whose ID is the
			// button's tag. Unchecking, including the reset when the popup is reopened, does
			// nothing.
			if (isChecked) {
				delAddrsDialogView.cancel();
				String delAddrId = buttonView.getTag().toString();
				pullDeliveryAddr(delAddrId);
			}
		}
	};

	/**
	 * 设置选项。
	 * 
	 * @param bundle
	 *            数据包。
	 */
	private void setSpinnerOptions(Bundle bundle) {
		// Stores the picked IDs, then rebuilds all three location spinners from "prov_info",
		// "cities_info" and "counties_info", each with a "0" heading and the matching picked ID
		// selected where it appears.
		provPicked = bundle.getString("prov_sel");
		cityIdPicked = bundle.getString("city_sel");
		countyIdPicked = bundle.getString("county_sel");

		// 选择省。
		String provsInfo = bundle.getString("prov_info");
		KvObj kvObj = new KvObj("\u8bf7\u9009\u62e9\u7701\u4efd", "0");
		parseLocSelData(provsInfo, provPicked, provinceInpView,
				kvObj);

		// 选择城市。
		String citiesInfo = bundle.getString("cities_info");
		KvObj kvObj1 = new KvObj("\u8bf7\u9009\u62e9\u57ce\u5e02", "0");
		parseLocSelData(citiesInfo, cityIdPicked, cityInpView,
				kvObj1);

		// 选择地区。
		String countiesInfo = bundle.getString("counties_info");
		KvObj kvObj2 = new KvObj("\u8bf7\u9009\u62e9\u5730\u533a", "0");
		parseLocSelData(countiesInfo, countyIdPicked, countyInpView,
				kvObj2);
	}

	/**
	 * 设置选项。
	 * 
	 * @param bundle
	 *            数据包。
	 */
	private void setPickedSpinnerOptions(Bundle bundle) {
		// Stores all three picked IDs but rebuilds only the province spinner. Cities and counties
		// are left to the selection listeners: a province change runs pullCities, and
		// cityLocHandler selects cityIdPicked in the new list.
		provPicked = bundle.getString("prov_sel");
		cityIdPicked = bundle.getString("city_sel");
		countyIdPicked = bundle.getString("county_sel");

		// 选择省。
		String provsInfo = bundle.getString("prov_info");
		KvObj kvObj = new KvObj("\u8bf7\u9009\u62e9\u7701\u4efd", "0");
		parseLocSelData(provsInfo, provPicked, provinceInpView,
				kvObj);
	}

	/**
	 * 下拉选择事件。
	 */
	private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {  
  
		/**
		 * Chooses the level: "prov" fetches the cities of the selected province, and "city"
		 * fetches the counties of the selected city.
		 */
		private String locTag = null;
		
		/**
		 * While true, the next callback is swallowed and the flag cleared, so the initial
		 * selection fetches nothing.
		 */
		private boolean init = false;
		
        public SpinnerSelectedListener(String locTag, boolean init){  
            this.locTag = locTag;  
            this.init = init;
        }  
  
        public void onItemSelected(AdapterView<?> parent, View selectedView,   
                int position, long id) {
        	// A callback with a null view also falls to the else branch and clears init. For
        	// example, with init true the first callback only clears the flag, and the second one
        	// with a view fetches.
        	if (selectedView != null && !init) {
	            if ("prov".equals(locTag)) {
	            	KvObj locObj = (KvObj) provinceInpView.getSelectedItem();
					String locPicked = locObj.getValue();
					pullCities(locPicked);
	            } else if ("city".equals(locTag)) {
	            	KvObj locObj = (KvObj) cityInpView.getSelectedItem();
					String locPicked = locObj.getValue();
					pullCounties(locPicked);
	            } 
        	} else {
        		init = false;
        	}
        }
        
        /**
         * Nothing selected needs no action, because save validation rejects heading values anyway.
         */
        public void onNothingSelected(AdapterView<?> parent) {  
        }
        
    }  
}
