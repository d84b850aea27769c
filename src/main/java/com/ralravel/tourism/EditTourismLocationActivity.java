/*
 * Lets the user pick a province, city and county and enter two address lines and a zip code for
 * the product given by the product_id extra, then posts them through SaveTourismLocationWS. Each
 * list is fetched on its own background thread, and the result goes to a matching Handler that
 * fills the spinner. Choosing a province fetches cities and choosing a city fetches counties, so
 * the three spinners cascade. Ids passed in the intent decide which option each spinner preselects
 * when its list arrives. A successful save opens CompleteTourismActivity with the same product id.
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
import android.widget.EditText;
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
import com.ralravel.webservice.endpoint.GlobalCitiesWS;
import com.ralravel.webservice.endpoint.GlobalCountiesWS;
import com.ralravel.webservice.endpoint.GlobalProvincesWS;
import com.ralravel.webservice.endpoint.tourism.SaveTourismLocationWS;

public class EditTourismLocationActivity extends ActivityBase {

    /**
     * Created by save() only after the save thread starts, and cancelled by postHandler when the
     * reply arrives.
     */
    public Dialog loadingDialog;

    /**
     * Activity reference passed to the web-service calls, which run on background threads.
     */
    private final Context context = this;

    /**
     * Sent with every save and forwarded to CompleteTourismActivity; stays null when the intent
     * lacks it.
     */
    private String productId;

    private Handler postHandler;

    /**
     * Each list fetch has its own handler, so a reply is routed by which list it carries.
     */
    private Handler provincesHandler;
    private Handler citiesHandler;
    private Handler countiesHandler;

    /**
     * Ids from the intent. Spinner choices never change them, so each fill method keeps using them
     * to preselect an option, falling back to the placeholder at position 0 when no loaded value
     * matches.
     */
    private String provinceId;
    private String cityId;
    private String countyId;

    private Spinner provinceInpView;
    private Spinner cityInpView;
    private Spinner countyInpView;

    /**
     * Initial text for the inputs only; save() re-reads the EditTexts instead of these fields.
     */
    private String address1;
    private String address2;

    private String zip;

    private EditText address1InpView;

    private EditText address2InpView;

    private EditText zipInpView;

    private RelativeLayout backBtnBoxView;

    private TextView nextStepView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_tourism_location);

        Intent intent = getIntent();

        // With no intent every id stays null: provinces still load and no spinner preselects
        // anything.
        if (intent != null) {
            productId = intent.getStringExtra("product_id");

            provinceId = intent.getStringExtra("province_id");
            cityId = intent.getStringExtra("city_id");
            countyId = intent.getStringExtra("county_id");

            address1 = LesDealer.toStringValue(intent.getStringExtra("address1"), "");
            address2 = LesDealer.toStringValue(intent.getStringExtra("address2"), "");

            zip = LesDealer.toStringValue(intent.getStringExtra("zip"), "");
        }

        backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);

        provinceInpView = (Spinner) findViewById(R.id.provinceInp);
        provinceInpView.setOnItemSelectedListener(new ProvinceSelectedListener());

        cityInpView = (Spinner) findViewById(R.id.cityInp);
        cityInpView.setOnItemSelectedListener(new CitySelectedListener());

        countyInpView = (Spinner) findViewById(R.id.countyInp);
        countyInpView.setOnItemSelectedListener(new CountySelectedListener());

        address1InpView = (EditText) findViewById(R.id.address1Inp);
        address1InpView.setText(address1);

        address2InpView = (EditText) findViewById(R.id.address2Inp);
        address2InpView.setText(address2);

        zipInpView = (EditText) findViewById(R.id.zipInp);
        zipInpView.setText(zip);

        nextStepView = (TextView) findViewById(R.id.nextStep);
        nextStepView.setOnClickListener(activityListener);

        // Runs when the save thread reports back. It closes the loading dialog first so every
        // outcome ends the wait.
        postHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    loadingDialog.cancel();
                    int res = msg.what;
                    // On success the next screen starts with the product id, and this activity is
                    // not finished.
                    if (res == LesConst.YES) {
                        Toast.makeText(EditTourismLocationActivity.this, getResources().getString(R.string.saved),
                                Toast.LENGTH_SHORT).show();

                        Bundle extras = new Bundle();
                        extras.putString("product_id", productId);
                        Intent completeProductActivity = new Intent(EditTourismLocationActivity.this,
                                CompleteTourismActivity.class);
                        completeProductActivity.putExtras(extras);
                        startActivity(completeProductActivity);
                    } else {
                        // A non-empty ERROR_500 entry means the server answered with an error;
                        // anything else is treated as no connection. Unlike the list handlers,
                        // this one does not show the server text.
                        String errMsg = msg.getData().getString(LesConst.ERROR_500);
                        if (!LesDealer.isNullOrEmpty(errMsg)) {
                            Toast.makeText(EditTourismLocationActivity.this, getResources().getString(R.string.saving_failed),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(EditTourismLocationActivity.this, LesConst.CONN_NOT_AVAILABLE,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling the reply ends in the generic saving-failed
                    // toast.
                    Toast.makeText(EditTourismLocationActivity.this, getResources().getString(R.string.saving_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Uses the same success and error split as the other list handlers. A malformed list
        // throws inside fillProvinces and lands in the DATA_UNLOADED catch.
        provincesHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if (res == LesConst.YES) {
                        fillProvinces(bundle);
                    } else {
                        String errMsg500 = msg.getData().getString(LesConst.ERROR_500);
                        if (!LesDealer.isNullOrEmpty(errMsg500)) {
                            Toast.makeText(EditTourismLocationActivity.this, errMsg500, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(EditTourismLocationActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(EditTourismLocationActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                }
            }
        };

        citiesHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if (res == LesConst.YES) {
                        fillCities(bundle);
                    } else {
                        String errMsg500 = msg.getData().getString(LesConst.ERROR_500);
                        if (!LesDealer.isNullOrEmpty(errMsg500)) {
                            Toast.makeText(EditTourismLocationActivity.this, errMsg500, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(EditTourismLocationActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(EditTourismLocationActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                }
            }
        };

        countiesHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if (res == LesConst.YES) {
                        // The arrival of a counties reply is what reveals the address and zip
                        // inputs, whether or not the list is empty.
                        address1InpView.setVisibility(View.VISIBLE);
                        address2InpView.setVisibility(View.VISIBLE);
                        zipInpView.setVisibility(View.VISIBLE);

                        fillCounties(bundle);
                    } else {
                        String errMsg500 = msg.getData().getString(LesConst.ERROR_500);
                        if (!LesDealer.isNullOrEmpty(errMsg500)) {
                            Toast.makeText(EditTourismLocationActivity.this, errMsg500, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(EditTourismLocationActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(EditTourismLocationActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // The fetches run in parallel and their handlers may fire in any order. Cities for the
        // intent's province are fetched only when a city id was given, and counties for the
        // intent's city only when a county id was given.
        new ProvincesThread().start();

        if (cityId != null) {
            new CitiesThread(provinceId).start();
        }

        if (countyId != null) {
            new CountiesThread(cityId).start();
        }
    }

    /**
     * Assigned during construction, so it is already set when onCreate attaches it to the back and
     * next-step views.
     */
    private View.OnClickListener activityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.backBtnBox == v.getId()) {
                back();
            } else if (R.id.nextStep == v.getId()) {
                save();
            }
        }
    };

    /**
     * Runs on a ProvincesThread. If the request or wrapping throws, the trace is printed and msg
     * is sent unchanged, so the handler acts on whatever msg.what holds.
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
            // provinceId here is the thread's argument, which shadows the field.
            String res = globalCitiesWS.request(context, provinceId);
            MsgWrapper.wrap(res, msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void pullCounties(Message msg, String cityId) {
        try {
            GlobalCountiesWS globalCountiesWS = new GlobalCountiesWS();
            String res = globalCountiesWS.request(context, cityId);
            MsgWrapper.wrap(res, msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the province options. Slot 0 is a placeholder whose value is the empty_value string,
     * and list entry i goes to slot i + 1. Example: if the entries split to ids 11 and 12 and
     * provinceId is 12, optSelected becomes 2, the second real option. With duplicate ids the last
     * match wins.
     */
    private void fillProvinces(Bundle bundle) {
        String provinces = bundle.getString("provinces");

        // A null or empty list leaves the spinner as it was.
        if (!LesDealer.isNullOrEmpty(provinces)) {

            // String.split treats OBJECT_SP and VALUE_SP as regular expressions. Each entry holds
            // the id before VALUE_SP and a name after it that goes through LesDealer.decodeUTF8.
            // An entry without the separator makes kv[1] throw.
            String[] provincesArr = provinces.split(LesConst.OBJECT_SP);

            KvObj[] provinceOptsData = new KvObj[provincesArr.length + 1];

            KvObj locTitleObj = new KvObj(getResources().getString(R.string.pick_a_province),
                    getResources().getString(R.string.empty_value));
            provinceOptsData[0] = locTitleObj;

            String value;
            String key;
            KvObj kvObj;
            int optSelected = 0;
            for (int i = 0; i < provincesArr.length; i++) {

                String[] kv = provincesArr[i].split(LesConst.VALUE_SP);

                value = kv[0];
                key = LesDealer.decodeUTF8(kv[1]);

                if (value.equals(provinceId)) {
                    optSelected = i + 1;
                }

                kvObj = new KvObj(key, value);
                provinceOptsData[i + 1] = kvObj;
            }

            // The closed spinner uses R.layout.spinner_item and the open list uses the platform
            // dropdown layout.
            ArrayAdapter<KvObj> adapter = new ArrayAdapter<KvObj>(this, R.layout.spinner_item, provinceOptsData);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            provinceInpView.setAdapter(adapter);

            // Setting the selection can fire ProvinceSelectedListener, which clears the city
            // spinner and fetches cities for the chosen province.
            provinceInpView.setSelection(optSelected);
        }
    }

    private void fillCities(Bundle bundle) {
        String cities = bundle.getString("cities");

        // An empty city list hides both the city and county spinners instead of filling them.
        if (!LesDealer.isNullOrEmpty(cities)) {
            cityInpView.setVisibility(View.VISIBLE);
            // The county spinner is shown here too, though CitySelectedListener hides it again
            // until counties arrive.
            countyInpView.setVisibility(View.VISIBLE);

            String[] citiesArr = cities.split(LesConst.OBJECT_SP);

            KvObj[] cityOptsData = new KvObj[citiesArr.length + 1];

            KvObj locTitleObj = new KvObj(getResources().getString(R.string.pick_a_city),
                    getResources().getString(R.string.empty_value));
            cityOptsData[0] = locTitleObj;

            String value;
            String key;
            KvObj kvObj;
            int optSelected = 0;
            for (int i = 0; i < citiesArr.length; i++) {

                String[] kv = citiesArr[i].split(LesConst.VALUE_SP);

                value = kv[0];
                key = LesDealer.decodeUTF8(kv[1]);

                // Matches against the cityId field from the intent. After the user switches
                // province, this usually finds nothing and the placeholder stays selected.
                if (value.equals(cityId)) {
                    optSelected = i + 1;
                }

                kvObj = new KvObj(key, value);
                cityOptsData[i + 1] = kvObj;
            }

            ArrayAdapter<KvObj> adapter = new ArrayAdapter<KvObj>(this, R.layout.spinner_item, cityOptsData);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cityInpView.setAdapter(adapter);

            cityInpView.setSelection(optSelected);
        } else {
            cityInpView.setVisibility(View.GONE);
            countyInpView.setVisibility(View.GONE);
        }
    }

    private void fillCounties(Bundle bundle) {
        String counties = bundle.getString("counties");

        // Same layout as the other lists, preselecting by the countyId field from the intent.
        if (!LesDealer.isNullOrEmpty(counties)) {
            countyInpView.setVisibility(View.VISIBLE);

            String[] countiesArr = counties.split(LesConst.OBJECT_SP);

            KvObj[] countyOptsData = new KvObj[countiesArr.length + 1];

            KvObj locTitleObj = new KvObj(getResources().getString(R.string.pick_a_county),
                    getResources().getString(R.string.empty_value));
            countyOptsData[0] = locTitleObj;

            String value;
            String key;
            KvObj kvObj;
            int optSelected = 0;
            for (int i = 0; i < countiesArr.length; i++) {
                String[] kv = countiesArr[i].split(LesConst.VALUE_SP);

                value = kv[0];
                key = LesDealer.decodeUTF8(kv[1]);

                if (value.equals(countyId)) {
                    optSelected = i + 1;
                }

                kvObj = new KvObj(key, value);
                countyOptsData[i + 1] = kvObj;
            }

            ArrayAdapter<KvObj> adapter = new ArrayAdapter<KvObj>(this, R.layout.spinner_item, countyOptsData);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            countyInpView.setAdapter(adapter);

            countyInpView.setSelection(optSelected);
        } else {
            countyInpView.setVisibility(View.GONE);
            // An empty list leaves an empty adapter rather than none. save() treats an empty
            // county adapter as a city without counties and lets the save go ahead.
            countyInpView.setAdapter(new ArrayAdapter<KvObj>(this, R.layout.spinner_item, new KvObj[0]));
        }
    }

    /**
     * Validates city, then county, then address 1, then zip, and stops at the first bad field with
     * a toast and focus on it. Only when all pass does it start the save thread and show the
     * loading dialog.
     */
    private void save() {
        KvObj cityObj = (KvObj) cityInpView.getSelectedItem();
        // A null item covers the adapter removed by a province change. The placeholder is
        // recognised by its empty_value value.
        if (cityObj != null && !cityObj.getValue().equals(getResources().getString(R.string.empty_value))) {
            // Final local shadowing the field, so the anonymous Thread below can capture the
            // chosen city.
            final String cityId = cityObj.getValue();

            KvObj countyObj = (KvObj) countyInpView.getSelectedItem();
            // && binds tighter than ||, so this passes when a real county is picked, or when the
            // county adapter exists and is empty. Example: a city whose counties reply was empty
            // has an empty adapter and a null selection, so the branch below picks zero_value.
            if (countyObj != null && !countyObj.getValue().equals(getResources().getString(R.string.empty_value))
                    || countyInpView.getAdapter() != null && countyInpView.getAdapter().isEmpty()) {

                // A city without counties is saved with the zero county value
                String countyId;
                if (countyObj == null || countyObj.getValue().equals(getResources().getString(R.string.empty_value))) {
                    countyId = getResources().getString(R.string.zero_value);
                } else {
                    countyId = countyObj.getValue();
                }

                final String address1 = address1InpView.getText().toString().trim();
                if (LesDealer.isNullOrEmpty(address1)) {
                    Toast.makeText(EditTourismLocationActivity.this, "地址1无效！", Toast.LENGTH_SHORT)
                            .show();
                    address1InpView.requestFocus();
                    return;
                }

                // Address 2 is optional and may be empty.
                final String address2 = address2InpView.getText().toString().trim();

                final String zip = zipInpView.getText().toString().trim();
                if (LesDealer.isNullOrEmpty(zip)) {
                    Toast.makeText(EditTourismLocationActivity.this, "邮编无效！", Toast.LENGTH_SHORT)
                            .show();
                    zipInpView.requestFocus();
                    return;
                }

                try {
                    // Copied into a final local so the anonymous Thread can capture it.
                    final String county = countyId;
                    // The request runs off the calling thread, and its wrapped reply goes to
                    // postHandler.
                    new Thread() {
                        @Override
                        public void run() {
                            SaveTourismLocationWS saveProductLocationWS = new SaveTourismLocationWS();
                            String res = saveProductLocationWS.request(context, productId, cityId, county, address1,
                                    address2, zip);
                            Message msg = new Message();
                            MsgWrapper.wrap(res, msg);
                            postHandler.sendMessage(msg);
                        }
                    }.start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The dialog is created after the thread starts and is shown until postHandler
                // cancels it.
                loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
                loadingDialog.show();
            } else {
                Toast.makeText(EditTourismLocationActivity.this, "区县无效！", Toast.LENGTH_SHORT)
                        .show();
                countyInpView.requestFocus();
            }
        } else {
            Toast.makeText(EditTourismLocationActivity.this, "城市无效！", Toast.LENGTH_SHORT)
                    .show();
            cityInpView.requestFocus();
        }
    }

    /**
     * Each fetch thread builds a fresh Message, fills it from the web service and hands it to its
     * own handler.
     */
    class ProvincesThread extends Thread {

        @Override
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

        @Override
        public void run() {
            // Uses the province id captured at construction, not the activity field.
            Message msg = new Message();
            pullCities(msg, provinceId);
            citiesHandler.sendMessage(msg);
        }
    }

    class CountiesThread extends Thread {

        private String cityId;

        public CountiesThread(String cityId) {
            this.cityId = cityId;
        }

        @Override
        public void run() {
            // Uses the city id captured at construction; the activity field of the same name is
            // untouched.
            Message msg = new Message();
            pullCounties(msg, cityId);
            countiesHandler.sendMessage(msg);
        }
    }

    /**
     * Every selection, including the placeholder, first hides both lower spinners and removes the
     * city adapter. As a result save() sees no city until a fresh list loads.
     */
    private class ProvinceSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

            cityInpView.setVisibility(View.GONE);
            cityInpView.setAdapter(null);
            countyInpView.setVisibility(View.GONE);

            KvObj provinceObj = (KvObj) provinceInpView.getSelectedItem();

            // Only a real province starts a cities fetch; picking the placeholder just returns
            // focus to the province spinner.
            if (provinceObj != null && !provinceObj.getValue().equals(getResources().getString(R.string.empty_value))) {

                String provinceId = provinceObj.getValue();

                new CitiesThread(provinceId).start();

            } else {
                provinceInpView.requestFocus();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    private class CitySelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

            // Hides the county spinner until the counties reply arrives, but leaves the existing
            // county adapter in place.
            countyInpView.setVisibility(View.GONE);

            KvObj cityObj = (KvObj) cityInpView.getSelectedItem();

            // Only a real city starts a counties fetch; the placeholder keeps focus on the city
            // spinner.
            if (cityObj != null && !cityObj.getValue().equals(getResources().getString(R.string.empty_value))) {
                String cityId = cityObj.getValue();

                new CountiesThread(cityId).start();

            } else {
                cityInpView.requestFocus();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Does nothing on selection, because save() reads the county spinner's current item directly.
     */
    private class CountySelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }
}
