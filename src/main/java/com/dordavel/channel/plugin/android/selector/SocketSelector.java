/*
 * Exposes the socket status from SocketManager, both as a binding for consumers and as a
 * synchronous check.
 */
package com.dordavel.channel.plugin.android.selector;

import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.enumerate.SocketStatus;
import com.dordavel.channel.plugin.android.socket.SocketManager;

import rx.functions.Action1;

public class SocketSelector {
	public static Binder bindSocket(Action1<SocketStatus> consumer) { return SocketManager.status.bind(consumer); }

	/**
	 * True for any status other than CONNECTING or READY, including the null that get returns
	 * before the first connect.
	 */
	public static boolean doNothing() {
		SocketStatus status = SocketManager.status.get();
		return status != SocketStatus.CONNECTING && status != SocketStatus.READY;
	}
}
