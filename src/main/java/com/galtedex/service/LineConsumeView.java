/*
 * Receives each new bill adapter that LineConsumeService builds.
 */
package com.galtedex.service;

import com.galtedex.adapter.LineConsumeAdapter;

public interface LineConsumeView {
	void setAdapter(LineConsumeAdapter adapter);
}
