/*
 * Plain Dialog whose only constructor applies the mystyle theme.
 */
package com.beltevan;

import android.app.Dialog;
import android.content.Context;

import com.galtedex.R;

public class UIAlertView extends Dialog{

	public UIAlertView(Context context) {
		super(context, R.style.mystyle);
	}
}
