/*
 * Lets the user choose a province and then a city for the tourism item being edited, and stores
 * the chosen city before opening the photo step. onCreate wires the views, builds two message
 * handlers and starts a worker thread that requests the province list. Each worker calls a web
 * service, packs the reply into a Message with MsgWrapper and sends it to its handler, which fills
 * the matching spinner. Choosing a province starts a second worker for that province's cities.
 * AppConst.tourismEditState is shared with other screens: the group id is read from it here and
 * the city id is written to it.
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

public class ImportTourismLocationActivity extends ActivityBase {

    /**
     * Kept as a field so the worker threads can pass the activity to the web service requests
     * without referring to the outer instance directly.
     */
    private final Context context = this;
    private Spinner provinceInpView;
    private Spinner cityInpView;
    private RelativeLayout backBtnBoxView;
    private TextView pageTip1View;
    private TextView nextStepView;
    public Dialog loadingDialog;
    private Handler provincesHandler;
    private Handler citiesHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_tourism_location);

        this.backBtnBoxView = (RelativeLayout) this.findViewById(R.id.backBtnBox);
        this.backBtnBoxView.setOnClickListener(this.activityListener);

        this.pageTip1View = (TextView) this.findViewById(R.id.pageTip1);

        this.provinceInpView = (Spinner) this.findViewById(R.id.provinceInp);
        this.provinceInpView.setOnItemSelectedListener(new ProvinceSelectedListener());

        this.cityInpView = (Spinner) this.findViewById(R.id.cityInp);

        // The group id comes from the shared edit state, so an earlier step must already have set
        // it.
        String groupId = AppConst.tourismEditState.getGroupId();
        String groupIdText = LesDealer.getTourismGroupText(LesDealer.toIntValue(groupId));
        // The layout text holds an "@" marker that is swapped for the group's label, so the tip
        // names the group being edited.
        pageTip1View.setText(pageTip1View.getText().toString().replace("@", groupIdText));

        this.nextStepView = (TextView) this.findViewById(R.id.nextStep);
        this.nextStepView.setOnClickListener(this.activityListener);

        // Both handlers branch on msg.what: LesConst.YES fills a spinner, and any other code shows
        // the server error text if there is one, otherwise a connection message. Any exception
        // while parsing shows a data-not-loaded toast instead.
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
                            Toast.makeText(ImportTourismLocationActivity.this, errMsg500, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ImportTourismLocationActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(ImportTourismLocationActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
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
                            Toast.makeText(ImportTourismLocationActivity.this, errMsg500, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ImportTourismLocationActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(ImportTourismLocationActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Started only once the handlers exist, so the thread never posts to a null handler
        ProvincesThread provincesThread = new ProvincesThread();
        provincesThread.start();
    }

    /**
     * Reads a flat string in which entries are separated by OBJECT_SP and each entry is an id,
     * VALUE_SP, then an encoded name. Example: a three-entry string gives an array of four
     * options, with the placeholder at index 0 and the decoded entries at 1 to 3. Nothing changes
     * when the string is null or empty.
     */
    private void fillProvinces(Bundle bundle) {
        String provinces = bundle.getString("provinces");
        if (!LesDealer.isNullOrEmpty(provinces)) {
            String[] provincesArr = provinces.split(LesConst.OBJECT_SP);
            KvObj[] provinceOptsData = new KvObj[provincesArr.length + 1];

            // The placeholder option carries the empty_value resource as its value, which is how
            // the selection listener and goToNext tell it apart from a real province.
            KvObj locTitleObj = new KvObj(this.getResources().getString(R.string.pick_a_province), this.getResources().getString(R.string.empty_value));
            provinceOptsData[0] = locTitleObj;

            int optSelected = 0;
            for (int i = 0; i < provincesArr.length; i++) {
                String[] kv = provincesArr[i].split(LesConst.VALUE_SP);
                String value = kv[0];
                // The id becomes the option's value and the decoded name its key, which is what
                // the spinner displays.
                String key = LesDealer.decodeUTF8(kv[1]);

                KvObj kvObj = new KvObj(key, value);
                provinceOptsData[i + 1] = kvObj;
            }

            ArrayAdapter<KvObj> adapter = new ArrayAdapter<KvObj>(this, R.layout.spinner_item, provinceOptsData);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.provinceInpView.setAdapter(adapter);
            // optSelected is never changed from 0, so the placeholder starts selected and no city
            // request is sent until the user picks a province.
            this.provinceInpView.setSelection(optSelected);

        }
    }

    /**
     * Runs the network call off the UI thread and leaves all view changes to provincesHandler.
     */
    class ProvincesThread extends Thread {
        @Override
        public void run() {
            Message msg = new Message();
            pullProvinces(msg);
            // The message is sent even when pullProvinces failed and MsgWrapper never ran, so the
            // handler decides what to show from whatever msg holds.
            provincesHandler.sendMessage(msg);
        }
    }

    /**
     * Exceptions are only printed, which leaves msg as it was created.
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
     * Carries the province id picked at selection time, so later selections do not change what
     * this thread requests.
     */
    class CitiesThread extends Thread {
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

    /**
     * Unlike fillProvinces, an empty or null result hides the city spinner, so a province without
     * cities shows nothing to choose.
     */
    private void fillCities(Bundle bundle) {
        String cities = bundle.getString("cities");
        if (!LesDealer.isNullOrEmpty(cities)) {
            this.cityInpView.setVisibility(View.VISIBLE);

            String[] citiesArr = cities.split(LesConst.OBJECT_SP);
            KvObj[] cityOptsData = new KvObj[citiesArr.length + 1];

            KvObj locTitleObj = new KvObj(this.getResources().getString(R.string.pick_a_city), this.getResources().getString(R.string.empty_value));
            cityOptsData[0] = locTitleObj;

            int optSelected = 0;
            for (int i = 0; i < citiesArr.length; i++) {
                String[] kv = citiesArr[i].split(LesConst.VALUE_SP);
                String value = kv[0];
                String key = LesDealer.decodeUTF8(kv[1]);

                KvObj kvObj = new KvObj(key, value);
                cityOptsData[i + 1] = kvObj;
            }

            ArrayAdapter<KvObj> adapter = new ArrayAdapter<KvObj>(this, R.layout.spinner_item, cityOptsData);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.cityInpView.setAdapter(adapter);
            this.cityInpView.setSelection(optSelected);
        } else {
            // Its adapter was already cleared when the province was chosen, so goToNext sees no
            // selected item and refuses to continue.
            this.cityInpView.setVisibility(View.GONE);
        }
    }

    /**
     * Moves on only when a real city is selected. A null item, which happens when the spinner has
     * no adapter, or the placeholder both lead to a toast and return focus to the city spinner.
     */
    private void goToNext() {
        KvObj cityObj = (KvObj) cityInpView.getSelectedItem();
        if (cityObj != null && !cityObj.getValue().equals(this.getResources().getString(R.string.empty_value))) {
            String cityId = cityObj.getValue();
            // The id is saved in the shared edit state before the next activity starts, so that
            // screen can read it.
            AppConst.tourismEditState.setCityId(cityId);

            Intent importTourismPhotoActivity = new Intent(this, ImportTourismPhotoActivity.class);
            startActivity(importTourismPhotoActivity);
        } else {
            Toast.makeText(this, "城市无效！", Toast.LENGTH_SHORT).show();
            cityInpView.requestFocus();
        }
    }

    /**
     * Each change of province first empties and hides the city spinner, so cities from the
     * previous province cannot be submitted while the new list loads.
     */
    private class ProvinceSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int pos, long id) {

            cityInpView.setVisibility(View.GONE);
            cityInpView.setAdapter(null);

            KvObj provinceObj = (KvObj) provinceInpView.getSelectedItem();

            // The placeholder, or no item at all, starts no request. Focus goes back to the
            // province spinner instead.
            if (provinceObj != null && !provinceObj.getValue().equals(getResources().getString(R.string.empty_value))) {
                String provinceId = provinceObj.getValue();

                ImportTourismLocationActivity.CitiesThread citiesThread = new ImportTourismLocationActivity.CitiesThread(provinceId);
                citiesThread.start();
            } else {
                provinceInpView.requestFocus();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * One listener serves both buttons and picks the action by the clicked view's id. Views with
     * other ids are ignored.
     */
    private View.OnClickListener activityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (R.id.backBtnBox == v.getId()) {

                back();

            } else if (R.id.nextStep == v.getId()) {

                goToNext();

            }
        }
    };
}
