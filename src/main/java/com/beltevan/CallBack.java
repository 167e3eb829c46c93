/*
 * Callback that delivers an error flag together with a typed result.
 */
package com.beltevan;

public interface CallBack<T> {
	public void run(boolean isError, T t);
}
