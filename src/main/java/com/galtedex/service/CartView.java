/*
 * Screen callbacks the cart service uses for its adapter, totals, check-all state and group
 * expansion.
 */
package com.galtedex.service;

import com.galtedex.adapter.CartAdapter;

public interface CartView {
    public void setAdapter(CartAdapter adapter);
    public void setCheckAll(boolean checked);
    public void refreshInfo(String amount,String sum);
    public void expandAll(int length);
}
