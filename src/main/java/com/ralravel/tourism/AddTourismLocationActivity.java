/*
 * Second step of creating a tourism item: it receives a group id and type ids, names the types in
 * the page tip, and lets the user pick a province and then a city before submitting. Each network
 * call runs on its own thread. That thread packs the raw response into a Message through
 * MsgWrapper and posts it to one of three handlers built in onCreate, which fill the spinners or
 * react to the save result. Provinces load once at start, and every province selection clears the
 * city spinner and fetches that province's cities. The next-step button submits the group, type
 * and city ids and, on success, opens the completion screen with the new item id.
 */
package com.ralravel.tourism;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.KvObj;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.webservice.endpoint.GlobalCitiesWS;
import com.ralravel.webservice.endpoint.GlobalProvincesWS;
import com.ralravel.webservice.endpoint.tourism.CreateTourismWS;

public class AddTourismLocationActivity extends ActivityBase {
	private RelativeLayout backBtnBoxView;
	private TextView pageTip1View;
	private Spinner provinceInpView;
	private Spinner cityInpView;
	private TextView nextStepView;
	/**
	 * groupId and typeId come from the launching intent and are passed unchanged to
	 * CreateTourismWS.
	 */
	private String groupId;
	private String typeId;
	public Dialog loadingDialog;
	private Handler provincesHandler;
	private Handler citiesHandler;
	private Handler postHandler;
	private final Context context = this;
	
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_tourism_location);
		
		Intent intent = getIntent();
		if (null != intent) {
			// Both extras are read only when an intent exists, but getTypeIdText splits typeId
			// right afterwards, so the type_id extra must be present.
			groupId = intent.getStringExtra("group_id");
			typeId = intent.getStringExtra("type_id");
		}
		
		backBtnBoxView = (RelativeLayout)findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		
		pageTip1View = (TextView)findViewById(R.id.pageTip1);
		
		provinceInpView = (Spinner)findViewById(R.id.provinceInp);
		provinceInpView.setOnItemSelectedListener(new ProvinceSelectedListener());
		
		cityInpView = (Spinner)findViewById(R.id.cityInp);
		
		// Replaces each @ in the layout's tip text with the type texts joined by "/", so two type
		// ids become two texts with one slash between them.
		String typeIdText = getTypeIdText();
		pageTip1View.setText(pageTip1View.getText().toString().replace("@", typeIdText));
		
		nextStepView = (TextView)findViewById(R.id.nextStep);
		nextStepView.setOnClickListener(activityListener);
		
		// Runs when the save thread posts its result. It first cancels the loading dialog, then on
		// YES shows a toast and opens CompleteTourismActivity, passing the response's item_id as
		// product_id.
		postHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					if (res == LesConst.YES) {
						Toast.makeText(AddTourismLocationActivity.this,
								getResources().getString(
										R.string.saved),
								Toast.LENGTH_SHORT).show();
						
						String productId = bundle.getString("item_id");
						
						Bundle extras = new Bundle();
						extras.putString("product_id", productId);
						Intent completeTourismActivity = new Intent(AddTourismLocationActivity.this, CompleteTourismActivity.class);
						completeTourismActivity.putExtras(extras);
						AddTourismLocationActivity.this.startActivity(completeTourismActivity);
					} else {
						// The server's error text only selects the generic saving-failed toast and
						// is never shown itself; a missing error text is reported as a connection
						// problem.
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(AddTourismLocationActivity.this,
									getResources().getString(
											R.string.saving_failed),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									AddTourismLocationActivity.this,
									LesConst.CONN_NOT_AVAILABLE,
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					// Any exception thrown while handling the result ends in the same
					// saving-failed toast.
					Toast.makeText(AddTourismLocationActivity.this,
							getResources().getString(
									R.string.saving_failed),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// Unlike the save handler, both loading handlers show the server's error text directly and
		// report exceptions during parsing as DATA_UNLOADED.
		provincesHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();

					if (res == LesConst.YES) {
						fillProvinces(bundle);
					} else {
						String errMsg500 = msg.getData().getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg500)) {
							Toast.makeText(AddTourismLocationActivity.this, errMsg500,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast
									.makeText(AddTourismLocationActivity.this,
											LesConst.CONN_NOT_AVAILABLE,
											Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(AddTourismLocationActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
		
		citiesHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();

					if (res == LesConst.YES) {
						fillCities(bundle);
					} else {
						String errMsg500 = msg.getData().getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg500)) {
							Toast.makeText(AddTourismLocationActivity.this, errMsg500,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast
									.makeText(AddTourismLocationActivity.this,
											LesConst.CONN_NOT_AVAILABLE,
											Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(AddTourismLocationActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};

		// Starts the only province fetch; the spinner stays empty until provincesHandler fills it.
		new ProvincesThread().start();
	}
	
	/**
	 * Splits the text into OBJECT_SP-separated records, each split by VALUE_SP into an id and a
	 * UTF-8-encoded name, and puts a placeholder whose value is the empty_value string at index 0.
	 * Three records yield four options. A record with no second part throws, which
	 * provincesHandler reports as DATA_UNLOADED, and an empty or missing string leaves the spinner
	 * untouched.
	 */
	private void fillProvinces(Bundle bundle) {
		String provinces = bundle.getString("provinces");
		if (!LesDealer.isNullOrEmpty(provinces)) {
			String[] provincesArr = provinces.split(LesConst.OBJECT_SP);
			KvObj[] provinceOptsData = new KvObj[provincesArr.length+1];
			
			KvObj locTitleObj = new KvObj(getResources().getString(R.string.pick_a_province), getResources().getString(R.string.empty_value));
			provinceOptsData[0] = locTitleObj;
			
			// Always 0, so the placeholder starts selected, and selecting the placeholder fetches
			// no cities.
			int optSelected = 0;
			
			for (int i=0; i<provincesArr.length; i++) {
				String[] kv = provincesArr[i].split(LesConst.VALUE_SP);
				
				String value = kv[0];
				String key = LesDealer.decodeUTF8(kv[1]);
				
				KvObj kvObj = new KvObj(key, value);
				provinceOptsData[i+1] = kvObj;
			}
			
			ArrayAdapter<KvObj> adapter = new ArrayAdapter<KvObj>(this, R.layout.spinner_item, provinceOptsData);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			provinceInpView.setAdapter(adapter);
			
			provinceInpView.setSelection(optSelected);
		}
	} 
	
	/**
	 * Runs on ProvincesThread. If the request throws, the stack trace is printed and the thread
	 * still posts the message, without the data MsgWrapper would have set.
	 */
	private void pullProvinces(Message msg) {
		try {
			GlobalProvincesWS globalProvincesWS = new GlobalProvincesWS();
			String res = globalProvincesWS.request(context);

			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	} 
	
	private void pullCities(Message msg, String provinceId) {
		try {
			GlobalCitiesWS globalCitiesWS = new GlobalCitiesWS();
			String res = globalCitiesWS.request(context, provinceId);

			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	} 
	
	/**
	 * Parses the text the same way as fillProvinces. The city spinner is shown only when the
	 * province has cities and is hidden when the text is empty or missing.
	 */
	private void fillCities(Bundle bundle) {
		String cities = bundle.getString("cities");
		if (!LesDealer.isNullOrEmpty(cities)) {
			cityInpView.setVisibility(View.VISIBLE);
			String[] citiesArr = cities.split(LesConst.OBJECT_SP);
			KvObj[] cityOptsData = new KvObj[citiesArr.length+1];
			
			KvObj locTitleObj = new KvObj(getResources().getString(R.string.pick_a_city), getResources().getString(R.string.empty_value));
			cityOptsData[0] = locTitleObj;
			
			int optSelected = 0;
			
			for (int i=0; i<citiesArr.length; i++) {
				String[] kv = citiesArr[i].split(LesConst.VALUE_SP);
				
				String value = kv[0];
				String key = LesDealer.decodeUTF8(kv[1]);
				
				
				KvObj kvObj = new KvObj(key, value);
				cityOptsData[i+1] = kvObj;
			}
			
			ArrayAdapter<KvObj> adapter = new ArrayAdapter<KvObj>(this, R.layout.spinner_item, cityOptsData);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			cityInpView.setAdapter(adapter);
			
			cityInpView.setSelection(optSelected);
		} else {
			cityInpView.setVisibility(View.GONE);
		}
	} 
	
	/**
	 * Maps each OBJECT_SP-separated type id through LesDealer and joins the texts with "/", with
	 * no slash after the last one.
	 */
	private String getTypeIdText() {
		StringBuffer typeIdBuf = new StringBuffer();
		
		String[] typeIdArr = typeId.split(LesConst.OBJECT_SP);
		for (int i=0; i<typeIdArr.length; i++) {
			String typeIdText = LesDealer.getTourismTypeIdText(typeIdArr[i]);
			typeIdBuf.append(typeIdText);
			if (i != typeIdArr.length - 1) {
				typeIdBuf.append("/");
			}
		}
		
		return typeIdBuf.toString();
	}
	
	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) {
				back();
			} else if (R.id.nextStep == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					save();
				} else {
					popupLoginWindow();
				}
			}
		}
	};
	
	private void save() {
		createItem();
	}
	
	/**
	 * Submits only when a real city is chosen. The selection is null while the city adapter is
	 * cleared and holds the placeholder value when no city was picked; both cases show the
	 * invalid-city toast and focus the spinner. Otherwise the request runs on a new thread that
	 * posts to postHandler, and the loading dialog is shown after the thread is started.
	 */
	private void createItem() {
		KvObj cityObj = (KvObj)cityInpView.getSelectedItem();
		if (null != cityObj && !cityObj.getValue().equals(getResources().getString(R.string.empty_value))) {
			final String cityId = cityObj.getValue();
			try {
				new Thread() {
					public void run() {
						CreateTourismWS createTourismWS = new CreateTourismWS();
						String res = createTourismWS.request(context, groupId, typeId, cityId);
						
						Message msg = new Message();
						MsgWrapper.wrap(res, msg);
						
						postHandler.sendMessage(msg);
					}
				}.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			loadingDialog = createLoadingDialog(context,LesConst.DATA_SAVING);
			loadingDialog.show();
		} else {
			Toast.makeText(this, "城市无效！", Toast.LENGTH_SHORT).show();
			cityInpView.requestFocus();
		}
	}
	
	class ProvincesThread extends Thread {
		public void run() {
			Message msg = new Message();
			pullProvinces(msg);
			
			provincesHandler.sendMessage(msg);
		}
	}
	
	class CitiesThread extends Thread {
		private String provinceId;
		
		public CitiesThread(String provinceId) {
			this.provinceId = provinceId;
		}
		
		public void run() {
			Message msg = new Message();
			pullCities(msg, provinceId);
			
			citiesHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Each selection first hides and empties the city spinner, so createItem finds no city from an
	 * earlier province. It then starts a CitiesThread only for a real province id; the placeholder
	 * just requests focus.
	 */
	private class ProvinceSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> arg0, View v, int arg2, long arg3) {
			cityInpView.setVisibility(View.GONE);
			cityInpView.setAdapter(null);
			
			KvObj provinceObj = (KvObj)provinceInpView.getSelectedItem();
			if (null != provinceObj && !provinceObj.getValue().equals(getResources().getString(R.string.empty_value))) {
				String provinceId = provinceObj.getValue();
				new CitiesThread(provinceId).start();
			} else {
				provinceInpView.requestFocus();
			}
		}
		
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	}
}
