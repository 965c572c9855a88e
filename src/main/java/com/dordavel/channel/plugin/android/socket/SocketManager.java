/*
 * Keeps one long streaming GET open to the server's socket endpoint and turns each received line
 * into store updates. connect starts a new call on its own thread, and status moves from
 * CONNECTING to READY to DISCONNECTED. set accepts a change only for the current call, so the
 * thread of an earlier connect cannot overwrite the state of a newer one. receive upserts messages
 * and user chats into UserChatStore, republishes them on RxBus and replaces the typing map.
 */
package com.dordavel.channel.plugin.android.socket;

import com.google.gson.Gson;
import com.dordavel.channel.plugin.android.ChannelPlugin;
import com.dordavel.channel.plugin.android.enumerate.*;
import com.dordavel.channel.plugin.android.global.*;
import com.dordavel.channel.plugin.android.model.rest.*;
import com.dordavel.channel.plugin.android.store.*;

import java.util.*;
import java.util.concurrent.TimeUnit;

import okhttp3.*;
import okio.BufferedSource;

// the server's event stream: a long GET, a JSON event a line
public class SocketManager {
	/**
	 * Starts with no value, so get returns null until connect runs.
	 */
	public static final State<SocketStatus> status = new State<>();

	private static final Gson gson = new Gson();
	/**
	 * A read timeout of zero turns it off, so the stream may stay idle between events without
	 * failing.
	 */
	private static final OkHttpClient client = new OkHttpClient.Builder().readTimeout(0, TimeUnit.SECONDS).build();
	/**
	 * Identifies the current call. set compares against it by identity, and it is cleared on
	 * disconnect.
	 */
	private static Call call;

	/**
	 * One JSON line may carry any mix of these fields; missing ones stay null and receive skips
	 * them.
	 */
	private static class Event {
		Message message;
		UserChat userChat;
		Map<String, List<String>> typings;
	}

	public static synchronized void connect() {
		// Replacing call here makes the thread of any earlier call stale, so its later set calls
		// return false.
		Call c = call = client.newCall(new Request.Builder().url(ChannelPlugin.getServerUrl() + "socket").build());
		status.set(SocketStatus.CONNECTING);
		// The final set(DISCONNECTED) after the try runs on every exit path: end of stream, a
		// failed response, an exception or cancellation. It takes effect only if c is still the
		// current call.
		new Thread(() -> {
			try (Response response = c.execute()) {
				BufferedSource in = response.body().source();
				// Lines are read only after READY was accepted for this call.
				if (response.isSuccessful() && set(c, SocketStatus.READY)) {
					// readUtf8Line returns null at the end of the stream. A malformed line makes
					// fromJson throw, which also ends the loop.
					for (String line; (line = in.readUtf8Line()) != null; ) {
						receive(gson.fromJson(line, Event.class));
					}
				}
			} catch (Exception ignored) { }
			set(c, SocketStatus.DISCONNECTED);
		}).start();
	}

	/**
	 * When there is no current call, set gets null and returns false, so a second disconnect does
	 * nothing.
	 */
	public static void disconnect() { set(call, SocketStatus.DISCONNECTED); }

	/**
	 * This is synchronized with connect, so the identity check and the swap of call happen
	 * atomically. On DISCONNECTED, call is cleared before cancel. The reader thread's own final
	 * set then finds c != call, so SOCKET_DISCONNECTED is sent once.
	 */
	private static synchronized boolean set(Call c, SocketStatus s) {
		if (c == null || c != call) {
			return false;
		}
		status.set(s);
		if (s == SocketStatus.DISCONNECTED) {
			call = null;
			c.cancel();
			Action.send(ActionType.SOCKET_DISCONNECTED);
		}
		return true;
	}

	private static void receive(Event e) {
		UserChatStore store = UserChatStore.get();
		if (e.message != null) {
			store.messages.upsert(e.message);
			RxBus.send(e.message);
		}
		if (e.userChat != null) {
			store.userChats.upsert(e.userChat);
			RxBus.send(e.userChat);
		}
		if (e.typings != null) {
			store.typings.set(e.typings);
		}
	}
}
