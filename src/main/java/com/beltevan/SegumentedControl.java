/*
 * Horizontal RadioGroup that works as a segmented control. setSegments inflates one radio button
 * per label and picks a left, center or right background by its position. setCallback reports
 * which segment is checked by its child index, not by view id, so setSegments must have added the
 * buttons first.
 */
package com.beltevan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galtedex.R;

public class SegumentedControl extends RadioGroup {
	public static int uc_segument=0;

	public SegumentedControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}
	public void setSegments(String[] strings) {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The negative left margin pulls each later button 2 px over its left neighbour; the first
		// button keeps default layout params, so it does not shift.
		layoutParams.setMargins(-2, 0, 0, 0);
		for (int i = 0; i < strings.length; i++) {
			RadioButton rb = (RadioButton) View.inflate(getContext(),
					R.layout.segument, null);
			if (i == 0) {
				rb.setBackgroundResource(R.drawable.selector_segument_left);
			} else if (i == strings.length - 1) {
				rb.setBackgroundResource(R.drawable.selector_segument_right);

				rb.setLayoutParams(layoutParams);

			} else {
				rb.setBackgroundResource(R.drawable.selector_segument_center);
				rb.setLayoutParams(layoutParams);

			}
			rb.setText(strings[i]);
			addView(rb);
		}

	}
	public void setCallback(final CallBack<Integer> callback){
		setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// Maps the checked id back to a child position. If no child has that id, the
				// callback is not run.
				for (int i = 0; i < getChildCount(); i++) {
					if(getChildAt(i).getId()==checkedId){
						callback.run(false, i);
						return;
					}
				}
				
			}
		});
	}
}
