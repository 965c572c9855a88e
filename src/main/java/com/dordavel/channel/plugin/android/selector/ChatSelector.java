/*
 * Binds a consumer to the typing list of one chat, taken from the typings state in UserChatStore.
 */
package com.dordavel.channel.plugin.android.selector;

import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.store.UserChatStore;

import java.util.*;

import rx.functions.Action1;

public class ChatSelector {
	public static Binder bindHostTyping(String chatId, Action1<List<String>> consumer) {
		// A chat missing from the map yields an empty list rather than null, so consumers need no
		// null check.
		return UserChatStore.get().typings.bind(typings ->
			consumer.call(typings.containsKey(chatId) ? typings.get(chatId) : Collections.emptyList()));
	}
}
