/*
 * Receives the adapter that AppointmentService builds from the first appointment page.
 */
package com.galtedex.service;

import com.galtedex.adapter.LineConsumeAdapter;

public interface AppointmentView {

	public void setAdapter(LineConsumeAdapter adapter);
}
