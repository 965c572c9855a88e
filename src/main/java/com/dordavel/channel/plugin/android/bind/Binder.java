/*
 * Wraps one Rx subscription so it can be checked, cancelled, and registered with a presenter under
 * an optional key.
 */
package com.dordavel.channel.plugin.android.bind;

import com.dordavel.channel.plugin.android.base.AbstractAdapterPresenter;

import rx.Subscription;

public class Binder {
	private Subscription subscription;

	public Binder() { }

	public Binder(Subscription subscription) { this.subscription = subscription; }

	/**
	 * A binder without a subscription never counts as running.
	 */
	public boolean isRunning() { return subscription != null && !subscription.isUnsubscribed(); }

	public void unbind() {
		if (subscription != null) {
			subscription.unsubscribe();
		}
	}

	public <T extends Binder> T bind(AbstractAdapterPresenter<?, ?, ?> presenter) { return bind(presenter, null); }

	/**
	 * The unchecked cast lets callers chain bind and assign the result to their own Binder
	 * subtype.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Binder> T bind(AbstractAdapterPresenter<?, ?, ?> presenter, BindAction key) {
		presenter.add(key, this);
		return (T) this;
	}
}
