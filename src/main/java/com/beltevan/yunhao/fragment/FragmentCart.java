/*
 * Shows the shopping cart screen, with its views injected by AndroidAnnotations, and acts as the
 * CartView through which CartService drives the screen. After the views are bound, init builds a
 * Volley queue and hands both itself and the queue to the service. The service then calls back to
 * set the list adapter, expand the groups, update the totals and sync the check-all box. Button
 * clicks go straight to the service, and the queue lives until onDestroyView stops it.
 */
package com.beltevan.yunhao.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Volley;
import com.galtedex.R;
import com.galtedex.Util;
import com.galtedex.adapter.CartAdapter;
import com.galtedex.service.CartService;
import com.galtedex.service.CartView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;

@EFragment(R.layout.fragment_cart)
public class FragmentCart extends BaseFragment implements CartView {
    @ViewById
    TextView tv_title, tv_edit, tv_delete, tv_money, tv_count;
    @ViewById
    ExpandableListView lv_list;
    @ViewById
    CheckBox cb_checkAll;
    @ViewById
    RelativeLayout rl_buy;

    @Bean
    CartService service;
    /**
     * Assigned in init and stopped in onDestroyView, so it is only valid between those two calls.
     */
    RequestQueue queue;

    @AfterViews
    public void init() {
        Util.getInstance().setTitle("购物车", tv_title);
        // Each call builds and starts a fresh Volley request queue for the service, stopped with
        // the view.
        queue = Volley.newRequestQueue(getActivity());
        // Passing this fragment makes it the target of the service's setAdapter, expandAll,
        // refreshInfo and setCheckAll callbacks below.
        service.init(this, queue);
    }

    @Override
    public void onDestroyView() {
        // Stops the queue's dispatchers so no further requests are processed once the views are
        // being torn down.
        queue.stop();
        super.onDestroyView();
    }

    @Click({R.id.tv_edit, R.id.tv_delete, R.id.cb_checkAll, R.id.buy})
    public void myClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit:
                // Toggle between edit mode (delete visible) and buy mode
                boolean isEdit = tv_edit.getText().toString().equals("编辑");
                if (isEdit) {
                    tv_edit.setText("完成");
                    rl_buy.setVisibility(View.INVISIBLE);
                    tv_delete.setVisibility(View.VISIBLE);
                } else {
                    tv_edit.setText("编辑");
                    rl_buy.setVisibility(View.VISIBLE);
                    tv_delete.setVisibility(View.INVISIBLE);
                }
                // isEdit was read before the label changed, so true means the cart is entering
                // edit mode and false means it is returning to buy mode.
                service.update(isEdit);
                break;
            case R.id.tv_delete:
                deleteCart();
                break;
            case R.id.cb_checkAll:
                // The checkbox has already toggled by the time the click arrives, so the new state
                // is passed on.
                service.checkAll(cb_checkAll.isChecked());
                break;
            case R.id.buy:
                service.buy();
                break;
        }
    }

    private void deleteCart() {
        // The selection is captured here, so confirming deletes what was checked when the dialog
        // opened; an empty selection shows no dialog.
        final JSONArray array = service.findChecked();
        if (array.length() > 0) {
            new AlertDialog.Builder(getActivity()).setMessage("是否需要删除该商品？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    service.deleteCart(array);
                }
            }).setNegativeButton("取消", null).show();
        }
    }

    @Override
    public void setAdapter(CartAdapter adapter) {
        lv_list.setAdapter(adapter);
    }

    @Override
    public void expandAll(int groupCount) {
        // Expands groups 0 to groupCount-1, so a count of 3 opens groups 0, 1 and 2, and a count
        // of zero opens none.
        for (int i=0; i< groupCount; i++) {
            lv_list.expandGroup(i);
        }
    }

    @Override
    public void refreshInfo(String money, String count) {
        // Both values are shown as given, so "12.50" is displayed as ￥12.50.
        tv_money.setText("￥" + money);
        tv_count.setText("共计" + count + "件商品");
    }

    @Override
    public void setCheckAll(boolean checkAll) {
        cb_checkAll.setChecked(checkAll);
    }

    public void refresh() {
        service.refreshData(true);
    }
}
