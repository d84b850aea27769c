/*
 * Collects a product's location (province, city, county, two address lines and a zip) and saves it
 * through a web service, either creating a new product or updating an existing one. onCreate reads
 * starting ids and text from the launching intent, wires the views, builds four handlers, then
 * starts background threads that fetch the province, city and county lists. Each fetch thread
 * fills a Message and posts it to its handler, where a fill method builds a spinner adapter and
 * preselects the intent's id. Picking a province or city starts the next level's fetch, so the
 * three spinners form a cascade. The next-step button validates the inputs, runs create or update
 * on a worker thread, and postHandler opens CompleteProductActivity on success.
 */
package com.ralravel.product;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.ralravel.webservice.endpoint.GlobalCountiesWS;
import com.ralravel.webservice.endpoint.GlobalProvincesWS;
import com.ralravel.webservice.endpoint.product.CreateProductWS;
import com.ralravel.webservice.endpoint.product.SaveProductLocationWS;

public class EditProductLocationActivity extends ActivityBase {

    /**
     * Kept as a field so the anonymous threads and handlers can pass the activity to the
     * web-service calls and the loading dialog, where this would mean the inner object instead.
     */
    private final Context context = this;
    /**
     * A null productId marks a new product: save() then calls createItem, and postHandler takes
     * the id from the response's item_id before moving on.
     */
    private String productId = null;
    /**
     * groupId and typeId are sent only by createItem; updateItem never uses them.
     */
    private String groupId = null;
    private String typeId = null;
    /**
     * provinceId, cityId and countyId start as intent extras and are compared with fetched ids to
     * preselect spinner entries; when an extra is absent the field is null, nothing matches, and
     * the title entry stays selected.
     */
    private String provinceId;
    private String cityId;
    private String countyId;
    private String address1;
    private String address2;
    private String zip;

    /**
     * Created and shown in save() after the save thread starts; postHandler cancels it when the
     * result arrives.
     */
    public Dialog loadingDialog;

    private RelativeLayout backBtnBoxView;
    private LinearLayout locInpsBoxView;
    private Spinner provinceInpView;
    private Spinner cityInpView;
    private Spinner countyInpView;
    private EditText address1InpView;
    private EditText address2InpView;
    private EditText zipInpView;
    private Button nextStepView;

    /**
     * Each handler receives only the Message posted by its matching thread class or save method,
     * and all four are built in onCreate before any thread is started.
     */
    private Handler postHandler;
    private Handler provincesHandler;
    private Handler citiesHandler;
    private Handler countiesHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_product_location);

        // Without an intent every id stays null, so the screen starts with no preselection and
        // save() takes the create path.
        Intent intent = getIntent();
        if (intent != null) {

            productId = intent.getStringExtra("product_id");
            groupId = intent.getStringExtra("group_id");
            typeId = intent.getStringExtra("type_id");
            provinceId = intent.getStringExtra("province_id");
            cityId = intent.getStringExtra("city_id");
            countyId = intent.getStringExtra("county_id");
            // toStringValue is given "" as the fallback for a missing extra, so the text fields
            // below start empty rather than showing stale input.
            address1 = LesDealer.toStringValue(intent.getStringExtra("address1"), "");
            address2 = LesDealer.toStringValue(intent.getStringExtra("address2"), "");
            zip = LesDealer.toStringValue(intent.getStringExtra("zip"), "");
        }

        this.backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
        this.backBtnBoxView.setOnClickListener(activityListener);

        this.locInpsBoxView = (LinearLayout) findViewById(R.id.locInpsBox);

        this.provinceInpView = (Spinner) findViewById(R.id.provinceInp);
        // Each spinner gets its own listener; the province and city listeners drive the cascading
        // fetches, while the county listener only styles the placeholder.
        this.provinceInpView.setOnItemSelectedListener(new ProvinceSelectedListener());

        this.cityInpView = (Spinner) findViewById(R.id.cityInp);
        this.cityInpView.setOnItemSelectedListener(new CitySelectedListener());

        this.countyInpView = (Spinner) findViewById(R.id.countyInp);
        this.countyInpView.setOnItemSelectedListener(new CountySelectedListener());

        this.address1InpView = (EditText) findViewById(R.id.address1Inp);
        this.address1InpView.setText(address1);

        this.address2InpView = (EditText) findViewById(R.id.address2Inp);
        this.address2InpView.setText(address2);

        this.zipInpView = (EditText) findViewById(R.id.zipInp);
        this.zipInpView.setText(zip);

        this.nextStepView = (Button) findViewById(R.id.nextStep);
        this.nextStepView.setOnClickListener(activityListener);

        // Handles the save result: on success it moves to CompleteProductActivity, otherwise it
        // shows a toast and the user stays on this screen to retry.
        this.postHandler = new MessageHandler() {

            @Override
            public void handleMessage(Message msg) {

                try {

                    // The dialog is cancelled before branching so it closes on success and on both
                    // failure messages.
                    loadingDialog.cancel();

                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if (res == LesConst.YES) {

                        Toast.makeText(EditProductLocationActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();

                        if (productId == null) {

                            // A new product gets its id from the create response, so the next
                            // screen receives the created id instead of null.
                            productId = bundle.getString("item_id");
                        }

                        Bundle extras = new Bundle();
                        extras.putString("product_id", productId);

                        Intent completeProductActivity = new Intent(EditProductLocationActivity.this, CompleteProductActivity.class);
                        completeProductActivity.putExtras(extras);
                        EditProductLocationActivity.this.startActivity(completeProductActivity);

                    } else {

                        String errMsg = msg.getData().getString(LesConst.ERROR_500);
                        // A non-empty server error shows the generic saving-failed text rather
                        // than the server's own message; an empty one is treated as a connection
                        // failure.
                        if (!LesDealer.isNullOrEmpty(errMsg)) {

                            Toast.makeText(EditProductLocationActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();

                        } else {

                            Toast.makeText(EditProductLocationActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {

                    Toast.makeText(EditProductLocationActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Unlike postHandler, the three list handlers show the server's error text itself, and any
        // exception while filling, such as a malformed entry, becomes a DATA_UNLOADED toast.
        this.provincesHandler = new MessageHandler() {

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

                            Toast.makeText(EditProductLocationActivity.this, errMsg500, Toast.LENGTH_SHORT).show();

                        } else {

                            Toast.makeText(EditProductLocationActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {

                    Toast.makeText(EditProductLocationActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                }
            }
        };

        this.citiesHandler = new MessageHandler() {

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

                            Toast.makeText(EditProductLocationActivity.this, errMsg500, Toast.LENGTH_SHORT).show();

                        } else {

                            Toast.makeText(EditProductLocationActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {

                    Toast.makeText(EditProductLocationActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                }
            }
        };

        this.countiesHandler = new MessageHandler() {

            @Override
            public void handleMessage(Message msg) {

                try {

                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if (res == LesConst.YES) {

                        // The address fields are shown once a county response succeeds, before
                        // fillCounties decides whether the county spinner itself stays visible.
                        address1InpView.setVisibility(View.VISIBLE);
                        address2InpView.setVisibility(View.VISIBLE);
                        zipInpView.setVisibility(View.VISIBLE);

                        fillCounties(bundle);

                    } else {

                        String errMsg500 = msg.getData().getString(LesConst.ERROR_500);
                        if (!LesDealer.isNullOrEmpty(errMsg500)) {

                            Toast.makeText(EditProductLocationActivity.this, errMsg500, Toast.LENGTH_SHORT).show();

                        } else {

                            Toast.makeText(EditProductLocationActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {

                    Toast.makeText(EditProductLocationActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Provinces always load; cities and counties load up front only when the intent named a
        // city or county, using the intent's parent ids so an existing location can be
        // preselected.
        new ProvincesThread().start();

        if (cityId != null) {

            new CitiesThread(provinceId).start();
        }

        if (countyId != null) {

            new CountiesThread(cityId).start();
        }
    }

    class ProvincesThread extends Thread {

        @Override
        public void run() {

            // The Message is created here and filled by pullProvinces; if the fetch throws, this
            // same message is still sent, carrying none of the fields wrap would have set.
            Message msg = new Message();
            pullProvinces(msg);
            provincesHandler.sendMessage(msg);
        }
    }

    class CitiesThread extends Thread {

        /**
         * The province id is captured at construction, so each thread requests the province chosen
         * when it was started.
         */
        private String provinceId;

        public CitiesThread(String provinceId) {

            this.provinceId = provinceId;
        }

        @Override
        public void run() {

            Message msg = new Message();
            pullCities(msg, provinceId);
            citiesHandler.sendMessage(msg);
        }
    }

    class CountiesThread extends Thread {

        /**
         * The city id is captured at construction, so each thread requests the city chosen when it
         * was started.
         */
        private String cityId;

        public CountiesThread(String cityId) {

            this.cityId = cityId;
        }

        @Override
        public void run() {

            Message msg = new Message();
            pullCounties(msg, cityId);
            countiesHandler.sendMessage(msg);
        }
    }

    //This method will retrieve individual areas.
    private void pullProvinces(Message msg) {

        try {

            // A new service object is used per call; provincesHandler later reads the what code
            // and the data bundle of the message that wrap was given.
            GlobalProvincesWS globalProvincesWS = new GlobalProvincesWS();
            String res = globalProvincesWS.request(context);
            MsgWrapper.wrap(res, msg);

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    //This method will retrieve individual areas.
    private void pullCities(Message msg, String provinceId) {

        try {

            GlobalCitiesWS globalCitiesWS = new GlobalCitiesWS();
            // provinceId here is the parameter passed in by CitiesThread, not the activity field.
            String res = globalCitiesWS.request(context, provinceId);
            MsgWrapper.wrap(res, msg);

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    //This method will retrieve individual areas.
    private void pullCounties(Message msg, String cityId) {

        try {

            GlobalCountiesWS globalCountiesWS = new GlobalCountiesWS();
            // cityId here is the parameter passed in by CountiesThread, not the activity field.
            String res = globalCountiesWS.request(context, cityId);
            MsgWrapper.wrap(res, msg);

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Builds the province spinner from the "provinces" string in the bundle; an empty or missing
     * string leaves the spinner as it was.
     */
    private void fillProvinces(Bundle bundle) {

        String provinces = bundle.getString("provinces");
        if (!LesDealer.isNullOrEmpty(provinces)) {

            // Entries are split on OBJECT_SP and each entry on VALUE_SP into an id at index 0 and
            // an encoded name at index 1; an entry without the separator makes kv[1] throw, which
            // provincesHandler turns into a DATA_UNLOADED toast.
            String[] provincesArr = provinces.split(LesConst.OBJECT_SP);
            // One extra slot holds the title entry at index 0, so fetched entry i sits at i + 1;
            // three provinces give an array of four items.
            KvObj[] provinceOptsData = new KvObj[provincesArr.length + 1];

            // The title entry's id is the empty_value resource, which the listeners and save()
            // compare against to tell the placeholder from a real choice.
            KvObj locTitleObj = new KvObj(getResources().getString(R.string.pick_a_province), getResources().getString(R.string.empty_value));
            provinceOptsData[0] = locTitleObj;

            String[] kv;
            String value;
            String key;
            KvObj kvObj;
            int optSelected = 0;
            for (int i = 0; i < provincesArr.length; i++) {

                kv = provincesArr[i].split(LesConst.VALUE_SP);

                value = kv[0];
                key = LesDealer.decodeUTF8(kv[1]);

                // If the second fetched id equals provinceId, i is 1 and optSelected becomes 2;
                // with no match the title at 0 stays selected, and a later duplicate match would
                // replace an earlier one.
                if (value.equals(provinceId)) {

                    optSelected = i + 1;
                }

                kvObj = new KvObj(key, value);
                provinceOptsData[i + 1] = kvObj;
            }

            ArrayAdapter<KvObj> adapter = new ArrayAdapter<KvObj>(this, R.layout.spinner_item, provinceOptsData);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            provinceInpView.setAdapter(adapter);

            // Setting the selection leads to ProvinceSelectedListener, which hides the lower
            // spinners and starts a city fetch for a real province or focuses the spinner for the
            // title.
            provinceInpView.setSelection(optSelected);
        }
    }

    /**
     * Builds the city spinner the same way as fillProvinces; an empty list hides both the city and
     * county spinners.
     */
    private void fillCities(Bundle bundle) {

        String cities = bundle.getString("cities");
        if (!LesDealer.isNullOrEmpty(cities)) {

            // The county spinner is shown here as well, before any county list has arrived.
            cityInpView.setVisibility(View.VISIBLE);
            countyInpView.setVisibility(View.VISIBLE);

            String[] citiesArr = cities.split(LesConst.OBJECT_SP);
            KvObj[] cityOptsData = new KvObj[citiesArr.length + 1];

            KvObj locTitleObj = new KvObj(getResources().getString(R.string.pick_a_city), getResources().getString(R.string.empty_value));
            cityOptsData[0] = locTitleObj;

            String[] kv;
            String value;
            String key;
            KvObj kvObj;
            int optSelected = 0;
            for (int i = 0; i < citiesArr.length; i++) {

                kv = citiesArr[i].split(LesConst.VALUE_SP);

                value = kv[0];
                key = LesDealer.decodeUTF8(kv[1]);

                if (value.equals(cityId)) {

                    optSelected = i + 1;
                }

                kvObj = new KvObj(key, value);
                cityOptsData[i + 1] = kvObj;
            }

            ArrayAdapter<KvObj> adapter = new ArrayAdapter<KvObj>(this, R.layout.spinner_item, cityOptsData);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cityInpView.setAdapter(adapter);

            // Selecting the preselected city leads to CitySelectedListener, which starts the
            // county fetch for that city.
            cityInpView.setSelection(optSelected);
        } else {

            cityInpView.setVisibility(View.GONE);
            countyInpView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the county spinner the same way; an empty list removes the adapter so save() treats
     * the county as optional.
     */
    private void fillCounties(Bundle bundle) {

        String counties = bundle.getString("counties");
        if (!LesDealer.isNullOrEmpty(counties)) {

            countyInpView.setVisibility(View.VISIBLE);

            String[] countiesArr = counties.split(LesConst.OBJECT_SP);
            KvObj[] countyOptsData = new KvObj[countiesArr.length + 1];

            KvObj locTitleObj = new KvObj(getResources().getString(R.string.pick_a_county), getResources().getString(R.string.empty_value));
            countyOptsData[0] = locTitleObj;

            String[] kv;
            String value;
            String key;
            KvObj kvObj;
            int optSelected = 0;
            for (int i = 0; i < countiesArr.length; i++) {

                kv = countiesArr[i].split(LesConst.VALUE_SP);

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

            // Clearing the adapter matters to save(): with no adapter, a missing county is
            // accepted and sent as the zero value instead of being rejected.
            countyInpView.setAdapter(null);
            countyInpView.setVisibility(View.GONE);
        }
    }

    private class ProvinceSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

            // The city spinner is hidden and emptied before the new fetch so a city from the
            // previous province cannot stay selected; the county spinner is only hidden and keeps
            // its adapter until a county fetch replaces it.
            cityInpView.setVisibility(View.GONE);
            cityInpView.setAdapter(null);
            countyInpView.setVisibility(View.GONE);

            if (position == 0) {

                // Position 0 is the title entry; its row view is greyed so it reads as a
                // placeholder.
                TextView tv = (TextView) v;
                tv.setTextColor(getResources().getColor(R.color.grey));
            }

            KvObj provinceObj = (KvObj) provinceInpView.getSelectedItem();
            if (provinceObj != null && !provinceObj.getValue().equals(getResources().getString(R.string.empty_value))) {

                String provinceId = provinceObj.getValue();
                new CitiesThread(provinceId).start();
            } else {

                // With the title selected no city fetch starts, so the city spinner stays hidden
                // and empty.
                provinceInpView.requestFocus();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {


        }
    }

    private class CitySelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

            // Hides the county spinner until the county fetch for the new city returns.
            countyInpView.setVisibility(View.GONE);

            if (position == 0) {

                TextView tv = (TextView) v;
                tv.setTextColor(getResources().getColor(R.color.grey));
            }

            KvObj cityObj = (KvObj) cityInpView.getSelectedItem();
            if (cityObj != null && !cityObj.getValue().equals(getResources().getString(R.string.empty_value))) {

                String cityId = cityObj.getValue();
                // The new county list replaces the old adapter only when this fetch succeeds with
                // a non-empty list; an empty list clears it.
                new CountiesThread(cityId).start();
            } else {

                cityInpView.requestFocus();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {


        }
    }

    private class CountySelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

            // Only styles the placeholder; the chosen county is read from the spinner when save()
            // runs.
            if (position == 0) {

                TextView tv = (TextView) v;
                tv.setTextColor(getResources().getColor(R.color.grey));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {


        }
    }


    //This listener will helps to handle activity's component's on click response.
    private View.OnClickListener activityListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The back box leaves the screen; the next-step button saves only for a logged-in user
            // and otherwise opens the login popup without saving.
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

    /**
     * Validates in a fixed order (city, county, first address line, zip), stopping at the first
     * failure with a toast and focus on that field; only when all pass does it start the create or
     * update thread.
     */
    private void save() {

        KvObj cityObj = (KvObj) cityInpView.getSelectedItem();
        // A hidden or emptied city spinner returns null here, so a location can never be saved
        // without a real city.
        if (cityObj != null && !cityObj.getValue().equals(getResources().getString(R.string.empty_value))) {

            String cityId = cityObj.getValue();

            String countyId;
            KvObj countyObj = (KvObj) countyInpView.getSelectedItem();
            // A placeholder county is rejected only while the county spinner holds a non-empty
            // adapter; after fillCounties cleared it, the county becomes optional.
            if ((countyObj == null || countyObj.getValue().equals(getResources().getString(R.string.empty_value))) && countyInpView.getAdapter() != null && !countyInpView.getAdapter().isEmpty()) {

                Toast.makeText(EditProductLocationActivity.this, "区县无效！", Toast.LENGTH_SHORT).show();
                countyInpView.requestFocus();
            } else {

                if (countyObj == null || countyObj.getValue().equals(getResources().getString(R.string.empty_value))) {

                    // The zero_value resource stands for no county when the county is optional.
                    countyId = getResources().getString(R.string.zero_value);
                } else {

                    countyId = countyObj.getValue();
                }

                String address1 = address1InpView.getText().toString().trim();
                if (LesDealer.isNullOrEmpty(address1)) {

                    Toast.makeText(EditProductLocationActivity.this, "地址1无效！", Toast.LENGTH_SHORT).show();
                    address1InpView.requestFocus();
                } else {

                    // The second address line is optional and may be saved as an empty string.
                    String address2 = address2InpView.getText().toString().trim();

                    String zip = zipInpView.getText().toString().trim();
                    if (LesDealer.isNullOrEmpty(zip)) {

                        Toast.makeText(EditProductLocationActivity.this, "邮编无效！", Toast.LENGTH_SHORT).show();
                        zipInpView.requestFocus();
                    } else {

                        // The productId field chooses the path: null creates a product with group
                        // and type, otherwise the existing product's location is updated.
                        if (productId == null) {

                            createItem(groupId, typeId, cityId, countyId, address1, address2, zip);
                        } else {

                            updateItem(cityId, countyId, address1, address2, zip);
                        }

                        loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
                        loadingDialog.show();
                    }
                }
            }
        } else {

            Toast.makeText(EditProductLocationActivity.this, "城市无效！", Toast.LENGTH_SHORT).show();
            cityInpView.requestFocus();
        }
    }

    /**
     * Sends the new product's group, type and location from a worker thread; postHandler reads
     * item_id from the result to learn the new product's id.
     */
    private void createItem(final String groupId, final String typeId, final String cityId, final String countyId, final String address1, final String address2, final String zip) {

        try {

            new Thread() {

                @Override
                public void run() {

                    CreateProductWS createProductWS = new CreateProductWS();
                    // The request runs off the main thread; the result reaches the UI only through
                    // postHandler.
                    String res = createProductWS.request(context, groupId, typeId, cityId, countyId, address1, address2, zip);

                    Message msg = new Message();
                    MsgWrapper.wrap(res, msg);

                    postHandler.sendMessage(msg);
                }
            }.start();
        } catch (Exception ex) {

            // Only exceptions from creating or starting the thread are caught here; an exception
            // inside run() is not, and then no message reaches postHandler.
            ex.printStackTrace();
        }
    }

    /**
     * Updates the location of the product in the productId field, which save() has already checked
     * is not null.
     */
    private void updateItem(final String cityId, final String countyId, final String address1, final String address2, final String zip) {

        try {

            new Thread() {

                @Override
                public void run() {

                    SaveProductLocationWS saveProductLocationWS = new SaveProductLocationWS();
                    // This service takes zip before the two address lines, an order different from
                    // CreateProductWS.
                    String res = saveProductLocationWS.request(context, productId, cityId, countyId, zip, address1, address2);

                    Message msg = new Message();
                    MsgWrapper.wrap(res, msg);

                    // On success postHandler keeps the existing productId, because it reads
                    // item_id only when the field is null.
                    postHandler.sendMessage(msg);
                }
            }.start();
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }
}
