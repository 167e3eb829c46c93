/*
 * Runs a shopping cart screen: it loads grouped cart items from the server into an expandable
 * adapter, tracks which items are checked, keeps a running total price and item count, and posts
 * quantity edits, deletions and bill creation. Cart items are JSONObjects held by the adapter and
 * changed in place through the keys "isChecked", "num", "itemPrice" and "original". init must run
 * before any other method, because it sets the adapter and view that every other method reads. The
 * sum and count fields are updated step by step in childCheck, recomputed in refreshMoney and
 * checkAll, and reset to zero on each load.
 */
package com.galtedex.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.beltevan.Prompt;
import com.beltevan.bll.Constants;
import com.beltevan.yunhao.activity.BuyActivity_;
import com.beltevan.yunhao.activity.CargoDetailActivity_;
import com.beltevan.yunhao.social.ResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galtedex.HttpclientUtil;
import com.galtedex.Util;
import com.galtedex.adapter.CartAdapter;

import java.math.BigDecimal;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EBean
public class CartService {
    /**
     * Total itemPrice of the checked items; count beside it is the total of their "num" values.
     */
    private BigDecimal sum = BigDecimal.ZERO;
    private int count = 0;
    @RootContext
    Activity activity;

    CartAdapter adapter;
    CartView view;

    /**
     * The adapter is built with this service so that its rows can call back into it; the first
     * load shows the loading prompt.
     */
    public void init(CartView view,RequestQueue mQueue) {
        this.view = view;
        adapter=new CartAdapter(activity,mQueue,this);
        view.setAdapter(adapter);
        refreshData(true);
    }

    public void refreshData(boolean IsShowLoad) {
        if (IsShowLoad) Prompt.showLoading(activity, "正在获取购物车。。。");
        // The reply goes to findCartResponse, which replaces the adapter data and resets the
        // totals.
        HttpclientUtil.post(Constants.URL_FINDSHOPPINGCART, new RequestParams(), new findCartResponse(activity));
    }

    //编辑或点击完成
    public void update(boolean edit){
        // On leaving edit mode, only items whose "num" differs from the "original" recorded at
        // load are sent, as id and num pairs. For example, original 2 and num 3 gives
        // {"id":…,"num":3}. No request is made when nothing changed.
        if (!edit) {
            Util.closeKeyboard(activity);
            JSONArray array = new JSONArray();
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                    final JSONObject data = adapter.getChild(i, j);
                    if (data.optInt("num") != data.optInt("original")) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("id", data.optString("id"));
                            obj.put("num", data.optInt("num"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        array.put(obj);
                    }
                }
            }
            if (array.length() > 0) {
                RequestParams param = new RequestParams();
                param.put("data", array.toString());
                HttpclientUtil.post(Constants.URL_UPDATESHOPPINGCARTITEMS, param, null);
            }
        }
        adapter.update(edit);
    }

    //点击立即购买，取已选单品创建订单
    public void buy(){
        // Each checked item becomes one bill line carrying wareId, skuId, num and its cart item id
        // as shoppingCartItemId; nothing happens when no item is checked.
        JSONArray array=findChecked();
        if (array.length() > 0) {
            Prompt.showLoading(activity, "正在加载数据。。。");
            JSONArray bill = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                JSONObject data = new JSONObject();
                try {
                    data.put("wareId", json.optString("wareId"));
                    data.put("skuId", json.optString("skuId"));
                    data.put("num", json.optInt("num"));
                    data.put("shoppingCartItemId", json.optString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bill.put(data);
            }
            RequestParams param = new RequestParams();
            param.put("data", bill.toString());
            HttpclientUtil.post(Constants.URL_CREATEBILL, param, new CreateBillResponse(activity));
        }
    }

    /**
     * The header checkbox is set only when every group has isChecked true; with zero groups the
     * loop never runs, so it stays true.
     */
    public void setCheckAll(){
        //是否全选
        boolean all = true;
        for(int i=0;i<adapter.getGroupCount();i++){
            JSONObject json = adapter.getGroup(i);
            if(!json.optBoolean("isChecked")){
                all = false;
                break;
            }
        }
        view.setCheckAll(all);
    }

    /**
     * An entry of "0" or empty text is replaced with "1" before it is parsed. Then num is stored
     * as a string and itemPrice is set to num × skuPrice. For example, 3 with skuPrice "12.50"
     * gives "37.50". The text must be numeric for the BigDecimal parse to succeed.
     */
    public void updateCount(Editable s,EditText numEdit,JSONObject data){
        //输入为0或未输入为1
        if(s.toString().equals("0")){
            numEdit.setText("1");
        }else if(s.toString().length()==0){
            numEdit.setText("1");
        }
        try {
            BigDecimal num = new BigDecimal(numEdit.getText().toString());
            data.put("num", num.toString());
            data.put("itemPrice", num.multiply(new BigDecimal(data.optString("skuPrice"))).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps num within 1 to 999; at either limit it returns without changes. Otherwise it
     * recomputes itemPrice, for example num 2 plus one with skuPrice "5" gives 3 and "15". It does
     * not touch sum or count.
     */
    public void addOrSub(JSONObject json,boolean add,EditText numEdit){
        //加减
        try {
            int num = json.optInt("num");
            if (add) {
                if (num == 999) return;
                json.put("num", num + 1);
            } else {
                if (num == 1) return;
                json.put("num", num - 1);
            }
            json.put("itemPrice", new BigDecimal(json.optString("num")).multiply(new BigDecimal(json.optString("skuPrice"))).toString());
            numEdit.setText(json.optString("num"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the group, redraws the list, then recomputes the header checkbox from all groups.
     */
    public void setGroupCheck(JSONObject data, boolean check) {
        setCheck(data, check);
        adapter.notifyDataSetChanged();
        setCheckAll();
    }

    public void setCheck(JSONObject data, boolean check) {
        try {
            data.put("isChecked", check);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //跳转至单品详情页
    public void startToWare(String wareId){
        Intent intent = new Intent(activity, CargoDetailActivity_.class);
        intent.putExtra("id", wareId);
        activity.startActivity(intent);
    }

    /**
     * Recomputes both totals from scratch over every checked child. The price is shown rounded
     * half-up to two decimals, so 19.995 is shown as "20.00".
     */
    public void refreshMoney() {
        sum = BigDecimal.ZERO;
        count = 0;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                JSONObject data = adapter.getChild(i, j);
                if (data.optBoolean("isChecked", false)) {
                    sum = sum.add(new BigDecimal(data.optString("itemPrice")));
                    count += data.optInt("num");
                }
            }
        }
        view.refreshInfo(sum.setScale(2, BigDecimal.ROUND_HALF_UP).toString(),count+"");
    }

    /**
     * Sets every group and child to the same state. Totals are only accumulated when checking, so
     * unchecking everything shows "0.00" and "0".
     */
    public void checkAll(boolean check) {
        sum = BigDecimal.ZERO;
        count = 0;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            JSONObject group = adapter.getGroup(i);
            setCheck(group, check);
            for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                JSONObject json = adapter.getChild(i, j);
                setCheck(json, check);
                if (check) {
                    sum = sum.add(new BigDecimal(json.optString("itemPrice")));
                    count += json.optInt("num");
                }
            }
        }
        view.refreshInfo(sum.setScale(2, BigDecimal.ROUND_HALF_UP).toString(),count+"");
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies the group checkbox state onto all its children, then recomputes the totals fully
     * before updating the header.
     */
    public void checkGroup(CheckBox v, int groupPosition){
        setCheck(adapter.getGroup(groupPosition), v.isChecked());
        for (int j = 0; j < adapter.getChildrenCount(groupPosition); j++) {
            JSONObject child = adapter.getChild(groupPosition, j);
            setCheck(child, v.isChecked());
        }
        refreshMoney();
        adapter.notifyDataSetChanged();
        setCheckAll();
    }

    /**
     * This only ever checks a group, when all its children are checked; unchecking is handled in
     * childCheck. A group with no children counts as all checked.
     */
    public void groupCheck(int groupPosition){
        //是否同组都勾选
        boolean same=true;
        for(int j=0;j<adapter.getChildrenCount(groupPosition);j++){
            JSONObject child = adapter.getChild(groupPosition, j);
            if(!child.optBoolean("isChecked")){
                same=false;
                break;
            }
        }
        if(same){
            setGroupCheck(adapter.getGroup(groupPosition), true);
        }
    }

    //勾选单品
    public void childCheck(CheckBox v, int groupPosition, int childPosition){
        //取出对象并设置勾选状态
        JSONObject json = adapter.getChild(groupPosition, childPosition);
        setCheck(json, v.isChecked());
        //若勾选则总价和数量加上带该单品的值，否则减
        if (v.isChecked()) {
            // Totals change by this item's values instead of being recomputed, so they stay right
            // only if sum and count already match the checked state.
            sum = sum.add(new BigDecimal(json.optString("itemPrice")));
            count += json.optInt("num");
            //勾选操作后判断组内是否全选
            groupCheck(groupPosition);
        } else {
            sum = sum.subtract(new BigDecimal(json.optString("itemPrice")));
            count -= json.optInt("num");
            // Unchecking one child unchecks its group if the group was checked, and setGroupCheck
            // also refreshes the header checkbox.
            JSONObject group = adapter.getGroup(groupPosition);
            if (group.optBoolean("isChecked", false)) setGroupCheck(group, false);
        }
        view.refreshInfo(sum.setScale(2, BigDecimal.ROUND_HALF_UP).toString(),count+"");
    }

    /**
     * Each object's "id" is collected. The "data" parameter is rewritten on every pass with the
     * list so far, so the final value holds all ids. With an empty array no "data" is set, but the
     * request is still sent. On success the cart reloads without the loading prompt.
     */
    public void deleteCart(final JSONArray data) {
        Prompt.showLoading(activity, "正在删除购物车");
        RequestParams param = new RequestParams();
        JSONArray ids = new JSONArray();
        for (int i = 0; i < data.length(); i++) {
            JSONObject child = data.optJSONObject(i);
            ids.put(child.optString("id"));
            param.put("data", ids.toString());
        }
        HttpclientUtil.post(Constants.URL_DELETECARTBYIDS, param, new DeleteCartResponse(activity));
    }

    /**
     * Returns the adapter's own child objects, so changes to the result change the cart rows.
     */
    public JSONArray findChecked(){
        JSONArray arr = new JSONArray();
        for (int i=0;i<adapter.getGroupCount();i++) {
            for (int j=0;j<adapter.getChildrenCount(i);j++) {
                JSONObject json = adapter.getChild(i, j);
                if(json.optBoolean("isChecked", false)) {
                    arr.put(json);
                }
            }
        }
        return arr;
    }

    private class DeleteCartResponse extends ResponseHandler {

        public DeleteCartResponse(Context context) {
            super(context);
        }

        @Override
        public void successMethod(JSONObject response) {
            refreshData(false);
        }
    }

    private class findCartResponse extends ResponseHandler {

        public findCartResponse(Context context) {
            super(context);
        }

        @Override
        public void successMethod(JSONObject response) {
            // Expects "list" to hold groups, each with an "items" array. Each item's loaded num is
            // stored as "original" so that update can tell which quantities changed.
            JSONArray data=response.optJSONArray("list");
            for(int i=0;i<data.length();i++){
                JSONArray array=data.optJSONObject(i).optJSONArray("items");
                for(int j=0;j<array.length();j++){
                    JSONObject child=array.optJSONObject(j);
                    try {
                        child.put("original",child.optInt("num"));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            adapter.Refresh(data);
            view.setCheckAll(false);
            // A new load clears all checks, so the totals and header are reset to match before
            // every group is expanded.
            sum = BigDecimal.ZERO;
            count = 0;
            view.refreshInfo("0","0");
            view.expandAll(adapter.getArray().length());
        }
    }

    private class CreateBillResponse extends ResponseHandler {

        public CreateBillResponse(Context context) {
            super(context);
        }

        @Override
        public void successMethod(JSONObject response) {
            // The bill id comes from the reply's "msg" field and is passed to the purchase screen
            // with request code 2.
            activity.startActivityForResult(new Intent(context, BuyActivity_.class).putExtra("billId", response.optString("msg")), 2);
        }
    }
}
