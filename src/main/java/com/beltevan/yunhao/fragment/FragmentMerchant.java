/*
 * Shows a paged list of shops from the server, with a category filter and a district filter in
 * drop-down popups and a button that refreshes the current location. When the view is created, a
 * city lookup runs first and then a district lookup, and only then is the first page requested;
 * categories load at the same time and fill the left popup. Picking a popup item, or calling
 * changeCity, runs resetData, sets isFirstLoad and calls updateData. updateData increments
 * pageIndex and passes the current category id and district code to loadData, and the scroll
 * listener calls updateData again at the end of the list. City, coordinates and address are shared
 * through static DemoApplication fields and the "userInfo" preferences, which the location
 * listener writes and setCity and initLocation read.
 */
package com.beltevan.yunhao.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.RequestQueue;
import com.android.volley.Volley;
import com.beltevan.CallBack;
import com.beltevan.DemoApplication;
import com.beltevan.JSONAdapter;
import com.beltevan.Prompt;
import com.beltevan.bll.AMapUtil;
import com.beltevan.bll.AdapterShangJia;
import com.beltevan.bll.Constants;
import com.beltevan.bll.FindBusinessCategoryBLL;
import com.beltevan.bll.FindCityBLL;
import com.beltevan.bll.FindDistrictBLL;
import com.beltevan.yunhao.activity.SearchActivity;
import com.beltevan.yunhao.activity.SearchCityActivity;
import com.beltevan.yunhao.activity.ShopDetail;
import com.beltevan.yunhao.social.ResponseHandlerNotClose;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.galtedex.HttpclientUtil;
import com.galtedex.R;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMerchant extends BaseFragment {
    /**
     * Only resetData and onCreateView create the adapter, and both build it on the current data
     * array, so it shows the rows that replies append.
     */
    AdapterShangJia adapter;
    LinearLayout button;
    TextView edit;
    GeocodeSearch geocoderSearch;

    /**
     * One past the last visible row position, set by onScroll and compared with the adapter count
     * to detect the end of the list.
     */
    int lastVisibleIndex;
    /**
     * Category popup, built by initLeftPopu; it stays null until the category lookup succeeds, and
     * the click handlers check for that.
     */
    PopupWindow leftPopu;
    ListView listView;
    ProgressBar mProgressBar;
    /**
     * Paging info from the last successful reply; its "total" stops further page requests once
     * every row is shown.
     */
    private JSONObject pager;
    RequestQueue queue;
    Button refreshBtn;

    /**
     * District popup, built by initRightPopu after the district lookup succeeds or in changeCity;
     * null before that.
     */
    PopupWindow rightPopu;
    int screenHeight;
    int screenWidth;
    /**
     * When true, updateData also shows a blocking loading prompt. It starts false, so the first
     * load from onCreateView shows only the text prompt; resetData, changeCity and every current
     * reply set it to true.
     */
    boolean showLoading;
    /**
     * Overlay view; tapping it dismisses any open popup and hides the overlay again.
     */
    TextView tm;
    TextView tv_cityName;
    TextView txtArea;
    TextView txtLocation;
    TextView txtPtompt;
    TextView txtType;
    View view;

    /**
     * Selected category; its "id" is sent as businessCategoryId. The "全部分类" entry has no id, so
     * optString yields "" for it.
     */
    JSONObject currentType = new JSONObject();
    /**
     * Selected district; when its "code" is empty, updateData falls back to the city's code.
     */
    JSONObject currentArea = new JSONObject();
    /**
     * Chooses which prompt text updateData shows; cleared by the first call and set again before
     * each load for a new filter.
     */
    boolean isFirstLoad = true;
    /**
     * Rows shown in the list; replies append to it, and resetData replaces it with a new array
     * rather than emptying it, which lets loadData recognise replies that belong to an older
     * filter.
     */
    JSONArray data = new JSONArray();

    /**
     * Shows the city picked in memory, or, when changeCity is empty, the last located city saved
     * under "location" in preferences; runs on every resume.
     */
    public void setCity() {
        if (!DemoApplication.changeCity.equals("")) {
            tv_cityName.setText(DemoApplication.changeCity);
        } else {
            SharedPreferences preferences = getActivity().getSharedPreferences(
                    "userInfo", Activity.MODE_PRIVATE);
            tv_cityName.setText(preferences.getString("location", ""));
        }

    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setCity();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    /**
     * Reloads the list for another city: rebuilds the district popup, clears rows, selects the
     * all-city entry and requests page 1. It reads DemoApplication.area as it stands, so that
     * array must already hold the new city's districts.
     */
    public void changeCity() {
        showLoading = true;
        initRightPopu(LayoutInflater.from(getActivity()), DemoApplication.area);
        resetData();

        try {
            // The entry holds only a name and no code, so updateData sends the city's own code;
            // the catch falls back to an empty object, which also has no code.
            currentArea = new JSONObject().put("name", "全城");
        } catch (JSONException e) {
            currentArea = new JSONObject();
            e.printStackTrace();
        }
        txtArea.setText(currentArea.optString("name"));
        isFirstLoad = true;
        updateData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!DemoApplication.changeCity.equals("")) {
            tv_cityName.setText(DemoApplication.changeCity);
        } else {
            SharedPreferences preferences = getActivity().getSharedPreferences(
                    "userInfo", Activity.MODE_PRIVATE);
            tv_cityName.setText(preferences.getString("location", ""));
        }
    }

    /**
     * Order matters: pageIndex goes to 0 so the next updateData asks for page 1, and the flag lets
     * the first reply show the no-data prompt.
     */
    public void resetData() {
        resetData = true;
        showLoading = true;
        pageIndex = 0;
        data = new JSONArray();// 清空时换成新的数组
        // A new adapter is needed because the old one still wraps the discarded array.
        adapter = new AdapterShangJia(data, getActivity(), queue);
        listView.setAdapter(adapter);
    }

    /**
     * True from a reset until the next current reply arrives; only during that window does an
     * empty page show the no-data text.
     */
    boolean resetData = false;
    /**
     * Number of the last page requested; 0 means none yet, and pages count from 1.
     */
    int pageIndex = 0;

    /**
     * Posts one search request for page p with page size 10 and a 30000 ms timeout; the reply's
     * rows are appended to data.
     */
    private void loadData(String businessCategoryId, String districtCode,
            String query, int p) {
        Log.e("code", "businessCategoryId = " + businessCategoryId
                + "districtCode = " + districtCode);

        RequestParams params = new RequestParams();
        params.put("businessCategoryId", businessCategoryId);
        params.put("districtCode", districtCode);
        params.put("p", String.valueOf(p)); // 当前页码
        params.put("pageSize", "10");
        // The query key is sent only when non-empty; updateData always passes "", so no query is
        // sent from this class.
        if (query != null && !query.equals("")) {
            params.put("query", query);
        }

        // resetData swaps data, so a reply to a request sent for an earlier filter is dropped.
        final JSONArray target = data;
        HttpclientUtil.post(Constants.URL_SEARCHSHOP, params,
                new ResponseHandlerNotClose(getActivity()) {
                    @Override
                    public void method(JSONObject jsonData) {
                        // Compared by reference. For example, if page 2 is pending and the user
                        // picks another category, resetData installs a new array, and the late
                        // page-2 reply returns here without touching the new list.
                        if (target != FragmentMerchant.this.data) {
                            return;
                        }
                        Prompt.hideLoading();
                        // On success, each returned row is appended and the adapter notified, and
                        // pager is replaced so the scroll check sees the latest total.
                        if (jsonData.optBoolean("success")) {
                            JSONArray array = jsonData.optJSONArray("list");
                            FragmentMerchant.this.pager = jsonData.optJSONObject("pager");
                            for (int i = 0; i < array.length(); i++) {
                                FragmentMerchant.this.data.put(array.optJSONObject(i));
                                FragmentMerchant.this.adapter.notifyDataSetChanged();
                            }
                            // An empty first page after a reset shows the no-data text; an empty
                            // later page changes nothing.
                            if (FragmentMerchant.this.resetData && array.length() <= 0) {
                                txtPtompt.setText("没有数据");
                            }
                        } else {
                            // A reply with success false goes to failure, inherited from
                            // ResponseHandlerNotClose.
                            failure(jsonData);
                        }
                        // After any reply for the current array, later empty pages no longer show
                        // the no-data text, and later loads show the loading prompt.
                        FragmentMerchant.this.resetData = false;
                        FragmentMerchant.this.showLoading = true;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        super.onFailure(statusCode, headers, bytes, throwable);
                        // The page is asked for again on the next scroll to the end.
                        if (target == FragmentMerchant.this.data) {
                            // Example: a failed request for page 3 takes pageIndex from 3 to 2, so
                            // the next updateData increments it back to 3.
                            pageIndex--;
                        }
                    }
                }, 30000);
    }

    /**
     * Sets the prompt text from isFirstLoad, increments pageIndex, then requests that page with
     * the current category id and district code.
     */
    public void updateData() {
        if (isFirstLoad) {

            isFirstLoad = false;
            txtPtompt.setText("正在获取商家列表...");
            if (showLoading) {
                Prompt.showLoading(getActivity(), "正在获取商家列表...");
            }
        } else {
            txtPtompt.setText("正在获取更多商家...");
            if (showLoading) {
                Prompt.showLoading(getActivity(), "正在获取更多商家...");
            }
        }
        pageIndex++;
        // Example: with "全城" selected, currentArea has no code, so the code of
        // DemoApplication.cityData is sent; after picking a district row that has a code, that
        // code is sent instead.
        String districtCode = (currentArea.optString("code").equals("")) ? DemoApplication.cityData
                .optString("code") : currentArea.optString("code");

        loadData(currentType.optString("id"), districtCode, "", pageIndex);
    }

    /**
     * Copies the saved coordinates, address and city from preferences into the static fields only
     * when geoLat is empty, so values from an earlier fix are used until a new one arrives.
     */
    private void initLocation() {
        if (DemoApplication.geoLat.isEmpty()) {
            SharedPreferences preferences = getActivity()
                    .getSharedPreferences("userInfo",
                            Activity.MODE_PRIVATE);
            DemoApplication.geoLat = preferences.getString("lat", "");
            DemoApplication.geoLng = preferences.getString("lng", "");
            DemoApplication.address = preferences.getString("address", "");
            DemoApplication.city = preferences.getString("location", "");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        initLocation();

        // One queue is shared by the adapter and the lookup classes; onDestroyView stops it.
        queue = Volley.newRequestQueue(getActivity());

        // Screen size is read once here; both popups are sized to half of it.
        screenWidth = getActivity().getWindowManager().getDefaultDisplay()
                .getWidth();
        screenHeight = getActivity().getWindowManager().getDefaultDisplay()
                .getHeight();

        view = inflater.inflate(R.layout.fragment_merchant, null);

        edit = (TextView) view.findViewById(R.id.edit);
        tm = (TextView) view.findViewById(R.id.tm);
        txtLocation = (TextView) view.findViewById(R.id.location);

        // Shows the last known address until a refresh replaces it.
        txtLocation.setText(DemoApplication.address);

        edit.setOnClickListener(clickListener);
        tm.setOnClickListener(clickListener);

        txtPtompt = (TextView) view.findViewById(R.id.txtPtompt);
        listView = (ListView) view.findViewById(R.id.listView);

        adapter = new AdapterShangJia(data, getActivity(), queue);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new ScollListener());
        listView.setDivider(null);
        listView.setOnItemClickListener(itemClick);

        button = (LinearLayout) view.findViewById(R.id.btn_city);
        tv_cityName = (TextView) view.findViewById(R.id.tv_cityName);
        refreshBtn = (Button) view.findViewById(R.id.refresh);
        refreshBtn.setOnClickListener(clickListener);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        button.setOnClickListener(clickListener);

        txtType = (TextView) view.findViewById(R.id.txtType);
        txtArea = (TextView) view.findViewById(R.id.txtArea);

        txtArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closes the category popup first so only one popup is open at a time; the
                // district popup opens only once it has been built.
                if (leftPopu != null && leftPopu.isShowing()) {
                    leftPopu.dismiss();
                    tm.setVisibility(View.GONE);
                }
                if (rightPopu != null && !rightPopu.isShowing()) {
                    showRightPopu();
                }
            }
        });

        txtType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirror of the district handler: closes the district popup, then opens the
                // category popup if it exists.
                if (rightPopu != null && rightPopu.isShowing()) {
                    rightPopu.dismiss();
                    tm.setVisibility(View.GONE);
                }
                if (leftPopu != null && !leftPopu.isShowing()) {
                    showLeftPopu();
                }
            }
        });

        // Chained lookups: find the city, take its first match, then fetch that city's districts
        // by code. The first page loads only after both succeed. If either fails, or no city
        // matches, the list stays empty.
        FindCityBLL bll = new FindCityBLL(getActivity(), queue);
        bll.findCity(new CallBack<JSONObject>() {

            @Override
            public void run(boolean isError, JSONObject data) {
                if (!isError) {
                    JSONArray array = data.optJSONArray("list");
                    JSONObject city = array.optJSONObject(0);
                    if (city == null) {
                        return;
                    }
                    // Stored so updateData can fall back to this city's code when no district is
                    // selected.
                    DemoApplication.cityData = city;
                    FindDistrictBLL bllArea = new FindDistrictBLL(
                            getActivity(), queue);
                    bllArea.findDistrict(new CallBack<JSONObject>() {

                        @Override
                        public void run(boolean isError, JSONObject data) {
                            if (!isError) {
                                DemoApplication.area = data
                                        .optJSONArray("list");
                                // The district popup exists only from here on, so taps on the area
                                // label do nothing before this lookup succeeds.
                                initRightPopu(inflater, DemoApplication.area);

                                try {
                                    currentArea = new JSONObject().put("name",
                                            "全城");
                                } catch (JSONException e) {
                                    // The first district becomes the selection if building the
                                    // all-city entry fails.
                                    currentArea = DemoApplication.area
                                            .optJSONObject(0);
                                    e.printStackTrace();
                                }
                                txtArea.setText(currentArea.optString("name"));
                                isFirstLoad = true;
                                // The first page is requested here, after both lookups;
                                // isFirstLoad picks the first-load prompt.
                                updateData();
                            }
                        }
                    }, city.optInt("code"));
                }
            }
        }, DemoApplication.city);

        // Runs alongside the city lookup and triggers no load. Until it answers, currentType is an
        // empty object, so any request sends an empty category id, the same as the "全部分类" entry.
        FindBusinessCategoryBLL bllCategory = new FindBusinessCategoryBLL(
                getActivity(), queue);
        bllCategory.findBusinessCategory(new CallBack<JSONObject>() {

            @Override
            public void run(boolean isError, JSONObject data) {
                if (!isError) {
                    DemoApplication.type = data.optJSONArray("list");
                    initLeftPopu(inflater, DemoApplication.type);

                    try {
                        currentType = new JSONObject().put("name", "全部分类");
                    } catch (JSONException e) {
                        currentType = DemoApplication.type.optJSONObject(0);
                        e.printStackTrace();
                    }
                    txtType.setText(currentType.optString("name"));

                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // A refresh still waiting for its fix is given up with the view, as is the queue.
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(mLocationListener);
            aMapLocManager.destory();
            aMapLocManager = null;
        }
        // Stopping the queue cancels the lookup and image requests that are still pending with the
        // view.
        queue.stop();
        super.onDestroyView();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // The search box opens SearchActivity; the city button opens the city picker.
            case R.id.edit:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.btn_city:
                startActivity(new Intent(getActivity(), SearchCityActivity.class));
                break;
            // Starts location updates: "lbs" provider, at least 2000 ms and 10 m apart. The
            // listener removes them after the first fix, so each tap gives one fix. The spinner
            // replaces the button until the address lookup answers.
            case R.id.refresh:
                mProgressBar.setVisibility(View.VISIBLE);
                refreshBtn.setVisibility(View.GONE);
                aMapLocManager = LocationManagerProxy
                        .getInstance(getActivity());
                aMapLocManager.requestLocationUpdates(
                        "lbs", 2000L, 10.0F,
                        mLocationListener);
                break;
            case R.id.tm:
                // Tapping the overlay closes whichever popup is open and hides the overlay.
                if (leftPopu != null && leftPopu.isShowing()) {
                    leftPopu.dismiss();
                }
                if (rightPopu != null && rightPopu.isShowing()) {
                    rightPopu.dismiss();
                }
                tm.setVisibility(View.GONE);
                break;
            }
        }
    };

    /**
     * Drops the category popup below its label; callers check that it is non-null.
     */
    public void showLeftPopu() {
        leftPopu.showAsDropDown(txtType);
       
    }

    /**
     * Drops the district popup below its label; callers check that it is non-null.
     */
    public void showRightPopu() {
        rightPopu.showAsDropDown(txtArea);

    }

    /**
     * Builds the category popup: a leading "全部分类" entry without an id, followed by the server's
     * categories, shown by name. The popup is half the screen in each dimension; the background,
     * focus and outside-touch settings let a tap outside dismiss it.
     */
    public void initLeftPopu(LayoutInflater inflater, JSONArray data) {
        View view = inflater.inflate(R.layout.view_type, null);
        ListView list = (ListView) view.findViewById(R.id.listView);

        JSONArray array = new JSONArray();
        try {
            array.put(new JSONObject().put("name", "全部分类"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < data.length(); i++) {
            array.put(data.optJSONObject(i));
        }

        list.setAdapter(new JSONAdapter(getActivity(), array,
                R.layout.choose_item, new String[] { "name" },
                new int[] { R.id.txtTypeItem }));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                leftPopu.dismiss();
                tm.setVisibility(View.GONE);
                JSONObject jsonObject = (JSONObject) parent
                        .getItemAtPosition(position);
                // The tapped row becomes the filter; position 0 is the synthetic entry, so
                // currentType then has no id.
                currentType = jsonObject;
                txtType.setText(currentType.optString("name"));
                // resetData must come before updateData so the rows are cleared and pageIndex goes
                // from 0 to 1.
                resetData();
                isFirstLoad = true;
                updateData();

            }
        });

        leftPopu = new PopupWindow(getActivity());
        leftPopu.setWidth(screenWidth / 2);
        leftPopu.setHeight(screenHeight / 2);
        leftPopu.setBackgroundDrawable(new BitmapDrawable());
        leftPopu.setFocusable(true);
        leftPopu.setOutsideTouchable(true);
        leftPopu.setAnimationStyle(R.style.PopupWindowAnimation);
        leftPopu.setContentView(view);
    }

    /**
     * Builds the district popup the same way, with a leading "全城" entry that has no code, so
     * picking it filters by the whole city.
     */
    public void initRightPopu(LayoutInflater inflater, JSONArray data) {
        View view = inflater.inflate(R.layout.view_area, null);
        ListView list = (ListView) view.findViewById(R.id.listView);

        JSONArray array = new JSONArray();
        try {
            array.put(new JSONObject().put("name", "全城"));

            for (int i = 0; i < data.length(); i++) {
                array.put(data.optJSONObject(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        list.setAdapter(new JSONAdapter(getActivity(), array,
                R.layout.choose_item, new String[] { "name" },
                new int[] { R.id.txtTypeItem }));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                JSONObject jsonObject = (JSONObject) parent
                        .getItemAtPosition(position);
                // The tapped district's "code" is used by the next updateData; the all-city entry
                // has none, so the city code is sent.
                currentArea = jsonObject;
                rightPopu.dismiss();
                tm.setVisibility(View.GONE);
                txtArea.setText(currentArea.optString("name"));
                resetData();
                isFirstLoad = true;
                updateData();

            }
        });

        rightPopu = new PopupWindow(getActivity());
        rightPopu.setWidth(screenWidth / 2);
        rightPopu.setHeight(screenHeight / 2);
        rightPopu.setBackgroundDrawable(new BitmapDrawable());
        rightPopu.setFocusable(true);
        rightPopu.setOutsideTouchable(true);
        rightPopu.setAnimationStyle(R.style.PopupWindowAnimation);
        rightPopu.setContentView(view);
    }

    /**
     * Opens the shop detail screen, passing the tapped row as a JSON string in the "data" extra.
     */
    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            JSONObject item = (JSONObject) parent.getItemAtPosition(position);
            startActivity(new Intent(getActivity(), ShopDetail.class)
                    .putExtra("data", item.toString()));
        }
    };

    /**
     * Loads the next page when scrolling stops with the last row visible and more rows remain
     * according to pager.
     */
    private final class ScollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Example: 10 rows loaded and rows 5 to 9 visible gives lastVisibleIndex 10. That
            // equals getCount(), so page 2 is requested unless "total" is 10.
            // pager stays null until the first page has come, and nothing more is loaded before.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && pager != null
                    && lastVisibleIndex == adapter.getCount()
                    && lastVisibleIndex != pager.optInt("total")) {
                updateData();
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // Example: first visible 5 and 5 visible rows give 10.
            lastVisibleIndex = firstVisibleItem + visibleItemCount;
        }
    }

    // -----------------------------定位部分-----------------------------------
    /**
     * 定位服务类。
     * */
    private LocationManagerProxy aMapLocManager = null;

    /**
     * Receives only reverse-geocoding answers; the forward geocode callback does nothing.
     */
    GeocodeSearch.OnGeocodeSearchListener mGeoSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {
        }

        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            // The address is taken only when rCode is 0 and an address came back. The spinner goes
            // back to the refresh button on every answer.
            if (rCode == 0) {
                if (result != null && result.getRegeocodeAddress() != null
                        && result.getRegeocodeAddress().getFormatAddress() != null) {
                    // The address is kept in memory, shown and saved under "address", the key
                    // initLocation reads back.
                    DemoApplication.address = result.getRegeocodeAddress().getFormatAddress();

                    txtLocation.setText(DemoApplication.address);
                    SharedPreferences preferences = getActivity()
                            .getSharedPreferences("userInfo",
                                    Activity.MODE_PRIVATE);
                    preferences.edit()
                            .putString("address", DemoApplication.address)
                            .commit();
                }
            }
            // Restores the refresh button, including when the lookup failed.
            mProgressBar.setVisibility(View.GONE);
            refreshBtn.setVisibility(View.VISIBLE);
        }
    };

    /**
     * 定位监听
     */
    AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                Double geoLat = location.getLatitude();
                Double geoLng = location.getLongitude();
                String cityCode = "";
                String desc = "";
                Bundle locBundle = location.getExtras();
                if (locBundle != null) {
                    // City code and description come from the extras; they are used only in the
                    // log line and in locationInfo.
                    cityCode = locBundle.getString("citycode");
                    desc = locBundle.getString("desc");
                }
                // Writing changeCity as well makes setCity show the located city on the next
                // resume.
                DemoApplication.city = location.getCity();
                DemoApplication.changeCity = location.getCity();

                /*----当前地址信息---*/
                DemoApplication.locationInfo = desc;
                DemoApplication.geoLng = String.valueOf(geoLng);
                DemoApplication.geoLat = String.valueOf(geoLat);

                String str = ("定位成功:(" + geoLng + "," + geoLat + ")"
                        + "\n精    度    :" + location.getAccuracy() + "米"
                        + "\n定位方式:" + location.getProvider() + "\n定位时间:"
                        + AMapUtil.convertToTime(location.getTime()) + "\n城市编码:"
                        + cityCode + "\n位置描述:" + desc + "\n省:"
                        + location.getProvince() + "\n市:" + location.getCity()
                        + "\n区(县):" + location.getDistrict() + "\n区域编码:"
                        + location.getAdCode());

                Log.e("location===============", str);

                SharedPreferences preferences = getActivity()
                        .getSharedPreferences("userInfo",
                                Activity.MODE_PRIVATE);
                // Saved under the keys initLocation and setCity read, each with its own commit.
                preferences.edit()
                        .putString("location", location.getCity())
                        .commit();
                preferences.edit()
                        .putString("lat", DemoApplication.geoLat).commit();
                preferences.edit()
                        .putString("lng", DemoApplication.geoLng).commit();

                // Updates are removed and the manager destroyed after the first fix, so one tap
                // gives one fix and onDestroyView finds nothing left to release.
                if (aMapLocManager != null) {
                    aMapLocManager.removeUpdates(this);
                    aMapLocManager.destory();
                }
                aMapLocManager = null;

                /*-----逆地址解析开始----*/
                geocoderSearch = new GeocodeSearch(getActivity());
                geocoderSearch
                        .setOnGeocodeSearchListener(mGeoSearchListener);
                // Asks for the address within radius 200 of the fix; mGeoSearchListener gets the
                // answer and restores the button.
                LatLonPoint latLonPoint = new LatLonPoint(geoLat, geoLng);
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200.0F, "autonavi");
                geocoderSearch.getFromLocationAsyn(query);
            }
        }

        // Provider and status callbacks do nothing here.
        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        // The platform Location overload does nothing; fixes are handled only by the AMapLocation
        // overload above.
        @Override
        public void onLocationChanged(Location location) {

        }
    };
}
