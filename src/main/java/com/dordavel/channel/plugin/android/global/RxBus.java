/*
 * Global untyped event bus: any thread may send, and bind delivers every event on the main thread.
 * Each subscription is owned by the given presenter and ends at its release.
 */
package com.dordavel.channel.plugin.android.global;

import com.dordavel.channel.plugin.android.base.AbstractAdapterPresenter;
import com.dordavel.channel.plugin.android.bind.Binder;

import rx.functions.Action1;
import rx.subjects.*;

public class RxBus {
	private static final Subject<Object, Object> bus = PublishSubject.create().toSerialized();

	public static void bind(Action1<Object> consumer, AbstractAdapterPresenter<?, ?, ?> presenter) {
		new Binder(bus.observeOn(Action.MAIN).subscribe(consumer)).bind(presenter);
	}

	public static void send(Object o) { bus.onNext(o); }
}
