/*
 * Holds the latest value of one piece of app state in a BehaviorSubject. get reads it
 * synchronously, set publishes a new value, and bind sends the current value and every later one
 * to a consumer on Action.MAIN.
 */
package com.dordavel.channel.plugin.android.store;

import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.global.Action;

import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class State<T> {
	private final BehaviorSubject<T> subject = BehaviorSubject.create();

	/**
	 * Returns null until the first set.
	 */
	public T get() { return subject.getValue(); }
	/**
	 * synchronized keeps onNext calls from different threads in sequence, as Rx subjects require.
	 */
	public synchronized void set(T value) { subject.onNext(value); }

	public Binder bind(Action1<T> consumer) { return new Binder(subject.observeOn(Action.MAIN).subscribe(consumer)); }
}
