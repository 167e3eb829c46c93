package com.galtedex.service;

import android.content.Context;
import android.content.res.Resources;

import com.galtedex.R;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Subclass that fills the injected fields from the given context.
 */
public final class StartService_ extends StartService {
	private Context context_;

	private StartService_(Context context) {
		context_ = context;
		init_();
	}

	public static StartService_ getInstance_(Context context) {
		return new StartService_(context);
	}

	private void init_() {
		Resources resources_ = context_.getResources();
		// url and context are assigned here from the stored context.
		url = resources_.getString(R.string.vlidataUrl);
		context = context_;
	}

	/**
	 * Re-reads the string resource and replaces the context.
	 */
	public void rebind(Context context) {
		context_ = context;
		init_();
	}

	@Override
	public void download() {
	    // Runs the parent download on the background executor, and any throwable goes to the
	    // default uncaught exception handler.
	    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
	        @Override
	        public void execute() {
	            try {
	                StartService_.super.download();
	            } catch (Throwable e) {
	                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
	            }
	        }
	    });
	}
}
