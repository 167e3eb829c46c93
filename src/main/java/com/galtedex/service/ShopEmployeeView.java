/*
 * Receives the employee list adapter and, later, the works grid adapter for display.
 */
package com.galtedex.service;

import com.galtedex.adapter.EmployeeAdapter;
import com.galtedex.adapter.EmployeeGridAdapter;

public interface ShopEmployeeView {
	
	void setEmployeeList(EmployeeAdapter employeeAdapter);

	void setWorksAdapter(EmployeeGridAdapter worksAdapter);
}
