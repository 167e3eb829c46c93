/*
 * Receives EmployeeDetailService's works adapter and employee row.
 */
package com.galtedex.service;

import com.galtedex.adapter.EmployeeGridAdapter;

import org.json.JSONObject;

public interface EmployeeDetailView {
	void setAdapter(EmployeeGridAdapter adapter);

	void setData(JSONObject employee);
}
