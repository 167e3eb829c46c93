/*
 * Opens the start screen, builds the activity named by the first intent it fires, passing that
 * same intent, and prints that screen's class and all its visible, non-empty texts.
 */
package com.galtedex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltevan.yunhao.activity.StartActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start command (README): the launcher against the backend stand-in; prints the screen reached and its texts. */
public class AppStart extends ScreenTestBase {
	@Test
	public void start() throws Exception {
		Intent next = nextStarted(open(StartActivity_.class));
		// The class comes from the intent's component name, so the screen is built as the launcher
		// asked, with its extras.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		System.out.println("Screen: " + screen.getClass().getName());
		print(screen.getWindow().getDecorView());
	}

	/**
	 * Walks depth first, parent before children; for a view that is not a group the loop test
	 * fails at once, which ends the recursion.
	 */
	private static void print(View v) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			print(((ViewGroup) v).getChildAt(i));
		}
	}
}
