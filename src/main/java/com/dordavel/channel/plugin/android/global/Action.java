/*
 * Global stream of ActionType events. send may be called from any thread because the subject is
 * serialized, and subscribers receive events on the main thread.
 */
package com.dordavel.channel.plugin.android.global;

import android.os.*;

import com.dordavel.channel.plugin.android.enumerate.ActionType;

import rx.*;
import rx.schedulers.Schedulers;
import rx.subjects.*;

public class Action {
	/**
	 * Posts each task to the main looper through a Handler.
	 */
	public static final Scheduler MAIN = Schedulers.from(r -> new Handler(Looper.getMainLooper()).post(r));

	private static final Subject<ActionType, ActionType> subject = PublishSubject.<ActionType>create().toSerialized();

	public static Observable<ActionType> observable() { return subject.observeOn(MAIN); }

	public static void send(ActionType actionType) { subject.onNext(actionType); }
}
