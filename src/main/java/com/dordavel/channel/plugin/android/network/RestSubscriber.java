/*
 * Callback pair for RestRequest.run: onSuccess must be written, and onError ignores failures
 * unless overridden.
 */
package com.dordavel.channel.plugin.android.network;

public abstract class RestSubscriber<T> {
	public abstract void onSuccess(T t);

	public void onError(RetrofitException e) { }
}
