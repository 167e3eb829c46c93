/*
 * Wraps seven shop-related requests, each sent through one BaseRequest built on the given queue.
 * Every method builds a fresh parameter map that starts with the DemoApplication token, adds its
 * own fields and sends it to its own Constants URL. The caller's callback receives (false,
 * response) on success and (true, null) on error. Together they cover shop detail, a shop's wares
 * by category, promotions and a single promotion, employees, booking an appointment and the
 * appointment list.
 */
package com.beltevan.bll;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.beltevan.BaseRequest;
import com.beltevan.CallBack;
import com.beltevan.DemoApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindShopDetailBLL extends BLL {
    BaseRequest request;

    public FindShopDetailBLL(Context context, RequestQueue mQueue) {
        super(context);
        this.request = new BaseRequest(context, mQueue);
    }

    /**
     * 门店详情
     *
     * @param callback
     * @param shopId
     */
    public void findShopDetail(final CallBack<JSONObject> callback,
                               String shopId, int p) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", DemoApplication.token);
        params.put("shopId", shopId);
        // Detail results are paged with p and a fixed page size of 10.
        params.put("p", String.valueOf(p));
        params.put("pageSize", "10");
        request.requestJSON(new CallBack<JSONObject>() {

            @Override
            public void run(boolean isError, JSONObject t) {
                // On error the response is dropped and the caller receives null; the other methods
                // here follow the same rule.
                if (isError) {
                    callback.run(true, null);
                } else {
                    callback.run(false, t);
                }

            }

        }, Constants.URL_FINDSHOPDETAIL, params);
    }

    /**
     * 门店分类商品
     *
     * @param callback
     * @param orgId
     * @param p
     */
    public void findWares(final CallBack<JSONObject> callback, String orgId,
                          int p, String catId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", DemoApplication.token);
        params.put("orgId", orgId);
        params.put("p", String.valueOf(p));
        // Wares are requested five per page, and systemCheckedOnly is always sent as the string
        // "false".
        params.put("pageSize", "5");
        params.put("systemCheckedOnly", "false");
        // TextUtils.isEmpty is true for both null and "", so in those cases catId is left out
        // entirely; e.g. catId "" sends only token, orgId, p, pageSize and systemCheckedOnly.
        if (!TextUtils.isEmpty(catId)) {
            params.put("catId", catId);
        }
        request.requestJSON(new CallBack<JSONObject>() {

            @Override
            public void run(boolean isError, JSONObject t) {
                if (isError) {
                    callback.run(true, null);
                } else {
                    callback.run(false, t);
                }

            }

        }, Constants.URL_FINDWARESBYCATID, params);
    }

    /**
     * 预约项目列表
     *
     * @param callback
     * @param shopId
     */
    public void findPromotions(final CallBack<JSONObject> callback,
                               String shopId) {
        Map<String, String> params = new HashMap<String, String>();
        // Promotions are requested for one shop with no paging parameters.
        params.put("token", DemoApplication.token);
        params.put("shopId", shopId);
        request.requestJSON(new CallBack<JSONObject>() {

            @Override
            public void run(boolean isError, JSONObject t) {
                if (isError) {
                    callback.run(true, null);
                } else {
                    callback.run(false, t);
                }

            }

        }, Constants.URL_FINDPROMOTIONS, params);
    }

    /**
     * 获取预约技师
     *
     * @param callback
     * @param shopId
     */
    public void findEmployees(final CallBack<JSONObject> callback,
                              String shopId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", DemoApplication.token);
        // Sends the same token-and-shopId parameters as findPromotions, but to the employees URL.
        params.put("shopId", shopId);
        request.requestJSON(new CallBack<JSONObject>() {

            @Override
            public void run(boolean isError, JSONObject t) {
                if (isError) {
                    callback.run(true, null);
                } else {
                    callback.run(false, t);
                }

            }

        }, Constants.URL_FINDEMPLOYEES, params);
    }

    /**
     * 预约
     *
     * @param callback
     * @param targetEmpId
     */
    public void addAppointment(final CallBack<JSONObject> callback,
                               String targetEmpId, String remark) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", DemoApplication.token);
        // The appointment names only the target employee and a remark; no shop id or time is sent.
        params.put("targetEmpId", targetEmpId);
        params.put("remark", remark);
        request.requestJSON(new CallBack<JSONObject>() {

            @Override
            public void run(boolean isError, JSONObject t) {
                if (isError) {
                    callback.run(true, null);
                } else {
                    callback.run(false, t);
                }

            }

        }, Constants.URL_ADDAPPOINTMENT, params);
    }

    /**
     * 寻找促销Id
     *
     * @param callback
     * @param id
     */
    public void findPromotionById(final CallBack<JSONObject> callback,
                                  String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", DemoApplication.token);
        // The promotion is requested by the id passed in, under the key "id".
        params.put("id", id);
        request.requestJSON(new CallBack<JSONObject>() {

            @Override
            public void run(boolean isError, JSONObject t) {
                if (isError) {
                    callback.run(true, null);
                } else {
                    callback.run(false, t);
                }

            }

        }, Constants.URL_FINDPROMOTIONBYID, params);
    }

    /**
     * 预约列表
     *
     * @param callback
     * @param pageNo
     */
    public void findAppointments(final CallBack<JSONObject> callback,
                                 int pageNo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", DemoApplication.token);
        // pageNo+"" gives the same decimal string as String.valueOf, e.g. 3 becomes "3"; no page
        // size is sent.
        params.put("p", pageNo+"");
        request.requestJSON(new CallBack<JSONObject>() {

            @Override
            public void run(boolean isError, JSONObject t) {
                if (isError) {
                    callback.run(true, null);
                } else {
                    callback.run(false, t);
                }

            }

        }, Constants.URL_FINDAPPOINTMENTS, params);
    }
}
