/*
 * Singleton store for chat data. User chats and messages sit in concurrent maps keyed by their own
 * ids, and the typing map is a State that consumers bind to.
 */
package com.dordavel.channel.plugin.android.store;

import com.dordavel.channel.plugin.android.model.rest.*;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import rx.functions.Func1;

public class UserChatStore {
	private static final UserChatStore store = new UserChatStore();

	public final Items<UserChat> userChats = new Items<>(UserChat::getId);
	public final Items<Message> messages = new Items<>(Message::getId);
	// who types, by chat
	public final State<Map<String, List<String>>> typings = new State<>();

	public static UserChatStore get() { return store; }

	/**
	 * A ConcurrentHashMap whose key is taken from each item by the function given at construction.
	 */
	public static class Items<T> extends ConcurrentHashMap<String, T> {
		private final Func1<T, String> id;

		Items(Func1<T, String> id) {
			this.id = id;
		}

		/**
		 * An item with an existing id replaces the old entry, so the map holds one item per id.
		 * ConcurrentHashMap rejects null keys, so an item whose id is null makes put throw.
		 */
		public void upsert(T item) { put(id.call(item), item); }
	}
}
