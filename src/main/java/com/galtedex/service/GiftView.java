/*
 * Receives the adapter GiftService builds from the gift reply.
 */
package com.galtedex.service;

import com.galtedex.adapter.GiftAdapter;

public interface GiftView {
	void setAdapter(GiftAdapter adapter);
}
