/*
 * Turns a user chat into a header banner: its state while solved or closed, null otherwise,
 * reporting only changes.
 */
package com.dordavel.channel.plugin.android.activity.chat.binder;

import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.model.rest.UserChat;
import com.dordavel.channel.plugin.android.util.CompareUtils;

import rx.functions.Action1;

public class ChatHeaderBinder extends Binder {
	private final Action1<String> consumer;
	private String banner;

	public ChatHeaderBinder(Action1<String> consumer) { this.consumer = consumer; }

	public void setUserChat(UserChat userChat) {
		String banner = ChatInteractionBinder.isClosed(userChat) ? userChat.getState() : null;
		// banner starts null, so an open chat reported first pushes nothing, while a closed one
		// reports its state.
		if (!CompareUtils.isSame(banner, this.banner)) {
			consumer.call(this.banner = banner);
		}
	}
}
