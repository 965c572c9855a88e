/*
 * Immutable wrapper around one message, handed to adapter updates.
 */
package com.dordavel.channel.plugin.android.activity.chat.model;

import com.dordavel.channel.plugin.android.model.rest.Message;

public class ChatMessageItem {
	private final Message message;

	public ChatMessageItem(Message message) { this.message = message; }

	public Message getMessage() { return message; }
}
