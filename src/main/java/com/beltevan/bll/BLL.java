/*
 * Base class that keeps the Context shared by its subclasses.
 */
package com.beltevan.bll;

import android.content.Context;

public class BLL {
	public Context context;
	public BLL(Context context){
		this.context=context;
	}
}
