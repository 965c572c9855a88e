/*
 * Wraps an RxJava Observable for one REST call in a fluent builder. runBy announces an action type
 * through Action, and cancelBy ends the stream when that action type is next sent. onError and
 * onComplete store handlers that call later uses. call runs the work on the io scheduler, delivers
 * results on Action.MAIN and returns the subscription wrapped in a Binder. run adapts a
 * RestSubscriber onto the same path.
 */
package com.dordavel.channel.plugin.android.network;

import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.enumerate.ActionType;
import com.dordavel.channel.plugin.android.global.Action;

import rx.Observable;
import rx.functions.*;
import rx.schedulers.Schedulers;

public class RestRequest<T> {
	private Observable<T> observable;
	/**
	 * The defaults do nothing, so call works even when onError or onComplete was never set.
	 */
	private Action1<RetrofitException> onError = e -> { };
	private Action0 onComplete = () -> { };

	public RestRequest(Observable<T> observable) { this.observable = observable; }

	public RestRequest<T> runBy(ActionType actionType) {
		Action.send(actionType);
		return this;
	}

	public RestRequest<T> cancelBy(ActionType actionType) {
		// Each call wraps the current observable again, so this must come before call. Calling it
		// twice stops the stream on either action type.
		observable = observable.takeUntil(Action.observable().filter(t -> t == actionType));
		return this;
	}

	public RestRequest<T> onError(Action1<RetrofitException> onError) {
		this.onError = onError;
		return this;
	}

	public RestRequest<T> onComplete(Action0 onComplete) {
		this.onComplete = onComplete;
		return this;
	}

	/**
	 * This replaces any onError handler set earlier with the subscriber's own.
	 */
	public void run(RestSubscriber<T> subscriber) { onError(subscriber::onError).call(subscriber::onSuccess); }

	public Binder call(Action1<T> onSuccess) {
		// Errors that are not a RetrofitException are passed on as code 0, so is4xxClientError is
		// false for them (0 / 100 == 0). doAfterTerminate runs onComplete after either completion
		// or error.
		return new Binder(observable.subscribeOn(Schedulers.io()).observeOn(Action.MAIN).doAfterTerminate(onComplete)
			.subscribe(onSuccess, e -> onError.call(e instanceof RetrofitException ? (RetrofitException) e : new RetrofitException(0))));
	}
}
