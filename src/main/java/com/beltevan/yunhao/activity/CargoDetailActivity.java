/*
 * Shows one product and lets the user buy it, add it to the cart or post a comment. A header above
 * the comment list holds the product's picture, name, price and SKU choices. The class extends
 * CommentActivity and fills that class's list, comment count view and send button, so the
 * inherited comment code works on this layout. CargoDetailService holds the product, receives the
 * list's scroll events and prices each SKU. A product JSON passed as the data extra is shown at
 * once; otherwise the product is fetched by the "id" extra.
 */
package com.beltevan.yunhao.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ImageLoader;
import com.android.volley.NetworkImageView;
import com.beltevan.LruImageCache;
import com.wefika.flowlayout.FlowLayout;
import com.galtedex.R;
import com.galtedex.Util;
import com.galtedex.adapter.ShopDetailAdapter;
import com.galtedex.service.CargoDetailService;
import com.galtedex.service.CommentService;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_shopdetail)
public class CargoDetailActivity extends CommentActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    @Extra
    String data;
    private CargoDetailService service;
    View headView;
    private RelativeLayout rl_cargoInfo;
    NetworkImageView ni_img;
    TextView tv_name, tv_money;
    FlowLayout fl_skus;
    /**
     * One entry per SKU button, in the order of the skus array, so a button's index is also the
     * index passed to getPriceBySku.
     */
    private List<RadioButton> radios = new ArrayList<>();
    @ViewById
    LinearLayout ll_bottom;
    @ViewById
    ImageView iv_createComment;
    @ViewById
    View v_bottomView;
    @ViewById
    ListView lv_list;

    @AfterViews
    public void init() {
        // This class declares its own lv_list, which hides the inherited field, so the injected
        // list is copied into CommentActivity's field too.
        super.lv_list = lv_list;
        ll_bottom.setVisibility(View.VISIBLE);
        v_bottomView.setVisibility(View.VISIBLE);
        iv_createComment.setVisibility(View.VISIBLE);
        Util.getInstance().setHeadView(this, "商品详情");
        service = new CargoDetailService(CargoDetailActivity.this, this);
        headView = getLayoutInflater().inflate(R.layout.activity_cargo_detail, null);
        fl_skus = (FlowLayout) headView.findViewById(R.id.fl_skus);
        rl_cargoInfo = (RelativeLayout) headView.findViewById(R.id.rl_cargoInfo);
        rl_cargoInfo.setOnClickListener(this);
        tv_name = (TextView) headView.findViewById(R.id.tv_name);
        ni_img = (NetworkImageView) headView.findViewById(R.id.ni_img);
        tv_money = (TextView) headView.findViewById(R.id.tv_money);
        // tv_commentCount sits in the header layout, so it is looked up there instead of being
        // injected.
        tv_commentCount = (TextView) headView.findViewById(R.id.tv_commentCount);
        // The header is added before service.setAdapter sets the adapter, which older platform
        // versions require.
        lv_list.addHeaderView(headView);
        createPopWindow();
        lv_list.setOnScrollListener(this);
        service.setAdapter();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject obj = new JSONObject(data);
                service.setData(obj);
                // With skus null, only the name, picture and base price are shown here; SKU
                // buttons are built only when setData gets a non-empty array.
                setData(obj, null);
                service.findComment(1, true, this);
                // Clears the field once the parsed product has been handed to the service.
                data = null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Without a data extra, the product is loaded by the "id" intent extra instead.
            service.findCargoById(getIntent().getStringExtra("id"), this);
        }
        // The send button lives in popView and is looked up after createPopWindow has run above;
        // its clicks reach onClick.
        send = (Button) popView.findViewById(R.id.circle_pop_comment_send);
        send.setOnClickListener(this);
    }

    @Click({R.id.ll_buy,R.id.iv_createComment,R.id.ll_addCart})
    public void myClick(View view) {
        switch (view.getId()) {
            case R.id.ll_buy:
                service.buy(this);
                break;
            case R.id.iv_createComment:
                service.sendComment(this,"WARE");
                break;
            case R.id.ll_addCart:
                service.addCart();
                break;
        }
    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {

            case R.id.rl_cargoInfo:
                service.info(this);
                break;

            case R.id.circle_pop_comment_send:
                service.createComment(this);
                break;
        }
    }

    @OnActivityResult(1)
    public void onResult(int resultCode) {
        if (resultCode == 1) {
            service.findComment(1, true, this);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        service.ScrollStateChanged(scrollState, this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        service.scroll(firstVisibleItem, visibleItemCount);
    }

    @Override
    public void setData(JSONObject obj, JSONArray skus) {
        tv_name.setText(obj.optString("name"));

        ni_img.setImageUrl(obj.optString("picture"), new ImageLoader(queue, LruImageCache.instance()));
        tv_money.setText(Util.getInstance().getMoney(obj.optString("price") + "元"));
        //规格处理
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = Util.getInstance().dip2px(this, 3);
        lp.setMargins(margin, margin, margin, margin);
        if (skus != null && skus.length() > 0) {
            for (int i = 0; i < skus.length(); i++) {
                RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.textview_sku, null);
                rb.setText(skus.optJSONObject(i).optString("name"));
                radios.add(rb);
                fl_skus.addView(rb, lp);
                rb.setOnClickListener(new radioClick(i));
            }
            // The first SKU starts selected, and its price replaces the base price set above; e.g.
            // with two SKUs the price shown is getPriceBySku(0).
            radios.get(0).setChecked(true);
            tv_money.setText(Util.getInstance().getMoney(service.getPriceBySku(0) + "元"));
        }
    }

    @Override
    public ShopDetailAdapter setAdapter(JSONArray data, ShopDetailAdapter adapter, CommentService service) {
        // The adapter parameter is overwritten, so the caller must use the returned adapter.
        adapter = new ShopDetailAdapter(this, data, queue, service,"WARE");
        lv_list.setAdapter(adapter);
        return adapter;
    }

    private class radioClick implements View.OnClickListener {
        private int position;

        public radioClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Exclusivity is kept here: the tapped button stays checked, every other button is
            // cleared, and then that SKU's price is shown.
            for (int i = 0; i < radios.size(); i++) {
                if (i != position) {
                    radios.get(i).setChecked(false);
                }
            }
            tv_money.setText(Util.getInstance().getMoney(service.getPriceBySku(position) + "元"));
        }
    }

}
